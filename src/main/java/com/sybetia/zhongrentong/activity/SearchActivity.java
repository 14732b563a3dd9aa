/*
 * Lets the user type or pick a search keyword, keeps a history of past keywords, and returns the
 * chosen keyword to the screen that started it. The history is one "#"-joined string under the
 * "search" key in SharedPreferencesHelper. getUserSearchRecord reads it into recordList at
 * start-up, saveSearch rewrites it with the new keyword first, and the clear button empties both
 * the stored string and the list. Tapping a history item only fills the text box; the search
 * button then saves the keyword and finishes with it as the result.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.SearchAdapter;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;

import java.util.ArrayList;

public class SearchActivity extends PublicActivity {

	private EditText et_edit;
	private TextView tv_search;
	private ListView lv_search;
	private ImageView iv_search;
	private Button btn_clearKeyword;
	private RelativeLayout rl_back;
	private FrameLayout fl_search;
	private RelativeLayout rl_deleteSearch;

	private SearchAdapter adapter;
	/**
	 * The same list instance is handed to SearchAdapter, so filling or clearing it and then
	 * calling notifyDataSetChanged is what updates the ListView.
	 */
	private ArrayList<String> recordList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_search);
		initView();
		initValue();
	}

	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		fl_search = (FrameLayout) findViewById(R.id.fl_search);
		et_edit = (EditText) findViewById(R.id.et_edit);
		tv_search = (TextView) findViewById(R.id.tv_search);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		rl_deleteSearch = (RelativeLayout) findViewById(R.id.rl_delete_search);
		lv_search = (ListView) findViewById(R.id.lv_search);
		btn_clearKeyword = (Button) findViewById(R.id.btn_clear_keyword);
	}

	private void initValue() {
		recordList = new ArrayList<String>();
		// The history is loaded into recordList before the adapter wraps it, so the first display
		// needs no notifyDataSetChanged.
		getUserSearchRecord();
		adapter = new SearchAdapter(recordList, SearchActivity.this);
		lv_search.setAdapter(adapter);
		rl_back.setOnClickListener(this);
		rl_deleteSearch.setOnClickListener(this);
		fl_search.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		btn_clearKeyword.setOnClickListener(this);
		listViewItemClickListener();// ListView中的item的点击事件
		et_editTextWatcher();// 文本输入框的监听
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_delete_search:
			et_edit.setText("");
			rl_deleteSearch.setVisibility(View.GONE);
			iv_search.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_search:
			String keyword = et_edit.getText().toString();
			// The check uses the untrimmed text, and that untrimmed text is what is returned
			// below; saveSearch trims before storing.
			if (!TextUtils.isEmpty(keyword)) {
				// 设置用户搜索的历史关键字
				saveSearch();
				Intent intent = new Intent();
				intent.putExtra("search", et_edit.getText().toString());
				// Result code 20 with the "search" extra is what the calling screen receives.
				setResult(20, intent);
				finish();
			} else {
				Toast.makeText(SearchActivity.this, "请输入搜索关键字",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_clear_keyword:
			// An empty string under "search" reads back as no history, because getUserSearchRecord
			// skips empty values.
			SharedPreferencesHelper.getInstance(SearchActivity.this)
					.putStringValue("search", "");
			recordList.clear();
			adapter.notifyDataSetChanged();// 更新列表显示
			break;
		}
	}

	/**
	 * 设置用户搜索的历史关键字
	 */
	private void saveSearch() {
		String record = SharedPreferencesHelper
				.getInstance(SearchActivity.this).getStringValue(
						"search");
		// Matching against the history is exact, on whole entries, after trimming.
		String word = et_edit.getText().toString().trim();	// 当前搜索关键字
		String existStr = "";
		// 判断当前关键字在历史关键字中是否已经存在
		if (!TextUtils.isEmpty(record)) {
			// Splitting on "#" lets an exact comparison find a whole entry, so "ab" does not match
			// an entry "abc".
			String[] strings = record.split("#");
			for (String str : strings) {
				if (str.equals(word)) {
					// 当前关键字在历史关键字中存在
					existStr = str;
					break;
				}
			}
		}
		if (!TextUtils.isEmpty(existStr)) {
			// 删除之前的存储(去掉重复，只匹配完整的关键字)
			record = ("#" + record).replace("#" + existStr + "#", "#").substring(1);
		}
		// 存储本次搜索关键字，并把当前关键字置顶显示
		SharedPreferencesHelper.getInstance(SearchActivity.this)
				.putStringValue("search", word + "#" + record);
	}

	/**
	 * ListView中的item的点击事件
	 */
	private void listViewItemClickListener() {
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				// Picking a history entry only fills the box, and the text watcher then shows the
				// clear-text control; the user still has to press search.
				et_edit.setText(recordList.get(position));
			}
		});
	}

	/**
	 * 文本输入框的监听
	 */
	private void et_editTextWatcher() {
		et_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text shows the search icon, and any text shows the clear-text control
				// instead.
				if (s.length() == 0) {
					iv_search.setVisibility(View.VISIBLE);
					rl_deleteSearch.setVisibility(View.GONE);
				} else {
					iv_search.setVisibility(View.GONE);
					rl_deleteSearch.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 获取用户搜索历史记录（10条）
	 */
	private void getUserSearchRecord() {
		// 说明：#为标示符，便于区分关键字
		String keywords = SharedPreferencesHelper
				.getInstance(SearchActivity.this)
				.getStringValue("search");
		if (!TextUtils.isEmpty(keywords)) {
			// split drops trailing empty strings, so "b#a#" yields ["b", "a"].
			String[] strings = keywords.split("#");
			// 获取用户搜索的历史关键字的最新10条
			for (int i = 0; i < strings.length; i++) {
				String str = strings[i];
				// Only the first ten split pieces are looked at, and empty or "null" pieces among
				// them still use up a slot. So "#x" loads only "x", from position 1.
				if (i == 10) {
					break;
				}
				if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
					recordList.add(str);
				}
			}
		}
	}

	/**
	 * Every message only dismisses the progress dialog; no message type gets further handling.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
				default:
					break;
			}
		}
	};
}
