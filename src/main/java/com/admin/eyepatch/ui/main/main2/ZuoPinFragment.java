/*
 * Lists the works of one activity, identified by the actid argument, and pages them from the works
 * endpoint into a ZuoPinListAdapter2. newInstance stores actid in the arguments, onCreate reads it
 * back, and onCreateView builds the views and starts the first refresh after a 3000 ms delay.
 * Refresh and load-more share mPage just as in the activity list: page 0 replaces rows, later
 * pages append, and a short page ends paging.
 */
package com.admin.eyepatch.ui.main.main2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.util.ToastUtil;
import com.bulong.rudeness.RudenessScreenHelper;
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
 * 作品
 */
public class ZuoPinFragment extends Fragment {

    private View view;
    /**
     * The last page asked for; 0 marks a full reload.
     */
    private  int mPage = 0;
    private  int actid;
    private RecyclerView recyclerView;
    private RefreshLayout rf;
    private ZuoPinListAdapter2 adapter;

    /**
     * Fragments are re-created through this constructor, which is why actid is passed through the
     * arguments bundle rather than a constructor parameter.
     */
    public ZuoPinFragment() {
        // Required empty public constructor
    }

    /**
     * 获得实例
     */
    public static ZuoPinFragment newInstance(int actid) {
        ZuoPinFragment fragment = new ZuoPinFragment();
        Bundle args = new Bundle();
        args.putInt("actid", actid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, actid stays 0 and that is what gets sent.
        if (getArguments() != null) {
            actid = getArguments().getInt("actid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resets screen density to a 750-unit design width before inflating, so layout sizes
        // follow that width.
        RudenessScreenHelper.resetDensity(getContext(), 750);//标准设备宽
        view = inflater.inflate(R.layout.fragment_zuo_pin, container, false);
        initView();

        // The first load starts only after 3000 ms, and until then the list is blank.
        Handler handler=new Handler();
        handler.postDelayed(()-> {
            rf.autoRefresh();
        },3000);

        return view;
    }


    private void initView(){
        recyclerView = view.findViewById(R.id.rv);

        rf = view.findViewById(R.id.rf);
        rf.setRefreshHeader(new BezierCircleHeader(getActivity()), ViewGroup.LayoutParams
                .MATCH_PARENT, 130);
        // Lets the list scroll to show newly loaded rows when load-more finishes.
        rf.setEnableScrollContentWhenLoaded(true);

        rf.setOnRefreshListener(refreshlayout -> {
            // With mPage at 0, onSuccess takes the replace branch.
            mPage=0;
            getData(0);
        });

        rf.setOnLoadMoreListener(refreshlayout -> {
            // Increments the page before the request. onError, or a non-success answer, reverses
            // the increment.
            getData(++mPage);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ZuoPinListAdapter2(new ArrayList<>());
        // Each tap opens the details screen with that row's "id", and 0 is sent if the row has
        // none.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent=new Intent();
            JSONObject jsonObject= this.adapter.getData().get(position);
            intent.setClass(getActivity(), ZuoPinDetailsActivity.class);
            intent.putExtra("id",jsonObject.optInt("id"));
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);


    }

    /**
     * 获得数据
     */
    private void getData(int page){
        JSONObject data = new JSONObject();
        try {
            data.put("actid", actid);
            data.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest<JSONObject> post = OkGo.post("http://api.eyepatch.example/api/activity/works");
        // Tagged "works" so these requests can be cancelled as a group through OkGo.
        post.tag("works");
        post.execute(new AesStringCallBack (getActivity(), data) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject jsonObject= response.body();
                if (jsonObject.optString("code").equals("1")){
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // A success without a data array leaves both the rows and mPage unchanged.
                    if (jsonArray==null) return;
                    List<JSONObject>list=new ArrayList<>();
                    for (int i=0;i<jsonArray.length();i++){
                        list.add(jsonArray.optJSONObject(i));
                    }
                    // Example: load-more moved mPage from 0 to 1, so the returned rows are
                    // appended to page 0.
                    if (mPage==0){
                        adapter.setNewData(list);
                    }else {
                        adapter.addData(list);
                    }
                    // Fewer than 5 rows counts as the last page, and further load-more stops.
                    if (list.size()<5){
                        rf.finishLoadMoreWithNoMoreData();
                    }
                    // Shown only while the adapter has no rows.
                    adapter.setEmptyView(R.layout.empty_view,recyclerView);
                }else {
                    if (mPage!=0){
                        mPage--;
                    }
                    ToastUtil.showMsg(jsonObject.optString("message"));
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                // Returns mPage to the last page that loaded, so the next load-more retries the
                // failed page.
                if (mPage!=0){
                    mPage--;
                }
                adapter.setEmptyView(R.layout.error_view,recyclerView);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends whichever animation is running after success or failure.
                rf.finishRefresh();
                rf.finishLoadMore();
            }
        });



    }


}
