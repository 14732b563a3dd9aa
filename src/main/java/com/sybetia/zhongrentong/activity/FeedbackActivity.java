/*
 * Lets the user submit a feedback text. The submit button rejects empty input with a toast,
 * otherwise it starts a FeedbackThread and shows a progress dialog. The thread's reply reaches
 * handler on the main thread as message 29, or as 1029 carrying an error text. The handler
 * dismisses the dialog first, closes the screen when the JSON result is "1", and shows the server
 * message in both cases.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.thread.FeedbackThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;

import org.json.JSONObject;

/**
 * 问题反馈
 */
public class FeedbackActivity extends PublicActivity {

	private EditText et_content;// 反馈内容
	private Button btn_submit;// 提交

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 把当前Activity添加到application中进行管理
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_feedback);
		initView();
		initValue();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		// 加载头布局
		addTitleView();

		// 标题
		setTopTitle(1, "问题反馈", 0);

		// 查找加载控件
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	/**
	 * 赋值控件
	 */
	private void initValue() {
		// Only the submit button is wired here; the title bar's handling is left to
		// PublicActivity.
		btn_submit.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 进度条取消
			ProgressDialogOperate.dismissProgressDialog();
			// The progress dialog is dismissed for every message code, handled or not.
			switch (msg.what) {
			// 问题反馈
			case 29:
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj)
							.getJSONObject("returns");
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("msg");

					if ("1".equals(result)) {
						// On success the screen closes, and the toast below still shows the server
						// message.
						FeedbackActivity.this.finish();
					}
					Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
					// A reply that is not valid JSON, or lacks "returns", "result" or "msg", ends
					// here with a generic retry message.
					Toast.makeText(FeedbackActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				break;
			// 1029 carries a ready-made error text in msg.obj, shown as is.
			case 1029:
				Toast.makeText(FeedbackActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 提交
		case R.id.btn_submit:
			// 判断是否为空
			if (TextUtil.isEmpty(et_content.getText().toString())) {
				// Empty input is reported and no thread or progress dialog is started.
				Toast.makeText(FeedbackActivity.this, "请说些什么吧", Toast.LENGTH_SHORT).show();
			} else {
				// 开启线程提交反馈
				new FeedbackThread(this, handler, "43", et_content.getText().toString()).start();
				// 进度条显示
				ProgressDialogOperate.showProgressDialog(this);
			}
			break;
		}
	}
}
