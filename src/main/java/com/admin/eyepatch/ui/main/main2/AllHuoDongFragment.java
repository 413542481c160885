/*
 * Lists all activities. Each refresh posts the search text and page number. A code "1" response
 * replaces ActivitysJsonArray, which feeds a cycling carousel with a title and dot indicator; the
 * same rows also go to the ActivityAdapter list, whose items open ActivityDetailsActivity. A
 * search starts from the icon or the keyboard's search action when the text is non-empty, and sets
 * isSouSuo. Clearing the field after that refreshes with an empty search, and getData resets
 * isSouSuo whenever the search is empty.
 */
package com.admin.eyepatch.ui.main.main2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.view.ScaleCircleNavigator;
import com.admin.eyepatch.util.ToastUtil;
import com.bulong.rudeness.RudenessScreenHelper;
import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.gigamole.infinitecycleviewpager.OnInfiniteCyclePageTransformListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部活动
 */
public class AllHuoDongFragment extends Fragment implements TextView.OnEditorActionListener {

    private View view;
    private EditText search;
    private HorizontalInfiniteCycleViewPager horizontalViewPager;
    private TextView title;
    private RefreshLayout refreshLayout;
    private ActivityAdapter adapter;
    private String searchStr = "";
    /**
     * Holds the last successful response's array; the carousel adapter, the dot count and the
     * title listener all read it.
     */
    private JSONArray ActivitysJsonArray = new JSONArray();
    /**
     * A 0-based page; 0 means the list is replaced, and higher pages are appended.
     */
    private int mPage = 0;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * True only after a non-empty search was started; it stops an emptied field from triggering a
     * refresh when no search is active.
     */
    private boolean isSouSuo;
    private MagicIndicator magicIndicator;
    private ScaleCircleNavigator scaleCircleNavigator;

    public AllHuoDongFragment() {
    }

    public static AllHuoDongFragment newInstance(String param1, String param2) {
        AllHuoDongFragment fragment = new AllHuoDongFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RudenessScreenHelper.resetDensity(getContext(), 750);

        view = inflater.inflate(R.layout.fragment_activity1, container, false);
        horizontalViewPager = view.findViewById(R.id.hc);
        initView();
        // Must follow initView, which assigns refreshLayout. This triggers the refresh listener,
        // which fetches page 0 with the current searchStr, initially empty.
        refreshLayout.autoRefresh();
        return view;
    }

    private void initView() {
        title = view.findViewById(R.id.title);
        search = view.findViewById(R.id.search);
        ImageView search_icon = view.findViewById(R.id.search_icon);
        search_icon.setOnClickListener(v -> {
            // Empty text is ignored. searchStr is set before autoRefresh so the refresh listener
            // requests the new text.
            if (!search.getText().toString().equals("")) {
                searchStr = search.getText().toString();
                refreshLayout.autoRefresh();
                isSouSuo = true;
            }

        });
        search.setOnEditorActionListener(this);
        search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable et) {
                String s = et.toString();
                // The refresh fires only when the text becomes empty while a search is active;
                // getData then sees an empty search and sets isSouSuo back to false.
                if (s.equals("")) {
                    if (isSouSuo) {
                        searchStr = "";
                        refreshLayout.autoRefresh();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new BezierCircleHeader(getActivity()), ViewGroup.LayoutParams.MATCH_PARENT, 130);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        // A refresh always restarts at page 0, so the response replaces the list instead of
        // appending to it.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 0;
            getData(mPage, searchStr);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The page is advanced before the request; onError undoes this if the load fails.
            mPage++;
            getData(mPage, searchStr);
        });
        List<JSONObject> list2 = new ArrayList<>();
        adapter = new ActivityAdapter(list2);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActivityDetailsActivity.class);
            // The row's "id" is forwarded, or 0 if it is missing, which is also the default
            // ActivityDetailsActivity reads.
            intent.putExtra("id", ((JSONObject) adapter1.getItem(position)).optInt("id"));
            startActivity(intent);
        });
        magicIndicator = view.findViewById(R.id.magic_indicator);
        scaleCircleNavigator = new ScaleCircleNavigator(getActivity());
        // The array is still empty here, so the count starts at 0; each successful response sets
        // it again.
        scaleCircleNavigator.setCircleCount(ActivitysJsonArray.length());
        scaleCircleNavigator.setNormalCircleColor(Color.LTGRAY);
        scaleCircleNavigator.setSelectedCircleColor(Color.WHITE);

        scaleCircleNavigator.setCircleClickListener(new ScaleCircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                horizontalViewPager.setCurrentItem(index);
            }
        });
        magicIndicator.setNavigator(scaleCircleNavigator);

        // Binds the dot indicator to the carousel's page changes, so the selected dot follows the
        // carousel.
        ViewPagerHelper.bind(magicIndicator, horizontalViewPager);

    }

    private void getData(int page, String search) {
        if (search.equals("")) {
            isSouSuo = false;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("search", search);
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest request = OkGo.post("http://eyepatch.example/api/activity/index").tag("activity");
        request.execute(new AesStringCallBack(getActivity(), jsonObject) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                if (getActivity() == null) return;
                JSONObject jsonObject = response.body();
                if (jsonObject.optString("code").equals("1")) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    // A response without a data array ends the callback here, leaving the list and
                    // the keyboard as they were.
                    if (data == null) {
                        return;
                    }
                    ActivitysJsonArray = data;
                    // A new carousel adapter is built for each response rather than updating the
                    // old one.
                    viewPagerAdapter = new ViewPagerAdapter(getActivity(), ActivitysJsonArray);
                    horizontalViewPager.setAdapter(viewPagerAdapter);
                    horizontalViewPager.notifyDataSetChanged();
                    horizontalViewPager.setOnInfiniteCyclePageTransformListener(new OnInfiniteCyclePageTransformListener() {
                        @Override
                        public void onPreTransform(View page, float position) {
                        }
                        @Override
                        public void onPostTransform(View page, float position) {
                            // getRealItem maps the endless cycle position back to an index into
                            // ActivitysJsonArray, so the title matches the centred card.
                            int currentItem = horizontalViewPager.getRealItem();
                            JSONObject activitysObject = ActivitysJsonArray.optJSONObject(currentItem);
                            String title1 = activitysObject.optString("title");
                            title.setText(title1);
                        }
                    });
                    scaleCircleNavigator.setCircleCount(ActivitysJsonArray.length());
                    scaleCircleNavigator.notifyDataSetChanged();
                    List<JSONObject> list = new ArrayList<JSONObject>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject1 = data.optJSONObject(i);
                        list.add(jsonObject1);
                    }
                    // With mPage 0 the list is replaced, otherwise the rows are appended; after
                    // two loads of 5 rows each the list holds 10.
                    if (mPage == 0) adapter.setNewData(list);
                    else adapter.addData(list);
                    // A page with fewer than 5 rows marks the end; for example, 3 rows stops
                    // further load-more.
                    if (list.size() < 5)
                        refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    ToastUtil.showMsg(jsonObject.optString("message"));
                }
                // The keyboard is hidden after a success or a server error code, but not after a
                // network error, which goes to onError instead.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                // Undoes the load-more increment so a retry asks for the same page; for example, a
                // failure at page 2 falls back to 1, and the next load-more requests 2 again.
                if (mPage != 0)
                    mPage--;
                ToastUtil.showMsg("加载失败，请检查网络。");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The same callback serves both refresh and load-more, so both are finished.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the action even for empty text, so the editor handles nothing
        // further.
        if (v.getText().toString().equals("")) {
            return true;
        }
        searchStr = v.getText().toString();
        // Any editor action stores the text, but only the search action starts a refresh and marks
        // a search as active.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshLayout.autoRefresh();
            isSouSuo = true;
        }
        return true;
    }

}
