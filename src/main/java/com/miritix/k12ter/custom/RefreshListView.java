/*
 * Shows a header that follows a downward drag at the top and calls the listener's onRefresh when
 * released above 60dp, and calls onLoadMore on a footer click or an upward drag of over 50 pixels
 * at the bottom. onTouchEvent sizes the header through setHeaderHeight, which also picks the hint
 * text. startRefresh and startLoadMore set busy flags that block repeats until the caller calls
 * stopRefresh or stopLoadMore. Scroll events are forwarded to the listener the caller sets.
 */
package com.miritix.k12ter.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.k12ter.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表。刷新头（xlistview_header）是第 0 行，
 * 调用者 addHeaderView 的视图排在它之后；底部（xlistview_footer）在 setAdapter 时加入。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新与加载更多的回调 */
	public interface IHListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this before it changes the header height: a 90-pixel drag adds
	 * 50 pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Upward pixels summed in mPullUp while the last row shows; a release must pass this, in raw
	 * pixels not scaled by density, to load more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IHListViewListener mListener;
	private OnScrollListener mScrollListener;

	private View mHeaderView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * 60dp in pixels (120 at density 2): a header taller than this on release starts a refresh and
	 * shows the release hint.
	 */
	private int mHeaderContentHeight;

	private View mFooterView, mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Guards setAdapter so that later adapters reuse the one footer instead of adding another.
	 */
	private boolean mFooterAdded;

	private boolean mPullRefreshing, mPullLoading, mEnablePullLoad;
	/**
	 * -1 means no last position, so the first event after a release seeds it and gives a delta of
	 * zero.
	 */
	private float mLastY = -1;
	private float mPullUp;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Registers with the superclass directly because the overridden setOnScrollListener only
		// stores the caller's listener, which the two scroll callbacks then forward to.
		super.setOnScrollListener(this);
		mHeaderView = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderContentHeight = (int) (60 * getResources().getDisplayMetrics().density);
		addHeaderView(mHeaderView, null, false);
		setHeaderHeight(0);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setHListViewListener(IHListViewListener listener) {
		mListener = listener;
	}

	/** 打开或关闭加载更多：打开时显示底部，点击底部即加载下一页 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.p2refresh_end_click_load_more);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	/** 隐藏底部的提示文字 */
	public void hideFootText() {
		mFooterHint.setVisibility(View.GONE);
	}

	/** 显示底部的提示文字 */
	public void displayFootText() {
		mFooterHint.setVisibility(View.VISIBLE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.p2refresh_pull_to_refresh);
			mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.p2refresh_end_click_load_more);
		}
	}

	private void startRefresh() {
		// A release past the threshold during a refresh does nothing; the header keeps its dragged
		// height.
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.p2refresh_doing_head_refresh);
		setHeaderHeight(mHeaderContentHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.p2refresh_doing_end_refresh);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		return lp == null ? 0 : lp.height;
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		}
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		// A running refresh keeps the busy text; otherwise a 130-pixel header against a 120
		// threshold shows the release hint, and 120 or less shows the pull hint.
		if (!mPullRefreshing) {
			mHeaderHint.setText(lp.height > mHeaderContentHeight ? R.string.p2refresh_release_refresh
					: R.string.p2refresh_pull_to_refresh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header drag applies at the top when the header already shows or the finger moves
			// down: from 0, a 36-pixel move down gives 20, then 18 pixels up gives 10.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 下拉：刷新头随手指露出
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Pins the list to its top row; returning true keeps ListView from also scrolling
				// on this move.
				setSelection(0);
				return true;
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUp -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// Below the threshold the header collapses unless a refresh is running, in which case
			// it stays as dragged.
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderContentHeight) {
					startRefresh();
				} else if (!mPullRefreshing) {
					setHeaderHeight(0);
				}
			} else if (mPullUp > PULL_LOAD_MORE_DELTA) {
				// For example three 20-pixel moves up at the bottom sum to 60, over 50, so loading
				// starts.
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
