/*
 * Shows a paged list of vision records for a chosen date range, fetched on a background
 * MyVisionThread whose replies arrive on the handler field. The first page is requested on create.
 * It is requested again when the list is pulled to refresh, or when a date is picked while the
 * other date field has text, and load-more requests the next page. All these paths share the page
 * field: refreshes and new ranges reset it to 1, load-more raises it, and the handler lowers it
 * again when a request fails. For page 1 the handler clears the list before adding rows, and for
 * later pages it appends.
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
import com.sybetia.zhongrentong.adapter.VisionAdapter;
import com.sybetia.zhongrentong.model.Vision;
import com.sybetia.zhongrentong.thread.MyVisionThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * vision
 */
public class VisionActivity extends PublicActivity implements DatePickerDialog.OnDateSetListener{

	private TextView tv_startDate,tv_endDate;
	private CustomListView lv_vision;
	private DatePickerDialog dateDialog;
	/**
	 * Both date fields share this activity as the date listener, so the id of the tapped view is
	 * kept here for onDateSet to know which field to fill.
	 */
	private int clickId;// 按下的button
	private ArrayList<Vision> list; // 记录集合
	private VisionAdapter adapter; // 适配器
	/**
	 * 1-based page number sent with each request; the handler also uses it to decide whether a
	 * reply replaces or extends the list.
	 */
	private int page = 1; // 第几页
	/**
	 * Also the threshold for ending paging: a reply with fewer rows than this turns load-more off.
	 */
	private int pageSize = 10; // 每页显示的数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将此Activity添加到List中
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_vision);
		initView();
		initValue();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		addTitleView();
		setTopTitle(1, "我的视力", 0);
		tv_startDate = (TextView) findViewById(R.id.tv_start_date);
		tv_endDate = (TextView) findViewById(R.id.tv_end_date);
		lv_vision = (CustomListView) findViewById(R.id.lv_vision);
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();
		
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		list = new ArrayList<Vision>();
		adapter = new VisionAdapter(list, this);
		// The adapter holds this same list object, so the handler fills it in place and then only
		// notifies the adapter.
		lv_vision.setAdapter(adapter);	
		
		// 获取视力记录
		new MyVisionThread(this, handler,
				"32", new StringBuilder(String.valueOf(page)).toString(),
				new StringBuilder(String.valueOf(pageSize)).toString(), tv_startDate.getText().toString(), tv_endDate.getText().toString()).start();
		// The dialog opened here is closed by the handler when the thread replies; the date
		// fields' text is sent as-is, whatever the layout holds at this point.
		ProgressDialogOperate.showProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Recorded before the dialog opens, since onDateSet receives only the picker, not the view
		// that was tapped.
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

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 1040:
				// Treated as a failed request: both list indicators are finished by posting 101
				// and 102 back to this handler. A failed load-more also rolls page back, e.g. 3
				// back to 2, so the next load-more asks for page 3 again.
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				if (page > 1)
					page--;
				Toast.makeText(VisionActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 40:
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				try {
					// A reply's returns object with result "1" carries the VisionList array; any
					// other result only shows msg. Parse errors are caught below and only printed,
					// leaving the list unchanged.
					JSONObject jsonObj1 = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						JSONArray jsons = jsonObj1.getJSONArray("VisionList");
						// 根据加载方式来区分
						if (page == 1) {
							// Only page 1 replaces the list, so a refresh or a new range drops old
							// rows while later pages append.
							list.clear();
						}
						//如果加载回来的list数量小于pageSize的话， 则不允许再加载更多
						if (jsons.length() < pageSize) {
							// For example, 7 rows with pageSize 10 means the last page was
							// reached, so load-more stays off until a refresh or a new date range
							// turns it back on.
							lv_vision.setCanLoadMore(false);
						}
						for (int i = 0; i < jsons.length(); i++) {
							list.add(new Vision(jsons.optJSONObject(i).getString("CustomerNo")
									.trim(), jsons.optJSONObject(i).getString("CreateDate"),
									jsons.optJSONObject(i).getString("Results_L"), jsons
											.optJSONObject(i).getString("Results_R")));
						}
						adapter.notifyDataSetChanged();
						
						// The list can only be empty here if every page so far returned no rows,
						// typically an empty first page.
						if (list.size() == 0) {
							Toast.makeText(VisionActivity.this, "抱歉，没有更多的数据！", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Same rollback as the 1040 case, so a rejected load-more can be retried
						// for the same page.
						if (page > 1)
							page--;
						Toast.makeText(VisionActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
				
			case 101: // 通知加载更多完毕
				lv_vision.onLoadMoreComplete();
				break;
			case 102: // 通知刷新完毕
				lv_vision.onRefreshComplete();
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		switch (clickId) {
		case R.id.tv_start_date:
			// monthOfYear is 0-based, hence the +1: a picker month of 4 is written as 5. The text
			// is unpadded year-month-day and is sent as-is with the request.
			tv_startDate.setText(new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString());
			// A query runs only once both ends of the range have text; otherwise the picked date
			// is just shown.
			if (!TextUtils.isEmpty(tv_endDate.getText())) {
				// A new date range starts again from page 1.
				page = 1;
				// Turned back on because an earlier short page may have switched load-more off for
				// the old range.
				lv_vision.setCanLoadMore(true);
				new MyVisionThread(this, handler,
						"32", new StringBuilder(String.valueOf(page)).toString(),
						new StringBuilder(String.valueOf(pageSize)).toString(), tv_startDate.getText().toString(), tv_endDate.getText().toString()).start();
				ProgressDialogOperate.showProgressDialog(this);
			}
			break;
		case R.id.tv_end_date:
			tv_endDate.setText(new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString());
			if (!TextUtils.isEmpty(tv_startDate.getText())) {
				// A new date range starts again from page 1.
				page = 1;
				lv_vision.setCanLoadMore(true);
				new MyVisionThread(this, handler,
						"32", new StringBuilder(String.valueOf(page)).toString(),
						new StringBuilder(String.valueOf(pageSize)).toString(), tv_startDate.getText().toString(), tv_endDate.getText().toString()).start();
				ProgressDialogOperate.showProgressDialog(this);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 加载更多监听及获取更多数据
	 */
	private void customListViewOnLoadMoreListener() {
		lv_vision.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Raised before the request; the handler lowers it again if the request fails.
				// Only the list's own load-more indicator shows progress here.
				page++;
				
				new MyVisionThread(VisionActivity.this, handler,
						"32", new StringBuilder(String.valueOf(page)).toString(),
						new StringBuilder(String.valueOf(pageSize)).toString(), tv_startDate.getText().toString(), tv_endDate.getText().toString()).start();
			}
		});
	}
	
	/**
	 * 刷新操作
	 */
	private void customListViewOnRefreshListener() {
		lv_vision.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				// A refresh reloads from page 1 with the current date fields, so the handler
				// replaces the list rather than appending.
				page = 1;
				lv_vision.setCanLoadMore(true);
				
				new MyVisionThread(VisionActivity.this, handler,
						"32", new StringBuilder(String.valueOf(page)).toString(),
						new StringBuilder(String.valueOf(pageSize)).toString(), tv_startDate.getText().toString(), tv_endDate.getText().toString()).start();
			}
		});
	}
}
