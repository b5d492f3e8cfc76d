/*
 * Starts MsfService as teacher 10003 and records each isLoginSuccess extra from the login
 * broadcast in results. setUp and tearDown close any AppManager connection without a relogin and
 * clear the field, so every test logs in afresh. The tests check the login outcome, that chats get
 * a MsgListener, and that a second start keeps the existing connection.
 */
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
import com.miritix.k12ter.listener.ChatTestSupport;
import com.miritix.k12ter.listener.MsgListener;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat service logs in to prosody, broadcasts the outcome and hands chats to MsgListener. */
@RunWith(RobolectricTestRunner.class)
public class MsfServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One entry per broadcast, in arrival order.
	 */
	private final List<Boolean> results = new ArrayList<Boolean>();

	@After
	public void tearDown() {
		ChatTestSupport.closeQuietly(AppManager.xmppConnection);
		AppManager.xmppConnection = null;
	}

	@Before
	public void setUp() {
		// 关掉上一个测试留下的 XMPP 连接（不触发重连）
		ChatTestSupport.closeQuietly(AppManager.xmppConnection);
		AppManager.xmppConnection = null;
		TestSupport.loginPrefs(app, "10003", "张伟", false);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the extra counts as a failure.
				results.add(intent.getBooleanExtra("isLoginSuccess", false));
			}
		}, new IntentFilter("com.android.qq.is_login_success"));
	}

	private void startService() {
		Robolectric.buildService(MsfService.class).create().startCommand(0, 1);
		// Waits only for some outcome, up to 15 s; the caller checks whether it was a success.
		assertTrue(TestSupport.waitUntil(() -> !results.isEmpty(), 15000));
	}

	@Test
	public void logsInBroadcastsAndGivesEveryChatAMsgListener() {
		startService();
		assertEquals(Boolean.TRUE, results.get(0));
		XMPPConnection conn = AppManager.xmppConnection;
		assertTrue(conn.isAuthenticated());
		// getUser returns the full JID with a resource, hence the prefix check.
		assertTrue(conn.getUser().startsWith("10003@" + Globals.XMPP_DOMAIN));

		// 每个会话（此处本机新建的一个）都交给 MsgListener；收到消息的存库见 ChatIncomingTest
		Chat chat = conn.getChatManager().createChat("20001@" + Globals.XMPP_DOMAIN, null);
		boolean hasMsgListener = false;
		for (MessageListener l : chat.getListeners()) {
			// Once any listener is a MsgListener, the OR keeps the flag true.
			hasMsgListener |= l instanceof MsgListener;
		}
		assertTrue(hasMsgListener);
	}

	@Test
	public void secondStartKeepsTheLoggedInConnection() {
		startService();
		XMPPConnection first = AppManager.xmppConnection;
		// Cleared so that get(0) below is the second start's broadcast.
		results.clear();
		startService();
		assertEquals(Boolean.TRUE, results.get(0));
		// Identity, not equality: the second start must reuse the same connection object.
		assertTrue(first == AppManager.xmppConnection);
		assertTrue(first.isAuthenticated());
	}
}
