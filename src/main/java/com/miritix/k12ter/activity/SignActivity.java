/*
 * Shows the sign layout with a title bar and leaves the initialisation hooks empty; the title-bar
 * back icon and the back key both close the screen.
 */
package com.miritix.k12ter.activity;

import android.view.View;
import android.widget.ImageView;

import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.TitleBarView;

public class SignActivity extends BasicActivity  implements View.OnClickListener{

	private TitleBarView barView;
	private ImageView mImageView;
	
	@Override
	protected void initVolley() {
		
		
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_sign);
		barView= setTitleBar(R.id.teacher_sign_titlebar,R.string.teacher_msg);
		barView.setLeftIconClickListener(this);
		// Looked up but not used anywhere else in this class.
		mImageView = (ImageView) findViewById(R.id.teacher_sign_nothing);
		
	}

	@Override
	protected void getIntentParams() {
		
		
	}

	@Override
	protected void prepareData() {
		
		
	}


	@Override
	public void onClick(View v) {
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
