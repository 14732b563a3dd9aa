/*
 * Lets the user withdraw consumption points to a bank account. On creation a
 * WithdrawInformationThread is started and its reply arrives in handler as message 21, which fills
 * the balance, fee and bank fields and stores poundage, province, city and county in fields.
 * Leaving or entering the amount field recomputes the real amount from poundage. Submitting checks
 * the form with judgeIsEmpty, then starts a WithdrawThread with the stored address fields; its
 * reply arrives as message 22. poundage and the address fields stay null until message 21
 * succeeds.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.WithdrawInformationThread;
import com.sybetia.zhongrentong.thread.WithdrawThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消费积分提现
 */
public class ExpenseScoreWithdrawActivity extends PublicActivity implements
		View.OnFocusChangeListener {

	private Button btn_submit;// 提交
	private TextView tv_canWithdrawAmount;// 可提现金额
	private EditText et_withdrawAmount;// 提现金额
	private TextView tv_realAmount;// 实际金额
	private EditText et_loginPassword;// 登录密码
	private EditText et_bankAccount;// 银行账号
	private EditText et_bankName;// 开户行
	private EditText et_bankAccountName;// 开户名
	private EditText et_account_bank;// 开户网点
	private TextView tv_poundage;// 手续费
	/**
	 * Fee percentage as text, set only from a successful info reply; realAmount returns an empty
	 * string while it is null.
	 */
	private String poundage;// 手续费
	/**
	 * province, city and county are filled from the info reply and sent on submit without being
	 * shown in any view.
	 */
	private String province;// 省份
	private String city;// 城市
	private String county;// 县

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_expense_score_withdraw);
		initView();
		initValue();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 加载头布局
		addTitleView();

		// 标题
		setTopTitle(1, "消费积分提现", 0);

		// 查找加载控件
		tv_canWithdrawAmount = (TextView) findViewById(R.id.tv_can_withdraw_amount);
		et_withdrawAmount = (EditText) findViewById(R.id.et_withdraw_amount);
		tv_realAmount = (TextView) findViewById(R.id.tv_real_amount);
		et_loginPassword = (EditText) findViewById(R.id.et_login_password);
		et_bankAccount = (EditText) findViewById(R.id.et_bank_account);
		et_bankName = (EditText) findViewById(R.id.et_bank_name);
		et_bankAccountName = (EditText) findViewById(R.id.et_bank_account_name);
		et_account_bank = (EditText) findViewById(R.id.et_account_bank);
		tv_poundage = (TextView) findViewById(R.id.tv_poundage);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	/**
	 * 赋值控件
	 */
	private void initValue() {
		// 监听控件
		btn_submit.setOnClickListener(this);
		// Focus changes on the amount field drive the real-amount preview, since there is no text
		// watcher.
		et_withdrawAmount.setOnFocusChangeListener(this);

		// 提现信息初始化
		new WithdrawInformationThread(this, handler, "24")
				.start();
		// 进度条显示
		ProgressDialogOperate.showProgressDialog(this);

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every message, including codes that no case
			// handles.
			super.handleMessage(msg);
			// 进度条取消
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			// 提现信息初始化
			case 21:
				try {
					// Replies are JSON whose "returns" object carries "result" and "msg"; a
					// missing key throws and lands in the catch below.
					JSONObject jsonObj = new JSONObject((String) msg.obj)
							.getJSONObject("returns");
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("msg");

					// Only result "1" counts as success; any other value just shows the server's
					// msg.
					if ("1".equals(result)) {
						JSONArray jsons = jsonObj.getJSONArray("BaseInfo");
						// Every field comes from the first element of BaseInfo; an empty array
						// makes optJSONObject return null, and the resulting exception is caught
						// below.
						tv_canWithdrawAmount.setText(jsons.optJSONObject(0)
								.getString("EMoney"));
						poundage = jsons.optJSONObject(0).getString("Koxiang");// 手续费
						// For example, Koxiang "2", MinCash "100" and MaxCash "5000" show as
						// "2%手续费  最低提现100 最高提现5000".
						tv_poundage
								.setText(jsons.optJSONObject(0).getString(
										"Koxiang")
										+ "%手续费  "
										+ "最低提现"
										+ jsons.optJSONObject(0).getString(
												"MinCash")
										+ " 最高提现"
										+ jsons.optJSONObject(0).getString(
												"MaxCash"));
						et_bankName.setText(jsons.optJSONObject(0).getString(
								"Bank"));
						// 账号开号行
						et_account_bank.setText(jsons.optJSONObject(0)
								.getString("Bank2"));
						// 银行账号
						et_bankAccount.setText(jsons.optJSONObject(0)
								.getString("BankAccount"));
						// 银行开户名
						et_bankAccountName.setText(jsons.optJSONObject(0)
								.getString("BankAccountName"));
						// 地址（省）
						province = jsons.optJSONObject(0)
								.getString("province");
						// 地址（市）
						city = jsons.optJSONObject(0).getString("city");
						// 地址（县）
						county = jsons.optJSONObject(0).getString("County");

					} else {
						Toast.makeText(ExpenseScoreWithdrawActivity.this,
								message, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					// Unlike the submit reply, a failed info parse tells the user.
					Toast.makeText(ExpenseScoreWithdrawActivity.this,
							"提现信息获取失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			// 提现
			case 22:
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj)
							.getJSONObject("returns");
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("msg");

					if ("1".equals(result)) {
						// On success the screen closes, and the toast below still shows the server
						// message.
						finish();
					}
					Toast.makeText(ExpenseScoreWithdrawActivity.this, message,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					// A parse failure of the submit reply only logs and gives the user no
					// feedback.
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			// Codes 1021 and 1022 carry a ready-made error text in msg.obj, shown as is.
			case 1021:
				Toast.makeText(ExpenseScoreWithdrawActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1022:
				Toast.makeText(ExpenseScoreWithdrawActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 提交
		case R.id.btn_submit:
			// Nothing is sent unless every required field is filled; judgeIsEmpty has already
			// shown the reason otherwise.
			if (judgeIsEmpty()) {
				// The argument after the amount is always an empty string, and the account-name
				// field is validated but not passed.
				new WithdrawThread(this, handler, "25",
						et_withdrawAmount.getText().toString(), "",
						et_loginPassword.getText().toString(), province, city,
						county, et_bankName.getText().toString(),
						et_account_bank.getText().toString(), et_bankAccount
								.getText().toString()).start();
				// 进度条显示
				ProgressDialogOperate.showProgressDialog(this);
			}
			break;
		}
	}

	/**
	 * 计算实际金额
	 */
	private String realAmount(String withdrawAmount, String poundage) {
		// The real amount is the requested amount less the percentage fee, e.g. amount "100" and
		// poundage "2" give 100 - 100*2/100 = 98.0, returned as "98.0".
		double withdrawAmount_num;
		double poundage_num;
		// 手续费尚未获取
		if (poundage == null) {
			return "";
		}
		try {
			withdrawAmount_num = Double.parseDouble(withdrawAmount);// 提现金额
			poundage_num = Double.parseDouble(poundage);// 手续费
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// A non-numeric amount, such as an empty field, yields an empty result instead of a
			// number.
			return "";
		}
		double realAmount_num = withdrawAmount_num - withdrawAmount_num
				* poundage_num / 100;
		String realAmount = String.valueOf(realAmount_num);
		return realAmount + "";
	}

	/**
	 * hasFocus is ignored, so the value is recomputed both when the field gains and when it loses
	 * focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// 焦点变化时计算实际金额
		tv_realAmount.setText(realAmount(et_withdrawAmount.getText().toString(), poundage));
	}

	/**
	 * 判断是否为空
	 */
	private boolean judgeIsEmpty() {
		// 提现金额
		if (TextUtil.isEmpty(et_withdrawAmount.getText().toString())) {
			// Fields are checked in a fixed order, and only the first empty one is reported.
			Toast.makeText(this, "提现现金不能为空", Toast.LENGTH_SHORT).show();
			return false;
			// 登录密码
		} else if (TextUtil.isEmpty(et_loginPassword.getText().toString())) {
			Toast.makeText(this, "登录密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
			// 银行账户
		} else if (TextUtil.isEmpty(et_bankAccount.getText().toString())) {
			Toast.makeText(this, "银行账号不能为空", Toast.LENGTH_SHORT).show();
			return false;
			// 开户行名
		} else if (TextUtil.isEmpty(et_bankName.getText().toString())) {
			Toast.makeText(this, "开户行不能为空", Toast.LENGTH_SHORT).show();
			return false;
			// 开户名
		} else if (TextUtil.isEmpty(et_bankAccountName.getText().toString())) {
			Toast.makeText(this, "开户名不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

}
