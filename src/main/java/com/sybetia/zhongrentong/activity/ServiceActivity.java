/*
 * Fetches and shows the user's customer-service contact. initValue starts MyServiceThread with
 * code 31 and shows a progress dialog. The handler dismisses that dialog on any message. For
 * message 39 it fills five text views from the first entry of the KfInfo array, and for message
 * 1039 it shows the error text.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.MyServiceThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceActivity extends PublicActivity{

	private TextView tv_name,tv_tel,tv_levelName,tv_sex,tv_qq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}
	
	private void initView() {
		addTitleView();
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_levelName = (TextView) findViewById(R.id.tv_level_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
	}

	private void initValue() {
		setTopTitle(1, "我的客服", 0);
		// The handler below reacts only to messages 39 and 1039 for this request.
		new MyServiceThread(this, handler, "31").start();
		//显示数据加载进度对话框
		ProgressDialogOperate.showProgressDialog(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//取消数据加载进度对话框
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 39:
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					JSONObject jsonObj1 = jsonObj.getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						JSONArray jsons = jsonObj1.getJSONArray("KfInfo");
						// Only the first KfInfo entry is read; with an empty array optJSONObject
						// returns null, the getString call throws, and the catch below leaves the
						// views unchanged.
						tv_name.setText(jsons.optJSONObject(0).getString("User_Name"));
						tv_sex.setText(jsons.optJSONObject(0).getString("User_Sex"));
						tv_levelName.setText(jsons.optJSONObject(0).getString("LevelName"));
						tv_tel.setText(jsons.optJSONObject(0).getString("User_Phone"));
						tv_qq.setText(jsons.optJSONObject(0).getString("QQ"));
					} else {
						Toast.makeText(ServiceActivity.this, message,Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 1039:
				Toast.makeText(ServiceActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
