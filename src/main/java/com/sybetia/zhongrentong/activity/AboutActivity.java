/*
 * Shows the about page in a WebView. initValue starts AboutThread, whose reply reaches the
 * handler, and the URL in the reply's first AboutUs entry is loaded after the app's stored cookies
 * for that host are copied into the WebView cookie store. A progress dialog is shown when the
 * request starts and dismissed at the top of every handled message.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.AboutThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

public class AboutActivity extends PublicActivity {

	private WebView wv_about; // 显示关于众人通的内容

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			// A result of "1" loads the Content URL; any other result shows its msg text. Missing
			// keys, or an empty AboutUs array (optJSONObject(0) returns null), throw and only
			// print a trace.
			case 30:
				try {
					JSONObject jsonObj1 = new JSONObject((String) msg.obj)
							.getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						JSONArray jsons = jsonObj1.getJSONArray("AboutUs");
						// Cookies are copied before synCookies loads the page, so that the first
						// page request already carries the app's session.
						synCookies(AboutActivity.this,jsons.optJSONObject(0).getString("Content"));
					} else {
						Toast.makeText(AboutActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			// 提示Toast
			case 1030:
				Toast.makeText(AboutActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();

	}

	private void initView() {
		addTitleView();
		wv_about = (WebView) findViewById(R.id.wv_about);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initValue() {
		setTopTitle(1, "关于众人通", 0);
		wv_about.getSettings().setJavaScriptEnabled(true);
		// The dialog is shown once the request is running; the handler dismisses it when the reply
		// arrives.
		new AboutThread(this, handler, "40").start();
		ProgressDialogOperate.showProgressDialog(this);
	}
	
	/**同步本地Cookies到WebView的Cookies
	 */
	private void synCookies(Context context,final String url){
		 CookieSyncManager.createInstance(context);  
         final CookieManager cookieManager = CookieManager.getInstance();  
         cookieManager.setAcceptCookie(true);
         // Session cookies left from an earlier page are cleared before the app's cookies are
         // copied in. From LOLLIPOP on the removal is asynchronous, so the copy and the page load
         // wait for it.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                 @Override
                 public void onReceiveValue(Boolean value) {
                     copyCookies(cookieManager, url);
                     wv_about.loadUrl(url);
                 }
             });
             return;
         }
         cookieManager.removeSessionCookie();
         copyCookies(cookieManager, url);
         CookieSyncManager.getInstance().sync();
         wv_about.loadUrl(url);
	}

	private void copyCookies(CookieManager cookieManager, String url){
         // Only cookies whose domain matches the page host are copied, each set for that URL as a
         // name=value; domain=... string; a null URL or host copies none.
         List<Cookie> cookies = GSApplication.getInstance().getCookie().getCookies();  
         String host = url == null ? null : Uri.parse(url).getHost();
         for (Cookie co : cookies) {
        	 if (!domainMatches(host, co.getDomain())) {
        		 continue;
        	 }
        	 String str = co.getName() + "=" + co.getValue() + "; domain=" + co.getDomain();  
             cookieManager.setCookie(url, str);
         }
	}

	/**
	 * Case-insensitive match after one leading dot is stripped: host m.b.com matches .b.com and
	 * b.com but not xb.com, and an empty or null domain never matches.
	 */
	private static boolean domainMatches(String host, String domain) {
		if (host == null || domain == null) {
			return false;
		}
		String h = host.toLowerCase();
		String d = domain.toLowerCase();
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		return d.length() > 0 && (h.equals(d) || h.endsWith("." + d));
	}
}
