/*
 * Lets the user switch notification sound and vibration on or off, see the installed version name,
 * open help, share the app and check for an update. The two checkboxes are filled from
 * SharedPreferences in prepareData, and each later toggle writes the new state back under the same
 * key. An update check shows a loading dialog and asks the server for the latest version. It then
 * either reports the app as current or passes the version info to UpdateSoft. prepareData uses the
 * views found in initLayout, so initLayout must have run first.
 */
package com.miritix.k12ter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.LastVerInfo;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.CustomShareBoard;
import com.miritix.k12ter.custom.LodingDialog;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.interfaces.StopDownCallBack;
import com.miritix.k12ter.manager.UMShareManager;
import com.miritix.k12ter.networks.HttpResponseCallBackError;
import com.miritix.k12ter.networks.VolleyRequest;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.AppUtil;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.view.UpdateSoft;

/***
 * 消息提醒设置对应的界面：
 * 根据SharedPreferences中的数据填充checkbox，修改SharedPreferences中数据，
 * 分享应用，更新应用
 * 
 */
public class AppSettingActivity extends BasicActivity implements
		View.OnClickListener {
	private LinearLayout check_update;// 更新
	/**
	 * Created in prepareData; checkVersion shows it, and the success and error callbacks each
	 * dismiss it.
	 */
	private LodingDialog loadDialog;// 进度条
	private LinearLayout share_app;// 分享
	private LinearLayout appHelp;
	private UMShareManager shareManager;

	private CheckBox sound;// 声音
	private CheckBox vibration;// 震动

	private TitleBarView titleBarView;
	/**
	 * Set to this activity in prepareData; postShare casts it back to Activity to reach the
	 * window.
	 */
	private Context mContext;
	private TextView currentVersion;

	@Override
	protected void initVolley() {

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_setting_msg_alert);
		check_update = (LinearLayout) findViewById(R.id.rl_msg_updateapp);
		share_app = (LinearLayout) findViewById(R.id.rl_msg_shar_app);
		appHelp = (LinearLayout) findViewById(R.id.rl_msg_help);
		sound = (CheckBox) findViewById(R.id.cb_msg_voice);
		vibration = (CheckBox) findViewById(R.id.cb_msg_Vibration);
		currentVersion = (TextView) findViewById(R.id.userfrag_setting_current_version);
		titleBarView = setTitleBar(R.id.user_center_frag_setting_title,
				R.string.usercenters_setting);
		titleBarView.setLeftIconClickListener(this);
		check_update.setOnClickListener(this);
		share_app.setOnClickListener(this);
		appHelp.setOnClickListener(this);
		// Each toggle writes the new state to msg_is_voice at once, with no separate save step;
		// vibration below does the same with msg_is_vibrate.
		sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SharedPreferencesInfo.saveTagBoolean(AppSettingActivity.this, "msg_is_voice", true);
				}else {
					SharedPreferencesInfo.saveTagBoolean(AppSettingActivity.this, "msg_is_voice", false);
				}
			}
		});
		vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SharedPreferencesInfo.saveTagBoolean(AppSettingActivity.this, "msg_is_vibrate", true);
				}else {
					SharedPreferencesInfo.saveTagBoolean(AppSettingActivity.this, "msg_is_vibrate", false);
				}
			}
		});
	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	protected void prepareData() {
		mContext = this;
		loadDialog = new LodingDialog(AppSettingActivity.this);
		
		// A missing key reads as true, so before anything is stored both sound and vibration show
		// as switched on.
		if (SharedPreferencesInfo.getTagBoolean(this, "msg_is_voice", true)) {
			sound.setChecked(true);
		}else {
			sound.setChecked(false);
		}
		if (SharedPreferencesInfo.getTagBoolean(this, "msg_is_vibrate", true)) {
			vibration.setChecked(true);
		}else {
			vibration.setChecked(false);
		}
		String versionName = AppUtil.getVersionName(AppSettingActivity.this);
		currentVersion.setText(versionName);
		shareManager = UMShareManager.getInstance(AppSettingActivity.this);
		shareManager.setConfigPlatforms();
		shareManager.setShareContent(null, null, null, null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_msg_updateapp:
			checkVersion();
			break;
		case R.id.rl_msg_shar_app:
			postShare();
			break;
		case R.id.rl_msg_help:
			Intent intents = new Intent(AppSettingActivity.this,
					HelpActivity.class);
			startActivity(intents);
			break;
			
		case R.id.ivBack_titlebar_layout:
			// Requests still pending through VolleyRequest, such as an unfinished version check,
			// are cancelled before the screen closes.
			VolleyRequest.getInstance().cancelAll();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享给朋友
	 * */
	private void postShare() {
		// The share board pops up against the bottom edge of this window's decor view, with zero x
		// and y offset.
		CustomShareBoard shareBoard = new CustomShareBoard((Activity) mContext);
		shareBoard.setAnimationStyle(R.style.share_popwin_anim);
		shareBoard.showAtLocation(((Activity) mContext).getWindow()
				.getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 版本更新检测
	 * */
	private void checkVersion() {
		loadDialog.setProgress("检测更新中,请稍后...");
		loadDialog.show();
		// The request carries only the fixed appId; the reply is mapped onto LastVerInfo in the
		// success callback.
		RequestBody requestBody = new RequestBody();
		requestBody.put("appId", "APP_02");
		WebServiceIf.getVersionInfo(AppSettingActivity.this, requestBody,
				new ResultInterface<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						loadDialog.dismiss();
						if (response != null) {
							LastVerInfo mInfo = JSON.toJavaObject(response,
									LastVerInfo.class);
							// The update path from the reply is prefixed with Globals.SERVER_URL
							// before UpdateSoft gets it.
							mInfo.setUpdateUrl(Globals.SERVER_URL
									+ mInfo.getUpdateUrl());
							// Only a strictly higher server versionCode leads to an update. With
							// version 12 installed, a reply of 12 shows the up-to-date toast, and
							// a reply of 13 starts UpdateSoft.
							if (mInfo.getVersionCode() <= AppUtil
									.getVersionCode(AppSettingActivity.this)) {
								ToastView.makeText(AppSettingActivity.this,
										R.string.app_new_versions);
							} else {
								UpdateSoft mCheck = new UpdateSoft(
										AppSettingActivity.this, mInfo,
										new StopDownCallBack() {

											// Stopping the download needs no action on this
											// screen, so the callback is empty.
											@Override
											public void stopDown() {
											}
										});
								mCheck.checkVersion();
							}
						} else {
							// A null reply is reported as no update available, not as an error.
							ToastView.makeText(AppSettingActivity.this,
									R.string.now_unupdate);
						}
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						loadDialog.dismiss();
						// The dialog is closed first, then the error payload is handed to
						// HttpResponseCallBackError with this activity as context.
						HttpResponseCallBackError.doException(errorMsg,
								AppSettingActivity.this);
					}
				});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
