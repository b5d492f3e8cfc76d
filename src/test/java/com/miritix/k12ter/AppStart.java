/*
 * Drives the app from SplashActivity under Robolectric, acting as the device for each activity and
 * service the app asks to start. Each loop pass runs the main looper, sleeps briefly, then starts
 * at most one requested service and one requested activity, and prints any new toasts. A screen's
 * texts are printed once, SETTLE_MILLIS after its activity started, or just before another
 * activity replaces it. The run ends at MAX_MILLIS, or when no service or activity start has
 * happened for QUIET_MILLIS. The screen that is current at the end is printed if it has not been
 * printed yet.
 */
package com.miritix.k12ter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.k12ter.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (not a test: its name matches no surefire pattern; run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false, servers running).
 * Launches the app from SplashActivity and plays the phone's part only: creates each activity and
 * service the app starts, and prints each screen it reaches with its visible texts. It types and
 * clicks nothing; it stops when nothing new has happened for a while, or after a minute at most.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Hard cap on the whole run: 60000 ms.
	 */
	private static final long MAX_MILLIS = 60000;
	/**
	 * The run ends after 8000 ms without a started service or activity; toasts do not count as
	 * events.
	 */
	private static final long QUIET_MILLIS = 8000;
	/**
	 * Delay before a new screen is printed, giving its asynchronous loads time to fill in the
	 * texts.
	 */
	private static final long SETTLE_MILLIS = 3000;

	/**
	 * Holds every created activity and service so they stay reachable for the length of the run.
	 */
	private final List<Object> keep = new ArrayList<Object>();

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + MAX_MILLIS;
		System.out.println("== launch: SplashActivity");
		// setup() takes the activity through create, start and resume, so its layout exists before
		// the loop runs.
		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		keep.add(current);
		long lastEvent = System.currentTimeMillis();
		long printAt = lastEvent + SETTLE_MILLIS;
		String lastPrinted = null;
		int toasts = 0;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastEvent < QUIET_MILLIS) {
			// Runs the queued main-looper tasks; the short sleep then gives background threads
			// time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);

			// Each call takes one queued intent, so several service starts are handled over
			// successive passes.
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				startService(service);
				lastEvent = System.currentTimeMillis();
			}
			List<Toast> shown = shadowOf(app).getShownToasts();
			// toasts counts the toasts already printed, so only new entries of the growing list
			// are printed. A toast whose view yields no visible text prints the text of the latest
			// toast instead.
			for (; toasts < shown.size(); toasts++) {
				System.out.println("   toast: " + texts(shown.get(toasts).getView(), ShadowToast.getTextOfLatestToast()));
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// A screen left before its settle time would otherwise never be printed, so it is
				// printed now, before it is replaced.
				if (lastPrinted == null) {
					printScreen(current);
				}
				Activity started = startActivity(next);
				lastEvent = System.currentTimeMillis();
				// A failed start or an intent for another app keeps the previous screen as
				// current, along with its print state.
				if (started != null) {
					current = started;
					printAt = lastEvent + SETTLE_MILLIS;
					lastPrinted = null;
				}
			}
			// lastPrinted becomes non-null after printing, even when no text is found ("[]"), so
			// each screen prints once.
			if (lastPrinted == null && System.currentTimeMillis() >= printAt) {
				lastPrinted = printScreen(current);
			}
		}
		if (lastPrinted == null) {
			printScreen(current);
		}
		System.out.println("== end of start run");
	}

	/** Creates an activity of the app as the phone would; other intents are only printed. */
	private Activity startActivity(Intent intent) {
		// An intent without a component names no class to create and is treated as meant for
		// another app.
		String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		if (cls == null) {
			System.out.println("== intent for another app: " + intent);
			return null;
		}
		System.out.println("== start activity: " + cls + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
			// Passing the intent makes its extras visible to the activity through getIntent.
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			keep.add(a);
			return a;
		} catch (Exception e) {
			System.out.println("   could not start " + cls + ": " + e);
			return null;
		}
	}

	private void startService(Intent intent) {
		String cls = intent.getComponent().getClassName();
		System.out.println("== start service: " + cls);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(cls);
			// create() runs onCreate, then startCommand delivers the intent with flags 0 and start
			// id 1.
			keep.add(Robolectric.buildService(c, intent).create().startCommand(0, 1).get());
		} catch (Exception e) {
			System.out.println("   could not start " + cls + ": " + e);
		}
	}

	/** Prints the activity's visible texts, and those of a dialog showing over it. */
	private String printScreen(Activity activity) {
		String t = texts(activity.getWindow().getDecorView(), null);
		System.out.println("-- screen " + activity.getClass().getSimpleName()
				+ (activity.isFinishing() ? " (finishing)" : "") + ": " + t);
		// Only the most recently created dialog is checked, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog " + dialog.getClass().getSimpleName() + ": "
					+ texts(dialog.getWindow().getDecorView(), null));
		}
		return t;
	}

	/**
	 * Returns the collected texts in list form, e.g. "[Title, OK]"; the fallback is used only when
	 * nothing visible was found.
	 */
	private static String texts(View root, CharSequence fallback) {
		List<String> out = new ArrayList<String>();
		if (root != null) {
			collect(root, out);
		}
		if (out.isEmpty() && fallback != null) {
			out.add(fallback.toString());
		}
		return out.toString();
	}

	private static void collect(View v, List<String> out) {
		// A view that is not visible hides its whole subtree, so none of its descendants' texts
		// are collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Also matches TextView subclasses such as buttons and edit fields; newlines become spaces
		// so each print stays on one line.
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s != null && s.length() > 0) {
				out.add(s.toString().replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Depth-first in child order, so texts print roughly in on-screen order.
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
