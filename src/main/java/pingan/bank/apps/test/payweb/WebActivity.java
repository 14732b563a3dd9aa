/*
 * Shows the payment flow in a WebView with JavaScript on. onCreate picks one path from the
 * launching intent: if it carries orig, the signed fields are POSTed as a form body; otherwise the
 * server's pay page is loaded for the order_id extra.
 */
package pingan.bank.apps.test.payweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybetia.zhongrentong.R;

/**
 * 支付页面：按订单号（order_id）打开服务器的支付页；银行支付测试页传来签名后的订单数据（orig、sign）时，提交到银行的支付网关
 */
public class WebActivity extends Activity {

    private static final String PAY_URL = "http://service.example/Android/Pay.aspx?order_id=";
    private static final String GATEWAY_URL = "http://paygate.example/khpay/KHpaygate.do";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages that the gateway or pay page navigates to inside this
        // WebView instead of handing them to an external browser.
        webview.setWebViewClient(new WebViewClient());
        String orig = getIntent().getStringExtra("orig");
        if (orig != null) {
            // orig、sign 已是 URL 编码的 Base64 文本
            webview.postUrl(GATEWAY_URL, ("orig=" + orig + "&sign=" + getIntent().getStringExtra("sign")).getBytes());
        } else {
            webview.loadUrl(PAY_URL + getIntent().getStringExtra("order_id"));
        }
    }
}
