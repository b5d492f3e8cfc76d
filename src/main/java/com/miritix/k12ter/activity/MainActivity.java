/*
 * Hosts the app's four tab screens in one container, switching between them by hiding and showing
 * fragments that are added once. An unread-message badge is recounted from ChatMsgDao whenever the
 * activity starts and on every "com.android.qq.newmsg" broadcast. When the launching intent asks
 * for it, MsfService is started here. At creation it also asks the server for the latest version
 * and, if that version is newer and meant for this device, passes it to UpdateSoft through a
 * Handler.
 */
package com.miritix.k12ter.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.LastVerInfo;
import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.db.ChatMsgDao;
import com.miritix.k12ter.fragment.HomeFragment;
import com.miritix.k12ter.fragment.MailPersonFragment;
import com.miritix.k12ter.fragment.NewsFragment;
import com.miritix.k12ter.fragment.SettingFragment;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.interfaces.StopDownCallBack;
import com.miritix.k12ter.manager.SystemStatusManager;
import com.miritix.k12ter.networks.HttpResponseCallBackError;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.service.MsfService;
import com.miritix.k12ter.util.AppUtil;
import com.miritix.k12ter.util.ExitUtil;
import com.miritix.k12ter.util.ToastUtil;
import com.miritix.k12ter.view.UpdateSoft;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Position of the visible tab in both fragments and imagebuttons; it starts at 0, matching the
	 * home tab shown by init_view.
	 */
	private int currentTabIndex;
	/**
	 * Static, so its value is shared by all instances; a click on a view with no matching case
	 * reuses the previous value.
	 */
	private static int index;
	private Fragment[] fragments;
	private ImageView[] imagebuttons;
	protected static final String TAG = "MainActivity";
	HomeFragment homeFragment;
	NewsFragment newsFatherFragment;
	MailPersonFragment constactFatherFragment;
	SettingFragment settingFragment;
	private TextView tv_newmsg;
	private ChatMsgDao chatMsgDao;
	private Context mContext;
	private int msgCount;
	private final int SOFTWARE_UPDATE = 1;
	private LastVerInfo mInfo;
	/**
	 * Set to true when no update is needed or the download is stopped, and to false while an
	 * update is in progress.
	 */
	private boolean isRequestFinish;
	private NewMsgReciver newMsgReciver;
	boolean isStartService = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppManager.getInstance().addActivity(this);
		mContext = this;
		chatMsgDao = new ChatMsgDao(mContext);
		newMsgReciver = new NewMsgReciver();
		IntentFilter intf = new IntentFilter();
		// The badge refreshes on every broadcast with this action for as long as the activity
		// exists, including while it is in the background.
		intf.addAction("com.android.qq.newmsg");
		registerReceiver(newMsgReciver, intf);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default
		// status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		init_view();
		// Defaults to false, so a launch without the extra never starts the service here;
		// LoginActivity sets it to true when its broadcast reports failure.
		isStartService = getIntent().getBooleanExtra("isStartService", false);
		if (isStartService) {
			// 启动服务
			Intent intent = new Intent(mContext, MsfService.class);
			startService(intent);
		}
		checkVersion();// 检查版本
	}

	private class NewMsgReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			initMsgCount();
		}
	}

	private void initMsgCount() {
		msgCount = chatMsgDao.queryAllNotReadCount();
		// A count of 3 shows "3"; zero or a negative count clears and hides the badge.
		if (msgCount > 0) {
			tv_newmsg.setText("" + msgCount);
			tv_newmsg.setVisibility(View.VISIBLE);
		} else {
			tv_newmsg.setText("");
			tv_newmsg.setVisibility(View.GONE);
		}
	}

	private void init_view() {
		tv_newmsg = (TextView) findViewById(R.id.tv_newmsgs);
		homeFragment = new HomeFragment();
		newsFatherFragment = new NewsFragment();
		constactFatherFragment = new MailPersonFragment();
		settingFragment = new SettingFragment();
		// The array order fixes the tab indices 0 to 3 used by onTabClicked and by imagebuttons.
		fragments = new Fragment[] { homeFragment, newsFatherFragment, constactFatherFragment, settingFragment };
		imagebuttons = new ImageView[4];
		imagebuttons[0] = (ImageView) findViewById(R.id.img_btn_home);
		imagebuttons[1] = (ImageView) findViewById(R.id.img_btn_news);
		imagebuttons[2] = (ImageView) findViewById(R.id.img_btn_extend);
		imagebuttons[3] = (ImageView) findViewById(R.id.img_btn_user);
		imagebuttons[0].setSelected(true);
		// All four fragments are added in one transaction with only home shown, so later tab
		// switches normally just hide and show.
		getSupportFragmentManager().beginTransaction().add(R.id.flContainer_home, homeFragment).add(R.id.flContainer_home, newsFatherFragment)//
				.add(R.id.flContainer_home, constactFatherFragment)//
				.add(R.id.flContainer_home, settingFragment).hide(newsFatherFragment)//
				.hide(constactFatherFragment).hide(settingFragment)//
				.show(homeFragment).commit();
	}

	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.re_home:
			index = 0;
			break;
		case R.id.news_msg:
			index = 1;
			break;
		case R.id.re_find:
			index = 2;
			break;
		case R.id.users_centers:
			index = 3;
			break;
		}
		// Clicking the current tab runs no transaction; the icon update below still leaves that
		// tab selected.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			// Guards against adding a fragment a second time if it is somehow no longer attached.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.flContainer_home, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// Deselecting the old icon before selecting the new one leaves exactly one icon selected,
		// even when both indices are equal.
		imagebuttons[currentTabIndex].setSelected(false);
		imagebuttons[index].setSelected(true);
		currentTabIndex = index;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Recounting here keeps the badge in step with the database each time the screen becomes
		// visible, not only after a broadcast.
		initMsgCount();
	}

	private void checkVersion() {
		RequestBody requestBody = new RequestBody();
		requestBody.put(Globals.SOFT_UPDATE_KEY, Globals.SOFT_UPDATE_VALUE);
		// Read once before the request so the response callback can test whether this device
		// belongs to the internal update group.
		final String imeis = AppUtil.getIMEI(mContext);
		WebServiceIf.getVersionInfo(this, requestBody, new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mInfo = JSON.toJavaObject(response, LastVerInfo.class);
				// The server's update URL is treated as a path and prefixed with SERVER_URL before
				// UpdateSoft receives it.
				mInfo.setUpdateUrl(Globals.SERVER_URL + mInfo.getUpdateUrl());
				// Integer version codes are compared; for example server 12 against installed 11
				// continues, while 11 against 11 does nothing.
				if (mInfo.getVersionCode() > AppUtil.getVersionCode(MainActivity.this)) {
					// Internal updates reach only devices whose IMEI passes isMember, with a toast
					// showing the version; other devices get nothing.
					if (mInfo.isInside()) {// 判断是否内部更新
						if (mInfo.isMember(imeis)) {// 判断是否在内部版本
							ToastUtil.showShortToast(MainActivity.this, "内部更新 版本号:" + mInfo.getVersion());
							// The update UI is built in mHdl rather than inside the network
							// callback.
							mHdl.sendEmptyMessage(SOFTWARE_UPDATE);
						}
					} else {
						mHdl.sendEmptyMessage(SOFTWARE_UPDATE);
					}
				}
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				HttpResponseCallBackError.doException(errorMsg, getApplicationContext());
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SOFTWARE_UPDATE:
				// Guards against a message arriving before any version response has been parsed.
				if (mInfo != null) {
					UpdateSoft mCheck = new UpdateSoft(MainActivity.this, mInfo, new StopDownCallBack() {
						@Override
						public void stopDown() {
							isRequestFinish = true;
						}
					});
					if (!mCheck.checkVersion()) {// 无新版本
						isRequestFinish = true;
					} else {
						isRequestFinish = false;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Turning on sets the translucent bit and turning off clears it, leaving every other
			// window flag unchanged.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		// Resource 0 is set first, then replaced by the theme color on the next line.
		tintManager.setStatusBarTintResource(0);
		tintManager.setTintColor(getResources().getColor(R.color.theme_color));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(newMsgReciver);
	}

	@Override
	public void onBackPressed() {
		// Back does not call super; instead of just finishing this activity, the whole application
		// is exited through ExitUtil.
		ExitUtil.getInstance(this).exit(true);
	}
}
