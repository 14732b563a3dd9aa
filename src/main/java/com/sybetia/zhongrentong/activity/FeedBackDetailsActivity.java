/*
 * Shows the full text of one feedback entry, taken from the "content" extra of the starting Intent
 * and set once in initValue.
 */
package com.sybetia.zhongrentong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.utils.GSApplication;

/**
 * 反馈详情
 */
public class FeedBackDetailsActivity extends PublicActivity {

	private TextView tv_content;// 反馈详细内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_details);
		// 添加Activity进行管理
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 加载头布局
		addTitleView();
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	/**
	 * 赋值控件
	 */
	private void initValue() {
		// 标题
		setTopTitle(1, "反馈详情", 0);

		// 设置反馈内容
		tv_content.setText(this.getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		// The screen has no click targets of its own and leaves every click to PublicActivity.
		super.onClick(v);
	}

}
