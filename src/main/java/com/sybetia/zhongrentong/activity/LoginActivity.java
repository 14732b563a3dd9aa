/*
 * Manual login screen with links to registration and password recovery. The login button checks
 * that both fields are filled, starts LoginThread and shows a progress dialog. A successful reply
 * saves the typed username and password, which LauncherActivity reads on its next start, sets
 * isLogin, and starts IsOrganizingDataThread. The reply to that request stores the profile flag
 * and finishes this screen, returning to whatever opened it. A failed login only shows the server
 * message and keeps the screen open for another try.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.IsOrganizingDataThread;
import com.sybetia.zhongrentong.thread.LoginThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;
import com.sybetia.zhongrentong.utils.TextUtil;

import org.json.JSONObject;

/**
 * 类名：登录
 */
public class LoginActivity extends PublicActivity {
	
	private TextView tv_to_register;
	private TextView tv_forget_password;
	private Button btn_login;
	private EditText et_username;
	private EditText et_password;
	private RelativeLayout rl_close;
	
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
					JSONObject returnsObj = jsonObj.getJSONObject("returns");
					String result = returnsObj.getString("result");
					String message = returnsObj.getString("msg");
					// Only a result of "1" saves the credentials and login state. Any other result
					// just shows the message below.
					if("1".equals(result)){
						// 判断是否整理资料
						new IsOrganizingDataThread(LoginActivity.this, handler, "54").start();
						// Saved under the same keys that LauncherActivity reads for its automatic
						// login.
						SharedPreferencesHelper.getInstance(LoginActivity.this).putStringValue("Username", et_username.getText().toString());
						SharedPreferencesHelper.getInstance(LoginActivity.this).putStringValue("Password", et_password.getText().toString());
						SharedPreferencesHelper.getInstance(LoginActivity.this).putBooleanValue("isLogin", true);
					}
					// The server's msg is shown for success and failure alike.
					Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
					
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			
			// The screen stays open, so the user can try again.
			case 1007:
				Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			
			// The screen closes without changing the profile flags, while isLogin is already true
			// from case 7.
			case 1048:
				Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				finish();
				
				break;
			// 是否整理资料接口
			case 48:
				try {
					JSONObject jsonObj = new JSONObject((String)msg.obj);
					JSONObject returnsObj = jsonObj.getJSONObject("returns");
					String result = returnsObj.getString("result");
					// Both the in-memory flag and the stored flag are set together. Any result
					// other than "1" counts as not organized.
					if("1".equals(result)){
						// 是
						GSApplication.getInstance().setOrganizingData(true);
						SharedPreferencesHelper.getInstance(LoginActivity.this).putBooleanValue("isOrganizingData", true);
					}else{
						GSApplication.getInstance().setOrganizingData(false);
						SharedPreferencesHelper.getInstance(LoginActivity.this).putBooleanValue("isOrganizingData", false);
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}finally{
					// Runs whether or not parsing succeeded, because login has already been
					// recorded.
					finish();
				}
				break;
			}
    	};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same layout is used by LauncherActivity.
		setContentView(R.layout.activity_login);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}
	
	private void initView(){
		// 去注册
		tv_to_register = (TextView) findViewById(R.id.tv_to_register);
		// 忘记密码
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		// 登录
		btn_login = (Button) findViewById(R.id.btn_login);
		// 用户名
		et_username = (EditText) findViewById(R.id.et_username);
		// 密码
		et_password = (EditText) findViewById(R.id.et_password);
		// 退出
		rl_close = (RelativeLayout) findViewById(R.id.rl_close);
	}
	
	private void initValue(){
		// All four views send their clicks to onClick below.
		tv_to_register.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		rl_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 退出
		case R.id.rl_close:
			// Closing leaves the stored login state as it was.
			finish();
			break;
		// 立即注册
		case R.id.tv_to_register:
			startActivity(new Intent(LoginActivity.this, Regist2Activity.class));
			break;
		// 忘记密码
		case R.id.tv_forget_password:
			startActivity(new Intent(LoginActivity.this, Forget_pwdActivity.class));
			break;
		// 登录
		case R.id.btn_login:
			// A request is only sent when both fields are non-empty.
			if(judgeIsEmpty()){
				new LoginThread(LoginActivity.this, handler, "11",et_username.getText().toString(),et_password.getText().toString()).start();
				ProgressDialogOperate.showProgressDialog(LoginActivity.this);
			}
			break;

		default:
			break;
		}
		
	}
	// 判断是否为空
	private boolean judgeIsEmpty(){
		// The username is checked first, so only one toast appears. For example, with both fields
		// empty only the username message shows.
		boolean isInputValid = false;
		if(TextUtil.isEmpty(et_username.getText().toString())){
			Toast.makeText(LoginActivity.this, "用户名/手机号不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtil.isEmpty(et_password.getText().toString())){
			Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			isInputValid = true;
		}
		return isInputValid;
	}
	
	

}
