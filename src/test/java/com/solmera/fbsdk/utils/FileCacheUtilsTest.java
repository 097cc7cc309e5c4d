/*
 * Runs FileCacheUtils against a local JDK HttpServer on a free port. A complete download is stored
 * under the upper-case md5 of its URL and read back from the cache. A second fetch of the same URL
 * makes no new request. A body cut off mid-stream raises FileCacheException and leaves no cache
 * file, and so does a URL with no scheme.
 */
package com.solmera.fbsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacheUtilsTest {

	@Test
	public void downloadsOnceThenReadsTheCache() throws Exception {
		// Four bytes of body; only their count is checked, through available().
		final byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/logo.png", exchange -> {
			hits.incrementAndGet();
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(png);
			}
		});
		server.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
			String name = FileCacheUtils.getFromRemote(context, url);
			// The cache name is the md5 of the whole URL in upper case.
			assertEquals(StringUtils.md5(url).toUpperCase(), name);
			assertEquals(4, FileCacheUtils.getFromCache(context, name).available());
			assertNotNull(FileCacheUtils.getImageFromCache(context, name));
			FileCacheUtils.getFromRemote(context, url);
			// Still one hit, so the second call was answered from the cache.
			assertEquals(1, hits.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloadCutShortLeavesNoCacheFile() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cut.png", exchange -> {
			// A length of 0 means a chunked body of unknown size; throwing after two bytes ends
			// the stream before its last chunk, so the client sees a broken body.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[] { (byte) 0x89, 'P' });
			exchange.getResponseBody().flush();
			throw new IOException("connection dropped");
		});
		server.start();
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cut.png";
		try {
			FileCacheUtils.getFromRemote(context, url);
			fail("a cut download must fail");
		} catch (FileCacheUtils.FileCacheException expected) {
			// getFromCache gives null when no file exists under that name.
			assertNull(FileCacheUtils.getFromCache(context, StringUtils.md5(url).toUpperCase()));
		} finally {
			server.stop(0);
		}
	}

	@Test(expected = FileCacheUtils.FileCacheException.class)
	public void badUrlRaises() throws Exception {
		// A URL with no scheme cannot be opened, and the call raises FileCacheException.
		FileCacheUtils.getFromRemote(RuntimeEnvironment.getApplication(), "no-scheme/logo.png");
	}
}
