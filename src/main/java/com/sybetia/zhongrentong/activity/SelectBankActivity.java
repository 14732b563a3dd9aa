/*
 * Fetches bank names through GetBankListThread, lists them, and returns the tapped name to the
 * caller. The handler dismisses the progress dialog on every message. It fills the list from a
 * message 3 and shows the text of a 1003 message as a toast.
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
import com.sybetia.zhongrentong.adapter.BankAdapter;
import com.sybetia.zhongrentong.thread.GetBankListThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBankActivity extends PublicActivity implements
		AdapterView.OnItemClickListener {

	private ArrayList<String> list;
	private ListView lv_bank;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 3:
				try {
					// Here "status" and "msg" sit at the top level of the reply, and only the bank
					// array is nested under "returns".
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					String status = jsonObj.getString("status");
					String message = jsonObj.getString("msg");
					if ("1".equals(status)) {
						JSONArray jsons = jsonObj.getJSONObject("returns").getJSONArray("BanksList");
						for (int i = 0; i < jsons.length(); i++) {
							// A missing "Bank_Name" throws, the catch stops the loop, and the
							// adapter is never set.
							list.add(jsons.optJSONObject(i).getString("Bank_Name"));
						}
						lv_bank.setAdapter(new BankAdapter(list,SelectBankActivity.this));
						if (list.size()==0) {
							Toast.makeText(SelectBankActivity.this,"抱歉，没有您要查找的数据！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SelectBankActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 1003:
				Toast.makeText(SelectBankActivity.this,msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bank);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}

	private void initView() {
		addTitleView();
		lv_bank = (ListView) findViewById(R.id.lv_bank);
	}

	private void initValue() {
		setTopTitle(1, "选择银行", 0);
		lv_bank.setOnItemClickListener(this);
		list = new ArrayList<String>();
		new GetBankListThread(SelectBankActivity.this, handler, "3").start();
		ProgressDialogOperate.showProgressDialog(SelectBankActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The check mark is made visible only just before finish closes the screen.
		ImageView iv = (ImageView) view.findViewById(R.id.iv_yes);
		iv.setVisibility(View.VISIBLE);
		Intent intent = new Intent();
		// position indexes list directly, which holds because BankAdapter is built from this same
		// list; result code 3 with "bank" goes to the caller.
		intent.putExtra("bank", list.get(position));
		setResult(3, intent);
		finish();
	}

}
