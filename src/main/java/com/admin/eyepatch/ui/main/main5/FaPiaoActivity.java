/*
 * Shows one invoice record without editing it. onCreate parses the JSON string passed in the
 * "data" extra into the data field, and initView reads that field to fill seven text views, so
 * initView relies on onCreate having run first. The only action is a button that closes the
 * screen.
 */
package com.admin.eyepatch.ui.main.main5;

import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FaPiaoActivity extends BaseActivity {
    private JSONObject data;
    @Override
    public int setContentView() {
        title="申请发票";
        return R.layout.activity_fa_piao;
    }

    @Override
    public void onCreate() {
        try {
            // If parsing fails, the exception is only printed and data stays null.
            data= new JSONObject(mIntent.getStringExtra("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        TextView tv_1=findViewById(R.id.tv_1);
        TextView tv_2=findViewById(R.id.tv_2);
        TextView tv_3=findViewById(R.id.tv_3);
        TextView tv_4=findViewById(R.id.tv_4);
        TextView tv_5=findViewById(R.id.tv_5);
        TextView tv_6=findViewById(R.id.tv_6);
        TextView tv_0=findViewById(R.id.tv_0);
        // Status codes 1, 2 and 3 each pick one of three labels. Any other value, including the 0
        // that optInt returns for a missing key, leaves tv_0 with its layout text.
        if (data.optInt("invoice_status")==1){
            tv_0.setText("申请中");
        }else if (data.optInt("invoice_status")==2){
            tv_0.setText("已开票");
        }else if (data.optInt("invoice_status")==3){
            tv_0.setText("作废");
        }
        tv_1.setText(data.optString("company"));
        // The tax number is shown only for type 1. Every other type, including a missing one,
        // shows a dash placeholder.
        if (data.optInt("type")==1){
            tv_2.setText(data.optString("tax_number"));
        }else {
            tv_2.setText("——");
        }
        tv_3.setText(data.optString("realprice"));
        tv_4.setText(data.optString("email"));
        // createtime is passed to Utils.timeStr2Date with a full date-and-time pattern before it
        // is displayed.
        tv_5.setText(Utils.timeStr2Date(data.optString("createtime"),"yyyy-MM-dd HH:mm:ss"));
        StateButton btn = findViewById(R.id.btn);
        btn.setOnClickListener(v -> finish());
    }


    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
