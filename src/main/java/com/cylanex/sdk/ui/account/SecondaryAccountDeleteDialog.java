/*
 * Shows a confirmation dialog for one secondary account, which it reads from the arguments built
 * by toBundle, and displays that account's nickname. On confirm it posts the token and the account
 * id. A 200 reply shows a toast, runs the completion callback, then dismisses. A 1001 reply or an
 * empty token opens the token-expired dialog, and any other code shows the server message and
 * keeps the dialog open. The window size is reapplied on init, on resume and on configuration
 * change.
 */
package com.cylanex.sdk.ui.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.common.DialogSizeHelper;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * 删除小号：显示要删除的小号，确认后请求删除，成功后执行回调（刷新列表）并关闭。
 */
public class SecondaryAccountDeleteDialog extends BaseDialogFragment {

    /**
     * The key shared by toBundle and initView; callers should build the arguments with toBundle so
     * the lookup finds the account.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    private Runnable onCompletedCallbacks;
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Read once in initView; delete later sends its id.
     */
    private SecondaryAccount account;

    public static Bundle toBundle(SecondaryAccount account) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, account);
        return bundle;
    }

    public void setOnCompletedCallbacks(Runnable callbacks) {
        this.onCompletedCallbacks = callbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_secondary_account_delete";
    }

    @Override
    protected void initView(View root) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        // With no arguments, Bundle.EMPTY is used, so the lookup itself never works on a null
        // bundle.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        account = bundle.getParcelable(EXTRA_SECONDARY_ACCOUNT);
        TextView nameView = findViewById(root, "xt_tv_small_account");
        nameView.setText(account.getNickname());
        findViewById(root, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without sending any request.
                dismissAllowingStateLoss();
            }
        });
        ViewHelper.setSingleClick(findViewById(root, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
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

    private void delete() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The id is sent as a decimal string: id 42 becomes "42".
        params.put("id", String.valueOf(account.getId()));
        loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.userPlayDelete, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialogWrapper.dismiss();
                if (result.getCode() == 200) {
                    ToastHelper.show("删除成功");
                    // The callback runs before the dismiss, while the dialog is still attached.
                    if (onCompletedCallbacks != null) {
                        onCompletedCallbacks.run();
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
                LogHelper.e("删除小号失败：" + ex.getMessage());
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancellation gets the same toast as an error but is not logged.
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
