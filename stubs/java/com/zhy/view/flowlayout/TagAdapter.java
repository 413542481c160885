// Stand-in for the flow-layout library's TagAdapter, which is not served here:
// the tags a TagFlowLayout shows, which of them start selected, and a hook for unselection.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> datas;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Whether this tag starts selected. */
    public boolean setSelected(int position, T t) {
        return false;
    }

    public void unSelected(int position, View view) {
    }
}
