/*
 * ListView with a pull-down header that triggers refresh and a footer that triggers load-more,
 * both built in code. onTouchEvent tracks vertical finger movement: pulling at the top grows the
 * header, and releasing it past mPullDistance calls startRefresh. Pulling up while the last row is
 * visible, or tapping the footer, calls startLoadMore. Each start sets a busy flag that blocks
 * repeats until the caller ends it with stopRefresh or stopLoadMore.
 */
package com.example.mi.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部和底部都在代码里生成：下拉列表顶部超过一定距离后松开调用 onRefresh()；
 * 滑到底部继续上拉、或点击底部"查看更多"调用 onLoadMore()。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this before it grows the header, so a 90 px drag adds 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Converted to pixels in init. At density 2 it is 120 px, which is both the header height a
	 * release must exceed to refresh and the height held while refreshing.
	 */
	private static final int PULL_DISTANCE_DIP = 60;

	private IXListViewListener mListener;
	private LinearLayout mHeader;
	private TextView mHeaderText;
	private TextView mFooterText;
	private int mHeaderHeight;
	private int mPullDistance;
	/**
	 * -1 marks that there is no previous touch point; it is set on down or on the first event and
	 * cleared on release.
	 */
	private float mLastY = -1;
	private boolean mRefreshing = false;
	private boolean mLoadingMore = false;
	private boolean mPullLoadEnable = false;
	private boolean mFooterAdded = false;
	/**
	 * Copied from onScroll. It counts the header and footer rows too, so once the footer is added
	 * the last index is the footer.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mPullDistance = (int) (PULL_DISTANCE_DIP * context.getResources().getDisplayMetrics().density);
		// The list listens to its own scrolling to keep mTotalItemCount current. A later
		// setOnScrollListener call replaces this listener and stops those updates.
		super.setOnScrollListener(this);

		// 头部：高度随手指下拉变化
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderText = new TextView(context);
		mHeaderText.setText("下拉刷新");
		mHeader.addView(mHeaderText);
		// Starts collapsed; the height lives in the header's own layout params.
		setHeaderHeight(0);
		// ListView 不认高度为 0 的头部，故套一层外壳，高度设在里面的头部上
		LinearLayout box = new LinearLayout(context);
		box.addView(mHeader);
		// Added as a non-selectable header, so taps on it are not item clicks.
		addHeaderView(box, null, false);

		// 底部：点击或上拉加载更多
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		// Padding is a quarter of the pull distance, for example 30 px at density 2.
		int pad = mPullDistance / 4;
		mFooterText.setPadding(pad, pad, pad, pad);
		mFooterText.setText("查看更多");
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部在第一次设置适配器前加入，保证只加一次
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterText, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 是否启用上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Hiding the footer is not what stops pull-up loading; startLoadMore checks
		// mPullLoadEnable itself.
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterText.setText("查看更多");
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 结束刷新，收起头部 */
	public void stopRefresh() {
		// Callers must call this after each onRefresh. Until they do, mRefreshing stays true and
		// new pulls are ignored.
		mRefreshing = false;
		mHeaderText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/** 结束加载更多，恢复底部文字 */
	public void stopLoadMore() {
		// Likewise ends the guard that blocks further onLoadMore calls.
		mLoadingMore = false;
		mFooterText.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, so pushing up past the top just closes the header.
		mHeaderHeight = Math.max(0, height);
		mHeader.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
	}

	private void startRefresh() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderText.setText("正在刷新...");
		// The header stays open at the pull distance while the refresh runs.
		setHeaderHeight(mPullDistance);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Repeated pull-ups or taps while loading call onLoadMore only once.
		if (!mPullLoadEnable || mLoadingMore) {
			return;
		}
		mLoadingMore = true;
		mFooterText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			// If the first event seen is not a down, it seeds the start point so the first move
			// has no jump.
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down the screen.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Applies only while idle with the header row on screen. An open header follows the
			// finger both ways, and a closed one opens only on a downward move.
			if (!mRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				// 在顶部下拉：拉长头部
				setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
				mHeaderText.setText(mHeaderHeight > mPullDistance ? "松开刷新数据" : "下拉刷新");
				// Pinning the list at the top and consuming the event keeps the list from
				// scrolling while the header stretches.
				setSelection(0);
				return true;
			}
			// An upward move with the last row visible counts as a pull-up. For example, 20 rows
			// plus header and footer gives a total of 22, so the last index is 21.
			if (deltaY < 0 && getLastVisiblePosition() == mTotalItemCount - 1) {
				// 在底部上拉：加载更多
				startLoadMore();
			}
			break;
		// Up, cancel and any other action end the gesture. Past the pull distance it refreshes;
		// otherwise the header collapses. At density 2 a 130 px header refreshes and a 110 px one
		// closes.
		default:
			mLastY = -1;
			if (!mRefreshing) {
				if (mHeaderHeight > mPullDistance) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Events not consumed above still reach ListView, so normal scrolling and clicks work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
	}
}
