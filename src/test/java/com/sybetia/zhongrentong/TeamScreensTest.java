/*
 * Checks four account screens under Robolectric: the team screen's shop, referrer and member list,
 * the eye-test list narrowed by a date range, the service agent card that needs a login, and the
 * ZhongRenTong screen's title and back button. Tests log in through SessionFixture where needed,
 * open the screen through the fixture and poll with waitFor for values that arrive later.
 */
package com.sybetia.zhongrentong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sybetia.zhongrentong.activity.ServiceActivity;
import com.sybetia.zhongrentong.activity.TeamActivity;
import com.sybetia.zhongrentong.activity.VisionActivity;
import com.sybetia.zhongrentong.activity.ZhongRenTongActivity;
import com.sybetia.zhongrentong.model.Member;
import com.sybetia.zhongrentong.model.Vision;

import java.time.LocalDate;

import org.junit.Test;

/**
 * My team, my eye tests, my service agent and the "my ZhongRenTong" screen, against the web API stand-in.
 */
public class TeamScreensTest extends AccountFixture {

	@Test
	public void teamShowsMyShopMyReferrerAndMyMembers() throws Exception {
		// The login comes before open, so the screen loads this user's team when it starts.
		SessionFixture.login("13800000001");
		final TeamActivity t = open(TeamActivity.class);
		waitFor("my shop", () -> "天河旗舰店".equals(text(t, R.id.tv_franchisee_name)));
		assertEquals("广东省-广州市-天河区", text(t, R.id.tv_franchisee_district));
		assertEquals("陈明", text(t, R.id.tv_principal));
		// The referrer and the member list each appear only after a tap on their panel.
		click(t, R.id.rl_my_referrer);
		waitFor("my referrer", () -> "王芳".equals(text(t, R.id.tv_name)));
		assertEquals("13800000002", text(t, R.id.tv_phone_number));
		assertEquals("越秀中心店", text(t, R.id.tv_franchised_outlet));
		click(t, R.id.rl_other_information);
		ListView lv = rows(t, R.id.lv_member, 1);
		Member m = (Member) lv.getItemAtPosition(1);
		assertEquals("赵磊", m.getName());
		// The award arrives as text with two decimals.
		assertEquals("98.00", m.getUserAward());
		assertEquals("广东省-广州市-海珠区", m.getDistrict());
	}

	@Test
	public void visionListsMyEyeTestsWithinTheChosenDates() throws Exception {
		SessionFixture.login("13800000001");
		final VisionActivity v = open(VisionActivity.class);
		// Without chosen dates, three eye tests are listed, newest first.
		ListView lv = rows(v, R.id.lv_vision, 3);
		assertEquals("5.0", ((Vision) lv.getItemAtPosition(1)).getResults_L());
		// A range from 40 to 10 days ago leaves one test, whose left-eye result is 4.9; the same
		// ListView object is refilled.
		pickDate(v, R.id.tv_start_date, LocalDate.now().minusDays(40));
		pickDate(v, R.id.tv_end_date, LocalDate.now().minusDays(10));
		rows(v, R.id.lv_vision, 1);
		assertEquals("4.9", ((Vision) lv.getItemAtPosition(1)).getResults_L());
	}

	@Test
	public void serviceShowsMyAgentOnceLoggedIn() throws Exception {
		// Opened with no login, the screen shows a toast asking for a login first.
		open(ServiceActivity.class);
		waitFor("the refusal", () -> toast("请先登录"));
		SessionFixture.login("13800000001");
		final ServiceActivity s = open(ServiceActivity.class);
		waitFor("my agent", () -> "陈明".equals(text(s, R.id.tv_name)));
		assertEquals("020-38000001", text(s, R.id.tv_tel));
		assertEquals("店长", text(s, R.id.tv_level_name));
		assertEquals("800001", text(s, R.id.tv_qq));

		ZhongRenTongActivity z = open(ZhongRenTongActivity.class);
		assertEquals("我的众人通", text(z, R.id.tv_title));
		// The left title button finishes the activity.
		click(z, R.id.rl_left);
		assertTrue(z.isFinishing());
	}
}
