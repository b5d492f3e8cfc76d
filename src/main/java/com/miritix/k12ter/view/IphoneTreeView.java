package com.miritix.k12ter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组列表：滚动时当前分组的标题固定在顶部（setHeaderView 给出标题视图，内容由适配器填写），
 * 下一个分组到来时标题被顶上去。
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** 适配器实现它，告诉列表顶部标题的状态并填写标题内容 */
	public interface IphoneTreeHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		/** childPosition 为 -1 表示该行是分组行 */
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition);
	}

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private IphoneTreeHeaderAdapter mAdapter;

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	/** 设置固定在顶部的分组标题视图 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** 按第一个可见行决定标题是否显示、显示哪个分组、是否被下一个分组顶起 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		long packed = getExpandableListPosition(position);
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			mHeaderViewVisible = false;
			return;
		}
		int groupPos = getPackedPositionGroup(packed);
		int childPos = getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD ? getPackedPositionChild(packed) : -1;
		switch (mAdapter.getTreeHeaderState(groupPos, childPos)) {
		case IphoneTreeHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case IphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int y = 0;
			if (first != null && first.getBottom() < mHeaderViewHeight) {
				y = first.getBottom() - mHeaderViewHeight;
			}
			mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		default:
			mHeaderViewVisible = false;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}
}
