package com.miritix.k12ter.listener;

import android.util.Log;

import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.service.MsfService;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 
 * Description : 账号冲突监听
 */
public class CheckConnectionListener implements ConnectionListener {

	private static final String TAG = "xmppContication";

	// xmpp自动登录
	private MsfService context;
	private String username, password;
	private int logintime = 2000;

	private Timer tExit;


	public CheckConnectionListener(MsfService context) {
		this.context = context;
	}

	/**
	 * Retries connect and login every logintime ms (2000). Each failed attempt, a refused connect
	 * included, schedules a fresh task on the same Timer until authenticated.
	 */
	class timetask extends TimerTask {

		@Override
		public void run() {
			username = SharedPreferencesInfo.getTagString(context, "username");
			password = SharedPreferencesInfo.getTagString(context, "pwd");
			try {
				if (username != null && password != null) {
					final XMPPConnection xmppConnection = AppManager.xmppConnection;
					xmppConnection.connect();
					if (xmppConnection.isConnected()) {
						Log.i("TaxiConnectionListener", "尝试重新登陆");
						try {
							xmppConnection.login(username, password);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (xmppConnection.isAuthenticated()) {
						Log.i("TaxiConnectionListener", "重新登陆成功");
					} else {
						Log.i("TaxiConnectionListener", "尝试再次重新登陆");
						// tExit is created by connectionClosed or connectionClosedOnError before
						// any task runs.
						tExit.schedule(new timetask(), logintime);
					}
				}
			} catch (XMPPException e) {
				e.printStackTrace();
				tExit.schedule(new timetask(), logintime);
			}
		}
	}

	/** One retry chain: Smack's reader and writer threads may both report the same drop. */
	private void retry() {
		if (tExit != null) {
			tExit.cancel();
		}
		tExit = new Timer();
		tExit.schedule(new timetask(), logintime);
	}

	@Override
	public synchronized void connectionClosed() {

		Log.i(TAG, "xmpp 连接已断开");

		// Smack calls this from inside disconnect(): the connection is already closing (no second disconnect)
		retry();
	}

	@Override
	public synchronized void connectionClosedOnError(Exception e) {

		Log.i(TAG, "xmpp 连接关闭异常");
		// A conflict means the account logged in elsewhere. No retry is scheduled, so this device
		// stays offline after the toast. Smack 3.2.1 names a stream error after its last child, so a
		// conflict that carries a <text> (prosody: "Replaced by new connection") reads "stream:error (text)".
		if ("stream:error (conflict)".equals(e.getMessage()) || "stream:error (text)".equals(e.getMessage())) {
			Log.i(TAG, "您的账号已在别处登录");

			ToastUtil.showLongToast(context, "您的账号已在别处登录");

		} else {
			// Smack has shut the connection down already; disconnect() would also drop its packet listeners (the chats)
			retry();
		}
	}

	@Override
	public void reconnectingIn(int arg0) {
	}

	@Override
	public void reconnectionFailed(Exception arg0) {
	}

	@Override
	public void reconnectionSuccessful() {
	}
}
