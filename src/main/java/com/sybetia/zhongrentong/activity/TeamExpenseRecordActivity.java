/*
 * Lists the team's orders page by page in a CustomListView. Pull-to-refresh reloads page 1, and
 * load-more fetches the next page. Each GetTeamOrderListThread reply is parsed on the main thread
 * by handler, which clears the list on page 1, appends rows, and turns off load-more once a page
 * comes back short. refreshGen counts refreshes so that load-more replies issued before the latest
 * refresh are dropped rather than mixed into the new list.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.TeamExpenseRecordAdapter;
import com.sybetia.zhongrentong.model.TeamExpenseRecord;
import com.sybetia.zhongrentong.thread.GetTeamOrderListThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamExpenseRecordActivity extends PublicActivity {
	private CustomListView lv_record;
	private ArrayList<TeamExpenseRecord> list;
	private TeamExpenseRecordAdapter adapter;
	private int page=1,pageSize=10;
	private int refreshGen=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_team_expense_record);
		initView();
		initValue();
	}
	
	private void initView(){
		addTitleView();
		setTopTitle(1, "团队消费记录", 0);
		lv_record=(CustomListView) findViewById(R.id.lv_record);
	}
	
	private void initValue(){
		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();
		list=new ArrayList<TeamExpenseRecord>();
		adapter=new TeamExpenseRecordAdapter(this, list);
		lv_record.setAdapter(adapter);
		new GetTeamOrderListThread(this, handler, "21", page+"", pageSize+"").start();
		ProgressDialogOperate.showProgressDialog(this);
	}
	
	private void customListViewOnLoadMoreListener(){
		lv_record.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// page advances before the request, and steps back if the reply is an error or
				// fails to parse.
				page++;
				// The forwarding handler is bound to the generation that is current when the
				// request starts.
				new GetTeamOrderListThread(TeamExpenseRecordActivity.this, requestHandler(refreshGen), "21", page+"", pageSize+"").start();
			}
		});
	}
	
	private void customListViewOnRefreshListener(){
		lv_record.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page=1;
				// Bumping the generation makes any pending load-more reply stale.
				// setCanLoadMore(true) reopens paging that a short page had closed.
				refreshGen++;
				lv_record.setCanLoadMore(true);
				new GetTeamOrderListThread(TeamExpenseRecordActivity.this, handler, "21", page+"", pageSize+"").start();
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler requestHandler(final int gen){
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(gen==refreshGen){
					// Message.obtain(msg) copies the message because the original is recycled once
					// this dispatch returns.
					handler.sendMessage(Message.obtain(msg));
				}
			}
		};
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
				// Both 101 and 102 are queued whatever started the request, so whichever indicator
				// is running stops.
				case 18:
					sendEmptyMessage(101);
					sendEmptyMessage(102);
					try{
						JSONObject jsonObj=new JSONObject((String)msg.obj).getJSONObject("returns");
						String result=jsonObj.getString("result");
						String message=jsonObj.getString("msg");
						if("1".equals(result)){
							JSONArray jsons=jsonObj.getJSONArray("OrdersList");
							if(page==1){
								list.clear();
							}
							// A short page marks the end of the list: with pageSize 10, a reply of
							// 7 rows turns off load-more.
							if(jsons.length()<pageSize){
								lv_record.setCanLoadMore(false);
							}
							for(int i=0;i<jsons.length();i++){
								list.add(new TeamExpenseRecord(jsons.optJSONObject(i).getString("Order_ID"),
										jsons.optJSONObject(i).getString("Order_Num"),
										jsons.optJSONObject(i).getString("Order_UserAccount"),
										jsons.optJSONObject(i).getString("Order_UserName"),
										jsons.optJSONObject(i).getString("Order_ProductName"),
										jsons.optJSONObject(i).getString("Order_Amount"),
										jsons.optJSONObject(i).getString("TypeName"),
										jsons.optJSONObject(i).getString("Order_InputTime"),
										jsons.optJSONObject(i).getString("StatusName"),
										jsons.optJSONObject(i).getInt("Order_JS")));
							}
							adapter.notifyDataSetChanged();
						}else{
							if(page>1) page--;
							Toast.makeText(TeamExpenseRecordActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						if(page>1) page--;
			    		System.out.println("Jsons parse error !");
			    		e.printStackTrace();
			    	}
				break;
				case 101:
					lv_record.onLoadMoreComplete();
				break;
				case 102:
					lv_record.onRefreshComplete();
				break;
				// On a failure reply both indicators close, and a load-more page number steps back
				// so the same page is requested next time.
				case 1018:
					sendEmptyMessage(101);
					sendEmptyMessage(102);
					if(page>1) page--;
					Toast.makeText(TeamExpenseRecordActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
