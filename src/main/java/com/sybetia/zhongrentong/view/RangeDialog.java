/*
 * Presents a two-column picker, districts on the left and search ranges on the right, and reports
 * the chosen range to the caller's Handler. init fills both lists and attaches their adapters and
 * click listeners. Picking a range writes the row index into MainActivity's shared position field,
 * sends the distance text as message 0, recolors the rows and closes. Picking a district toggles
 * the arrow and the range column, and a focus callback stretches a divider to the range list's
 * height.
 */
package com.sybetia.zhongrentong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.activity.MainActivity;
import com.sybetia.zhongrentong.adapter.DistrictAdapter;
import com.sybetia.zhongrentong.adapter.RangeAdapter;

import java.util.ArrayList;

/**
 * 展示城市和范围二级名的自定义对话框
 *
 */
public class RangeDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * Last distance sent to the handler, after the default and unlimited labels are mapped; null
     * until a range is picked.
     */
    public String distance;//范围
    private Context context;
    private ListView range;//二级列表
    private ListView district;//一级列表
    private ImageView triangle;
    private TextView tv_line;
    private ArrayList<String> rang_list = new ArrayList<String>();//范围
    private ArrayList<String> district_list = new ArrayList<String>();//行政县
    /**
     * Receives every range selection, so it must be non-null before any range row is tapped.
     */
    private Handler handler;//handler
    

    public RangeDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_range);
        init();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        cancel();
    }

    public void init() {
        range = (ListView)findViewById(R.id.listView2);
        district = (ListView)findViewById(R.id.listView1);
        // Labels are shown as-is but mapped in MyItemListener: the first becomes 20000米 and the
        // last becomes an empty string.
        rang_list.add("默认");//默认为20000米
        rang_list.add("20000米");
        rang_list.add("40000米");
        rang_list.add("60000米");
        rang_list.add("80000米");
        rang_list.add("无限制");
        
        // Only the first district has a label; the other five entries are blank strings, so both
        // lists have six rows.
        district_list.add("附近");
        district_list.add("");
        district_list.add("");
        district_list.add("");
        district_list.add("");
        district_list.add("");
        range.setAdapter(new RangeAdapter(rang_list, context));
        range.setOnItemClickListener(new MyItemListener());
        district.setAdapter(new DistrictAdapter(district_list, context));
        district.setOnItemClickListener(new DistrictItemListener());
    }
    
    class MyItemListener implements AdapterView.OnItemClickListener{
    	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MainActivity.getInstance().position = position;
			distance = rang_list.get(position);
			// Example: row 0 sends "20000米", row 2 sends "40000米" unchanged, and row 5 sends an
			// empty string.
			if(distance.equals("默认")){
				distance = "20000米";
			}else if(distance.equals("无限制")){
				distance = "";
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = distance;
			handler.sendMessage(msg);
			
			// Recoloring walks rows by child index, so it expects a child view for every entry of
			// rang_list.
			for(int i = 0 ;i < rang_list.size();i++){
				TextView tv = (TextView) parent.getChildAt(i).findViewById(R.id.textView1);
				if(i == position){
					tv.setTextColor(context.getResources().getColor(R.color.text_blue));
				}else{
					tv.setTextColor(context.getResources().getColor(R.color.deep_text_grey));
				}
			}
			dismiss();
			cancel();
		}
    	
    }
    
    class DistrictItemListener implements AdapterView.OnItemClickListener{
    	
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		
    		// Row 0's arrow icon is visible only while the first district is selected.
    		triangle = (ImageView)parent.getChildAt(0).findViewById(R.id.imageView1);
			if(position == 0){
				triangle.setVisibility(View.VISIBLE);
			}else{
				triangle.setVisibility(View.GONE);
			}
			
    		for(int i = 0 ;i < district_list.size();i++){
    			TextView tv = (TextView) parent.getChildAt(i).findViewById(R.id.textView1);
    			if(i == position){
    				// Literal color ints are used here instead of the color resources used by the
    				// range list: the selected row gets the first, every other row the second.
    				tv.setTextColor(-16674857);
    			}else{
    				tv.setTextColor(-12171706);
    			}
    			//取决于点击的是一级名称还是配送
    			if(position == 0){
    				range.setVisibility(View.VISIBLE);
    			}else{
    				range.setVisibility(View.GONE);
    			}
    		}
    	}	
    }

    
    @Override  
    public void onWindowFocusChanged(boolean hasFocus){  
        super.onWindowFocusChanged(hasFocus);  
        // Heights are known only after layout, so the divider is sized here, on each focus change,
        // to match the range list.
        tv_line  = (TextView)findViewById(R.id.tv_line);
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) tv_line.getLayoutParams();
        linearParams.height = range.getHeight();// 控件的高强制设成range的高度
        tv_line.setLayoutParams(linearParams);
    }  
             
}
