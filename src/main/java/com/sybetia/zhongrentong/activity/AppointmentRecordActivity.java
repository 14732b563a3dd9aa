/*
 * Lists reservation records page by page within a start and end date, with pull-to-refresh and
 * load-more on a CustomListView. Each request gets its own wrapper from replyHandler, which
 * records the page it asked for and the list generation it belongs to, then runs the shared
 * handler. The handler clears the list for page 1, appends rows and turns off load-more after a
 * short page. Refresh or setting a date once both ends are filled restarts at page 1 and raises
 * generation so in-flight replies are ignored, while loadingMore keeps load-more requests from
 * overlapping.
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
import com.sybetia.zhongrentong.adapter.AppointmentRecordAdapter;
import com.sybetia.zhongrentong.model.AppointmentRecord;
import com.sybetia.zhongrentong.thread.ReservationRecordThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category 预约管理
 */
public class AppointmentRecordActivity extends PublicActivity implements DatePickerDialog.OnDateSetListener{

	private TextView tv_startDate;
	private TextView tv_endDate;
	private CustomListView lv_appointment_record;
	private DatePickerDialog dateDialog;
	
	private ArrayList<AppointmentRecord> list;				//预约记录列表
	/**
	 * Next page to request; advanced before a load-more is sent and stepped back if that page
	 * fails.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Id of the last clicked date field, read by onDateSet to know which field the picked date
	 * fills.
	 */
	private int clickId;
	private AppointmentRecordAdapter adapter;
	/**
	 * Page that the reply now being handled was requested for.
	 */
	private int replyPage = 1;
	/**
	 * Raised whenever the list restarts from page 1, so replies to earlier requests are dropped.
	 */
	private int generation;
	/**
	 * True while a load-more request is awaiting its reply.
	 */
	private boolean loadingMore;
	
	/**
	 * Wraps handler for one request so its reply is handled against the page it asked for, and
	 * is dropped if the list has restarted since it was sent.
	 */
	@SuppressLint("HandlerLeak")
	private Handler replyHandler(final int requestPage) {
		// The generation is captured when the request is made; any restart before the reply
		// arrives makes the two differ.
		final int requestGeneration = generation;
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (requestGeneration != generation) {
					return;
				}
				// Only load-more asks for pages above 1, so only those replies clear the pending
				// flag.
				if (requestPage > 1) {
					loadingMore = false;
				}
				// Set just before the shared handler runs, so it reads the page this reply answers
				// rather than page, which may have moved on.
				replyPage = requestPage;
				handler.handleMessage(msg);
			}
		};
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed on every code, including the 101 and 102 animation messages.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 17:
				try {
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if("1".equals(result)) {
						JSONArray jsons = jsonObj1.getJSONArray("BespokeList");
						// A page-1 reply replaces the list, so a refresh or new date range does
						// not append to old rows.
						if (replyPage == 1) {
							list.clear();
						}
						// Fewer rows than pageSize marks the last page: 7 rows with pageSize 10
						// turns load-more off, while exactly 10 keeps it on and the next page may
						// come back empty.
						if (jsons.length() < pageSize) {
							lv_appointment_record.setCanLoadMore(false);
						} 
						for (int i = 0; i < jsons.length(); i++) {
							list.add(new AppointmentRecord(
									  jsons.optJSONObject(i).getInt("Smo_id"),
									  jsons.optJSONObject(i).getString("sm_date"),
									  jsons.optJSONObject(i).getString("sj_fw"),
									  jsons.optJSONObject(i).getString("User_Name"),
									  jsons.optJSONObject(i).getString("StatusName"),
									  jsons.optJSONObject(i).getString("fw_date"),
									  jsons.optJSONObject(i).getString("ProductName")));
						}
						adapter.notifyDataSetChanged();
						// Fires only when the whole list is empty, not when a later page adds
						// nothing to existing rows.
						if (list.size() == 0) {
							Toast.makeText(AppointmentRecordActivity.this, "抱歉，没有更多的数据！", Toast.LENGTH_SHORT).show();
						}
					} else {
						// A failed later page steps page back, so if page 3 fails page returns to
						// 2 and the next load-more asks for 3 again.
						if (replyPage > 1)
							page--;
						Toast.makeText(AppointmentRecordActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;

			// 101 and 102 only close the list's footer and header animations; the listeners send
			// them straight to handler, and replyPage is not read for them.
			case 102:
				lv_appointment_record.onRefreshComplete();
				break;
				
			case 101:
				lv_appointment_record.onLoadMoreComplete();
				break;
				
			//error
			case 1017:
				// Same rollback as a failed result, for a request that ended in error text.
				if (replyPage > 1)
					page--;
				Toast.makeText(AppointmentRecordActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_appointment_record);
		initView();
		initValue();
	}
	
	private void initView() {
		addTitleView();
		setTopTitle(1, "预约管理", 0);
		tv_startDate = (TextView) findViewById(R.id.tv_start_date);
		tv_endDate = (TextView) findViewById(R.id.tv_end_date);
		lv_appointment_record = (CustomListView) findViewById(R.id.lv_appointment_record);
	}
	
	private void initValue() {
		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		list = new ArrayList<AppointmentRecord>();
		adapter = new AppointmentRecordAdapter(this, list);
		lv_appointment_record.setAdapter(adapter);
		// The first load asks for page 1 with whatever the two date fields hold at start.
		new ReservationRecordThread(this, replyHandler(page), "22", page+"", pageSize+"", tv_startDate.getText().toString(), tv_endDate.getText().toString()).start();
		ProgressDialogOperate.showProgressDialog(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		clickId = v.getId();
		switch (v.getId()) {
		case R.id.tv_start_date:
			dateDialog = new DatePickerDialog(this, this, 2015, 0, 1);
			dateDialog.show();
			break;
			
		case R.id.tv_end_date:
			dateDialog = new DatePickerDialog(this, this, 2015, 0, 1);
			dateDialog.show();
			break;
		}
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		switch (clickId) {
		case R.id.tv_start_date:
			tv_startDate.setText(new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString());
			// A query is sent only once both ends of the range are filled. It starts again from
			// page 1.
			if(!TextUtils.isEmpty(tv_endDate.getText())) {			
				// Back to page 1, a new generation so older replies are dropped, no pending
				// load-more, and load-more re-enabled because a short page may have turned it off.
				page = 1;
				generation++;
				loadingMore = false;
				lv_appointment_record.setCanLoadMore(true);
				new ReservationRecordThread(this, replyHandler(page), 
						"22", page+"", 
						pageSize+"", 
						tv_startDate.getText().toString(), 
						tv_endDate.getText().toString()).start();
				ProgressDialogOperate.showProgressDialog(this);
			}
			break;
			
		case R.id.tv_end_date:
			tv_endDate.setText(new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString());
			// Mirror of the start-date case: setting the end date queries only when a start date
			// is already present.
			if(!TextUtils.isEmpty(tv_startDate.getText())) {			
				page = 1;
				generation++;
				loadingMore = false;
				lv_appointment_record.setCanLoadMore(true);
				new ReservationRecordThread(this, replyHandler(page), 
						"22", page+"", 
						pageSize+"", 
						tv_startDate.getText().toString(), 
						tv_endDate.getText().toString()).start();
				ProgressDialogOperate.showProgressDialog(this);
			}
			break;
		}
	}
	
	/**
	 * 设置CustomListView 加载更多数据监听器
	 */
	private void customListViewOnLoadMoreListener() {
		lv_appointment_record.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// While a load-more reply is pending, another load-more only closes the footer, so
				// page is not advanced twice for one outstanding request.
				if (loadingMore) {
					handler.sendEmptyMessage(101);
					return;
				}
				page ++;
				loadingMore = true;
				new ReservationRecordThread(AppointmentRecordActivity.this, 
						replyHandler(page), 
						"22", 
						new StringBuilder(String.valueOf(page)).toString(), 
						new StringBuilder(String.valueOf(pageSize)).toString(), 
						tv_startDate.getText().toString(), 
						tv_endDate.getText().toString()).start();
				// The footer closes as soon as the request starts, not when its reply arrives.
				handler.sendEmptyMessage(101);
			}
		});
	}

	/**
	 * 设置CustomListView 下拉刷新数据监听器
	 */
	private void customListViewOnRefreshListener() {
		lv_appointment_record.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The same restart as a date change, keeping the current date fields.
				page = 1;
				generation++;
				loadingMore = false;
				lv_appointment_record.setCanLoadMore(true);
				new ReservationRecordThread(AppointmentRecordActivity.this, replyHandler(page), 
						"22", 
						new StringBuilder(String.valueOf(page)).toString(), 
						new StringBuilder(String.valueOf(pageSize)).toString(), 
						tv_startDate.getText().toString(), 
						tv_endDate.getText().toString()).start();
				// The header closes right away; rows are replaced later, when the page-1 reply
				// arrives.
				handler.sendEmptyMessage(102);
			}
		});
	}
}
