/*
 * Shows a paged list of help entries fetched from the server inside a refresh layout whose
 * listeners drive every load. A refresh resets mPage to 0, and a load-more increments it before
 * getHelpData posts that page. The reply replaces the adapter data on page 0 and appends to it
 * otherwise. Tapping an entry opens WebViewActivity on a detail page built from the entry's "id",
 * and the button opens KeFuChatActivity.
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

public class BangZhuActivity extends BaseActivity {

    private RecyclerView rv;
    private List<JSONObject> list = new ArrayList<>();
    private BangZhuAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * The page last requested. The response handler reads this field, not the page argument, to
     * decide between replacing and appending.
     */
    private int mPage = 0;

    @Override
    public int setContentView() {
        title = getString(R.string.bang_zhu);
        return R.layout.fragment_bang_zhu;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void initView() {
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BangZhuAdapter(list);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Intent intent = new Intent();
            // The detail address is the fixed prefix, then the entry's integer "id", then ".html".
            // optInt gives 0 when the id is missing.
            intent.putExtra("webUrl", "http://shop.example/api/help/detail/id/" + adapter.getData().get(position).optInt("id") + ".html");
            intent.putExtra("title", getString(R.string.bang_zhu));
            intent.setClass(BangZhuActivity.this, WebViewActivity.class);
            startActivity(intent);
        });
        findViewById(R.id.btn).setOnClickListener(view -> {
            startActivity(new Intent(this, KeFuChatActivity.class));
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 0;
            getHelpData(0);
        });
        // If this load fails, onError steps mPage back, so the next load-more asks for the same
        // page again.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            mPage++;
            getHelpData(mPage);
        });
        refreshLayout.setRefreshHeader(new BezierCircleHeader(this), ViewGroup.LayoutParams.MATCH_PARENT, 130);
    }

    private void getHelpData(int page) {
        JSONObject object = new JSONObject();
        try {
            // The page goes both into the JSON body given to AesStringCallBack and into a plain
            // "page" form parameter.
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/help/index")
                .tag("index")
                .params("page", page)
                .execute(new AesStringCallBack(this, object) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject object = response.body();
                        if (object.optString("code").equals("1")) {
                            // A fresh list holds only this page's entries, so the size test below
                            // counts just them.
                            list = new ArrayList<>();
                            JSONArray data = object.optJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                list.add(data.optJSONObject(i));
                            }
                            if (mPage == 0) {
                                adapter.setNewData(list);
                            } else {
                                adapter.addData(list);
                            }
                            // Fewer than 15 entries marks the last page. A page of 15 leaves
                            // load-more on, while a page of 9 stops it.
                            if (list.size() < 15) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            // Set after every successful load. The empty layout appears only when
                            // the adapter ends up with no rows.
                            adapter.setEmptyView(R.layout.empty_view, rv);
                        } else {
                            ToastUtil.showMsg(object.optString("message"));
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        // Page 0 is never stepped back, so mPage cannot go below zero. A failed
                        // load of page 2 sets mPage back to 1.
                        if (mPage != 0) {
                            mPage--;
                        }
                        adapter.setEmptyView(R.layout.error_view, rv);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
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
