/*
 * Shows one announcement. initValue reads the id extra (0 if absent) and starts
 * AnnouncementMessageDetailsThread. The handler fills title, time and publisher from the first
 * NewsInfo entry, loads its Content URL in the WebView after copying the app's matching cookies,
 * and keeps its Url as the attachment address. When that address is non-empty the download area is
 * shown, and tapping its icon starts DownloadService with the address as the urlPath extra.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.service.DownloadService;
import com.sybetia.zhongrentong.thread.AnnouncementMessageDetailsThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementMessageDetailsActivity extends PublicActivity {

	/** 消息标题 */
	private TextView tv_title;
	/** 消息发布人 */
	private TextView tv_publisher;
	/** 消息时间 */
	private TextView tv_date;
	/** 消息内容 */
	private WebView wv_content;
	/** 消息含有附件时显示的下载区域 */
	private RelativeLayout rl_download;
	/**资源下载按钮*/
	private ImageView iv_download;
	/** 从上一个 Activity 获取到的值 */
	private Intent intent;
	/** 消息列表传进来的 Id */
	private int id;
	//文件url
	private String url;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			// 获取消息详情
			case 27:
				try {
					JSONObject jsonObj1 = new JSONObject((String) msg.obj)
							.getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						JSONArray js = jsonObj1.getJSONArray("NewsInfo");
						//消息标题
						tv_title.setText(js.optJSONObject(0).getString("Title"));
						//消息发布时间
						tv_date.setText(js.optJSONObject(0).getString("PubTime")); 
						//消息发布人
						tv_publisher.setText(js.optJSONObject(0).getString("Publisher"));
						//消息内容
						// synCookies copies the cookies for this URL and then loads it, so the page
						// request carries the app's session.
						synCookies(AnnouncementMessageDetailsActivity.this,js.optJSONObject(0).getString("Content"));
						//获取资源下载的 Url
						url = js.optJSONObject(0).getString("Url");
						if (!TextUtil.isEmpty(url)) {
							rl_download.setVisibility(View.VISIBLE);
						}
					} else {
						Toast.makeText(AnnouncementMessageDetailsActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			// 提示Toast
			case 1027:
				Toast.makeText(AnnouncementMessageDetailsActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_message_details);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}

	private void initView() {
		addTitleView();
		tv_title = (TextView) findViewById(R.id.tv_message_title);
		tv_publisher = (TextView) findViewById(R.id.tv_publisher);
		tv_date = (TextView) findViewById(R.id.tv_date);
		wv_content = (WebView) findViewById(R.id.wv_content);
		rl_download = (RelativeLayout)findViewById(R.id.rl_download);
		iv_download = (ImageView)findViewById(R.id.iv_download);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initValue() {
		setTopTitle(1, "消息详情", 0);
		wv_content.getSettings().setJavaScriptEnabled(true);
		intent = getIntent();
		id = intent.getIntExtra("id", 0 );
		new AnnouncementMessageDetailsThread(
				AnnouncementMessageDetailsActivity.this, handler, "39", id + "")
				.start();
		ProgressDialogOperate.showProgressDialog(this);
		// Clicks go to this activity's onClick, which first runs PublicActivity's handling.
		iv_download.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// This local intent shadows the field that holds the launching intent.
		Intent intent;
		switch(v.getId()){
		//资源下载按钮被点击
		case R.id.iv_download:
			 intent = new Intent();
			intent.putExtra("urlPath",url);
			intent.setClass(this, DownloadService.class);
			startService(intent);
			break;
		}
	}
	
	/**同步本地Cookies到WebView的Cookies
	 */
	private void synCookies(Context context,final String url){
		 CookieSyncManager.createInstance(context);  
         final CookieManager cookieManager = CookieManager.getInstance();  
         cookieManager.setAcceptCookie(true);
         // Session cookies from an earlier page are cleared before the app's cookies are copied
         // in. From LOLLIPOP on the removal is asynchronous, so the copy and the page load wait
         // for it.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                 @Override
                 public void onReceiveValue(Boolean value) {
                     copyCookies(cookieManager, url);
                     wv_content.loadUrl(url);
                 }
             });
             return;
         }
         cookieManager.removeSessionCookie();
         copyCookies(cookieManager, url);
         CookieSyncManager.getInstance().sync();
         wv_content.loadUrl(url);
	}

	private void copyCookies(CookieManager cookieManager, String url){
         // Only cookies whose domain matches the page host are copied, each set as name=value;
         // domain=...; a null URL or host copies none.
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
	 * Case-insensitive: one leading dot is dropped, then the host must equal the domain or end
	 * with a dot plus the domain, so news.b.cn matches .b.cn but not ab.cn; empty or null values
	 * never match.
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
