/*
 * Tests UpdateSoft's update prompt using the server's real version info, completed with SERVER_URL
 * and with its version code raised by one so that checkVersion sees a newer version and shows
 * AlertUpdateDialog. Accepting leads to DownLoadDialog, a finished download and an ACTION_VIEW
 * install Intent. Declining calls the stop callback once and starts nothing. The stops counter
 * records calls to that callback for both paths.
 */
package com.miritix.k12ter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.LastVerInfo;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.custom.AlertUpdateDialog;
import com.miritix.k12ter.custom.DownLoadDialog;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.AppUtil;
import com.miritix.k12ter.view.UpdateSoft;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Version update. The seed's version equals the manifest's, so the newer-version path runs
 * UpdateSoft on the server's own version info with its version code raised by one (the package
 * URL is the server's); the equal-version path runs from AppSettingActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpdateTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts calls to the stop callback passed to UpdateSoft; JUnit makes a new instance per test,
	 * so each test starts at 0.
	 */
	private final AtomicInteger stops = new AtomicInteger();

	/** The server's version info, completed as MainActivity does, one version above this app. */
	private LastVerInfo newerServerVersion() {
		final LastVerInfo[] info = new LastVerInfo[1];
		RequestBody body = new RequestBody();
		body.put(Globals.SOFT_UPDATE_KEY, Globals.SOFT_UPDATE_VALUE);
		// getVersionInfo answers asynchronously; an error leaves info[0] null, and the wait below
		// then fails the test.
		WebServiceIf.getVersionInfo(app, body, new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				info[0] = JSON.toJavaObject(response, LastVerInfo.class);
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
			}
		});
		assertTrue(TestSupport.waitUntil(() -> info[0] != null, 10000));
		// Confirms the premise that the server reports this app's own version code, so only the
		// increment below makes it newer.
		assertEquals(AppUtil.getVersionCode(app), info[0].getVersionCode());
		// The server's update path is prefixed with SERVER_URL to form the download address.
		info[0].setUpdateUrl(Globals.SERVER_URL + info[0].getUpdateUrl());
		info[0].setVersionCode(info[0].getVersionCode() + 1);
		return info[0];
	}

	private AlertUpdateDialog check(Activity activity) {
		// The third argument is the stop callback, counted in stops.
		UpdateSoft update = new UpdateSoft(activity, newerServerVersion(), () -> stops.incrementAndGet());
		// checkVersion must return true, and the latest dialog must be the update alert whose
		// message contains 1.0.
		assertTrue(update.checkVersion());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertUpdateDialog);
		assertTrue(((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString().contains("1.0"));
		return (AlertUpdateDialog) dialog;
	}

	@Test
	public void newerVersionDownloadsThePackageWithProgressAndStartsInstall() {
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The positive button starts the download and puts DownLoadDialog up in place of the
		// alert.
		check(activity).findViewById(R.id.btn_positive).performClick();

		Dialog down = ShadowDialog.getLatestDialog();
		assertTrue(down instanceof DownLoadDialog);
		final Intent[] install = new Intent[1];
		// Waits up to 15 seconds for the download to finish and the install Intent to be started.
		assertTrue(TestSupport.waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 15000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The Intent's data is the downloaded file's path; a non-empty file means the package
		// bytes were written.
		File apk = new File(install[0].getData().getPath());
		assertTrue(apk.length() > 0);
		// When it finishes, the bar reads 100 and its label 100%, the dialog is dismissed and the
		// stop callback was never called.
		assertEquals(100, ((ProgressBar) down.findViewById(R.id.progressbar)).getProgress());
		assertEquals("100%", ((TextView) down.findViewById(R.id.progressbar_text)).getText().toString());
		assertFalse(down.isShowing());
		assertEquals(0, stops.get());
	}

	@Test
	public void laterStopsWithoutDownloading() {
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AlertUpdateDialog alert = check(activity);
		// Cancel closes the alert and calls stop once; the latest dialog is still the alert, so no
		// DownLoadDialog was shown.
		alert.findViewById(R.id.btn_cancel).performClick();
		assertFalse(alert.isShowing());
		assertEquals(1, stops.get());
		assertTrue(ShadowDialog.getLatestDialog() == alert);
		// A condition that never holds turns waitUntil into a plain 300 ms wait, giving any late
		// download start time to appear before checking that none did.
		TestSupport.waitUntil(() -> false, 300);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sameVersionFromAppSettingsToastsLatest() {
		AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		// With equal versions, the settings row's check only toasts app_new_versions and never
		// shows AlertUpdateDialog.
		settings.findViewById(R.id.rl_msg_updateapp).performClick();
		String latest = app.getString(R.string.app_new_versions);
		assertTrue(TestSupport.waitUntil(() -> latest.equals(TestSupport.lastToast()), 10000));
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertUpdateDialog);
	}
}
