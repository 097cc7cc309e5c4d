package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.PlatformServer;

/**
 * What the tests share: the platform-server stand-in on config.xml's port, and a main looper
 * that runs until the answers of background threads arrive.
 */
public final class Host {

	private static PlatformServer server;

	private Host() {
	}

	/** The one server of this JVM, started on first use; its accounts and logs carry over. */
	public static synchronized PlatformServer server() throws Exception {
		if (server == null) {
			server = PlatformServer.start(PlatformServer.PORT);
		}
		return server;
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	/** The value of owner's own declared field name, private or not. */
	public static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
