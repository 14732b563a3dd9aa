/*
 * Reads the bundled area.json asset in 4 KB chunks, decodes it as UTF-8 and parses it as a JSON
 * array; any failure, from a missing asset to malformed JSON, gives an empty array rather than an
 * exception.
 */
package com.sybetia.zhongrentong.utils;

import android.content.res.AssetManager;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MethodUtils {

	/**
	 * 读取省市区数据（assets/area.json）：[{"province":..,"citys":[{"city":..,"areas":[{"area":..}]}]}]
	 */
	public static JSONArray getArea(AssetManager am) {
		try {
			InputStream in = am.open("area.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return new JSONArray(out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}
}
