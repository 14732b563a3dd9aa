/*
 * Recovers a password in two steps: request an SMS code for a phone number, then submit the
 * number, the code and both passwords. Each step runs on a worker thread that posts its JSON reply
 * to the handler, which updates the UI on the main thread. isCanClick gates the code button from
 * the moment a request is sent until a failure or the end of the countdown. A timer thread drives
 * the countdown by decrementing the shared time field and posting a tick each second. onDestroy
 * stops the timer and drops queued messages, so no tick reaches the views afterwards.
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
import com.sybetia.zhongrentong.thread.FindBackPwdThread;
import com.sybetia.zhongrentong.thread.GetPhoneCodeThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.TextUtil;

import org.json.JSONObject;

/**
 * 忘记密码（找回密码）页面
 */
public class Forget_pwdActivity extends PublicActivity {
    private EditText et_number;
    private EditText et_auth_code;
    private EditText et_pwd;
    private EditText et_pwd2;
    private Button bn_submit;
    private Button bn_auth_code;
    /**
     * Number read from the field when a code is requested; submit reads the field again instead of
     * using this.
     */
    private String mobile;
    /**
     * False from the moment a code request is sent until it fails or the countdown ends; while it
     * is false, clicks on the code button do nothing.
     */
    private boolean isCanClick = true;

    private static final int MSG_GET_TIME = 100;
    /**
     * Seconds left on the countdown; decremented by the timer thread and read by the handler to
     * label the button.
     */
    private int time = 90; // 90s倒计时
    private Thread timerThread;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs for every message except the one-second countdown ticks.
            if (msg.what != MSG_GET_TIME) {
                ProgressDialogOperate.dismissProgressDialog();
            }

            JSONObject jsonObject;
            switch (msg.what) {
                case MSG_GET_TIME:

                    // Each tick shows the seconds left; the tick that brings time to 0 re-enables
                    // the button and restores its look.
                    if (time > 0) {
                        bn_auth_code.setText("重新获取\n" + "(" + time + "s)");
                    } else {
                        isCanClick = true;
                        bn_auth_code.setText("重新获取");
                        bn_auth_code.setBackgroundResource(R.drawable.btn_orange);
                        bn_auth_code.setTextColor(getResources().getColor(R.color.white));
                    }

                    break;

                case 8:
                    try {
                        jsonObject = new JSONObject((String) msg.obj).getJSONObject("returns");
                        String result = jsonObject.getString("result");
                        String message = jsonObject.getString("msg");

                        // On success the screen is finished, and the server's message is shown
                        // either way.
                        if ("1".equals(result)) {
                            finish();
                        }

                        Toast.makeText(Forget_pwdActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        System.out.println("Jsons parse error !");
                        e.printStackTrace();
                    }
                    break;

                case 1: // 得到短信验证码
                    try {
                        jsonObject = new JSONObject((String) msg.obj).getJSONObject("returns");
                        String message = jsonObject.getString("msg");
                        int result = jsonObject.getInt("result");

                        // A successful reply restarts the countdown at 90 and greys out the
                        // button; isCanClick stays false until the countdown reaches 0.
                        if (result == 1) {
                            time = 90;
                            bn_auth_code.setText("重新获取\n" + "(90s)");
                            bn_auth_code.setTextColor(getResources().getColor(R.color.text_orange));
                            bn_auth_code.setBackgroundResource(R.drawable.btn_grey);
                            toTimer();
                        } else {
                            isCanClick = true;
                            Toast.makeText(Forget_pwdActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A malformed reply also re-enables the button so the user can try again.
                        isCanClick = true;
                        System.out.println("Jsons parse error !");
                        e.printStackTrace();
                    }
                    break;

                case 1001: // 获取验证码失败，恢复可点击
                    // Falls through into 1008, so both codes show msg.obj as a toast, but only
                    // 1001 re-enables the code button.
                    isCanClick = true;
                case 1008:
                    String message = msg.obj.toString();
                    Toast.makeText(Forget_pwdActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        GSApplication.getInstance().addActivity(this);
        initView();
        initValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerThread != null) {
            timerThread.interrupt();
        }
        // Removes any queued countdown ticks and replies so none are handled after the views are
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    // 初始化view
    private void initView() {
        addTitleView();
        bn_submit = (Button) findViewById(R.id.bn_submit);
        bn_auth_code = (Button) findViewById(R.id.bn_auth_code);
        et_number = (EditText) findViewById(R.id.et_number);
        et_auth_code = (EditText) findViewById(R.id.et_auth_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
    }

    // 初始化值
    private void initValue() {
        setTopTitle(1, "找回密码", 0);
        bn_submit.setOnClickListener(this);
        bn_auth_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bn_auth_code: // 获取验证码

                mobile = et_number.getText().toString();
                // The phone format is checked before isCanClick, so an invalid number gets a
                // warning even during the countdown.
                if (TextUtil.isPhoneNumberVaild(mobile)) {
                    if (isCanClick) {
                        isCanClick = false; // 经过校验，将点击事件置为不可点击
                        new GetPhoneCodeThread(this, handler, "1", mobile).start();
                        ProgressDialogOperate.showProgressDialog(this);
                    }
                } else {
                    Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.bn_submit: // 提交
                // judgeIsEmpty only checks that the four fields are filled; it does not check
                // their format or compare the two passwords.
                if (judgeIsEmpty()) {
                    new FindBackPwdThread(this, handler, "15", et_number.getText()
                            .toString(), et_auth_code.getText().toString(), et_pwd.getText().toString(), et_pwd2
                            .getText().toString()).start();
                    ProgressDialogOperate.showProgressDialog(this);
                }
                break;
        }
    }

    /**
     * 功能：判断内容是否都已填写
     *
     * @return 全部不为空时返回true
     */
    private boolean judgeIsEmpty() {
        // Checks run in field order and only the first empty field is reported: with the code and
        // both passwords empty, only the code warning appears.
        boolean isOk = false;
        if (TextUtil.isEmpty(et_number.getText().toString())) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtil.isEmpty(et_auth_code.getText().toString())) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtil.isEmpty(et_pwd.getText().toString())) {
            Toast.makeText(this, "一级密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtil.isEmpty(et_pwd2.getText().toString())) {
            Toast.makeText(this, "二级密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            isOk = true;
        }
        return isOk;
    }

    // 启动定时器
    private void toTimer() {
        // Interrupting the previous timer keeps two threads from decrementing time together when a
        // new code is requested mid-countdown.
        if (timerThread != null) {
            timerThread.interrupt();
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop runs at most 91 one-second rounds; starting from time 90, the 90th
                // round posts the tick that reaches 0, and the last round posts nothing.
                int i = 90;
                while (i >= 0) {
                    try {
                        // 延时1s
                        Thread.sleep(1000);
                        // 发送通知修改页面UI
                        if (time > 0 && !Thread.currentThread().isInterrupted()) {
                            time--;
                            handler.sendEmptyMessage(MSG_GET_TIME);
                        }
                        i--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        timerThread = thread;
        thread.start();
    }
}
