/*
 * Shows a non-cancellable list of secondary accounts and reports the chosen action through
 * OnSecondaryAccountListCallback. toBundle packs the account list and the account limit into the
 * arguments. initView reads them back, fills the adapter, hides "add" at the limit and shows a
 * count in the tips line. Tapping a row reports that account's uid and leaves the dialog open. Add
 * and switch close the dialog first and then call back. DialogSizeHelper resizes the window to 70%
 * of the screen width in portrait and 40% in landscape, on first layout, on every resume and on
 * every configuration change.
 */
package com.cylanex.sdk.ui.auth;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.cylanex.sdk.ui.common.DialogSizeHelper;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录时的小号列表：点一个小号登录（弹框留着，登录成功后由 UserApiProvider 关闭），添加小号和切换账号会关闭本弹框。
 */
public class SecondaryAccountListDialog extends BaseDialogFragment {
    /**
     * These keys are shared by toBundle, which writes them, and initView, which reads them.
     */
    private static final String KEY_DATA = "data";
    private static final String KEY_USER_POOLS = "user_pools";

    /**
     * The adapter is created with the fragment, so initView only attaches it and feeds it. It
     * keeps its own list, separate from the arguments.
     */
    private final AccountAdapter adapter = new AccountAdapter();
    /**
     * The callback is kept outside the arguments, so it holds only what setCallback gave this
     * instance. While it is null, a row tap does nothing and add or switch only close the dialog.
     */
    private OnSecondaryAccountListCallback callback;

    /**
     * userPools is the most secondary accounts the user may hold; "add" is hidden once the list
     * reaches it (a value of 0 or less sets no limit).
     */
    public static Bundle toBundle(List<SecondaryAccount> data, int userPools) {
        Bundle bundle = new Bundle();
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // reach the bundle. A null list is stored as an empty one.
        bundle.putParcelableArrayList(KEY_DATA, data == null ? new ArrayList<SecondaryAccount>() : new ArrayList<>(data));
        bundle.putInt(KEY_USER_POOLS, userPools);
        return bundle;
    }

    public void setCallback(OnSecondaryAccountListCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_secondary_account_list";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View root) {
        // Back presses and outside taps cannot close the dialog. Only the add and switch buttons
        // dismiss it here.
        setCancelable(false);
        ListView listView = findViewById(root, "xt_lv_list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    // position indexes the adapter's current list directly.
                    callback.onLoginSecondaryAccount(adapter.getItem(position).getUid());
                }
            }
        });
        TextView addView = findViewById(root, "xt_tv_add_account");
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, the same order as the switch
                // button below.
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onAddSecondaryAccount();
                }
            }
        });
        findViewById(root, "xt_tv_switch_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onSwitcherAccount();
                }
            }
        });

        // Missing arguments act as an empty bundle: the data is then null, which the adapter
        // treats as empty, and userPools is 0, which means no limit.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        List<SecondaryAccount> data = args.getParcelableArrayList(KEY_DATA);
        int userPools = args.getInt(KEY_USER_POOLS, 0);
        adapter.setDataChanged(data);
        int size = adapter.getCount();
        // With userPools 3, a list of 3 or more hides "add" and a list of 2 shows it. With
        // userPools 0, "add" is always visible.
        addView.setVisibility(userPools > 0 && size >= userPools ? View.GONE : View.VISIBLE);
        TextView tipsView = findViewById(root, "xt_tv_tips");
        // With a limit, the count is appended: 2 accounts with userPools 3 gives "（2/3）". Without
        // a limit, only the plain prompt is shown.
        tipsView.setText(userPools > 0 ? String.format("请选择要登录的小号（%s/%s）", size, userPools) : "请选择要登录的小号");
    }

    @Override
    protected void initData() {
        DialogSizeHelper.apply(getActivity(), getDialog(), getResources().getConfiguration(), 0.7f, 0.4f);
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogSizeHelper.apply(getActivity(), getDialog(), getResources().getConfiguration(), 0.7f, 0.4f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // newConfig is passed because it already holds the new orientation and screenWidthDp.
        DialogSizeHelper.apply(getActivity(), getDialog(), newConfig, 0.7f, 0.4f);
    }

    private static class AccountAdapter extends BaseAdapter {
        private final List<SecondaryAccount> currentList = new ArrayList<>();

        /**
         * Replaces the whole list. Null just clears it, and the list view is told to redraw either
         * way.
         */
        void setDataChanged(List<SecondaryAccount> data) {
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
        public SecondaryAccount getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids shift whenever setDataChanged replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Context context = parent.getContext();
            if (view == null) {
                // A recycled row is reused when one is given. Otherwise the item layout is
                // inflated and only the nickname text is set.
                view = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_secondary_account_list"), null);
            }
            TextView nameView = ResHelper.findViewById(view, "xt_tv_small_account");
            nameView.setText(getItem(position).getNickname());
            return view;
        }
    }
}
