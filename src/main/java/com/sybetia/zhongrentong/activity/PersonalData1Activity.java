/*
 * First step of a two-step personal-data form, continued from PersonalDataActivity. It copies the
 * guardian and bank-account fields into the RegistInfo that arrives in the launching intent under
 * "info". It then sends every profile field to ModifyInformationThread with this screen's handler
 * and shows a progress dialog. The handler closes that dialog and reads the JSON reply. On result
 * "1" it sets the application-wide organizing-data flag and finishes, and
 * PersonalDataActivity.onResume then closes the first step as well. The bank name comes back from
 * SelectBankActivity through onActivityResult.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.model.RegistInfo;
import com.sybetia.zhongrentong.thread.ModifyInformationThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;

import org.json.JSONObject;

/**
 * 个人资料1
 *
 */
public class PersonalData1Activity extends PublicActivity {

	private Button bn_complete;
	private EditText et_name, et_tel, et_account_name, et_account_number, et_account_bank;
	private LinearLayout ll_account;
	private TextView tv_account;
	/**
	 * Read again from the launching intent each time validation passes, then overwritten with this
	 * screen's fields before it is sent.
	 */
	private RegistInfo info;
	private Intent intent;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch, so the dialog closes whatever the message code is.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 41:
				try {
					// msg.obj must be a JSON string whose "returns" object holds "result" and
					// "msg". A missing key or a non-string obj throws, is only logged, and no
					// toast appears.
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						// PersonalDataActivity.onResume reads this flag and finishes, so both
						// steps of the form close after a successful save.
						GSApplication.getInstance().setOrganizingData(true);
						finish();
					}
					// Runs whether or not result is "1", so the server's msg text is shown after
					// finish() on success as well.
					Toast.makeText(PersonalData1Activity.this, message, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 1041:
				Toast.makeText(PersonalData1Activity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data1);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}
	
	private void initView() {
		addTitleView();
		bn_complete = (Button) findViewById(R.id.bn_complete);
		et_name = (EditText) findViewById(R.id.et_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_account_name = (EditText) findViewById(R.id.et_account_name);
		et_account_number = (EditText) findViewById(R.id.et_account_number);
		ll_account = (LinearLayout) findViewById(R.id.ll_account);
		tv_account = (TextView) findViewById(R.id.tv_account);
		et_account_bank = (EditText) findViewById(R.id.et_account_bank);
	}
	
	private void initValue() {
		setTopTitle(1, "个人资料", 0);
		ll_account.setOnClickListener(this);
		bn_complete.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_account:
			// Request code 3 is not checked on return: onActivityResult accepts any result that
			// carries a data intent.
			startActivityForResult(new Intent(this, SelectBankActivity.class), 3);
			break;
		case R.id.bn_complete:
			if (judgeIsEmpty()) {
				// The "info" extra is the RegistInfo that PersonalDataActivity built from the
				// first step's fields.
				intent = getIntent();
				info = (RegistInfo) intent.getSerializableExtra("info");
				// tv_account stays empty if no bank was picked, and validation does not check it.
				info.setBank(tv_account.getText().toString());
				info.setBank2(et_account_bank.getText().toString());
				info.setBankAccountName(et_account_name.getText().toString());
				info.setBankAccount(et_account_number.getText().toString());
				info.setGuardianName(et_name.getText().toString());
				info.setGuardianPhone(et_tel.getText().toString());
				//已注册，修改个人资料
				new ModifyInformationThread(this, handler, "28", info.getPassword2(), info.getSex(), info.getBirthday(), info.getiDCard(), 
						info.getOccupation(), info.getSchool(), info.getProvince(), info.getCity(), info.getCounty(), info.getAddress(), 
						info.getQq(), info.getEmail(), info.getGuardianName(), info.getGuardianPhone(), 
						info.getBank(), info.getBank2(), info.getBankAccountName(), info.getBankAccount(), info.getUser_Proxy()+"", info.getName()).start();
				// Shown after the thread starts. The handler dismisses it when the reply message
				// arrives.
				ProgressDialogOperate.showProgressDialog(this);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			try {
				// Expects the chosen bank's name under the extra "bank". Neither resultCode nor
				// requestCode is checked.
				tv_account.setText(data.getStringExtra("bank"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private boolean judgeIsEmpty() {
		boolean flag = false;
		// The phone number is optional: empty text passes, and non-empty text must satisfy
		// isPhoneNumberVaild. Returns true on success; otherwise it shows a toast and returns
		// false.
		if (TextUtil.isEmpty(et_tel.getText().toString()) || TextUtil.isPhoneNumberVaild(et_tel.getText().toString())) {
			flag = true;
		} else {
			Toast.makeText(PersonalData1Activity.this, "手机号码格式不对", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

}
