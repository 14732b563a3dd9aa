package com.sybetia.zhongrentong;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The account, profile and team screens: new members register through the stand-in, whose SMS codes the tests
 * read, and log in through the app's own HttpUtils (SessionFixture's requests).
 */
public abstract class AccountFixture extends MemberFixture {

	/** A new member, referred by 13800000002, with passwords 123456 and 222222. */
	protected static void register(String phone) throws Exception {
		SessionFixture.post("type", "1", "phone", phone);
		SessionFixture.post("type", "53", "Account", phone, "Vcode", server.sentCode(phone), "Password", "123456",
				"Password2", "222222", "User_Parent", "13800000002");
	}

	/** The "result" of one request in the current session. */
	protected static String result(String... kv) throws Exception {
		return SessionFixture.post(kv).getString("result");
	}

	protected static <T extends Activity> ActivityController<T> start(Class<T> c) {
		return Robolectric.buildActivity(c).setup();
	}

	protected static <T extends Activity> T open(Class<T> c) {
		return start(c).get();
	}

	protected static boolean toast(String text) {
		return ShadowToast.showedToast(text);
	}
}
