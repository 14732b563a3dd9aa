/*
 * Lists fingerprint verification records from FingerprintRecord items, one row each with the
 * customer number, mobile number, creation date and status name. The constructor takes the context
 * first and the list second. Rows are recycled through a ViewHolder in the row's tag, and a null
 * list gives zero rows.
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
import com.sybetia.zhongrentong.model.FingerprintRecord;

import java.util.ArrayList;

/**
 * 指纹验证记录列表适配器
 */
public class FingerprintManageAdapter extends BaseAdapter {

	private ArrayList<FingerprintRecord> list;
	private LayoutInflater inflater;

	public FingerprintManageAdapter(Context context, ArrayList<FingerprintRecord> list) {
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
		// Lookups for the four TextViews run only when a row is first inflated; a recycled row
		// brings its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_fingerprint_manager, null);
			holder.tv_fingerprint_id = (TextView) convertView.findViewById(R.id.tv_fingerprint_id);
			holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			holder.tv_verify_time = (TextView) convertView.findViewById(R.id.tv_verify_time);
			holder.tv_fingerprint_state = (TextView) convertView.findViewById(R.id.tv_fingerprint_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, so a recycled row shows no text left over from the
		// record it held before.
		FingerprintRecord item = list.get(position);
		holder.tv_fingerprint_id.setText(item.getCustomerNo());
		holder.tv_mobile.setText(item.getMobileNumber());
		holder.tv_verify_time.setText(item.getCreateDate());
		holder.tv_fingerprint_state.setText(item.getStatusName());
		return convertView;
	}

	/**
	 * Holds the four views of one row and lives as long as that row view.
	 */
	class ViewHolder {
		TextView tv_fingerprint_id;
		TextView tv_mobile;
		TextView tv_verify_time;
		TextView tv_fingerprint_state;
	}
}
