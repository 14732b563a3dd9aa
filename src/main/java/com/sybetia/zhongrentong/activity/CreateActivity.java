/*
 * Lets the user enter a title and a description, pick a gallery picture and submit them. A picked
 * picture is decoded, recompressed as JPEG at quality 90 and kept as Base64 text in imagefile.
 * Submit hands both texts, imagefile and the handler to a ShareCreateThread. The handler is built
 * on the main thread, so its replies are handled there: a SHARE_CREATE reply with result "1"
 * closes the page, and its msg is toasted either way.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.ShareCreateThread;
import com.sybetia.zhongrentong.utils.Contents;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 创建分享：标题、描述和一张相册图片（以 JPEG 的 Base64 文本作为 Imagefile 提交）
 */
public class CreateActivity extends Activity implements View.OnClickListener {

	private EditText et_title, et_miaoshu;
	private ImageView iv_img;
	/** The picked picture as Base64 JPEG text; null until one is picked. */
	private String imagefile;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Contents.ApiType.SHARE_CREATE:
				try {
					// msg.obj is read as JSON text holding a "returns" object; a parse failure is
					// only logged and shows no toast.
					JSONObject returns = new JSONObject(msg.obj.toString()).getJSONObject("returns");
					if ("1".equals(returns.getString("result"))) {
						// finish() does not end this method, so the msg toast still shows after a
						// successful result.
						finish();
					}
					Toast.makeText(CreateActivity.this, returns.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Contents.ApiType.SHARE_ERROR:
				// An error reply's text is shown as it is.
				Toast.makeText(CreateActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_main);
		et_title = (EditText) findViewById(R.id.create_edit_title);
		et_miaoshu = (EditText) findViewById(R.id.create_edit_miaoshu);
		iv_img = (ImageView) findViewById(R.id.create_img);
		findViewById(R.id.create_ibtn).setOnClickListener(this);
		findViewById(R.id.create_ibtn1).setOnClickListener(this);
		findViewById(R.id.create_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_ibtn:
			finish();
			break;
		case R.id.create_ibtn1:
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			break;
		case R.id.create_submit:
			// If no picture was picked, imagefile is still null when sent.
			new ShareCreateThread(et_miaoshu.getText().toString(), imagefile, et_title.getText().toString(), handler,
					this).start();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data leaves any earlier picture in place.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					if (in != null) {
						in.close();
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// A stream that is not an image makes decodeStream return null, so compress throws
				// and the catch shows the not-found toast.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				// NO_WRAP keeps the Base64 text on one line.
				imagefile = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
				iv_img.setImageBitmap(bitmap);
			} catch (Exception e) {
				Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
