/*
 * Linear layout that shrinks to 95% around its centre on touch-down and grows back on release or
 * cancel, as press feedback. A release also schedules the registered listener 150 ms later, so the
 * callback fires after the rebound has started. A cancel runs no callback. Every touch event is
 * consumed.
 */
package com.miritix.k12ter.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

public class CusLinearLayout extends LinearLayout  {

	private boolean state = false;
	private MyOnClickListener listener = null;

	public CusLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Both animations pivot on the view's centre (0.5 of its own size), and fillAfter keeps
		// the shrunk size on screen between down and up.
		Animation beginAnimation = new ScaleAnimation(1f, 0.95f, 1f,
				0.95f, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF,
				(float) 0.5);
		Animation backAnimation = new ScaleAnimation(0.95f, 1f,
				0.95f, 1f, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF,
				(float) 0.5);

		beginAnimation.setDuration(200);
		beginAnimation.setFillAfter(true);
		backAnimation.setDuration(200);
		backAnimation.setFillAfter(true);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.startAnimation(beginAnimation);
			state = true;
			this.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			this.startAnimation(backAnimation);
			state = false;
			this.invalidate();

			// 等回弹动画开始后再回调点击
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The listener is read when the delayed task runs, so one set or cleared
					// within the 150 ms is the one used.
					if (listener != null)
						listener.onclick(CusLinearLayout.this);
				}

			}, 150);
			break;
		case MotionEvent.ACTION_CANCEL:
			this.startAnimation(backAnimation);
			state = false;
			this.invalidate();
			break;
		default:
			break;
		}

		// Returning true claims the whole gesture, so UP and CANCEL keep arriving here after DOWN.
		return true;
	}

	public interface MyOnClickListener {
		void onclick(View v);
	}

	public void setMyListener(MyOnClickListener listener) {
		this.listener = listener;
	}
}
