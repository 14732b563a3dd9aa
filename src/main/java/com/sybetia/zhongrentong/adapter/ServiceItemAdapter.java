/*
 * Feeds a ListView rows of service items. Each new row is inflated from item_service_item, and its
 * three TextViews are cached in a ViewHolder stored as the view's tag. Recycled rows read that
 * holder back, then show the product name, order number and getOrderKYY() value of the item at
 * that position.
 */
package com.sybetia.zhongrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.model.ServiceItem;

import java.util.ArrayList;

/**
 * 服务项目列表适配器
 */
public class ServiceItemAdapter extends BaseAdapter {

	private ArrayList<ServiceItem> list;
	private LayoutInflater inflater;

	public ServiceItemAdapter(ArrayList<ServiceItem> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never asks getItem or getView for a
		// position, and their unguarded list.get is not reached.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is the position: callers index their list with it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent drops the root layout parameters of the row XML; the
			// SuppressLint above only silences the lint warning about it.
			convertView = inflater.inflate(R.layout.item_service_item, null);
			holder.tv_serviceName = (TextView) convertView.findViewById(R.id.tv_serviceName);
			holder.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
			holder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServiceItem item = list.get(position);
		holder.tv_serviceName.setText(item.getOrderProductName());
		holder.tv_order_no.setText(item.getOrderNum());
		holder.tv_times.setText(item.getOrderKYY());
		return convertView;
	}

	class ViewHolder {
		TextView tv_serviceName;
		TextView tv_order_no;
		TextView tv_times;
	}
}
