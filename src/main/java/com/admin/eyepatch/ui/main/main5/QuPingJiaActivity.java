/*
 * Lets the user review one ordered item: it parses the "order" extra, shows its thumbnail, name
 * and option, and collects a 1 to 5 star rating, text and up to three images. Image paths live in
 * list, which the grid adapter displays, the gallery callback fills and comment uploads, so all
 * three share that one state. Submitting posts the order and option ids, the text, image count and
 * star value plus one file part per image, then on code "1" sends an "updata" local broadcast and
 * closes.
 */
package com.admin.eyepatch.ui.main.main5;

import android.Manifest.permission;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.GlideImageLoader2;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuPingJiaActivity extends BaseActivity {
    /**
     * Displays the paths in list; its delete child view removes entries.
     */
    private TuiKuanAdapter adapter;
    private ImageView star_1, star_2, star_3, star_4, star_5;
    /**
     * Selected image paths in order; entry i is uploaded as the part "file" + i.
     */
    private List<String> list = new ArrayList<>();
    private Dialog dialog;
    private EditText et;
    private static final String TAG = "QuPingJiaActivity";
    private List<String> mPermissionList = new ArrayList<>();
    /**
     * Starts at 5, so submitting without tapping a star sends 5.
     */
    private int star=5;

    @Override
    public void onCreate() {

    }

    @Override
    public int setContentView() {
        title = getString(R.string.shang_pin_ping_jia);
        return R.layout.activity_qu_ping_jia;
    }

    @Override
    public void initView() {
        try {
            // An object with no keys returns before any view or listener is set up, so neither the
            // submit button nor the stars react.
            JSONObject order = new JSONObject(mIntent.getStringExtra("order"));
            if (order.length() == 0) {
                return;
            }

            ImageView iv = findViewById(R.id.iv);
            TextView tv_1 = findViewById(R.id.tv_1);
            TextView tv_2 = findViewById(R.id.tv_2);

            Glide.with(this)
                    .load(order.optString("thumb"))
                    .into(iv);
            tv_1.setText(order.optString("goodsname"));
            tv_2.setText(order.optString("optionname"));

            et = findViewById(R.id.et);

            View btn = findViewById(R.id.btn);
            btn.setOnClickListener(v -> {
                // Only an exactly empty string is refused; text made of spaces is sent.
                if (et.getText().toString().equals("")){
                    ToastUtil.showMsg(getString(R.string.qing_tian_xie_ping_jia));
                    return;
                }
                // Missing orderid or optionid keys are sent as 0, since optInt falls back to 0.
                comment(order.optInt("orderid"),et.getText().toString(),order.optInt("optionid"));
            });


            RecyclerView rv = findViewById(R.id.rv);

            rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

            adapter = new TuiKuanAdapter(list, true);

                // The lambda's own adapter parameter shadows the field, which is why this.adapter
                // is used to refresh the grid after the removal.
                adapter.setOnItemChildClickListener((adapter, view, position) -> {
                    if (view.getId() == R.id.de) {
                        list.remove(position);
                        this.adapter.setNewData(list);
                    }
                });

            rv.setAdapter(adapter);
            rv.setNestedScrollingEnabled(false);

            findViewById(R.id.xuanze).setOnClickListener(v -> selectImage());

            star_1 = findViewById(R.id.star_1);
            star_2 = findViewById(R.id.star_2);
            star_3 = findViewById(R.id.star_3);
            star_4 = findViewById(R.id.star_4);
            star_5 = findViewById(R.id.star_5);

            star_1.setOnClickListener(this);
            star_2.setOnClickListener(this);
            star_3.setOnClickListener(this);
            star_4.setOnClickListener(this);
            star_5.setOnClickListener(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void selectImage() {
        mPermissionList.clear();
        // Gathers only the permissions not yet granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        if (mPermissionList.isEmpty()) {
            // Caps the picker at three images.
            startSelectImage(3);
        } else {
            // Request code 1; when anything was missing this call only asks, and this method does
            // not open the picker in that case, so the user has to tap again after granting.
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]),
                    1);
        }
    }

    /**
     * Initialized with the instance, so it is ready before selectImage can run even though it is
     * declared after it.
     */
    private String[] permissions = new String[]{permission.CAMERA,
            permission.READ_PHONE_STATE, permission.READ_EXTERNAL_STORAGE,
            permission.WRITE_EXTERNAL_STORAGE};
    private IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
        @Override
        public void onStart() {
            Log.i(TAG, "onStart: 开启");
        }


        @Override
        public void onSuccess(List<String> photoList) {
            // The picker's result replaces the previous selection instead of appending to it.
            list.clear();
            Log.i(TAG, "onSuccess: 返回数据");
            list.addAll(photoList);
            adapter.setNewData(list);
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

    private void startSelectImage(int maxSelect) {
        GalleryConfig galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader2())
                .iHandlerCallBack(iHandlerCallBack)
                .provider("com.admin.eyepatch.fileProvider")
                .pathList(list)
                .multiSelect(true, maxSelect)
                .crop(false)
                .crop(false, 1, 1, 500, 500)
                .isShowCamera(true)
                .filePath("/Gallery/Pictures")
                .build();
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    /**
     * Shows a loading dialog, builds the JSON and the multipart request on a worker thread, then
     * executes the request back on the main thread.
     */
    private void comment(int orderid, String s, int optionid) {
        dialog = DialogUtil.createLoadingDialog(this, "加载中", null);
        DialogUtil.showDialog(dialog);


        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();
                try {
                    // The user id comes from shared preferences under "Userid", or "0" when unset.
                    jsonObject.put("uid",mSharedPreferences.getString("Userid","0"));
                    jsonObject.put("orderid",orderid);
                    jsonObject.put("optionid",optionid);
                    jsonObject.put("comment",s);
                    // imgnum equals the number of file parts attached below: two paths give imgnum
                    // 2 with parts file0 and file1.
                    jsonObject.put("imgnum",list.size());
                    jsonObject.put("star",star);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PostRequest<JSONObject> request = OkGo.<JSONObject>post("http://shop-api.example/api/order/comment")
                        .tag("comment");

                if (list.size()>0){
                    for (int i = 0; i <list.size() ; i++) {
                        request.params("file" + i,new File(list.get(i)));
                    }
                }

                // The request is started from the main thread, where its callbacks touch the
                // dialog, show toasts and call finish().
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        request.execute(new AesStringCallBack(QuPingJiaActivity.this,jsonObject){

                            @Override
                            public void onSuccess(Response<JSONObject> response) {
                                JSONObject body = response.body();
                                if (body.optString("code").equals("1")){
                                    // Sent through the app-local broadcast manager before the
                                    // screen closes.
                                    LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(getApplicationContext());
                                    localBroadcastManager.sendBroadcast(new Intent("updata"));
                                    ToastUtil.showMsg(body.optString("message"));
                                    finish();
                                }else {
                                    ToastUtil.showMsg(body.optString("message"));
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                DialogUtil.closeDialog(dialog, QuPingJiaActivity.this);
                                // Runs after both success and failure: it closes the dialog and
                                // deletes the lslr directory under the path returned by
                                // Utils.getStoragePath.
                                Utils.deleteDir(Utils.getStoragePath(QuPingJiaActivity.this, false) + "/lslr");
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public void initData() {

    }

    /**
     * Each star tap fills stars 1 to n, empties the rest and records n; tapping star_3 fills the
     * first three and sets star to 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.star_1:
                star_1.setImageResource(R.mipmap.star_1);
                star_2.setImageResource(R.mipmap.star_0);
                star_3.setImageResource(R.mipmap.star_0);
                star_4.setImageResource(R.mipmap.star_0);
                star_5.setImageResource(R.mipmap.star_0);
                star=1;
                break;
            case R.id.star_2:
                star_1.setImageResource(R.mipmap.star_1);
                star_2.setImageResource(R.mipmap.star_1);
                star_3.setImageResource(R.mipmap.star_0);
                star_4.setImageResource(R.mipmap.star_0);
                star_5.setImageResource(R.mipmap.star_0);
                star=2;
                break;
            case R.id.star_3:
                star_1.setImageResource(R.mipmap.star_1);
                star_2.setImageResource(R.mipmap.star_1);
                star_3.setImageResource(R.mipmap.star_1);
                star_4.setImageResource(R.mipmap.star_0);
                star_5.setImageResource(R.mipmap.star_0);
                star=3;
                break;
            case R.id.star_4:
                star_1.setImageResource(R.mipmap.star_1);
                star_2.setImageResource(R.mipmap.star_1);
                star_3.setImageResource(R.mipmap.star_1);
                star_4.setImageResource(R.mipmap.star_1);
                star_5.setImageResource(R.mipmap.star_0);
                star=4;
                break;
            case R.id.star_5:
                star_1.setImageResource(R.mipmap.star_1);
                star_2.setImageResource(R.mipmap.star_1);
                star_3.setImageResource(R.mipmap.star_1);
                star_4.setImageResource(R.mipmap.star_1);
                star_5.setImageResource(R.mipmap.star_1);
                star=5;
                break;
        }
    }
}
