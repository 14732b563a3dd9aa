/*
 * First step of the personal-data form. It collects the secondary password, name, ID card,
 * occupation, school, address, QQ and email, plus values chosen in other places: sex from
 * SexDialog, birth date from a DatePickerDialog, and the region and franchisee from picker
 * activities whose results arrive in onActivityResult. When "next" is tapped and judgeIsEmpty
 * passes, it builds a new RegistInfo and starts PersonalData1Activity with it under "info".
 * onResume finishes this screen once the application's organizing-data flag is set, which
 * PersonalData1Activity does after a successful save.
 */
package com.sybetia.zhongrentong.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.model.RegistInfo;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.TextUtil;
import com.sybetia.zhongrentong.view.SexDialog;

/**
 * 个人资料
 *
 */
public class PersonalDataActivity extends PublicActivity implements DatePickerDialog.OnDateSetListener {

	private SexDialog dialog;
	private DatePickerDialog dateDialog;
	private Intent intent;
	private Button bn_next;
	private LinearLayout ll_sex, ll_birth, ll_district, ll_franchisee;
	private TextView tv_sex, tv_birth, tv_district, tv_franchisee;
	private EditText et_id_card, et_profession, et_school, et_address, et_qq, et_email, et_name, et_password2;
	/**
	 * Display name of the franchisee that came back from SelectFranchiseeActivity.
	 */
	private String franchisee;	//加盟店
	/**
	 * Stays 0 until a franchisee result arrives, and it is sent as User_Proxy.
	 */
	private int userProxy;	//加盟店id
	private RegistInfo info;
	/**
	 * Set only from the district picker's result. They stay null and go into RegistInfo as null if
	 * no region was chosen.
	 */
	private String province, city, zone;
	/**
	 * Only shown in tv_district and never copied into RegistInfo.
	 */
	private String district; //行政区
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}
	
	private void initView() {
		addTitleView();
		bn_next = (Button) findViewById(R.id.bn_next);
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
		et_name = (EditText) findViewById(R.id.et_name);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		ll_franchisee = (LinearLayout) findViewById(R.id.ll_franchisee);
		tv_franchisee = (TextView) findViewById(R.id.tv_franchisee);
	}
	
	private void initValue() {
		setTopTitle(1, "个人资料", 0);
		ll_sex.setOnClickListener(this);
		ll_birth.setOnClickListener(this);
		ll_district.setOnClickListener(this);
		bn_next.setOnClickListener(this);
		ll_franchisee.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_sex:
			// A new dialog is built on each tap. The listener reads dialog.sex through the field,
			// which holds the instance just created.
			dialog = new SexDialog(this, R.style.my_dialog, new SexDialog.ClickListener() {
				
				@Override
				public void confirmClick() {
					tv_sex.setText(dialog.sex);
				}

				@Override
				public void cancelClick() {
				}
			});
			dialog.show();
			break;
		case R.id.ll_birth:
			// Month is zero-based, so the picker opens on 1 January 2015.
			dateDialog = new DatePickerDialog(this, this, 2015, 00, 01);
			dateDialog.show();
			break;
		case R.id.ll_franchisee:
			// Request code 1 is not used on return. onActivityResult switches on resultCode, so
			// the franchisee picker must return result code 1.
			startActivityForResult(new Intent(this, SelectFranchiseeActivity.class), 1);
			break;
		case R.id.ll_district:
			// Likewise, the district picker must return result code 2 for its data to be read.
			startActivityForResult(new Intent(this, SelectDistrictActivity.class), 2);
			break;
		case R.id.bn_next:
			if (judgeIsEmpty()) {
				// A fresh RegistInfo is built on every tap, so a later tap never reuses values
				// from an earlier one.
				intent = new Intent();
				info = new RegistInfo();
				info.setPassword2(et_password2.getText().toString());
				info.setUser_Proxy(userProxy);
				info.setName(et_name.getText().toString());
				// Sex and birthday come from TextViews and are empty strings if they were never
				// picked.
				info.setSex(tv_sex.getText().toString());
				info.setBirthday(tv_birth.getText().toString());
				info.setiDCard(et_id_card.getText().toString());
				info.setOccupation(et_profession.getText().toString());
				info.setSchool(et_school.getText().toString());
				info.setProvince(province);
				info.setCity(city);
				info.setCounty(zone);
				info.setQq(et_qq.getText().toString());
				info.setAddress(et_address.getText().toString());
				info.setEmail(et_email.getText().toString());
				intent.setClass(this, PersonalData1Activity.class);
				intent.putExtra("info", info);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based, hence +1, and nothing is zero-padded: year 2015, month 0, day
		// 1 gives "2015-1-1".
		tv_birth.setText(new StringBuilder().append(year).append("-").append(monthOfYear+1).append("-")
				.append(dayOfMonth).toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Keyed on the result code the child screen set, not on the request code.
		switch (resultCode) {
		case 1:
			//加盟点
			if (data != null) {
				try {
					// If the intent has no extras, getExtras() returns null and the
					// NullPointerException is caught and only logged.
					franchisee = data.getExtras().getString("franchisee");
					// Bundle.getInt returns 0 when "id" is missing, which leaves userProxy at 0.
					userProxy = data.getExtras().getInt("id");
					tv_franchisee.setText(franchisee);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			//行政区域
			if (data != null) {
				try {
					district = data.getStringExtra("district");
					province = data.getStringExtra("province");
					city = data.getStringExtra("city");
					zone = data.getStringExtra("zone");
					tv_district.setText(district);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			break;
		}
	}
	
	private boolean judgeIsEmpty(){
		boolean flag = false; //没有任何为空，返回true
		// Checks run in order and stop at the first failure, which shows its own toast.
		if (TextUtil.isEmpty(et_password2.getText().toString())) {
			Toast.makeText(PersonalDataActivity.this, "二级密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtil.isEmpty(et_name.getText().toString())) {
			Toast.makeText(PersonalDataActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (!TextUtil.isEmpty(et_email.getText().toString()) && !TextUtil.isEmail(et_email.getText().toString())) {
			Toast.makeText(PersonalDataActivity.this, "邮箱格式不对", Toast.LENGTH_SHORT).show();
		} else if (TextUtil.isEmpty(et_id_card.getText().toString()) || TextUtil.isIdCardVaild(et_id_card.getText().toString())) {
			if (TextUtil.isEmpty(tv_franchisee.getText().toString())) {
				Toast.makeText(PersonalDataActivity.this, "加盟店不能为空", Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		} else {
			Toast.makeText(PersonalDataActivity.this, "身份证号码格式不对", Toast.LENGTH_SHORT).show();
		}
		
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set by PersonalData1Activity after a successful save, so returning here closes this
		// first step too.
		if (GSApplication.getInstance().isOrganizingData()) {
			finish();
		}
	}
}
