package pingan.bank.apps.test.payweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybetia.zhongrentong.R;

/**
 * 支付页面：按订单号（order_id）打开服务器的支付页
 */
public class WebActivity extends Activity {

    private static final String PAY_URL = "http://service.example/Android/Pay.aspx?order_id=";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(PAY_URL + getIntent().getStringExtra("order_id"));
    }
}
