/*
 * Runs a dialog that edits the nickname. initData prefills the current nickname, and a text
 * listener keeps the count label current. On submit, spaces are stripped and the result is posted
 * with the session token. On code 200, prepare writes the nickname into the local account;
 * onSuccess then shows a toast, hands the nickname to the callback and closes the dialog. The
 * window size is reapplied at init, on resume and on each configuration change.
 */
package com.cylanex.sdk.ui.account;

import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.auth.CreateSecondaryAccountDialog;
import com.cylanex.sdk.ui.common.DialogSizeHelper;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称：提交到服务端，成功后写入本地账号，把新昵称交给回调并关闭。
 */
public class ModifyNickNameDialog extends BaseDialogFragment {

    /**
     * Receives the nickname with spaces stripped, only after a 200 result.
     */
    private Callback.Callable<String> onCompletedCallback;
    private LoadingDialogWrapper loadingDialogWrapper;
    private EditText nicknameView;
    private TextView countView;

    public void setOnCompletedCallback(Callback.Callable<String> callback) {
        this.onCompletedCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_modify_nickname";
    }

    @Override
    protected void initView(View root) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        nicknameView = findViewById(root, "xt_et_nickname");
        countView = findViewById(root, "xt_tv_count");
        // Spaces are blocked and the field is capped at 12 characters, as for a new secondary account.
        CreateSecondaryAccountDialog.setEditTextInhibitInputSpace(nicknameView);
        ViewHelper.setOnAfterTextChangedListener(nicknameView, new Callback.Callable<String>() {
            @Override
            public void call(String s) {
                // Counts length after removing runs of spaces, e.g. "ab  c" shows 3/12.
                countView.setText(String.format("%s/12", TextHelper.getEditText(nicknameView).replaceAll(" +", "").length()));
            }
        });
        findViewById(root, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        ViewHelper.setSingleClick(findViewById(root, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {
        Account account = AccountManager.with().getAccount();
        if (account != null && account.getNickname() != null) {
            nicknameView.setText(account.getNickname());
            // Puts the cursor after the prefilled name so that typing appends to it.
            nicknameView.setSelection(nicknameView.getText().length());
        }
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void submit() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        // Removes every space; input made only of spaces becomes empty and is rejected below.
        final String nickname = TextHelper.getEditText(nicknameView).replaceAll(" +", "");
        if (TextHelper.isEmpty(nickname)) {
            ToastHelper.show("请输入昵称");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nickname", nickname);
        loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.modifyNickname, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                // The local account is updated here, before onSuccess runs, and only when the code
                // is 200 and an account exists.
                ResultBody<String> body = ResultBody.format(result);
                Account account = AccountManager.with().getAccount();
                if (body.getCode() == 200 && account != null) {
                    account.setNickname(nickname);
                    AccountManager.with().modifyAccount(account);
                }
                return body;
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialogWrapper.dismiss();
                if (result.getCode() == 200) {
                    ToastHelper.show("昵称修改成功");
                    if (onCompletedCallback != null) {
                        onCompletedCallback.call(nickname);
                    }
                    dismissAllowingStateLoss();
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialogWrapper.dismiss();
                LogHelper.e("修改昵称失败：" + ex.getMessage());
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialogWrapper.dismiss();
                ToastHelper.show("网络异常");
            }
        });
    }

    /**
     * 70% of the screen width in portrait and 40% otherwise, like CreateSecondaryAccountDialog.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        DialogSizeHelper.apply(getActivity(), getDialog(), newConfig, 0.7f, 0.4f);
    }
}
