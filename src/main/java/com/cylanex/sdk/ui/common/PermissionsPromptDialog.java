package com.cylanex.sdk.ui.common;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.ResHelper;

/**
 * Explains the permissions the SDK asks for and links to the privacy policy. Confirm requests
 * them, then runs the confirm listener; cancel runs the cancel listener. It is not cancelable.
 */
public class PermissionsPromptDialog extends BaseDialogFragment {
    /**
     * The runtime permissions the SDK needs: the camera, for taking a new avatar.
     */
    public static final String[] PERMISSION = {Manifest.permission.CAMERA};

    private static final String[][] DESCRIPTIONS = {
            {"相机权限", "用于拍摄照片并设置为账号头像。"},
    };

    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onCancelListener;
    private Runnable onShowPrivacyPolicyCallback;

    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setOnShowPrivacyPolicyCallback(Runnable onShowPrivacyPolicyCallback) {
        this.onShowPrivacyPolicyCallback = onShowPrivacyPolicyCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_permissions_prompt";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        LinearLayout list = findViewById(view, "permissions_description_list");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        list.addView(inflater.inflate(ResHelper.getLayout(getActivity(), "yc_item_permissions_description_note"), list, false));
        for (String[] description : DESCRIPTIONS) {
            View item = inflater.inflate(ResHelper.getLayout(getActivity(), "yc_item_permissions_description"), list, false);
            TextView title = ResHelper.findViewById(item, "xt_permissions_description_title");
            TextView content = ResHelper.findViewById(item, "xt_permissions_description_content");
            title.setText(description[0]);
            content.setText(description[1]);
            list.addView(item);
        }
        View footer = inflater.inflate(ResHelper.getLayout(getActivity(), "yc_dialog_permissions_prompt_footer"), list, false);
        list.addView(footer);
        ResHelper.findViewById(footer, "xt_privacy_policy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The policy dialog opens a new prompt when confirmed, so this one closes.
                dismissAllowingStateLoss();
                if (onShowPrivacyPolicyCallback != null) {
                    onShowPrivacyPolicyCallback.run();
                }
            }
        });
        findViewById(view, "xt_permissions_prompt_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null) {
                    getActivity().requestPermissions(PERMISSION, 0x1C01);
                }
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
        findViewById(view, "xt_permissions_prompt_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        DialogSizeHelper.apply(getActivity(), getDialog(), getResources().getConfiguration(), 0.85f, 0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogSizeHelper.apply(getActivity(), getDialog(), getResources().getConfiguration(), 0.85f, 0.5f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DialogSizeHelper.apply(getActivity(), getDialog(), newConfig, 0.85f, 0.5f);
    }
}
