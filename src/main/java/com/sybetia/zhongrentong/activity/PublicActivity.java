/*
 * Base activity with a shared title bar. Subclasses call addTitleView after setContentView, then
 * setTopTitle to set the title and to show or hide the back area and right icon. Tapping the back
 * area finishes the activity.
 */
package com.sybetia.zhongrentong.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybetia.zhongrentong.R;

/**
 * 页面基类：公共标题栏（左边返回，中间标题，右边图标）
 */
public class PublicActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_left;
	private TextView tv_title;
	private RelativeLayout rl_right;
	protected ImageView iv_right;

	/**
	 * 绑定标题栏，在 setContentView 之后调用
	 */
	public void addTitleView() {
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_right = (RelativeLayout) findViewById(R.id.rl_right);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		// Only the back area gets this click listener; iv_right is protected so subclasses can
		// wire the right icon.
		rl_left.setOnClickListener(this);
	}

	/**
	 * @param left 1 显示返回
	 * @param title 标题
	 * @param right 1 显示右边图标
	 */
	public void setTopTitle(int left, String title, int right) {
		tv_title.setText(title);
		rl_left.setVisibility(left == 1 ? View.VISIBLE : View.GONE);
		rl_right.setVisibility(right == 1 ? View.VISIBLE : View.GONE);
		iv_right.setVisibility(right == 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_left) {
			finish();
		}
	}
}
