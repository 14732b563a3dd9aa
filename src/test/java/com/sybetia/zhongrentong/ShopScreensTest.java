/*
 * Walks the purchase flows from the manage menu through the shop screens to the pay page, against
 * the web API and its bank gateway page. Screens are reached by clicking and taking the next
 * started activity, pickers are worked inside choose, and payPage waits until a shop screen has
 * started WebActivity. The pages that WebViews would show are fetched over HTTP with fetch, since
 * Robolectric's WebView loads nothing, and their text is checked. The last test swaps in the
 * PostingWebView shadow to capture the form the pay page posts.
 */
package com.sybetia.zhongrentong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sybetia.zhongrentong.activity.AppointmentRecordActivity;
import com.sybetia.zhongrentong.activity.BonusDetailsActivity;
import com.sybetia.zhongrentong.activity.ExpenseScoreWithdrawActivity;
import com.sybetia.zhongrentong.activity.FingerprintManageActivity;
import com.sybetia.zhongrentong.activity.ManageActivity;
import com.sybetia.zhongrentong.activity.MainActivity;
import com.sybetia.zhongrentong.activity.PersonalDataActivity;
import com.sybetia.zhongrentong.activity.PersonalExpenseRecordActivity;
import com.sybetia.zhongrentong.activity.ProposedShopExpenseActivity;
import com.sybetia.zhongrentong.activity.TeamExpenseRecordActivity;
import com.sybetia.zhongrentong.activity.WithdrawApplyRecordActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import pingan.bank.apps.test.payweb.WebActivity;

/**
 * The manage menu, the purchase explanation, buying for oneself and for a proposed shop, and the pay page of both
 * its callers, against the web API stand-in and its bank gateway page.
 */
public class ShopScreensTest extends MemberFixture {

	/** Keeps what the WebView is asked to post, which Robolectric's WebView drops. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Last URL and form body passed to postUrl; null until the pay page posts.
		 */
		String url;
		byte[] data;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			this.url = url;
			this.data = data;
		}
	}

	/** The page at url, as the WebView would get it (a form POST when data is given). */
	private static String fetch(String url, byte[] data) throws Exception {
		// Without data this is a plain GET; with data the bytes go out as a form body, which makes
		// HttpURLConnection send a POST. The reply body is read as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (data != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(data);
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String pageOf(Activity a, int webView) {
		// The shadow remembers the URL given to loadUrl; it is null until the screen has loaded
		// one.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	/** The pay page that the shop screen opens, and closes itself, once the order is placed. */
	private static Activity payPage(final Activity shop) throws Exception {
		// Placing the order is asynchronous, so the next started screen is peeked, not taken,
		// until it is WebActivity; next then hands that screen back.
		waitFor("the order", () -> WebActivity.class.getName()
				.equals(shadowOf(shop).peekNextStartedActivity().getComponent().getClassName()));
		assertTrue(shop.isFinishing());
		return next(shop);
	}

	@Test
	public void manageMenuOpensItsScreensWithdrawOnlyWithACompleteProfileAndTheExplanation() throws Exception {
		logIn();
		Activity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		int[] rows = { R.id.ll_personal_expense_record, R.id.ll_team_expense_record, R.id.ll_subscribe,
				R.id.ll_fingerprint, R.id.ll_withdraw, R.id.ll_withdraw_record, R.id.ll_bonus };
		Class<?>[] screens = { PersonalExpenseRecordActivity.class, TeamExpenseRecordActivity.class,
				AppointmentRecordActivity.class, FingerprintManageActivity.class, ExpenseScoreWithdrawActivity.class,
				WithdrawApplyRecordActivity.class, BonusDetailsActivity.class };
		// rows and screens are parallel arrays: rows[i] must open screens[i].
		for (int i = 0; i < rows.length; i++) {
			click(manage, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
		}
		// With the profile flag cleared, withdraw starts nothing and shows a dialog instead, whose
		// confirm leads to PersonalDataActivity.
		prefs().putBooleanValue("isOrganizingData", false);
		click(manage, R.id.ll_withdraw);
		assertNull(shadowOf(manage).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertEquals(PersonalDataActivity.class.getName(),
				shadowOf(manage).getNextStartedActivity().getComponent().getClassName());

		click(manage, R.id.ll_shopping);
		final Activity explain = next(manage);
		waitFor("the explanation page", () -> pageOf(explain, R.id.wv_explain) != null);
		String url = pageOf(explain, R.id.wv_explain);
		assertEquals("http://service.example/Android/Explain.aspx", url);
		// The explanation page is opened with the session cookie already set for its URL.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("SessionId="));
		assertTrue(fetch(url, null).contains("拟建店标准套餐 29800.00元"));
		click(explain, R.id.bn_select);
		assertEquals(ProposedShopExpenseActivity.class.getName(),
				shadowOf(explain).getNextStartedActivity().getComponent().getClassName());
		// Choosing the package opens the proposed shop screen and closes the explanation.
		assertTrue(explain.isFinishing());
	}

	@Test
	public void buyAProductFromTheMineTabOpensThePayPageOfTheNewOrder() throws Exception {
		logIn();
		final MainActivity main = startMain();
		click(main, R.id.ll_mine);
		waitFor("the profile card", () -> "李明".equals(text(main, R.id.tv_username)));
		click(main, R.id.ll_my_manage);
		Activity manage = next(main);
		click(manage, R.id.ll_shopping);
		Activity explain = next(manage);
		// Not choosing the package leads to the ordinary buy screen, prefilled from the profile
		// with today's date.
		click(explain, R.id.bn_not_select);
		ActivityController<? extends Activity> screen = build(shadowOf(explain).getNextStartedActivity());
		final Activity shop = screen.get();
		assertEquals("李明", text(shop, R.id.et_expense_user));
		assertEquals("13800000001", text(shop, R.id.et_user_telephone));
		assertEquals(date(LocalDate.now()), text(shop, R.id.tv_order_time));

		click(shop, R.id.ll_pay_method);
		choose(screen, p -> tap(rows(p, R.id.lv_pay_type, 3), 0));
		click(shop, R.id.ll_product);
		choose(screen, p -> tap(rows(p, R.id.lv_product, 3), 0));
		assertEquals("网银支付", text(shop, R.id.tv_pay_method));
		assertEquals("视力检测套餐", text(shop, R.id.tv_product));
		type(shop, R.id.et_login_password, "123456");
		click(shop, R.id.btn_submit);
		// An empty quantity is refused before any request, so the toast is checked at once.
		assertTrue(ShadowToast.showedToast("数量不能为空"));
		type(shop, R.id.et_quantity, "2");
		click(shop, R.id.btn_submit);
		// The pay page's URL is fetched to read the new order: quantity 2 totals 396.00元 and is
		// still unpaid.
		String page = fetch(pageOf(payPage(shop), R.id.webview), null);
		assertTrue(page, page.contains("视力检测套餐") && page.contains("396.00元") && page.contains("未支付"));
	}

	@Test
	public void buyForAProposedShopAtItsDiscount() throws Exception {
		logIn();
		ActivityController<ProposedShopExpenseActivity> screen = Robolectric
				.buildActivity(ProposedShopExpenseActivity.class).setup();
		final Activity shop = screen.get();
		type(shop, R.id.et_expense_user, "李明");
		type(shop, R.id.et_user_telephone, "13800000001");
		click(shop, R.id.ll_franchisee);
		choose(screen, p -> tap(rows(p, R.id.lv_franchisee, 2), 0));
		click(shop, R.id.ll_product);
		choose(screen, p -> tap(rows(p, R.id.lv_product, 2), 0));
		// The discount arrives with a reply: 9折 is 90% of the 29800.00 package, 26820.00.
		waitFor("the discount", () -> text(shop, R.id.tv_favorable).contains("9折优惠，优惠价26820.00元"));
		click(shop, R.id.ll_pay_method);
		// Pay type row 1 is 银行转账, which the pay page later shows.
		choose(screen, p -> tap(rows(p, R.id.lv_pay_type, 3), 1));
		type(shop, R.id.et_quantity, "1");
		type(shop, R.id.et_login_password, "222222");
		click(shop, R.id.btn_submit);
		// A wrong password is refused by the web API, and the screen stays open for the next try.
		waitFor("the refusal", () -> ShadowToast.showedToast("密码错误"));
		assertFalse(shop.isFinishing());

		type(shop, R.id.et_login_password, "123456");
		click(shop, R.id.btn_submit);
		String page = fetch(pageOf(payPage(shop), R.id.webview), null);
		assertTrue(page, page.contains("拟建店标准套餐") && page.contains("26820.00元") && page.contains("银行转账"));
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void payPagePostsTheSignedOrderToTheBankGateway() throws Exception {
		String order = "<kColl id=\"input\"><field id=\"orderId\" value=\"M0012026121712345678\"/>"
				+ "<field id=\"amount\" value=\"396.0\"/></kColl>";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		// orig and sign are built as PAMainActivity builds them: Base64 of the GBK bytes, then
		// URL-encoded as GBK; java.util.Base64's encoder adds no line breaks, matching NO_WRAP.
		intent.putExtra("orig", URLEncoder.encode(Base64.getEncoder().encodeToString(order.getBytes("GBK")), "GBK"));
		intent.putExtra("sign", URLEncoder.encode(Base64.getEncoder().encodeToString("A1B2+/".getBytes("GBK")), "GBK"));
		WebActivity pay = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// The shadow holds what WebActivity posted on start-up; that form body is sent unchanged
		// to the gateway address to get the page the bank would show.
		PostingWebView web = Shadow.extract(pay.findViewById(R.id.webview));
		assertEquals("http://paygate.example/khpay/KHpaygate.do", web.url);
		String page = fetch(web.url, web.data);
		assertTrue(page, page.contains("orderId：M0012026121712345678") && page.contains("amount：396.0")
				&& page.contains("状态：未支付"));
	}
}
