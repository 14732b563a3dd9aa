/*
 * Checks the bank pay test screen. fill types a product name, price and count with a fixed master
 * id and presses next, which signs the order at once. The signed text is verified with the
 * certificate from the app's BKS keystore asset, then the long-click copy and the pay button's
 * intent to WebActivity are checked. A screen started with that intent must pass it on and finish,
 * and a blank product name must stop the whole chain.
 */
package com.sybetia.zhongrentong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pingan.bank.apps.test.payweb.PAMainActivity;
import pingan.bank.apps.test.payweb.WebActivity;

/**
 * The bank pay test screen: sign the order with the keystore asset's key, show and copy it, open the pay page.
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {

	/**
	 * The master id is fixed, and the regex below expects each order id to start with it.
	 */
	private static PAMainActivity fill(String name, String price, String count) {
		PAMainActivity a = Robolectric.buildActivity(PAMainActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_name)).setText(name);
		((EditText) a.findViewById(R.id.et_price)).setText(price);
		((EditText) a.findViewById(R.id.et_count)).setText(count);
		((EditText) a.findViewById(R.id.et_masterId)).setText("2000311146");
		a.findViewById(R.id.next).performClick();
		return a;
	}

	@Test
	public void signsTheOrderShowsAndCopiesItAndOpensThePayPage() throws Exception {
		PAMainActivity a = fill("护眼仪", "36.8", "3");
		// No earlier payment came with the intent.
		assertTrue(ShadowToast.showedToast("支付失败  请重新操作"));
		TextView shown = (TextView) a.findViewById(R.id.sign_data);
		String[] lines = shown.getText().toString().split("\n");
		assertEquals("原数据:", lines[0]);
		// The amount is price times count, 36.8 × 3 = 110.40, with two decimals; the order id is
		// the master id followed by 16 digits.
		assertTrue(lines[1], lines[1].matches("<kColl id=\"input\"><field id=\"masterId\" value=\"2000311146\"/>"
				+ "<field id=\"orderId\" value=\"2000311146\\d{16}\"/><field id=\"currency\" value=\"RMB\"/>"
				+ "<field id=\"amount\" value=\"110.40\"/>.*<field id=\"objectName\" value=\"KHpaygate\"/>.*"));
		assertEquals("签名数据:", lines[2]);
		KeyStore ks = KeyStore.getInstance("BKS");
		ks.load(a.getAssets().open("ca/android.bks"), "KEYSTORE_PASSWORD".toCharArray());
		Signature rsa = Signature.getInstance("SHA1withRSA");
		rsa.initVerify(ks.getCertificate("sign_ca"));
		// The signature covers the GBK bytes of the original line, with SHA1withRSA checked
		// against the sign_ca certificate.
		rsa.update(lines[1].getBytes("GBK"));
		assertTrue(rsa.verify(Base64.decode(lines[3], Base64.DEFAULT)));

		assertTrue(shown.performLongClick());
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shown.getText().toString().trim(), clip.getPrimaryClip().getItemAt(0).getText().toString());

		a.findViewById(R.id.start_pay).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), pay.getComponent().getClassName());
		// Both extras are Base64 without line breaks of the GBK bytes, then URL-encoded as GBK;
		// the pay page test in ShopScreensTest builds its intent the same way.
		assertEquals(URLEncoder.encode(Base64.encodeToString(lines[1].getBytes("GBK"), Base64.NO_WRAP), "GBK"),
				pay.getStringExtra("orig"));
		assertEquals(URLEncoder.encode(Base64.encodeToString(lines[3].getBytes("GBK"), Base64.NO_WRAP), "GBK"),
				pay.getStringExtra("sign"));

		// Started again with that payment's data, the screen goes straight to the pay page.
		PAMainActivity again = Robolectric.buildActivity(PAMainActivity.class, pay).setup().get();
		assertEquals(pay.getExtras().toString(), shadowOf(again).getNextStartedActivity().getExtras().toString());
		assertTrue(again.isFinishing());
	}

	@Test
	public void anEmptyProductNameSignsNothing() {
		// A name made only of a space counts as empty.
		PAMainActivity a = fill(" ", "1280.5", "2");
		assertTrue(ShadowToast.showedToast("商品名称不能为空"));
		assertEquals(View.GONE, a.findViewById(R.id.start_pay).getVisibility());
		assertEquals("", ((TextView) a.findViewById(R.id.sign_data)).getText().toString());
		a.findViewById(R.id.start_pay).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
