/*
 * Runs the whole start-up as a printout rather than as assertions. It fixes the device location,
 * optionally saves a login from system properties, and builds the activity named by the package's
 * launch intent. It then builds the activity the launcher started and walks its three tabs,
 * printing each list once waitFor sees it filled. Toasts are printed between steps by comparing
 * the toast count with the last count seen. The run ends when the expiry check has killed the
 * process.
 */
package com.sybetia.zhongrentong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.sybetia.zhongrentong.model.Franchisee;
import com.sybetia.zhongrentong.model.Share;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher activity, with the web API stand-in, and prints what the first screens show:
 * mvn -B test -Dtest=AppStart [-Dphone=13800000001 -Dpassword=123456]. The device stands at 23.135, 113.324,
 * beside the stand-in's seeded shops.
 */
public class AppStart extends AppFixture {

	/**
	 * Number of toasts already accounted for. Only the latest toast is printed, so several toasts
	 * shown between two checks print just the newest one.
	 */
	private int toasts;

	private void printToasts() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void show(View tab) {
		tab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws Exception {
		LocationClient.setLocation(23.1350, 113.3240);
		// Without -Dphone nothing is saved, so the app starts with whatever login the preferences
		// hold, if any.
		if (System.getProperty("phone") != null) {
			saveLogin(System.getProperty("phone"), System.getProperty("password"));
		}
		// Uses the manifest's launcher entry rather than a named class, so the run follows
		// whatever the app declares as its start screen.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + launcher.getLocalClassName());
		// The launcher starts its next screen only after a background step, so the test polls
		// until a start is queued.
		waitFor("the launcher to go on", () -> shadowOf(launcher).peekNextStartedActivity() != null);
		printToasts();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// A refused saved login opens the login screen on top of the main screen.
		for (Intent below; (below = shadowOf(launcher).getNextStartedActivity()) != null; next = below) {
			System.out.println("Started " + next.getComponent().getShortClassName().substring(1) + " on top");
		}
		final Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Started " + main.getLocalClassName());
		printToasts();

		final ListView shops = (ListView) main.findViewById(R.id.lv_franchisee);
		// The list carries header or footer views, so the wait needs more than two entries. Items
		// are then read through the wrapped adapter, which leaves those views out.
		waitFor("nearby shops", () -> shops.getCount() > 2);
		System.out.println("Tab 1, nearby shops (" + text(main, R.id.tv_distance) + "):");
		HeaderViewListAdapter a = (HeaderViewListAdapter) shops.getAdapter();
		for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
			Franchisee f = (Franchisee) a.getWrappedAdapter().getItem(i);
			System.out.println("  " + f.getNickName() + "  " + f.getPhone() + "  " + f.getCity() + f.getCounty() + f.getAddress());
		}

		// show clicks the tab and idles the looper so that the tab's request gets started.
		show(main.findViewById(R.id.ll_message));
		final ListView feed = (ListView) main.findViewById(R.id.lv_dynamic);
		waitFor("the shares", () -> feed.getCount() > 2);
		System.out.println("Tab 2, shares:");
		a = (HeaderViewListAdapter) feed.getAdapter();
		for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
			Share s = (Share) a.getWrappedAdapter().getItem(i);
			System.out.println("  " + s.getCreatedName() + " " + s.getCreatedDate() + "  " + s.getTitle() + ": " + s.getDescription());
		}

		show(main.findViewById(R.id.ll_mine));
		final View info = main.findViewById(R.id.ll_info);
		// When logged out, the info block is hidden; when logged in, the wait lasts until the
		// username is filled. Either state ends the wait.
		waitFor("the mine tab", () -> !info.isShown() || text(main, R.id.tv_username).length() > 0);
		System.out.println("Tab 3, " + (info.isShown() ? "member " + text(main, R.id.tv_username) + "  "
				+ text(main, R.id.tv_tel) : "not logged in: login and register buttons"));
		printToasts();

		// Robolectric records the kill rather than ending the JVM, so the finishing state can
		// still be printed afterwards.
		waitFor("the expiry check", () -> ShadowProcess.wasKilled(Process.myPid()));
		System.out.println("The app ended (expiry check); main screen finishing: " + main.isFinishing());
	}
}
