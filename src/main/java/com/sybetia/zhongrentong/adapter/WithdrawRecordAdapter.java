/*
 * Feeds a ListView rows of withdrawal applications, showing the date, amount and bank account name
 * of each WithdrawRecord. New rows are inflated from item_withdraw_apply_record with their
 * TextViews cached in a ViewHolder tag. Recycled rows reuse that holder. The list is kept by
 * reference, so changes the caller makes to it show on the next redraw.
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
import com.sybetia.zhongrentong.model.WithdrawRecord;

import java.util.ArrayList;

/**
 * 提现申请记录列表适配器
 */
public class WithdrawRecordAdapter extends BaseAdapter {

	private ArrayList<WithdrawRecord> list;
	private LayoutInflater inflater;

	public WithdrawRecordAdapter(Context context, ArrayList<WithdrawRecord> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the unguarded list.get calls are never reached.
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
			// A null parent drops the row's root layout parameters; SuppressLint silences the lint
			// warning.
			convertView = inflater.inflate(R.layout.item_withdraw_apply_record, null);
			holder.tv_apply_date = (TextView) convertView.findViewById(R.id.tv_apply_date);
			holder.tv_withdraw_amount = (TextView) convertView.findViewById(R.id.tv_withdraw_amount);
			holder.tv_account_name = (TextView) convertView.findViewById(R.id.tv_account_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set again here so a recycled row shows only this record's values.
		WithdrawRecord item = list.get(position);
		holder.tv_apply_date.setText(item.getAcctDate());
		holder.tv_withdraw_amount.setText(item.getAmount());
		holder.tv_account_name.setText(item.getBankAccountName());
		return convertView;
	}

	class ViewHolder {
		TextView tv_apply_date;
		TextView tv_withdraw_amount;
		TextView tv_account_name;
	}
}
