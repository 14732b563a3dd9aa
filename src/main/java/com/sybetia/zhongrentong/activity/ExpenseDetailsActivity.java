/*
 * Loads one order by the "orderId" string extra and fills thirteen text views from the first
 * element of the reply's OrderInfo array. initValue starts OrderDetailsThread with handler and
 * shows the progress dialog. handler dismisses the dialog on every message, shows the text carried
 * by what 1016, and parses the JSON carried by what 16.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.OrderDetailsThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 消费详情
 */

public class ExpenseDetailsActivity extends PublicActivity{
	private TextView tv_orderNO, tv_userTelephone, tv_userName,tv_belongTo, tv_serviceAddress, tv_area,
					tv_expenseProduct, tv_expenseAmount, tv_payMethod, tv_checkTime, tv_checkIn, tv_status, tv_remarks;
	private Intent intent;
	private String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_expense_details);
		initView();
		initValue();
	}

	/**
	 * @description 初始化控件
	 */
	private void initView() {
		addTitleView();
		setTopTitle(1, "消费详情", 0);
		tv_orderNO=(TextView) findViewById(R.id.tv_order_no);
		tv_userTelephone=(TextView) findViewById(R.id.tv_user_telephone);
		tv_userName=(TextView) findViewById(R.id.tv_user_name);
		tv_belongTo=(TextView) findViewById(R.id.tv_belong_to);
		tv_serviceAddress=(TextView) findViewById(R.id.tv_service_address);
		tv_area=(TextView) findViewById(R.id.tv_area);
		tv_expenseProduct=(TextView) findViewById(R.id.tv_expense_product);
		tv_expenseAmount=(TextView) findViewById(R.id.tv_expense_amount);
		tv_payMethod=(TextView) findViewById(R.id.tv_pay_method);
		tv_checkTime=(TextView) findViewById(R.id.tv_check_time);
		tv_checkIn=(TextView) findViewById(R.id.tv_check_in);
		tv_status=(TextView) findViewById(R.id.tv_status);
		tv_remarks=(TextView) findViewById(R.id.tv_remarks);
	}

	/**
	 * @description 初始化值
	 */
	private void initValue() {
		intent=getIntent();
		// getStringExtra returns null when the extra is absent, and that value is passed to the
		// thread unchanged.
		orderId=intent.getStringExtra("orderId");
		// 请求后台数据
		new OrderDetailsThread(this, handler, "20", orderId).start();
		// 显示请求框
		ProgressDialogOperate.showProgressDialog(this);

	}
	
	/**
	 * 说明：处理UI更新
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 1016:
				Toast.makeText(ExpenseDetailsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			case 16:
				try {
					// Expected reply shape: returns.result, returns.msg and returns.OrderInfo.
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if("1".equals(result)){
						JSONArray jsons = jsonObj1.getJSONArray("OrderInfo");
						// All values come from element 0. Views are filled in order, so a missing
						// key stops partway through and leaves the earlier views set.
						tv_orderNO.setText(jsons.optJSONObject(0).getString("Order_ID"));
						tv_userTelephone.setText(jsons.optJSONObject(0).getString("Order_UserAccount"));
						tv_userName.setText(jsons.optJSONObject(0).getString("Order_UserName"));
						tv_belongTo.setText(jsons.optJSONObject(0).getString("Order_ProxyUserName"));
						tv_serviceAddress.setText(jsons.optJSONObject(0).getString("Order_UserAddress"));
						// The area is shown as province, city and county joined with "-".
						tv_area.setText(jsons.optJSONObject(0).getString("Order_province")+"-"
										+jsons.optJSONObject(0).getString("Order_city")+"-"
										+jsons.optJSONObject(0).getString("Order_county"));
						tv_expenseProduct.setText(jsons.optJSONObject(0).getString("Order_ProductName"));
						tv_expenseAmount.setText(jsons.optJSONObject(0).getString("Order_Amount"));
						// Payment method comes from TypeName, and status below comes from
						// StatusName.
						tv_payMethod.setText(jsons.optJSONObject(0).getString("TypeName"));
						tv_checkTime.setText(jsons.optJSONObject(0).getString("Order_InputTime"));
						tv_status.setText(jsons.optJSONObject(0).getString("StatusName"));
						tv_remarks.setText(jsons.optJSONObject(0).getString("Order_Remark"));
						// The check-in view shows the Order_Operator field.
						tv_checkIn.setText(jsons.optJSONObject(0).getString("Order_Operator"));
						
					}else{
						// Any result other than "1" shows the server's msg.
						Toast.makeText(ExpenseDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					// Failures are logged and a toast is shown.
					System.out.println("Jsons parse error !");  
					Toast.makeText(ExpenseDetailsActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
	                e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};}
