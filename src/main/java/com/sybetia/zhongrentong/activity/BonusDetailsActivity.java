/*
 * Shows a paged list of bonus records for a start and end date, fetched on a background thread and
 * applied on the UI thread. initValue asks for page 1 at once. Choosing both dates, pulling to
 * refresh, or loading more each start a new GetBonusDetailsThread whose reply passes through
 * replyHandler, which stamps the requested page and generation before handing the message to
 * handler. handler drops stale or out-of-order replies, then replaces or appends rows in the list
 * shown by the adapter.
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
import com.sybetia.zhongrentong.adapter.BonusDetailsListAdapter;
import com.sybetia.zhongrentong.model.BonusDetails;
import com.sybetia.zhongrentong.thread.GetBonusDetailsThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 奖金明细
 */

public class BonusDetailsActivity extends PublicActivity implements
		DatePickerDialog.OnDateSetListener {
	/**
	 * Their text is sent as the date range and stays empty until a date is picked.
	 */
	private TextView tv_startDate, tv_endDate;
	private CustomListView lv_bonusDetails;
	private BonusDetailsListAdapter adapter;
	/**
	 * page is 1-based: refresh resets it to 1, load-more asks for page + 1 and an accepted reply
	 * sets page to its own page; a page-1 reply replaces the list. pageSize is both the rows
	 * requested and the cutoff for a last page.
	 */
	private int page = 1, pageSize = 10;

	/**
	 * requestGen grows on every page-1 request; replyPage and replyGen hold the page and
	 * generation of the reply being handled.
	 */
	private int requestGen, replyPage, replyGen;

	/**
	 * Both date views share one dialog listener, so the id of the view last clicked tells
	 * onDateSet which field gets the date.
	 */
	private int clickId;
	private DatePickerDialog dateDialog;
	/**
	 * handler edits this list in place and then notifies the adapter.
	 */
	private ArrayList<BonusDetails> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_bonus_details);
		initView();
		initValue();
	}

	/**
	 * @description 初始化控件
	 */
	private void initView() {
		addTitleView();
		setTopTitle(1, "奖金明细", 0);
		tv_startDate = (TextView) findViewById(R.id.tv_start_date);
		tv_endDate = (TextView) findViewById(R.id.tv_end_date);
		lv_bonusDetails = (CustomListView) findViewById(R.id.lv_bouns_details);
	}

	/**
	 * @description 初始化值
	 */
	private void initValue() {
		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		list = new ArrayList<BonusDetails>();
		adapter = new BonusDetailsListAdapter(list, this);
		// The adapter is attached before the first request, so the first reply has a list to fill.
		lv_bonusDetails.setAdapter(adapter);
		// 请求后台数据
		new GetBonusDetailsThread(this, replyHandler(page), "27", page + "", pageSize
				+ "", tv_startDate.getText().toString(), tv_endDate.getText()
				.toString()).start();
		// 显示请求框
		ProgressDialogOperate.showProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Stored before the dialog opens, because onDateSet gets no reference to the clicked view.
		clickId = v.getId();
		switch (v.getId()) {
		case R.id.tv_start_date:
			dateDialog = new DatePickerDialog(this, this, 2015, 0, 1);
			dateDialog.show();
			break;
		case R.id.tv_end_date:
			dateDialog = new DatePickerDialog(this, this, 2015, 0, 1);
			dateDialog.show();
		default:
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		switch (clickId) {
		case R.id.tv_start_date:
			// monthOfYear is zero-based and no zero padding is added, so month index 2 becomes "3"
			// and day 5 stays "5".
			tv_startDate.setText(year + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth);
			// A new query is sent only once both dates are filled, from page 1. Picking the first
			// date alone only shows it.
			if (!TextUtils.isEmpty(tv_endDate.getText())) {
				page = 1;
				// Raising the generation makes any reply still in flight from an earlier query
				// fail the check in handler.
				requestGen++;
				// A short last page may have turned load-more off; a new query turns it back on.
				lv_bonusDetails.setCanLoadMore(true);
				new GetBonusDetailsThread(this, replyHandler(page), "27", page + "",
						pageSize + "", tv_startDate.getText().toString(),
						tv_endDate.getText().toString()).start();
				// 显示请求框
				ProgressDialogOperate.showProgressDialog(this);
			}
			break;
		case R.id.tv_end_date:
			// Same as the start-date case, with the roles of the two fields swapped.
			tv_endDate.setText(year + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth);
			if (!TextUtils.isEmpty(tv_startDate.getText())) {
				page = 1;
				requestGen++;
				lv_bonusDetails.setCanLoadMore(true);
				new GetBonusDetailsThread(this, replyHandler(page), "27", page + "",
						pageSize + "", tv_startDate.getText().toString(),
						tv_endDate.getText().toString()).start();
				// 显示请求框
				ProgressDialogOperate.showProgressDialog(this);
			}
		}
	}

	/**
	 * @description 上拉加载更多
	 */
	private void customListViewOnLoadMoreListener() {
		lv_bonusDetails.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The request asks for the next page; page is raised when its reply is accepted.
				new GetBonusDetailsThread(BonusDetailsActivity.this, replyHandler(page + 1),
						"27", (page + 1) + "", pageSize + "", tv_startDate.getText()
								.toString(), tv_endDate.getText().toString())
						.start();
				// Message 101 dismisses the progress dialog and closes the load-more indicator as
				// soon as the thread starts, not when its reply arrives.
				handler.sendEmptyMessage(101);
			}
		});
	}

	/**
	 * @description 下拉刷新
	 */
	private void customListViewOnRefreshListener() {
		lv_bonusDetails.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts from page 1 under a new generation, like a new date query.
				page = 1;
				requestGen++;
				lv_bonusDetails.setCanLoadMore(true);
				new GetBonusDetailsThread(BonusDetailsActivity.this, replyHandler(page),
						"27", page + "", pageSize + "", tv_startDate.getText()
								.toString(), tv_endDate.getText().toString())
						.start();
				// Message 102 closes the refresh indicator in the same way 101 does for load-more.
				handler.sendEmptyMessage(102);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler replyHandler(final int reqPage) {
		// Captured when the handler is built, after callers have already raised requestGen.
		final int gen = requestGen;
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The stamps go into fields, and handler.handleMessage is called directly on the
				// same thread, so the fields are read before anything can overwrite them.
				replyPage = reqPage;
				replyGen = gen;
				handler.handleMessage(msg);
			}
		};
	}

	/**
	 * 说明：处理UI更新
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, including 101 and 102.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 1020:
				Toast.makeText(BonusDetailsActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;

			case 20:
				try {
					JSONObject jsonObj1 = new JSONObject((String) msg.obj)
							.getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						// Example: with page 2, load-more asks for 3 and its reply is accepted (3
						// == 2 + 1). A second load-more that also asked for 3 then fails (3 != 4)
						// and adds no duplicate rows. A reply stamped with generation 4 after a
						// refresh moved requestGen to 5 is dropped.
						if (replyGen != requestGen
								|| (replyPage != 1 && replyPage != page + 1)) {
							return;
						}
						// The page advances only here, once a reply is accepted.
						page = replyPage;
						JSONArray jsons = jsonObj1.getJSONArray("AccountList");
						if (page == 1) {
							list.clear();
						}
						// For example, 7 rows against a pageSize of 10 marks the last page.
						// Exactly 10 rows keeps load-more on, so the next page may come back
						// empty.
						if (jsons.length() < pageSize) {
							// 没有更多数据，禁用加载更多
							lv_bonusDetails.setCanLoadMore(false);
						}
						// Each field is read with getString, so a missing key throws into the
						// catch below. Rows added before that point stay in the list.
						for (int i = 0; i < jsons.length(); i++) {
							list.add(new BonusDetails(jsons.optJSONObject(i)
									.getString("ID"), jsons.optJSONObject(i)
									.getString("AcctDate"), jsons
									.optJSONObject(i).getString("TypeName"),
									jsons.optJSONObject(i).getString("Remark"),
									jsons.optJSONObject(i).getString(
											"RelAccount"), jsons.optJSONObject(
											i).getString("AmountIn"), jsons
											.optJSONObject(i).getString(
													"AmountOut"), jsons
											.optJSONObject(i).getString("Name")));
						}
						adapter.notifyDataSetChanged();
						// The list is empty here only when no rows have been accepted since the
						// last clear.
						if (list.size() == 0) {
							Toast.makeText(BonusDetailsActivity.this,
									"抱歉，没有更多的数据！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(BonusDetailsActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Parse failures here are only logged; no toast is shown.
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;

			case 101:
				lv_bonusDetails.onLoadMoreComplete();
				break;
			case 102:
				lv_bonusDetails.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
}
