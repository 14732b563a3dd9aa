/*
 * Shows feedback entries (title, type name, time) with a check box per row for picking entries.
 * Each Feedback keeps its own checked flag, and the adapter is the listener for every box: ticking
 * adds the entry's id to ids, and unticking removes it. isEdit is read only in getView, so
 * flipping it shows or hides the boxes only after the rows are redrawn.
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
import android.widget.TextView;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.model.Feedback;

import java.util.ArrayList;

/**
 * 意见反馈列表适配器：isEdit 时显示勾选框，ids 收集勾选的反馈 id
 */
public class FeedbackAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private ArrayList<Feedback> list;
	private LayoutInflater inflater;

	public ArrayList<Integer> ids;

	public boolean isEdit = false;

	public FeedbackAdapter(ArrayList<Feedback> list, Context context) {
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
		View view = inflater.inflate(R.layout.item_feedback, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_type_name = (TextView) view.findViewById(R.id.tv_type_name);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb_select);
		tv_title.setText(list.get(position).getTitle());
		tv_type_name.setText(list.get(position).getTypeName());
		tv_time.setText(list.get(position).getAddTime());
		cb.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		// The position tag lets the one shared listener find which entry a box belongs to.
		cb.setTag(position);
		// The checked state is restored before the listener is set, so binding adds no id.
		cb.setChecked(list.get(position).isChecked());
		cb.setOnCheckedChangeListener(this);
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// ids is a list, so remove is given an Integer object and deletes by value; an int would
		// be taken as an index. Unticking id 7 removes the value 7, not the eighth element.
		Feedback item = list.get((Integer) buttonView.getTag());
		if (isChecked) {
			item.setChecked(true);
			ids.add(item.getId());
		} else {
			ids.remove((Integer) item.getId());
			item.setChecked(false);
		}
	}
}
