/*
 * Backs a list view of rebate orders held in an in-memory list that callers replace or extend
 * through setDataChanged. getView binds the order number, game name, icon, apply time, a status
 * label whose text, colour and background depend on the status code, and an unread dot.
 * setOrderReadState marks one entry as read by id and redraws.
 */
package com.cylanex.sdk.ui.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.RebateOrderList;

import java.util.ArrayList;
import java.util.List;

public class RebateOrderAdapter extends BaseAdapter {

    /**
     * The only copy of the rows shown. Every public change to it is followed by
     * notifyDataSetChanged.
     */
    private final List<RebateOrderList> currentList = new ArrayList<>();

    /**
     * With isRefresh set, the list is cleared before adding the new rows; otherwise they are
     * appended. For example, 10 rows plus a page of 10 without refresh gives 20. The new size is
     * logged.
     */
    public void setDataChanged(final List<RebateOrderList> data, final boolean isRefresh) {

        if (isRefresh) {
            currentList.clear();
        }

        currentList.addAll(data);
        LogHelper.d("刷新充值返利列表：" + currentList.size());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public RebateOrderList getItem(final int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final Context context = parent.getContext();

        final RebateOrderList item = getItem(position);

        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag; a new row is inflated and its views
        // are looked up once.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "yc_item_rebate_order"), null);
            holder = new ViewHolder();
            holder.txtOrderNo = ResHelper.findViewById(convertView, "txtOrderNo");
            holder.imgGame = ResHelper.findViewById(convertView, "imgGame");
            holder.xt_iv_record_dot = ResHelper.findViewById(convertView, "xt_iv_record_dot");
            holder.txtGameName = ResHelper.findViewById(convertView, "txtGameName");
            holder.txtApplyStatus = ResHelper.findViewById(convertView, "txtApplyStatus");
            holder.txtApplyTime = ResHelper.findViewById(convertView, "txtApplyTime");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both prefixes here are five characters long, which matches the fixed span start in
        // setSpannableStringBuilder, so only the value part is recoloured.
        setSpannableStringBuilder(holder.txtOrderNo, "订单编号：" + item.getBtOrderNumber());
        holder.txtGameName.setText(item.getGameName());
        ImageManagerImpl.with().bind(holder.imgGame, item.getIcon());
        setSpannableStringBuilder(holder.txtApplyTime, "申请时间：" + item.getCreateTime());

        // Status 0 gets a green label and status 1 a teal one. Statuses 2 and 3 share the same
        // light colour and background and differ only in text.
        if (item.getStatus() == 0) {
            setTxtApplyStatus(context, holder, "审核中", Color.parseColor("#FF28A848"), "yc_draw_item_background8");
        } else if (item.getStatus() == 1) {
            setTxtApplyStatus(context, holder, "已审核", Color.parseColor("#0FC8C8"), "yc_draw_item_background2");
        }  else if (item.getStatus() == 3) {
            setTxtApplyStatus(context, holder, "已发放", Color.parseColor("#fff9f9f9"), "yc_draw_item_background");
        } else if (item.getStatus() == 2) {
            setTxtApplyStatus(context, holder, "已驳回", Color.parseColor("#fff9f9f9"), "yc_draw_item_background");
        }

        // The unread dot is hidden only when isRead is exactly 1; any other value shows it.
        if (item.getIsRead() == 1 ) {
            holder.xt_iv_record_dot.setVisibility(View.GONE);
        } else {
            holder.xt_iv_record_dot.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Sets text, colour and background together so a recycled row carries over none of the
     * previous item's styling.
     */
    private void setTxtApplyStatus(Context context, ViewHolder holder, String status, int color, String bgRes) {
        holder.txtApplyStatus.setText(status);
        holder.txtApplyStatus.setTextColor(color);
        holder.txtApplyStatus.setBackgroundResource(ResHelper.getDrawableId(context, bgRes));
    }

    private void setSpannableStringBuilder(TextView txtView, String content) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#f9f9f9"));
        // The span starts at index 5, just past the five-character prefix, and runs to the end.
        // With SPAN_EXCLUSIVE_INCLUSIVE, text appended at the end would also take the colour.
        spannableString.setSpan(colorSpan, 5, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txtView.setText(spannableString);
    }

    public static class ViewHolder {
        private TextView txtOrderNo;
        public ImageView imgGame;
        public TextView txtGameName;
        public TextView txtApplyStatus;
        public TextView txtApplyTime;
        public ImageView xt_iv_record_dot;
    }

    /**
     * Finds the first entry whose id equals the given item's id, sets it to read and redraws, then
     * stops. If no id matches, nothing changes and no redraw happens.
     */
    public void setOrderReadState(RebateOrderList item) {
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getId() == item.getId()) {
                currentList.get(i).setIsRead(1);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
