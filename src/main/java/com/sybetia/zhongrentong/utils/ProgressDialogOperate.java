package com.sybetia.zhongrentong.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框：同一时刻只显示一个
 */
public class ProgressDialogOperate {

	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载中...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Safe at any time: handlers call it for every message, also after the screen has gone.
	 */
	public static void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		progressDialog = null;
	}
}
