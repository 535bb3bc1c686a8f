/*
 * Backs a list of wallet records. setDataChanged replaces or extends the one backing list and then
 * notifies the list, and getView reads rows from that same list by position. Each row shows title,
 * creation time and amount, and the amount's colour comes from the record type.
 */
package com.cylanex.sdk.ui.account.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.WalletRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台币明细：标题、时间和金额，收入（type 1）与支出（type 2）用不同颜色。
 */
public class WalletRecordAdapter extends BaseAdapter {

    /**
     * This is the only row store, and getCount, getItem and getView all read it, so change it only
     * through setDataChanged, which notifies the list afterwards.
     */
    private final List<WalletRecord> currentList = new ArrayList<>();

    /**
     * With refresh the previous rows are dropped; otherwise the page is appended.
     */
    public void setDataChanged(List<WalletRecord> data, boolean refresh) {
        if (refresh) {
            currentList.clear();
        }
        // A null page adds nothing but still notifies the list, so a refresh with null leaves the
        // list empty.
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
    public WalletRecord getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        WalletRecord item = getItem(position);
        // Recycled rows are reused as they are, so every field is set again below and nothing from
        // the previous record stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_wallet_record"), null);
        }
        TextView title = ResHelper.findViewById(convertView, "xt_tv_title");
        TextView time = ResHelper.findViewById(convertView, "xt_tv_time");
        TextView amount = ResHelper.findViewById(convertView, "xt_tv_content");
        title.setText(item.getTitle());
        time.setText(item.getCreateTime());
        amount.setText(item.getAmount());
        // Type 1 gets the first colour, and every other type value, not just 2, gets the second.
        amount.setTextColor(item.getType() == 1 ? Color.parseColor("#0FC8C8") : Color.parseColor("#fff67940"));
        return convertView;
    }
}
