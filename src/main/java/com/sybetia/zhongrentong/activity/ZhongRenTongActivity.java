/*
 * Sets up the 我的众人通 screen: it registers with GSApplication, inflates its layout, adds the title
 * bar and sets its title, and hands clicks to PublicActivity.
 */
package com.sybetia.zhongrentong.activity;

import android.os.Bundle;
import android.view.View;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.utils.GSApplication;

public class ZhongRenTongActivity extends PublicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhongrentong);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}
	private void initView()
	{
		addTitleView();
		
	}
	private void initValue()
	{
		setTopTitle(1, "我的众人通", 0);
	}
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
	}


	
}
