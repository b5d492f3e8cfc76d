/*
 * Checks where SplashActivity sends the user based on stored preferences. With no activate flag it
 * opens UserGuideActivity. With activate 1 it caches the school's course table and opens
 * LoginActivity. With a stored login it opens MainActivity with isStartService true. The guide
 * test also walks all four pages, checking that the dot indicator follows the pager, and confirms
 * that the guide's button sets activate and opens the login page.
 */
package com.miritix.k12ter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.db.SchoolGradeCourseDao;
import com.miritix.k12ter.service.MsfService;
import com.miritix.k12ter.util.SharedPreferencesInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash routing (guide / login / main) and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartRouteTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent nextActivity() {
		final Intent[] next = new Intent[1];
		// Polls for up to 10 seconds because the splash routes asynchronously; returns null on
		// timeout, so the caller's getComponent() fails.
		TestSupport.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
		return next[0];
	}

	@Test
	public void firstStartGoesThroughGuideToLogin() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent guide = nextActivity();
		assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());

		UserGuideActivity activity = Robolectric.buildActivity(UserGuideActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpGuide_guide);
		RadioGroup dots = (RadioGroup) activity.findViewById(R.id.rgPoint_guide);
		// The guide has four pages and starts on the first dot; moving to each later page must
		// check the dot at the same index.
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
		for (int i = 1; i < 4; i++) {
			// smoothScroll false jumps straight to the page, so a short looper idle is enough
			// before the dot is checked.
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// 让 ViewPager 完成布局
			assertTrue(((RadioButton) dots.getChildAt(i)).isChecked());
		}
		// Browsing the pages leaves activate at 0; only the next button sets it to 1, and that
		// flag is what later splash starts read.
		assertEquals(0, SharedPreferencesInfo.getTagInt(app, "activate"));

		activity.findViewById(R.id.btn_next).performClick();
		assertEquals(1, SharedPreferencesInfo.getTagInt(app, "activate"));
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void activatedStartCachesCourseTableAndOpensLogin() {
		// activate 1 skips the guide, and schoolId 1001 is the key under which the splash caches
		// the course table it fetches.
		SharedPreferencesInfo.saveTagInt(app, "activate", 1);
		SharedPreferencesInfo.saveTagString(app, "schoolId", "1001");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
		String cached = SchoolGradeCourseDao.getInstance(app).getSchoolGradeCourse("1001");
		assertNotNull(cached);
		// The check only requires that the cached text for school 1001 contain yw.
		assertTrue(cached, cached.contains("yw"));
	}

	@Test
	public void loggedInStartOpensMainWhichStartsTheService() {
		// loginPrefs from TestSupport stores a logged-in state for teacher 10002, which makes the
		// splash go straight to MainActivity.
		TestSupport.loginPrefs(app, "10002", "李军", false);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent main = nextActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("isStartService", false));

		// Built with the splash's Intent, MainActivity reads isStartService true and starts
		// MsfService during setup.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MsfService.class.getName(), service.getComponent().getClassName());
	}
}
