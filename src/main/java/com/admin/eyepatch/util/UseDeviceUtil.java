/*
 * Keeps a local log of device use sessions in the "setting" shared preferences and uploads it to a
 * server. saveRecord appends one JSON entry per call to the "use_record" array by reading the
 * stored array and writing it back. upRecord posts the whole array wrapped as a "record" field and
 * empties it only when the server answers with code "1", so entries accumulate until an upload
 * succeeds.
 */
package com.admin.eyepatch.util;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.admin.eyepatch.AesStringCallBack;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseDeviceUtil {

    private static final String TAG = "ContentValues";

    /**
     * Builds one entry from the stored user id, the arguments and a creation timestamp, then
     * appends it to the stored array.
     */
    public static void saveRecord(Context mContext, String code, int hot, int shock, int model, int settime){
        try {
            SharedPreferences msetting = mContext.getSharedPreferences("setting", MODE_PRIVATE);  //创建步骤1： 创建一个SharedPreferences对象
            SharedPreferences.Editor editor = msetting.edit();//创建步骤2： 创建一个SharedPreferences.Editor接口对象
            // Falls back to an empty array string when nothing is stored yet, so the first call
            // starts a new list.
            JSONArray jsonArray = new JSONArray(msetting.getString("use_record",new JSONArray().toString()));
            JSONObject object = new JSONObject();
            object.put("uid",Integer.valueOf(msetting.getString("Userid","")));
            // A null code is stored as an empty string, so every entry carries a code field.
            object.put("code",code == null || code.equals("") ? "" : code);
            object.put("hot",hot );
            object.put("shock",shock );
            object.put("model",model );
            object.put("settime",settime);
            // Stored in whole seconds, for example 1700000000123 ms becomes 1700000000.
            object.put("createtime",(int)(System.currentTimeMillis() / 1000));
            jsonArray.put(object);
            editor.putString("use_record",jsonArray.toString());
            // A separate key holds the last save time in milliseconds, as a string.
            editor.putString("use_record_time",""+System.currentTimeMillis());
            editor.apply();
            Log.e(TAG, "saveRecord: "+jsonArray.toString() );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void upRecord(Context mContext){
        try {
            SharedPreferences msetting = mContext.getSharedPreferences("setting", MODE_PRIVATE);  //创建步骤1： 创建一个SharedPreferences对象
            JSONArray jsonArray = new JSONArray(msetting.getString("use_record",new JSONArray().toString()));
            if (jsonArray.length() == 0){
                Log.e(TAG, "upRecord: 没有使用记录");
                return;
            }
            String url = "http://device-server.example/api/device/index";
            JSONObject object = new JSONObject();
            object.put("record",jsonArray);
            // The body object is handed to AesStringCallBack rather than to the request builder,
            // and the tag "index" labels the request in OkGo.
            OkGo.<JSONObject>post(url).tag("index")
                    .execute(new AesStringCallBack(mContext,object){
                        @Override
                        public void onSuccess(Response<JSONObject> response) {
                            JSONObject body = response.body();
                            Log.e(TAG, "onSuccess: "+body );
                            // Only a code of "1" clears the stored list; any other reply keeps the
                            // records for a later upload and logs the server message.
                            if (body.optString("code").equals("1")){
                                SharedPreferences msetting = mContext.getSharedPreferences("setting", MODE_PRIVATE);  //创建步骤1： 创建一个SharedPreferences对象
                                SharedPreferences.Editor editor = msetting.edit();
                                // uploaded successfully, clear the stored records
                                editor.putString("use_record",new JSONArray().toString());
                                editor.apply();
                            }else {
                                Log.e(TAG, "onSuccess: "+body.optString("message"));
                            }


                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
