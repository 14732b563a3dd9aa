/*
 * Shows the user's feedback entries in a paged pull-to-refresh list, lets the user select and
 * delete entries, and opens either a detail screen or the feedback form. Worker threads post their
 * JSON replies to the handler, which parses them on the main thread into the shared list behind
 * the adapter. The page field tracks the last page requested and is rolled back when a request
 * fails. Edit mode is driven by the visibility of ll_to_delete together with adapter.isEdit, while
 * adapter.ids holds the ids chosen for deletion. initView must run before initValue, because
 * initValue wires listeners onto the views that initView looks up.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.FeedbackAdapter;
import com.sybetia.zhongrentong.model.Feedback;
import com.sybetia.zhongrentong.thread.DeleteFeedbackThread;
import com.sybetia.zhongrentong.thread.GetFeedbackThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反馈列表页面
 */
public class FeedbackListActivity extends PublicActivity implements CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {

    // UI
    private LinearLayout ll_to_delete; // 编辑 / 删除
    private CustomListView lv_feedback; // 反馈列表
    private Button bn_feedback; // 反馈
    private LinearLayout ll_delete; // 删除
    private CheckBox cb_all_select; // 全选
    private RelativeLayout rl; // 问题反馈

    // 分页变量
    private int page = 1;
    /**
     * Page length sent with every request; a reply with fewer rows than this marks the last page.
     */
    private int PageSize = 10;
    private FeedbackAdapter adapter;
    /**
     * Backing list shared with the adapter; it is created in initValue and changed only on the
     * main thread, each change followed by notifyDataSetChanged.
     */
    private ArrayList<Feedback> list;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ProgressDialogOperate.dismissProgressDialog();
            JSONObject jsonObject;
            JSONArray jsons;

            switch (msg.what) {

                case 38: // 获取反馈列表
                    // The two completion messages are queued rather than handled now, so the
                    // list's refresh and load-more indicators both stop right after this reply is
                    // processed, whichever gesture started the request.
                    sendEmptyMessage(101);
                    sendEmptyMessage(102);
                    try {
                        jsonObject = new JSONObject((String) msg.obj).getJSONObject("returns");
                        String result = jsonObject.getString("result");
                        String message = jsonObject.getString("msg");

                        if ("1".equals(result)) {
                            jsons = jsonObject.getJSONArray("MegList");

                            // Page 1 replaces the list (first load, onResume or pull-to-refresh);
                            // later pages append to it.
                            if (page == 1) {
                                list.clear();
                            }

                            // 判断下拉刷新加载更多
                            if (jsons.length() < PageSize) {
                                lv_feedback.setCanLoadMore(false);
                            }

                            // 在js数组中取出json对象
                            for (int i = 0; i < jsons.length(); i++) {
                                // Each row is built unchecked, so selections never survive a
                                // reload.
                                list.add(new Feedback(jsons.optJSONObject(i).getInt("ID"), jsons.optJSONObject(i)
                                        .getString("Title"), jsons.optJSONObject(i).getString("TypeName"), jsons
                                        .optJSONObject(i).getString("AddTime"), false));
                            }

                            adapter.notifyDataSetChanged();

                            if (list.size() == 0) {
                                Toast.makeText(FeedbackListActivity.this, "抱歉，没有更多的数据！", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            // Rolling back keeps the next load-more on the same page: a failed
                            // request for page 3 sets page to 2, and the next onLoadMore asks for
                            // 3 again.
                            if (page > 1) {
                                page--;
                            }
                            Toast.makeText(FeedbackListActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        System.out.println("Jsons parse error !");
                        e.printStackTrace();
                        // The list is refreshed even on a parse error, so rows added before the
                        // failing row are shown.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(FeedbackListActivity.this, "数据解析失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // One reply arrives for each DeleteFeedbackThread started in onClick; a reply with
                // result "1" leaves edit mode and drops every row still marked checked.
                case 59: // 删除反馈信息
                    try {
                        jsonObject = new JSONObject((String) msg.obj).getJSONObject("returns");
                        String result = jsonObject.getString("result");

                        if ("1".equals(result)) {
                            adapter.isEdit = false;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).isChecked()) {
                                    list.remove(i);
                                    // Stepping back re-examines the slot the next row shifted
                                    // into: for [A checked, B checked, C], A is removed at 0, i
                                    // returns to 0, B is removed there, and C is kept.
                                    i--;
                                }
                                adapter.notifyDataSetChanged();
                            }

                            // Selected ids are cleared only when result is "1"; any other reply
                            // leaves edit mode and the selection as they were.
                            adapter.ids.clear();
                            ll_to_delete.setVisibility(View.GONE);
                            rl.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception e) {
                        System.out.println("Jsons parse error !");
                        e.printStackTrace();
                    }
                    break;

                case 102: // 下拉刷新完毕
                    lv_feedback.onRefreshComplete();
                    break;
                case 101: // 上拉加载更多完毕
                    lv_feedback.onLoadMoreComplete();
                    break;

                // Shows msg.obj as text and, like a non-"1" result in case 38, stops both list
                // indicators and rolls back page.
                case 1038:
                    sendEmptyMessage(101);
                    sendEmptyMessage(102);
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(FeedbackListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        GSApplication.getInstance().addActivity(this);
        initView();
        initValue();
    }

    // 初始化view
    private void initView() {
        addTitleView();
        lv_feedback = (CustomListView) findViewById(R.id.lv_feedback);
        bn_feedback = (Button) findViewById(R.id.bn_feedback);
        ll_to_delete = (LinearLayout) findViewById(R.id.ll_to_delete);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        cb_all_select = (CheckBox) findViewById(R.id.cb_all_select);
        rl = (RelativeLayout) findViewById(R.id.rl);
    }

    // 初始化值
    private void initValue() {
        customListViewOnRefreshListener();
        customListViewOnLoadMoreListener();
        setTopTitle(1, "反馈列表", 1);

        // 设置反馈按钮点击事件
        bn_feedback.setOnClickListener(this);

        // 设置反馈适配器
        list = new ArrayList<>();
        adapter = new FeedbackAdapter(list, this);
        lv_feedback.setAdapter(adapter);
        lv_feedback.setOnItemClickListener(this);

        iv_right.setImageResource(R.drawable.image_to_edit);
        iv_right.setOnClickListener(this);

        cb_all_select.setOnCheckedChangeListener(this);
        ll_delete.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 获取反馈列表
        page = 1;
        lv_feedback.setCanLoadMore(true);
        new GetFeedbackThread(this, handler, "44", page, PageSize).start();
        ProgressDialogOperate.showProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;

        switch (v.getId()) {

            case R.id.bn_feedback: // 问题反馈
                intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_delete: // 删除
                // Nothing is sent when no id is selected; the toast asks the user to pick one.
                if (adapter.ids.size() == 0) {
                    Toast.makeText(this, "请选择您要删除的反馈信息", Toast.LENGTH_SHORT).show();
                } else {
                    // One delete request per selected id, each on its own thread with the id
                    // turned into a string; the replies are handled one at a time in case 59.
                    for (int i = 0; i < adapter.ids.size(); i++) {
                        new DeleteFeedbackThread(this, handler, "52", adapter.ids.get(i)
                                + "").start();
                    }
                    ProgressDialogOperate.showProgressDialog(this);
                }

                break;

            case R.id.iv_right: // 编辑
                // The visibility of ll_to_delete acts as the edit-mode flag: hidden means normal
                // mode, so a click enters edit mode and swaps the delete bar in for rl.
                if (View.GONE == ll_to_delete.getVisibility()) {
                    ll_to_delete.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.GONE);
                    adapter.isEdit = true;
                } else {
                    ll_to_delete.setVisibility(View.GONE);
                    rl.setVisibility(View.VISIBLE);
                    adapter.isEdit = false;
                    // Unchecking select-all runs onCheckedChanged, which clears the selection and
                    // every row's checked flag if the box had been checked.
                    cb_all_select.setChecked(false);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 功能：上拉加载更多事件监听器
     */
    private void customListViewOnLoadMoreListener() {
        lv_feedback.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // page is advanced before the request so its reply is handled as an append; it is
                // rolled back if the reply fails.
                page++;
                new GetFeedbackThread(FeedbackListActivity.this, handler, "44", page,
                        PageSize).start();
            }
        });
    }

    /**
     * 功能：下拉刷新事件监听器
     */
    private void customListViewOnRefreshListener() {
        lv_feedback.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                lv_feedback.setCanLoadMore(true);
                new GetFeedbackThread(FeedbackListActivity.this, handler, "44", page,
                        PageSize).start();
                // Selections are dropped because a successful page-1 reply replaces every row.
                adapter.ids.clear();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            // Clearing first keeps ids free of duplicates when select-all is checked again: with 3
            // rows, ids ends up holding exactly their 3 ids.
            adapter.ids.clear();
            // 全选
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setChecked(true);
                adapter.ids.add(list.get(i).getId());
            }
        } else {
            adapter.ids.clear();
            // 取消全选
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setChecked(false);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FeedBackDetailsActivity.class);
        // The row id is cast to an index into list, and only the title is passed on, under the key
        // "content".
        intent.putExtra("content", list.get((int) id).getTitle());
        startActivity(intent);
    }
}
