/*
 * Shows payment method names as single-text rows from a list of strings the caller owns. Rows are
 * recycled: the TextView is found once and kept in a ViewHolder stored in the row's tag.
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

import java.util.ArrayList;

/**
 * 支付方式列表适配器
 */
public class PayTypeAdapter extends BaseAdapter {

	private ArrayList<String> list;
	private LayoutInflater inflater;

	public PayTypeAdapter(ArrayList<String> list, Context context) {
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
		// A missing convertView means a row must be inflated and its holder built; otherwise the
		// tag supplies the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_select_pay_type, null);
			holder.tv_pay_type = (TextView) convertView.findViewById(R.id.tv_pay_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is set on every bind, so a recycled row never keeps an older entry.
		String item = list.get(position);
		holder.tv_pay_type.setText(item);
		return convertView;
	}

	class ViewHolder {
		TextView tv_pay_type;
	}
}
