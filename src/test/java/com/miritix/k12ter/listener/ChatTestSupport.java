package com.miritix.k12ter.listener;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.db.ChatMsgDao;
import com.miritix.k12ter.db.SessionDao;
import com.miritix.k12ter.service.MsfService;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.robolectric.Robolectric;

/** Chat tests: the teacher logged in through MsfService, and a second Smack connection playing another phone. */
public final class ChatTestSupport {

	public static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	private ChatTestSupport() {
	}

	public static String jid(String id) {
		return id + "@" + Globals.XMPP_DOMAIN;
	}

	/**
	 * Empties the chat tables (the database outlives a test), stores the teacher's login keys, starts
	 * MsfService and waits until it is logged in.
	 */
	public static MsfService loginTeacher(Context ctx, String id, String name) {
		closeQuietly(AppManager.xmppConnection);
		AppManager.xmppConnection = null;
		new SessionDao(ctx).deleteTableData();
		new ChatMsgDao(ctx).deleteTableData();
		TestSupport.loginPrefs(ctx, id, name, true);
		MsfService service = Robolectric.buildService(MsfService.class).create().startCommand(0, 1).get();
		assertTrue(TestSupport.waitUntil(
				() -> AppManager.xmppConnection != null && AppManager.xmppConnection.isAuthenticated(), 15000));
		return service;
	}

	/** Another phone: logs in and collects every message it receives into inbox. */
	public static XMPPConnection phone(String id, String pwd, String resource, final List<Message> inbox)
			throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(Globals.XMPP_HOST, Globals.XMPP_PORT,
				Globals.XMPP_DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		conn.login(id, pwd, resource);
		if (inbox != null) {
			conn.addPacketListener(p -> inbox.add((Message) p), new PacketTypeFilter(Message.class));
		}
		return conn;
	}

	public static List<Message> inbox() {
		return new CopyOnWriteArrayList<Message>();
	}

	/** Sends one chat message as the other phone, with the subject MsgListener parses. */
	public static void send(XMPPConnection from, String toId, String senderName, String type, String body)
			throws Exception {
		Message msg = new Message();
		msg.setSubject(senderName + "卍2026-12-17 08:00:00卍" + type);
		msg.setBody(body);
		from.getChatManager().createChat(jid(toId), null).sendMessage(msg);
	}

	/** Disconnects without waking the app's CheckConnectionListener (no relogin after the test). */
	@SuppressWarnings("unchecked")
	public static void closeQuietly(XMPPConnection conn) {
		if (conn == null) {
			return;
		}
		try {
			Field f = org.jivesoftware.smack.Connection.class.getDeclaredField("connectionListeners");
			f.setAccessible(true);
			((Collection<Object>) f.get(conn)).clear();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		conn.disconnect();
	}
}
