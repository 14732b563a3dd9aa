package com.sybetia.zhongrentong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetia.zhongrentong.activity.LauncherActivity;

import java.time.LocalDate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The member's screens: member 13800000001 logs in from the launcher with his saved login, then each screen opens
 * as the one before it starts it, and pickers hand their choice back as Android does.
 */
public abstract class MemberFixture extends AppFixture {

	/** A step taken in a screen. */
	protected interface Step {
		void on(Activity a) throws Exception;
	}

	protected static void logIn() throws InterruptedException {
		saveLogin("13800000001", "123456");
		final Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		waitFor("the login", () -> shadowOf(launcher).peekNextStartedActivity() != null);
		shadowOf(launcher).getNextStartedActivity();
	}

	protected static ActivityController<? extends Activity> build(Intent i) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup();
	}

	/** The screen that the given one started last, opened. */
	protected static Activity next(Activity from) throws ClassNotFoundException {
		return build(shadowOf(from).getNextStartedActivity()).get();
	}

	/** Taps a view and lets the main looper run. */
	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The list once it holds n rows, headers and footers left out. */
	protected static ListView rows(Activity a, int id, final int n) throws InterruptedException {
		final ListView lv = (ListView) a.findViewById(id);
		waitFor(n + " rows", () -> count(lv) == n);
		return lv;
	}

	protected static int count(ListView lv) {
		return lv.getAdapter() == null ? 0
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** A row's view, as the list would show it. */
	protected static View row(ListView lv, int row) {
		return lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
	}

	protected static void tap(ListView lv, int row) {
		ListAdapter a = lv.getAdapter();
		int position = row + lv.getHeaderViewsCount();
		lv.performItemClick(a.getView(position, null, lv), position, a.getItemId(position));
	}

	/** Taps the footer, which loads the next page. */
	protected static void loadMore(ListView lv) {
		ListAdapter a = lv.getAdapter();
		a.getView(a.getCount() - 1, null, lv).performClick();
	}

	/** A day as the screens write it, e.g. 2015-7-3. */
	protected static String date(LocalDate day) {
		return day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
	}

	/** Taps a date field and picks the day in the date dialog it opens. */
	protected static void pickDate(Activity a, int field, LocalDate day) {
		click(a, field);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the picker that the screen started for a result, chooses in it, and hands its result back. */
	protected static void choose(ActivityController<? extends Activity> screen, Step choice) throws Exception {
		IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
		Activity picker = build(request.intent).get();
		choice.on(picker);
		assertTrue(picker.isFinishing());
		screen.pause();
		shadowOf(screen.get()).receiveResult(request.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		screen.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
