/*
 * Binds rebate activities to rows: the title with its type name, the time span, whether the
 * activity is running, and an apply button. Rows come from setDataChanged, and the page registers
 * one callback that receives the activity whose button was tapped. Status is computed from the
 * clock at bind time, so the same row can change on a redraw.
 */
package com.cylanex.sdk.ui.welfare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.DateHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.model.RebateActivityList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 返利活动：标题、时间与状态；只有申请发放（pid_type 为 0）的活动可点“申请”。
 */
public class ActivityListAdapter extends BaseAdapter {

    private final List<RebateActivityList> currentList = new ArrayList<>();
    /**
     * Read at click time, so setting it after rows are drawn still takes effect.
     */
    private OnConsumer<RebateActivityList> onRebateApplyCallbacks;

    public void setOnRebateApplyCallbacks(OnConsumer<RebateActivityList> onRebateApplyCallbacks) {
        this.onRebateApplyCallbacks = onRebateApplyCallbacks;
    }

    /**
     * isRefresh 为 true 时替换原有数据，否则追加在后面；null 不添加任何行。
     */
    public void setDataChanged(List<RebateActivityList> data, boolean isRefresh) {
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
    public RebateActivityList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final RebateActivityList item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_activity_list"), null);
            holder = new ViewHolder();
            holder.tvTitle = ResHelper.findViewById(convertView, "txtActivityTitle");
            holder.tvTime = ResHelper.findViewById(convertView, "txtActivityTime");
            holder.tvStatus = ResHelper.findViewById(convertView, "txtActivityStatus");
            holder.tvApply = ResHelper.findViewById(convertView, "txtApplyType");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Title A with type name B shows A|B; an empty type name shows just A.
        holder.tvTitle.setText(TextHelper.isEmpty(item.getType_name()) ? item.getTitle()
                : item.getTitle() + "|" + item.getType_name());
        // activity_time 为 0 时有起止时间，否则长期有效
        if (item.getActivity_time() == 0) {
            // Only the end date sets the status: an end in the future reads 进行中, and an end in the
            // past or no end date reads 已结束.
            Date end = DateHelper.findDateByTimestamp(item.getEndtime());
            holder.tvTime.setText("活动时间：" + DateHelper.formatDate(DateHelper.findDateByTimestamp(item.getStarttime()), "yyyy-MM-dd")
                    + "-" + DateHelper.formatDate(end, "yyyy-MM-dd"));
            holder.tvStatus.setText(end != null && end.getTime() > System.currentTimeMillis() ? "进行中" : "已结束");
        } else {
            holder.tvTime.setText("活动时间：永久");
            holder.tvStatus.setText("进行中");
        }

        // pid_type 0 enables the button as 申请; any other value disables it and labels it 自动发放.
        boolean apply = item.getPid_type() == 0;
        holder.tvApply.setText(apply ? "申请" : "自动发放");
        holder.tvApply.setEnabled(apply);
        holder.tvApply.setTextColor(Color.parseColor(apply ? "#FFFFFF" : "#8A8A8A"));
        holder.tvApply.setBackgroundResource(ResHelper.getDrawableId(context, apply ? "yc_draw_item_background6" : "yc_draw_item_background"));
        // A listener is set on every bind, replacing the one from the row's previous item. A
        // disabled view does not deliver clicks, so only rows with pid_type 0 reach the callback.
        holder.tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRebateApplyCallbacks != null) {
                    onRebateApplyCallbacks.accept(item);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvStatus;
        TextView tvApply;
    }
}
