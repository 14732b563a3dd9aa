/*
 * Exercises the share screens against the web API after logging in through SessionFixture, which
 * sends requests with HttpUtils under the application's session cookie. Test data is set up and
 * removed with the same post helper, and feed rows are read as Share models whose held views the
 * test clicks. The Media provider is registered under MediaStore's authority so the gallery and
 * camera steps can resolve files, and picture writes the test photo those steps hand on to
 * cropping. Asynchronous replies are awaited with waitFor, and click idles the main looper so work
 * posted by a click runs.
 */
package com.sybetia.zhongrentong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.sybetia.zhongrentong.activity.AllCommentActivity;
import com.sybetia.zhongrentong.activity.CreateActivity;
import com.sybetia.zhongrentong.activity.MainActivity;
import com.sybetia.zhongrentong.activity.MyShareActivity;
import com.sybetia.zhongrentong.activity.ShareActivity;
import com.sybetia.zhongrentong.activity.WantShareActivity;
import com.sybetia.zhongrentong.model.Share;
import com.sybetia.zhongrentong.utils.Contents;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The shares: the feed's praise and comments, all comments, my shares with a new photo share, and the older share
 * list with its create screen. Each test removes the shares it adds, so the feed keeps its length.
 */
@Config(qualifiers = "w360dp-h720dp")
public class SharesTest extends SessionFixture {

	/**
	 * Android's media provider, which Robolectric lacks: it scans the camera's output file as itself and finds a
	 * gallery picture's file by the path in its Uri.
	 */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// The method name and extras are ignored; the result carries a file Uri for the given
			// path under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { uri.getQueryParameter("path") });
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; its other operations do nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void feedPraisesCommentsAndShowsTheFirstThreeAndAllComments() throws Exception {
		login("13800000001");
		// The new share is posted first, so as the newest it is the row read at position 1 of the
		// feed.
		post("type", "57", "Title", "新分享", "Description", "评论我吧");
		MainActivity main = startMain();
		click(main.findViewById(R.id.ll_message));
		final ListView lv = (ListView) main.findViewById(R.id.lv_dynamic);
		waitFor("the feed", () -> rows(lv) > 0);
		final Share share = (Share) lv.getItemAtPosition(1);
		assertEquals("新分享", share.getTitle());

		// Another row tapped before the praise reply arrives leaves the praise on this post.
		final Share other = (Share) lv.getItemAtPosition(2);
		share.getLl_praise().performClick();
		other.getLl_comment().performClick();
		// The praise count is polled because its reply arrives after the other row's click.
		waitFor("the praise", () -> "1".equals(share.getTv_praise().getText().toString()));
		assertTrue(ShadowToast.showedToast("点赞成功"));

		for (int i = 1; i <= 2; i++) {
			click(share.getLl_comment());
			waitFor("the comments", () -> share.getLl_comment_edit().getVisibility() == View.VISIBLE);
			// Sending with an empty box is refused with a toast and leaves the edit box open.
			click(share.getLl_comment().getRootView().findViewById(R.id.bn_send));
			assertTrue(ShadowToast.showedToast("说些什么吧"));
			share.getEt_comment().setText("评论" + i);
			click(share.getLl_comment().getRootView().findViewById(R.id.bn_send));
			waitFor("the comment", () -> share.getLl_comment_edit().getVisibility() == View.GONE);
			// Each comment counts on from the last.
			assertEquals(i + "", share.getTv_comment().getText().toString());
		}
		// Comments 3 to 11 are posted straight to the web API, giving 11 in all, so the first
		// three shown are the newest: 评论11, 评论10 and 评论9.
		for (int i = 3; i <= 11; i++) {
			post("type", "61", "PostID", share.getPostID() + "", "Description", "评论" + i);
		}
		click(share.getLl_comment());
		waitFor("the first three", () -> share.getLl_comment3().getVisibility() == View.VISIBLE);
		// Each shown comment is prefixed with a colon, after the commenter's name.
		assertEquals(":评论11", share.getComment_content1().getText().toString());
		assertEquals(":评论9", share.getComment_content3().getText().toString());
		assertEquals("李明", share.getComment_name1().getText().toString());

		click(share.getLl_comment().getRootView().findViewById(R.id.tv_all_comment));
		Intent all = shadowOf(main).getNextStartedActivity();
		assertEquals(share.getPostID() + "", all.getStringExtra("postId"));
		AllCommentActivity comments = Robolectric.buildActivity(AllCommentActivity.class, all).setup().get();
		final ListView lc = (ListView) comments.findViewById(R.id.lv_comment);
		waitFor("page 1", () -> rows(lc) == 10);
		// The last adapter view is the load-more footer; clicking it brings page 2 with the 11th
		// comment.
		lc.getAdapter().getView(lc.getAdapter().getCount() - 1, null, lc).performClick();
		waitFor("page 2", () -> rows(lc) == 11);
		post("type", "63", "PostID", share.getPostID() + "");
	}

	@Test
	public void mySharesTakeANewPhotoShareAndDeleteIt() throws Exception {
		login("13800000002");
		// The photo steps need mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyShareActivity mine = Robolectric.buildActivity(MyShareActivity.class).setup().get();
		final ListView lv = (ListView) mine.findViewById(R.id.lv_share);
		waitFor("my share", () -> rows(lv) == 1);
		click(mine.findViewById(R.id.bn_create));
		WantShareActivity want = Robolectric.buildActivity(WantShareActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		// The provider must be in place before the gallery result is handed back, since the screen
		// then looks up the picture's path.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File photo = new File(Contents.IMAGE_PATH + "cacheimage.jpg");
		picture(photo);
		click(want.findViewById(R.id.iv_photo));
		// Picking from the album returns a content Uri whose path parameter the Media provider
		// turns back into the file; the screen then asks to crop that file.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_album));
		Intent gallery = shadowOf(want).getNextStartedActivityForResult().intent;
		shadowOf(want).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1?path=" + photo)));
		assertEquals(Uri.fromFile(photo), shadowOf(want).getNextStartedActivityForResult().intent.getData());
		click(want.findViewById(R.id.iv_photo));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photos));
		Intent camera = shadowOf(want).getNextStartedActivityForResult().intent;
		// The camera result carries no data: the screen crops the file it told the camera to
		// write, the same cacheimage.jpg.
		shadowOf(want).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(want).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		// The crop result's data extra is the bitmap to upload; its upload toast must appear
		// before sharing.
		shadowOf(want).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(null)));
		waitFor("the upload", () -> ShadowToast.showedToast("上传成功"));
		((EditText) want.findViewById(R.id.et_title)).setText("新的一天");
		((EditText) want.findViewById(R.id.et_content)).setText("训练第二个月");
		click(want.findViewById(R.id.bn_share));
		waitFor("the share", want::isFinishing);

		// Calling onResume by hand makes the list reload after the share screen has closed.
		mine.onResume();
		waitFor("both shares", () -> rows(lv) == 2);
		final Share added = (Share) lv.getItemAtPosition(1);
		assertEquals("新的一天", added.getTitle());
		// The photo is fetched after the row appears, so its bitmap is awaited on its own.
		waitFor("its photo", () -> added.getBitmap() != null);
		click(mine.findViewById(R.id.iv_right));
		click(mine.findViewById(R.id.ll_delete));
		assertTrue(ShadowToast.showedToast("请选择您要删除的分享"));
		((CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.cb_select)).setChecked(true);
		click(mine.findViewById(R.id.ll_delete));
		waitFor("the delete", () -> rows(lv) == 1);
		assertEquals("训练一个月的效果", ((Share) lv.getItemAtPosition(1)).getTitle());
		// The web API's own list of this member's posts, asked for with IsOnlyMy set, confirms
		// that only one remains.
		assertEquals(1, post("type", "59", "IsOnlyMy", "1").getJSONArray("PostsList").length());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void olderShareListShowsThePostsAndCreatesOne() throws Exception {
		login("13800000002");
		ShareActivity list = Robolectric.buildActivity(ShareActivity.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.share_list);
		// This older list's rows are read from position 0 and are maps of the reply's fields.
		waitFor("the posts", () -> lv.getAdapter().getCount() >= 2);

		click(list.findViewById(R.id.share_creat));
		CreateActivity create = Robolectric.buildActivity(CreateActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) create.findViewById(R.id.create_edit_title)).setText("老页面的分享");
		((EditText) create.findViewById(R.id.create_edit_miaoshu)).setText("带一张图");
		click(create.findViewById(R.id.create_ibtn1));
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		File photo = new File(create.getCacheDir(), "pick.jpg");
		picture(photo);
		// The picked photo comes back as a plain file Uri, and the screen must show it before
		// submitting.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertNotNull(((ImageView) create.findViewById(R.id.create_img)).getDrawable());
		click(create.findViewById(R.id.create_submit));
		waitFor("the new post", create::isFinishing);
		assertTrue(ShadowToast.showedToast("分享成功"));

		ShareActivity again = Robolectric.buildActivity(ShareActivity.class).setup().get();
		final ListView lv2 = (ListView) again.findViewById(R.id.share_list);
		waitFor("the posts", () -> lv2.getAdapter().getCount() > 0);
		Map<String, Object> newest = (Map<String, Object>) lv2.getItemAtPosition(0);
		assertEquals("老页面的分享", newest.get("Title"));
		assertEquals("1001", newest.get("CreatedUserID"));
		assertNotNull(newest.get("image"));
		// Removes the new post by its id so that later runs see the same list.
		post("type", "63", "PostID", (String) newest.get("PostID"));
	}
}
