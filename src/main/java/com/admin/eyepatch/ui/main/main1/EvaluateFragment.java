/*
 * Shows a paged list of reviews for one goods id. The layout's autoRefresh fires the refresh
 * listener, which loads page 0. A refresh resets to page 0 and replaces the list, while loading
 * more bumps the page and appends. The reply callback reads mPage to tell the two apart. A page
 * with fewer than five reviews marks the end of the list, and any failure moves the page counter
 * back one.
 */
package com.admin.eyepatch.ui.main.main1;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.main.main5.PingJiaListAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the int argument; Bundle.getInt gives 0 when the argument is missing.
     */
    private int goodsid;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public EvaluateFragment() {
        // Required empty public constructor
    }

    public static EvaluateFragment newInstance(int param1, String param2) {
        EvaluateFragment fragment = new EvaluateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            goodsid = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private View view;
    private RecyclerView recyclerView;
    private PingJiaListAdapter adapter;
    /**
     * Handed to the adapter as its starting list; later pages reach the adapter through setNewData
     * and addData.
     */
    private List<JSONObject> fanKuiList = new ArrayList<>();
    private RefreshLayout refreshLayout;
    /**
     * Zero-based page index shared by both listeners and the reply callback. The callback reads it
     * when the reply arrives to decide between replacing and appending.
     */
    private int mPage = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout. fragment_evaluate, container, false);
        initView();
        return view;
    }

    private void initView(){
        recyclerView = view.findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);//设置布局管理器
        adapter = new PingJiaListAdapter(fanKuiList);
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Starts the first load by way of the refresh listener set just below, so no separate
        // initial request is made.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            mPage = 0;
            commentList(mPage,goodsid);
        });
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // Incremented before the request; after page 0 has loaded, this asks for page 1, and a
            // failure rolls it back to 0.
            mPage +=1;
            commentList(mPage,goodsid);
        });
        refreshLayout.setRefreshHeader(new BezierCircleHeader(getActivity()), ViewGroup.LayoutParams.MATCH_PARENT, 130);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //获取评论列表
    private void  commentList(int page,int id){
        // The body carries the goods id and the zero-based page number.
        JSONObject obj = new JSONObject();
        try {
            obj.put("goodsid",id);
            obj.put("page",page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<JSONObject>post("http://api.example/api/goods/commentList")
                .tag("commentList")
                .execute(new AesStringCallBack(getActivity(),obj) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject object = response.body();
                        JSONArray data = object.optJSONArray("data");
                        // Set on every reply, so the empty layout appears whenever the adapter
                        // ends up with no rows.
                        adapter.setEmptyView(R.layout.empty_view,recyclerView);
                        if (object.optString("code").equals("1")) {
                            List<JSONObject> list = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                list.add(data.optJSONObject(i));
                            }
                            // mPage 0 replaces the list and ends the refresh animation; any other
                            // page appends and ends the load-more animation, passing the
                            // no-more-data flag when fewer than five came back.
                            if (mPage == 0) {
                                adapter.setNewData(list);
                                refreshLayout.finishRefresh(200, true);
                            } else {
                                adapter.addData(list);
                                refreshLayout.finishLoadMore(200, true, list.size() < 5);

                            }

                            // Fewer than five items means the last page. For example, a first page
                            // of 3 reviews shows the no-more-data footer at once, and load-more
                            // stops.
                            if (list.size()<5){
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            // Steps the page back so the next load-more asks for the same page
                            // again, for example 2 back to 1; Math.max keeps a failed first page
                            // at 0. Both animations are finished because the callback does not
                            // track which gesture started the request.
                            mPage = Math.max(0, mPage - 1);
                            refreshLayout.finishRefresh(200, false);
                            refreshLayout.finishLoadMore(200, false, false);
                        }

                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        // Same rollback as a non-success code, so a network or parse error also
                        // leaves the page counter where it was before the failed request.
                        mPage = Math.max(0, mPage - 1);
                        refreshLayout.finishRefresh(200, false);
                        refreshLayout.finishLoadMore(200, false, false);
                    }
                });
    }
}
