/*
 * Shows a management menu of eight entries; seven open their own screens directly, while the
 * withdraw entry first checks a stored profile flag. initView calls addTitleView and finds the
 * layouts, then initValue sets the title and registers this activity as the click listener, which
 * compiles because PublicActivity implements View.OnClickListener. onClick hands every click to
 * PublicActivity before matching the menu ids.
 */
package com.sybetia.zhongrentong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;
import com.sybetia.zhongrentong.view.OrganizingDataDialog;

/**
 * 我的管理界面
 * 
 * 
 */
public class ManageActivity extends PublicActivity {

	private LinearLayout ll_shopping, ll_bonus, ll_personal_expense_record,
			ll_team_expense_record, ll_withdraw, ll_withdraw_record,
			ll_fingerprint, ll_subscribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// addTitleView is inherited from PublicActivity and runs after setContentView but before
		// setTopTitle is called in initValue.
		addTitleView();
		ll_shopping = (LinearLayout) findViewById(R.id.ll_shopping);
		ll_bonus = (LinearLayout) findViewById(R.id.ll_bonus);
		ll_personal_expense_record = (LinearLayout) findViewById(R.id.ll_personal_expense_record);
		ll_team_expense_record = (LinearLayout) findViewById(R.id.ll_team_expense_record);
		ll_withdraw = (LinearLayout) findViewById(R.id.ll_withdraw);
		ll_withdraw_record = (LinearLayout) findViewById(R.id.ll_withdraw_record);
		ll_fingerprint = (LinearLayout) findViewById(R.id.ll_fingerprint);
		ll_subscribe = (LinearLayout) findViewById(R.id.ll_subscribe);
	}

	/***
	 * 按钮点击方法
	 */
	private void initValue() {
		setTopTitle(1, "我的管理", 0);

		ll_shopping.setOnClickListener(this);
		ll_bonus.setOnClickListener(this);
		ll_personal_expense_record.setOnClickListener(this);
		ll_team_expense_record.setOnClickListener(this);
		ll_withdraw.setOnClickListener(this);
		ll_withdraw_record.setOnClickListener(this);
		ll_fingerprint.setOnClickListener(this);
		ll_subscribe.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Calling super first lets PublicActivity handle the click. Ids not listed below reach
		// default and do nothing more here.
		super.onClick(view);
		switch (view.getId()) {
		// 指纹解说
		case R.id.ll_shopping:
			startActivity(new Intent(ManageActivity.this,
					ExplainActivity.class));
			break;
		// 个人消费记录
		case R.id.ll_personal_expense_record:
			startActivity(new Intent(ManageActivity.this,
					PersonalExpenseRecordActivity.class));
			break;
		// 团队消费记录
		case R.id.ll_team_expense_record:
			startActivity(new Intent(ManageActivity.this,
					TeamExpenseRecordActivity.class));
			break;
		// 预约 记录
		case R.id.ll_subscribe:
			startActivity(new Intent(ManageActivity.this,
					AppointmentRecordActivity.class));
			break;
		// 指纹管理
		case R.id.ll_fingerprint:
			startActivity(new Intent(ManageActivity.this,
					FingerprintManageActivity.class));
			break;
		// 消费积分提现
		case R.id.ll_withdraw:
			remindOrganizingData();
			break;
		// 提现申请记录
		case R.id.ll_withdraw_record:
			startActivity(new Intent(ManageActivity.this,
					WithdrawApplyRecordActivity.class));
			break;
		// 返利积分返利细则
		case R.id.ll_bonus:
			startActivity(new Intent(ManageActivity.this,
					BonusDetailsActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 判断整理资料弹框显示
	 */
	private void remindOrganizingData() {
		boolean isOrganizingData = SharedPreferencesHelper.getInstance(
				ManageActivity.this).getBooleanValue("isOrganizingData");
		// Unlike the MainActivity version, a true flag goes straight to
		// ExpenseScoreWithdrawActivity. A false flag shows the dialog instead, whose confirm opens
		// PersonalDataActivity and whose cancel does nothing, so withdrawal opens only once the
		// flag is true.
		if (!isOrganizingData) {
			new OrganizingDataDialog(ManageActivity.this,
					new OrganizingDataDialog.ClickListener() {
						public void cancelClick() {

						}

						public void confirmClick() {
							startActivity(new Intent(ManageActivity.this,
									PersonalDataActivity.class));
						}
					}).show();
		} else {
			startActivity(new Intent(ManageActivity.this,
					ExpenseScoreWithdrawActivity.class));
		}
	}
}
