/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) SmartRefreshLayout,
 * which no package registry serves. Written from the callers in this tree; only what they use.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.webkit.WebView;

import android.support.v4.view.ScrollingView;
import android.support.v7.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayDeque;

/**
 * Hosts one content view (the first child that is not a RefreshHeader). Pulling the content down
 * past the header height while it is scrolled to the top starts a refresh; pulling it up while it
 * is scrolled to the end, or scrolling it to the end, starts loading more (when enabled and not
 * marked as having no more data). The listeners run on the main thread; the caller ends each
 * operation with finishRefresh / finishLoadmore, which make the layout idle at once (the header, if
 * any, then slides away). A child implementing RefreshHeader is used as the
 * header above the content; without one the content alone moves.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int DEFAULT_HEIGHT_DP = 60;
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_MS = 300;

    private View content;
    private RefreshHeader header;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean noMoreData;
    private RefreshState state = RefreshState.None;
    private boolean headerInitialized;

    private final int touchSlop;
    private final int defaultHeight;
    private float downY;
    private float dragStartY;
    private boolean dragging;
    private int spinner;
    private ValueAnimator animator;

    private final RefreshKernel kernel = new RefreshKernel() {
    };

    private final ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    checkScrolledToEnd();
                }
            };

    private final RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkScrolledToEnd();
        }
    };
    private RecyclerView watchedRecycler;

    /** Loads more once the content has been scrolled to its end (not when it all fits). */
    private void checkScrolledToEnd() {
        View target = scrollTarget();
        if (target != null && !dragging && !atTop(target) && atEnd(target) && canLoadmore()) {
            startLoadmore();
        }
    }

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultHeight = Math.round(DEFAULT_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }

    // ---- children ----

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RefreshHeader && header == null) {
            header = (RefreshHeader) child;
        } else if (content == null) {
            content = child;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == content) {
            content = null;
        } else if (header != null && child == header.getView()) {
            header = null;
            headerInitialized = false;
        }
    }

    private View headerView() {
        return header == null ? null : header.getView();
    }

    private int headerHeight() {
        View v = headerView();
        return v != null && v.getMeasuredHeight() > 0 ? v.getMeasuredHeight() : defaultHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerH = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int contentW = 0;
        int contentH = 0;
        if (content != null && content.getVisibility() != GONE) {
            LayoutParams lp = content.getLayoutParams();
            int ws = childSpec(widthMeasureSpec, innerW, lp == null ? LayoutParams.MATCH_PARENT : lp.width);
            int hs = childSpec(heightMeasureSpec, innerH, lp == null ? LayoutParams.MATCH_PARENT : lp.height);
            content.measure(ws, hs);
            contentW = content.getMeasuredWidth();
            contentH = content.getMeasuredHeight();
        }
        View hv = headerView();
        if (hv != null && hv.getVisibility() != GONE) {
            LayoutParams lp = hv.getLayoutParams();
            int hh = lp != null && lp.height > 0 ? lp.height : 0;
            hv.measure(MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY),
                    hh > 0 ? MeasureSpec.makeMeasureSpec(hh, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (!headerInitialized) {
                headerInitialized = true;
                header.onInitialized(kernel, hv.getMeasuredHeight(), hv.getMeasuredHeight());
            }
        }
        setMeasuredDimension(
                resolveSize(contentW + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private static int childSpec(int parentSpec, int available, int wanted) {
        if (wanted >= 0) {
            return MeasureSpec.makeMeasureSpec(wanted, MeasureSpec.EXACTLY);
        }
        if (wanted == LayoutParams.MATCH_PARENT && MeasureSpec.getMode(parentSpec) != MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(available,
                MeasureSpec.getMode(parentSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (content != null && content.getVisibility() != GONE) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        View hv = headerView();
        if (hv != null && hv.getVisibility() != GONE) {
            hv.layout(left, top - hv.getMeasuredHeight(), left + hv.getMeasuredWidth(), top);
        }
        applySpinner();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        View target = scrollTarget();
        if (target instanceof RecyclerView) {
            watchedRecycler = (RecyclerView) target;
            watchedRecycler.addOnScrollListener(recyclerScrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (watchedRecycler != null) {
            watchedRecycler.removeOnScrollListener(recyclerScrollListener);
            watchedRecycler = null;
        }
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    // ---- touch ----

    /** The view that scrolls: the content, or the first scrolling view inside it. */
    private View scrollTarget() {
        if (content == null) {
            return null;
        }
        ArrayDeque<View> queue = new ArrayDeque<View>();
        queue.add(content);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v instanceof AbsListView || v instanceof ScrollView || v instanceof ScrollingView
                    || v instanceof WebView) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    queue.add(g.getChildAt(i));
                }
            }
        }
        return content;
    }

    /** Whether the first row / the top of target shows. */
    private static boolean atTop(View target) {
        if (target instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) target;
            if (rv.getChildCount() == 0) {
                return true;
            }
            View first = rv.getChildAt(0);
            return rv.getChildAdapterPosition(first) == 0 && first.getTop() >= rv.getPaddingTop();
        }
        return !target.canScrollVertically(-1);
    }

    /** Whether the last row / the bottom of target shows. */
    private static boolean atEnd(View target) {
        if (target instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) target;
            RecyclerView.Adapter<?> adapter = rv.getAdapter();
            if (rv.getChildCount() == 0 || adapter == null) {
                return true;
            }
            View last = rv.getChildAt(rv.getChildCount() - 1);
            return rv.getChildAdapterPosition(last) == adapter.getItemCount() - 1
                    && last.getBottom() <= rv.getHeight() - rv.getPaddingBottom();
        }
        return !target.canScrollVertically(1);
    }

    private boolean canLoadmore() {
        return enableLoadmore && !noMoreData && state == RefreshState.None;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (content == null || !isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = ev.getY() - downY;
                    View target = scrollTarget();
                    boolean pullDown = dy > touchSlop && state == RefreshState.None && atTop(target);
                    boolean pullUp = dy < -touchSlop && canLoadmore() && atEnd(target);
                    if (pullDown || pullUp) {
                        dragging = true;
                        dragStartY = ev.getY();
                        if (animator != null) {
                            animator.cancel();
                        }
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging) {
                    onDrag(ev.getY() - dragStartY);
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return dragging || super.dispatchTouchEvent(ev);
        }
    }

    private void onDrag(float dy) {
        int offset = Math.round(dy * DRAG_RATE);
        int height = headerHeight();
        if (offset >= 0) {
            setState(offset >= height ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            if (header != null) {
                header.onPullingDown(offset / (float) height, offset, height, height);
            }
        } else {
            setState(-offset >= defaultHeight ? RefreshState.ReleaseToLoad : RefreshState.PullToUpLoad);
        }
        setSpinner(offset);
    }

    private void onRelease() {
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            startLoadmore();
        } else {
            setState(RefreshState.None);
            animateSpinner(0, 0);
        }
    }

    // ---- operations ----

    private void startRefresh() {
        int height = headerHeight();
        setState(RefreshState.Refreshing);
        animateSpinner(height, 0);
        if (header != null) {
            header.onRefreshReleased(this, height, height);
            header.onStartAnimator(this, height, height);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        setState(RefreshState.Loading);
        animateSpinner(0, 0);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.None) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.RefreshFinish);
            int delay = header != null ? Math.max(0, header.onFinish(this, success)) : 0;
            setState(RefreshState.None);
            animateSpinner(0, delay);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        return finishLoadmore(true);
    }

    @Override
    public RefreshLayout finishLoadmore(boolean success) {
        if (state == RefreshState.Loading) {
            setState(RefreshState.LoadFinish);
            setState(RefreshState.None);
            animateSpinner(0, 0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadmore(true);
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        noMoreData = false;
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        this.loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        this.enableLoadmore = enable;
        return this;
    }

    // ---- spinner ----

    private void setState(RefreshState newState) {
        if (state == newState) {
            return;
        }
        RefreshState old = state;
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
    }

    private void setSpinner(int value) {
        spinner = value;
        applySpinner();
    }

    private void applySpinner() {
        if (content != null) {
            content.setTranslationY(spinner);
        }
        View hv = headerView();
        if (hv != null) {
            hv.setTranslationY(Math.max(0, spinner));
        }
    }

    /**
     * Moves the spinner to target after delay ms. Without a header there is nothing to show above
     * the content, so the content keeps its place (the spinner goes to 0 at once).
     */
    private void animateSpinner(int target, int delay) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (header == null) {
            setSpinner(0);
            return;
        }
        final int height = headerHeight();
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(ANIMATION_MS);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                setSpinner(value);
                if (header != null && value >= 0 && state != RefreshState.Refreshing) {
                    header.onReleasing(value / (float) height, value, height, height);
                }
            }
        });
        animator.start();
    }
}
