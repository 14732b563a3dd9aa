/*
 * Drives the app's start screens under Robolectric on a 360x720 dp screen. It covers the
 * launcher's guest and saved-login paths, MainActivity's tab switching, double-back exit and timed
 * expiry, and the lists, filters, map and paging of the three tabs. Each test starts activities
 * through the fixture, triggers views with performClick or made-up touch events, then polls with
 * waitFor, because the screens fill in later through the main looper. The helpers read
 * Robolectric's queue of started activities and the list adapters, where a header row puts the
 * first data item at position 1 and a footer is the last view.
 */
package com.sybetia.zhongrentong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.sybetia.zhongrentong.activity.FranchiseeDetailsActivity;
import com.sybetia.zhongrentong.activity.LauncherActivity;
import com.sybetia.zhongrentong.activity.LoginActivity;
import com.sybetia.zhongrentong.activity.MainActivity;
import com.sybetia.zhongrentong.activity.SearchActivity;
import com.sybetia.zhongrentong.model.Franchisee;
import com.sybetia.zhongrentong.model.Share;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the launcher, MainActivity and its three tabs, against the web API stand-in.
 */
@Config(qualifiers = "w360dp-h720dp")
public class StartScreensTest extends AppFixture {

	/**
	 * Takes the newest started intent off Robolectric's queue, so each call consumes one; gives
	 * the target class name, or null once the queue is empty.
	 */
	private static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Counts only the wrapped data rows, leaving out the header and the footer. With one header,
	 * rows 1..n of the ListView are the data, so 4 shops means positions 1 to 4.
	 */
	private static int rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ListView lv) {
		// Presses at y=10, drags to y=1500 10 ms later, and lifts at 20 ms: a drag far past any
		// header height, which is enough to start a refresh.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	private static void click(View v) {
		v.performClick();
		// Runs the tasks the click posted to the main looper, so the asserts that follow see their
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void loadMore(ListView lv) {
		// The footer is the adapter's last view, at getCount() - 1. It is rebuilt and clicked
		// without idling the looper, so callers wait for the result.
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		a.getView(a.getCount() - 1, null, lv).performClick();
	}

	@Test
	public void launcherEntersAsGuestOrLogsInWithSavedCredentials() throws Exception {
		// No saved credentials: the launcher opens MainActivity at once as a guest and leaves
		// isLogin false.
		Activity guest = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(guest));
		assertTrue(ShadowToast.showedToast("游客进入"));
		assertFalse(prefs().getBooleanValue("isLogin"));

		// With a wrong password saved, the login runs in the background, hence the wait for the
		// first started activity.
		saveLogin("13800000001", "654321");
		prefs().putBooleanValue("isLogin", true);
		final Activity wrong = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		waitFor("login refused", () -> shadowOf(wrong).peekNextStartedActivity() != null);
		// The login screen opens on top of the main screen (started activities come back latest first).
		assertEquals(LoginActivity.class.getName(), next(wrong));
		assertEquals(MainActivity.class.getName(), next(wrong));
		assertTrue(ShadowToast.showedToast("手机号或密码错误"));
		assertFalse(prefs().getBooleanValue("isLogin"));

		// The right password: the launcher logs in, sets isLogin, turns on the app's
		// organizing-data flag and keeps at least one cookie.
		saveLogin("13800000001", "123456");
		final Activity member = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		waitFor("login and profile check", () -> shadowOf(member).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next(member));
		assertTrue(ShadowToast.showedToast("登录成功"));
		assertTrue(prefs().getBooleanValue("isLogin"));
		assertTrue(GSApplication.getInstance().isOrganizingData());
		assertFalse(GSApplication.getInstance().getCookie().getCookies().isEmpty());
	}

	@Test
	public void mainActivitySwitchesTabsExitsOnBackTwiceAndExpires() throws Exception {
		// The expiry toast already shows at startup; the process kill it leads to is checked at
		// the end.
		MainActivity main = startMain();
		assertTrue(ShadowToast.showedToast("测试版本已过期，即将退出程序"));
		View mainTab = main.findViewById(R.id.ll_main), mineTab = main.findViewById(R.id.ll_mine);
		assertTrue(main.findViewById(R.id.ll_map).isShown());
		click(main.findViewById(R.id.ll_message));
		assertTrue(main.findViewById(R.id.lv_dynamic).isShown());
		assertFalse(main.findViewById(R.id.ll_map).isShown());
		click(mineTab);
		assertTrue(main.findViewById(R.id.ll_my_manage).isShown());
		assertFalse(main.findViewById(R.id.lv_dynamic).isShown());
		click(mainTab);
		assertTrue(main.findViewById(R.id.ll_map).isShown());
		assertFalse(main.findViewById(R.id.ll_my_manage).isShown());

		// The same event is used for both presses: the first only warns, the second finishes the
		// activity and kills the process.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowToast.showedToast("再按一次退出程序"));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// The expiry check ends the app again 3 s after the start.
		ShadowProcess.clearKilledProcesses();
		// Clearing the kill record first shows that this later kill comes from the expiry timer
		// and not from the back presses.
		waitFor("the expiry exit", () -> ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void mainFragmentListsFiltersMapsAndOpensNearbyShops() throws Exception {
		// Must be set before startMain, because the fix is taken when the main fragment starts its
		// location client; from here three shops lie within 20 km.
		LocationClient.setLocation(23.1350, 113.3240);
		final MainActivity main = startMain();
		final ListView lv = (ListView) main.findViewById(R.id.lv_franchisee);
		waitFor("shops within 20 km", () -> rows(lv) == 3);
		assertEquals("天河旗舰店", ((Franchisee) lv.getItemAtPosition(1)).getNickName());
		assertEquals(View.GONE, lv.findViewById(R.id.load_more).getVisibility());

		click(main.findViewById(R.id.ll_search));
		// The search button opens a dialog whose listView2 lists six ranges, built once the dialog
		// lays out.
		final ListView range = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView2);
		waitFor("the ranges", () -> range.getChildCount() == 6);
		// Choosing row 2 turns its text blue and the others grey, then reloads with that range: 40
		// km gives 4 shops and the label "40000米".
		range.performItemClick(range.getChildAt(2), 2, 2);
		assertEquals(main.getResources().getColor(R.color.text_blue),
				((TextView) range.getChildAt(2).findViewById(R.id.textView1)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.deep_text_grey),
				((TextView) range.getChildAt(0).findViewById(R.id.textView1)).getCurrentTextColor());
		waitFor("shops within 40 km", () -> rows(lv) == 4);
		assertEquals("40000米", text(main, R.id.tv_distance));

		// A refresh replaces the item objects, so a changed identity at position 1 with the count
		// still 4 shows the reload has landed.
		final Object shown = lv.getItemAtPosition(1);
		pull(lv);
		waitFor("the refresh", () -> lv.getItemAtPosition(1) != shown && rows(lv) == 4);
		assertTrue(((TextView) lv.findViewById(R.id.head_lastUpdatedTextView)).getText().length() > 0);
		// A short page ends paging: the footer is gone and a tap on it asks for nothing.
		assertEquals(View.GONE, lv.findViewById(R.id.load_more).getVisibility());
		loadMore(lv);
		assertEquals(4, rows(lv));

		click(main.findViewById(R.id.ll_map));
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.bmapsView).getVisibility());
		// The map shows four overlays, as many as the four listed shops.
		assertEquals(4, ((MapView) main.findViewById(R.id.bmapsView)).getMap().getOverlays().size());
		click(main.findViewById(R.id.ll_map));

		click(main.findViewById(R.id.tv_edit));
		// The search screen is built from the very intent main asked for. Its result code and
		// intent are then handed back through receiveResult, which reloads the list with the
		// keyword.
		Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
		((EditText) search.findViewById(R.id.et_edit)).setText("天河");
		search.findViewById(R.id.tv_search).performClick();
		shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		waitFor("the search", () -> rows(lv) == 1);

		// Drains every queued start so that the next intent read is the one from the item click.
		while (next(main) != null) {
		}
		// Position 1 is the first shop after the header; its details intent carries userId "1".
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(FranchiseeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("userId"));
	}

	@Test
	public void dynamicFragmentPagesTheSharesFeed() throws Exception {
		// Logs in as another user (type 11), then posts nine shares (type 57) straight through
		// HttpUtils before the screen opens.
		Map<String, String> p = new HashMap<String, String>();
		p.put("type", "11");
		p.put("Phone", "13800000003");
		p.put("Password", "123456");
		HttpUtils.post(RuntimeEnvironment.getApplication(), p);
		for (int i = 1; i <= 9; i++) {
			p.clear();
			p.put("type", "57");
			p.put("Title", "分享" + i);
			p.put("Description", "第" + i + "条");
			HttpUtils.post(RuntimeEnvironment.getApplication(), p);
		}
		final MainActivity main = startMain();
		click(main.findViewById(R.id.ll_message));
		final ListView lv = (ListView) main.findViewById(R.id.lv_dynamic);
		// Page 1 holds 10 rows, newest first, so the last posted share, "分享9", sits at position 1.
		waitFor("page 1", () -> rows(lv) == 10);
		assertEquals("分享9", ((Share) lv.getItemAtPosition(1)).getTitle());
		loadMore(lv);
		// Page 2 adds only one row, an older share whose picture loads later. A page that short
		// hides the footer.
		waitFor("page 2", () -> rows(lv) == 11);
		final Share first = (Share) lv.getItemAtPosition(11);
		assertEquals("训练一个月的效果", first.getTitle());
		waitFor("its picture", () -> first.getBitmap() != null);
		assertEquals(View.GONE, lv.findViewById(R.id.load_more).getVisibility());
		// A load-more while the refresh is unanswered (the stand-in held) must not append to the refreshed page 1.
		synchronized (server) {
			pull(lv);
			// Runs the refresh that the pull posted, so its request is out before the load-more
			// tap.
			shadowOf(Looper.getMainLooper()).idle();
			loadMore(lv);
		}
		// Ten rows after the lock is released means the refresh result replaced the list and the
		// load-more answer added nothing.
		waitFor("the refreshed page 1", () -> rows(lv) == 10);
	}

	@Test
	public void mineFragmentShowsLoginEntryAutoLoginsAndShowsTheProfileCard() throws Exception {
		// A guest's Mine tab shows the login entry and hides the info block.
		final MainActivity guest = startMain();
		click(guest.findViewById(R.id.ll_mine));
		waitFor("the login entry", () -> !guest.findViewById(R.id.ll_info).isShown()
				&& guest.findViewById(R.id.rl_login).isShown());

		// With credentials saved, a new MainActivity logs in by itself and the Mine tab shows the
		// phone number.
		saveLogin("13800000001", "123456");
		final MainActivity auto = startMain();
		click(auto.findViewById(R.id.ll_mine));
		waitFor("the auto-login", () -> "13800000001".equals(text(auto, R.id.tv_tel)));

		final MainActivity member = startMain();
		click(member.findViewById(R.id.ll_mine));
		waitFor("the profile card", () -> "李明".equals(text(member, R.id.tv_username)));
		assertEquals("13800000001", text(member, R.id.tv_tel));
		assertTrue(member.findViewById(R.id.ll_info).isShown());
		assertFalse(member.findViewById(R.id.rl_login).isShown());
	}
}
