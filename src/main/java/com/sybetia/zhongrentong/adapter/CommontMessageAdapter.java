/*
 * Shows message rows with time, title, type and read state, plus a checkbox that is visible only
 * while the public isEdit flag is true. Checked message ids are collected in the public ids list.
 * Each getView inflates a new row, so a change to isEdit shows once the rows are drawn again.
 * onCheckedChanged keeps each item's checked flag and ids in step through the position stored in
 * the checkbox tag.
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
import com.sybetia.zhongrentong.model.CommontMessage;

import java.util.ArrayList;

public class CommontMessageAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener
{
	
	private ArrayList<CommontMessage> list;
	
	private LayoutInflater inflater;
	
	public ArrayList<Integer> ids;
	
	/**
	 * Visibility of the checkboxes is read in getView, so a change shows only after the rows are
	 * redrawn.
	 */
	public boolean isEdit = false;

	public CommontMessageAdapter(ArrayList<CommontMessage> list,Context context)
	{
		this.list = list;
		inflater = LayoutInflater.from(context);
		ids = new ArrayList<Integer>();
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.item_commont_message, null);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_type_name = (TextView) view.findViewById(R.id.tv_type_name);
		holder.tv_isRead = (TextView) view.findViewById(R.id.tv_isRead);
		holder.cb = (CheckBox) view.findViewById(R.id.cb_select);
		view.setTag(holder);
		holder.tv_time.setText(list.get(position).getAddTime());
		holder.tv_title.setText(list.get(position).getTitle());
		holder.tv_type_name.setText(list.get(position).getTypeName());
		// Read rows get "已读". Unread rows keep the layout's own text, because each row is freshly
		// inflated.
		if (list.get(position).isRead()) 
		{
			holder.tv_isRead.setText("已读");
		}
		if(isEdit)
		{
			holder.cb.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.cb.setVisibility(View.GONE);
		}
		
		holder.cb.setTag(position);
		// The state is set before the listener is attached, so redrawing does not add the id to
		// ids again.
		holder.cb.setChecked(list.get(position).isChecked());
		holder.cb.setOnCheckedChangeListener(this);
		
		return view;
	}
	
	class ViewHolder
	{
		TextView tv_time;
		TextView tv_title;
		TextView tv_type_name;
		TextView tv_isRead;
		CheckBox cb;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(isChecked)
		{
			list.get((Integer) buttonView.getTag()).setChecked(true);
			ids.add(list.get((Integer) buttonView.getTag()).getId());
		}
		else
		{
			// The cast to Integer selects remove(Object), so the id is removed by value and not
			// used as an index.
			ids.remove((Integer)list.get((Integer) buttonView.getTag()).getId());
			list.get((Integer) buttonView.getTag()).setChecked(false);
		}
		
	}

	

	
}
