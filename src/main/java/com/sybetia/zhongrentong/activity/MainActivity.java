/*
 * Hosts the home screen, where three bottom-bar layouts switch between three lazily created
 * fragments that share one container. The chosen tab is marked by green text and a selected icon.
 * onCreate finds the views and shows the first fragment. onResume then runs a fixed expiry check
 * and, for a logged-in user whose profile flag is false, offers a dialog leading to
 * PersonalDataActivity. Pressing back twice within two seconds deletes the stored image directory
 * and exits through the shared application object, and a static reference to the latest created
 * instance is exposed to other classes.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.fragment.DynamicFragment;
import com.sybetia.zhongrentong.fragment.MainFragment;
import com.sybetia.zhongrentong.fragment.MineFragment;
import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;
import com.sybetia.zhongrentong.view.OrganizingDataDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 主页
 *
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private LinearLayout ll_main, ll_message, ll_mine;
	private TextView tv_main, tv_message, tv_mine;
	private ImageView iv_main, iv_message, iv_mine;

	/**
	 * These three fields start null. showFragment creates and adds each one on first use, and
	 * onAttachFragment refills them when the framework attaches fragments, so each field's
	 * fragment is added to the container once.
	 */
	private MainFragment mainFragment;
	private DynamicFragment messageFragment;
	private MineFragment mineFragment;

	private FragmentManager fragmentManager;

	/**
	 * Holds the time of the last back press that showed the exit hint. Its start value of 0 makes
	 * the first press always fall outside the two-second window.
	 */
	private long exitTime = 0;

	public int position;

	public String name;

	public String account;

	private static final int MSG_BETA_OVER = 1;

	/**
	 * Set in onCreate and never cleared here, so getInstance returns the most recently created
	 * MainActivity, or null before any has been created.
	 */
	private static MainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		GSApplication.getInstance().addActivity(this);
		instance = this;
		// The views must be found before initValue runs, because it attaches listeners to them and
		// shows tab 0.
		initView();
		initValue();
	}

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * 设置监听事件
	 */
	private void initValue() {
		// Shows the home fragment at start without calling initll, so the initial tab highlight
		// comes from the layout itself.
		showFragment(0);
		ll_main.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		ll_mine.setOnClickListener(this);

	}

	/**
	 * 初始化控件实例
	 */
	private void initView() {
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		ll_mine = (LinearLayout) findViewById(R.id.ll_mine);
		tv_main = (TextView) findViewById(R.id.tv_main);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_mine = (TextView) findViewById(R.id.tv_mine);
		iv_main = (ImageView) findViewById(R.id.iv_main);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);
	}

	/***
	 * 按钮点击事件
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_main:
			// Each branch shows its fragment, resets all three tabs through initll, then colors
			// only the chosen tab, so one tab at most appears selected.
			showFragment(0);
			initll();
			tv_main.setTextColor(getResources()
					.getColor(R.color.text_green));
			iv_main.setImageResource(R.drawable.main_yes);
			break;
		case R.id.ll_message:
			showFragment(1);
			initll();
			tv_message.setTextColor(getResources().getColor(
					R.color.text_green));
			iv_message.setImageResource(R.drawable.dynamic_yes);
			break;
		case R.id.ll_mine:
			showFragment(2);
			initll();
			tv_mine.setTextColor(getResources().getColor(R.color.text_green));
			iv_mine.setImageResource(R.drawable.mine_yes);
			break;

		default:
			break;
		}
	}

	/**
	 * 根据选定的值，显示相应的fragment
	 * 
	 * @param index
	 */
	private void showFragment(int index) {
		// The manager is fetched on the first call and reused afterwards.
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every existing fragment before showing or adding one leaves only the chosen tab
		// visible. For example, opening tab 2 for the first time from tab 0 hides mainFragment and
		// adds a new MineFragment in the same transaction.
		hideFragments(transaction);
		// Any index other than 0, 1 or 2 only hides the fragments.
		switch (index) {
		case 0:
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				transaction.add(R.id.fragment, mainFragment);
			} else {
				transaction.show(mainFragment);
			}
			break;
		case 1:
			if (messageFragment == null) {
				messageFragment = new DynamicFragment();
				transaction.add(R.id.fragment, messageFragment);
			} else {
				transaction.show(messageFragment);
			}
			break;
		case 2:
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				transaction.add(R.id.fragment, mineFragment);
			} else {
				transaction.show(mineFragment);
			}
			break;
		}

		transaction.commit();
	}

	/**
	 * 隐藏全部的Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mainFragment != null) {
			transaction.hide(mainFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
	}

	/***
	 * 2次点击退出APP
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms sets exitTime, and a second press at 11500 ms gives a
			// difference of 1500, which is not above 2000, so the app exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// 清除存储的图片
				File file = new File(Contents.IMAGE_PATH);
				GSApplication.getInstance().delete(file);

				GSApplication.getInstance().exit();
			}
			// Returning true consumes the back press so the default handling does not finish the
			// activity. Other keys and key-up events go to super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 重置底部图标样式
	 */
	private void initll() {
		// Resets all three tabs to grey text and unselected icons.
		tv_main.setTextColor(getResources().getColor(R.color.text_grey));
		tv_message.setTextColor(getResources().getColor(R.color.text_grey));
		tv_mine.setTextColor(getResources().getColor(R.color.text_grey));

		iv_main.setImageResource(R.drawable.main_no);
		iv_message.setImageResource(R.drawable.dynamic_no);
		iv_mine.setImageResource(R.drawable.mine_no);
	}

	/**
	 * 判断整理资料弹框显示
	 */
	private void remindOrganizingData() {
		boolean isOrganizingData = SharedPreferencesHelper.getInstance(
				MainActivity.this).getBooleanValue("isOrganizingData");
		// The dialog shows whenever the stored flag reads false. Its cancel callback does nothing
		// here, and confirm opens PersonalDataActivity.
		if (!isOrganizingData) {
			new OrganizingDataDialog(MainActivity.this,
					new OrganizingDataDialog.ClickListener() {
						public void cancelClick() {

						}

						public void confirmClick() {
							startActivity(new Intent(MainActivity.this,
									PersonalDataActivity.class));
						}
					}).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to this screen, so the expiry check and the reminder
		// repeat each time until the flag becomes true.
		setBetaUse();
		boolean isLogin = SharedPreferencesHelper.getInstance(
				MainActivity.this).getBooleanValue("isLogin");
		if (isLogin) {
			remindOrganizingData();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void setBetaUse() {
		Date date = null;
		try {
			SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
			String betaDeadline = "2015-07-30 00:00:00";
			// Parsing with a date-only pattern reads just the leading date and ignores the
			// trailing time text, so the deadline is midnight of that day in the default time
			// zone.
			date = sdfs.parse(betaDeadline);
			long time = date.getTime();

			long isGet = new Date().getTime() - time;
			System.out.println("isGet>>>" + isGet);
			// A positive difference means the current time is past the deadline, which triggers
			// the toast and the delayed exit. Zero or a negative value does nothing.
			if (isGet > 0) {
				Toast.makeText(MainActivity.this, "测试版本已过期，即将退出程序",
						Toast.LENGTH_LONG).show();
				betaExit();

			}
		} catch (ParseException e) {
			// A parse failure is only logged, and the app keeps running with no expiry applied.
			e.printStackTrace();
		}
	}

	private void betaExit() {
		// A background thread waits three seconds so the long toast can be read, then posts
		// MSG_BETA_OVER so the exit runs through betaHandler.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(3000);
					betaHandler.sendEmptyMessage(MSG_BETA_OVER);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The handler is built during activity construction on the main thread, so it binds to the
	 * main looper and handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	Handler betaHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_BETA_OVER:
				GSApplication.getInstance().exit();
				break;
			}
		}
	};

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// When the activity is recreated, the fragment manager reattaches restored fragments.
		// Capturing them here stops showFragment from adding a second copy, and the null checks
		// keep the first fragment of each type.
		if (mainFragment == null && fragment instanceof MainFragment) {
			mainFragment = (MainFragment) fragment;
		} else if (messageFragment == null
				&& fragment instanceof DynamicFragment) {
			messageFragment = (DynamicFragment) fragment;
		} else if (mineFragment == null && fragment instanceof MineFragment) {
			mineFragment = (MineFragment) fragment;
		}
	}
}
