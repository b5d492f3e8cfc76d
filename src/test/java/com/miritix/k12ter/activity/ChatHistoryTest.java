/*
 * Seeds one stored message and one session between parent 20001 and teacher 10001. It then opens
 * the message-history screen, taps the clear-chat row and presses the confirm button of the dialog
 * that appears. Finally it checks that no session, unread message or stored message is left, and
 * that the cleared toast showed.
 */
package com.miritix.k12ter.activity;

import static com.miritix.k12ter.listener.ChatTestSupport.jid;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.miritix.k12.model.MsgBody;
import com.miritix.k12.model.Session;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.db.ChatMsgDao;
import com.miritix.k12ter.db.SessionDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Clearing the chat history, once confirmed, leaves no session and no message. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void confirmedClearLeavesNothing() {
		TestSupport.loginPrefs(app, "10001", "王芳", true);
		// The assertions read through these DAOs, so they see the same tables the activity clears.
		ChatMsgDao msgDao = new ChatMsgDao(app);
		SessionDao sessionDao = new SessionDao(app);
		MsgBody msg = new MsgBody();
		msg.setFromUser(jid("20001"));
		msg.setToUser(jid("10001"));
		msg.setContent("旧消息");
		msg.setIsReaded("0");
		msgDao.insert(msg);
		Session session = new Session();
		session.setFrom("刘洋家长");
		session.setFromId(jid("20001"));
		session.setTo(jid("10001"));
		sessionDao.insertSession(session);

		MsgHistroyActivity activity = Robolectric.buildActivity(MsgHistroyActivity.class).setup().get();
		activity.findViewById(R.id.rl_chat).performClick();
		// The assertions follow with no looper run in between, so the clearing and its toast must
		// finish inside this click.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

		assertEquals(0, sessionDao.queryAllSessions(jid("10001")).size());
		assertEquals(0, msgDao.queryAllNotReadCount());
		assertEquals(0, msgDao.queryMsg(jid("20001"), jid("10001")).size());
		assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
	}
}
