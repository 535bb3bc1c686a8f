/*
 * Lists the user's coupons, appending pages or replacing them through setDataChanged. A single
 * adapter-wide TicketType decides how every row looks. UNUSED rows get the accent colour and no
 * stamp. Any other type greys the row, lowers its alpha, and shows a used or expired stamp. Rows
 * reuse their views through a ViewHolder stored in the tag.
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
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.model.CouponList;
import com.cylanex.sdk.ui.data.model.TicketType;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券列表。已使用和已过期的券置灰，并盖上对应的印章。
 */
public class CouponListAdapter extends BaseAdapter {

    /**
     * Accumulates rows across pages; the single type field applies to all of them, so the whole
     * list is drawn in one state.
     */
    private final List<CouponList> currentList = new ArrayList<>();
    /**
     * Starts as UNUSED, so rows are coloured and unstamped until setType says otherwise.
     */
    private TicketType type = TicketType.UNUSED;

    /**
     * Restyles every row at once; the data itself is not changed.
     */
    public void setType(TicketType type) {
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * With overwrite the previous rows are dropped; otherwise the page is appended.
     */
    public void setDataChanged(List<CouponList> data, boolean overwrite) {
        // Page one with 10 rows and overwrite true leaves 10 rows, and page two with 10 rows and
        // overwrite false gives 20; null data with overwrite still empties the list.
        if (overwrite) {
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
    public CouponList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        CouponList item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Lookups happen only when a view is first inflated; recycled views take their holder
            // from the tag.
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_coupon_list"), null);
            holder = new ViewHolder();
            holder.leftContainer = ResHelper.findViewById(convertView, "coupon_left_container");
            holder.rightContainer = ResHelper.findViewById(convertView, "coupon_right_container");
            holder.amountSymbol = ResHelper.findViewById(convertView, "coupon_amount_symbol");
            holder.state = ResHelper.findViewById(convertView, "coupon_state");
            holder.name = ResHelper.findViewById(convertView, "xt_tv_coupon_name");
            holder.denomination = ResHelper.findViewById(convertView, "xt_tv_coupon_denomination");
            holder.range = ResHelper.findViewById(convertView, "xt_tv_coupon_range");
            holder.validityPeriod = ResHelper.findViewById(convertView, "xt_tv_coupon_validity_period");
            holder.useCondition = ResHelper.findViewById(convertView, "xt_tv_use_condition");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(item.getName());
        holder.denomination.setText(item.getAmount());
        holder.range.setText(String.format("适用范围：%s", item.getRange()));
        holder.validityPeriod.setText(String.format("有效期：%s至%s", item.getStartTime(), item.getEndTime()));
        // A threshold of 0 (or none) means the coupon has no minimum spend.
        boolean noThreshold = TextHelper.isEmpty(item.getThreshold()) || "0".equals(item.getThreshold());
        // Otherwise the threshold is shown as is: "50" becomes "满50元可用".
        holder.useCondition.setText(noThreshold ? "无门槛" : String.format("满%s元可用", item.getThreshold()));

        // Usability comes only from the adapter's type, not from the coupon's own start or end
        // time.
        boolean usable = type == TicketType.UNUSED;
        int amountColor = usable ? Color.parseColor("#fff67940") : Color.parseColor("#8a8a8a");
        holder.amountSymbol.setTextColor(amountColor);
        holder.denomination.setTextColor(amountColor);
        holder.useCondition.setTextColor(amountColor);
        holder.name.setTextColor(usable ? Color.parseColor("#F9F9F9") : Color.parseColor("#8a8a8a"));
        holder.leftContainer.setAlpha(usable ? 1f : 0.6f);
        holder.rightContainer.setAlpha(usable ? 1f : 0.6f);
        // Visibility is set in both branches, because a recycled view may still show the stamp
        // from an earlier state.
        if (usable) {
            holder.state.setVisibility(View.GONE);
        } else {
            holder.state.setVisibility(View.VISIBLE);
            // USED gets the used stamp; every other non-UNUSED type gets the expired stamp.
            holder.state.setImageResource(ResHelper.getDrawableId(context,
                    type == TicketType.USED ? "yc_icon_coupon_used" : "yc_icon_coupon_expired"));
        }
        return convertView;
    }

    /**
     * Caches the row's views so that binding does no view lookups.
     */
    private static class ViewHolder {
        LinearLayout leftContainer;
        LinearLayout rightContainer;
        TextView amountSymbol;
        ImageView state;
        TextView name;
        TextView denomination;
        TextView range;
        TextView validityPeriod;
        TextView useCondition;
    }
}
