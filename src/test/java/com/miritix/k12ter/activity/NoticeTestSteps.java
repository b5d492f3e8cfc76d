package com.miritix.k12ter.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.paramear.RequestBody;


import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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


	/** A real picture file, as the photo wall would hand back. */
	static String picture(String name) throws IOException {
		File out = File.createTempFile(name, ".png");
		Files.copy(new File("stubs/data/circle1.png").toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return out.getAbsolutePath();
	}
}
