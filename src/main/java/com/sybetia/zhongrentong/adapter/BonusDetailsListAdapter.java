/*
 * Fills a list of bonus entries from BonusDetails items, one row each with the date, type name,
 * remark and the income and expense amounts. The caller owns the list, and getCount follows its
 * size, treating null as zero rows. getView reuses the rows the list hands back and keeps their
 * five looked-up TextViews in a ViewHolder stored as the row's tag.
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
import com.sybetia.zhongrentong.model.BonusDetails;

import java.util.ArrayList;

/**
 * 奖金明细列表适配器
 */
public class BonusDetailsListAdapter extends BaseAdapter {

	private ArrayList<BonusDetails> list;
	private LayoutInflater inflater;

	public BonusDetailsListAdapter(ArrayList<BonusDetails> list, Context context) {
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
		// Only a fresh row pays for inflation and the five findViewById lookups; later binds read
		// the views from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bonus_details, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_bonus_type = (TextView) convertView.findViewById(R.id.tv_bonus_type);
			holder.tv_bonus_description = (TextView) convertView.findViewById(R.id.tv_bonus_description);
			holder.tv_income = (TextView) convertView.findViewById(R.id.tv_income);
			holder.tv_expense = (TextView) convertView.findViewById(R.id.tv_expense);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All five fields are rewritten on each bind, since a recycled row still holds the
		// previous entry's text; leaving one out would show a stale value.
		BonusDetails item = list.get(position);
		holder.tv_date.setText(item.getAcctDate());
		holder.tv_bonus_type.setText(item.getTypeName());
		holder.tv_bonus_description.setText(item.getRemark());
		holder.tv_income.setText(item.getAmountIn());
		holder.tv_expense.setText(item.getAmountOut());
		return convertView;
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_bonus_type;
		TextView tv_bonus_description;
		TextView tv_income;
		TextView tv_expense;
	}
}
