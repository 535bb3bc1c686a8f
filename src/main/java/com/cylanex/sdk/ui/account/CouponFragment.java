/*
 * Shows a three-tab coupon screen: a pager holds one CouponListFragment per TicketType (unused,
 * used, expired) below a row of clickable tab headers, and a toolbar's back button runs a Runnable
 * supplied by the caller. initView finds the views and keeps headers and pager in step: a header
 * click moves the pager to its index and restyles the tabs, and a page change restyles the
 * matching header. initData then attaches the page adapter and requests the per-state coupon
 * totals, whose callback shows or hides the count badges. initData relies on the views found in
 * initView, so initView has to run first.
 */
package com.cylanex.sdk.ui.account;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.cylanex.sdk.core.widget.viewpager.OnFragmentResult;
import com.cylanex.sdk.core.widget.viewpager.ViewPager;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.TicketType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class CouponFragment extends BaseFragment {

    /**
     * Set through setOnBackCallback; while it is null the toolbar navigation click does nothing.
     */
    private Runnable onBackCallback;
    private LinearLayout xt_ll_expired;
    private LinearLayout xt_ll_used;
    private LinearLayout xt_ll_unused;
    private ViewPager viewPager;
    private TextView tvUnused;
    private TextView tvUsed;
    private TextView tvExpired;
    private TextView tvUnusedCount;
    private TextView tvUsedCount;
    private TextView tvExpiredCount;

    public void setOnBackCallback(Runnable callback) {
        onBackCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_coupon";
    }

    @Override
    protected void initView(View root) {
        MaterialToolBar toolBar = findViewById(root, "coupon_toolbar");
        toolBar.setTitle("我的优惠券");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        // The three header containers map to pager indices 0 (unused), 1 (used) and 2 (expired),
        // the same order in which createAdapter builds the pages.
        xt_ll_expired = findViewById(root, "xt_ll_expired");
        xt_ll_used = findViewById(root, "xt_ll_used");
        xt_ll_unused = findViewById(root, "xt_ll_unused");

        tvUnused = findViewById(root, "xt_tv_unused");
        tvUsed = findViewById(root, "xt_tv_used");
        tvExpired = findViewById(root, "xt_tv_expired");

        // Count badges beside each header title; only getCouponCount fills them or changes their
        // visibility.
        tvUnusedCount = findViewById(root, "xt_tv_unused_count");
        tvUsedCount = findViewById(root, "xt_tv_used_count");
        tvExpiredCount = findViewById(root, "xt_tv_expired_count");


        viewPager = findViewById(root, "coupon_view_pager");
        xt_ll_unused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to the page without a smooth scroll and restyles at once; if the page
                // change also fires onPageSelected, the second selectTab call is harmless because
                // selectTab resets every tab before highlighting one.
                viewPager.setCurrentItem(0, false);
                selectTab(tvUnused, xt_ll_unused,tvUnusedCount);
            }
        });
        xt_ll_used.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1, false);
                selectTab(tvUsed, xt_ll_used,tvUsedCount);
            }
        });
        xt_ll_expired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2, false);
                selectTab(tvExpired, xt_ll_expired,tvExpiredCount);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 map to the unused and used tabs; default covers position 2 and
                // any other value, which all highlight the expired tab.
                switch (position) {
                    case 0:
                        selectTab(tvUnused, xt_ll_unused,tvUnusedCount);
                        break;
                    case 1:
                        selectTab(tvUsed, xt_ll_used,tvUsedCount);
                        break;
                    default:
                        selectTab(tvExpired, xt_ll_expired,tvExpiredCount);
                        break;
                }
            }
        });
        // Sets the starting tab before initData attaches the adapter, so the first header is
        // highlighted from the start.
        viewPager.setCurrentItem(0, false);
        selectTab(tvUnused, xt_ll_unused,tvUnusedCount);
    }
    /**
     * Resets all three titles, badges and containers to the inactive color, the plain background
     * and no selected state, then applies the highlight color, the second background and the
     * selected state to the given title, container and badge. Because everything is reset first,
     * exactly one tab is highlighted afterwards, whatever was selected before.
     */
    private void selectTab(TextView selectText, LinearLayout selectLayout, TextView count){
        tvUnused.setTextColor(Color.parseColor("#D0D0D0"));
        tvUsed.setTextColor(Color.parseColor("#D0D0D0"));
        tvExpired.setTextColor(Color.parseColor("#D0D0D0"));
        tvUnusedCount.setTextColor(Color.parseColor("#D0D0D0"));
        tvUsedCount.setTextColor(Color.parseColor("#D0D0D0"));
        tvExpiredCount.setTextColor(Color.parseColor("#D0D0D0"));
        tvUnusedCount.setBackgroundResource(getDrawableId("yc_draw_item_background"));
        tvUsedCount.setBackgroundResource(getDrawableId("yc_draw_item_background"));
        tvExpiredCount.setBackgroundResource(getDrawableId("yc_draw_item_background"));
        xt_ll_unused.setBackgroundResource(getDrawableId("yc_draw_item_background"));
        xt_ll_used.setBackgroundResource(getDrawableId("yc_draw_item_background"));
        xt_ll_expired.setBackgroundResource(getDrawableId("yc_draw_item_background"));

        tvUnused.setSelected(false);
        tvUsed.setSelected(false);
        tvExpired.setSelected(false);


        // The three arguments should belong to the same tab; passing a title from one tab and a
        // badge from another would highlight parts of two tabs.
        selectText.setTextColor(Color.parseColor("#0FC8C8"));
        count.setTextColor(Color.parseColor("#0FC8C8"));
        count.setBackgroundResource(getDrawableId("yc_draw_item_background2"));
        selectLayout.setBackgroundResource(getDrawableId("yc_draw_item_background2"));
        selectText.setSelected(true);
    }
    @Override
    protected void initData() {
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // Asks the pager to keep as many off-screen pages as the adapter holds (three here),
        // rather than only neighbouring pages.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        getCouponCount();
    }

    private FragmentPageAdapter createAdapter() {
        // Page order UNUSED, USED, EXPIRED must stay aligned with the header indices 0, 1 and 2
        // used in initView.
        return new FragmentPageAdapter(getChildFragmentManager())
                .setDataChanged(new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return CouponListFragment.with(TicketType.UNUSED);
                    }
                }, new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return CouponListFragment.with(TicketType.USED);
                    }
                }, new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return CouponListFragment.with(TicketType.EXPIRED);
                    }
                });
    }

    //获取优惠券个数
    private void getCouponCount() {
        // Without a token no request is sent; the token dialog is shown and the badges keep their
        // layout state.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // prepare turns the raw response string into a ResultBody; onSuccess then reads its data
        // as a JSON object string.
        ClientRequest.with().post(HostConstants.getMyCouponNumber, params, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                // Only code 200 updates the badges; any other code, and errors or cancellations,
                // leave them unchanged.
                if (result.getCode() == 200) {
                    try {
                        JSONObject object = new JSONObject(result.getData());
                        // optInt yields 0 when a key is missing or not numeric, so that badge is
                        // hidden; for example {"not_total":3} shows "3" on the unused badge and
                        // hides the used and expired badges.
                        int unused = object.optInt("not_total");
                        if (unused > 0) {
                            tvUnusedCount.setVisibility(View.VISIBLE);
                            tvUnusedCount.setText(String.valueOf(unused));
                        } else {
                            tvUnusedCount.setVisibility(View.GONE);
                        }

                        int used = object.optInt("use_total");
                        if (used > 0) {
                            tvUsedCount.setVisibility(View.VISIBLE);
                            tvUsedCount.setText(String.valueOf(used));
                        } else {
                            tvUsedCount.setVisibility(View.GONE);
                        }

                        int expired = object.optInt("expire_total");
                        if (expired > 0) {
                            tvExpiredCount.setVisibility(View.VISIBLE);
                            tvExpiredCount.setText(String.valueOf(expired));
                        } else {
                            tvExpiredCount.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        // Data that is not valid JSON is only logged, and badges already updated
                        // before the failing step keep their new state.
                        LogHelper.d(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

}
