/*
 * Checks that WXEntryActivity is declared under its own class name, is exported, and finishes
 * itself as soon as it is set up.
 */
package com.miritix.k12ter.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The WeChat callback screen is registered, exported, and runs on the share SDK's callback. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void registeredAndHandledByTheShareSdk() throws PackageManager.NameNotFoundException {
		// getActivityInfo throws NameNotFoundException when the activity is not declared, which
		// fails the test.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), WXEntryActivity.class), 0);
		assertEquals(WXEntryActivity.class.getName(), info.name);
		assertTrue(info.exported);
		// True once the activity has called finish during create, start or resume.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
