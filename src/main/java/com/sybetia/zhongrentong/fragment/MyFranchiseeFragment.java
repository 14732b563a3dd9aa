/*
 * Shows one franchisee's details, fetched once when the view is created. initValue starts a
 * TeamThread request and shows a progress dialog. The reply arrives in handler, which dismisses
 * the dialog. On success it copies fields of the first ShopInfo entry into the text views;
 * otherwise it shows a toast with the server or parse-error text.
 */
package com.sybetia.zhongrentong.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.TeamThread;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFranchiseeFragment extends Fragment{
	private View view;
	private TextView tv_franchisee_name;//加盟商名称
	private TextView tv_franchisee_district;//加盟商区域
	private TextView tv_company_address;//公司地址
	private TextView tv_principal;//负责人
	private TextView tv_business_license;//营业执照
	private TextView tv_tel_num;//电话号码
	private TextView tv_email_address;//邮箱地址
	private TextView tv_introduction;//简介
	private TextView tv_user;//用户名
	
	
	
	
	/**
	 * Fixed at page 1 with 10 per page. Both are sent as strings and never advanced here, so only
	 * the first page is asked for.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Replies that arrive after the fragment is detached are dropped, because getActivity is then
	 * null and the toasts below would have no context.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 31:
				try{
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						JSONArray jsons = jsonObj1.getJSONArray("ShopInfo");
						// Only element 0 is read. An empty array gives null from optJSONObject,
						// the getString then throws, and the catch shows the parse-failure toast.
						tv_user.setText(jsons.optJSONObject(0).getString("User_Account"));
						tv_franchisee_name.setText(jsons.optJSONObject(0).getString("User_Nickname"));
						// Joins the three region parts with hyphens; for example, province A, city
						// B and county C give "A-B-C".
						tv_franchisee_district.setText(jsons.optJSONObject(0).getString("User_province")+"-"
								+jsons.optJSONObject(0).getString("User_city")+"-"
								+jsons.optJSONObject(0).getString("User_county"));
						tv_business_license.setText(jsons.optJSONObject(0).getString("User_IDCard"));
						tv_principal.setText(jsons.optJSONObject(0).getString("User_Name"));
						tv_company_address.setText(jsons.optJSONObject(0).getString("User_Address"));
						tv_tel_num.setText(jsons.optJSONObject(0).getString("User_Phone"));
						tv_email_address.setText(jsons.optJSONObject(0).getString("User_Email"));
						tv_introduction.setText(jsons.optJSONObject(0).getString("User_MainProducts"));
					}else{
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					System.out.println("Jsons parse error !");
					e.printStackTrace();
					// Unlike MyReferrerFragment, this screen tells the user when the reply cannot
					// be parsed.
					Toast.makeText(getActivity(), "数据解析失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1031:
				// msg.obj is shown through toString as it stands.
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_franchisee, container,false);
		
		initView();
		initValue();
		return view;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		tv_user = (TextView) view.findViewById(R.id.tv_user);
		tv_franchisee_name = (TextView) view.findViewById(R.id.tv_franchisee_name);
		tv_franchisee_district = (TextView) view.findViewById(R.id.tv_franchisee_district);
		tv_company_address = (TextView) view.findViewById(R.id.tv_company_address);
		tv_principal = (TextView) view.findViewById(R.id.tv_principal);
		tv_business_license = (TextView) view.findViewById(R.id.tv_business_license);
		tv_tel_num = (TextView) view.findViewById(R.id.tv_tel_num);
		tv_email_address = (TextView) view.findViewById(R.id.tv_email_address);
		tv_introduction = (TextView) view.findViewById(R.id.tv_introduction);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initValue() {
		// Sends tag "30" with page and size turned into strings, here "1" and "10". The dialog is
		// shown after start, but the handler runs on the main looper, so no reply can dismiss it
		// before this method returns.
		new TeamThread(getActivity(), handler, "30", page+"", pageSize+"").start();
		ProgressDialogOperate.showProgressDialog(getActivity());
	}
}
