/*
 * Shows the details of one rebate activity and lets the user open an application form in place.
 * The activity arrives as a parcelled RebateActivityList in the fragment arguments, built by
 * toBundle. initView binds the text views and builds a WebView, then initData fills them, so views
 * must exist before data is applied. Status, period, distribution text and button state all follow
 * from activity_time and pid_type. The apply button swaps the main container for a hosted
 * RebateApplyFragment, and that fragment's back callback swaps them back.
 */
package com.cylanex.sdk.ui.welfare;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.content.ContextCompat;
import com.cylanex.sdk.core.util.DateHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.data.model.RebateActivityList;

import java.util.Date;

public class RebateDetailFragment extends BaseFragment {

    private LinearLayout container;
    private FrameLayout secondaryContainer;
    /**
     * Run by the toolbar navigation button. When it is unset, tapping back does nothing, so the
     * host must supply it to leave this screen.
     */
    private Runnable onBackCallbacks;

    private TextView txtActivityTitle;
    private TextView txtActivityStatus;
    private TextView txtActivityType;
    private TextView txtActivityTime;
    private TextView txtDistributionMethod;
    private TextView txtRewardSelect;
    private TextView txtRewardDes;
    private Button btnApplyRebate;
    private WebView webView;
    private FrameLayout frameWebview;

    /**
     * Shared by toBundle and initData. Both must use the same key, or initData finds no activity.
     */
    private static final String EXTRA_REBATE_DETAIL = "rebate_detail";

    /**
     * The caller passes this bundle to setArguments, and initData later reads it back through
     * getArguments.
     */
    public static Bundle toBundle(final RebateActivityList data) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_REBATE_DETAIL, data);
        return bundle;
    }

    public void setOnBackCallback(final Runnable onBackCallbacks) {
        this.onBackCallbacks = onBackCallbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_rebate_detail";
    }

    @Override
    protected void initView(View view) {
        container = findViewById(view, "rebate_detail_container");
        secondaryContainer = findViewById(view, "rebate_detail_secondary_container");

        final MaterialToolBar toolBar = findViewById(view, "rebate_detail_toolbar");
        toolBar.setTitle("活动详情");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (onBackCallbacks != null) {
                    onBackCallbacks.run();
                }
            }
        });

        txtActivityTitle = findViewById(view, "txtActivityTitle");
        txtActivityStatus = findViewById(view, "txtActivityStatus");
        txtActivityType = findViewById(view, "txtActivityType");
        txtActivityTime = findViewById(view, "txtActivityTime");
        txtDistributionMethod = findViewById(view, "txtDistributionMethod");
        txtRewardSelect = findViewById(view, "txtRewardSelect");
        txtRewardDes = findViewById(view, "txtRewardDes");
        btnApplyRebate = findViewById(view, "btnApplyRebate");
        frameWebview = findViewById(view, "frameWebview");
        // The WebView is created in code and added with match-parent width and wrap-content
        // height, so frameWebview grows with the page. getActivity() must be non-null here.
        FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//创建布局参数
        webView = new WebView(getActivity());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Setting any WebViewClient makes links open inside this view rather than being handed to
        // another app. JavaScript is on for the page loaded from getHref.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        frameWebview.addView(webView, params);
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle, so rebate is null and every view keeps
        // its layout defaults.
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final RebateActivityList rebate = bundle.getParcelable(EXTRA_REBATE_DETAIL);
        if (rebate != null) {
            // The type name is appended after a vertical bar only when present, for example
            // "Title|Type". Otherwise only the title shows.
            if (TextUtils.isEmpty(rebate.getType_name())) {
                txtActivityTitle.setText(rebate.getTitle());
            } else {
                txtActivityTitle.setText(String.format("%s|%s", rebate.getTitle(), rebate.getType_name()));
            }

            // activity_time 0 means a bounded activity whose status comes from comparing its end
            // timestamp with now. If the end cannot be parsed, endDateTime stays 0, which never
            // exceeds a parsed current time, so the second label is shown. Any non-zero value
            // skips the comparison and always shows the first label.
            if (rebate.getActivity_time() == 0) {
                Date currentDate = DateHelper.findDateByTimestamp(String.valueOf(System.currentTimeMillis()));
                long currentDateTime = 0;
                if (currentDate != null) {
                    currentDateTime = currentDate.getTime();
                }
                Date endDate = DateHelper.findDateByTimestamp(rebate.getEndtime());
                long endDateTime = 0;
                if (endDate != null) {
                    endDateTime = endDate.getTime();
                }
                if (endDateTime > currentDateTime) {
                    txtActivityStatus.setText("进行中");
                } else {
                    txtActivityStatus.setText("已结束");
                }
            } else {
                txtActivityStatus.setText("进行中");
            }
            setSpannableStringBuilder(txtActivityType, "活动类型：" + rebate.getType_name());
            // The same activity_time test picks between a "start-end" date range in yyyy-MM-dd
            // form and the fixed permanent label.
            if (rebate.getActivity_time() == 0) {
                String startDate = DateHelper.formatDate(DateHelper.findDateByTimestamp(rebate.getStarttime()), "yyyy-MM-dd");
                String endDate = DateHelper.formatDate(DateHelper.findDateByTimestamp(rebate.getEndtime()), "yyyy-MM-dd");
                setSpannableStringBuilder(txtActivityTime, "活动时间：" + startDate + "-" + endDate);
            } else {
                setSpannableStringBuilder(txtActivityTime, "活动时间：永久");
            }
            // pid_type 0 selects the apply-based distribution text. Any other value selects
            // automatic distribution, and the button block below uses the same split.
            if (rebate.getPid_type() == 0) {
                setSpannableStringBuilder(txtDistributionMethod, "发放方式：申请发放");
            } else {
                setSpannableStringBuilder(txtDistributionMethod, "发放方式：自动发放");
            }
            setSpannableStringBuilder(txtRewardSelect, "奖励选择：" + rebate.getReward_type_name());
            txtRewardDes.setText(rebate.getActivity_description());
            webView.loadUrl(rebate.getHref());
            // Only pid_type 0 leaves the button enabled. Otherwise it is disabled, so taps never
            // reach the click listener set below.
            if (rebate.getPid_type() == 0) {
                btnApplyRebate.setEnabled(true);
                btnApplyRebate.setText("申请返利");
                btnApplyRebate.setBackground(ContextCompat.getDrawable(getActivity(), ResHelper.getDrawableId(getActivity(), "yc_draw_item_background6")));
            } else {
                btnApplyRebate.setEnabled(false);
                btnApplyRebate.setText("自动返利");
                btnApplyRebate.setBackground(ContextCompat.getDrawable(getActivity(), ResHelper.getDrawableId(getActivity(), "yc_draw_item_background")));
            }
        }

        btnApplyRebate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRebateApply(rebate);
            }
        });
    }

    /**
     * Tints everything from index 5 onward. Each caller's prefix, such as "活动类型：", is exactly five
     * characters (four ideographs plus a full-width colon), so only the value is colored. str must
     * have at least five characters, or setSpan throws.
     */
    private void setSpannableStringBuilder(TextView txtView, String str) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#f9f9f9"));
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end would also take the color.
        spannableStringBuilder.setSpan(span, 5, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        txtView.setText(spannableStringBuilder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This guard skips lifecycle calls that arrive before initView has assigned webView.
        if (webView != null) {
            webView.onResume();
            // pauseTimers and resumeTimers act on all WebViews in the process, not just this one.
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.clearHistory();
            // History and disk cache are cleared before destroy, so a later initView starts from a
            // fresh WebView with nothing carried over.
            webView.clearCache(true);
            webView.destroy();
        }
    }

    /**
     * Hides the detail container and hosts RebateApplyFragment in the secondary container, passing
     * the same rebate on. commitAllowingStateLoss lets the transaction run even after state is
     * saved, but such a transaction is not restored later.
     */
    private void startRebateApply(final RebateActivityList rebate) {
        container.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final RebateApplyFragment fragment = new RebateApplyFragment();
        fragment.setArguments(RebateApplyFragment.toBundle(rebate));
        getChildFragmentManager().beginTransaction().replace(secondaryContainer.getId(), fragment).commitAllowingStateLoss();
        // The callback is attached after the commit call. This works because the transaction is
        // only queued, so the fragment's views are not built yet.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                // Removing the fragment and clearing the container's views leaves it empty for the
                // next apply tap.
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                secondaryContainer.removeAllViews();
            }
        });
    }
}
