package com.miritix.k12ter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miritix.k12.model.MsgBody;
import com.miritix.k12.model.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Messages and sessions as MsgListener stores them and NewsFragment / ChatActivity read them. */
@RunWith(RobolectricTestRunner.class)
public class DbChatSessionDaoTest {

	private static final String ME = "10001@im.example";
	private static final String PARENT = "20001@im.example";
	private static final String TEACHER = "10002@im.example";

	private ChatMsgDao msgDao;
	private SessionDao sessionDao;

	@Before
	public void setUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		msgDao = new ChatMsgDao(ctx);
		sessionDao = new SessionDao(ctx);
		msgDao.deleteTableData();
		sessionDao.deleteTableData();
	}

	@Test
	public void incomingMessagesUpdateOneSessionAndCountUnreadUntilRead() {
		receive("刘洋家长", PARENT, "你好", "2026-12-17 08:00:00");
		receive("李军", TEACHER, "开会", "2026-12-17 08:30:00");
		receive("刘洋家长", PARENT, "在吗", "2026-12-17 09:00:00");
		// what ChatActivity does when the teacher replies
		msgDao.insert(msg(ME, PARENT, 1, "在", "2026-12-17 09:01:00", "1"));
		sessionDao.updateSession(session("刘洋家长", PARENT, "在", "2026-12-17 09:01:00", "0"));

		assertEquals(3, msgDao.queryAllNotReadCount());
		List<Session> sessions = sessionDao.queryAllSessions(ME);
		assertEquals(2, sessions.size());
		Session parent = sessions.get(0);
		assertEquals("刘洋家长", parent.getFrom());
		assertEquals(PARENT, parent.getFromId());
		assertEquals("在", parent.getContent());
		assertEquals("2", parent.getNotReadCount());
		assertEquals("1", sessions.get(1).getNotReadCount());
		assertTrue(sessionDao.queryAllSessions("10003@im.example").isEmpty());

		List<MsgBody> chat = msgDao.queryMsg(PARENT, ME);
		assertEquals(3, chat.size());
		assertEquals("你好", chat.get(0).getContent());
		assertEquals(1, chat.get(2).getIsComing());

		msgDao.updateAllMsgToRead(PARENT, ME);
		sessionDao.updateSessionToRead(PARENT, ME);
		assertEquals(1, msgDao.queryAllNotReadCount());
		assertEquals("0", sessionDao.queryAllSessions(ME).get(0).getNotReadCount());
		assertEquals("1", msgDao.queryMsg(PARENT, ME).get(0).getIsReaded());
	}

	@Test
	public void deletingASessionAndItsMessagesLeavesTheOthers() {
		receive("刘洋家长", PARENT, "你好", "2026-12-17 08:00:00");
		receive("李军", TEACHER, "开会", "2026-12-17 08:30:00");
		Session parent = sessionDao.queryAllSessions(ME).get(1);

		sessionDao.deleteSession(parent);
		msgDao.deleteAllMsg(parent.getFromId(), parent.getTo());

		assertFalse(sessionDao.isContent("刘洋家长", ME));
		assertTrue(sessionDao.isContent("李军", ME));
		assertTrue(msgDao.queryMsg(PARENT, ME).isEmpty());
		assertEquals(1, msgDao.queryAllNotReadCount());

		sessionDao.deleteTableData();
		msgDao.deleteTableData();
		assertTrue(sessionDao.queryAllSessions(ME).isEmpty());
		assertEquals(0, msgDao.queryAllNotReadCount());
	}

	/** What MsgListener does for an incoming text message. */
	private void receive(String name, String fromId, String text, String time) {
		msgDao.insert(msg(fromId, ME, 0, text, time, "0"));
		Session session = session(name, fromId, text, time, "1");
		if (sessionDao.isContent(name, ME)) {
			sessionDao.updateSession(session);
		} else {
			sessionDao.insertSession(session);
		}
	}

	private static Session session(String name, String fromId, String text, String time, String notRead) {
		Session session = new Session();
		session.setFrom(name);
		session.setFromId(fromId);
		session.setTo(ME);
		session.setNotReadCount(notRead);
		session.setTime(time);
		session.setType("msg_type_text");
		session.setContent(text);
		return session;
	}

	private static MsgBody msg(String from, String to, int coming, String text, String time, String readed) {
		MsgBody msg = new MsgBody();
		msg.setFromUser(from);
		msg.setToUser(to);
		msg.setIsComing(coming);
		msg.setContent(text);
		msg.setDate(time);
		msg.setType("msg_type_text");
		msg.setIsReaded(readed);
		return msg;
	}
}
