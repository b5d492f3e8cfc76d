/*
 * Asks for a second back press before leaving. The first exit call raises a flag, shows a toast
 * and schedules run to clear the flag after 2000 ms. A second call inside that window finishes the
 * activity or, when closing the app, calls AppManager exit and opens the home screen.
 */
package com.miritix.k12ter.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.custom.ToastView;

/**
 * 退出Activity处理
 * 
 */
public class ExitUtil implements Runnable {
	private static ExitUtil instance;
	private Activity mActivity;

	/**
	 * new Handler() binds to the creating thread's Looper, so instances must be built on a thread
	 * that has one.
	 */
	private Handler mHandler = new Handler();
	private boolean mExit = false;

	public ExitUtil(Activity activity) {
		mActivity = activity;
	}

	public static ExitUtil getInstance(Activity activity) {
		// A new screen gets its own instance; the one before keeps its finished activity.
		if (instance == null || instance.mActivity != activity)
			instance = new ExitUtil(activity);
		return instance;
	}

	/**
	 * 退出
	 * 
	 * @param isCloseApp 是否关闭app
	 */
	public void exit(boolean isCloseApp) {
		if (mExit) {// 两秒内再次按下时退出
			if(!isCloseApp){
				mActivity.finish();
			}else{
				AppManager.getInstance().exit();
				Intent setIntent = new Intent(Intent.ACTION_MAIN);
				setIntent.addCategory(Intent.CATEGORY_HOME);
				setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(setIntent);
			}
		} else {
			mExit = true;
			ToastView.makeText(mActivity, "再按一次退出应用");
			mHandler.postDelayed(this, 2000);
		}
	}

	@Override
	public void run() {
		mExit = false;
	}
}
