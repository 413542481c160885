/*
 * Stand-in for OkGo's request base (not served here). execute() calls onStart on the calling
 * (main) thread, sends the call on a worker thread, converts the answer there, then delivers
 * onSuccess or onError, and onFinish, on the main thread.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request> {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "okgo");
        thread.setDaemon(true);
        return thread;
    });

    protected final String url;
    protected Object tag;
    protected OkHttpClient client;
    protected final HttpParams params = new HttpParams();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
        params.urlParamsMap.putAll(OkGo.getInstance().getCommonParams().urlParamsMap);
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    public R params(String key, File file) {
        params.put(key, file);
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    protected abstract RequestBody generateRequestBody(AbsCallback<T> callback);

    public void execute(AbsCallback<T> callback) {
        callback.onStart(this);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        okhttp3.Request request = builder.post(generateRequestBody(callback)).build();
        OkHttpClient http = client != null ? client : OkGo.getInstance().getOkHttpClient();
        WORKERS.execute(() -> {
            Response<T> result;
            try {
                okhttp3.Response response = http.newCall(request).execute();
                // Any code outside 2xx becomes an error here; OkGo sends only 404 and 5xx answers
                // to onError and passes the other codes to convertResponse.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                result = Response.success(callback.convertResponse(response));
            } catch (Throwable e) {
                result = Response.error(e);
            }
            Response<T> done = result;
            OkGo.getInstance().getDelivery().post(() -> {
                if (done.getException() == null) {
                    callback.onSuccess(done);
                } else {
                    callback.onError(done);
                }
                callback.onFinish();
            });
        });
    }
}
