/*
 * Lists shared posts fetched from a web API and links to the post-creation screen. onCreate wires
 * the list view to a ShareAdapter over data and starts MyTask only when HttpUtils reports network
 * access. On its background thread MyTask does the HTTP request, the JSON parsing and a download
 * of each post's image, gathering the rows in its own list. onPostExecute then appends them to
 * data on the UI thread and refreshes the adapter. The back button finishes the activity, and the
 * create button opens CreateActivity.
 */
package com.sybetia.zhongrentong.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.ShareAdapter;
import com.sybetia.zhongrentong.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ListView vlist;
	private ImageButton backBtn;
	private Button createBtn;
	private ShareAdapter adapter;
	private List<Map<String, Object>> data;
	/**
	 * Page number placed in the request; nothing in this class changes it from 1.
	 */
	private int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_main);
		backBtn = (ImageButton) findViewById(R.id.share_ibtn);
		createBtn = (Button) findViewById(R.id.share_creat);
		//数据集
		data = new ArrayList<Map<String,Object>>();
		//适配器
		adapter = new ShareAdapter(this, R.layout.share_main_item, data);
		vlist = (ListView) findViewById(R.id.share_list);
		
		vlist.setAdapter(adapter);
		// Without network no request is made and the list stays empty.
		if(HttpUtils.isCanNetwork(this)){
			getShareJson();
		}
		vlist.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		createBtn.setOnClickListener(this);
	}

	/**
	 * 异步获取分享列表并解析json
	 */
	public void getShareJson() {
		new MyTask().execute();
	}
	public class MyTask extends AsyncTask<String, String, String>{
		// Rows read on the background thread; they join the adapter's list on the UI thread.
		private List<Map<String, Object>> rows = new ArrayList<Map<String,Object>>();
		@Override
		protected String doInBackground(String... params) {
			String json = null;
			// The query asks for type 59 with ten posts per page, IsOnlyMy set to 0 and the
			// current page.
			String url="http://www.share-api.example/Android/WebApi.aspx?type=59&PageSize=10&IsOnlyMy=0&page="+page;
			HttpClient httpclient = new DefaultHttpClient();
			// 响应内容
			HttpResponse response;
			HttpPost httpPost = new HttpPost(url);
			try {
				// 发送请求获取响应
				response = httpclient.execute(httpPost);
				// 得到状态码
				int code = response.getStatusLine().getStatusCode();
				// Any status other than 200 leaves json null, so onPostExecute adds nothing.
				if (code == 200) {
					// 得到响应内容
					HttpEntity httpEntity = response.getEntity();
					// 把它作为字符串输出
					json = EntityUtils.toString(httpEntity, "UTF-8");
					Log.e("json....", json+"");
					//进行json解析
					try {
						JSONObject jsonObject = new JSONObject(json);
						String status = jsonObject.getString("status");
						// A status other than "1" still returns the JSON text, so onPostExecute
						// runs with an empty rows list and only refreshes.
						if(status.equals("1")){
							JSONObject returns = jsonObject.getJSONObject("returns");
							JSONArray array = returns.getJSONArray("PostsList");
							for(int i=0; i<array.length(); i++){
								JSONObject jsonObj = array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String,Object>();
								map.put("PostID",jsonObj.getString("PostID") );
								map.put("CreatedUserID", jsonObj.getString("CreatedUserID"));
								map.put("CreatedName", jsonObj.getString("CreatedName"));
								map.put("Title", jsonObj.getString("Title"));
								map.put("Description",jsonObj.getString("Description"));
								map.put("CommentCount",jsonObj.getString("CommentCount"));
								map.put("ImageUrl",jsonObj.getString("ImageUrl"));
								map.put("FavCount", jsonObj.getString("FavCount"));
								map.put("UserIP",jsonObj.getString("UserIP"));
								map.put("CreatedDate",jsonObj.getString("CreatedDate") );
								map.put("User_city", jsonObj.getString("User_city"));
								map.put("Proxy_Account", jsonObj.getString("Proxy_Account"));
								map.put("Proxy_Name", jsonObj.getString("Proxy_Name"));
								// Each post's image is downloaded one after another on this
								// background thread; a failed download is only logged and leaves
								// the map without an "image" key.
								try {
									URL url2;
									url2 = new URL(jsonObj.getString("ImageUrl"));
									HttpURLConnection hs2;
									hs2 = (HttpURLConnection) url2.openConnection();
									InputStream input = null;
									try {
										input = hs2.getInputStream();
										Bitmap bitmap = BitmapFactory.decodeStream(input);
										map.put("image", bitmap);
									} finally {
										// The nested finally makes disconnect run even when
										// closing the stream throws.
										try {
											if (input != null) {
												input.close();
											}
										} finally {
											hs2.disconnect();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// The row is added whether or not its image loaded.
								rows.add(map);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A non-null result means a 200 reply was read; if a JSONException stops parsing
			// midway, json is still returned along with the rows parsed so far.
			return json;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				// rows joins data here, not in doInBackground, so the adapter's list changes only
				// on the UI thread.
				data.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_ibtn:
			finish();
			break;
		case R.id.share_creat:
			Intent createIntent = new Intent(ShareActivity.this, CreateActivity.class);
			startActivity(createIntent);
			break;
		}
		
	}
	/**
	 * Row taps are accepted but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
}
