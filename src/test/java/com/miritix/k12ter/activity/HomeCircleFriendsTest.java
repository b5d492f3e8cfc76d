/*
 * Starts CircleFriendsActivity directly for a logged-in teacher with cached classes, and waits
 * until its list shows posts. The first page is compared with the server's posts in order. A
 * comment is then sent on the first post through the reply bar. The comment must appear in that
 * row and as the post's last comment on the server.
 */
package com.miritix.k12ter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.adapter.CircleFriendsAdapter;
import com.miritix.k12ter.custom.RefreshListView;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.fragment.HomeCircleTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The class circle's second screen: CircleFriendsActivity started directly lists the class circle and comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HomeCircleFriendsTest {

	@Test
	public void startedDirectlyListsTheFeedAndPostsAComment() {
		Context app = RuntimeEnvironment.getApplication();
		TestSupport.loginPrefs(app, "10001", "王芳", true);
		// The cached classes are saved before the activity is built, so they are present when the
		// screen is created.
		ContactPersonDao.getInstance(app).saveContactPersonCache("10001", HomeCircleTest.CLASSES);
		CircleFriendsActivity circle = Robolectric.buildActivity(CircleFriendsActivity.class).setup().get();
		RefreshListView list = (RefreshListView) circle.findViewById(R.id.circle_friend_lv);
		// The list wraps its adapter with header views, so the feed adapter is unwrapped to count
		// only posts.
		CircleFriendsAdapter adapter = (CircleFriendsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(TestSupport.waitUntil(() -> adapter.getCount() > 0, 10000));

		JSONArray server = HomeCircleTest.serverPosts();
		// The first page holds at most 10 posts: 14 on the server gives 10 rows, 6 gives 6.
		assertEquals(Math.min(10, server.size()), adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++)
			assertEquals(server.getJSONObject(i).getString("content"),
					HomeCircleTest.text(HomeCircleTest.row(adapter, list, i), R.id.cf_content_text_v1));

		// The post's content is the key used to find it again on the server afterwards.
		String post = server.getJSONObject(0).getString("content");
		String c = "班级圈评论" + System.nanoTime();
		// The comment button in the first visible row opens the reply bar, which appears
		// asynchronously.
		HomeCircleTest.visibleRow(list, 0).findViewById(R.id.sf_bingo_comm_v1).performClick();
		View bar = circle.findViewById(R.id.comments_Reply_lay);
		assertTrue(TestSupport.waitUntil(() -> bar.getVisibility() == View.VISIBLE, 5000));
		((EditText) circle.findViewById(R.id.input_sms_cr)).setText(c);
		circle.findViewById(R.id.send_sms_cr).performClick();
		// The bar hides once sending is done, so this wait marks the end of the send.
		assertTrue(TestSupport.waitUntil(() -> bar.getVisibility() == View.GONE, 10000));
		assertTrue(HomeCircleTest.text(HomeCircleTest.row(adapter, list, 0), R.id.circlef_comm_list_v1).contains(c));
		JSONArray comments = HomeCircleTest.serverPost(post).getJSONArray("comments");
		// The new comment must be the last entry in the post's comment list on the server.
		assertEquals(c, comments.getJSONObject(comments.size() - 1).getString("content"));
	}
}
