/*
 * Shows the detail page of one work, identified by the integer "id" extra, and the paged comments
 * under it. Pull-to-refresh calls zuoPinDetails, which fills a header view with the author, the
 * counters and either images plus an optional video or a fixed banner. It then loads comment page
 * 0 into the same list below that header, and load-more asks for later pages. Signed-in users can
 * post comments from a bottom popup and toggle a like, and the author can open an editor. The
 * toolbar share button sends the work's link through the WX SDK. The field data stays null until
 * the first successful load and gates most of these actions.
 */
package com.admin.eyepatch.ui.main.main2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.login.LoginActivity;
import com.admin.eyepatch.ui.main.PhotoViewActivity;
import com.admin.eyepatch.ui.main.main1.XiangQingAdapter;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZuoPinDetailsActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    /**
     * Work id read from the launching intent; it is 0 when the extra is missing, and every request
     * sends it as "worksid".
     */
    private int id;
    private RecyclerView rv_2;

    private View error_view;
    private View headView;
    private View footerView;
    private XiangQingAdapter adapter1;

    private CircleImageView avatar;
    private TextView username, createtime, viewnum, likenum, commentnum, commentnum2, explain, title_tx, activity_title;
    private ImageView coverimage;
    /**
     * Index of the last comment page requested. Load-more increments it before sending, and the
     * failure paths decrement it so the same page is asked again.
     */
    private int mPage = 0;
    /**
     * Author uid copied from the details response; a new comment sends it as "touid".
     */
    private int touid;
    /**
     * Image entries shown by adapter1 in the header; emptied and refilled on every type-2 details
     * load, so repeated refreshes do not duplicate them.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * Backing list for adapter2, which shows the comments below the header view.
     */
    private List<JSONObject> comments = new ArrayList<>();
    private ZuoPinPingLunAdapter adapter2;
    /**
     * Most recent comment popup; Comment dismisses it after a successful post.
     */
    private PopupWindow pop;
    /**
     * Draft comment text kept between popups, so closing the popup does not lose what was typed;
     * it is cleared after a post succeeds.
     */
    private String popStr = "";
    private ImageView dianzan;
    private IWXAPI api;
    /**
     * Ensures headView is added to adapter2 only once, because every refresh passes through the
     * same success branch.
     */
    private boolean isFirst = true;
    /**
     * Latest "data" object from the details call. It is null until the first success, and onClick
     * and the share icon return early while it is null.
     */
    private JSONObject data;
    /**
     * Agreement text from the details; passed to the type-2 editor as "xie_xi_data".
     */
    private String agreement;

    @Override
    public int setContentView() {
        title = "作品详情";
        return R.layout.activity_zuo_pin_details;
    }

    @Override
    public void onCreate() {
        id = mIntent.getIntExtra("id", 0);
        // Created here but used only by showShareWx to send the share request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Registered here and unregistered in onDestroy, with isRegister preventing a second
        // unregister.
        registerBroadcast();
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        rv_2 = findViewById(R.id.rv2);
        // Inflated with rv_2's parent only for layout params (attach is false). It becomes
        // adapter2's empty view when the first details load fails, and tapping it retries the
        // refresh.
        error_view = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) rv_2.getParent(), false);
        error_view.setOnClickListener(v -> refreshLayout.autoRefresh());
        // The header holding the work's details, the image list and the video player;
        // zuoPinDetails attaches it to adapter2 on its first success.
        headView = getLayoutInflater().inflate(R.layout.layout_zuo_pin_xiang_qing, (ViewGroup) rv_2.getParent(), false);
        footerView = getLayoutInflater().inflate(R.layout.footer_view, (ViewGroup) rv_2.getParent(), false);
        RecyclerView rv_1 = headView.findViewById(R.id.rv1);
        refreshLayout.setRefreshHeader(new BezierCircleHeader(this), ViewGroup.LayoutParams.MATCH_PARENT, 120);
        // Load-more stays off until the first details request finishes; onFinish turns it on, and
        // zuoPinComment turns it off again when a page is short.
        refreshLayout.setEnableLoadMore(false);
        // A refresh resets paging and reloads only the details; the details success itself asks
        // for comment page 0.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 0;
            zuoPinDetails(id);
        });
        // Pre-increment, so after page 0 the first load-more asks for page 1.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> zuoPinComment(id, ++mPage));

        rv_1.setLayoutManager(new LinearLayoutManager(this));
        // The image list sits inside the header of rv_2, so it scrolls with the outer list instead
        // of on its own.
        rv_1.setNestedScrollingEnabled(false);
        rv_1.setFocusable(false);
        rv_1.setAdapter(adapter1 = new XiangQingAdapter(list));

        rv_2.setLayoutManager(new LinearLayoutManager(this));
        rv_2.setNestedScrollingEnabled(false);
        rv_2.setFocusable(true);
        rv_2.setAdapter(adapter2 = new ZuoPinPingLunAdapter(comments));

        // Opens the reply screen for the tapped comment with ids read from its JSON; optInt yields
        // 0 for any key the item lacks.
        adapter2.setOnItemChildClickListener((adapter, view, position) -> {
            JSONObject object = (JSONObject) adapter.getItem(position);
            Intent intent = new Intent();
            intent.setClass(this, HuiFuDetailsActivity.class);
            intent.putExtra("commentid", object.optInt("id"));//评论id
            intent.putExtra("worksid", object.optInt("worksid"));//作品id
            intent.putExtra("fromuid", object.optInt("fromuid"));//评论人id
            intent.putExtra("touid", object.optInt("touid"));
            startActivity(intent);
        });

        avatar = headView.findViewById(R.id.avatar);
        activity_title = headView.findViewById(R.id.activity_title);
        username = headView.findViewById(R.id.username);
        createtime = headView.findViewById(R.id.createtime);
        viewnum = headView.findViewById(R.id.viewnum);
        likenum = headView.findViewById(R.id.likenum);
        commentnum = headView.findViewById(R.id.commentnum);
        commentnum2 = headView.findViewById(R.id.commentnum2);
        title_tx = headView.findViewById(R.id.title);
        coverimage = headView.findViewById(R.id.coverimage);
        explain = headView.findViewById(R.id.explain);
        // dianzan comes from the activity layout, not the header, so it stays in place while the
        // list scrolls.
        dianzan = findViewById(R.id.dianzan);

        // These clicks are handled in onClick; the edit button gets its listener later, in
        // zuoPinDetails, once ownership is known.
        findViewById(R.id.tab_2).setOnClickListener(this);
        findViewById(R.id.tab_3).setOnClickListener(this);
        // Same login gate as tab_2. mIntent is the object the id was read from, so retargeting it
        // to the login screen carries its extras along.
        findViewById(R.id.et).setOnClickListener((view) -> {
            if (mSharedPreferences.getBoolean("IS_LOGIN", false)) {
                showPopWindow();
            } else {
                mIntent.setClass(this, LoginActivity.class);
                startActivity(mIntent);
                ToastUtil.showMsg("请先登录");
            }
        });
    }

    @Override
    public void initData() {
        // Share icon in the toolbar; taps do nothing until the details have loaded, since
        // showShareWx reads data.
        ImageView toolbar_iv = mToolBar.findViewById(R.id.toolbar_iv);
        toolbar_iv.setVisibility(View.VISIBLE);
        toolbar_iv.setImageResource(R.mipmap.ic_fen_xiang);
        toolbar_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) return;
                showSharePop();
            }
        });
        // autoRefresh fires the refresh listener, so the first load goes through the same path as
        // a pull-to-refresh.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored until the first details load succeeds, including the comment tab,
        // which does not itself read data.
        if (data == null) return;
        switch (v.getId()) {
            case R.id.bianji:
                if (data != null) {
                    // The editor is chosen by type: 1 opens ShangChuanZuoPinActivity2, 2 opens
                    // ShangChuanZuoPinActivity with the agreement text, and any other type returns
                    // without starting anything.
                    int type = data.optInt("type");
                    switch (type) {
                        case 1:
                            mIntent.setClass(this, ShangChuanZuoPinActivity2.class);
                            break;
                        case 2:
                            mIntent.putExtra("xie_xi_data", agreement);
                            mIntent.setClass(this, ShangChuanZuoPinActivity.class);
                            break;
                        default:
                            return;
                    }
                    // The editor receives the whole details object as a JSON string, together with
                    // the edit flag.
                    mIntent.putExtra("isEdit", true);
                    mIntent.putExtra("data", data.toString());
                    startActivity(mIntent);
                }
                break;
            case R.id.tab_1:
                showSharePop();
                break;
            case R.id.tab_2:
                if (mSharedPreferences.getBoolean("IS_LOGIN", false)) {
                    showPopWindow();
                } else {
                    mIntent.setClass(this, LoginActivity.class);
                    startActivity(mIntent);
                    ToastUtil.showMsg("请先登录");
                }
                break;
            case R.id.tab_3:
                if (mSharedPreferences.getBoolean("IS_LOGIN", false)) {
                    // The author's uid from the details is sent as the like's "touid".
                    likenum(id, data.optInt("uid"));
                } else {
                    mIntent.setClass(this, LoginActivity.class);
                    startActivity(mIntent);
                    ToastUtil.showMsg("请先登录");
                }
                break;
        }
    }

    private BroadcastReceiver mZuoPinBroadcastReceiver;
    private boolean isRegister;

    private void registerBroadcast() {
        mZuoPinBroadcastReceiver = new ZuoPinBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ZuoPinActivity.ZuoPinUpdata);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mZuoPinBroadcastReceiver, intentFilter);
        isRegister = true;
    }

    //收到作品更新广播后刷新详情
    private class ZuoPinBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the work-update action is handled; it reruns the refresh, so edits made
            // elsewhere show up here.
            if (intent.getAction().equals(ZuoPinActivity.ZuoPinUpdata)) {
                refreshLayout.autoRefresh();
            }
        }
    }

    /**
     * A new popup is built on every call, and any saved draft is restored with the cursor placed
     * at its end.
     */
    public void showPopWindow() {
        pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(true);

        View inflate = getLayoutInflater().inflate(R.layout.pop_ping_lun, null);
        EditText et = inflate.findViewById(R.id.et);
        StateButton btn = inflate.findViewById(R.id.btn);

        if (!popStr.equals("")) {
            et.setText(popStr);
            et.setSelection(popStr.length());
        }
        btn.setOnClickListener(v -> {
            // Counts the characters of the raw text, so "ab" is rejected with a toast and "abc" is
            // posted to the author held in touid.
            if (et.getText().toString().length() >= 3) {
                Comment(id, et.getText().toString(), touid);
            } else {
                ToastUtil.showMsg("不少于3个字");
            }
        });

        // Dims the activity window to 0.6 while the popup is open; the dismiss listener restores
        // full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);

        // Runs on every dismiss, whether by an outside touch or after a successful post, and saves
        // the current text as the draft.
        pop.setOnDismissListener(() -> {
            popStr = et.getText().toString();
            et.setSelection(popStr.length());
            WindowManager.LayoutParams lp1 = getWindow().getAttributes();
            lp1.alpha = 1f;
            getWindow().setAttributes(lp1);

        });

        // 设置popWindow弹出窗体动画效果
        pop.setAnimationStyle(R.style.popwin_anim_style);
        // 设置popWindow的内容
        pop.setContentView(inflate);
        //设置PopupWindow的焦点
        pop.setFocusable(true);
        // 在底部显示PopupWindow
        pop.showAtLocation(inflate, Gravity.BOTTOM, 0, 0);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Posts the user id, "0" when none is stored, and the work id; a code of "1" fills the header
     * and then requests comment page 0.
     */
    private void zuoPinDetails(int id) {
        JSONObject map = new JSONObject();
        try {
            map.put("uid", mSharedPreferences.getString("Userid", "0"));
            map.put("worksid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<JSONObject>post("http://api.app.example/api/activity/worksDetail")
                .tag("worksDetail")
                .execute(new AesStringCallBack(this, map) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // The response can arrive after the activity is gone, so it returns before
                        // touching any views.
                        if (isDestroyed()) return;
                        JSONObject responseJ = response.body();
                        if (responseJ.optString("code").equals("1")) {
                            data = responseJ.optJSONObject("data");
                            int type = data.optInt("type");
                            touid = data.optInt("uid");
                            // The ids are compared as strings; the edit button appears only to the
                            // author and only when status is 1 or 3.
                            if (data.optString("uid").equals(mSharedPreferences.getString("Userid", ""))) {
                                int status = data.optInt("status");
                                if (status == 1 || status == 3) {
                                    TextView bianji = mToolBar.findViewById(R.id.bianji);
                                    bianji.setVisibility(View.VISIBLE);
                                    bianji.setOnClickListener(ZuoPinDetailsActivity.this);
                                }
                            }
                            // Type 2 shows a cover image, an image list and an optional video;
                            // type 1 shows a fixed image with the quoted title. Any other type
                            // shows a toast and closes the page, and its return skips the header
                            // fill and the comment load.
                            if (type == 2) {
                                activity_title.setVisibility(View.GONE);
                                JSONObject coverimage1 = data.optJSONObject("coverimage");
                                Glide.with(ZuoPinDetailsActivity.this)
                                        .load(coverimage1.optString("url"))
                                        .apply(new RequestOptions()
                                                .error(R.drawable.ic_load_image)
                                                .placeholder(R.drawable.ic_load_image))
                                        .into(coverimage);
                                // Opens the photo viewer with the single cover URL at position 0.
                                coverimage.setOnClickListener((v) -> {
                                    Intent intent = new Intent();
                                    ArrayList<String> urls = new ArrayList<>();
                                    urls.add(coverimage1.optString("url"));
                                    intent.setClass(ZuoPinDetailsActivity.this, PhotoViewActivity.class);
                                    intent.putStringArrayListExtra("image", urls);
                                    intent.putExtra("position", 0);
                                    startActivity(intent);
                                });

                                JSONArray array = data.optJSONArray("image");
                                list.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    list.add(array.optJSONObject(i));
                                }
                                // Builds the URL list from the same array at click time, so the
                                // tapped position matches the order of the images in list.
                                adapter1.setOnItemClickListener((adapter, view, position) -> {
                                    try {
                                        Intent intent = new Intent();
                                        ArrayList<String> urls = new ArrayList<>();
                                        for (int i = 0; i < array.length(); i++) {
                                            urls.add(array.getJSONObject(i).optString("url"));
                                        }
                                        intent.setClass(ZuoPinDetailsActivity.this, PhotoViewActivity.class);
                                        intent.putStringArrayListExtra("image", urls);
                                        intent.putExtra("position", position);
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                });
                                JzvdStd jzvdStd = headView.findViewById(R.id.videoplayer);
                                // An empty "movie" string hides the player; otherwise it is set up
                                // with the video thumbnail, center-cropped.
                                if (!data.optString("movie").equals("")) {
                                    JSONObject videoImg = data.optJSONObject("videoimg");
                                    jzvdStd.setVisibility(View.VISIBLE);
                                    jzvdStd.setUp(data.optString("movie"), "", Jzvd.SCREEN_WINDOW_FULLSCREEN);

                                    Glide.with(jzvdStd.getContext())
                                            .load(videoImg.optString("url"))
                                            .apply(new RequestOptions()
                                                    .placeholder(R.drawable.ic_load_image)
                                                    .error(R.drawable.ic_load_image))
                                            .into(jzvdStd.thumbImageView);
                                    jzvdStd.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                } else {
                                    jzvdStd.setVisibility(View.GONE);
                                }
                                adapter1.notifyDataSetChanged();
                            } else if (type == 1) {
                                activity_title.setVisibility(View.VISIBLE);
                                Glide.with(coverimage).load(R.mipmap.bbb).into(coverimage);
                                // Wraps the title in quotes, so "Spring" becomes “ Spring ”.
                                activity_title.setText(String.format("“ %s ”", data.optString("title")));
                                JzvdStd jzvdStd = headView.findViewById(R.id.videoplayer);
                                jzvdStd.setVisibility(View.GONE);
                            } else {
                                ToastUtil.showMsg("无法解析的活动,请到设置更新APP");
                                finish();
                                return;
                            }
                            Glide.with(avatar).load(data.optString("avatar"))
                                    .apply(new RequestOptions()
                                            .error(R.mipmap.ic_launcher)
                                            .placeholder(R.mipmap.ic_launcher))
                                    .into(avatar);

                            username.setText(data.optString("username"));
                            createtime.setText(data.optString("createtime"));
                            viewnum.setText(data.optString("viewnum"));
                            likenum.setText(data.optString("likenum"));
                            commentnum.setText(data.optString("commentnum"));
                            commentnum2.setText(data.optString("commentnum"));
                            title_tx.setText(data.optString("title"));
                            explain.setText(data.optString("explain"));

                            // The like flag picks the icon: 1 shows zan_yes, anything else shows
                            // zan_no.
                            int like = data.optInt("like");//1是赞过，0是没赞
                            dianzan.setImageResource(like == 1 ? R.mipmap.zan_yes : R.mipmap.zan_no);
                            agreement = data.optString("agreement");

                            // The header is added only on the first success, because adding it
                            // again would stack a second copy above the comments.
                            if (isFirst) {
                                adapter2.addHeaderView(headView);
                                isFirst = false;
                            }
                            adapter2.notifyDataSetChanged();
                            // Uses the field id explicitly because the method parameter of the
                            // same name shadows it; both hold the same value here.
                            zuoPinComment(ZuoPinDetailsActivity.this.id, 0);
                        } else {
                            ToastUtil.showMsg(responseJ.optString("message"));
                        }
                    }

                    // The error view replaces the list only when no details were ever loaded, so a
                    // failed later refresh keeps the old content visible.
                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        if (data == null)
                            adapter2.setEmptyView(error_view);
                    }

                    // Stops both animations and enables load-more; the comment request started on
                    // success may switch it off again when it finishes.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        refreshLayout.setEnableLoadMore(true);
                    }
                });
    }


    /**
     * Loads one comment page; a page with fewer than 5 items is treated as the last one. For
     * example, 5 items keep load-more on, while 3 items add the end footer and switch paging off.
     */
    private void zuoPinComment(int id, int page) {
        JSONObject map = new JSONObject();
        try {
            map.put("worksid", id);
            map.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<JSONObject>post("http://api.app.example/api/activity/commentList")
                .tag("commentList")
                .execute(new AesStringCallBack(this, map) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject responseJ = response.body();
                        if (responseJ.optString("code").equals("1")) {
                            JSONArray array = responseJ.optJSONArray("data");
                            List<JSONObject> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.optJSONObject(i));
                            }

                            // Page 0 replaces the comments and scrolls back to the top; any other
                            // page is appended to the existing ones.
                            if (page == 0) {
                                mPage = 0;
                                adapter2.setNewData(list);
                                rv_2.scrollToPosition(0);
                            } else {
                                adapter2.addData(list);
                            }

                            if (list.size() < 5) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }

                            // The footer is removed first so that at most one end-of-list footer
                            // is ever shown.
                            adapter2.removeAllFooterView();
                            if (list.size() < 5) {
                                adapter2.addFooterView(footerView, 0);
                                refreshLayout.setEnableLoadMore(false);
                            } else {
                                refreshLayout.setEnableLoadMore(true);
                            }
                        } else {
                            // A rejected page rolls mPage back so the next load-more asks for it
                            // again: if page 2 fails, mPage drops to 1 and ++mPage sends 2 again.
                            // Page 0 is never decremented.
                            if (mPage != 0) {
                                mPage--;
                            }
                            ToastUtil.showMsg(responseJ.optString("message"));
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        if (mPage != 0) {
                            mPage--;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Posts a comment and, when code is "1" and "data" is non-empty, inserts a local copy at the
     * top instead of reloading the list.
     */
    private void Comment(int id, final String content, int touid) {
        JSONObject map = new JSONObject();
        try {
            map.put("worksid", id);
            map.put("fromuid", mSharedPreferences.getString("Userid", "0"));
            map.put("content", content);
            map.put("touid", touid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<JSONObject>post("http://api.app.example/api/activity/comments")
                .tag("comments")
                .execute(new AesStringCallBack(this, map) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject responseJ = response.body();
                        try {
                            if (responseJ.optString("code").equals("1")) {
                                if (!responseJ.optString("data").equals("")) {
                                    // Dismissing runs the listener, which saves the field's text
                                    // into popStr; clearing it on the next line therefore discards
                                    // the draft that was just posted.
                                    pop.dismiss();
                                    popStr = "";
                                    JSONObject object = new JSONObject();
                                    // The new entry uses the name and avatar stored in
                                    // preferences; "0" is used when either is missing.
                                    String name = mSharedPreferences.getString("Name", "0");
                                    String tou = mSharedPreferences.getString("Tou", "0");
                                    object.put("avatar", tou);
                                    object.put("username", name);
                                    // The same yyyy-MM-dd HH:mm:ss form as createtime, built from
                                    // the device clock.
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                                    String createtimeStr = formatter.format(curDate);

                                    object.put("replynum", "0");
                                    object.put("createtime", createtimeStr);
                                    object.put("content", content);
                                    // Parses the shown count and adds one, so "12" becomes "13";
                                    // only commentnum2 is updated, not commentnum.
                                    int temp = Integer.valueOf(commentnum2.getText().toString()) + 1;
                                    commentnum2.setText(temp + "");
                                    // The comment goes in at data index 0, and scrolling to
                                    // adapter position 1 shows it, because position 0 is the
                                    // header.
                                    adapter2.addData(0, object);
                                    rv_2.scrollToPosition(1);
                                } else {
                                    ToastUtil.showMsg(responseJ.optString("message"));
                                }
                            } else {
                                ToastUtil.showMsg(responseJ.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Toggles the like on the server. A "data" value of 1 means the work is now liked and the
     * shown count goes up by one, so "7" becomes "8"; any other value means it was un-liked and
     * the count goes down by one.
     */
    private void likenum(int id, int touid) {
        JSONObject map = new JSONObject();
        try {
            map.put("worksid", id);
            map.put("fromuid", mSharedPreferences.getString("Userid", "0"));
            map.put("touid", touid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<JSONObject>post("http://api.app.example/api/activity/likenum")
                .tag("likenum")
                .execute(new AesStringCallBack(this, map) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject responseJ = response.body();
                        if (responseJ.optString("code").equals("1")) {
                            int likeState = responseJ.optInt("data");
                            if (likeState == 1) {
                                likenum.setText(String.format("%d", Integer.valueOf(likenum.getText().toString()) + 1));
                                dianzan.setImageResource(R.mipmap.zan_yes);
                            } else {
                                likenum.setText(String.format("%d", Integer.valueOf(likenum.getText().toString()) - 1));
                                dianzan.setImageResource(R.mipmap.zan_no);
                            }
                        } else {
                            ToastUtil.showMsg(responseJ.optString("message"));
                        }
                    }
                });
    }

    /**
     * Uses a local popup rather than the pop field, dims the window to 0.7 and restores it on
     * dismiss.
     */
    private void showSharePop() {
        PopupWindow pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        pop.setOutsideTouchable(true);
        View inflate = getLayoutInflater().inflate(R.layout.pop_share, null);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        pop.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = getWindow().getAttributes();
            lp1.alpha = 1f;
            getWindow().setAttributes(lp1);

        });
        LinearLayout btn_1 = inflate.findViewById(R.id.btn_1);
        LinearLayout btn_2 = inflate.findViewById(R.id.btn_2);
        StateButton btn_cancel = inflate.findViewById(R.id.btn_cancel);
        // btn_1 shares to a chat (isTimeline false) and btn_2 to the timeline; both then close the
        // popup.
        btn_1.setOnClickListener((v) -> {
            showShareWx(false);
            pop.dismiss();
        });

        btn_2.setOnClickListener((v) -> {
            showShareWx(true);
            pop.dismiss();
        });

        btn_cancel.setOnClickListener((v) -> {
            pop.dismiss();
        });

        // 设置popWindow弹出窗体动画效果
        pop.setAnimationStyle(R.style.popwin_anim_style);
        // 设置popWindow的内容
        pop.setContentView(inflate);
        //设置PopupWindow的焦点
        pop.setFocusable(true);
        // 在底部显示PopupWindow
        pop.showAtLocation(inflate, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds a web-page message from the work's link, title and desc, and shows a loading dialog.
     * The thumbnail is prepared on a background thread because it may be downloaded, and the
     * request is sent from that same thread.
     */
    private void showShareWx(boolean isTimeline) {
        final WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = data.optString("link");

        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = data.optString("title");
        msg.description = data.optString("desc");
        final Dialog loadingDialog = DialogUtil.createLoadingDialog(this, "加载中...", null);
        DialogUtil.showDialog(loadingDialog);

        JSONObject imgurl = data.optJSONObject("imgurl");
        new Thread() {
            public void run() {
                // Without an "imgurl" object, the bundled logo is used through setThumbImage;
                // otherwise the downloaded picture is scaled to 120x120 and stored as the
                // message's thumbData bytes.
                if (imgurl == null) {
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                    msg.setThumbImage(thumb);
                } else {
                    Bitmap thumb1 = Utils.netPicToBmp(imgurl.optString("url"));
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb1, 120, 120, true);
                    msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
                }

                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = Utils.buildTransaction("webpage");
                req.message = msg;
                // The flag picks the share target: the timeline when true, a chat session when
                // false.
                req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                // The loading dialog is closed just before the request is handed to the API.
                DialogUtil.closeDialog(loadingDialog, ZuoPinDetailsActivity.this);
                api.sendReq(req);
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player handles the back press itself, and then the
        // activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every video when the page is paused, so playback does not continue in the
        // background.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only while the flag says the receiver is registered, then clears the flag.
        if (isRegister) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mZuoPinBroadcastReceiver);
            isRegister = false;
        }
    }
}
