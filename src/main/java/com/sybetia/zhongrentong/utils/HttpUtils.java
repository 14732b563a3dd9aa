/*
 * Sends form posts, multipart uploads and downloads through execute, which builds a fresh client
 * with fixed timeouts, attaches GSApplication's shared cookie store, accepts only status 200 and
 * turns timeouts and I/O errors into exceptions carrying user-facing text. post and upload buffer
 * the reply and decode it as UTF-8; the two download methods catch everything and signal failure
 * with null or -1.
 */
package com.sybetia.zhongrentong.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求：所有请求共用 GSApplication 的 Cookie（登录会话）
 */
@SuppressWarnings("deprecation")
public class HttpUtils {

	/**
	 * Milliseconds: up to 10 s to connect and 20 s of silence while reading before a timeout.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	private static final String ERROR_NETWORK = "网络连接失败，请检查你的网络连接状态";

	/**
	 * 表单方式提交到 Contents.ACTION，返回 UTF-8 文本
	 */
	public static String post(Context context, Map<String, String> params) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null values go out as "".
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue() == null ? "" : entry.getValue()));
		}
		HttpPost post = new HttpPost(Contents.ACTION);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		execute(post, out);
		return out.toString("UTF-8");
	}

	/**
	 * 上传文件（multipart/form-data）：每个参数一段文本，文件在 "file" 段
	 */
	public static String upload(String url, String filePath, Map<String, String> params) throws Exception {
		// The time stamp makes the boundary differ per call; it must not occur inside the file
		// bytes, or the server would cut the part short.
		String boundary = "----ZhongRenTong" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Each text part: boundary line, Content-Disposition header, blank line, value, CRLF;
			// a null value is sent empty.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
					+ (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		File file = new File(filePath);
		// Matched after lowercasing, so both a.jpg and a.JPG go out as image/jpeg; any other name,
		// including .jpeg or .png, is sent as application/octet-stream.
		String contentType = file.getName().toLowerCase().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		copy(in, body);
		in.close();
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		execute(post, out);
		return out.toString("UTF-8");
	}

	/**
	 * 上传图片到 Contents.ACTION_FILE，返回保存后的图片地址
	 */
	public static String uploadImage(Context context, String filePath, String type, String imageType) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("imageType", imageType);
		// Trimmed so surrounding whitespace or a trailing newline in the reply does not end up in
		// the returned address.
		return upload(Contents.ACTION_FILE, filePath, params).trim();
	}

	/**
	 * 下载图片，存为 Contents.ICON_PATH 下同名文件；失败返回 null
	 */
	public static Bitmap downLoadAndSaveImage(Context context, String url) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			execute(new HttpGet(url), out);
			byte[] data = out.toByteArray();
			// The file keeps the last path segment of the URL, e.g. .../img/a.png is saved as
			// a.png; a later download of the same name overwrites it.
			String name = url.substring(url.lastIndexOf("/") + 1);
			File dir = new File(Contents.ICON_PATH);
			dir.mkdirs();
			OutputStream fos = new FileOutputStream(new File(dir, name));
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			// The bytes are saved before decoding, so a reply that is not an image is still
			// written to disk while BitmapFactory returns null.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 下载文件到 Contents.FILE_PATH：1 下载完成，0 文件已存在，-1 失败
	 */
	public static int downLoadFile(Context context, String url, String fileName) {
		File file = new File(Contents.FILE_PATH + fileName);
		// An existing file counts as done without a request; its size or content is not checked.
		if (file.exists()) {
			return 0;
		}
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				execute(new HttpGet(url), out);
			} finally {
				out.close();
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial or empty file so a retry does not find it and return 0.
			file.delete();
			return -1;
		}
	}

	public static boolean isCanNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Sends the request with the session cookies and copies a 200 reply's body to out.
	 */
	private static void execute(HttpUriRequest request, OutputStream out) throws Exception {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		client.setCookieStore(GSApplication.getInstance().getCookie());
		try {
			HttpResponse response = client.execute(request);
			// Any other status throws ERROR_SERVER; this plain Exception passes the two catch
			// clauses below unchanged.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception(Contents.ERROR_SERVER);
			}
			InputStream in = response.getEntity().getContent();
			copy(in, out);
			in.close();
		} catch (InterruptedIOException e) {
			// Socket and connect timeouts are InterruptedIOException subclasses, so this clause
			// must stay ahead of the IOException one.
			throw new Exception(Contents.ERROR_TIME_OUT);
		} catch (IOException e) {
			throw new Exception(ERROR_NETWORK);
		} finally {
			// Each call owns its client, so shutting down the connection manager here releases the
			// connection on success and failure alike.
			client.getConnectionManager().shutdown();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Streams are copied in 8 KB blocks and neither one is closed here; callers close them.
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
