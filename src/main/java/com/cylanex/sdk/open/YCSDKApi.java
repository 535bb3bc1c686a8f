/*
 * Provides one process-wide object through which a game registers the SDK, logs in and out,
 * recharges, opens the menu, floating window and consent dialogs, and exits. register stores the
 * activity and builds the sensor helper, floating window, notice provider and user provider. It
 * then saves the options asynchronously; only a successful save marks registration complete, posts
 * onInitSuccess, sets the host URL and requests an update check. The user provider reports a
 * finished login back through onAuthCompleted, which publishes the real-name result, fetches
 * notices and shows the floating window. Destroying the registered activity runs destroy, which
 * releases the helpers and logs out.
 */
package com.cylanex.sdk.open;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.cylanex.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.cylanex.sdk.core.permissions.PermissionHelper;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.SensorHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.window.FloatWindow;
import com.cylanex.sdk.core.window.IFloatWindowProvider;
import com.cylanex.sdk.open.api.OnAntiAddictionCallbacks;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnAuthorizeCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.api.OnLogoutCallbacks;
import com.cylanex.sdk.open.api.OnRealNameAuthCallbacks;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.account.RealNameAuthDispatcher;
import com.cylanex.sdk.ui.auth.IUserApiProvider;
import com.cylanex.sdk.ui.auth.UserApiDispatcher;
import com.cylanex.sdk.ui.auth.UserApiProvider;
import com.cylanex.sdk.ui.auth.callback.OnAuthCompletedCallbacks;
import com.cylanex.sdk.ui.common.FloatView;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.PermissionsPromptDialog;
import com.cylanex.sdk.ui.common.PictureSelectorProvider;
import com.cylanex.sdk.ui.common.PrivacyPolicyDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.db.OptionManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.cylanex.sdk.ui.menu.MenuFragment;
import com.cylanex.sdk.ui.notice.INoticeApiProvider;
import com.cylanex.sdk.ui.notice.NoticeApiProvider;
import com.cylanex.sdk.ui.pay.PayDispatcher;
import com.cylanex.sdk.ui.recharge.RechargeFragment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * YCSDK对外服务接口
 */
public class YCSDKApi implements IYCSDKApi, OnAuthCompletedCallbacks {
    /**
     * Single shared instance created lazily by with(); volatile so the double-checked locking
     * there never hands another thread a half-built object.
     */
    private static volatile IYCSDKApi manager;
    /**
     * 根据游戏传入的上下文对象
     */
    private final AtomicReference<Activity> activityReference = new AtomicReference<>();
    /**
     * UserApi提供者
     */
    private IUserApiProvider iUserApiProvider;
    /**
     * NoticeApi提供者
     */
    private INoticeApiProvider iNoticeApiProvider;
    /**
     * 悬浮窗对象接口，对悬浮窗进行操作
     */
    private IFloatWindowProvider iFloatWindowProvider;
    /**
     * 是否已完成注册
     */
    private boolean isRegisterCompleted;
    /**
     * Static so isDebug() works without an instance; it is overwritten from the option at every
     * initSdkOptions call.
     */
    private static boolean isDebug;
    private SensorHelper sensorHelper;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating one.
     */
    public static IYCSDKApi with() {
        if (null == manager) {
            synchronized (YCSDKApi.class) {
                if (null == manager) {
                    manager = new YCSDKApi();
                }
            }
        }
        return manager;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * 获取SDK的版本号
     */
    @Override
    public String getVersion() {
        // The same literal is repeated in the log tag and in the privacy version checks below
        // rather than read from here, so a version change must touch every copy.
        return "2.2.1";
    }

    /**
     * 注册渠道SDK
     *
     * @param activity  游戏的主进程上下文(Activity)
     * @param assetName assets目录下的json配置文件名称
     */
    @Override
    public void register(Activity activity, String assetName) {
        register(activity, assetName, null);
    }

    /**
     * 注册渠道SDK
     *
     * @param activity  游戏的主进程上下文(Activity)
     * @param assetName assets目录下的json配置文件名称
     * @param callbacks 初始化结果回调
     */
    @Override
    public void register(Activity activity, String assetName, OnInitCallbacks callbacks) {
        // Whatever Option.getOption returns is passed on; a null option is reported through
        // onInitFailure by the four-argument overload.
        register(activity, Option.getOption(assetName), callbacks);
    }

    @Override
    public void register(Activity activity, Option option) {
        register(activity, option, null);
    }

    @Override
    public void register(final Activity activity, final Option option, final OnInitCallbacks callbacks) {
        // Both null checks run before any field is touched, so a rejected call leaves an earlier
        // registration in place; unlike save results, this failure callback runs synchronously on
        // the caller's thread.
        if (null == activity) {
            LogHelper.d("请检查SDK初始化参数activity == null");
            if (null != callbacks) callbacks.onInitFailure("请检查SDK初始化参数activity == null");
            return;
        }
        if (null == option) {
            LogHelper.d("请检查SDK初始化参数option == null");
            if (null != callbacks) callbacks.onInitFailure("请检查SDK初始化参数option == null");
            return;
        }
        // getActivity() reads this reference, so showMenu, recharge and the exit dialog depend on
        // it being set here before any of them are used.
        activityReference.set(activity);
        ApplicationWrapper.register(activity);
        initSdkOptions(activity, option, callbacks);
        // 当游戏进程销毁时，清理SDK的资源
        new ActivityLifecycleCompat(activity) {
            @Override
            protected void onDestroy(Activity activity) {
                LogHelper.d("游戏进程结束");
                YCSDKApi.this.destroy();
            }
        };
    }

    public Activity getActivity() {
        return activityReference.get();
    }

    /**
     * 初始化SDK配置参数
     */
    private void initSdkOptions(final Activity activity, final Option option, final OnInitCallbacks callbacks) {
        // The debug flag is taken from the option before anything else is built, so later setup
        // already sees the new value.
        isDebug = option.isDebug();
        Log.d("CylaNexSDK-v2.2.1", "========== 开始初始化SDK ===========");
        // 创建传感对象
        sensorHelper = createSensor(activity);
        // 创建悬浮窗对象
        iFloatWindowProvider = createFloatWindow(activity).create();
        // Stored as true on every init; the sensor listener only toggles the floating window while
        // this preference is true.
        PreferencesHelper.getDefault().put("xian_tu_float_window_action", true);
        // 创建Notice提供对象
        iNoticeApiProvider = new NoticeApiProvider();
        // 创建User提供对象
        iUserApiProvider = new UserApiProvider(activity);
        // Registering this object means a completed login comes back through onAuthCompleted
        // below.
        iUserApiProvider.setOnAuthCompletedCallbacks(this);
        // The save result arrives through the callback; isRegisterCompleted stays false on
        // failure, so destroy() later skips cleanup for a registration that never finished.
        OptionManager.with().save(Option.checkOptionParams(option), new Option.OnOptionSaveCallback() {
            @Override
            public void onSuccess(Option option) {
                isRegisterCompleted = true;
                Log.d("CylaNexSDK-v2.2.1", "========== SDK初始化完成 ==========");
                LogHelper.d("SDK初始化参数：" + option.toString());
                // The game callback is posted through TaskControllerImpl rather than called
                // directly, and initUrl and the update request below run after posting, not after
                // the callback has run.
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callbacks) {
                            callbacks.onInitSuccess();
                        }
                    }
                });
                // The host URL comes from the saved option and is set before the update request,
                // which needs it.
                HostConstants.initUrl(option.getIpAddress());
                ClientRequest.with().getUpdateResult(activity);
            }

            @Override
            public void onFailure(final String msg) {
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callbacks) {
                            callbacks.onInitFailure(msg);
                        }
                    }
                });
            }

        });
    }

    /**
     * 用于批量上传图片选择后的响应接口
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The game has to forward its own onActivityResult here for picture selection results to
        // reach the selector.
        PictureSelectorProvider.with().setOnActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 创建悬浮窗对象
     */
    private IFloatWindowProvider createFloatWindow(Context context) {
        // The view opens the menu on click; SIDE_NEAREST with START|TOP gravity places the window
        // relative to the top-left corner.
        return new FloatWindow.Builder(context)
                .setContentView(createFloatWindowView(context))
                .setSidePattern(FloatWindow.SIDE_NEAREST)
                .setGravity(Gravity.START | Gravity.TOP)
                .setAlpha(1.0f, 0.5f)
                .build();
    }

    /**
     * 创建悬浮窗显示的视图，点击时打开功能菜单
     */
    private FloatView createFloatWindowView(Context context) {
        FloatView content = new FloatView(context);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no auth token is held, showMenu shows the login dialog instead of the menu.
                showMenu(true);
            }
        });
        return content;
    }

    /**
     * 控制悬浮窗的显示与隐藏
     */
    @Override
    public void showFloatWindow(boolean isShowing) {
        if (null == iFloatWindowProvider) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iFloatWindowProvider.setVisible(isShowing);
    }

    /**
     * 获取悬浮窗当前的状态
     */
    @Override
    public boolean isShowingFloatWindow() {
        if (null == iFloatWindowProvider) {
            LogHelper.d("SDK初始化未完成!");
            return false;
        }

        return iFloatWindowProvider.isShowing();
    }

    /**
     * 创建传感对象，添加传感器回调事件
     *
     * @param activity
     * @return SensorHelper
     */
    private SensorHelper createSensor(Activity activity) {
        return new SensorHelper(activity).setOnSensorEventListener(new SensorHelper.OnSensorEventListener() {
            @Override
            public void onSensorEvent() {
                // 已登录时切换悬浮窗的显示状态
                if (PreferencesHelper.getDefault().getBoolean("xian_tu_float_window_action", false)) {
                    // Result toggles only while logged in: authenticated and hidden gives true
                    // (show), authenticated and shown gives false (hide), and not authenticated
                    // always gives false.
                    boolean show = isShowingFloatWindow();
                    boolean isAuth = AccountManager.with().isAuthToken();
                    showFloatWindow(isAuth && !show);
                }
            }
        });
    }

    /**
     * 控制功能菜单的显示与隐藏
     */
    @Override
    public void showMenu(boolean isOpen) {
        if (null == getActivity()) {
            LogHelper.d("showMenu函数所需上下文为空!");
            return;
        }
        // Only opening is gated on login; closing always proceeds. When the user provider is null,
        // the menu opens even without a token.
        if (isOpen && !AccountManager.with().isAuthToken() && null != iUserApiProvider) {
            iUserApiProvider.showAuthDialog();
            return;
        }

        FragmentManager fragmentManager = getActivity().getFragmentManager();
        Fragment menuFragment = fragmentManager.findFragmentByTag("cylanex_menu_content");
        // Fragment transaction failures are only logged, so callers get no error signal.
        try {
            if (isOpen) {
                // A visible menu under the same tag is removed first, so at most one menu fragment
                // sits under "cylanex_menu_content" after a reopen.
                if (null != menuFragment && menuFragment.isVisible()) {
                    fragmentManager.beginTransaction().remove(menuFragment).commitAllowingStateLoss();
                }
                new MenuFragment().showDialog(fragmentManager, "cylanex_menu_content");
            } else {
                // Dismisses only a visible fragment that really is a MenuFragment; any other
                // fragment under the tag is left alone.
                if (null != menuFragment && menuFragment.isVisible() && menuFragment instanceof MenuFragment) {
                    ((MenuFragment) menuFragment).dismissAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), (isOpen ? "show" : "dismiss") + " menu failure!");
        }
    }

    @Override
    public void showPrivacyAgreementDialog(final Activity activity, final OnAuthorizeCallbacks callbacks) {
        if (null == activity) {
            LogHelper.d("showPrivacyAgreementDialog需要的上下文为空!");
            return;
        }
        // The dialog is skipped only when all three hold: permissions granted, the prompt
        // confirmed once, and the cached version equal to "2.2.1". The default makes a missing
        // cache entry count as current, so only a different stored value such as "2.2.0" forces
        // the prompt.
        boolean isPermission = PermissionHelper.hasPermissions(activity, PermissionsPromptDialog.PERMISSION);
        boolean isPermissionConfirmed = PreferencesHelper.getDefault().getBoolean("show_permissions_dialog");
        String version = PreferencesHelper.getDefault().getString("sdk_last_cache_version", "2.2.1");
        boolean isPrivacy = version.equals("2.2.1");
        LogHelper.d("检测权限与协议协议是否授权:" + isPermission);
        if (isPermission && isPermissionConfirmed && isPrivacy) {
            // Rewrites the cached version with the current literal, so the next call passes the
            // same check.
            PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.2.1");
            LogHelper.d("已授权，并同意隐私协议!");
            if (null != callbacks) {
                callbacks.onGranted();
            }
            return;
        }
        // Any failed condition leads here, even if the user had confirmed before.
        showPermissionsPromptDialog(activity, callbacks);
    }

    private void showPermissionsPromptDialog(final Activity activity, final OnAuthorizeCallbacks callbacks) {
        LogHelper.d("弹出权限弹框");
        final PermissionsPromptDialog dialog = new PermissionsPromptDialog();
        dialog.showDialog(activity.getFragmentManager());
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming stores both the version and the confirmation flag, so while
                // permissions stay granted later calls go straight to onGranted.
                PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.2.1");
                PreferencesHelper.getDefault().put("show_permissions_dialog", true);
                LogHelper.d("授权完成，弹出登录弹框");
                if (null != callbacks) {
                    callbacks.onGranted();
                }
            }
        });
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callbacks) {
                    callbacks.onDenied();
                }
            }
        });
        // Carries the same activity and callbacks into the policy dialog, whose confirm button
        // reopens this prompt, so the final grant or deny still reaches the original caller.
        dialog.setOnShowPrivacyPolicyCallback(new Runnable() {
            @Override
            public void run() {
                showPrivacyPolicy(activity, callbacks);
            }
        });
    }

    /**
     * 显示隐私协议对话框
     */
    private void showPrivacyPolicy(final Activity activity, final OnAuthorizeCallbacks callbacks) {
        LogHelper.d("弹出隐私与协议弹框");
        final PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        dialog.showDialog(activity.getFragmentManager(), "privacy_policy");
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning from the policy leads back to the permission prompt instead of
                // granting directly, so a separate confirmation is still required.
                showPermissionsPromptDialog(activity, callbacks);
            }
        });
    }

    /**
     * 弹出登录对话框
     */
    @Override
    public void login(OnAuthCallbacks callbacks) {
        // Like the other provider calls, this logs and does nothing until register has created the
        // provider.
        if (null == iUserApiProvider) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iUserApiProvider.login(callbacks);
    }

    /**
     * 退出登录账号
     */
    @Override
    public void logout() {
        // The menu and floating window are hidden first, so nothing stays on screen for a
        // logged-out user.
        showMenu(false);
        showFloatWindow(false);
        // The token is read before clearing so the provider still receives it; with no token
        // nothing is cleared and an empty value is passed on.
        String token = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)) {
            AccountManager.with().clearAccount();
            AccountManager.with().clearSecondaryAccount();
        }

        // Logout listeners are notified whether or not a token existed.
        UserApiDispatcher.with().notifyOnLogoutCallbacks();
        if (null != iUserApiProvider) {
            iUserApiProvider.logout(token);
        }
    }

    /**
     * 退出账号回调
     */
    @Override
    public void setOnLogoutCallback(OnLogoutCallbacks callbacks) {
        // Callbacks are added to the dispatcher, so registering several keeps all of them.
        UserApiDispatcher.with().addLogoutCallback(callbacks);
    }

    /**
     * 退出当前的子账号，重新选择之后是否需要自动登录
     */
    @Override
    public void setAfterSwitchAccountAutoLogin(boolean isAutoLogin) {
        UserApiDispatcher.with().setAfterSwitchAccountAutoLogin(isAutoLogin);
    }

    /**
     * 弹出自动登录对话框
     */
    @Override
    public void autoLogin() {
        if (null == iUserApiProvider) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }

        // Unlike login, no callbacks are passed; the result reaches the game through the
        // registered dispatchers and onAuthCompleted.
        iUserApiProvider.showAuthDialog();
    }

    /**
     * 上传角色信息
     */
    @Override
    public void setUserPlayerCharacters(RoleBody body, OnUserPlayerCharactersCallbacks callbacks) {
        if (null == iUserApiProvider) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        // Returns without calling callbacks when the provider is missing, so the game gets no
        // reply before initialization.
        iUserApiProvider.setUserPlayerCharacters(body, callbacks);
    }

    /**
     * 子账号切换后的回调
     */
    @Override
    public void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks) {
        UserApiDispatcher.with().addSecondAccountSwitchCallbacks(callbacks);
    }


    /**
     * 防沉迷回调
     */
    @Override
    public void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks) {

    }


    @Override
    public void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks) {
        RealNameAuthDispatcher.with().setCallbacks(callbacks);
    }

    /**
     * 在sdk提供的支付窗口中进行支付
     *
     * @param body
     */
    @Override
    public void recharge(OrderBody body, OnRechargeResultCallbacks callback) {
        // The callback is stored before the login check, so it is replaced even when the call only
        // shows the toast.
        PayDispatcher.with().setCallback(callback);
        SecondaryAccountLoginResult data = AccountManager.with().getSecondaryAccount();
        boolean isAuthToken = AccountManager.with().isAuthToken();
        // Recharge requires both an auth token and a secondary account whose user play token is
        // non-empty; otherwise the user is told to log in first.
        if (isAuthToken && null != data && !TextHelper.isEmpty(data.getUserPlayToken())) {
            Bundle bundle = RechargeFragment.toBundle(body);
            RechargeFragment recharge = new RechargeFragment();
            FragmentManager manager = getActivity().getFragmentManager();
            recharge.showDialog(manager, RechargeFragment.class.getSimpleName(), bundle);
            return;
        }

        ToastHelper.show("请先登录");
    }

    /**
     * {@link #exit()}
     */
    @Override
    public void showExitGameAlertDialog(final OnExitGameCallbacks callbacks) {
        // With no activity stored the call returns silently; callbacks run only on confirm, and no
        // cancel notification is made.
        if (null == getActivity()) return;
        FragmentManager manager = getActivity().getFragmentManager();
        new MsgAlertDialog.Builder().setTitle("退出游戏")
                .setMessage("是否退出游戏")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != callbacks) {
                            callbacks.onCallback();
                        }
                    }
                }).show(manager);
    }

    @Override
    public void setOnExitGameCallback(OnExitGameCallbacks callback) {
        // Added to the dispatcher's list rather than invoked by showExitGameAlertDialog, which
        // uses the callbacks passed to it.
        UserApiDispatcher.with().addOnExitGameCallback(callback);
    }

    /**
     * 返回桌面，关闭所有Activity并结束游戏进程
     */
    @Override
    public void exit() {
        // Home intent is sent only when an activity is stored; the finish loop and process
        // termination below run either way.
        if (null != getActivity()) {
            // 返回桌面
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(home);
        }
        // Finishes every activity ApplicationWrapper returns before the process is killed.
        List<Activity> activities = ApplicationWrapper.getActivitiesByApplication();
        for (Activity activity : activities) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 清理相关资源
     */
    private void destroy() {
        // Runs from the activity observer; without a stored activity or a completed registration
        // nothing is released.
        if (null == getActivity()) {
            LogHelper.d("release函数所需上下文为空!");
            return;
        }
        if (!isRegisterCompleted) return;

        if (null != iUserApiProvider) {
            iUserApiProvider.onDestroy();
        }
        if (null != sensorHelper) {
            sensorHelper.onDestroy();
        }

        // Clearing the flag first means a later destroy call returns early until another
        // registration succeeds.
        isRegisterCompleted = false;
        showMenu(false);
        // Destroying the game activity therefore also clears the stored account and fires the
        // logout callbacks, just like an explicit logout.
        logout();
    }

    /**
     * 登录成功回调
     *
     * @param account
     */
    @Override
    public void onAuthCompleted(Account account) {
        // Real name and ID card come from the account passed in, while uid and play token are read
        // from AccountManager, so they must already be stored when this runs.
        String idCard = account.getIdCard();
        String fullName = account.getRealName();
        String uid = AccountManager.with().getUid();
        String token = AccountManager.with().getUserPlayToken();
        AuthResult result = AuthResult.buildRealNameAuthResult(uid, account.getNickname(), token, fullName, idCard);
        RealNameAuthDispatcher.with().notifyResult(result);
        if (null != iNoticeApiProvider) {
            // Notices are requested against the activity stored at registration, not one supplied
            // with the login.
            iNoticeApiProvider.getNoticeContent(getActivity());
        }
        // 打开悬浮窗功能
        showFloatWindow(true);
    }
}
