/*
 * List adapter for secondary accounts. Each row shows the nickname, a default check and selection
 * styling, and passes delete, edit and set-default taps to callbacks set by the owner. The adapter
 * holds its own list: setDataChanged replaces it, and setDefaultSecondaryAccount rewrites the
 * isDefault flags in place before redrawing. Selection comes from each item's isSelected, and
 * getSelectedAccount returns the first selected item.
 */
package com.cylanex.sdk.ui.account.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

public class SecondaryAccountAdapter extends BaseAdapter {

    /**
     * The callbacks may stay unset; a tap on the matching control is then ignored.
     */
    private OnConsumer<SecondaryAccount> onDeleteAccountCallbacks;    //删除
    private OnConsumer<SecondaryAccount> onDefaultAccountCallbacks;   //设为默认
    /**
     * The list belongs to the adapter, but its items are the caller's objects, so isDefault
     * changes made here are seen by the caller too.
     */
    private final List<SecondaryAccount> currentList = new ArrayList<>();
    private OnConsumer<SecondaryAccount> onModifyAccountCallbacks;

    public void setOnModifyAccountCallbacks(OnConsumer<SecondaryAccount> onModifyAccountCallbacks) {
        this.onModifyAccountCallbacks = onModifyAccountCallbacks;
    }

    public void setOnDeleteAccountCallbacks(OnConsumer<SecondaryAccount> onDeleteAccountCallbacks) {
        this.onDeleteAccountCallbacks = onDeleteAccountCallbacks;
    }

    public void setOnDefaultAccountCallbacks(OnConsumer<SecondaryAccount> onDefaultAccountCallbacks) {
        this.onDefaultAccountCallbacks = onDefaultAccountCallbacks;
    }

    /**
     * Replaces all rows at once. A null list makes addAll throw after the old rows have already
     * been cleared.
     */
    public void setDataChanged(List<SecondaryAccount> dataChanged) {
        this.currentList.clear();
        this.currentList.addAll(dataChanged);
        this.notifyDataSetChanged();
    }

    /**
     * Rows are matched by uid. The matching row gets the opposite of the passed flag (0 becomes 1,
     * anything else becomes 0), and every other row gets 0. Passing an account with isDefault 0
     * makes it the only default; passing 1 clears the default from every row.
     */
    public void setDefaultSecondaryAccount(SecondaryAccount secondaryAccount,int isDefault){
        for (int j = 0; j < currentList.size(); j++) {
            if (currentList.get(j).getUid().equals(secondaryAccount.getUid())){
                currentList.get(j).setIsDefault(isDefault==0?1:0);
            }else {
                currentList.get(j).setIsDefault(0);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public SecondaryAccount getItem(int i) {
        return currentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        final SecondaryAccount item = getItem(i);

        final ViewHolder viewHolder;
        // Rows are inflated once and then reused; the holder caches the child lookups in the
        // view's tag.
        if (null == view) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(ResHelper.getLayout(context, "yc_item_secondary_account"), null);
            viewHolder = new ViewHolder();
            viewHolder.rootLayout = ResHelper.findViewById(view,"xt_root_layout");
            viewHolder.tvAcount = ResHelper.findViewById(view, "xt_tv_sub_account_name");
            viewHolder.ivDefault = ResHelper.findViewById(view, "xt_iv_default");
            viewHolder.defaultGroup=ResHelper.findViewById(view,"xt_ll_default");
            viewHolder.ivDelete = ResHelper.findViewById(view, "xt_iv_delete");
            viewHolder.ivUpdate = ResHelper.findViewById(view, "xt_iv_update");
            viewHolder.xtTvDefault = ResHelper.findViewById(view, "xt_tv_default");
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tvAcount.setText(item.getNickname());
        // Only isDefault 1 shows the selected check; any other value shows the unselected one.
        if (item.getIsDefault() == 1) {
            viewHolder.ivDefault.setImageResource(ResHelper.getDrawableId(context, "yc_icon_check_selected"));
        } else {
            viewHolder.ivDefault.setImageResource(ResHelper.getDrawableId(context, "yc_icon_check_not_selected"));
        }
        // Both branches set the text colour and the background, so a recycled row never keeps the
        // previous item's style.
        boolean selected = item.isSelected();
        if (selected){
            viewHolder.tvAcount.setTextColor(Color.parseColor("#0FC8C8"));
            viewHolder.rootLayout.setBackgroundResource(ResHelper.getDrawableId(context, "yc_draw_item_background2"));
        }else {
            viewHolder.tvAcount.setTextColor(Color.parseColor("#8a8a8a"));
            viewHolder.rootLayout.setBackgroundResource(ResHelper.getDrawableId(context, "yc_draw_item_background"));
        }
        // Listeners are set again on every bind, so a recycled row reports its current item, not
        // the one it was created for.
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null!=onDeleteAccountCallbacks)
                    onDeleteAccountCallbacks.accept(item);
            }
        });
        viewHolder.ivUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null!=onModifyAccountCallbacks)
                    onModifyAccountCallbacks.accept(item);
            }
        });
        viewHolder.defaultGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null!=onDefaultAccountCallbacks)
                    onDefaultAccountCallbacks.accept(item);
            }
        });

        return view;
    }

    private static class ViewHolder {
        public ImageView ivDelete;
        public ImageView ivDefault;
        public ImageView ivUpdate;
        public RelativeLayout rootLayout;
        public TextView tvAcount;
        public TextView xtTvDefault;
        public LinearLayout defaultGroup;
    }

    /**
     * Returns the first selected item in list order, or null when none is selected or the list is
     * empty.
     */
    public SecondaryAccount getSelectedAccount() {
        for (SecondaryAccount secondaryAccount: currentList){
            if (secondaryAccount.isSelected()){
                return secondaryAccount;
            }
        }
        return null;
    }
}
