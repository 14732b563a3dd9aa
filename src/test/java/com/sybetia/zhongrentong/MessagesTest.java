/*
 * Covers the messages screen's two lists, feedback and the about page for member 13800000001,
 * logged in through SessionFixture's login. Detail screens are built from the intent that the list
 * screen started, so each check follows the app's own navigation. Web pages are checked by the URL
 * their WebView last loaded and by the SessionId cookie stored for that URL. The screen size is
 * fixed by a 360 by 720 dp qualifier.
 */
package com.sybetia.zhongrentong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.sybetia.zhongrentong.activity.AboutActivity;
import com.sybetia.zhongrentong.activity.AnnouncementMessageDetailsActivity;
import com.sybetia.zhongrentong.activity.CommontMessageDetailsActivity;
import com.sybetia.zhongrentong.activity.FeedBackDetailsActivity;
import com.sybetia.zhongrentong.activity.FeedbackActivity;
import com.sybetia.zhongrentong.activity.FeedbackListActivity;
import com.sybetia.zhongrentong.activity.MessageActivity;
import com.sybetia.zhongrentong.model.Feedback;
import com.sybetia.zhongrentong.service.DownloadService;
import com.sybetia.zhongrentong.utils.Contents;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A member's messages and announcements, feedback and the about page. Each test removes what it adds.
 */
@Config(qualifiers = "w360dp-h720dp")
public class MessagesTest extends SessionFixture {

	/**
	 * The position is the adapter's own, headers included. The view comes fresh from getView, not
	 * from the screen, so the tick counts only if the adapter's checkbox listener records it.
	 */
	private static void check(ListView lv, int position) {
		((CheckBox) lv.getAdapter().getView(position, null, lv).findViewById(R.id.cb_select)).setChecked(true);
	}

	private static String loaded(WebView wv) {
		return shadowOf(wv).getLastLoadedUrl();
	}

	@Test
	public void messagesAndAnnouncementsOpenDownloadAndDelete() throws Exception {
		login("13800000001");
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView messages = (ListView) a.findViewById(R.id.lv_commont);
		final ListView news = (ListView) a.findViewById(R.id.lv_announcement);
		// Both tabs load when the screen is created, so their lists are awaited together.
		waitFor("both tabs", () -> rows(messages) == 2 && rows(news) == 2);

		// Clicks with no view, since only the position and the adapter's id for it reach the
		// listener.
		messages.performItemClick(null, 1, messages.getItemIdAtPosition(1));
		final CommontMessageDetailsActivity message = Robolectric.buildActivity(CommontMessageDetailsActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor("the message", () -> text(message, R.id.tv_content).equals("您预约的视力训练将在两天后进行。"));
		assertEquals("预约提醒", text(message, R.id.tv_message_title));

		// On the announcements tab, the top-right button that opens delete mode on the messages
		// tab is hidden.
		click(a.findViewById(R.id.rl_announcement));
		assertEquals(View.VISIBLE, news.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_right).getVisibility());
		news.performItemClick(null, 2, news.getItemIdAtPosition(2));
		final AnnouncementMessageDetailsActivity notice = Robolectric.buildActivity(
				AnnouncementMessageDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		final WebView page = (WebView) notice.findViewById(R.id.wv_content);
		waitFor("the announcement", () -> loaded(page) != null);
		assertEquals("护眼活动公告", text(notice, R.id.tv_message_title));
		// The URL carries the announcement's numeric ID in its query. The session cookie is set
		// for that URL, so the page loads within the member's session.
		assertTrue(loaded(page).matches("http://service.example/Android/News.aspx\\?ID=\\d+"));
		assertTrue(CookieManager.getInstance().getCookie(loaded(page)).contains("SessionId="));
		assertEquals(View.VISIBLE, notice.findViewById(R.id.rl_download).getVisibility());
		click(notice.findViewById(R.id.iv_download));
		Intent download = shadowOf(notice).getNextStartedService();
		// Robolectric records started services without running them, so DownloadService is built
		// and started by hand from the recorded intent.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		waitFor("the download", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载完成"));
		// The second line of the finished toast is the saved file's path. The file must lie under
		// FILE_PATH and hold the attachment text in UTF-8.
		String saved = ShadowToast.getTextOfLatestToast().split("\n")[1];
		assertTrue(saved.startsWith(Contents.FILE_PATH));
		assertEquals("门店服务时间：每日09:00-18:00。\n",
				new String(Files.readAllBytes(new File(saved).toPath()), StandardCharsets.UTF_8));

		click(a.findViewById(R.id.rl_commont));
		click(a.findViewById(R.id.iv_right));
		// Deleting with nothing ticked is refused on the screen.
		click(a.findViewById(R.id.ll_delete));
		assertTrue(ShadowToast.showedToast("请选择您要删除的消息"));
		check(messages, 1);
		click(a.findViewById(R.id.ll_delete));
		waitFor("the delete", () -> rows(messages) == 1);
		// After the delete, the delete bar hides, and a direct type 41 request lists one message
		// left, which shows that the delete reached the server.
		assertEquals(View.GONE, a.findViewById(R.id.ll_to_delete).getVisibility());
		assertEquals(1, post("type", "41").getJSONArray("MegList").length());
	}

	@Test
	public void feedbackListsSendsOpensAndDeletes() throws Exception {
		login("13800000001");
		ActivityController<FeedbackListActivity> c = Robolectric.buildActivity(FeedbackListActivity.class).setup();
		FeedbackListActivity a = c.get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_feedback);
		waitFor("my feedback", () -> rows(lv) == 1);
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		FeedBackDetailsActivity details = Robolectric.buildActivity(FeedBackDetailsActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("希望增加夜间预约时段", text(details, R.id.tv_content));

		click(a.findViewById(R.id.bn_feedback));
		FeedbackActivity send = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		click(send.findViewById(R.id.btn_submit));
		assertTrue(ShadowToast.showedToast("请说些什么吧"));
		((EditText) send.findViewById(R.id.et_content)).setText("希望周末也能预约");
		click(send.findViewById(R.id.btn_submit));
		waitFor("the feedback", send::isFinishing);
		assertTrue(ShadowToast.showedToast("反馈已提交"));

		// Pausing and resuming reloads the list, which is how the newly sent feedback appears.
		c.pause().resume();
		waitFor("both", () -> rows(lv) == 2);
		click(a.findViewById(R.id.iv_right));
		check(lv, 1);
		click(a.findViewById(R.id.ll_delete));
		waitFor("the delete", () -> rows(lv) == 1);
		// The one left is the original, so the tick at position 1 removed the newly sent feedback.
		assertEquals("希望增加夜间预约时段", ((Feedback) lv.getItemAtPosition(1)).getTitle());
	}

	@Test
	public void aboutPageOpensWithTheSession() throws Exception {
		login("13800000001");
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		final WebView page = (WebView) a.findViewById(R.id.wv_about);
		waitFor("the about page", () -> loaded(page) != null);
		// The about page loads a fixed URL with no query, yet still gets the session cookie.
		assertEquals("http://service.example/Android/About.aspx", loaded(page));
		assertTrue(CookieManager.getInstance().getCookie(loaded(page)).contains("SessionId="));
	}
}
