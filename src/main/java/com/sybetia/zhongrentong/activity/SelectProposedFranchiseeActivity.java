/*
 * Shows a paged, pull-to-refresh list of franchisees fetched by GetFranchiseeThread and hands the
 * tapped one back to the caller. initValue requests page 1 and shows a progress dialog. A refresh
 * resets page to 1 and turns load-more back on, a load-more raises page, and every request replies
 * through the shared handler. The handler parses each reply on the UI thread, clears the list only
 * for page 1, appends the rows and turns off load-more when a page comes back short. The page
 * counter is shared state: it is raised before a request and lowered again when that request
 * fails.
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
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.FranchiseeAdapter;
import com.sybetia.zhongrentong.model.Franchisee;
import com.sybetia.zhongrentong.thread.GetFranchiseeThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectProposedFranchiseeActivity extends PublicActivity
		implements AdapterView.OnItemClickListener {
	private CustomListView lv_franchisee;
	private ArrayList<Franchisee> list;
	private FranchiseeAdapter adapter;
	/**
	 * Current page number, starting at 1; onLoadMore raises it before requesting, and the failure
	 * paths lower it again so the next load-more asks for the same page.
	 */
	private int page = 1;
	/**
	 * Rows asked for per request; a reply with fewer rows than this is treated as the last page.
	 */
	private int PageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_franchisee);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}

	private void initView() {
		addTitleView();
		lv_franchisee = (CustomListView) findViewById(R.id.lv_franchisee);
	}

	private void initValue() {
		setTopTitle(1, "选择拟建店", 0);
		lv_franchisee.setOnItemClickListener(this);
		list = new ArrayList<Franchisee>();
		adapter = new FranchiseeAdapter(list, this);
		lv_franchisee.setAdapter(adapter);
		// 添加customListView下拉刷新
		customListViewOnRefreshListener();
		// 添加customListView上拉加载更多
		customListViewOnLoadMoreListener();
		// First request, for page 1 of 20 rows; its reply reaches handler as message 2 or 1002.
		new GetFranchiseeThread(this, handler, "2", page, PageSize, "1").start();
		// 显示数据加载进度对话框
		ProgressDialogOperate.showProgressDialog(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 取消数据加载进度对话框
			ProgressDialogOperate.dismissProgressDialog();
			// 2 carries the JSON reply and 1002 an error text. Both end the list's load-more and
			// refresh states. Every message also dismisses the progress dialog.
			switch (msg.what) {
			case 2:
				// Instead of calling the list directly, queues 101 and 102 on this same handler,
				// so onLoadMoreComplete and onRefreshComplete run as their own later messages.
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					String status = jsonObj.getString("status");
					String message = jsonObj.getString("msg");
					if ("1".equals(status)) {
						JSONObject jsonObj1 = jsonObj.getJSONObject("returns");
						JSONArray jsons = jsonObj1.getJSONArray("MembersList");
						// Page 1 means a first load or a refresh, so the old rows are dropped;
						// later pages append to them.
						if (page == 1) { // 重新加载list
							list.clear();
						}
						// Example: with PageSize 20, a reply of 13 rows stops further load-more,
						// while exactly 20 rows leaves it on, so one more request may come back
						// empty.
						if (jsons.length() < PageSize) { // 如果加载不到下一页信息，设置customListView为canLoadMore=false
							lv_franchisee.setCanLoadMore(false);
						}
						for (int i = 0; i < jsons.length(); i++) {
							// 添加customListView数据信息
							list.add(new Franchisee(jsons.optJSONObject(i)
									.getInt("User_ID"), jsons.optJSONObject(i)
									.getString("User_Account"), jsons
									.optJSONObject(i).getString("User_Nickname"),
									jsons.optJSONObject(i).getString("User_Name"),
									jsons.optJSONObject(i).getString("User_Phone"),
									jsons.optJSONObject(i)
											.getString("User_Address"), jsons
											.optJSONObject(i).getString("User_province"),
											jsons.optJSONObject(i)
													.getString("User_city"), jsons
													.optJSONObject(i)
													.getString("User_county"), jsons.optJSONObject(i)
													.getString("User_Longitude"), jsons.optJSONObject(i)
													.getString("User_Latitude"), jsons.optJSONObject(i)
													.getString("User_Regist"), jsons.optJSONObject(i)
													.getString("User_Reference")));
						}
						// 更新listview
						// 通知customListView数据发生变化
						adapter.notifyDataSetChanged();
					} else {
						// A rejected page request undoes the raise made in onLoadMore, so a failed
						// page 3 puts page back to 2; page 1 is never lowered.
						if (page > 1)
							page--;
						Toast.makeText(SelectProposedFranchiseeActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A missing field or a non-string obj lands here; rows added before the
					// failing one stay in list, but notifyDataSetChanged is skipped.
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 1002:
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				if (page > 1)
					page--;
				Toast.makeText(SelectProposedFranchiseeActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 101:
				lv_franchisee.onLoadMoreComplete();
				break;
			case 102:
				lv_franchisee.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	// item点击事件
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id reported by the adapter serves as the index into list.
		int index = (int) id;
		ImageView iv_yes = (ImageView) view.findViewById(R.id.iv_yes);
		// Shows the row's tick mark just before the activity finishes.
		iv_yes.setVisibility(View.VISIBLE);
		Intent intent = new Intent();
		intent.putExtra("franchisee", list.get(index).getNickName());
		intent.putExtra("id", list.get(index).getId());
		// Result code 51 returns the nickname under "franchisee" and the user id under "id".
		setResult(51, intent);
		finish();
	}

	private void customListViewOnLoadMoreListener() {
		// 为customListView添加上拉加载更多
		lv_franchisee.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			public void onLoadMore() {
				// Raised before the request; the handler lowers it again if this page fails.
				page++;
				new GetFranchiseeThread(SelectProposedFranchiseeActivity.this,
						handler, "2", page, PageSize, "1").start();
			}
		});
	}

	private void customListViewOnRefreshListener() {
		// 为customListView添加下拉刷新
		lv_franchisee.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			public void onRefresh() {
				page = 1;
				// Turns load-more back on, since an earlier short page may have turned it off.
				lv_franchisee.setCanLoadMore(true);
				new GetFranchiseeThread(SelectProposedFranchiseeActivity.this,
						handler, "2", page, PageSize, "1").start();
			}
		});
	}
}
