/*
 * Supplies the text rows of a filter drop-down. setDataChanged replaces the whole list on each
 * call, and getView writes the string at a position into a reused or newly inflated row.
 */
package com.cylanex.sdk.ui.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 明细筛选下拉列表的文字行。
 */
public class WalletSortAdapter extends BaseAdapter {

    private final List<String> currentList = new ArrayList<>();

    public void setDataChanged(List<String> data) {
        currentList.clear();
        // Each call replaces the entire list, and data must not be null because addAll is called
        // on it directly.
        currentList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public String getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // The row is inflated only when none is offered for reuse, but its text is set on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_wallet_sort"), null);
        }
        TextView textView = ResHelper.findViewById(convertView, "yc_wallet_sort");
        textView.setText(getItem(position));
        return convertView;
    }
}
