/*
 * Extends ListView with pull-to-refresh at the top and pull-to-load-more at the bottom.
 * onTouchEvent divides vertical finger movement by 1.8 and feeds it to moveHeader or moveFooter.
 * On release it decides whether to start a refresh or a load, then calls resetHeader or
 * resetFooter. Those start a 400 ms Scroller run, which computeScroll applies frame by frame to
 * the view named by scrollTarget. The list registers itself as its own scroll listener, records
 * the item count for the bottom test and forwards events to the outside listener. stopRefresh and
 * stopLoadMore end the states started through IXListViewListener.
 */
package cn.valratia.zhiboui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.valratia.zhiboadapter.EmptyAdapter;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.util.ArrayList;

public class MyPullListView extends ListView implements AbsListView.OnScrollListener {
    public XListViewHeader headerView;
    public XListViewFooter footerView;

	/**
	 * 滚动条，负责操作滚动
	 */
	private Scroller scroller;

	/**
	 * 其他事件监听器，为了方便外面的设置进来
	 */
	private AbsListView.OnScrollListener scrollListener;

	/**
	 * 两个事件监听器里面的函数的具体实现
	 */
	private IXListViewListener listener;

    /**
     * header高度
     */
    private int headerHeight;

	/**
	 * 头标
	 */
	private RelativeLayout headerContent;
	private TextView headerTime;

	/**
	 * Y点的手势位置，用来判断是否要加载更多时候的参照
	 */
	private float lastY = -1;

	/**
	 * 当前一共有的列表项目数量
	 */
	private int totalItems;

	/**
	 * 是否允许刷新或者加载更多
	 */
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;

    /**
     * 是否在刷新或者加载更多的状态
     */
	private boolean refreshing = false;
	private boolean loading;

    /**
     * 当前回弹的目标，0 头部，1 底部
     */
	private int scrollTarget;

	/**
	 * 底部视图是否已添加
	 */
	private boolean footerAdded = false;

    /**
     * 是否已经显示了没有视图
     */
	private boolean emptyShown = false;

    /**
     * 没有视图的适配器
     */
	private EmptyAdapter emptyAdapter;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		public void onXScrolling(View view);
	}

	public MyPullListView(Context context) {
		super(context);
		initView(context);
	}

	public MyPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

    /**
     * 头顶刷新核心函数
     *
     * @param delta 手势移动的y轴距离处理过的
     */
	private void moveHeader(float delta) {
        //头顶的高度不大于指定的高度
		if (headerView.getVisiableHeight() <= ZhiboUIUtils.dip2px(getContext(), 100)) {
			// Growth is applied only while the visible height is at most 100dp, so one move can
			// overshoot that limit, and after that the height stops changing until release.
			headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
		}

        //允许头顶刷新
		if (pullRefreshEnabled && !refreshing) {
			// 如果要显示释放刷新了
			if (headerView.getVisiableHeight() > headerHeight) {
				// State 1 is set once the pull passes the measured header content height, which
				// matches the release test in onTouchEvent; before the first layout headerHeight
				// is 0.
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}

		// scroll to top each time
		setSelection(0);
	}

    /**
     * 初始化视图
     *
     * @param context 上下文对象
     */
	private void initView(Context context) {
        //滚动条
		scroller = new Scroller(context, new DecelerateInterpolator());

		// 重写onScroll，通过listener回调出去
		super.setOnScrollListener(this);

		// 我们的头
		headerView = new XListViewHeader(context);
		headerContent = (RelativeLayout) headerView
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		// Added before any adapter is set, so the header is position 0 and the touch code's
		// getFirstVisiblePosition() == 0 test means the header row is on screen.
		addHeaderView(headerView);

		// 我们的脚
		footerView = new XListViewFooter(context);

		// 我们的高度，这里是在获取头的遮挡范围
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
                        // headerHeight is known only after layout; the listener removes itself
                        // after the first pass, so later layouts do not change the threshold.
                        headerHeight = headerContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});

		// 我们的无视图显示器
        EmptyAdapter.EmptyMpdel empty = new EmptyAdapter.EmptyMpdel(0);
		ArrayList<EmptyAdapter.EmptyMpdel> model = new ArrayList<EmptyAdapter.EmptyMpdel>();
		model.add(empty);
		// Built once with a one-element model list and reused by every setEmptyAdapter call.
		emptyAdapter = new EmptyAdapter(getContext(), model);
	}

	private void moveFooter(float delta) {
		// The footer pull is kept as a bottom margin. The 50 is not converted with dip2px and is
		// the same threshold the release test in onTouchEvent uses.
		int newMargin = footerView.getBottomMargin() + (int) delta;

        //如果需要触底加载
		if (pullLoadEnabled && !loading) {
			if (newMargin > 50) {
				footerView.setState(1);
			} else {
				footerView.setState(0);
			}
		}

		footerView.setBottomMargin(newMargin);
	}

    /**
     * 向外部抛出自身被拖拽的事件
     */
	private void notifyXScroll() {
		// Only listeners that implement OnXScrollListener get onXScrolling; plain OnScrollListener
		// ones receive only the forwarded scroll calls.
		if (scrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) scrollListener).onXScrolling(this);
		}
	}

    /**
     * 重置头顶
     */
	private void resetHeader() {
		int height = headerView.getVisiableHeight();

		if (height == 0) // 不可见
		{
			return;
		}
		// Example with headerHeight 120: not refreshing at height 200 scrolls from 200 to 0;
		// refreshing at height 200 scrolls to 120; refreshing at height 90 returns here and keeps
		// 90.
		if (refreshing && height <= headerHeight) // 正在刷新且未完全加载
		{
			return;
		}

		int finalHeight = 0;
		if (refreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}

		// Tells computeScroll to write the Scroller values into the header height.
		scrollTarget = 0;
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

    /**
     * 重置底部
     */
	private void resetFooter() {
		int bottom = footerView.getBottomMargin();
		if (bottom > 0) {
			scrollTarget = 1;
			// Animates the margin from its current value down to 0 over 400 ms; a margin of 0 or
			// less starts nothing.
			scroller.startScroll(0, bottom, 0, -bottom, 400);
			invalidate();
		}
	}

	private void invokeLoadMore() {
		// Set before the callback, so further releases and footer clicks are ignored until
		// stopLoadMore.
		loading = true;
		footerView.setState(2);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

    /**
     * 停止刷新
     */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// refreshing is cleared first, so resetHeader collapses the header to 0 instead of
			// holding it at headerHeight.
			resetHeader();
		}
	}

    /**
     * 停止加载更多
     */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			// Only the footer state changes; the bottom margin is not touched here.
			footerView.setState(0);
		}
	}

    /**
     * 获取是否正在显示空视图
     *
     * @return 是否正在显示空视图
     */
	public boolean isEmptyShown() {
		return emptyShown;
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the Scroller runs; postInvalidate asks for another
		// frame, so values keep being applied until the run ends.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == 0) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyXScroll();
		}
		super.computeScroll();
	}

	public XListViewFooter getmFooterView() {
		return footerView;
	}

	public XListViewHeader getmHeaderView() {
		return headerView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Kept for the bottom test in onTouchEvent; it counts the header and footer rows too,
		// which is why positions are compared with totalItems - 1.
		totalItems = totalItemCount;

		// 如果有其他的要监听这个事件的监听器，把这个事件传递下去
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) { //如果有其他的要监听这个事件的监听器，把这个事件传递下去
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 marks that no previous point is known, so the first event after a release measures
		// from its own position.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
        UtilLog.info("MyPullListView", "lastY=" + lastY);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is used, so deltaY is positive when moving down; for example 90 px
                // down grows the header by 50 px after dividing by 1.8.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                //如果滑动到顶了就扯头顶移动
                if (getFirstVisiblePosition() == 0
                        && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    moveHeader(deltaY / 1.8f);
                    notifyXScroll();
                }
                //如果滑动到底了就扯底部移动
                else if (getLastVisiblePosition() == totalItems - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // The sign is flipped so an upward finger move, with negative deltaY, grows
                    // the bottom margin.
                    moveFooter(-deltaY / 1.8f);
                }
                break;
            default:
                // The default branch covers ACTION_UP, ACTION_CANCEL and any other action, so each
                // of them ends the drag.
                lastY = -1; // 手离开了，重新置位
                if (getFirstVisiblePosition() == 0) { //释放了就能帮助刷新了，如果当前状态符合的话，处理下
                    // A refresh starts only when the header was pulled past headerHeight;
                    // resetHeader then holds it at headerHeight while refreshing.
                    if (pullRefreshEnabled && !refreshing
                            && headerView.getVisiableHeight() > headerHeight) {
                        refreshing = true;
                        headerView.setState(2);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeader(); //头顶生成弹性的飞回来
                }
                if (getLastVisiblePosition() == totalItems - 1) {	//底部同理
                    if (pullLoadEnabled && !loading
                            && footerView.getBottomMargin() > 50) {
                        invokeLoadMore();
                    }
                    resetFooter();
                }
                break;
        }
		// The event still goes to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 在设置适配器的时候我们把尾巴也带上
		if (!footerAdded) {
			// The footer is added only on the first call, so repeated calls do not stack footers,
			// and it is added before super.setAdapter so ListView wraps the adapter with it.
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
		// Installing a real adapter ends the empty state reported by isEmptyShown.
		emptyShown = false;
	}

    /**
     * 展示没有记录项目的列表视图
     *
     * @param emptyView 传入的视图内容
     */
    public void setEmptyAdapter(View emptyView) {
        // Skips re-setting when the same view is passed again; super.setAdapter bypasses the
        // footer step and the emptyShown reset in setAdapter.
        if (this.emptyAdapter.getCachedView() != emptyView) {
            emptyAdapter.setCachedView(emptyView);
            super.setAdapter(emptyAdapter);
        }

        if (!emptyShown) {
            emptyShown = true;
        }
    }

    /**
     * 设置有滚动事件监听的监听器，初始化对象默认就设置了本类的事件监听，此处专门单独再此设置可滚动事件
     *
     * @param l 可滚动事件监听器
     */
    @Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Stores the outside listener instead of replacing the internal one registered through
		// super in initView, which forwards events to it.
		scrollListener = l;
	}

    /**
     * 设置是否允许加载更多
     *
     * @param enable 是否允许像上拉
     */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		
		if (!pullLoadEnabled) { //不允许加载更多了不允许点击就可以了
            footerView.hide();
			footerView.setOnClickListener(null);
		} else { //允许加载更多了就允许点击
			// Enabling resets loading and the footer state, so a load that was never stopped does
			// not block the next one.
			loading = false;
            footerView.show();
            footerView.setState(0);

			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (!loading) {
						invokeLoadMore();
					}
				}
			});
		}
	}

	/**
	 * enable or disable pull down refresh feature.
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;

		if (!pullRefreshEnabled) {
			// INVISIBLE keeps the content's layout space; moveHeader still changes the header
			// height, and only the state change and refresh trigger are skipped.
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}
}
