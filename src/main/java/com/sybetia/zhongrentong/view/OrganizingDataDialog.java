/*
 * Shows a two-button confirm dialog from the dialog_organizing_data layout and passes each tap to
 * the caller's ClickListener. onCreate sets the layout, then looks up the two buttons, then wires
 * them; after either callback runs, the dialog closes itself.
 */
package com.sybetia.zhongrentong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybetia.zhongrentong.R;

public class OrganizingDataDialog extends Dialog implements View.OnClickListener{

	private TextView tv_cancel;
	private TextView tv_confirm;
	private ClickListener clickListener;// 点击事件

	/**
	 * The listener is stored as given and called on every button tap, so it must not be null.
	 */
	public OrganizingDataDialog(Context context, ClickListener clickListener) {
		super(context, R.style.my_dialog);

		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_organizing_data);

		initView();

		initValue();
	}

	/**
	 * 加载视图
	 */
	private void initView() {

		tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
		tv_confirm = (TextView) this.findViewById(R.id.tv_confirm);

	}

	/**
	 * 加载数据及监听器
	 */
	private void initValue() {

		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			
			clickListener.cancelClick();
			
			break;
		case R.id.tv_confirm:
			
			clickListener.confirmClick();
			
			break;
		default:
			break;
		}
		// Closing comes after the switch, so the callback runs before the dialog goes away,
		// whichever view was tapped.
		dismiss();

		cancel();
	}
	

	public interface ClickListener {

		// 取消
		void cancelClick();

		// 确认
		void confirmClick();

	}

	
}
