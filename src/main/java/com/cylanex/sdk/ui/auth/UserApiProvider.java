/*
 * Runs an SDK login flow on one Activity's FragmentManager. login checks stored permission and
 * consent flags, then shows either a permission prompt or the auth dialog, which picks auto login
 * or an account switcher. Once a token exists, getSecondaryAccountList posts it to the server and
 * moves on to loginSecondaryAccount through a cached UID, a default entry or the list the user
 * picks from. That login stores the result and notifies UserApiDispatcher and the registered
 * OnAuthCompletedCallbacks. Auto login is delayed through a main-looper LoginHandler that calls
 * back into accept, and dialogs are found and closed again by fixed tags.
 */
package com.cylanex.sdk.ui.auth;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.permissions.PermissionHelper;
import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.DateHelper;
import com.cylanex.sdk.core.util.DeviceHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.account.RealNameAuthDialog;
import com.cylanex.sdk.ui.auth.callback.OnAuthCompletedCallbacks;
import com.cylanex.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.PermissionsPromptDialog;
import com.cylanex.sdk.ui.common.PrivacyPolicyDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implements the provider interface and is also the consumer for its own LoginHandler, so delayed
 * handler messages end up in accept.
 */
public class UserApiProvider implements IUserApiProvider, OnConsumer<Message> {
    /**
     * Message code for the delayed auto-login step. The auto-login dialog posts it, switching
     * accounts and onDestroy remove it, and accept matches it.
     */
    private static final int ACTION_AUTO_LOGIN_ACCOUNT = 10001;
    /**
     * Each tag is the simple class name of a dialog. It is used when showing the dialog and again
     * when looking the fragment up in removeDialogByTag and dismissAllDialog.
     */
    private static final String TAG_AUTO_LOGIN = AutoLoginDialog.class.getSimpleName();
    private static final String TAG_AUTH_SWITCHER = AuthSwitchDialog.class.getSimpleName();
    private static final String TAG_UNOPENED_SERVICE = UnopenedServiceDialog.class.getSimpleName();
    private static final String TAG_SECONDARY_ACCOUNT = SecondaryAccountListDialog.class.getSimpleName();
    private static final String TAG_CREATE_SECONDARY_ACCOUNT = CreateSecondaryAccountDialog.class.getSimpleName();

    private final Activity activity;
    /**
     * Copy-on-write set, so notifyAuthCompletedCallbacks can iterate while the contents are
     * replaced. The setter clears the set before adding, so it holds at most one callback after
     * each set.
     */
    private final CopyOnWriteArraySet<OnAuthCompletedCallbacks> onAuthCompletedCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Created with the field, so it is bound to the main looper. The constructor links it back to
     * this provider.
     */
    private final LoginHandler loginHandler = new LoginHandler();
    /**
     * Built once per provider. Each request shows it before posting, and each callback dismisses
     * it. Each use is null-checked.
     */
    private final LoadingDialogWrapper loadingDialogWrapper;

    /**
     * The handler callback is wired before any auto-login message can be posted, because
     * handleMessage skips delivery while onCallback is null.
     */
    public UserApiProvider(Activity activity) {
        this.activity = activity;
        loginHandler.setOnCallback(this);
        loadingDialogWrapper = LoadingDialogWrapper.create(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Resolves the manager from the Activity on each call. The show methods check getActivity for
     * null before they reach this.
     */
    private FragmentManager getFragmentManager() {
        return getActivity().getFragmentManager();
    }

    private LoginHandler getHandler() {
        return loginHandler;
    }

    @Override
    public void login(OnAuthCallbacks callbacks) {
        // The caller's callbacks are registered with the dispatcher first, so later success and
        // failure notifications from this class reach them through the dispatcher.
        UserApiDispatcher.with().addOnLoginCallback(callbacks);
        // 检测获取权限
        boolean isPermissions = PermissionHelper.hasPermissions(getActivity(), PermissionsPromptDialog.PERMISSION);
        // This flag is written true by the permission prompt's confirm listener.
        boolean isShowPermissionDialog = PreferencesHelper.getDefault().getBoolean("show_permissions_dialog");
        // A missing entry falls back to the same string the check below expects, so only a
        // different stored value forces the prompt.
        String lastCacheSdkVersion = PreferencesHelper.getDefault().getString("sdk_last_cache_version", "2.2.1");

        LogHelper.d("检测权限与协议协议是否授权:" + isPermissions);
        // 如果权限都有授权直接登陆
        if (isPermissions && isShowPermissionDialog && lastCacheSdkVersion.equals("2.2.1")) {
            PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.2.1");
            LogHelper.d("已授权，弹出登录弹框");
            showAuthDialog();
        } else {
            showPermissionsPromptDialog();
        }
    }

    /**
     * The listeners are attached after showDialog. Confirming stores both values that login
     * checks, so a later login call with permissions granted can go straight to showAuthDialog.
     */
    private void showPermissionsPromptDialog() {
        LogHelper.d("弹出权限弹框");
        PermissionsPromptDialog permissions = new PermissionsPromptDialog();
        permissions.showDialog(getFragmentManager());
        permissions.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.2.1");
                PreferencesHelper.getDefault().put("show_permissions_dialog", true);
                LogHelper.d("授权完成，弹出登录弹框");
                showAuthDialog();
            }
        });
        permissions.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining ends the flow here: no auth dialog is shown, and the dispatcher
                // reports the refusal.
                UserApiDispatcher.with().notifyDeclinePrivacyAgreement();
            }
        });
        // Opens the policy dialog. Its confirm button opens a fresh permission prompt, so the user
        // comes back to this choice.
        permissions.setOnShowPrivacyPolicyCallback(new Runnable() {
            @Override
            public void run() {
                showPrivacyPolicy();
            }
        });
    }

    /**
     * Shown under the tag privacy_policy, which dismissAllDialog does not look up.
     */
    private void showPrivacyPolicy() {
        LogHelper.d("弹出隐私与协议弹框");
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        dialog.showDialog(getFragmentManager(), "privacy_policy");
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionsPromptDialog();
            }
        });
    }

    /**
     * Also reachable directly through the interface, which skips the permission checks in login.
     */
    @Override
    public void showAuthDialog() {
        // 根据本地账号信息，跳转到切换登录弹框或自动登录弹框。
        Account account = AccountManager.with().getAccount();
        // With no saved account the id stays 0, so the key is 0_auto_login. For example, account
        // id 57 reads 57_auto_login.
        int accountId = 0;
        if (account != null) {
            accountId = account.getId();
        }
        String autoLoginKey = String.format("%s_auto_login", accountId);
        boolean autoLoginSwitch = PreferencesHelper.getDefault().getBoolean(autoLoginKey, false);

        // Auto login needs both the per-account switch and a true AccountManager.isAuthToken.
        // Otherwise the user picks an account in the switcher.
        if (autoLoginSwitch && AccountManager.with().isAuthToken()) {
            showAutoLoginDialog();
        } else {
            showAuthSwitchDialog();
        }
    }

    /**
     * A null Activity reports failure instead of showing anything. Any exception while showing is
     * also turned into a login failure.
     */
    private void showAuthSwitchDialog() {
        if (getActivity() == null) {
            LogHelper.e("显示登录弹框时，所在Activity销毁!");
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }
        try {
            LogHelper.d("弹出登录弹框");
            // A visible earlier switcher with the same tag is removed first, so two copies are not
            // stacked.
            removeDialogByTag(TAG_AUTH_SWITCHER);
            AuthSwitchDialog dialog = new AuthSwitchDialog();
            dialog.showDialog(getFragmentManager(), TAG_AUTH_SWITCHER);
            // Set after showDialog. The switcher hands over a token once the user has signed in,
            // and the secondary account request starts from that token.
            dialog.setOnStartGetSecondaryAccountListCallback(new OnConsumer<String>() {
                @Override
                public void accept(String token) {
                    // 切换弹框进行用户的登录等操作成功后获取小号列表
                    getSecondaryAccountList(token);
                }
            });
            // Failures inside the switcher go straight to the dispatcher. The dialog itself is not
            // closed here.
            dialog.setOnAuthFailureCallback(new OnConsumer<String>() {
                @Override
                public void accept(String msg) {
                    UserApiDispatcher.with().notifyLoginFailure(msg);
                }
            });
        } catch (Exception e) {
            LogHelper.e("弹出登录弹框异常：" + e.getMessage());
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    private void showAutoLoginDialog() {
        if (getActivity() == null) {
            LogHelper.d("显示自动登录弹框时，所在Activity销毁!");
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }
        try {
            LogHelper.d("弹出自动登录弹框");
            removeDialogByTag(TAG_AUTO_LOGIN);
            AutoLoginDialog dialog = new AutoLoginDialog();
            dialog.showDialog(getFragmentManager(), TAG_AUTO_LOGIN);
            dialog.setOnStartAutoLoginCallback(new Runnable() {
                @Override
                public void run() {
                    // The real work waits 3000 ms in the handler. During that window the
                    // switch-account callback can remove the message, so accept never runs for
                    // this attempt.
                    LogHelper.d("开始自动登录...");
                    // 自动登录时获取缓存中的账号，根据账号的token获取小号列表
                    UserApiProvider.this.getHandler().sendEmptyMessageDelayed(ACTION_AUTO_LOGIN_ACCOUNT, 3000);
                }
            });
            // Switching clears both stored accounts and cancels the pending auto-login message
            // before opening the switcher. Clearing first means the switcher does not start from
            // the old account.
            dialog.setOnSwitcherAccountCallback(new Runnable() {
                @Override
                public void run() {
                    AccountManager.with().clearAccount();
                    AccountManager.with().clearSecondaryAccount();
                    UserApiProvider.this.getHandler().removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
                    LogHelper.d("暂停自动登录，切换账号");
                    showAuthSwitchDialog();
                }
            });
        } catch (Exception e) {
            LogHelper.e("弹出自动登录弹框异常：" + e.getMessage());
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    @Override
    public void accept(Message msg) {
        // Only the auto-login message is handled; other codes are ignored. It arrives on the main
        // looper after the delay.
        if (msg.what == ACTION_AUTO_LOGIN_ACCOUNT) {
            // 获取本地存储的token，根据token获取小号
            String token = AccountManager.with().getToken();
            if (TextHelper.isNotEmpty(token)) {
                getSecondaryAccountList(token);
            } else {
                LogHelper.d("自动登录时，token为空...");
                UserApiDispatcher.with().notifyLoginFailure("登录失败");
                dismissAllDialog();
            }
        }
    }

    /**
     * Central branch point after sign-in. The loading dialog is shown before the post and
     * dismissed first in each callback. On code 200 the choice is, in order: a cached secondary
     * UID, then the default entry in the list, then the list dialog.
     */
    private void getSecondaryAccountList(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if (loadingDialogWrapper != null) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getSubList,
                params, new Callback.PrepareCallback<String, ResultBody<Pair<List<SecondaryAccount>, Integer>>>() {
                    @Override
                    public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String data) throws Throwable {
                        // Parsing happens in prepare. Its result pairs the secondary accounts with
                        // a count, and the count is passed to the list dialog as userPools.
                        return SecondaryAccount.format(data);
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<List<SecondaryAccount>, Integer>> body) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        if (body.getCode() == 200) {
                            List<SecondaryAccount> data = body.getData().first;
                            // 如果缓存的小号UID有值，则直接登录缓存UID对应的小号。
                            String switchSecondaryAccountUid = PreferencesHelper.getDefault().getString("secondary_account_uid");

                            LogHelper.d("小号列表——>本地存储的小号：" + switchSecondaryAccountUid);
                            if (TextHelper.isNotEmpty(switchSecondaryAccountUid)) {
                                loginSecondaryAccount(switchSecondaryAccountUid);
                                return;
                            }
                            // 查找默认小号（默认小号优先登录，否则弹出小号列表）
                            SecondaryAccount secondaryAccount = SecondaryAccount.getDefaultAccount(data);
                            if (secondaryAccount != null) {
                                loginSecondaryAccount(secondaryAccount.getUid());
                                return;
                            }

                            // 弹出小号列表弹框
                            int userPools = body.getData().second;
                            showSecondaryAccountDialog(data, userPools);
                        } else if (body.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                            dismissAllDialog();
                        } else {
                            // Any other code registers a new secondary account with a generated
                            // nickname. On code 200 addSecondaryAccount calls this method again
                            // with the same token, so the list is read again.
                            addSecondaryAccount("");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // HttpException messages are passed through as the failure text; other
                        // errors use a fixed message.
                        if (ex instanceof HttpException) {
                            UserApiDispatcher.with().notifyLoginFailure(ex.getMessage());
                        } else {
                            UserApiDispatcher.with().notifyLoginFailure("登录失败");
                        }
                        dismissAllDialog();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        UserApiDispatcher.with().notifyLoginFailure("登录失败");
                        dismissAllDialog();
                    }
                });
    }

    /**
     * Closes all tracked dialogs first, including the switcher and auto-login dialogs, so only the
     * list remains. Its three callbacks route back into the switcher, the add dialog or
     * loginSecondaryAccount.
     */
    private void showSecondaryAccountDialog(List<SecondaryAccount> data, int userPools) {
        if (getActivity() == null) {
            LogHelper.d("显示小号列表弹框时，所在Activity销毁!");
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }
        try {
            LogHelper.d("弹出小号列表弹框");
            dismissAllDialog();
            // The list and userPools travel to the dialog as fragment arguments built by toBundle.
            Bundle bundle = SecondaryAccountListDialog.toBundle(data, userPools);
            SecondaryAccountListDialog dialog = new SecondaryAccountListDialog();
            dialog.showDialog(getFragmentManager(), TAG_SECONDARY_ACCOUNT, bundle);
            dialog.setCallback(new OnSecondaryAccountListCallback() {
                @Override
                public void onSwitcherAccount() {
                    LogHelper.d("小号列表——>切换账号");
                    showAuthSwitchDialog();
                }

                @Override
                public void onAddSecondaryAccount() {
                    LogHelper.d("小号列表——>添加账号");
                    showAddSecondaryAccountDialog();
                }

                @Override
                public void onLoginSecondaryAccount(String uid) {
                    LogHelper.d("小号列表——>登录小号");
                    loginSecondaryAccount(uid);
                }
            });
        } catch (Exception e) {
            LogHelper.e("弹出小号列表弹框异常：" + e.getMessage());
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    /**
     * An empty value gets a generated nickname: xh followed by TextHelper.getRandomCode(8). The
     * token is read once and captured, so the reload after code 200 uses this same token.
     */
    private void addSecondaryAccount(String value) {
        final String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("mac", DeviceHelper.getMacAddress(getActivity()));
        params.put("nickname", TextHelper.isNotEmpty(value) ? value : "xh" + TextHelper.getRandomCode(8));
        if (loadingDialogWrapper != null) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.userPlayRegister, params,
                new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    public ResultBody<String> prepare(String data) throws Throwable {
                        return ResultBody.format(data);
                    }

                    @Override
                    public void onSuccess(ResultBody<String> body) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // Success fetches the list again. That fetch may then log in a default
                        // entry or show the list dialog including the new account.
                        if (body.getCode() == 200) {
                            getSecondaryAccountList(token);
                        } else if (body.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                            dismissAllDialog();
                        } else {
                            // Other codes report the server message as the failure but leave the
                            // dialogs open.
                            UserApiDispatcher.with().notifyLoginFailure(body.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // Errors and cancellation only notify failure here; the dialogs are not
                        // closed.
                        if (ex instanceof HttpException) {
                            UserApiDispatcher.with().notifyLoginFailure(ex.getMessage());
                        } else {
                            UserApiDispatcher.with().notifyLoginFailure("添加小号失败!");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        UserApiDispatcher.with().notifyLoginFailure("添加小号失败!");
                    }
                });
    }

    /**
     * Submitting a nickname calls addSecondaryAccount. The switch button reloads the list with the
     * stored token, and if the list dialog is then shown, it closes this dialog through
     * dismissAllDialog.
     */
    private void showAddSecondaryAccountDialog() {
        if (getActivity() == null) {
            LogHelper.d("显示添加小号弹框时，所在Activity销毁!");
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }
        try {
            LogHelper.d("弹出添加小号弹框");
            removeDialogByTag(TAG_CREATE_SECONDARY_ACCOUNT);
            CreateSecondaryAccountDialog dialog = new CreateSecondaryAccountDialog();
            dialog.showDialog(getFragmentManager(), TAG_CREATE_SECONDARY_ACCOUNT);
            dialog.setOnCallback(new Callback.Callable<String>() {
                @Override
                public void call(String nickname) {
                    LogHelper.d("添加小号弹框——>添加小号");
                    addSecondaryAccount(nickname);
                }
            });
            dialog.setOnSwitchAccountCallback(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d("添加小号弹框——>切换小号");
                    getSecondaryAccountList(AccountManager.with().getToken());
                }
            });
        } catch (Exception e) {
            LogHelper.e("弹出添加小号弹框异常：" + e.getMessage());
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    /**
     * Replaces any earlier listener, so only the most recent registration receives
     * onAuthCompleted.
     */
    @Override
    public void setOnAuthCompletedCallbacks(OnAuthCompletedCallbacks callbacks) {
        onAuthCompletedCallbacks.clear();
        onAuthCompletedCallbacks.add(callbacks);
    }

    /**
     * uid is final because the real-name path reuses it to retry this same login after
     * verification. The token is read from AccountManager at call time.
     */
    private void loginSecondaryAccount(final String uid) {
        final String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("version", "133");
        if (loadingDialogWrapper != null) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.userPlayLogin, params,
                new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {
                    @Override
                    public ResultBody<SecondaryAccountLoginResult> prepare(String data) throws Throwable {
                        return SecondaryAccountLoginResult.format(data);
                    }

                    @Override
                    public void onSuccess(ResultBody<SecondaryAccountLoginResult> body) {
                        // 删除本地缓存的小号UID
                        PreferencesHelper.getDefault().remove("secondary_account_uid");

                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        ClientRequest.with().getCylaNexAppUrl();

                        if (body.getCode() == 200) {
                            // The success path continues only inside the save callback, so
                            // notification happens after saveSecondaryAccount has handled the
                            // result. If no account is stored at that point, the login is reported
                            // as failed.
                            AccountManager.with().saveSecondaryAccount(body.getData(),
                                    new OnConsumer<SecondaryAccountLoginResult>() {
                                        @Override
                                        public void accept(SecondaryAccountLoginResult result) {
                                            Account account = AccountManager.with().getAccount();

                                            if (account != null) {
                                                // The dispatcher is told first. Then the account
                                                // gets the real-name fields from the result before
                                                // the completed callbacks receive it.
                                                UserApiDispatcher.with().notifyLoginSuccess(AuthResult.buildRealNameAuthResult(result));
                                                account.setRealName(result.getRealName());
                                                account.setIdCard(result.getIdCard());
                                                notifyAuthCompletedCallbacks(account);
                                            } else {
                                                LogHelper.d("登录API调用成功，存储登录数据失败!");
                                                UserApiDispatcher.with().notifyLoginFailure("登录失败!");
                                            }
                                            dismissAllDialog();
                                        }
                                    });
                        } else if (body.getCode() == 101) {
                            // Code 101 opens the real-name alert, and that path ends by calling
                            // loginSecondaryAccount again with the same uid. No failure is
                            // reported in this branch.
                            showRealNameAlertDialog(uid);
                            dismissAllDialog();
                        } else if (body.getCode() == 102) {
                            // Code 102 reports the server message as the failure and shows the
                            // anti-addiction alert, whose only button logs out through YCSDKApi.
                            LogHelper.d("禁止未成年登录：" + body.getMsg());
                            UserApiDispatcher.with().notifyLoginFailure(body.getMsg());
                            showAntiAddictionAlertDialog();
                            dismissAllDialog();
                        } else if (body.getCode() == 2) {
                            // Code 2 reports failure and shows the unopened-service dialog, using
                            // the first time from the response data. This branch does not call
                            // dismissAllDialog.
                            UserApiDispatcher.with().notifyLoginFailure(body.getMsg());
                            SecondaryAccountLoginResult loginResult = body.getData();
                            showUnopenedServiceDialog(loginResult.getFirstTime(), body.getMsg());
                        } else if (body.getCode() == 1001) {
                            UserApiDispatcher.with().notifyLoginFailure(body.getMsg());
                            TokenExceedAlertDialog.show(getActivity());
                            dismissAllDialog();
                        } else {
                            UserApiDispatcher.with().notifyLoginFailure(body.getMsg());
                            dismissAllDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        LogHelper.e("小号登录失败：" + ex.getMessage());
                        if (ex instanceof HttpException) {
                            UserApiDispatcher.with().notifyLoginFailure(ex.getMessage());
                        } else {
                            UserApiDispatcher.with().notifyLoginFailure("登录失败");
                        }
                        dismissAllDialog();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        LogHelper.e("取消小号登录：" + cex.getMessage());
                        UserApiDispatcher.with().notifyLoginFailure("登录失败");
                        dismissAllDialog();
                    }
                });
    }

    /**
     * Iterates a copy-on-write snapshot, so a listener that calls setOnAuthCompletedCallbacks
     * during onAuthCompleted does not disturb this loop.
     */
    private void notifyAuthCompletedCallbacks(Account account) {
        for (OnAuthCompletedCallbacks callbacks : onAuthCompletedCallbacks) {
            callbacks.onAuthCompleted(account);
        }
    }

    /**
     * The alert cannot be cancelled and has no cancel button, so the only way out is the confirm
     * button that opens the edit dialog. A missing Activity skips it without notifying failure.
     */
    private void showRealNameAlertDialog(final String uid) {
        if (getActivity() == null) {
            LogHelper.d("弹出实名认证警告弹框失败，所依赖Activity不存在!");
            return;
        }
        LogHelper.d("弹出实名认证警告弹框");
        MsgAlertDialog.Builder builder = new MsgAlertDialog.Builder();
        builder.setTitle("实名认证")
                .setMessage("检测到您未进行实名认证，根据国家针对未成年人保护相关规定，请您进行实名认证后进行游戏！")
                .setCancelable(false)
                .setCancelButtonEnable(false)
                .setOnConfirmListener("去认证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRealNameEditDialog(uid);
                    }
                }).show(getFragmentManager());
    }

    private void showRealNameEditDialog(final String uid) {
        if (getActivity() == null) {
            LogHelper.d("弹出实名认证编辑弹框失败，所依赖Activity不存在!");
            return;
        }

        LogHelper.d("弹出实名认证编辑弹框");
        // Tagged with its own simple class name, which dismissAllDialog does not track.
        RealNameAuthDialog dialog = new RealNameAuthDialog();
        dialog.showDialog(getFragmentManager(), dialog.getClass().getSimpleName());

        // After verification the same secondary login is retried. It can now take the 200 branch,
        // or come back here if the server answers 101 again.
        dialog.setOnRealNameAuthCompletedCallbacks(new Runnable() {
            @Override
            public void run() {
                loginSecondaryAccount(uid);
            }
        });
    }

    /**
     * As with the real-name alert, the user cannot cancel it, and confirming logs out.
     */
    private void showAntiAddictionAlertDialog() {
        if (getActivity() == null) {
            LogHelper.d("弹出防沉迷警告弹框失败，所依赖Activity不存在!");
            return;
        }

        LogHelper.d("弹出防沉迷警告弹框");
        MsgAlertDialog.Builder builder = new MsgAlertDialog.Builder();
        builder.setTitle("提示")
                .setMessage("根据国家相关规定，您未满18周岁，暂时不可登录游戏")
                .setCancelable(false)
                .setCancelButtonEnable(false)
                .setOnConfirmListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YCSDKApi.with().logout();
                    }
                }).show(getFragmentManager());
    }

    /**
     * Returns without showing anything when firstTime is empty. Any exception while parsing or
     * showing is only logged, since the caller has already reported the failure.
     */
    private void showUnopenedServiceDialog(String firstTime, String msg) {
        if (getActivity() == null || TextHelper.isEmpty(firstTime)) {
            return;
        }
        try {
            LogHelper.d("弹出暂未开服弹框");
            removeDialogByTag(TAG_UNOPENED_SERVICE);

            // The timestamp is parsed and then formatted again with the same yyyy.MM.dd HH:mm:ss
            // pattern before being bundled with the message.
            Date date = DateHelper.findDateByTimestamp(firstTime, "yyyy.MM.dd HH:mm:ss");
            String openServiceTime = DateHelper.formatDate(date, "yyyy.MM.dd HH:mm:ss");
            Bundle bundle = UnopenedServiceDialog.toBundle(openServiceTime, msg);
            UnopenedServiceDialog dialog = new UnopenedServiceDialog();
            dialog.showDialog(activity.getFragmentManager(), TAG_UNOPENED_SERVICE, bundle);
            // Exit requests from the dialog are forwarded to the dispatcher's exit-game listeners.
            dialog.setOnExitGameCallbacks(new OnExitGameCallbacks() {
                @Override
                public void onCallback() {
                    UserApiDispatcher.with().notifyOnExitGameCallbacks();
                }
            });
        } catch (Exception e) {
            LogHelper.d("暂未开服弹出异常：" + e.getMessage());
        }
    }

    /**
     * Reports role data for the logged-in secondary account. It returns without calling callbacks
     * when either stored account or either token is missing. Results are delivered through
     * TaskControllerImpl.post, and only when callbacks is not null.
     */
    @Override
    public void setUserPlayerCharacters(RoleBody roleInfo, final OnUserPlayerCharactersCallbacks callbacks) {
        final Account account = AccountManager.with().getAccount();
        SecondaryAccountLoginResult secondaryAccount = AccountManager.with().getSecondaryAccount();

        if (account == null || secondaryAccount == null
                || TextHelper.isEmpty(account.getToken())
                || TextHelper.isEmpty(secondaryAccount.getUserPlayToken())) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Sends the main account token together with the secondary account's uid. The
        // userPlayToken is only checked above and is not sent.
        params.put("token", account.getToken());
        params.put("uid", secondaryAccount.getUid());
        params.put("serverid", roleInfo.getServerId());
        params.put("servername", roleInfo.getServerName());
        params.put("roleid", roleInfo.getRoleId());
        params.put("rolename", roleInfo.getRoleName());
        params.put("rolelevel", roleInfo.getRoleLevel());
        params.put("roleviplevel", roleInfo.getRoleVipLevel());
        params.put("rolegold", roleInfo.getRoleGold());
        params.put("rolediamond", roleInfo.getRoleDiamond());
        params.put("roleprofession", roleInfo.getRoleProfession());
        params.put("reincarnationlevel", roleInfo.getReincarnationLevel());
        params.put("combat", roleInfo.getCombat());
        params.put("extend", roleInfo.getExtend());
        ClientRequest.with().post(HostConstants.setUserPlayInfo, params,
                new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    public ResultBody<String> prepare(String data) throws Throwable {
                        return ResultBody.format(data);
                    }

                    @Override
                    public void onSuccess(final ResultBody<String> data) {
                        // Code 200 maps to onSuccess. Any other code gives a fixed failure text
                        // rather than the server message.
                        if (callbacks != null) {
                            TaskControllerImpl.with().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (data.getCode() == 200) {
                                        callbacks.onSuccess();
                                    } else {
                                        callbacks.onFailure("角色信息回传失败!");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Only HttpException messages reach the caller; other errors, like
                        // cancellation, use the same fixed text.
                        if (ex instanceof HttpException) {
                            final String msg = ex.getMessage();
                            if (callbacks != null) {
                                TaskControllerImpl.with().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callbacks.onFailure(msg);
                                    }
                                });
                            }
                        } else {
                            if (callbacks != null) {
                                TaskControllerImpl.with().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callbacks.onFailure("角色信息回传失败!");
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (callbacks != null) {
                            TaskControllerImpl.with().post(new Runnable() {
                                @Override
                                public void run() {
                                    callbacks.onFailure("角色信息回传失败!");
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Ignores an empty token. Otherwise it waits 500 ms via TaskControllerImpl.postDelayed, then
     * posts two independent requests with the same parameter map; neither waits for the other.
     */
    @Override
    public void logout(final String token) {
        if (TextHelper.isEmpty(token)) {
            return;
        }

        // 延时请求
        TaskControllerImpl.with().postDelayed(new Runnable() {
            @Override
            public void run() {
                //退出登录时向静默接口请求在线时长+下线
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                // true selects the offline log texts for the login-time request; false selects the
                // logout texts for the second call.
                notifyService(HostConstants.getUserLogintimeSum, params, true);
                notifyService(HostConstants.logout, params, false);
            }
        }, 500);
    }

    /**
     * Calls fired here are not reported to the caller; the result is only logged. isOffline chooses the
     * log message.
     */
    private void notifyService(String url, Map<String, String> params, final boolean isOffline) {
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String data) throws Throwable {
                return ResultBody.format(data);
            }

            @Override
            public void onSuccess(ResultBody<String> body) {
                if (body.getCode() == 200) {
                    // Both outcomes are logged at error level; success and failure differ only by
                    // the message prefix.
                    LogHelper.e((isOffline ? "请求下线成功：" : "退出登录成功：") + body.getMsg());
                } else {
                    LogHelper.e((isOffline ? "请求下线失败：" : "退出登录失败：") + body.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException exception) {
                LogHelper.e(exception.getMessage());
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only dialogs with the five tracked tags are closed; the permission, privacy, real-name
        // and alert dialogs are not. A pending auto login is dropped with the Activity.
        getHandler().removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
        dismissAllDialog();
    }

    /**
     * Removes rather than dismisses, and only when the fragment is visible.
     * commitAllowingStateLoss lets this run after the Activity has saved its state without
     * throwing.
     */
    private void removeDialogByTag(String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Each tracked fragment is dismissed only when it is visible and is a BaseDialogFragment.
     * dismissAllowingStateLoss avoids the state-loss exception after onSaveInstanceState.
     */
    private void dismissAllDialog() {
        Fragment auth = getFragmentManager().findFragmentByTag(TAG_AUTH_SWITCHER);
        if (auth != null && auth.isVisible()) {
            if (auth instanceof BaseDialogFragment) {
                ((BaseDialogFragment) auth).dismissAllowingStateLoss();
            }
        }

        Fragment autoLogin = getFragmentManager().findFragmentByTag(TAG_AUTO_LOGIN);
        if (autoLogin != null && autoLogin.isVisible()) {
            if (autoLogin instanceof BaseDialogFragment) {
                ((BaseDialogFragment) autoLogin).dismissAllowingStateLoss();
            }
        }

        Fragment secondaryAccount = getFragmentManager().findFragmentByTag(TAG_SECONDARY_ACCOUNT);
        if (secondaryAccount != null && secondaryAccount.isVisible()) {
            if (secondaryAccount instanceof BaseDialogFragment) {
                ((BaseDialogFragment) secondaryAccount).dismissAllowingStateLoss();
            }
        }

        Fragment createSecondaryAccount = getFragmentManager().findFragmentByTag(TAG_CREATE_SECONDARY_ACCOUNT);
        if (createSecondaryAccount != null && createSecondaryAccount.isVisible()) {
            if (createSecondaryAccount instanceof BaseDialogFragment) {
                ((BaseDialogFragment) createSecondaryAccount).dismissAllowingStateLoss();
            }
        }

        Fragment unopenedService = getFragmentManager().findFragmentByTag(TAG_UNOPENED_SERVICE);
        if (unopenedService != null && unopenedService.isVisible()) {
            if (unopenedService instanceof BaseDialogFragment) {
                ((BaseDialogFragment) unopenedService).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Main-looper handler that forwards each message to a single consumer. Being static, it keeps
     * no implicit reference to the provider, only the consumer set through setOnCallback.
     */
    public static class LoginHandler extends Handler {
        private OnConsumer<Message> onCallback;

        public LoginHandler() {
            super(Looper.getMainLooper());
            removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
        }

        public void setOnCallback(OnConsumer<Message> onCallback) {
            this.onCallback = onCallback;
        }

        @Override
        public void handleMessage(Message msg) {
            // Without a consumer, messages are dropped after the base handling.
            super.handleMessage(msg);
            if (onCallback != null) {
                onCallback.accept(msg);
            }
        }
    }

}
