/*
 * Shows a non-cancelable dialog that asks for a nickname for a new secondary account. The input
 * field rejects typed spaces and caps entry at 12 characters. A counter shows the space-stripped
 * length out of 12. Submit strips runs of spaces, checks for 3 to 12 characters, passes the name
 * to onCallback and dismisses. Cancel and switch-account both run onSwitchAccountCallback and
 * dismiss. The window takes 70% of the screen width in portrait and 40% otherwise.
 */
package com.cylanex.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;

public class CreateSecondaryAccountDialog extends BaseDialogFragment {
    private TextView tvSwitchAccount;
    private TextView tvCancel;
    private TextView tvSubmit;

    private EditText etNickname;
    private TextView tvCount;
    private Runnable onSwitchAccountCallback;
    /**
     * Gets the space-stripped nickname, and only after it passes validation.
     */
    private Callback.Callable<String> onCallback;

    public CreateSecondaryAccountDialog() {
    }

    public void setOnSwitchAccountCallback(Runnable onCallback) {
        this.onSwitchAccountCallback = onCallback;
    }

    public void setOnCallback(Callback.Callable<String> onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_add_sub_account";
    }

    @Override
    protected void initView(View root) {
        setCancelable(false);
        tvSwitchAccount = findViewById(root, "xt_tv_switch_account");
        etNickname = findViewById(root, "xt_et_nickname");
        tvCount = findViewById(root, "xt_tv_count");
        tvCancel = findViewById(root, "xt_tv_cancel");
        tvSubmit = findViewById(root, "xt_tv_submit");
        // The filters are installed before initData adds the text listener.
        setEditTextInhibitInputSpace(etNickname);
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSwitchAccountCallback != null) {
                    onSwitchAccountCallback.run();
                }
                dismissAllowingStateLoss();
            }
        });
        tvSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSwitchAccountCallback != null) {
                    onSwitchAccountCallback.run();
                }
                dismissAllowingStateLoss();
            }
        });
        ViewHelper.setOnAfterTextChangedListener(etNickname, new Callback.Callable<String>() {
            @Override
            public void call(String s) {
                // Runs of spaces are removed before counting, so "ab  cd" shows 4/12.
                String name = TextHelper.getEditText(etNickname).replaceAll(" +", "");
                tvCount.setText(String.format("%s/12", name.length()));
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = TextHelper.getEditText(etNickname).replaceAll(" +", "");
                if (TextHelper.isEmpty(name)) {
                    ToastHelper.show("请输入昵称");
                    return;
                }
                // The length is checked after stripping, so "a b" becomes "ab" (2 characters) and
                // is rejected.
                if (name.length() < 3 || name.length() > 12) {
                    ToastHelper.show("请输入3-12位的名字");
                    return;
                }
                if (onCallback != null) {
                    onCallback.call(name);
                }
                // The dialog closes only on a valid name, whether or not onCallback is set.
                dismissAllowingStateLoss();
            }
        });
    }

    public static void setEditTextInhibitInputSpace(EditText editText) {
        final InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops an insertion only when it is exactly one space; pasted text containing
                // spaces passes and is stripped later on submit.
                return source.equals(" ") ? "" : null;
            }
        };
        // The length cap counts all characters, so the 12-character limit also covers any spaces
        // that got through.
        final InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(12);
        editText.setFilters(new InputFilter[]{filter, lengthFilter});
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

    /**
     * Same sizing as the other dialogs: for example, 360 dp portrait gives 252 dp. It returns
     * early before the dialog exists.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        final Window window = getDialog().getWindow();
        if (window != null) {
            final boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            final float widthPercent = isPortrait ? 0.7f : 0.4f;
            final float width = newConfig.screenWidthDp * widthPercent;
            window.setLayout(DisplayHelper.dp2px(getActivity(), (int) width), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
