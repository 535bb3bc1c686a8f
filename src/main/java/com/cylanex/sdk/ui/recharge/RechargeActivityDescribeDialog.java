/*
 * Shows a fixed, read-only explanation of a recharge promotion as a list in a dialog. initData
 * builds the entries in code and hands them to TextAdapter, which shows or hides the title, number
 * and body views for each entry. setDialogWindowSize sizes the window and the list for the current
 * orientation. It runs again on resume and on each configuration change so the dialog follows
 * rotation.
 */
package com.cylanex.sdk.ui.recharge;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.model.RechargeActivityDescribe;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivityDescribeDialog extends BaseDialogFragment {

    /**
     * Created with the dialog so initView can attach it to the list before initData fills it.
     */
    private final TextAdapter adapter = new TextAdapter();
    private ListView listView;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_recharge_activity_describe";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View rootView) {
        findViewById(rootView, "recharge_describe_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView = findViewById(rootView, "recharge_describe_list_view");
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
        List<RechargeActivityDescribe> describes = new ArrayList<>();

        describes.add(RechargeActivityDescribe.create("参与方法："));
        describes.add(RechargeActivityDescribe.create(1, "您在结算页面使用优惠券，福利币，平台币后，如果还有需要实付的部分，系统将自动弹出此活动提示，选择后可享受此活动优惠。"));
        describes.add(RechargeActivityDescribe.create(2, "您勾选后默认同意此活动方案，代表您已经知悉此活动相关规则。"));
        describes.add(RechargeActivityDescribe.create("活动规则："));
        describes.add(RechargeActivityDescribe.create(1, "此活动非长期活动，只有在上线活动的时间段才可参与，每期活动优惠数量可能有不同，请您仔细查看后决定是否参与。"));
        describes.add(RechargeActivityDescribe.create(2, "优惠计算方法：本活动将您享受过优惠券，福利币以及平台币后的实付金额，自动转化成平台币赠币，享受平台币赠币的买送活动，从而达到减少支付的目的。"));
        describes.add(RechargeActivityDescribe.create(3, "通过此方法支付后，相当于使用平台币支付，付款金额不享受其他实付活动奖励。"));
        describes.add(RechargeActivityDescribe.create(4, "此活动最终解释权归示例游戏平台官方所有，如有任何问题可联系客服咨询。"));
        // The last entry has index 0, an empty title and the example flag, so the adapter shows
        // "举例：" in place of a number and shows the body text.
        describes.add(RechargeActivityDescribe.create(0, "", "现支付金额100元，通过优惠券，福利币和平台币各优惠10元，相当于需要实付70元进行充值；您在支付页面选择勾选此活动，活动会自动替您计算您应付的平台币价格，计算后举例为35元，您支付35元即可获得对应100元道具。", true));

        adapter.setDataChanged(describes);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizing again here covers the case where no dialog existed yet during initData, since
        // setDialogWindowSize returns early without one.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Window width is 70% of the screen in portrait and 40% in landscape. The list height is half
     * of screenHeightDp in portrait and all of it in landscape, converted from dp to px. For
     * example, a 1080 px wide portrait screen with screenHeightDp 800 gives a 756 px window and a
     * 400 dp list.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            int screenWidth = DisplayHelper.getScreenWidth();
            boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            // The list is still null if this runs before initView, and then only the window is
            // sized.
            if (listView != null) {
                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                layoutParams.height = DisplayHelper.dp2px(getActivity(), portrait ? (int) (0.5f * newConfig.screenHeightDp) : newConfig.screenHeightDp);
            }
            window.setLayout((int) (screenWidth * (portrait ? 0.7f : 0.4f)), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent background means only the layout's own drawing is visible, not the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Plain list adapter over a private copy of the entries. setDataChanged replaces the whole
     * copy and asks the list to redraw.
     */
    private static class TextAdapter extends BaseAdapter {

        private final List<RechargeActivityDescribe> currentList = new ArrayList<>();

        public void setDataChanged(List<RechargeActivityDescribe> dataChanged) {
            currentList.clear();
            currentList.addAll(dataChanged);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public RechargeActivityDescribe getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            RechargeActivityDescribe describe = getItem(position);
            ViewHolder holder;
            // Each row is inflated once and its three text views are cached in a ViewHolder tag,
            // so recycled rows skip the lookups.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(ResHelper.getLayout(context, "yc_item_recharge_activity_describe"), null, false);
                holder = new ViewHolder();
                holder.titleView = ResHelper.findViewById(convertView, "recharge_activity_describe_title");
                holder.indexView = ResHelper.findViewById(convertView, "recharge_activity_describe_index");
                holder.textView = ResHelper.findViewById(convertView, "recharge_activity_describe_text");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility is set on every bind, not only on inflate, because recycled rows keep the
            // state of the entry they showed before.
            holder.titleView.setVisibility(TextHelper.isNotEmpty(describe.getTitle()) ? View.VISIBLE : View.GONE);
            holder.titleView.setText(describe.getTitle());
            // An index of -1 hides the number. Other non-example entries show it followed by "、",
            // so 2 becomes "2、".
            holder.indexView.setVisibility(describe.getIndex() != -1 ? View.VISIBLE : View.GONE);
            if (!describe.isExample()) {
                holder.indexView.setText(String.format("%s、", describe.getIndex()));
            } else {
                holder.indexView.setText("举例：");
            }

            // The body is hidden whenever a title is present, so each row is either a heading or a
            // numbered or example line.
            holder.textView.setVisibility(!TextHelper.isEmpty(describe.getTitle()) ? View.GONE : View.VISIBLE);
            holder.textView.setText(describe.getContent());
            return convertView;
        }

        private static class ViewHolder {
            public TextView titleView;
            public TextView indexView;
            public TextView textView;
        }
    }
}
