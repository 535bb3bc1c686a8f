/*
 * Shows platform-coin recharge tiers in a list whose rows are either a fixed amount or a
 * custom-amount cell. setData replaces every tier at once. Each bind looks up the row's views
 * again and sets every visibility and colour from the item's is_select and is_user_define flags,
 * so a reused view carries no state over from a previous row.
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

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.RechargeQuick;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台币充值档位。is_select 为 1 的档位高亮并带角标；is_user_define 为 1 的档位显示为自定义金额格子。
 */
public class RechargeQuickAdapter extends BaseAdapter {

    private final List<RechargeQuick> currentList = new ArrayList<>();

    /**
     * Replaces the whole list rather than appending a page.
     */
    public void setData(List<RechargeQuick> data) {
        currentList.clear();
        currentList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public RechargeQuick getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        RechargeQuick item = getItem(position);
        // There is no holder, so every bind repeats the view lookups on the reused view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_wallet_quick"), null);
        }
        RelativeLayout denomination = ResHelper.findViewById(convertView, "xt_layout_denomination");
        LinearLayout fixedMoney = ResHelper.findViewById(convertView, "xt_item_fixed_money");
        TextView money = ResHelper.findViewById(convertView, "xt_text_money");
        TextView give = ResHelper.findViewById(convertView, "xt_text_give");
        TextView limit = ResHelper.findViewById(convertView, "xt_text_limit");
        TextView customMoney = ResHelper.findViewById(convertView, "xt_text_custom_money");
        ImageView tag = ResHelper.findViewById(convertView, "xt_iv_tag");

        // Both flags count as set only when equal to 1; any other value is treated as off.
        boolean selected = item.getIs_select() == 1;
        denomination.setBackgroundResource(ResHelper.getDrawableId(context,
                selected ? "yc_draw_item_background2" : "yc_draw_item_background"));
        // A selected tier changes its background, its corner tag and its text colour together.
        tag.setVisibility(selected ? View.VISIBLE : View.GONE);
        int textColor = selected ? Color.parseColor("#0FC8C8") : Color.parseColor("#F9F9F9");
        // A custom cell hides the fixed amount and shows the limit text; the fixed branch does the
        // reverse.
        if (item.getIs_user_define() == 1) {
            fixedMoney.setVisibility(View.GONE);
            customMoney.setVisibility(View.VISIBLE);
            limit.setVisibility(View.VISIBLE);
            customMoney.setTextColor(textColor);
        } else {
            fixedMoney.setVisibility(View.VISIBLE);
            customMoney.setVisibility(View.GONE);
            limit.setVisibility(View.GONE);
            // A recharge of "100" is shown as "100元".
            money.setText(String.format("%s元", item.getRecharge()));
            give.setText(String.format("%s平台币", item.getRecharge()));
            money.setTextColor(textColor);
        }
        return convertView;
    }
}
