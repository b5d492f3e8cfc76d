/*
 * One test posts a notice end to end. It opens ClassNoticeActivity from the list's title bar
 * button and checks the empty-title and over-long-content refusals. It fails one upload with a
 * deleted picture, posts with two real pictures and confirms the server's newest notice. Then it
 * feeds the result back to the list and checks the new row with its picture count.
 */
package com.miritix.k12ter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.NoticeBody;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.networks.WebServiceIf;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** A head teacher posts a notice with pictures from the notice list. */
@RunWith(RobolectricTestRunner.class)
public class NoticePostTest {

	@Test
	public void checksThenUploadsPicturesPostsAndReloadsList() throws Exception {
		TestSupport.loginPrefs(RuntimeEnvironment.getApplication(), "10001", "王芳", true);
		NoticeMainActivity list = Robolectric.buildActivity(NoticeMainActivity.class).setup().get();
		BaseAdapter rows = NoticeTestSteps.rows(list);
		// The list must have loaded before the post screen opens.
		assertTrue(TestSupport.waitUntil(() -> rows.getCount() > 0, 10000));

		list.findViewById(R.id.iv_titlebar_layout_right_imgs).performClick();
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		ClassNoticeActivity post = Robolectric.buildActivity(ClassNoticeActivity.class, open).setup().get();
		EditText title = (EditText) post.findViewById(R.id.release_class_noti_title);
		EditText msg = (EditText) post.findViewById(R.id.release_class_noti_msg);
		View send = post.findViewById(R.id.release_notice_btn);

		// An empty title is refused with class_notice_title_null.
		send.performClick();
		assertEquals(post.getString(R.string.class_notice_title_null), TestSupport.lastToast());
		String text = "notice " + System.nanoTime();
		title.setText(text);
		// Content of 231 characters is refused with class_notice_msg_count.
		msg.setText(StringUtils.repeat("字", 231));
		send.performClick();
		assertEquals(post.getString(R.string.class_notice_msg_count), TestSupport.lastToast());
		msg.setText(text + " 内容");

		// a picture deleted after it was picked, then two pictures from the photo wall
		Intent wall = NoticeTestSteps.pick(post, R.id.send_note_adimg_btn, NoticeTestSteps.deletedPicture());
		// The photo wall is asked for at most 3 pictures.
		assertEquals(3, wall.getIntExtra("maxNum", 0));
		send.performClick();
		NoticeTestSteps.confirmFailedUpload(post);
		// The server later holds exactly two pictures, so the deleted file is not among the
		// uploads.
		NoticeTestSteps.pick(post, R.id.send_note_adimg_btn, NoticeTestSteps.picture("pic_a"), NoticeTestSteps.picture("pic_b"));

		send.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		// Allows 15000 ms, since two uploads and the post itself go to the server.
		assertTrue(TestSupport.waitUntil(post::isFinishing, 15000));
		assertEquals(post.getString(R.string.release_succ), TestSupport.lastToast());
		Intent result = shadowOf(post).getResultIntent();
		// The result tells the list a notice was added.
		assertTrue(result.getBooleanExtra("is_add", false));

		// the server has it first, with both uploaded pictures
		JSONObject first = NoticeTestSteps.request(list, WebServiceIf::releasing_notices_main,
				NoticeTestSteps.listBody("10001", 1)).getJSONArray("result").getJSONObject(0);
		assertEquals(text, first.getString("title"));
		assertEquals(2, first.toJavaObject(NoticeBody.class).getImg().length);

		// the list reloads with it first: first picture shown, count "2张"
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, result);
		assertTrue(TestSupport.waitUntil(() -> text.equals(((NoticeBody) rows.getItem(0)).getTitle()), 10000));
		View row = rows.getView(0, null, new FrameLayout(list));
		assertEquals(View.VISIBLE, row.findViewById(R.id.note_content_img).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.note_cont_img_count).getVisibility());
		// Two spaces sit between the count and the arrow.
		assertEquals("2张  >", ((TextView) row.findViewById(R.id.note_count_img)).getText().toString());
	}
}
