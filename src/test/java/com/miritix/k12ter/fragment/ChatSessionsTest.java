/*
 * Seeds two chat sessions with one message each through ChatMsgDao and SessionDao, opens
 * MainActivity's news tab, and swipes the top row left with raw MotionEvents until its delete item
 * shows. Tapping delete must remove that session and its messages from both tables and from the
 * list adapter, while the other contact's session and message stay. Both tables are emptied first,
 * so the counts depend only on the two rows stored here.
 */
package com.miritix.k12ter.fragment;

import static com.miritix.k12ter.listener.ChatTestSupport.jid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miritix.k12.model.MsgBody;
import com.miritix.k12.model.Session;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.activity.MainActivity;
import com.miritix.k12ter.db.ChatMsgDao;
import com.miritix.k12ter.db.SessionDao;
import com.miritix.k12ter.util.ScreenUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A session swiped left shows delete; tapping it removes the session and its messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ChatMsgDao msgDao = new ChatMsgDao(app);
	private final SessionDao sessionDao = new SessionDao(app);

	/**
	 * Stores one text message from id to teacher 10001 and a matching session with one unread
	 * message; the session's from field holds the display name and fromId the JID.
	 */
	private void store(String name, String id, String time) {
		MsgBody msg = new MsgBody();
		msg.setFromUser(jid(id));
		msg.setToUser(jid("10001"));
		msg.setContent(name + " 的消息");
		msg.setDate(time);
		msg.setType("msg_type_text");
		msg.setIsReaded("0");
		msgDao.insert(msg);
		Session session = new Session();
		session.setFrom(name);
		session.setFromId(jid(id));
		session.setTo(jid("10001"));
		session.setContent(msg.getContent());
		session.setType("msg_type_text");
		session.setTime(time);
		session.setNotReadCount("1");
		sessionDao.insertSession(session);
	}

	/**
	 * Down time and event time are both now and the last argument is metaState 0; the event is
	 * recycled after dispatch because obtain takes it from a pool.
	 */
	private static void touch(ListView list, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void swipeLeftAndDeleteRemovesSessionAndItsMessages() {
		TestSupport.loginPrefs(app, "10001", "王芳", true);
		msgDao.deleteTableData();
		sessionDao.deleteTableData();
		store("李军", "10002", "2026-12-17 08:00:00");
		store("刘洋家长", "20001", "2026-12-17 09:00:00");// 最新，在第一行

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.news_msg).performClick();
		ListView list = (ListView) main.findViewById(R.id.lv_news_new);
		assertTrue(TestSupport.waitUntil(list::isShown, 2000));
		// An explicit 480x800 measure and layout create the two row views and give them positions,
		// which the touch coordinates and getChildAt need.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(2, list.getChildCount());

		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// Every touch goes through the vertical centre of the first row, the session stored later.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 400, y);
		// Moves from x=400 to x=200 in 30-pixel steps (380, 350, 320, 290, 260, 230, 200), a
		// 200-pixel drag to the left.
		for (int x = 380; x >= 200; x -= 30) {
			touch(list, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(list, MotionEvent.ACTION_UP, 200, y);
		// After the drag the row stays scrolled by exactly the menu width, 90 dp in pixels, so the
		// menu snapped fully open.
		int menuWidth = ScreenUtils.dp2px(app, 90);
		assertEquals(menuWidth, row.getScrollX());

		// the delete item sits right of the row's content
		View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		assertTrue(delete.isShown());
		delete.performClick();

		// Only the other session remains and its single message is kept, while the deleted
		// contact's messages are gone, so the delete reaches both tables.
		List<Session> left = sessionDao.queryAllSessions(jid("10001"));
		assertEquals(1, left.size());
		assertEquals("李军", left.get(0).getFrom());
		assertEquals(0, msgDao.queryMsg(jid("20001"), jid("10001")).size());
		assertEquals(1, msgDao.queryMsg(jid("10002"), jid("10001")).size());
		// The adapter shrinks to one item, so the visible list was refreshed as well.
		assertEquals(1, list.getAdapter().getCount());
	}
}
