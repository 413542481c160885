/*
 * Pages through the user's refund orders. Pull-to-refresh resets mPage to 0, load-more increments
 * it, and both call getReflist. getReflist's success handler replaces the adapter data on page 0
 * and appends it otherwise. initView starts an automatic refresh, so initData has nothing to load.
 * Tapping a row opens TuiKuanDetailsActivity with that row's orderid.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiKuanListActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private RecyclerView rv;
    private TuiKuanListAdapter adapter;
    /**
     * The initial backing list handed to the adapter; later pages arrive through setNewData and
     * addData.
     */
    private List<JSONObject> orders = new ArrayList<>();
    /**
     * Zero-based page last requested. The response handler reads it to choose between replacing
     * and appending, so it must be updated before the request is sent.
     */
    private int mPage = 0;

    @Override
    public void onCreate() {

    }

    @Override
    public int setContentView() {
        title = getString(R.string.shou_hou_tui_kuan);
        return R.layout.activity_tui_kuan_list;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        rv = findViewById(R.id.rv);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 0;
            getReflist(0);

        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            mPage++;
            getReflist(mPage);

        });
        // Sets a BezierCircleHeader as the pull header, with parent width and a height of 130.
        refreshLayout.setRefreshHeader(new BezierCircleHeader(mContext), ViewGroup.LayoutParams.MATCH_PARENT, 130);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TuiKuanListAdapter(orders, this);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener((adapter1, view, position) -> {
            List<JSONObject> data = adapter1.getData();
            JSONObject jsonObject = data.get(position);
            // optInt gives 0 when a row has no orderid.
            int orderid = jsonObject.optInt("orderid");
            Intent intent = new Intent();
            intent.setClass(TuiKuanListActivity.this, TuiKuanDetailsActivity.class);
            intent.putExtra("orderid", orderid);
            startActivity(intent);
        });
    }

    @Override
    public void initData() {

    }

    public void getReflist(int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            // uid is the stored "Userid" string, or "0" when none is saved.
            jsonObject.put("uid", mSharedPreferences.getString("Userid", "0"));

            jsonObject.put("page", page);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/order/reflist").tag("reflist").execute(new AesStringCallBack(this,jsonObject) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                String code = body.optString("code");
                if (code.equals("1")) {
                    JSONArray data = body.optJSONArray("data");
                    // This local list shadows the orders field; the field is not touched here.
                    List<JSONObject> orders = new ArrayList<>();

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        orders.add(item);
                    }
                    // mPage, not the page argument, decides between replace and append. Because
                    // the refresh listener sets mPage to 0 before calling, a refresh replaces the
                    // list.
                    if (mPage == 0) {
                        adapter.setNewData(orders);
                    } else {
                        adapter.addData(orders);
                    }

                    // A page with fewer than five entries counts as the last one, e.g. 3 items on
                    // page 2 stops further load-more.
                    if (orders.size() < 5) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    // The adapter shows this empty view only while it holds no rows, e.g. when
                    // page 0 returns an empty array.
                    adapter.setEmptyView(R.layout.empty_view, rv);
                } else {
                    ToastUtil.showMsg(body.optString("message"));
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                // Undoes the load-more increment so the next load-more asks for the same page
                // again; page 0 is left at 0.
                if (mPage != 0) mPage--;
                adapter.setEmptyView(R.layout.error_view, rv);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error, ending whichever of refresh or load-more
                // started this request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }


}
