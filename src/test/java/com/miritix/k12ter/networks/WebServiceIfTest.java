package com.miritix.k12ter.networks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.interfaces.UploadFileCallBack;
import com.miritix.k12ter.networks.paramear.BaseParameter;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.UploadFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** WebServiceIf and VolleyRequest against the running interface server (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class WebServiceIfTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	/** Collects whichever callback VolleyRequest calls. */
	private static class Result implements ResultInterface<JSONObject> {
		final AtomicReference<JSONObject> ok = new AtomicReference<>();
		final AtomicReference<JSONObject> error = new AtomicReference<>();

		@Override
		public void onErrorResponse(JSONObject t) {
			error.set(t);
		}

		@Override
		public void onResponse(JSONObject t) {
			ok.set(t);
		}

		boolean await() {
			return TestSupport.waitUntil(() -> ok.get() != null || error.get() != null, 10000);
		}
	}

	private Result login(String user, String pwd) {
		RequestBody body = new RequestBody();
		body.put("username", user);
		body.put("password", pwd);
		Result r = new Result();
		WebServiceIf.login(ctx, body, r);
		assertTrue("no reply", r.await());
		return r;
	}

	@Test
	public void loginWithRightPasswordDeliversTheTeacher() {
		Result r = login("wangfang", "123456");
		JSONObject data = r.ok.get();
		assertNotNull("refused: " + r.error.get(), data);
		assertEquals(Integer.valueOf(1), data.getInteger("isMain"));
		assertEquals("10001", data.getString("id"));
		assertEquals("1001", data.getString("schoolId"));
		assertEquals("王芳", data.getString("name"));
	}

	@Test
	public void loginWithWrongPasswordShowsTheServersMessage() {
		Result r = login("wangfang", "wrong" + System.nanoTime());
		JSONObject error = r.error.get();
		assertNotNull(error);
		assertEquals("用户名或密码错误", error.getString("msg"));
		HttpResponseCallBackError.doException(error, ctx);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	private JSONArray noticesPage(int page) {
		RequestBody body = new RequestBody();
		body.put("schoolId", "1001");
		body.put("teacherId", "10001");
		body.put("pager", body.setPager(page + "", "1"));
		Result r = new Result();
		WebServiceIf.releasing_notices_main(ctx, body, r);
		assertTrue(r.await());
		assertNotNull("refused: " + r.error.get(), r.ok.get());
		return r.ok.get().getJSONArray("result");
	}

	@Test
	public void listCallPagesThroughTheNotices() {
		JSONArray first = noticesPage(1);
		JSONArray second = noticesPage(2);
		assertEquals(1, first.size());
		assertEquals(1, second.size());
		assertNotEquals(first.getJSONObject(0).getString("noticeId"), second.getJSONObject(0).getString("noticeId"));
	}

	@Test
	public void uploadedFileDownloadsFromTheReturnedPath() throws Exception {
		byte[] content = ("k12 upload " + System.nanoTime()).getBytes("UTF-8");
		File file = File.createTempFile("upload", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		Map<String, File> files = new HashMap<>();
		files.put("file0", file);
		AtomicReference<List<String>> paths = new AtomicReference<>();
		UploadFileUtil.uploadFile(ctx, files, new UploadFileCallBack<List<String>>() {
			@Override
			public void onSuccess(List<String> url) {
				paths.set(url);
			}

			@Override
			public void onError() {
			}
		});
		assertTrue("upload failed", TestSupport.waitUntil(() -> paths.get() != null, 10000));
		assertEquals(1, paths.get().size());
		assertFalse("local file kept", file.exists());

		HttpURLConnection conn = (HttpURLConnection) new URL(Globals.SERVER_URL + paths.get().get(0)).openConnection();
		assertEquals(200, conn.getResponseCode());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				got.write(buf, 0, n);
			}
		}
		assertArrayEquals(content, got.toByteArray());
	}

	@Test
	public void unreachableServerGivesAnErrorMessage() {
		Result r = new Result();
		BaseParameter p = new BaseParameter(ctx, "APP_Test", "IF01010001", null);
		p.getData().setData(new RequestBody());
		VolleyRequest.excuteString(ctx, "http://127.0.0.1:1/K12IF/interfaceCall.if", p, r);
		assertTrue(r.await());
		assertNotNull(r.error.get());
		assertEquals("网络连接失败，请检查网络", r.error.get().getString("msg"));
	}
}
