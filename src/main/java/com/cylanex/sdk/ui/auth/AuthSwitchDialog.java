/*
 * Shows a non-cancelable login dialog with four tabs, each swapping one child login fragment into
 * a shared container: app authorization, mobile, account, and a register tab that loads the QUICK
 * fragment. The app authorization tab is visible only while the login app package is installed.
 * initData picks the starting tab from the stored mode preference, but waits until the container
 * is attached, because setTabPageContainer does nothing while it is detached. The mobile, account
 * and quick fragments report back through onAuthSuccess and onAuthFailure. A mobile login whose
 * account has getIsPassword() equal to 1 first goes through a password-setting dialog and a
 * setPassword request; every other success hands the token straight to the secondary-account
 * callback.
 */
package com.cylanex.sdk.ui.auth;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.util.DeviceHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.auth.callback.OnAuthResultCallback;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录方式选择
 */
public class AuthSwitchDialog extends BaseDialogFragment implements View.OnClickListener, OnAuthResultCallback {
    /**
     * Preference key in the default preferences whose value is an AuthType name; initData reads it
     * to choose the first tab.
     */
    public static final String KEY_AUTH_MODE = "auth_mode";

    private TextView appAuthTabView;
    private TextView mobileTabView;
    private TextView accountTabView;
    private TextView registerTabView;
    private FrameLayout container;
    /**
     * Held weakly; onDestroyView unregisters whatever receiver get() still returns.
     */
    private WeakReference<AuthBroadcastReceiver> authReceiver;
    /**
     * Receives only the message text of a failure reported through onAuthFailure; the code is
     * dropped.
     */
    private OnConsumer<String> onAuthFailureCallback;

    /**
     * Receives the login token, either right after a successful login or after the
     * password-setting request succeeds.
     */
    private OnConsumer<String> onStartSecondaryAccountCallback;
    /**
     * Created in initView and shown while the setPassword request is in flight.
     */
    private LoadingDialogWrapper loadingDialogWrapper;

    public AuthSwitchDialog() {
    }

    public void setOnAuthFailureCallback(OnConsumer<String> onAuthFailureCallback) {
        this.onAuthFailureCallback = onAuthFailureCallback;
    }

    public void setOnStartGetSecondaryAccountListCallback(OnConsumer<String> onStartSecondaryAccountCallback) {
        this.onStartSecondaryAccountCallback = onStartSecondaryAccountCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_auth_switch";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View root) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        appAuthTabView = findViewById(root, "yx_auth_switch_quick_tab");
        mobileTabView = findViewById(root, "yx_auth_switch_mobile_tab");
        accountTabView = findViewById(root, "yx_auth_switch_account_tab");
        registerTabView = findViewById(root, "yx_auth_switch_register_tab");
        container = findViewById(root, "yc_auth_switch_container");

        // All four tabs share onClick, which tells them apart by view id.
        appAuthTabView.setOnClickListener(this);
        mobileTabView.setOnClickListener(this);
        accountTabView.setOnClickListener(this);
        registerTabView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Back presses and outside touches cannot close this dialog.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());

        // Registers with this dialog as the OnAuthResultCallback.
        authReceiver = new WeakReference<>(AuthBroadcastReceiver.register(getActivity(), this));
        //验证登录应用是否安装
        final boolean isInstalled = DeviceHelper.isInstalled(getActivity(), "com.youcsy.gameapp");
        appAuthTabView.setVisibility(!isInstalled ? View.GONE : View.VISIBLE);

        // With no stored mode, the default is APP_AUTH when the login app is installed and MOBILE
        // otherwise; a stored APP_AUTH also falls back to MOBILE once the app is gone.
        final String type = PreferencesHelper.getDefault().getString(KEY_AUTH_MODE, isInstalled ? AuthType.APP_AUTH.name() : AuthType.MOBILE.name());
        // Without the app, a stored APP_AUTH falls back to MOBILE; otherwise the stored name is
        // used as it stands, e.g. "ACCOUNT" gives ACCOUNT. A stored name that is not an AuthType
        // constant makes valueOf throw IllegalArgumentException.
        AuthType authType = !isInstalled && AuthType.APP_AUTH.name().equals(type) ? AuthType.MOBILE : AuthType.valueOf(type);
        // Styling and fragment loading wait for the container to attach; setTabPageContainer would
        // otherwise skip the fragment swap.
        ViewHelper.addOnAttachStateChangeListener(container, new OnConsumer<View>() {
            @Override
            public void accept(View result) {
                setTabTextStyle(getCurrentSelectedTabView(authType, isInstalled), appAuthTabView, mobileTabView, accountTabView, registerTabView);
                setTabPageContainer(authType, isInstalled);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window may only exist once the dialog is showing, so the size is applied
        // again here; setDialogWindowSize returns early while getDialog() is null.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Rechecked on each click, so an uninstall while the dialog is open is caught before the
        // app fragment is loaded.
        final boolean isInstalled = DeviceHelper.isInstalled(getActivity(), "com.youcsy.gameapp");

        if (appAuthTabView != null && v.getId() == appAuthTabView.getId()) {
            // Clicking the tab that is already selected keeps the current fragment but still
            // restyles the tabs, which replays the grow animation.
            if (!appAuthTabView.isSelected()) {
                setTabPageContainer(AuthType.APP_AUTH, isInstalled);
            }
            setTabTextStyle(appAuthTabView, appAuthTabView, mobileTabView, accountTabView, registerTabView);
        } else if (mobileTabView != null && v.getId() == mobileTabView.getId()) {
            if (!mobileTabView.isSelected()) {
                setTabPageContainer(AuthType.MOBILE, isInstalled);
            }
            setTabTextStyle(mobileTabView, appAuthTabView, mobileTabView, accountTabView, registerTabView);
        } else if (accountTabView != null && v.getId() == accountTabView.getId()) {
            if (!accountTabView.isSelected()) {
                setTabPageContainer(AuthType.ACCOUNT, isInstalled);
            }
            setTabTextStyle(accountTabView, appAuthTabView, mobileTabView, accountTabView, registerTabView);
        } else if (registerTabView != null && v.getId() == registerTabView.getId()) {
            if (!registerTabView.isSelected()) {
                // The register tab opens the QUICK login page.
                setTabPageContainer(AuthType.QUICK, isInstalled);
            }
            setTabTextStyle(registerTabView, appAuthTabView, mobileTabView, accountTabView, registerTabView);
        }
    }

    /**
     * Tabs are matched by view id, so each tab needs a distinct id. The selected tab grows from 12
     * to 14 sp; every other tab snaps back to 12 sp.
     */
    private void setTabTextStyle(TextView selectedTab, TextView... tabViews) {
        for (TextView tab : tabViews) {
            boolean isSelected = tab.getId() == selectedTab.getId();
            if (isSelected) {
                setTabTextSizeAnimator(tab);
            } else {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            tab.setSelected(isSelected);
        }
    }

    private void setTabTextSizeAnimator(final TextView tabView) {
        // A new animator is built on each call, running from 12 to 14 sp with the default
        // duration.
        final ValueAnimator animator = ValueAnimator.ofFloat(12, 14);
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames after the tab leaves the window are ignored; if reading the value fails,
                // the tab jumps to the final 14 sp.
                if (tabView.isAttachedToWindow()) {
                    try {
                        float value = (float) animation.getAnimatedValue();
                        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
                    } catch (Exception ex) {
                        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Every type other than APP_AUTH, MOBILE or ACCOUNT, including QUICK, maps to the register
     * tab.
     */
    private TextView getCurrentSelectedTabView(AuthType authType, boolean isInstalled) {
        switch (authType) {
            case APP_AUTH:
                return appAuthTabView;
            case MOBILE:
                return mobileTabView;
            case ACCOUNT:
                return accountTabView;
            default:
                return registerTabView;
        }
    }

    private void setTabPageContainer(AuthType type, boolean isInstalled) {
        // Nothing happens while the container is detached. Otherwise old views are cleared and the
        // child fragment is replaced, with a commit that is allowed after state has been saved, at
        // the cost of that transaction not being restored.
        if (container.isAttachedToWindow()) {
            container.removeAllViews();
            LogHelper.d("登录方式弹框：" + type.name());
            // APP_AUTH without the installed app matches no branch and leaves the container empty.
            // The app fragment gets no result callback, unlike the other three.
            if (type == AuthType.APP_AUTH && isInstalled) {
                AppAuthLoginFragment appAuthFragment = new AppAuthLoginFragment();
                getChildFragmentManager().beginTransaction().replace(container.getId(), appAuthFragment).commitAllowingStateLoss();
            } else if (type == AuthType.ACCOUNT) {
                AccountLoginFragment accountLoginFragment = new AccountLoginFragment();
                accountLoginFragment.setOnAuthResultCallback(this);
                getChildFragmentManager().beginTransaction().replace(container.getId(), accountLoginFragment).commitAllowingStateLoss();
            } else if (type == AuthType.QUICK) {
                QuickLoginFragment quickLoginFragment = new QuickLoginFragment();
                quickLoginFragment.setOnAuthResultCallback(this);
                getChildFragmentManager().beginTransaction().replace(container.getId(), quickLoginFragment).commitAllowingStateLoss();
            } else if (type == AuthType.MOBILE) {
                MobileLoginFragment verifyCodeLoginFragment = new MobileLoginFragment();
                verifyCodeLoginFragment.setOnAuthResultCallback(this);
                getChildFragmentManager().beginTransaction().replace(container.getId(), verifyCodeLoginFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Width is a share of the screen width in dp: 70% in portrait, 40% otherwise. For example, 360
     * dp portrait gives 252 dp, and 800 dp landscape gives 320 dp. Height wraps the content.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        final Window window = getDialog().getWindow();
        if (window != null) {
            final boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            final float widthPercent = isPortrait ? 0.7f : 0.4f;
            final float width = newConfig.screenWidthDp * widthPercent;
            window.setLayout(DisplayHelper.dp2px(getActivity(), (int) width), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onDestroyView() {
        // Child fragments are removed synchronously before the container is cleared; the loop runs
        // only on API 26 and above.
        removeAllFragment();
        if (container.isAttachedToWindow()) {
            container.removeAllViews();
        }
        if (authReceiver != null) {
            // Uses the activity that registered the receiver in initData.
            getActivity().unregisterReceiver(authReceiver.get());
        }
        super.onDestroyView();
    }

    private void removeAllFragment() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                getChildFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            }
        }
    }

    @Override
    public void onAuthSuccess(Account account, AuthType type) {
        // The password dialog opens only for mobile logins with getIsPassword() equal to 1. In
        // that case the token is passed on later, by settingLoginPassword.
        if (account.getIsPassword() == 1 && type == AuthType.MOBILE) {
            showSettingPasswordDialog();
        } else if (onStartSecondaryAccountCallback != null) {
            onStartSecondaryAccountCallback.accept(account.getToken());
        }
    }

    @Override
    public void onAuthFailure(int code, String msg) {
        if (onAuthFailureCallback != null) {
            onAuthFailureCallback.accept(msg);
        }
    }

    /**
     * The callback is attached right after showDialog; the entered password goes to
     * settingLoginPassword.
     */
    private void showSettingPasswordDialog() {
        SettingPasswordDialog dialog = new SettingPasswordDialog();
        dialog.showDialog(getChildFragmentManager(), SettingPasswordDialog.class.getSimpleName());
        dialog.setCallback(new SettingPasswordDialog.OnSettingPasswordCallback() {
            @Override
            public void onCallback(SettingPasswordDialog dialog, String password) {
                settingLoginPassword(password);
            }
        });
    }

    /**
     * Empty or badly formatted passwords stop with a toast and no request. The token comes from
     * AccountManager, not from the Account passed to onAuthSuccess.
     */
    private void settingLoginPassword(final String password) {
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请输入密码");
            return;
        }

        if (!TextHelper.verifyPassword(password)) {
            ToastHelper.show("密码格式不正确");
            return;
        }

        final String token = AccountManager.with().getToken();
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("password", password);

        // The loading dialog appears only while this fragment's user-visible hint is set; every
        // callback below dismisses it.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.setPassword, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                return ResultBody.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<String> prepareData) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // A code of 200 with no callback set still falls through to showing the server
                // message.
                if (prepareData.getCode() == 200 && onStartSecondaryAccountCallback != null) {
                    onStartSecondaryAccountCallback.accept(token);
                } else {
                    ToastHelper.show(prepareData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                LogHelper.e("设置账号密码失败：" + ex.getMessage());
                // HttpException messages are shown to the user; any other error shows a generic
                // network-error toast.
                if (ex instanceof HttpException) {
                    ToastHelper.show(ex.getMessage());
                } else {
                    ToastHelper.show("网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }
        });
    }
}
