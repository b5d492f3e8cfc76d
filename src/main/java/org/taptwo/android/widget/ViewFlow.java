/*
 * Shows one adapter page at a time as its only child, stretched to fill the view, and changes page
 * by horizontal swipe or by a repeating timer. Every page change goes through setSelection, which
 * sets mCurrent and calls showCurrent; showCurrent rebuilds the child from the adapter and tells
 * the indicator the new position. Adapter data changes reach showCurrent through the registered
 * observer. The timer runs on the main-thread handler once startAutoFlowTimer is called. A
 * touch-down pauses it, a touch-up or cancel reposts it, and detaching from the window removes it.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.miritix.k12ter.R;

/**
 * 首页轮播：一次显示适配器的一页，左右滑动或定时自动切到下一页。
 * sideBuffer 为真实图片张数（指示器画几个点），适配器可报更大的数目（ImageAdapter 循环取图）。
 */
public class ViewFlow extends AdapterView<Adapter> {

    private Adapter mAdapter;
    /**
     * Position handed to the adapter's getView and reported to the indicator; it starts at 0 and
     * setAdapter resets it to 0.
     */
    private int mCurrent;
    /**
     * Stored for the getter and overwritten from the sidebuffer XML attribute; the paging code
     * itself never reads it.
     */
    private int mSideBuffer = 1;
    private long mTimeSpan = 3000;
    private boolean mAutoFlow;
    private CircleFlowIndicator mIndicator;
    private float mDownX;
    /**
     * Bound to the main looper so the timer task runs on the thread that may touch this view's
     * children.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps the position and rebuilds the shown page from the adapter's current data whenever the
     * adapter reports a change.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showCurrent();
        }
    };

    private final Runnable mFlowTask = new Runnable() {
        @Override
        public void run() {
            // The count check also guards the modulo below against division by zero when the
            // adapter is empty.
            if (mAutoFlow && mAdapter != null && mAdapter.getCount() > 0) {
                // Wraps past the end: with 5 items and mCurrent 4, (4 + 1) % 5 gives 0, so the
                // first page follows the last.
                setSelection((mCurrent + 1) % mAdapter.getCount());
                // Reposts itself, so one start gives a page turn every mTimeSpan milliseconds
                // until the adapter is null or empty.
                mHandler.postDelayed(this, mTimeSpan);
            }
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
        // Falls back to 1 when the layout does not set the attribute; the TypedArray is recycled
        // right after this single read.
        mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 1);
        a.recycle();
    }

    /** 设置真实图片张数，并按适配器重新显示当前页（服务器换了图片之后） */
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
        showCurrent();
    }

    public int getmSideBuffer() {
        return mSideBuffer;
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
        // The indicator gets a back-reference to this view and is synced at once to the current
        // position.
        mIndicator.setViewFlow(this);
        mIndicator.onSwitched(mCurrent);
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    public void startAutoFlowTimer() {
        mAutoFlow = true;
        // Drops any pending run first, so calling this twice leaves one timer rather than two
        // pages per period.
        mHandler.removeCallbacks(mFlowTask);
        mHandler.postDelayed(mFlowTask, mTimeSpan);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            // The old adapter must stop notifying this view, or its changes would still rebuild
            // the page.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Every new adapter starts on its first page, whatever position the previous adapter was
        // on.
        mCurrent = 0;
        showCurrent();
    }

    @Override
    public View getSelectedView() {
        // Only one child is ever attached, at index 0, so it is the selected page.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrent;
    }

    @Override
    public void setSelection(int position) {
        // Negative positions become 0; any other value goes to the adapter's getView unchanged.
        mCurrent = Math.max(0, position);
        showCurrent();
    }

    /** 用适配器当前位置的视图替换显示的页面，并通知指示器 */
    private void showCurrent() {
        // Taken before the children are removed so the adapter can reuse it as its convertView.
        View old = getSelectedView();
        removeAllViewsInLayout();
        // With a null or empty adapter the view is left with no child, but the indicator is still
        // updated below.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            View child = mAdapter.getView(mCurrent, old, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // Children without layout params are given full width and height, matching how
                // onMeasure and onLayout size them.
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            // Adds without triggering a layout per add; the single requestLayout below does the
            // relayout once.
            addViewInLayout(child, 0, lp, true);
        }
        if (mIndicator != null) {
            mIndicator.onSwitched(mCurrent);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is measured at exactly this view's measured size, whatever size the child
            // asks for.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child coordinates are relative to this view, so every child covers it from 0,0 to
            // its own width and height.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            // Stops the timer for the whole gesture so a page does not turn while the finger is
            // down.
            mHandler.removeCallbacks(mFlowTask);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            float dx = ev.getX() - mDownX;
            // Swipe threshold is a quarter of the width in integer division: width 400 needs more
            // than 100 px. Down at 300 and up at 150 gives dx -150, which moves to the next page;
            // a rightward swipe moves back but not below 0.
            if (mAdapter != null && Math.abs(dx) > getWidth() / 4) {
                setSelection(dx < 0 ? mCurrent + 1 : Math.max(0, mCurrent - 1));
            }
            if (mAutoFlow) {
                // Resumes the timer only after startAutoFlowTimer has switched auto flow on; the
                // down event already removed the earlier post.
                mHandler.postDelayed(mFlowTask, mTimeSpan);
            }
            return true;
        }
        // Claims every event, including moves, so the gesture keeps arriving here through to its
        // up event.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending task so the handler no longer runs page turns for a view that has
        // left its window.
        mHandler.removeCallbacks(mFlowTask);
    }
}
