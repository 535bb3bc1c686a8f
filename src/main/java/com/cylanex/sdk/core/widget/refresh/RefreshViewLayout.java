/*
 * Lays out the content child at a vertical offset, with the header directly above it and the
 * footer directly below, so a drag moves all three together. Interception starts a drag only when
 * the content cannot scroll further in the pull direction. Each move changes the offset by half
 * the finger distance. On release the layout either enters a refreshing or loading state and calls
 * the listener, or springs back to zero. That state holds until the host calls finish, which ends
 * the matching state, returns to zero and refreshes the no-more-data footer. No new drag starts
 * while a state is active.
 */
package com.cylanex.sdk.core.widget.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wraps one scrollable child (from XML) with a pull-down header and a pull-up footer, both
 * inflated here by name. The child stays in the hierarchy, so the host still finds it by id.
 */
public class RefreshViewLayout extends ViewGroup implements RefreshLayout {
    /**
     * At most one of refreshing or loading is active at a time. While either holds,
     * onInterceptTouchEvent returns false, so no new pull begins.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private View contentView;
    private View headerView;
    private View footerView;
    private ImageView headerArrow;
    private ImageView headerProgress;
    private TextView headerTitle;
    private TextView headerUpdate;
    private ImageView footerLoading;
    private TextView footerTip;
    private View footerStartLine;
    private View footerEndLine;

    private OnRefreshLoadMoreListener listener;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private int state = STATE_NONE;

    /**
     * Positive while the header is pulled out, negative while the footer is.
     */
    private int offset;
    /**
     * downY marks where the gesture began and decides the pull direction against the touch slop.
     * lastY holds the previous move, so each move adds only its own distance.
     */
    private float downY;
    private float lastY;
    private boolean dragging;
    private final int touchSlop;
    /**
     * The one offset animation that may be running. Starting another animation, or closing,
     * cancels it first, so two animators never write offset at once.
     */
    private ValueAnimator animator;

    public RefreshViewLayout(Context context) {
        this(context, null);
    }

    public RefreshViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RefreshViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first XML child becomes the content. The header and footer are added after it,
        // so they are never taken for the content. With no child, contentView stays null and no
        // drag is ever intercepted.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against this layout but not attached, so the layout params of the XML root are
        // kept; both views are then added explicitly.
        headerView = inflater.inflate(ResHelper.getLayout(context, "yc_widget_refresh_header"), this, false);
        footerView = inflater.inflate(ResHelper.getLayout(context, "yc_widget_refresh_footer"), this, false);
        addView(headerView);
        addView(footerView);
        headerArrow = ResHelper.findViewById(headerView, "refresh_header_arrow");
        headerProgress = ResHelper.findViewById(headerView, "refresh_header_progress");
        headerTitle = ResHelper.findViewById(headerView, "refresh_header_title");
        headerUpdate = ResHelper.findViewById(headerView, "refresh_header_update");
        footerLoading = ResHelper.findViewById(footerView, "refresh_footer_loading");
        footerTip = ResHelper.findViewById(footerView, "refresh_footer_tip");
        footerStartLine = ResHelper.findViewById(footerView, "refresh_footer_start_line");
        footerEndLine = ResHelper.findViewById(footerView, "refresh_footer_end_line");
        updateHeader();
        updateFooter();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content always fills this layout exactly. The header and footer keep their XML
            // height, and their measured heights become the pull thresholds.
            if (child == contentView) {
                child.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                child.measure(exactWidth, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (contentView != null) {
            // Example: with offset 120 and a 100px header, the content spans 120 to height+120,
            // the header spans 20 to 120, and the footer sits below the bottom edge, out of sight.
            contentView.layout(0, offset, width, height + offset);
        }
        if (headerView != null) {
            headerView.layout(0, offset - headerView.getMeasuredHeight(), width, offset);
        }
        if (footerView != null) {
            footerView.layout(0, height + offset, width, height + offset + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (contentView == null || state != STATE_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A pull down counts only at the top of the content, and a pull up only at its
                // bottom with load-more on; otherwise the content keeps the gesture. Once dragging
                // is set, it stays set until the up or cancel in onTouchEvent.
                if (dy > touchSlop && !contentView.canScrollVertically(-1)) {
                    dragging = true;
                } else if (dy < -touchSlop && enableLoadMore && !contentView.canScrollVertically(1)) {
                    dragging = true;
                }
                // Updated here so the first move in onTouchEvent measures from the point where the
                // drag was intercepted.
                lastY = ev.getY();
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Accepting the down lets later moves of the gesture reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Half the finger distance, limited to twice the header or footer height.
                    int next = offset + (int) ((event.getY() - lastY) / 2);
                    lastY = event.getY();
                    // Example: with a 100px header and a 60px footer, the offset is clamped to
                    // -120..200, and a 40px finger move adds 20. With load-more off, an upward
                    // pull stops at 0.
                    int maxUp = enableLoadMore ? footerHeight() * 2 : 0;
                    setOffset(Math.max(-maxUp, Math.min(headerHeight() * 2, next)));
                    updateHeader();
                    updateFooter();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    private void onRelease() {
        // Releasing at or past one header height starts a refresh and parks the header fully
        // shown; with a 100px header, offset 130 animates to 100. Past one footer height, loading
        // starts only when load-more is on and more data exists. Otherwise the layout springs back
        // to zero.
        if (offset >= headerHeight()) {
            state = STATE_REFRESHING;
            updateHeader();
            animateOffset(headerHeight());
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (offset <= -footerHeight() && enableLoadMore && !noMoreData) {
            state = STATE_LOADING;
            updateFooter();
            animateOffset(-footerHeight());
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else {
            animateOffset(0);
        }
    }

    private int headerHeight() {
        // The minimum of 1 keeps an unmeasured header from making offset 0 count as pulled far
        // enough.
        return headerView == null ? 0 : Math.max(headerView.getMeasuredHeight(), 1);
    }

    private int footerHeight() {
        return footerView == null ? 0 : Math.max(footerView.getMeasuredHeight(), 1);
    }

    private void setOffset(int value) {
        // The offset takes effect only through onLayout, so each change requests a new layout.
        offset = value;
        requestLayout();
    }

    private void animateOffset(int target) {
        if (animator != null) {
            animator.cancel();
        }
        // Animates from wherever the offset is now, over 250 ms, with a layout on each frame.
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Drops any state and snaps to zero without animation.
     */
    private void closeNow() {
        if (animator != null) {
            animator.cancel();
        }
        state = STATE_NONE;
        setOffset(0);
        updateHeader();
        updateFooter();
    }

    private void updateHeader() {
        if (headerTitle == null) {
            return;
        }
        boolean refreshing = state == STATE_REFRESHING;
        headerArrow.setVisibility(refreshing ? GONE : VISIBLE);
        headerProgress.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) {
            headerTitle.setText("正在刷新…");
            // The spin starts only once; later header updates during the same refresh leave the
            // running animation alone.
            if (headerProgress.getAnimation() == null) {
                headerProgress.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        ResHelper.getAnim(getContext(), "yc_loading_progress_anim")));
            }
        } else {
            headerProgress.clearAnimation();
            // Uses the same threshold as onRelease, so the text says "release" exactly when a
            // release would start a refresh.
            boolean release = offset >= headerHeight();
            headerArrow.setRotation(release ? 180 : 0);
            headerTitle.setText(release ? "释放立即刷新" : "下拉刷新");
        }
    }

    private void updateFooter() {
        if (footerTip == null) {
            return;
        }
        boolean loading = state == STATE_LOADING;
        footerLoading.setVisibility(loading ? VISIBLE : GONE);
        // The side lines appear only together with the no-more-data text.
        footerStartLine.setVisibility(noMoreData ? VISIBLE : GONE);
        footerEndLine.setVisibility(noMoreData ? VISIBLE : GONE);
        if (loading) {
            footerTip.setText("正在加载…");
            if (footerLoading.getAnimation() == null) {
                footerLoading.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        ResHelper.getAnim(getContext(), "yc_loading_progress_anim")));
            }
        } else {
            footerLoading.clearAnimation();
            if (noMoreData) {
                footerTip.setText("没有更多数据了");
            } else {
                footerTip.setText(offset <= -footerHeight() ? "释放立即加载" : "上拉加载更多");
            }
        }
    }

    /**
     * Ends whatever the state started. {@code noMoreData} is true when the page came back empty:
     * it stops further load-more until a refresh or first load brings a non-empty page.
     */
    public void finish(ViewRefreshState viewRefreshState, boolean noMoreData) {
        // A LoadMore finish can only set the flag, never clear it; the other states overwrite it
        // either way. For example, finish(LoadMore, false) after an earlier empty page leaves the
        // flag true.
        if (viewRefreshState != ViewRefreshState.LoadMore || noMoreData) {
            this.noMoreData = noMoreData;
        }
        finish(viewRefreshState);
        // The extra footer update covers Refresh, whose finish path updates only the header.
        updateFooter();
    }

    /**
     * Ends the state after an error or cancel; the no-more-data flag is left as it was.
     */
    public void finish(ViewRefreshState viewRefreshState) {
        if (viewRefreshState == ViewRefreshState.LoadMore) {
            finishLoadMore();
        } else if (viewRefreshState == ViewRefreshState.Refresh) {
            finishRefresh();
        } else {
            // Default and Append close at once, without animation.
            closeNow();
        }
    }

    @Override
    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        if (footerView != null) {
            // Besides hiding the footer, the flag makes interception ignore upward pulls and makes
            // onTouchEvent clamp upward travel at 0.
            footerView.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    private void finishRefresh() {
        // Only a refresh that was actually running stamps the update time, as hour:minute. The
        // header is updated and sprung back in every case.
        if (state == STATE_REFRESHING) {
            state = STATE_NONE;
            if (headerUpdate != null) {
                headerUpdate.setText("上次更新 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
            }
        }
        updateHeader();
        animateOffset(0);
    }

    private void finishLoadMore() {
        // Whatever the state, the footer is redrawn and the offset returns to zero, so an error
        // finish also closes a pulled-out footer.
        if (state == STATE_LOADING) {
            state = STATE_NONE;
        }
        updateFooter();
        animateOffset(0);
    }
}
