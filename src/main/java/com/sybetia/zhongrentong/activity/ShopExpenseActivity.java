/*
 * Collects a shopping order from a member form, checks it, and sends it on a ShoppingThread whose
 * reply comes back through the handler. The pay method and the product are chosen in separate
 * picker screens started for a result. Their ids are kept in typeId and productId and posted as
 * strings along with the form text. When a reply's result is "1", the returned order id is handed
 * to WebActivity and this screen finishes.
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
import com.sybetia.zhongrentong.thread.ShoppingThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;

import org.json.JSONObject;

import pingan.bank.apps.test.payweb.WebActivity;

public class ShopExpenseActivity extends PublicActivity {
	private EditText et_expenseUser,et_userTelephone,et_quantity,et_loginPassword,et_remark;
	private LinearLayout ll_payMethod,ll_product;
	private TextView tv_payMethod,tv_orderTime,tv_product;
	private Button btn_submit;

	private Time time;
	/**
	 * Both ids stay 0 until a picker returns, and getIntExtra falls back to 0 when the returned
	 * data has no "id" extra.
	 */
	private int productId, typeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_shop_expense);
		initView();
		// The restored values are written before initValue, which overwrites both fields whenever
		// MainActivity has an instance, so the saved text survives only when it has none.
		if(savedInstanceState!=null){
			et_expenseUser.setText(savedInstanceState.getString("name"));
			et_userTelephone.setText(savedInstanceState.getString("account"));
		}
		initValue();
	}
	
	private  void initView(){
		addTitleView();
		setTopTitle(1, "购物消费", 0);
		et_expenseUser=(EditText) findViewById(R.id.et_expense_user);
		et_userTelephone=(EditText) findViewById(R.id.et_user_telephone);
		ll_payMethod=(LinearLayout) findViewById(R.id.ll_pay_method);
		tv_payMethod=(TextView) findViewById(R.id.tv_pay_method);
		tv_orderTime=(TextView) findViewById(R.id.tv_order_time);
		ll_product=(LinearLayout) findViewById(R.id.ll_product);
		tv_product=(TextView) findViewById(R.id.tv_product);
		et_quantity=(EditText) findViewById(R.id.et_quantity);
		et_loginPassword=(EditText) findViewById(R.id.et_login_password);
		et_remark=(EditText) findViewById(R.id.et_remark);
		btn_submit=(Button) findViewById(R.id.btn_submit);
	}
	
	private void initValue(){
		ll_payMethod.setOnClickListener(this);
		ll_product.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		time = new Time();
		time.setToNow();
		// Time.month is zero-based, hence the +1. The parts are not zero-padded, so the fifth of
		// January shows as year-1-5.
		tv_orderTime.setText(time.year+"-"+(time.month+1)+"-"+time.monthDay);
		try{
			if(MainActivity.getInstance()!=null){
				et_expenseUser.setText(MainActivity.getInstance().name);
				et_userTelephone.setText(MainActivity.getInstance().account);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("name", et_expenseUser.getText().toString());
		outState.putString("account", et_userTelephone.getText().toString());
	}
	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_submit:
				if(judgeIsEmpty()){
					// The request runs on its own thread. The progress dialog shown next is
					// dismissed by the handler on whatever message comes back.
					new ShoppingThread(this, handler, "18", productId+"", et_quantity.getText().toString(), et_remark.getText().toString(), typeId+"", et_loginPassword.getText().toString()).start();
					ProgressDialogOperate.showProgressDialog(this);
				}
			break;
			case R.id.ll_pay_method:
				Intent intent=new Intent(ShopExpenseActivity.this, SelectPayTypeActivity.class);
				startActivityForResult(intent, 4);
			break;
			case R.id.ll_product:
				Intent intent2=new Intent(ShopExpenseActivity.this, SelectProductActivity.class);
				startActivityForResult(intent2, 5);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branches on resultCode rather than requestCode, so the case taken depends on the
		// code the finished picker sets, not on which row was tapped.
		switch (resultCode) {
			case 4:
				if(data!=null){
					try{
						tv_payMethod.setText(data.getStringExtra("type"));
						typeId=data.getIntExtra("id", 0);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			break;
			case 5:
				if(data!=null){
					try{
						tv_product.setText(data.getStringExtra("name"));
						productId=data.getIntExtra("id", 0);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			break;
		}
	}

	/**
	 * Receives the ShoppingThread reply on the main thread. A what of 14 carries a JSON string
	 * whose "returns" object holds result, msg and, on success, order_id. A what of 1014 carries
	 * text that is shown as a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
				case 14:
					try{
						JSONObject jsonObj=new JSONObject((String)msg.obj).getJSONObject("returns");
						String result=jsonObj.getString("result");
						String message=jsonObj.getString("msg");
						// Only result "1" opens the payment page and closes this one; the server's
						// msg is toasted in both cases.
						if("1".equals(result)){
							Intent it=new Intent();
							it.setClass(ShopExpenseActivity.this, WebActivity.class);
							it.putExtra("order_id", jsonObj.getString("order_id"));
							startActivity(it);
							finish();
						}
						Toast.makeText(ShopExpenseActivity.this, message, Toast.LENGTH_SHORT).show();
					}catch(Exception e){
			    		System.out.println("Jsons parse error !");
			    		e.printStackTrace();
			    	}
				break;
				case 1014:
					Toast.makeText(ShopExpenseActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Checks the fields in form order, toasts only the first empty one, and returns true only when
	 * all six hold text. The pay method and product are judged by the labels that the pickers fill
	 * in.
	 */
	private boolean judgeIsEmpty(){
		boolean flag=false;
		if(TextUtil.isEmpty(et_expenseUser.getText().toString())){
			Toast.makeText(ShopExpenseActivity.this, "消费会员不能为空", Toast.LENGTH_SHORT).show();
		}else{
			if(TextUtil.isEmpty(et_userTelephone.getText().toString())){
				Toast.makeText(ShopExpenseActivity.this, "会员手机号不能为空", Toast.LENGTH_SHORT).show();
			}else{
				if(TextUtil.isEmpty(tv_payMethod.getText().toString())){
					Toast.makeText(ShopExpenseActivity.this, "支付方式不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(TextUtil.isEmpty(tv_product.getText().toString())){
						Toast.makeText(ShopExpenseActivity.this, "产品不能为空", Toast.LENGTH_SHORT).show();
					}else{
						if(TextUtil.isEmpty(et_quantity.getText().toString())){
							Toast.makeText(ShopExpenseActivity.this, "数量不能为空", Toast.LENGTH_SHORT).show();
						}else{
							if(TextUtil.isEmpty(et_loginPassword.getText().toString())){
								Toast.makeText(ShopExpenseActivity.this, "登录密码不能为空", Toast.LENGTH_SHORT).show();
							}else{
								flag=true;
							}
						}
					}
				}
			}
		}
		return flag;
	}
}
