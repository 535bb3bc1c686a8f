/*
 * Shows the real-name page in one container that holds either a result view or an entry form. The
 * choice is made once in initData from the stored account, and setContent swaps the layout in
 * place. A submit validates the name and ID and posts them with the token. On success, prepare
 * saves the returned values into the stored account before onSuccess switches the page to the
 * masked result view. A 1001 reply or a missing token opens the token-expired dialog.
 */
package com.cylanex.sdk.ui.account;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.ResHelper;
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
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.RealNameResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证页：已认证的账号显示认证结果（姓名和身份证号打码），否则显示填写表单；
 * 认证成功后姓名和身份证号写入本地账号，账号中心返回时据此刷新。
 */
public class RealNameAuthFragment extends BaseFragment {

    private Runnable onBackCallback;
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Holds only one layout at a time, because setContent clears it before inflating.
     */
    private FrameLayout container;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_realname_auth";
    }

    @Override
    protected void initView(View root) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(root, "realname_auth_toolbar");
        toolBar.setTitle("实名认证");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        container = findViewById(root, "realname_auth_container");
    }

    @Override
    protected void initData() {
        // When there is no account or the account is not authenticated, the form is shown.
        Account account = AccountManager.with().getAccount();
        if (account != null && account.isRealNameAuth()) {
            showResult(account.getRealName(), account.getIdCard());
        } else {
            showEdit();
        }
    }

    private View setContent(String layoutName) {
        container.removeAllViews();
        // Inflating with attachToRoot true returns the container itself, so lookups on the
        // returned view search the container, which now holds only the new layout.
        return LayoutInflater.from(getActivity()).inflate(ResHelper.getLayout(getActivity(), layoutName), container, true);
    }

    private void showEdit() {
        View view = setContent("yc_fragment_realname_auth_edit");
        final EditText nameView = findViewById(view, "realname_auth_name");
        final EditText idCardView = findViewById(view, "realname_auth_idcard");
        ViewHelper.setSingleClick(findViewById(view, "realname_auth"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped when the button is clicked, so the checks and the request
                // see the same values.
                submit(TextHelper.getEditText(nameView).replaceAll(" +", ""),
                        TextHelper.getEditText(idCardView).replaceAll(" +", ""));
            }
        });
    }

    /**
     * Only the first character of the name and the first and last four digits of the id card
     * stay readable.
     */
    private void showResult(String name, String idCard) {
        View view = setContent("yc_fragment_realname_auth_result");
        TextView nameView = findViewById(view, "realname_name");
        TextView idCardView = findViewById(view, "realname_idcard");
        // Keeps the first and last characters and puts one star between them, however long the
        // name is: "Alice" becomes "A*e", "Al" becomes "A*", and "A" is shown unchanged.
        nameView.setText(name.length() > 1 ? name.charAt(0) + "*" + (name.length() > 2 ? name.substring(name.length() - 1) : "") : name);
        // Ten stars always replace the middle: "110105194912310021" becomes "1101**********0021";
        // an ID of eight characters or fewer is shown in full.
        idCardView.setText(idCard.length() > 8 ? idCard.substring(0, 4) + "**********" + idCard.substring(idCard.length() - 4) : idCard);
    }

    private void submit(String name, String idCard) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        // Same order as the dialog: the token, then the name, then the ID format; only the first
        // failure is reported.
        if (TextHelper.isEmpty(name)) {
            ToastHelper.show("请输入真实姓名");
            return;
        }
        if (!idCard.matches("^\\d{17}[\\dXx]$")) {
            ToastHelper.show("请输入正确的身份证号");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("realname", name);
        params.put("idcard", idCard);
        loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.realNameAuth, params, new Callback.PrepareCallback<String, ResultBody<RealNameResult>>() {
            @Override
            public ResultBody<RealNameResult> prepare(String result) throws Throwable {
                // Because this runs before onSuccess, the stored account already matches the
                // result view by the time that view is shown.
                ResultBody<RealNameResult> body = RealNameResult.format(result);
                // The stored account keeps the real name, as the account centre reads it from there.
                Account account = AccountManager.with().getAccount();
                if (body.getCode() == 200 && body.getData() != null && account != null) {
                    account.setRealName(body.getData().getRealName());
                    account.setIdCard(body.getData().getIdCard());
                    AccountManager.with().modifyAccount(account);
                }
                return body;
            }

            @Override
            public void onSuccess(ResultBody<RealNameResult> result) {
                loadingDialogWrapper.dismiss();
                // A 200 reply with no data falls through to the last branch and only shows the
                // server message.
                if (result.getCode() == 200 && result.getData() != null) {
                    ToastHelper.show("实名认证成功");
                    // The page switches from the form to the result view in place, without
                    // navigating away.
                    showResult(result.getData().getRealName(), result.getData().getIdCard());
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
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
                // A cancellation shows the same toast as an error but writes no log.
                loadingDialogWrapper.dismiss();
                ToastHelper.show("网络异常");
            }
        });
    }
}
