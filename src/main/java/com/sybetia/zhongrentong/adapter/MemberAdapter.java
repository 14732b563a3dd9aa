/*
 * Shows team members from Member items, one row each with account, name, proxy name, district,
 * award and check date. The caller owns the list, whose size getCount returns, treating null as
 * empty. getView recycles rows and keeps their six TextViews in a ViewHolder stored as the row's
 * tag.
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
import com.sybetia.zhongrentong.model.Member;

import java.util.ArrayList;

/**
 * 团队成员列表适配器
 */
public class MemberAdapter extends BaseAdapter {

	private ArrayList<Member> list;
	private LayoutInflater inflater;

	public MemberAdapter(ArrayList<Member> list, Context context) {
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
		// Inflation and the six lookups happen once per row view; a recycled row returns its
		// holder from the tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_member, null);
			holder.tv_member_id = (TextView) convertView.findViewById(R.id.tv_member_id);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_franchised_outlet = (TextView) convertView.findViewById(R.id.tv_franchised_outlet);
			holder.tv_district = (TextView) convertView.findViewById(R.id.tv_district);
			holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
			holder.tv_checkDate = (TextView) convertView.findViewById(R.id.tv_checkDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All six views are set on every bind, or a recycled row would keep the text of the member
		// it showed before.
		Member item = list.get(position);
		holder.tv_member_id.setText(item.getAccount());
		holder.tv_name.setText(item.getName());
		// The franchised-outlet column shows the member's proxy name.
		holder.tv_franchised_outlet.setText(item.getProxyName());
		holder.tv_district.setText(item.getDistrict());
		holder.tv_level.setText(item.getUserAward());
		holder.tv_checkDate.setText(item.getCheckDate());
		return convertView;
	}

	class ViewHolder {
		TextView tv_member_id;
		TextView tv_name;
		TextView tv_franchised_outlet;
		TextView tv_district;
		TextView tv_level;
		TextView tv_checkDate;
	}
}
