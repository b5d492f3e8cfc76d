/*
 * Drives LoginActivity under Robolectric against a live backend: each test types a user name and
 * password, clicks login, then checks the toasts, the stored preferences, the started chat service
 * and the next activity. setUp and tearDown both close and null the shared static
 * AppManager.xmppConnection, so one test's chat connection never carries into the next.
 * loginUntilService must run before MsfService is built by hand, because the service is built from
 * the Intent that LoginActivity queued. The service's own chat login then decides which
 * MainActivity Intent appears.
 */
package com.miritix.k12ter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.listener.ChatTestSupport;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.service.MsfService;
import com.miritix.k12ter.util.SharedPreferencesInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login checks, the server's refusal, and a login that reaches MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	/**
	 * The Robolectric application; its shadow records started activities and services, and it
	 * backs the shared preferences read here.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private LoginActivity activity;

	@After
	public void tearDown() {
		// Closing after each test as well as before covers the last test in the class, whose
		// connection would otherwise stay open for later test classes in the same run.
		ChatTestSupport.closeQuietly(AppManager.xmppConnection);
		AppManager.xmppConnection = null;
	}

	@Before
	public void setUp() {
		// 关掉上一个测试留下的 XMPP 连接（不触发重连）
		ChatTestSupport.closeQuietly(AppManager.xmppConnection);
		AppManager.xmppConnection = null;
		// setup() runs create, start and resume, so the login views exist and the button's
		// listener is wired before login() types.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Fills both fields and clicks the button, so validation and the request run as they would for
	 * a user tap; any server result arrives asynchronously and callers poll for it.
	 */
	private void login(String user, String pwd) {
		((EditText) activity.findViewById(R.id.username_login)).setText(user);
		((EditText) activity.findViewById(R.id.user_passworld)).setText(pwd);
		activity.findViewById(R.id.loginBtn).performClick();
	}


	/** Logs in as the seed teacher and waits until LoginActivity starts the chat service. */
	private Intent loginUntilService(String user) {
		login(user, "123456");
		// A one-element array lets the lambda keep the Intent it found, since captured locals must
		// be effectively final; each poll takes one Intent off the shadow's queue, so the non-null
		// one that ends the wait is the one kept.
		final Intent[] service = new Intent[1];
		// Fails the test if no service start appears within 15 seconds.
		assertTrue(TestSupport.waitUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null, 15000));
		assertEquals(MsfService.class.getName(), service[0].getComponent().getClassName());
		return service[0];
	}

	private Intent nextActivity() {
		final Intent[] next = new Intent[1];
		// Unlike loginUntilService this does not assert; on timeout it returns null, and the
		// caller's getComponent() then fails.
		TestSupport.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 15000);
		return next[0];
	}

	@Test
	public void emptyUserNameOrPasswordToasts() {
		// Each empty field has its own toast text, so both checks are reached in turn, and neither
		// of them queues an activity start.
		login("", "123456");
		assertEquals(app.getString(R.string.username_uno), TestSupport.lastToast());
		login("wangfang", "");
		assertEquals(app.getString(R.string.paw_uno), TestSupport.lastToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		// Appending System.nanoTime() gives a password that differs on every run, so the server
		// has to refuse it.
		login("wangfang", "wrong" + System.nanoTime());
		// The expected text is the server's message compared literally, not a string resource.
		assertTrue(TestSupport.waitUntil(() -> "用户名或密码错误".equals(TestSupport.lastToast()), 10000));
		// A refusal leaves login_status at 0, keeps the login page open and queues no activity or
		// service start.
		assertEquals(0, SharedPreferencesInfo.getTagInt(app, "login_status"));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void rightLoginStoresTeacherStartsServiceAndOpensMain() {
		Intent service = loginUntilService("wangfang");
		// A successful login stores the teacher id, school id and name from the server's answer
		// under these preference keys.
		assertEquals("10001", SharedPreferencesInfo.getTagString(app, "teacherid"));
		assertEquals("1001", SharedPreferencesInfo.getTagString(app, "schoolId"));
		assertEquals("王芳", SharedPreferencesInfo.getTagString(app, "teacher_name"));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", SharedPreferencesInfo.getTagString(app, "pwd"));
		// login_status 1 together with current_teacher_ismain true mark the stored teacher as
		// logged in.
		assertEquals(1, SharedPreferencesInfo.getTagInt(app, "login_status"));
		assertTrue(SharedPreferencesInfo.getTagBoolean(app, "current_teacher_ismain", false));
		// The login also caches the teacher's classes in ContactPersonDao under the teacher id;
		// the check only needs the cached text to mention class 301.
		String classes = ContactPersonDao.getInstance(app).getSafetyCache("10001");
		assertNotNull(classes);
		assertTrue(classes, classes.contains("301"));

		// 手机启动服务：服务登录 prosody 并广播成功，登录页打开主界面
		Robolectric.buildService(MsfService.class, service).create().startCommand(0, 1);
		Intent main = nextActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// isStartService false tells MainActivity that the service is already running; the default
		// true makes a missing extra fail this check.
		assertFalse(main.getBooleanExtra("isStartService", true));
		assertTrue(AppManager.xmppConnection.isAuthenticated());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void chatLoginFailureStillOpensMainToldToStartTheService() {
		Intent service = loginUntilService("lijun");
		// XMPP 登录失败（此处由 prosody 拒绝密码代替服务器不可用）
		SharedPreferencesInfo.saveTagString(app, "pwd", "not-the-password");
		Robolectric.buildService(MsfService.class, service).create().startCommand(0, 1);
		Intent main = nextActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Even after a failed chat login MainActivity opens, but with isStartService true so that
		// it starts the service itself; the default false makes a missing extra fail.
		assertTrue(main.getBooleanExtra("isStartService", false));
	}
}
