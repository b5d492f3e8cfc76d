/*
 * Runs UploadFileUtil and VolleyRequest against a live server: an uploaded file must download
 * unchanged from the path it returns, and a request to a port nothing answers must end in the
 * error callback with a readable message. Callbacks land in AtomicReferences that the test polls
 * with TestSupport.waitUntil, so the test waits for the result instead of assuming when it
 * arrives.
 */
package com.miritix.k12ter.networks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
		/**
		 * Atomic references, so a value set on the callback's thread is seen by the polling test.
		 */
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
			// True once either callback has fired, false after 10 s with neither.
			return TestSupport.waitUntil(() -> ok.get() != null || error.get() != null, 10000);
		}
	}

	@Test
	public void uploadedFileDownloadsFromTheReturnedPath() throws Exception {
		// A unique payload, so the download cannot match a file left by an earlier run.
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
		// onError leaves paths null, so a failed upload shows up as this wait timing out.
		assertTrue("upload failed", TestSupport.waitUntil(() -> paths.get() != null, 10000));
		assertEquals(1, paths.get().size());
		// The upload removes the local file once it is sent.
		assertFalse("local file kept", file.exists());

		// The returned path is relative and is resolved against SERVER_URL.
		HttpURLConnection conn = (HttpURLConnection) new URL(Globals.SERVER_URL + paths.get().get(0)).openConnection();
		assertEquals(200, conn.getResponseCode());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[1024];
			// Copies until read returns -1 at end of stream.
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
		// Port 1 on loopback, where the connection is refused, so the request fails at once and
		// Volley's error path runs.
		VolleyRequest.excuteString(ctx, "http://127.0.0.1:1/K12IF/interfaceCall.if", p, r);
		assertTrue(r.await());
		assertNotNull(r.error.get());
		assertEquals("网络连接失败，请检查网络", r.error.get().getString("msg"));
	}
}
