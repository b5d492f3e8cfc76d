/*
 * Signs a teacher in: validates the typed credentials, sends them to the login endpoint, stores
 * the returned profile in shared preferences, then fetches the teacher's class list, caches it
 * through ContactPersonDao and starts MsfService. Navigation waits for a
 * "com.android.qq.is_login_success" broadcast, which is acted on only after the class list request
 * has succeeded. The broadcast's isLoginSuccess extra decides whether MainActivity is asked to
 * start the service again. Any request error closes the progress dialog and stays on this screen.
 */
package com.miritix.k12ter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.PClasses;
import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.LodingDialog;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.HttpResponseCallBackError;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.service.MsfService;
import com.miritix.k12ter.util.ExitUtil;
import com.miritix.k12ter.util.LogCore;
import com.miritix.k12ter.util.SharedPreferencesInfo;

import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class LoginActivity extends BasicActivity implements View.OnClickListener {
	private Button mLogin;
	private TextView mTextViewURL;
	private TitleBarView mTitleBarView;
	private EditText account, password;
	private ContactPersonDao mCpDao;
	private Context mContext;
	/**
	 * Stays false until the class list request succeeds, so login-status broadcasts arriving
	 * before then are ignored and cannot open MainActivity early.
	 */
	private boolean ck_login = false;
	private BroadcastReceiver receiver;
	private LodingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so it is already set for any code the base class runs
		// during its own onCreate.
		mCpDao = ContactPersonDao.getInstance(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVolley() {
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_login);
		mLogin = (Button) findViewById(R.id.loginBtn);
		mTextViewURL = (TextView) findViewById(R.id.forget_paw);
		account = (EditText) findViewById(R.id.username_login);
		password = (EditText) findViewById(R.id.user_passworld);
		mTextViewURL.setText(R.string.forget_password);
		mTitleBarView = setTitleBar(R.id.login_user_titlebar, R.string.login);
		mLogin.setOnClickListener(this);
	}

	@Override
	protected void getIntentParams() {
	}

	@Override
	protected void prepareData() {
		mContext = this;
		loadDialog = new LodingDialog(this);
		initReceiver();
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Must match the action added to the filter below, or the broadcast never reaches
				// this receiver.
				if (intent.getAction().equals("com.android.qq.is_login_success")) {
					if (ck_login) {
						// The dialog shown by doLogin stays open through both requests and is
						// closed only here or in an error callback.
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						// The extra defaults to false, so a broadcast without it is treated as a
						// failed sign-in and MainActivity is told to start MsfService itself.
						boolean isLoginSuccess = intent.getBooleanExtra("isLoginSuccess", false);
						Intent i = new Intent(mContext, MainActivity.class);
						if (isLoginSuccess) {
							i.putExtra("isStartService", false);
						} else {
							i.putExtra("isStartService", true);
						}
						startActivity(i);
						// Finishing removes the login screen, so pressing back in MainActivity
						// does not return here.
						finish();
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.android.qq.is_login_success");
		// Registered in prepareData and unregistered in onDestroy, so each activity instance holds
		// exactly one registration.
		registerReceiver(receiver, mFilter);
	}

	public void findTeacherAllMsg() {
		RequestBody requestBody = new RequestBody();
		// The teacher id was written to preferences by the login success callback just before this
		// request is made.
		requestBody.put("teacherId", SharedPreferencesInfo.getTagString(this, "teacherid"));
		WebServiceIf.teacher_upcs(this, requestBody, new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String data = response.getString("result");
				// The result field holds JSON array text; it is parsed only to check that at least
				// one class is present.
				List<PClasses> mListpc = JSON.parseArray(data, PClasses.class);
				if (mListpc != null && mListpc.size() > 0) {
					// The raw JSON string, not the parsed list, is cached under the teacher id; an
					// empty or null result leaves any earlier cache untouched.
					mCpDao.saveContactPersonCache(SharedPreferencesInfo.getTagString(LoginActivity.this, "teacherid"), data);
					mListpc.clear();
				}
				// Set before the service starts, so the broadcast the service sends afterwards is
				// accepted by the receiver.
				ck_login = true;
				Intent intent = new Intent(mContext, MsfService.class);
				startService(intent);
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				HttpResponseCallBackError.doException(errorMsg, LoginActivity.this);
				LogCore.printE(errorMsg.toString());
			}
		});
	}

	void doLogin(final String username, final String pwd) {
		loadDialog.setProgress("登录中 请稍后..");
		loadDialog.show();
		RequestBody requestBody = new RequestBody();
		requestBody.put("username", username);
		requestBody.put("password", pwd);
		WebServiceIf.login(this, requestBody, new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Integer ismain = response.getInteger("isMain");
				String teacher_id = response.getString("id");
				String schoolid = response.getString("schoolId");
				String teacher_name = response.getString("name");
				String teacherHead = response.getString("head");
				// Only the lowercase hex MD5 digest of the typed password is stored, always 32
				// characters, never the password itself.
				String md5Paw = new String(Hex.encodeHex(DigestUtils.md5(pwd)));

				SharedPreferencesInfo.saveTagBoolean(mContext, "msg_is_voice", true);
				SharedPreferencesInfo.saveTagBoolean(mContext, "msg_is_vibrate", true);
				SharedPreferencesInfo.saveTagString(mContext, "teacherid", teacher_id);
				// The "username" key receives the teacher id returned by the server, not the text
				// typed into the account field.
				SharedPreferencesInfo.saveTagString(mContext, "username", teacher_id);
				SharedPreferencesInfo.saveTagString(mContext, "pwd", md5Paw);
				SharedPreferencesInfo.saveTagString(mContext, "schoolId", schoolid);
				SharedPreferencesInfo.saveTagString(mContext, "teacher_name", teacher_name);
				SharedPreferencesInfo.saveTagString(mContext, "teacher_head_img", teacherHead);
				SharedPreferencesInfo.saveTagInt(mContext, "login_status", 1);

				boolean is_main = false;
				// A server value of 1 marks the teacher as main; any other number stores false.
				if (ismain == 1) {
					is_main = true;
				}
				SharedPreferencesInfo.saveTagBoolean(mContext, "current_teacher_ismain", is_main);
				// The class list request runs only after the profile is saved, because it reads
				// the teacher id from preferences.
				findTeacherAllMsg();
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				HttpResponseCallBackError.doException(errorMsg, LoginActivity.this);
				LogCore.printE(errorMsg.toString());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, ExitUtil is asked to exit the whole application rather
		// than just this screen.
		ExitUtil.getInstance(this).exit(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			// Both fields are trimmed, so input made only of spaces counts as empty and shows the
			// matching toast instead of logging in.
			String username = account.getText().toString().trim();
			String pwd = password.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				ToastView.makeText(mContext, R.string.username_uno);
			} else if (TextUtils.isEmpty(pwd)) {
				ToastView.makeText(mContext, R.string.paw_uno);
			} else {
				doLogin(username, pwd);
			}
			break;

		default:
			break;
		}
	}
}
