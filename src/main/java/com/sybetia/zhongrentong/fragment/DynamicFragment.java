/*
 * Shows a paged list of shares with pull-to-refresh and load-more. Each load starts a
 * GetShareListThread with the current page, the page size and this fragment's handler. The handler
 * parses JSON replies into the shared list, ends the list's loading indicators, and starts a
 * background thread that downloads missing images and asks the handler to redraw. The page counter
 * is shared state: refresh resets it to 1, load-more advances it, and a failed reply steps it
 * back. The title bar's right button opens messages for logged-in users and offers a login dialog
 * otherwise.
 */
package com.sybetia.zhongrentong.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.activity.LoginActivity;
import com.sybetia.zhongrentong.activity.MessageActivity;
import com.sybetia.zhongrentong.adapter.ShareListAdapter;
import com.sybetia.zhongrentong.model.Share;
import com.sybetia.zhongrentong.thread.GetShareListThread;
import com.sybetia.zhongrentong.utils.HttpUtils;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;
import com.sybetia.zhongrentong.utils.TextUtil;
import com.sybetia.zhongrentong.view.CustomListView;
import com.sybetia.zhongrentong.view.RemindLoginDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private View view;
	private RelativeLayout rl_left;
	private TextView tv_title;
	private RelativeLayout rl_right;
	private ImageView iv_right;
	private CustomListView lv_dynamic;
	/**
	 * The single backing list handed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<Share> list;
	private ShareListAdapter adapter;
	/**
	 * One-based number of the page last requested; pageSize also decides when load-more is
	 * switched off.
	 */
	private int page = 1;
	private int pageSize = 10;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Every message, including the internal codes 100, 101 and 102, dismisses the progress
			// dialog.
			ProgressDialogOperate.dismissProgressDialog();
			
			switch(msg.what){
			// Code 1049 carries error text in msg.obj; rolling the page back means a failed
			// request for page 3 leaves page at 2, so the next load-more asks for page 3 again.
			case 1049:
				// Both completion messages are queued so the list stops whichever indicator,
				// refresh or load-more, is currently showing.
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				if(page > 1){
					page = page - 1;
				}
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 49:
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					JSONObject jsonObj1 = jsonObj.getJSONObject("returns");
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("msg");
					
					// Only a result of "1" counts as success; any other value rolls the page back
					// like an error and shows the server's msg.
					if("1".equals(result)){
						JSONArray jsons1 = jsonObj1.getJSONArray("PostsList");
						
						// A first-page reply replaces the list, so a refresh does not append
						// duplicates of earlier rows.
						if(page == 1){
							list.clear();
						}

						// A short page, such as 7 items with pageSize 10, means nothing is left,
						// so load-more stays off until a refresh turns it back on.
						if(jsons1.length() < pageSize){
							lv_dynamic.setCanLoadMore(false);
						}

						for (int i = 0; i < jsons1.length(); i++) {
							// Each Share starts with a null bitmap; downLoadPhoto fills images in
							// later.
							list.add(new Share(jsons1.getJSONObject(i).getInt("PostID"), jsons1.getJSONObject(i).getInt("CreatedUserID"), jsons1.getJSONObject(i).getString("CreatedName"), jsons1.getJSONObject(i).getString("Title"), jsons1.getJSONObject(i).getString("Description"), jsons1.getJSONObject(i).getInt("CommentCount"), jsons1.getJSONObject(i).getString("ImageUrl"), jsons1.getJSONObject(i).getInt("FavCount"), jsons1.getJSONObject(i).getString("UserIP"), jsons1.getJSONObject(i).getString("CreatedDate"), jsons1.getJSONObject(i).getString("User_city"), jsons1.getJSONObject(i).getString("Proxy_Account"), jsons1.getJSONObject(i).getString("Proxy_Name"), null, false));
						}
						adapter.notifyDataSetChanged();
						downLoadPhoto();
						if(list.size() == 0){
							Toast.makeText(getActivity(), "抱歉，没有更多的数据！", Toast.LENGTH_SHORT).show();
						}
					}else{
						if(page > 1){
							page = page - 1;
						}
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					adapter.notifyDataSetChanged();
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 101:
				lv_dynamic.onLoadMoreComplete();
				break;
			case 102:
				lv_dynamic.onRefreshComplete();
				break;
			// Posted by the image thread after each download attempt so rows redraw with their new
			// bitmaps.
			case 100:
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view = inflater.inflate(R.layout.fragment_dynamic, container, false);
		
		initView();
		
		initValue();
		
		return view;
	}
	
	private void initView(){
		rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		lv_dynamic = (CustomListView) view.findViewById(R.id.lv_dynamic);
		rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
	}
	
	private void initValue(){
		rl_left.setVisibility(View.GONE);
		iv_right.setImageResource(R.drawable.new_message);
		rl_right.setOnClickListener(this);
		tv_title.setText("动态");
	
		list = new ArrayList<Share>();
		
		adapter = new ShareListAdapter(list, getActivity());
		lv_dynamic.setAdapter(adapter);
		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();
		
		// The first request for page 1 goes out as soon as the view is built; the dialog shown
		// next is dismissed by the first message the handler receives.
		new GetShareListThread(getActivity(), handler, "59", page + "", pageSize + "", "0").start();
		ProgressDialogOperate.showProgressDialog(getActivity());
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_right:
			if(SharedPreferencesHelper.getInstance(getActivity()).getBooleanValue("isLogin")){
				startActivity(new Intent(getActivity(), MessageActivity.class));
			}else{
				new RemindLoginDialog(getActivity(), new MyClickListener()).show();
			}
			break;
		}
	}
	
	private class MyClickListener implements RemindLoginDialog.ClickListener{

		@Override
		public void confirmClick() {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}

		@Override
		public void cancelClick() {
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * Load-more increments page before requesting, so it asks for the next page; the handler
	 * undoes the increment if the reply fails.
	 */
	private void customListViewOnLoadMoreListener(){
		lv_dynamic.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				page = page + 1;
				new GetShareListThread(getActivity(), handler, "59", page + "", pageSize + "", "0").start();
			}
		});
	}
	
	private void customListViewOnRefreshListener(){
		lv_dynamic.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and re-enables load-more, which an earlier short page
				// may have disabled.
				page = 1;
				lv_dynamic.setCanLoadMore(true);
				new GetShareListThread(getActivity(), handler, "59", page + "", pageSize + "", "0").start();
			}
		});
	}


	public void onResume() {
		super.onResume();

	}
	
	//后台下载分享图片
	private void downLoadPhoto(){
		if(list.size() != 0){
			// The thread iterates a copy of the list, so the handler can change list meanwhile;
			// the Share objects are shared, so each setBitmap is seen by the adapter.
			final ArrayList<Share> shares = new ArrayList<Share>(list);
			try {
				new Thread(new Runnable() {
					
					@Override
					public void run() {				
						Bitmap photo = null;
						for (Share share : shares) {
							// Shares that already have a bitmap or have no image URL are skipped,
							// so repeated loads fetch only new images; a failed download still
							// posts a redraw.
							if(share.getBitmap() == null && !TextUtil.isEmpty(share.getImageUrl())){
								try {
									 photo = HttpUtils.downLoadAndSaveImage(getActivity(), share.getImageUrl());
									 share.setBitmap(photo);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								handler.sendEmptyMessage(100);
							}
						}
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
}
