/*
 * Sends each request's JSON data AES-encrypted and turns the AES-encrypted reply back into a
 * JSONObject, as an OkGo callback. onStart makes a new random 16-character key and IV, sends both
 * RSA-encrypted in the "head1" and "head2" headers, and keeps them in fields. convertResponse
 * reads those same fields, so it must follow onStart of the same request, and one instance should
 * serve one request at a time. Failures show a toast built from the constructor's context.
 */
package com.admin.eyepatch;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.admin.eyepatch.util.RSAUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class AesStringCallBack extends AbsCallback<JSONObject> {

    /**
     * Key and IV of the current request. onStart sets them and convertResponse reads them; they
     * stay null until onStart has run.
     */
    private SecretKeySpec skforAES;
    private IvParameterSpec IV;

    /**
     * Parameters are turned into a string once here and encrypted later in onStart; only a debug
     * build logs them, and the decrypted answer.
     */
    public AesStringCallBack(Context context, JSONObject dataJsonObject){
        if (BuildConfig.DEBUG) Log.e("tag","参数: "+dataJsonObject.toString());
        dataStr = dataJsonObject.toString();
        mContext = context;
    }

    /**
     * JSON text fixed at construction, encrypted again under each new key in onStart.
     */
    private String dataStr;

    protected Context mContext;

    @Override
    public void onStart(Request<JSONObject, ? extends Request> request) {
        super.onStart(request);
        // Sixteen ASCII characters give a 16-byte key, which is AES-128, and a 16-byte IV, which
        // matches the AES block size.
        String aseKey = getRandomString(16);
        String aseIV = getRandomString(16);
        byte[] bytes = aseKey.getBytes(StandardCharsets.US_ASCII);
        skforAES = new SecretKeySpec(bytes, "AES");
        byte[] aseIVBytes = aseIV.getBytes();
        IV = new IvParameterSpec(aseIVBytes);
        // Line breaks are removed so each encrypted value fits on one header line.
        String encryptedKey = RSAUtil.encryptDataByPublicKey(aseKey.getBytes()).replace("\n", "");
        String encryptedIV = RSAUtil.encryptDataByPublicKey(aseIV.getBytes()).replace("\n", "");

        request.headers("head1", encryptedKey);
        request.headers("head2", encryptedIV);

        HttpParams params = request.getParams();
        try {
            // "{}" has length 2, so an empty JSON object adds no "param" at all, while {"a":1}
            // (length 7) is encrypted.
            if (dataStr.length() > 2) {
                //AES 加密
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");      // 创建密码器
                cipher.init(Cipher.ENCRYPT_MODE, skforAES, IV);                // 初始化
                params.put("param", Base64.encodeToString(cipher.doFinal(dataStr.getBytes()), Base64.DEFAULT));
            }
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }


    @Override
    public JSONObject convertResponse(Response response) throws Throwable {
        // Lines are joined without separators, because line breaks in Base64 text carry no data.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.body().byteStream()));

        StringBuilder builder = new StringBuilder();
        String temp = null;
        while((temp = bufferedReader.readLine()) != null){
            builder.append(temp);
        }

        String s = builder.toString();

        // The body is read completely before the response is closed.
        response.close();


        byte[] byte_encode = Base64.decode(s, Base64.DEFAULT);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");       // 创建密码器
        // Decrypts with the key and IV from this instance's latest onStart, which must match the
        // ones the server received in the headers.
        cipher.init(Cipher.DECRYPT_MODE, skforAES,IV);
        byte[] byte_decode = cipher.doFinal(byte_encode);          // 解密

        if (BuildConfig.DEBUG) Log.e("tag","解密 : "+new JSONObject(new String(byte_decode)));

        return new JSONObject(new String(byte_decode));
    }


    @Override
    public void onError(com.lzy.okgo.model.Response<JSONObject> response) {
        super.onError(response);
        // The message text comes from a string resource of the given context.
        ToastUtil.showMsg(mContext.getString(R.string.lian_jie_fu_wu_qi_shi_bai));
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    /**
     * Each character is drawn from the 62 letters and digits with SecureRandom, so a length of 16
     * gives about 16 × 5.95 ≈ 95 bits of randomness.
     */
    private String getRandomString(int length){
        Random random=new SecureRandom();
        StringBuilder builder = new StringBuilder();
        String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for(int i=0;i<length;i++){
            builder.append(str.charAt(random.nextInt(62)));
        }
        return builder.toString();
    }
}
