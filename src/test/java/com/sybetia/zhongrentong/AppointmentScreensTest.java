/*
 * Exercises a shop's details screen, the booking screen and the appointment records against the
 * local web API. Where a member is needed, it logs in 13800000001 through the launcher. Pickers
 * started for a result are driven by choose, which builds the picker from the started intent, runs
 * a step in it and hands the result back to the paused screen. Lists are awaited with rows,
 * counting items without headers or footers. started reads which activity a screen launched, so
 * navigation is checked without building the target.
 */
package com.sybetia.zhongrentong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetia.zhongrentong.activity.AppointmentActivity;
import com.sybetia.zhongrentong.activity.AppointmentRecordActivity;
import com.sybetia.zhongrentong.activity.FranchiseeDetailsActivity;
import com.sybetia.zhongrentong.activity.LoginActivity;
import com.sybetia.zhongrentong.activity.PersonalDataActivity;
import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.GSApplication;

import java.io.File;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A shop's details, sharing it and the way to an appointment; booking a service; my appointments and cancelling
 * one, against the web API stand-in.
 */
public class AppointmentScreensTest extends MemberFixture {

	/**
	 * Takes the started intent off the queue rather than peeking at it, so successive calls see
	 * successive launches.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void shopDetailsShowThePhotoShareAndAppointOnlyForAMemberWithACompleteProfile() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FranchiseeDetailsActivity.class);
		final Activity shop = Robolectric.buildActivity(FranchiseeDetailsActivity.class,
				intent.putExtra("userId", "1")).setup().get();
		waitFor("the photo", () -> ((ImageView) shop.findViewById(R.id.iv_shop_image)).getDrawable() != null);
		assertEquals("天河旗舰店", text(shop, R.id.tv_shop_name));
		assertEquals("地址: 天河路101号", text(shop, R.id.tv_shop_address));
		// Besides being shown, the photo is written to a file named shop1.jpg under ICON_PATH.
		assertTrue(new File(Contents.ICON_PATH + "shop1.jpg").exists());

		// Sharing opens a chooser that wraps the real send intent as its EXTRA_INTENT.
		click(shop, R.id.iv_right);
		Intent share = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_INTENT));

		// A guest is asked to log in first.
		click(shop, R.id.btn_appoint);
		// Confirming the dialog shown to a guest leads to the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), started(shop));

		logIn();
		click(shop, R.id.btn_appoint);
		assertEquals(AppointmentActivity.class.getName(), started(shop));
		// Both the in-memory flag and its stored preference are cleared, so the member counts as
		// having an incomplete profile. Appointing then offers the profile screen instead.
		GSApplication.getInstance().setOrganizingData(false);
		prefs().putBooleanValue("isOrganizingData", false);
		click(shop, R.id.btn_appoint);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertEquals(PersonalDataActivity.class.getName(), started(shop));
	}

	@Test
	public void bookTwoTimeSlotsOfAServiceAtAChosenShop() throws Exception {
		logIn();
		ActivityController<AppointmentActivity> screen = Robolectric.buildActivity(AppointmentActivity.class).setup();
		final Activity book = screen.get();
		// Before any choice, the screen loads a default shop from the server.
		waitFor("the default shop", () -> text(book, R.id.tv_appoint_shop).equals("天河旗舰店"));
		// With no service chosen, submit is refused on the screen.
		click(book, R.id.btn_submit);
		assertTrue(ShadowToast.showedToast("请选择服务项目"));

		click(book, R.id.ll_appoint_shop);
		choose(screen, p -> tap(rows(p, R.id.lv_franchisee, 5), 1));
		assertEquals("越秀中心店", text(book, R.id.tv_appoint_shop));
		click(book, R.id.ll_service_content);
		choose(screen, p -> {
			ListView lv = rows(p, R.id.lv_service_item, 1);
			View item = row(lv, 0);
			// The order number must be fifteen digits ending in 1, and the times left must be a
			// whole number with no leading zero, at least 1.
			assertTrue(((TextView) item.findViewById(R.id.tv_order_no)).getText().toString().matches("\\d{14}1"));
			assertTrue(((TextView) item.findViewById(R.id.tv_times)).getText().toString().matches("[1-9]\\d*"));
			tap(lv, 0);
		});
		assertEquals("视力训练疗程", text(book, R.id.tv_service_content));
		// The date defaults to today, in the unpadded y-M-d form that date() builds.
		assertEquals(date(LocalDate.now()), text(book, R.id.tv_appoint_date));
		LocalDate day = LocalDate.now().plusDays(3);
		pickDate(book, R.id.ll_appoint_date, day);
		assertEquals(date(day), text(book, R.id.tv_appoint_date));
		click(book, R.id.ll_appoint_time);
		choose(screen, p -> {
			ListView lv = rows(p, R.id.lv_appoint_time, 4);
			// Ticks the first and third of the four slots, then confirms. The field then lists two
			// numbers joined by a comma.
			row(lv, 0).findViewById(R.id.cb_select).performClick();
			row(lv, 2).findViewById(R.id.cb_select).performClick();
			click(p, R.id.bn_confirm);
		});
		assertTrue(text(book, R.id.tv_appoint_time).matches("\\d+,\\d+"));
		click(book, R.id.btn_submit);
		waitFor("the booking", () -> book.isFinishing());
		assertTrue(ShadowToast.showedToast("预约成功"));
	}

	@Test
	public void appointmentsByDateRangeAndOnlyAFutureOneCancels() throws Exception {
		logIn();
		Activity records = Robolectric.buildActivity(AppointmentRecordActivity.class).setup().get();
		final ListView lv = (ListView) records.findViewById(R.id.lv_appointment_record);
		// At least two appointments show under the screen's default date range.
		waitFor("the appointments", () -> count(lv) >= 2);
		// The range from eight days back to two days ahead leaves exactly two rows: a future one
		// first and a past one second.
		pickDate(records, R.id.tv_start_date, LocalDate.now().minusDays(8));
		pickDate(records, R.id.tv_end_date, LocalDate.now().plusDays(2));
		rows(records, R.id.lv_appointment_record, 2);
		// performClick returns false when no click listener is set, so the past row's cancel
		// button has none.
		assertFalse(row(lv, 1).findViewById(R.id.bn_cancel).performClick());
		// The future one's row, recycled for the past one, cancels nothing either.
		View reused = lv.getAdapter().getView(1 + lv.getHeaderViewsCount(), row(lv, 0), lv);
		// Passing row 0's view as convertView makes the adapter rebind it for the past item. The
		// listener it had for the future item must not survive the rebind.
		assertFalse(reused.findViewById(R.id.bn_cancel).performClick());
		final Button cancel = (Button) row(lv, 0).findViewById(R.id.bn_cancel);
		assertTrue(cancel.performClick());
		waitFor("the cancellation", () -> ShadowToast.showedToast("预约已取消"));
		// Once the server confirms the cancellation, the button stops taking taps.
		assertFalse(cancel.isClickable());
	}
}
