/*
 * Shows the user's own shares in a paged list with pull-to-refresh and load-more, downloads their
 * images in the background, and lets the user select and delete entries in an edit mode. Each list
 * fetch and delete runs on its own thread and replies through the handler, which parses the JSON,
 * updates the shared list and tells the adapter to redraw. page tracks the last page requested:
 * refresh and onResume reset it to 1, load-more raises it, and failed replies step it back. The
 * adapter's ids list holds the post IDs chosen for deletion.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.MyShareAdapter;
import com.sybetia.zhongrentong.model.Share;
import com.sybetia.zhongrentong.thread.DeleteShareThread;
import com.sybetia.zhongrentong.thread.GetShareListThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.HttpUtils;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明：我的分享
 */

public class MyShareActivity extends PublicActivity implements
		CompoundButton.OnCheckedChangeListener {

	private CustomListView lv_share;// 我的分享列表

	private ArrayList<Share> list;// 数据源

	private MyShareAdapter adapter;

	private CheckBox cb_all_select;// 全选

	private LinearLayout ll_to_delete, ll_delete;// 编辑状态，删除

	private RelativeLayout rl;// 没有编辑状态的布局

	private Button bn_create;// 创建分享

	/**
	 * page is the last page requested, starting at 1; pageSize is both the size sent and the
	 * threshold that ends load-more.
	 */
	private int page = 1;
	private int pageSize = 10;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			// 网络错误
			case 1049:
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				if (page > 1)
					page--;
				Toast.makeText(MyShareActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 100:
				adapter.notifyDataSetChanged();
				break;
			// 我的分享列表
			case 49:
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					JSONObject object_returns = jsonObject
							.getJSONObject("returns");
					String result = object_returns.getString("result");
					String msgg = object_returns.getString("msg");
					if ("1".equals(result)) {
						JSONArray array_shareList = object_returns
								.getJSONArray("PostsList");
						// Page 1 replaces the list; later pages append to it.
						if (page == 1) {
							list.clear();
						}
						// A page shorter than pageSize means there are no more, e.g. 7 items with
						// pageSize 10 turns load-more off. A full page of 10 leaves it on, so the
						// next request may return nothing.
						if (array_shareList.length() < pageSize) {
							lv_share.setCanLoadMore(false);
						}
						for (int i = 0; i < array_shareList.length(); i++) {
							// Each Share starts without a bitmap and unchecked; downLoadPhoto
							// fills the bitmaps afterwards.
							list.add(new Share(array_shareList.getJSONObject(i)
									.getInt("PostID"), array_shareList
									.getJSONObject(i).getInt("CreatedUserID"),
									array_shareList.getJSONObject(i)
											.getString("CreatedName"),
									array_shareList.getJSONObject(i).getString(
											"Title"), array_shareList
											.getJSONObject(i).getString(
													"Description"),
									array_shareList.getJSONObject(i).getInt(
											"CommentCount"), array_shareList
											.getJSONObject(i).getString(
													"ImageUrl"), array_shareList
											.getJSONObject(i).getInt("FavCount"),
									array_shareList.getJSONObject(i).getString(
											"UserIP"), array_shareList
											.getJSONObject(i).getString(
													"CreatedDate"),
									array_shareList.getJSONObject(i).getString(
											"User_city"), array_shareList
											.getJSONObject(i).getString(
													"Proxy_Account"),
									array_shareList.getJSONObject(i).getString(
											"Proxy_Name"), null,false));
						}
						adapter.notifyDataSetChanged();
						// 下载图片
						downLoadPhoto();
						// Shows only when the whole list is empty after this reply, not when a
						// later page adds nothing.
						if (list.size() == 0) {
							Toast.makeText(MyShareActivity.this, "抱歉，没有更多的数据！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (page > 1)
							page--;
						Toast.makeText(MyShareActivity.this, msgg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			// 删除分享
			case 60:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					JSONObject object_returns = jsonObject
							.getJSONObject("returns");
					String result = object_returns.getString("result");
					// On success every checked item is removed, edit mode ends, and the layouts
					// switch back. One reply arrives per delete thread, and once the first success
					// has cleared the checked items, later replies find none left to remove.
					if ("1".equals(result)) {
						adapter.isEdit = false;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).isChecked()) {
								list.remove(i);
								// 删除后下一项移到当前位置，需重新检查
								i--;
							}
							adapter.notifyDataSetChanged();
						}
						// Emptied so the next selection starts fresh.
						adapter.ids.clear();
						ll_to_delete.setVisibility(View.GONE);
						rl.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 101:
				lv_share.onLoadMoreComplete();
				break;
			case 102:
				lv_share.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_share);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}

	private void initView() {
		addTitleView();
		lv_share = (CustomListView) findViewById(R.id.lv_share);
		bn_create = (Button) findViewById(R.id.bn_create);
		ll_to_delete = (LinearLayout) findViewById(R.id.ll_to_delete);
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
		cb_all_select = (CheckBox) findViewById(R.id.cb_all_select);
		rl = (RelativeLayout) findViewById(R.id.rl);
	}

	private void initValue() {
		setTopTitle(1, "我的分享", 1);
		list = new ArrayList<Share>();
		adapter = new MyShareAdapter(list, this);
		lv_share.setAdapter(adapter);
		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();
		bn_create.setOnClickListener(this);
		iv_right.setImageResource(R.drawable.image_to_edit);
		iv_right.setOnClickListener(this);
		cb_all_select.setOnCheckedChangeListener(this);
		ll_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bn_create:
			// 创建分享
			startActivity(new Intent(this, WantShareActivity.class));
			break;
		case R.id.ll_delete:
			// 删除分享
			if (adapter.ids.size() == 0) {
				Toast.makeText(this, "请选择您要删除的分享", Toast.LENGTH_SHORT).show();
			} else {
				// One delete thread starts per selected ID, each getting "63" and the ID as text;
				// the handler dismisses the dialog on the first reply.
				for (int i = 0; i < adapter.ids.size(); i++) {
					new DeleteShareThread(this, handler, "63",
							adapter.ids.get(i) + "").start();
				}
				ProgressDialogOperate.showProgressDialog(this);
			}
			break;
		case R.id.iv_right:
			// 切换编辑状态
			if (View.GONE == ll_to_delete.getVisibility()) {
				ll_to_delete.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				adapter.isEdit = true;
			} else {
				ll_to_delete.setVisibility(View.GONE);
				rl.setVisibility(View.VISIBLE);
				adapter.isEdit = false;
				cb_all_select.setChecked(false);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载更多
	 */
	private void customListViewOnLoadMoreListener() {
		lv_share.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Raised before the request; the error paths in the handler lower it again.
				page++;
				// 获取我的分享
				new GetShareListThread(MyShareActivity.this, handler,
						"59", String.valueOf(page) + "",
						String.valueOf(pageSize) + "", "1").start();
			}
		});
	}

	/**
	 * 刷新
	 */
	private void customListViewOnRefreshListener() {
		lv_share.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and re-enables load-more, since a short last page may
				// have turned it off.
				page = 1;
				lv_share.setCanLoadMore(true);
				// 获取我的分享
				new GetShareListThread(MyShareActivity.this, handler,
						"59", page + "", pageSize + "", "1")
						.start();
				adapter.ids.clear();
			}
		});
	}

	@Override
	public void onResume() {
		// This runs on every return to the screen, such as after creating a share, and reloads
		// from the first page.
		super.onResume();
		page = 1;
		lv_share.setCanLoadMore(true);
		// 获取我的分享
		new GetShareListThread(this, handler, "59",
				page + "", pageSize + "", "1").start();
		ProgressDialogOperate.showProgressDialog(this);
	}

	private void downLoadPhoto() {
		// 数据源不为空的时候才请求数据
		if (list.size() != 0) {
			// The copy lets the handler clear or shrink list while this loop runs; the Share
			// objects themselves are shared, so the bitmaps set here show up in the adapter.
			final ArrayList<Share> items = new ArrayList<Share>(list);
			new Thread(new Runnable() {

				@Override
				public void run() {
					for (final Share share : items) {
						try {
							// Items that already have a bitmap or have no URL are skipped, so
							// repeated calls fetch only missing images. Each download posts 100 so
							// the adapter redraws on the UI thread. An exception skips only the
							// current item.
							if ((share.getBitmap() == null)
									&& !TextUtil.isEmpty(share.getImageUrl())) {
								final Bitmap photo = HttpUtils
										.downLoadAndSaveImage(
												MyShareActivity.this,
												share.getImageUrl());
								share.setBitmap(photo);
								handler.sendEmptyMessage(100);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Select-all rebuilds ids from every item in list, so no ID appears twice; unchecking
		// clears ids and resets each item's flag.
		if (isChecked) {
			adapter.ids.clear();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setChecked(true);
				adapter.ids.add(list.get(i).getPostID());
			}
		} else {
			adapter.ids.clear();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setChecked(false);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
