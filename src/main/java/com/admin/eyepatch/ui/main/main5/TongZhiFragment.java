/*
 * Shows the signed-in user's notification messages as a paged list with pull-to-refresh and
 * load-more, and deletes a message after a long press and a confirmation. initView wires both
 * refresh gestures to getData, which posts the stored user id and a page number and then replaces
 * or appends the adapter's rows. mPage is the shared page cursor: refresh resets it, load-more
 * advances it before the request, and a failed request steps it back. Deletion posts the row's ids
 * and removes the row only when the server answers code "1".
 */
package com.admin.eyepatch.ui.main.main5;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.bulong.rudeness.RudenessScreenHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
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

public class TongZhiFragment extends Fragment implements View.OnClickListener {

    private View view;

    private SharedPreferences mSharedPreferences;
    /**
     * Zero-based index of the most recently requested page.
     */
    private int mPage = 0;
    /**
     * Starts as the adapter's backing list, but getData reassigns it to each response's rows, so
     * afterwards it holds only the latest page rather than everything shown.
     */
    private List<JSONObject> list = new ArrayList<>();
    private RecyclerView  recyclerView;
    private RefreshLayout refreshLayout;
    private TongZhi_adapter adapter;

    public static TongZhiFragment newInstance(String s1) {
        Bundle args = new Bundle();
        args.putSerializable("s1", s1);
        TongZhiFragment fragment = new TongZhiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each request reads "Userid" from these preferences, sending "0" when no value is stored.
        mSharedPreferences = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Runs before inflation so the layout is inflated under the adjusted density.
        RudenessScreenHelper.resetDensity(getContext(), 750);

        view = inflater.inflate(R.layout.fragment_list, container, false);
        initView();
        return view;
    }

    private void initView() {
        recyclerView = view.findViewById(R.id.rv);

        refreshLayout = view.findViewById(R.id.refreshLayout);

        // Resetting to 0 makes getData replace the adapter's rows instead of appending to them.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 0;
            getData(mPage);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Pre-increment moves the cursor before the request, so after page 0 the first
            // load-more asks for page 1.
            getData(++mPage);
        });
        refreshLayout.setRefreshHeader(new BezierCircleHeader(getActivity()), ViewGroup.LayoutParams.MATCH_PARENT, 130);
        // Starts the first load through the refresh listener; the response is delivered by a later
        // callback, after the adapter below has been created.
        refreshLayout.autoRefresh();


        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TongZhi_adapter(list);
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);

        // The adapter registers the row layout for long clicks, so a long press on a row opens the
        // delete confirmation for that position.
        adapter.setOnItemChildLongClickListener((adapter1, view, position) -> {
            showDelMsgPop(adapter1, position);
            return false;
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only the confirm button acts; cancel just closes the dialog.
     */
    private void showDelMsgPop(BaseQuickAdapter adapter1, int position) {
        AlertDialog dialog = DialogUtil.createConfirmDialog(getActivity(), null,
                "确定删除?", "取消", "确认", (dialog1, which) -> {

                }, (dialog1, which) -> {
                    deleteMsg(adapter1, position);
                });

        dialog.show();
    }

    private void deleteMsg(BaseQuickAdapter adapter1, int position) {

        // The row's "typeid" and "id" are read with optInt, so a missing field is sent as 0.
        JSONObject object = (JSONObject) adapter1.getData().get(position);
        JSONObject parm = new JSONObject();
        try {
            parm.put("uid", mSharedPreferences.getString("Userid", "0"));
            parm.put("typeid", object.optInt("typeid"));
            parm.put("msgid", object.optInt("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest request = OkGo.post("https://api.shop.example/api/jpush/isdelete").tag("deleteMsg");
        request.execute(new AesStringCallBack(getActivity(), parm) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                // The server's message is toasted in both branches; only code "1" changes the
                // list.
                if (body.optString("code").equals("1")) {
                    ToastUtil.showMsg(body.optString("message"));

                    // Removes the row from the adapter's data and animates it out.
                    adapter1.remove(position);

                } else {
                    ToastUtil.showMsg(body.optString("message"));
                }
            }
        });
    }

    private void getData(int page) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", mSharedPreferences.getString("Userid", "0"));
            // Fixed type 2 and an empty msgtype select which messages this list requests; only the
            // page number varies between calls.
            object.put("type", 2);
            object.put("msgtype", "");
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest request = OkGo.post("https://api.shop.example/api/jpush/msgNotify").tag("msgNotify");
        request.execute(new AesStringCallBack(getActivity(), object) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                if (body.optString("code").equals("1")) {
                    JSONObject data = body.optJSONObject("data");
                    JSONArray result = data.optJSONArray("result");

                    // Copies the returned "result" rows into a new list for this page.
                    list = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject object1 = result.optJSONObject(i);
                        list.add(object1);
                    }

                    // Page 0 replaces all rows and pins the cursor at 0; any other page is
                    // appended below the existing rows.
                    if (page == 0) {
                        mPage = 0;
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }

                    // A short page marks the end: for example, 3 rows stops further load-more and
                    // shows the no-more-data footer.
                    if (list.size() < 5) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }

                    // The empty layout is shown only while the adapter has no rows.
                    adapter.setEmptyView(R.layout.empty_view,recyclerView);
                } else {
                    ToastUtil.showMsg(body.optString("message"));
                }

            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                // Steps back so the failed page is requested again: if page 2 fails, mPage returns
                // to 1 and the next load-more asks for 2.
                if (mPage != 0) {
                    --mPage;
                }

                adapter.setEmptyView(R.layout.error_view,recyclerView);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error, so whichever indicator is active (refresh or
                // load-more) is stopped.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
