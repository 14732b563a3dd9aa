/*
 * Shows the dialog_sex layout and, on confirm, copies the checked radio button's text into the
 * public sex field before calling the listener; every click closes the dialog.
 */
package com.sybetia.zhongrentong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sybetia.zhongrentong.R;

/**
 * 选择性别对话框：确认时 sex 为选中项的文字
 */
public class SexDialog extends Dialog implements View.OnClickListener {

	public String sex;
	private RadioGroup rg_sex;
	private ClickListener clickListener;// 点击事件

	public SexDialog(Context context, int theme, ClickListener clickListener) {
		super(context, theme);
		// Called later without a null check, so a listener must be given.
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sex);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确认
		case R.id.btn_confirm:
			RadioButton rb = (RadioButton) findViewById(rg_sex.getCheckedRadioButtonId());
			// With nothing checked sex keeps its previous value, null on first use, yet
			// confirmClick is still called.
			if (rb != null) {
				sex = rb.getText().toString();
			}
			clickListener.confirmClick();
			break;
		// 取消
		case R.id.btn_cancel:
			clickListener.cancelClick();
			break;
		default:
			break;
		}
		// Runs after the listener, so the callback can read sex while the dialog is still open.
		dismiss();
	}

	// 点击事件
	public interface ClickListener {
		// 取消
		void cancelClick();

		// 确认
		void confirmClick();
	}
}
