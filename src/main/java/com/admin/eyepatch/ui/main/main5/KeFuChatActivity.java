/*
 * Runs a help chat against a remote chat endpoint. The list of Msg items is shared with
 * KeFuChatAdapter: user lines are added with type 1 and replies with type 0, and each change is
 * followed by notifyDataSetChanged. Sending typed text and tapping a suggested question both call
 * chat, which posts the utterance and appends rows built from the first returned message.
 */
package com.admin.eyepatch.ui.main.main5;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeFuChatActivity extends BaseActivity {

    private KeFuChatAdapter adapter;
    /**
     * Owned by this activity and handed to the adapter, so adding to it and then notifying is how
     * rows appear.
     */
    private List<Msg> list = new ArrayList<>();
    private EditText et;
    private RecyclerView recyclerView;

    @Override
    public int setContentView() {
        title = getString(R.string.ke_fu_bang_zhu);
        return R.layout.activity_ke_fu_chat;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new KeFuChatAdapter(list);
        recyclerView.setAdapter(adapter);
        ImageView iv = findViewById(R.id.iv_btn);
        et = findViewById(R.id.content);
        iv.setOnClickListener(view -> {
            // Empty input only shows a toast, and whitespace counts as content.
            if (et.getText().toString().equals("")) {
                ToastUtil.showMsg(getString(R.string.qing_shu_ru_nei_rong));
                return;
            }
            // The text is read again for chat because the field is cleared only in the request's
            // onStart.
            list.add(new Msg(et.getText().toString(), 1, false));
            adapter.notifyDataSetChanged();
            chat(et.getText().toString());
        });
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Msg msg = (Msg) adapter.getData().get(position);
            // Only rows marked clickable react, and these are the numbered suggestions.
            if (msg.getIsClick()) {
                // Drops everything up to the first dot, so "2.Title" sends "Title" as the next
                // question.
                String s = msg.getContent().substring(msg.getContent().indexOf(".") + 1);
                list.add(new Msg(s, 1, false));
                chat(s);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(list.size() - 1);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate() {

    }

    private void chat(String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("utterance", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest post = OkGo.post("http://api.service.example/api/chat/index");
        post.tag("chat");
        post.execute(new AesStringCallBack(mContext, jsonObject) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject o = response.body();
                if (o.optString("code").equals("1")) {
                    JSONArray messages = o.optJSONObject("data").optJSONArray("Messages");
                    // An empty Messages array adds a fixed apology line on the reply side.
                    if (messages.length() <= 0) {
                        list.add(new Msg("抱歉,无法回答", 0, false));
                    } else {
                        // Only the first message is read, and its Type decides the rows. Knowledge
                        // and Text add their Content, Recommend adds a prompt plus clickable
                        // titles numbered from 1, and any other type adds nothing though the list
                        // is still refreshed.
                        JSONObject message = messages.optJSONObject(0);
                        String type = message.optString("Type");
                        if (type.equals("Knowledge")) {
                            JSONObject knowledge = message.optJSONObject("Knowledge");
                            list.add(new Msg(knowledge.optString("Content"), 0, false));
                        } else if (type.equals("Recommend")) {
                            list.add(new Msg("我猜你可以这样问?", 0, false));
                            JSONArray recommends = message.optJSONArray("Recommends");
                            for (int i = 0; i < recommends.length(); i++) {
                                JSONObject r = recommends.optJSONObject(i);
                                list.add(new Msg((i + 1) + "." + r.optString("Title"), 0, true));
                            }
                        } else if (type.equals("Text")) {
                            JSONObject text = message.optJSONObject("Text");
                            list.add(new Msg(text.optString("Content"), 0, false));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Scrolls to the newest row after the whole batch is added.
                    recyclerView.scrollToPosition(list.size() - 1);
                } else {
                    ToastUtil.showMsg(o.optString("message"));
                }
            }

            @Override
            public void onStart(Request<JSONObject, ? extends Request> request) {
                super.onStart(request);
                // Clears the input when the request starts; the text was captured before the call.
                et.setText("");
            }
        });
    }
}
