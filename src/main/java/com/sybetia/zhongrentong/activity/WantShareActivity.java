/*
 * Lets a logged-in user take or pick a photo, crop it, upload it and then post it with a title and
 * text. The camera (request 2) and the gallery (request 1) both lead to imageCrop. The crop result
 * (request 3) reaches setView, which saves the bitmap to a file and starts UpLoadThread. The
 * handler stores the upload reply (57) into imageStr and handles the share reply (56). The share
 * button starts ShareThread only once imageStr and the content text are set.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.ShareThread;
import com.sybetia.zhongrentong.thread.UpLoadThread;
import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;
import com.sybetia.zhongrentong.utils.TextUtil;
import com.sybetia.zhongrentong.view.RemindLoginDialog;
import com.sybetia.zhongrentong.view.SetPhotoDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 发布图片，分享
 * 
 */
public class WantShareActivity extends PublicActivity {

	private ImageView  iv_photo; // 图片
	private Button bn_share; // 发布
	private EditText et_title,et_content;
	private Bitmap bitmap;
	/**
	 * Local path of the saved crop, set by setView before uploading and then replaced by the
	 * upload reply in the handler's 57 case; null after a failed write. The share button treats
	 * empty as no picture yet.
	 */
	private String imageStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_want_share);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		addTitleView();
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		bn_share = (Button) findViewById(R.id.bn_share);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		setTopTitle(1, "分享", 0);
		// The camera's photo and the cropped picture are written to this folder.
		new File(Contents.IMAGE_PATH).mkdirs();
		iv_photo.setOnClickListener(this);
		bn_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_photo:
			new SetPhotoDialog(this, setPhotoListener).show();
			break;
		case R.id.bn_share:
			// Login state is read from the stored isLogin flag; without it a dialog offers to open
			// LoginActivity instead of sharing.
			if (SharedPreferencesHelper.getInstance(this).getBooleanValue("isLogin")) {
				// Checked in order, picture first and then content; the title may be empty.
				if (TextUtil.isEmpty(imageStr)) {
					Toast.makeText(this, "请点击上传图片", Toast.LENGTH_SHORT).show();
				} else if (TextUtil.isEmpty(et_content.getText().toString())) {
					Toast.makeText(this, "请说些什么吧", Toast.LENGTH_SHORT).show();
				} else {
					// 调用分享接口
					new ShareThread(this, handler, "57", 
							et_content.getText().toString(), imageStr, et_title.getText().toString()).start();
					ProgressDialogOperate.showProgressDialog(this);
				}
			} else {
				new RemindLoginDialog(this, new MyClickListener()).show();
			}
			
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog from the share button is closed before any reply is handled.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 1056:// 错误提示
				Toast.makeText(WantShareActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1057:// 错误提示
				Toast.makeText(WantShareActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 57: // 上传图片
				// msg.obj replaces the local path, so the value later passed to ShareThread is
				// whatever the upload thread returned.
				imageStr = msg.obj.toString();
				Toast.makeText(WantShareActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				break;
			case 56: // 分享
				try {
					// A result of "1" closes the screen; the reply's msg is shown either way, and
					// a malformed reply is only printed.
					JSONObject returns = new JSONObject(msg.obj.toString()).getJSONObject("returns");
					String result = returns.getString("result");
					String message = returns.getString("msg");
					
					if ("1".equals(result)) {
						finish();
					}
					Toast.makeText(WantShareActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled gallery, camera or crop results fall through without any action.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 1:// 打开相册
				Uri selectedIamge = data.getData();
				// The gallery returns a content Uri; its DATA column gives the file path on disk,
				// which is then handed to the crop as a file Uri.
				String[] filePathColum = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedIamge, filePathColum,
						null, null, null);
				if(cursor != null){
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColum[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					File file = new File(picturePath);
					if(file.exists()){
						imageCrop(Uri.fromFile(file));
					}else{
						Toast.makeText(this, "没有找到浓缩图的原图路径", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(this, "没有找到浓缩图的原图", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 打开相机
				// The camera was told to write to this same cacheimage.jpg only when storage was
				// mounted, so both checks end with the no-photo message when no file is there.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File tempFile = new File(Contents.IMAGE_PATH + "cacheimage.jpg");
					if(tempFile.exists()){
						imageCrop(Uri.fromFile(tempFile));
					}else{
						Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "没有拍照", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// The crop result carries the bitmap in its extras, which setView reads.
				if (data != null) {
					setView(data);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 裁剪图片
	 * @param uri
	 */
	public void imageCrop(Uri uri) { 
	    Intent intent = new Intent("com.android.camera.action.CROP"); 
	    intent.setDataAndType(uri, "image/*"); 
	    intent.putExtra("crop", "true"); 
	    // A 1:1 crop scaled to 200x200 pixels; return-data asks for the bitmap back in the result,
	    // and request code 3 routes it to setView.
	    intent.putExtra("aspectX", 1); 
	    intent.putExtra("aspectY", 1); 
	    intent.putExtra("outputX", 200); 
	    intent.putExtra("outputY", 200); 
	    intent.putExtra("return-data", true); 
	    startActivityForResult(intent, 3); 
	}
	
	/**
	 * 选择图片来源
	 * */
	SetPhotoDialog.ClickListener setPhotoListener = new SetPhotoDialog.ClickListener() {
		@Override
		public void takePhotoClick() { // 照相
			// 打开相机设置其图片保存路径
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Without mounted storage no output file is set, and the result handler then shows
				// its no-photo message.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Contents.IMAGE_PATH +
						"cacheimage.jpg")));
			}
			startActivityForResult(intentFromCapture, 2);
		}
		@Override
		public void photoAlbumClick() { // 相册
			Intent intentTakePhoto = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentTakePhoto, 1);
		}

		@Override
		public void cancelClick() {}
	};
	
	/**
	 * 对图片进行处理
	 * @param data
	 */
	private void setView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photoBmp = (Bitmap) extras.getParcelable("data");// 解析返回的图片
			bitmap = photoBmp;
			iv_photo.setImageBitmap(photoBmp);
			
			// The file name comes from the current time to the second under the image folder, i.e.
			// fourteen digits plus .jpg.
			String nowfile = Contents.IMAGE_PATH + TextUtil.getNowDate("yyyyMMddHHmmss") + ".jpg";
			imageStr = nowfile;
			Log.e("nowfile", nowfile);
			FileOutputStream b;
			try {
				b = new FileOutputStream(nowfile); // 把数据写入文件
				// Written at quality 100 and closed before the upload starts, so UpLoadThread gets
				// a complete file; if opening or writing fails, imageStr is cleared and no upload
				// starts.
				photoBmp.compress(Bitmap.CompressFormat.JPEG, 100, b);
				b.close();
				new UpLoadThread(this, handler, "56",
						nowfile).start();
				
			} catch (FileNotFoundException e1) {
				imageStr = null;
				e1.printStackTrace();
			} catch (IOException e1) {
				imageStr = null;
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Shown when sharing without login: confirm opens LoginActivity, cancel only lets the dialog
	 * close.
	 */
	private class MyClickListener implements RemindLoginDialog.ClickListener {

		@Override
		public void confirmClick() {
			startActivity(new Intent(WantShareActivity.this, LoginActivity.class));
		}

		@Override
		public void cancelClick() {
		}

	}

}
