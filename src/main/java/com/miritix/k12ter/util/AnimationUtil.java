/*
 * Builds view animations: a half-turn rotation for an expand arrow, and an entrance effect for
 * list layouts that fades and slides each child in.
 */
package com.miritix.k12ter.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/***
 * 动画处理
 */
public class AnimationUtil {
	/**
	 * 获取icon动画特效
	 * 
	 * @param isShow
	 *            箭头是否展开
	 */
	public static Animation setIconAni(boolean isShow) {
		Animation ani = null;
		// Both branches rotate about the view's centre over 300 ms; fillAfter keeps the final
		// angle, so the arrow stays at 180 after opening and returns to 0 after closing.
		if (isShow) {
			ani = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			ani.setDuration(300);
			ani.setFillEnabled(true);
			ani.setFillAfter(true);
		} else {
			ani = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			ani.setDuration(300);
			ani.setFillEnabled(true);
			ani.setFillAfter(true);
		}
		return ani;
	}
	
	public static LayoutAnimationController getListAnim() {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		// Y runs from -1.0 of the view's own height to 0, so each child starts one item-height
		// above its place; the 200 ms fade finishes inside the 400 ms slide.
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(400);
		set.addAnimation(animation);
		return new LayoutAnimationController(set);
	}
}
