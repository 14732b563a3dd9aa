/*
 * Start-up screen that tries to log in silently with credentials saved in shared preferences. If
 * both a username and a password are stored, it starts LoginThread and waits. A successful reply
 * records isLogin and starts IsOrganizingDataThread, whose reply stores the profile flag before
 * MainActivity opens. Failed logins open MainActivity with LoginActivity on top. A malformed
 * reply, a 1007 message or missing credentials enter as a guest with isLogin false. Each branch
 * shown ends by finishing this activity.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.IsOrganizingDataThread;
import com.sybetia.zhongrentong.thread.LoginThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;

import org.json.JSONObject;

public class LauncherActivity extends PublicActivity {
	
	private EditText et_username;
	private EditText et_password;
	/**
	 * Filled by userInfoIsExsit and then reused by tryLogin to send the request.
	 */
	private String username;
	private String password;

	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
    		switch (msg.what) {
    		// 登录
			case 7:
				try {
					JSONObject jsonObj = new JSONObject((String)msg.obj);
					// result and msg are read from the nested "returns" object. A missing key
					// counts as a parse failure.
					JSONObject returnsObj = jsonObj.getJSONObject("returns");
					String result = returnsObj.getString("result");
					String message = returnsObj.getString("msg");
					if("1".equals(result)){
						// 判断是否整理资料
						new IsOrganizingDataThread(LauncherActivity.this, handler, "54").start();
						SharedPreferencesHelper.getInstance(LauncherActivity.this).putBooleanValue("isLogin", true);
						
					}else{
						// LoginActivity finishes once logged in: MainActivity waits beneath it.
						startActivity(new Intent(LauncherActivity.this, MainActivity.class));
						startActivity(new Intent(LauncherActivity.this, LoginActivity.class));
						Toast.makeText(LauncherActivity.this, message, Toast.LENGTH_SHORT).show();
						// Finishing removes the launcher, so Back does not bring it back.
						finish();
						SharedPreferencesHelper.getInstance(LauncherActivity.this).putBooleanValue("isLogin", false);
					}
					
				} catch (Exception e) {
					// An unreadable reply is treated the same as having no saved credentials: the
					// user enters as a guest.
					startActivity(new Intent(LauncherActivity.this, MainActivity.class));
					finish();
					Toast.makeText(LauncherActivity.this, "游客进入", Toast.LENGTH_SHORT).show();
					SharedPreferencesHelper.getInstance(LauncherActivity.this).putBooleanValue("isLogin", false);
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			
			// The thread's text is shown first, then the user enters as a guest.
			case 1007:
				Toast.makeText(LauncherActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(LauncherActivity.this, MainActivity.class));
				finish();
				Toast.makeText(LauncherActivity.this, "游客进入", Toast.LENGTH_SHORT).show();
				SharedPreferencesHelper.getInstance(LauncherActivity.this).putBooleanValue("isLogin", false);
				break;
			// 是否整理资料接口
			case 48:
				try {
					JSONObject jsonObj = new JSONObject((String)msg.obj);
					JSONObject returnsObj = jsonObj.getJSONObject("returns");
					String result = returnsObj.getString("result");
					// Both the GSApplication flag and the stored flag are set together, so either
					// check in other screens sees the same value. Any result other than "1" counts
					// as not organized.
					if("1".equals(result)){
						// 是
						GSApplication.getInstance().setOrganizingData(true);
						SharedPreferencesHelper.getInstance(LauncherActivity.this).putBooleanValue("isOrganizingData", true);
					}else{
						GSApplication.getInstance().setOrganizingData(false);
						SharedPreferencesHelper.getInstance(LauncherActivity.this).putBooleanValue("isOrganizingData", false);
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}finally{
					startActivity(new Intent(LauncherActivity.this, MainActivity.class));
	    			// 登录成功
					Toast.makeText(LauncherActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
	    			finish();
				}
				break;
				
			// The profile flags keep their earlier values here, while isLogin is already true from
			// case 7.
			case 1048:
				Toast.makeText(LauncherActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(LauncherActivity.this, MainActivity.class));
				finish();
				
				break;
			}
    	};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login layout is reused only for its two input fields.
		setContentView(R.layout.activity_login);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}
	
	
	
	private void initView(){
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
	}
	
	private void initValue(){
		tryLogin();
	}
	
	// 尝试登录
	private void tryLogin(){
		if(userInfoIsExsit()){
			et_username.setText(username);
			et_password.setText(password);
			// Both fields are filled with the stored values before the request is sent.
			new LoginThread(LauncherActivity.this, handler, "11",username, password).start();
			ProgressDialogOperate.showProgressDialog(LauncherActivity.this);
		}else{
			startActivity(new Intent(LauncherActivity.this, MainActivity.class));
			finish();
			Toast.makeText(LauncherActivity.this, "游客进入", Toast.LENGTH_SHORT).show();
			SharedPreferencesHelper.getInstance(LauncherActivity.this).putBooleanValue("isLogin", false);
		}
		
	}
	
	// 判断用户信息是否存在
	private boolean userInfoIsExsit(){
		username = SharedPreferencesHelper.getInstance(LauncherActivity.this).getStringValue("Username");
		password = SharedPreferencesHelper.getInstance(LauncherActivity.this).getStringValue("Password");
		// TextUtils.isEmpty is true for both null and "", so a missing key counts as absent. For
		// example, a stored username with no password means guest entry.
		return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
	}
	
}
