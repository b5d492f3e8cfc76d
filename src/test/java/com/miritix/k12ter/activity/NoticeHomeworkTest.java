/*
 * Two tests run the homework screens against the interface server through the app's own
 * WebServiceIf client. The first reads all of a teacher's homework in one oversized page and seeds
 * the local cache with a marked row. It checks that HomeworkMainActivity shows the cache right
 * after create, replaces it with server pages of 15 until a load-more reports the end, and draws
 * each row's icon and picture area from the server data. The second caches the teacher's classes
 * and opens PostOperationActivity from the list. It walks the subject dialog, class rules,
 * end-date check and a failed and a successful upload, then checks the stored homework and hands
 * the result back to the list.
 */
package com.miritix.k12ter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.CourseClassBody;
import com.miritix.k12.model.SubjectBody;
import com.miritix.k12.model.TaskMainBody;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.db.HomeWorkCacheDao;
import com.miritix.k12ter.db.SchoolGradeCourseDao;
import com.miritix.k12ter.manager.SubjectManager;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;

/** The homework list and posting homework, against the interface server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeHomeworkTest {

	@Test
	public void listShowsCacheThenServerWithCourseIcons() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.loginPrefs(app, "10002", "李军", false);
		// A page size of 1000 fetches every row in one request; this list, in server order, is
		// what the screen is checked against.
		JSONArray all = NoticeTestSteps.request(app, WebServiceIf::post_operation_main,
				NoticeTestSteps.listBody("10002", 1000)).getJSONArray("result");
		String cached = "cached " + System.nanoTime();
		// A unique content string lets the test tell the cached row from any server row.
		HomeWorkCacheDao.getInstance(app).saveHomeWorkCache("10002", "[{\"course\":\"yy\",\"content\":\"" + cached
				+ "\",\"createData\":\"2026-01-02\",\"beginDate\":\"2026-01-02\",\"finishDate\":\"2026-01-03\"}]");

		// the cache is shown before the server's reply is handled
		ActivityController<HomeworkMainActivity> screen = Robolectric.buildActivity(HomeworkMainActivity.class).create();
		HomeworkMainActivity activity = screen.get();
		BaseAdapter rows = NoticeTestSteps.rows(activity);
		// create() alone has already filled the adapter from the cache.
		assertEquals(cached, ((TaskMainBody) rows.getItem(0)).getContent());
		// Only after the remaining lifecycle steps does the test wait for the server's first page.
		screen.start().resume().visible();
		// The first page holds at most 15 rows: 20 on the server gives 15, 7 gives 7.
		final int firstPage = Math.min(15, all.size());
		// Row 0 must also differ from the cached content, so a one-row server list cannot pass
		// while the cache is still shown.
		assertTrue(TestSupport.waitUntil(() -> rows.getCount() == firstPage
				&& !cached.equals(((TaskMainBody) rows.getItem(0)).getContent()), 10000));

		// (n + 14) / 15 rounds the page count up: n = 32 gives 3, so load-more runs for pages 2
		// and 3, expecting 30 then 32 rows.
		for (int p = 2; p <= (all.size() + 14) / 15; p++) {
			final int expected = Math.min(p * 15, all.size());
			activity.onLoadMore();
			assertTrue(TestSupport.waitUntil(() -> rows.getCount() == expected, 10000));
		}
		// One more load past the last page brings the data_loding_down toast, and the count stays
		// at all.size().
		activity.onLoadMore();
		String end = activity.getString(R.string.data_loding_down);
		assertTrue(TestSupport.waitUntil(() -> end.equals(TestSupport.lastToast()), 10000));
		assertEquals(all.size(), rows.getCount());

		// each row: its course's icon, and the picture area only for homework with pictures
		JSONObject icons = SubjectManager.getInstance().initParseForSQL(app);
		for (int i = 0; i < all.size(); i++) {
			JSONObject expected = all.getJSONObject(i);
			assertEquals(expected.getString("content"), ((TaskMainBody) rows.getItem(i)).getContent());
			View row = rows.getView(i, null, new FrameLayout(app));
			ImageView icon = (ImageView) row.findViewById(R.id.homework_curouse_img);
			// Resolves the drawable name to a resource id; the row's ImageView must have been
			// created from that id.
			int res = app.getResources().getIdentifier(icons.getString(expected.getString("subject")), "drawable", app.getPackageName());
			assertEquals(res, shadowOf(icon.getDrawable()).getCreatedFromResId());
			// An empty picUrl hides the picture area; any other value shows it.
			assertEquals(expected.getString("picUrl").isEmpty() ? View.GONE : View.VISIBLE,
					row.findViewById(R.id.homework_content_img).getVisibility());
		}
	}

	@Test
	public void headTeacherPostsHomeworkToTheSelectedClasses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.loginPrefs(app, "10001", "王芳", true);
		// what LoginActivity caches: the teacher's classes
		RequestBody who = new RequestBody();
		who.put("teacherId", "10001");
		// The raw teacher_upcs result, saved under the teacher's id as the contact person cache.
		String classes = NoticeTestSteps.request(app, WebServiceIf::teacher_upcs, who).getString("result");
		ContactPersonDao.getInstance(app).saveContactPersonCache("10001", classes);

		// The list opens first so its handling of the post screen's result can be checked at the
		// end.
		HomeworkMainActivity list = Robolectric.buildActivity(HomeworkMainActivity.class).setup().get();
		BaseAdapter rows = NoticeTestSteps.rows(list);
		// Waits for server rows before opening the post screen.
		assertTrue(TestSupport.waitUntil(() -> rows.getCount() > 0, 10000));
		list.findViewById(R.id.iv_titlebar_layout_right_imgs).performClick();
		// The title bar's right button starts PostOperationActivity for a result; the same intent
		// builds the post screen and later carries the result back.
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(PostOperationActivity.class.getName(), open.getComponent().getClassName());
		PostOperationActivity post = Robolectric.buildActivity(PostOperationActivity.class, open).setup().get();
		TextView course = (TextView) post.findViewById(R.id.posto_cname);
		// The course name fills in once the post screen has loaded its data.
		assertTrue(TestSupport.waitUntil(() -> course.getText().length() > 0, 10000));

		// subjects: the teacher's own (yw) and, as head of a grade-1 class, the grade's from the course table
		Set<String> expected = new TreeSet<String>(JSON.parseObject(
				SchoolGradeCourseDao.getInstance(app).getSchoolGradeCourse("1001")).getJSONArray("1").toJavaList(String.class));
		expected.add("yw");
		post.findViewById(R.id.rele_class_posto_ll1).performClick();
		ListView subjects = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_item);
		Set<String> offered = new TreeSet<String>();
		int yw = -1;
		// Collects every offered subject code and remembers the position of yw.
		for (int i = 0; i < subjects.getCount(); i++) {
			SubjectBody s = (SubjectBody) subjects.getItemAtPosition(i);
			offered.add(s.getKcode());
			if (s.getKcode().equals("yw"))
				yw = i;
		}
		assertEquals(expected, offered);
		// With the sets equal, a count equal to the set size means no subject appears twice.
		assertEquals(expected.size(), subjects.getCount()); // each subject once
		subjects.performItemClick(null, yw, 0);
		assertEquals("语文", course.getText().toString());

		// every class of 语文 is selected; the last one cannot be removed
		AdapterView<?> grid = (AdapterView<?>) post.findViewById(R.id.post_ope_grid);
		// Choosing the subject preselects its two classes.
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping a class in the grid removes it; removing the last one is refused with the
		// class_onle_one toast.
		grid.performItemClick(null, 1, 0);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(post.getString(R.string.class_onle_one), TestSupport.lastToast());
		assertEquals(1, grid.getAdapter().getCount());
		// The add button opens a class dialog; the class is picked by matching its grade and class
		// name.
		post.findViewById(R.id.posto_class_adds).performClick();
		ListView classList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_item);
		for (int i = 0; i < classList.getCount(); i++) {
			if ("一年级2班".equals(((CourseClassBody) classList.getItemAtPosition(i)).getGradeCName()))
				classList.performItemClick(null, i, 0);
		}
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0); // homework for 一年级2班 alone
		assertEquals(1, grid.getAdapter().getCount());

		// no end date
		String text = "homework " + System.nanoTime();
		((EditText) post.findViewById(R.id.homework_content)).setText(text);
		// Sending without an end date is refused with the post_operation_please_endtimes toast.
		post.findViewById(R.id.post_operation_btn).performClick();
		assertEquals(post.getString(R.string.post_operation_please_endtimes), TestSupport.lastToast());
		post.findViewById(R.id.posto_end_time).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		TextView end = (TextView) post.findViewById(R.id.posto_end_time);
		// Waits for a date with a four-digit year and a one- or two-digit month and day.
		assertTrue(TestSupport.waitUntil(() -> end.getText().toString().matches("\\d{4}-\\d{1,2}-\\d{1,2}"), 2000));
		String endDate = end.getText().toString();

		// a picture deleted after it was picked, then a real one
		NoticeTestSteps.pick(post, R.id.send_hws_adimg_btn, NoticeTestSteps.deletedPicture());
		// Sending now opens the confirm dialog; confirmFailedUpload presses it and expects the
		// upload error with the screen still open.
		post.findViewById(R.id.post_operation_btn).performClick();
		NoticeTestSteps.confirmFailedUpload(post);
		// The second pick supplies a file that exists, so the next upload can succeed.
		NoticeTestSteps.pick(post, R.id.send_hws_adimg_btn, NoticeTestSteps.picture("hw_pic"));

		post.findViewById(R.id.post_operation_btn).performClick();
		// Confirms the send; the screen must finish with the replec_succ toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertTrue(TestSupport.waitUntil(post::isFinishing, 10000));
		assertEquals(post.getString(R.string.replec_succ), TestSupport.lastToast());
		Intent result = shadowOf(post).getResultIntent();

		// A one-row page from the server holds the newest homework, expected to be the one just
		// posted.
		JSONObject first = NoticeTestSteps.request(app, WebServiceIf::post_operation_main,
				NoticeTestSteps.listBody("10001", 1)).getJSONArray("result").getJSONObject(0);
		assertEquals(text, first.getString("content"));
		assertEquals("yw", first.getString("subject"));
		// Both the class alias and the class id list end with '#', here for a single class.
		assertEquals("一年级2班#", first.getString("classAlias"));
		assertEquals("302#", first.getString("classIds"));
		assertEquals(endDate, first.getString("endDate"));

		// Handing the result to the list makes it reload with the new homework in row 0.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, result);
		assertTrue(TestSupport.waitUntil(() -> text.equals(((TaskMainBody) rows.getItem(0)).getContent()), 10000));
	}
}
