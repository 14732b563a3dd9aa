/*
 * Shows shares as rows with author, date, title, text, comment and praise counts and an optional
 * picture, plus a check box per row for picking shares when isEdit is true. The adapter is also
 * the listener for every box: ticking a row marks its Share and adds its post id to ids, and
 * unticking removes the id again. Each call inflates a fresh row, and convertView is never reused.
 */
package com.sybetia.zhongrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.model.Share;

import java.util.ArrayList;

/**
 * 我的分享列表适配器：isEdit 时显示勾选框，ids 收集勾选的分享 id
 */
public class MyShareAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private ArrayList<Share> list;
	private LayoutInflater inflater;

	public ArrayList<Integer> ids;

	public boolean isEdit = false;

	public MyShareAdapter(ArrayList<Share> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		ids = new ArrayList<Integer>();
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
		View view = inflater.inflate(R.layout.item_dynamic, null);
		// Counts are turned into text with + "" because setText given an int would look it up as a
		// string resource.
		Share share = list.get(position);
		((TextView) view.findViewById(R.id.tv_name)).setText(share.getCreatedName());
		((TextView) view.findViewById(R.id.tv_date)).setText(share.getCreatedDate());
		((TextView) view.findViewById(R.id.tv_title)).setText(share.getTitle());
		((TextView) view.findViewById(R.id.tv_content)).setText(share.getDescription());
		((TextView) view.findViewById(R.id.tv_comment)).setText(share.getCommentCount() + "");
		((TextView) view.findViewById(R.id.tv_praise)).setText(share.getFavCount() + "");
		// The screen downloads the pictures after each page and redraws the list.
		if (share.getBitmap() != null) {
			((ImageView) view.findViewById(R.id.iv_photo)).setImageBitmap(share.getBitmap());
		}
		// The fresh box has no listener yet when setChecked runs, so restoring a ticked Share does
		// not add its post id to ids a second time.
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb_select);
		cb.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		cb.setTag(position);
		cb.setChecked(share.isChecked());
		cb.setOnCheckedChangeListener(this);
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Share share = list.get((Integer) buttonView.getTag());
		if (isChecked) {
			share.setChecked(true);
			ids.add(share.getPostID());
		} else {
			// remove gets an Integer, so the post id is deleted by value rather than used as an
			// index.
			ids.remove((Integer) share.getPostID());
			share.setChecked(false);
		}
	}
}
