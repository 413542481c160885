/* Stand-in for OkGo's progress (not served here): the share of an upload sent so far. */
package com.lzy.okgo.model;

public class Progress {

    public float fraction;
    public long currentSize;
    public long totalSize;
}
