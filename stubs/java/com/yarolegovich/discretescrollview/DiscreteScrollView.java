/*
 * Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview, not served here): a horizontal
 * RecyclerView that snaps one item to the centre, scales items by their distance from it and tells
 * listeners when the centred item changes.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnItemChangedListener<ViewHolder>> listeners = new ArrayList<>();
    private ScaleTransformer transformer;
    private int current = NO_POSITION;

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            current = NO_POSITION;
        }
    };

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        current = NO_POSITION;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        transformItems();
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transformItems();
        checkCurrentItem();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkCurrentItem();
        }
    }

    private void transformItems() {
        if (transformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            transformer.transformItem(child, (childCentre - centre) / Math.max(1, child.getWidth()));
        }
    }

    private void checkCurrentItem() {
        View centred = snapHelper.findSnapView(getLayoutManager());
        if (centred == null) {
            return;
        }
        int position = getChildAdapterPosition(centred);
        if (position != NO_POSITION && position != current) {
            current = position;
            ViewHolder holder = getChildViewHolder(centred);
            for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(listeners)) {
                listener.onCurrentItemChanged(holder, position);
            }
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }
}
