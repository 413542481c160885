/*
 * Builds a "my" page: the user's name and avatar come from the "setting" preferences, tappable
 * entries each start another activity, and a msg_num badge shows a count fetched from the
 * resetInfo endpoint. The lifecycle decides the order. onCreate opens the preferences,
 * onCreateView inflates the layout and runs initView, and onResume runs initView and getData
 * again, but only when Globals.updata_grxx and the stored IS_LOGIN flag are both true. The view
 * and mSharedPreferences fields are shared by initView, getData and onClick, so they must be set
 * before any of these run. All taps go through the single onClick, which switches on the view id.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.main.PhotoViewActivity;
import com.admin.eyepatch.ui.main.main2.ZuoPinActivity;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.ToastUtil;
import com.bulong.rudeness.RudenessScreenHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initView and the getData callback look up their widgets through
     * it, so it must be set in onCreateView first.
     */
    private View view;
    /**
     * Opened in onCreate, which the fragment lifecycle runs before onCreateView, so initView can
     * read Name and Tou from it.
     */
    private SharedPreferences mSharedPreferences;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public MyFragment() {
    }

    /**
     * The two strings are stored in the argument bundle under ARG_PARAM1 and ARG_PARAM2 before the
     * fragment is returned.
     */
    public static MyFragment newInstance(String param1, String param2) {
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the inflate so the new views are created after the helper has applied its
        // density setting for this context.
        RudenessScreenHelper.resetDensity(getContext(), 750);
        view = inflater.inflate(R.layout.fragment_my, container, false);
        initView();
        return view;
    }

    private void initView() {
        SmartRefreshLayout smartRefreshLayout = view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off, but over-scroll drag stays on, so the page can be pulled and
        // springs back without refreshing.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableOverScrollDrag(true);
        // The content follows only a fifth of the finger's travel; a 100 px drag moves it about 20
        // px.
        smartRefreshLayout.setDragRate(0.2f);
        NestedScrollView nestedScrollView = view.findViewById(R.id.nsc);
        nestedScrollView.setNestedScrollingEnabled(true);
        view.findViewById(R.id.ll_1).setOnClickListener(this);
        view.findViewById(R.id.ll_1_1).setOnClickListener(this);
        view.findViewById(R.id.ll_1_2).setOnClickListener(this);
        view.findViewById(R.id.ll_1_3).setOnClickListener(this);
        view.findViewById(R.id.ll_1_4).setOnClickListener(this);
        view.findViewById(R.id.ll_1_5).setOnClickListener(this);
        view.findViewById(R.id.ll_2_1).setOnClickListener(this);
        view.findViewById(R.id.ll_2_2).setOnClickListener(this);
        view.findViewById(R.id.ll_2_3).setOnClickListener(this);
        view.findViewById(R.id.ll_2_4).setOnClickListener(this);
        view.findViewById(R.id.ll_2_5).setOnClickListener(this);
        view.findViewById(R.id.ll_3_1).setOnClickListener(this);
        view.findViewById(R.id.ll_3_2).setOnClickListener(this);
        view.findViewById(R.id.ll_3_3).setOnClickListener(this);
        view.findViewById(R.id.ll_3_4).setOnClickListener(this);
        view.findViewById(R.id.ll_0).setOnClickListener(this);
        RelativeLayout msg_layout = view.findViewById(R.id.msg_layout);
        msg_layout.setOnClickListener(this);
        TextView name = view.findViewById(R.id.name);
        // Shows the empty string when no Name is stored.
        name.setText(mSharedPreferences.getString("Name", ""));
        CircleImageView img = view.findViewById(R.id.tou);
        img.setOnClickListener(this);
        // A missing or failed avatar URL shows ic_load_image, and dontAnimate means no transition
        // is played when the image appears.
        Glide.with(img)
                .load(mSharedPreferences.getString("Tou", ""))
                .apply(new RequestOptions()
                        .error(R.drawable.ic_load_image)
                        .dontAnimate()).into(img);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isLogin = mSharedPreferences.getBoolean("IS_LOGIN", false);
        // Both conditions must hold. initView runs again here so that the name and avatar pick up
        // preference changes made while the page was away, and getData then refreshes the badge.
        if (Globals.updata_grxx && isLogin) {
            initView();
            getData();
        }
    }

    /**
     * Posts the stored Userid, or "0" if none is stored, and writes the returned count into the
     * msg_num badge.
     */
    public void getData() {
        JSONObject j = new JSONObject();
        try {
            j.put("uid", mSharedPreferences.getString("Userid", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest<JSONObject> request = OkGo.<JSONObject>post("http://api.example/api/user/resetInfo").tag("resetInfo");
        request.execute(new AesStringCallBack(getActivity(), j) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                // Only code "1" touches the badge; any other code shows the server's message and
                // leaves the badge as it was.
                if (body.optString("code").equals("1")) {
                    JSONObject data = body.optJSONObject("data");
                    String count = data.optString("count");
                    TextView textView = view.findViewById(R.id.msg_num);
                    // A count of "0" hides the badge. A missing count comes back as "", which is
                    // not "0", so the badge is shown with empty text.
                    if (!count.equals("0")) {
                        textView.setText(count);
                        textView.setVisibility(View.VISIBLE);
                    } else textView.setVisibility(View.GONE);
                } else {
                    ToastUtil.showMsg(body.optString("message"));
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // One Intent is created for every tap and is filled by the matching case; an id that
        // matches no case leaves it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_0:
                startActivity(new Intent(getActivity(), GeRenXinXiActivity.class));
                break;
            case R.id.ll_1:
                intent.setClass(getActivity(), MyOrderActivity.class);
                // MyOrderActivity receives flag 100 from ll_1 and flags 0 to 3 from ll_1_1 to
                // ll_1_4.
                intent.putExtra("flag", 100);
                startActivity(intent);
                break;
            case R.id.ll_1_1:
                intent.setClass(getActivity(), MyOrderActivity.class);
                intent.putExtra("flag", 0);
                startActivity(intent);
                break;
            case R.id.ll_1_2:
                intent.setClass(getActivity(), MyOrderActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case R.id.ll_1_3:
                intent.setClass(getActivity(), MyOrderActivity.class);
                intent.putExtra("flag", 2);
                startActivity(intent);
                break;
            case R.id.ll_1_4:
                intent.setClass(getActivity(), MyOrderActivity.class);
                intent.putExtra("flag", 3);
                startActivity(intent);
                break;
            case R.id.ll_1_5:
                intent.setClass(getActivity(), TuiKuanListActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_2_1:
                // The flags are not in the order of the entries: ll_2_1 sends 0, ll_2_2 sends 2
                // and ll_2_3 sends 1.
                intent.putExtra("flag", 0);
                intent.setClass(getActivity(), ZuoPinActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_2_2:
                intent.putExtra("flag", 2);
                intent.setClass(getActivity(), ZuoPinActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_2_3:
                intent.putExtra("flag", 1);
                intent.setClass(getActivity(), ZuoPinActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_2_4:
                intent.setClass(getActivity(), RenZhenActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_2_5:
                intent.setClass(getActivity(), CaoGaoActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_3_1:
                intent.setClass(getActivity(), OrderAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_3_2:
                intent.setClass(getActivity(), FanKuiActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_3_3:
                intent.setClass(getActivity(), BangZhuActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_3_4:
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.tou:
                ArrayList<String> data = new ArrayList<>();
                // The stored avatar URL, or "" if there is none, is sent as a one-item list, with
                // position 0 pointing at that item.
                data.add(mSharedPreferences.getString("Tou", ""));
                intent.setClass(getActivity(), PhotoViewActivity.class);
                intent.putStringArrayListExtra("image",data);
                intent.putExtra("position",0);
                startActivity(intent);
                break;
            case R.id.msg_layout:
                //查看消息列表
                intent.setClass(getActivity(), MsgActivity.class);
                startActivity(intent);
                break;
        }
    }
}
