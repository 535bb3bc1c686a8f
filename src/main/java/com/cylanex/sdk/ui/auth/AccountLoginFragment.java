/*
 * Runs an account-and-password login form, a dropdown of saved login records under the account
 * field, a password show/hide toggle and a chain of forgot-password then reset-password dialogs.
 * doLogin strips spaces from both fields, posts them, parses the reply into a ResultBody of
 * Account and, on code 200, saves the account through AccountManager before reporting success to
 * the OnAuthResultCallback; every other outcome reports a failure code and message. initData
 * relies on the account field and arrow that initView finds, so initView has to run first. The
 * loading dialog is shown before the request and dismissed in each of the success, error and
 * cancel paths.
 */
package com.cylanex.sdk.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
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
import com.cylanex.sdk.ui.data.model.LoginRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录界面类
 */
public class AccountLoginFragment extends BaseFragment {

    /**
     * Created in initView from the host activity; shown while a login request is in flight.
     */
    private LoadingDialogWrapper loadingDialogWrapper;
    //登录账号编辑框
    private EditText xtEditAccount;
    //账号下拉箭头
    private ImageView loginExtendArrow;
    /**
     * Created in initData; picking a record fills the account field, and closing the window resets
     * the arrow.
     */
    private LoginRecordWindow loginRecordWindow;
    //登录密码编辑框
    private EditText xtEditPassword;
    //查看登录密码图标
    private ImageView xtLookPwdIcon;
    /**
     * May stay null; every use checks it first, and it is read when a result arrives, not when the
     * request starts.
     */
    private OnAuthResultCallback onAuthResultCallback;

    public void setOnAuthResultCallback(OnAuthResultCallback callback) {
        this.onAuthResultCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        // Views are found by resource name, so every name used in initView must exist in this
        // layout.
        return "yc_fragment_account_login";
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        xtEditAccount = findViewById(view, "xt_edit_account");
        loginExtendArrow = findViewById(view, "xt_rl_record_icon");

        xtEditPassword = findViewById(view, "xt_edit_password");
        xtLookPwdIcon = findViewById(view, "xt_rl_look_pwd_icon");
        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(xtEditPassword);
            }
        });

        //忘记密码
        ViewHelper.setSingleClick(findViewById(view, "xt_forget_password"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetPasswordDialog();
            }
        });

        //登录
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_login"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    @Override
    protected void initData() {
        //创建登录记录窗口
        loginRecordWindow = new LoginRecordWindow(getActivity());
        // The account field's parent, not the field itself, is passed to the window as its anchor.
        loginRecordWindow.create((View) xtEditAccount.getParent());
        loginRecordWindow.setOnItemClickCallback(new OnConsumer<LoginRecord>() {
            @Override
            public void accept(LoginRecord loginRecord) {
                // Replaces whatever was typed in the account field; the password field is left as
                // it is.
                xtEditAccount.setText(loginRecord.getAccount());
            }
        });

        //关闭登录记录窗口的回调
        loginRecordWindow.setOnDismissCallback(new Runnable() {
            @Override
            public void run() {
                // Runs whenever the window is dismissed, so the arrow's rotation and selected flag
                // stay in step with the window even when the arrow was not the thing tapped.
                loginExtendArrow.animate().rotationX(0).start();
                loginExtendArrow.setSelected(false);
            }
        });

        ViewHelper.setSingleClick(loginExtendArrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list counts as open if either the selected flag or the window says so, so a
                // mismatch between them leads to a close, never a second show.
                if (v.isSelected() || loginRecordWindow.isShowing()) {
                    loginExtendArrow.animate().rotationX(0).start();
                    loginRecordWindow.dismiss();
                    v.setSelected(false);
                } else {
                    // A 180 rotation around X flips the arrow while the list is open; 0 restores
                    // it.
                    loginExtendArrow.animate().rotationX(180).start();
                    loginRecordWindow.show();
                    v.setSelected(true);
                }

            }
        });
    }


    //密码显示/隐藏
    private void setPasswordEye(EditText editText) {
        // Toggles between input types 145 and 129, with the look icon shown for 145 and the unlook
        // icon for 129; any other starting type falls to the else branch and becomes 145.
        if (editText.getInputType() == 145) {
            editText.setInputType(129);
            xtLookPwdIcon.setImageDrawable(getDrawable("yc_icon_password_unlook"));
        } else {
            editText.setInputType(145);
            xtLookPwdIcon.setImageDrawable(getDrawable("yc_icon_password_look"));
        }
        // Puts the cursor after the last character, so typing continues at the end after the type
        // change.
        editText.setSelection(editText.getText().toString().length());
    }

    private void showForgetPasswordDialog() {
        String forgetPasswordDialogTag = ForgetPasswordDialog.class.getSimpleName();
        ForgetPasswordDialog forgetPasswordDialog = new ForgetPasswordDialog();
        forgetPasswordDialog.showDialog(getActivity().getFragmentManager(), forgetPasswordDialogTag);
        forgetPasswordDialog.setCallback(new ForgetPasswordDialog.OnForgetPasswordCallback() {
            @Override
            public void onCallback(String phone, String code, String token) {
                // The phone, code and token from the forgot step are handed unchanged to the reset
                // dialog through a bundle.
                showResetPasswordDialog(phone, code, token);
            }
        });
    }

    private void showResetPasswordDialog(String phone, String code, String token) {
        String resetPasswordDialogTag = ResetPasswordDialog.class.getSimpleName();
        Bundle bundle = ResetPasswordDialog.toBundle(phone, code, token);
        ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog();
        resetPasswordDialog.showDialog(getActivity().getFragmentManager(), resetPasswordDialogTag, bundle);
    }


    private void doLogin() {
        // Every run of spaces is removed anywhere in the text, not just at the ends: "ab c "
        // becomes "abc". The empty check comes after stripping, so input of only spaces counts as
        // empty.
        final String accountText = TextHelper.getEditText(xtEditAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(accountText)) {
            ToastHelper.show("请输入游尘账号或手机号!");
            return;
        }

        // Stripped the same way, so "my pass" is sent as "mypass".
        final String password = TextHelper.getEditText(xtEditPassword).replaceAll(" +", "");
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请输入账号密码!");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("username", accountText);
        map.put("password", password);

        //显示登录的加载对话框
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            // Shown only while the fragment reports itself visible to the user.
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.login, map, new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String result) throws Throwable {
                // Parsing happens here, so onSuccess receives an already built ResultBody.
                return Account.format(result);
            }

            @Override
            public void onSuccess(final ResultBody<Account> result) {
                //记录当前的登录方式为账号登录
                PreferencesHelper.getDefault().put("auth_mode", AuthType.ACCOUNT.name());
                //隐藏登录的加载对话框
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Only code 200 is success; the account is stored first and success is reported
                // only after the save callback answers.
                if (result.getCode() == 200) {
                    // The stripped account text the user typed, not a name from the reply, is
                    // passed to save as the login name.
                    final Account account = result.getData();
                    //保存登录的用户信息
                    AccountManager.with().save(account, accountText, AuthType.ACCOUNT, new Callback.Callable<Boolean>() {
                        @Override
                        public void call(Boolean isSaveCompleted) {
                            // A true save result reports success with the account and ACCOUNT
                            // type; false reports code -2.
                            if (onAuthResultCallback != null) {
                                if (isSaveCompleted) {
                                    onAuthResultCallback.onAuthSuccess(account, AuthType.ACCOUNT);
                                } else {
                                    ToastHelper.show(result.getMsg());
                                    onAuthResultCallback.onAuthFailure(-2, "登录失败");
                                }
                            }
                        }
                    });
                } else {
                    // Any non-200 code and its message from the server are passed straight to the
                    // callback.
                    ToastHelper.show(result.getMsg());
                    LogHelper.e("登录失败:" + result.getMsg());
                    if (onAuthResultCallback != null) {
                        onAuthResultCallback.onAuthFailure(result.getCode(), result.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //隐藏登录的加载对话框
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (onAuthResultCallback != null) {
                    ToastHelper.show("网络异常");
                    // Network errors and cancellations both report code -1, and the toast shows
                    // only when a callback is set.
                    onAuthResultCallback.onAuthFailure(-1, "网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                //隐藏登录的加载对话框
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (onAuthResultCallback != null) {
                    ToastHelper.show("网络异常");
                    onAuthResultCallback.onAuthFailure(-1, "网络异常");
                }
            }
        });
    }
}
