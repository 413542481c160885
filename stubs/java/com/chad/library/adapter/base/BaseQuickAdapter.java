// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter, which is not served here.
// Written from the app's callers: a RecyclerView.Adapter over a data list, with one header block,
// one footer block, an empty view shown instead of everything while the data is empty, and item /
// item-child click and long-click listeners that receive the data index (headers not counted).
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lays out one header block, then the data rows, then one footer block, or only the empty view
 * while the data is empty, and hands click listeners the data index with the header left out.
 * Unlike the library, it has no load-more row, and openLoadAnimation plays nothing.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    protected static final String TAG = BaseQuickAdapter.class.getSimpleName();
    private static final int HEADER_VIEW = 0x10000111;
    private static final int FOOTER_VIEW = 0x10000333;
    private static final int EMPTY_VIEW = 0x10000555;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;
    private final int mLayoutResId;
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private FrameLayout mEmptyLayout;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    OnItemChildClickListener onItemChildClickListener;
    OnItemChildLongClickListener onItemChildLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Keeps the given list itself (callers change it in place and call notifyDataSetChanged). */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(int position, T data) {
        mData.add(position, data);
        // The whole list is redrawn here, whereas the library calls notifyItemInserted at position
        // plus the header count, so no insert animation plays.
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        // The library notifies only the added range with notifyItemRangeInserted; this stub
        // redraws every row.
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // The library calls notifyItemRemoved for the removed row, with the header counted; here
        // the whole list is refreshed instead.
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = block(header.getContext());
        }
        detach(header);
        mHeaderLayout.addView(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        addFooterView(footer, -1);
    }

    public void addFooterView(View footer, int index) {
        if (mFooterLayout == null) {
            mFooterLayout = block(footer.getContext());
        }
        detach(footer);
        mFooterLayout.addView(footer, index < 0 || index > mFooterLayout.getChildCount() ? mFooterLayout.getChildCount() : index);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        if (mFooterLayout != null && mFooterLayout.getChildCount() > 0) {
            mFooterLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
        setEmptyView(LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false));
    }

    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
        if (lp != null) {
            mEmptyLayout.getLayoutParams().width = lp.width;
            mEmptyLayout.getLayoutParams().height = lp.height;
        }
        detach(emptyView);
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    /** Item animations are not played here. */
    public void openLoadAnimation() {
    }

    /** The view with viewId in the row at this layout position (headers counted), or null when off screen. */
    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder instanceof BaseViewHolder ? ((BaseViewHolder) holder).getView(viewId) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
        onItemChildLongClickListener = listener;
    }

    int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    private boolean showsEmpty() {
        return mEmptyLayout != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return showsEmpty() ? 1 : getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) return EMPTY_VIEW;
        int header = getHeaderLayoutCount();
        if (position < header) return HEADER_VIEW;
        if (position - header >= mData.size()) return FOOTER_VIEW;
        return getDefItemViewType(position - header);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view;
        if (viewType == HEADER_VIEW) {
            view = detach(mHeaderLayout);
        } else if (viewType == FOOTER_VIEW) {
            view = detach(mFooterLayout);
        } else if (viewType == EMPTY_VIEW) {
            view = detach(mEmptyLayout);
        } else {
            view = mLayoutInflater.inflate(getLayoutId(viewType), parent, false);
        }
        // The app's adapters all use BaseViewHolder itself as K.
        final K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType != HEADER_VIEW && viewType != FOOTER_VIEW && viewType != EMPTY_VIEW) {
            view.setOnClickListener(v -> {
                int position = holder.dataPosition();
                if (onItemClickListener != null && position >= 0) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
            view.setOnLongClickListener(v -> {
                int position = holder.dataPosition();
                return onItemLongClickListener != null && position >= 0
                        && onItemLongClickListener.onItemLongClick(this, v, position);
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type != HEADER_VIEW && type != FOOTER_VIEW && type != EMPTY_VIEW) {
            convert(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    /** In a grid, the header, footer and empty view each take a whole row. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    private static LinearLayout block(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
