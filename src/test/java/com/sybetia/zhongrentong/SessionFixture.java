package com.sybetia.zhongrentong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * A member's screens: requests go through the app's own HttpUtils with the application's session cookie.
 */
public abstract class SessionFixture extends AppFixture {

	/** Posts the given key, value pairs and answers the reply's "returns". */
	protected static JSONObject post(String... kv) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(HttpUtils.post(RuntimeEnvironment.getApplication(), p)).getJSONObject("returns");
	}

	/** Logs in as LoginActivity does: the session cookie and the login flag. */
	protected static void login(String phone) throws Exception {
		post("type", "11", "Phone", phone, "Password", "123456");
		prefs().putBooleanValue("isLogin", true);
	}

	protected static int rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The started activity's class name, or null. */
	protected static String next(Activity a) {
		android.content.Intent i = shadowOf(a).peekNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** A solid test picture where Robolectric has no camera, written to file (whose folder the app makes) if given. */
	protected static Bitmap picture(File file) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.MAGENTA);
		if (file != null) {
			try (OutputStream out = new FileOutputStream(file)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		return b;
	}
}
