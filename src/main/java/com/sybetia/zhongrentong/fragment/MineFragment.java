/*
 * Builds the personal-centre tab. The tab has a header that shows either the signed-in user's name
 * and account or login and register buttons, and a list of entries that open other screens. Each
 * onResume starts a background login check whose reply comes back through handler. A passed check
 * requests the profile for the header, and a failed one falls back to an automatic login with
 * stored credentials. Most entries open their screen only when the stored isLogin flag is true;
 * otherwise a dialog leading to LoginActivity is shown.
 */
package com.sybetia.zhongrentong.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.activity.AboutActivity;
import com.sybetia.zhongrentong.activity.FeedbackListActivity;
import com.sybetia.zhongrentong.activity.LoginActivity;
import com.sybetia.zhongrentong.activity.MainActivity;
import com.sybetia.zhongrentong.activity.ManageActivity;
import com.sybetia.zhongrentong.activity.MessageActivity;
import com.sybetia.zhongrentong.activity.ModifyInformationActivity;
import com.sybetia.zhongrentong.activity.MyShareActivity;
import com.sybetia.zhongrentong.activity.PersonalInformationActivity;
import com.sybetia.zhongrentong.activity.Regist2Activity;
import com.sybetia.zhongrentong.activity.ResetPasswordActivity;
import com.sybetia.zhongrentong.activity.ServiceActivity;
import com.sybetia.zhongrentong.activity.TeamActivity;
import com.sybetia.zhongrentong.activity.VisionActivity;
import com.sybetia.zhongrentong.activity.ZhongRenTongActivity;
import com.sybetia.zhongrentong.thread.GetInformationThread;
import com.sybetia.zhongrentong.thread.JudgeIsLoginThread;
import com.sybetia.zhongrentong.thread.LoginThread;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;
import com.sybetia.zhongrentong.view.RemindLoginDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener{
	private View view;
	private RelativeLayout rl_left;//左边布局
	private TextView tv_title;//标题
	private LinearLayout ll_my_manage;//我的管理
	private LinearLayout ll_feedback;//意见反馈
	private LinearLayout ll_modify_pwd;//修改密码
	private LinearLayout ll_about;//关于
	private LinearLayout ll_share;//我的分享
	private LinearLayout ll_zhongrentong;//中人通
	private LinearLayout ll_mine;//个人信息模块
	private TextView tv_username;//姓名
	private TextView tv_tel;//手机号
	private LinearLayout ll_team;//我的团队
	private LinearLayout ll_service;//我的服务
	private LinearLayout ll_vision;//我的视界
	/**
	 * Header block with name and account. It is made visible only when the login check replies
	 * with result "1".
	 */
	private LinearLayout ll_info;
	private RelativeLayout rl_goin;
	/**
	 * Login and register buttons. They are shown instead of ll_info and rl_goin when the check
	 * fails and no stored username and password exist.
	 */
	private RelativeLayout rl_login;
	private Button bn_login;
	private Button bn_regist;
	private LinearLayout ll_modify_information;
	private RelativeLayout rl_right;
	/**
	 * 标题栏右边按钮
	 */
	private ImageView iv_right;
	/**
	 * Receives replies from the worker threads on the looper of the thread that built the
	 * fragment, so it can update views directly. Every message first dismisses the shared progress
	 * dialog, whatever its code. msg.obj is the raw reply text for the JSON cases and a display
	 * object for 1010. Which what code each thread posts back is decided by that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 10:
				try{
					// Each reply wraps its data in a "returns" object. result "1" means success,
					// and msg carries the text shown on failure.
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						JSONArray jsons1 = jsonObj1.getJSONArray("NetworkInfo");
						JSONArray jsons2 = jsonObj1.getJSONArray("BasicInfo");
						// Only element 0 of each array is read. optJSONObject returns null for an
						// empty array, so the getString calls below then throw and end in the
						// catch.
						JSONObject j1 = jsons1.optJSONObject(0);
						JSONObject j2 = jsons2.optJSONObject(0);
						// Account and name go into MainActivity's shared instance as well as the
						// views, so other screens can read them there. The name is also saved
						// under "name", which case 7 reads back.
						MainActivity.getInstance().account = j1.getString("Account");
						MainActivity.getInstance().name  = j2.getString("Name");
						tv_username.setText(j2.getString("Name"));
						tv_tel.setText(j1.getString("Account"));
						SharedPreferencesHelper.getInstance(getActivity()).putStringValue("name", j2.getString("Name"));
					}else{
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 1010:
				// msg.obj is shown through toString as it stands, so the sender must put a
				// printable object in it.
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 7:
				try{
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					if ("1".equals(result)) {
						// Fills the header from stored values rather than from the reply: "name"
						// as saved by case 10, and "Username" as saved for automatic login.
						tv_username.setText(SharedPreferencesHelper.getInstance(getActivity()).getStringValue("name"));
						tv_tel.setText(SharedPreferencesHelper.getInstance(getActivity()).getStringValue("Username"));
					}
				}catch(Exception e){
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			// Reply to the login check started in onResume.
			case 12:
				try{
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					if ("1".equals(result)) {
						//已登录
						ll_info.setVisibility(View.VISIBLE);
						rl_goin.setVisibility(View.VISIBLE);
						rl_login.setVisibility(View.GONE);
						// ll_mine is given this listener only here, so tapping the header opens
						// the profile screen only after a successful check.
						ll_mine.setOnClickListener(MineFragment.this);
						// Follow-up request for the profile data, which posts back through the
						// same handler.
						new GetInformationThread(getActivity(), handler, "13").start();
					}else{
						//未登录
						String username = SharedPreferencesHelper.getInstance(getActivity()).getStringValue("Username");
						String password = SharedPreferencesHelper.getInstance(getActivity()).getStringValue("Password");
						// TextUtils.isEmpty treats null as empty. So when nothing is stored yet,
						// the code skips the login attempt and goes straight to showing the login
						// buttons.
						if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
							//自动登录
							new LoginThread(getActivity(), handler, "11", username, password).start();
						}else{
							ll_info.setVisibility(View.GONE);
							rl_goin.setVisibility(View.GONE);
							rl_login.setVisibility(View.VISIBLE);
							// An empty listener replaces this fragment as the header's listener,
							// so tapping the header does nothing while signed out.
							ll_mine.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									
								}
							});
						}
					}
				}catch(Exception e){
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_mine, container, false);
		
		// initView must run first, because initValue dereferences the fields it fills.
		initView();
		initValue();
		
		return view;
	}
	
	
	
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		
		ll_my_manage = (LinearLayout) view.findViewById(R.id.ll_my_manage);
		ll_feedback = (LinearLayout) view.findViewById(R.id.ll_feedback);
		ll_modify_pwd = (LinearLayout) view.findViewById(R.id.ll_modify_pwd);
		ll_about = (LinearLayout) view.findViewById(R.id.ll_about);
		ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
		ll_zhongrentong = (LinearLayout) view.findViewById(R.id.ll_zhongrentong);
		ll_mine = (LinearLayout) view.findViewById(R.id.ll_mine);
		
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_tel = (TextView) view.findViewById(R.id.tv_tel);
		
		// These three fields use layout ids with a my_ prefix, and onClick switches on those ids.
		ll_team = (LinearLayout) view.findViewById(R.id.ll_my_team);
		ll_service = (LinearLayout) view.findViewById(R.id.ll_my_service);
		ll_vision = (LinearLayout) view.findViewById(R.id.ll_my_vision);
		
		ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
		rl_goin = (RelativeLayout) view.findViewById(R.id.rl_goin);
		rl_login = (RelativeLayout) view.findViewById(R.id.rl_login);
		bn_login = (Button) view.findViewById(R.id.bn_login);
		bn_regist = (Button) view.findViewById(R.id.bn_regist);
		ll_modify_information = (LinearLayout) view.findViewById(R.id.ll_modify_information);
		
		rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
	}
	
	
	/**
	 * 初始化数值
	 */
	private void initValue() {
		// This tab has no back button. The right title-bar button shows a message icon and opens
		// MessageActivity from onClick.
		rl_left.setVisibility(View.GONE);
		iv_right.setImageResource(R.drawable.new_message);
		tv_title.setText("个人中心");
		
		
		// ll_mine is not registered here; the login-check reply in handler decides its listener.
		rl_right.setOnClickListener(this);
		ll_my_manage.setOnClickListener(this);
		ll_zhongrentong.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_modify_pwd.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		
		ll_team.setOnClickListener(this);
		ll_service.setOnClickListener(this);
		ll_vision.setOnClickListener(this);
		
		bn_login.setOnClickListener(this);
		bn_regist.setOnClickListener(this);
		ll_modify_information.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the tab, so the header is checked again after the user comes
		// back, for example from LoginActivity.
		new JudgeIsLoginThread(getActivity(), handler, "12").start();
	}

	@Override
	public void onClick(View v) {
		// Gated entries read the stored isLogin flag, which is a separate source from the server
		// check handled in handler. Header, register, login and about open without that flag.
		switch (v.getId()) {
		case R.id.ll_mine:
			Intent intent_info= new Intent(getActivity(),PersonalInformationActivity.class);
			startActivity(intent_info);
			break;
		case R.id.bn_regist:
			Intent register=new Intent(getActivity(), Regist2Activity.class);
			startActivity(register);
			break;
		case R.id.bn_login:
			Intent intent_login= new Intent(getActivity(),LoginActivity.class);
			startActivity(intent_login);
			break;
		case R.id.ll_my_manage:
			// Every gated case below follows the same pattern. If the flag is true, the screen
			// opens; if false, RemindLoginDialog is shown with MyClickListener, whose confirm
			// leads to LoginActivity.
			boolean stringValue = SharedPreferencesHelper.getInstance(getActivity()).getBooleanValue("isLogin");
			if (stringValue) {
				Intent intent8= new Intent(getActivity(),ManageActivity.class);
				startActivity(intent8);
			}else{
				RemindLoginDialog remindLoginDialog = new RemindLoginDialog(getActivity(), new MyClickListener());
				remindLoginDialog.show();
			}
			break;
		case R.id.ll_zhongrentong:
			boolean stringValue7 = SharedPreferencesHelper.getInstance(getActivity()).getBooleanValue("isLogin");
			if (stringValue7) {
				Intent intent9= new Intent(getActivity(),ZhongRenTongActivity.class);
				startActivity(intent9);
			}else{
				RemindLoginDialog remindLoginDialog = new RemindLoginDialog(getActivity(), new MyClickListener());
				remindLoginDialog.show();
			}
			break;
		case R.id.ll_my_team:
			boolean stringValue2 = SharedPreferencesHelper.getInstance(getActivity()).getBooleanValue("isLogin");
			if (stringValue2) {
				Intent intent3= new Intent(getActivity(),TeamActivity.class);
				startActivity(intent3);
			}else{
				RemindLoginDialog remindLoginDialog = new RemindLoginDialog(getActivity(), new MyClickListener());
				remindLoginDialog.show();
			}
			break;
		case R.id.ll_my_vision:
			boolean stringValue6 = SharedPreferencesHelper.getInstance(getActivity()).getBooleanValue("isLogin");
			if (stringValue6) {
				Intent intent2= new Intent(getActivity(),VisionActivity.class);
				startActivity(intent2);
			}else{
				RemindLoginDialog remindLoginDialog = new RemindLoginDialog(getActivity(), new MyClickListener());
				remindLoginDialog.show();
			}
			break;
		case R.id.ll_my_service:
			boolean stringValue1 = SharedPreferencesHelper.getInstance(getActivity()).getBooleanValue("isLogin");
			if (stringValue1) {
				Intent intent5= new Intent(getActivity(),ServiceActivity.class);
				startActivity(intent5);
			}else{
				RemindLoginDialog remindLoginDialog = new RemindLoginDialog(getActivity(), new MyClickListener());
				remindLoginDialog.show();
			}
			break;
		case R.id.ll_modify_pwd:
			boolean stringValue5 = SharedPreferencesHelper.getInstance(getActivity()).getBooleanValue("isLogin");
			if (stringValue5) {
				Intent intent6= new Intent(getActivity(),ResetPasswordActivity.class);
				startActivity(intent6);
			}else{
				RemindLoginDialog remindLoginDialog = new RemindLoginDialog(getActivity(), new MyClickListener());
				remindLoginDialog.show();
			}
			break;
		case R.id.ll_modify_information:
			boolean stringValue8 = SharedPreferencesHelper.getInstance(getActivity()).getBooleanValue("isLogin");
			if (stringValue8) {
				Intent intent7= new Intent(getActivity(),ModifyInformationActivity.class);
				startActivity(intent7);
			}else{
				RemindLoginDialog remindLoginDialog = new RemindLoginDialog(getActivity(), new MyClickListener());
				remindLoginDialog.show();
			}
			break;
		case R.id.ll_share:
			boolean stringValue3 = SharedPreferencesHelper.getInstance(getActivity()).getBooleanValue("isLogin");
			if (stringValue3) {
				Intent intent10= new Intent(getActivity(),MyShareActivity.class);
				startActivity(intent10);
			}else{
				RemindLoginDialog remindLoginDialog = new RemindLoginDialog(getActivity(), new MyClickListener());
				remindLoginDialog.show();
			}
			break;
		case R.id.ll_feedback:
			boolean stringValue4 = SharedPreferencesHelper.getInstance(getActivity()).getBooleanValue("isLogin");
			if (stringValue4) {
				Intent intent11= new Intent(getActivity(),FeedbackListActivity.class);
				startActivity(intent11);
			}else{
				RemindLoginDialog remindLoginDialog = new RemindLoginDialog(getActivity(), new MyClickListener());
				remindLoginDialog.show();
			}
			break;
		// About opens for everyone, signed in or not.
		case R.id.ll_about:
			Intent intent4= new Intent(getActivity(),AboutActivity.class);
			startActivity(intent4);
			break;
		// Right title-bar button, which shows the message icon set in initValue.
		case R.id.rl_right:
			boolean stringValue9 = SharedPreferencesHelper.getInstance(getActivity()).getBooleanValue("isLogin");
			if (stringValue9) {
				Intent intent12= new Intent(getActivity(),MessageActivity.class);
				startActivity(intent12);
			}else{
				RemindLoginDialog remindLoginDialog = new RemindLoginDialog(getActivity(), new MyClickListener());
				remindLoginDialog.show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 当前未登录，去登录的点击事件
	 */
	private class MyClickListener implements RemindLoginDialog.ClickListener{

		/**
		 * Empty, so cancelling only does whatever RemindLoginDialog does on its own.
		 */
		@Override
		public void cancelClick() {
			
		}

		/**
		 * Confirm opens the login screen. When the user returns, onResume checks the login state
		 * again.
		 */
		@Override
		public void confirmClick() {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
		
	}
	
}
