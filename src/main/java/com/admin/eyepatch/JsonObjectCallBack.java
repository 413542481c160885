/*
 * An OkGo callback base that parses responses into a JSONObject and shows a loading dialog while a
 * request runs. The dialog is created in the constructor, shown in onStart and closed in onFinish.
 * Errors add a connection-failure toast on top of the default handling. The class is abstract, so
 * callers subclass it to handle the parsed body.
 */
package com.admin.eyepatch;

import android.app.Dialog;
import android.content.Context;

import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class JsonObjectCallBack extends AbsCallback<JSONObject> {

    private JsonObjectConvert convert;
    private Dialog loadingDialog;

    public JsonObjectCallBack(Context context) {
        // mContext must be set before the dialog is built, because the loading text is read from
        // its resources.
        this.mContext = context;
        convert = new JsonObjectConvert();
        this.loadingDialog = DialogUtil.createLoadingDialog(context, this.mContext.getResources().getString(R.string.loading), DialogUtil.INDICATORS[0]);
    }

    @Override
    public void onStart(Request<JSONObject, ? extends Request> request) {
        super.onStart(request);
        DialogUtil.showDialog(this.loadingDialog);
    }

    @Override
    public JSONObject convertResponse(Response response) throws Throwable {
        JSONObject body = convert.convertResponse(response);
        // The raw OkHttp response is closed once the JSONObject is built, releasing its
        // connection.
        response.close();
        return body;
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<JSONObject> response) {
        super.onError(response);
        ToastUtil.showMsg(mContext.getString(R.string.lian_jie_fu_wu_qi_shi_bai));
    }

    private Context mContext;

    @Override
    public void onFinish() {
        super.onFinish();
        DialogUtil.closeDialog(this.loadingDialog, mContext);
    }

}
