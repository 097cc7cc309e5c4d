package support;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import stubserver.PlatformServer;

/**
 * Test route for the https pay hosts (https://*.example, which a proxy cannot carry to a plain-HTTP
 * server): they reach the server stand-in over http, path and query kept. Other https hosts fail:
 * tests reach nothing beyond this machine. The JVM takes one such factory, so it is set once.
 */
public final class ExampleHttps {

	private ExampleHttps() {
	}

	public static synchronized void route() {
		if (System.getProperty("support.exampleHttps") != null) {
			return;
		}
		System.setProperty("support.exampleHttps", "set");
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				if (!u.getHost().endsWith(".example")) {
					throw new IOException("no network beyond this machine: " + u);
				}
				return new URL("http://127.0.0.1:" + PlatformServer.PORT + u.getFile()).openConnection();
			}
		});
	}
}
