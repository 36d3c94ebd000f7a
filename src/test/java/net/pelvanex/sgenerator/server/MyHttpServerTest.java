/*
 * Starts a real MyHttpServer on a free local port with context "/blog/" over a temporary folder.
 * It then requests paths with HttpURLConnection to check the directory-to-index.html mapping, the
 * content type, and 404 replies.
 */
package net.pelvanex.sgenerator.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MyHttpServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void servesFilesUnderTheContext() throws Exception {
		FileUtils.write(new File(tmp.getRoot(), "a/index.html"), "<p>a</p>", "utf-8");
		// Port 0 lets the OS pick an unused port. The socket is closed so the server can bind that
		// port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		MyHttpServer server = new MyHttpServer(port, tmp.getRoot(), "/blog/");
		// 4000 is NanoHTTPD's socket read timeout in milliseconds, and false starts a non-daemon
		// thread.
		server.start(4000, false);
		try {
			HttpURLConnection conn = open(port, "/blog/a/");
			assertEquals(200, conn.getResponseCode());
			// The MIME type comes from the index.html name.
			assertEquals("text/html", conn.getContentType());
			assertEquals("<p>a</p>", IOUtils.toString(conn.getInputStream(), "utf-8"));
			assertEquals(404, open(port, "/blog/a/missing.html").getResponseCode());
			// The file exists, but the path lacks the /blog context, so the reply is 404.
			assertEquals(404, open(port, "/a/index.html").getResponseCode());
		} finally {
			// Stopping in finally releases the port even when an assertion fails.
			server.stop();
		}
	}

	private static HttpURLConnection open(int port, String path) throws Exception {
		return (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
	}
}
