/*
 * Covers the profile screens against the web API, using new accounts made with register or the
 * prepared 13800000001. Screens are started through the fixture and driven by clicks and typing;
 * list and wheel pickers are worked inside choose, and loaded waits for the loading dialog to
 * close before a reply is read. Toasts from checks made before any request are asserted at once,
 * while those that follow a reply are awaited. Results are confirmed on screen, in the saved
 * preferences and through result requests to the web API.
 */
package com.sybetia.zhongrentong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sybetia.zhongrentong.activity.MainActivity;
import com.sybetia.zhongrentong.activity.ModifyInformationActivity;
import com.sybetia.zhongrentong.activity.PersonalDataActivity;
import com.sybetia.zhongrentong.activity.PersonalInformationActivity;
import com.sybetia.zhongrentong.activity.ResetPasswordActivity;
import com.sybetia.zhongrentong.activity.SearchActivity;
import com.sybetia.zhongrentong.activity.ServiceActivity;
import com.sybetia.zhongrentong.activity.TeamActivity;
import com.sybetia.zhongrentong.activity.VisionActivity;
import com.sybetia.zhongrentong.activity.ZhongRenTongActivity;
import com.sybetia.zhongrentong.view.OrganizingDataDialog;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Viewing, editing and completing the profile with its pickers, and the search history, against the web API stand-in.
 */
public class ProfileScreensTest extends AccountFixture {

	/** Picks a row of the list picker that the screen opened, once it has loaded. */
	private static void pick(ActivityController<? extends Activity> screen, int list, int row) throws Exception {
		// The picker loads its rows from a reply, so its loading dialog must close before the row
		// is tapped.
		choose(screen, picker -> {
			loaded();
			tap((ListView) picker.findViewById(list), row);
		});
	}

	/** Turns a wheel by whole items: up (positive) goes to later items. */
	private static void turn(View wheel, int items) {
		// Each item is taken as 40dp, so at density 1.5 a turn of 6 items moves the finger 360
		// pixels; the move and up events sit at y = 200 − dy, so a positive count drags upward.
		float dy = items * 40 * wheel.getResources().getDisplayMetrics().density;
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200 - dy, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 200 - dy, 0));
	}

	private static void loaded() throws Exception {
		// Relies on the latest dialog being the loading dialog shown for the request.
		waitFor("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// screen started, and the calls must follow the order of the clicks.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theReminderAndTheMineTabOpenTheseScreens() throws Exception {
		register("15912340007");
		SessionFixture.login("15912340007");
		final MainActivity main = startMain();
		// A new account gets the reminder dialog to complete the profile; confirming it starts
		// PersonalDataActivity.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof OrganizingDataDialog) {
				dialog.findViewById(R.id.tv_confirm).performClick();
			}
		}
		assertEquals(PersonalDataActivity.class.getName(), started(main));
		click(main, R.id.ll_mine);
		// The mine tab fills its card from a reply, so the phone number is awaited before its rows
		// are clicked.
		waitFor("the profile card", () -> "15912340007".equals(text(main, R.id.tv_tel)));
		((View) main.findViewById(R.id.ll_info).getParent()).performClick();
		assertEquals(PersonalInformationActivity.class.getName(), started(main));
		int[] entries = { R.id.ll_modify_information, R.id.ll_modify_pwd, R.id.ll_my_team, R.id.ll_my_vision,
				R.id.ll_my_service, R.id.ll_zhongrentong };
		Class<?>[] screens = { ModifyInformationActivity.class, ResetPasswordActivity.class, TeamActivity.class,
				VisionActivity.class, ServiceActivity.class, ZhongRenTongActivity.class };
		// entries and screens are parallel arrays: entry i must start screens[i], so both keep the
		// same order and length.
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			assertEquals(screens[i].getName(), started(main));
		}
	}

	@Test
	public void profileShowsThreeTabsAndLogOutEndsTheSessionAndTheApp() throws Exception {
		SessionFixture.login("13800000001");
		saveLogin("13800000001", "123456");
		final PersonalInformationActivity p = open(PersonalInformationActivity.class);
		// The network tab's views appear only once its reply is in, so their presence is awaited.
		waitFor("the network tab", () -> p.findViewById(R.id.tv_phone_number) != null);
		assertEquals("13800000001", text(p, R.id.tv_phone_number));
		assertEquals("天河旗舰店", text(p, R.id.tv_franchised_outlet));
		assertEquals("13800000002", text(p, R.id.tv_number));
		click(p, R.id.rl_basic);
		assertEquals("李明", text(p, R.id.tv_name));
		assertEquals("广东省-广州市-天河区", text(p, R.id.tv_district));
		assertEquals("1990-6-15", text(p, R.id.tv_birth));
		click(p, R.id.rl_other);
		assertEquals("中国工商银行", text(p, R.id.tv_account));
		assertEquals("6222000000000001", text(p, R.id.tv_account_number));

		click(p, R.id.bn_exit);
		// Logging out kills the app's process, which Robolectric records without dying; the saved
		// password is then empty and the type 12 answer becomes "0".
		waitFor("the exit", () -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(toast("已退出登录"));
		assertEquals("", prefs().getStringValue("Password"));
		assertEquals("0", result("type", "12"));
	}

	@Test
	public void editingTheProfileUsesTheSexDateDistrictBankAndShopPickers() throws Exception {
		register("15912340005");
		SessionFixture.login("15912340005");
		ActivityController<ModifyInformationActivity> mc = start(ModifyInformationActivity.class);
		ModifyInformationActivity m = mc.get();
		loaded();
		click(m, R.id.bn_submit);
		// Checks run in order, the second password before the shop, so each fix moves the refusal
		// on to the next rule.
		assertTrue(toast("二级密码不能为空"));
		type(m, R.id.et_password2, "000000");
		type(m, R.id.et_my_name, "张伟");
		click(m, R.id.bn_submit);
		assertTrue(toast("加盟店不能为空"));

		click(m, R.id.ll_sex);
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.rb_madam).performClick();
		sex.findViewById(R.id.btn_confirm).performClick();
		assertEquals("女", text(m, R.id.tv_sex));
		// The birth date is shown without zero padding, as 2001-3-9.
		pickDate(m, R.id.ll_birth, LocalDate.of(2001, 3, 9));
		assertEquals("2001-3-9", text(m, R.id.tv_birth));
		click(m, R.id.ll_district);
		choose(mc, district -> {
			turn(district.findViewById(R.id.selector_2), 1);
			// From the wheels' starting place, one item on the second wheel and six on the third
			// land on 广州市 and 增城区; this screen joins the district without the dashes the profile
			// view uses.
			turn(district.findViewById(R.id.selector_3), 6);
			click(district, R.id.bn_confirm);
		});
		assertEquals("广东省广州市增城区", text(m, R.id.tv_district));
		click(m, R.id.ll_account);
		pick(mc, R.id.lv_bank, 3);
		assertEquals("中国建设银行", text(m, R.id.tv_account));
		click(m, R.id.ll_franchisee);
		pick(mc, R.id.lv_franchisee, 1);
		assertEquals("越秀中心店", text(m, R.id.tv_franchisee));

		type(m, R.id.et_email, "zhangwei");
		click(m, R.id.bn_submit);
		// The email format is checked before sending, so its toast is there at once, while a wrong
		// second password is refused by the web API and has to be awaited.
		assertTrue(toast("邮箱格式不对"));
		type(m, R.id.et_email, "zw@mail.example");
		click(m, R.id.bn_submit);
		waitFor("the refusal", () -> toast("二级密码错误"));
		type(m, R.id.et_password2, "222222");
		click(m, R.id.bn_submit);
		waitFor("the saved profile", m::isFinishing);
		assertTrue(toast("资料保存成功"));

		// A fresh screen reloads the profile from the web API, showing the edits were saved and
		// not only displayed.
		m = open(ModifyInformationActivity.class);
		loaded();
		assertEquals("张伟", text(m, R.id.et_my_name));
		assertEquals("2001-3-9", text(m, R.id.tv_birth));
		assertEquals("广东省广州市增城区", text(m, R.id.tv_district));
		assertEquals("越秀中心店", text(m, R.id.tv_franchisee));
	}

	@Test
	public void completingTheProfileInTwoStepsSetsTheRemindersFlag() throws Exception {
		register("15912340006");
		SessionFixture.login("15912340006");
		ActivityController<PersonalDataActivity> first = start(PersonalDataActivity.class);
		PersonalDataActivity d = first.get();
		type(d, R.id.et_password2, "222222");
		type(d, R.id.et_name, "刘洋");
		type(d, R.id.et_id_card, "4401062000");
		click(d, R.id.bn_next);
		// The first id number has only 10 characters and is refused; the 18-character one ending
		// in X passes.
		assertTrue(toast("身份证号码格式不对"));
		type(d, R.id.et_id_card, "44010620000101001X");
		click(d, R.id.bn_next);
		assertTrue(toast("加盟店不能为空"));
		click(d, R.id.ll_franchisee);
		pick(first, R.id.lv_franchisee, 0);
		click(d, R.id.bn_next);

		// The second step is built from the intent that the first step started.
		ActivityController<? extends Activity> second = build(shadowOf(d).getNextStartedActivity());
		final Activity d1 = second.get();
		type(d1, R.id.et_tel, "1390000");
		click(d1, R.id.bn_complete);
		assertTrue(toast("手机号码格式不对"));
		type(d1, R.id.et_tel, "13900000006");
		click(d1, R.id.ll_account);
		pick(second, R.id.lv_bank, 0);
		// The account name and number are not required: the profile is complete without them.
		click(d1, R.id.bn_complete);
		waitFor("the completed profile", d1::isFinishing);
		assertTrue(toast("资料保存成功"));
		assertTrue(prefs().getBooleanValue("isOrganizingData"));
		// Once the second step has finished, the first step closes itself when it is resumed.
		first.pause().resume();
		assertTrue(d.isFinishing());
		assertEquals("1", result("type", "54"));
	}

	@Test
	public void searchKeepsTheNewestKeywordsFirstOnceEach() throws Exception {
		SearchActivity s = open(SearchActivity.class);
		click(s, R.id.tv_search);
		assertTrue(toast("请输入搜索关键字"));
		// 越秀 is searched twice; the history keeps it once, moved to the front, so two entries
		// remain: 越秀 then 天河.
		for (String word : new String[] { "越秀", "天河", "越秀" }) {
			s = open(SearchActivity.class);
			type(s, R.id.et_edit, word);
			click(s, R.id.tv_search);
			// Each search ends the screen with result code 20 and the keyword in the search extra,
			// so a new screen is opened for each keyword.
			assertEquals(20, shadowOf(s).getResultCode());
			assertEquals(word, shadowOf(s).getResultIntent().getStringExtra("search"));
		}
		s = open(SearchActivity.class);
		ListView lv = (ListView) s.findViewById(R.id.lv_search);
		assertEquals(2, lv.getCount());
		assertEquals("越秀", lv.getItemAtPosition(0));
		tap(lv, 1);
		assertEquals("天河", text(s, R.id.et_edit));
		assertEquals(View.VISIBLE, s.findViewById(R.id.rl_delete_search).getVisibility());
		// Clearing empties both the list and the saved search preference.
		click(s, R.id.btn_clear_keyword);
		assertEquals(0, lv.getCount());
		assertEquals("", prefs().getStringValue("search"));
	}
}
