/*
 * Shows fingerprint verification records in a paged list with pull-to-refresh and load-more. A
 * worker thread fetches each page and posts the JSON reply to the handler, which fills the shared
 * list behind the adapter on the main thread; page records the last page requested and is rolled
 * back on failure. The refreshing flag ties the two gestures together: it is set when a refresh
 * starts, cleared by either reply code, and load-more is refused while it is set. The first page
 * is fetched once, from initValue during onCreate.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.FingerprintManageAdapter;
import com.sybetia.zhongrentong.model.FingerprintRecord;
import com.sybetia.zhongrentong.thread.FingerprintRecordingThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 指纹验证管理页面（指纹记录）
 */
public class FingerprintManageActivity extends PublicActivity {
    // UI
    private CustomListView lv_fingerprint;
    private FingerprintManageAdapter adapter;

    // 分页
    private int page = 1;
    private int pageSize = 10;
    private ArrayList<FingerprintRecord> list;
    // 下拉刷新请求尚未返回
    private boolean refreshing = false;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, including the indicator-only codes 101 and 102, dismisses any
            // progress dialog.
            ProgressDialogOperate.dismissProgressDialog();
            JSONObject jsonObject;
            JSONArray jsons;

            switch (msg.what) {
                case 19:
                    // Cleared before parsing, so a malformed reply still lets load-more run again.
                    refreshing = false;
                    try {
                        jsonObject = new JSONObject((String) msg.obj).getJSONObject("returns");
                        String result = jsonObject.getString("result");
                        String message = jsonObject.getString("msg");

                        if ("1".equals(result)) {
                            jsons = jsonObject.getJSONArray("VerifyList");

                            // Page 1 replaces the rows; later pages append to them.
                            if (page == 1) {
                                list.clear();
                            }

                            // 判断下拉刷新加载更多
                            if (jsons.length() < pageSize) {
                                lv_fingerprint.setCanLoadMore(false);
                            }

                            // 在js数组中取出json对象
                            for (int i = 0; i < jsons.length(); i++) {
                                list.add(new FingerprintRecord(jsons.optJSONObject(i).getInt("ID"), jsons
                                        .optJSONObject(i).getString("CustomerNo"), jsons.optJSONObject(i).getString(
                                        "MobileNumber"), jsons.optJSONObject(i).getString("CreateDate"), jsons
                                        .optJSONObject(i).getString("StatusName")));
                            }

                            adapter.notifyDataSetChanged();

                            if (list.size() == 0) {
                                Toast.makeText(FingerprintManageActivity.this, "抱歉，没有更多的数据！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A non-"1" result steps page back one, so the next load-more asks for
                            // the same page again: page 2 becomes 1, and the next load asks for 2.
                            if (page > 1) {
                                page--;
                            }
                            Toast.makeText(FingerprintManageActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        System.out.println("Jsons parse error !");
                        e.printStackTrace();
                    }
                    break;
                // Shows msg.obj as text and undoes the page step, as for a non-"1" result.
                case 1019:
                    refreshing = false;
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(FingerprintManageActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case 102: // 下拉刷新完毕
                    lv_fingerprint.onRefreshComplete();
                    break;
                case 101: // 上拉加载更多完毕
                    lv_fingerprint.onLoadMoreComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GSApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_fingerprint_manage);
        initView();
        initValue();
    }

    // 初始化view
    private void initView() {
        addTitleView();
        lv_fingerprint = (CustomListView) findViewById(R.id.lv_fingerprint);
    }

    // 初始化值
    private void initValue() {
        // 设置下拉刷新事件监听器
        customListViewOnRefreshListener();

        // 设置上拉加载更多事件监听器
        customListViewOnLoadMoreListener();

        setTopTitle(1, "指纹验证管理", 0);
        // 初始化adapter
        list = new ArrayList<>();
        adapter = new FingerprintManageAdapter(this, list);
        lv_fingerprint.setAdapter(adapter);

        // 获取指纹认证记录
        new FingerprintRecordingThread(this, handler, "23", page, pageSize).start();
        ProgressDialogOperate.showProgressDialog(this);
    }

    /**
     * 功能：上拉加载更多事件监听器
     */
    private void customListViewOnLoadMoreListener() {
        lv_fingerprint.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // While a refresh is pending, page is left untouched and the load-more indicator
                // is simply closed, so no later page is requested before the page-1 reply arrives.
                if (refreshing) {
                    handler.sendEmptyMessage(101);
                    return;
                }
                page++;
                new FingerprintRecordingThread(FingerprintManageActivity.this, handler,
                        "23", page, pageSize).start();
                // The indicator is closed as soon as the request starts, not when its reply
                // arrives.
                handler.sendEmptyMessage(101);
            }
        });
    }

    /**
     * 功能：下拉刷新事件监听器
     */
    private void customListViewOnRefreshListener() {
        lv_fingerprint.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting page before the request makes its reply replace the list; load-more is
                // re-enabled because an earlier short page may have turned it off.
                page = 1;
                refreshing = true;
                lv_fingerprint.setCanLoadMore(true);
                new FingerprintRecordingThread(FingerprintManageActivity.this, handler,
                        "23", page, pageSize).start();
                // As with load-more, the refresh indicator is closed right away rather than on the
                // reply.
                handler.sendEmptyMessage(102);
            }
        });
    }
}
