/*
 * Exercises ChatActivity three ways. A text sent to a teacher contact arrives on a second live
 * connection and is recorded as a session. With no connection, a send only shows a failure toast.
 * Image, voice and location messages stored beforehand are listed when the screen is opened with
 * notification extras. The shared static connection in AppManager is closed and cleared after each
 * case.
 */
package com.miritix.k12ter.activity;

import static com.miritix.k12ter.listener.ChatTestSupport.jid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12.model.MsgBody;
import com.miritix.k12.model.Session;
import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.db.ChatMsgDao;
import com.miritix.k12ter.db.SessionDao;
import com.miritix.k12ter.listener.ChatTestSupport;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The chat screen opened from a contact, with no connection, and with stored non-text messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ChatMsgDao msgDao = new ChatMsgDao(app);
	/**
	 * The second account's connection, which receives the sent message; tearDown closes it.
	 */
	private XMPPConnection other;

	@After
	public void tearDown() {
		// Both connections are closed and the static field is cleared so no later test inherits a
		// live connection.
		ChatTestSupport.closeQuietly(other);
		ChatTestSupport.closeQuietly(AppManager.xmppConnection);
		AppManager.xmppConnection = null;
	}

	private ChatActivity open(String fromKey, String from, String nameKey, String name) {
		// The extra keys differ by entry point: "from" and "stuName" from a contact,
		// "notify_fromId" and "notify_from" from a notification.
		Intent intent = new Intent(app, ChatActivity.class).putExtra(fromKey, from).putExtra(nameKey, name);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private static void type(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.input_sms)).setText(text);
		chat.findViewById(R.id.send_sms).performClick();
	}

	@Test
	public void teacherAddressFromTheDirectoryReachesThatAccount() throws Exception {
		ChatTestSupport.loginTeacher(app, "10001", "王芳");
		List<Message> inbox = ChatTestSupport.inbox();
		// Messages received by account 10002 are collected into inbox; the nanoTime suffix keeps
		// the string argument different on each run.
		other = ChatTestSupport.phone("10002", ChatTestSupport.MD5_123456, "t" + System.nanoTime(), inbox);

		// as MailListAdapter opens it: teacher id + "@" + the chat domain
		ChatActivity chat = open("from", jid("10002"), "stuName", "李军");
		// The nanoTime suffix keeps the text unique, so a message left over from another run
		// cannot satisfy the check.
		String text = "李老师好 " + System.nanoTime();
		type(chat, text);
		// Pumps the main looper for up to 10 s until the other account has received something.
		assertTrue(TestSupport.waitUntil(() -> !inbox.isEmpty(), 10000));
		assertEquals(text, inbox.get(0).getBody());
		// The subject carries the sender name and the message type, separated by the 卍 character.
		assertTrue(inbox.get(0).getSubject().startsWith("王芳卍"));
		assertTrue(inbox.get(0).getSubject().endsWith("卍msg_type_text"));

		// The session stored under the sender's own JID takes its display name from the stuName
		// extra and its content from the last message.
		Session session = new SessionDao(app).queryAllSessions(jid("10001")).get(0);
		assertEquals("李军", session.getFrom());
		assertEquals(jid("10002"), session.getFromId());
		assertEquals(text, session.getContent());
		assertEquals("", ((EditText) chat.findViewById(R.id.input_sms)).getText().toString());
	}

	@Test
	public void withoutConnectionNothingIsSentOrStored() {
		// Clears any connection left by earlier code, so this case really runs with no connection.
		ChatTestSupport.closeQuietly(AppManager.xmppConnection);
		AppManager.xmppConnection = null;
		TestSupport.loginPrefs(app, "10001", "王芳", true);
		// Empties the message table so the count of 0 checked later reflects only this test.
		msgDao.deleteTableData();
		ChatActivity chat = open("from", jid("20001"), "stuName", "刘洋");
		type(chat, "发不出去");
		assertEquals("未连接到消息服务器，发送失败", ShadowToast.getTextOfLatestToast());
		// A send that failed leaves nothing stored for the pair.
		assertEquals(0, msgDao.queryMsg(jid("20001"), jid("10001")).size());
	}

	/**
	 * Stores a message from parent 20001 to teacher 10001 with a fixed date and the given type and
	 * content.
	 */
	private void store(String type, String content) {
		MsgBody msg = new MsgBody();
		msg.setFromUser(jid("20001"));
		msg.setToUser(jid("10001"));
		msg.setIsComing(0);
		msg.setContent(content);
		msg.setDate("2026-12-17 08:00:00");
		msg.setType(type);
		msg.setIsReaded("0");
		msgDao.insert(msg);
	}

	@Test
	public void fromTheNotificationPictureVoiceAndLocationShowAsTheSessionDoes() {
		TestSupport.loginPrefs(app, "10001", "王芳", true);
		msgDao.deleteTableData();
		store("msg_type_img", "upload/photo.png");
		store("msg_type_voice", "upload/voice.amr");
		store("msg_type_location", "北京市海淀区");

		ChatActivity chat = open("notify_fromId", jid("20001"), "notify_from", "刘洋家长");
		ListView list = (ListView) chat.findViewById(R.id.message_chat_listview);
		// Rows follow the order in which the messages were stored: image first, then voice, then
		// location.
		assertEquals(3, list.getAdapter().getCount());
		View picture = list.getAdapter().getView(0, null, list);
		assertTrue(picture.findViewById(R.id.chat_img) instanceof ImageView);
		// Voice and location rows show bracketed labels in the text field rather than the stored
		// content.
		assertEquals("[语音]", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chat_content)).getText().toString());
		assertEquals("[位置]", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.chat_content)).getText().toString());
		// Opening the chat leaves no message counted as not read.
		assertEquals(0, msgDao.queryAllNotReadCount());
	}
}
