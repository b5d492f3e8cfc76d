/*
 * Decides the first screen after launch. onCreate runs getIntentParams, initLayout, initVolley and
 * prepareData in that order. prepareData asks the web service for the stored school's course
 * configuration and caches a non-empty result. Every outcome of that step (no schoolId, success or
 * error) posts MSG_TO_PAGE to mHdl, whose handler calls gotoPage. gotoPage reads the stored
 * activate and login_status flags and opens the user guide, the login page, or, through
 * MSG_TO_MAIN, the main page with isStartService set.
 */
package com.miritix.k12ter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.R;
import com.miritix.k12ter.db.SchoolGradeCourseDao;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.HttpResponseCallBackError;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.SharedPreferencesInfo;

/**
 * 启动页 APP启动首先进入 此页检查activate和login状态
 * 
 */
public class SplashActivity extends Activity {

	private static final int MSG_TO_PAGE = 1;
	private static final int MSG_TO_MAIN = 2;

	private SchoolGradeCourseDao schoolGradeCourseDao;

	/**
	 * Created with no looper argument while the activity is built on the main thread, so messages
	 * posted from the network callbacks run gotoPage and startActivity on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHdl = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TO_PAGE:
				gotoPage();
				break;
			// Posted only from gotoPage's logged-in branch; finish removes the splash so back from
			// MainActivity does not return here.
			case MSG_TO_MAIN:
				Intent loginIntent = new Intent(SplashActivity.this, MainActivity.class);
				loginIntent.putExtra("isStartService", true);
				startActivity(loginIntent);
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		schoolGradeCourseDao = SchoolGradeCourseDao.getInstance(this);
		AppManager.getInstance().addActivity(this);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getIntentParams();
		initLayout();
		initVolley();
		prepareData();
	}

	/**
	 * 初始化volley
	 */
	protected void initVolley() {

	}

	/**
	 * 初始化布局
	 */
	protected void initLayout() {

		// 全屏沉浸，隐藏状态栏和导航栏
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
		setContentView(R.layout.activity_welcome);
	}

	/**
	 * 获取intent中的参数
	 */
	protected void getIntentParams() {

	}

	/**
	 * 准备数据
	 */
	protected void prepareData() {

		loadSchoolCourseConfigure();
	}

	private void loadSchoolCourseConfigure() {

		final String schoolId = SharedPreferencesInfo.getTagString(SplashActivity.this, "schoolId");

		// With no stored school there is nothing to fetch, so routing happens at once without a
		// request.
		if (schoolId == null || schoolId.equals("")) {
			mHdl.sendEmptyMessage(MSG_TO_PAGE);
			return;
		}

		RequestBody requestBody = new RequestBody();
		requestBody.put("schoolId", schoolId);

		WebServiceIf.getSchoolCourse(SplashActivity.this, requestBody, new ResultInterface<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				// The text "[]" is an empty list, so only a present, non-empty result replaces the
				// cached configuration for this schoolId; otherwise the earlier cache is kept.
				String data = response.getString("result");

				if (null != data && !data.equals("[]")) {
					schoolGradeCourseDao.saveSchoolGradeCourseCache(schoolId, data);
				}

				mHdl.sendEmptyMessage(MSG_TO_PAGE);
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {

				HttpResponseCallBackError.doException(errorMsg, SplashActivity.this.getApplicationContext());
				// After the error is handled, routing still goes ahead, so a failed request does
				// not leave the user on the splash screen.
				mHdl.sendEmptyMessage(MSG_TO_PAGE);
			}
		});
	}

	/**
	 * 进入引导页或登录界面
	 */
	private void gotoPage() {
		// Routed once: back may have routed already while the course request was pending.
		if (isFinishing()) {
			return;
		}
		// Only 0 counts as not activated; any other stored value takes the login check.
		int isactivate = SharedPreferencesInfo.getTagInt(getApplicationContext(), "activate");
		if (isactivate == 0) {
			// 未激活，进入引导页
			Intent userGuideintent = new Intent(SplashActivity.this, UserGuideActivity.class);
			userGuideintent.putExtra("from", "splash");
			startActivity(userGuideintent);
			finish();
		} else {
			int isLogin = SharedPreferencesInfo.getTagInt(SplashActivity.this, "login_status");
			if (isLogin == 0) {
				// 未登录，进入登录页
				Intent defaultintent = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(defaultintent);
				finish();
			} else {
				// 已登录并激活。进入主页面
				mHdl.sendEmptyMessage(MSG_TO_MAIN);
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onBackPressed() {

		// Back does not close the splash. It routes at once, possibly before the course request
		// answers, and the isFinishing check in gotoPage handles the later message.
		mHdl.sendEmptyMessage(MSG_TO_PAGE);
	}
}
