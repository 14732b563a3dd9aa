/*
 * Loads the user's profile from the server, shows it in editable fields and pickers, and sends the
 * edited values back. onCreate binds the views, wires the click listeners and starts a background
 * fetch. The handler parses each reply on the UI thread, fills the form, and keeps province, city,
 * zone and userProxy, which have no view of their own. Picker screens started for a result replace
 * those values. The submit button validates the form, then starts the modify thread with every
 * field's current text; both requests answer through the same handler, told apart by msg.what.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.GetInformationThread;
import com.sybetia.zhongrentong.thread.ModifyInformationThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;
import com.sybetia.zhongrentong.view.SexDialog;

import org.json.JSONObject;

/**
 * 类说明：实现个人信息修改
 */

public class ModifyInformationActivity extends PublicActivity implements DatePickerDialog.OnDateSetListener {
	
	private EditText et_password2;//二级密码
	
	private LinearLayout ll_sex,ll_birth,ll_district;//性别，出生年月，所在地区
	
	private TextView tv_sex,tv_birth,tv_district;
	
	private EditText et_id_card,et_profession,et_school,et_address,et_qq,et_email;//身份证号，职业，学校，地址，QQ，邮箱
	
	private EditText et_my_name;//姓名
	
	private TextView tv_franchisee;//所属加盟店
	
	private LinearLayout ll_account,ll_franchisee;//选择开户行，选择加盟店
	
	private TextView tv_account;//开户行
	
	private EditText et_name,et_tel,et_account_name,et_account_number,et_account_bank;//监护人姓名，电话，卡姓名，卡账户，开户行(自填)
	
	private Button bn_submit;//提交修改
	
	private DatePickerDialog dateDialog;
	
	/**
	 * province, city and zone hold the separate parts sent on submit, while tv_district only shows
	 * their joined text; district keeps the label returned by the district picker.
	 */
	private String province,city,zone,district,franchisee;//省、市、区，所在地区，加盟店
	
	private SexDialog dialog;
	
	/**
	 * Filled from the profile's NetworkInfo or from the franchisee picker's "id" extra, and passed
	 * on submit as it is, so it stays null if neither has set it.
	 */
	private String userProxy;//所属加盟店代码

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
				//个人信息
			case 10 :	
				try {
					JSONObject jsonObject = new JSONObject((String)msg.obj);
					JSONObject object_returns = jsonObject.getJSONObject("returns");
					String result = object_returns.getString("result");
					String msgg = object_returns.getString("msg");
					// A result of "0" only shows the server's msg and leaves the form empty; any
					// other result is read as a profile to display.
					if("0".equals(result)){
						Toast.makeText(ModifyInformationActivity.this, msgg, Toast.LENGTH_SHORT).show();
					}else{
						//basicInfo
						JSONObject object_basicInfo = object_returns.getJSONArray("BasicInfo").optJSONObject(0);
						/**基本信息*/
						et_my_name.setText(object_basicInfo.getString("Name"));
						tv_sex.setText(object_basicInfo.getString("Sex"));
						tv_birth.setText(object_basicInfo.getString("Birthday"));
						et_id_card.setText(object_basicInfo.getString("IDCard"));
						et_profession.setText(object_basicInfo.getString("Occupation"));
						et_school.setText(object_basicInfo.getString("School"));
						// The district text is the three parts joined with no separator, e.g.
						// province "A", city "B", county "C" shows "ABC"; the parts are also
						// stored below, so submit never has to split this text.
						tv_district.setText(object_basicInfo.getString("province")+object_basicInfo.getString("city")+object_basicInfo.getString("county"));
						province = object_basicInfo.getString("province");
						city = object_basicInfo.getString("city");
						zone = object_basicInfo.getString("county");
						et_address.setText(object_basicInfo.getString("Address"));
						et_qq.setText(object_basicInfo.getString("QQ"));
						et_email.setText(object_basicInfo.getString("Email"));
						/**BankInfo*/
						JSONObject object_bankInfo = object_returns.getJSONArray("BankInfo").optJSONObject(0);
						et_name.setText(object_bankInfo.getString("GuardianName"));
						et_tel.setText(object_bankInfo.getString("GuardianPhone"));
						tv_account.setText(object_bankInfo.getString("Bank"));
						et_account_bank.setText(object_bankInfo.getString("Bank2"));
						et_account_name.setText(object_bankInfo.getString("BankAccountName"));
						et_account_number.setText(object_bankInfo.getString("BankAccount"));
						/**networkInfo*/
						JSONObject object_networkInfo = object_returns.getJSONArray("NetworkInfo").optJSONObject(0);
						// judgeIsEmpty checks this text, so an empty Proxy_Name blocks submission
						// until a franchisee is picked.
						tv_franchisee.setText(object_networkInfo.getString("Proxy_Name"));
						userProxy = object_networkInfo.getString("User_Proxy");
					}
				} catch (Exception e) {
					// Reached on any missing key or non-JSON reply, including an empty BasicInfo,
					// BankInfo or NetworkInfo array; the screen is closed because the form could
					// not be filled.
					Toast.makeText(ModifyInformationActivity.this, "获取个人信息失败", Toast.LENGTH_SHORT).show();
					finish();
					System.out.println("Jsons parse error !");  
					e.printStackTrace();  
				}
				break;
				//修改个人信息
			case 41 :	
				try {
					JSONObject jsonObject = new JSONObject((String)msg.obj);
					JSONObject object_returns = jsonObject.getJSONObject("returns");
					String result = object_returns.getString("result");
					String msgg = object_returns.getString("msg");
					// Only result "1" closes the screen; the server's msg is toasted in both
					// cases.
					if("1".equals(result)){
						finish();
					}
					Toast.makeText(ModifyInformationActivity.this, msgg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(ModifyInformationActivity.this, "无法确认修改结果，请重新查看资料", Toast.LENGTH_SHORT).show();
					System.out.println("Jsons parse error !");  
					e.printStackTrace();  
				}
				break;
			// Both codes carry a text in msg.obj, which is shown as it is.
			case 1010:
				Toast.makeText(ModifyInformationActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1041:
				Toast.makeText(ModifyInformationActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_information);
		GSApplication.getInstance().addActivity(this);
		// initView must run first, since initValue attaches listeners to the views it finds.
		initView();
		initValue();
	}

	private void initView() {
		addTitleView();
		et_password2 = (EditText) findViewById(R.id.et_password2);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		ll_birth = (LinearLayout) findViewById(R.id.ll_birth);
		ll_district = (LinearLayout) findViewById(R.id.ll_district);
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		tv_district = (TextView) findViewById(R.id.tv_district);
		et_id_card = (EditText) findViewById(R.id.et_id_card);
		et_profession = (EditText) findViewById(R.id.et_profession);
		et_school = (EditText) findViewById(R.id.et_school);
		et_address = (EditText) findViewById(R.id.et_address);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_email = (EditText) findViewById(R.id.et_email);
		et_my_name = (EditText) findViewById(R.id.et_my_name);
		bn_submit = (Button) findViewById(R.id.bn_submit);
		et_name = (EditText) findViewById(R.id.et_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_account_name = (EditText) findViewById(R.id.et_account_name);
		et_account_number = (EditText) findViewById(R.id.et_account_number);
		ll_account = (LinearLayout) findViewById(R.id.ll_account);
		tv_account = (TextView) findViewById(R.id.tv_account);
		et_account_bank = (EditText) findViewById(R.id.et_account_bank);
		et_my_name = (EditText) findViewById(R.id.et_my_name);
		tv_franchisee = (TextView) findViewById(R.id.tv_franchisee);
		ll_franchisee = (LinearLayout) findViewById(R.id.ll_franchisee);
	}
	
	private void initValue() {
		setTopTitle(1, "修改资料", 0);
		// Every clickable row goes to this activity's onClick, which first hands the click to the
		// parent class.
		ll_sex.setOnClickListener(this);
		ll_birth.setOnClickListener(this);
		ll_district.setOnClickListener(this);
		ll_account.setOnClickListener(this);
		ll_franchisee.setOnClickListener(this);
		bn_submit.setOnClickListener(this);

		//获取个人信息
		new GetInformationThread(this, handler, "13").start();
		// The reply is handled on this same thread only after initValue returns, so the dialog is
		// already showing when the handler dismisses it.
		ProgressDialogOperate.showProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bn_submit:
			// The thread takes each value by position. Province, city, zone and userProxy come
			// from fields rather than views, so they hold whatever the profile load or the last
			// picker set.
			if(judgeIsEmpty()){
				//修改个人信息
				new ModifyInformationThread(this, handler, "28", et_password2.getText().toString(), 
						tv_sex.getText().toString(), tv_birth.getText().toString(), et_id_card.getText().toString(), 
						et_profession.getText().toString(), et_school.getText().toString(), province,
						city, zone, et_address.getText().toString(), et_qq.getText().toString(),
						et_email.getText().toString(), et_name.getText().toString(), et_tel.getText().toString(), 
						tv_account.getText().toString(), et_account_bank.getText().toString(), et_account_name.getText().toString(), 
						et_account_number.getText().toString(), userProxy, et_my_name.getText().toString()).start();
				// Dismissed by the handler when the modify reply arrives.
				ProgressDialogOperate.showProgressDialog(this);
			}
			break;
		case R.id.ll_sex:
			//性别选择
			dialog = new SexDialog(this, R.style.my_dialog, new SexDialog.ClickListener() {

				@Override
				public void confirmClick() {
					// Only confirm copies the dialog's sex value; cancel leaves tv_sex unchanged.
					tv_sex.setText(dialog.sex);
				}

				@Override
				public void cancelClick() {
					
				}
			});
			dialog.show();
			break;
		case R.id.ll_birth:
			//出生年月选择
			dateDialog = new DatePickerDialog(this, this, 2015, 0, 1);
			// The picker always opens at 1 January 2015 (month 0, since DatePickerDialog months
			// are zero-based), not at the birthday currently shown.
			dateDialog.show();
			break;
		// Request codes 1, 2 and 3 are passed, but onActivityResult branches on the result code,
		// so each branch there depends on the picker returning 1, 2 or 3 as its result.
		case R.id.ll_franchisee:
			//跳转到选择加盟店项目界面
			startActivityForResult(new Intent(this,SelectFranchiseeActivity.class), 1);
			break;
		case R.id.ll_district:
			//选择地区
			startActivityForResult(new Intent(this,SelectDistrictActivity.class), 2);
			break;
		case R.id.ll_account:
			//跳转到选择开户行界面
			startActivityForResult(new Intent(this,SelectBankActivity.class), 3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求修改个人信息数据判空
	 * @return 校验是否通过
	 */
	private boolean judgeIsEmpty(){
		// Checks run in order and stop at the first failure, each toasting one message. The email
		// and ID-card format checks run only when those fields are non-empty, so blank ones pass;
		// e.g. email "abc" fails isEmail and returns false.
		boolean isOk = false;
		//二级密码
		if(TextUtil.isEmpty(et_password2.getText().toString())){
			Toast.makeText(this, "二级密码不能为空", Toast.LENGTH_SHORT).show();
		//姓名
		}else if(TextUtil.isEmpty(et_my_name.getText().toString())){
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		//加盟店
		}else if(TextUtil.isEmpty(tv_franchisee.getText().toString())){
			Toast.makeText(this, "加盟店不能为空", Toast.LENGTH_SHORT).show();
		//邮箱格式不对
		}else if(!TextUtil.isEmpty(et_email.getText().toString()) && !TextUtil.isEmail(et_email.getText().toString())){
			Toast.makeText(this, "邮箱格式不对", Toast.LENGTH_SHORT).show();
		//身份证格式不对
		}else if(!TextUtil.isEmpty(et_id_card.getText().toString()) && !TextUtil.isIdCardVaild(et_id_card.getText().toString())){
			Toast.makeText(this, "身份证号码格式不对", Toast.LENGTH_SHORT).show();
		}else{
			isOk = true;
		}
		return isOk;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The month gets +1 because it is zero-based, and nothing is zero-padded, e.g. year 2015,
		// month 0, day 5 gives "2015-1-5".
		tv_birth.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 is the franchisee picker, 2 the district picker and 3 the bank picker; any other
		// result, such as a cancel, changes nothing.
		switch (resultCode) {
		//所属加盟店
		case 1:
			if (data != null) {
				try {
					franchisee = data.getExtras().getString("franchisee");
					// The numeric id becomes the string sent as userProxy; if the extras are
					// missing, the exception is caught and the old values stay.
					userProxy = data.getExtras().getInt("id")+"";
					tv_franchisee.setText(franchisee);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		//所在地区
		case 2:
			try {
				// Only the district label is shown; the three parts replace the stored ones used
				// on submit.
				district = data.getStringExtra("district");
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				zone = data.getStringExtra("zone");
				tv_district.setText(district);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		//开户行
		case 3:
			try {
				// Only the displayed text changes; submit reads tv_account's text, so this is the
				// value sent.
				tv_account.setText(data.getStringExtra("bank"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
