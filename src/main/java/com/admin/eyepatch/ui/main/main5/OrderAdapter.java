/*
 * Binds each order JSON object to a list row: it fills the order number, status name, goods count
 * and price, then uses the integer "status" field to choose which of two buttons show and what
 * they do. A button either starts another activity with the "orderid" extra, passes the order to
 * the GoPayOnClickListenter callback, or opens a confirm dialog through showPop, which on confirm
 * posts to the server through deleted or setOrdersure. The row's goods appear in a nested
 * RecyclerView, and tapping a good or the row container opens OrderDetailsActivity. On status 3 a
 * "more" link opens a small popup whose text calls applyInvoice, and the server reply decides
 * which of two invoice screens opens.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    /**
     * Caller's context, used to read strings, start activities, build the confirm dialog and as
     * the context for every request callback.
     */
    private Context mContext;
    /**
     * Receives the whole order object when the first button of a status 0 row is clicked; this
     * adapter does no other payment work.
     */
    private GoPayOnClickListenter goPayOnClickListenter;

    /**
     * Rows use R.layout.item_order_list, and the given list becomes the adapter's data, so
     * remove(position) in deleted shrinks that same list.
     */
    OrderAdapter(List<JSONObject> data, Context context, GoPayOnClickListenter goPayOnClickListenter) {
        super(R.layout.item_order_list, data);
        this.mContext = context;
        this.goPayOnClickListenter = goPayOnClickListenter;
    }

    /**
     * Runs for every bound row, and rows are recycled, so visibility, text and listeners must be
     * set again here rather than relied on from an earlier bind.
     */
    @Override
    protected void convert(BaseViewHolder holder, JSONObject item) {
        // optString and optInt do not throw on a missing key, so an absent field shows as blank
        // text and an absent "status" reads as 0, which the switch treats as case 0.
        holder.setText(R.id.orderNum, mContext.getString(R.string.order_num) + " : " + item.optString("ordersn"));
        holder.setText(R.id.order_state, item.optString("statusname"));
        holder.setText(R.id.zongshu, item.optString("goodscount"));
        holder.setText(R.id.orderTotal, mContext.getString(R.string.huo_bi) + item.optString("realprice"));
        Button btn1 = holder.getView(R.id.btn1);
        Button btn2 = holder.getView(R.id.btn2);
        TextView tv_more = holder.getView(R.id.tv_more);
        // Hidden first because only case 3 shows it, and a recycled status 3 row would otherwise
        // keep the link.
        tv_more.setVisibility(View.GONE);

        // Every case from -1 to 5 sets both buttons' visibility; a status outside that range
        // matches no case and leaves the buttons as the recycled row last had them.
        switch (item.optInt("status")) {
            case -1:
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.VISIBLE);
                btn2.setText(mContext.getString(R.string.shan_chu_ding_dan));
                btn2.setOnClickListener(v -> {
                    // getAdapterPosition runs inside the lambda, so the position is read at click
                    // time and matches the row even if rows above were removed after binding.
                    showPop(mContext.getString(R.string.que_ding_shan_chu_ding_dan), -1, item.optInt("orderid"), holder.getAdapterPosition());
                });
                break;
            case 0:
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(mContext.getString(R.string.qu_fu_kuan));
                btn1.setOnClickListener(v -> goPayOnClickListenter.gouPayOnClick(item));
                btn2.setVisibility(View.VISIBLE);
                btn2.setText(mContext.getString(R.string.qu_xiao_ding_dan));
                // Cancelling opens QuXiaoOrderActivity with the order id; no request is made from
                // this adapter.
                btn2.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("orderid", item.optInt("orderid"));
                    intent.setClass(mContext, QuXiaoOrderActivity.class);
                    mContext.startActivity(intent);
                });
                break;
            case 1:
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(mContext.getString(R.string.shen_qing_tui_kuan));
                btn1.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("orderid", item.optInt("orderid"));
                    intent.setClass(mContext, TuiKuanActivity.class);
                    mContext.startActivity(intent);
                });
                btn2.setVisibility(View.VISIBLE);
                btn2.setText(mContext.getString(R.string.lian_xi_ke_fu));
                // Opens WebViewActivity with a title and a fixed page address; cases 3 and 4 build
                // the same intent.
                btn2.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("title", mContext.getString(R.string.zai_xian_ke_fu));
                    intent.putExtra("webUrl", "http://chat.shop.example/chat?locale=zh-cn");
                    intent.setClass(mContext, WebViewActivity.class);
                    mContext.startActivity(intent);
                });
                break;
            case 2:
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(mContext.getString(R.string.que_ren_shou_huo));
                btn1.setOnClickListener(v -> {
                    // Same dialog path as deletion, but type 2 makes the confirm button call
                    // setOrdersure instead of deleted.
                    showPop(mContext.getString(R.string.que_ren_shou_huo) + "?", 2, item.optInt("orderid"), holder.getAdapterPosition());
                });
                btn2.setVisibility(View.VISIBLE);
                btn2.setText(mContext.getString(R.string.cha_kan_wu_liu));
                btn2.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setClass(mContext, WuLiuActivity.class);
                    intent.putExtra("orderid", item.optInt("orderid"));
                    mContext.startActivity(intent);
                });
                break;
            case 3:
                // The only status with the extra link, which opens the popup anchored to the link
                // itself.
                tv_more.setVisibility(View.VISIBLE);
                tv_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopWindow(v, item);
                    }
                });
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(mContext.getString(R.string.shen_qing_tui_kuan));
                btn1.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("orderid", item.optInt("orderid"));
                    intent.setClass(mContext, TuiKuanActivity.class);
                    mContext.startActivity(intent);
                });
                btn2.setText(mContext.getString(R.string.lian_xi_ke_fu));
                btn2.setVisibility(View.VISIBLE);
                btn2.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("title", mContext.getString(R.string.zai_xian_ke_fu));
                    intent.putExtra("webUrl", "http://chat.shop.example/chat?locale=zh-cn");
                    intent.setClass(mContext, WebViewActivity.class);
                    mContext.startActivity(intent);
                });
                break;
            case 4:
                btn1.setVisibility(View.GONE);
                btn2.setText(mContext.getString(R.string.lian_xi_ke_fu));
                btn2.setVisibility(View.VISIBLE);
                btn2.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("title", mContext.getString(R.string.zai_xian_ke_fu));
                    intent.putExtra("webUrl", "http://chat.shop.example/chat?locale=zh-cn");
                    intent.setClass(mContext, WebViewActivity.class);
                    mContext.startActivity(intent);
                });
                break;
            case 5:
                btn1.setVisibility(View.GONE);
                btn2.setText(mContext.getString(R.string.shan_chu_ding_dan));
                btn2.setVisibility(View.VISIBLE);
                btn2.setOnClickListener(v -> {
                    showPop(mContext.getString(R.string.que_ding_shan_chu_ding_dan), -1, item.optInt("orderid"), holder.getAdapterPosition());
                });
                break;
        }

        RecyclerView recyclerview = holder.getView(R.id.rv);
        // A new layout manager is set on every bind because the nested list is part of the
        // recycled row.
        recyclerview.setLayoutManager(new LinearLayoutManager(recyclerview.getContext()));
        JSONArray goods = item.optJSONArray("goods");
        // With "goods" absent or not an array, the toast is shown and the rest of the bind is
        // skipped, so no goods adapter or detail click handler is attached for this row.
        if (goods == null) {
            ToastUtil.showMsg(mContext.getString(R.string.shu_ju_yi_chang));
            return;
        }
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < goods.length(); i++) {
            JSONObject optJSONObject = goods.optJSONObject(i);
            list.add(optJSONObject);
            // The label follows the last good whose is_presell is 1 or 2, and other values leave
            // it unchanged; for example, goods with 1 then 2 end with the label hidden.
            if (optJSONObject.optInt("is_presell") == 1) {
                holder.setGone(R.id.order_type, true);
                holder.setText(R.id.order_type, mContext.getString(R.string.yu_shou_ding_dan));
            } else if (optJSONObject.optInt("is_presell") == 2) {
                holder.setGone(R.id.order_type, false);
            }
        }
        OrderItemAdapter itemAdapter = new OrderItemAdapter(list);
        // One intent serves both the goods item clicks and the ll container click; unlike the
        // button handlers, its "position" extra is read once at bind time.
        Intent intent = new Intent();
        intent.setClass(mContext, OrderDetailsActivity.class);
        intent.putExtra("orderid", item.optInt("orderid"));
        intent.putExtra("position", holder.getAdapterPosition());
        itemAdapter.setOnItemClickListener((adapter, view, position) -> mContext.startActivity(intent));
        recyclerview.setAdapter(itemAdapter);
        holder.getView(R.id.ll).setOnClickListener(v -> {
            mContext.startActivity(intent);
        });
    }

    /**
     * Shows a cancel/confirm dialog; on confirm, type -1 deletes and type 2 confirms receipt, and
     * any other type does nothing.
     */
    private void showPop(String string, int type, int orderid, int adapterPosition) {
        DialogUtil.createConfirmDialog(mContext,
                null,
                string,
                mContext.getString(R.string.qu_xiao),
                mContext.getString(R.string.que_ren),
                (dialog, which) -> {
                    // 点击取消
                }, (dialog, which) -> {
                    switch (type) {
                        case -1:
                            // 确认删除订单
                            deleted(orderid, adapterPosition);
                            break;
                        case 2:
                            // 确认收货
                            setOrdersure(orderid);
                            break;
                    }
                }).show();
    }

    private void showPopWindow(View v, JSONObject item) {
        // mLayoutInflater comes from the base adapter; the popup is 450 by 150 pixels and
        // focusable.
        View view = mLayoutInflater.inflate(R.layout.textview, null, false);
        PopupWindow window = new PopupWindow(view, 450, 150, true);
        // A background drawable is set so the outside-touch setting takes effect; a transparent
        // one keeps the layout's own look.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        // The offsets shift the popup 150 pixels left and 20 up from its default place below the
        // anchor.
        window.showAsDropDown(v, -150, -20);
        TextView tv = view.findViewById(R.id.tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is passed on so it closes only after a successful reply.
                applyInvoice(item.optInt("orderid"), window);
            }
        });
    }

    private void deleted(int orderid, int position) {
        JSONObject config = new JSONObject();
        // put with an int value cannot fail here; the catch only meets the checked exception.
        try {
            config.put("orderid", orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The config object goes to AesStringCallBack rather than being set as request params, so
        // how the order id is sent is decided by that callback.
        OkGo.<JSONObject>post("http://shop.example/api/order/deleted").tag("deleted").execute(new AesStringCallBack(mContext, config) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject jsonObject = response.body();
                // A "code" of "1" means success; the server message is shown either way, and the
                // row is removed only on success.
                if (jsonObject.optString("code").equals("1")) {
                    ToastUtil.showMsg(jsonObject.optString("message"));
                    remove(position);
                } else {
                    ToastUtil.showMsg(jsonObject.optString("message"));
                }
            }
        });
    }

    /**
     * Posts the confirm-receipt request for the order and shows the server message.
     */
    private void setOrdersure(int orderid) {
        JSONObject config = new JSONObject();
        try {
            config.put("orderid", orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/order/sure").tag("sure").execute(new AesStringCallBack(mContext, config) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject jsonObject = response.body();
                if (jsonObject.optString("code").equals("1")) {
                    ToastUtil.showMsg(jsonObject.optString("message"));
                    // 发送广播刷新订单列表
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("updata"));
                } else {
                    ToastUtil.showMsg(jsonObject.optString("message"));
                }
            }
        });
    }

    private void applyInvoice(int orderid, PopupWindow window) {
        JSONObject config = new JSONObject();
        try {
            config.put("orderid", orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shares the tag "sure" with setOrdersure, so cancelling requests by that tag affects
        // both.
        OkGo.<JSONObject>post("http://shop.example/api/order/applyInvoice").tag("sure").execute(new AesStringCallBack(mContext, config) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject jsonObject = response.body();
                if (jsonObject.optString("code").equals("1")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    Intent intent = new Intent();
                    // An "invoice_status" of 0 opens ShenQingFaPiaoActivity and any other value
                    // opens FaPiaoActivity; both get the "data" object as a JSON string.
                    if (data.optInt("invoice_status") == 0) {
                        intent.setClass(mContext, ShenQingFaPiaoActivity.class);
                        intent.putExtra("data", data.toString());
                        mContext.startActivity(intent);
                    } else {
                        intent.setClass(mContext, FaPiaoActivity.class);
                        intent.putExtra("data", data.toString());
                        mContext.startActivity(intent);
                    }
                    window.dismiss();
                } else {
                    // On failure the popup stays open and only the message is shown.
                    ToastUtil.showMsg(jsonObject.optString("message"));
                }
            }
        });
    }

    /**
     * Implemented by the owner of the adapter to start payment for an order.
     */
    interface GoPayOnClickListenter {
        void gouPayOnClick(JSONObject object);
    }
}
