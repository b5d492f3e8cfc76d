package com.miritix.k12ter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.db.ChatMsgDao;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the chat service logs in to prosody, broadcasts the outcome and hands chats to MsgListener. */
@RunWith(RobolectricTestRunner.class)
public class MsfServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Boolean> results = new ArrayList<Boolean>();

	@Before
	public void setUp() {
		AppManager.xmppConnection = null;
		TestSupport.loginPrefs(app, "10003", "张伟", false);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getBooleanExtra("isLoginSuccess", false));
			}
		}, new IntentFilter("com.android.qq.is_login_success"));
	}

	private void startService() {
		Robolectric.buildService(MsfService.class).create().startCommand(0, 1);
		assertTrue(TestSupport.waitUntil(() -> !results.isEmpty(), 15000));
	}

	@Test
	public void logsInAndHandsIncomingChatsToMsgListener() throws Exception {
		startService();
		assertEquals(Boolean.TRUE, results.get(0));
		XMPPConnection conn = AppManager.xmppConnection;
		assertTrue(conn.isAuthenticated());
		assertTrue(conn.getUser().startsWith("10003@" + Globals.XMPP_DOMAIN));

		// 家长 20001 发来一条消息：MsgListener 存库（未读）
		ChatMsgDao dao = new ChatMsgDao(app);
		int before = dao.queryAllNotReadCount();
		ConnectionConfiguration config = new ConnectionConfiguration(Globals.XMPP_HOST, Globals.XMPP_PORT,
				Globals.XMPP_DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection parent = new XMPPConnection(config);
		parent.connect();
		parent.login("20001", "123456", "test" + System.nanoTime());
		try {
			Message msg = new Message();
			msg.setBody("您好 " + System.nanoTime());
			msg.setSubject("刘洋家长卍2026-12-17 08:00:00卍msg_type_text");
			parent.getChatManager().createChat("10003@" + Globals.XMPP_DOMAIN, null).sendMessage(msg);
			assertTrue(TestSupport.waitUntil(() -> dao.queryAllNotReadCount() == before + 1, 10000));
		} finally {
			parent.disconnect();
		}
	}
}
