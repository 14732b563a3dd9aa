/*
 * Registers a new account on one screen: the user enters a phone number, asks for a verification
 * code, gives a referrer's mobile number and two passwords, then submits. Background threads make
 * each server call and report back through handler, which reads the JSON replies and updates the
 * UI on the main thread. A code request takes two steps, a phone check and then the code request.
 * A good reply starts toTimer, whose one-second ticks count down on the code button. The referrer
 * text in tv_family_name is cleared on every edit of the referrer field, and judgeIsEmpty refuses
 * to register while it is empty.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.GetPhoneCodeThread;
import com.sybetia.zhongrentong.thread.JudgePhoneThread;
import com.sybetia.zhongrentong.thread.JudgeReferrerThread;
import com.sybetia.zhongrentong.thread.Regist2Thread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;

import org.json.JSONObject;

public class Regist2Activity extends PublicActivity {
	/**
	 * Cleared when a phone check starts. It is set again when the phone check or the code request
	 * fails, or when the countdown reaches zero. While it is false, taps on the code button do
	 * nothing.
	 */
	private boolean isCanClick = true;
	
	private EditText et_number;
	private EditText et_auth_code;
	private EditText et_pwd1;
	private EditText et_pwd2;
	private EditText et_mobile;

	private Button bn_auth_code;
	private Button bn_regist;
	
	private TextView tv_family_name;
	
	private static final int MSG_GET_TIME = 100; 
	/**
	 * Seconds left in the countdown. The timer thread writes it and handler reads it on the main
	 * thread; it is reset to 90 each time a code is sent.
	 */
	private volatile int time = 90;
	/**
	 * Held so that onDestroy can interrupt the countdown.
	 */
	private Thread timerThread;
	/**
	 * The number the code was requested for. The second step in handler asks for a code for this
	 * value, even if et_number has been edited since.
	 */
	private String mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist2);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting wakes the sleeping countdown, and its catch breaks the loop. Without this
		// it would keep posting ticks to handler for up to 90 seconds after the screen closes.
		if (timerThread != null) {
			timerThread.interrupt();
		}
	}
	
	private void initView(){
		addTitleView();
		bn_regist = (Button) findViewById(R.id.bn_regist);
		bn_auth_code = (Button) findViewById(R.id.bn_auth_code);
		et_number = (EditText) findViewById(R.id.et_number);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		tv_family_name = (TextView) findViewById(R.id.tv_family_name);
	}

	private void initValue(){
		setTopTitle(1, "注册", 0);
		et_telePhoneTextWatcher();
		bn_regist.setOnClickListener(this);
		bn_auth_code.setOnClickListener(this);
	}
	
	/**
	 * Every message except a countdown tick closes the progress dialog first, so each request that
	 * opens one is closed by whatever reply arrives here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != MSG_GET_TIME) {
				ProgressDialogOperate.dismissProgressDialog();
			}
			switch (msg.what) {
			case 1:
				try {
					// The reply carries a returns object with msg and result. A missing key or
					// text that is not JSON throws, and the catch unlocks the code button so the
					// user can try again.
					JSONObject jsonObjs = new JSONObject((String) msg.obj).getJSONObject("returns");
					String message = jsonObjs.getString("msg");
					int result = jsonObjs.getInt("result");
					if (result == 1) {
						// On success the button stays locked, because isCanClick is still false,
						// and shows 90s. The first tick a second later shows 89s; at 0 the button
						// turns orange and unlocks.
						time = 90;
						bn_auth_code.setText("重新获取\n(90s)");
						bn_auth_code.setTextColor(getResources().getColor(R.color.text_orange));	
						bn_auth_code.setBackgroundResource(R.drawable.btn_grey);
						toTimer();
					} else {
						isCanClick = true;
						Toast.makeText(Regist2Activity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					isCanClick = true;
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				} 
				break;
			case 4:
				try {
					JSONObject jsonObjs = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObjs.getString("result");
					// "0" from the phone check shows the server text and frees the button. Any other
					// value goes on to ask for a code for the same mobile, with a new progress dialog.
					if ("0".equals(result)) {
						isCanClick = true;
						String message = jsonObjs.getString("msg");
						Toast.makeText(Regist2Activity.this, message, Toast.LENGTH_SHORT).show();
					}else {
						new GetPhoneCodeThread(Regist2Activity.this,handler, "1",mobile).start();
						ProgressDialogOperate.showProgressDialog(Regist2Activity.this);
					}
				} catch (Exception e) {
					isCanClick = true;
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				} 
				break;
			case MSG_GET_TIME:
				if (time > 0) {
					bn_auth_code.setText("重新获取\n("+ time +"s)");	
				}else {
					isCanClick = true;
					bn_auth_code.setText("重新获取");	
					bn_auth_code.setBackgroundResource(R.drawable.btn_orange);
					bn_auth_code.setTextColor(getResources().getColor(R.color.white));	
				}
				break;
			case 5:
				try {
					JSONObject jsonObjs = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObjs.getString("result");
					String message = jsonObjs.getString("msg");
					// Result "0" empties tv_family_name, which stops judgeIsEmpty from allowing
					// registration. Any other result puts the server msg there as the referrer
					// text.
					if ("0".equals(result)) {
						Toast.makeText(Regist2Activity.this, message, Toast.LENGTH_SHORT).show();
						tv_family_name.setText("");
					}else {
						tv_family_name.setText(message);
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				} 
				break;
			// These messages carry plain text in obj. 1005 and 1047 only show it, while 1004 and
			// 1001 below also unlock the code button.
			case 1005:
				Toast.makeText(Regist2Activity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 47:
				try {
					JSONObject jsonObjs = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObjs.getString("result");
					String message = jsonObjs.getString("msg");
					// Result "1" closes the screen, and the msg toast is shown either way.
					if ("1".equals(result)) {
						finish();
					}
					Toast.makeText(Regist2Activity.this, message, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				} 
				break;
			case 1047:
				Toast.makeText(Regist2Activity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				isCanClick = true;
				Toast.makeText(Regist2Activity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1001:
				isCanClick = true;
				Toast.makeText(Regist2Activity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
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
			// Read on each tap and kept in mobile for the follow-up code request. An invalid
			// number always gets a toast, but a valid one tapped while isCanClick is false is
			// ignored silently.
			mobile = et_number.getText().toString();
			if (TextUtil.isPhoneNumberVaild(mobile)) {
				if(isCanClick){
					isCanClick = false;
					new JudgePhoneThread(this, handler, "8",mobile).start();
					ProgressDialogOperate.showProgressDialog(Regist2Activity.this);
				}
			} else {
				Toast.makeText(Regist2Activity.this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bn_regist:
			// Registration has no lock of its own, so each tap that passes judgeIsEmpty starts
			// another request with a progress dialog.
			if(judgeIsEmpty()){
				new Regist2Thread(this, handler,"53",et_number.getText().toString(),et_auth_code.getText().toString(),
						et_pwd1.getText().toString(),et_pwd2.getText().toString(),et_mobile.getText().toString()).start();
				ProgressDialogOperate.showProgressDialog(Regist2Activity.this);
			}
			break;
		}
	}
	
	/**
	 * Returns true only when nothing is empty, despite the name. It checks the fields in the order
	 * shown and toasts only the first empty one; an empty tv_family_name counts as a referrer not
	 * yet confirmed.
	 */
	private boolean judgeIsEmpty(){
		boolean result = false;
		if(TextUtil.isEmpty(et_mobile.getText().toString())){
			Toast.makeText(Regist2Activity.this, "推荐手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if(TextUtil.isEmpty(tv_family_name.getText().toString())){
			Toast.makeText(Regist2Activity.this, "推荐人手机号不存在或未审核！", Toast.LENGTH_SHORT).show();
		} else if(TextUtil.isEmpty(et_number.getText().toString())){
			Toast.makeText(Regist2Activity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if(TextUtil.isEmpty(et_auth_code.getText().toString())){
			Toast.makeText(Regist2Activity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if(TextUtil.isEmpty(et_pwd1.getText().toString())){
			Toast.makeText(Regist2Activity.this, "一级密码不能为空", Toast.LENGTH_SHORT).show();
		} else if(TextUtil.isEmpty(et_pwd2.getText().toString())){
			Toast.makeText(Regist2Activity.this, "二级密码不能为空", Toast.LENGTH_SHORT).show();
		} else{
			result = true;
		}
		return result;
	}
	
	private void et_telePhoneTextWatcher() {
		et_mobile.addTextChangedListener(new TextWatcher() {
			private CharSequence temp; // 监听前的文本
			private int selectionStart;
			private int selectionEnd;
			private boolean isTrimming;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// 输入文本之前的状态
				temp = s;

			}

			public void afterTextChanged(Editable s) {
				// 输入文本之后的状态
				if (isTrimming) {
					return;
				}
				String phoneNumber = s.toString();
				selectionStart = et_mobile.getSelectionStart();
				selectionEnd = et_mobile.getSelectionEnd();
				// Any edit drops the referrer shown for the previous number, so a new lookup must
				// fill it before registration is allowed.
				tv_family_name.setText("");
				// A lookup starts only at exactly 11 characters that pass the phone check. Shorter
				// text just leaves tv_family_name empty.
				if (s.length() == 11) {
					if (TextUtil.isPhoneNumberVaild(phoneNumber)) {
						new JudgeReferrerThread(Regist2Activity.this, handler,"9",et_mobile.getText().toString()).start();
						ProgressDialogOperate.showProgressDialog(Regist2Activity.this);
					} else {
						Toast.makeText(Regist2Activity.this, "请输入有效的手机号码",Toast.LENGTH_SHORT).show();
						tv_family_name.setText("");
					}
				} else if (temp.length() > 11) {
					Toast.makeText(Regist2Activity.this, "请输入有效的手机号码",
							Toast.LENGTH_SHORT).show();
					// Removes the character before the cursor and writes the text back. The delete
					// runs this watcher again with the shorter text, so reaching 11 starts a
					// lookup.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					// setText fires this watcher again, and the flag makes that pass return at
					// once. tempSelection lets the cursor be put back after setText.
					isTrimming = true;
					et_mobile.setText(s);
					isTrimming = false;
					et_mobile.setSelection(tempSelection);
					tv_family_name.setText("");
				}
			}
		});
	}
		
	/**
	 * 线程倒计时
	 */
	private void toTimer() {
		// A new thread is made for each successful code request. The field keeps only the latest
		// one, and that is the one onDestroy interrupts.
		timerThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Ticks once a second, at most 91 times, and lowers time only while it is above 0.
				// Starting from 90, the 90th tick sets 0 and sends the message that re-enables the
				// button, and the loop then ends. An interrupt also ends the loop.
				for(int i=90; i>=0; i--){
					try {
						Thread.sleep(1000);
						if(time > 0){
							time--;
							// The tick goes through handler so that the button text changes on the
							// main thread.
							handler.sendEmptyMessage(MSG_GET_TIME);
							if (time == 0) {
								break;
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		timerThread.start();
	}
}
