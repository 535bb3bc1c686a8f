/*
 * Adapts a list of notice messages to list rows, reusing each row's child views through a holder
 * stored in the row's tag. setDataChanged either replaces or extends the list and then asks the
 * list view to redraw, so getView always reads the current rows by position.
 */
package com.cylanex.sdk.ui.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.NoticeMessageList;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the notice-message list: title, description, time and an unread dot.
 */
public class NoticeMessageAdapter extends BaseAdapter {

    /**
     * The only data source for getCount, getItem and getView; it changes only through
     * setDataChanged.
     */
    private final List<NoticeMessageList> currentList = new ArrayList<>();

    /**
     * With isRefresh the previous rows are dropped, otherwise the new rows are appended.
     */
    public void setDataChanged(List<NoticeMessageList> data, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        // A null list still clears on refresh, leaving the list empty; without refresh it changes
        // nothing but triggers the redraw.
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
    public NoticeMessageList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes when a refresh reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        NoticeMessageList item = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            // The holder is built only for new rows; a reused row gets it back from its tag, which
            // avoids looking the four views up again.
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_notice_message"), null);
            holder = new ViewHolder();
            holder.title = ResHelper.findViewById(convertView, "xt_notice_tv_title");
            holder.desc = ResHelper.findViewById(convertView, "xt_notice_tv_desc");
            holder.time = ResHelper.findViewById(convertView, "xt_notice_tv_time");
            holder.dot = ResHelper.findViewById(convertView, "xt_iv_notice_dot");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each call, so a reused row never keeps text from the message it
        // showed before.
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getDescription());
        holder.time.setText(item.getCreateTime());
        // A read flag of 1 hides the unread dot.
        holder.dot.setVisibility(item.getIsRead() == 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView desc;
        public TextView time;
        public ImageView dot;
    }
}
