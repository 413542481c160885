/*
 * Shows the paged reviews of one product whose id comes from the "goodsid" extra, 0 if absent.
 * Pull-to-refresh resets mPage to 0 and load-more increments it; both then call commentList, whose
 * success handler reads mPage to decide whether the page replaces the list or is appended. A page
 * with fewer than five entries stops further loading.
 */
package com.admin.eyepatch.ui.main.main5;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingjiaListActivity extends BaseActivity {
    private PingJiaListAdapter adapter;
    private List<JSONObject> pingJiaList = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Zero-based page index shared by both listeners and the response handler; it is advanced
     * before the request is sent, not on success.
     */
    private int mPage = 0;
    private RefreshLayout refreshLayout;

    @Override
    public void onCreate() {

    }

    @Override
    public int setContentView() {
        title = getString(R.string.ping_jia_lie_biao);
        return R.layout.activity_pingjia_list;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PingJiaListAdapter(pingJiaList);
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        // autoRefresh drives the first load through the refresh listener set below, so page 0 is
        // fetched without a separate call.
        refreshLayout.autoRefresh();//第一次进入触发自动刷新

        refreshLayout.setOnRefreshListener(refreshlayout -> {
            mPage = 0;
            commentList(mPage, mIntent.getIntExtra("goodsid", 0));
        });
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            mPage++;
            commentList(mPage, mIntent.getIntExtra("goodsid", 0));

        });

        BezierCircleHeader header = new BezierCircleHeader(this);
        // The header spans the full width and is 130 pixels high.
        refreshLayout.setRefreshHeader(header, ViewGroup.LayoutParams.MATCH_PARENT, 130);


    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Sends goodsid and page as a JSON object handed to AesStringCallBack together with the
     * request; the parsed reply arrives in onSuccess.
     */
    private void commentList(int page,int goodsid) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goodsid", goodsid);
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<JSONObject>post("http://shop-api.example/api/goods/commentList").tag("commentList").execute(new AesStringCallBack(this, jsonObject) {


            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                JSONArray data = body.optJSONArray("data");

                // Set on every success so that, when the adapter's data is empty, the empty_view
                // layout appears inside recyclerView.
                adapter.setEmptyView(R.layout.empty_view, recyclerView);
                if (body.optString("code").equals("1")) {



                    List<JSONObject> list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        list.add(data.optJSONObject(i));
                    }

                    // Branches on the field, not on the page argument, so the newest mPage value
                    // decides between replacing and appending.
                    if (mPage == 0) {
                        adapter.setNewData(list);
                        refreshLayout.finishRefresh(200, true);
                    } else {
                        adapter.addData(list);
                        // Example: page 2 returns 3 items, so loading finishes with the
                        // no-more-data flag set and the call below repeats that state; 5 or more
                        // items keep load-more enabled.
                        refreshLayout.finishLoadMore(200, true, list.size() < 5);
                    }
                    if (list.size() < 5) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    // Any code other than "1" ends the refresh animation as failed.
                    refreshLayout.finishRefresh(200, false);
                }
            }

        });
    }
}
