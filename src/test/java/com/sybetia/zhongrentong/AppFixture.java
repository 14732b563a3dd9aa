package com.sybetia.zhongrentong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.sybetia.zhongrentong.activity.MainActivity;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;

import java.net.BindException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webapi.WebApiServer;

/**
 * The app under Robolectric against the web API stand-in, which runs once per test JVM on 127.0.0.1:80 (the hosts
 * file maps service.example there). Requests run on real threads; waitFor runs the main looper until they answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {

	private static boolean serverUp;

	/** The stand-in that this class loader started (its SMS codes are read with sentCode). */
	protected static WebApiServer server;

	/** Real time of the last MainActivity start: its expiry check ends the app 3 s later. */
	private long mainStarted = -1;

	@BeforeClass
	public static void startServer() throws Exception {
		if (!serverUp) {
			try {
				server = new WebApiServer(80);
				server.start();
			} catch (BindException e) {
				// Already up, started by another class loader of this JVM.
			}
			serverUp = true;
		}
	}

	/** The device's clock shows the real time, not Robolectric's 1970, so screens date from today. */
	@Before
	public void setClock() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	protected static SharedPreferencesHelper prefs() {
		return SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	protected static void saveLogin(String phone, String password) {
		prefs().putStringValue("Username", phone);
		prefs().putStringValue("Password", password);
	}

	protected MainActivity startMain() {
		mainStarted = System.currentTimeMillis();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets every started MainActivity's expiry exit arrive within its own test, then ends the countdowns. */
	@After
	public void awaitExpiry() throws InterruptedException {
		if (mainStarted >= 0) {
			long left = mainStarted + 4000 - System.currentTimeMillis();
			if (left > 0) {
				Thread.sleep(left);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		endCountdowns();
	}

	/** Ends the app's threads still at work (the SMS code buttons' countdowns), which would tick into the next test. */
	private static void endCountdowns() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (t.getKey() != Thread.currentThread() && e.getClassName().startsWith("com.sybetia.zhongrentong.activity.")) {
					t.getKey().interrupt();
					break;
				}
			}
		}
	}
}
