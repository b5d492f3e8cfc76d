/*
 * Shows a static help page under a title bar whose back icon closes the screen. The layout and
 * title bar are set up in initVolley, while initLayout, getIntentParams and prepareData do
 * nothing.
 */
package com.miritix.k12ter.activity;

import android.view.View;

import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.TitleBarView;

/**
 * 帮助
 * */

public class HelpActivity extends BasicActivity implements View.OnClickListener {
	private TitleBarView titleBarView;

	@Override
	protected void initVolley() {
		setContentView(R.layout.help);
		titleBarView = setTitleBar(R.id.help_titlebar, R.string.app_help);
		titleBarView.setLeftIconClickListener(this);
	}

	@Override
	protected void initLayout() {
	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	protected void prepareData() {

	}

	@Override
	public void onClick(View v) {
		// The back icon is the only view given this listener; other ids are ignored.
		switch (v.getId()) {
		case R.id.ivBack_titlebar_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
