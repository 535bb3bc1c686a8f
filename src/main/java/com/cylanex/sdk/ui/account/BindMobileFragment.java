/*
 * Runs the mobile-binding flow as four layouts swapped into one container. Step 1 shows the
 * current state. A bound number first passes step 2, where an SMS code checked by verifySmsCode
 * yields verifyToken. Step 3 then posts the new number, its code, the session token and
 * verifyToken to bindMobile. An unbound account goes straight from step 1 to step 3, so
 * verifyToken stays empty. All requests go through post, which shows the loading dialog and routes
 * result codes. Success writes the number into the local account and shows step 4.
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
import com.cylanex.sdk.ui.auth.SmsCodeHelper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机，分四步换入容器：1 绑定状态；2 验证原手机号（已绑定时）；3 新手机号和验证码；4 完成。
 * 绑定成功后新手机号写入本地账号，账号中心返回时据此刷新。
 */
public class BindMobileFragment extends BaseFragment {

    /**
     * Run by both the toolbar back button and step 4's done button; when null, both do nothing.
     */
    private Runnable onBackCallback;
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Holds only the current step's layout; setStep clears it before each inflate.
     */
    private FrameLayout container;
    /**
     * Issued by verifySmsCode for the old mobile in step 2 and sent with the new binding.
     */
    private String verifyToken = "";

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_bind_mobile";
    }

    @Override
    protected void initView(View root) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(root, "bind_mobile_toolbar");
        toolBar.setTitle("绑定手机");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        container = findViewById(root, "bind_mobile_container");
    }

    @Override
    protected void initData() {
        showState();
    }

    /**
     * Inflating with attachToRoot true returns the container itself, so the callers' lookups
     * search the container. Only the current step is found, because removeAllViews runs first.
     */
    private View setStep(int step) {
        container.removeAllViews();
        return LayoutInflater.from(getActivity())
                .inflate(ResHelper.getLayout(getActivity(), "yc_fragment_bind_mobile_" + step), container, true);
    }

    /**
     * Returns "" when there is no account or no mobile, and showState reads "" as not bound.
     */
    private String getMobile() {
        Account account = AccountManager.with().getAccount();
        return account == null || account.getMobile() == null ? "" : account.getMobile();
    }

    /**
     * Keeps the first 3 and last 4 characters of an 11-character number, e.g. "12345678901"
     * becomes "123****8901"; any other length is shown unchanged. The argument must not be null.
     */
    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    /**
     * Step 1: the bound number with "change", or "not bound" with "bind".
     */
    private void showState() {
        View view = setStep(1);
        // Read once here and captured by the change listener, so step 2 verifies the number shown
        // at this moment.
        final String mobile = getMobile();
        TextView phoneView = findViewById(view, "xt_tv_phone");
        View bindView = findViewById(view, "xt_tv_bind_mobile");
        View updateView = findViewById(view, "xt_tv_update_bind_phone");
        boolean bound = TextHelper.isNotEmpty(mobile);
        phoneView.setText(bound ? String.format("已绑定手机号：%s", mask(mobile)) : "当前账号未绑定手机号");
        bindView.setVisibility(bound ? View.GONE : View.VISIBLE);
        updateView.setVisibility(bound ? View.VISIBLE : View.GONE);
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewMobile();
            }
        });
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVerifyOldMobile(mobile);
            }
        });
    }

    /**
     * Step 2: a code sent to the bound number proves the change is wanted.
     */
    private void showVerifyOldMobile(final String mobile) {
        View view = setStep(2);
        TextView phoneView = findViewById(view, "xt_tv_phone");
        phoneView.setText(String.format("原手机号：%s", mask(mobile)));
        final EditText codeView = findViewById(view, "xt_edit_verification_code");
        final TextView sendView = findViewById(view, "xt_send_code");
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code goes to the already bound number, with the same "bind" type used in
                // step 3.
                SmsCodeHelper.send(sendView, mobile, "bind");
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_next"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = TextHelper.getEditText(codeView).trim();
                if (TextHelper.isEmpty(code)) {
                    ToastHelper.show("请输入验证码");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("code", code);
                // On code 200 the returned data must carry the token that step 3 sends as
                // verify_token.
                post(HostConstants.verifySmsCode, params, new Callback.Callable<String>() {
                    @Override
                    public void call(String data) {
                        verifyToken = readToken(data);
                        showNewMobile();
                    }
                });
            }
        });
    }

    /**
     * Step 3: the new number and its code; the binding is stored in the local account.
     */
    private void showNewMobile() {
        // Reached directly from step 1 when unbound, or from step 2 after the old number is
        // verified.
        View view = setStep(3);
        final EditText phoneView = findViewById(view, "xt_edit_phone");
        final EditText codeView = findViewById(view, "xt_edit_code");
        final TextView sendView = findViewById(view, "xt_send_code");
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked before a code is sent, so no SMS goes to malformed input.
                String mobile = TextHelper.getEditText(phoneView).trim();
                if (!SmsCodeHelper.isMobile(mobile)) {
                    ToastHelper.show("请输入正确的手机号");
                    return;
                }
                SmsCodeHelper.send(sendView, mobile, "bind");
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_next"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read and checked again at submit, because the field may have been edited after
                // the code was sent.
                final String mobile = TextHelper.getEditText(phoneView).trim();
                String code = TextHelper.getEditText(codeView).trim();
                if (!SmsCodeHelper.isMobile(mobile)) {
                    ToastHelper.show("请输入正确的手机号");
                    return;
                }
                if (TextHelper.isEmpty(code)) {
                    ToastHelper.show("请输入验证码");
                    return;
                }
                // A missing session token opens the expiry dialog and sends nothing.
                String token = AccountManager.with().getToken();
                if (TextHelper.isEmpty(token)) {
                    TokenExceedAlertDialog.show(getActivity());
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("mobile", mobile);
                params.put("code", code);
                // Empty when step 2 was skipped, which happens when the account had no number.
                params.put("verify_token", verifyToken);
                post(HostConstants.bindMobile, params, new Callback.Callable<String>() {
                    @Override
                    public void call(String data) {
                        // The local account changes only after a 200 result; with no stored
                        // account, step 4 still shows.
                        Account account = AccountManager.with().getAccount();
                        if (account != null) {
                            account.setMobile(mobile);
                            AccountManager.with().modifyAccount(account);
                        }
                        showDone(mobile);
                    }
                });
            }
        });
    }

    /**
     * Step 4: the new number, and "done" goes back to the account centre.
     */
    private void showDone(String mobile) {
        View view = setStep(4);
        TextView phoneView = findViewById(view, "xt_tv_phone");
        phoneView.setText(String.format("已绑定手机号：%s", mask(mobile)));
        findViewById(view, "xt_tv_next").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
    }

    /**
     * Yields "" when data is not JSON; optString also gives "" when the token key is absent.
     */
    private static String readToken(String data) {
        try {
            return new JSONObject(data).optString("token");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts a step; code 200 hands the data text on, anything else shows the server message.
     */
    private void post(String url, Map<String, String> params, final Callback.Callable<String> onSuccess) {
        // Shown before every step request; each of the three callbacks dismisses it.
        loadingDialogWrapper.show();
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialogWrapper.dismiss();
                if (result.getCode() == 200) {
                    onSuccess.call(result.getData());
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialogWrapper.dismiss();
                // Any transport failure gets the same generic toast; only the log keeps the
                // exception message.
                LogHelper.e("绑定手机失败：" + ex.getMessage());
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
