/*
 * Shows a product list that pages from a server, with a banner carousel as its header.
 * Pull-to-refresh asks for page 0 and replaces the list, while load-more asks for the next page
 * and appends to it. The field mPage holds the page being loaded and is rolled back when a request
 * fails. Every product request, whether it succeeds or fails, ends by fetching the banner entries,
 * which refill the shared imageData list that the carousel adapter shows. The header view is
 * attached to the list adapter once, on the first successful product response.
 */
package com.admin.eyepatch.ui.main.main1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.main.main5.WebViewActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.bulong.rudeness.RudenessScreenHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main1Fragment extends Fragment {

    private ShopFragmentRecyclerAdapter adapter;
    private RecyclerView mRecyclerView;
    private RefreshLayout refreshLayout;
    /**
     * Page number of the latest request; load-more raises it before sending, and the failure paths
     * lower it again so the next load-more retries the same page.
     */
    private int mPage = 0;
    private List<JSONObject> imageData;
    private Main1ViewPagerAdapter viewPagerAdapter;
    private DiscreteScrollView scrollView;
    private TextView scroll_text;
    private View headView;
    /**
     * Guards the header so it is added to the list adapter only once, after the first successful
     * product response.
     */
    private boolean isFirst = true;
    private Activity mActivity;
    /**
     * Product array from the last successful response; it stays null until one arrives, and
     * onError uses that null to decide whether to show the error view.
     */
    private JSONArray data;
    private View view;

    public static Main1Fragment newInstance (){
        Main1Fragment fragment = new Main1Fragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public Main1Fragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in a field because initView and setToolBar find their child views through it, so
        // it must be set before they run.
        view = inflater.inflate(R.layout.fragment_main1,container,false);
        RudenessScreenHelper.resetDensity(getContext(),750);
        initView();
        // Fires the refresh listener set up in initView, which loads page 0, so initView must run
        // first.
        refreshLayout.autoRefresh();
        setToolBar();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private void setToolBar() {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            toolbar.setElevation(0);
            ((AppCompatActivity)mActivity).setSupportActionBar(toolbar);
            TextView bianji = view.findViewById(R.id.bianji);
            bianji.setVisibility(View.GONE);
            TextView titleText = view.findViewById(R.id.titleText);
            titleText.setText("LSLR");
            ((AppCompatActivity)mActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Context context) {
        super.onAttach(context);
        // This overload also sets mActivity and casts the host to FragmentActivity.
        mActivity = (FragmentActivity) context;
    }

    private void initView() {
        mRecyclerView = view.findViewById(R.id.rv);
        // Inflated against the RecyclerView's parent only for layout params, not attached; it is
        // added to the adapter as a header after the first successful load.
        headView = mActivity.getLayoutInflater().inflate(R.layout.shop_fragment_bannr_layout, (ViewGroup) mRecyclerView.getParent(), false);
        imageData = new ArrayList<>();
        viewPagerAdapter = new Main1ViewPagerAdapter(imageData);
        scrollView = headView.findViewById(R.id.picker);
        scroll_text = headView.findViewById(R.id.tv);
        scrollView.setAdapter(viewPagerAdapter);
        // Items away from the centre shrink to 90% size, scaled about their bottom centre.
        scrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.9f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener((RefreshLayout layout) -> {
            // Resetting to 0 makes onSuccess replace the list instead of appending to it.
            mPage = 0;
            getData(0);
        });
        // Pre-increment: after page 0 is shown, load-more sets mPage to 1 and requests page 1.
        refreshLayout.setOnLoadMoreListener((RefreshLayout layout) -> getData(++mPage));
        refreshLayout.setRefreshHeader(new BezierCircleHeader(getActivity()), ViewGroup.LayoutParams.MATCH_PARENT, 130);
        adapter = new ShopFragmentRecyclerAdapter(new ArrayList<>());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        // A missing or non-positive id (optInt gives 0 when absent) shows a toast instead of
        // opening the detail screen.
        adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            JSONObject object = (JSONObject) adapter.getData().get(position);
            if (object.optInt("id") <= 0) {
                ToastUtil.showMsg(getString(R.string.shang_pin_cun_zai_yi_chang));
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, CommodityDetailsActivity.class);
            intent.putExtra("id", (object.optInt("id")));
            startActivity(intent);
        });
    }
    private void getData(int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both this and the banner request share the tag "index", so OkGo can cancel them together
        // by tag.
        OkGo.<JSONObject>post("http://shop.example/api/Goods/index").tag("index").execute(new AesStringCallBack(getActivity(), jsonObject) {

            @Override
            public void onSuccess(Response<JSONObject> response) {

                try {
                    JSONObject body = response.body();
                    // Any code other than the string "1" is a failure: the message is shown and
                    // mPage steps back, but never below 0, so a failed page 2 leaves mPage at 1.
                    if (!body.optString("code").equals("1")) {
                        ToastUtil.showMsg(body.optString("message"));
                        mPage = Math.max(0, mPage - 1);
                        return;
                    }
                    List<JSONObject> list = new ArrayList<>();
                    data = body.optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        list.add(data.getJSONObject(i));
                    }
                    // Reads the field at response time, not the page argument, to choose between
                    // replacing and appending.
                    if (mPage == 0) {
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }
                    if (isFirst) {
                        adapter.addHeaderView(headView);
                        isFirst = false;
                    }
                    // A page with fewer than 5 items counts as the last one; 3 items, for example,
                    // ends load-more with a no-more-data footer.
                    if (list.size() < 5) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                if (mPage != 0) {
                    mPage--;
                }
                // The error view is used only if nothing has loaded yet; an earlier successful
                // list stays on screen.
                if (data == null) {
                    adapter.setEmptyView(R.layout.error_view, mRecyclerView);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                getSlideData();
            }
        });

    }
    private void getSlideData() {
        JSONObject jsonObject = new JSONObject();
        OkGo.<JSONObject>post("http://shop.example/api/slide/index").tag("index").execute(new AesStringCallBack(getActivity(), jsonObject) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject object = response.body();
                if (object.optString("code").equals("1")) {
                    // Refills the same list instance the carousel adapter was built with, so
                    // notifyDataSetChanged shows the new entries.
                    imageData.clear();
                    JSONArray array = object.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        imageData.add(array.optJSONObject(i));
                    }
                    viewPagerAdapter.notifyDataSetChanged();
                    viewPagerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            Intent intent = new Intent();
                            JSONObject jsonObject = array.optJSONObject(position);
                            // Type 0 opens a web page from "url"; type 1 reads "url" as an integer
                            // product id for the detail screen.
                            if (jsonObject.optInt("type") == 0) {
                                intent.setClass(mActivity, WebViewActivity.class);
                                intent.putExtra("webUrl", jsonObject.optString("url"));
                            } else if (jsonObject.optInt("type") == 1) {
                                intent.setClass(mActivity, CommodityDetailsActivity.class);
                                intent.putExtra("id", jsonObject.optInt("url"));
                            }
                            startActivity(intent);
                        }
                    });
                    scrollView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                        @Override
                        public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                            // Shows a one-based position over the count; the third of five entries
                            // reads "3/5".
                            scroll_text.setText(String.format(Locale.getDefault(), "%d/%d", adapterPosition + 1, array.length()));
                        }
                    });
                } else {
                    ToastUtil.showMsg(object.optString("message"));
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                ToastUtil.showMsg(getString(R.string.lian_jie_fu_wu_qi_shi_bai));
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stops any library video playback when the fragment is hidden; onPause does the same when
        // it leaves the foreground.
        if (hidden) {
            Jzvd.releaseAllVideos();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }
}
