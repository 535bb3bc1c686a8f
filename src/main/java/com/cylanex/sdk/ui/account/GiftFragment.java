/*
 * Shows a two-tab gift screen: a pager with two GiftListFragment pages, built with arguments 2 and
 * 1, sits under two clickable headers, and a toolbar's back button runs a Runnable supplied by the
 * caller. A header click moves the pager and calls setTabStyle with its index, and a page change
 * calls setTabStyle with the new position, so headers and pages stay in step. initData attaches
 * the adapter and requests the totals that fill the two count badges.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包
 */
public class GiftFragment extends BaseFragment {

    /**
     * Set through setOnBackCallback; while it is null the toolbar navigation click does nothing.
     */
    private Runnable onBackCallback;
    private LinearLayout xt_ll_expired;
    private LinearLayout xt_ll_used;
    private ViewPager viewPager;
    private TextView tvUsed;
    private TextView tvExpired;
    private TextView tvUsedCount;
    private TextView tvExpiredCount;

    public void setOnBackCallback(Runnable callback) {
        onBackCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_gift";
    }

    @Override
    protected void initView(View root) {
        MaterialToolBar toolBar = findViewById(root, "gift_toolbar");
        toolBar.setTitle("我的礼包");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        // Only two headers exist here: the used header is index 0 and the expired header is index
        // 1, matching the page order in createAdapter.
        xt_ll_expired = findViewById(root, "xt_ll_expired");
        xt_ll_used = findViewById(root, "xt_ll_used");


        tvUsed = findViewById(root, "xt_tv_used");
        tvUsedCount = findViewById(root, "xt_tv_used_count");
        tvExpired = findViewById(root, "xt_tv_expired");
        tvExpiredCount = findViewById(root, "xt_tv_expired_count");


        viewPager = findViewById(root, "gift_view_pager");
        xt_ll_used.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches pages without a smooth scroll and restyles at once; setTabStyle sets
                // both tabs on each call, so a second call from onPageSelected gives the same
                // result.
                viewPager.setCurrentItem(0, false);
                setTabStyle(0);
            }
        });
        xt_ll_expired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1, false);
                setTabStyle(1);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The position is passed unchanged; setTabStyle treats every nonzero value as the
                // second tab.
                setTabStyle(position);
            }
        });
        // Highlights the first tab before initData attaches the adapter.
        setTabStyle(0);
    }


    /**
     * Styles both tabs in one pass: 0 gives the first header and badge the highlight color and
     * second background, and any other value gives them to the second tab, so the result depends
     * only on the last argument. The title TextViews get only their selected state here, not a
     * text color.
     */
    private void setTabStyle(int type){
        tvUsedCount.setTextColor(type == 0 ? Color.parseColor("#0FC8C8") : Color.parseColor("#D0D0D0"));
        tvExpiredCount.setTextColor(type == 0 ? Color.parseColor("#D0D0D0") : Color.parseColor("#0FC8C8"));
        tvUsedCount.setBackgroundResource(
                type == 0 ? getDrawableId("yc_draw_item_background2") : getDrawableId("yc_draw_item_background"));
        tvExpiredCount.setBackgroundResource(
                type == 0 ? getDrawableId("yc_draw_item_background") : getDrawableId("yc_draw_item_background2"));
        xt_ll_used.setBackgroundResource(type == 0 ? getDrawableId("yc_draw_item_background2") : getDrawableId("yc_draw_item_background"));
        xt_ll_expired.setBackgroundResource(
                type == 0 ? getDrawableId("yc_draw_item_background") : getDrawableId("yc_draw_item_background2"));

        tvUsed.setSelected(type == 0);
        tvExpired.setSelected(type != 0);
    }



    @Override
    protected void initData() {
        // Unlike CouponFragment, no off-screen page limit is set, so the pager's own default
        // applies.
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        getGiftCount();
    }

    private FragmentPageAdapter createAdapter() {
        return new FragmentPageAdapter(getChildFragmentManager())
                .setDataChanged(new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        // Page 0 is built with 2 and page 1 with 1; this order must match the
                        // header indices used in initView and setTabStyle.
                        return GiftListFragment.with(2);
                    }
                }, new OnFragmentResult() {
                    @Override
                    public Fragment createFragment() {
                        return GiftListFragment.with(1);
                    }
                });
    }

    //获取后台总和
    private void getGiftCount() {
        // Without a token no request is sent and only the token dialog is shown.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.getMyGiftTotal, params, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                // Only code 200 touches the badges; other codes, errors and cancellations leave
                // them unchanged.
                if (result.getCode() == 200) {
                    try {
                        JSONObject object = new JSONObject(result.getData());
                        // "not_total" fills the first (used) badge and "use_total" the second
                        // (expired) badge. A badge is set only when its total is positive; a zero
                        // or missing total (optInt returns 0) leaves that badge with whatever
                        // visibility and text it already had.
                        int used = object.optInt("not_total");
                        if (used > 0) {
                            tvUsedCount.setVisibility(View.VISIBLE);
                            tvUsedCount.setText(String.valueOf(used));
                        }
                        int expired = object.optInt("use_total");
                        if (expired > 0) {
                            tvExpiredCount.setVisibility(View.VISIBLE);
                            tvExpiredCount.setText(String.valueOf(expired));
                        }
                    } catch (JSONException e) {
                        // Data that is not valid JSON is only logged; a badge set before the
                        // failure keeps its new value.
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
