/*
 * Shows one product's detail page inside its host activity, using the product JSON passed in as
 * the first argument. onCreateView reads that JSON to fill the price block, an image banner and a
 * colour strip built from the main spec group, up to three comments, a web detail page and an
 * optional video. onClick handles both this page's views and the buttons the host reports, and it
 * gates cart, service and buy actions on the stored login flag. The spec popup records one chosen
 * item per spec group in guigeJB and joins the chosen ids into a string. That string is matched
 * against each option's "ids" to find goods_item, which the add-to-cart and settlement requests
 * then send. The host must be attached before onCreateView runs, and createGuiGeJson must run
 * before any selection, because every group starts as "0", meaning not yet chosen.
 */
package com.admin.eyepatch.ui.main.main1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.login.LoginActivity;
import com.admin.eyepatch.ui.main.PhotoViewActivity;
import com.admin.eyepatch.ui.main.main4.GwcActivity;
import com.admin.eyepatch.ui.main.main5.KeFuChatActivity;
import com.admin.eyepatch.ui.main.main5.OrderAddressActivity;
import com.admin.eyepatch.ui.main.main5.PingJiaListAdapter;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.GlideImageLoader;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the page's own views, the popup's quantity buttons and
 * the host's buttons all go through one onClick switch.
 */
public class CommodityFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Product JSON parsed in onCreate, which every view builder and popup reads. It stays null if
     * there were no arguments or if parsing failed.
     */
    private JSONObject data;
    private String mParam2;
    /**
     * Set in onAttach only when the context implements CommodityFragmentListener. onClick calls it
     * before its switch.
     */
    private CommodityFragmentListener mListener;
    private View view;
    /**
     * Host activity, set in onAttach. onCreateView uses it for preferences, the launch intent and
     * to register this fragment's click handler.
     */
    private CommodityDetailsActivity mActivity;
    private MainSelectAdapter adapter0;
    /**
     * Titles of the chosen spec items, in spec order. It is rebuilt on each complete selection,
     * cleared on unselect, and passed to the popup adapter every time the popup is rebuilt.
     */
    private List<String> selectList;
    /**
     * Popup currently on screen. Both popup builders overwrite it, and the add-to-cart and
     * settlement callbacks dismiss whatever it holds.
     */
    private PopupWindow pop;
    /**
     * yugou_time, guige_t and price live on the page. The other views belong to the spec popup and
     * are reassigned each time showPopWindow builds it, so they always point at the latest popup.
     */
    private TextView yugou_time, tv_sku_selling_price, et_num, btn_jian, tv_sku_info, tv_sku_quantity, guige_t, price;
    private StateButton btn_submit;
    /**
     * Chosen item ids joined in spec order with no separator. It is null until every group is
     * chosen and is set back to null on unselect.
     */
    private StringBuilder ids;
    /**
     * goods_item is the option whose "ids" matched, and its goodsid and id are sent to the server.
     * guigeJB maps "key" plus a group id to the chosen item id, or to "0" when that group is
     * unchosen.
     */
    private JSONObject goods_item, guigeJB = new JSONObject();
    private Intent mIntent;
    private Banner banner;
    /**
     * isSelect gates the buy and cart buttons in the popup. is_presell is true only when the
     * product's is_presell equals 1.
     */
    private boolean isSelect = false, is_presell = false;
    private SharedPreferences mSharedPreferences;
    /**
     * Parameter list cached from the first successful fetch, so later taps on the parameter row
     * show it without another request.
     */
    private JSONArray canShudata;

    /**
     * Starts goods_item as an empty object rather than null.
     */
    public CommodityFragment() {
        goods_item = new JSONObject();
    }

    /**
     * param1 is expected to be the product JSON text that onCreate parses into data.
     */
    public static CommodityFragment newInstance(String param1, String param2) {
        CommodityFragment fragment = new CommodityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If parsing fails, the exception is only logged and data stays null.
        if (getArguments() != null) {
            try {
                data = new JSONObject(getArguments().getString(ARG_PARAM1));
                mParam2 = getArguments().getString(ARG_PARAM2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_commodity, container, false);
        // optInt yields 0 for a missing key, so a product without the flag is treated as a
        // regular, non-presale item.
        is_presell = data.optInt("is_presell") == 1;
        mSharedPreferences = mActivity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        mIntent = mActivity.getIntent();
        // Clicks that the host activity reports are routed into this fragment's onClick switch.
        mActivity.setActivityBtnOnClickListener(this::onClick);
        // Seeds guigeJB with "0" for every spec group before the views or popups can read it.
        createGuiGeJson();
        initView();

        return view;

    }

    /**
     * Fills the page in order: price block, banner and strip, comments, web detail and video. The
     * try covers only the price, banner and strip part, so a failure there skips the rest of that
     * part, but comments, web view and video are still set up.
     */
    private void initView() {
        try {
            yugou_time = view.findViewById(R.id.yugou_time);
            guige_t = view.findViewById(R.id.guige_t);
            view.findViewById(R.id.guige).setOnClickListener(this);
            view.findViewById(R.id.can_shu).setOnClickListener(this);
            btn_submit = view.findViewById(R.id.btn_submit);
            ((TextView) view.findViewById(R.id.title1)).setText(data.optString("title"));
            price = view.findViewById(R.id.price);
            ((TextView) view.findViewById(R.id.praiserate)).setText(data.optString("praiserate"));

            TextView tv = view.findViewById(R.id.tv), yu = view.findViewById(R.id.yu), yu_ji_fa_huo = view.findViewById(R.id.yu_ji_fa_huo);
            View yu_gou_lin = view.findViewById(R.id.yu_gou_lin);
            TextView yuanjia = view.findViewById(R.id.yuanjia);
            String yu_gou = getString(R.string.yu_shou_jia);
            // Adds strike-through to the original-price text while keeping anti-aliasing.
            yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // For presale products the label, delivery time, divider and end time are shown, and
            // the price comes from the presell_price object instead of min_price and max_price.
            if (is_presell) {
                JSONObject presell_price = data.optJSONObject("presell_price");
                tv.setText(yu_gou);
                yu.setVisibility(View.VISIBLE);
//            发货时间
                yu_ji_fa_huo.setText(data.optString("presell_send_time"));
                yu_ji_fa_huo.setVisibility(View.VISIBLE);
//            分割线
                yu_gou_lin.setVisibility(View.VISIBLE);
//            截至时间
                yugou_time.setText(String.format(getString(R.string.jie_shu_shi_jian) + " : %s", data.optString("presell_end_time")));
                yugou_time.setVisibility(View.VISIBLE);
                // Equal min and max show one value, otherwise "min-max". For example, min "9.9"
                // and max "19.9" give "9.9-19.9".
                if (presell_price.optString("max").equals(presell_price.optString("min")))
                    price.setText(String.format("%s", presell_price.optString("max")));
                else
                    price.setText(String.format("%s-%s", presell_price.optString("min"), presell_price.optString("max")));
            } else {
//            如果不是预购商品
                tv.setText(getString(R.string.shou_jia));
                yugou_time.setVisibility(View.GONE);
                yu.setVisibility(View.GONE);
                yu_ji_fa_huo.setVisibility(View.GONE);
                yu_gou_lin.setVisibility(View.GONE);
                if (data.optString("max_price").equals(data.optString("min_price")))
                    price.setText(String.format("%s", data.optString("min_price")));
                else
                    price.setText(String.format("%s-%s", data.optString("min_price"), data.optString("max_price")));

            }
            // The original price always gets a ¥ prefix and follows the same single value or range
            // rule, e.g. "¥20-30".
            if (data.optString("max_oldprice").equals(data.optString("min_oldprice")))
                yuanjia.setText(String.format("¥%s", data.optString("max_oldprice")));
            else
                yuanjia.setText(String.format("¥%s-%s", data.optString("min_oldprice"), data.optString("max_oldprice")));

            JSONArray spec = data.optJSONArray("spec");
            List<String> array0 = new ArrayList<>();
            JSONObject spec_d = new JSONObject();
            // Takes the first spec group whose is_main is 1. If none has it, spec_d stays an empty
            // object, the banner gets no images and the strip is hidden.
            for (int i = 0; i < spec.length(); i++) {
                JSONObject d = spec.getJSONObject(i);
                int isMain = d.optInt("is_main");
                if (isMain == 1) {
                    spec_d = d;
                    break;
                }
            }

            List<String> banner_data0 = new ArrayList<>();
            // The banner starts with the image list of the main group's first item.
            JSONArray item = spec_d.length() == 0 ? new JSONArray() : spec_d.optJSONArray("item");
            JSONArray img = item.length() == 0 ? new JSONArray() : item.optJSONObject(0).optJSONArray("img");
            for (int i = 0; i < img.length(); i++) {
                banner_data0.add(img.optString(i));
            }
            setBanner((ArrayList<String>) banner_data0);
            RecyclerView rv0 = view.findViewById(R.id.rv0);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv0.setLayoutManager(layoutManager);
            // One strip entry per item of the main group, in the same order, so a clicked position
            // indexes straight back into item.
            for (int i = 0; i < item.length(); i++) {
                array0.add(item.optJSONObject(i).optString("main_img"));
            }
            // The strip is hidden when there is no main group, but its adapter is still set.
            if (spec_d.length() == 0)
                rv0.setVisibility(View.GONE);
            rv0.setAdapter(adapter0 = new MainSelectAdapter(array0));
            // Tapping a strip entry marks it as selected and replaces the banner's images with
            // that item's img list.
            adapter0.setOnItemClickListener((adapter, view, position) -> {
                adapter0.setSelectedIndex(position);
                JSONArray img1 = item.optJSONObject(position).optJSONArray("img");
                ArrayList<String> data0 = new ArrayList<>();
                for (int i = 0; i < img1.length(); i++) {
                    data0.add(img1.optString(i));
                }
                banner.update(data0);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
//        评价部分
        RecyclerView comment_rv = view.findViewById(R.id.rv1);
        comment_rv.setNestedScrollingEnabled(false);
        comment_rv.setLayoutManager(new LinearLayoutManager(mActivity));
        List<JSONObject> comment_data = new ArrayList<>();
        // The loop stops after index 2, so at most three comments are listed. The header count
        // uses the full array length: 10 comments show three rows and "(10)".
        JSONArray array3 = data.optJSONArray("comment");

        for (int i = 0; i < array3.length(); i++) {
            JSONObject d = array3.optJSONObject(i);
            comment_data.add(d);
            if (i == 2)
                break;
        }
        PingJiaListAdapter commentListAdapter = new PingJiaListAdapter(comment_data);
        // Inflated from the footer layout and used as the adapter's empty view, showing the
        // no-comments hint when the list is empty.
        View header = LayoutInflater.from(mActivity).inflate(R.layout.footer_view, comment_rv, false);
        ((TextView) header.findViewById(R.id.hint)).setText(getString(R.string.shang_pin_mei_you_ping_lun));
        commentListAdapter.setEmptyView(header);
        comment_rv.setAdapter(commentListAdapter);
        ((TextView) view.findViewById(R.id.pingjiaNum)).setText(String.format(getString(R.string.yong_hu_ping_jia) + "(%d)", array3.length()));
        view.findViewById(R.id.cha_kan_all).setOnClickListener(this);
//        商品详情
        WebView webView = view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the remote detail page, and file-URL cross
        // access is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.loadUrl(data.optString("linkdetail"));
        // http and https links load in this same WebView. Returning true for every URL means links
        // with any other scheme are not opened at all.
        webView.setWebViewClient(new WebViewClient() {   // 设置不用系统浏览器打开,直接显示在当前Webview
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = android.net.Uri.parse(url).getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
//        视频
        JzvdStd jzvdStd = view.findViewById(R.id.videoplayer);
        // optString returns an empty value when "movie" is missing, so the player stays hidden for
        // products without a video.
        if (!data.optString("movie").equals("")) {
//        如果有视频 执行以下代码
            jzvdStd.setVisibility(View.VISIBLE);
            // Sets the player up in normal window mode with the product title, then loads the
            // cover image into its thumbnail with a placeholder for loading and errors.
            jzvdStd.setUp(data.optString("movie"), data.optString("title"), Jzvd.SCREEN_WINDOW_NORMAL);
            Glide.with(jzvdStd.getContext()).load(data.optString("movie_thumb")).apply(new RequestOptions().placeholder(R.drawable.ic_load_image).error(R.drawable.ic_load_image)).into(jzvdStd.thumbImageView);
            jzvdStd.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            jzvdStd.setVisibility(View.GONE);
        }
    }

    /**
     * Configures the banner (indicator, Glide loader, images, accordion transition, autoplay every
     * 5000 ms, indicator on the right). start() must be the last call, after all settings are in
     * place.
     */
    private void setBanner(ArrayList<String> data) {
        banner = view.findViewById(R.id.banner);
        //設置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //設置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(data);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Accordion);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(5000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.RIGHT);
        // The lambda captures the list passed here, so the photo viewer gets this list at the
        // tapped position even after a strip tap updates the banner.
        banner.setOnBannerListener(position -> {
            Intent intent1 = new Intent();
            intent1.setClass(mActivity, PhotoViewActivity.class);
            intent1.putStringArrayListExtra("image", data);
            intent1.putExtra("position", position);
            startActivity(intent1);
        });
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }


    /**
     * Every click is forwarded to mListener first, then handled by view id. A fresh Intent is
     * built for each click and used only by the cases that start an activity.
     */
    @Override
    public void onClick(View v) {
        mListener.onViewClick(v);
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.ll_gwc:
                // When IS_LOGIN is missing or false, the user sees a prompt and is sent to
                // LoginActivity instead of the cart. The same gate guards kefu, btn_1 and btn_2.
                if (!mSharedPreferences.getBoolean("IS_LOGIN", false)) {
                    ToastUtil.showMsg(getString(R.string.qing_xian_login));
                    intent.setClass(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
            else

                {
                    intent.setClass(mActivity, GwcActivity.class);
                    startActivity(intent);
                }
            break;

            case R.id.kefu:
                if (!mSharedPreferences.getBoolean("IS_LOGIN", false)) {
                    ToastUtil.showMsg(getString(R.string.qing_xian_login));
                    intent.setClass(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
            else

                {
                    intent.setClass(mActivity, KeFuChatActivity.class);
                    startActivity(intent);
                }
            break;
            // btn_1 opens the spec popup with flag 2, where submit adds to cart. btn_2 uses flag
            // 3, where submit settles, and guige uses flag 1, which only views and picks specs.
            case R.id.btn_1:
                if (!mSharedPreferences.getBoolean("IS_LOGIN", false)) {
                    ToastUtil.showMsg(getString(R.string.qing_xian_login));
                    intent.setClass(mActivity, LoginActivity.class);
                    startActivity(intent);
                }

            else

                {
                    if (data != null) {
                        showPopWindow(data, 2);
                    }
                }
            break;

            case R.id.btn_2:
                if (!mSharedPreferences.getBoolean("IS_LOGIN", false)) {
                    ToastUtil.showMsg(getString(R.string.qing_xian_login));
                    intent.setClass(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
            else

                {
                    if (data != null) {
                        showPopWindow(data, 3);
                    }
                }
            break;

            case R.id.guige:
                if (data != null) {
                    showPopWindow(data, 1);
                }
            break;

            // Quantity plus button from the spec popup. An empty field becomes "1"; otherwise the
            // value goes up by one, so "3" becomes "4".
            case R.id.btn_jia:
                String num1 = et_num.getText().toString();
                if (!num1.equals("")) {
                    int n = Integer.parseInt(num1);
                    et_num.setText(String.valueOf(n + 1));
                } else {
                    et_num.setText("1");
                }
            break;

            case R.id.btn_jian:
                String num = et_num.getText().toString();
                if (!num.equals("")) {
                    int n = Integer.parseInt(num);
                    // The quantity never goes below 1. "2" becomes "1", and a further tap returns
                    // early without changing the text.
                    if (n == 1) {
                        return;
                    }
                    et_num.setText(String.valueOf(n - 1));
                } else {
                    et_num.setText("1");
                }
            break;
            // Uses cached parameters when they exist; otherwise it fetches them, and the fetch
            // callback shows the popup.
            case R.id.can_shu:
                if (data == null) {
                    return;
                }
                if (canShudata != null) {
                    showCanShuPopWindow(canShudata);
                } else {
                    getParamsData();
                }
            break;
        }
    }

    /**
     * Builds a bottom popup listing the parameter rows. The window is dimmed to 0.8 alpha, and the
     * dismiss listener restores 1.0 whether the popup closes by its close icon or by an outside
     * tap.
     */
    private void showCanShuPopWindow(JSONArray array) {
        pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置外部是否可点击
        pop.setOutsideTouchable(true);
        View view0 = getLayoutInflater().inflate(R.layout.pop_chan_pin_can_shu, null);
        RecyclerView recyclerView = view0.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        List<JSONObject> data = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            data.add(array.optJSONObject(i));
        }
        recyclerView.setAdapter(new CanShuPopAdapter(data));


        WindowManager.LayoutParams params2 = mActivity.getWindow().getAttributes();
        params2.alpha = 0.8f;
        mActivity.getWindow().setAttributes(params2);
        pop.setOnDismissListener(() -> {
            WindowManager.LayoutParams params1 = mActivity.getWindow().getAttributes();
            params1.alpha = 1.0f;
            mActivity.getWindow().setAttributes(params1);
        });
        //添加点击事件
        ImageView iv = view0.findViewById(R.id.iv_close);
        iv.setOnClickListener(v -> pop.dismiss());
        //设置出入动画
        pop.setAnimationStyle(R.style.popwin_anim_style);
        //绑定视图
        pop.setContentView(view0);
        //获取焦点
        pop.setFocusable(true);
        pop.showAtLocation(view0, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds the spec popup afresh on each call. flag 1 hides submit and shows no_ll; flags 2 and
     * 3 show submit, which adds to cart or settles. The adapter callbacks update guigeJB, ids,
     * goods_item and isSelect, and refresh both the popup and the page.
     */
    public void showPopWindow(JSONObject data, int flag) {
        List<JSONObject> data0 = new ArrayList<>();
        try {
            JSONArray array = data.optJSONArray("spec");
            for (int i = 0; i < array.length(); i++) {
                JSONObject j = array.getJSONObject(i);
                data0.add(j);
            }
            pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置外部是否可点击
            pop.setOutsideTouchable(true);
            View view = getLayoutInflater().inflate(R.layout.dialog_product_sku, null);
            RecyclerView recyclerView = view.findViewById(R.id.rv);
            tv_sku_selling_price = view.findViewById(R.id.tv_sku_selling_price);
            tv_sku_quantity = view.findViewById(R.id.tv_sku_quantity);
            TextView btn_jia = view.findViewById(R.id.btn_jia);
            btn_jian = view.findViewById(R.id.btn_jian);
            StateButton btn_1 = view.findViewById(R.id.btn_1);
            // For presale products the popup's btn_1 is greyed out and gets no listener, so only
            // buying (btn_2 or submit) can act.
            if (is_presell) {
                btn_1.setTextColor(getResources().getColor(R.color.white));
                btn_1.setNormalBackgroundColor(getResources().getColor(R.color.LinGray));
                btn_1.setPressedBackgroundColor(getResources().getColor(R.color.LinGray));
            } else {
                btn_1.setOnClickListener(v -> {
                    // The quantity is parsed from et_num, which its watcher keeps from staying
                    // empty.
                    if (isSelect && goods_item != null) {
                        addgoods(goods_item.optInt("goodsid"), goods_item.optInt("id"), Integer.parseInt(et_num.getText().toString()));
                    } else {
                        ToastUtil.showMsg(getString(R.string.qing_Xian_xuan_ze_shang_pin));
                    }
                });
            }
            StateButton btn_2 = view.findViewById(R.id.btn_2);

            btn_2.setOnClickListener(v -> {
                if (isSelect) {
                    settlement(goods_item.optInt("goodsid"), goods_item.optInt("id"), Integer.parseInt(et_num.getText().toString()));
                } else {
                    ToastUtil.showMsg(getString(R.string.qing_Xian_xuan_ze_shang_pin));
                }
            });
            btn_submit = view.findViewById(R.id.btn_submit);

            // Submit picks its action by flag: 2 adds to cart, 3 settles. With flag 1 it is hidden
            // anyway.
            btn_submit.setOnClickListener(v -> {
                if (!isSelect) {
                    ToastUtil.showMsg(getString(R.string.qing_Xian_xuan_ze_shang_pin));

                } else {
                    if (flag == 2) {
                        addgoods(goods_item.optInt("goodsid"), goods_item.optInt("id"), Integer.parseInt(et_num.getText().toString()));
                    } else if (flag == 3) {
                        settlement(goods_item.optInt("goodsid"), goods_item.optInt("id"), Integer.parseInt(et_num.getText().toString()));

                    }
                }
            });
            LinearLayout no_ll = view.findViewById(R.id.no_ll);
            if (flag == 1) {
                btn_submit.setVisibility(View.GONE);
                no_ll.setVisibility(View.VISIBLE);
            } else {
                btn_submit.setVisibility(View.VISIBLE);
                no_ll.setVisibility(View.GONE);
            }
            // et_num is assigned before the watcher is attached and before the quantity buttons,
            // which read it through onClick, can be tapped.
            et_num = view.findViewById(R.id.et_num);
            et_num.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String a = s.toString();
                    if (!a.equals("")) {
                        // A quantity of 1 or less disables the minus button; anything higher
                        // enables it.
                        if (Integer.parseInt(a) <= 1) {
                            btn_jian.setEnabled(false);
                        } else {
                            btn_jian.setEnabled(true);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field writes "1" back. That fires the watcher again, which then
                    // disables minus.
                    if (s.toString().equals("")) {
                        et_num.setText("1");
                    }
                }
            });
            // The popup's plus and minus buttons use this fragment's onClick, where btn_jia and
            // btn_jian are handled.
            btn_jia.setOnClickListener(this);
            btn_jian.setOnClickListener(this);
            tv_sku_info = view.findViewById(R.id.tv_sku_info);
            ImageView tu = view.findViewById(R.id.tu);
            TextView tv = view.findViewById(R.id.tv);
//            点击设置图片点击事件
            JSONArray array1 = data.optJSONArray("option");
            // A non-null ids means a full selection survives from an earlier popup. The matching
            // option's main image, price, title and stock are shown again.
            if (ids != null) {
                JSONArray array2 = new JSONArray();
                for (int i = 0; i < array1.length(); i++) {
                    JSONObject d = array1.optJSONObject(i);
                    if (d.optString("ids").equals((ids.toString()))) {
                        array2 = d.optJSONArray("img");
                        Glide.with(mActivity).load(d.optString("main_img")).apply(new RequestOptions().error(R.drawable.ic_load_image).placeholder(R.drawable.ic_load_image)).into(tu);
                        break;
                    }
                }
                // If no option's "ids" matches, array2 stays empty and the counter reads "1/0".
                tv.setText("1/" + array2.length());
                // The lambda looks the option up again at tap time, using whatever ids holds then.
                tu.setOnClickListener(v -> {
                    JSONArray array3 = new JSONArray();
                    for (int i = 0; i < array1.length(); i++) {
                        JSONObject d = array1.optJSONObject(i);
                        if (d.optString("ids").equals((ids.toString()))) {
                            array3 = d.optJSONArray("img");
                            break;
                        }
                    }
                    ArrayList<String> data1 = new ArrayList<>();
                    for (int i = 0; i < array3.length(); i++)
                        data1.add(array3.optString(i));
                    Intent intent = new Intent();
                    intent.setClass(mActivity, PhotoViewActivity.class);
                    intent.putStringArrayListExtra("image", data1);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                });
//                如果之前选择过规格则进行展示
                for (int i = 0; i < array1.length(); i++) {
                    JSONObject d = array1.optJSONObject(i);
                    if (ids.toString().equals(d.optString("ids"))) {
                        if (is_presell)
                            tv_sku_selling_price.setText(String.format("%s", d.optString("presellprice")));
                        else
                            tv_sku_selling_price.setText(String.format("%s", d.optString("marketprice")));

                        tv_sku_info.setText(String.format("%s:%s", getString(R.string.yi_xuanze), d.optString("title")));
                        tv_sku_quantity.setText(String.format(getString(R.string.ku_cun) + ":%s", d.optString("stock")));

                        break;
                    }
                }
            } else {
                // With no full selection, the first option's main image is shown as a single
                // image, along with the product-level price range and total stock.
                tv.setText("1/1");
                JSONObject d = array1.optJSONObject(0);
//                点击图片弹出
                Glide.with(mActivity).load(d.optString("main_img")).apply(new RequestOptions().error(R.drawable.ic_load_image).placeholder(R.drawable.ic_load_image)).into(tu);
                tu.setOnClickListener(v -> {
                    ArrayList<String> data1 = new ArrayList<>();
                    data1.add(d.optString("main_img"));
                    Intent intent = new Intent();
                    intent.setClass(mActivity, PhotoViewActivity.class);
                    intent.putStringArrayListExtra("image", data1);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                });
//                没有选择过 展示最大值最小值
                if (is_presell) {
                    JSONObject presell_price = data.optJSONObject("presell_price");
                    if (presell_price.optString("max").equals(presell_price.optString("min")))
                        tv_sku_selling_price.setText(String.format("%s", presell_price.optString("max")));
                    else
                        tv_sku_selling_price.setText(String.format("%s-%s", presell_price.optString("min"), presell_price.optString("max")));

                } else {
                    if (data.optString("max_price").equals(data.optString("min_price")))
                        tv_sku_selling_price.setText(String.format("%s", data.optString("max_price")));
                    else
                        tv_sku_selling_price.setText(String.format("%s-%s", data.optString("min_price"), data.optString("max_price")));
                }
                tv_sku_quantity.setText(String.format(getString(R.string.ku_cun) + ":%s", data.optString("stock")));
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            // The adapter gets the spec groups and the previously chosen titles. Its onSelect and
            // unSelect callbacks below are the only places selection state changes.
            recyclerView.setAdapter(new PopRecyclerviewAdapter(data0, selectList, mActivity, new PopRecyclerviewAdapter.flowLayoutOnSelectListener() {
                @Override
                public void onSelect(JSONObject data1, int selectPosition) {
                    try {
                        JSONArray array2 = data1.optJSONArray("item");
                        JSONObject d = array2.optJSONObject(selectPosition);
                        // For example, choosing item 12 in group 5 stores "key5" → 12.
                        guigeJB.put("key" + data1.optString("id"), d.optInt("id"));
                        JSONArray array3 = data.optJSONArray("spec");
                        // guigeJB holds one key per spec group (as long as group ids are
                        // distinct), so its length is used as the spec count here and in the loops
                        // below.
                        for (int i = 0; i < guigeJB.length(); i++) {
                            JSONObject d3 = array3.optJSONObject(i);
                            if (guigeJB.optString("key" + d3.optString("id")).equals("0")) {
                                tv_sku_info.setText(String.format("%s%s", getString(R.string.qing_xuan_ze), d3.optString("title")));
                                return;
                            }
                        }

                        // With groups 5 and 7 set to items 12 and 30, ids becomes "1230". It is
                        // compared verbatim with each option's "ids".
                        ids = new StringBuilder();
//                      遍历JOSN对象选择的商品id
                        for (int i = 0; i < guigeJB.length(); i++) {
                            JSONObject d1 = array3.optJSONObject(i);
                            String id = guigeJB.optString("key" + d1.optString("id"));
                            ids.append(id);
                        }
                        StringBuilder data_title = new StringBuilder();
                        // selectList is replaced, not appended to, so it only ever holds the
                        // current full selection.
                        selectList = new ArrayList<>();
//                        遍历JOSN对象选择的商品的title
                        for (int i = 0; i < guigeJB.length(); i++) {
                            JSONObject group = array3.getJSONObject(i);
                            String id = guigeJB.optString("key" + group.optString("id"));
                            JSONArray array6 = group.optJSONArray("item");
                            for (int h = 0; h < array6.length(); h++) {
                                JSONObject d5 = array6.optJSONObject(h);
                                if (d5.optString("id").equals(id)) {
                                    data_title.append(" \"").append(d5.optString("title")).append("\"");
                                    selectList.add(d5.optString("title"));
                                }
                            }
                        }
//                        把用户选择的规格 展示
                        tv_sku_info.setText(String.format(getString(R.string.yi_xuanze) + ":%s", data_title.toString()));
                        guige_t.setText(String.format(getString(R.string.yi_xuanze) + ":%s", data_title.toString()));
                        JSONArray options = data.optJSONArray("option");
//                      显示选择的规格价格
                        for (int i = 0; i < options.length(); i++) {
                            JSONObject d2 = options.optJSONObject(i);
                            if (ids.toString().equals(d2.optString("ids"))) {
//                            当用户选择完规格的时候进行赋值
                                goods_item = d2;
                                if (is_presell) {
                                    tv_sku_selling_price.setText(String.format("%s", d2.optString("presellprice")));
                                } else
                                    tv_sku_selling_price.setText(String.format("%s", d2.optString("marketprice")));
                                tv_sku_info.setText(String.format("%s%s", getString(R.string.yi_xuanze), d2.optString("title")));
                                tv_sku_quantity.setText(String.format(getString(R.string.ku_cun) + ":%s", d2.optString("stock")));
                                break;
                            }
                        }
                        JSONArray img2 = new JSONArray();
//                点击图片弹出
                        for (int i = 0; i < options.length(); i++) {
                            JSONObject d2 = options.optJSONObject(i);
                            if (d2.optString("ids").equals(ids.toString())) {
                                img2 = d2.optJSONArray("img");
                                Glide.with(mActivity).load(d2.optString("main_img")).apply(new RequestOptions().error(R.drawable.ic_load_image).placeholder(R.drawable.ic_load_image)).into(tu);
                                break;
                            }
                        }
                        tv.setText("1/" + img2.length());
                        JSONArray finalImg = img2;
                        tu.setOnClickListener(v -> {
                            ArrayList<String> images = new ArrayList<>();
                            for (int i = 0; i < finalImg.length(); i++)
                                images.add(finalImg.optString(i));
                            Intent intent = new Intent();
                            intent.setClass(mActivity, PhotoViewActivity.class);
                            intent.putStringArrayListExtra("image", images);
                            intent.putExtra("position", 0);
                            startActivity(intent);
                        });
                        // isSelect follows whether goods_item is non-null after matching.
                        isSelect = goods_item != null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void unSelect(JSONObject data1, int selectPosition) {
                    try {
                        goods_item = null;
                        ids = null;
                        isSelect = false;
                        if (selectList != null)
                            selectList.clear();
                        guigeJB.put("key" + data1.optString("id"), "0");
                        guige_t.setText("");
                        if (is_presell) {
                            JSONObject presell_price = data.optJSONObject("presell_price");
                            // For presale products the page's end-time line is shown again; for
                            // others it is hidden.
                            yugou_time.setVisibility(View.VISIBLE);
                            yugou_time.setText(String.format(getString(R.string.jie_shu_shi_jian) + ":  %s", data.optString("presell_end_time")));
                            if (presell_price.optString("max").equals(presell_price.optString("min"))) {
                                price.setText(String.format("%s", presell_price.optString("max")));
                                tv_sku_selling_price.setText(String.format("%s", presell_price.optString("max")));
                            } else {
                                price.setText(String.format("%s-%s", presell_price.optString("min"), presell_price.optString("max")));
                                tv_sku_selling_price.setText(String.format("%s-%s", presell_price.optString("min"), presell_price.optString("max")));
                            }
                        } else {
                            yugou_time.setVisibility(View.GONE);
                            if (data.optString("max_price").equals(data.optString("min_price"))) {
                                price.setText(String.format("%s", data.optString("max_price")));
                                tv_sku_selling_price.setText(String.format("%s", data.optString("max_price")));
                            } else {
                                price.setText(String.format("%s-%s", data.optString("min_price"), data.optString("max_price")));
                                tv_sku_selling_price.setText(String.format("%s-%s", data.optString("min_price"), data.optString("max_price")));
                            }
                        }
                        tv_sku_quantity.setText(String.format(getString(R.string.ku_cun) + ":%s", data.optString("stock")));
                        JSONArray array3 = data.optJSONArray("spec");
                        for (int i = 0; i < guigeJB.length(); i++) {
                            JSONObject d3 = array3.optJSONObject(i);
                            if (guigeJB.optString("key" + d3.optString("id")).equals("0")) {
                                tv_sku_info.setText(String.format(getString(R.string.qing_xuan_ze) + "%s", d3.optString("title")));
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }));
            ImageButton imageButton = view.findViewById(R.id.ib_sku_close);
            imageButton.setOnClickListener(v -> pop.dismiss());
            WindowManager.LayoutParams params2 = mActivity.getWindow().getAttributes();
            params2.alpha = 0.7f;
            mActivity.getWindow().setAttributes(params2);
            pop.setOnDismissListener(() -> {
                WindowManager.LayoutParams params1 = mActivity.getWindow().getAttributes();
                params1.alpha = 1.0f;
                mActivity.getWindow().setAttributes(params1);
            });
            //设置出入动画
            pop.setAnimationStyle(R.style.popwin_anim_style);
            //绑定视图
            pop.setContentView(view);
            //获取焦点
            pop.setFocusable(true);

            pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts uid (from the stored Userid, "0" if absent), goodsid, optionid and total.
     * AesStringCallBack receives this JSON along with the host.
     */
    private void addgoods(int goodsid, int optionid, int total) {
        final JSONObject encryptionJson = new JSONObject();
        try {
            encryptionJson.put("uid", mSharedPreferences.getString("Userid", "0"));
            encryptionJson.put("goodsid", goodsid);
            encryptionJson.put("optionid", optionid);
            encryptionJson.put("total", total);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/Goods/addgoods").tag("addgoods").execute(new AesStringCallBack(mActivity, encryptionJson) {

            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                String code = body.optString("code");
                // On code "1" the popup closes, Globals.updata_gwc is set, and an "updata_gwc"
                // local broadcast lets cart screens refresh. Any other code only shows the server
                // message.
                if (code.equals("1")) {
                    ToastUtil.showMsg(body.optString("message"));
                    pop.dismiss();
                    Globals.updata_gwc = true;
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity.getApplicationContext());
                    Intent broadcastIntent = new Intent("updata_gwc");
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    ToastUtil.showMsg(body.optString("message"));
                }
            }

        });
    }

    /**
     * Posts the same fields as addgoods plus type 1, to start checkout for one option and
     * quantity.
     */
    private void settlement(int goodsid, int optionid, int total) {
        final JSONObject encryptionJson = new JSONObject();
        try {
            encryptionJson.put("uid", mSharedPreferences.getString("Userid", "0"));
            encryptionJson.put("type", 1);
            encryptionJson.put("goodsid", goodsid);
            encryptionJson.put("optionid", optionid);
            encryptionJson.put("total", total);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/order/settlement").tag("settlement").execute(new AesStringCallBack(mActivity, encryptionJson) {

            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                String code = body.optString("code");
                if (code.equals("1")) {
                    JSONObject data = body.optJSONObject("data");
                    Intent intent = new Intent();

                    // An empty address object sends the user to OrderAddressActivity and leaves
                    // the popup open. Otherwise the popup closes and the order data goes to
                    // QueRenDingDanActivity as JSON text, with flag 1.
                    if (data.optJSONObject("address").length() == 0) {
                        ToastUtil.showMsg(getString(R.string.qing_xian_she_zhi_shou_huo_di_zhi));
                        intent.setClass(mActivity, OrderAddressActivity.class);
                        startActivity(intent);
                    } else {
                        pop.dismiss();
                        intent.putExtra("data", body.optJSONObject("data").toString());
                        intent.putExtra("flag", 1);
                        intent.setClass(mActivity, QueRenDingDanActivity.class);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showMsg(body.optString("message"));
                }
            }

        });
    }

    /**
     * Sends the product id, taken from the host intent's "id" extra with 0 as default, both in the
     * JSON handed to the callback and as a form parameter. On success the list is cached in
     * canShudata and shown.
     */
    private void getParamsData() {
        final JSONObject encryptionJson = new JSONObject();
        try {
            encryptionJson.put("goodsid", mIntent.getIntExtra("id", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/goods/parameters").tag("parameters")
                .params("goodsid", mIntent.getIntExtra("id", 0)).execute(new AesStringCallBack(mActivity, encryptionJson) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        String code = body.optString("code");
                        if (code.equals("1")) {
                            JSONArray array = body.optJSONArray("data");
                            canShudata = array;
                            showCanShuPopWindow(array);
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }

                });
    }

    /**
     * Gives every spec group a "key" plus group id entry of "0". Groups that share an id collapse
     * into one entry.
     */
    private void createGuiGeJson() {
        if (data != null) {
            JSONArray array = data.optJSONArray("spec");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject group = array.optJSONObject(i);
                    guigeJB.put("key" + group.optString("id"), "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Resumes the video when the fragment becomes visible to the user and pauses it when it is
     * hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Jzvd.goOnPlayOnResume();
        } else {
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a CommodityDetailsActivity; any other activity makes this cast throw.
        mActivity = (CommodityDetailsActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A FragmentActivity host is cast to CommodityDetailsActivity. The listener is taken only
        // if the host implements the interface.
        if (context instanceof FragmentActivity) {
            mActivity = (CommodityDetailsActivity) context;
        }
        if (context instanceof CommodityFragmentListener) {
            mListener = (CommodityFragmentListener) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener and releases every video player when the fragment leaves its host.
        mListener = null;
        //销毁视频
        Jzvd.releaseAllVideos();
    }


    /**
     * Implemented by the host to be told about every click this fragment handles, before the
     * fragment acts on it.
     */
    public interface CommodityFragmentListener {
        void onViewClick(View v);
    }

}
