/*
 * Base template for screens: onCreate registers the activity with AppManager, hides the window
 * title, then runs the four hooks in a fixed order. Subclasses can therefore read intent extras in
 * getIntentParams and rely on them in initLayout, and they can use views created in initLayout
 * during prepareData.
 */
package com.miritix.k12ter.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.custom.TitleBarView;

/**
 * Activity 基类（模板）：onCreate 依次调用 getIntentParams、initLayout、initVolley、prepareData，
 * 并登记到 AppManager 的 Activity 栈。initLayout 自己 setContentView。
 */
public abstract class BasicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// 去掉标题栏，每个界面自己画 TitleBarView
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is requested before initLayout calls setContentView, as Android
		// requires; requesting it after content is added throws.
		getIntentParams();
		initLayout();
		initVolley();
		prepareData();
	}

	/** 读取 Intent 参数 */
	protected abstract void getIntentParams();

	/** 初始化布局（setContentView 与控件） */
	protected abstract void initLayout();

	/** 初始化 volley */
	protected abstract void initVolley();

	/** 准备数据 */
	protected abstract void prepareData();

	/**
	 * 设置标题栏：标题文字，显示返回图标，点返回关闭界面
	 */
	protected TitleBarView setTitleBar(int viewId, int titleRes) {
		// Casts without a check, so viewId must name a TitleBarView in the current layout; call
		// this only after initLayout.
		TitleBarView bar = (TitleBarView) findViewById(viewId);
		bar.setTitle(titleRes);
		bar.setLeftIconVisibility(true);
		bar.setLeftIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return bar;
	}

	/** 隐藏软键盘 */
	protected void hideSoftInputView() {
		View focus = getCurrentFocus();
		// When no view has focus there is no window token to hide from, so the call is skipped.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
