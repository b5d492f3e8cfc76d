package com.miritix.k12ter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.k12ter.util.SharedPreferencesInfo;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Shared test helpers: waiting on the main looper, and the account keys LoginActivity stores. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Stores what a successful LoginActivity login stores for a seed teacher. */
	public static void loginPrefs(Context ctx, String teacherId, String name, boolean isMain) {
		SharedPreferencesInfo.saveTagInt(ctx, "activate", 1);
		SharedPreferencesInfo.saveTagInt(ctx, "login_status", 1);
		SharedPreferencesInfo.saveTagString(ctx, "teacherid", teacherId);
		SharedPreferencesInfo.saveTagString(ctx, "username", teacherId);
		SharedPreferencesInfo.saveTagString(ctx, "pwd", "e10adc3949ba59abbe56e057f20f883e");
		SharedPreferencesInfo.saveTagString(ctx, "schoolId", "1001");
		SharedPreferencesInfo.saveTagString(ctx, "teacher_name", name);
		SharedPreferencesInfo.saveTagBoolean(ctx, "current_teacher_ismain", isMain);
		SharedPreferencesInfo.saveTagBoolean(ctx, "msg_is_voice", true);
		SharedPreferencesInfo.saveTagBoolean(ctx, "msg_is_vibrate", true);
	}

	/** The text of the latest toast: ToastView's own layout, or a plain text toast. */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		TextView tv = view == null ? null : (TextView) view.findViewById(R.id.tv_toast);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Presses the confirm button of the latest DialogUtilPool confirm dialog. */
	public static void confirmLatestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
