/*
 * Logs the teacher in, opens a second connection that plays the parent (20001) and collects what
 * it receives, and opens MainActivity on its messages tab. receive() sends a text as the parent
 * and blocks until ChatMsgDao's unread count rises by one, so each check after it starts from a
 * stored message. One test checks the session row, the badge and the notification, including how
 * the sound and vibrate settings change the next notice. The other opens the session, replies, and
 * checks the parent's copy, the stored rows and the open chat's list. tearDown closes both
 * connections without a relogin.
 */
package com.miritix.k12ter.listener;

import static com.miritix.k12ter.listener.ChatTestSupport.jid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12.model.MsgBody;
import com.miritix.k12.model.Session;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.activity.ChatActivity;
import com.miritix.k12ter.activity.MainActivity;
import com.miritix.k12ter.db.ChatMsgDao;
import com.miritix.k12ter.db.SessionDao;
import com.miritix.k12ter.service.MsfService;
import com.miritix.k12ter.util.SharedPreferencesInfo;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A parent's message is stored, listed, counted and notified; the teacher opens it and replies. */
@RunWith(RobolectricTestRunner.class)
public class ChatIncomingTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A copy-on-write list, because Smack's listener adds to it on its own thread while the test
	 * reads it.
	 */
	private final List<Message> parentInbox = ChatTestSupport.inbox();
	private final ChatMsgDao msgDao = new ChatMsgDao(app);
	private XMPPConnection parent;
	private MainActivity main;
	private MsfService service;
	private ListView sessions;

	@Before
	public void setUp() throws Exception {
		// loginTeacher empties the session and message tables first, so the unread count starts at
		// 0 and the list holds only this test's session.
		service = ChatTestSupport.loginTeacher(app, "10001", "王芳");
		// The resource is made unique per run, so the server never finds an earlier session with
		// the same account and resource to replace.
		parent = ChatTestSupport.phone("20001", "123456", "p" + System.nanoTime(), parentInbox);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.news_msg).performClick();
		sessions = (ListView) main.findViewById(R.id.lv_news_new);
	}

	@After
	public void tearDown() {
		ChatTestSupport.closeQuietly(parent);
		ChatTestSupport.closeQuietly(com.miritix.k12ter.AppManager.xmppConnection);
	}

	private String receive(String text) throws Exception {
		// The nanoTime suffix makes each body distinct, so content and ticker checks can only
		// match this send.
		String body = text + " " + System.nanoTime();
		// Read before sending, so the wait targets the count at send time: with 1 unread, it waits
		// for 2.
		int before = msgDao.queryAllNotReadCount();
		ChatTestSupport.send(parent, "10001", "刘洋家长", "msg_type_text", body);
		assertTrue(TestSupport.waitUntil(() -> msgDao.queryAllNotReadCount() == before + 1, 10000));
		return body;
	}

	/** The latest notice (id 144) shows this parent's message as its ticker. */
	private static boolean notified(NotificationManager nm, String body) {
		Notification n = shadowOf(nm).getNotification(144);
		// String.valueOf turns a null ticker into "null", so the check is false rather than
		// throwing.
		return n != null && ("刘洋家长:" + body).equals(String.valueOf(n.tickerText));
	}

	@Test
	public void incomingMessageIsStoredListedCountedAndNotified() throws Exception {
		String body = receive("王老师好");

		// 消息页：会话显示家长名字与内容，未读 1
		assertTrue(TestSupport.waitUntil(() -> sessions.getAdapter().getCount() == 1, 2000));
		// A null convertView makes the adapter build a fresh row from its current data.
		View row = sessions.getAdapter().getView(0, null, sessions);
		assertEquals("刘洋家长", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		assertEquals(body, ((TextView) row.findViewById(R.id.content)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_newmsg)).getText().toString());
		// 角标
		TextView badge = (TextView) main.findViewById(R.id.tv_newmsgs);
		// The badge is updated after the store, so it is polled rather than read once.
		assertTrue(TestSupport.waitUntil(() -> "1".equals(badge.getText().toString()), 2000));

		// 通知：标题、内容、点开进聊天；声音和振动按设置
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(TestSupport.waitUntil(() -> notified(nm, body), 5000));
		Notification n = shadowOf(nm).getNotification(144);
		assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));
		// Opening the notice carries the sender's full JID as notify_fromId.
		assertEquals(jid("20001"), shadowOf(n.contentIntent).getSavedIntent().getStringExtra("notify_fromId"));
		int flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		// Masking checks only these two bits; other flags may be set too.
		assertEquals(flags, n.flags & flags);
		assertEquals(Color.GREEN, n.ledARGB);
		int soundVibrate = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		assertEquals(soundVibrate, n.defaults & soundVibrate);

		// Both settings are turned off before the second message, so only the notice built after
		// this shows their effect.
		SharedPreferencesInfo.saveTagBoolean(app, "msg_is_voice", false);
		SharedPreferencesInfo.saveTagBoolean(app, "msg_is_vibrate", false);
		String second = receive("第二条");
		assertTrue(TestSupport.waitUntil(() -> notified(nm, second), 5000));
		// The same id 144 is reused, so this reads the second notice, which has neither default
		// bit.
		assertEquals(0, shadowOf(nm).getNotification(144).defaults & soundVibrate);
		assertTrue(TestSupport.waitUntil(() -> "2".equals(badge.getText().toString()), 2000));
	}

	@Test
	public void tappingTheSessionOpensTheChatWhichClearsTheBadgeAndReplies() throws Exception {
		String body = receive("请问作业");
		assertTrue(TestSupport.waitUntil(() -> sessions.getAdapter().getCount() == 1, 2000));
		// Robolectric records the started intent instead of launching it, so ChatActivity is built
		// by hand from that intent.
		sessions.performItemClick(null, 0, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

		ListView history = (ListView) chat.findViewById(R.id.message_chat_listview);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(body, ((MsgBody) history.getAdapter().getItem(0)).getContent());
		TextView badge = (TextView) main.findViewById(R.id.tv_newmsgs);
		// Opening the chat marks the message read: the badge hides and the unread count drops to
		// 0.
		assertTrue(TestSupport.waitUntil(() -> badge.getVisibility() == View.GONE, 2000));
		assertEquals(0, msgDao.queryAllNotReadCount());

		// 回复：家长收到，主题是 MsgListener 解析的格式
		String reply = "明天交 " + System.nanoTime();
		((EditText) chat.findViewById(R.id.input_sms)).setText(reply);
		chat.findViewById(R.id.send_sms).performClick();
		assertTrue(TestSupport.waitUntil(() -> !parentInbox.isEmpty(), 10000));
		Message got = parentInbox.get(0);
		assertEquals(reply, got.getBody());
		// The subject is split on 卍: index 0 is the sender name and index 2 the type; the time at
		// index 1 is not checked.
		String[] subject = got.getSubject().split("卍");
		assertEquals("王芳", subject[0]);
		assertEquals("msg_type_text", subject[2]);
		// getFrom includes the resource, so only the bare JID prefix is compared.
		assertTrue(got.getFrom().startsWith(jid("10001")));
		List<MsgBody> stored = msgDao.queryMsg(jid("20001"), jid("10001"));
		// Index 0 is the received message, index 1 the reply.
		assertEquals(reply, stored.get(1).getContent());
		assertEquals(1, stored.get(1).getIsComing());
		Session session = new SessionDao(app).queryAllSessions(jid("10001")).get(0);
		assertEquals(reply, session.getContent());
		assertEquals("0", session.getNotReadCount());

		// 聊天中家长再发一条：立即显示
		String more = receive("好的");
		// The chat is still open, so the parent's new message becomes its third item without
		// reopening it.
		assertTrue(TestSupport.waitUntil(() -> history.getAdapter().getCount() == 3, 2000));
		assertEquals(more, ((MsgBody) history.getAdapter().getItem(2)).getContent());
	}
}
