package com.sybetia.zhongrentong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account, profile and team screens: opened as the member's entries open them, with the session of a login
 * made through the app's own HttpUtils.
 */
public abstract class MemberFixture extends AppFixture {

	/** Posts one request as the app does (with its cookie store) and answers the reply. */
	protected static String post(String... kv) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return HttpUtils.post(RuntimeEnvironment.getApplication(), p);
	}

	/** Logs in as the login screen does: session cookie and the "isLogin" flag. */
	protected static void login(String phone, String password) throws Exception {
		post("type", "11", "Phone", phone, "Password", password);
		prefs().putBooleanValue("isLogin", true);
	}

	/** A new member, referred by 13800000002, with passwords 123456 and 222222. */
	protected static void register(String phone) throws Exception {
		post("type", "1", "phone", phone);
		post("type", "53", "Account", phone, "Vcode", server.sentCode(phone), "Password", "123456", "Password2",
				"222222", "User_Parent", "13800000002");
	}

	protected static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Opens the screen that a started with startActivity or startActivityForResult. */
	protected static Activity openNext(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands a finished picker's result back to the screen that opened it. */
	protected static void back(Activity caller, Activity picker) {
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Taps a date field and sets the day in the picker it opens. */
	protected static void pickDate(Activity a, int id, LocalDate day) {
		click(a, id);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean toast(String text) {
		return ShadowToast.showedToast(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
