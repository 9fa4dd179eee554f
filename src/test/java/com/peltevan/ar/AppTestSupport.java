/*
 * Gathers static helpers the Robolectric tests share: shadows that let the real TabActivity,
 * TabHost and ActivityGroup code run, a flag override so tab activities can start on SDK 35, a
 * wait that idles the main looper, a small local HTTP server with PNG bodies, and a reset of
 * process-wide singletons. Tests call startMain or allowTabActivities before building activities,
 * and call reset in tear-down so the next test starts fresh.
 */
package com.peltevan.ar;

import static org.junit.Assert.fail;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.os.Looper;
import android.os.UserHandle;
import android.widget.TabHost;

import com.android.internal.content.PackageMonitor;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevan.cyberversal.shake.ShakePageRepository;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.altbeacon.beacon.BeaconManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: MainActivity with its real tabs, waiting on the paused main looper, files served
 * on 127.0.0.1, and the singletons that outlive a test.
 */
public final class AppTestSupport {

	/** Empty shadows that replace Robolectric's own, so the real tab classes run. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * ShareActionProvider's chooser model registers a PackageMonitor, whose call to the package
	 * manager Robolectric doesn't support on SDK 35; here it registers nothing.
	 */
	@Implements(value = PackageMonitor.class, isInAndroidSdk = false)
	public static class QuietPackageMonitor {
		/**
		 * The empty body means register neither calls the package manager nor watches any package.
		 */
		@Implementation
		protected void register(Context context, Looper thread, UserHandle user, boolean externalStorage) {
		}
	}

	private AppTestSupport() {
	}

	/** MainActivity as the app starts it, with both tab activities created, the Scan tab current. */
	public static ActivityController<MainActivity> startMain() {
		allowTabActivities();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Idling the paused main looper runs posted work, such as the tab activities' setup,
		// before the controller is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Lets the real LocalActivityManager start tab activities under SDK 35. */
	public static void allowTabActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The static flags object is replaced by reflection and stays replaced for the rest of the
		// process until set again.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Example: a condition that turns true after 300 ms of background work passes after about
		// 30 rounds; one that never does fails once ten seconds have passed.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			// The short sleep lets background threads post their results to the looper before the
			// next idle.
			Thread.sleep(10);
		}
	}

	/** Serves each path's bytes on 127.0.0.1; returns the server, its base URL is url(server). */
	public static HttpServer serve(final Map<String, byte[]> files) throws Exception {
		// Port 0 lets the system pick a free port, which url reads back; a backlog of 0 means the
		// system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A length of -1 sends no body, so an unknown path gets a bare 404.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** A real PNG of the given size, as a served picture. */
	public static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank ARGB image of the given size, encoded as PNG.
		ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB),
				"png", out);
		return out.toByteArray();
	}

	/** Clears what outlives a test: the image loader's configuration, the beacon manager and the shake history. */
	public static void reset() {
		// destroy clears the loader's configuration so the next test can configure it again.
		ImageLoader.getInstance().destroy();
		// The static instance fields are cleared by reflection, so no beacon manager or shake
		// history carries over into the next test.
		ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(ShakePageRepository.class, "instance", null);
	}

}
