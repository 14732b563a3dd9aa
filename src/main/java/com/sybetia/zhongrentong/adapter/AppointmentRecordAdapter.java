/*
 * Binds appointment records to list rows and lets the user cancel a booked appointment. getView
 * reuses rows through a ViewHolder, fills the texts, and enables the red cancel button only for
 * records marked "已预约" whose date is after today; the row position becomes the button's tag. A
 * click starts a CancelAppointmentThread with code "46" and the record's SmoId, and remembers the
 * button in bn. The handler greys that button on a "1" result and toasts the server message.
 * Because bn holds only the latest clicked button, a reply always updates the button clicked last.
 */
package com.sybetia.zhongrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.model.AppointmentRecord;
import com.sybetia.zhongrentong.thread.CancelAppointmentThread;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 预约记录列表适配器
 */
public class AppointmentRecordAdapter extends BaseAdapter implements View.OnClickListener {

	private ArrayList<AppointmentRecord> list;
	private LayoutInflater inflater;
	private Time time;
	/**
	 * Button whose cancel request is pending; each click overwrites it.
	 */
	private Button bn;
	private Context context;

	public AppointmentRecordAdapter(Context context, ArrayList<AppointmentRecord> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_appointment_record, null);
			
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_expenseDescription = (TextView) convertView.findViewById(R.id.tv_expense_description);
			holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
			holder.tv_expenseAmount = (TextView) convertView.findViewById(R.id.tv_expense_amount);
			holder.tv_expenseDate = (TextView) convertView.findViewById(R.id.tv_expense_date);
			holder.tv_recordState = (TextView) convertView.findViewById(R.id.tv_record_state);
			holder.bn_cancel = (Button) convertView.findViewById(R.id.bn_cancel);

			convertView.setTag(holder);

		} else {
			// Reused rows keep the previous record's values and listener, so every field and the
			// cancel button are set again below.
			holder = (ViewHolder) convertView.getTag();
		}
		//为条目设置值
		holder.tv_name.setText(list.get(position).getUserName());
		holder.tv_expenseAmount.setText(list.get(position).getFwDate());
		holder.tv_expenseDate.setText(list.get(position).getSmDate());
		holder.tv_expenseDescription.setText(list.get(position).getProductName());
		holder.tv_recordState.setText(list.get(position).getStatusName());
		holder.tv_level.setText(list.get(position).getSj_fw());
		time = new Time();
		time.setToNow();
		// Built without zero-padding, e.g. month 3 day 5 gives "<year>-3-5". A non-lenient-free
		// SimpleDateFormat "yyyy-MM-dd" still parses single-digit fields.
		String today = new StringBuilder(String.valueOf(time.year)).append("-").append(time.month + 1).append("-").append(time.monthDay).toString();
		// compareDate(today, smDate) < 0 means today is earlier than SmDate. A same-day
		// appointment compares as 0, so it cannot be cancelled.
		if (list.get(position).getStatusName().equals("已预约") && compareDate(today, list.get(position).getSmDate()) < 0) {//条目状态为已预约，并且预约时间在当天之后
			holder.bn_cancel.setBackgroundResource(R.drawable.bn_red);//设置取消按钮样式
			holder.bn_cancel.setOnClickListener(this);//为取消按钮添加监听事件
			holder.bn_cancel.setTag(position);
		} else {
			// A reused row may have had the cancel button enabled, so its listener and tag are
			// cleared here. setOnClickListener in the other branch makes the button clickable
			// again.
			holder.bn_cancel.setBackgroundResource(R.drawable.btn_grey);
			holder.bn_cancel.setOnClickListener(null);
			holder.bn_cancel.setClickable(false);
			holder.bn_cancel.setTag(null);
		}
		return convertView;
	}
	
	/**
	 * 比较日期大小
	 */
	@SuppressLint("SimpleDateFormat")
	private int compareDate(String date1,String date2)
	{
		// Both strings parse to midnight, so the comparison works at day granularity. If a parse
		// fails, that Calendar keeps the current time from getInstance. The result is negative
		// when date1 is earlier, 0 when equal and positive when later.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try 
		{
			c1.setTime(df.parse(date1));
			c2.setTime(df.parse(date2));
		} 
		catch (ParseException e) 
		{
			System.err.println("格式不正确");
			e.printStackTrace();
		}
		int result = c1.compareTo(c2);
		
		return result;
	}

	class ViewHolder {//决定条目内容
		TextView tv_name;//用户名称（预约用户）
		TextView tv_expenseDescription;//产品名称（收费描述）
		TextView tv_level;//收费级别（服务级别）
		TextView tv_expenseAmount;//收费金额（服务时长）
		TextView tv_expenseDate;//收费时间（上门时间）
		TextView tv_recordState;//记录状态
		Button bn_cancel;//取消按钮
	}

	/**
	 * 取消按钮单击事件监听
	 */
	@Override
	public void onClick(View v) 
	{
		// Kept so the handler can grey this button once the reply arrives.
		bn = (Button) v;
		//提交取消预约请求
		new CancelAppointmentThread(context, handler, "46", new StringBuilder(String.valueOf(list.get((Integer) v.getTag()).getSmoId())).toString()).start();
		ProgressDialogOperate.showProgressDialog(context);
	}
	
	/**
	 * 异步加载事件处理
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch(msg.what){
			// 42 carries the JSON reply in msg.obj. 1042 carries error text.
			case 42:
				try {
					JSONObject jsons = new JSONObject((String) msg.obj);
					JSONObject json = jsons.getJSONObject("returns");
					String  result = json.getString("result"),
							info = json.getString("msg");
					if ("1".equals(result)) {
						// Only a "1" result disables the button; the server's msg is toasted in
						// either case.
						bn.setBackgroundResource(R.drawable.btn_grey);//设置取消按钮不可再点
						bn.setClickable(false);
					}
					Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}
				break;
			case 1042:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}	
		};
	};
}
