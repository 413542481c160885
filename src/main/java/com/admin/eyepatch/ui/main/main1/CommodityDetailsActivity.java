/*
 * Shows a product detail screen. On start it posts the goods id from the launching intent to the
 * detail endpoint. Only after a successful reply does it build the three-page pager, the tab strip
 * and the bottom buttons from the returned JSON, then fetch the cart count. That JSON stays in
 * `data` for the share flow. The cart badge is refreshed on each resume once the views exist, and
 * whenever an "updata_gwc" local broadcast arrives. Bottom-bar clicks go to the listener
 * registered from outside, while clicks reported by the product page can jump to the reviews page.
 */
package com.admin.eyepatch.ui.main.main1;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.view.ScaleTransitionPagerTitleView;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.bulong.rudeness.RudenessScreenHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the product fragment's listener so that fragment can report clicks back here through
 * onViewClick.
 */
public class CommodityDetailsActivity extends BaseActivity implements  CommodityFragment.CommodityFragmentListener{


    private ViewPager mViewPager;
    private JSONObject data;
    private List<Fragment> fragments=new ArrayList<>();
    private PopupWindow pop;
    private IWXAPI api;
    /**
     * Receives every click that reaches onClick, so it must be set before any of the four
     * bottom-bar views can be tapped, because onClick calls it without a null check.
     */
    private ActivityBtnOnClickListener activityBtnOnClickListener;
    public interface ActivityBtnOnClickListener{
        void btnOnClick(View view);
    }

    /**
     * Replaces any earlier listener; only one receiver of bottom-bar clicks exists at a time.
     */
    public void setActivityBtnOnClickListener(ActivityBtnOnClickListener activityBtnOnClickListener){
        this.activityBtnOnClickListener = activityBtnOnClickListener;
    }

    @Override
    public int setContentView() {
        RudenessScreenHelper.resetDensity(this, 750);//750为需要适配的dp值，
        return R.layout.activity_commodity_details2;
    }

    @Override
    public void onCreate() {
        View decorView = getWindow().getDecorView();
        // Drawing behind the status bar and using dark status icons needs API 23, so older devices
        // keep the default status bar. The transparent colour lets the content show through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }
        // Created once per activity and reused by every share request in showShareWx.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // Registered in onCreate and released in onDestroy, so the receiver lives exactly as long
        // as this activity.
        registerBroadcast();//注册广播

    }

    @Override
    public void initView() {
        // The request body carries the intent extra "id", or 0 when the extra is absent.
        JSONObject object = new JSONObject();
        try {
            object.put("goodsid",mIntent.getIntExtra("id",0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback is built with the request object and hands onSuccess the reply already
        // parsed as JSON.
        OkGo.<JSONObject>post("http://api.example/api/Goods/detail")
                .tag("detail")
                .execute(new AesStringCallBack(this,object) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject object1 = response.body();
                        // A code of "1" means success; any other code only toasts the server
                        // message, and the page stays unbuilt because the views are created solely
                        // in initView(data).
                        if (object1.optString("code").equals("1")) {
                            data = object1.optJSONObject("data");
                            // The views exist only from here on, which is why onResume checks
                            // cartnum before refreshing.
                            initView(data);
                            getCart();//查询购物车中商品数量
                        } else {
                            ToastUtil.showMsg(object1.optString("message"));
                        }
                    }
                });
    }

    @Override
    public void initData() {
    }

    private upGwcBroadcastReceiver mReceiver;
    /**
     * Guards the unregister in onDestroy so it runs at most once and only after a successful
     * registration.
     */
    private boolean isRegister;
    /**
     * Any "updata_gwc" local broadcast triggers a fresh cart-count request; the intent's extras
     * are ignored.
     */
    private class upGwcBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            getCart();
        }
    }

    private void registerBroadcast(){
        mReceiver = new upGwcBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updata_gwc");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,intentFilter);
        isRegister = true;
    }

    private TextView cartnum;
    /**
     * Builds every view from the detail JSON. The first two pages get the whole object serialized
     * to a string, because fragment arguments travel in a Bundle; the reviews page needs only the
     * goods id.
     */
    private void initView(JSONObject data){


        cartnum = findViewById(R.id.cartnum);
        ImageView fanhui = findViewById(R.id.fanhui);
        fanhui.setOnClickListener(v -> finish());
        ImageView fenxiang = findViewById(R.id.fenxiang);
        fenxiang.setOnClickListener(v -> {

            showSharePop();
        });

        mViewPager=findViewById(R.id.view_pager);
        final List<String> mTitleDataList = Arrays.asList("商品","详情","评价");

        // The order of additions fixes the page indexes 0, 1 and 2. It must match the title list,
        // and onViewClick relies on index 2 being the reviews page.
        fragments.add(CommodityFragment.newInstance(data.toString(),""));
        fragments.add(DetailsFragment.newInstance(data.toString(),""));
        fragments.add(EvaluateFragment.newInstance(mIntent.getIntExtra("id",0),""));

        // A limit of 3 covers both neighbours of any page, so all three fragments stay alive and
        // switching tabs does not rebuild the web page or the review list.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Taken from the titles, not from the fragments, so both lists must keep the same
                // length.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView scaleTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                scaleTransitionPagerTitleView.setNormalColor(Color.parseColor("#666666"));
                scaleTransitionPagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                scaleTransitionPagerTitleView.setText(mTitleDataList.get(index));
                scaleTransitionPagerTitleView.setTextSize(15);
                // Tapping a title moves the pager, and ViewPagerHelper.bind below moves the
                // indicator when the user swipes, keeping both in step.
                scaleTransitionPagerTitleView.setOnClickListener(v -> {
                    mViewPager.setCurrentItem(index);
                });
                return scaleTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 30dp width set below, whatever the
                // title's text width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 1));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#b04b87"));

                return indicator;

            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        LinearLayout kefu = findViewById(R.id.kefu);
        // These four views call this activity's onClick, which passes the click on to
        // activityBtnOnClickListener.
        kefu.setOnClickListener(this);
        LinearLayout ll_gwc = findViewById(R.id.ll_gwc);
        ll_gwc.setOnClickListener(this);

        StateButton btn_1 = findViewById(R.id.btn_1);
        btn_1.setOnClickListener(this);
        StateButton btn_2 = findViewById(R.id.btn_2);
        btn_2.setOnClickListener(this);

        //预售状态改变按钮
        if (data.optInt("is_presell")==1){
            btn_1.setNormalBackgroundColor(getResources().getColor(R.color.LinGray));
            btn_1.setPressedBackgroundColor(getResources().getColor(R.color.LinGray));
            btn_1.setOnClickListener(v -> {
            });
            btn_2.setText(getString(R.string.li_ji_yu_gou));
        }else {
            btn_2.setText(getString(R.string.li_ji_gou_mai));
        }
    }

    @Override
    public void onClick(View v) {
        activityBtnOnClickListener.btnOnClick(v);
    }


    /**
     * Builds a new popup on each call and dims the window to 0.8 alpha while it is shown; the
     * dismiss listener restores full alpha however the popup closes.
     */
    private void showSharePop(){
        pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(true);

        View child = getLayoutInflater().inflate(R.layout.pop_share, null);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
        pop.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = getWindow().getAttributes();
            lp1.alpha = 1.0f;
            getWindow().setAttributes(lp1);
        });

        LinearLayout btn_1 = child.findViewById(R.id.btn_1);
        // The first option shares to a chat session (false) and the second to the timeline (true);
        // both close the popup right after starting the share.
        btn_1.setOnClickListener(v -> {
            showShareWx(false);
            pop.dismiss();
        });
        LinearLayout btn_2 = child.findViewById(R.id.btn_2);
        btn_2.setOnClickListener(v -> {
            showShareWx(true);
            pop.dismiss();
        });
        StateButton btn_cancel = child.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> pop.dismiss());

        pop.setAnimationStyle(R.style.popwin_anim_style);
        pop.setContentView(child);
        // Being focusable and outside-touchable, the popup closes on a tap outside or on back, and
        // either way the alpha is restored.
        pop.setFocusable(true);
        pop.showAtLocation(child, Gravity.BOTTOM, 0,0);
    }

    /**
     *
     * @param isTimeline 是否分享到朋友圈
     */
    private void showShareWx(boolean isTimeline){
        // Builds a web-page message from the detail's "link", "title" and "desc". The thumbnail is
        // downloaded on a background thread because it is network I/O, and the loading dialog
        // covers that wait.
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = data.optString("link");
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = data.optString("title");
        msg.description = data.optString("desc");
        Dialog dialog = DialogUtil.createLoadingDialog(this, "加载中...", null);
        DialogUtil.showDialog(dialog);
        new Thread() {// 开启线程下载图片
            public void run() {
                Bitmap thumb = Utils.netPicToBmp(data.optString("imgurl"));// 传入图片url
                // The picture is scaled to 120 by 120 pixels with filtering before being encoded
                // as thumbnail bytes.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);// 缩略图
                msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);// 缩略图数据
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = Utils.buildTransaction("webpage");
                req.message = msg;
                // true selects the timeline scene and false a one-to-one chat session.
                req.scene = isTimeline? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                DialogUtil.closeDialog(dialog,CommodityDetailsActivity.this);
                api.sendReq(req);
            }
        }.start();
    }


    //回调接口点击事件
    @Override
    public void onViewClick(View v) {
        // Both the "more reviews" and "view all" ids switch to page 2, the reviews page; any other
        // id is ignored.
        switch (v.getId()){
            case R.id.pingjia_more:
            case R.id.cha_kan_all:
                mViewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // cartnum stays null until the detail reply has built the views, so the first resume sends
        // no cart request. Every later return to this screen refreshes the badge.
        if (cartnum!=null){
            getCart();//查询购物车中商品数量
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any video started by the details page's player, so playback does not outlive
        // the screen.
        Jzvd.releaseAllVideos();
        if (isRegister){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            isRegister = false;
        }
    }

    //查询购物车中商品数量
    private void getCart(){
        // The user id comes from shared preferences under "Userid", or "0" when none is stored.
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid",mSharedPreferences.getString("Userid","0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://api.example/api/goods/cart")
                .tag("cart")
                .execute(new AesStringCallBack(this,obj) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject object1 = response.body();
                        if (object1.optString("code").equals("1")) {

                            // The count is read as a string. "0" hides the badge; any other value
                            // is shown as is, so "3" makes the badge visible with the text 3.
                            String data = object1.optString("data");
                            if (data.equals("0")){
                                cartnum.setVisibility(View.GONE);
                            }else {
                                cartnum.setVisibility(View.VISIBLE);
                                cartnum.setText(data);
                            }

                        } else {
                            ToastUtil.showMsg(object1.optString("message"));
                        }
                    }
                });
    }
}
