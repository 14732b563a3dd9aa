/*
 * Drives the manage menu's money screens through Robolectric against the web API, each test
 * logging in first with logIn. Orders are placed by posting straight through HttpUtils with the
 * application as context. List screens are checked with rows, loadMore and waitFor, which poll
 * until the asynchronous replies have filled the ListView. Rows are read back as the model objects
 * the adapters hold, at positions counted from 1, and screens opened from a row are reached with
 * next.
 */
package com.sybetia.zhongrentong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.sybetia.zhongrentong.activity.BonusDetailsActivity;
import com.sybetia.zhongrentong.activity.ExpenseScoreWithdrawActivity;
import com.sybetia.zhongrentong.activity.FingerprintManageActivity;
import com.sybetia.zhongrentong.activity.PersonalExpenseRecordActivity;
import com.sybetia.zhongrentong.activity.TeamExpenseRecordActivity;
import com.sybetia.zhongrentong.activity.WithdrawApplyRecordActivity;
import com.sybetia.zhongrentong.model.BonusDetails;
import com.sybetia.zhongrentong.model.FingerprintRecord;
import com.sybetia.zhongrentong.model.PersonalExpenseRecord;
import com.sybetia.zhongrentong.model.TeamExpenseRecord;
import com.sybetia.zhongrentong.model.WithdrawRecord;
import com.sybetia.zhongrentong.utils.HttpUtils;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The manage menu's order and money screens: my orders and their details, my team's orders, the bonus ledger, the
 * withdrawal and its records, and the fingerprint records, against the web API stand-in.
 */
public class MoneyScreensTest extends MemberFixture {

	@Test
	public void myOrdersPageAndOpenTheirDetails() throws Exception {
		logIn();
		Map<String, String> p = new HashMap<String, String>();
		// The same map is reused: each pass overwrites every key, so the nine posts make nine
		// separate orders whose quantities run from 1 to 9.
		for (int i = 1; i <= 9; i++) {
			p.put("type", "18");
			p.put("Product_ID", "3");
			p.put("quantity", String.valueOf(i));
			p.put("PayType", "3");
			p.put("Password2", "123456");
			HttpUtils.post(RuntimeEnvironment.getApplication(), p);
		}
		Activity orders = Robolectric.buildActivity(PersonalExpenseRecordActivity.class).setup().get();
		final ListView lv = rows(orders, R.id.lv_record, 10);
		// Position 1 is read as the newest row; its order id is matched later against the details
		// screen.
		PersonalExpenseRecord newest = (PersonalExpenseRecord) lv.getItemAtPosition(1);
		assertEquals("11520.00", newest.getOrderAmount());
		loadMore(lv);
		// Loading more is asynchronous, so the test waits until the count passes the first page's
		// 10 rows; the last row then comes from page 2.
		waitFor("page 2", () -> count(lv) > 10);
		assertEquals("980.00", ((PersonalExpenseRecord) lv.getItemAtPosition(count(lv))).getOrderAmount());

		// Tapping row 0 opens the details of the same order that was read at position 1, which the
		// order-number check confirms.
		tap(lv, 0);
		final Activity details = next(orders);
		// The details screen fills its fields from a reply, so the order number is polled before
		// the other fields are read.
		waitFor("the order's details", () -> text(details, R.id.tv_order_no).equals(newest.getOrderId()));
		assertEquals("护眼仪", text(details, R.id.tv_expense_product));
		assertEquals("广东省-广州市-天河区", text(details, R.id.tv_area));
		assertEquals("货到付款", text(details, R.id.tv_pay_method));
		assertEquals("未支付", text(details, R.id.tv_status));
	}

	@Test
	public void teamOrdersAreThoseOfMyMembers() throws Exception {
		logIn();
		Activity team = Robolectric.buildActivity(TeamExpenseRecordActivity.class).setup().get();
		TeamExpenseRecord order = (TeamExpenseRecord) rows(team, R.id.lv_record, 1).getItemAtPosition(1);
		assertEquals("赵磊", order.getOrderUserName());
		assertEquals(1, order.getSeries());
	}

	@Test
	public void bonusLedgerPagesAndADateRangeStartsAgainFromPage1() throws Exception {
		logIn();
		Activity bonus = Robolectric.buildActivity(BonusDetailsActivity.class).setup().get();
		// Page 1 must fill 10 rows and page 2 is loaded before any date is set, so the later drop
		// below 10 rows shows that the range restarted from page 1 instead of filtering the rows
		// already shown.
		final ListView lv = rows(bonus, R.id.lv_bouns_details, 10);
		loadMore(lv);
		waitFor("page 2", () -> count(lv) > 10);
		LocalDate today = LocalDate.now();
		pickDate(bonus, R.id.tv_start_date, today.minusDays(40));
		pickDate(bonus, R.id.tv_end_date, today);
		waitFor("the range", () -> count(lv) < 10);
		assertEquals("1102.00", ((BonusDetails) lv.getItemAtPosition(count(lv))).getAmountIn());
		for (int i = 1; i <= count(lv); i++) {
			// The first 10 characters of the accounting date are its yyyy-MM-dd day, which
			// LocalDate.parse reads; only the start of the range is checked.
			String day = ((BonusDetails) lv.getItemAtPosition(i)).getAcctDate().substring(0, 10);
			assertFalse(day, LocalDate.parse(day).isBefore(today.minusDays(40)));
		}
	}

	@Test
	public void withdrawShowsTheFeeRefusesMoreThanTheBalanceAndIsRecorded() throws Exception {
		logIn();
		final Activity withdraw = Robolectric.buildActivity(ExpenseScoreWithdrawActivity.class).setup().get();
		waitFor("the account", () -> text(withdraw, R.id.et_bank_account).equals("6222000000000001"));
		assertTrue(text(withdraw, R.id.tv_poundage).startsWith("2%手续费"));
		type(withdraw, R.id.et_withdraw_amount, "5000");
		type(withdraw, R.id.et_login_password, "123456");
		click(withdraw, R.id.btn_submit);
		// An amount of 5000 is more than can be withdrawn: the refusal comes as a toast and the
		// screen stays open, so the same screen is used for the next try.
		waitFor("the refusal", () -> ShadowToast.showedToast("可提现金额不足"));
		assertFalse(withdraw.isFinishing());

		type(withdraw, R.id.et_withdraw_amount, "100");
		// The real amount is worked out when the amount field loses focus, so the listener is
		// called by hand: 100 less the 2% fee of 2 gives 98.0.
		withdraw.findViewById(R.id.et_withdraw_amount).getOnFocusChangeListener()
				.onFocusChange(withdraw.findViewById(R.id.et_withdraw_amount), false);
		assertEquals("98.0", text(withdraw, R.id.tv_real_amount));
		click(withdraw, R.id.btn_submit);
		waitFor("the request", () -> withdraw.isFinishing());
		assertTrue(ShadowToast.showedToast("提现申请已提交"));

		Activity records = Robolectric.buildActivity(WithdrawApplyRecordActivity.class).setup().get();
		// A range of the last 20 days covers both the new 100.00 request and an older 500.00 one,
		// listed newest first.
		pickDate(records, R.id.tv_start_date, LocalDate.now().minusDays(20));
		pickDate(records, R.id.tv_end_date, LocalDate.now());
		ListView lv = rows(records, R.id.lv_record, 2);
		assertEquals("100.00", ((WithdrawRecord) lv.getItemAtPosition(1)).getAmount());
		assertEquals("500.00", ((WithdrawRecord) lv.getItemAtPosition(2)).getAmount());
	}

	@Test
	public void fingerprintRecordsAreListed() throws Exception {
		logIn();
		Activity prints = Robolectric.buildActivity(FingerprintManageActivity.class).setup().get();
		ListView lv = rows(prints, R.id.lv_fingerprint, 2);
		FingerprintRecord newest = (FingerprintRecord) lv.getItemAtPosition(1);
		assertEquals("C002", newest.getCustomerNo());
		assertEquals("待验证", newest.getStatusName());
	}
}
