/*
 * Shows a paged list of withdrawal application records filtered by a start and end date, each
 * picked from a date dialog. Picking a date fills its text view. Once both dates are set, page
 * goes back to 1 and a GetWithdrawRecordThread is started with code "26", the page, the page size
 * and both date strings. Pull-to-refresh also restarts at page 1, while load-more increments page
 * before it requests. Replies reach the handler, which replaces the list for page 1, appends for
 * later pages, stops load-more after a short page and steps page back when a later-page request
 * fails.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.WithdrawRecordAdapter;
import com.sybetia.zhongrentong.model.WithdrawRecord;
import com.sybetia.zhongrentong.thread.GetWithdrawRecordThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawApplyRecordActivity extends PublicActivity implements DatePickerDialog.OnDateSetListener{
	private TextView tv_startDate,//开始日期
					 tv_endDate;//结束日期
	private DatePickerDialog dateDialog;
	/**
	 * page is a 1-based cursor shared by every request path: date selection and refresh reset it,
	 * load-more increments it, and the handler decrements it when a later page fails. clickId
	 * records which date view opened the dialog, because both views share one onDateSet callback.
	 */
	private int page = 1,//页码
				pageSize = 10,//每页大小
				clickId;//点击id
	private CustomListView lv_record;
	private ArrayList<WithdrawRecord> list;
	private WithdrawRecordAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_withdraw_apply_record);
		initView();
		initValue();
	}
	private void initView()
	{
		addTitleView();
		setTopTitle(1, "提现申请记录", 0);
		tv_startDate = (TextView) findViewById(R.id.tv_start_date);
		tv_endDate = (TextView) findViewById(R.id.tv_end_date);
		lv_record = (CustomListView) findViewById(R.id.lv_record);
	}
	private void initValue()
	{
		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();		
		list = new ArrayList<WithdrawRecord>();
		adapter = new WithdrawRecordAdapter(WithdrawApplyRecordActivity.this, list);
		lv_record.setAdapter(adapter);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		clickId = v.getId();
		switch(v.getId()){
		case R.id.tv_start_date:
			// The month argument of DatePickerDialog is zero-based, so 0 opens the picker on the
			// first month.
			dateDialog = new DatePickerDialog(WithdrawApplyRecordActivity.this, this, 2015, 0, 1);
			dateDialog.show();
			break;
		case R.id.tv_end_date:
			dateDialog = new DatePickerDialog(WithdrawApplyRecordActivity.this, this, 2015, 0, 1);
			dateDialog.show();
			break;
		}
	}
	/**
	 * 日期选择框监听事件
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	{
		// onDateSet is not told which view opened the dialog, so the clickId saved in onClick
		// chooses the field to fill.
		switch(clickId){
		case R.id.tv_start_date:
			// monthOfYear is zero-based, hence the +1. Values are not zero-padded: monthOfYear 2
			// and dayOfMonth 5 give "<year>-3-5".
			tv_startDate.setText(new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString());
			// A request is sent only when the other date is already set; otherwise only the text
			// changes.
			if(!TextUtils.isEmpty(tv_endDate.getText())){//两个日期都不为空
				// A new range starts again from page 1.
				page = 1;
				// Load-more is switched back on because an earlier short page may have switched it
				// off.
				lv_record.setCanLoadMore(true);
				new GetWithdrawRecordThread(WithdrawApplyRecordActivity.this, handler, "26", new StringBuilder(String.valueOf(page)).toString(), 
						new StringBuilder(String.valueOf(pageSize)).toString(), tv_startDate.getText().toString(), tv_endDate.getText().toString()).start();
				// The dialog is dismissed in the handler, which does this for every message it
				// receives.
				ProgressDialogOperate.showProgressDialog(WithdrawApplyRecordActivity.this);
			}			
			break;
		case R.id.tv_end_date:
			tv_endDate.setText(new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString());
			if(!TextUtils.isEmpty(tv_startDate.getText())){//两个日期都不为空
				page = 1;
				lv_record.setCanLoadMore(true);
				new GetWithdrawRecordThread(WithdrawApplyRecordActivity.this, handler, "26", new StringBuilder(String.valueOf(page)).toString(), 
						new StringBuilder(String.valueOf(pageSize)).toString(), tv_startDate.getText().toString(), tv_endDate.getText().toString()).start();
				ProgressDialogOperate.showProgressDialog(WithdrawApplyRecordActivity.this);
			}
			break;
		}
	}	
	/**
	 * 加载更多监听事件
	 */
	private void customListViewOnLoadMoreListener()
	{
		lv_record.setOnLoadListener(new CustomListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// page is advanced before the request. If the request fails, the handler steps it
				// back, so the next load-more asks for the same page again.
				page++;
				new GetWithdrawRecordThread(WithdrawApplyRecordActivity.this, handler, "26", new StringBuilder(String.valueOf(page)).toString(), 
						new StringBuilder(String.valueOf(pageSize)).toString(), tv_startDate.getText().toString(), tv_endDate.getText().toString()).start();
			}
		});
	}
	/**
	 * 刷新监听事件
	 */
	private void customListViewOnRefreshListener()
	{
		lv_record.setOnRefreshListener(new CustomListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// With page at 1, a successful reply clears the old rows before the new ones are
				// added.
				page = 1;
				lv_record.setCanLoadMore(true);//可加载更多
				new GetWithdrawRecordThread(WithdrawApplyRecordActivity.this, handler, "26", new StringBuilder(String.valueOf(page)).toString(), 
						new StringBuilder(String.valueOf(pageSize)).toString(), tv_startDate.getText().toString(), tv_endDate.getText().toString()).start();
			}
		});
	}
	
	/**
	 * 异步加载事件处理
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// Every message dismisses the dialog, including the 101 and 102 messages this handler
			// posts to itself.
			ProgressDialogOperate.dismissProgressDialog();
			switch(msg.what){
			// 23 carries the JSON reply string in msg.obj. 1023 carries error text.
			case 23:
				// Both the load-more and the refresh indicators are stopped, because the handler
				// cannot tell which action started the request.
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				try {
					JSONObject jsons = new JSONObject((String) msg.obj);
					JSONObject json = jsons.getJSONObject("returns");
					String  result = json.getString("result"),
							info = json.getString("msg");
					if ("1".equals(result)) {
						JSONArray jsonArray = json.getJSONArray("FetchList");//数据数组
						if(page == 1){//第一页
							list.clear();//清空原先的列表数据
						}
						// A short page ends paging. For example, 7 rows with pageSize 10 disables
						// load-more. An exactly full last page leaves it on; the next request then
						// returns 0 rows and disables it.
						if (jsonArray.length() < pageSize) {
							lv_record.setCanLoadMore(false);//不可继续加载更多
						}	
						for(int i = 0; i < jsonArray.length(); i++){//遍历数据数组
							list.add(new WithdrawRecord(jsonArray.optJSONObject(i).getInt("ID"), jsonArray.optJSONObject(i).getString("Amount"), 
									jsonArray.optJSONObject(i).getString("BankAccountName"), jsonArray.optJSONObject(i).getString("AcctDate")));
						}	
						adapter.notifyDataSetChanged();	
						// The toast appears only when the whole list is empty, not when an
						// appended page adds nothing.
						if(list.size() == 0)
							Toast.makeText(WithdrawApplyRecordActivity.this, "抱歉，没有更多的数据！", Toast.LENGTH_SHORT).show();
					}else{
						// Stepping back undoes the increment from onLoadMore, so the failed page
						// is requested again next time.
						if(page > 1)
							page--;
						Toast.makeText(WithdrawApplyRecordActivity.this, info, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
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
			case 1023:
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				// Same rollback as a failed "result", for requests that produced no reply.
				if(page > 1)
					page--;
				Toast.makeText(WithdrawApplyRecordActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}	
		};
	};

}
