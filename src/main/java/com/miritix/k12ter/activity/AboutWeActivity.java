/*
 * Shows a static about screen built from the about_we layout under a title bar. The title bar's
 * back icon and the system back key both close it, and the screen loads and sends no data.
 */
package com.miritix.k12ter.activity;

import android.view.View;

import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.TitleBarView;

public class AboutWeActivity extends BasicActivity implements View.OnClickListener {
	private TitleBarView titleBarView;

	@Override
	protected void initVolley() {
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.about_we);
		titleBarView = setTitleBar(R.id.about_we_titlebar, R.string.about_we);
		titleBarView.setLeftIconClickListener(this);
	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	protected void prepareData() {

	}

	@Override
	public void onClick(View v) {
		// The title bar's back icon is the only view given this listener, so every other id falls
		// through to the empty default.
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
