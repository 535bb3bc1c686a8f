/*
 * Shows a four-tab screen with coupon, gift, rebate-activity and trade lists. Each tab is a page
 * of a ViewPager, and tapping a tab or swiping a page applies the same highlight to the tab
 * layouts and labels. The gift list and rebate list hand picked items back to this fragment. The
 * fragment then hides the main container and shows a detail or apply fragment in a secondary
 * container until that fragment's back callback undoes the swap. When data is first loaded, a
 * token-authenticated request fetches per-tab counts that drive the number badges and dots.
 */
package com.cylanex.sdk.ui.welfare;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.cylanex.sdk.core.widget.viewpager.OnFragmentResult;
import com.cylanex.sdk.core.widget.viewpager.ViewPager;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.GiftList;
import com.cylanex.sdk.ui.data.model.RebateActivityList;
import com.cylanex.sdk.ui.data.model.WelfareCount;

import java.util.HashMap;
import java.util.Map;

/** 福利中心 */
public class WelfareFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Tab bar whose top padding is recomputed on every orientation change so it clears the status
     * bar in portrait.
     */
    private LinearLayout navTabContainer;
    private FrameLayout rootView;
    private ViewPager viewPager;
    /**
     * Main content that is hidden while a secondary page is open and made visible again by each
     * back callback.
     */
    private LinearLayout container;
    /**
     * Hosts at most one detail or apply fragment at a time, because every open goes through a
     * replace on this container's id.
     */
    private FrameLayout secondaryContainer;
    /**
     * Dot indicators driven by the received counts from the welfare count request; visibility
     * stays as the layout sets it until that request succeeds.
     */
    private ImageView xtIvCouponDot;
    private ImageView xtIvActiveDot;
    private ImageView xtIvGiftDot;
    private RelativeLayout layoutDiscount, layoutGift, layoutActive, layoutTransaction;
    private TextView tvDiscount, tvGift, tvActive, tvTransaction;
    /**
     * Count labels that are shown with the number only when the matching total is above zero, and
     * hidden otherwise.
     */
    private TextView tvDiscountNum, tvGiftNum, tvActiveNum, tvTransactionNum;

    @Override
    protected String getLayoutResName() {
        // The layout is named by its resource name rather than an R constant, and all views below
        // are looked up by string id in the same way.
        return "yc_fragment_welfare";
    }

    @Override
    protected void initView(View v) {
        navTabContainer = findViewById(v, "xt_layout_bar");
        rootView = findViewById(v, "welfare_root");
        container = findViewById(v, "welfare_container");
        secondaryContainer = findViewById(v, "welfare_secondary_container");
        //初始化控件
        layoutDiscount = findViewById(v, "xt_layout_discount");
        tvDiscount = findViewById(v, "xt_tv_discount");
        tvDiscountNum = findViewById(v, "xt_tv_discount_count");
        layoutGift = findViewById(v, "xt_layout_gift");
        tvGift = findViewById(v, "xt_tv_gift");
        tvGiftNum = findViewById(v, "xt_tv_gift_count");
        layoutActive = findViewById(v, "xt_layout_active");
        tvActive = findViewById(v, "xt_tv_active");
        tvActiveNum = findViewById(v, "xt_tv_active_count");
        layoutTransaction = findViewById(v, "xt_layout_transaction");
        tvTransaction = findViewById(v, "xt_tv_transaction");
        tvTransactionNum = findViewById(v, "xt_tv_transaction_count");
        xtIvCouponDot = findViewById(v, "xt_iv_coupon_dot");
        xtIvActiveDot = findViewById(v, "xt_iv_active_dot");
        xtIvGiftDot = findViewById(v, "xt_iv_gift_dot");
        // All four tab layouts share this fragment's onClick, which tells them apart by resource
        // id.
        layoutDiscount.setOnClickListener(this);
        layoutGift.setOnClickListener(this);
        layoutActive.setOnClickListener(this);
        layoutTransaction.setOnClickListener(this);
        //设置ViewPager
        viewPager = findViewById(v, "welfare_view_pager");
        // Keeps the highlight in step with swipes, so a page reached by dragging marks the same
        // tab as a click would.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                TextView tabText = findViewByPosition(position);
                RelativeLayout tabLayout = findLayoutByPosition(position);
                setTabStyle(tabLayout, layoutDiscount, layoutGift, layoutActive, layoutTransaction);
                setTabTextStyle(tabText, tvDiscount, tvGift, tvActive, tvTransaction);
            }
        });
    }

    @Override
    protected void initData() {
        // Applies the padding for the configuration current at load time; later changes arrive
        // through onConfigurationChanged.
        setNavTabContainerPadding(getResources().getConfiguration());
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // The limit equals the page count, so every page is kept alive and is not rebuilt when the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(adapter.getCount());//缓存的fragment个数
        // Marks the first tab as selected to match the pager's first page before any click or
        // swipe.
        setTabStyle(layoutDiscount, layoutDiscount, layoutGift, layoutActive, layoutTransaction);
        setTabTextStyle(tvDiscount, tvDiscount, tvGift, tvActive, tvTransaction);
        getWelfareCount();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the top padding after rotation, because the status bar offset differs between
        // orientations.
        super.onConfigurationChanged(newConfig);
        setNavTabContainerPadding(newConfig);
    }

    private void setNavTabContainerPadding(Configuration newConfig) {
        if (navTabContainer != null) {
            int statusBarHeight = 0;
            // In portrait the top padding is the status bar height. In any other orientation it is
            // a fixed 10 pixels, since setPaddingRelative takes pixel values.
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                statusBarHeight = DisplayHelper.getStatusBarHeight(getActivity());
            }else{
                statusBarHeight = 10;
            }
            // Only the top padding is replaced; the start, end and bottom padding are read back
            // and kept.
            navTabContainer.setPaddingRelative(navTabContainer.getPaddingStart(), statusBarHeight, navTabContainer.getPaddingEnd(), navTabContainer.getPaddingBottom());
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch styles the chosen tab and label and then jumps straight to its page without
        // animation. The page indexes 0 to 3 must match the order of the pages in createAdapter.
        if (v.getId() == ResHelper.getId(getActivity(), "xt_layout_discount")) { //优惠券
            setTabStyle(layoutDiscount, layoutDiscount, layoutGift, layoutActive, layoutTransaction);
            setTabTextStyle(tvDiscount, tvDiscount, tvGift, tvActive, tvTransaction);
            viewPager.setCurrentItem(0, false);
        } else if (v.getId() == ResHelper.getId(getActivity(), "xt_layout_gift")) { //游戏礼包
            setTabStyle(layoutGift, layoutDiscount, layoutGift, layoutActive, layoutTransaction);
            setTabTextStyle(tvGift, tvDiscount, tvGift, tvActive, tvTransaction);
            viewPager.setCurrentItem(1, false);
        } else if (v.getId() == ResHelper.getId(getActivity(), "xt_layout_active")) {  //返利活动
            setTabStyle(layoutActive, layoutDiscount, layoutGift, layoutActive, layoutTransaction);
            setTabTextStyle(tvActive, tvDiscount, tvGift, tvActive, tvTransaction);
            viewPager.setCurrentItem(2, false);
        } else if (v.getId() == ResHelper.getId(getActivity(), "xt_layout_transaction")) { //交易
            setTabStyle(layoutTransaction, layoutDiscount, layoutGift, layoutActive, layoutTransaction);
            setTabTextStyle(tvTransaction, tvDiscount, tvGift, tvActive, tvTransaction);
            viewPager.setCurrentItem(3, false);
        }
    }

    /**
     * Maps a page index to its tab layout; 0 and any index outside 1 to 3 fall back to the
     * discount tab.
     */
    private RelativeLayout findLayoutByPosition(int position) {
        RelativeLayout layout = layoutDiscount;
        switch (position){
            case 1: layout = layoutGift;break;
            case 2: layout = layoutActive;break;
            case 3: layout = layoutTransaction;break;
        }
        return layout;
    }

    /**
     * Text counterpart of findLayoutByPosition, with the same fallback to the discount label for 0
     * or an unknown index.
     */
    private TextView findViewByPosition(int position) {
        TextView text = tvDiscount;
        switch (position){
            case 1: text = tvGift;break;
            case 2: text = tvActive;break;
            case 3: text = tvTransaction;break;
        }
        return text;
    }

    /**
     * Matches tabs by view id, so the tabs need distinct ids, and a selectedView outside the list
     * leaves every tab unselected. For example, passing layoutGift gives it the second background
     * and gives the other three the first.
     */
    private void setTabStyle(View selectedView, View... views){
        for (View view : views){
            boolean isSelected = view.getId() == selectedView.getId();
            int bgResId = 0;
            if(isSelected){
                bgResId = ResHelper.getDrawableId(getActivity(), "yc_draw_item_background2");
            }else{
                bgResId = ResHelper.getDrawableId(getActivity(), "yc_draw_item_background");
            }
            view.setBackgroundResource(bgResId);
            view.setSelected(isSelected);
        }
    }

    /**
     * Uses the same id matching for labels: the selected label gets the first color and every
     * other label the second, with the selected flag updated to match.
     */
    private void setTabTextStyle(TextView selectView, TextView... views){
        for (TextView view : views){
            boolean isSelected = view.getId() == selectView.getId();
            String color = "";
            if(isSelected){
                color = "#0FC8C8";
            }else {
                color = "#F9F9F9";
            }
            view.setTextColor(Color.parseColor(color));
            view.setSelected(isSelected);
        }
    }

    /**
     * The order of the four page factories sets the page indexes: discount 0, gift 1, activity 2,
     * trade 3. The gift and activity pages are wired to the detail and apply handlers below as
     * they are created.
     */
    private FragmentPageAdapter createAdapter() {
        return new FragmentPageAdapter(getChildFragmentManager())
        .setDataChanged(
        new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                return new DiscountListFragment();
            }
        },
        new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                GameGiftListFragment fragment = new GameGiftListFragment();
                // Opens the gift detail in the secondary container when an item is picked in the
                // gift list.
                fragment.setOnGiftDetailCallbacks(new OnConsumer<GiftList>(){
                    @Override
                    public void accept(GiftList data) {
                        showGiftDetail(data);
                    }
                });
                return fragment;
            }
        },
        new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                ActivityListFragment fragment = new ActivityListFragment();
                // The activity list has two entry points, apply and detail, and each one opens its
                // own secondary fragment.
                fragment.setOnRebateApplyCallbacks(new OnConsumer<RebateActivityList>(){
                    @Override
                    public void accept(RebateActivityList data) {
                        rebateActivityApply(data);
                    }
                });
                fragment.setOnRebateDetailCallbacks(new OnConsumer<RebateActivityList>(){
                    @Override
                    public void accept(RebateActivityList data) {
                        showRebateDetail(data);
                    }
                });
                return fragment;
            }
        },
        new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                return new TradeListFragment();
            }
        });
    }

    /**
     * Swaps the main container for a gift detail page. The secondary container is cleared of stray
     * views before the child fragment replaces whatever was there. commitAllowingStateLoss lets
     * the commit go through even after state has been saved, at the cost of the change possibly
     * not being restored.
     */
    private void showGiftDetail(final GiftList data){
        container.setVisibility(View.GONE);
        secondaryContainer.removeAllViews();
        secondaryContainer.setVisibility(View.VISIBLE);
        final GameGiftDetailFragment fragment = new GameGiftDetailFragment();
        fragment.setArguments(GameGiftDetailFragment.toBundle(data));
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        // The back callback reverses the swap: it shows the main content, hides and empties the
        // secondary container, and removes this fragment instance.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });
    }

    /**
     * Opens a rebate detail page in the same way as the gift detail. Unlike the gift path, it
     * clears no views before the replace and relies on the replace itself to drop the previous
     * fragment.
     */
    private void showRebateDetail(final RebateActivityList data) {
        container.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);
        final RebateDetailFragment fragment = new RebateDetailFragment();
        fragment.setArguments(RebateDetailFragment.toBundle(data));
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        // Captures this fragment instance, so the remove takes out exactly the page that was
        // opened.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });

    }

    /**
     * Opens the rebate apply page for the chosen activity using the same hide, replace and restore
     * pattern as the detail pages.
     */
    private void rebateActivityApply(final RebateActivityList data) {
        container.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);
        final RebateApplyFragment fragment = new RebateApplyFragment();
        fragment.setArguments(RebateApplyFragment.toBundle(data));
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });
    }

    /**
     * Without a token, no request is sent and the token dialog is shown instead, so the badges
     * keep their layout state.
     */
    private void getWelfareCount(){
        String token = AccountManager.with().getToken();
        if(TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The prepare step parses the raw response string into a ResultBody before onSuccess
        // receives it.
        ClientRequest.with().post(HostConstants.getWelfareCount, params,
            new Callback.PrepareCallback<String, ResultBody<WelfareCount>>() {
                @Override
                public ResultBody<WelfareCount> prepare(String response) throws Throwable {
                    return WelfareCount.format(response);
                }
                @Override
                public void onSuccess(ResultBody<WelfareCount> result) {
                    // A non-200 code shows the server message as a toast and leaves every badge
                    // unchanged.
                    if (result.getCode() != 200) {
                        ToastHelper.show(result.getMsg());
                        return;
                    }
                    WelfareCount data = result.getData();
                    // For example, a discount total of 3 shows "3" and a total of 0 hides the
                    // label; the gift, activity and trade totals follow the same rule.
                    if(data.getDiscountTotalCount()>0){
                        tvDiscountNum.setVisibility(View.VISIBLE);
                        tvDiscountNum.setText(String.valueOf(data.getDiscountTotalCount()));
                    }else{
                        tvDiscountNum.setVisibility(View.GONE);
                    }
                    // The coupon dot appears for any received count above zero.
                    if(data.getDiscountReceivedCount()>0){
                        xtIvCouponDot.setVisibility(View.VISIBLE);
                    }else{
                        xtIvCouponDot.setVisibility(View.GONE);
                    }
                    if(data.getGiftTotalCount()>0){
                        tvGiftNum.setVisibility(View.VISIBLE);
                        tvGiftNum.setText(String.valueOf(data.getGiftTotalCount()));
                    }else{
                        tvGiftNum.setVisibility(View.GONE);
                    }
                    // The gift dot appears only when the received count is exactly 1; for example,
                    // a count of 0 or 2 hides it.
                    if(1==data.getGiftReceivedCount()){
                        xtIvGiftDot.setVisibility(View.VISIBLE);
                    }else{
                        xtIvGiftDot.setVisibility(View.GONE);
                    }
                    if(data.getActivityTotalCount()>0){
                        tvActiveNum.setVisibility(View.VISIBLE);
                        tvActiveNum.setText(String.valueOf(data.getActivityTotalCount()));
                    }else{
                        tvActiveNum.setVisibility(View.GONE);
                    }
                    if(data.getTradeTotalCount()>0){
                        tvTransactionNum.setVisibility(View.VISIBLE);
                        tvTransactionNum.setText(String.valueOf(data.getTradeTotalCount()));
                    }else{
                        tvTransactionNum.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failures and cancellations are only logged, so the badges keep whatever
                    // state they already had.
                    LogHelper.d("获取福利Tab数量异常：" + (ex != null ? ex.getMessage() : ""));
                }
                @Override
                public void onCancelled(Callback.CancelledException ex) {
                    LogHelper.d("获取福利Tab数量异常：" + (ex != null ? ex.getMessage() : ""));
                }
            }
        );
    }
}
