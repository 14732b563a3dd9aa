/*
 * First registration screen: it collects the phone number, verification code, two passwords,
 * referrer mobile and a chosen franchisee. It does not register here; it hands the values on in a
 * RegistInfo to PersonalDataActivity. The code button starts GetPhoneCodeThread on every valid
 * tap, with no countdown or lock, and handler only shows the reply's text. The franchisee is
 * picked in SelectFranchiseeActivity, and onActivityResult stores the returned name and id for use
 * when Next is tapped.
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
import com.sybetia.zhongrentong.model.RegistInfo;
import com.sybetia.zhongrentong.thread.GetPhoneCodeThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;

import org.json.JSONObject;

public class RegistActivity extends PublicActivity {
	private EditText et_number;
	private EditText et_auth_code;
	private EditText et_pwd1;
	private EditText et_pwd2;
	private EditText et_mobile;
	private TextView tv_franchisee;//所属加盟商
	private Button bn_auth_code;
	private Button bn_next;
	private RelativeLayout rl_franchisee;
	
	private String mobile;
	private String franchisee;
	/**
	 * Franchisee id from the selection screen; it stays 0 until a selection returns.
	 */
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}
	
	private void initView(){
		addTitleView();
		bn_next = (Button) findViewById(R.id.bn_next);
		bn_auth_code = (Button) findViewById(R.id.bn_auth_code);
		et_number = (EditText) findViewById(R.id.et_number);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		rl_franchisee = (RelativeLayout) findViewById(R.id.rl_franchisee);
		tv_franchisee = (TextView) findViewById(R.id.tv_franchisee);
	}

	private void initValue(){
		setTopTitle(1, "注册", 0);
		bn_next.setOnClickListener(this);
		bn_auth_code.setOnClickListener(this);
		rl_franchisee.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply closes the progress dialog, whatever its what value.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 1:
				try {
					// The server msg is shown whatever the result value, and no state on this
					// screen changes.
					JSONObject jsonObjs = new JSONObject((String) msg.obj).getJSONObject("returns");
					String message = jsonObjs.getString("msg");
					Toast.makeText(RegistActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				} 
				break;
			case 1001:
				Toast.makeText(RegistActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bn_auth_code:
			mobile = et_number.getText().toString();
			if (TextUtil.isPhoneNumberVaild(mobile)) {
				new GetPhoneCodeThread(this, handler,"1",mobile).start();
				ProgressDialogOperate.showProgressDialog(RegistActivity.this);
			} else {
				Toast.makeText(RegistActivity.this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bn_next:
			if(judgeIsEmpty()){
				RegistInfo info = new RegistInfo();
				info.setAccount(et_number.getText().toString());
				info.setVcode(et_auth_code.getText().toString());
				info.setPassword(et_pwd1.getText().toString());
				info.setPassword2(et_pwd2.getText().toString());
				info.setUser_Parent(et_mobile.getText().toString());
				// Only the franchisee id is passed on, not its name.
				info.setUser_Proxy(id);
				Intent intent = new Intent();
				intent.setClass(RegistActivity.this, PersonalDataActivity.class);
				intent.putExtra("info", info);//传递注册信息到下一个界面
				// This screen is not finished, so it stays beneath the next one.
				startActivity(intent);
			}
			break;
		case R.id.rl_franchisee:
			startActivityForResult(new Intent(RegistActivity.this,SelectFranchiseeActivity.class),1);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null data is used. requestCode and resultCode are not checked, so any
		// returned Intent updates the choice. Missing extras throw inside the try and leave the
		// previous choice, and a missing id reads as 0.
		if(data != null){
			try {
				franchisee = data.getExtras().getString("franchisee");
				id = data.getExtras().getInt("id");
				tv_franchisee.setTextColor(getResources().getColor(R.color.deep_text_grey));	
				tv_franchisee.setText(franchisee);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * True only when every field is filled and a franchisee is chosen; only the first problem is
	 * toasted.
	 */
	private boolean judgeIsEmpty(){
		boolean result = false;
		if(TextUtil.isEmpty(et_number.getText().toString())){
			Toast.makeText(RegistActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if(TextUtil.isEmpty(et_auth_code.getText().toString())){
			Toast.makeText(RegistActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if(TextUtil.isEmpty(et_pwd1.getText().toString())){
			Toast.makeText(RegistActivity.this, "一级密码不能为空", Toast.LENGTH_SHORT).show();
		} else if(TextUtil.isEmpty(et_pwd2.getText().toString())){
			Toast.makeText(RegistActivity.this, "二级密码不能为空", Toast.LENGTH_SHORT).show();
		} else if(TextUtil.isEmpty(et_mobile.getText().toString())){
			Toast.makeText(RegistActivity.this, "推荐手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if("请选择所属加盟店".equals(tv_franchisee.getText().toString())){
			Toast.makeText(RegistActivity.this, "所属加盟店不能为空", Toast.LENGTH_SHORT).show();
		} else{
			result = true;
		}
		return result;
	}
}
