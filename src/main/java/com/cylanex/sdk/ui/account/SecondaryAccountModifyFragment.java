/*
 * Screen for adding a secondary account or renaming an existing one, chosen by whether a
 * SecondaryAccount was placed in the arguments by toBundle. initView wires the toolbar and cancel
 * button to the host's back callback and keeps a live character counter under the nickname field.
 * initData relies on the views found there: it reads the argument, sets the title and prefilled
 * nickname, and binds the confirm button. Confirm runs addAccount or modifyAccount, which both
 * check for a stored token, validate the trimmed nickname and post a form to the server. On a 200
 * code they run the account-changed callback so the host can reload; callbacks the host never set
 * are skipped.
 */
package com.cylanex.sdk.ui.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.DeviceHelper;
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
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * 新增/编辑小号
 */
public class SecondaryAccountModifyFragment extends BaseFragment {

    /**
     * Key under which toBundle stores the account and initData reads it back, so both sides must
     * use this same key.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    private MaterialToolBar toolBar;
    private EditText editText;
    private TextView tvLength;
    private TextView confirmView;
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Run by both toolbar navigation and the cancel button; the fragment never removes itself, so
     * leaving the screen is up to the host.
     */
    private Runnable onBackCallback;
    /**
     * Run only after the server answers code 200 for an add or a modify, just before the success
     * toast is shown.
     */
    private Runnable onAccountChangedCallback;

    /**
     * Builds the arguments for edit mode; passing null stores no account, so initData falls into
     * add mode.
     */
    public static Bundle toBundle(SecondaryAccount account) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, account);
        return bundle;
    }

    public void setOnBackCallback(Runnable callback) {
        onBackCallback = callback;
    }

    public void setOnAccountChangedCallback(Runnable callback) {
        onAccountChangedCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_add_secondary_account";
    }

    @Override
    protected void initView(View root) {
        // The null checks before every show and dismiss below guard against this wrapper not being
        // available.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        toolBar = findViewById(root, "secondary_account_toolbar");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        editText = findViewById(root, "xt_et_small");
        tvLength = findViewById(root, "xt_tv_length");
        // Caps typed input at 12 characters, the same upper bound that addAccount and
        // modifyAccount check again before sending.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        ViewHelper.setOnAfterTextChangedListener(editText, new Callback.Callable<String>() {
            @Override
            public void call(String text) {
                // 去除字符串，中间空格
                int length = text.trim().replaceAll(" +", "").length();
                tvLength.setText(String.format("%s/12", length));
            }
        });

        View cancelView = findViewById(root, "xt_tv_cancel");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        // Only looked up here; its click handler is bound in initData once the argument has
        // decided between add and modify.
        confirmView = findViewById(root, "xt_tv_determine");
    }

    @Override
    protected void initData() {
        // Falls back to the empty bundle so a fragment created without arguments opens in add mode
        // instead of failing on null.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // Declared final so the confirm listener below captures the account read at this moment.
        final SecondaryAccount account = bundle.getParcelable(EXTRA_SECONDARY_ACCOUNT);

        toolBar.setTitle(account == null ? "添加小号" : "修改小号");

        if (account != null) {
            editText.setText(account.getNickname());
        }

        // Whether confirm adds or modifies is fixed here by the captured account, not re-read on
        // each click.
        ViewHelper.setSingleClick(confirmView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account == null) {
                    addAccount();
                } else {
                    // Edit mode sends the existing id so the server updates that account rather
                    // than creating a new one.
                    modifyAccount(account.getId());
                }
            }
        });
    }

    private void addAccount() {
        String token = AccountManager.with().getToken();
        // Without a token no request is made and no loading dialog appears; the user only gets a
        // toast.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        String nickname = editText.getText().toString().trim();
        // Length is measured after trim, so "  ab  " becomes "ab" with length 2 and is rejected;
        // spaces inside the name still count toward the 3 to 12 range.
        if (TextHelper.isEmpty(nickname) || nickname.length() < 3 || nickname.length() > 12) {
            ToastHelper.show("小号昵称格式不符");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nickname", nickname);
        params.put("mac", DeviceHelper.getMacAddress(getActivity()));
        // The dialog is shown only while the fragment is visible to the user, but every callback
        // dismisses it whether or not it was shown.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with()
                .post(HostConstants.userPlayRegister, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    public ResultBody<String> prepare(String result) throws Throwable {
                        return ResultBody.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<String> resultBody) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // Code 200 reports success, 1001 opens TokenExceedAlertDialog, and any
                        // other code shows the server's own message.
                        if (resultBody.getCode() == 200) {
                            if (onAccountChangedCallback != null) {
                                onAccountChangedCallback.run();
                            }
                            ToastHelper.show("添加成功");
                        }
                        else if (resultBody.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        }
                        else {
                            ToastHelper.show(resultBody.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("网络异常");
                        LogHelper.e(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("网络异常");
                        LogHelper.e(cex.getMessage());
                    }
                });
    }

    /**
     * Follows the same checks and flow as addAccount but posts to userPlayCrt with the account id;
     * it has no branch for code 1001, so that code falls through to the server's message.
     */
    private void modifyAccount(int id) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        String nickname = editText.getText().toString().trim();
        if (TextHelper.isEmpty(nickname) || nickname.length() < 3 || nickname.length() > 12) {
            ToastHelper.show("小号昵称格式不符");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nickname", nickname);
        params.put("id", String.valueOf(id));
        params.put("mac", DeviceHelper.getMacAddress(getActivity()));
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.userPlayCrt, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> resultBody) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (resultBody.getCode() == 200) {
                    if (onAccountChangedCallback != null) {
                        onAccountChangedCallback.run();
                    }
                    ToastHelper.show("修改成功");
                } else {
                    ToastHelper.show(resultBody.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }
        });
    }
}
