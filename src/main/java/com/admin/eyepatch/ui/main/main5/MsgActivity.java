/*
 * Shows the user's message centre as four tabs backed by one server endpoint. select swaps in a
 * fresh adapter for the chosen tab and loads page 0. Pull-to-refresh, load-more and local
 * broadcasts all call getData, which posts the user id, the tab's server type and a page number,
 * then fills or extends the list. The notification tab shows TongZhiFragment in its own frame
 * instead. A confirmed long press calls deleteMsg, which reloads page 0 after a successful delete.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：订单、社区、反馈三种消息列表和系统通知（TongZhiFragment）
 */
public class MsgActivity extends BaseActivity {

    /** 标签对应的消息 type：订单 0，社区 1，反馈 3，通知 2 */
    private static final int[] TYPES = {0, 1, 3, 2};
    /**
     * Filled in initView and read by select, so initView must have run before initData calls
     * select(0).
     */
    private TextView[] tabs = new TextView[4];
    private int tab;
    /**
     * Holds the last page that loaded successfully. Load-more asks for mPage + 1, so a failed
     * request is retried with the same page.
     */
    private int mPage;
    private RecyclerView rv;
    private RefreshLayout refreshLayout;
    /**
     * Replaced on every tab switch. getData compares against it to drop answers meant for an
     * earlier tab.
     */
    private BaseQuickAdapter<JSONObject, ?> adapter;
    private TongZhiFragment tongZhiFragment;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the four msg actions reloads page 0 of whichever tab is open at that moment.
            getData(0);
        }
    };

    @Override
    public int setContentView() {
        title = getString(R.string.xiao_xi_zhong_xin);
        return R.layout.activity_msg;
    }

    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter();
        for (int i = 1; i <= 4; i++) {
            filter.addAction("msg_" + i + "_action");
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void initView() {
        int[] ids = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};
        for (int i = 0; i < 4; i++) {
            tabs[i] = findViewById(ids[i]);
            tabs[i].setOnClickListener(this);
        }
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(refreshLayout -> getData(0));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getData(mPage + 1));
    }

    @Override
    public void initData() {
        select(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < 4; i++) {
            if (v == tabs[i]) {
                select(i);
            }
        }
    }

    private void select(int i) {
        tab = i;
        for (int j = 0; j < 4; j++) {
            tabs[j].setTextColor(j == i ? ContextCompat.getColor(this, R.color.colorPrimary) : 0xff666666);
        }
        // Tab index 3 maps to server type 2, so only the fourth tab hides the list and shows the
        // fragment frame.
        boolean tongZhi = TYPES[i] == 2;
        findViewById(R.id.refreshLayout).setVisibility(tongZhi ? View.GONE : View.VISIBLE);
        findViewById(R.id.frame).setVisibility(tongZhi ? View.VISIBLE : View.GONE);
        // The fragment is added once and then kept, so returning to the tab reuses it.
        if (tongZhi && tongZhiFragment == null) {
            tongZhiFragment = TongZhiFragment.newInstance("");
            getSupportFragmentManager().beginTransaction().add(R.id.frame, tongZhiFragment).commit();
        }
        List<JSONObject> list = new ArrayList<>();
        // Tabs 0 and 1 get their own row adapters, while tabs 2 and 3 both use Msg_3_adapter. The
        // new empty adapter clears the old tab's rows at once.
        adapter = i == 0 ? new Msg_1_adapter(list) : i == 1 ? new Msg_2_adapter(list) : new Msg_3_adapter(list);
        adapter.setOnItemChildLongClickListener((adapter1, view, position) -> {
            // The cancel action does nothing. Only confirming deletes the row at the position
            // captured by this long press.
            DialogUtil.createConfirmDialog(this, null, "确定删除?", "取消", "确认", (dialog, which) -> {
            }, (dialog, which) -> deleteMsg(position)).show();
            return true;
        });
        rv.setAdapter(adapter);
        // Also runs for the notification tab, where the check in getData discards the answer.
        getData(0);
    }

    /** 当前标签的一页消息 */
    private void getData(int page) {
        JSONObject object = new JSONObject();
        try {
            // Without a stored Userid the request is sent with uid "0". A JSONException here is
            // only logged, and the request still goes out.
            object.put("uid", mSharedPreferences.getString("Userid", "0"));
            object.put("type", TYPES[tab]);
            object.put("msgtype", "");
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Captures the adapter in use when the request starts, so a reply arriving after a tab
        // switch can be recognised.
        BaseQuickAdapter<JSONObject, ?> target = adapter;
        OkGo.<JSONObject>post("https://api.shop.example/api/jpush/msgNotify").tag("msgNotify")
                .execute(new AesStringCallBack(this, object) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        if (body.optString("code").equals("1")) {
                            JSONObject data = body.optJSONObject("data");
                            // Drops the reply if the tab changed since the request, or if the
                            // notification tab is open, leaving the current list untouched.
                            if (target != adapter || TYPES[tab] == 2) {
                                return;
                            }
                            JSONArray result = data.optJSONArray("result");
                            List<JSONObject> list = new ArrayList<>();
                            for (int i = 0; i < result.length(); i++) {
                                list.add(result.optJSONObject(i));
                            }
                            // mPage advances only here, after a successful answer.
                            mPage = page;
                            if (page == 0) {
                                adapter.setNewData(list);
                            } else {
                                adapter.addData(list);
                            }
                            // A page shorter than 10 rows, for example 7, is taken as the last one
                            // and turns off further load-more.
                            if (list.size() < 10) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            // With no rows, the list shows empty_view rather than a blank area.
                            adapter.setEmptyView(R.layout.empty_view, rv);
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops both indicators whichever one started the request, after failures
                        // as well as successes.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    private void deleteMsg(int position) {
        // Reads the row at the long-pressed position; the server identifies it by its typeid and
        // id.
        JSONObject item = adapter.getData().get(position);
        JSONObject object = new JSONObject();
        try {
            object.put("uid", mSharedPreferences.getString("Userid", "0"));
            object.put("typeid", item.optInt("typeid"));
            object.put("msgid", item.optInt("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("https://api.shop.example/api/jpush/isdelete").tag("deleteMsg")
                .execute(new AesStringCallBack(this, object) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        ToastUtil.showMsg(body.optString("message"));
                        if (body.optString("code").equals("1")) {
                            // Removes the row locally, then reloads page 0 so paging restarts from
                            // the server's current list.
                            adapter.remove(position);
                            getData(0);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
