/*
 * Loads the bookable time slots for the user id and date passed in the starting intent, lists
 * them, and returns the chosen slot's id. initValue starts ServiceTimeThread with the handler and
 * shows a progress dialog. The handler dismisses the dialog on any message, turns a 34 reply into
 * AppointmentTime entries, and shows the text of a 1034 message as a toast. The item-click
 * callback is empty, so the chosen slot is whatever the adapter records in list_id.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.AppointmentTimeAdapter;
import com.sybetia.zhongrentong.model.AppointmentTime;
import com.sybetia.zhongrentong.thread.ServiceTimeThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAppointTimeActivity extends PublicActivity implements
		AdapterView.OnItemClickListener {

	private ListView lv_appoint_time;
	private Button bn_confirm;

	private Intent intent;
	private String date;
	private String userId;

	private AppointmentTimeAdapter adapter;
	private ArrayList<AppointmentTime> list;

	/**
	 * A 34 message must carry a JSON string whose "returns" object holds "result" and "msg", plus
	 * "BespokeTimesList" when result is "1".
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 34:
				try {
					JSONObject jsonObj1 = new JSONObject((String) msg.obj)
							.getJSONObject("returns");// 服务回应的内容
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						JSONArray js = jsonObj1.getJSONArray("BespokeTimesList");
						for (int i = 0; i < js.length(); i++) {
							// Fields are read by name, and the final false makes each slot start
							// unselected. A missing field makes get* throw, and the catch below
							// logs it. The adapter is then never set, so nothing is shown and
							// confirm does nothing.
							list.add(new AppointmentTime(
									js.optJSONObject(i).getInt("sm_id"), js
											.optJSONObject(i).getString(
													"sm_date"), js
											.optJSONObject(i).getString("sj_fw"), js
											.optJSONObject(i).getString("sm_wz_yd"),
									js.optJSONObject(i).getString("sm_wz"), js
											.optJSONObject(i)
											.getString("sm_text"), js
											.optJSONObject(i).getBoolean(
													"canSelect"), false));
						}
						// The adapter is built even for an empty array, so confirm still works;
						// the empty case only adds a toast.
						adapter = new AppointmentTimeAdapter(
								SelectAppointTimeActivity.this, list);
						lv_appoint_time.setAdapter(adapter);
						if (js.length() == 0) {
							Toast.makeText(SelectAppointTimeActivity.this,
									"抱歉,没有您要选的时间段!", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(SelectAppointTimeActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 1034:
				Toast.makeText(SelectAppointTimeActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_appoint_time);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}

	private void initView() {
		addTitleView();
		lv_appoint_time = (ListView) findViewById(R.id.lv_appoint_time);
		bn_confirm = (Button) findViewById(R.id.bn_confirm);
	}

	private void initValue() {
		setTopTitle(1, "选择时间段", 0);
		intent = getIntent();
		userId = intent.getStringExtra("userId");
		date = intent.getStringExtra("date");
		lv_appoint_time.setOnItemClickListener(this);
		bn_confirm.setOnClickListener(this);

		// The list must exist before the thread starts, because the handler appends to it.
		list = new ArrayList<AppointmentTime>();
		// 取得服务发送和接收的总线程
		new ServiceTimeThread(SelectAppointTimeActivity.this, handler, "36",
				userId, date).start();
		// The dialog is shown after the thread starts. Handler messages run on the main thread, so
		// its dismissal cannot happen before this method returns.
		ProgressDialogOperate.showProgressDialog(SelectAppointTimeActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bn_confirm:
			// adapter stays null until a successful 34 reply, so confirm is ignored before then.
			if (adapter == null) {
				break;
			}
			Intent intent = new Intent();
			// Result code 11 with the "id" extra carries the adapter's list_id back to the caller.
			intent.putExtra("id", adapter.list_id);
			setResult(11, intent);
			finish();
			break;
		}
	}
}
