/*
 * Changes a user's passwords: it reads the original password and two pairs of new passwords, sends
 * them through ModifyPwdThread, and handles the JSON reply in handler. Only the original password
 * is checked for emptiness before sending; the new fields go as typed, empty or not.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.ModifyPwdThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;

import org.json.JSONObject;

public class ResetPasswordActivity extends PublicActivity {
	private EditText et_originalPassword;//原密码
	private EditText et_newPassword;//一级新密码
	private EditText et_newPasswordAgain;//一级再次输入密码
	private EditText et_newPassword1;//二级新密码
	private EditText et_newPasswordAgain1;//二级再次输入密码
	private Button btn_submit;//提交
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(ResetPasswordActivity.this);
		setContentView(R.layout.activity_reset_password);
		initView();
		initValue();
	}
	
	/**
	 * 获取控件id
	 */
	private void initView(){
		addTitleView();
		setTopTitle(1, "重置密码", 0);
		et_originalPassword = (EditText) findViewById(R.id.et_original_password);
		et_newPassword = (EditText) findViewById(R.id.et_new_password);
		et_newPasswordAgain = (EditText) findViewById(R.id.et_new_password_again);
		et_newPassword1 = (EditText) findViewById(R.id.et_new_password1);
		et_newPasswordAgain1 = (EditText) findViewById(R.id.et_new_password_again1);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}
	
	/**
	 * 为控件设置属性，添加监听器等
	 */
	private void initValue(){
		btn_submit.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 28:
				try {
					JSONObject jsonObjs = new JSONObject((String) msg.obj).getJSONObject("returns");
					// Result "1" closes the screen, and the server msg is shown in both cases.
					// finish() only requests the close, so the toast still appears.
					String result = jsonObjs.getString("result");
					String message = jsonObjs.getString("msg");
					if ("1".equals(result)) {
						finish();
					}
					Toast.makeText(ResetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				} 
				break;
			// The error text arrives in obj and is shown as it is.
			case 1028:
				Toast.makeText(ResetPasswordActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			// Each tap that passes this check starts another request, and nothing blocks a repeat
			// while one is running.
			if(TextUtil.isEmpty(et_originalPassword.getText().toString())){
				Toast.makeText(ResetPasswordActivity.this, "原二级密码不能为空", Toast.LENGTH_SHORT).show();
			}else {
				new ModifyPwdThread(this, handler, "29", et_originalPassword.getText().toString(),et_newPassword.getText().toString(),et_newPasswordAgain.getText().toString(),et_newPassword1.getText().toString(),et_newPasswordAgain1.getText().toString()).start();
			}
			break;
		}
	}
}
