/*
 * Drives the home tab's header and class-circle feed through a Robolectric-hosted HomeFragment
 * against a live server. Each test logs a teacher in and waits for the first page of posts. It
 * then acts on rows, dialogs, broadcasts and started activities, and checks the outcome both on
 * screen and in the server's own list of posts. Static helpers bind rows, find posts, read the
 * server, pull, page and tap. Other tests reuse these helpers. The instance helpers rely on the
 * host, list and adapter fields that startHome fills, so startHome must run first in each test.
 */
package com.miritix.k12ter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.activity.HomePickerTest;
import com.miritix.k12ter.activity.ImgPageActivity;
import com.miritix.k12ter.activity.NoticeTestSteps;
import com.miritix.k12ter.activity.PhotoWallActivity;
import com.miritix.k12ter.activity.SendDynamicActivity;
import com.miritix.k12ter.activity.WeatherMsgActivity;
import com.miritix.k12ter.adapter.CircleFriendsAdapter;
import com.miritix.k12ter.custom.MultiImageView;
import com.miritix.k12ter.custom.RefreshListView;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.util.map.MapLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab's banner, weather and class circle against the server, and the way into the picture viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HomeCircleTest {

	/** What LoginActivity caches for 王芳: her classes 301 and 302. */
	public static final String CLASSES = "[{\"sclassId\":\"301\",\"className\":\"一年级1班\",\"isMain\":\"1\"},"
			+ "{\"sclassId\":\"302\",\"className\":\"一年级2班\",\"isMain\":\"0\"}]";
	/**
	 * The oldest post in the server's data for the two classes; after all pages are loaded it sits
	 * last in the list.
	 */
	public static final String SEED_POST = "今天的升旗仪式，同学们表现很棒！";

	/**
	 * Set by startHome; every instance helper below reads these three fields, so they are only
	 * valid after it has run.
	 */
	private FragmentActivity host;
	private RefreshListView list;
	private CircleFriendsAdapter adapter;

	@After
	public void clearLocation() {
		// Weather tests set this property before starting the home tab; clearing it here keeps
		// later tests in the same JVM from inheriting the location.
		System.clearProperty("k12.location");
	}

	/** Logs 王芳 in (prefs and class cache), hosts the home tab and waits for the first page of posts. */
	private void startHome() {
		Context app = RuntimeEnvironment.getApplication();
		TestSupport.loginPrefs(app, "10001", "王芳", true);
		// The class cache is stored under the same user id the prefs use, so the fragment finds
		// both classes when it builds its queries.
		ContactPersonDao.getInstance(app).saveContactPersonCache("10001", CLASSES);
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
		// Runs the add at once so the fragment's views exist before the lookups below.
		host.getSupportFragmentManager().executePendingTransactions();
		list = (RefreshListView) host.findViewById(R.id.home_circle_friend);
		// The list carries header, refresh-head and footer views, so its own adapter wraps the
		// feed adapter; the cast unwraps it to reach the posts.
		adapter = (CircleFriendsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Fails the test if no post arrives within ten seconds.
		assertTrue(TestSupport.waitUntil(() -> adapter.getCount() > 0, 10000));
	}

	/** A freshly bound row of the feed (as the list binds it). */
	public static View row(CircleFriendsAdapter adapter, ListView list, int i) {
		// A null convert view makes the adapter inflate a new view on each call, so the result
		// reflects the current data but is not the view on screen; changes made on it never reach
		// the list.
		return adapter.getView(i, null, list);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static int indexOf(CircleFriendsAdapter adapter, ListView list, String content) {
		// Binds every row in turn and compares its text exactly; returns -1 when no loaded post
		// matches, which tests use to prove a post left the list.
		for (int i = 0; i < adapter.getCount(); i++)
			if (content.equals(text(row(adapter, list, i), R.id.cf_content_text_v1)))
				return i;
		return -1;
	}

	/** The on-screen row view of post i (rows follow the refresh head and the list header). */
	public static View visibleRow(ListView list, int i) {
		// The shift of 2 skips the refresh head and the header: with first visible position 0,
		// post 3 is child 3 - (0 - 2) = 5. getChildAt returns null when the post is not on screen.
		return list.getChildAt(i - (list.getFirstVisiblePosition() - 2));
	}

	/** What the server now has for classes 301 and 302, as 王芳 sees it (another client's query). */
	public static JSONArray serverPosts() {
		RequestBody body = new RequestBody();
		// Class ids are joined by "#" with a trailing "#", the same form the query takes for two
		// classes.
		body.put("sclassId", "301#302#");
		body.put("userId", "10001");
		// Page 1 of size 500 asks for the whole feed in one answer, so the count can be compared
		// with a fully paged list.
		body.put("pager", body.setPager("1", "500"));
		final JSONArray[] out = new JSONArray[1];
		WebServiceIf.serachCircleTrends(RuntimeEnvironment.getApplication(), body, new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				out[0] = response.getJSONArray("result");
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
			}
		});
		assertTrue(TestSupport.waitUntil(() -> out[0] != null, 10000));
		return out[0];
	}

	/**
	 * Returns the first server post whose content matches exactly, or null when none does; tests
	 * use null to check that a post was never stored or was deleted.
	 */
	public static JSONObject serverPost(String content) {
		for (Object o : serverPosts())
			if (content.equals(((JSONObject) o).getString("content")))
				return (JSONObject) o;
		return null;
	}

	/** Another teacher (李军) posts text to class 301. */
	private static void otherTeacherPosts(String content) {
		RequestBody body = new RequestBody();
		body.put("content", content);
		body.put("picUrl", "");
		body.put("userId", "10002");
		body.put("sclassId", "301");
		body.put("schoolId", "1001");
		// Goes through the shared request helper, so the post exists on the server before the
		// caller continues.
		NoticeTestSteps.request(RuntimeEnvironment.getApplication(), WebServiceIf::sendClassesDynamics, body);
	}

	/** Pulls the list down past its refresh head and lets go. */
	public static void pullToRefresh(RefreshListView list) {
		// All four events share the same down time; the list sees a 390-pixel drag from y 10 to y
		// 400 and a release there, well past its refresh head.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Taps the list's footer ("点击加载更多"). */
	public static void tapLoadMore(RefreshListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the wrapped adapter's last item; binding it and clicking it triggers the
		// same handler as a tap on screen.
		a.getView(a.getCount() - 1, null, list).performClick();
	}

	private static void confirmLatestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The positive button lives in the dialog's window, not in the activity's view tree.
		d.getWindow().findViewById(R.id.btn_positive).performClick();
	}

	private void comment(int index, String content) {
		// The comment button is tapped on the on-screen row when there is one, so the fragment
		// reacts to the view it is showing.
		visibleRowOrBound(index).findViewById(R.id.sf_bingo_comm_v1).performClick();
		send(content);
	}

	private void send(String content) {
		View bar = host.findViewById(R.id.comments_Reply_lay);
		// The reply bar opens after the tap; typing before it is visible would target a hidden
		// field.
		assertTrue(TestSupport.waitUntil(() -> bar.getVisibility() == View.VISIBLE, 5000));
		((EditText) host.findViewById(R.id.input_sms_cr)).setText(content);
		host.findViewById(R.id.send_sms_cr).performClick();
		// The bar hiding again is the sign the send finished; the wait fails after ten seconds
		// otherwise.
		assertTrue(TestSupport.waitUntil(() -> bar.getVisibility() == View.GONE, 10000));
	}

	private View visibleRowOrBound(int index) {
		View v = visibleRow(list, index);
		// Falls back to a freshly bound row when the post is scrolled off screen.
		return v != null ? v : row(adapter, list, index);
	}

	/** Taps the comment link whose text starts with prefix in post i's comment block. */
	private void tapComment(int i, String prefix) {
		TextView comments = (TextView) row(adapter, list, i).findViewById(R.id.circlef_comm_list_v1);
		Spanned s = (Spanned) comments.getText();
		// Spans come back in no guaranteed order, so the first one whose text starts with the
		// prefix wins; a prefix shared by two comments may pick either.
		for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
			if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().startsWith(prefix)) {
				// Calls the span's click handler directly, as a tap on that stretch of text would.
				span.onClick(comments);
				return;
			}
		}
		throw new AssertionError("no comment " + prefix);
	}

	/** Taps "load more" until the post is in the list; returns its index. */
	private int loadUntilShown(String content) {
		// Each round must grow the list within ten seconds or the assertion fails, so a post that
		// never appears ends the test instead of looping forever.
		while (indexOf(adapter, list, content) < 0) {
			int before = adapter.getCount();
			tapLoadMore(list);
			assertTrue(TestSupport.waitUntil(() -> adapter.getCount() > before, 10000));
		}
		return indexOf(adapter, list, content);
	}

	@Test
	public void bannerCachedPerSchoolFeedNewestFirstRefreshAndLoadMore() {
		startHome();
		// The cache holds the three picture paths joined by "#", a separator, then the school id
		// 1001.
		assertEquals("data/banner1.png#data/banner2.png#data/banner3.png卍1001",
				SharedPreferencesInfo.getTagString(host, "elegant_appearance"));
		ViewFlow flow = (ViewFlow) host.findViewById(R.id.viewflow);
		// the first page shows the server's first picture (Glide's placeholder, then the picture)
		assertNotNull(((ImageView) flow.getSelectedView().findViewById(R.id.iv_imageView)).getDrawable());
		assertEquals(3, ((CircleFlowIndicator) host.findViewById(R.id.viewflowindic)).getCount());
		// a later start shows the school's cached pictures at once, before the server answers
		FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
		again.getSupportFragmentManager().executePendingTransactions();
		View page = ((ViewFlow) again.findViewById(R.id.viewflow)).getSelectedView().findViewById(R.id.iv_imageView);
		// A page filled from the cached paths has no background; an empty path would set the
		// placeholder background instead.
		assertNull(page.getBackground()); // an empty entry would show the top_bg placeholder

		long n = System.nanoTime();
		for (int i = 0; i < 6; i++)
			otherTeacherPosts("新动态" + n + "-" + i);
		pullToRefresh(list);
		// Six posts were made, newest first; the first page holds five, so it runs from "-5" at
		// index 0 down to "-1" at index 4, and "-0" waits for the next page.
		assertTrue(TestSupport.waitUntil(() -> ("新动态" + n + "-5").equals(text(row(adapter, list, 0), R.id.cf_content_text_v1)), 10000));
		assertEquals(5, adapter.getCount());
		for (int i = 0; i < 5; i++)
			assertEquals("新动态" + n + "-" + (5 - i), text(row(adapter, list, i), R.id.cf_content_text_v1));

		int total = serverPosts().size();
		String end = host.getString(R.string.data_loding_down);
		// The end-of-data toast stops the loop; each tap must either add rows or produce that
		// toast within ten seconds.
		while (!end.equals(TestSupport.lastToast())) {
			int before = adapter.getCount();
			tapLoadMore(list);
			assertTrue(TestSupport.waitUntil(() -> adapter.getCount() > before || end.equals(TestSupport.lastToast()), 10000));
		}
		assertEquals(total, adapter.getCount());
		// All posts are loaded once the count equals the server's total; the oldest seed post then
		// sits at the last index.
		assertEquals(total - 1, indexOf(adapter, list, SEED_POST));
	}

	@Test
	public void weatherOfTheLocatedCityAndItsDetailScreen() throws Exception {
		System.setProperty("k12.location", "北京市,海淀区");
		// The location property is set first so init can pick it up from this test.
		MapLocation.getInstance().init(RuntimeEnvironment.getApplication());
		startHome();
		TextView addr = (TextView) host.findViewById(R.id.weather_addr);
		assertTrue(TestSupport.waitUntil(() -> "北京".equals(addr.getText().toString()), 10000));
		// Checks the weather summary: the condition text, two spaces, then low and high
		// temperatures joined by "/".
		assertEquals("晴  -6℃/4℃", text(host.getWindow().getDecorView(), R.id.weather_air));
		host.findViewById(R.id.weather_parent).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(WeatherMsgActivity.class.getName(), started.getComponent().getClassName());
		// The detail screen is built from the very intent the home tab started, so it shows what
		// was passed along.
		View w = Robolectric.buildActivity(WeatherMsgActivity.class, started).setup().get().getWindow().getDecorView();
		assertEquals("北京", text(w, R.id.weather_addr));
		assertEquals("穿衣指数--寒冷", text(w, R.id.wzhushu_type_1));
		assertEquals("运动指数--较不宜", text(w, R.id.wzhushu_type_2));
		assertEquals("感冒指数--易发", text(w, R.id.wzhushu_type_3));
		assertEquals("-7℃-3℃", text(w, R.id.weather_d_d_one));
		assertEquals("-8℃-0℃", text(w, R.id.weather_d_d_four));
		assertFalse(text(w, R.id.weather_d_four).isEmpty());
	}

	@Test
	public void noLocationShowsNoWeather() throws Exception {
		// MapLocation is a shared singleton; clearing its stored fix by reflection makes the home
		// tab start with no location.
		Field fix = MapLocation.class.getDeclaredField("mLocation");
		fix.setAccessible(true);
		fix.set(MapLocation.getInstance(), null); // a fix left by an earlier test of this JVM
		startHome();
		// The condition never holds, so this only waits 1.5 seconds to give any weather answer
		// time to arrive; its result is ignored.
		TestSupport.waitUntil(() -> false, 1500);
		assertEquals("", text(host.getWindow().getDecorView(), R.id.weather_addr));
		host.findViewById(R.id.weather_parent).performClick();
		// With no weather shown, tapping the weather area starts nothing.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void postTextAndTwoPicturesPickedFromTheWall() throws Exception {
		// Supplies two device pictures for the photo wall; the list is kept to the end of the
		// test.
		List<String> photos = HomePickerTest.supplyPhotos("DCIM/p1.png", "DCIM/p2.png");
		startHome();
		host.findViewById(R.id.home_menu_sendcircle).performClick();
		SendDynamicActivity send = Robolectric.buildActivity(SendDynamicActivity.class,
				shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
		String content = "春游照片" + System.nanoTime();
		((EditText) send.findViewById(R.id.send_dyn_content)).setText(content);
		send.findViewById(R.id.release_notice_btn).performClick();
		// A first release with no class chosen only toasts; the screen stays open.
		assertEquals(send.getString(R.string.please_select_classes), TestSupport.lastToast());

		send.findViewById(R.id.send_dync_adimg_btn).performClick();
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		// The picker allows up to nine pictures.
		assertEquals(9, pick.getIntExtra("maxNum", 0));
		PhotoWallActivity wall = HomePickerTest.openWall(pick);
		android.widget.GridView grid = (android.widget.GridView) wall.findViewById(R.id.gridView);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		wall.findViewById(R.id.btn_cfm).performClick();
		// Hands the wall's result back to the send screen as the system would after the wall
		// finishes.
		shadowOf(send).receiveResult(pick, shadowOf(wall).getResultCode(), shadowOf(wall).getResultIntent());
		assertEquals(2, ((android.widget.AdapterView<?>) send.findViewById(R.id.send_dyn_grid_imgs)).getAdapter().getCount());

		send.findViewById(R.id.fwqx).performClick();
		ListView classes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_item);
		// Picks the first class in the dialog, which the screen then shows by name.
		classes.performItemClick(null, 0, 0);
		assertEquals("一年级1班", text(send.getWindow().getDecorView(), R.id.add_classed_senddyn));
		send.findViewById(R.id.release_notice_btn).performClick();
		// A release with content and a class finishes the send screen; the feed update arrives by
		// broadcast afterwards.
		assertTrue(send.isFinishing());

		// the broadcast's first delivery shows the post before its upload is answered
		assertTrue(TestSupport.waitUntil(() -> content.equals(text(row(adapter, list, 0), R.id.cf_content_text_v1)), 5000));
		View pending = row(adapter, list, 0);
		assertEquals(content, text(pending, R.id.cf_content_text_v1));
		// The placeholder time marks a local post whose upload has not yet been answered.
		assertEquals("发布中..", text(pending, R.id.cf_send_time_v1));
		assertTrue(TestSupport.waitUntil(() -> adapter.getCount() > 0
				&& !"发布中..".equals(text(row(adapter, list, 0), R.id.cf_send_time_v1)), 15000));
		View posted = row(adapter, list, 0);
		assertEquals(content, text(posted, R.id.cf_content_text_v1));
		MultiImageView pics = (MultiImageView) posted.findViewById(R.id.multiImagView);
		assertEquals(2, ((ViewGroup) pics.getChildAt(0)).getChildCount());
		// The server joins picture paths with "#", so two pictures give two upload paths.
		String[] urls = serverPost(content).getString("picUrl").split("#");
		assertEquals(2, urls.length);
		assertTrue(urls[0].startsWith("upload/") && urls[1].startsWith("upload/"));
		assertNotNull(photos);
	}

	@Test
	public void postAfterLoadMoreReloadsFirstPageAndUnsentPictureLeavesList() throws Exception {
		long n = System.nanoTime();
		// Six posts make the feed longer than one five-post page, so "load more" has something to
		// add.
		for (int i = 0; i < 6; i++)
			otherTeacherPosts("翻页" + n + "-" + i);
		startHome();
		tapLoadMore(list);
		assertTrue(TestSupport.waitUntil(() -> adapter.getCount() > 5, 10000));
		String own = "加载更多后发布" + n;
		// Sends the same broadcast the send screen uses, with no local pictures and a local post
		// in the bundle.
		host.sendBroadcast(new Intent(HomeFragment.SEND_CIRCLE).putExtra("locimg", new ArrayList<String>())
				.putExtra("sendcBundle", bundleOf(own)));
		// the first page again, the new post first and each post once
		assertTrue(TestSupport.waitUntil(() -> own.equals(text(row(adapter, list, 0), R.id.cf_content_text_v1))
				&& !"发布中..".equals(text(row(adapter, list, 0), R.id.cf_send_time_v1)), 10000));
		// After the post the list holds only the first page again: the new post followed by "-5"
		// to "-2", five rows with no repeat of the extra page.
		assertEquals(5, adapter.getCount());
		assertEquals("翻页" + n + "-5", text(row(adapter, list, 1), R.id.cf_content_text_v1));

		// a picked picture deleted before the upload: nothing is uploaded, the post is not sent
		String gone = NoticeTestSteps.deletedPicture();
		String unsent = "图片已删除" + n;
		// The picked path names a deleted file, so the upload of pictures fails before any post is
		// sent.
		host.sendBroadcast(new Intent(HomeFragment.SEND_CIRCLE).putExtra("locimg", new ArrayList<String>(Arrays.asList(gone)))
				.putExtra("sendcBundle", bundleOf(unsent)));
		assertTrue(TestSupport.waitUntil(() -> host.getString(R.string.allsend_error).equals(TestSupport.lastToast()), 10000));
		// The failed post does not stay at the top of the list.
		assertEquals(own, text(row(adapter, list, 0), R.id.cf_content_text_v1));
		assertNull(serverPost(unsent));
	}

	@Test
	public void likeThenUnlikeOnScreenAndOnServer() {
		long n = System.nanoTime();
		// The post with no likes is made last, so it comes first in the feed at index 0 and the
		// liked post at index 1.
		String likedByZhang = "有人点赞" + n, alone = "无人点赞" + n;
		otherTeacherPosts(likedByZhang);
		otherTeacherPosts(alone);
		RequestBody body = new RequestBody(); // 张伟 likes it on his own phone
		body.put("userId", "10003");
		body.put("circleId", serverPost(likedByZhang).getString("circleId"));
		// The like is sent as a third user, so the list starts with someone else's like on that
		// post.
		NoticeTestSteps.request(RuntimeEnvironment.getApplication(), WebServiceIf::TrendsCircleLike, body);
		startHome();

		// a post nobody likes has no likers line; her like shows her name, her unlike hides it again
		assertEquals(alone, text(row(adapter, list, 0), R.id.cf_content_text_v1));
		assertEquals(View.GONE, row(adapter, list, 0).findViewById(R.id.cf_zan_ll_v1).getVisibility());
		// The likers line is read from the on-screen row, since a freshly bound row would not show
		// the taps that follow.
		TextView likers = (TextView) visibleRow(list, 0).findViewById(R.id.cf_zan_username_v1);
		visibleRow(list, 0).findViewById(R.id.sf_bingo_comm_zan_v1).performClick();
		assertEquals(View.VISIBLE, likers.getVisibility());
		assertEquals("王芳", likers.getText().toString());
		// The server query runs as the logged-in teacher, so isLike reports her own like, not the
		// other user's.
		assertTrue(TestSupport.waitUntil(() -> "1".equals(serverPost(alone).getString("isLike")), 10000));
		visibleRow(list, 0).findViewById(R.id.sf_bingo_comm_zan_v1).performClick();
		assertEquals(View.GONE, likers.getVisibility());
		assertTrue(TestSupport.waitUntil(() -> "0".equals(serverPost(alone).getString("isLike")), 10000));

		// on a post 张伟 likes, her name joins his in order and leaves again
		likers = (TextView) visibleRow(list, 1).findViewById(R.id.cf_zan_username_v1);
		assertEquals("张伟", likers.getText().toString());
		visibleRow(list, 1).findViewById(R.id.sf_bingo_comm_zan_v1).performClick();
		// A new liker is appended after existing ones, joined by a full-width comma.
		assertEquals("张伟，王芳", likers.getText().toString());
		assertTrue(TestSupport.waitUntil(() -> "1".equals(serverPost(likedByZhang).getString("isLike")), 10000));
		visibleRow(list, 1).findViewById(R.id.sf_bingo_comm_zan_v1).performClick();
		assertEquals("张伟", likers.getText().toString());
		assertTrue(TestSupport.waitUntil(() -> "0".equals(serverPost(likedByZhang).getString("isLike")), 10000));
	}

	@Test
	public void commentReplyDeleteCommentAndDeletePost() {
		startHome();
		long n = System.nanoTime();
		String own = "自己的动态" + n;
		// 王芳's own post, made by the app's own path (so it can be deleted here)
		host.sendBroadcast(new Intent(HomeFragment.SEND_CIRCLE).putExtra("locimg", new ArrayList<String>())
				.putExtra("sendcBundle", bundleOf(own)));
		assertTrue(TestSupport.waitUntil(() -> own.equals(text(row(adapter, list, 0), R.id.cf_content_text_v1))
				&& !"发布中..".equals(text(row(adapter, list, 0), R.id.cf_send_time_v1)), 10000));

		String c = "评论" + n;
		comment(0, c);
		// The pattern lets dots match line breaks and allows a normal or non-breaking space
		// between the name's colon and the comment text.
		assertTrue(text(row(adapter, list, 0), R.id.circlef_comm_list_v1).matches("(?s)王芳:[\\s\\u00a0]" + c + ".*"));
		assertEquals(c, serverPost(own).getJSONArray("comments").getJSONObject(0).getString("content"));

		int seed = loadUntilShown(SEED_POST);
		String r = "回复" + n;
		// Taps a parent's comment under the seed post, which asks through a dialog whether to
		// reply to it.
		tapComment(seed, "孩子回家很开心");
		confirmLatestDialog(); // "回复评论" on a parent's comment under her own post
		send(r);
		assertTrue(text(row(adapter, list, seed), R.id.circlef_comm_list_v1).matches("(?s).*王芳\\s*回复\\s*刘洋家长:[\\s\\u00a0]" + r + ".*"));
		JSONArray seedComments = serverPost(SEED_POST).getJSONArray("comments");
		JSONObject reply = seedComments.getJSONObject(seedComments.size() - 1);
		assertEquals(r, reply.getString("content"));
		// The reply is stored with the id of the comment it answers.
		assertEquals("1", reply.getString("byCommentId"));

		// Tapping her own comment asks to delete it; confirming removes it on screen at once and
		// on the server soon after.
		tapComment(0, c);
		confirmLatestDialog();
		assertFalse(text(row(adapter, list, 0), R.id.circlef_comm_list_v1).contains(c));
		assertTrue(TestSupport.waitUntil(() -> serverPost(own).getJSONArray("comments").isEmpty(), 10000));

		// The delete control is on the post's row; confirming removes the post from the list and
		// from the server.
		visibleRowOrBound(0).findViewById(R.id.sf_delete_comm_v1).performClick();
		confirmLatestDialog();
		assertEquals(-1, indexOf(adapter, list, own));
		assertTrue(TestSupport.waitUntil(() -> serverPost(own) == null, 10000));
	}

	/**
	 * Builds the local post the send screen would broadcast: marked local, with the same
	 * placeholder time the tests wait to see replaced, stored under the "sendcb" key.
	 */
	private android.os.Bundle bundleOf(String content) {
		com.miritix.k12.model.FriendDynamics mode = new com.miritix.k12.model.FriendDynamics();
		mode.setContent(content);
		mode.setUserId("10001");
		mode.setUserName("王芳");
		mode.setSclassId("301");
		mode.setClassName("1001");
		mode.setPicUrl("");
		mode.setCreateDate("发布中..");
		mode.setIsLike("0");
		mode.setIsLocal(true);
		android.os.Bundle b = new android.os.Bundle();
		b.putSerializable("sendcb", mode);
		return b;
	}

	@Test
	public void tappingAPostsPictureOpensTheViewerOnIt() {
		startHome();
		View r = row(adapter, list, loadUntilShown(SEED_POST));
		String head = serverPost(SEED_POST).getJSONObject("teacherInfo").getString("head");
		// The head picture's tag holds the full URL built from the server address and the
		// teacher's head path.
		assertEquals(Globals.SERVER_URL + head, r.findViewById(R.id.cf_head_img_v1).getTag());
		// a text post has no pictures block
		assertNull(row(adapter, list, indexOf(adapter, list, "英语课上大家一起唱了圣诞歌。")).findViewById(R.id.multiImagView));
		MultiImageView pics = (MultiImageView) r.findViewById(R.id.multiImagView);
		((ViewGroup) pics.getChildAt(0)).getChildAt(0).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(ImgPageActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra("curenturl").endsWith("data/circle1.png"));
		// The viewer is given the tapped picture and the list of the post's pictures, one here.
		assertEquals(1, ((List<?>) open.getSerializableExtra("url")).size());
	}
}
