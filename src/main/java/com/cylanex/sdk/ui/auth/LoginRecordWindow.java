/*
 * Popup drop-down under an input field that lists stored login records. create must run before
 * show: it inflates the content, takes the anchor's width and wires item clicks and the dismiss
 * listener, and show does nothing without an anchor. Picking a row hands that record to the item
 * callback and closes the popup. The close icon deletes the record through AccountManager and
 * reloads the list, closing the popup once the list is empty. Pausing, stopping or destroying the
 * host activity also closes it.
 */
package com.cylanex.sdk.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.LoginRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号输入框下的登录记录下拉框（同 WalletSortWindow）：点一条记录回调该记录，行尾的关闭图标删除该记录。
 */
public class LoginRecordWindow extends ActivityLifecycleCompat {
    private final RecordAdapter adapter = new RecordAdapter();
    private OnConsumer<LoginRecord> onItemClickCallback;
    private Runnable onDismissCallback;

    private final PopupWindow popupWindow;
    private View parent;

    /**
     * It is set true in show and false in the dismiss listener, so it also follows dismissals
     * caused by outside touches.
     */
    private boolean isShowing;

    public LoginRecordWindow(Context context) {
        super(context);
        popupWindow = new PopupWindow(context);
        // Touches outside the popup close it, which runs the dismiss listener registered in
        // create.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The anchor's current width becomes the popup width here, and show resizes again to the
     * anchor's width at that moment.
     */
    public void create(View parent) {
        this.parent = parent;

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(ResHelper.getLayout(getActivity(), "yc_popwind_login_record"), null);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(parent.getWidth());
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        ListView listView = ResHelper.findViewById(contentView, "xt_lv_list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (onItemClickCallback != null) {
                    onItemClickCallback.accept(adapter.getItem(position));
                }
                // The item callback runs before this dismiss, so the dismiss callback always
                // follows it.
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
     * Loads the stored login records, newest first, each time it opens.
     */
    public void show() {
        if (popupWindow != null && parent != null) {
            popupWindow.showAsDropDown(parent);
            // Records are loaded after the popup is shown and the size is then updated, so the
            // wrap-content height follows the freshly loaded rows.
            adapter.setDataChanged(AccountManager.with().getLoginRecords());
            popupWindow.update(parent.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
            isShowing = true;
        }
    }

    public void setOnItemClickCallback(OnConsumer<LoginRecord> callback) {
        onItemClickCallback = callback;
    }

    public void setOnDismissCallback(Runnable onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    public void dismiss() {
        // The check means repeated calls from the lifecycle hooks or deleteRecord do nothing once
        // the popup is closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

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

    /**
     * It deletes by the record's account and reloads from AccountManager instead of removing the
     * row locally, so the list shows exactly what storage now returns.
     */
    private void deleteRecord(LoginRecord record) {
        AccountManager.with().deleteLoginRecord(record.getAccount());
        adapter.setDataChanged(AccountManager.with().getLoginRecords());
        // When the last record is gone the popup closes. For example, deleting the only row leaves
        // a count of 0 and dismisses the popup.
        if (adapter.getCount() == 0) {
            dismiss();
        }
    }

    /**
     * Row adapter whose list is replaced on each load, and a null list leaves it empty.
     */
    private class RecordAdapter extends BaseAdapter {
        private final List<LoginRecord> currentList = new ArrayList<>();

        void setDataChanged(List<LoginRecord> data) {
            currentList.clear();
            if (data != null) {
                currentList.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public LoginRecord getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Context context = viewGroup.getContext();
            if (view == null) {
                view = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_login_record"), null);
            }
            final LoginRecord item = getItem(position);
            TextView accountView = ResHelper.findViewById(view, "tv_login_account");
            accountView.setText(item.getAccount());
            // The listener is set again on every bind, so a recycled row deletes the record now at
            // its position, not the one it showed before.
            ResHelper.findViewById(view, "iv_close").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteRecord(item);
                }
            });
            return view;
        }
    }
}
