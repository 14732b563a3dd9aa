/*
 * Starts one background download per start command and reports progress with toasts on the main
 * thread. onStartCommand reads the URL and builds a timestamped file name. It hands both, with the
 * start id, to a new DownloadRunnable thread. The runnable calls HttpUtils.downLoadFile, stops the
 * service for its own start id, and posts a toast chosen by the result code.
 */
package com.sybetia.zhongrentong.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.sybetia.zhongrentong.utils.Contents;
import com.sybetia.zhongrentong.utils.HttpUtils;
import com.sybetia.zhongrentong.utils.TextUtil;

public class DownloadService extends Service {

	private int id;
	private String urlPath;
	private String fileName;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no URL, so this start id is stopped at once and nothing is
		// downloaded.
		if (intent == null) {
			stopSelf(startId);
			return super.onStartCommand(intent, flags, startId);
		}
		id = startId;
		// The "urlPath" extra is required: without it this is null and lastIndexOf below throws.
		urlPath = intent.getStringExtra("urlPath");
		// The name is the fixed prefix, a 14-digit timestamp and everything from the URL's last
		// dot, or nothing if it has none. For example, ".../report.pdf" gives prefix + timestamp + ".pdf".
		int dot = urlPath.lastIndexOf(".");
		fileName = "众人通" + TextUtil.getNowDate("yyyyMMddHHmmss") + (dot >= 0 ? urlPath.substring(dot) : "");
		// The runnable keeps its own final copies of id, URL and name, so a later start that
		// overwrites these fields does not change a download already running.
		new Thread(new DownloadRunnable(id, urlPath, fileName)).start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private class DownloadRunnable implements Runnable{

		private final int id;
		private final String urlPath;
		private final String fileName;

		DownloadRunnable(int id, String urlPath, String fileName) {
			this.id = id;
			this.urlPath = urlPath;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			// Toasts need a looper thread, so they are posted to the main looper rather than shown
			// from this worker thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "正在后台下载...", Toast.LENGTH_LONG).show();
				}
			});
			// 1: downloaded, 0: file already exists
			final int result = HttpUtils.downLoadFile(getApplicationContext(), urlPath, fileName);
			// stopSelf(int) stops the service only when this id is the latest start id, so an
			// earlier download finishing does not stop one started after it.
			DownloadService.this.stopSelf(id);
			handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// A result other than 1 or 0 shows no toast.
					if(result == 1){
						Toast.makeText(getApplicationContext(), "下载完成 " + "  保存到\n" + Contents.FILE_PATH + fileName, Toast.LENGTH_LONG).show();
					}else if(result == 0){
						Toast.makeText(getApplicationContext(), "该文件已存在", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		
	}

}
