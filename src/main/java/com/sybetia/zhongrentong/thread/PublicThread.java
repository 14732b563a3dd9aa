package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 请求线程基类：结果通过 handler 发回页面
 */
public class PublicThread extends Thread {

	protected Context context;
	protected Handler handler;

	/**
	 * Subclasses prepare their own Looper, so the base does nothing here.
	 */
	@Override
	public void run() {
	}

	/**
	 * 发送结果：what 为接口代码，obj 为返回内容或错误信息。The request is done then, so the
	 * thread's Looper is told to quit and the Looper.loop() that follows returns.
	 */
	protected void sendMessage(int what, String obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
		Looper looper = Looper.myLooper();
		if (looper != null && looper != Looper.getMainLooper()) {
			looper.quit();
		}
	}
}
