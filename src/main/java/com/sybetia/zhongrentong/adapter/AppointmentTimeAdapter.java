/*
 * Lists schedule slots with a checkbox per row and collects the sm_id of each checked slot in the
 * public list_id. getView inflates a fresh row on every call, shows whether the slot is
 * selectable, fills its texts and restores the checkbox from the item's checked flag.
 * onCheckedChanged maps the checkbox tag back to a position, updates that item's flag and adds or
 * removes its sm_id, keeping list_id in step with the flags.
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
import com.sybetia.zhongrentong.model.AppointmentTime;

import java.util.ArrayList;

/**
 * 预约时间适配器
 */
public class AppointmentTimeAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener
{
	private ArrayList<AppointmentTime> list;
	private LayoutInflater inflater;
	/**
	 * Read by callers to get the chosen slot ids, in the order they were checked.
	 */
	public ArrayList<Integer> list_id = new ArrayList<Integer>();
	
	public AppointmentTimeAdapter(Context context, ArrayList<AppointmentTime> list)
	{
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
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
		// A new row is inflated each time, so no listener or state carries over from another
		// position.
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.item_appointment_time, null);
		
		holder.tv_canSelect = (TextView) view.findViewById(R.id.tv_canSelec);
		holder.tv_sj_fw = (TextView) view.findViewById(R.id.tv_sj_fw);
		holder.tv_sm_date = (TextView) view.findViewById(R.id.tv_sm_date);
		holder.tv_sm_text = (TextView) view.findViewById(R.id.tv_sm_text);
		holder.tv_sm_wz = (TextView) view.findViewById(R.id.tv_sm_wz);
		holder.tv_sm_wz_yd = (TextView) view.findViewById(R.id.tv_sm_wz_yd);
		holder.cb_select = (CheckBox) view.findViewById(R.id.cb_select);
		
		view.setTag(holder);
		
		if(list.get(position).isCanSelect())//设置是否可选
		{
			holder.tv_canSelect.setText("可选");
		}
		else
		{
			holder.tv_canSelect.setText("不可选");
			// Slots that cannot be selected get a checkbox the user cannot tick.
			holder.cb_select.setClickable(false);
		}
		holder.tv_sj_fw.setText(list.get(position).getSj_fw());
		holder.tv_sm_date.setText(list.get(position).getSm_date());
		holder.tv_sm_text.setText(new StringBuilder(String.valueOf(list.get(position).getSm_id())).toString());//将排班ID作为预约时间值
		holder.tv_sm_wz.setText(list.get(position).getSm_wz());
		holder.tv_sm_wz_yd.setText(list.get(position).getSm_wz_yd());
		holder.cb_select.setTag(position);
		// The checked state is restored before the listener is attached, so redrawing a row does
		// not call onCheckedChanged and add a duplicate id.
		holder.cb_select.setChecked(list.get(position).isChecked());
		holder.cb_select.setOnCheckedChangeListener(this);
		return view;
	}

	class ViewHolder
	{
		TextView tv_canSelect;//可选
		TextView tv_sj_fw;//时间服务
		TextView tv_sm_date;//排班日期
		TextView tv_sm_text;//预约时间
		TextView tv_sm_wz;//排班位置
		TextView tv_sm_wz_yd;//剩余预约量
		CheckBox cb_select;
	}

	/**
	 * checkbox选择事件监听
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		if(isChecked)
		{
			list.get((Integer) buttonView.getTag()).setChecked(true);
			list_id.add(list.get((Integer) buttonView.getTag()).getSm_id());//将预约时间ID添加到列表中
		}
		else
		{
			// Integer.valueOf selects remove(Object), which removes the first matching id, rather
			// than remove(int), which would treat the id as an index.
			list_id.remove(Integer.valueOf(list.get((Integer) buttonView.getTag()).getSm_id()));
			list.get((Integer) buttonView.getTag()).setChecked(false);
		}
		
	}
	
	

}
