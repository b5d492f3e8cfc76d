package com.miritix.k12ter.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.paramear.RequestBody;

import org.robolectric.shadows.ShadowDialog;


import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** Steps shared by the notice, homework and circle tests. */
public final class NoticeTestSteps {

	private NoticeTestSteps() {
	}

	/** One WebServiceIf call, e.g. WebServiceIf::releasing_notices_main. */
	public interface Call {
		void run(Context context, RequestBody body, ResultInterface<JSONObject> callback);
	}

	/** Sends one request through the app's own client and returns the reply's data. */
	public static JSONObject request(Context context, Call call, RequestBody body) {
		final AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
		call.run(context, body, new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				reply.set(response);
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				reply.set(new JSONObject());
			}
		});
		assertTrue(TestSupport.waitUntil(() -> reply.get() != null, 10000));
		return reply.get();
	}

	/** A teacher's list request: all rows in one page when size is large. */
	static RequestBody listBody(String teacherId, int size) {
		RequestBody body = new RequestBody();
		body.put("teacherId", teacherId);
		body.put("schoolId", "1001");
		body.put("pager", body.setPager("1", size + ""));
		return body;
	}

	/** The adapter behind the RefreshListView of activity_task. */
	static BaseAdapter rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.taskmain_list_item);
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}


	/** Taps the screen's add-picture button and hands back the photo wall's answer; returns the wall's intent. */
	public static Intent pick(Activity screen, int button, String... paths) {
		screen.findViewById(button).performClick();
		Intent wall = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(wall, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("seleImg", new ArrayList<String>(Arrays.asList(paths))));
		return wall;
	}

	/** A picture deleted after it was picked: nothing of it can be uploaded. */
	public static String deletedPicture() throws IOException {
		String path = picture("gone");
		new File(path).delete();
		return path;
	}

	/** Confirms a post whose pictures are all gone: the upload fails and the screen waits for another try. */
	public static void confirmFailedUpload(Activity screen) {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertTrue(TestSupport.waitUntil(() -> screen.getString(R.string.chat_img_upload_error).equals(TestSupport.lastToast()), 10000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());
	}

	/** A real picture file, as the photo wall would hand back. */
	public static String picture(String name) throws IOException {
		File out = File.createTempFile(name, ".png");
		Files.copy(new File("stubs/data/circle1.png").toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return out.getAbsolutePath();
	}
}
