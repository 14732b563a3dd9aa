/*
 * Collects and submits a purchase order. The buyer's name and phone are prefilled from
 * MainActivity. Payment type, product and franchisee are picked in separate activities, and their
 * results set the ids typeId, productId and userId. Once product and franchisee are both chosen,
 * each onResume fetches the discount text. The submit button validates the form and sends the
 * order on a background thread, and a successful reply opens WebActivity with the order id and
 * closes this screen.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.FavorableThread;
import com.sybetia.zhongrentong.thread.ProposedShoppingThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;

import org.json.JSONObject;

import pingan.bank.apps.test.payweb.WebActivity;

public class ProposedShopExpenseActivity extends PublicActivity {

	private EditText et_expenseUser;
	private EditText et_userTelephone;
	private LinearLayout ll_payMethod;
	private TextView tv_payMethod;
	private TextView tv_orderTime;
	private LinearLayout ll_product;
	private TextView tv_product;
	private EditText et_quantity;
	private EditText et_loginPassword;
	private TextView tv_franchisee;
	private EditText et_remark;
	private Button btn_submit;
	private TextView tv_favorable;
	private Time time;
	private LinearLayout ll_franchisee;
	/**
	 * Ids returned by the pickers; each is 0 until its picker returns, or when the result carries
	 * no id.
	 */
	private int typeId;
	private int productId;
	private int userId;
	
	/**
	 * Every reply first closes the progress dialog; 46 and 1046 answer the order, and 45 and 1045
	 * answer the discount request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 46:
				try {
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					// On result "1" the payment page opens with the order id and this activity
					// finishes; the msg text is shown for either outcome.
					if ("1".equals(result)) {
						Intent it = new Intent();
						it.setClass(ProposedShopExpenseActivity.this, WebActivity.class);
						it.putExtra("order_id", jsonObj1.getString("order_id"));
						startActivity(it);
						finish();
					}
					Toast.makeText(ProposedShopExpenseActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					// The order may have been placed even though its reply could not be read, so
					// the user is sent to check the order status.
					Toast.makeText(ProposedShopExpenseActivity.this, "订单结果无法识别，请查询订单状态", Toast.LENGTH_SHORT).show();
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 1046:
				Toast.makeText(ProposedShopExpenseActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 45:
				try {
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						// Only the Content of the first DiscountInfo entry is shown.
						tv_favorable.setText(jsonObj1.getJSONArray("DiscountInfo").getJSONObject(0).getString("Content"));
					}else{
						Toast.makeText(ProposedShopExpenseActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 1045:
				Toast.makeText(ProposedShopExpenseActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_proposed_shop_expense);
		initView();
		// Restores the typed name and phone, but initValue runs next and overwrites both whenever
		// MainActivity.getInstance() is non-null.
		if(savedInstanceState!=null){
			et_expenseUser.setText(savedInstanceState.getString("name"));
			et_userTelephone.setText(savedInstanceState.getString("account"));
		}
		initValue();
	}

	private void initView() {
		addTitleView();
		setTopTitle(1, "拟建店购物", 0);
		et_expenseUser = (EditText) findViewById(R.id.et_expense_user);
		et_userTelephone = (EditText) findViewById(R.id.et_user_telephone);
		ll_payMethod = (LinearLayout) findViewById(R.id.ll_pay_method);
		ll_franchisee = (LinearLayout) findViewById(R.id.ll_franchisee);
		tv_payMethod = (TextView) findViewById(R.id.tv_pay_method);
		tv_orderTime = (TextView) findViewById(R.id.tv_order_time);
		ll_product = (LinearLayout) findViewById(R.id.ll_product);
		tv_product = (TextView) findViewById(R.id.tv_proposed_product);
		et_quantity = (EditText) findViewById(R.id.et_quantity);
		et_loginPassword = (EditText) findViewById(R.id.et_login_password);
		tv_franchisee = (TextView) findViewById(R.id.tv_proposed_franchisee);
		et_remark = (EditText) findViewById(R.id.et_remark);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_favorable = (TextView) findViewById(R.id.tv_favorable);

	}

	private void initValue() {
		ll_payMethod.setOnClickListener(this);
		ll_franchisee.setOnClickListener(this);
		ll_product.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		time = new Time();
		time.setToNow();
		// Time.month counts from 0, hence the +1. Month and day are not zero-padded, so month 2
		// and day 5 give "-3-5".
		tv_orderTime.setText(time.year + "-" + (time.month+1) + "-" + time.monthDay);
		try {
			// Any exception while reading MainActivity's fields is printed, and the two fields
			// keep their current text.
			if(MainActivity.getInstance()!=null){
				et_expenseUser.setText(MainActivity.getInstance().name);
				et_userTelephone.setText(MainActivity.getInstance().account);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("name", et_expenseUser.getText().toString());
		outState.putString("account", et_userTelephone.getText().toString());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from each picker, so the discount is fetched
		// again after any selection once product and franchisee are both set; the reply comes back
		// as 45 or 1045.
		if(!TextUtil.isEmpty(tv_franchisee.getText().toString()) && !TextUtil.isEmpty(tv_product.getText().toString())){
			// The ids are sent as decimal strings, e.g. userId 12 becomes "12".
			FavorableThread thread = new FavorableThread(this, handler, "49", new StringBuilder(String.valueOf(userId)).toString(),
					new StringBuilder(String.valueOf(productId)).toString());
			thread.start();
			ProgressDialogOperate.showProgressDialog(ProposedShopExpenseActivity.this);
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_pay_method:
			Intent it1 = new Intent(this, SelectPayTypeActivity.class);
			// Request codes 4, 50 and 51 equal the result codes that onActivityResult switches on.
			startActivityForResult(it1, 4);
			break;
		case R.id.ll_product:
			Intent it2 = new Intent(this, SelectProposeProductActivity.class);
			startActivityForResult(it2, 50);
			break;
		case R.id.ll_franchisee:
			Intent it3 = new Intent(this, SelectProposedFranchiseeActivity.class);
			startActivityForResult(it3, 51);
			break;
		case R.id.btn_submit:
			// Sends only when every required field is filled; the remark may be empty. The reply
			// comes back as 46 or 1046.
			if (judgeIsEmpty()) {
				ProposedShoppingThread thread = new ProposedShoppingThread(this, handler, "18",
						new StringBuilder(String.valueOf(userId)).toString(), new StringBuilder(String.valueOf(productId))
								.toString(), et_quantity.getText().toString(), et_remark.getText().toString(),
						new StringBuilder(String.valueOf(typeId)).toString(), et_loginPassword.getText().toString());
				thread.start();
				ProgressDialogOperate.showProgressDialog(ProposedShopExpenseActivity.this);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode, so a picker must set 4, 50 or 51 as its result
		// code for its field to be filled; any other code is ignored.
		switch (resultCode) {
		case 4:
			if (data != null) {
				try {
					tv_payMethod.setText(data.getStringExtra("type"));
					typeId = data.getIntExtra("id", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 50:
			if (data != null) {
				try {
					tv_product.setText(data.getStringExtra("name"));
					productId = data.getIntExtra("id", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 51:
			if (data != null) {
				try {
					tv_franchisee.setText(data.getStringExtra("franchisee"));
					userId = data.getIntExtra("id", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		}
	}

	/**
	 * Checks the fields in screen order and stops at the first empty one with its own toast;
	 * returns true only when all seven are filled.
	 */
	private boolean judgeIsEmpty() {
		if (TextUtil.isEmpty(et_expenseUser.getText().toString())) {
			Toast.makeText(ProposedShopExpenseActivity.this, "消费会员不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtil.isEmpty(et_userTelephone.getText().toString())) {
			Toast.makeText(ProposedShopExpenseActivity.this, "会员手机号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtil.isEmpty(tv_payMethod.getText().toString())) {
			Toast.makeText(ProposedShopExpenseActivity.this, "支付方式不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtil.isEmpty(tv_franchisee.getText().toString())) {
			Toast.makeText(ProposedShopExpenseActivity.this, "拟建店不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtil.isEmpty(tv_product.getText().toString())) {
			Toast.makeText(ProposedShopExpenseActivity.this, "拟建产品不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtil.isEmpty(et_quantity.getText().toString())) {
			Toast.makeText(ProposedShopExpenseActivity.this, "数量不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtil.isEmpty(et_loginPassword.getText().toString())) {
			Toast.makeText(ProposedShopExpenseActivity.this, "登录密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

}
