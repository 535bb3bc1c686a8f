/*
 * Shows the coupons usable on a recharge order in a centred dialog and reports the user's choice.
 * The caller packs the list into the arguments with toBundle and sets the two callbacks, and
 * initData reads the list back into CouponAdapter. Tapping a row passes that coupon to the
 * selected callback and dismisses. The close button, back or a touch outside run the cancel
 * callback instead. The window width is a fraction of the screen width and is recomputed when the
 * orientation changes.
 */
package com.cylanex.sdk.ui.recharge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单可用优惠券列表：点选一张即回调并关闭；关闭或取消对话框表示不使用优惠券。
 */
public class RechargeCouponListDialog extends BaseDialogFragment {
    /**
     * Bundle key shared by toBundle and initData.
     */
    private static final String EXTRA_COUPON_LIST = "coupon_list";

    private final CouponAdapter adapter = new CouponAdapter();
    /**
     * Both callbacks live only in fields, not in the arguments, and every use checks them for
     * null.
     */
    private OnConsumer<RechargeOrderCouponList> onSelectedCallbacks;
    private Runnable onCancelCallbacks;

    public static Bundle toBundle(List<RechargeOrderCouponList> data) {
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because putParcelableArrayList takes that type; data must not
        // be null, or the copy throws.
        bundle.putParcelableArrayList(EXTRA_COUPON_LIST, new ArrayList<>(data));
        return bundle;
    }

    public void setOnSelectedCallbacks(OnConsumer<RechargeOrderCouponList> callbacks) {
        this.onSelectedCallbacks = callbacks;
    }

    public void setOnCancelCallbacks(Runnable callbacks) {
        this.onCancelCallbacks = callbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_recharge_coupon_list";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View rootView) {
        // dismiss() does not go through onCancel, so the cancel callback is run here explicitly
        // and fires once.
        findViewById(rootView, "iv_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled();
                dismiss();
            }
        });
        ListView listView = findViewById(rootView, "list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A selection skips the cancel callback, because dismiss() does not trigger
                // onCancel.
                if (onSelectedCallbacks != null) {
                    onSelectedCallbacks.accept(adapter.getItem(position));
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        // Sizing needs the dialog window; setDialogWindowSize returns early if no dialog exists
        // yet.
        setDialogWindowSize(getResources().getConfiguration());
        // Missing arguments or a missing list become an empty list, so the adapter never receives
        // null.
        List<RechargeOrderCouponList> data = getArguments() != null
                ? getArguments().<RechargeOrderCouponList>getParcelableArrayList(EXTRA_COUPON_LIST) : null;
        adapter.setDataChanged(data != null ? data : new ArrayList<RechargeOrderCouponList>());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelled();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void cancelled() {
        if (onCancelCallbacks != null) {
            onCancelCallbacks.run();
        }
    }

    /**
     * Width is 0.8 of the screen in portrait and 0.45 otherwise; for example, a 1080-pixel-wide
     * screen gives 864 or 486, and the height follows the content. The transparent background lets
     * the layout's own background show.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            window.setLayout((int) (DisplayHelper.getScreenWidth() * (portrait ? 0.8f : 0.45f)), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Holds its own copy of the rows; setDataChanged replaces them all and must not be given null.
     */
    private static class CouponAdapter extends BaseAdapter {

        private final List<RechargeOrderCouponList> currentList = new ArrayList<>();

        public void setDataChanged(List<RechargeOrderCouponList> dataChanged) {
            currentList.clear();
            currentList.addAll(dataChanged);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public RechargeOrderCouponList getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            RechargeOrderCouponList coupon = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the XML root's layout params are not applied; the
                // holder is stored as the tag so a recycled row skips the four lookups.
                convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_recharge_coupon"), null, false);
                holder = new ViewHolder();
                holder.amountView = ResHelper.findViewById(convertView, "xt_tv_jian");
                holder.nameView = ResHelper.findViewById(convertView, "xt_tv_voucher_name");
                holder.conditionView = ResHelper.findViewById(convertView, "xt_tv_use_condition");
                holder.checkView = ResHelper.findViewById(convertView, "xt_iv_check_tag");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // For startFee 100 and amount 10 the three lines read the currency symbol plus 10,
            // 满100减10 and 订单满100元可用.
            holder.amountView.setText(String.format("%s%s", BigDecimalHelper.getCurrencySymbol(), coupon.getAmount()));
            holder.nameView.setText(String.format("满%s减%s", coupon.getStartFee(), coupon.getAmount()));
            holder.conditionView.setText(String.format("订单满%s元可用", coupon.getStartFee()));
            // The check mark follows the coupon's own selected flag; tapping a row does not change
            // that flag.
            holder.checkView.setImageResource(ResHelper.getDrawableId(context, coupon.isSelected() ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
            return convertView;
        }

        private static class ViewHolder {
            public TextView amountView;
            public TextView nameView;
            public TextView conditionView;
            public ImageView checkView;
        }
    }
}
