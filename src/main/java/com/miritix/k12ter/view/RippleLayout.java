package com.miritix.k12ter.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 包住群发短信按钮的布局：手指按下处画出一圈扩散的水波纹。
 */
public class RippleLayout extends RelativeLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float rippleX, rippleY, radius;

	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x55ffffff);
		setWillNotDraw(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			rippleX = ev.getX();
			rippleY = ev.getY();
			ValueAnimator animator = ValueAnimator.ofFloat(0, Math.max(getWidth(), getHeight()));
			animator.setDuration(300);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					radius = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					radius = 0;
					invalidate();
				}
			});
			animator.start();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (radius > 0) {
			canvas.drawCircle(rippleX, rippleY, radius, paint);
		}
	}
}
