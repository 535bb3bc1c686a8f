/*
 * Shows a change-password form with three masked fields, checks the input locally, then posts the
 * old and new password with the stored token. A 200 reply shows a toast and runs the back
 * callback. A 1001 reply or a missing token opens the token-expired dialog, and any other code
 * shows the server's message. The host supplies navigation through setOnBackCallback; the toolbar
 * arrow and a successful change both run it. initView must run before submit, because it creates
 * the loading dialog and looks up the fields that submit reads.
 */
package com.cylanex.sdk.ui.account;

import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码：原密码、新密码和确认新密码，提交成功后返回上一级。
 */
public class ModifyPwdFragment extends BaseFragment {

    /**
     * Set by the host and may stay null; then the arrow does nothing and a successful change only
     * shows its toast.
     */
    private Runnable onBackCallback;
    private LoadingDialogWrapper loadingDialogWrapper;
    private EditText oldPwdView;
    private EditText newPwdView;
    private EditText reNewPwdView;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_modify_password";
    }

    @Override
    protected void initView(View root) {
        // Created once per view; submit shows it just before posting, and every response branch
        // (success, error, cancel) dismisses it.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(root, "modify_password_toolbar");
        toolBar.setTitle("修改密码");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        oldPwdView = findViewById(root, "xt_old_pwd");
        newPwdView = findViewById(root, "xt_new_pwd");
        reNewPwdView = findViewById(root, "xt_re_new_pwd");
        // Each field has its own eye icon, so revealing one password leaves the other two fields
        // hidden.
        setPasswordEye(oldPwdView, findViewById(root, "xt_look_pwd_icon"));
        setPasswordEye(newPwdView, findViewById(root, "xt_look_new_pwd_icon"));
        setPasswordEye(reNewPwdView, findViewById(root, "xt_look_again_new_pwd_icon"));
        // All validation and the request live in submit; the button itself only forwards the
        // click.
        ViewHelper.setSingleClick(findViewById(root, "xt_commit_change"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * The eye toggles between plain text (inputType 145) and hidden text (129), as on the login
     * page.
     */
    private void setPasswordEye(final EditText editText, final ImageView eyeView) {
        eyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getInputType() == 145) {
                    editText.setInputType(129);
                    eyeView.setImageDrawable(getDrawable("yc_icon_password_unlook"));
                } else {
                    editText.setInputType(145);
                    eyeView.setImageDrawable(getDrawable("yc_icon_password_look"));
                }
                // After the input type changes, the cursor is put back at the end of the text so
                // typing continues after the existing characters.
                editText.setSelection(editText.getText().toString().length());
            }
        });
    }

    private void submit() {
        // The session is checked first, so without a token no field is validated and nothing is
        // sent.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        String oldPassword = TextHelper.getEditText(oldPwdView);
        String password = TextHelper.getEditText(newPwdView);
        // Checks run in a fixed order and stop at the first failure: empty old password, then the
        // new password format, then the confirmation; with an empty old password the user sees
        // only that toast even if the new fields are also wrong.
        if (TextHelper.isEmpty(oldPassword)) {
            ToastHelper.show("请输入原密码");
            return;
        }
        if (!TextHelper.verifyPassword(password)) {
            ToastHelper.show("新密码为6-20位字母、数字或符号");
            return;
        }
        // The confirmation is only compared here; the request carries just the new password, never
        // the repeated one.
        if (!password.equals(TextHelper.getEditText(reNewPwdView))) {
            ToastHelper.show("两次输入的新密码不一致");
            return;
        }
        // The server expects the keys token, old_password and password.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("old_password", oldPassword);
        params.put("password", password);
        loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.modifyPassword, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialogWrapper.dismiss();
                // 200 ends the flow; 1001 is handled like a missing token; any other code shows
                // the server message and leaves the form filled in for another try.
                if (result.getCode() == 200) {
                    ToastHelper.show("密码修改成功");
                    if (onBackCallback != null) {
                        onBackCallback.run();
                    }
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations both show the same generic network toast, but only
                // errors are logged with their message.
                loadingDialogWrapper.dismiss();
                LogHelper.e("修改密码失败：" + ex.getMessage());
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialogWrapper.dismiss();
                ToastHelper.show("网络异常");
            }
        });
    }
}
