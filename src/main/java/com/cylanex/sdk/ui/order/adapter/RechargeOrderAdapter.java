/*
 * Backs the recharge order list view with an in-memory list that setDataChanged replaces or
 * extends. getView reuses row views through a ViewHolder and fills in the order number, creation
 * time, goods name, amount and a status label whose colours depend on the status code. Tapping a
 * row's order number passes it to TextHelper.plainText and then toasts a copy-success message.
 */
package com.cylanex.sdk.ui.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.data.model.RechargeOrderList;

import java.util.ArrayList;
import java.util.List;

public class RechargeOrderAdapter extends BaseAdapter {

    /**
     * Holds the rows shown. setDataChanged is the only method that changes it.
     */
    private final List<RechargeOrderList> currentList = new ArrayList<>();

    /**
     * Clears the list first only when isRefresh is true, so load-more pages are appended after the
     * existing rows. Every call ends with notifyDataSetChanged.
     */
    public void setDataChanged(final List<RechargeOrderList> data, final boolean isRefresh) {

        if (isRefresh) {
            currentList.clear();
        }

        currentList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public RechargeOrderList getItem(final int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position is used as the id, so a row's id changes whenever rows before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final Context context = parent.getContext();

        final RechargeOrderList item = getItem(position);

        ViewHolder holder;
        // Holders are created only for newly inflated rows. Recycled rows fetch theirs from the
        // tag, so the view lookups happen once per row view.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "yc_item_recharge_order"), null);
            holder = new ViewHolder();
            holder.orderId = ResHelper.findViewById(convertView, "xt_tv_spend_order_id");
            holder.orderCreateTime = ResHelper.findViewById(convertView, "xt_tv_spend_order_create_time");
            holder.orderCommName = ResHelper.findViewById(convertView, "xt_tv_spend_order_comm_name");
            holder.orderStates = ResHelper.findViewById(convertView, "xt_tv_spend_order_status");
            holder.orderAmount = ResHelper.findViewById(convertView, "xt_tv_spend_order_amount");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.orderId.setText(String.format("订单号：%s", item.getOrderNumber()));
        holder.orderCreateTime.setText(item.getCreateTime());
        // The goods name is placed inside a fixed sentence template, with the name standing in for
        // %s.
        holder.orderCommName.setText(String.format("购买游戏内%s商品", item.getOrderGoodsName()));

        // Statuses 0 and 2 are shown as unpaid in orange, and 1 and 4 in grey. Any other status
        // shows no label, so a recycled view does not keep the last one.
        switch (item.getStatus()) {
            case 0: {
                holder.orderStates.setText("待支付");
                holder.orderStates.setTextColor(Color.parseColor("#fff67940"));
                holder.orderAmount.setTextColor(Color.parseColor("#fff67940"));
                break;
            }
            case 1: {
                holder.orderStates.setText("支付完成");
                holder.orderStates.setTextColor(Color.parseColor("#969696"));
                holder.orderAmount.setTextColor(Color.parseColor("#aeaeae"));
                break;
            }
            case 2: {
                holder.orderStates.setText("未支付");
                holder.orderStates.setTextColor(Color.parseColor("#fff67940"));
                holder.orderAmount.setTextColor(Color.parseColor("#fff67940"));
                break;
            }
            case 4: {
                holder.orderStates.setText("已关闭");
                holder.orderStates.setTextColor(Color.parseColor("#969696"));
                holder.orderAmount.setTextColor(Color.parseColor("#aeaeae"));
                break;
            }
            default: {
                holder.orderStates.setText("");
                break;
            }
        }
        // The amount is always shown with a leading minus sign. For example, an amount of 6.00
        // displays as -6.00.
        holder.orderAmount.setText(String.format("-%s", item.getOrderAmount()));

        // A new listener is set on every bind, capturing this position's item, so a recycled row
        // copies the order number it currently shows.
        holder.orderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TextHelper.plainText(item.getOrderNumber(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("订单号复制成功!");
                    }
                });
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public TextView orderId;
        public TextView orderCreateTime;
        public TextView orderCommName;
        public TextView orderStates;
        public TextView orderAmount;
    }
}
