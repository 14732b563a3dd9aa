/*
 * Drives the account screens under Robolectric against the local web API server. A test types into
 * fields, taps a button, and then uses waitFor to run the main looper until a toast, a button
 * label or the screen finishing shows that the background request has answered. Accounts come
 * either from the registration screen or from register in AccountFixture. The server's state is
 * then checked with direct session requests through result. The seeded members 13800000001 and
 * 13800000002 are relied on, and each new registration uses its own number, 15912340001 to
 * 15912340004, because one server serves the whole JVM.
 */
package com.sybetia.zhongrentong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sybetia.zhongrentong.activity.Forget_pwdActivity;
import com.sybetia.zhongrentong.activity.LoginActivity;
import com.sybetia.zhongrentong.activity.PersonalDataActivity;
import com.sybetia.zhongrentong.activity.Regist2Activity;
import com.sybetia.zhongrentong.activity.RegistActivity;
import com.sybetia.zhongrentong.activity.ResetPasswordActivity;
import com.sybetia.zhongrentong.model.RegistInfo;
import com.sybetia.zhongrentong.utils.GSApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Register, log in, forgotten password and password change, against the web API stand-in.
 */
public class AccountScreensTest extends AccountFixture {

	/**
	 * The label that the code button shows once a code has gone out. Waiting for it is how a test
	 * knows the send request answered.
	 */
	private static final String CODE_SENT = "重新获取\n(90s)";

	/** Logs in on the login screen, which closes once the profile check answers, or shows the refusal. */
	private static LoginActivity loginScreen(String phone, String password, boolean accepted) throws Exception {
		final LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_username, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		// A refusal leaves the screen open, so waiting on isFinishing would run out after 500
		// polls of 20 ms (about 10 s) and fail. Each outcome therefore needs its own signal.
		waitFor("the login", accepted ? login::isFinishing : () -> toast("手机号或密码错误"));
		return login;
	}

	@Test
	public void registerChecksThePhoneSendsACodeFindsTheReferrerAndTheMemberLogsIn() throws Exception {
		final Regist2Activity r = open(Regist2Activity.class);
		// A 10-digit number is refused on the screen without a request, so the toast is asserted
		// straight after the click, with no waitFor.
		type(r, R.id.et_number, "1591234000");
		click(r, R.id.bn_auth_code);
		assertTrue(toast("请输入有效的手机号码"));
		// A phone that is taken is refused, and the code button works again at once.
		type(r, R.id.et_number, "13800000001");
		click(r, R.id.bn_auth_code);
		waitFor("the phone check", () -> toast("该手机号已注册"));
		type(r, R.id.et_number, "15912340001");
		click(r, R.id.bn_auth_code);
		// Once the label shows, the server holds a code for this phone, which server.sentCode
		// reads further down.
		waitFor("the code", () -> CODE_SENT.equals(text(r, R.id.bn_auth_code)));

		type(r, R.id.et_mobile, "15900000000");
		// Typing a referrer number alone triggers the lookup, so an unknown referrer is reported
		// before register is pressed.
		waitFor("the unknown referrer", () -> toast("推荐人不存在或未审核"));
		type(r, R.id.et_auth_code, server.sentCode("15912340001"));
		type(r, R.id.et_pwd1, "123456");
		type(r, R.id.et_pwd2, "222222");
		click(r, R.id.bn_regist);
		// Asserted straight after the click, without waitFor, so the screen refuses from the
		// earlier lookup rather than sending the registration.
		assertTrue(toast("推荐人手机号不存在或未审核！"));
		type(r, R.id.et_mobile, "13800000002");
		waitFor("the referrer's name", () -> "王芳".equals(text(r, R.id.tv_family_name)));
		// A changed referrer number is checked anew: the earlier name does not let it through.
		type(r, R.id.et_mobile, "1380000000");
		// The name shown for the previous number is cleared as soon as the text changes, before
		// any new lookup answers.
		assertEquals("", text(r, R.id.tv_family_name));
		type(r, R.id.et_mobile, "13800000002");
		waitFor("the referrer's name", () -> "王芳".equals(text(r, R.id.tv_family_name)));
		click(r, R.id.bn_regist);
		// The screen finishes only after the server accepts the registration, with login password
		// 123456 and second password 222222.
		waitFor("the registration", r::isFinishing);
		assertTrue(toast("注册成功"));

		loginScreen("15912340001", "123456", true);
		// The new member logs in, but the organizing-data flag stays false, unlike for the seeded
		// member in the next test.
		assertTrue(prefs().getBooleanValue("isLogin"));
		assertFalse(GSApplication.getInstance().isOrganizingData());
	}

	@Test
	public void loginShowsTheServersMessageOrKeepsTheSession() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		// Empty fields are refused on the screen without a request, username first and then
		// password.
		click(login, R.id.btn_login);
		assertTrue(toast("用户名/手机号不能为空"));
		type(login, R.id.et_username, "13800000001");
		click(login, R.id.btn_login);
		assertTrue(toast("密码不能为空"));

		// A wrong password keeps the screen open and saves no login flag, and the session's type
		// 12 request answers 0.
		assertFalse(loginScreen("13800000001", "654321", false).isFinishing());
		assertFalse(prefs().getBooleanValue("isLogin"));
		assertEquals("0", result("type", "12"));

		loginScreen("13800000001", "123456", true);
		assertTrue(toast("登录成功"));
		// After the accepted login, the username is stored in preferences and the same type 12
		// request answers 1.
		assertEquals("13800000001", prefs().getStringValue("Username"));
		assertTrue(prefs().getBooleanValue("isLogin"));
		assertTrue(GSApplication.getInstance().isOrganizingData());
		assertEquals("1", result("type", "12"));
	}

	@Test
	public void forgottenPasswordResetsBothPasswordsWithTheSmsCode() throws Exception {
		// register creates the account with direct requests, so only the reset screen itself is
		// driven here.
		register("15912340002");
		final Forget_pwdActivity f = open(Forget_pwdActivity.class);
		type(f, R.id.et_number, "15912340002");
		click(f, R.id.bn_auth_code);
		waitFor("the code", () -> CODE_SENT.equals(text(f, R.id.bn_auth_code)));
		type(f, R.id.et_pwd, "654321");
		type(f, R.id.et_pwd2, "765432");
		click(f, R.id.bn_submit);
		assertTrue(toast("验证码不能为空"));
		// Appending a digit to the real code makes it wrong, so this time the server's refusal is
		// awaited instead of a local check.
		type(f, R.id.et_auth_code, server.sentCode("15912340002") + "0");
		click(f, R.id.bn_submit);
		waitFor("the wrong code", () -> toast("验证码错误"));
		type(f, R.id.et_auth_code, server.sentCode("15912340002"));
		click(f, R.id.bn_submit);
		waitFor("the reset", f::isFinishing);
		assertTrue(toast("密码已重置"));
		// A type 11 request answering 1 with the new first password shows that the reset reached
		// the server.
		assertEquals("1", result("type", "11", "Phone", "15912340002", "Password", "654321"));
	}

	@Test
	public void passwordChangeNeedsTheLevelTwoPassword() throws Exception {
		register("15912340003");
		// SessionFixture.login puts the member in the session without going through the login
		// screen.
		SessionFixture.login("15912340003");
		final ResetPasswordActivity r = open(ResetPasswordActivity.class);
		click(r, R.id.btn_submit);
		assertTrue(toast("原二级密码不能为空"));
		// register set the second password to 222222, so 999999 is refused by the server even
		// though the new passwords match.
		type(r, R.id.et_original_password, "999999");
		type(r, R.id.et_new_password, "111111");
		type(r, R.id.et_new_password_again, "111111");
		type(r, R.id.et_new_password1, "333333");
		type(r, R.id.et_new_password_again1, "333333");
		click(r, R.id.btn_submit);
		waitFor("the refusal", () -> toast("二级密码错误"));
		type(r, R.id.et_original_password, "222222");
		click(r, R.id.btn_submit);
		waitFor("the change", r::isFinishing);
		assertTrue(toast("密码修改成功"));
		assertEquals("1", result("type", "11", "Phone", "15912340003", "Password", "111111"));
	}

	@Test
	public void olderRegistrationGetsACodePicksAShopAndHandsItsDataOn() throws Exception {
		// The controller is kept, not only the activity, because choose needs it to pause the
		// screen, deliver the picker's result and resume.
		ActivityController<RegistActivity> rc = start(RegistActivity.class);
		RegistActivity r = rc.get();
		type(r, R.id.et_number, "15912340004");
		click(r, R.id.bn_auth_code);
		waitFor("the code", () -> toast("验证码已发送"));
		click(r, R.id.rl_franchisee);
		// Waits until the shop picker shows five rows, then taps the second (index 1).
		choose(rc, picker -> tap(rows(picker, R.id.lv_franchisee, 5), 1));
		assertEquals("越秀中心店", text(r, R.id.tv_franchisee));

		type(r, R.id.et_auth_code, server.sentCode("15912340004"));
		type(r, R.id.et_pwd1, "123456");
		type(r, R.id.et_pwd2, "222222");
		type(r, R.id.et_mobile, "13800000002");
		click(r, R.id.bn_next);
		// Next does not register; it opens the profile screen, carrying the collected data as the
		// serializable info extra.
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(PersonalDataActivity.class.getName(), next.getComponent().getClassName());
		RegistInfo info = (RegistInfo) next.getSerializableExtra("info");
		assertEquals("222222", info.getPassword2());
		assertEquals(2, info.getUser_Proxy());
	}
}
