/*
 * Shows a paged list of franchisees and returns the chosen one to the caller. initValue starts a
 * GetFranchiseeThread for page 1 and shows a progress dialog. The handler parses each JSON reply
 * into list and refreshes the adapter. Pull-to-refresh resets page to 1, so its reply replaces the
 * list. Load-more raises page and sets loadingMore; endLoadMore clears that flag and, on failure,
 * rolls page back. Tapping a row puts the name and id into a result Intent with code 1 and
 * finishes.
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

/**
 * 选择加盟店Activity
 *
 */
public class SelectFranchiseeActivity extends PublicActivity implements AdapterView.OnItemClickListener {
	private ArrayList<Franchisee> list;
	private FranchiseeAdapter adapter;

	private CustomListView lv_franchisee;

	/**
	 * One-based number of the page last requested; load-more raises it and a failed load-more
	 * lowers it again.
	 */
	private int page = 1;
	private int PageSize = 20;
	/**
	 * True from a load-more request until its reply or error is handled, so endLoadMore changes
	 * page only for load-more replies.
	 */
	private boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_franchisee);
		GSApplication.getInstance().addActivity(this);

		initView();
		initValue();
	}

	/**
	 * 描述：初始化控件
	 */
	private void initView() {
		addTitleView();
		lv_franchisee = (CustomListView) findViewById(R.id.lv_franchisee);
	}

	/**
	 * 描述：初始化变量
	 */
	private void initValue() {
		setTopTitle(1, "选择加盟店", 0);
		lv_franchisee.setOnItemClickListener(this);
		list = new ArrayList<Franchisee>();
		adapter = new FranchiseeAdapter(list, SelectFranchiseeActivity.this);
		lv_franchisee.setAdapter(adapter);
		
		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();
		
		new GetFranchiseeThread(SelectFranchiseeActivity.this, handler, "2", page, PageSize).start();
		ProgressDialogOperate.showProgressDialog(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, not the position, is used as the index into list, so the adapter's ids must
		// equal list indexes.
		int i = (int)id;
		ImageView iv_yes = (ImageView)view.findViewById(R.id.iv_yes);
		iv_yes.setVisibility(View.VISIBLE);
		Intent intent = new Intent();
		intent.putExtra("franchisee", list.get(i).getNickName());
		intent.putExtra("id", list.get(i).getId());
		// Result code 1 with the extras "franchisee" (the nickname) and "id" tells the caller
		// which franchisee was picked.
		setResult(1, intent);
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message, including the internal 101 and 102 ones.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 2:
				// Posts 102 back to this handler so the pull-to-refresh indicator ends once this
				// reply is handled.
				sendEmptyMessage(102);
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					String status = jsonObj.getString("status");
					String message = jsonObj.getString("msg");

					if ("1".equals(status)) {
						endLoadMore(false);
						JSONObject jsonObj1 = jsonObj.getJSONObject("returns");
						JSONArray jsons = jsonObj1.getJSONArray("MembersList");
						// A page-1 reply comes from the first load or a refresh, so it replaces
						// the list instead of appending to it.
						if(page == 1)
							list.clear();
						// A short page means there is nothing after it; with PageSize 20, a reply
						// of 13 rows turns load-more off.
						if(jsons.length() < PageSize)
							lv_franchisee.setCanLoadMore(false);
						
						for (int i = 0; i < jsons.length(); i++) {
							list.add(new Franchisee(jsons.optJSONObject(i).getInt("User_ID"), 
							jsons.optJSONObject(i).getString("User_Account"),
							jsons.optJSONObject(i).getString("User_Nickname"), 
							jsons.optJSONObject(i).getString("User_Name"), 
							jsons.optJSONObject(i).getString("User_Phone"), 
							jsons.optJSONObject(i).getString("User_Address"), 
							jsons.optJSONObject(i).getString("User_province"), 
							jsons.optJSONObject(i).getString("User_city"), 
							jsons.optJSONObject(i).getString("User_county"), 
							jsons.optJSONObject(i).getString("User_Longitude"), 
							jsons.optJSONObject(i).getString("User_Latitude"),
							jsons.optJSONObject(i).getString("User_Regist"),
							jsons.optJSONObject(i).getString("User_Reference")
									));
						}
						adapter.notifyDataSetChanged();
					} else {
						// Rolls page back so the next load-more asks for the same page again; for
						// example, a failed request for page 3 leaves page at 2.
						endLoadMore(true);
						Toast.makeText(SelectFranchiseeActivity.this, message, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// A parse error ends load-more without lowering page, so the next load-more
					// asks for the page after it.
					endLoadMore(false);
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}

				break;
			case 1002:
				// 1002 carries error text in obj; like a failed status, it ends both indicators
				// and rolls page back.
				sendEmptyMessage(102);
				endLoadMore(true);
				Toast.makeText(SelectFranchiseeActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 101:
				lv_franchisee.onLoadMoreComplete();
				break;
			case 102:
				lv_franchisee.onRefreshComplete();
				break;
			}
		}
	};
	
	private void endLoadMore(boolean failed) {
		if (!loadingMore)
			return;
		loadingMore = false;
		// The page > 1 check keeps page at 1 or above.
		if (failed && page > 1)
			page -= 1;
		lv_franchisee.onLoadMoreComplete();
	}

	private void customListViewOnLoadMoreListener() {
		lv_franchisee.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				page += 1;
				// The load-more state ends when the reply arrives.
				loadingMore = true;
				new GetFranchiseeThread(SelectFranchiseeActivity.this, handler, "2", page, PageSize).start();
			}
		});
	}

	private void customListViewOnRefreshListener() {
		lv_franchisee.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				page = 1;
				// Re-enables load-more, which a short earlier page may have turned off.
				lv_franchisee.setCanLoadMore(true);
				new GetFranchiseeThread(SelectFranchiseeActivity.this, handler, "2", page, PageSize).start();
			}
		});
	}

}
