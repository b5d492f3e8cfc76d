/*
 * Tests NoticeMainActivity against the interface server. The paging test tops up the teacher's
 * notices to at least 16 through releasing_notices, so at least two pages of 15 exist, then
 * re-reads the full list and seeds the notice cache. It checks that the cache shows first, that
 * pages grow one by one, that the end toast follows the last page and what currentPage holds at
 * the end. The second test logs in with the flag false and checks the add button only toasts.
 */
package com.miritix.k12ter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.miritix.k12.model.NoticeBody;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.db.NoticeCacheDao;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** NoticeMainActivity against the interface server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {

	@Test
	public void showsCacheThenServerPagesToTheEnd() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.loginPrefs(app, "10001", "王芳", true);
		// more than one page on the server
		JSONArray all = NoticeTestSteps.request(app, WebServiceIf::releasing_notices_main,
				NoticeTestSteps.listBody("10001", 1000)).getJSONArray("result");
		// Posts until the server holds 16 notices; with 16 or more already there, nothing is
		// posted.
		for (int i = all.size(); i < 16; i++) {
			RequestBody body = new RequestBody();
			body.put("schoolId", "1001");
			body.put("teacherId", "10001");
			body.put("title", "paging " + System.nanoTime());
			body.put("content", "paging");
			NoticeTestSteps.request(app, WebServiceIf::releasing_notices, body);
		}
		// Re-reads so the list includes the new posts in server order.
		all = NoticeTestSteps.request(app, WebServiceIf::releasing_notices_main,
				NoticeTestSteps.listBody("10001", 1000)).getJSONArray("result");
		String cached = "cached " + System.nanoTime();
		// A unique title lets the test tell the cached row from server rows.
		NoticeCacheDao.getInstance(app).saveNoticeCache("10001",
				"[{\"title\":\"" + cached + "\",\"content\":\"c\",\"createData\":\"2026-01-02\",\"noticeType\":\"not_02\"}]");

		// the cache is shown before the server's reply is handled
		ActivityController<NoticeMainActivity> screen = Robolectric.buildActivity(NoticeMainActivity.class).create();
		NoticeMainActivity activity = screen.get();
		BaseAdapter rows = NoticeTestSteps.rows(activity);
		assertEquals(cached, ((NoticeBody) rows.getItem(0)).getTitle());
		screen.start().resume().visible();

		// At least 16 notices exist, so the first page is a full 15.
		assertTrue(TestSupport.waitUntil(() -> rows.getCount() == 15, 10000));
		// The first and last rows of page one match the server's order.
		assertEquals(all.getJSONObject(0).getString("content"), ((NoticeBody) rows.getItem(0)).getContent());
		assertEquals(all.getJSONObject(14).getString("content"), ((NoticeBody) rows.getItem(14)).getContent());

		// Page count rounded up: 16 gives 2, 31 gives 3.
		int pages = (all.size() + 14) / 15;
		for (int p = 2; p <= pages; p++) {
			final int expected = Math.min(p * 15, all.size());
			activity.onLoadMore();
			assertTrue(TestSupport.waitUntil(() -> rows.getCount() == expected, 10000));
		}
		// No toast while pages still had rows.
		assertNull(TestSupport.lastToast());
		activity.onLoadMore();
		String end = activity.getString(R.string.data_loding_down);
		assertTrue(TestSupport.waitUntil(() -> end.equals(TestSupport.lastToast()), 10000));
		assertEquals(all.size(), rows.getCount());
		// currentPage ends equal to the page count, so the load past the end did not advance it.
		assertEquals(pages, (int) ReflectionHelpers.getField(activity, "currentPage"));
		// the picture area only for notices with pictures
		for (int i = 0; i < all.size(); i++) {
			View row = rows.getView(i, null, new FrameLayout(app));
			assertEquals(all.getJSONObject(i).getString("picUrl").isEmpty() ? View.GONE : View.VISIBLE,
					row.findViewById(R.id.note_content_img).getVisibility());
		}
	}

	@Test
	public void nonHeadTeacherMayNotAdd() {
		// Logs in with the flag false, unlike the paging test.
		TestSupport.loginPrefs(RuntimeEnvironment.getApplication(), "10002", "李军", false);
		NoticeMainActivity activity = Robolectric.buildActivity(NoticeMainActivity.class).setup().get();
		activity.findViewById(R.id.iv_titlebar_layout_right_imgs).performClick();
		assertEquals(activity.getString(R.string.callback_teachmain_note), TestSupport.lastToast());
		// The add button starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
