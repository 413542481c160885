/*
 * Publishes a work entry, made of a slogan title and an explanation, for an activity: it adds a
 * new work, or it updates an existing one when the isEdit extra is set. In edit mode initData
 * fills the fields from the data extra. onClick checks the input and opens a confirm dialog, and
 * confirming calls the add or the update request. Each request shows a loading dialog and closes
 * it in onFinish. The JSON body is built on a new thread and the request is then started on the UI
 * thread. Adding opens ZuoPinActivity; updating sends a local ZuoPinUpdata broadcast and closes
 * the screen.
 */
package com.admin.eyepatch.ui.main.main2;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ShangChuanZuoPinActivity2 extends BaseActivity {
    private EditText activity_title;
    private EditText explain_et;
    private int id;
    /**
     * Read from the isEdit extra in initData; it chooses update over add and turns on the
     * no-change check.
     */
    private boolean isEdit;
    /**
     * The work being edited, parsed from the data extra; it is set only in edit mode.
     */
    private JSONObject data;
    private StateButton btn;
    private LinearLayout ll;
    @Override
    public int setContentView() {
        title = getString(R.string.shang_chuan_zuo_pin);
        return R.layout.activity_shang_chuan_zuo_pin2;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void initView() {
        activity_title = findViewById(R.id.activity_title);
        explain_et = findViewById(R.id.explain);
        btn = findViewById(R.id.btn);
        btn.setOnClickListener(this);
        ll = findViewById(R.id.ll);
        // Tapping the container hides the soft keyboard.
        ll.setOnClickListener(v -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
            }
        });
    }

    @Override
    public void initData() {
        isEdit = mIntent.getBooleanExtra("isEdit", false);
        if (isEdit) {
            try {
                // The data extra is a JSON string; a parse failure is only logged and leaves the
                // fields unfilled.
                data = new JSONObject(mIntent.getStringExtra("data"));
                // The title is shown wrapped in curly quotes and spaces, and onClick strips them
                // off, so Hello shows as “ Hello ” and is read back as Hello.
                activity_title.setText(String.format("“ %s ”", data.optString("title")));
                explain_et.setText(data.optString("explain"));
                btn.setText(getString(R.string.chong_xin_fa_bu));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // Removing the curly quotes and trimming gives back the bare text, so input made
                // only of quotes and spaces counts as empty.
                String title = activity_title.getText().toString().replace("“", "").replace("”", "").trim();
                if (title.equals("") || title.length() <= 0) {
                    ToastUtil.showMsg("标语不能为空");
                    return;
                }
                String explain = explain_et.getText().toString();
                // The explanation needs more than 4 characters: 4 characters are rejected with the
                // hint, and 5 are accepted.
                if (explain.equals("") || explain.length() <= 4) {
                    ToastUtil.showMsg(getString(R.string.jie_shao_hint));
                    return;
                }
                if (isEdit) {
                    // In edit mode, a title and explanation both unchanged from the loaded work
                    // are refused before any dialog opens.
                    if (title.equals(data.optString("title")) && explain.equals(data.optString("explain"))) {
                        ToastUtil.showMsg("作品没有任何修改");
                        return;
                    }
                }
                showPop(title, explain);
                break;
        }
    }

    private void showPop(String title, String explain) {
        // Nothing is sent until the confirm button is pressed; the cancel callback is empty.
        DialogUtil.createConfirmDialog(this, "确定发布?", "审核前可在我的作品中进行编辑 \n"
                        + "审核通过后的作品将不可编辑 \n" + "审核未通过的作品请重新编辑发布",
                "取消", "确认", (dialog, which) -> {

                }, (dialog, which) -> {
                    // The activity id is read from the intent only on confirmation and is sent as
                    // actid for a new work.
                    id = mIntent.getIntExtra("id", 0);
                    if (isEdit) {
                        updateWorks(title, explain);
                    } else {
                        upZuoPin(mSharedPreferences.getString("Userid", "0"), id, title, explain);
                    }
                }).show();
    }


    /**
     * Adds a new work for the given user and activity with fixed type 1 and isport 1. The body is
     * built on a new thread and the request is started through runOnUiThread.
     */
    private void upZuoPin(String uid, int actid, String title, String explain) {
        Dialog popDialog = DialogUtil.createLoadingDialog(this, "发布中...", null);
        DialogUtil.showDialog(popDialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("uid", uid);
                    json.put("actid", actid);
                    json.put("type", 1);
                    json.put("isport", 1);
                    json.put("title", title);
                    json.put("explain", explain);
                    PostRequest<JSONObject> postRequest = OkGo.<JSONObject>post("http://app-server.example/api/activity/addWorks").tag("addWorks");
                    ShangChuanZuoPinActivity2.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postRequest.execute(new AesStringCallBack(ShangChuanZuoPinActivity2.this, json) {
                                @Override
                                public void onSuccess(Response<JSONObject> response) {
                                    JSONObject jsonObject = response.body();
                                    if (jsonObject.optString("code").equals("1")) {
                                        ToastUtil.showMsg(jsonObject.optString("message"));
                                        // finish() is called first, then the same incoming intent
                                        // is pointed at ZuoPinActivity with id and flag 0, so its
                                        // other extras go along as well.
                                        finish();
                                        id = mIntent.getIntExtra("id",0);
                                        mIntent.setClass(ShangChuanZuoPinActivity2.this, ZuoPinActivity.class);
                                        mIntent.putExtra("id",id);
                                        mIntent.putExtra("flag",0);
                                        startActivity(mIntent);
                                    } else {
                                        ToastUtil.showMsg(jsonObject.optString("message"));
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    DialogUtil.closeDialog(popDialog, ShangChuanZuoPinActivity2.this);
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    // A JSON failure is only logged and no request is sent.
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Updates the work whose id comes from the data extra, sending only worksid, type, title and
     * explain. Success broadcasts ZuoPinUpdata through LocalBroadcastManager and then closes this
     * screen.
     */
    private void updateWorks(String title, String explain) {
        Dialog popDialog = DialogUtil.createLoadingDialog(this, "发布中...", null);
        DialogUtil.showDialog(popDialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("worksid", data.optInt("id"));//作品id
                    json.put("type", 1);
                    json.put("title", title);
                    json.put("explain", explain);
                    PostRequest<JSONObject> postRequest = OkGo.<JSONObject>post("http://app-server.example/api/activity/updateWorks").tag("updateWorks");
                    ShangChuanZuoPinActivity2.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postRequest.execute(new AesStringCallBack(ShangChuanZuoPinActivity2.this, json) {
                                @Override
                                public void onSuccess(Response<JSONObject> response) {
                                    JSONObject jsonObject = response.body();
                                    if (jsonObject.optString("code").equals("1")) {
                                        ToastUtil.showMsg(jsonObject.optString("message"));
                                        //广播作品已更新
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ZuoPinActivity.ZuoPinUpdata));
                                        finish();
                                    } else {
                                        ToastUtil.showMsg(jsonObject.optString("message"));
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    DialogUtil.closeDialog(popDialog, ShangChuanZuoPinActivity2.this);
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
