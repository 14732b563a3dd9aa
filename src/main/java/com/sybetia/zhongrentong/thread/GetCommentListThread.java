/*
 * Fetches a page of entries tied to one post on a background thread. type, PostID, page and
 * PageSize are sent through HttpUtils.post, and the reply reaches sendMessage with code 54, or the
 * exception message with code 1054.
 */
package com.sybetia.zhongrentong.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sybetia.zhongrentong.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetCommentListThread extends PublicThread {

	private String type;
	private String page;
	private String pageSize;
	private String postId;

	/**
	 * postId comes last in the constructor but is put into the map before the paging values; a
	 * HashMap does not keep insertion order anyway.
	 */
	public GetCommentListThread(Context context, Handler handler, String type, String page, String pageSize, String postId) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.page = page;
		this.pageSize = pageSize;
		this.postId = postId;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("PostID", postId);
		map.put("page", page);
		map.put("PageSize", pageSize);
		try {
			String strResult = HttpUtils.post(context, map);
			sendMessage(54, strResult);
		} catch (Exception e) {
			sendMessage(1054, e.getMessage());
			e.printStackTrace();
		}
		Looper.loop();
	}

}
