/*
 * Each start command runs an XMPP login on a new thread and then broadcasts the result. login
 * reads the stored credentials and reuses AppManager.xmppConnection if it is already authenticated
 * as that user. Otherwise it connects afresh, publishes the new connection to AppManager, and
 * attaches a connection listener plus a chat listener. The NotificationManager taken in onCreate
 * is handed to every MsgListener, so onCreate must run before any chat is created.
 */
package com.miritix.k12ter.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.listener.CheckConnectionListener;
import com.miritix.k12ter.listener.MsgListener;
import com.miritix.k12ter.util.LogCore;
import com.miritix.k12ter.util.SharedPreferencesInfo;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 消息服务：在后台线程用 SharedPreferences 中的 username / pwd 登录 XMPP 服务器，连接保存在
 * AppManager.xmppConnection；加上断线/冲突监听 CheckConnectionListener，每个会话交给 MsgListener。
 * 登录结果以广播 com.android.qq.is_login_success（isLoginSuccess）告知登录页
 */
public class MsfService extends Service {

	public static final String ACTION_LOGIN_RESULT = "com.android.qq.is_login_success";

	private NotificationManager mNotificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Network I/O cannot run on the main thread, so every start command gets its own login
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendLoginResult(login());
			}
		}).start();
		// START_STICKY asks the system to restart the service after it is killed. The restart
		// calls onStartCommand again, which runs another login. The intent, which may then be
		// null, is never read.
		return START_STICKY;
	}

	/**
	 * 登录 XMPP；该用户已登录时直接返回 true
	 */
	private synchronized boolean login() {
		// login is synchronized, so concurrent start commands log in one at a time. A later call
		// finds the earlier connection and returns true without reconnecting.
		String username = SharedPreferencesInfo.getTagString(this, "username");
		String pwd = SharedPreferencesInfo.getTagString(this, "pwd");
		XMPPConnection old = AppManager.xmppConnection;
		// The whole local part must match before "@": "tom" matches "tom@host/Smack" but not
		// "tommy@host". Any other user's connection leads to a new login.
		if (old != null && old.isAuthenticated() && old.getUser() != null
				&& old.getUser().startsWith(username + "@")) {
			return true;
		}
		ConnectionConfiguration config = new ConnectionConfiguration(Globals.XMPP_HOST, Globals.XMPP_PORT,
				Globals.XMPP_DOMAIN);
		config.setSecurityMode(SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		config.setReconnectionAllowed(false);// 断线重连由 CheckConnectionListener 负责
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
			connection.login(username, pwd);// 服务器只认不带域名的用户名
		} catch (Exception e) {
			LogCore.printE("xmpp login failed: " + e);
			// Disconnecting the failed connection leaves no open socket. AppManager.xmppConnection
			// is not changed on failure.
			connection.disconnect();
			return false;
		}
		// The connection is published only after login succeeds, so this method never exposes an
		// unauthenticated connection.
		AppManager.xmppConnection = connection;
		connection.addConnectionListener(new CheckConnectionListener(this));
		// Every chat, whether opened locally or by the peer, gets its own new MsgListener.
		connection.getChatManager().addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean createdLocally) {
				chat.addMessageListener(new MsgListener(MsfService.this, mNotificationManager));
			}
		});
		return true;
	}

	private void sendLoginResult(boolean success) {
		Intent intent = new Intent(ACTION_LOGIN_RESULT);
		intent.putExtra("isLoginSuccess", success);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, not bound, so binding returns null.
		return null;
	}
}
