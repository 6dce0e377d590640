/*
 * Exercises the helpers that deal with the network and with other apps, inside a Robolectric
 * activity: the gate that runs a task only when a network is up, the launch-or-store redirect,
 * sharing a saved picture, and the background image loader against a local BackendServer.
 * Connectivity is switched through the shadow ConnectivityManager. Work that other threads post to
 * the main looper is driven by waitFor, which idles that looper between polls. Dialogs the code
 * shows are read back through ShadowAlertDialog and cancelled afterwards, so no later check sees a
 * stale one.
 */
package iec.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import backend.BackendServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilsJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity act;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so the code gets a showing
		// activity for its dialogs and launches.
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void setOnline(Context c, boolean online) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The tests rely on this one flag to make the code see the network as down or up.
		shadowOf(cm).setDefaultNetworkActive(online);
	}

	/** runs the main looper until the condition holds, for work that other threads post to it */
	public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		boolean ok = false;
		// At most 200 polls 50 ms apart, about 10 seconds in all; the condition is checked before
		// each sleep, so one that already holds returns at once.
		for (int i = 0; i < 200 && !(ok = done.call()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", ok);
	}

	private static String latestDialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no dialog was made or the latest one is no longer showing, so a
		// cancelled dialog reads as no message.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void networkGateRunsTheTaskOnceTheNetworkIsUp() throws Exception {
		final AtomicInteger runs = new AtomicInteger();
		IEC_NetworkStatusChecker.DoIfNetwork task = new IEC_NetworkStatusChecker.DoIfNetwork() {
			@Override
			public void toDo() {
				runs.incrementAndGet();
			}
		};
		// With the network up, the task is expected to run before the call returns.
		IEC_NetworkStatusChecker.CheckIfNetworkAvlb(act, new Handler(Looper.getMainLooper()), task);
		assertEquals(1, runs.get());

		setOnline(act, false);
		IEC_NetworkStatusChecker.CheckIfNetworkAvlb(act, new Handler(Looper.getMainLooper()), task);
		// Idling lets the posted dialog show; its message must be the network tip string.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(act.getString(iec.libs.utils.R.string.utils_network_tip), latestDialogMessage());
		// After 700 ms and another idle, the count must still be 1: nothing runs while offline.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, runs.get());

		setOnline(act, true);
		// Once back online, the gate is expected to notice by itself and run the pending task.
		waitFor(() -> runs.get() == 2);
		// A further wait checks that the task ran exactly once more and is not repeated on later
		// checks.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, runs.get());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void marketLaunchesInstalledAppsAndOpensTheStoreForOthers() throws Exception {
		String pkg = "iec.widget.mydecomemo";
		// The loading indicator is shown and dismissed here only to check that isShownLoading
		// follows both calls.
		Utils.showLoading(act);
		assertTrue(Utils.isShownLoading());
		Utils.dismissLoading();
		assertFalse(Utils.isShownLoading());

		// The package is not installed, so a store view intent is expected, with the package id
		// and a URL-encoded referrer naming this app and the get-more medium.
		UtilsMrkt.goToApps(act, pkg, UtilsMrkt.GAnalytics_get_more);
		Intent market = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=iec.widget.mydecomemo&referrer=utm_source%3Diec.decoview.camera.fullversion%26utm_medium%3Dget_more",
				market.getDataString());

		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new android.content.pm.ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// Installing the package and giving it an activity with a MAIN/LAUNCHER filter makes it
		// launchable, so the same call now starts that activity instead.
		shadowOf(act.getPackageManager()).installPackage(pi);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(act.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(act.getPackageManager()).addIntentFilterForActivity(main, launcher);
		UtilsMrkt.goToApps(act, pkg, UtilsMrkt.GAnalytics_get_more);
		assertEquals(main, shadowOf(act).getNextStartedActivity().getComponent());

		// an installed wallpaper has no launcher: its store page
		String wallpaper = UtilsMrkt.iec_google_pkg_littletown;
		pi = new PackageInfo();
		pi.packageName = wallpaper;
		pi.applicationInfo = new android.content.pm.ApplicationInfo();
		pi.applicationInfo.packageName = wallpaper;
		shadowOf(act.getPackageManager()).installPackage(pi);
		// The two-argument form is expected to give a plain store link with no referrer.
		UtilsMrkt.goToApps(act, wallpaper);
		assertEquals("market://details?id=" + wallpaper, shadowOf(act).getNextStartedActivity().getDataString());

		setOnline(act, false);
		// Offline, nothing is started; the network tip dialog appears instead.
		UtilsMrkt.goToApps(act, "iec.photo.mytext");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(act.getString(iec.libs.utils.R.string.utils_network_tip), latestDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shareOpensAChooserForTheSavedPicture() throws Exception {
		final File pic = tmp.newFile("deco.jpg");
		// The chooser is not started at once, so it is polled for; afterwards the loading
		// indicator must go away.
		UtilsShare.shareBitmap(act, pic.getPath(), (String) null);
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(act).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
		Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The picture is passed as a file URI built from its path.
		assertEquals("file://" + pic.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		waitFor(() -> !Utils.isShownLoading());
	}

	@Test
	public void imagesDownloadOnceAndReportFailures() throws Exception {
		BackendServer server = BackendServer.start();
		try {
			final File f = new File(tmp.getRoot(), "icon/ma101");
			String url = server.base() + "/files/moreapps/ma101.png";
			// The first load must leave a file byte-identical to the server's copy.
			assertTrue(load(act, f.getPath(), url));
			assertArrayEquals(Files.readAllBytes(new File(BackendServer.DATA, "files/moreapps/ma101.png").toPath()),
					Files.readAllBytes(f.toPath()));
			// After backdating the file, a second load still reports success, but the unchanged
			// modification time shows that the file was not written again.
			f.setLastModified(1000);
			assertTrue(load(act, f.getPath(), url));
			assertEquals(1000, f.lastModified());

			// the same path queued again from its listener is reported again
			final ImageBackgroundLoader loader = new ImageBackgroundLoader(act);
			final CountDownLatch again = new CountDownLatch(1);
			// If the repeat request were dropped, the inner listener would never count down, and
			// await would fail after 10 seconds.
			loader.addToLoadQuene(f.getPath(), url, (p, ok) -> loader.addToLoadQuene(p, url, (p2, ok2) -> again.countDown()));
			assertTrue(again.await(10, TimeUnit.SECONDS));

			// Binding port 0 and closing the socket gives a local port that nothing listens on, so
			// the download fails and the listener must get false.
			ServerSocket s = new ServerSocket(0);
			int closed = s.getLocalPort();
			s.close();
			assertFalse(load(act, new File(tmp.getRoot(), "icon/none").getPath(), "http://127.0.0.1:" + closed + "/files/x.png"));
		} finally {
			// Stopping in finally frees the server's port even when an assertion fails.
			server.stop();
		}
	}

	/** one download through a loader of its own; true when its listener is told the file is there */
	private static boolean load(Context c, String path, String url) throws InterruptedException {
		ImageBackgroundLoader loader = new ImageBackgroundLoader(c);
		final CountDownLatch done = new CountDownLatch(1);
		// The listener may run on another thread; the latch makes its write to ok[0] visible to
		// the read after await.
		final boolean[] ok = new boolean[1];
		loader.addToLoadQuene(path, url, new ImageBackgroundLoader.BGLoadDoneListener() {
			@Override
			public void onBGLoadDone(String p, boolean isOk) {
				ok[0] = isOk;
				done.countDown();
			}
		});
		// A listener that is not called within 10 seconds fails the test, rather than making load
		// return false.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return ok[0];
	}
}
