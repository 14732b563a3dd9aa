/*
 * Loads a single, unpaged list of service items through ServiceItemThread and returns the tapped
 * item to the caller. initValue starts the request with code 33 and shows a progress dialog, which
 * the handler dismisses on any message. On success the handler builds ServiceItem rows from the
 * BespokeOrders array and only then attaches a new adapter. Message 1033 shows an error text
 * instead.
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
import com.sybetia.zhongrentong.adapter.ServiceItemAdapter;
import com.sybetia.zhongrentong.model.ServiceItem;
import com.sybetia.zhongrentong.thread.ServiceItemThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectServiceItemActivity extends PublicActivity implements AdapterView.OnItemClickListener {
	private ListView lv_service_item;
	private ArrayList<ServiceItem> list ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_service_item);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}
	
	private void initView(){
		addTitleView();
		lv_service_item=(ListView) findViewById(R.id.lv_service_item);
	}
	
	private void initValue(){
		setTopTitle(1, "选择服务项目", 0);
		lv_service_item.setOnItemClickListener(this);
		list=new ArrayList<ServiceItem>();
		// Request tagged 33; the handler acts on message 33, which carries the JSON, and on 1033,
		// which carries an error text.
		new ServiceItemThread(this,handler,"33").start();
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
			case 33:
				try{
				JSONObject jsonObj = new JSONObject((String) msg.obj);
				JSONObject jsonObj1=jsonObj.getJSONObject("returns");
				// Here the success flag and msg sit inside returns, not at the top level as in the
				// franchisee reply; a result other than "1" shows msg as a toast.
				String result = jsonObj1.getString("result");
				String message=jsonObj1.getString("msg");
				if("1".equals(result)){
					JSONArray js=jsonObj1.getJSONArray("BespokeOrders");
					for (int i = 0; i < js.length(); i++) {
						list.add(new ServiceItem(js.optJSONObject(i).getString("Order_ID"),
								js.optJSONObject(i).getString("Order_Num"),
								js.optJSONObject(i).getString("Order_ProductName"),
								js.optJSONObject(i).getString("Order_KYY")));
					}
					// The adapter is attached only after every row is built, so if parsing throws
					// partway the list view gets no adapter at all.
					lv_service_item.setAdapter(new ServiceItemAdapter(list, SelectServiceItemActivity.this));
				}else {
					Toast.makeText(SelectServiceItemActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;	
			case 1033:
				Toast.makeText(SelectServiceItemActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	//item点击事件
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView iv_yes=(ImageView) view.findViewById(R.id.iv_yes);
		iv_yes.setVisibility(View.VISIBLE);
			Intent intent=new Intent();
			// position indexes list, the same list that was passed to the adapter.
			intent.putExtra("item", list.get(position).getOrderProductName());
			intent.putExtra("id", list.get(position).getOrderId());
			// Result code 10 returns the product name under "item" and the order id under "id".
			setResult(10, intent);
			finish();
	}
}
