/*
 * Loads, shows and submits the entry form of the user whose id is stored under Userid. On start,
 * myEntry fetches any saved entry, fills the fields and then re-runs initView so the labels and
 * editable rows match countryCode. Tapping nationality or career fetches that list once, caches it
 * in a field and shows it in a centred list dialog. Picking a country changes countryCode and
 * re-runs initView. The submit button checks fields in a fixed order and posts the form. Every
 * request goes through AesStringCallBack and treats a body code of "1" as success.
 */
package com.admin.eyepatch.ui.main.main5;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by the view setup, the dialogs and the network callbacks.
 * countryCode and isEmpty together decide which rows are shown and which are editable.
 */
public class RenZhenActivity extends BaseActivity {

    private TextView date;
    private EditText et_name;
    private EditText et_sfz;
    private TextView tv_guoji;
    private TextView tv_zhiye;
    private EditText et_danwei;
    private EditText et_phone;
    private EditText et_email;
    private EditText et_address;

    /**
     * Both lists stay null until the first successful fetch. Until then, a tap on nationality or
     * career sends a request, and later taps reuse the cached array.
     */
    private JSONArray countryArray;
    private JSONArray careerArray;
    private RadioButton nan;
    private RadioButton nv;
    /**
     * "CN" selects the ID-card branch, where sex and birth date are not required. Any other value
     * selects the passport branch. The value is replaced by the saved entry's code or by the
     * country picker.
     */
    private String countryCode = "CN";


    /**
     * Starts false, so any initView run before myEntry answers takes the existing-entry branch.
     */
    private boolean isEmpty = false;


    @Override
    public int setContentView() {
        title = getString(R.string.bao_ming_xin_xi);
        return R.layout.activity_ren_zhen;
    }

    @Override
    public void initView() {
        NestedScrollView sc = this.findViewById(R.id.nsc);
        sc.setNestedScrollingEnabled(false);
        //性别
        LinearLayout item_sex = this.findViewById(R.id.item_sex);
        LinearLayout item_birth = this.findViewById(R.id.item_birth);
        TextView tv_idCard = this.findViewById(R.id.tv_idCard);

        date = this.findViewById(R.id.date);
        LinearLayout date_select = this.findViewById(R.id.dateSelect);
        // initView can run several times, so each run looks up the views again and resets their
        // listeners. The date row listener set here may be replaced below, depending on the
        // branch.
        date_select.setOnClickListener(this);

        View btn = this.findViewById(R.id.btn);
        btn.setOnClickListener(this);
        et_name = this.findViewById(R.id.et_name);
        et_sfz = this.findViewById(R.id.et_sfz);

        tv_guoji = this.findViewById(R.id.tv_guoji);
        tv_guoji.setOnClickListener(this);
        tv_zhiye = this.findViewById(R.id.tv_zhiye);
        tv_zhiye.setOnClickListener(this);
        et_danwei = this.findViewById(R.id.et_danwei);
        et_phone = this.findViewById(R.id.et_phone);
        et_email = this.findViewById(R.id.et_email);
        et_address = this.findViewById(R.id.et_address);
        nan = this.findViewById(R.id.nan);
        nv = this.findViewById(R.id.nv);
        // There are four cases. A new CN entry hides the sex and birth rows. A new non-CN entry
        // shows them and makes sex selectable. An existing CN entry locks sex and swaps the date
        // listener for a no-op. An existing non-CN entry keeps both editable. In the
        // existing-entry branches row visibility is left as it was.
        if (isEmpty) {
            if (countryCode.equals("CN")) {
                tv_idCard.setText("身份证号");
                item_sex.setVisibility(View.GONE);
                item_birth.setVisibility(View.GONE);

            } else {
                tv_idCard.setText("护照编号");
                item_sex.setVisibility(View.VISIBLE);
                item_birth.setVisibility(View.VISIBLE);
                nan.setClickable(true);
                nv.setClickable(true);
            }
        }else{
            if (countryCode.equals("CN")) {
                tv_idCard.setText("身份证号");
                nan.setClickable(false);
                nv.setClickable(false);
                // existing entry: date of birth is not editable
                date_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                tv_idCard.setText("护照编号");
                nan.setClickable(true);
                nv.setClickable(true);
                date_select.setOnClickListener(this);
            }

        }

    }

    @Override
    public void initData() {
        myEntry();
    }

    @Override
    public void onCreate() {

    }

    /**
     * Type 1 expects an array of objects with name and code fields, and type 2 an array of
     * strings. Any other type leaves the list without an adapter. Items are copied into a final
     * list so the click listener can look them up by adapter position.
     */
    private void dialogShow2(final JSONArray array, final int type) {
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        View view = LayoutInflater.from(mContext).inflate(R.layout.contry_select_layout, null);
        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));

        if (type == 1) {
            final List<JSONObject> dataList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                dataList.add(array.optJSONObject(i));
            }
            ContryListAdapter adapter = new ContryListAdapter(dataList);
            rv.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    JSONObject d = dataList.get(i);
                    tv_guoji.setText(d.optString("name"));
                    countryCode = d.optString("code");
                    // Re-running initView applies the new country's ID label and sex/birth rules
                    // at once, without waiting for another reload.
                    initView();
                    dialog.dismiss();
                }
            });
        } else if (type == 2) {
            final List<String> dataList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                dataList.add(array.optString(i));
            }
            CareerListAdapter adapter = new CareerListAdapter(dataList);
            rv.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    String d = dataList.get(i);
                    tv_zhiye.setText(d);
                    dialog.dismiss();
                }
            });
        }


        // The window's content view is set after show(), which puts the inflated list layout in
        // place of the AlertDialog's default content.
        dialog.show();
        dialog.getWindow().setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // Checks run in this order and return at the first failure with a toast, so only
                // one message appears per tap.
                if (et_name.getText().length() == 0) {
                    ToastUtil.showMsgShort("请填写姓名");
                    return;
                }
                // Sex and birth date are demanded only for a non-CN code, matching the rows
                // initView shows in that case.
                if (!countryCode.equals("CN")) {
                    if (!nan.isChecked() && !nv.isChecked()) {
                        ToastUtil.showMsgShort("请选择性别");
                        return;
                    }
                    if(date.getText().length() == 0){
                        ToastUtil.showMsgShort("请选择出生年月");
                        return;
                    }
                }
                if (et_sfz.getText().length() == 0) {
                    ToastUtil.showMsgShort("请填写身份证号");
                    return;
                }
                // The ID checksum is validated only for CN. A ParseException from the validator is
                // printed and the remaining checks still run.
                try {
                    if (countryCode.equals("CN") && !Utils.IDCardValidate(et_sfz.getText().toString())) {
                        ToastUtil.showMsgShort("请填写正确的身份证号");
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (tv_guoji.getText().length() == 0) {
                    ToastUtil.showMsgShort("请填写国籍");
                    return;
                }
                if (tv_zhiye.getText().length() == 0) {
                    ToastUtil.showMsgShort("请选择职业");
                    return;
                }
                if (et_phone.getText().length() == 0) {
                    ToastUtil.showMsgShort("请填写联系手机号");
                    return;
                }
                if (!Utils.isMobile(et_phone.getText().toString())) {
                    ToastUtil.showMsgShort("请填写正确的手机号");
                    return;
                }
                if (et_email.getText().length() == 0) {
                    ToastUtil.showMsgShort("请填写联系邮箱");
                    return;
                }
                if (!Utils.isEmail(et_email.getText().toString())) {
                    ToastUtil.showMsgShort("请填写正确的邮箱");
                    return;
                }

                // The sex code sent is 1 for nan and 2 for nv, or 0 for CN, where sex is not
                // asked. In the non-CN branch one button is checked, because the earlier sex check
                // returned otherwise.
                if(!countryCode.equals("CN")) {
                    if (nan.isChecked()) {
                        myEntryPost(1);
                    } else if (nv.isChecked()) {
                        myEntryPost(2);
                    }
                }else{
                    myEntryPost(0);
                }
                break;
            case R.id.dateSelect:
                // The picker takes a zero-based month, so every month read here is reduced by one
                // before being passed on.
                String dateStr = date.getText().toString();
                if (dateStr.length() == 0) {
                    // Empty date text opens the picker at a fixed default year, month and day.
                    showDate(Integer.valueOf("2018"), Integer.valueOf("01") - 1, Integer.valueOf("08"));
                } else {
                    // date text is in yyyy-MM-dd form
                    String year = dateStr.substring(0, 4);
                    // This relies on the text being at least ten characters in yyyy-MM-dd form.
                    // For "1990-05-17" the substrings are 1990, 05 and 17, so the picker opens at
                    // year 1990, month index 4, day 17.
                    String month = dateStr.substring(5, 7);
                    String day = dateStr.substring(8, 10);
                    showDate(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day));
                }
                break;
            case R.id.tv_guoji:
                // On the first tap this only starts the fetch. The fetch callback opens the dialog
                // itself once the list arrives non-empty.
                if (countryArray == null) {
                    getCountry();
                    return;
                }
                dialogShow2(countryArray, 1);
                break;
            case R.id.tv_zhiye:
                if (careerArray == null) {
                    getCareer();
                    return;
                }
                dialogShow2(careerArray, 2);
                break;
        }
    }

    /**
     * The chosen date is written back with month and day padded to two digits. For example, year
     * 1990, monthOfYear 4 and day 7 give 1990-05-07, the format that the onClick parser slices.
     */
    private void showDate(int year, int month, int day) {

        DatePickerDialog dateDialog = new DatePickerDialog(RenZhenActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        String MonthNew = (monthOfYear + 1) + "";
                        String dayOfMonthNew = dayOfMonth + "";
                        if (monthOfYear + 1 <= 9) {
                            MonthNew = "0" + (monthOfYear + 1);
                        }
                        if (dayOfMonth <= 9) {
                            dayOfMonthNew = "0" + dayOfMonth;
                        }

                        date.setText(year+"-"+MonthNew+"-"+dayOfMonthNew);
                    }
                }, year, month, day);
        dateDialog.show();
    }

    /**
     * Posts an empty parameter object. On code "1" it caches data and opens the country dialog if
     * the array is non-empty. A missing data array leaves countryArray null, so the next tap
     * fetches again. An empty array is cached and later taps open an empty dialog. Any other code
     * toasts the server's message.
     */
    private void getCountry() {
        PostRequest post = OkGo.post("http://app-server.example/api/common/getCountry");
        post.tag("getCountry");
        JSONObject param = new JSONObject();

        post.execute(new AesStringCallBack(RenZhenActivity.this, param) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject o = response.body();
                // optString also turns a numeric 1 in the JSON into "1", so either form of the
                // code passes this check.
                if (o.optString("code").equals("1")) {
                    countryArray = o.optJSONArray("data");
                    if (countryArray != null && countryArray.length() > 0) {
                        dialogShow2(countryArray, 1);
                    }

                } else {
                    ToastUtil.showMsg(o.optString("message"));
                }
            }

        });
    }

    /**
     * Follows the same flow as getCountry, filling careerArray and opening the career dialog. It
     * reuses the getCountry request tag.
     */
    private void getCareer() {
        PostRequest post = OkGo.post("http://app-server.example/api/common/career");
        post.tag("getCountry");
        JSONObject param = new JSONObject();
        post.execute(new AesStringCallBack(RenZhenActivity.this, param) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject o = response.body();
                if (o.optString("code").equals("1")) {
                    careerArray = o.optJSONArray("data");
                    if (careerArray != null && careerArray.length() > 0) {
                        dialogShow2(careerArray, 2);
                    }

                } else {
                    ToastUtil.showMsg(o.optString("message"));
                }
            }

        });
    }

    /**
     * Sends the uid stored under Userid, or an empty string if none is stored. A non-empty data
     * object fills every field and marks the entry as existing. An empty or missing one sets
     * isEmpty.
     */
    private void myEntry() {
        JSONObject param = new JSONObject();
        try {
            param.put("uid", mSharedPreferences.getString("Userid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest post = OkGo.post("http://app-server.example/api/User/myEntry");
        post.tag("myEntry");

        post.execute(new AesStringCallBack(RenZhenActivity.this, param) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject o = response.body();
                if (o.optString("code").equals("1")) {
                    JSONObject data = o.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        isEmpty = false;
                        // countryCode comes from the entry's code field, while the nationality
                        // text shown is a separate value. On submit, myEntryPost sends countryCode
                        // as nationality.
                        countryCode = data.optString("code");
                        et_name.setText(data.optString("realname"));
                        tv_guoji.setText(data.optString("nationality"));
                        et_sfz.setText(data.optString("IDnumber"));
                        tv_zhiye.setText(data.optString("career"));
                        et_danwei.setText(data.optString("workplace"));
                        et_address.setText(data.optString("address"));
                        et_phone.setText(data.optString("telephone"));
                        date.setText(data.optString("birth"));
                        et_email.setText(data.optString("email"));
                        String sex = data.optString("sex");
                        // A sex of 1 checks nan and 2 checks nv. Any other value leaves both
                        // buttons as they were.
                        if (sex.equals("1")) {
                            nan.setChecked(true);
                        } else if (sex.equals("2")) {
                            nv.setChecked(true);
                        }

                    }else{
                        isEmpty = true;
                    }


                } else {
                    ToastUtil.showMsg(o.optString("message"));
                }
                // Runs after every response that reaches onSuccess, error codes included, so the
                // layout is rebuilt from the current isEmpty and countryCode.
                initView();

            }

        });
    }

    /**
     * Sends every form value plus the given sex code. If a put throws, the exception is printed
     * and the request still goes out with the fields set before it. nationality carries
     * countryCode, not the displayed country name.
     */
    private void myEntryPost(int sex) {
        JSONObject param = new JSONObject();
        try {
            param.put("uid", mSharedPreferences.getString("Userid", ""));
            param.put("realname", et_name.getText().toString());
            param.put("nationality", countryCode);
            param.put("IDnumber", et_sfz.getText().toString());
            param.put("career", tv_zhiye.getText().toString());
            param.put("workplace", et_danwei.getText().toString());
            param.put("address", et_address.getText().toString());
            param.put("telephone", et_phone.getText().toString());
            param.put("birth", date.getText().toString());
            param.put("sex", sex);
            param.put("email", et_email.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest post = OkGo.post("http://app-server.example/api/User/myEntryPost");
        post.tag("myEntryPost");
        post.execute(new AesStringCallBack(RenZhenActivity.this, param) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject o = response.body();
                if (o.optString("code").equals("1")) {
                    // On success the activity closes and the server's message is toasted. On any
                    // other code the form stays open and shows the message.
                    finish();
                    ToastUtil.showMsg(o.optString("message"));
                } else {
                    ToastUtil.showMsg(o.optString("message"));
                }
            }

        });
    }
}
