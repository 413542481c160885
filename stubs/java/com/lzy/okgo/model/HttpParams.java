/* Stand-in for OkGo's request parameters (not served here): form values and files by key. */
package com.lzy.okgo.model;

import java.io.File;
import java.util.LinkedHashMap;

public class HttpParams {

    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    /**
     * isReplace is ignored and a key keeps one value; OkGo keeps both values when it is false.
     */
    public void put(String key, String value, boolean... isReplace) {
        urlParamsMap.put(key, value);
    }

    public void put(String key, File file) {
        fileParamsMap.put(key, file);
    }
}
