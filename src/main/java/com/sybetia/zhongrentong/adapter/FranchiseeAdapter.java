/*
 * Lists franchisees to choose from, each row showing the nick name and an address built from
 * province, city, county and street address. Rows are recycled through a ViewHolder in the tag.
 * The caller owns the list, and null counts as empty.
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
import com.sybetia.zhongrentong.model.Franchisee;

import java.util.ArrayList;

/**
 * 选择加盟店列表适配器
 */
public class FranchiseeAdapter extends BaseAdapter {

	private ArrayList<Franchisee> list;
	private LayoutInflater inflater;

	public FranchiseeAdapter(ArrayList<Franchisee> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
		// Only a new row is inflated and searched for its views; a recycled one carries its
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_select_franchisee, null);
			holder.tv_franchisee_name = (TextView) convertView.findViewById(R.id.tv_franchisee_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Franchisee item = list.get(position);
		holder.tv_franchisee_name.setText(item.getNickName());
		// The four parts are joined in this order with no separator, so the address reads as one
		// run of text.
		holder.tv_address.setText(item.getProvince() + item.getCity() + item.getCounty() + item.getAddress());
		return convertView;
	}

	class ViewHolder {
		TextView tv_franchisee_name;
		TextView tv_address;
	}
}
