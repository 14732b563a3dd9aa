/*
 * Feeds a ListView rows of team expense records. The six TextViews of item_team_expense_record are
 * found once for each new row and kept in a ViewHolder tag, so recycled rows skip findViewById.
 * Each row shows the order user name, product, series, amount, input time and status of the record
 * at its position.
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
import com.sybetia.zhongrentong.model.TeamExpenseRecord;

import java.util.ArrayList;

/**
 * 团队消费记录列表适配器
 */
public class TeamExpenseRecordAdapter extends BaseAdapter {

	private ArrayList<TeamExpenseRecord> list;
	private LayoutInflater inflater;

	public TeamExpenseRecordAdapter(Context context, ArrayList<TeamExpenseRecord> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never called for it.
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
			// A null parent drops the row XML's root layout parameters; SuppressLint hides the
			// lint warning.
			convertView = inflater.inflate(R.layout.item_team_expense_record, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_expense_description = (TextView) convertView.findViewById(R.id.tv_expense_description);
			holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
			holder.tv_expense_amount = (TextView) convertView.findViewById(R.id.tv_expense_amount);
			holder.tv_expense_date = (TextView) convertView.findViewById(R.id.tv_expense_date);
			holder.tv_record_state = (TextView) convertView.findViewById(R.id.tv_record_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TeamExpenseRecord item = list.get(position);
		holder.tv_name.setText(item.getOrderUserName());
		holder.tv_expense_description.setText(item.getOrderProductName());
		// Appending "" turns the series into a String before setText, since a bare int would make
		// setText(int) treat it as a string resource id; for example a series of 3 shows "3".
		holder.tv_level.setText(item.getSeries() + "");
		holder.tv_expense_amount.setText(item.getOrderAmount());
		holder.tv_expense_date.setText(item.getOrderInputTime());
		holder.tv_record_state.setText(item.getStatusName());
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_expense_description;
		TextView tv_level;
		TextView tv_expense_amount;
		TextView tv_expense_date;
		TextView tv_record_state;
	}
}
