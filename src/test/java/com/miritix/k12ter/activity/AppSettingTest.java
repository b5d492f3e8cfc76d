/*
 * Checks AppSettingActivity against stored preferences: the sound and vibration boxes show the
 * saved values and write the new values back when clicked, the version label shows "1.0", and the
 * share board sends a WeChat share that fails and reports the failure in a toast.
 */
package com.miritix.k12ter.activity;

import static com.miritix.k12ter.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.util.SharedPreferencesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App settings: the alert boxes, the version, and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void soundAndVibrationBoxesShowAndSaveTheSettingsAndTheVersionShows() {
		// loginPrefs saves both alert flags as true; vibration is then set to false so the two
		// boxes start out different, which shows each box reads its own key.
		TestSupport.loginPrefs(ctx, "10001", "王芳", true);
		SharedPreferencesInfo.saveTagBoolean(ctx, "msg_is_vibrate", false);
		AppSettingActivity screen = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		CheckBox sound = (CheckBox) screen.findViewById(R.id.cb_msg_voice);
		CheckBox vibration = (CheckBox) screen.findViewById(R.id.cb_msg_Vibration);
		assertTrue(sound.isChecked());
		assertFalse(vibration.isChecked());
		assertEquals("1.0", ((TextView) screen.findViewById(R.id.userfrag_setting_current_version)).getText().toString());

		sound.performClick();
		vibration.performClick();
		// The defaults passed here are the opposite of the expected values, so a key that was
		// never written makes the assertion fail.
		assertFalse(SharedPreferencesInfo.getTagBoolean(ctx, "msg_is_voice", true));
		assertTrue(SharedPreferencesInfo.getTagBoolean(ctx, "msg_is_vibrate", false));
	}

	@Test
	public void shareBoardPostsToTheShareServiceAndShowsItsReply() {
		// No login preferences are saved here; the share board is opened with whatever this test's
		// app state holds.
		AppSettingActivity screen = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		screen.findViewById(R.id.rl_msg_shar_app).performClick();
		// The board is read back as the latest popup window recorded on the application shadow.
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(board.isShowing());

		board.getContentView().findViewById(R.id.wechat).performClick();
		assertFalse(board.isShowing());
		// The toast text is passed as the assertion message, so a failure shows what was actually
		// displayed.
		assertTrue(lastToast(), lastToast().startsWith("分享失败") && lastToast().contains("未安装"));
	}
}
