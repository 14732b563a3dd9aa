/*
 * Shows comments as rows of author name and text, taken from Comment items in a list the caller
 * owns. Rows are recycled through a ViewHolder kept in each row's tag, so the two TextViews are
 * found once per row view.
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
import com.sybetia.zhongrentong.model.Comment;

import java.util.ArrayList;

/**
 * 全部评论列表适配器
 */
public class CommentAdapter extends BaseAdapter {

	private ArrayList<Comment> list;
	private LayoutInflater inflater;

	public CommentAdapter(ArrayList<Comment> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of failing.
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
			convertView = inflater.inflate(R.layout.item_comment, null);
			holder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment item = list.get(position);
		holder.comment_name.setText(item.getCreatedName());
		// The colon goes in front of the comment text, not after the name: a description "ok" is
		// shown as ":ok" in its own view, next to the name.
		holder.comment_content.setText(":" + item.getDescription());
		return convertView;
	}

	/**
	 * Holds the two views found when the row was inflated.
	 */
	class ViewHolder {
		TextView comment_name;
		TextView comment_content;
	}
}
