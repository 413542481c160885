/*
 * Shows one feedback thread as a chat. onCreate reads feedbackid, initData loads the thread
 * through feedbackdetail, and the send button posts a reply through feedbackuserReply, which
 * reloads the thread on success. Each reply becomes a FanKui item whose type picks a left or right
 * bubble in the adapter. The pid field is set while loading replies, and a reply can only be sent
 * once it is nonzero.
 */
package com.admin.eyepatch.ui.main.main5;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanKuiXiangQingActivity extends BaseActivity {
    private EditText et;
    private RecyclerView recyclerView;
    private FanKuiXiangQingAdapter adapter;
    /**
     * The adapter shares this same list, and every load rebuilds it.
     */
    private List<FanKui> huifulist = new ArrayList<>();
    private LinearLayout ll_huifu;
    private TextView textView;
    //大回复id
    private int pid;
    /**
     * The id of the thread shown. It is 0 when the extra is missing.
     */
    private int feedbackid;

    @Override
    public int setContentView() {
        title = getString(R.string.fan_kui_ji_lu);
        return R.layout.activity_fan_kui_xiang_qing;
    }

    @Override
    public void onCreate() {
        feedbackid = getIntent().getIntExtra("feedbackid", 0);
    }

    @Override
    public void initView() {
        et = findViewById(R.id.et);
        recyclerView = findViewById(R.id.rv);
        ll_huifu = findViewById(R.id.ll_huifu);
        textView = findViewById(R.id.title);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FanKuiXiangQingAdapter(huifulist);
        adapter.setEmptyView(R.layout.empty_view, recyclerView);
        recyclerView.setAdapter(adapter);
        StateButton btn = findViewById(R.id.btn);
        btn.setOnClickListener(view -> {
            if (et.getText().toString().equals("")) {
                ToastUtil.showMsg(getString(R.string.qing_shu_ru_nei_rong));
                return;
            }
            // With no pid, because no reply has loaded yet or the thread has none, the click does
            // nothing and shows no message.
            if (pid == 0) {
                return;
            }
            feedbackuserReply(pid, et.getText().toString());
        });

    }

    @Override
    public void initData() {
        feedbackdetail(feedbackid);
    }

    /**
     * The id is sent twice: in the JSON given to AesStringCallBack and as a form parameter.
     */
    private void feedbackdetail(int feedbackid) {
        JSONObject object = new JSONObject();
        try {
            object.put("feedbackid", feedbackid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://app-server.example/api/feedback/detail")
                .tag("detail")
                .params("feedbackid", feedbackid)
                .execute(new AesStringCallBack(this, object) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // The list is cleared before the code is checked, so every successful load
                        // rebuilds the thread rather than appending to it.
                        huifulist.clear();
                        JSONObject body = response.body();
                        JSONObject data = body.optJSONObject("data");
                        JSONArray reply = data != null ? data.optJSONArray("reply") : null;
                        if (body.optString("code").equals("1")) {
                            textView.setText(data.optString("content"));
                            for (int i = 0; i < reply.length(); i++) {
                                JSONObject optJSONObject = reply.optJSONObject(i);
                                String title = optJSONObject.optString("content");
                                String time = optJSONObject.optString("sendtime");
                                String tou = optJSONObject.optString("avatar");
                                String username = optJSONObject.optString("username");
                                // The type is 1 when the reply's username equals the stored Name,
                                // otherwise 0. Because Name defaults to "", a reply with an empty
                                // username also counts as 1 when no Name is stored.
                                FanKui kui = new FanKui(title, time, tou, username.equals(mSharedPreferences.getString("Name", "")) ? 1 : 0);
                                huifulist.add(kui);
                                // pid ends as the id of the last reply in the array, and that
                                // value is sent with the next user reply. An empty array leaves
                                // the previous pid unchanged.
                                pid = optJSONObject.optInt("id");
                            }
                            // The reply box is shown only when there is a pid to reply to.
                            if (pid != 0) {
                                ll_huifu.setVisibility(View.VISIBLE);
                            } else {
                                ll_huifu.setVisibility(View.GONE);
                            }
                            adapter.setNewData(huifulist);
                            // Scrolls to the last reply, which is the newest by array order.
                            recyclerView.scrollToPosition(huifulist.size() - 1);
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });

    }

    /**
     * Posts the stored uid, the target pid and the text. This activity's onClick is empty, so this
     * method runs only from the button lambda.
     */
    private void feedbackuserReply(int pid, String content) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", mSharedPreferences.getString("Userid", "0"));
            object.put("pid", pid);
            object.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://app-server.example/api/feedback/userReply")
                .tag("userReply")
                .execute(new AesStringCallBack(this, object) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        huifulist.clear();
                        JSONObject body = response.body();
                        if (body.optString("code").equals("1")) {
                            et.setText("");
                            // A successful send clears the input and reloads the whole thread, so
                            // the new reply appears and pid moves to the newest id.
                            feedbackdetail(feedbackid);
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }
}
