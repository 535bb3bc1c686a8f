/*
 * Feeds a list of gift-pack rows to a list view from one in-memory list. setDataChanged replaces
 * or appends rows, and notifyDataChanged marks one row as claimed once a claim has succeeded.
 * getView inflates a row only when no recycled view is given, caches its child views in a
 * ViewHolder, then rebinds every field. It also builds the row's button: an unclaimed row hands
 * its item to onReceiveCallback, while a claimed row passes its key to TextHelper.plainText and
 * shows a toast when that finishes.
 */
package com.cylanex.sdk.ui.welfare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.data.model.GiftList;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏礼包：充值礼包在前、免费礼包在后；未领取的行可领取，已领取的行可复制礼包码。
 */
public class GiftListAdapter extends BaseAdapter {

    /**
     * The only row store: getCount and getItem read it, and only setDataChanged and
     * notifyDataChanged change it.
     */
    private final List<GiftList> currentList = new ArrayList<>();
    /**
     * May stay null; then tapping an unclaimed row does nothing. It is read at click time, so
     * setting it after rows are drawn still takes effect.
     */
    private OnConsumer<GiftList> onReceiveCallback;

    public void setOnReceiveCallback(OnConsumer<GiftList> onReceiveCallback) {
        this.onReceiveCallback = onReceiveCallback;
    }

    /**
     * isRefresh 为 true 时替换原有数据，否则追加在后面；null 不添加任何行。
     */
    public void setDataChanged(List<GiftList> data, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        if (data != null) {
            currentList.addAll(data);
        }
        // Redraws even when data is null, so a refresh with null data clears the rows on screen.
        notifyDataSetChanged();
    }

    /**
     * 领取成功后（礼包码已写入该行的对象）把该行标为已领取，剩余数减一并重绘。
     */
    public void notifyDataChanged(GiftList data) {
        // The argument must not be null. Only the first row with a matching id is changed; if no
        // row matches, nothing changes but the list is still redrawn.
        for (GiftList item : currentList) {
            if (item.getId() == data.getId()) {
                item.setGift_status(1);
                // Surplus is kept as text: "5" becomes "4", while "0" and unparsable text such as
                // "abc" both become "0", because toInt gives 0 and max stops it going negative.
                item.setSurplus(String.valueOf(Math.max(0, toInt(item.getSurplus()) - 1)));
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
    public GiftList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay the same for a row after setDataChanged
        // inserts or removes rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final GiftList item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null root means the inflater does not apply the row root's layout
            // params from its parent.
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_gift_list"), null);
            holder = new ViewHolder();
            holder.ivIcon = ResHelper.findViewById(convertView, "xt_iv_game_icon");
            holder.tvName = ResHelper.findViewById(convertView, "xt_tv_gift_name");
            holder.tvContent = ResHelper.findViewById(convertView, "xt_tv_content");
            holder.progress = ResHelper.findViewById(convertView, "xt_gift_progress");
            holder.tvLast = ResHelper.findViewById(convertView, "xt_gift_last");
            holder.tvReceive = ResHelper.findViewById(convertView, "xt_gift_receive");
            // Storing the holder on the view lets recycled rows skip the name-based lookups; the
            // cast below assumes every convertView was made here.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on every call, because a recycled row still shows the values of the
        // row it last displayed.
        ImageManagerImpl.with().bind(holder.ivIcon, item.getGame_icon());
        holder.tvName.setText(item.isRecharge() ? "[充值] " + item.getName() : item.getName());
        // 充值礼包显示领取条件，免费礼包显示内容
        holder.tvContent.setText(item.isRecharge() ? item.getAmount() : item.getContent());
        // Example: surplus "37" with num 120 gives 3700 / 120 = 30 after integer division, shown
        // as "剩余30%". A num of zero or less gives 0% instead of dividing by zero.
        int surplus = toInt(item.getSurplus());
        int percent = item.getNum() > 0 ? surplus * 100 / item.getNum() : 0;
        // The max is reset on every bind, so percent maps straight onto the bar.
        holder.progress.setMax(100);
        holder.progress.setProgress(percent);
        holder.tvLast.setText("剩余" + percent + "%");

        // Only status 1 counts as claimed; any other value shows the claim button.
        final boolean received = item.getGift_status() == 1;
        holder.tvReceive.setText(received ? "复制" : "领取");
        holder.tvReceive.setTextColor(Color.parseColor(received ? "#0FC8C8" : "#FFFFFF"));
        holder.tvReceive.setBackgroundResource(ResHelper.getDrawableId(context, received ? "yc_draw_item_background2" : "yc_draw_item_background6"));
        // A new listener replaces the recycled row's old one. received is fixed when the row is
        // bound, so a row shows its new state only after a redraw such as the one
        // notifyDataChanged triggers.
        holder.tvReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (received) {
                    TextHelper.plainText(item.getKey(), new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show("礼包码复制成功!");
                        }
                    });
                } else if (onReceiveCallback != null) {
                    // The callback gets this row's own object, the same instance notifyDataChanged
                    // later finds by id.
                    onReceiveCallback.accept(item);
                }
            }
        });
        return convertView;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, "", " 3" and "12.5", so each of
     * these gives 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Caches a row's child views so they are looked up once per inflated view, not once per bind.
     */
    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvContent;
        ProgressBar progress;
        TextView tvLast;
        TextView tvReceive;
    }
}
