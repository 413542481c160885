// Stand-in for the flow-layout library's TagFlowLayout, which is not served here. A FlowLayout of
// the adapter's tag views; a tap selects or unselects a tag (the tag is shown checked and
// selected). The XML attribute max_select limits the choice (1: a tap moves the one selection;
// unset or -1: no limit). The listener gets the selected positions after each change; the
// adapter hears unSelected(position, view) when a tag is unselected.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private final Set<Integer> selected = new LinkedHashSet<>();
    private int maxSelect = -1;
    private TagAdapter adapter;
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("max_select".equals(attrs.getAttributeName(i))) {
                maxSelect = attrs.getAttributeIntValue(i, -1);
            }
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        selected.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            ViewGroup.LayoutParams lp = tag.getLayoutParams() != null ? tag.getLayoutParams() : generateDefaultLayoutParams();
            TagView tagView = new TagView(getContext());
            tag.setDuplicateParentStateEnabled(true);
            tagView.addView(tag, new FrameLayout.LayoutParams(lp.width, lp.height));
            addView(tagView, generateLayoutParams(lp));
            final int position = i;
            tagView.setOnClickListener(v -> onTap(tagView, position));
            if (adapter.setSelected(i, adapter.getItem(i))) {
                select(tagView, position);
            }
        }
    }

    private void select(TagView tagView, int position) {
        tagView.setChecked(true);
        selected.add(position);
    }

    private void unselect(TagView tagView, int position) {
        tagView.setChecked(false);
        selected.remove(position);
        adapter.unSelected(position, tagView.getChildAt(0));
    }

    private void onTap(TagView tagView, int position) {
        if (tagView.isChecked()) {
            unselect(tagView, position);
        } else if (maxSelect == 1 && selected.size() == 1) {
            int previous = selected.iterator().next();
            unselect((TagView) getChildAt(previous), previous);
            select(tagView, position);
        } else if (maxSelect > 0 && selected.size() >= maxSelect) {
            return;
        } else {
            select(tagView, position);
        }
        if (onSelectListener != null) onSelectListener.onSelected(new LinkedHashSet<>(selected));
    }

    /** Holds one tag view; its checked state reaches the tag view's drawables. */
    private static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECKED = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
            setSelected(checked);
            refreshDrawableState();
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) mergeDrawableStates(state, CHECKED);
            return state;
        }
    }
}
