/*
 * Shows two paged message lists, comment messages and announcements, as tabs that the user
 * switches by tapping their headers, with a sliding underline under the active tab. Background
 * threads fetch each page and post the JSON reply to the single Handler here. The handler parses
 * the reply, replaces or appends rows, and ends the list views' refresh and load-more indicators.
 * The page counters page_c and page_a go up on load-more, reset to 1 on refresh, and step back
 * when a fetch fails. The comment tab has an edit mode: checked ids collect in the adapter's ids
 * list and are deleted with one request per id.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.AnnouncementMessageAdapter;
import com.sybetia.zhongrentong.adapter.CommontMessageAdapter;
import com.sybetia.zhongrentong.model.AnnouncementMessage;
import com.sybetia.zhongrentong.model.CommontMessage;
import com.sybetia.zhongrentong.thread.AnnouncementMessageThread;
import com.sybetia.zhongrentong.thread.CommontMessageThread;
import com.sybetia.zhongrentong.thread.DeleteMessageThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends PublicActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {

	private RelativeLayout rl_left, rl_commont, rl_announcement;
	private TextView tv_title, tv_line, tv_commont, tv_announcement;
	private CustomListView lv_announcement, lv_commont;
	private ImageView iv_right;
	private LinearLayout ll_to_delete, ll_delete;
	private CheckBox cb_all_select;

	private ArrayList<AnnouncementMessage> list_announcement;
	private ArrayList<CommontMessage> list_commont;
	private AnnouncementMessageAdapter a_adapter;
	private CommontMessageAdapter c_adapter;

	private Animation anim;
	/**
	 * False means the comment tab is showing. onClick checks this flag so that tapping the tab
	 * already shown does nothing.
	 */
	private boolean announcementSelected = false;
	/**
	 * Page numbers start at 1. pageSize is sent with every request and is also the threshold for
	 * deciding that the last page has been reached.
	 */
	private int page_a = 1, page_c = 1, pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message);
		GSApplication.getInstance().addActivity(this);

		initView();
		initValue();
	}

	private void initView() {
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_line = (TextView) findViewById(R.id.tv_line);
		tv_announcement = (TextView) findViewById(R.id.tv_announcement);
		tv_commont = (TextView) findViewById(R.id.tv_commont);

		rl_commont = (RelativeLayout) findViewById(R.id.rl_commont);
		rl_announcement = (RelativeLayout) findViewById(R.id.rl_announcement);

		lv_announcement = (CustomListView) findViewById(R.id.lv_announcement);
		lv_commont = (CustomListView) findViewById(R.id.lv_commont);

		iv_right = (ImageView) findViewById(R.id.iv_right);
		ll_to_delete = (LinearLayout) findViewById(R.id.ll_to_delete);
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);

		cb_all_select = (CheckBox) findViewById(R.id.cb_all_select);

	}

	private void initValue() {

		tv_title.setText("消息中心");
		iv_right.setImageResource(R.drawable.image_to_edit);
		iv_right.setOnClickListener(this);
		// The underline is half the screen wide so it covers exactly one of the two tab headers.
		// The cast assumes tv_line sits in a FrameLayout.
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) tv_line.getLayoutParams();
		linearParams.width = GSApplication.getInstance().getScreenWidth() / 2;
		tv_line.setLayoutParams(linearParams);

		rl_announcement.setOnClickListener(this);
		rl_commont.setOnClickListener(this);

		lv_announcement.setOnItemClickListener(this);
		lv_commont.setOnItemClickListener(this);

		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();

		list_commont = new ArrayList<CommontMessage>();
		list_announcement = new ArrayList<AnnouncementMessage>();
		a_adapter = new AnnouncementMessageAdapter(list_announcement, this);
		lv_announcement.setAdapter(a_adapter);
		c_adapter = new CommontMessageAdapter(list_commont, this);
		lv_commont.setAdapter(c_adapter);

		rl_left.setOnClickListener(this);
		cb_all_select.setOnCheckedChangeListener(this);
		ll_delete.setOnClickListener(this);

		// Both lists request page 1 at start, and their replies arrive as what 24 and 25. One
		// progress dialog covers both requests, and it is dismissed by whichever handler message
		// comes first.
		new CommontMessageThread(this, handler, "41", "", page_c + "", pageSize + "").start();
		new AnnouncementMessageThread(this, handler, "38", "", page_a + "", pageSize + "").start();
		ProgressDialogOperate.showProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_commont:
			// The edit icon is shown again only when returning from the announcement tab, because
			// editing applies to comment messages only.
			if (announcementSelected) {
				iv_right.setVisibility(View.VISIBLE);
				tv_commont.setTextColor(getResources().getColor(R.color.text_green));
				tv_announcement.setTextColor(getResources().getColor(R.color.text_grey));
				anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_left);
				tv_line.startAnimation(anim);
				lv_commont.setVisibility(View.VISIBLE);
				lv_announcement.setVisibility(View.GONE);
				announcementSelected = false;
			}
			break;
		case R.id.rl_announcement:
			if (!announcementSelected) {
				// Leaving the comment tab hides the delete bar and turns off edit mode, so the
				// checkboxes are gone when the user comes back.
				iv_right.setVisibility(View.GONE);
				ll_to_delete.setVisibility(View.GONE);
				c_adapter.isEdit = false;
				c_adapter.notifyDataSetChanged();

				tv_commont.setTextColor(getResources().getColor(R.color.text_grey));
				tv_announcement.setTextColor(getResources().getColor(R.color.text_green));
				anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_right);
				tv_line.startAnimation(anim);
				lv_commont.setVisibility(View.GONE);
				lv_announcement.setVisibility(View.VISIBLE);
				announcementSelected = true;
			}
			break;
		case R.id.ll_delete:
			// ids is filled by the adapter's row checkboxes or by the select-all box in
			// onCheckedChanged.
			if (c_adapter.ids.size() == 0) {
				Toast.makeText(this, "请选择您要删除的消息", Toast.LENGTH_SHORT).show();
			} else {
				// One DeleteMessageThread is started per selected id. Each reply arrives
				// separately as what 58.
				for (int i = 0; i < c_adapter.ids.size(); i++) {

					new DeleteMessageThread(this, handler, "51", c_adapter.ids.get(i) + "").start();
				}
				ProgressDialogOperate.showProgressDialog(this);

			}
			break;
		case R.id.rl_left:
			onBackPressed();
			break;
		case R.id.iv_right:
			// The delete bar's visibility acts as the edit-mode flag. Each tap flips it and the
			// adapter's isEdit together, and the adapter is then redrawn to show or hide its
			// checkboxes.
			if (View.GONE == ll_to_delete.getVisibility()) {
				ll_to_delete.setVisibility(View.VISIBLE);
				c_adapter.isEdit = true;
			} else {
				ll_to_delete.setVisibility(View.GONE);
				c_adapter.isEdit = false;
			}
			c_adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list index comes from the row id that the adapter reports, not from position.
		int positn = (int) id;
		switch (parent.getId()) {
		case R.id.lv_commont:
			Intent intentC = new Intent();
			intentC.setClass(this, CommontMessageDetailsActivity.class);
			intentC.putExtra("id", list_commont.get(positn).getId());
			startActivity(intentC);
			break;
		case R.id.lv_announcement:
			Intent intent = new Intent();
			intent.setClass(this, AnnouncementMessageDetailsActivity.class);
			intent.putExtra("id", list_announcement.get(positn).getId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void customListViewOnLoadMoreListener() {
		lv_commont.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The counter is advanced before the request. Failure paths in the handler step it
				// back, so the next load-more asks for the same page again.
				page_c++;
				new CommontMessageThread(MessageActivity.this, handler, "41", "", page_c + "", pageSize + "").start();
			}
		});

		lv_announcement.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				page_a++;
				new AnnouncementMessageThread(MessageActivity.this, handler, "38", "", page_a + "", pageSize + "")
						.start();
			}
		});
	}

	private void customListViewOnRefreshListener() {
		lv_commont.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the handler clear the list before adding rows. It also
				// re-enables load-more, which a short last page may have turned off.
				page_c = 1;
				lv_commont.setCanLoadMore(true);
				new CommontMessageThread(MessageActivity.this, handler, "41", "", page_c + "", pageSize + "").start();
				// Rows rebuilt by the refresh start unchecked, so any selected ids would no longer
				// match a checked row.
				c_adapter.ids.clear();
			}
		});

		lv_announcement.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page_a = 1;
				lv_announcement.setCanLoadMore(true);
				new AnnouncementMessageThread(MessageActivity.this, handler, "38", "", page_a + "", pageSize + "")
						.start();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This runs for every message, including the internal 101–104 ones, so the dialog
			// closes on the first reply of any kind.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			// A comment fetch failed. For example, if load-more went from page 2 to 3 and failed,
			// page_c returns to 2. Both lists' load-more indicators are stopped, because the
			// message does not say which list was loading.
			case 1024:
				if (page_c > 1)
					page_c--;
				lv_commont.onLoadMoreComplete();
				lv_announcement.onLoadMoreComplete();
				// This posts back to this same handler, so the refresh indicator is ended in a
				// later pass, in case 102.
				sendEmptyMessage(102);
				Toast.makeText(MessageActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1025:
				if (page_a > 1)
					page_a--;
				lv_commont.onLoadMoreComplete();
				lv_announcement.onLoadMoreComplete();
				sendEmptyMessage(104);
				Toast.makeText(MessageActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 24:
				lv_commont.onLoadMoreComplete();
				sendEmptyMessage(102);
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("msg");
					if ("1".equals(result)) {
						JSONArray jsons = jsonObj.getJSONArray("MegList");
						// Page 1 replaces the whole list. Later pages are appended after the rows
						// already loaded.
						if (page_c == 1) {
							list_commont.clear();
						}
						// A page shorter than pageSize, for example 7 rows when 10 were asked for,
						// is treated as the last page, and load-more is turned off.
						if (jsons.length() < pageSize)
							lv_commont.setCanLoadMore(false);
						for (int i = 0; i < jsons.length(); i++) {
							// Each row is built with its checked state false, which matches the
							// ids being cleared on refresh.
							list_commont.add(new CommontMessage(jsons.optJSONObject(i).getInt("ID"), jsons
									.optJSONObject(i).getString("Title"), jsons.optJSONObject(i).getString("TypeName"),
									jsons.optJSONObject(i).getString("AddTime"), jsons.optJSONObject(i).getBoolean(
											"IsRead"), false));

						}
						c_adapter.notifyDataSetChanged();
					} else {
						// The server answered but reported failure. The page is rolled back the
						// same way as in case 1024, and the server's msg text is shown.
						if (page_c > 1)
							page_c--;
						Toast.makeText(MessageActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 25:
				// Same flow as case 24, applied to the announcement list: the NewsList array and
				// the PubTime field, with page_a as the counter.
				lv_announcement.onLoadMoreComplete();
				sendEmptyMessage(104);
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("msg");
					if ("1".equals(result)) {
						JSONArray jsons = jsonObj.getJSONArray("NewsList");
						if (page_a == 1) {
							list_announcement.clear();
						}
						if (jsons.length() < pageSize)
							lv_announcement.setCanLoadMore(false);
						for (int i = 0; i < jsons.length(); i++) {
							list_announcement.add(new AnnouncementMessage(jsons.optJSONObject(i).getInt("ID"), jsons
									.optJSONObject(i).getString("Title"), jsons.optJSONObject(i).getString("TypeName"),
									jsons.optJSONObject(i).getString("PubTime"), jsons.optJSONObject(i).getBoolean(
											"IsRead")));

						}
						a_adapter.notifyDataSetChanged();
					} else {
						if (page_a > 1)
							page_a--;
						Toast.makeText(MessageActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 58:
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj).getJSONObject("returns");
					String result = jsonObj.getString("result");
					if ("1".equals(result)) {
						// On success, every checked row is removed from the local list instead of
						// fetching the list again. After the first success the later replies find
						// no checked rows left.
						c_adapter.isEdit = false;
						for (int i = 0; i < list_commont.size(); i++) {
							if (list_commont.get(i).isChecked()) {
								// Removal shifts the later rows left, which is why the index steps
								// back on the next line.
								list_commont.remove(i);
								// stay on this index, the next item has moved into it
								i--;
							}
							c_adapter.notifyDataSetChanged();
						}
						// Clearing ids, the select-all box and the delete bar leaves the screen
						// out of edit mode. setChecked(false) also triggers onCheckedChanged,
						// which unchecks any remaining rows.
						c_adapter.ids.clear();
						cb_all_select.setChecked(false);
						ll_to_delete.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			// Cases 101–104 only end an indicator. Cases 102 and 104 are posted by this handler
			// after a fetch reply.
			case 101:
				lv_commont.onLoadMoreComplete();
				break;
			case 102:
				lv_commont.onRefreshComplete();
				break;
			case 103:
				lv_announcement.onLoadMoreComplete();
				break;
			case 104:
				lv_announcement.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// ids is rebuilt from scratch so that selecting all twice cannot add duplicate ids. Only
		// rows already loaded are selected.
		if (isChecked) {
			c_adapter.ids.clear();
			for (int i = 0; i < list_commont.size(); i++) {
				list_commont.get(i).setChecked(true);
				c_adapter.ids.add(list_commont.get(i).getId());
			}
		} else {
			// Unchecking the box clears every row's checked state, including rows the user checked
			// one by one.
			c_adapter.ids.clear();
			for (int i = 0; i < list_commont.size(); i++) {
				list_commont.get(i).setChecked(false);
			}
		}
		c_adapter.notifyDataSetChanged();
	}
}
