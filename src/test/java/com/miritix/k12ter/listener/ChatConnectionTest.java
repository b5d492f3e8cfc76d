package com.miritix.k12ter.listener;

import static com.miritix.k12ter.listener.ChatTestSupport.MD5_123456;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.db.ChatMsgDao;

import java.io.Writer;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The chat connection's listening half: CheckConnectionListener logs in again after a drop and gives up on a conflict. */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectionTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private XMPPConnection other;

	@After
	public void tearDown() {
		ChatTestSupport.closeQuietly(other);
		ChatTestSupport.closeQuietly(AppManager.xmppConnection);
	}

	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The server side of the connection is destroyed (ss -K); without ss, the socket's input is cut. */
	private static void dropFromServer(XMPPConnection conn) throws Exception {
		Socket socket = (Socket) field(XMPPConnection.class, conn, "socket");
		int rc = new ProcessBuilder("ss", "-K", "dst", "127.0.0.1", "dport", "=", ":" + socket.getLocalPort())
				.redirectErrorStream(true).start().waitFor();
		if (rc != 0) {
			socket.shutdownInput();
		}
	}

	private static void waitDroppedThenBack(XMPPConnection conn) {
		assertTrue(TestSupport.waitUntil(() -> !conn.isConnected(), 5000));
		assertTrue(TestSupport.waitUntil(conn::isAuthenticated, 15000));
		assertSame(conn, AppManager.xmppConnection);
	}

	@Test
	public void droppedConnectionLogsInAgainAndStillReceives() throws Exception {
		ChatTestSupport.loginTeacher(app, "10004", "陈静");
		XMPPConnection conn = AppManager.xmppConnection;

		dropFromServer(conn);
		waitDroppedThenBack(conn);

		// still handed to MsgListener after the new login
		ChatMsgDao dao = new ChatMsgDao(app);
		other = ChatTestSupport.phone("20002", "123456", "p" + System.nanoTime(), null);
		ChatTestSupport.send(other, "10004", "赵敏家长", "msg_type_text", "重连后 " + System.nanoTime());
		assertTrue(TestSupport.waitUntil(() -> dao.queryAllNotReadCount() == 1, 10000));

		// the server closes the stream in order (answering the client's closing tag)
		Writer writer = (Writer) field(Connection.class, conn, "writer");
		writer.write("</stream:stream>");
		writer.flush();
		waitDroppedThenBack(conn);
	}

	@Test
	public void serverUnreachableAtTheRetryIsTriedAgain() throws Exception {
		ChatTestSupport.loginTeacher(app, "10004", "陈静");
		XMPPConnection conn = AppManager.xmppConnection;
		// while the server cannot be reached, the retry's connect is refused (a port nothing listens on)
		Object config = field(Connection.class, conn, "config");
		Field port = config.getClass().getDeclaredField("port");
		port.setAccessible(true);
		int open = port.getInt(config);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		port.setInt(config, closed.getLocalPort());
		dropFromServer(conn);
		assertTrue(TestSupport.waitUntil(() -> !conn.isConnected(), 5000));
		TestSupport.waitUntil(() -> false, 3000);// longer than the 2 s retry delay
		port.setInt(config, open);
		assertTrue(TestSupport.waitUntil(conn::isAuthenticated, 15000));
	}

	@Test
	public void secondLoginElsewhereToastsAndStopsRetrying() throws Exception {
		ChatTestSupport.loginTeacher(app, "10004", "陈静");
		XMPPConnection conn = AppManager.xmppConnection;

		// the same account and resource on another phone: the server replaces this session
		other = ChatTestSupport.phone("10004", MD5_123456, "Smack", null);
		assertTrue(TestSupport.waitUntil(() -> !conn.isConnected(), 5000));
		assertTrue(TestSupport.waitUntil(() -> "您的账号已在别处登录".equals(ShadowToast.getTextOfLatestToast()), 2000));

		TestSupport.waitUntil(() -> false, 3000);// longer than the 2 s retry delay
		assertFalse(conn.isConnected());
		assertTrue(other.isAuthenticated());
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
