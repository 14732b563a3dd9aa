/*
 * Shows a consumption explanation page in a WebView and offers two follow-on applications. An
 * ExplainThread fetches the page address, which arrives in handler as message 43. The handler
 * passes it to synCookies, which copies the application's HTTP client cookies into the WebView
 * cookie store so the page loads in the same session. On LOLLIPOP and later the page is loaded
 * from the cookie callback, after the old session cookies are removed and the new ones are set. On
 * older versions the handler loads it itself after synCookies returns. Either button opens its
 * target screen and closes this one.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.ExplainThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明界面
 */
public class ExplainActivity extends PublicActivity {

	private WebView wv_explain;// 说明页面
	private Button bn_select;// 申请服务网点
	private Button bn_not_select;// 申请成为消费者

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain);
		// 添加Activity进行管理
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 加载头布局
		addTitleView();
		// 实例化控件
		wv_explain = (WebView) findViewById(R.id.wv_explain);
		bn_not_select = (Button) findViewById(R.id.bn_not_select);
		bn_select = (Button) findViewById(R.id.bn_select);
	}

	/**
	 * 赋值控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initValue() {
		// 标题
		setTopTitle(1, "消费说明", 0);

		// 监听控件
		bn_not_select.setOnClickListener(this);
		bn_select.setOnClickListener(this);
		// 使用js
		wv_explain.getSettings().setJavaScriptEnabled(true);
		// 说明网址获取
		new ExplainThread(this, handler, "47").start();
		// 进度条显示
		ProgressDialogOperate.showProgressDialog(this);

	}

	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 进度条取消
			ProgressDialogOperate.dismissProgressDialog();
			// The progress dialog is dismissed for every message before it is dispatched.
			switch (msg.what) {
			// 说明网址获取
			case 43:
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj)
							.getJSONObject("returns");
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("msg");

					if ("1".equals(result)) {
						// The page address is the Content of the first NoticeInfo element.
						JSONArray jsons = jsonObj.getJSONArray("NoticeInfo");

						// 自定义方式同步Cookie
						synCookies(ExplainActivity.this, jsons.optJSONObject(0).getString("Content"));
						// 加载说明网址 (on LOLLIPOP and later synCookies loads it once the cookies are set)
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
							wv_explain.loadUrl(jsons.optJSONObject(0).getString("Content"));
					} else {
						Toast.makeText(ExplainActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}

				break;
			// Code 1043 carries a ready-made error text in msg.obj.
			case 1043:
				Toast.makeText(ExplainActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 自定义方式同步Cookie
	 */
	private void synCookies(Context context, final String url) { 
		// CookieSyncManager must exist before getInstance is called in the pre-LOLLIPOP path
		// below.
		CookieSyncManager.createInstance(context);
		final CookieManager cookieManager = CookieManager.getInstance();  
		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Removal is asynchronous here, so copying, flushing and loading all wait in the
			// callback, and new cookies cannot be wiped by a late removal.
			cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean value) {
					copyCookies(cookieManager, url);
					cookieManager.flush();
					wv_explain.loadUrl(url);
				}
			});
			// The return keeps the legacy synchronous path below from running as well.
			return;
		}
		cookieManager.removeSessionCookie();
		copyCookies(cookieManager, url);
		CookieSyncManager.getInstance().sync();
	}

	private void copyCookies(CookieManager cookieManager, String url) {
		List<Cookie> cookies = GSApplication.getInstance().getCookie().getCookies();
		for(Cookie cookie: cookies) {
			// Only name, value and domain are carried over, e.g. cookie sid with value abc and
			// domain d becomes "sid=abc; domain=d"; path and expiry are dropped.
			String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
			cookieManager.setCookie(url, cookieString);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 申请成为消费者
		case R.id.bn_not_select:
			// Both buttons finish this screen after starting their target, so back does not return
			// to the explanation.
			startActivity(new Intent(this, ShopExpenseActivity.class));
			finish();
			break;
		// 申请服务网点
		case R.id.bn_select:
			startActivity(new Intent(this,
					ProposedShopExpenseActivity.class));
			finish();
			break;
		}
	}

}
