// Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder, which is not served here.
// Written from the app's callers: view lookup, text, colour, visibility, checked state and child clicks.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        ((TextView) getView(viewId)).setText(value);
        return this;
    }

    public BaseViewHolder setText(int viewId, int strId) {
        ((TextView) getView(viewId)).setText(strId);
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    /** visible: shown, else INVISIBLE (keeps its space). */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** visible: shown, else GONE. */
    public BaseViewHolder setGone(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }

    /** A tap on this child goes to the adapter's OnItemChildClickListener with the data index. */
    @SuppressWarnings("unchecked")
    public BaseViewHolder addOnClickListener(int viewId) {
        getView(viewId).setOnClickListener(v -> {
            int position = dataPosition();
            if (adapter != null && adapter.onItemChildClickListener != null && position >= 0) {
                adapter.onItemChildClickListener.onItemChildClick(adapter, v, position);
            }
        });
        return this;
    }

    /** A long press on this child goes to the adapter's OnItemChildLongClickListener with the data index. */
    @SuppressWarnings("unchecked")
    public BaseViewHolder addOnLongClickListener(int viewId) {
        getView(viewId).setOnLongClickListener(v -> {
            int position = dataPosition();
            return adapter != null && adapter.onItemChildLongClickListener != null && position >= 0
                    && adapter.onItemChildLongClickListener.onItemChildLongClick(adapter, v, position);
        });
        return this;
    }

    int dataPosition() {
        int position = getAdapterPosition();
        return position == RecyclerView.NO_POSITION || adapter == null ? -1 : position - adapter.getHeaderLayoutCount();
    }
}
