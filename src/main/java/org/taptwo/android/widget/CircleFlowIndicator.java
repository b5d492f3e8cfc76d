/*
 * Draws one dot per getCount and marks the page index mCurrent, wrapped by that count, with the
 * active paint. The constructor reads the styled attributes once to set the radii, spacing,
 * centering and both paints. setViewFlow and onSwitched only store state and invalidate. onMeasure
 * and onDraw use the same geometry, with one separation per dot plus room for the active radius.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.miritix.k12ter.R;

/**
 * 轮播圆点指示器：画 ViewFlow 的 sideBuffer 个圆点，当前页实心（activeColor），其余为 inactiveColor。
 * 样式取 R.styleable.CircleFlowIndicator_*（type 0 = 描边，1 = 实心）。
 */
public class CircleFlowIndicator extends View {

    private static final int STYLE_STROKE = 0;

    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius = 4;
    private float mActiveRadius = 4;
    private float mSeparation;
    private boolean mCentered;
    private ViewFlow mViewFlow;
    private int mCurrent;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        float density = getResources().getDisplayMetrics().density;
        // Radius defaults to 4dp, and the active radius defaults to it. Separation defaults to the
        // diameter plus 4dp, so at density 2 that is radius 8px and separation 24px.
        mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
        mActiveRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, mRadius);
        mSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 2 * mRadius + 4 * density);
        mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
        // The active dot defaults to type 1 (fill) and inactive dots default to stroke.
        setPaint(mPaintActive, a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF),
                a.getInt(R.styleable.CircleFlowIndicator_activeType, 1));
        setPaint(mPaintInactive, a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF),
                a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE));
        a.recycle();
    }

    private static void setPaint(Paint paint, int color, int type) {
        paint.setColor(color);
        // Every type other than 0 gives FILL.
        paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
    }

    /** 绑定所属的 ViewFlow */
    public void setViewFlow(ViewFlow view) {
        mViewFlow = view;
        invalidate();
    }

    /** 当前页面变化：position 为适配器中的位置 */
    public void onSwitched(int position) {
        mCurrent = position;
        invalidate();
    }

    /** 圆点个数：ViewFlow 的真实图片数 */
    public int getCount() {
        // The count never goes below 1, so the modulo in getActiveIndex never divides by zero.
        return mViewFlow != null ? Math.max(1, mViewFlow.getmSideBuffer()) : 1;
    }

    /** 当前实心点的下标 */
    public int getActiveIndex() {
        // Wraps the adapter position onto the dots: with 3 dots, position 7 gives index 1.
        return mCurrent % getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 3 dots, separation 24 and active radius 8, the width is 88 plus padding before
        // resolveSize applies the spec.
        int w = (int) (getPaddingLeft() + getPaddingRight() + getCount() * mSeparation + 2 * mActiveRadius);
        // The height fits the larger radius plus 2 extra pixels.
        int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * Math.max(mRadius, mActiveRadius) + 2);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // The first centre sits one radius right of the left padding.
        float left = getPaddingLeft() + mRadius;
        if (mCentered) {
            // Adds half of the leftover width: at width 200 with no padding, 3 dots at 24 leave
            // 128, so 64 is added.
            left += (getWidth() - getPaddingLeft() - getPaddingRight() - count * mSeparation) / 2f;
        }
        float cy = getPaddingTop() + Math.max(mRadius, mActiveRadius);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * mSeparation, cy, mRadius, mPaintInactive);
        }
        // Drawn last so that it covers the inactive dot at the same position.
        canvas.drawCircle(left + getActiveIndex() * mSeparation, cy, mActiveRadius, mPaintActive);
    }
}
