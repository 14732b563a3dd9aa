/*
 * Books an appointment by collecting a shop, a service item, a date and one or more time slots,
 * then submitting them. On start it shows today's date and starts ServiceFranchiseeThread to fetch
 * a default shop. Replies reach handler by message code: 35 fills in the shop and its user id, 37
 * answers a submission, and 1035 and 1037 carry error text. Shop, service and time each come back
 * from child screens through onActivityResult, which stores the chosen values in fields.
 * Submitting first checks that a service id and at least one slot id are set.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.AppointmentThread;
import com.sybetia.zhongrentong.thread.ServiceFranchiseeThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category 预约
 */
public class AppointmentActivity extends PublicActivity implements DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener{

	private LinearLayout ll_appoint_shop;
	private LinearLayout ll_serviceContent;
	private LinearLayout ll_appointDate;
	private LinearLayout ll_appointTime;
	private TextView tv_appointShop;
	private TextView tv_serviceContent;
	private TextView tv_appointDate;
	private TextView tv_appointTime;
	private Button btn_submit;
	
	private String franchisee;
	private String item;
	private String orderId = "";		//订单ID（用来记录选择的服务项目）
	
	private DatePickerDialog dateDialog;
	
	private Time time;
	private String userId;				//授权用户ID
	/**
	 * Slot ids chosen on the time screen; replaced whole by each time-screen result and reset to
	 * empty when the shop text changes.
	 */
	private ArrayList<Integer> list_id = new ArrayList<Integer>();
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, success or error, closes the progress dialog that was opened when its
			// request started.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 35:
				try {
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if("1".equals(result)) {
						JSONArray js = jsonObj1.getJSONArray("BespokeShopInfo");
						// Only the first BespokeShopInfo entry is used; its nickname also seeds
						// text, so a later focus change can tell whether the shop was swapped.
						tv_appointShop.setText(js.optJSONObject(0).getString("User_Nickname"));
						text = js.optJSONObject(0).getString("User_Nickname");
						userId = js.optJSONObject(0).getString("User_ID");
					} else {
						Toast.makeText(AppointmentActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;

			case 37:		//提交预约接口
				try {
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if("1".equals(result)) {
						// On success the screen closes, but the server's message is shown in
						// either case because the toast follows the if.
						AppointmentActivity.this.finish();
					} 
					Toast.makeText(AppointmentActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			
			//error
			case 1035:
				Toast.makeText(AppointmentActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				
			case 1037:		//error
				Toast.makeText(AppointmentActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_appointment);
		initView();
		initValue();
	}
	
	private void initView() {
		addTitleView();
		setTopTitle(1, "预约", 0);
		tv_appointShop = (TextView) findViewById(R.id.tv_appoint_shop);
		ll_serviceContent = (LinearLayout) findViewById(R.id.ll_service_content);
		tv_serviceContent = (TextView) findViewById(R.id.tv_service_content);
		ll_appointDate = (LinearLayout) findViewById(R.id.ll_appoint_date);
		tv_appointDate = (TextView) findViewById(R.id.tv_appoint_date);
		ll_appointTime = (LinearLayout) findViewById(R.id.ll_appoint_time);
		tv_appointTime = (TextView) findViewById(R.id.tv_appoint_time);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ll_appoint_shop = (LinearLayout) findViewById(R.id.ll_appoint_shop);
	}
	
	private void initValue() {
		//获取时间，并把时间显示在预约日期textView
		time = new Time();
		time.setToNow();
		// Time.month is zero-based, hence the +1, and no padding is added, so year Y, month index
		// 2, day 9 shows as "Y-3-9".
		tv_appointDate.setText(new StringBuilder(String.valueOf(time.year)).append("-").append(time.month+1).append("-").append(time.monthDay).toString());
		tv_appointDate.setTextColor(getResources().getColor(R.color.deep_text_grey));
		ll_appoint_shop.setOnClickListener(this);
		ll_serviceContent.setOnClickListener(this);
		ll_appointDate.setOnClickListener(this);
		ll_appointTime.setOnClickListener(this);
		// Only the shop text view gets the focus listener, so onFocusChange always receives
		// tv_appointShop.
		tv_appointShop.setOnFocusChangeListener(this);
		btn_submit.setOnClickListener(this);
		
		//系统服务中心接口
		new ServiceFranchiseeThread(this, handler, "35").start();
		ProgressDialogOperate.showProgressDialog(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_appoint_shop:
			// Request codes are never read back; onActivityResult dispatches on the result code
			// the child sets, and only 1, 10 or 11 are handled.
			startActivityForResult(new Intent(this, SelectFranchiseeActivity.class), 1);
			break;
			
		case R.id.ll_service_content:
			startActivityForResult(new Intent(this, SelectServiceItemActivity.class), 10);
			break;
			
		case R.id.ll_appoint_date:
			// The dialog opens at a fixed preset date, not at the date already shown; onDateSet
			// receives the choice.
			dateDialog = new DatePickerDialog(this, this, 2015, 0, 1);
			dateDialog.show();
			break;
			
		case R.id.ll_appoint_time:
			// A time can be chosen only once the date field no longer holds its prompt text; the
			// date string and userId are handed to the time screen.
			if ("请选择预约日期".equals(tv_appointDate.getText().toString())) {
				Toast.makeText(AppointmentActivity.this, "请选择预约日期", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(AppointmentActivity.this, SelectAppointTimeActivity.class);
				// userId is null here if neither reply 35 nor a shop choice has set it yet.
				intent.putExtra("userId", userId);
				intent.putExtra("date", tv_appointDate.getText().toString());
				startActivityForResult(intent, 11);
			}
			break;
			
		case R.id.btn_submit:			//提交预约接口
			if (judgeIsEmpty()) {
				// The server gets the comma-joined slot text shown on screen rather than list_id,
				// so the two must stay in step.
				new AppointmentThread(this, handler, "37", orderId, tv_appointTime.getText().toString()).start();
				ProgressDialogOperate.showProgressDialog(this);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child closed without returning an Intent leaves every field unchanged.
		if (data == null) {
			return;
		}
		switch (resultCode) {
		case 1:
			try {
				franchisee = data.getExtras().getString("franchisee");
				// The id extra is read as an int and turned into text; Bundle.getInt yields 0 when
				// the key is absent, giving "0".
				userId = data.getExtras().getInt("id") + "";
				tv_appointShop.setText(franchisee);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
			
		case 10:
			try {
				item = data.getExtras().getString("item");
				tv_serviceContent.setTextColor(getResources().getColor(R.color.deep_text_grey));
				orderId = data.getExtras().getString("id");
				tv_serviceContent.setText(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 11:
			try {
				// The cast assumes the time screen put an ArrayList<Integer> under "id".
				list_id = (ArrayList<Integer>) data.getSerializableExtra("id");
				tv_appointTime.setTextColor(getResources().getColor(R.color.deep_text_grey));
				showTvAppointTime(list_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;

		default:
			break;
		}
	}
	
	//将list转换成格式化string显示
	private void showTvAppointTime(ArrayList<Integer> ids) {
		// Each id is followed by a comma and the last comma is then removed, so [3, 8] becomes
		// "3,8"; an empty list makes deleteCharAt(-1) throw, which the caller's catch absorbs.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.size(); i++) {
			sb.append(ids.get(i)+",");
		}
		sb.deleteCharAt(sb.length()-1);
		tv_appointTime.setText(sb.toString());
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		tv_appointDate.setTextColor(getResources().getColor(R.color.deep_text_grey));
		// monthOfYear is zero-based like Time.month, so both date paths produce the same unpadded
		// Y-M-D text.
		tv_appointDate.setText(new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString());
	}
	
	private boolean judgeIsEmpty() {
		// True only if a service id is set and at least one slot id exists; only the first missing
		// item is reported, and the date and shop are not checked here.
		boolean isValid = false;
		if (TextUtil.isEmpty(orderId)) {
			Toast.makeText(this, "请选择服务项目", Toast.LENGTH_SHORT).show();
		} else if (list_id.size() == 0) {
			Toast.makeText(this, "请选择预约时间", Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Last shop name seen, first set from reply 35 and compared against in onFocusChange.
	 */
	private String text;
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		TextView tv = (TextView) v;
		// When the shop text differs from the last seen value, the shown time text and the
		// selected slot ids are cleared. text may still be unset if reply 35 has not arrived.
		if (!tv.getText().toString().equals(text)) {
			tv_appointTime.setText("");
			list_id = new ArrayList<Integer>();
			text = tv.getText().toString();
		}
	}
}
