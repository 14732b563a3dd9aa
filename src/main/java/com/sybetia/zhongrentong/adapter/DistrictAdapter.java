/*
 * Lists district names with the first row marked as chosen: row 0 gets the first text colour and a
 * visible marker image, and every other row gets the second colour and no marker. Each call
 * inflates a new row and ignores convertView, so no state carries over between rows.
 */
package com.sybetia.zhongrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybetia.zhongrentong.R;

import java.util.ArrayList;

/**
 * 区域列表适配器：第一行（附近）默认选中，带三角标记
 */
public class DistrictAdapter extends BaseAdapter {

	private ArrayList<String> list;
	private LayoutInflater inflater;

	public DistrictAdapter(ArrayList<String> list, Context context) {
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_district, null);
		TextView tv = (TextView) view.findViewById(R.id.textView1);
		ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
		tv.setText(list.get(position));
		// The same colours RangeDialog uses for the chosen and the other rows.
		tv.setTextColor(position == 0 ? -16674857 : -12171706);
		// Position alone decides the marker: row 0 shows it, and row 3 gets GONE, so the marker
		// takes no space there.
		iv.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		return view;
	}
}
