/*
 * Shows the signed-in account's profile: avatar, nickname, username, coupon count, balance and
 * welfare totals, phone-binding and real-name status, plus switches for auto-login and the
 * floating window. initView finds the views by resource name and routes taps to the single onClick
 * dispatcher. initData first fills the screen from the account cached in AccountManager, then
 * refreshes it with two token-based POST requests, and fetches the totals again whenever
 * PayDispatcher reports a recharge result. Each list row hides the scroll view and opens a child
 * fragment in secondaryContainer; that child's back callback restores the scroll view and removes
 * it. Changing the avatar runs as a chain: pick a picture, compress it, upload the file, post the
 * returned URL as the portrait, then reload the image.
 */
package com.cylanex.sdk.ui.account;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.compress.LuBan;
import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.BitmapHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.CircleImageView;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.PictureSelectorProvider;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.common.callback.OnPictureSelectedCallbacks;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.Constant;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.AccountAmount;
import com.cylanex.sdk.ui.order.RebateOrderListFragment;
import com.cylanex.sdk.ui.order.RechargeOrderListFragment;
import com.cylanex.sdk.ui.pay.PayDispatcher;

import java.io.File;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that every tappable row registers this fragment and onClick
 * picks the action by comparing view ids.
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Avatar image; tapping it starts the avatar change flow, and it shows the logo drawable when
     * no account is signed in.
     */
    private CircleImageView headerView;
    private TextView nicknameView;
    private TextView usernameView;
    private ImageView switchAccount;
    private TextView couponCountView;
    private TextView balanceView;
    /**
     * Banner image whose width and height are set in code by setMoneySavingCardSize rather than by
     * the layout.
     */
    private ImageView moneySavingCard;
    private TextView welfareView;
    private RelativeLayout orderList;
    private RelativeLayout giftList;
    private RelativeLayout rechargeRebate;
    private RelativeLayout bindMobile;
    private TextView bindMobileState;
    private RelativeLayout secondaryAccount;
    private TextView secondaryAccountText;
    private RelativeLayout realNameAuth;
    private TextView realNameAuthState;
    private RelativeLayout modifyPassword;
    /**
     * Its checked state is persisted per account under the key "<account id>_auto_login", written
     * by its listener and read back in setAccountDetail.
     */
    private Switch autoLoginSwitch;
    /**
     * Mirrors whether the SDK floating window is shown; turning it off goes through a confirmation
     * dialog in showSwitchFloatWindowAlertDialog.
     */
    private Switch floatWindowSwitch;

    /**
     * Main scroll view; it and secondaryContainer are shown one at a time, swapped by the
     * show*Fragment methods and their back callbacks.
     */
    private ScrollView accountContainer;
    private LinearLayout couponView;
    private LinearLayout walletLayout;
    private LinearLayout welfareLayout;
    /**
     * Host for the child fragment of whichever row was tapped; it is GONE while the main account
     * page is visible.
     */
    private FrameLayout secondaryContainer;

    @Override
    protected String getLayoutResName() {
        // Resource name of this fragment's layout; every view below is also looked up by its
        // string resource name instead of a generated id.
        return "yc_fragment_account";
    }

    @Override
    protected void initView(View view) {
        accountContainer = findViewById(view, "xt_sv_account");
        secondaryContainer = findViewById(view, "account_secondary_container");

        headerView = findViewById(view, "xt_iv_head_icon");
        headerView.setOnClickListener(this);
        nicknameView = findViewById(view, "xt_tv_nick_name");
        nicknameView.setOnClickListener(this);
        usernameView = findViewById(view, "xt_tv_username");
        switchAccount = findViewById(view, "xt_iv_change_sub_account");
        switchAccount.setOnClickListener(this);
        couponView = findViewById(view, "xt_ll_ticket_over");
        couponView.setOnClickListener(this);
        couponCountView = findViewById(view, "xt_tv_ticket_count");
        balanceView = findViewById(view, "xt_tv_overage");
        walletLayout = findViewById(view, "xt_ll_wallet_over");
        walletLayout.setOnClickListener(this);
        welfareView = findViewById(view, "xt_tv_fuli_count");
        welfareLayout = findViewById(view, "xt_ll_welfare_currency");
        welfareLayout.setOnClickListener(this);
        moneySavingCard = findViewById(view, "xt_rl_money_saving_navigation");
        moneySavingCard.setOnClickListener(this);
        orderList = findViewById(view, "xt_ll_order_over");
        orderList.setOnClickListener(this);
        giftList = findViewById(view, "xt_rl_gift_over");
        giftList.setOnClickListener(this);
        rechargeRebate = findViewById(view, "xt_rl_act_record_over");
        rechargeRebate.setOnClickListener(this);
        bindMobile = findViewById(view, "xt_rl_binding_phone");
        bindMobile.setOnClickListener(this);
        bindMobileState = findViewById(view, "tv_bind_flag");
        secondaryAccount = findViewById(view, "xt_rl_trumpet_manage");
        secondaryAccount.setOnClickListener(this);
        secondaryAccountText = findViewById(view, "xt_tv_sub_account");
        realNameAuth = findViewById(view, "xt_rl_verified");
        realNameAuth.setOnClickListener(this);
        realNameAuthState = findViewById(view, "tv_verified_flag");
        modifyPassword = findViewById(view, "xt_rl_update_password");
        modifyPassword.setOnClickListener(this);
        autoLoginSwitch = findViewById(view, "xt_sw_auto_login");
        // Writes the new state under a key built from the current account id, e.g. id 42 gives
        // "42_auto_login". Calling setChecked elsewhere also fires this listener, so
        // setAccountDetail's setChecked writes the same value straight back.
        autoLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesHelper.getDefault().put(String.format("%s_auto_login", AccountManager.with().getId()), isChecked);
            }
        });
        floatWindowSwitch = findViewById(view, "xt_sw_float_window");
        // The switch starts from the SDK's live floating-window state, and that state is stored
        // under "xian_tu_float_window_action". The listener is attached only afterwards, so this
        // first setChecked never opens the confirmation dialog.
        boolean isShowingFloatWindow = YCSDKApi.with().isShowingFloatWindow();
        floatWindowSwitch.setChecked(isShowingFloatWindow);
        PreferencesHelper.getDefault().put("xian_tu_float_window_action", isShowingFloatWindow);
        floatWindowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogHelper.d("悬浮球设置：" + isChecked);
                showSwitchFloatWindowAlertDialog(isChecked);
            }
        });

        TextView versionText = findViewById(view, "xt_account_tv_version_code");
        versionText.setText(String.format("版本号：v%s", "2.2.1"));
    }

    /**
     * Turning the switch on takes effect at once; turning it off waits for confirmation. Cancel
     * sets the switch back to true, which fires the listener again and re-runs this method with
     * true. That shows the window again and re-stores true.
     */
    private void showSwitchFloatWindowAlertDialog(final boolean isChecked) {
        if (isChecked) {
            YCSDKApi.with().showFloatWindow(true);
            PreferencesHelper.getDefault().put("xian_tu_float_window_action", true);
        } else {
            new MsgAlertDialog.Builder()
                    .setTitle("提醒")
                    .setMessage("关闭后不再展示，游戏重启后可恢复。")
                    .setOnCancelListener("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            floatWindowSwitch.setChecked(true);
                        }
                    })
                    .setOnConfirmListener("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When confirmed, this stores false, hides both the floating window
                            // and its menu, then re-applies the unchecked state. The switch is
                            // already unchecked, so that setChecked causes no change event and the
                            // listener does not run again.
                            PreferencesHelper.getDefault().put("xian_tu_float_window_action", false);
                            YCSDKApi.with().showFloatWindow(false);
                            YCSDKApi.with().showMenu(false);
                            floatWindowSwitch.setChecked(false);
                        }
                    })
                    .show(getChildFragmentManager());
        }
    }

    @Override
    protected void initData() {
        // With a valid token, the cached account is drawn first so the page is not blank while
        // getAccountDetail and getAmountCount wait on the network. Their replies then overwrite
        // the same views.
        if (AccountManager.with().isAuthToken()) {
            setAccountDetail(AccountManager.with().getAccount());
            getAccountDetail();
            getAmountCount();
        } else {
            // Signed-out state: logo avatar, a placeholder nickname, an empty username and
            // auto-login off. No requests are made, and the totals keep their layout values.
            headerView.setImageResource(ResHelper.getDrawableId(getActivity(), "yc_icon_circle_logo"));
            nicknameView.setText("账户未登录");
            usernameView.setText("");
            autoLoginSwitch.setChecked(false);
        }
        // The money-saving banner is sized on every initData, onResume and configuration change,
        // so its aspect ratio follows the current orientation.
        setMoneySavingCardSize(getResources().getConfiguration());
        // Registers this fragment as the recharge listener with PayDispatcher; whatever the result
        // code, the coupon, balance and welfare totals are fetched again.
        PayDispatcher.with().setRechargeCallback(new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int resultCode) {
                LogHelper.d("充值完成，刷新账户平台币，充值结果：" + resultCode);
                getAmountCount();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setMoneySavingCardSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setMoneySavingCardSize(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Each branch checks its field for null before comparing ids, and the first matching view
        // wins. A view that is not in this chain is ignored.
        if (headerView != null && v.getId() == headerView.getId()) {
            modifyAvatar();
        } else if (nicknameView != null && v.getId() == nicknameView.getId()) {
            showModifyNicknameDialog();
        } else if (switchAccount != null && v.getId() == switchAccount.getId()) {
            showSwitchAccountDialog();
        } else if (couponView != null && v.getId() == couponView.getId()) {
            showCouponFragment();
        } else if (walletLayout != null && v.getId() == walletLayout.getId()) {
            showWalletFragment();
        } else if (welfareLayout != null && v.getId() == welfareLayout.getId()) {
            showWelfareFragment();
        } else if (moneySavingCard != null && v.getId() == moneySavingCard.getId()) {
            showMoneySavingCard();
        } else if (orderList != null && v.getId() == orderList.getId()) {
            showOrderListFragment();
        } else if (giftList != null && v.getId() == giftList.getId()) {
            showGiftListFragment();
        } else if (rechargeRebate != null && v.getId() == rechargeRebate.getId()) {
            showRechargeRebateFragment();
        } else if (bindMobile != null && v.getId() == bindMobile.getId()) {
            showBindMobileFragment();
        } else if (secondaryAccount != null && v.getId() == secondaryAccount.getId()) {
            showSecondaryAccountFragment();
        } else if (realNameAuth != null && v.getId() == realNameAuth.getId()) {
            showRealNameFragment();
        } else if (modifyPassword != null && v.getId() == modifyPassword.getId()) {
            showModifyPasswordFragment();
        }
    }

    /**
     * Opens the picture picker. A null file, or one with an empty path, ends with a failure toast.
     * Otherwise the image is compressed with LuBan and the compressed file is uploaded; if
     * compression returns null, the original file is uploaded instead.
     */
    private void modifyAvatar() {
        PictureSelectorProvider.with().show(getActivity(), new OnPictureSelectedCallbacks() {
            @Override
            public void onResult(File result) {
                if (result == null || TextHelper.isEmpty(result.getAbsolutePath())) {
                    LogHelper.e("修改头像异常：拍照或选择的图片对应的File为空!");
                    ToastHelper.show("修改头像失败!");
                } else {
                    try {
                        File luBanFile = LuBan.with(getActivity()).get(result.getAbsolutePath());
                        if (luBanFile == null) {
                            LogHelper.e("压缩图片失败，上传原图作为头像!");
                            uploadFileToService(result.getAbsoluteFile());
                        } else {
                            LogHelper.e("压缩图片成功，上传压缩后的图片作为头像!");
                            uploadFileToService(luBanFile.getAbsoluteFile());
                        }
                    } catch (Exception e) {
                        ToastHelper.show("修改头像失败!");
                        LogHelper.e("修改头像异常：" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The completion callback is set after the dialog is shown, and it only updates the nickname
     * label with the returned text. The cached Account is not touched here.
     */
    private void showModifyNicknameDialog() {
        final ModifyNickNameDialog nameDialog = new ModifyNickNameDialog();
        nameDialog.showDialog(getChildFragmentManager(), ModifyNickNameDialog.class.getSimpleName());
        nameDialog.setOnCompletedCallback(new Callback.Callable<String>() {
            @Override
            public void call(String data) {
                nicknameView.setText(data);
            }
        });
    }

    /**
     * Confirming calls YCSDKApi.logout(); no cancel listener is set, so the dialog's own default
     * decides what dismissing does.
     */
    private void showSwitchAccountDialog() {
        new MsgAlertDialog.Builder()
                .setTitle("切换账号")
                .setMessage("是否退出当前账号?")
                .setOnConfirmListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YCSDKApi.with().logout();
                    }
                })
                .show(getChildFragmentManager());
    }

    /**
     * Pattern shared by all show*Fragment methods: hide the main page, show the container, and put
     * a new fragment in it. The back callback reverses the visibility, removes that same fragment
     * instance, and clears any views left in the container. commitAllowingStateLoss lets these
     * transactions run from click and callback code even after the fragment state is saved, where
     * commit would throw.
     */
    private void showCouponFragment() {
        accountContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final CouponFragment fragment = new CouponFragment();
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                accountContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);

                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });
    }

    /**
     * Same swap pattern as showCouponFragment, hosting a new WalletFragment each time.
     */
    private void showWalletFragment() {
        accountContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final WalletFragment fragment = new WalletFragment();
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                accountContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);

                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });
    }

    /**
     * Same swap pattern, hosting a WelfareCoinFragment; returning does not refetch the welfare
     * total.
     */
    private void showWelfareFragment() {
        accountContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final WelfareCoinFragment fragment = new WelfareCoinFragment();
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                accountContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);

                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });
    }

    /**
     * After confirmation, this starts a fixed activity of another app through an explicit
     * ComponentName. It passes this app's package name in two extras, plus fixed jumpType and
     * tabPosition values. FLAG_ACTIVITY_NEW_TASK starts the activity in its own task.
     */
    private void showMoneySavingCard() {
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("跳转APP内进行开通")
                .setOnConfirmListener("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ComponentName cn = new ComponentName("com.youcsy.gameapp", "com.youcsy.gameapp.ui.activity.MainActivity");
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(cn);
                            intent.putExtra("jumpType", 1);
                            intent.putExtra("user_package_name", getActivity().getPackageName());
                            intent.putExtra("accesskey", getActivity().getPackageName());
                            intent.putExtra("tabPosition", "0");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } catch (Exception e) {
                            Constant.startCylaNexApp(getActivity(), String.format(Constant.getAppAuthUrl(), "homepage"));
                            LogHelper.d("没有找到对应app");
                        }
                    }
                })
                .show(getChildFragmentManager());
    }

    /**
     * Same swap pattern, hosting the recharge order list.
     */
    private void showOrderListFragment() {
        accountContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final RechargeOrderListFragment fragment = new RechargeOrderListFragment();
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                accountContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);

                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });
    }

    /**
     * Same swap pattern, hosting the gift list.
     */
    private void showGiftListFragment() {
        accountContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final GiftFragment fragment = new GiftFragment();
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                accountContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);

                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });
    }

    /**
     * Same swap pattern, hosting the rebate order list.
     */
    private void showRechargeRebateFragment() {
        accountContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final RebateOrderListFragment fragment = new RebateOrderListFragment();
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                accountContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);

                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });
    }

    /**
     * Same swap pattern. After the child closes, the labels are redrawn from AccountManager's
     * cached account, so a binding made in the child shows once that cache has been updated.
     */
    private void showBindMobileFragment() {
        accountContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final BindMobileFragment fragment = new BindMobileFragment();
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                accountContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);

                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();

                setAccountDetail(AccountManager.with().getAccount());
            }
        });
    }

    /**
     * Same swap pattern for the secondary account list. Returning does not refresh
     * secondaryAccountText; that label is only set in setAccountDetail.
     */
    private void showSecondaryAccountFragment() {
        accountContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final SecondaryAccountListFragment fragment = new SecondaryAccountListFragment();
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                accountContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);

                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });
    }

    /**
     * Same swap pattern. As with phone binding, the real-name label is redrawn from the cached
     * account when the child screen closes.
     */
    private void showRealNameFragment() {
        accountContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final RealNameAuthFragment fragment = new RealNameAuthFragment();
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                accountContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);

                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();

                setAccountDetail(AccountManager.with().getAccount());
            }
        });
    }

    private void showModifyPasswordFragment() {
        accountContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final ModifyPwdFragment fragment = new ModifyPwdFragment();
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                accountContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);

                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });
    }

    /**
     * An empty token shows the token-expired dialog and sends nothing. Otherwise it POSTs the
     * token to getUserInfo and parses the reply with Account.format. Code 200 redraws the profile,
     * 1001 means the token has expired, and any other code toasts the server message. Errors and
     * cancellation leave the cached values on screen.
     */
    private void getAccountDetail() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
        } else {
            ClientRequest.with().post(HostConstants.getUserInfo, getRequestParams(token),
                    new Callback.PrepareCallback<String, ResultBody<Account>>() {
                        @Override
                        public ResultBody<Account> prepare(String result) throws Throwable {
                            return Account.format(result);
                        }

                        @Override
                        public void onSuccess(ResultBody<Account> result) {
                            if (result.getCode() == 200) {
                                setAccountDetail(result.getData());
                            } else if (result.getCode() == 1001) {
                                TokenExceedAlertDialog.show(getActivity());
                            } else {
                                ToastHelper.show(result.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }
                    });
        }
    }

    /**
     * data is dereferenced at once, so callers must pass a non-null Account. A new long-click
     * listener is set on every call and captures this data, so a long press copies the latest
     * username and shows a toast when copying finishes.
     */
    private void setAccountDetail(final Account data) {
        ImageManagerImpl.with().bind(headerView, data.getPortrait(), ApplicationWrapper.getImageDefaultOption());
        nicknameView.setText(data.getNickname());
        usernameView.setText(data.getUsername());
        usernameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextHelper.plainText(data.getUsername(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("账号复制成功!");
                    }
                });
                return false;
            }
        });
        // Status labels use grey for a completed state and cyan for a state that still needs user
        // action; the same pair of colours is used for phone binding and real-name auth.
        if (data.hasMobile()) {
            bindMobileState.setText("已绑定");
            bindMobileState.setTextColor(Color.parseColor("#8a8a8a"));
        } else {
            bindMobileState.setText("未绑定");
            bindMobileState.setTextColor(Color.parseColor("#0FC8C8"));
        }

        // The secondary account name comes from AccountManager, not from the Account passed in.
        secondaryAccountText.setText(AccountManager.with().getSecondaryAccountNickname());

        if (data.isRealNameAuth()) {
            realNameAuthState.setText("已认证");
            realNameAuthState.setTextColor(Color.parseColor("#8a8a8a"));
        } else {
            realNameAuthState.setText("去认证");
            realNameAuthState.setTextColor(Color.parseColor("#0FC8C8"));
        }

        // An account with no stored preference defaults to auto-login on; the per-id key matches
        // the one written by the switch listener in initView.
        boolean isAutoLogin = PreferencesHelper.getDefault().getBoolean(String.format("%s_auto_login", data.getId()), true);
        autoLoginSwitch.setChecked(isAutoLogin);
    }

    /**
     * Same token check and result codes as getAccountDetail, but it calls getTotal and parses an
     * AccountAmount.
     */
    private void getAmountCount() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
        } else {
            ClientRequest.with().post(HostConstants.getTotal, getRequestParams(token),
                    new Callback.PrepareCallback<String, ResultBody<AccountAmount>>() {
                        @Override
                        public ResultBody<AccountAmount> prepare(String result) throws Throwable {
                            LogHelper.d("金额：" + result);
                            return AccountAmount.format(result);
                        }

                        @Override
                        public void onSuccess(ResultBody<AccountAmount> result) {
                            if (result.getCode() == 200) {
                                AccountAmount amount = result.getData();
                                // The coupon total is shown as an integer from intValue(), which
                                // truncates, so 3.0 shows as "3" and 3.9 as "3".
                                couponCountView.setText(String.valueOf(BigDecimalHelper.format(amount.getCardTotal()).intValue()));

                                Number moneyData = BigDecimalHelper.format(amount.getMoney());
                                // Balance and welfare use scale 2 with RoundingMode.DOWN, which
                                // truncates toward zero instead of rounding: 12.349 becomes 12.34,
                                // not 12.35.
                                balanceView.setText(BigDecimalHelper.formatAmount(moneyData, 2, RoundingMode.DOWN));

                                Number welfareData = BigDecimalHelper.format(amount.getWelfare());
                                welfareView.setText(BigDecimalHelper.formatAmount(welfareData, 2, RoundingMode.DOWN));

                            } else if (result.getCode() == 1001) {
                                TokenExceedAlertDialog.show(getActivity());
                            } else {
                                ToastHelper.show(result.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }
                    });
        }
    }

    /**
     * Builds the single-entry parameter map, holding only the token, that both account requests
     * send.
     */
    private Map<String, String> getRequestParams(String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        return params;
    }

    /**
     * Uploads the picked file with the current token. The reply is parsed by hand because "data"
     * holds a JSON array of URLs, of which only the first is used.
     */
    private void uploadFileToService(final File result) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().upload(params, result, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // With a "data" key, a non-array value or an empty array gives an empty URL
                // string. Without the key, the body carries only code and msg, so getData has no
                // URL.
                if (jsonObject.has("data")) {
                    List<String> list = new ArrayList<>();
                    JSONArray array = jsonObject.optJSONArray("data");
                    for (int i = 0, s = array != null ? array.length() : 0; i < s; i++) {
                        list.add(array.optString(i));
                    }
                    String webUrl = "";
                    if (!list.isEmpty()) {
                        webUrl = list.get(0);
                    }
                    return ResultBody.create(webUrl, code, msg);
                } else {
                    return ResultBody.create(code, msg);
                }
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                // On code 200, the URL returned by the upload is posted as the new portrait in a
                // second request; every other outcome ends with a failure toast or the
                // token-expired dialog.
                if (result.getCode() == 200) {
                    uploadAvatarToService(result.getData());
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show("修改头像失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("修改头像失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("修改头像失败");
            }
        });
    }

    /**
     * Saves the uploaded image URL as the account portrait. Only after the server accepts it does
     * loadNewAvatar replace the avatar on screen, so a rejected update leaves the old image
     * showing.
     */
    private void uploadAvatarToService(final String uri) {
        Map<String, String> params = new HashMap<>();
        params.put("portrait", uri);
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.uploadPortrait, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                if (result.getCode() == 200) {
                    loadNewAvatar(uri);
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("修改头像失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("修改头像失败");
            }
        });
    }

    /**
     * The avatar is reloaded from the server URL, not from the local file. The success toast
     * appears only after the image actually loads, so a broken URL is reported as a failure even
     * though the portrait was saved.
     */
    private void loadNewAvatar(String uri) {
        ImageManagerImpl.with().bind(headerView, uri, ApplicationWrapper.getImageDefaultOption(), new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                ToastHelper.show("修改头像成功!");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("修改头像失败!");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("修改头像失败!");
            }
        });
    }

    /**
     * Returns early when initView has not yet assigned the banner. The work is posted to the root
     * view's queue so that getWidth() reads the laid-out width and not 0.
     */
    private void setMoneySavingCardSize(final Configuration newConfig) {
        if (moneySavingCard == null) {
            return;
        }
        getView().post(new Runnable() {
            @Override
            public void run() {
                // The orientation comes from the passed Configuration, so onConfigurationChanged
                // sizes for the new orientation rather than reading the resources again.
                boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
                // Width is the root width minus a 10dp margin on each side, and height is width /
                // 3.6 in portrait or / 3.8 otherwise, truncated by intValue. Example: a 1080px
                // root at density 3 gives 1080 − 60 = 1020, so 283 px high in portrait (1020/3.6 ≈
                // 283.3) and 268 in landscape (≈ 268.4).
                int width = getView().getWidth() - DisplayHelper.dp2px(getActivity(), 10) * 2;
                int height = BigDecimalHelper.divideOperation(width, isPortrait ? 3.6 : 3.8).intValue();
                moneySavingCard.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                // The drawable is decoded with sampling toward the target size to limit bitmap
                // memory; if decoding returns null, the full resource is set directly instead.
                Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromResource(getResources(), getDrawableId("yc_icon_money_saving_card"), DisplayHelper.dp2px(getActivity(), width), DisplayHelper.dp2px(getActivity(), height));
                if (bitmap != null) {
                    moneySavingCard.setImageBitmap(bitmap);
                } else {
                    moneySavingCard.setImageResource(getDrawableId("yc_icon_money_saving_card"));
                }
            }
        });
    }

}
