/*
 * Shows the user's referrer record using the same TeamThread call as MyFranchiseeFragment: tag
 * "30", page 1, size 10. handler dismisses the progress dialog and ignores replies once the
 * fragment is detached. On success it fills all ten text views from the first entry of the
 * ParentInfo array; otherwise it shows the server message as a toast.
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

public class MyReferrerFragment extends Fragment{
	private View view;
	private TextView tv_name;
	private TextView tv_sex;
	private TextView tv_district;
	private TextView tv_franchised_outlet;
	private TextView tv_address;
	private TextView tv_phone_number;
	private TextView tv_qq;
	private TextView tv_email;
	private TextView tv_guardian_name;
	private TextView tv_guardian_phone_number;
	
	
	/**
	 * Fixed at page 1 with 10 per page; both are sent as strings and never changed here.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Replies that arrive after detach are dropped, because getActivity is then null and Toast
	 * would need a context.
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
						// Only the first entry is read. If the array is empty, optJSONObject gives
						// null, the next getString throws, and the catch leaves the views with
						// their layout text.
						JSONArray jsons = jsonObj1.getJSONArray("ParentInfo");
						tv_address.setText(jsons.optJSONObject(0).getString("Address"));
						// Region parts are joined with hyphens; for example, province A, city B
						// and county C show as "A-B-C".
						tv_district.setText(jsons.optJSONObject(0).getString("province")+"-"
								+jsons.optJSONObject(0).getString("city")+"-"
								+jsons.optJSONObject(0).getString("county"));
						tv_email.setText(jsons.optJSONObject(0).getString("Email"));
						tv_franchised_outlet.setText(jsons.optJSONObject(0).getString("Proxy_Name"));
						tv_guardian_name.setText(jsons.optJSONObject(0).getString("GuardianName"));
						tv_guardian_phone_number.setText(jsons.optJSONObject(0).getString("GuardianPhone"));
						tv_name.setText(jsons.optJSONObject(0).getString("Name"));
						tv_phone_number.setText(jsons.optJSONObject(0).getString("Account"));
						tv_qq.setText(jsons.optJSONObject(0).getString("QQ"));
						tv_sex.setText(jsons.optJSONObject(0).getString("Sex"));
					}else{
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					System.out.println("Jsons parse error !");
					e.printStackTrace();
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
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_my_referrer, container,false);
		
		// initView must run before initValue, so the views exist before any reply can reach
		// handler.
		initView();
		initValue();
		
		return view;
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_district = (TextView) view.findViewById(R.id.tv_district);
		tv_email = (TextView) view.findViewById(R.id.tv_email);
		tv_franchised_outlet = (TextView) view.findViewById(R.id.tv_franchised_outlet);
		tv_guardian_name = (TextView) view.findViewById(R.id.tv_guardian_name);
		tv_guardian_phone_number = (TextView) view.findViewById(R.id.tv_guardian_phone_number);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_phone_number = (TextView) view.findViewById(R.id.tv_phone_number);
		tv_qq = (TextView) view.findViewById(R.id.tv_qq);
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
	}
	
	
	/**
	 * 初始化值
	 */
	private void initValue() {
		// The reply can only be handled on the main looper after onCreateView returns, so the
		// dialog shown here is always up before handler dismisses it.
		new TeamThread(getActivity(), handler, "30", page+"", pageSize+"").start();
		ProgressDialogOperate.showProgressDialog(getActivity());
	}
	
}
