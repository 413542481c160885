/*
 * Edits the signed-in user's profile: name, sex, birth date and avatar. initData posts the stored
 * user id to the info endpoint and fills the views from the reply. The save button posts the
 * edited fields, plus the picked avatar file when one was chosen. On success it stores the name
 * and avatar URL in preferences, raises Globals.updata_grxx, closes the screen and sends a local
 * "updata" broadcast. Tapping the avatar checks camera and storage permissions before it opens the
 * gallery picker, whose callback fills imageList and sets is_tou for the next save.
 */
package com.admin.eyepatch.ui.main.main5;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.GlideImageLoader2;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeRenXinXiActivity extends BaseActivity {

    private static final String TAG = "GeRenXinXiActivity";
    private TextView date;
    private EditText name;
    private RadioGroup radioGroup;
    private RadioButton nan, nv;
    private CircleImageView tou;
    /**
     * Set only after the gallery returns photos, so a save without a new pick sends no avatar
     * file.
     */
    private boolean is_tou;

    @Override
    public int setContentView() {
        title = getString(R.string.ge_ren_xin_xi);
        return R.layout.activity_ge_ren_xin_xi;
    }

    @Override
    public void setToolBar() {
        super.setToolBar();
        TextView bj = findViewById(R.id.bianji);
        bj.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        date = findViewById(R.id.date);
        name = findViewById(R.id.name);
        nan = findViewById(R.id.nan);
        nv = findViewById(R.id.nv);
        (findViewById(R.id.btn)).setOnClickListener(this);
        radioGroup = findViewById(R.id.rg);
        (findViewById(R.id.dateSelect)).setOnClickListener(this);
        tou = findViewById(R.id.tou);
        tou.setOnClickListener(this);
    }

    @Override
    public void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The user id comes from preferences, and "0" is sent when none is stored.
            jsonObject.put("uid", mSharedPreferences.getString("Userid", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest post = OkGo.post("http://api.service.example/api/user/resetInfo");
        post.tag("resetInfo");
        // The request JSON is handed to AesStringCallBack rather than set on the request, and the
        // reply body arrives as a JSONObject whose "code" of "1" marks success.
        post.execute(new AesStringCallBack(this, jsonObject) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject object = response.body();
                if (object.optString("code").equals("1")) {
                    JSONObject jsonObject = object.optJSONObject("data");
                    name.setText(jsonObject.optString("username"));
                    // Any sex value other than 1 selects the second button, and both buttons are
                    // set explicitly so that exactly one stays checked.
                    if (jsonObject.optInt("sex") == 1) {
                        nan.setChecked(true);
                        nv.setChecked(false);
                    } else {
                        nan.setChecked(false);
                        nv.setChecked(true);
                    }
                    // An empty birth date shows the prompt as a hint, so it is neither parsed nor sent.
                    date.setText(jsonObject.optString("birth"));
                    date.setHint(R.string.qing_xuan_ze_sheng_ri);
                    // The same drawable shows while the avatar loads and when its URL fails.
                    Glide.with(GeRenXinXiActivity.this).load(jsonObject.optString("avatar")).apply(new RequestOptions().error(R.drawable.ic_load_image).placeholder(R.drawable.ic_load_image)).into(tou);
                } else {
                    ToastUtil.showMsg(object.optString("message"));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // This local string shadows the date TextView field, which is why the view is reached
        // through this.date below.
        String date = "";
        switch (view.getId()) {
            case R.id.btn:
                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", mSharedPreferences.getString("Userid", "0"));
                    jsonObject.put("username", name.getText().toString());
                    jsonObject.put("birth", this.date.getText().toString());
                    // Maps the checked button back to the server code: 1 for the first button and
                    // 2 for anything else, including no selection (-1).
                    jsonObject.put("sex", checkedRadioButtonId == R.id.nan ? 1 : 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PostRequest post = OkGo.post("http://api.service.example/api/user/rechange");
                post.tag("rechange");
                // Only the first picked path is attached, and only after a pick made on this
                // screen; it goes as the "avatar" parameter.
                if (is_tou) {
                    if (imageList.size() != 0)
                        post.params("avatar", new File(imageList.get(0)));
                }
                post.execute(new AesStringCallBack(this, jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject object = response.body();
                        if (object.optString("code").equals("1")) {
                            JSONObject jsonObject = object.optJSONObject("data");
                            // The name is taken from the field and the avatar URL from the reply
                            // data, so preferences hold the image path the server stored.
                            SharedPreferences.Editor edit = mSharedPreferences.edit();
                            edit.putString("Name", name.getText().toString());
                            edit.putString("Tou", jsonObject.optString("avatar"));
                            edit.apply();
                            ToastUtil.showMsgShort(getString(R.string.bao_cun_cheng_gong));
                            // The flag and the "updata" broadcast both announce the change; the
                            // broadcast uses the application context because the activity is
                            // already finishing.
                            Globals.updata_grxx=true;
                            finish();
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("updata"));
                        } else {
                            ToastUtil.showMsg(object.optString("message"));
                        }
                    }
                });
                break;
            case R.id.dateSelect:
                String txDate = this.date.getText().toString();
                // Expects the yyyy-MM-dd text that showDate writes: characters 0-3 are the year,
                // 5-6 the month and 8-9 the day. The month is made zero-based for the picker, so
                // "07" becomes 6.
                if (txDate.length() != 0) {
                    date = txDate;
                    String year = date.substring(0, 4);
                    String month = date.substring(5, 7);
                    String day = date.substring(8, 10);
                    showDate(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day));
                } else {
                    // Without a date, the picker opens on a fixed default day, and the month is
                    // again passed zero-based.
                    showDate(Integer.valueOf("2018"), Integer.valueOf("01") - 1, Integer.valueOf("08"));
                }
                break;
            case R.id.tou:
                // Rebuilt on every tap so that it holds only the permissions still missing at that
                // moment.
                mPermissionList.clear();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        mPermissionList.add(permission);
                    }
                }
                if (mPermissionList.isEmpty()) {//未授予的权限为空，则表示都授予了
                    startSelectImage();
                } else {//请求权限方法
                    String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
                    // Request code 1 is the value onRequestPermissionsResult matches.
                    ActivityCompat.requestPermissions(this, permissions, 1);
                }
                break;
        }
    }

    /**
     * Opens a date picker at the given year, zero-based month and day, and writes the chosen date
     * back into the date view.
     */
    private void showDate(int year, int month, int day) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                String mm = "";
                String dd = "";
                // The picker's month is zero-based, so adding 1 before padding makes picker month
                // 8 print as "09" and month 11 print as "12".
                month = month + 1;
                if (month <= 9) {
                    mm = "0" + month;
                } else {
                    mm = month + "";
                }
                // Days below 10 get a leading zero, so the text always keeps the fixed positions
                // that the dateSelect case reads.
                if (dayOfMonth <= 9) {
                    dd = "0" + dayOfMonth;
                } else {
                    dd = "" + dayOfMonth;
                }
                date.setText(year + "-" + mm + "-" + dd);
            }
        }, year, month, day).show();
    }

    @Override
    public void onCreate() {

    }


    private IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
        @Override
        public void onStart() {
            Log.i(TAG, "onStart: 开启");
        }


        @Override
        public void onSuccess(List<String> photoList) {
            // The old list is cleared and then replaced by the picker's list; only its first path
            // is previewed here and later uploaded.
            imageList.clear();
            imageList = photoList;
            // Marks that a new avatar exists so the save button attaches it.
            is_tou = true;
            Log.i(TAG, "onSuccess: 返回数据");
            Glide.with(GeRenXinXiActivity.this).load(photoList.get(0)).into(tou);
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

    //动态申请权限
    private String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private List<String> mPermissionList = new ArrayList<>();
    private List<String> imageList = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Walks the results in order. A denied permission that may still be asked for again opens
        // the picker at once and stops the loop, while one the user blocked shows the settings
        // dialog.
        if (requestCode == 1) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        startSelectImage();
                        return;
                    } else {//选择了“禁止”
                        showPermissionDialog();
                    }
                }
            }
        }
    }

    private AlertDialog mPermissionDialog;

    private void showPermissionDialog() {
        // Built once and reused, so repeated denials show the same dialog instance.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.quan_xian_hint_2))
                    .setPositiveButton(getString(R.string.qu_kai_qi), (dialog, which) -> {
                        dialog.dismiss();
                        // Opens this app's system details page, where the permissions can be
                        // turned on.
                        Uri packageURI = Uri.parse("package:" + Utils.getAppPackageName(this));
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    })
                    .setNegativeButton(getString(R.string.qu_xiao), (dialog, which) -> dialog.dismiss()).create();
        }
        mPermissionDialog.show();
    }

    private void startSelectImage() {
        GalleryConfig galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader2())    // ImageLoader 加载框架（必填）
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口（必填）
                .pathList(imageList)                         // 记录已选的图片
                .provider("com.admin.eyepatch.fileProvider")                   // provider(必填)
                .crop(true, 1.2f, 1f, 700, 500)             // 配置裁剪功能的参数
                .isShowCamera(true)                     // 显示相机按钮
                .filePath("/LSLR/Pictures")          // 图片存放路径
                .build();
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }
}
