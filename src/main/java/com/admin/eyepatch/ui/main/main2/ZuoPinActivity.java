/*
 * Shows one of three work lists, chosen by the integer "flag" extra, and pages it from the
 * mainWorks endpoint into a ZuoPinListAdapter. A pull-to-refresh resets mPage to 0 and asks for
 * page 0, load-more asks for the next page, and the shared mPage decides in onSuccess whether the
 * rows replace or extend the adapter. The first refresh comes from initData, and any local
 * broadcast with the ZuoPinUpdata action starts it again. Load-more stays off until the first
 * request finishes. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.admin.eyepatch.ui.main.main2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品列表：我的作品、点赞作品、获奖作品
 */
public class ZuoPinActivity extends BaseActivity {

    /**
     * The list kind from the intent: 0, 1 or 2. It also picks the title and is sent to the server
     * as "likeworks".
     */
    private int flag;

    private RefreshLayout refreshLayout;

    /**
     * The last page requested; 0 means the list is being rebuilt rather than extended.
     */
    private int mPage = 0;

    /**
     * Holds only the raw array of the latest successful answer.
     */
    private JSONArray dataArray;

    private RecyclerView recyclerView;

    private ZuoPinListAdapter adapter;

    /**
     * Sending a local broadcast with this action reloads the list from page 0.
     */
    public static final String ZuoPinUpdata = "ZuoPinUpdata";//更新作品广播Action

    //我的作品，点赞作品，获奖作品标识
    public static final int Wo_De_Zuo_Pin = 0;
    public static final int Dian_Zan_Zuo_Pin = 1;
    public static final int Huo_Jiang_Zuo_Pin = 2;

    private ZuoPinBroadcastReceiver mZuoPinBroadcastReceiver;

    /**
     * Set once the receiver is registered, so onDestroy unregisters it at most once.
     */
    private boolean isRegister;

    @Override
    public int setContentView() {
        // Any value other than 0, 1 or 2 leaves the title unset but still loads the layout and
        // sends that value to the server.
        flag = mIntent.getIntExtra("flag", 0);
        switch (flag) {
            case Wo_De_Zuo_Pin:
                title = getString(R.string.wo_de_zuo_pin);
                break;
            case Dian_Zan_Zuo_Pin:
                title = getString(R.string.dian_zan_zuo_pin);
                break;
            case Huo_Jiang_Zuo_Pin:
                title = getString(R.string.huo_jiang_zuo_pin);
                break;
        }
        return R.layout.activity_my_zuo_pin;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate() {
        // Runs before the views exist, so a broadcast is only acted on once refreshLayout has been
        // assigned.
        registerBroadcast();
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.refreshLayout);
        // Off until the first request's onFinish turns it on, so paging cannot start before page 0
        // has loaded.
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Resetting before the call makes onSuccess take the replace branch.
            mPage = 0;
            getMyZuoPin(0, flag);
        });

        // The page is incremented before the request is sent. onError, or a non-success answer,
        // undoes the increment.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getMyZuoPin(++mPage, flag));

        // The last argument is the header height.
        refreshLayout.setRefreshHeader(new BezierCircleHeader(this), ViewGroup.LayoutParams.MATCH_PARENT, 130);

        adapter = new ZuoPinListAdapter(new ArrayList<>(), flag);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            JSONObject jsonObject = this.adapter.getData().get(position);
            // The shared mIntent is retargeted in place, so the flag extra it already holds also
            // goes to the details screen.
            mIntent.setClass(this, ZuoPinDetailsActivity.class);
            mIntent.putExtra("id",jsonObject.optInt("id"));
            startActivity(mIntent);
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void initData() {
        // Fires the refresh listener, which loads page 0.
        refreshLayout.autoRefresh();
    }

    private void registerBroadcast(){
        mZuoPinBroadcastReceiver = new ZuoPinBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ZuoPinUpdata);
        // Registered on the application context; onDestroy uses the same context to unregister it.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mZuoPinBroadcastReceiver, intentFilter);
        isRegister = true;
    }

    private class ZuoPinBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ZuoPinUpdata)){
                refreshLayout.autoRefresh();
            }
        }
    }

    /**
     * 获得作品列表
     */
    private void getMyZuoPin(int page, int likeworks) {
        JSONObject data = new JSONObject();
        try {
            // Example: flag 1 sends likeworks 1. The uid falls back to "0" when no user id is
            // stored.
            data.put("likeworks", likeworks);
            data.put("uid", mSharedPreferences.getString("Userid", "0"));
            data.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest<JSONObject> post = OkGo.post("http://api.eyepatch.example/api/activity/mainWorks");
        // The tag lets requests of this kind be found and cancelled through OkGo.
        post.tag("worksList");
        post.execute(new AesStringCallBack(this, data) {

            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject jsonObject = response.body();
                String code = jsonObject.optString("code");
                if (code.equals("1")) {
                    dataArray = jsonObject.optJSONArray("data");
                    List<JSONObject> list = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        list.add(dataArray.optJSONObject(i));
                    }
                    // Tests the field, not the page argument. Example: refresh sets mPage to 0, so
                    // page 0 replaces the rows; load-more from 0 sets mPage to 1 and appends.
                    if (mPage == 0) {
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }
                    // A page with fewer than 5 items is taken as the last one, and further
                    // load-more is stopped.
                    if (list.size() < 5) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    // The empty layout is set after every successful load and shows only when the
                    // adapter has no rows.
                    adapter.setEmptyView(R.layout.empty_view, recyclerView);
                } else {
                    if (mPage!=0){
                        mPage--;
                    }
                    ToastUtil.showMsg(jsonObject.optString("message"));
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                // Example: load-more raised mPage from 2 to 3 and the request failed, so it
                // returns to 2 and the next load-more asks for page 3 again.
                if (mPage!=0){
                    mPage--;
                }
                // The error layout replaces the empty layout but shows only while the adapter is
                // empty.
                adapter.setEmptyView(R.layout.error_view,recyclerView);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error and ends both the refresh and load-more animations.
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard via the list's window token whenever the screen leaves the
        // foreground.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegister){
            LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(mZuoPinBroadcastReceiver);
            isRegister = false;
        }
    }
}
