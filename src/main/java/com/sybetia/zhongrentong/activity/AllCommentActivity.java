/*
 * Lists the comments of the post given by the postId intent extra, in pages of pageSize loaded by
 * GetCommentListThread. Pull-to-refresh resets page to 1 and replaces the list; load-more
 * increments page and appends. Each reply reaches the handler, which fills the shared list behind
 * the adapter and tells the list view to end its refresh and load-more indicators.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.CommentAdapter;
import com.sybetia.zhongrentong.model.Comment;
import com.sybetia.zhongrentong.thread.GetCommentListThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllCommentActivity extends PublicActivity{

	/** 评论列表的ListView*/
	private CustomListView lv_comment;
	
	private CommentAdapter adapter;
	private ArrayList<Comment> list;
	private String postId;
	/**
	 * 1-based number of the last requested page; it is lowered again when a later page fails, so
	 * the next load-more asks for that page once more.
	 */
	private int page = 1; 
	private int pageSize = 10; 
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			// 获取评论列表
			case 54:
				// Both completion messages are queued to this handler and run after this reply is
				// processed, closing whichever indicator is active.
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				try {
					JSONObject jsonObj1 = new JSONObject((String) msg.obj)
							.getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						JSONArray jsons = jsonObj1.getJSONArray("CommentsList");
						// Page 1 replaces the list instead of appending to it, so a refresh does
						// not duplicate rows.
						if(page == 1)
							list.clear();
						// A short page, e.g. 4 of 10 items, marks the end; only a refresh turns
						// load-more back on.
						if(jsons.length() < pageSize) {
							lv_comment.setCanLoadMore(false);
						}
						for(int i =0;i<jsons.length();i++){
							list.add(new Comment(jsons.getJSONObject(i).getString("CreatedName"),jsons.getJSONObject(i).getString("Description")));
						}
						adapter.notifyDataSetChanged();
						// The toast appears only when the whole list is empty, not when a later
						// page adds nothing.
						if(list.size() == 0) {
							Toast.makeText(AllCommentActivity.this, "抱歉，没有更多的数据！", Toast.LENGTH_SHORT).show();
						}
					} else {
						if (page > 1)
							page--;
						Toast.makeText(AllCommentActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			// 提示Toast
			case 1054:
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				if (page > 1)
					page--;
				Toast.makeText(AllCommentActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 101:
				lv_comment.onLoadMoreComplete();
				break;
			case 102:
				lv_comment.onRefreshComplete();
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_comment);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}

	private void initView() {
		addTitleView();
		lv_comment = (CustomListView) findViewById(R.id.lv_comment);
	}

	private void initValue() {
		setTopTitle(1, "评论", 0);
		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();
		list = new ArrayList<>();
		adapter = new CommentAdapter(list,this);
		lv_comment.setAdapter(adapter);
		postId = getIntent().getStringExtra("postId");
		new GetCommentListThread(AllCommentActivity.this, handler, "60", page+"", pageSize +"", postId).start();
		ProgressDialogOperate.showProgressDialog(AllCommentActivity.this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	// 以上拉的方式加载更多功能
	private void customListViewOnLoadMoreListener() {
		lv_comment.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				page++;
				new GetCommentListThread(AllCommentActivity.this, handler, "60", page + "", pageSize + "", postId).start();
			}
		});

	}

	// 以下拉的方式刷新最新功能
	private void customListViewOnRefreshListener() {
		lv_comment.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				lv_comment.setCanLoadMore(true);
				new GetCommentListThread(AllCommentActivity.this, handler, "60", page + "", pageSize +"", postId).start();
			}
		});
	}
}
