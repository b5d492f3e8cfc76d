/*
 * Tests drive MainActivity after setUp writes logged-in preferences and builds a fresh activity,
 * so each test starts from the home tab. shown() finds the one visible fragment in the
 * flContainer_home container. The tab tests click tab and sub-tab buttons, let the main looper run
 * briefly so fragment transactions commit, and check which fragment and icon are selected. Other
 * tests insert an unread chat row and broadcast so the badge updates, and press back twice to
 * check the exit prompt and the launch of the home screen.
 */
package com.miritix.k12ter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.miritix.k12.model.MsgBody;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.db.ChatMsgDao;
import com.miritix.k12ter.fragment.ConstactFragment;
import com.miritix.k12ter.fragment.HomeFragment;
import com.miritix.k12ter.fragment.MailListFragment;
import com.miritix.k12ter.fragment.MailPersonFragment;
import com.miritix.k12ter.fragment.NewsFragment;
import com.miritix.k12ter.fragment.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The four tabs (and the contacts tab's two lists), the unread badge, back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	/**
	 * The same application context that loginPrefs writes to and ChatMsgDao reads from.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity activity;

	@Before
	public void setUp() {
		TestSupport.loginPrefs(app, "10001", "王芳", true);
		// setup() takes the activity through create, start and resume and makes it visible.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns null when no tab fragment is visible; the assertion inside fails when more than one
	 * is.
	 */
	private Fragment shown() {
		Fragment visible = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// the tabs, not Glide's headless fragment (added once the banner loads its pictures)
			if (f != null && f.getId() == R.id.flContainer_home && !f.isHidden()) {
				assertTrue("two tabs shown", visible == null);
				visible = f;
			}
		}
		return visible;
	}

	@Test
	public void fourTabsSwitch() {
		assertTrue(shown() instanceof HomeFragment);
		// The three arrays line up by index: clicking tabs[i] must show frags[i] and select
		// icons[i] alone; the order ends on re_home to check the way back.
		int[] tabs = { R.id.news_msg, R.id.re_find, R.id.users_centers, R.id.re_home };
		int[] icons = { R.id.img_btn_news, R.id.img_btn_extend, R.id.img_btn_user, R.id.img_btn_home };
		Class<?>[] frags = { NewsFragment.class, MailPersonFragment.class, SettingFragment.class, HomeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			// A condition that is never true just lets the main looper run for 100 ms so pending
			// fragment transactions commit; the result is ignored.
			TestSupport.waitUntil(() -> false, 100);
			assertTrue(frags[i].getSimpleName(), frags[i].isInstance(shown()));
			for (int j = 0; j < icons.length; j++) {
				// Exactly one icon is selected, the one at the clicked tab's index.
				assertEquals(i == j, activity.findViewById(icons[j]).isSelected());
			}
		}
	}

	@Test
	public void contactsTabSwitchesParentsAndTeachers() {
		activity.findViewById(R.id.re_find).performClick();
		TestSupport.waitUntil(() -> false, 100);
		Fragment contacts = shown();
		Fragment parents = null, teachers = null;
		// Finds the contacts tab's two children by type; if either is missing, the asserts below
		// throw NullPointerException.
		for (Fragment f : contacts.getChildFragmentManager().getFragments()) {
			if (f instanceof ConstactFragment) {
				parents = f;
			} else if (f instanceof MailListFragment) {
				teachers = f;
			}
		}
		assertTrue(!parents.isHidden() && teachers.isHidden());
		// btn_mail_fragment swaps which list is hidden and is itself marked selected.
		activity.findViewById(R.id.btn_mail_fragment).performClick();
		TestSupport.waitUntil(() -> false, 100);
		assertTrue(parents.isHidden() && !teachers.isHidden());
		assertTrue(activity.findViewById(R.id.btn_mail_fragment).isSelected());
		activity.findViewById(R.id.btn_cons_fragment).performClick();
		TestSupport.waitUntil(() -> false, 100);
		assertTrue(!parents.isHidden() && teachers.isHidden());
	}

	@Test
	public void unreadMessageShowsOnTheBadge() {
		ChatMsgDao dao = new ChatMsgDao(app);
		// Counts the unread rows already stored, so the expected badge does not depend on earlier
		// tests.
		int before = dao.queryAllNotReadCount();
		MsgBody msg = new MsgBody();
		msg.setFromUser("20001@im.example");
		msg.setToUser("10001@im.example");
		msg.setIsComing(0);
		// nanoTime makes the content unique on each run.
		msg.setContent("badge " + System.nanoTime());
		msg.setDate("2026-12-17 08:00:00");
		msg.setType("msg_type_text");
		// A read flag of "0" makes the row count as unread, so the badge must rise by exactly one.
		msg.setIsReaded("0");
		dao.insert(msg);
		// The broadcast makes the activity re-read the count; the insert alone is not awaited.
		app.sendBroadcast(new Intent("com.android.qq.newmsg"));
		TextView badge = (TextView) activity.findViewById(R.id.tv_newmsgs);
		String expected = String.valueOf(before + 1);
		// Polls up to 2000 ms because the badge may update after the broadcast returns.
		assertTrue(TestSupport.waitUntil(() -> expected.equals(badge.getText().toString()), 2000));
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void backTwiceAsksThenExits() {
		// back once on the login screen just before: that press is the login screen's, not this one's
		Robolectric.buildActivity(LoginActivity.class).setup().get().onBackPressed();
		activity.onBackPressed();
		// The first press only toasts and leaves the activity open.
		assertEquals("再按一次退出应用", TestSupport.lastToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// The second press finishes the activity and starts a MAIN intent in the HOME category.
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
