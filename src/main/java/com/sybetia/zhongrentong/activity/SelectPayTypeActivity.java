/*
 * Fetches the list of payment types and returns the one the user taps. initValue starts a
 * GetBankListThread with the code "17" and shows a progress dialog. The handler fills two parallel
 * lists from the JSON reply and only then attaches a PayTypeAdapter. onItemClick reads both lists
 * at the tapped position and finishes with result code 4.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.PayTypeAdapter;
import com.sybetia.zhongrentong.thread.GetBankListThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择支付方式Activity类
 *
 */
public class SelectPayTypeActivity extends PublicActivity implements AdapterView.OnItemClickListener {
	/**
	 * Type names shown in the list; entry i pairs with entry i of idList.
	 */
	private ArrayList<String> list;
	/**
	 * Server IDs of the pay types, kept in the same order as list.
	 */
	private ArrayList<Integer> idList;
	
	private ListView lv_pay_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay_type);
		GSApplication.getInstance().addActivity(this);

		initView();
		initValue();
	}

	/**
	 * 描述：初始化控件
	 */
	private void initView() {
		addTitleView();
		lv_pay_type = (ListView) findViewById(R.id.lv_pay_type);
	}

	/**
	 * 描述：初始化变量
	 */
	private void initValue() {
		setTopTitle(1, "选择支付方式", 0);
		lv_pay_type.setOnItemClickListener(this);
		list = new ArrayList<String>();
		idList = new ArrayList<Integer>();
		
		new GetBankListThread(SelectPayTypeActivity.this, handler, "17").start();
		ProgressDialogOperate.showProgressDialog(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageView iv_yes = (ImageView)view.findViewById(R.id.iv_yes);
		iv_yes.setVisibility(View.VISIBLE);
		Intent intent = new Intent();
		intent.putExtra("type", list.get(position));
		// The name goes back as "type" and the ID as "id", both read at the same position because
		// the lists are parallel.
		intent.putExtra("id", idList.get(position));
		setResult(4, intent);
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for any message, so both the success path and the 1003 error path close the
			// dialog.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 3:
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					String status = jsonObj.getString("status");
					String message = jsonObj.getString("msg");

					if ("1".equals(status)) {
						JSONObject jsonObj1 = jsonObj.getJSONObject("returns");
						// Each entry must have TypeName and ID; a missing key throws, is caught
						// below, and the adapter is not set.
						JSONArray jsons = jsonObj1.getJSONArray("PayType");
						
						for (int i = 0; i < jsons.length(); i++) {
							list.add(jsons.optJSONObject(i).getString("TypeName"));
							idList.add(jsons.optJSONObject(i).getInt("ID"));
						}
						
						// The adapter is created only after both lists are filled, so rows appear
						// only once every entry is in both lists.
						lv_pay_type.setAdapter(new PayTypeAdapter(list, SelectPayTypeActivity.this));
					} else {
						Toast.makeText(SelectPayTypeActivity.this, message, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}

				break;
			// 1003 carries error text in obj, shown as a toast.
			case 1003:
				Toast.makeText(SelectPayTypeActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
