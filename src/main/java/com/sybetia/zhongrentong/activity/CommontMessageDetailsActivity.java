/*
 * Loads a single message by the integer "id" extra and fills its title, publisher, date and
 * content from the first element of the reply's NewsInfo array. initValue starts
 * CommontMessageDetailsThread with handler and shows the progress dialog. handler dismisses the
 * dialog on every message, shows the text carried by what 1026, and parses the JSON carried by
 * what 26.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.CommontMessageDetailsThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 消息详情
 */

public class CommontMessageDetailsActivity extends PublicActivity{
	private TextView tv_title, tv_publisher, tv_date, tv_content;
	private Intent intent;
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commont_message_details);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}
	/**
	 * @description 初始化控件
	 */
	private void initView() {
		addTitleView();
		tv_title=(TextView) findViewById(R.id.tv_message_title);
		tv_publisher=(TextView) findViewById(R.id.tv_publisher);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_content=(TextView) findViewById(R.id.tv_content);
	}
	/**
	 * @description 初始化值
	 */
	private void initValue() {
		setTopTitle(1, "消息详情", 0);
		intent=getIntent();
		// A missing extra yields 0, and that 0 is still sent as the id.
		id=intent.getIntExtra("id", 0);
		new CommontMessageDetailsThread(this, handler, "42", id+"").start();
		ProgressDialogOperate.showProgressDialog(this);
	}
	/**
	 * 说明：处理UI更新
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 1026:
				Toast.makeText(CommontMessageDetailsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 26:
				try {
					// The reply is expected to hold a returns object with result, msg and
					// NewsInfo.
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if("1".equals(result)){
						JSONArray js = jsonObj1.getJSONArray("NewsInfo");
						
						// Only element 0 is read. On an empty array optJSONObject returns null, so
						// the getString call throws and lands in the catch below.
						tv_title.setText(js.optJSONObject(0).getString("Title"));
						tv_date.setText(js.optJSONObject(0).getString("AddTime"));
						tv_publisher.setText(js.optJSONObject(0).getString("Publisher"));
						tv_content.setText(js.optJSONObject(0).getString("Content"));
						
					}else{
						// Any result other than "1" shows the server's msg.
						Toast.makeText(CommontMessageDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Failures are logged and a toast is shown.
					System.out.println("Jsons parse error !");  
	                e.printStackTrace();  
					Toast.makeText(CommontMessageDetailsActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};}
