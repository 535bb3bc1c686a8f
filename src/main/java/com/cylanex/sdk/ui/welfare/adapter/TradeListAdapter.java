/*
 * Shows trade listings from one in-memory list. setDataChanged replaces or appends rows and
 * redraws. getView inflates a row layout only when it is not given a recycled view, keeps its
 * child views in a ViewHolder stored as the view's tag, and then binds the icon, game name,
 * server, title, price and creation time of the item at that position.
 */
package com.cylanex.sdk.ui.welfare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.GameTradeList;

import java.util.ArrayList;
import java.util.List;

/**
 * 小号交易：在售商品的游戏、区服、标题、价格与上架时间。
 */
public class TradeListAdapter extends BaseAdapter {

    /**
     * The only row store; getCount and getItem read it, and only setDataChanged changes it.
     */
    private final List<GameTradeList> currentList = new ArrayList<>();

    /**
     * isRefresh 为 true 时替换原有数据，否则追加在后面；null 不添加任何行。
     */
    public void setDataChanged(List<GameTradeList> data, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        if (data != null) {
            currentList.addAll(data);
        }
        // Redraws even when data is null, so a refresh with null data empties the list on screen.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameTradeList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not stay with its listing once rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        GameTradeList item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // With a null root, the inflater leaves out the layout params the row root would take
            // from a parent.
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_trade_list"), null);
            holder = new ViewHolder();
            holder.ivIcon = ResHelper.findViewById(convertView, "xt_image_recommend");
            holder.tvGameName = ResHelper.findViewById(convertView, "xt_tv_game_name");
            holder.tvServer = ResHelper.findViewById(convertView, "xt_tv_server");
            holder.tvSynopsis = ResHelper.findViewById(convertView, "xt_tv_synopsis");
            holder.tvPrice = ResHelper.findViewById(convertView, "xt_tv_price");
            holder.tvTime = ResHelper.findViewById(convertView, "xt_tv_time");
            // The tag carries the holder to later calls, where the cast below assumes every
            // recycled view came from this method.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageManagerImpl.with().bind(holder.ivIcon, item.getIcon());
        holder.tvGameName.setText(item.getGameName());
        // String concatenation turns a null server name into "区服：null", and a null price into
        // "¥null" below.
        holder.tvServer.setText("区服：" + item.getServerName());
        holder.tvSynopsis.setText(item.getTitle());
        holder.tvPrice.setText("¥" + item.getPrice());
        // The time is shown exactly as received, with no date formatting.
        holder.tvTime.setText(item.getCreateTime());
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvGameName;
        TextView tvServer;
        TextView tvSynopsis;
        TextView tvPrice;
        TextView tvTime;
    }
}
