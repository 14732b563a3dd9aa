/*
 * Shows the user's orders as a paged list in a CustomListView. Pages come from GetOrderListThread
 * with code "19", the page number and the page size. The handler merges each reply into the list
 * shared with the adapter: page 1 replaces the rows and later pages append. A page shorter than
 * pageSize turns off load-more, and a failed request rolls the page counter back. Pull-to-refresh
 * resets to page 1, load-more advances the page before asking, and tapping a row opens
 * ExpenseDetailsActivity with that order's id.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.PersonalExpenseRecordAdapter;
import com.sybetia.zhongrentong.model.PersonalExpenseRecord;
import com.sybetia.zhongrentong.thread.GetOrderListThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人消费记录
 *
 */
public class PersonalExpenseRecordActivity extends PublicActivity implements AdapterView.OnItemClickListener {

	private CustomListView lv_record;	//记录
	private PersonalExpenseRecordAdapter adapter;
	/**
	 * Shared with the adapter. The handler changes it and then calls notifyDataSetChanged.
	 */
	private ArrayList<PersonalExpenseRecord> list;
	/**
	 * The last page requested. Load-more increments it before the request, so every failure path
	 * decrements it again.
	 */
	private int page = 1;
	/**
	 * Also the end-of-data test: a reply with fewer rows than this is treated as the last page.
	 */
	private int pageSize = 10;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message code, including 101 and 102.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 15:
				// Both completion messages are posted for every reply, because the handler cannot
				// tell a refresh from a load-more or the first load. They run after this message.
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				try {
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						JSONArray jsons = jsonObj1.getJSONArray("OrdersList");
						// Page 1 comes from the first load or a refresh, so it replaces the old
						// rows instead of appending.
						if (page == 1) {
							list.clear();
						}
						// With pageSize 10, a reply of 7 rows disables load-more. A full page of
						// 10 leaves it on, and the next request may return 0 rows and disable it
						// then.
						if (jsons.length() < pageSize) {
							lv_record.setCanLoadMore(false);
						}
						for (int i = 0; i < jsons.length(); i++) {
							// A missing key throws and is caught below. Rows added before it stay
							// in the list, and the catch still notifies the adapter.
							list.add(new PersonalExpenseRecord(jsons.optJSONObject(i).getString("Order_ID"), 
									jsons.optJSONObject(i).getString("Order_Num"), 
									jsons.optJSONObject(i).getString("Order_UserAccount"), 
									jsons.optJSONObject(i).getString("Order_UserName"), 
									jsons.optJSONObject(i).getString("Order_ProductName"), 
									jsons.optJSONObject(i).getString("Order_Amount"), 
									jsons.optJSONObject(i).getString("TypeName"), 
									jsons.optJSONObject(i).getString("Order_InputTime"), 
									jsons.optJSONObject(i).getString("StatusName")));
						}
						adapter.notifyDataSetChanged();
					} else {
						// Rolls back the increment so the next load-more asks for the same page
						// again. Page 1 is never decremented.
						if (page > 1) {
							page--;
						}
						Toast.makeText(PersonalExpenseRecordActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
				break;
			case 1015:
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				// Same rollback for the failure message, whose obj text is shown as the toast.
				if (page > 1) {
					page--;
				}
				Toast.makeText(PersonalExpenseRecordActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 101:
				lv_record.onLoadMoreComplete();
				break;
			case 102:
				lv_record.onRefreshComplete();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_personal_expense_record);
		initView();
		initValue();
	}
	
	private void initView() {
		addTitleView();
		setTopTitle(1, "个人消费记录", 0);
		lv_record = (CustomListView) findViewById(R.id.lv_record);
	}

	private void initValue() {
		lv_record.setOnItemClickListener(this);
		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();
		list = new ArrayList<PersonalExpenseRecord>();
		adapter = new PersonalExpenseRecordAdapter(this, list);
		lv_record.setAdapter(adapter);
		// Initial request for page 1. The progress dialog shown next is dismissed by the handler.
		new GetOrderListThread(this, handler, "19", page+"", pageSize+"").start();
		ProgressDialogOperate.showProgressDialog(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, ExpenseDetailsActivity.class);
		// The list index is the row id cast to int, not position.
		intent.putExtra("orderId", list.get((int)id).getOrderId());
		startActivity(intent);
	}
	
	/**
	 * 加载更多的监听器
	 */
	private void customListViewOnLoadMoreListener() {
		lv_record.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Advanced before the request. The handler's failure branches undo it.
				page ++;
				new GetOrderListThread(PersonalExpenseRecordActivity.this, handler, 
						"19", new StringBuilder().append(page).toString(), new StringBuilder().append(pageSize).toString()).start();
			}
		});
	}


	/**
	 * 设置刷新的监听器
	 */
	private void customListViewOnRefreshListener() {
		lv_record.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				//下拉刷新之后，重新从第一页加载
				page = 1;
				// Turned back on because an earlier short page may have disabled it.
				lv_record.setCanLoadMore(true);
				new GetOrderListThread(PersonalExpenseRecordActivity.this, handler, "19", new StringBuilder().append(page).toString(), 
						new StringBuilder().append(pageSize).toString()).start();  
			}

		});
	}

}
