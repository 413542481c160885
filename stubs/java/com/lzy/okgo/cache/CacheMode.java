/* Stand-in for OkGo's cache modes (not served here); this app only asks for no cache. */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
