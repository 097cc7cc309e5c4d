package com.solmera.fbsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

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
		final byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
		final AtomicInteger hits = new AtomicInteger();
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
			assertEquals(StringUtils.md5(url).toUpperCase(), name);
			assertEquals(4, FileCacheUtils.getFromCache(context, name).available());
			assertNotNull(FileCacheUtils.getImageFromCache(context, name));
			FileCacheUtils.getFromRemote(context, url);
			assertEquals(1, hits.get());
		} finally {
			server.stop(0);
		}
	}

	@Test(expected = FileCacheUtils.FileCacheException.class)
	public void badUrlRaises() throws Exception {
		FileCacheUtils.getFromRemote(RuntimeEnvironment.getApplication(), "no-scheme/logo.png");
	}
}
