/*
 * Lists range options and colours the one at MainActivity's stored position with text_blue and all
 * others with deep_text_grey. Each call inflates a fresh row, and the context is kept only to read
 * those colour resources.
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
import com.sybetia.zhongrentong.activity.MainActivity;

import java.util.ArrayList;

/**
 * 范围列表适配器：上次选中的范围（MainActivity.position）显示为蓝色
 */
public class RangeAdapter extends BaseAdapter {

	private ArrayList<String> list;
	private LayoutInflater inflater;
	private Context context;

	public RangeAdapter(ArrayList<String> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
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
		View view = inflater.inflate(R.layout.item_range, null);
		TextView tv = (TextView) view.findViewById(R.id.textView1);
		tv.setText(list.get(position));
		// If getInstance returns null, every row is grey; with a stored position of 2, only row 2
		// turns blue.
		if (MainActivity.getInstance() != null && MainActivity.getInstance().position == position) {
			tv.setTextColor(context.getResources().getColor(R.color.text_blue));
		} else {
			tv.setTextColor(context.getResources().getColor(R.color.deep_text_grey));
		}
		return view;
	}
}
