/*
 * Keeps the question rows of one question type and binds each row's title and content to a
 * recycled view. setDataChanged either replaces the rows or appends to them.
 */
package com.cylanex.sdk.ui.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.QuestionList;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the question list of one question type: title and content per row.
 */
public class QuestionListAdapter extends BaseAdapter {

    /**
     * Callers' lists are copied in with addAll, not kept.
     */
    private final List<QuestionList> currentList = new ArrayList<>();

    /**
     * With isRefresh the previous rows are dropped, otherwise the new rows are appended. The list
     * may be null (the caller passes the reply's data unchecked).
     */
    public void setDataChanged(List<QuestionList> data, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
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
    public QuestionList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        QuestionList item = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the XML root's layout params are not applied; the
            // holder stored as the tag saves the lookups when the row is recycled.
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_question_list"), null);
            holder = new ViewHolder();
            holder.title = ResHelper.findViewById(convertView, "xt_question_list_item_title");
            holder.content = ResHelper.findViewById(convertView, "xt_question_list_item_content");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both texts are set on every bind, so a recycled row shows none of its previous item's
        // content.
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        return convertView;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView content;
    }
}
