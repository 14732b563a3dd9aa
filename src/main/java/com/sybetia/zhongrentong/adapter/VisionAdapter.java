/*
 * Feeds a ListView rows of vision test records, each showing customer number, test date, and the
 * getResults_L and getResults_R values. Rows are inflated once from item_vision, and their
 * TextViews are cached in a ViewHolder set as the tag. Recycled rows read that holder back instead
 * of searching the layout.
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
import com.sybetia.zhongrentong.model.Vision;

import java.util.ArrayList;

/**
 * 视力检测记录列表适配器
 */
public class VisionAdapter extends BaseAdapter {

	private ArrayList<Vision> list;
	private LayoutInflater inflater;

	public VisionAdapter(ArrayList<Vision> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never reached with it.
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
			// A null parent drops the root layout parameters of item_vision; SuppressLint only
			// hides the warning.
			convertView = inflater.inflate(R.layout.item_vision, null);
			holder.tv_member_id = (TextView) convertView.findViewById(R.id.tv_member_id);
			holder.tv_test_time = (TextView) convertView.findViewById(R.id.tv_test_time);
			holder.tv_left_vision = (TextView) convertView.findViewById(R.id.tv_left_vision);
			holder.tv_right_vision = (TextView) convertView.findViewById(R.id.tv_right_vision);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder is filled again for each position, so a recycled row never keeps text from
		// the record it showed before.
		Vision item = list.get(position);
		holder.tv_member_id.setText(item.getCustomerNo());
		holder.tv_test_time.setText(item.getCreateDate());
		holder.tv_left_vision.setText(item.getResults_L());
		holder.tv_right_vision.setText(item.getResults_R());
		return convertView;
	}

	class ViewHolder {
		TextView tv_member_id;
		TextView tv_test_time;
		TextView tv_left_vision;
		TextView tv_right_vision;
	}
}
