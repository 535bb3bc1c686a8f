/*
 * Shows a non-cancellable dialog that collects a name and an 18-character ID number and posts them
 * with the stored token. On a 200 reply it copies the returned name and ID into the saved account,
 * closes, and runs the completion callback. The account is updated in prepare, before onSuccess,
 * so the stored account already holds the new data when the callback runs. The window size is
 * reapplied on data init, on every resume and on every configuration change, so the dialog keeps
 * its proportion after rotation.
 */
package com.cylanex.sdk.ui.account;

import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.common.DialogSizeHelper;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.RealNameResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录时要求实名（服务端 101）：填写姓名和身份证号提交，成功后写入本地账号、关闭并回调（重新登录小号）。不可取消。
 */
public class RealNameAuthDialog extends BaseDialogFragment {
    private LoadingDialogWrapper loadingDialogWrapper;
    private EditText nameView;
    private EditText idCardView;
    /**
     * Optional; when null, a successful submit only shows the toast and closes.
     */
    private Runnable onCompletedCallbacks;

    public void setOnRealNameAuthCompletedCallbacks(Runnable callbacks) {
        this.onCompletedCallbacks = callbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_realname_auth_edit";
    }

    @Override
    protected void initView(View root) {
        // Back presses and outside touches are ignored, so a successful submit is the only path in
        // this class that closes the dialog.
        setCancelable(false);
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        nameView = findViewById(root, "realname_auth_name");
        idCardView = findViewById(root, "realname_auth_idcard");
        ViewHelper.setSingleClick(findViewById(root, "realname_auth"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {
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
        // Removes every run of spaces anywhere in the text, not just at the ends, so "Li Ming" is
        // sent as "LiMing".
        final String name = TextHelper.getEditText(nameView).replaceAll(" +", "");
        if (TextHelper.isEmpty(name)) {
            ToastHelper.show("请输入真实姓名");
            return;
        }
        final String idCard = TextHelper.getEditText(idCardView).replaceAll(" +", "");
        // Seventeen digits and then a digit or X/x, with nothing else; "11010519491231002X"
        // passes, while a 15-digit number or a letter in any other position is rejected.
        if (!idCard.matches("^\\d{17}[\\dXx]$")) {
            ToastHelper.show("请输入正确的身份证号");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", AccountManager.with().getToken());
        map.put("realname", name);
        map.put("idcard", idCard);
        loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.realNameAuth, map, new Callback.PrepareCallback<String, ResultBody<RealNameResult>>() {
            @Override
            public ResultBody<RealNameResult> prepare(String rawData) throws Throwable {
                // Runs before onSuccess; the saved account changes only when the code is 200, the
                // data is present and a local account exists, and otherwise it is left as it was.
                ResultBody<RealNameResult> result = RealNameResult.format(rawData);
                // The stored account keeps the real name, as the account centre reads it from there.
                Account account = AccountManager.with().getAccount();
                if (result.getCode() == 200 && result.getData() != null && account != null) {
                    account.setRealName(result.getData().getRealName());
                    account.setIdCard(result.getData().getIdCard());
                    AccountManager.with().modifyAccount(account);
                }
                return result;
            }

            @Override
            public void onSuccess(ResultBody<RealNameResult> result) {
                loadingDialogWrapper.dismiss();
                // Any code other than 200, 1001 included, only shows the server message, and the
                // dialog stays open for correction.
                if (result.getCode() == 200) {
                    ToastHelper.show("实名认证成功");
                    // Dismissed before the callback runs; dismissAllowingStateLoss lets the
                    // dismiss go through even after the host's state has been saved.
                    dismissAllowingStateLoss();
                    if (onCompletedCallbacks != null) {
                        onCompletedCallbacks.run();
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialogWrapper.dismiss();
                LogHelper.e("实名认证失败：" + ex.getMessage());
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancellation goes through onError, so it is logged and toasted exactly like a
                // failed request.
                onError(cex, false);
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
