/*
 * Shows a member's personal details in three tabs and handles logout. On creation it lays out the
 * tab bar, starts a background request and shows a progress dialog. The reply comes back to the
 * handler, which fills the public string fields from the JSON and then shows the first tab. Each
 * tab click moves the underline with an animation, recolors the labels and swaps fragments through
 * showFragment, while the field i remembers which tab is current. The exit button starts a second
 * background request, and both its reply and its failure close the app through GSApplication.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.fragment.BasicFragment;
import com.sybetia.zhongrentong.fragment.NetworkFragment;
import com.sybetia.zhongrentong.fragment.OtherFragment;
import com.sybetia.zhongrentong.thread.ExitThread;
import com.sybetia.zhongrentong.thread.GetInformationThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;

import org.json.JSONObject;

public class PersonalInformationActivity extends FragmentActivity implements View.OnClickListener {

	private RelativeLayout rl_left;
	private TextView tv_title;
	private TextView tv_line;

	private FragmentManager fragmentManager;

	private RelativeLayout rl_network;
	private RelativeLayout rl_basic;
	private RelativeLayout rl_other;
	private Button bn_exit;
	private TextView tv_network;
	private TextView tv_other;
	private TextView tv_basic;
	/**
	 * Current tab: 1, 2 or 3 for the network, basic and other tabs. onClick reads it to pick the
	 * underline animation and sets it after every tab click.
	 */
	private int i = 1;// 判断页面位置

	private BasicFragment basicFragment;
	private NetworkFragment networkFragment;
	private OtherFragment otherFragment;
	private Animation anim;

	/**
	 * Filled by the handler from the reply's NetworkInfo array; these stay null until that reply
	 * is parsed, and also when parsing fails.
	 */
	public String account;// 会员账号
	public String proxyAccount;// 代理账号
	public String proxyName;// 代理姓名
	public String parentAccount;// 对碰账号

	/**
	 * Filled from the reply's BasicInfo array; these are null until it is parsed.
	 */
	public String name;// 真实姓名
	public String sex;// 性别
	public String birth;// 生日
	public String id_card;// 身份证号码
	public String profession;// 职业
	public String school;// 就读学校
	public String district;// 所在地区
	public String address;// 详细地址
	public String qq;// QQ
	public String email;// E_mail
	public String remark;// 备注
	public String regDate;// 注册时间
	public String checkDate;// 审核时间

	/**
	 * Filled from BankInfo, the third array of the same reply.
	 */
	public String guardian_name;// 监护人姓名
	public String guardian_tel;// 监护人电话
	public String account1;// 开户行
	public String account_bank;// 开户支行
	public String account_name;// 开户姓名
	public String account_number;// 开户账号

	/**
	 * Created on the main thread, so replies posted by the background threads run here, and
	 * msg.what picks the case. Every message first closes the progress dialog that was opened when
	 * the request began.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {

			case 10:
				try {
					// Both success and failure replies carry result and msg under returns; a
					// missing key throws and lands in the catch.
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					// Only result "0" counts as failure; any other value goes on to read the three
					// arrays.
					if ("0".equals(result)) {
						Toast.makeText(PersonalInformationActivity.this, message, Toast.LENGTH_SHORT).show();
					} else {
						// optJSONObject(0) returns null for an empty array, so the next getString
						// throws and the catch takes over, leaving the later fields unset.
						JSONObject j1 = jsonObj1.getJSONArray("NetworkInfo").optJSONObject(0);
						account = j1.getString("Account");
						proxyAccount = j1.getString("Proxy_Account");
						proxyName = j1.getString("Proxy_Name");
						parentAccount = j1.getString("Parent_Account");

						JSONObject j2 = jsonObj1.getJSONArray("BasicInfo").optJSONObject(0);
						name = j2.getString("Name");
						sex = j2.getString("Sex");
						birth = j2.getString("Birthday");
						id_card = j2.getString("IDCard");
						profession = j2.getString("Occupation");
						school = j2.getString("School");
						// The three parts are joined with dashes, e.g. province A, city B and
						// county C give "A-B-C".
						district = j2.getString("province") + "-" + j2.getString("city") + "-" + j2.getString("county");
						address = j2.getString("Address");
						qq = j2.getString("QQ");
						email = j2.getString("Email");
						remark = j2.getString("Remark");
						regDate = j2.getString("RegDate");
						checkDate = j2.getString("CheckDate");

						JSONObject j3 = jsonObj1.getJSONArray("BankInfo").optJSONObject(0);
						guardian_name = j3.getString("GuardianName");
						guardian_tel = j3.getString("GuardianPhone");
						account1 = j3.getString("Bank");
						account_bank = j3.getString("Bank2");
						account_name = j3.getString("BankAccountName");
						account_number = j3.getString("BankAccount");

					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}finally{
					// Runs whether parsing succeeded or failed, so the first tab appears once this
					// reply arrives.
					showFragment(0);
				}
				break;
			// Request failed: msg.obj holds text to show, and the first tab still appears with
			// every field left null.
			case 1010:
				Toast.makeText(PersonalInformationActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				showFragment(0);
				break;
			// Logout reply: the message is shown only for result "1", and the finally block exits
			// the app whatever the reply held.
			case 9:
				try {
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						Toast.makeText(PersonalInformationActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}finally{
					GSApplication.getInstance().exit();
				}
				break;
			// The logout request failed, and the app exits anyway.
			case 1009:
				GSApplication.getInstance().exit();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);
		// Registers this activity with GSApplication, whose exit() is called on logout.
		GSApplication.getInstance().addActivity(this);
		initView();
		// initView must run first, because initValue uses the views it looks up.
		initValue();
	}

	private void initView() {
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_line = (TextView) findViewById(R.id.tv_line);

		rl_network = (RelativeLayout) findViewById(R.id.rl_network);
		rl_basic = (RelativeLayout) findViewById(R.id.rl_basic);
		rl_other = (RelativeLayout) findViewById(R.id.rl_other);
		bn_exit = (Button) findViewById(R.id.bn_exit);
		tv_network = (TextView) findViewById(R.id.tv_network);
		tv_other = (TextView) findViewById(R.id.tv_other);
		tv_basic = (TextView) findViewById(R.id.tv_basic);

	}

	private void initValue() {
		tv_title.setText("个人信息");
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) tv_line.getLayoutParams(); // 取控件textView当前的布局参数
		// For example, a 1080-pixel-wide screen gives a 360-pixel underline, a third of the width.
		linearParams.width = GSApplication.getInstance().getScreenWidth() / 3;// 控件的宽设为屏幕宽度的三分之一
		tv_line.setLayoutParams(linearParams);

		rl_left.setOnClickListener(this);
		rl_network.setOnClickListener(this);
		rl_basic.setOnClickListener(this);
		rl_other.setOnClickListener(this);
		bn_exit.setOnClickListener(this);

		// The reply arrives in the handler as case 10 or 1010, and the dialog shown next is closed
		// there.
		GetInformationThread thread = new GetInformationThread(this, handler, "13");
		thread.start();
		ProgressDialogOperate.showProgressDialog(PersonalInformationActivity.this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_network:
			// Only a move from another tab does anything, and the starting tab picks the
			// animation; clicking the current tab changes nothing visible.
			switch (i) {
			case 2:
				initrl();
				tv_network.setTextColor(this.getResources().getColor(R.color.text_blue));
				anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_left1);
				tv_line.startAnimation(anim);
				showFragment(0);
				break;
			case 3:
				initrl();
				tv_network.setTextColor(this.getResources().getColor(R.color.text_blue));
				anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_left2);
				tv_line.startAnimation(anim);
				showFragment(0);
				break;
			}
			// Set after the inner switch so the next click knows where the underline now sits.
			i = 1;
			break;
		case R.id.rl_basic:
			switch (i) {

			case 1:
				initrl();
				tv_basic.setTextColor(this.getResources().getColor(R.color.text_blue));
				anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_right1);
				tv_line.startAnimation(anim);
				showFragment(1);
				break;
			case 3:
				initrl();
				tv_basic.setTextColor(this.getResources().getColor(R.color.text_blue));
				anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_left3);
				tv_line.startAnimation(anim);
				showFragment(1);
				break;
			}
			i = 2;
			break;
		case R.id.rl_other:
			switch (i) {

			case 1:
				initrl();
				tv_other.setTextColor(this.getResources().getColor(R.color.text_blue));
				anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_right2);
				tv_line.startAnimation(anim);
				showFragment(2);
				break;
			case 2:
				initrl();
				tv_other.setTextColor(this.getResources().getColor(R.color.text_blue));
				anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_right3);
				tv_line.startAnimation(anim);
				showFragment(2);
				break;
			}
			i = 3;
			break;
		case R.id.bn_exit:
			// The reply comes back as case 9 or 1009, and both exit the app.
			ExitThread exThread = new ExitThread(this, handler, "14");
			exThread.start();
			// The stored username and password are cleared at once, before the logout reply
			// arrives.
			SharedPreferencesHelper.getInstance(this).putStringValue("Username", "");
			SharedPreferencesHelper.getInstance(this).putStringValue("Password", "");
			break;
		case R.id.rl_left:
			onBackPressed();
			break;
		}
	}

	/**
	 * Hides every fragment created so far, then adds the chosen one on first use or shows it again
	 * later. Each tab's fragment is created once and kept in the R.id.fragment container (0
	 * network, 1 basic, 2 other).
	 */
	private void showFragment(int index) {
		if (fragmentManager == null)
			fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);

		switch (index) {

		case 0:
			if (networkFragment == null) {
				networkFragment = new NetworkFragment();
				transaction.add(R.id.fragment, networkFragment);
			} else {
				transaction.show(networkFragment);
			}
			break;

		case 1:
			if (basicFragment == null) {
				basicFragment = new BasicFragment();
				transaction.add(R.id.fragment, basicFragment);
			} else {
				transaction.show(basicFragment);
			}
			break;
		case 2:
			if (otherFragment == null) {
				otherFragment = new OtherFragment();
				transaction.add(R.id.fragment, otherFragment);
			} else {
				transaction.show(otherFragment);
			}
			break;
		}

		// Allows a commit after the state was saved, e.g. when the network reply arrives while the
		// activity is in the background; a plain commit would throw IllegalStateException then.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The null checks skip fragments that have not been created yet.
	 */
	private void hideFragments(FragmentTransaction t) {
		if (networkFragment != null) {
			t.hide(networkFragment);
		}
		if (basicFragment != null) {
			t.hide(basicFragment);
		}
		if (otherFragment != null) {
			t.hide(otherFragment);
		}
	}

	/**
	 * Turns all three labels grey, so the caller then marks only the chosen tab blue.
	 */
	private void initrl() {
		tv_basic.setTextColor(this.getResources().getColor(R.color.text_grey));
		tv_network.setTextColor(this.getResources().getColor(R.color.text_grey));
		tv_other.setTextColor(this.getResources().getColor(R.color.text_grey));

	}

}
