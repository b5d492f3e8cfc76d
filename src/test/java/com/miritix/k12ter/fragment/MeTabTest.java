/*
 * Checks the Me tab through a Robolectric-hosted SettingFragment against a live server. setUp logs
 * a teacher in, sets a head picture path, and caches the classes the server reports for that
 * teacher. Most tests then host the tab with showMeTab and drive its head-picture dialog, rows and
 * log-out button. They feed results back as the system would and check the prefs, caches, started
 * activities and the server's login answer. A few tests build the feedback, help and crop screens
 * on their own.
 */
package com.miritix.k12ter.fragment;

import static com.miritix.k12ter.TestSupport.confirmLatestDialog;
import static com.miritix.k12ter.TestSupport.lastToast;
import static com.miritix.k12ter.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.activity.AboutWeActivity;
import com.miritix.k12ter.activity.FeedbackActivity;
import com.miritix.k12ter.activity.HomePickerTest;
import com.miritix.k12ter.activity.HelpActivity;
import com.miritix.k12ter.activity.LoginActivity;
import com.miritix.k12ter.activity.PhotoWallActivity;
import com.miritix.k12ter.activity.SignActivity;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.db.NoticeCacheDao;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.interfaces.UploadFileCallBack;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.LoadLocalImg.LruImageCache;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.util.UploadFileUtil;
import com.miritix.k12ter.util.imgCorp.ClipImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/** The Me tab: name, head and labels, head change, the rows it opens, feedback and log out. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	/**
	 * Set in setUp; host is set only once showMeTab runs.
	 */
	private Context ctx;
	private FragmentActivity host;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		TestSupport.loginPrefs(ctx, "10001", "王芳", true);
		SharedPreferencesInfo.saveTagString(ctx, "teacher_head_img", "data/head_teacher.png");
		final JSONObject[] classes = new JSONObject[1];
		RequestBody body = new RequestBody();
		body.put("teacherId", "10001");
		// Asks the server for the teacher's classes, so the class labels come from real data, not
		// a fixed string.
		WebServiceIf.teacher_upcs(ctx, body, new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				classes[0] = response;
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
			}
		});
		// Fails the setup if no answer arrives within ten seconds.
		assertTrue(waitUntil(() -> classes[0] != null, 10000));
		// Stores the server's class list as the contact cache the tab reads for its labels.
		ContactPersonDao.getInstance(ctx).saveContactPersonCache("10001", classes[0].getString("result"));
	}

	private SettingFragment showMeTab() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SettingFragment fragment = new SettingFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	/** Taps the head picture and picks an action of its dialog; returns what the app started. */
	private Intent chooseHeadAction(int position) {
		host.findViewById(R.id.teach_head_img).performClick();
		// The action dialog's list is taken from the latest dialog, so it must be the one the head
		// tap just opened.
		ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_item);
		shadowOf(actions).performItemClick(position);
		// Returns null when the chosen action starts nothing.
		return shadowOf(host).getNextStartedActivity();
	}

	/** Stores a real picture of several hundred KB on the server; returns its path there. */
	private String uploadLargePicture() throws Exception {
		// Random pixels compress poorly: 400 × 300 pixels hold 360000 bytes of colour, so the PNG
		// stays above the 300000-byte check. The fixed seed gives the same picture on each run.
		BufferedImage noise = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(12);
		for (int y = 0; y < noise.getHeight(); y++)
			for (int x = 0; x < noise.getWidth(); x++)
				noise.setRGB(x, y, random.nextInt());
		File file = File.createTempFile("head", ".png");
		ImageIO.write(noise, "png", file);
		assertTrue(file.length() > 300000);
		Map<String, File> files = new HashMap<String, File>();
		// The file is sent under the key "file0"; the callback's first path is the stored
		// location.
		files.put("file0", file);
		final List<String> paths = new ArrayList<String>();
		UploadFileUtil.uploadFile(ctx, files, new UploadFileCallBack<List<String>>() {
			@Override
			public void onSuccess(List<String> url) {
				paths.addAll(url);
			}

			@Override
			public void onError() {
			}
		});
		// An upload error leaves the list empty, so the wait fails after ten seconds.
		assertTrue(waitUntil(() -> !paths.isEmpty(), 10000));
		return paths.get(0);
	}

	@Test
	public void showsNameHeadAndClassLabels() throws Exception {
		String headPath = uploadLargePicture();
		SharedPreferencesInfo.saveTagString(ctx, "teacher_head_img", headPath);
		showMeTab();
		assertEquals("王芳", ((TextView) host.findViewById(R.id.user_center_techname)).getText().toString());
		ImageView head = (ImageView) host.findViewById(R.id.teach_head_img);
		// The tag holds the full URL built from the server address and the stored head path.
		assertEquals(Globals.SERVER_URL + headPath, head.getTag());
		// Waits until the shown bitmap is the very object the image cache holds for that URL,
		// which proves the picture came through the cache, not from a placeholder.
		assertTrue("head picture downloaded", waitUntil(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap() == LruImageCache.getInstance().getBitmap(
						(String) head.getTag()), 10000));

		GridView grid = (GridView) host.findViewById(R.id.teacher_labei_grid);
		ArrayList<String> labels = new ArrayList<String>();
		Button hidden = null; // the cell of a class the teacher is not head of ("0")
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is bound with a null convert view, so each one is a new button.
			Button cell = (Button) grid.getAdapter().getView(i, null, grid);
			if (cell.getVisibility() == Button.VISIBLE) {
				labels.add(cell.getText().toString());
			} else {
				hidden = cell;
			}
		}
		// a hidden cell's view, recycled for a label, shows that label
		assertEquals(Button.VISIBLE, grid.getAdapter().getView(0, hidden, grid).getVisibility());
		assertTrue(labels.toString(), labels.contains("班主任"));
		// The head-teacher label follows right after the class it belongs to.
		assertEquals(labels.toString(), "班主任", labels.get(labels.indexOf("一年级1班") + 1));
		assertTrue(labels.toString(), labels.contains("一年级2班"));
	}

	@Test
	public void albumPictureIsCroppedUploadedAndSavedOnTheServer() throws Exception {
		showMeTab();
		// Position 1 is the album; position 0 is the camera.
		Intent pick = chooseHeadAction(1); // the album, listed under the camera
		assertEquals(PhotoWallActivity.class.getName(), pick.getComponent().getClassName());

		File photo = new File(ctx.getCacheDir(), "album_photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		// Writes a small real PNG so the crop screen has a file to open.
		Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo.getAbsolutePath());
		// Sends the wall's answer back with the picked path under "seleImg", as the wall returns
		// it.
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("seleImg", picked));

		Intent cropIntent = shadowOf(host).getNextStartedActivity();
		assertEquals(ClipImageActivity.class.getName(), cropIntent.getComponent().getClassName());
		assertEquals(photo.getAbsolutePath(), cropIntent.getStringExtra("path"));
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, cropIntent).setup().get();
		clip.findViewById(R.id.btn_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		Intent cropped = shadowOf(clip).getResultIntent();
		assertTrue(new File(cropped.getStringExtra("crop_image")).exists());
		// Hands the crop result back to the host, which then uploads the cropped file.
		shadowOf(host).receiveResult(cropIntent, Activity.RESULT_OK, cropped);

		// The prefs hold the new head once the upload is answered with an "upload/" path.
		assertTrue(waitUntil(() -> SharedPreferencesInfo.getTagString(ctx, "teacher_head_img").startsWith("upload/"), 10000));
		String newHead = SharedPreferencesInfo.getTagString(ctx, "teacher_head_img");
		final String[] serverHead = new String[1];
		RequestBody body = new RequestBody();
		body.put("username", "wangfang");
		body.put("password", "123456");
		// Logs in again as the same teacher and polls until the server's answer reports the new
		// path as the head; the array carries the answer across polls.
		assertTrue(waitUntil(() -> {
			if (serverHead[0] == null) {
				WebServiceIf.login(ctx, body, new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						serverHead[0] = response.getString("head");
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
					}
				});
				serverHead[0] = "";
			}
			return newHead.equals(serverHead[0]);
		}, 10000));
	}

	@Test
	public void cameraPhotoGoesToTheCrop() {
		showMeTab();
		// Registers a media provider so the camera action has somewhere to store its photo.
		Robolectric.buildContentProvider(HomePickerTest.MediaRows.class).create(MediaStore.AUTHORITY);
		Intent capture = chooseHeadAction(0); // the camera
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera closed without a photo: nothing to crop
		shadowOf(host).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(host).getNextStartedActivity());

		// A successful camera result with no data still starts the crop on the fixed file in the
		// head folder.
		shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);
		Intent cropIntent = shadowOf(host).getNextStartedActivity();
		assertEquals(ClipImageActivity.class.getName(), cropIntent.getComponent().getClassName());
		assertEquals(Globals.HEAD_SAVE_DIR + "crop_img.jpg", cropIntent.getStringExtra("path"));
	}

	@Test
	public void cancelledCropToastsCutError() {
		showMeTab();
		// The path names no file; cancelling must still return a result.
		Intent cropIntent = new Intent(host, ClipImageActivity.class).putExtra("path", "/nonexistent.png");
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, cropIntent).setup().get();
		clip.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(clip).getResultCode());
		// The cancelled result is passed straight to the hosted fragment with request code 1002.
		host.getSupportFragmentManager().getFragments().get(0)
				.onActivityResult(1002, Activity.RESULT_CANCELED, shadowOf(clip).getResultIntent());
		assertEquals(ctx.getString(R.string.crop__error_cut), lastToast());
	}

	@Test
	public void rowsOpenSignAboutHelpAndFeedbackScreensThatCloseFromBack() {
		showMeTab();
		// Rows and screens are paired by index: each row must open the screen at the same
		// position.
		int[] rows = {R.id.uc_teach_msg_ll1, R.id.uc_teach_msg_ll9, R.id.uc_teach_msg_ll3};
		Class<?>[] screens = {SignActivity.class, AboutWeActivity.class, FeedbackActivity.class};
		for (int i = 0; i < rows.length; i++) {
			host.findViewById(rows[i]).performClick();
			Intent started = shadowOf(host).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Each screen is built from the intent the row started, then closed from its title-bar
			// back button.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
			screen.findViewById(R.id.ivBack_titlebar_layout).performClick();
			assertTrue(screens[i].getSimpleName(), screen.isFinishing());
		}
		// The help screen is built directly, without a row of the tab.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.findViewById(R.id.ivBack_titlebar_layout).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void feedbackNeedsTextThenReachesTheServer() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// With no text, sending only toasts.
		feedback.findViewById(R.id.feed_back_btn).performClick();
		assertEquals(ctx.getString(R.string.send_feed_back_null), lastToast());

		((TextView) feedback.findViewById(R.id.feed_back_msg)).setText("希望增加成绩查询");
		feedback.findViewById(R.id.feed_back_btn).performClick();
		// Sending with text asks for confirmation first; the success toast and closing follow the
		// server's answer.
		confirmLatestDialog();
		assertTrue(waitUntil(() -> ctx.getString(R.string.send_feed_back_succ).equals(lastToast()), 10000));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void logOutClearsAccountAndCachesAndShowsLogin() {
		// Fills a notice cache so the test can show that log-out clears it.
		NoticeCacheDao.getInstance(ctx).saveNoticeCache("10001", "[]");
		showMeTab();
		host.findViewById(R.id.app_safe_out).performClick();
		confirmLatestDialog();
		// Log-out resets the login status to 0 and blanks the teacher id and the stored password.
		assertEquals(0, SharedPreferencesInfo.getTagInt(ctx, "login_status"));
		assertEquals("", SharedPreferencesInfo.getTagString(ctx, "teacherid"));
		// Both the contact cache and the notice cache for this teacher are gone after log-out.
		assertNull(ContactPersonDao.getInstance(ctx).getSafetyCache("10001"));
		assertNull(NoticeCacheDao.getInstance(ctx).getNoticeCache("10001"));
		Intent next = shadowOf(host).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", SharedPreferencesInfo.getTagString(ctx, "pwd"));
	}
}
