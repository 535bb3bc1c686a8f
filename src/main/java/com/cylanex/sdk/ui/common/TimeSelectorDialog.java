package com.cylanex.sdk.ui.common;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.widget.wheelview.TimeWheelView;

/**
 * Picks a date on year/month/day wheels. Confirm hands back the chosen day as a millisecond
 * timestamp string, then closes.
 */
public class TimeSelectorDialog extends BaseDialogFragment {
    private static final String EXTRA_TITLE = "title";

    private TimeWheelView timeWheelView;
    private OnConsumer<String> onCompletedCallbacks;

    public static TimeSelectorDialog with(FragmentManager fragmentManager, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        TimeSelectorDialog dialog = new TimeSelectorDialog();
        return (TimeSelectorDialog) dialog.showDialog(fragmentManager, TimeSelectorDialog.class.getSimpleName(), bundle);
    }

    public TimeSelectorDialog setOnCompletedCallbacks(OnConsumer<String> onCompletedCallbacks) {
        this.onCompletedCallbacks = onCompletedCallbacks;
        return this;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_time_selector";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        TextView title = findViewById(view, "selector_title");
        title.setText(bundle.getString(EXTRA_TITLE, ""));
        timeWheelView = findViewById(view, "time_wheel_view");
        findViewById(view, "selector_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(view, "selector_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCompletedCallbacks != null) {
                    onCompletedCallbacks.accept(String.valueOf(timeWheelView.getTimeInMillis()));
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        DialogSizeHelper.apply(getActivity(), getDialog(), getResources().getConfiguration(), 0.7f, 0.45f);
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogSizeHelper.apply(getActivity(), getDialog(), getResources().getConfiguration(), 0.7f, 0.45f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DialogSizeHelper.apply(getActivity(), getDialog(), newConfig, 0.7f, 0.45f);
    }
}
