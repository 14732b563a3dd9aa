/*
 * Shows franchisees near the device both as a paged list and as map markers, and both views read
 * the same `list`. The location client reports a fix every 5000 ms. The first fix sends the
 * opening request and recenters the map. Later requests come from refresh, load-more, a search
 * result or a range choice. Each request runs on a GetFranchiseeThread and replies to `handler`: 2
 * carries JSON text, 1002 carries error text and 0 carries a range picked in RangeDialog. The
 * shared fields page, distance, search, longitude and latitude feed every request.
 */
package com.sybetia.zhongrentong.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.activity.FranchiseeDetailsActivity;
import com.sybetia.zhongrentong.activity.LoginActivity;
import com.sybetia.zhongrentong.activity.MessageActivity;
import com.sybetia.zhongrentong.activity.SearchActivity;
import com.sybetia.zhongrentong.adapter.MainFranchiseeAdapter;
import com.sybetia.zhongrentong.model.Franchisee;
import com.sybetia.zhongrentong.thread.GetFranchiseeThread;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;
import com.sybetia.zhongrentong.utils.TextUtil;
import com.sybetia.zhongrentong.view.CustomListView;
import com.sybetia.zhongrentong.view.RangeDialog;
import com.sybetia.zhongrentong.view.RemindLoginDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout ll_map;
	private LinearLayout ll_search;
	private CustomListView lv_franchisee;
	private FrameLayout fl_message;
	private MainFranchiseeAdapter adapter;
	private TextView tv_map;
	private ImageView iv_map;
	private TextView tv_distance;
	private TextView tv_edit;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LinearLayout top;
	private View view;
	/**
	 * 1-based page number. Load-more raises it before sending; refresh, a search and a range
	 * change reset it to 1. A failed reply steps it back while it is above 1.
	 */
	private int page = 1;
	/**
	 * A reply with fewer rows than this ends load-more. For example, 20 rows leave it on and 7
	 * rows turn it off.
	 */
	private int PageSize = 20;
	/**
	 * Null until SearchActivity returns a term. Refresh and load-more pass it unchanged, but the
	 * first location request passes "" instead.
	 */
	private String search;
	/**
	 * Set from each fix as the decimal text of a double. It is null until the first fix, so a
	 * refresh before then passes null coordinates.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Initially "20000". A range choice replaces it with the chosen text minus "米", and that text
	 * may be empty.
	 */
	private String distance = "20000";
	private LocationClient mLocationClient;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private ArrayList<Franchisee> list;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Only the first fix sends the opening request and pans the map. Later fixes just move the
	 * location dot and refresh the coordinates.
	 */
	private boolean isFirstLoc = true;

	/**
	 * Every message first dismisses the progress dialog, whatever its case, so each request that
	 * shows a dialog relies on some reply arriving here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			// Case 2 parses the JSON text in msg.obj. A parse error or a bad coordinate inside
			// addOverlay is caught below and printed, and the list shows the rows it now holds.
			case 2:
				// Both end messages are queued rather than run inline, so the header and footer
				// spinners stop after this case finishes, whichever outcome it has. The same case
				// serves both refresh and load-more.
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					String status = jsonObj.getString("status");
					String message = jsonObj.getString("msg");
					if ("1".equals(status)) {
						JSONObject jsonObj1 = jsonObj.getJSONObject("returns");
						JSONArray jsons = jsonObj1.getJSONArray("MembersList");
						// Page 1 replaces the rows; any later page appends to them.
						if (page == 1) {
							list.clear();
						}
						if (jsons.length() < PageSize) {
							lv_franchisee.setCanLoadMore(false);
						} else {
							lv_franchisee.setCanLoadMore(true);
						}
						for (int i = 0; i < jsons.length(); i++) {
							// Each row must carry all thirteen keys. A missing key throws and ends
							// the loop, and the rows added before it stay in the list.
							list.add(new Franchisee(jsons.optJSONObject(i).getInt("User_ID"),
									jsons.optJSONObject(i).getString("User_Account"), jsons.optJSONObject(i)
											.getString("User_Nickname"), jsons.optJSONObject(i).getString("User_Name"),
									jsons.optJSONObject(i).getString("User_Phone"), jsons.optJSONObject(i)
											.getString("User_Address"), jsons.optJSONObject(i).getString("User_province"),
									jsons.optJSONObject(i).getString("User_city"), jsons.optJSONObject(i)
											.getString("User_county"), jsons.optJSONObject(i)
											.getString("User_Longitude"), jsons.optJSONObject(i)
											.getString("User_Latitude"), jsons.optJSONObject(i)
											.getString("User_Regist"), jsons.optJSONObject(i)
											.getString("User_Reference")));
						}
						adapter.notifyDataSetChanged();
						// Rebuilds every marker from the whole list, so after a load-more the map
						// shows all pages, not only the new one.
						addOverlay();
					} else {
						// A status other than "1" undoes the page advance, so the next load-more
						// asks for the same page again.
						if (page > 1) {
							page--;
						}
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
				break;
			case 101:
				lv_franchisee.onLoadMoreComplete();
				break;
			case 102:
				lv_franchisee.onRefreshComplete();
				break;
			// Error reply from the request thread. It unwinds the spinners and the page number the
			// same way a failed status does.
			case 1002:
				sendEmptyMessage(101);
				sendEmptyMessage(102);
				if (page > 1) {
					page--;
				}
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			// Sent by RangeDialog, which gets this handler when the search bar is clicked. With
			// "500米" the label shows "500米" and the request uses "500". With an empty value the
			// label shows "无限制" and the request sends "".
			case 0:
				distance = msg.obj.toString();
				if (TextUtil.isEmpty(distance)) {
					tv_distance.setText("无限制");
				} else {
					tv_distance.setText(distance);
				}
				// The unit is stripped only after the label is set, so the label keeps it.
				distance = distance.replace("米", "");
				// A new range starts again from page 1 and keeps the search term.
				page = 1;
				new GetFranchiseeThread(getActivity(), handler, "2", page, PageSize, distance, longitude, latitude, search)
						.start();
				ProgressDialogOperate.showProgressDialog(getActivity());
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The Baidu SDK must be initialized before the layout holding the MapView is inflated.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		view = inflater.inflate(R.layout.fragment_main, container, false);
		initView();
		// initValue uses the views looked up in initView, so it must run second.
		initValue();
		return view;
	}

	private void initView() {
		lv_franchisee = (CustomListView) view.findViewById(R.id.lv_franchisee);
		ll_map = (LinearLayout) view.findViewById(R.id.ll_map);
		mMapView = (MapView) view.findViewById(R.id.bmapsView);
		tv_map = (TextView) view.findViewById(R.id.tv_map);
		iv_map = (ImageView) view.findViewById(R.id.iv_map);
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		top = (LinearLayout) view.findViewById(R.id.ll_top);
		tv_distance = (TextView) view.findViewById(R.id.tv_distance);
		tv_edit = (TextView) view.findViewById(R.id.tv_edit);
		fl_message = (FrameLayout) view.findViewById(R.id.fl_message);
	}

	private void initValue() {
		setMap();
		setLocation();
		lv_franchisee.setOnItemClickListener(this);
		customListViewOnRefreshListener();
		customListViewOnLoadMoreListener();
		ll_map.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		list = new ArrayList<Franchisee>();
		adapter = new MainFranchiseeAdapter(getActivity(), list);
		lv_franchisee.setAdapter(adapter);
		fl_message.setOnClickListener(this);
	}

	private void setMap() {
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(1);
		// A fixed starting center at zoom 16. It is used until the first fix animates the map to
		// the device.
		LatLng cenpt = new LatLng(22.543, 114.001);
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(16).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	private void setLocation() {
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap.setMyLocationEnabled(true);
		// NORMAL mode with direction enabled and a null icon, so the SDK's default location marker
		// is drawn.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
		LocationClientOption locationoption = new LocationClientOption();
		// Fixes come in Baidu's bd09ll latitude and longitude, the same system the franchisee
		// markers are plotted in.
		locationoption.setCoorType("bd09ll"); // 设置坐标类型
		locationoption.setScanSpan(5000); // 设置定位间隔
		mLocationClient.setLocOption(locationoption);
		mLocationClient.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			// Request code 20. onActivityResult does not check it, or the result code.
			startActivityForResult(intent, 20);
			break;
		case R.id.fl_message:
			// The login flag comes from shared preferences. Without it, a dialog offers to open
			// the login screen.
			if (SharedPreferencesHelper.getInstance(getActivity()).getBooleanValue("isLogin")) {
				startActivity(new Intent(getActivity(), MessageActivity.class));
			} else {
				new RemindLoginDialog(getActivity(), new MyClickListener()).show();
			}
			break;
		case R.id.ll_search:
			RangeDialog dialog = new RangeDialog(getActivity(), R.style.rangeDialog_style, handler);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			lp.width = display.getWidth();
			int height_top = top.getHeight();
			int height_range = ll_search.getHeight();
			// Example: a 1920 px screen with a 100 px top bar and an 80 px search bar gives 1920 -
			// 180 × 2.5 = 1470 px of dialog height.
			lp.height = (int) (display.getHeight() - (height_top + height_range) * 2.5);
			dialogWindow.setAttributes(lp);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		case R.id.ll_map:
			// The list and the map are shown one at a time. The label and icon name the view you
			// would switch to.
			if (lv_franchisee.getVisibility() == View.GONE) {
				lv_franchisee.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.GONE);
				tv_map.setText("地图");
				iv_map.setImageResource(R.drawable.list);
			} else {
				lv_franchisee.setVisibility(View.GONE);
				mMapView.setVisibility(View.VISIBLE);
				tv_map.setText("列表");
				iv_map.setImageResource(R.drawable.list_);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, not the position, indexes `list`, so this relies on the adapter's item id
		// being the list index.
		int pos = (int) id;
		Intent intent = new Intent();
		intent.setClass(getActivity(), FranchiseeDetailsActivity.class);
		intent.putExtra("userId", list.get(pos).getId() + "");
		intent.putExtra("title", list.get(pos).getNickName());
		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops updates before the map is destroyed, so no later fix writes to a destroyed map.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		try {
			if (mMapView != null) {
				mMapView.onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void addOverlay() {
		// Clears all overlays first, so markers from earlier replies don't pile up. Rows with an
		// empty latitude get no marker. zIndex(i) draws later rows above earlier ones.
		mBaiduMap.clear();
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.mapmarker_flag5_pink);
		for (int i = 0; i < list.size(); i++) {
			if (!TextUtil.isEmpty(list.get(i).getUserLatitude())) {
				LatLng point = new LatLng(Double.parseDouble(list.get(i).getUserLatitude()), Double.parseDouble(list
						.get(i).getUserLongitude()));
				OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(i);
				mBaiduMap.addOverlay(option);
			}
		}
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
						.direction(location.getDirection()).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				longitude = location.getLongitude() + "";
				latitude = location.getLatitude() + "";
				if (isFirstLoc) {
					// Uses the current page and distance, but always an empty search term.
					new GetFranchiseeThread(getActivity(), handler, "2", page, PageSize, distance, longitude, latitude,
							"").start();
					isFirstLoc = false;
					LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// With null data, for example after Back, the previous term is kept. A stored
			// non-empty term then reloads page 1 again.
			if (data != null) {
				search = data.getStringExtra("search");
			}
			// The search starts again from page 1 with the current distance and coordinates. It
			// shows a progress dialog that the handler dismisses.
			if (!TextUtil.isEmpty(search)) {
				page = 1;
				new GetFranchiseeThread(getActivity(), handler, "2", page, PageSize, distance, longitude, latitude,
						search).start();
				ProgressDialogOperate.showProgressDialog(getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only confirm does anything; cancel just lets the dialog close.
	 */
	private class MyClickListener implements RemindLoginDialog.ClickListener {

		@Override
		public void confirmClick() {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}

		@Override
		public void cancelClick() {

		}

	}

	private void customListViewOnLoadMoreListener() {
		lv_franchisee.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page advances before the reply arrives. The reply (2 or 1002) ends the footer
				// spinner.
				page++;
				new GetFranchiseeThread(getActivity(), handler, "2", page, PageSize, distance, longitude, latitude, search)
						.start();
			}
		});
	}

	private void customListViewOnRefreshListener() {
		lv_franchisee.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				// Load-more is switched back on before the reply decides again from the row count.
				lv_franchisee.setCanLoadMore(true);
				new GetFranchiseeThread(getActivity(), handler, "2", page, PageSize, distance, longitude, latitude, search)
						.start();
			}
		});
	}

}
