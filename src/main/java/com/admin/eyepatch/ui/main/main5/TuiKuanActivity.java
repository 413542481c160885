/*
 * Runs a refund application for one order. On load it fetches the refund reasons into an option
 * picker; the user picks a reason, may type extra text, and may attach up to six photos from a
 * gallery picker once runtime permissions are granted. Submission posts the order id from the
 * launching intent, the text, the picked reason's status and the image files. On success it closes
 * and broadcasts "updata". The image path list is shared by the adapter, the gallery picker and
 * the submit request, and yuanyin_status stays 0 until a reason is picked, which blocks
 * submission.
 */
package com.admin.eyepatch.ui.main.main5;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.GlideImageLoader2;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款
 */
public class TuiKuanActivity extends BaseActivity {

    /**
     * Built on first need in showPermissionDialog and reused after that.
     */
    private AlertDialog mPermissionDialog;
    /**
     * Permissions still not granted at the last check; rebuilt on each selectImage call.
     */
    private List<String> mPermissionList = new ArrayList<>();
    /**
     * Local paths of the attached images, in the order shown in the grid.
     */
    private List<String> list = new ArrayList<>();

    private static final String TAG = "TuiKuanActivity";

    private EditText et;
    private TuiKuanAdapter adapter;

    //申请退款原因列表
    private JSONArray data;
    private LinearLayout ll;
    private TextView yuanyin;
    /**
     * Reason texts in the same order as data, so a picker index also indexes data.
     */
    private List<String> stringList = new ArrayList<>();
    private OptionPicker picker;
    private CardView xuanze;
    private Dialog dialog;
    /**
     * The "status" of the picked reason, sent with the refund; 0 means nothing has been picked
     * yet.
     */
    private int yuanyin_status = 0;

    @Override
    public int setContentView() {

        title = getString(R.string.shen_qing_tui_kuan);
        return R.layout.activity_tui_kuan;
    }

    @Override
    public void initView() {

        et = findViewById(R.id.et);

        Button btn = findViewById(R.id.btn);

        btn.setOnClickListener(v -> {
            // Submission needs a picked reason; the free text and images may be empty.
            if (yuanyin_status == 0) {
                ToastUtil.showMsg(getString(R.string.qing_xuan_ze_yuan_yin));
                return;
            }
            showPop(getString(R.string.que_ding_tui_kuan));

        });


        RecyclerView rv = findViewById(R.id.rv);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new GridLayoutManager(this, 2));

        // true shows a delete icon on every image; the adapter takes this same list object as its
        // data.
        adapter = new TuiKuanAdapter(list, true);
        // The add-image card is a footer, so it always sits after the images; it is inflated with
        // the grid's parent for layout params but not attached to it.
        View view1 = getLayoutInflater().inflate(R.layout.add_image, (ViewGroup) rv.getParent(), false);
        xuanze = view1.findViewById(R.id.xuanze);
        adapter.addFooterView(view1);
        xuanze.setOnClickListener(v -> {
            selectImage();
        });
        adapter.openLoadAnimation();
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            if (id == R.id.de) {
                // The adapter's data is the same object as list, so removing here also removes the
                // file from the submit request.
                this.adapter.remove(position);
                // Re-checks the six-image cap after a removal: for example, 6 images minus 1
                // leaves 5, so the add card shows again.
                if (this.adapter.getData().size() >= 6) {
                    xuanze.setVisibility(View.GONE);
                } else {
                    xuanze.setVisibility(View.VISIBLE);
                }
            }
        });
        rv.setAdapter(adapter);

        yuanyin = findViewById(R.id.yuanyin);
        ll = findViewById(R.id.ll);
    }

    @Override
    public void initData() {

        getOrderRefundList();
    }

    @Override
    public void onCreate() {

    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Opens the gallery only when all four permissions are already granted; otherwise it asks for
     * just the missing ones under request code 1 and waits for onRequestPermissionsResult.
     */
    private void selectImage() {

        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }

        if (mPermissionList.isEmpty()) {
            startSelectImage(6);
        } else {
            // Shadows the field and holds only the missing permissions.
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private void showPop(String message) {
        AlertDialog alertDialog = DialogUtil.createConfirmDialog(this, null,
                message, getString(R.string.qu_xiao), getString(R.string.que_ren), (dialog, which) -> {
                    //取消按钮的监听
                }, (dialog, which) -> {
                    //确定按钮的监听
                    setOrderRefunds(mIntent.getIntExtra("orderid", 0), et.getText().toString());
                });

        alertDialog.show();
    }


    /**
     * The picker starts at the first reason with wrap-around turned off; picking a reason stores
     * its status and shows its text in the reason row.
     */
    public void onOptionPicker(List<String> list) {
        picker = new OptionPicker(this, list);
        picker.setDividerRatio(1.0F);
        picker.setHeight(900);
        picker.setShadowColor(getResources().getColor(R.color.colorPrimary), 100);
        picker.setOffset(5);
        picker.setSelectedIndex(0);
        picker.setCycleDisable(true);
        picker.setCanceledOnTouchOutside(false);
        picker.setTextSize(16);
        picker.setCancelTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setSubmitTextColor(getResources().getColor(R.color.colorPrimary));

        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // The picked index comes from stringList, which follows data's order, so it
                // selects the matching reason object.
                JSONObject object = data.optJSONObject(index);

                yuanyin_status = object.optInt("status");
                yuanyin.setText(item);
            }
        });

    }

    /**
     * Sends an empty JSON body. Only after a code "1" response is the picker built and the reason
     * row made clickable, so picker.show never runs before the picker exists.
     */
    private void getOrderRefundList() {

        PostRequest request = OkGo.post("https://api.shop.example/api/order/refundList").tag("refundList");
        request.execute(new AesStringCallBack(this, new JSONObject()) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                if (body.optString("code").equals("1")) {
                    data = body.optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.optJSONObject(i);
                        stringList.add(object.optString("content"));
                    }
                    onOptionPicker(stringList);
                    ll.setOnClickListener(v -> {
                        picker.show();
                    });
                } else {
                    ToastUtil.showMsg(body.optString("message"));
                }
            }
        });
    }

    /**
     * 申请退款
     *
     * @param reason
     */

    private void setOrderRefunds(int orderid, String reason) {
        // The loading dialog stays up until the request's onFinish closes it.
        dialog = DialogUtil.createLoadingDialog(this, "加载中", null);
        DialogUtil.showDialog(dialog);

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject parm = new JSONObject();
                try {
                    parm.put("orderid", orderid);
                    parm.put("reason", reason);
                    // imgnum matches the number of file parts added below, which are keyed file0,
                    // file1 and so on: two images give imgnum 2 with parts file0 and file1.
                    parm.put("imgnum", list.size());
                    parm.put("status", yuanyin_status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                PostRequest request = OkGo.post("https://api.shop.example/api/order/refunds").tag("refunds");

                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        File file = new File(list.get(i));
                        request.params("file" + i, file);
                    }
                }

                // The request is built off the UI thread and then started from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        request.execute(new AesStringCallBack(TuiKuanActivity.this, parm) {
                            @Override
                            public void onSuccess(Response<JSONObject> response) {
                                JSONObject body = response.body();
                                if (body.optString("code").equals("1")) {

                                    ToastUtil.showMsg(body.optString("message"));

                                    // The broadcast goes through the application context, so it is
                                    // still sent after finish.
                                    finish();

                                    LocalBroadcastManager.getInstance(getApplicationContext())
                                            .sendBroadcast(new Intent("updata"));

                                } else {
                                    ToastUtil.showMsg(body.optString("message"));
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Runs after both success and error: closes the loading dialog,
                                // then deletes the "lslr" directory under the app's storage path.
                                DialogUtil.closeDialog(dialog, TuiKuanActivity.this);

                                Utils.deleteDir(Utils.getStoragePath(TuiKuanActivity.this, false) + "/lslr");
                            }
                        });
                    }
                });
            }
        }).start();
    }


    /**
     * 权限
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the request made in selectImage. For a denied permission that may still show a
        // rationale, it asks again through selectImage and stops. For one that may not, it shows
        // the settings dialog. If everything was granted, nothing opens here, so the user has to
        // tap the add card again.
        if (requestCode == 1) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(TuiKuanActivity.this, permissions[i])) {
                        selectImage();
                        return;
                    } else {
                        showPermissionDialog();
                    }
                }
            }
        }
    }

    //显示去开启权限
    private void showPermissionDialog() {

        // The positive button opens this app's system settings page so the user can grant the
        // permissions there.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.quan_xian_hint_2))
                    .setPositiveButton(getString(R.string.qu_kai_qi), (dialog, which) -> {
                        dialog.dismiss();

                        Uri packageURI = Uri.parse("package:" + Utils.getAppPackageName(TuiKuanActivity.this));
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    }).setNegativeButton(getString(R.string.qu_xiao), (dialog, which) -> {
                        dialog.dismiss();
                    }).create();
        }

        mPermissionDialog.show();
    }


    private void startSelectImage(int max) {

        // Multi-select is capped at max with the camera entry shown and cropping off. pathList
        // passes the current paths, and the provider string is the FileProvider authority the
        // picker is given.
        GalleryConfig galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader2())
                .iHandlerCallBack(iHandlerCallBack)
                .provider("com.admin.eyepatch.fileProvider")
                .pathList(list)
                .multiSelect(true, max)
                .crop(false)
                .crop(false, 1, 1, 500, 500)
                .isShowCamera(true)
                .filePath("/Gallery/Pictures")
                .build();
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    private IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {

        @Override
        public void onStart() {

            Log.i(TAG, "onStart: 开启");
        }

        @Override
        public void onSuccess(List<String> photoList) {

            // Empties the old list, then the field takes the gallery's list, which setNewData also
            // gives the adapter, so the grid and the submit request keep sharing one list.
            list.clear();

            Log.i(TAG, "onSuccess: 返回数据");
            list = photoList;

            adapter.setNewData(list);

            // Hides the add card once six or more images are attached.
            if (photoList.size() >= 6) {
                xuanze.setVisibility(View.GONE);
            } else {
                xuanze.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onCancel() {
            Log.i(TAG, "onCancel: 取消");
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish: 结束");

        }

        @Override
        public void onError() {
            Log.i(TAG, "onError: 出错");
        }
    };
}
