/*
 * Lists drafts stored as a JSON array string under the "CaoGao" shared preference key. initView
 * reads that array into list in stored order. A tap opens ShangChuanZuoPinActivity in edit mode
 * with the draft's fields and its position. A long press asks for confirmation and then removes
 * that position from both the stored array and the adapter.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.main.main2.ShangChuanZuoPinActivity;
import com.admin.eyepatch.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaoGaoActivity extends BaseActivity {

    private RecyclerView rv;
    /**
     * Shared with the adapter. Its positions match the stored array because initView adds the
     * entries in the same order.
     */
    private List<JSONObject> list;
    private CaoGaoAdapter adapter;

    @Override
    public int setContentView() {
        title = "草稿箱";
        return R.layout.activity_cao_gao;
    }

    @Override
    public void onCreate() {
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        adapter = new CaoGaoAdapter(list);
        rv.setAdapter(adapter);
        adapter.setEmptyView(R.layout.empty_view, rv);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Intent intent = new Intent();
            intent.setClass(this, ShangChuanZuoPinActivity.class);
            intent.putExtra("id", list.get(position).optInt("id"));
            intent.putExtra("xie_xi_data", list.get(position).optString("xie_xi_data"));
            // The whole draft is passed as a JSON string, and its "id" and "xie_xi_data" are also
            // passed as separate extras.
            intent.putExtra("data", list.get(position).toString());
            intent.putExtra("isEdit", true);
            intent.putExtra("isCaoGao", true);
            intent.putExtra("caoGaoPosition", position);
            startActivity(intent);
        });
        adapter.setOnItemLongClickListener((adapter1, view, position) -> {
            DialogUtil.createConfirmDialog(CaoGaoActivity.this, null, "确定删除?", "取消", "确认",
                    (dialogInterface, which) -> {

                    }, (dialogInterface, which) -> {
                        try {
                            // At confirm time the array is read again from preferences rather than
                            // taken from list, and the same position is removed from both.
                            String string = mSharedPreferences.getString("CaoGao", "");
                            JSONArray array = new JSONArray();
                            if (string.length() > 0) {
                                array = new JSONArray(string);
                                // An empty stored string or an empty array leaves nothing to
                                // remove, and an empty array is written back.
                                if (array.length() > 0) {
                                    array.remove(position);
                                }
                            }
                            SharedPreferences.Editor edit = mSharedPreferences.edit();
                            edit.putString("CaoGao", array.toString());
                            // apply writes in the background. The adapter row is removed straight
                            // after without waiting for it.
                            edit.apply();
                            adapter1.remove(position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }).show();
            // Returning true consumes the long press, so the release does not also open the draft.
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only redraws rows on return. Drafts are not read again from preferences here, so list
        // keeps what initView loaded.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        // An empty value means no drafts. A value that is not a JSON array is logged, and the list
        // stays empty.
        String string = mSharedPreferences.getString("CaoGao", "");
        try {
            if (!string.equals("")) {
                JSONArray array = new JSONArray(string);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    list.add(object);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
