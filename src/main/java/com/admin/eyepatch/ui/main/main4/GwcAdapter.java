/*
 * Binds each cart item's JSONObject to a row: title, spec, check state, unit price, a rounded
 * image loaded by Glide, and a quantity field. The price shown is the presell price when
 * is_presell is 1, and the market price otherwise. The plus and minus buttons change the field at
 * once and post the new total to the cart-change endpoint. On success the item's "total" is
 * updated and the activity's BtnOnClickListener recomputes the sums; on rejection or a network
 * error the field goes back to the old number. Checkbox and row clicks are only registered here
 * and are handled by the activity.
 */
package com.admin.eyepatch.ui.main.main4;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GwcAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {


    private Context context;

    private BtnOnClickListener btnOnClickListener;

    private SharedPreferences mSharedPreferences;


    /**
     * The given list becomes the adapter's data, so the activity and adapter work on the same row
     * objects.
     */
    GwcAdapter(List<JSONObject> data, Context context, BtnOnClickListener listener) {
        super(R.layout.item_gwc, data);
        this.context = context;
        this.btnOnClickListener = listener;
        mSharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        helper.setText(R.id.name, item.optString("goodstitle"));
        helper.setText(R.id.guige, mContext.getString(R.string.gui_ge) + item.optString("title"));
        ((CheckBox) helper.getView(R.id.cb)).setChecked(item.optBoolean("is_check"));
        helper.addOnClickListener(R.id.cb);
        helper.addOnClickListener(R.id.ll);
        if (item.optInt("is_presell") == 1) {
            helper.setText(R.id.price1, mContext.getString(R.string.yu_gou_jia) + ":" + mContext.getString(R.string.huo_bi) + item.optString("presellprice"));
        } else {
            helper.setText(R.id.price1, mContext.getString(R.string.dan_jia) + ": " + mContext.getString(R.string.huo_bi) + item.optString("marketprice"));
        }


        ImageView imageView = helper.getView(R.id.tu);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(24))
                .placeholder(R.drawable.ic_load_image)
                .error(R.drawable.ic_load_image);

        Glide.with(imageView.getContext())
                .load(item.optString("thumb"))
                .apply(options)
                .into(imageView);


        helper.setText(R.id.total, item.optString("total"));
        TextView tv_jia = helper.getView(R.id.btn_jia);
        TextView tv_jian = helper.getView(R.id.btn_jian);
        // Minus is disabled at a quantity of 1, and its handler also returns when the field reads
        // 1 or less, so the total never goes below 1.
        if (item.optInt("total") == 1) {
            tv_jian.setEnabled(false);
        } else {
            tv_jian.setEnabled(true);
        }
        EditText total = helper.getView(R.id.total);
        //加号
        tv_jia.setOnClickListener(v -> {
            String s = total.getText().toString();
            // An empty field is reset to "1" and no request is sent.
            if (!s.equals("")) {
                int old = Integer.parseInt(s);
                int increase = old + 1;
                // The field shows the new value right away. changeCart puts back old if the server
                // rejects it or the request fails.
                total.setText(String.valueOf(increase));
                changeCart(item, item.optInt("goodsid"), item.optInt("optionid"), old, increase, total);
            } else {
                total.setText("1");
            }
        });
        //减号
        tv_jian.setOnClickListener(v -> {
            String s = total.getText().toString();
            if (!s.equals("")) {
                int old = Integer.parseInt(s);
                if (old <= 1) {
                    return;
                }
                int reduce = old - 1;
                total.setText(String.valueOf(reduce));
                changeCart(item, item.optInt("goodsid"), item.optInt("optionid"), old, reduce, total);
            } else {
                total.setText("1");
            }

        });

    }

    /**
     * Sends uid, goodsid, optionid and the new total. Only after the server returns code "1" is
     * the row's JSONObject "total" changed, so heji never counts a quantity the server refused.
     * For example, going from 2 to 3 and then being rejected puts the field back to 2 and leaves
     * "total" at 2.
     */
    private void changeCart(JSONObject item, int id, int optionid, int old_num, int new_num, EditText et_total) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", mSharedPreferences.getString("Userid", "0"));
            jsonObject.put("goodsid", id);
            jsonObject.put("optionid", optionid);
            jsonObject.put("total", new_num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/Goods/changeCart")
                .tag("changeCart")
                .execute(new AesStringCallBack(context, jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject object = response.body();
                        if (object.optString("code").equals("1")) {
                            et_total.setText(String.valueOf(new_num));
                            try {
                                item.put("total", new_num);
                                // The callback lets the activity rebind the rows and recompute the
                                // sums from the updated "total".
                                btnOnClickListener.btnOnClicl();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showMsg(object.optString("message"));
                            et_total.setText(String.valueOf(old_num));
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        // A network failure also restores the old number, and the item's "total"
                        // is left as it was.
                        et_total.setText(String.valueOf(old_num));
                    }
                });
    }

    /**
     * Callback that the activity implements to refresh after a quantity change.
     */
    public interface BtnOnClickListener {
        void btnOnClicl();

    }
}
