/*
 * Collects an order form, signs it and hands the signed data to WebActivity for payment. onCreate
 * binds the views, hides the pay button and installs a text watcher that copies the five form
 * fields into strings. When the screen was started with orig and sign extras, it forwards them
 * straight to WebActivity. Tapping next validates the form, builds the order record, signs it
 * through RSAUtil with the bundled keystore, and stores Base64- and URL-encoded copies in pay_orig
 * and pay_sign. The pay button appears only when both are set and passes them on. A long press
 * copies the shown data to the clipboard.
 */
package pingan.bank.apps.test.payweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.emp.data.KeyedCollection;
import com.sybetia.zhongrentong.R;

import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class PAMainActivity extends Activity {
    private EditText et_name, et_count, et_price;
    /**
     * Copies of the form fields, refreshed by the watcher in setData; each stays null until one of
     * the watched fields is first edited.
     */
    private String name, count, customerid, price, masterId;
    /**
     * Encoded order data and signature from the last successful signing; both are reset to null at
     * the start of each attempt.
     */
    private String pay_orig, pay_sign;
    private TextView tv_sign_data;
    private Button next;
    private KeyStore keyStore;

    private String new_pay_orig, new_pay_sign;// 上次支付的两项参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pa);
        tv_sign_data = (TextView) findViewById(R.id.sign_data);
        et_name = (EditText) findViewById(R.id.et_name);
        et_price = (EditText) findViewById(R.id.et_price);
        et_count = (EditText) findViewById(R.id.et_count);
        next = (Button) findViewById(R.id.next);
        findViewById(R.id.start_pay).setVisibility(View.GONE);
        // setData must run before signature, since signature reads the extras that setData stores.
        setData();
        signature();
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onClick(View v) {
                // Clearing first means a failed or rejected attempt leaves the pay button hidden
                // instead of offering older data.
                pay_orig = null;
                pay_sign = null;
                if (!check()) {
                    return;
                }
                KeyedCollection input = new KeyedCollection("input");
                new KeyedCollection("signDataput");
                HashMap<String, String> ps = getFormData();
                input.put("masterId", ps.get("masterId"));
                Date date = Calendar.getInstance().getTime();
                // timestamp has the form yyyyMMddHHmmss; its first eight characters give the date
                // part of the order id.
                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
                String datetamp = timestamp.substring(0, 8);
                Random r = new Random();
                String orderids;
                // Draws until the number has eight digits: nextInt(99999999) returns 0 to
                // 99999998, so a draw like 1234567 is retried and one like 45678901 is kept.
                while (true) {
                    int orderid = r.nextInt(99999999);
                    if (orderid < 0) {
                        orderid = -orderid;
                    }
                    orderids = String.valueOf(orderid);
                    if (orderids.length() >= 8 && orderids.length() >= 8)
                        break;
                }
                orderids = orderids.substring(0, 8);
                // The order id is the master id, then the yyyyMMdd date, then the eight random
                // digits.
                input.put("orderId", ps.get("masterId") + datetamp + orderids);
                input.put("currency", "RMB");
                // check() only tests that count and price are non-empty, so both must hold numeric
                // text here; e.g. count 3 and price 2.50 give 7.5 before formatAmt.
                int count = Integer.parseInt(ps.get("count"));
                double price = Double.parseDouble(ps.get("price"));
                input.put("amount", StringUtils.formatAmt(String.valueOf(count * price), 2, false));
                input.put("paydate", timestamp);
                input.put("remark", ps.get("masterId"));
                input.put("objectName", "KHpaygate");
                input.put("validtime", "0");

                String encoding = "GBK";
                KeyedCollection output = new KeyedCollection();
                // The record's text form, with line breaks and tabs removed, is the exact string
                // that gets signed.
                String origData = input.toString().replace("\n", "").replace("\t", "");// 整串原数据
                String signData = null;
                try {
                    keyStore = KeyStore.getInstance("BKS");
                    // The stream is closed in finally, so a failed load does not leave the asset
                    // open.
                    InputStream in = getResources().getAssets().open("ca/android.bks");
                    try {
                        keyStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
                    } finally {
                        in.close();
                    }
                    signData = new RSAUtil(keyStore).signDataRSA("sign_ca", "KEYSTORE_PASSWORD", origData);
                    output.put("orig", origData);
                    output.put("sign", signData);
                    // Values are read back from output, and origData has any tabs removed again
                    // before display.
                    KeyedCollection out = output;
                    String orig = (String) out.getDataValue("orig");
                    origData = orig.replace("\t", "");
                    String sign = (String) out.getDataValue("sign");
                    signData = sign;
                    // Both values are Base64-encoded in GBK, then URL-encoded in GBK, before being
                    // stored; the text view shows the unencoded forms.
                    orig = RSAUtil.Base64Encode(orig, encoding);
                    sign = RSAUtil.Base64Encode(sign, encoding);
                    orig = URLEncoder.encode(orig, encoding);
                    sign = URLEncoder.encode(sign, encoding);
                    pay_orig = orig;
                    pay_sign = sign;
                    tv_sign_data.setText("原数据:\n");
                    tv_sign_data.append(origData + "\n");
                    tv_sign_data.append("签名数据:\n");
                    tv_sign_data.append(signData + "\n");
                } catch (Exception e) {
                    // A failure before the two fields are assigned is shown in a toast, and the
                    // finally block then hides the pay button.
                    e.printStackTrace();
                    String message = e.getMessage();
                    Toast.makeText(PAMainActivity.this, "签名失败 " + message, Toast.LENGTH_SHORT).show();
                } finally {
                    if (!TextUtils.isEmpty(pay_orig) && !TextUtils.isEmpty(pay_sign)) {
                        findViewById(R.id.start_pay).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.start_pay).setVisibility(View.GONE);
                    }
                }

            }
        });
        findViewById(R.id.start_pay).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeats the non-empty check even though the button is hidden otherwise, and
                // passes the encoded values as the orig and sign extras.
                if (!TextUtils.isEmpty(pay_orig) && !TextUtils.isEmpty(pay_sign)) {
                    Intent intent = new Intent(PAMainActivity.this, WebActivity.class);
                    intent.putExtra("orig", pay_orig);
                    intent.putExtra("sign", pay_sign);
                    startActivity(intent);
                } else {
                    Toast.makeText(PAMainActivity.this, "请签名数据后发起", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_sign_data.setOnLongClickListener(new View.OnLongClickListener() {

            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Honeycomb and later use ClipData; older versions fall back to the deprecated
                // setText. Returning true consumes the long press.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    cmb.setPrimaryClip(ClipData.newPlainText("text/plain",
                            tv_sign_data.getText().toString().trim()));
                } else {
                    cmb.setText(tv_sign_data.getText().toString().trim());
                }
                Toast.makeText(PAMainActivity.this, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

    }

    /**
     * 上次支付的两项参数来自启动本页的 Intent（orig、sign）；表单字段随输入更新
     */
    private void setData() {
        // Both may be null when the screen is started without these extras.
        new_pay_orig = getIntent().getStringExtra("orig");
        new_pay_sign = getIntent().getStringExtra("sign");
        final EditText et_customerid = (EditText) findViewById(R.id.et_customerid);
        final EditText et_masterId = (EditText) findViewById(R.id.et_masterId);
        TextWatcher form = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                name = et_name.getText().toString().trim();
                price = et_price.getText().toString().trim();
                count = et_count.getText().toString().trim();
                customerid = et_customerid.getText().toString().trim();
                masterId = et_masterId.getText().toString().trim();
            }
        };
        for (EditText et : new EditText[] { et_name, et_price, et_count, et_customerid, et_masterId }) {
            et.addTextChangedListener(form);
        }
    }

    /**
     * 签名
     */
    private void signature() {
        // A missing extra keeps this form open and only shows the toast; with both present, the
        // activity forwards them and finishes, so the form is not shown.
        if(TextUtils.isEmpty(new_pay_orig)||TextUtils.isEmpty(new_pay_sign)){
            Toast.makeText(this,"支付失败  请重新操作",Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("orig", new_pay_orig);
            intent.putExtra("sign", new_pay_sign);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The price is reformatted by formatAmt and its commas removed so that Double.parseDouble in
     * the click handler can read it; supplier and type are fixed values.
     */
    private HashMap<String, String> getFormData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("count", count);
        params.put("gongyingshang", "示例供应商");// 供应商
        params.put("customerid", customerid);// 会员ID
        params.put("price", StringUtils.formatAmt(price, 2, true).replaceAll(
                ",", ""));// 金额
        params.put("type", "");// 支付类型
        params.put("masterId", masterId);// 编号
        return params;
    }

    /**
     * Only name, price and count are required, checked in that order; the first empty one gets a
     * toast and focus, and the later ones are not checked.
     */
    private boolean check() {
        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            Toast.makeText(this, "商品名称不能为空", Toast.LENGTH_SHORT).show();
            et_name.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(et_price.getText().toString().trim())) {
            Toast.makeText(this, "特惠价不能为空", Toast.LENGTH_SHORT).show();
            et_price.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(et_count.getText().toString().trim())) {
            Toast.makeText(this, "数量不能为空", Toast.LENGTH_SHORT).show();
            et_count.requestFocus();
            return false;
        }
        return true;
    }
}
