/*
 * Stand-in for OkGo's SharedPreferences cookie store (not served here): one preference per
 * host, each cookie in its Set-Cookie form; expired cookies are dropped when loaded.
 */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore {

    private final SharedPreferences preferences;

    public SPCookieStore(Context context) {
        preferences = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> all = loadCookie(url);
        for (Cookie cookie : cookies) {
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).name().equals(cookie.name()) && all.get(i).path().equals(cookie.path())) {
                    all.remove(i);
                }
            }
            all.add(cookie);
        }
        Set<String> values = new HashSet<>();
        for (Cookie cookie : all) {
            values.add(cookie.toString());
        }
        preferences.edit().putStringSet(url.host(), values).apply();
    }

    /**
     * Parses the stored strings again on each call; OkGo's own store also keeps the cookies in
     * memory and reads the preferences only when it is built.
     */
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String value : preferences.getStringSet(url.host(), new HashSet<String>())) {
            Cookie cookie = Cookie.parse(url, value);
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
