/*
 * Lists the user's past feedback in pages inside a pull-to-refresh layout. A refresh resets mPage
 * to 0, a load-more increments it, and both call feedbacklist. The response callback then reads
 * mPage to decide whether to replace or append rows and which indicator to close. Because mPage is
 * shared between the listeners and the callback, the callback uses the current page value rather
 * than the page it requested. Tapping a row opens the detail screen with that row's id.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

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

public class FanKuiJiLuActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private FanKuiJiLuRecyclerAdapter adapter;
    /**
     * This is the list given to the adapter when it is built; later pages go through setNewData
     * and addData.
     */
    private List<JSONObject> fanKuiList = new ArrayList<>();
    private RefreshLayout refreshLayout;
    /**
     * Zero-based page index. Page 0 means a fresh load.
     */
    private int mPage = 0;

    @Override
    public int setContentView() {
        title = getString(R.string.fan_kui_ji_lu);
        return R.layout.activity_fan_kui_ji_lu;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FanKuiJiLuRecyclerAdapter(fanKuiList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent();
            // The row's JSON id is passed under "feedbackid", the extra key the detail screen
            // reads.
            intent.putExtra("feedbackid", ((JSONObject) adapter.getItem(position)).optInt("id"));
            intent.setClass(this, FanKuiXiangQingActivity.class);
            startActivity(intent);
        });
        //刷新
        refreshLayout =findViewById(R.id.refreshLayout);
        // The first page comes only from this automatic refresh; initData requests nothing.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(refreshLayout ->
        {
            mPage = 0;
            feedbacklist(mPage);

        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            mPage++;
            feedbacklist(mPage);
        });
        // The header spans the full width and is 130 high.
        refreshLayout.setRefreshHeader(new BezierCircleHeader(this), Toolbar.LayoutParams.MATCH_PARENT, 130);
    }

    /**
     * Requests one page for the stored user id, which falls back to "0".
     */
    private void feedbacklist(int page) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", mSharedPreferences.getString("Userid", "0"));
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://app-server.example/api/feedback/index")
                .tag("index")
                .execute(new AesStringCallBack(this, object) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        JSONArray data = body.optJSONArray("data");
                        // The empty view is attached only after a response arrives, so it does not
                        // show before the first load finishes.
                        adapter.setEmptyView(R.layout.empty_view, recyclerView);
                        if (body.optString("code").equals("1")) {
                            List<JSONObject> data1 = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                data1.add(data.optJSONObject(i));
                            }
                            // Page 0 replaces all rows and closes the refresh indicator. Later
                            // pages are appended and close the load-more indicator.
                            if (mPage == 0) {
                                adapter.setNewData(data1);
                                refreshLayout.finishRefresh(200, true);
                            } else {
                                adapter.addData(data1);
                                refreshLayout.finishLoadMore(200, true, data1.size() < 15);
                            }
                            // A page of fewer than 15 rows is treated as the last one. For
                            // example, 12 rows on page 2 close load-more with no-more-data set,
                            // and then load-more is also marked finished.
                            if (data1.size() < 15) {
                                refreshLayout.finishLoadMoreWithNoMoreData();

                            }
                        } else if (mPage == 0) {
                            refreshLayout.finishRefresh(200, false);
                        } else {
                            refreshLayout.finishLoadMore(200, false, false);
                        }


                    }
                });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
