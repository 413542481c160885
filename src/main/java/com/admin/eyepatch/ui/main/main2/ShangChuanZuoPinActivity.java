/*
 * Screen that collects a title, tutor text, explanation, one cover image, up to six further images
 * and an optional video, then sends them all as one multipart POST. initData fills the form from a
 * JSON "data" extra when isEdit is set. A btn click validates the fields, and showPop then routes
 * to upZuoPin (new items and isCaoGao entries) or updateWorks (editing a published item). Both run
 * file preparation and video compression on a background thread, then execute the OkGo request on
 * the UI thread, replacing the loading dialog with a progress dialog. Picker callbacks fill
 * imageList, coverimageList and video_path, which the upload methods read later.
 */
package com.admin.eyepatch.ui.main.main2;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.HintImgActivity;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.main.main5.WebViewActivity;
import com.admin.eyepatch.ui.main.main5.ZuoPinImageAdapter;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.GlideImageLoader2;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.zero.smallvideorecord.JianXiCamera;
import com.zero.smallvideorecord.LocalMediaCompress;
import com.zero.smallvideorecord.model.AutoVBRMode;
import com.zero.smallvideorecord.model.LocalMediaConfig;
import com.zero.smallvideorecord.model.OnlyCompressOverBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传作品
 */
public class ShangChuanZuoPinActivity extends BaseActivity {
    /**
     * Built over imageList in initView; the upload code counts and renders images through
     * adapter.getData() and its item views, not through imageList.
     */
    private ZuoPinImageAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Set by onClick just before selectImage runs. The gallery callback and startSelectImage read
     * it to decide whether a picked photo replaces the cover or is appended to the image list.
     */
    private boolean isCoverimage;

    private ImageView iv_1;

    private EditText title_et;
    private EditText zhidao_et;
    private EditText explain_et;

    private CardView xuanze;

    /**
     * Local paths from the picker, or URLs copied from "data" in edit mode. The add footer is
     * hidden once this list reaches six entries.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Holds at most one entry, because every new cover pick clears it first. In edit mode it stays
     * empty until the user picks a new cover.
     */
    private List<String> coverimageList = new ArrayList<>();

    /**
     * An empty string means no new local video has been chosen. Both upload paths compress the
     * video only when this is non-empty.
     */
    private String video_path = "";

    private ImageView video_de;
    private ImageView video_arr;

    /**
     * Filled from the "id" extra just before an upload and sent as actid. The success handler also
     * reads it to open ZuoPinActivity.
     */
    private int id;

    /**
     * Read from the "isEdit" extra in initData. It switches the form between prefilled edit mode
     * and a blank new upload, and it changes which checks onClick and showPop apply.
     */
    private boolean isEdit;

    private Dialog dialog;

    private RadioButton yes;
    private RadioButton no;

    private StateButton btn;

    /**
     * Created lazily by initproDialog and reused. onKeyDown checks whether it is showing to decide
     * whether to offer leaving during an upload.
     */
    private Dialog progressDialog;
    private AlertDialog mPermissionDialog;
    /**
     * Checked both before opening the image picker and before opening the video picker. Any
     * missing ones are requested under request code 1.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    /**
     * Rebuilt on every check so that it holds only the permissions not yet granted.
     */
    private List<String> mPermissionList = new ArrayList<>();

    /**
     * True when the form was opened from a stored CaoGao entry. Such an entry is resubmitted
     * through addWorks rather than updateWorks.
     */
    private boolean isCaoGao;
    /**
     * Index of this form's entry in the CaoGao preference array. upZuoPin overwrites it with the
     * index of the entry it appends, and onSuccess removes the entry at this index.
     */
    private int caoGaoPosition;

    /**
     * Parsed from the "data" extra only in edit mode. upZuoPin later uses it for the fallback
     * cover and video paths, and updateWorks uses it for worksid.
     */
    private JSONObject data;
    private ImageView iv_video;

    /**
     * Receives picker results. Because startSelectImage turns multiSelect off, only the first path
     * is used.
     */
    private IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(List<String> photoList) {
            // An empty result leaves the cover and the image list unchanged.
            if (photoList.size() == 0)
                return;
            // A cover pick replaces the previous cover and is shown right away in iv_1.
            if (isCoverimage) {
                coverimageList.clear();
                coverimageList.add(photoList.get(0));
                Glide.with(iv_1).load(photoList.get(0)).into(iv_1);
            } else {
                // An extra image is appended and the footer is toggled. For example, five images
                // plus one pick makes six, so the footer is hidden; five or fewer keep it visible.
                imageList.add(photoList.get(0));
                adapter.setNewData(imageList);
                if (imageList.size() >= 6) {
                    xuanze.setVisibility(View.GONE);
                } else {
                    xuanze.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError() {
        }

    };

    @Override
    public int setContentView() {
        // Assigns the title field inherited from BaseActivity before the layout id is returned.
        title = getString(R.string.shang_chuan_zuo_pin);
        return R.layout.activity_shang_chuan_zuo_pin;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void initView() {
        // Fills a label from the optional "xie_xi_data" JSON extra. Tapping the label opens
        // WebViewActivity with that JSON's "title" and "url". Malformed JSON is only logged.
        TextView xiexi_title = findViewById(R.id.xiexi_title);
        try {
            String xie_xi_data = mIntent.getStringExtra("xie_xi_data");
            if (xie_xi_data != null) {
                JSONObject object = new JSONObject(xie_xi_data);
                if (object.length() >= 0) {
                    xiexi_title.setText(object.optString("title"));
                    xiexi_title.setOnClickListener(v -> {
                        Intent intent = new Intent();
                        intent.setClass(ShangChuanZuoPinActivity.this, WebViewActivity.class);
                        intent.putExtra("title", object.optString("title"));
                        intent.putExtra("webUrl", object.optString("url"));
                        startActivity(intent);
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        title_et = findViewById(R.id.title);
        zhidao_et = findViewById(R.id.zhidao_et);
        explain_et = findViewById(R.id.explain);

        iv_1 = findViewById(R.id.iv_1);
        iv_1.setOnClickListener(this);

        recyclerView = findViewById(R.id.rv);
        // A grid with one column lays the images out as a single vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new ZuoPinImageAdapter(imageList, true);

        // The footer carries the xuanze card that opens the picker. Because it is a footer, it
        // always sits after the last image.
        View footerView = getLayoutInflater().inflate(R.layout.add_image_footer_view, (ViewGroup) recyclerView.getParent(), false);
        xuanze = footerView.findViewById(R.id.xuanze);
        xuanze.setOnClickListener(this);
        adapter.addFooterView(footerView);
        adapter.openLoadAnimation();
        // Nested scrolling is turned off so the list does not scroll separately from the rest of
        // the screen.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        // The delete control removes the item through the adapter. The add footer comes back once
        // fewer than six images remain.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.de:
                    adapter.remove(position);
                    if (imageList.size() < 6) {
                        xuanze.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        });

        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShangChuanZuoPinActivity.this, HintImgActivity.class);
                startActivity(intent);
            }
        });

        yes = findViewById(R.id.yes);
        // Checking yes shows a confirm dialog with the "notice" text from xie_xi_data. Its confirm
        // button does nothing beyond closing the dialog.
        yes.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                try {
                    String xie_xi_data = mIntent.getStringExtra("xie_xi_data");
                    JSONObject object = new JSONObject(xie_xi_data);
                    Dialog dialog = DialogUtil.createConfirmDialog(ShangChuanZuoPinActivity.this, null, object.optString("notice"), null, "确认", null, (dialog1, which) -> {

                    });
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        // Read only in showPop, where its checked state gives isgetcode 0.
        no = findViewById(R.id.no);

        btn = findViewById(R.id.btn);
        btn.setOnClickListener(this);

        video_de = findViewById(R.id.video_de);
        video_arr = findViewById(R.id.video_arr);
        video_de.setOnClickListener(this);
        iv_video = findViewById(R.id.video);
        // Opens the system video picker with request code 300 once every permission is granted,
        // first asking the media scanner to scan the external storage root. If any permission is
        // missing, it requests them instead, and the picker is not reopened after a grant: the
        // user must tap again.
        iv_video.setOnClickListener(v -> {
            mPermissionList.clear();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            if (mPermissionList.isEmpty()) {
                MediaScannerConnection.scanFile(this,
                        new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()},
                        null, null);
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("video/*");
                startActivityForResult(intent, 300);
            } else {
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
            }
        });
    }

    @Override
    public void initData() {
        // Reads the launch flags; caoGaoPosition defaults to 0 when the extra is absent.
        isEdit = mIntent.getBooleanExtra("isEdit", false);

        isCaoGao = mIntent.getBooleanExtra("isCaoGao", false);
        caoGaoPosition = mIntent.getIntExtra("caoGaoPosition", 0);
        if (isEdit) {
            try {
                if (isCaoGao) {
                    // isgetcode_layout is shown for CaoGao entries and hidden for published edits.
                    // This matches showPop, where only the upZuoPin path sends isgetcode.
                    findViewById(R.id.isgetcode_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.isgetcode_layout).setVisibility(View.GONE);
                }

                data = new JSONObject(mIntent.getStringExtra("data"));
                // An empty data object closes the screen before any fields are filled.
                if (data.length() == 0) {
                    ShangChuanZuoPinActivity.this.finish();
                    return;
                }
                // The stored cover is loaded only for display; coverimageList stays empty. As a
                // result, updateWorks sends no coverimage unless the user picks a new one.
                JSONObject coverimage = data.optJSONObject("coverimage");
                Glide.with(iv_1).load(coverimage.optString("url")).into(iv_1);
                title_et.setText(data.optString("title"));
                zhidao_et.setText(data.optString("tutor"));
                explain_et.setText(data.optString("explain"));
                // A non-empty "movie" shows the delete and arrow icons and a thumbnail from
                // "videoimg.url". video_path stays empty, so no new compression happens unless
                // another video is picked.
                if (!data.optString("movie").equals("")) {
                    video_de.setVisibility(View.VISIBLE);
                    video_arr.setVisibility(View.VISIBLE);
                    JSONObject videoimg = data.optJSONObject("videoimg");
                    Glide.with(ShangChuanZuoPinActivity.this).load(videoimg.optString("url")).into(iv_video);
                } else {
                    video_de.setVisibility(View.GONE);
                    video_arr.setVisibility(View.GONE);
                }

                // Copies each image URL into imageList so that the adapter shows the stored
                // images.
                JSONArray image = data.optJSONArray("image");
                for (int i = 0; i < image.length(); i++) {
                    JSONObject object = image.optJSONObject(i);
                    imageList.add(object.optString("url"));
                }
                adapter.setNewData(imageList);
                if (imageList.size() >= 6) {
                    xuanze.setVisibility(View.GONE);
                } else {
                    xuanze.setVisibility(View.VISIBLE);
                }
                // Relabels the submit button for edit mode.
                btn.setText(getString(R.string.chong_xin_fa_bu));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // For a new upload, the isgetcode choice is always shown.
            findViewById(R.id.isgetcode_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results from the video picker (request 300) that return OK with an intent.
        if (requestCode == 300 && resultCode == RESULT_OK && data != null) {
            Uri selectedVideo = data.getData();
            // The MediaStore DATA column resolves the picked content URI to a file path, which is
            // taken from the first row.
            String[] filePathColumn = {MediaStore.Video.Media.DATA};
            Cursor cursor = null;
            if (selectedVideo != null) {
                cursor = getContentResolver().query(selectedVideo, filePathColumn, null, null, null);
            }
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                video_path = cursor.getString(columnIndex);
                video_de.setVisibility(View.VISIBLE);
                video_arr.setVisibility(View.VISIBLE);
                // Grabs a frame with MediaMetadataRetriever to use as the thumbnail. If reading
                // the file throws a RuntimeException, the choice is reset to no video and the
                // placeholder image and hidden icons are restored.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(video_path);
                    Bitmap bitmap = mmr.getFrameAtTime();
                    Glide.with(ShangChuanZuoPinActivity.this).load(bitmap).into(iv_video);
                } catch (RuntimeException e) {
                    video_path = "";
                    iv_video.setImageResource(R.mipmap.fff);
                    video_de.setVisibility(View.GONE);
                    video_arr.setVisibility(View.GONE);
                }
                // release declares IOException, so it is caught separately after the thumbnail
                // work.
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cover tap: the flag is set before the picker opens so the callback routes the result
            // to the cover.
            case R.id.iv_1:
                isCoverimage = true;
                selectImage();
                break;
            // Footer tap: the picked photo is appended to imageList.
            case R.id.xuanze:
                isCoverimage = false;
                selectImage();
                break;
            // Clears only the local choice. In an edit, data's "movie" is untouched, so upZuoPin
            // still falls back to the stored video for a CaoGao entry.
            case R.id.video_de:
                video_path = "";
                iv_video.setImageResource(R.mipmap.fff);
                video_de.setVisibility(View.GONE);
                video_arr.setVisibility(View.GONE);
                break;
            case R.id.btn:
                // Title and explanation must be non-empty in every mode. Cover and at least one
                // image are required here only for new uploads; edits are checked for images in
                // showPop.
                String title = title_et.getText().toString();
                if (title.equals("")) {
                    ToastUtil.showMsg("标题不可为空");
                    return;
                }
                String explain = explain_et.getText().toString();
                if (explain.equals("")) {
                    ToastUtil.showMsg("介绍不可为空");
                    return;
                }

                if (!isEdit) {
                    if (coverimageList.size() == 0) {
                        ToastUtil.showMsg("请上传作品封面");
                        return;
                    }

                    if (imageList.size() == 0) {
                        ToastUtil.showMsg("请上传作品图片");
                        return;
                    }
                }

                showPop(title, explain);
                break;
        }
    }

    /**
     * Checks the permissions and opens the gallery only when all are granted; otherwise it
     * requests the missing ones. After a grant, the user must tap again.
     */
    private void selectImage() {
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.isEmpty()) {
            startSelectImage();
        } else {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//用户拒绝了权限
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {//用户选择了"不再询问"
                        showPermissionDialog();
                    }
                }
            }
        }
    }

    /**
     * 不再提示权限时的展示对话框
     */
    private void showPermissionDialog() {
        // The dialog is built once and reused, so repeated denials show the same instance.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予权限")
                    .setPositiveButton("设置", (dialog, which) -> {
                        dialog.dismiss();
                        // Opens this app's details page in system settings, using a package: URI
                        // built from the app package name.
                        Uri packageURI = Uri.parse("package:" + Utils.getAppPackageName(this));
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    })
                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create();
        }
        mPermissionDialog.show();
    }

    private void showPop(String title, String explain) {
        // isgetcode is 1 only when yes is checked. When no is checked, or when neither is checked,
        // it stays 0.
        int isgetcode = 0;
        if (yes.isChecked()) {
            isgetcode = 1;
        } else if (no.isChecked()) {
            isgetcode = 0;
        }

        if (isEdit) {
            // Edits must keep at least one image, counted from the adapter.
            if (adapter.getData().size() == 0) {
                ToastUtil.showMsg("请上传作品");
                return;
            }
            // CaoGao entries go back through addWorks with isgetcode. Published items go through
            // updateWorks, which sends no isgetcode.
            if (isCaoGao) {
                id = mIntent.getIntExtra("id", 0);
                upZuoPin(id, title, explain, zhidao_et.getText().toString(), isgetcode);
            } else {
                updateWorks(title, explain, zhidao_et.getText().toString());
            }
        } else {
            // New uploads always use addWorks with the id extra as actid.
            id = mIntent.getIntExtra("id", 0);
            upZuoPin(id, title, explain, zhidao_et.getText().toString(), isgetcode);
        }
    }

    private void initproDialog() {
        // Builds the dialog once, at 80 percent of the display width; for example, a 1080 px
        // screen gives 864 px. Later calls just show it again.
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.setContentView(R.layout.layout_updata_progress);

            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
            params.width = (int) (display.getWidth() * 0.8);
            progressDialog.getWindow().setAttributes(params);
            // Returning true consumes every key, so back never closes the dialog directly. It
            // instead asks for confirmation, and the confirm button dismisses the dialog and
            // finishes the activity; no cancel call is made on the request here.
            progressDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Dialog cg = DialogUtil.createConfirmDialog(this, "提醒",
                            "作品将转入后台上传", null, "我知道了", (dialog1, which) -> {

                            }, (dialog1, which) -> {
                                progressDialog.dismiss();
                                finish();
                            });
                    cg.create();
                    cg.show();
                }
                return true;
            });
            progressDialog.create();
            progressDialog.show();
        } else {
            progressDialog.show();
        }
    }

    private void upZuoPin(int actid, String title, String explain, String tutor, int isgetcode) {
        // Shows a reused loading dialog, then does the blocking work on a new thread: video
        // compression and writing bitmaps to disk.
        if (dialog == null) {
            dialog = DialogUtil.createLoadingDialog(this, "处理中请稍等...", null);
        }
        DialogUtil.showDialog(dialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // All three timeouts are 600000 ms, which is ten minutes, applied to a client
                    // built only for this request.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.readTimeout(600000, TimeUnit.MILLISECONDS);
                    builder.writeTimeout(600000, TimeUnit.MILLISECONDS);
                    builder.connectTimeout(600000, TimeUnit.MILLISECONDS);
                    // JSON fields handed to AesStringCallBack together with the request. The uid
                    // comes from the "Userid" preference, which defaults to "0".
                    JSONObject object = new JSONObject();
                    object.put("uid", mSharedPreferences.getString("Userid", "0"));
                    object.put("actid", actid);
                    object.put("type", 2);
                    object.put("title", title);
                    object.put("isport", 1);
                    object.put("explain", explain);
                    object.put("tutor", tutor);
                    object.put("isgetcode", isgetcode);

                    PostRequest postRequest = OkGo.post("http://works-api.example/api/activity/addWorks")
                            .tag("addWorks")
                            .client(builder.build());
                    // Keeps the compressed thumbnail path so that the CaoGao entry saved below can
                    // point at it.
                    String photo = "";
                    // CaoGao branch: it uses the newly picked cover if there is one, otherwise the
                    // cover path stored in data.
                    if (isCaoGao) {
                        if (coverimageList.size() > 0) {
                            postRequest.params("coverimage", new File(coverimageList.get(0)));
                        } else {
                            JSONObject coverimage = data.optJSONObject("coverimage");
                            postRequest.params("coverimage", new File(coverimage.optString("url")));
                        }

                        // With no new video, it resends the stored movie and videoimg paths, but
                        // only when data has a movie.
                        if (video_path.equals("")) {
                            if (!data.optString("movie").equals("")) {
                                postRequest.params("video", new File(data.optString("movie")));
                                JSONObject videoimg = data.optJSONObject("videoimg");
                                postRequest.params("videoimg", new File(videoimg.optString("url")));
                            }
                        } else {
                            // H.264 compression with auto VBR at 15 fps, with the thumbnail
                            // captured at time 1. startCompress blocks this thread and returns the
                            // video and picture paths.
                            LocalMediaConfig config = new LocalMediaConfig.Buidler()
                                    .setVideoPath(video_path)
                                    .captureThumbnailsTime(1)
                                    .doH264Compress(new AutoVBRMode())
                                    .setFramerate(15)
                                    .build();
                            OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
                            photo = onlyCompressOverBean.getPicPath();
                            postRequest.params("video", new File(onlyCompressOverBean.getVideoPath()));
                            postRequest.params("videoimg", new File(onlyCompressOverBean.getPicPath()));
                        }

                        // Makes sure the lslr folder exists under the storage path before the
                        // image snapshots are written into it.
                        File file = new File(Utils.getStoragePath(ShangChuanZuoPinActivity.this, false) + "/lslr");
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        object.put("imagenum", adapter.getData().size());
                        // Each image is re-rendered from its ImageView on screen into a JPEG at
                        // quality 100, named by the current milliseconds. This works whether the
                        // entry was a local path or a remote URL.
                        for (int i = 0; i < adapter.getData().size(); i++) {
                            Bitmap bitmap = Utils.getViewToBitmap((ImageView) adapter.getViewByPosition(recyclerView, i, R.id.iv));
                            String imgPath = Utils.getStoragePath(ShangChuanZuoPinActivity.this, false) + "/lslr/" + System.currentTimeMillis() + ".jpg";
                            Utils.saveBitmapFile(bitmap, imgPath, 100);
                            postRequest.params("image" + i, new File(imgPath));
                        }
                    } else {
                        // New-upload branch: imagenum and the image files come straight from the
                        // picker paths. onClick has already required a cover and at least one
                        // image.
                        object.put("imagenum", imageList.size());
                        postRequest.params("coverimage", new File(coverimageList.get(0)));
                        if (imageList.size() > 0) {
                            for (int i = 0; i < imageList.size(); i++) {
                                postRequest.params("image" + i, new File(imageList.get(i)));
                            }
                        }

                        if (!video_path.equals("")) {
                            LocalMediaConfig config = new LocalMediaConfig.Buidler()
                                    .setVideoPath(video_path)
                                    .captureThumbnailsTime(1)
                                    .doH264Compress(new AutoVBRMode())
                                    .setFramerate(15)
                                    .build();
                            OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
                            photo = onlyCompressOverBean.getPicPath();
                            postRequest.params("video", new File(onlyCompressOverBean.getVideoPath()));
                            postRequest.params("videoimg", new File(onlyCompressOverBean.getPicPath()));
                        }
                    }
                    // New uploads only. Before the request is sent, an entry with the same fields
                    // is appended to the CaoGao JSON array in preferences, and caoGaoPosition
                    // records its index. For example, an array with two entries gets the new one
                    // at index 2.
                    if (!isCaoGao) {
                        JSONArray jsonArray;
                        String cao_gao = mSharedPreferences.getString("CaoGao", "");
                        if (cao_gao.equals("")) {
                            jsonArray = new JSONArray();
                        } else {
                            jsonArray = new JSONArray(cao_gao);
                        }

                        JSONObject draft = new JSONObject();
                        draft.put("id", actid);
                        draft.put("type", 2);
                        draft.put("title", title);
                        draft.put("explain", explain);
                        draft.put("tutor", tutor);
                        draft.put("isgetcode", isgetcode);
                        draft.put("imagenum", imageList.size());
                        // onClick has already required exactly one cover for new uploads, so index
                        // 0 is present.
                        draft.put("coverimage", new JSONObject().put("url", coverimageList.get(0)));
                        if (!video_path.equals("")) {
                            // Stores the uncompressed picked path as movie, with the compressed
                            // thumbnail as videoimg.
                            draft.put("movie", video_path);
                            draft.put("videoimg", new JSONObject().put("url", photo));
                        }
                        JSONArray photoArray = new JSONArray();
                        if (imageList.size() > 0) {
                            for (int i = 0; i < imageList.size(); i++) {
                                photoArray.put(new JSONObject().put("url", imageList.get(i)));
                            }
                            draft.put("image", photoArray);
                        }
                        // Keeps xie_xi_data so that reopening this entry can restore the label and
                        // the notice.
                        draft.put("xie_xi_data", mIntent.getStringExtra("xie_xi_data"));
                        caoGaoPosition = jsonArray.length();
                        jsonArray.put(draft);

                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("CaoGao", jsonArray.toString());
                        editor.apply();
                        Log.e("xxx", "临时保存");
                    }

                    // The request is executed from the UI thread. onStart swaps the loading dialog
                    // for the progress dialog unless the activity is finishing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postRequest.execute(new AesStringCallBack(ShangChuanZuoPinActivity.this, object) {

                                @Override
                                public void onStart(Request<JSONObject, ? extends Request> request) {
                                    super.onStart(request);
                                    DialogUtil.closeDialog(dialog, ShangChuanZuoPinActivity.this);
                                    if (!isFinishing()) {
                                        initproDialog();
                                    }
                                }

                                @Override
                                public void uploadProgress(Progress progress) {
                                    super.uploadProgress(progress);
                                    if (progressDialog != null) {
                                        ProgressBar progressBar = progressDialog.findViewById(R.id.progress);
                                        TextView hint = progressDialog.findViewById(R.id.hint);
                                        // Percent is fraction times 100, truncated, minus one. For
                                        // example, fraction 0.5 shows 49%, and fraction 1.0 shows
                                        // 99%.
                                        hint.setText(String.format("%s%%", (int) (progress.fraction * 100) - 1));
                                        progressBar.setProgress((int) (progress.fraction * 100) - 1);
                                    }
                                }

                                @Override
                                public void onSuccess(Response<JSONObject> response) {
                                    JSONObject object = response.body();
                                    try {
                                        // On code "1": remove the entry at caoGaoPosition from
                                        // CaoGao, delete the lslr folder and the video cache, then
                                        // finish. mIntent is then reused, with its existing
                                        // extras, to open ZuoPinActivity with id and flag 0.
                                        if (object.optString("code").equals("1")) {
                                            ToastUtil.showMsg(object.optString("message"));
                                            String cao_gao_s = mSharedPreferences.getString("CaoGao", "");
                                            JSONArray jsonArray = new JSONArray();
                                            if (cao_gao_s.length() > 0) {
                                                jsonArray = new JSONArray(cao_gao_s);
                                                // Removes an entry only when the stored array is
                                                // non-empty; an empty or missing value is written
                                                // back as an empty array.
                                                if (jsonArray.length() > 0) {
                                                    jsonArray.remove(caoGaoPosition);
                                                }
                                            }
                                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                                            editor.putString("CaoGao", jsonArray.toString());
                                            editor.apply();
                                            Utils.deleteDir(Utils.getStoragePath(ShangChuanZuoPinActivity.this, false) + "/lslr");
                                            Utils.deleteDir(JianXiCamera.getVideoCachePath());
                                            finish();

                                            id = mIntent.getIntExtra("id", 0);
                                            mIntent.setClass(ShangChuanZuoPinActivity.this, ZuoPinActivity.class);
                                            mIntent.putExtra("id", id);
                                            mIntent.putExtra("flag", 0);
                                            startActivity(mIntent);
                                        } else {
                                            // Any other code only shows the server message, and
                                            // the CaoGao entry stays stored.
                                            ToastUtil.showMsg(object.optString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // Closes both dialogs after every outcome, whether the request
                                    // succeeded or failed.
                                    super.onFinish();
                                    DialogUtil.closeDialog(progressDialog, ShangChuanZuoPinActivity.this);
                                    DialogUtil.closeDialog(dialog, ShangChuanZuoPinActivity.this);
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

    private void startSelectImage() {
        GalleryConfig galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader2())    // ImageLoader 加载框架（必填）
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口（必填）
                .provider("com.admin.eyepatch.fileProvider")   // provider(必填)
                .pathList(isCoverimage ? coverimageList : imageList)                      // 记录已选的图片
                .multiSelect(false)                      // 是否多选
                .crop(false, 7.0F, 4.0F, 700, 400)       // 配置裁剪功能的参数
                .isShowCamera(true)                     // 是否显示相机按钮
                .filePath("/Gallery/Pictures")          // 图片存放路径
                .build();
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }


    private void updateWorks(String title, String explain, String tutor) {
        // Edit path for published items. worksid comes from data, imagenum comes from the adapter,
        // and the same ten-minute client is used.
        if (dialog == null) {
            dialog = DialogUtil.createLoadingDialog(this, "处理文件请稍等...", null);
        }
        DialogUtil.showDialog(dialog);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.readTimeout(600000, TimeUnit.MILLISECONDS);
                    builder.writeTimeout(600000, TimeUnit.MILLISECONDS);
                    builder.connectTimeout(600000, TimeUnit.MILLISECONDS);
                    JSONObject object = new JSONObject();
                    object.put("worksid", data.optInt("id"));
                    object.put("type", 2);
                    object.put("title", title);
                    object.put("tutor", tutor);
                    object.put("explain", explain);
                    object.put("imagenum", adapter.getData().size());

                    PostRequest postRequest = OkGo.post("http://works-api.example/api/activity/updateWorks")
                            .tag("updateWorks")
                            .client(builder.build());
                    // A cover is sent only when the user picked a new one during this edit.
                    if (coverimageList.size() != 0) {
                        postRequest.params("coverimage", new File(coverimageList.get(0)));
                    }

                    // A video is compressed and sent only when one was newly picked. This path
                    // compresses at 12 fps, while upZuoPin uses 15.
                    if (!video_path.equals("")) {
                        LocalMediaConfig config = new LocalMediaConfig.Buidler()
                                .setVideoPath(video_path)
                                .captureThumbnailsTime(1)
                                .doH264Compress(new AutoVBRMode())
                                .setFramerate(12)
                                .build();
                        OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
                        postRequest.params("video", new File(onlyCompressOverBean.getVideoPath()));
                        postRequest.params("videoimg", new File(onlyCompressOverBean.getPicPath()));
                    }

                    File file = new File(Utils.getStoragePath(ShangChuanZuoPinActivity.this, false) + "/lslr");
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    // As in upZuoPin, every shown image is snapshotted from its view into lslr and
                    // sent as image0, image1 and so on.
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        Bitmap bitmap = Utils.getViewToBitmap((ImageView) adapter.getViewByPosition(recyclerView, i, R.id.iv));
                        String imgPath = Utils.getStoragePath(ShangChuanZuoPinActivity.this, false) + "/lslr/" + System.currentTimeMillis() + ".jpg";
                        Utils.saveBitmapFile(bitmap, imgPath, 100);
                        postRequest.params("image" + i, new File(imgPath));
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postRequest.execute(new AesStringCallBack(ShangChuanZuoPinActivity.this, object) {

                                @Override
                                public void onStart(Request<JSONObject, ? extends Request> request) {
                                    super.onStart(request);
                                    DialogUtil.closeDialog(dialog, ShangChuanZuoPinActivity.this);
                                    if (!isFinishing()) {
                                        initproDialog();
                                    }
                                }

                                @Override
                                public void uploadProgress(Progress progress) {
                                    super.uploadProgress(progress);
                                    if (progressDialog != null) {
                                        ProgressBar progressBar = progressDialog.findViewById(R.id.progress);
                                        TextView hint = progressDialog.findViewById(R.id.hint);
                                        hint.setText(String.format("%s%%", (int) (progress.fraction * 100) - 1));
                                        progressBar.setProgress((int) (progress.fraction * 100) - 1);
                                    }
                                }

                                @Override
                                public void onSuccess(Response<JSONObject> response) {
                                    JSONObject body = response.body();
                                    // On code "1": broadcast ZuoPinUpdata locally, delete the
                                    // temporary folders and finish. This path does no CaoGao
                                    // bookkeeping.
                                    if (body.optString("code").equals("1")) {
                                        ToastUtil.showMsg(body.optString("message"));
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ZuoPinActivity.ZuoPinUpdata));
                                        Utils.deleteDir(Utils.getStoragePath(ShangChuanZuoPinActivity.this, false) + "/lslr");
                                        Utils.deleteDir(JianXiCamera.getVideoCachePath());
                                        finish();
                                    } else {
                                        ToastUtil.showMsg(body.optString("message"));
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    DialogUtil.closeDialog(progressDialog, ShangChuanZuoPinActivity.this);
                                    DialogUtil.closeDialog(dialog, ShangChuanZuoPinActivity.this);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the progress dialog is showing, back offers the same confirm-and-finish dialog.
        // super.onKeyDown runs in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (progressDialog != null && progressDialog.isShowing()) {
                Dialog dialog = DialogUtil.createConfirmDialog(this, "提醒",
                        "作品将转入后台上传", null, "我知道了", (dialog1, which) -> {

                        }, (dialog12, which) -> {
                            progressDialog.dismiss();
                            finish();
                        });
                dialog.show();
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
