/*
 * Shows share posts, each a map of String values plus an optional Bitmap under "image".
 * ArrayAdapter holds the list and answers getCount and getItem. getView reuses a recycled row when
 * it is given one, then fills the image and four text fields, looking up each view again every
 * time.
 */
package com.sybetia.zhongrentong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybetia.zhongrentong.R;

import java.util.List;
import java.util.Map;

/**
 * 分享列表适配器：每行一个分享（键同接口返回的 PostsList，另有下载好的图片 "image"）
 */
public class ShareAdapter extends ArrayAdapter<Map<String, Object>> {

	private int resource;
	private LayoutInflater inflater;

	public ShareAdapter(Context context, int resource, List<Map<String, Object>> data) {
		super(context, resource, data);
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false keeps the row's layout parameters without
			// adding the row to the list yet.
			convertView = inflater.inflate(resource, parent, false);
		}
		// Every text value is cast to String, so a value of any other type under Title,
		// Description, CreatedDate or CreatedName throws ClassCastException.
		Map<String, Object> item = getItem(position);
		// A row whose picture failed to download has no "image" and shows none.
		((ImageView) convertView.findViewById(R.id.share_item_img)).setImageBitmap((Bitmap) item.get("image"));
		((TextView) convertView.findViewById(R.id.item_title)).setText((String) item.get("Title"));
		((TextView) convertView.findViewById(R.id.item_miaoshu)).setText((String) item.get("Description"));
		((TextView) convertView.findViewById(R.id.item_data)).setText((String) item.get("CreatedDate"));
		((TextView) convertView.findViewById(R.id.item_share)).setText((String) item.get("CreatedName"));
		return convertView;
	}
}
