/*
 * Lets the user pick one SecondaryAccount from a wheel picker and hands the choice to a consumer.
 * with() copies the list into arguments and shows the dialog through showDialog; initData reads
 * the list back and preselects the first row. Confirm looks up the first wheel's index, calls the
 * callback set through setOnCompletedCallbacks, and dismisses; cancel only dismisses. The window
 * width is recomputed on data load, on resume and on configuration change.
 */
package com.cylanex.sdk.ui.welfare;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.widget.wheelview.OptionWheelView;
import com.cylanex.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

public class SecondaryAccountSelectorDialog extends BaseDialogFragment {


    private OptionWheelView wheelView;
    /**
     * Receives the confirmed account. If it is null, confirm still dismisses but reports nothing.
     */
    private OnConsumer<SecondaryAccount> onCompletedCallbacks;


    private static final String EXTRA_ACCOUNT_LIST = "account_list";


    /**
     * The list is copied into an ArrayList because putParcelableArrayList requires one; a null
     * accounts argument throws from that constructor. Callers set the completion callback on the
     * returned instance.
     */
    public static SecondaryAccountSelectorDialog with(final FragmentManager fragmentManager, final List<SecondaryAccount> accounts) {
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_ACCOUNT_LIST, new ArrayList<>(accounts));
        final String tag = SecondaryAccountSelectorDialog.class.getSimpleName();
        final SecondaryAccountSelectorDialog dialog = new SecondaryAccountSelectorDialog();
        return (SecondaryAccountSelectorDialog) dialog.showDialog(fragmentManager, tag, bundle);
    }

    public void setOnCompletedCallbacks(final OnConsumer<SecondaryAccount> onCompletedCallbacks) {
        this.onCompletedCallbacks = onCompletedCallbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_secondary_account_selector";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(final View view) {
        wheelView = findViewById(view, "account_wheel_view");
        int tv_hint_color = Color.parseColor("#8a8a8a");
        int tv_color = Color.parseColor("#F9F9F9");
        int color_dividerColor = Color.parseColor("#8a8a8a");
        // Calls are chained, so each setter returns the wheel view itself.
        wheelView
                .setTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTextColor(tv_color)
                .setTextColorHint(tv_hint_color)
                .setDividerColor(color_dividerColor);

        findViewById(view, "selector_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(view, "selector_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only index1, the first wheel's position, is read, because the adapter comes from
                // the first wheel alone.
                OptionWheelView.Result index = wheelView.getSelectedResultIndex();
                final ArrayWheelAdapter<?> adapter = wheelView.firstAdapter();

                // If the adapter is missing or the index is past the end (for example, index 0
                // against an empty list), confirm does nothing and the dialog stays open.
                if (adapter != null && adapter.getItemsCount() > index.index1) {
                    // The cast holds because initData fills the wheel with the SecondaryAccount
                    // list.
                    final SecondaryAccount account = (SecondaryAccount) adapter.getItem(index.index1);
                    if (onCompletedCallbacks != null) {
                        onCompletedCallbacks.accept(account);
                    }
                    dismiss();
                }
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());

        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // Without arguments the empty fallback bundle yields null here, which goes straight to
        // setAdapter.
        final List<SecondaryAccount> accountList = bundle.getParcelableArrayList(EXTRA_ACCOUNT_LIST);
        wheelView.setAdapter(accountList);
        wheelView.getFirstWheelView().setCurrentItem(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }


    /**
     * Width is 70% of screenWidthDp in portrait and 45% otherwise, truncated to whole dp, then
     * converted to pixels. For example, 400dp portrait gives 280dp, and 800dp landscape gives
     * 360dp. Height wraps content. The method returns early when no dialog exists yet.
     */
    private void setDialogWindowSize(final Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }

        final Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            final float windowSize = newConfig.screenWidthDp * (isPortrait ? 0.7f : 0.45f);
            window.setLayout(DisplayHelper.dp2px(getActivity(), (int) windowSize), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
