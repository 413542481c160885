/*
 * Shows the replies to one comment on a work, loads them page by page from the replyList endpoint,
 * and lets the user post a new reply. onCreate reads the comment and work ids from the intent,
 * initView wires pull-to-refresh and load-more, and initData asks for page 0. The field mPage is
 * shared by the listeners and the network callbacks: refresh sets it to 0, load-more raises it
 * before the call, and a failed call lowers it again. A reply that posts successfully is put at
 * the top of the list locally, without reloading.
 */
package com.admin.eyepatch.ui.main.main2;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuiFuDetailsActivity extends BaseActivity {


    /**
     * Id of the comment whose replies are shown; it is sent as commentid when listing and as topid
     * when posting.
     */
    private int commentid;
    private int worksid;
    /**
     * Zero-based page of the latest list request; a failed call steps it back, so the next
     * load-more asks for the same page again.
     */
    private int mPage = 0;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private EditText editText;
    private HuiFuPingLunAdapter adapter;

    @Override
    public int setContentView() {
        title = getString(R.string.hui_fu);
        return R.layout.activity_hui_fu_details;
    }


    @Override
    public void onCreate() {
        commentid = mIntent.getIntExtra("commentid", 0);
        worksid = mIntent.getIntExtra("worksid", 0);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(HuiFuDetailsActivity.this));
        refreshLayout = findViewById(R.id.refreshLayout);
        // Refresh restarts at page 0, which makes onSuccess replace the list instead of appending
        // to it.
        refreshLayout.setOnRefreshListener((refreshlayout) -> {
            mPage = 0;
            getReplyList(mPage, worksid, commentid);
        });
        // ++mPage runs before the call, so from page 0 the first load-more asks for page 1.
        refreshLayout.setOnLoadMoreListener((refreshlayout) -> getReplyList(++mPage, worksid, commentid));//加载更多
        refreshLayout.setRefreshHeader(new BezierCircleHeader(this), SmartRefreshLayout.LayoutParams.MATCH_PARENT, 130);

        // The adapter starts empty, and initData's first request fills it.
        List<JSONObject> list = new ArrayList<>();
        adapter = new HuiFuPingLunAdapter(list);
        recyclerView.setAdapter(adapter);
        editText = findViewById(R.id.content);

        // The activity itself is the click listener, and onClick handles the send button.
        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    public void initData() {
        getReplyList(mPage, worksid, commentid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn://回复
                // The intent's fromuid is the user being answered; Comment sends it as touid.
                int fromuid = mIntent.getIntExtra("fromuid", 0);
                String content = editText.getText().toString();
                // No trimming is done, so text made only of spaces is sent; empty input shows a
                // prompt.
                if (content.length() > 0) {
                    Comment(worksid, fromuid, content);

                } else {
                    ToastUtil.showMsg(getString(R.string.qing_shu_ru_hui_fu_nei_rong));
                }
                break;
        }
    }

    /**
     * Posts page, worksid and commentid through AesStringCallBack and feeds the returned data
     * array into the adapter. A put failure is only logged, and the request still goes out.
     */
    private void getReplyList(int page, int worksid, int commentid) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("worksid", worksid);
            json.put("commentid", commentid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://app-server.example/api/activity/replyList").tag("replyList").execute(new AesStringCallBack(this, json) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject jsonObject = response.body();
                // Only code "1" counts as success; any other code ends both refresh and load-more
                // as failed and shows the server message.
                if (jsonObject.optString("code").equals("1")) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    List<JSONObject> list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        list.add(data.optJSONObject(i));
                    }
                    // The branch tests the field mPage, not the page argument, so page 0 replaces
                    // the rows and later pages append.
                    if (mPage == 0) {
                        adapter.setNewData(list);
                        refreshLayout.finishRefresh(200, true);
                    } else {
                        adapter.addData(list);
                        // Fewer than 5 items marks the end: for example, page 2 returning 3 items
                        // appends them and tells the layout there is no more data.
                        refreshLayout.finishLoadMore(200, true, list.size() < 5);
                    }
                    // This also runs for page 0, so a first page of 0 to 4 items turns off
                    // load-more as well.
                    if (list.size() < 5) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    // The empty layout is attached after every successful load, and the list shows
                    // it while it holds no rows.
                    adapter.setEmptyView(R.layout.item_no_hui_fu, recyclerView);
                } else {
                    refreshLayout.finishRefresh(200, false);
                    refreshLayout.finishLoadMore(200, false, false);
                    // A page is only stepped back above 0, so mPage never goes below 0.
                    if (mPage != 0) {
                        mPage--;
                    }
                    ToastUtil.showMsg(jsonObject.optString("message"));
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                refreshLayout.finishRefresh(200, false);
                // Both finishers run because the failed call may have come from either a refresh
                // or a load-more.
                refreshLayout.finishLoadMore(false);
                if (mPage != 0) {
                    mPage--;
                }
            }
        });
    }

    /**
     * Posts a reply in which topid is the viewed comment, fromuid is the stored Userid preference
     * ("0" when absent), and touid is the given user. Success with non-empty data adds the reply
     * locally instead of reloading.
     */
    private void Comment(int worksid, int fromuid, String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("worksid", worksid);
            json.put("topid", commentid);
            json.put("fromuid", mSharedPreferences.getString("Userid", "0"));
            json.put("touid", fromuid);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://app-server.example/api/activity/comments").tag("comments").execute(new AesStringCallBack(this, json) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject jsonObject = response.body();
                try {
                    if (jsonObject.optString("code").equals("1")) {
                        // A success code with an empty data string is treated like a failure and
                        // shows the message.
                        if (!jsonObject.optString("data").equals("")) {
                            // Built with the same keys the adapter binds, using the stored Tou and
                            // Name preferences and the local time formatted as yyyy-MM-dd
                            // HH:mm:ss.
                            JSONObject reply = new JSONObject();
                            reply.put("from_avatar", mSharedPreferences.getString("Tou", "0"));
                            reply.put("from_username", mSharedPreferences.getString("Name", "0"));
                            reply.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                            reply.put("content", content);
                            // Inserted at index 0 so the new reply shows first; mPage does not
                            // change.
                            adapter.addData(0, reply);
                            recyclerView.scrollToPosition(1);
                            // The field is cleared and the keyboard hidden only after a successful
                            // post, so text that failed to send stays in place.
                            editText.setText("");
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            }
                        } else {
                            ToastUtil.showMsg(jsonObject.optString("message"));
                        }

                    } else {
                        ToastUtil.showMsg(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    // reply.put can throw before the row is added; the error is only logged and
                    // the input stays as typed.
                    e.printStackTrace();
                }
            }
        });
    }
}
