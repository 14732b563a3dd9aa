/*
 * Lists team members page by page, with pull-to-refresh and load-more. Each request runs on a
 * TeamThread with code "30" and the page and page size as text. The reply comes back to `handler`
 * as 31 with JSON text or 1031 with error text. The first page is requested as soon as the view is
 * created.
 */
package com.sybetia.zhongrentong.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.MemberAdapter;
import com.sybetia.zhongrentong.model.Member;
import com.sybetia.zhongrentong.thread.TeamThread;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberFragment extends Fragment {

	private View view;
	private CustomListView lv_member;
	private MemberAdapter adapter;
	private ArrayList<Member> list;
	private int page = 1;
	/**
	 * A reply with fewer than 10 rows turns off load-more. Only refresh turns it back on.
	 */
	private int pageSize = 10;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismisses the dialog on every message, including the end messages this handler sends
			// itself.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 31:
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					// Both the result flag and the message sit inside "returns". The rows are read
					// only when the result is "1".
					JSONObject jsonObj1 = jsonObj.getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					if ("1".equals(result)) {
						JSONArray jsons = jsonObj1.getJSONArray("ChildList");
						if (page == 1) {
							list.clear();
						}
						if (jsons.length() < pageSize) {
							lv_member.setCanLoadMore(false);
						}
						for (int i = 0; i < jsons.length(); i++) {
							// The location column joins province, city and county with dashes, for
							// example "A-B-C".
							list.add(new Member(
									jsons.optJSONObject(i).getString("Account"),
									jsons.optJSONObject(i).getString("Name"),
									jsons.optJSONObject(i)
											.getString("Proxy_Name"),
									jsons.optJSONObject(i).getString("province")
											+ "-"
											+ jsons.optJSONObject(i).getString(
													"city")
											+ "-"
											+ jsons.optJSONObject(i).getString(
													"county"), jsons.optJSONObject(i)
											.getString("Award"), jsons
											.optJSONObject(i).getString(
													"CheckDate")));
						}
						adapter.notifyDataSetChanged();
					} else {
						if (page > 1) {
							page--;
						}
						// getActivity is null once the fragment is detached, and the toast is then
						// skipped.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// A parse failure also steps the page back, so the next load-more retries the
					// same page.
					if (page > 1) {
						page--;
					}
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 101:
				lv_member.onLoadMoreComplete();
				break;
			case 102:
				lv_member.onRefreshComplete();
				break;
			// Error reply from TeamThread. It ends both spinners and undoes the page advance.
			case 1031:
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				if (page > 1) {
					page--;
				}
				if (getActivity() != null) {
					Toast.makeText(getActivity(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_other_information, container,
				false);
		initView();
		initValue();
		return view;
	}

	private void initView() {
		lv_member = (CustomListView) view.findViewById(R.id.lv_member);
	}

	private void initValue() {
		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();
		list = new ArrayList<Member>();
		adapter = new MemberAdapter(list, getActivity());
		lv_member.setAdapter(adapter);
		// Asks for page 1 right away. The dialog shown next is dismissed by whichever reply
		// arrives.
		new TeamThread(getActivity(), handler, "30", page + "", pageSize + "")
				.start();
		ProgressDialogOperate.showProgressDialog(getActivity());
	}

	private void customListViewOnLoadMoreListener() {
		lv_member.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The footer is completed when case 31 (or 1031) arrives with the page's rows.
				page++;
				new TeamThread(getActivity(), handler, "30", page + "", pageSize
						+ "").start();
			}
		});
	}

	private void customListViewOnRefreshListener() {
		lv_member.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh resets to page 1, so the reply replaces the rows instead of appending.
				page = 1;
				lv_member.setCanLoadMore(true);
				new TeamThread(getActivity(), handler, "30", page + "", pageSize
						+ "").start();
			}
		});
	}

}
