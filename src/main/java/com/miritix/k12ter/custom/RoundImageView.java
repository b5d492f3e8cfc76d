/*
 * Draws the image clipped to the largest circle centered in the view, then, when border_width is
 * positive, a stroked ring of border_color (white by default) over the circle's edge.
 */
package com.miritix.k12ter.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miritix.k12ter.R;

/**
 * 圆形头像：图片裁成圆形，可带边框（border_width、border_color）。
 */
public class RoundImageView extends ImageView {

	private int mBorderWidth;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.RoundImageView_border_color, Color.WHITE));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Half the shorter side: a 100 by 60 view gets a 30-pixel circle centered at 50, 30.
		float radius = Math.min(cx, cy);
		mClip.reset();
		mClip.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			// A stroke is centered on its path, so insetting by half the width keeps the ring
			// inside the clip circle: width 4 on radius 30 draws at 28.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
