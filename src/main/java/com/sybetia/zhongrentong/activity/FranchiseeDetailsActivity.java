/*
 * Shows one franchise shop's details and lets the user book an appointment or share. On creation
 * it starts a background request using the "userId" extra and shows a progress dialog. The handler
 * then fills the text views from the first ShopInfo entry and starts a second thread to fetch the
 * shop photo, which comes back as message 100. The photo and photoUrl fields carry state from the
 * handler and download thread to the view and to showShare. Booking depends on the login and
 * profile flags kept in shared preferences and in GSApplication.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.FranchiseeDetailsThread;
import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.HttpUtils;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;
import com.sybetia.zhongrentong.utils.TextUtil;
import com.sybetia.zhongrentong.view.OrganizingDataDialog;
import com.sybetia.zhongrentong.view.RemindLoginDialog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名：加盟店详情
 */
public class FranchiseeDetailsActivity extends PublicActivity {
	
	private ImageView iv_shopImage;
	private TextView tv_shopName;
	private TextView tv_openTime;
	private TextView tv_serviceTelephone;
	private TextView tv_shopAddress;
	private TextView tv_number;
	private EditText et_shopDescription;
	private Button btn_appoint;
	private ImageView iv_right;
	private Intent intent;
	private String userId;
	/**
	 * Written on the download thread and read on the main thread once message 100 arrives.
	 */
	private Bitmap photo;
	/**
	 * Stays null until a successful reply arrives, and in that case showShare attaches no image.
	 */
	private String photoUrl;
	
	private IWXAPI wxApi;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 32:
				try {
					// msg.obj must be the reply String. A parse error, a missing key or a failed
					// cast all land in the catch below, which shows the load-failure toast.
					JSONObject jsonObj = new JSONObject((String)msg.obj);
					String status = jsonObj.getString("status");
					String message = jsonObj.getString("msg");
					if("1".equals(status)){
						
						JSONObject returns = jsonObj.getJSONObject("returns");
						JSONArray jsons = returns.getJSONArray("ShopInfo");
						// Only the first ShopInfo entry is used. For an empty array
						// optJSONObject(0) returns null and getString throws, which ends in the
						// catch. Spaces are stripped from hours and phone, so "09:00 - 18:00"
						// becomes "09:00-18:00".
						tv_openTime.setText(jsons.optJSONObject(0).getString("User_ShopHours").replace(" ", ""));
						tv_serviceTelephone.setText(jsons.optJSONObject(0).getString("User_Phone").replace(" ", ""));
						tv_shopAddress.setText("地址: "+jsons.optJSONObject(0).getString("User_Address"));
						tv_number.setText("编号: "+jsons.optJSONObject(0).getString("User_Account"));
						tv_shopName.setText(jsons.optJSONObject(0).getString("User_Nickname"));
						et_shopDescription.setText(jsons.optJSONObject(0).getString("User_Remark"));
						photoUrl = jsons.optJSONObject(0).getString("User_photo");
						
						// The image is fetched off the main thread and is only shown when message
						// 100 comes back.
						downloadPhoto(photoUrl);
						
						
					}else{
						Toast.makeText(FranchiseeDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					Toast.makeText(FranchiseeDetailsActivity.this, "加盟店信息加载失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
				break;
			case 100:
				// If photo is null, setImageBitmap(null) leaves the view with no image.
				iv_shopImage.setImageBitmap(photo);
				break;
			case 1032:
				// The object's text is shown as it is, with no parsing.
				Toast.makeText(FranchiseeDetailsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
    	};
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_franchisee_details);
		// initView must run first, because initValue attaches listeners to iv_right and
		// btn_appoint.
		initView();
		initValue();
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	private void initView(){
		addTitleView();
		// 店铺图片
		iv_shopImage = (ImageView) findViewById(R.id.iv_shop_image);
		// 店铺名称
		tv_shopName = (TextView) findViewById(R.id.tv_shop_name);
		// 营业时间
		tv_openTime = (TextView) findViewById(R.id.tv_open_time);
		// 服务电话
		tv_serviceTelephone = (TextView) findViewById(R.id.tv_service_telephone);
		// 店铺地址
		tv_shopAddress = (TextView) findViewById(R.id.tv_shop_address);
		// 店铺编号
		tv_number = (TextView) findViewById(R.id.tv_shop_number);
		// 店铺描述
		et_shopDescription = (EditText) findViewById(R.id.et_shop_description);
		// 我要预约
		btn_appoint = (Button) findViewById(R.id.btn_appoint);
		// 分享
		iv_right = (ImageView) findViewById(R.id.iv_right);
	}
	
	private void initValue(){
		iv_right.setImageResource(R.drawable.share_big);
		// Both views send clicks to this activity's onClick.
		iv_right.setOnClickListener(this);
		btn_appoint.setOnClickListener(this);
		intent = getIntent();
		// If the extra is missing, userId is null and is passed on unchanged.
		userId = intent.getStringExtra("userId");
		setTopTitle(1, "加盟店", 1);
		// 加盟店详情接口
		new FranchiseeDetailsThread(FranchiseeDetailsActivity.this, handler,"45",userId).start();
		// Closed by the first message the handler receives.
		ProgressDialogOperate.showProgressDialog(FranchiseeDetailsActivity.this);
		
	}
	
	

	@Override
	public void onClick(View v) {
		// PublicActivity handles the click first, and this switch only reacts to the two ids
		// registered in initValue.
		super.onClick(v);
		switch (v.getId()) {
		// 我要预约
		case R.id.btn_appoint:
			// There are three outcomes. If the user is not logged in, the login dialog opens. If
			// the user is logged in and either the in-memory flag or the stored flag says the
			// profile is complete, the appointment screen opens. Otherwise the user is prompted to
			// complete their data.
			if(SharedPreferencesHelper.getInstance(FranchiseeDetailsActivity.this).getBooleanValue("isLogin")){
				// 如果登录成功就去预约，否则就登录
				if(GSApplication.getInstance().isOrganizingData()
						|| SharedPreferencesHelper.getInstance(FranchiseeDetailsActivity.this).getBooleanValue("isOrganizingData")){
					startActivity(new Intent(FranchiseeDetailsActivity.this, AppointmentActivity.class));
				}else{
					// 提示整理资料
					remindOrganizingData();
				}
				
			}else{
				new RemindLoginDialog(FranchiseeDetailsActivity.this, new MyClickListener()).show();
			}
			break;

		case R.id.iv_right:
			showShare();
			break;
		default:
			break;
		}
	}
	
	// 下载照片
	private void downloadPhoto(final String photoUrl){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// For a null or empty URL nothing is fetched and no message 100 is sent, so the
				// layout's default image stays.
				if(!TextUtil.isEmpty(photoUrl)){
					
					// showShare later looks for this image under Contents.ICON_PATH, using the
					// URL's last path segment as the file name.
					photo = HttpUtils.downLoadAndSaveImage(FranchiseeDetailsActivity.this,photoUrl);
					handler.sendEmptyMessage(100);
				}
			}
		}).start();
	}
	
	
	/**
	 * Confirm opens the login screen. Cancel does nothing and leaves the user on this page.
	 */
	private class MyClickListener implements RemindLoginDialog.ClickListener{

		@Override
		public void confirmClick() {
			startActivity(new Intent(FranchiseeDetailsActivity.this, LoginActivity.class));
		}

		@Override
		public void cancelClick() {
			
		}
		
	}
	
	private void remindOrganizingData(){
		// Only the stored flag is checked here, not the GSApplication flag that onClick also
		// accepts.
		if(!SharedPreferencesHelper.getInstance(FranchiseeDetailsActivity.this).getBooleanValue("isOrganizingData")){
			new OrganizingDataDialog(FranchiseeDetailsActivity.this, new OrganizingDataDialog.ClickListener() {
				
				@Override
				public void confirmClick() {
					startActivity(new Intent(FranchiseeDetailsActivity.this, PersonalDataActivity.class));
				}
				
				@Override
				public void cancelClick() {}
			}).show();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resume also runs right after onCreate, so a logged-in user without completed data is
		// prompted when the page opens and again on every return.
		if(SharedPreferencesHelper.getInstance(FranchiseeDetailsActivity.this).getBooleanValue("isLogin")){
			remindOrganizingData();
		}
	}
	
	// 分享功能界面
	private void showShare() {
		
		// The SDK is initialised before the share dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		
		// 关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.logo_small, getString(R.string.app_name));
		// 已下载的店铺图片存在时一并分享
		if(photoUrl != null){
			String shareImagePath = Contents.ICON_PATH + photoUrl.split("/")[photoUrl.split("/").length-1];
			File shareFile = new File(shareImagePath);
			// If the file is not there yet, for instance because the download is still running,
			// the share goes out with text only.
			if(shareFile.exists()){
				oks.setImagePath(shareImagePath);
			}
		}
		
		// Title, text and links are fixed and do not depend on the shop being shown.
		oks.setTitle("我在用众人通手机客户端");  
		oks.setTitleUrl("http://share.example/");
		oks.setText("我在用众人通手机客户端");
		oks.setUrl("http://share.example/");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://share.example/");
		
		oks.setComment("");
		// 启动分享GUI
		oks.show(FranchiseeDetailsActivity.this);  
		
		}

}
