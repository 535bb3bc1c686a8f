/*
 * Shows a drop-down list of sort options under an anchor view and reports the tapped position to a
 * callback. create must run before show, because show does nothing while the anchor is null.
 * Tapping an item passes its position to the callback and then closes the window. Every close
 * resets the showing flag and runs the dismiss callback. The window is also closed when the host
 * activity pauses, stops or is destroyed.
 */
package com.cylanex.sdk.ui.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.account.adapter.WalletSortAdapter;

import java.util.Arrays;

public class WalletSortWindow extends ActivityLifecycleCompat {
    private final WalletSortAdapter adapter = new WalletSortAdapter();
    private OnConsumer<Integer> onItemClickCallback;
    private Runnable onDismissCallback;

    private final PopupWindow popupWindow;
    private View parent;

    /**
     * This flag is set in show and cleared by the dismiss listener; it is not read back from the
     * PopupWindow.
     */
    private boolean isShowing;

    /**
     * Outside touches are enabled and a transparent background is set, so a tap outside the list
     * closes the window and runs the dismiss listener.
     */
    public WalletSortWindow(Context context) {
        super(context);
        popupWindow = new PopupWindow(context);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The list is inflated without a parent, and the width is taken from the anchor's current
     * width. show sets that width again later.
     */
    public void create(View parent) {
        this.parent = parent;

        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        final int sortLayoutId = ResHelper.getLayout(getActivity(), "yc_popwind_wallet_sort");
        View contentView = inflater.inflate(sortLayoutId, null);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(parent.getWidth());
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        ListView sortListView = ResHelper.findViewById(contentView, "popwind_sort_list");
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (onItemClickCallback != null) {
                    onItemClickCallback.accept(position);
                }
                dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowing = false;
                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
            }
        });
    }

    /**
     * Shown 10 px left of and 15 px above the anchor's lower-left corner. The rows are loaded
     * after showing, then update sets the window to the anchor's width and the content's height.
     * For example, show("a", "b") lists two rows, reported as positions 0 and 1.
     */
    public void show(String... sorts) {
        if (popupWindow != null && parent != null) {
            popupWindow.showAsDropDown(parent, -10, -15);
            adapter.setDataChanged(Arrays.asList(sorts));
            popupWindow.update(parent.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
            isShowing = true;
        }
    }

    public void setOnItemClickCallback(OnConsumer<Integer> callback) {
        onItemClickCallback = callback;
    }

    public void setOnDismissCallback(Runnable onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    /**
     * Does nothing unless the window is visible, so the lifecycle hooks and item clicks can call
     * it repeatedly.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Each lifecycle hook closes the window so it does not outlive the visible activity.
     */
    @Override
    protected void onPause(Activity activity) {
        super.onPause(activity);
        dismiss();
    }

    @Override
    protected void onStop(Activity activity) {
        super.onStop(activity);
        dismiss();
    }

    @Override
    protected void onDestroy(Activity activity) {
        super.onDestroy(activity);
        dismiss();
    }

    public boolean isShowing() {
        return isShowing;
    }
}
