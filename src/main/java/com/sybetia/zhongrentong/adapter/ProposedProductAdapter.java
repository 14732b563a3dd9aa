/*
 * Lists ProposedProduct items with name and amount, following ProductAdapter's row pattern but
 * with its own row layout. Rows are recycled through a ViewHolder in the tag, and a null list
 * gives zero rows.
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
import com.sybetia.zhongrentong.model.ProposedProduct;

import java.util.ArrayList;

/**
 * 拟建店商品列表适配器
 */
public class ProposedProductAdapter extends BaseAdapter {

	private ArrayList<ProposedProduct> list;
	private LayoutInflater inflater;

	public ProposedProductAdapter(ArrayList<ProposedProduct> list, Context context) {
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
		// New rows are inflated and their two views are found once; recycled rows take the holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_select_proposed_product, null);
			holder.tv_product = (TextView) convertView.findViewById(R.id.tv_product);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name and amount are set on every bind, so a recycled row shows no earlier product.
		ProposedProduct item = list.get(position);
		holder.tv_product.setText(item.getName());
		holder.tv_amount.setText(item.getAmount());
		return convertView;
	}

	/**
	 * Keeps the two views so binding skips findViewById.
	 */
	class ViewHolder {
		TextView tv_product;
		TextView tv_amount;
	}
}
