/*
 * Shows a paged list of entries for one activity, whose id arrives as the "id" intent extra, with
 * three sort tabs above the list. Pull-to-refresh, load-more and tab clicks all lead into
 * getZuoPin, which posts page, actid, type and seq. The callback then replaces the adapter's rows
 * for page 0 or appends them for later pages. The fields mPage, type and seq are shared between
 * the listeners and the network callback, so later refreshes and load-more calls reuse whatever
 * the last tab click set. Tapping a row opens ZuoPinDetailsActivity with that row's id.
 */
package com.admin.eyepatch.ui.main.main2;

import android.app.Dialog;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参赛作品列表
 */
public class ZuoPinListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ZuoPinListAdapter adapter;
    private RefreshLayout refreshLayout;
    private Dialog dialog;

    /**
     * Zero-based page most recently requested; load-more increments it before fetching, and a
     * failed request on a non-zero page decrements it so the same page is asked for again.
     */
    private int mPage = 0;
    /**
     * List type sent to the server: 0 until any tab is clicked, then 1, 2 or 3 to match tab_1,
     * tab_2 or tab_3.
     */
    private int type = 0;
    /**
     * Sent as seq: 1 while the selected tab's arrow is flipped, 2 otherwise, so the first request
     * and every fresh tab selection use 2.
     */
    private int seq = 2; //排序
    private int id;//活动id
    /**
     * Number of the selected tab (1 to 3), or 0 before any tab click; onClick compares it to tell
     * a first click on a tab from a repeat click.
     */
    private int flag = 0;

    private TextView tv_1, tv_2, tv_3;
    private ImageView icon_1, icon_2, icon_3;
    private RotateAnimation rotate1, rotate2;
    /**
     * Flipped state of each tab's arrow icon; only the selected tab's value can be true, because
     * clearRa resets the others whenever flag changes and only a repeat click flips one.
     */
    private boolean arrowRotated1, arrowRotated2, arrowRotated3;

    @Override
    public int setContentView() {
        title = "参赛作品";

        return R.layout.activity_list;
    }

    @Override
    public void onCreate() {
        // Copied once into id, so every later request keeps the activity id even after the
        // row-click handler rewrites the "id" extra on mIntent.
        id = mIntent.getIntExtra("id", 0);
        dialog = DialogUtil.createLoadingDialog(this, "加载中...", null);
        // Both arrow animations must exist before any tab click, since onClick and clearRa start
        // them.
        rotate1();
        rotate2();
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Load-more starts off and is switched on in onFinish, so paging becomes possible only
        // after the first request ends.
        refreshLayout.setEnableLoadMore(false);
        // A refresh always refetches page 0 with the current tab's type and seq.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 0;
            getZuoPin(0, id, type, seq);
        });
        // mPage is bumped before the call; onError and a non-"1" code undo the bump.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            mPage++;
            getZuoPin(mPage, id, type, seq);
        });
        refreshLayout.setRefreshHeader(new BezierCircleHeader(this), ViewGroup.LayoutParams.MATCH_PARENT, 130);
        refreshLayout.setReboundDuration(300);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<JSONObject> list = new ArrayList<>();
        // Any flag other than 0 means the adapter never fills or shows the status label.
        adapter = new ZuoPinListAdapter(list, -1);
        adapter.setOnItemClickListener((adapter, view, i) -> {
            JSONObject jo = this.adapter.getData().get(i);
            // The shared mIntent is retargeted and its "id" extra overwritten with the row's id,
            // read with optInt and so 0 if absent.
            mIntent.setClass(this, ZuoPinDetailsActivity.class);
            mIntent.putExtra("id", jo.optInt("id"));
            startActivity(mIntent);
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.tab_1).setOnClickListener(this);
        findViewById(R.id.tab_2).setOnClickListener(this);
        findViewById(R.id.tab_3).setOnClickListener(this);
        icon_1 = findViewById(R.id.icon_1);
        icon_2 = findViewById(R.id.icon_2);
        icon_3 = findViewById(R.id.icon_3);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        // All three arrows start tinted text3; onClick later tints only the selected tab's arrow
        // colorPrimary.
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_jian_tou_xia, getTheme());
        vectorDrawableCompat.setTint(getResources().getColor(R.color.text3));
        icon_1.setImageDrawable(vectorDrawableCompat);
        vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_jian_tou_xia2, getTheme());
        vectorDrawableCompat.setTint(getResources().getColor(R.color.text3));
        icon_2.setImageDrawable(vectorDrawableCompat);
        vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_jian_tou_xia3, getTheme());
        vectorDrawableCompat.setTint(getResources().getColor(R.color.text3));
        icon_3.setImageDrawable(vectorDrawableCompat);

    }

    @Override
    public void initData() {
        // autoRefresh fires the refresh listener, which makes the first request with type 0 and
        // seq 2.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        // Each click first resets all three arrows to the text3 tint; when the click came from a
        // tab, its case then recolours that tab's own arrow, leaving exactly one highlighted.
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_jian_tou_xia, getTheme());
        vectorDrawableCompat.setTint(getResources().getColor(R.color.text3));
        icon_1.setImageDrawable(vectorDrawableCompat);
        vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_jian_tou_xia2, getTheme());
        vectorDrawableCompat.setTint(getResources().getColor(R.color.text3));
        icon_2.setImageDrawable(vectorDrawableCompat);
        vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_jian_tou_xia3, getTheme());
        vectorDrawableCompat.setTint(getResources().getColor(R.color.text3));
        icon_3.setImageDrawable(vectorDrawableCompat);

        switch (v.getId()) {
            case R.id.tab_1:
                vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_jian_tou_xia, getTheme());
                vectorDrawableCompat.setTint(getResources().getColor(R.color.colorPrimary));
                icon_1.setImageDrawable(vectorDrawableCompat);
                tv_2.setTextColor(getResources().getColor(R.color.text3));
                tv_3.setTextColor(getResources().getColor(R.color.text3));
                // First click on this tab: select it, roll back any other flipped arrow and
                // request page 0; this tab's arrow cannot be flipped at this point, so seq is 2.
                if (flag != 1) {
                    flag = 1;
                    tv_1.setTextColor(getResources().getColor(R.color.colorPrimary));
                    clearRa();

                    type = 1;
                    seq = arrowRotated1 ? 1 : 2;
                    mPage = 0;
                    // Tab requests call getZuoPin directly rather than autoRefresh, so they skip
                    // the refresh header and rely on the loading dialog shown in onStart.
                    getZuoPin(0, id, type, seq);
                    return;
                }

                // A repeat click on the selected tab toggles its arrow and sort order. For
                // example, tab_1 clicked once gives type 1 and seq 2. A second click turns the
                // arrow from 0 to 180 degrees and seq becomes 1, and a third click turns it back,
                // giving seq 2 again.
                clearRa();
                if (arrowRotated1) {
                    icon_1.startAnimation(rotate2);
                    arrowRotated1 = false;
                } else {
                    icon_1.startAnimation(rotate1);
                    arrowRotated1 = true;
                }
                type = 1;
                seq = arrowRotated1 ? 1 : 2;
                mPage = 0;
                getZuoPin(0, id, type, seq);
                break;
            // tab_2 and tab_3 repeat the tab_1 logic with their own icon, text, flag value and
            // arrow state.
            case R.id.tab_2:
                vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_jian_tou_xia2, getTheme());
                vectorDrawableCompat.setTint(getResources().getColor(R.color.colorPrimary));
                icon_2.setImageDrawable(vectorDrawableCompat);
                tv_1.setTextColor(getResources().getColor(R.color.text3));
                tv_3.setTextColor(getResources().getColor(R.color.text3));
                if (flag != 2) {
                    flag = 2;
                    tv_2.setTextColor(getResources().getColor(R.color.colorPrimary));
                    clearRa();

                    type = 2;
                    seq = arrowRotated2 ? 1 : 2;
                    mPage = 0;
                    getZuoPin(0, id, type, seq);
                    return;
                }

                clearRa();
                if (arrowRotated2) {
                    icon_2.startAnimation(rotate2);
                    arrowRotated2 = false;
                } else {
                    icon_2.startAnimation(rotate1);
                    arrowRotated2 = true;
                }
                type = 2;
                seq = arrowRotated2 ? 1 : 2;
                mPage = 0;
                getZuoPin(0, id, type, seq);
                break;
            case R.id.tab_3:
                vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_jian_tou_xia3, getTheme());
                vectorDrawableCompat.setTint(getResources().getColor(R.color.colorPrimary));
                icon_3.setImageDrawable(vectorDrawableCompat);
                tv_1.setTextColor(getResources().getColor(R.color.text3));
                tv_2.setTextColor(getResources().getColor(R.color.text3));
                if (flag != 3) {
                    flag = 3;
                    tv_3.setTextColor(getResources().getColor(R.color.colorPrimary));
                    clearRa();

                    type = 3;
                    seq = arrowRotated3 ? 1 : 2;
                    mPage = 0;
                    getZuoPin(0, id, type, seq);
                    return;
                }

                clearRa();
                if (arrowRotated3) {
                    icon_3.startAnimation(rotate2);
                    arrowRotated3 = false;
                } else {
                    icon_3.startAnimation(rotate1);
                    arrowRotated3 = true;
                }
                type = 3;
                seq = arrowRotated3 ? 1 : 2;
                mPage = 0;
                getZuoPin(0, id, type, seq);
                break;
        }
    }

    /**
     * Turns back (180 to 0 degrees) and clears the arrow of every tab other than the current flag
     * that is still flipped, leaving the selected tab's arrow alone; it reads flag, so callers set
     * flag first on a tab change.
     */
    private void clearRa() {
        if (arrowRotated1 && flag != 1) {
            icon_1.startAnimation(rotate2);
            arrowRotated1 = false;
        }
        if (arrowRotated2 && flag != 2) {
            icon_2.startAnimation(rotate2);
            arrowRotated2 = false;
        }
        if (arrowRotated3 && flag != 3) {
            icon_3.startAnimation(rotate2);
            arrowRotated3 = false;
        }
    }

    /**
     * The body is built from the arguments rather than the fields, so the callback's page test
     * sees the page this call asked for even if mPage changes meanwhile.
     */
    private void getZuoPin(int page, int actId, int type, int seq) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("page", page);
            jo.put("actid", actId);
            jo.put("type", type);
            jo.put("seq", seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tag groups these requests under "worksList" so OkGo can cancel them by tag; the JSON
        // body is handed to AesStringCallBack together with this activity.
        OkGo.<JSONObject>post("http://app.example/api/activity/worksList")
                .tag("worksList")
                .execute(new AesStringCallBack(this, jo) {
                    @Override
                    public void onStart(Request<JSONObject, ? extends Request> request) {
                        super.onStart(request);
                        // The loading dialog is shown for every request, including refreshes and
                        // load-more.
                        DialogUtil.showDialog(dialog);
                    }

                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        final JSONObject result = response.body();
                        if (result.optString("code").equals("1")) {
                            JSONArray ja = result.optJSONArray("data");
                            List<JSONObject> list = new ArrayList<>();
                            for (int i = 0; i < ja.length(); i++) {
                                list.add(ja.optJSONObject(i));
                            }
                            // Page 0 replaces the whole list and pins mPage to 0; any other page
                            // appends to the rows already shown.
                            if (page == 0) {
                                mPage = 0;
                                adapter.setNewData(list);
                            } else {
                                adapter.addData(list);
                            }

                            // A page of fewer than 5 rows counts as the last one. For example, 3
                            // rows returned for page 2 stop further load-more, and in this code
                            // only the failure branch re-arms it with setNoMoreData(false).
                            if (list.size() < 5) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }

                            // Set after the data, so the empty layout shows only if the result
                            // left the list with no rows, and it replaces an error view left by an
                            // earlier failure.
                            adapter.setEmptyView(R.layout.empty_view, recyclerView);

                            return;
                        }

                        // On a non-"1" code, the page is stepped back and load-more re-armed so the
                        // user can retry the same page, and the server message is shown.
                        if (mPage != 0) {
                            mPage--;
                        }
                        refreshLayout.setNoMoreData(false);
                        ToastUtil.showMsg(result.optString("message"));
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        // Stepping back matches the non-"1" branch, so the next load-more asks for
                        // the same page again.
                        if (mPage != 0) {
                            mPage--;
                        }

                        // The error layout appears only while the list has no rows; a failed
                        // load-more over existing rows leaves them visible.
                        adapter.setEmptyView(R.layout.error_view, recyclerView);
                    }

                    @Override
                    public void onFinish() {
                        // OkGo runs onFinish after success and error alike, so both the refresh
                        // and load-more indicators close whichever started the request, and
                        // load-more stays enabled from the first finished request on.
                        super.onFinish();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        refreshLayout.setEnableLoadMore(true);
                        DialogUtil.closeDialog(dialog, ZuoPinListActivity.this);
                    }
                });
    }

    /**
     * Arrow flip: 0 to 180 degrees about the view's centre, linear, holding the end state so the
     * arrow stays pointing the other way.
     */
    private void rotate1() {
        rotate1 = new RotateAnimation(0.0F, 180.0F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        LinearInterpolator lin1 = new LinearInterpolator();
        rotate1.setInterpolator(lin1);
        rotate1.setDuration(200);//设置动画持续时间
        rotate1.setRepeatCount(0);//动画的反复次数
        rotate1.setFillAfter(true);//设置为true，动画转化结束后被应用
    }

    /**
     * Reverse of rotate1, from 180 back to 0 degrees; one instance of each is shared by all three
     * icons.
     */
    private void rotate2() {
        rotate2 = new RotateAnimation(180.0F, 0.0F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        LinearInterpolator lin2 = new LinearInterpolator();
        rotate2.setInterpolator(lin2);
        rotate2.setDuration(200);//设置动画持续时间
        rotate2.setRepeatCount(0);//动画的反复次数
        rotate2.setFillAfter(true);//设置为true，动画转化结束后被应用
    }
}
