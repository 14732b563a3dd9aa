/*
 * Fills a list with announcements, each row showing title, type name, publish time and a read or
 * unread label. Rows are recycled with a ViewHolder stored as the view tag, so findViewById runs
 * only when a row is first inflated.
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
import com.sybetia.zhongrentong.model.AnnouncementMessage;

import java.util.ArrayList;

/**
 * 公告列表适配器
 */
public class AnnouncementMessageAdapter extends BaseAdapter {

	private ArrayList<AnnouncementMessage> list;
	private LayoutInflater inflater;

	public AnnouncementMessageAdapter(ArrayList<AnnouncementMessage> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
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
			// With a null parent, the row's root layout params from XML are not applied.
			convertView = inflater.inflate(R.layout.item_announcement_message, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_isRead = (TextView) convertView.findViewById(R.id.tv_isRead);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps its holder, and every field is set again below, so no text of
			// the earlier item stays.
			holder = (ViewHolder) convertView.getTag();
		}
		AnnouncementMessage item = list.get(position);
		holder.tv_title.setText(item.getTitle());
		holder.tv_type_name.setText(item.getTypeName());
		holder.tv_time.setText(item.getPubTime());
		// isRead picks the label: "已读" for read, "未读" for unread.
		holder.tv_isRead.setText(item.isRead() ? "已读" : "未读");
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_type_name;
		TextView tv_time;
		TextView tv_isRead;
	}
}
