/*
 * Binds claimable coupons to rows and keeps the claim state in the coupon items themselves.
 * setDataChanged loads or appends coupons. The page receives the tapped coupon through the receive
 * callback and sends its own request. On success it calls notifyDataChanged, which marks the
 * matching coupon received and lowers its stock so the row redraws as claimed. Each bind picks one
 * of three button states from the received flag and the stock.
 */
package com.cylanex.sdk.ui.welfare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.model.DiscountList;

import java.util.ArrayList;
import java.util.List;

/**
 * 领券中心：每行一张可领取的优惠券，领取按钮经回调交给页面去请求。
 */
public class DiscountListAdapter extends BaseAdapter {

    private final List<DiscountList> currentList = new ArrayList<>();
    /**
     * Read at click time, so it may be set after the rows are drawn.
     */
    private OnConsumer<DiscountList> onReceiveCallback;

    public void setOnReceiveCallback(OnConsumer<DiscountList> onReceiveCallback) {
        this.onReceiveCallback = onReceiveCallback;
    }

    /**
     * isRefresh 为 true 时替换原有数据，否则追加在后面；null 不添加任何行。
     */
    public void setDataChanged(List<DiscountList> data, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        if (data != null) {
            currentList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 领取成功后把该券标为已领取，库存减一并重绘。
     */
    public void notifyDataChanged(DiscountList data) {
        for (DiscountList item : currentList) {
            if (item.getId() == data.getId()) {
                item.setIs_receive(1);
                item.setStock(Math.max(0, item.getStock() - 1));
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public DiscountList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final DiscountList item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_discount"), null);
            holder = new ViewHolder();
            holder.tvDenomination = ResHelper.findViewById(convertView, "xt_tv_discount_denomination");
            holder.tvCondition = ResHelper.findViewById(convertView, "xt_tv_use_condition");
            holder.tvName = ResHelper.findViewById(convertView, "xt_tv_discount_name");
            holder.tvRange = ResHelper.findViewById(convertView, "xt_tv_discount_range");
            holder.tvValidity = ResHelper.findViewById(convertView, "xt_tv_discount_validity_period");
            holder.tvReceiveTip = ResHelper.findViewById(convertView, "xt_tv_receive_tip");
            holder.tvDraw = ResHelper.findViewById(convertView, "xt_tv_draw");
            holder.ivReceiveState = ResHelper.findViewById(convertView, "xt_iv_infinite_receive");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvDenomination.setText(item.getAmount());
        // An empty or "0" threshold shows 无门槛; threshold 50 shows 满50元可用.
        holder.tvCondition.setText(TextHelper.isEmpty(item.getThreshold()) || "0".equals(item.getThreshold()) ? "无门槛" : "满" + item.getThreshold() + "元可用");
        holder.tvName.setText(item.getName());
        holder.tvRange.setText("适用范围：" + item.getRange());
        // An expire text wins; otherwise the end time follows 有效期至 exactly as the item returns it.
        holder.tvValidity.setText(TextHelper.isNotEmpty(item.getExpire()) ? item.getExpire() : "有效期至" + item.getEndtime());
        // Stock 5 shows 剩余5张.
        holder.tvReceiveTip.setText("剩余" + item.getStock() + "张");

        // 已领取：盖章并停用按钮；已领完：停用按钮；其余可点击领取
        boolean received = item.getIs_receive() == 1;
        boolean soldOut = item.getStock() <= 0;
        // The stamp is shown only for received coupons, and its image is set again on every bind.
        holder.ivReceiveState.setVisibility(received ? View.VISIBLE : View.GONE);
        holder.ivReceiveState.setImageResource(ResHelper.getDrawableId(context, "yc_icon_discount_receive_state"));
        // Received is checked first, so a received coupon with stock 0 reads 已领取, not 已领完.
        if (received) {
            setDrawState(context, holder.tvDraw, "已领取", false);
        } else if (soldOut) {
            setDrawState(context, holder.tvDraw, "已领完", false);
        } else {
            setDrawState(context, holder.tvDraw, "领取", true);
        }
        // Set on every bind; a disabled button delivers no clicks, so only claimable coupons reach
        // the callback.
        holder.tvDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReceiveCallback != null) {
                    onReceiveCallback.accept(item);
                }
            }
        });
        return convertView;
    }

    /**
     * Label, enabled flag, text colour and background always change together: white text on
     * yc_draw_item_background6 when enabled, grey on yc_draw_item_background when disabled.
     */
    private static void setDrawState(Context context, TextView view, String text, boolean enabled) {
        view.setText(text);
        view.setEnabled(enabled);
        view.setTextColor(Color.parseColor(enabled ? "#FFFFFF" : "#8A8A8A"));
        view.setBackgroundResource(ResHelper.getDrawableId(context, enabled ? "yc_draw_item_background6" : "yc_draw_item_background"));
    }

    private static class ViewHolder {
        TextView tvDenomination;
        TextView tvCondition;
        TextView tvName;
        TextView tvRange;
        TextView tvValidity;
        TextView tvReceiveTip;
        TextView tvDraw;
        ImageView ivReceiveState;
    }
}
