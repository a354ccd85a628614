/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library) adapter.base.BaseQuickAdapter,
 * which no package registry serves. Written from the callers in this tree; only what they use.
 */
package com.chad.library.adapter.base;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items: subclasses bind one item in convert. Besides the data
 * rows it can show one header row (all header views, stacked), one footer row (all footer views)
 * and, while the data is empty, one empty-view row. Adapter positions count the header row; the
 * position given to OnItemClickListener is the index into the data.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int HEADER_VIEW = 0x00000111;
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    /** Click on a data row; position is the row's index in the data. */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected List<T> mData;
    protected int mLayoutResId;
    private OnItemClickListener onItemClickListener;

    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private FrameLayout emptyLayout;
    private boolean headAndEmptyEnable;
    private boolean footAndEmptyEnable;

    /** The list is used as it is (not copied): changes to it show after a notify call. */
    public BaseQuickAdapter(@LayoutRes int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    /** Binds item to the row's views. */
    protected abstract void convert(K helper, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    // ---- header, footer, empty view ----

    /** Adds a view at the end of the header row (created on first use). */
    public int addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = newStackLayout(header);
        }
        attach(headerLayout, header);
        if (headerLayout.getChildCount() == 1) {
            notifyDataSetChanged();
        }
        return headerLayout.indexOfChild(header);
    }

    /** Adds a view at the end of the footer row (created on first use). */
    public int addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = newStackLayout(footer);
        }
        attach(footerLayout, footer);
        if (footerLayout.getChildCount() == 1) {
            notifyDataSetChanged();
        }
        return footerLayout.indexOfChild(footer);
    }

    /** Removes a footer view; the footer row goes away with its last view. */
    public void removeFooterView(View footer) {
        if (footerLayout == null || footer == null || footer.getParent() != footerLayout) {
            return;
        }
        footerLayout.removeView(footer);
        if (footerLayout.getChildCount() == 0) {
            notifyDataSetChanged();
        }
    }

    /** 1 while the footer row holds a view, else 0. */
    public int getFooterLayoutCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    /**
     * Shows emptyView (inside a FrameLayout that getEmptyView returns) while the data is empty. The
     * container takes the view's layout size when it has one, else fills the list.
     */
    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams own = emptyView.getLayoutParams();
            if (own != null) {
                lp.width = own.width;
                lp.height = own.height;
            }
            emptyLayout.setLayoutParams(lp);
        }
        emptyLayout.removeAllViews();
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    /** The FrameLayout that holds the empty view, or null before setEmptyView. */
    public View getEmptyView() {
        return emptyLayout;
    }

    /** Whether the header row and the footer row still show while the empty view does. */
    public void setHeaderFooterEmpty(boolean isHeadAndEmpty, boolean isFootAndEmpty) {
        headAndEmptyEnable = isHeadAndEmpty;
        footAndEmptyEnable = isFootAndEmpty;
        notifyDataSetChanged();
    }

    private boolean showingEmpty() {
        return emptyLayout != null && emptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    private LinearLayout newStackLayout(View first) {
        LinearLayout layout = new LinearLayout(first.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private static void attach(ViewGroup layout, View child) {
        if (child.getParent() == layout) {
            return;
        }
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        layout.addView(child);
    }

    // ---- rows ----

    /** The rows in order: header, then the data or the empty view, then footer. */
    private int rowType(int position) {
        int headers = getHeaderLayoutCount();
        if (showingEmpty()) {
            int p = position;
            if (headAndEmptyEnable && headers == 1) {
                if (p == 0) {
                    return HEADER_VIEW;
                }
                p--;
            }
            if (p == 0) {
                return EMPTY_VIEW;
            }
            return FOOTER_VIEW;
        }
        if (position < headers) {
            return HEADER_VIEW;
        }
        int index = position - headers;
        if (index < mData.size()) {
            return getDefItemViewType(index);
        }
        return FOOTER_VIEW;
    }

    @Override
    public int getItemCount() {
        int headers = getHeaderLayoutCount();
        int footers = getFooterLayoutCount();
        if (showingEmpty()) {
            int count = 1;
            if (headAndEmptyEnable && headers == 1) {
                count++;
            }
            if (footAndEmptyEnable && footers == 1) {
                count++;
            }
            return count;
        }
        return headers + mData.size() + footers;
    }

    @Override
    public int getItemViewType(int position) {
        return rowType(position);
    }

    /** The view type of the data row at index position in the data. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    private static boolean isFixedViewType(int type) {
        return type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent instanceof RecyclerView) {
            useFullSpanForFixedRows(((RecyclerView) parent).getLayoutManager());
        }
        View fixed = null;
        if (viewType == HEADER_VIEW) {
            fixed = headerLayout;
        } else if (viewType == FOOTER_VIEW) {
            fixed = footerLayout;
        } else if (viewType == EMPTY_VIEW) {
            fixed = emptyLayout;
        }
        if (fixed != null) {
            if (fixed.getParent() instanceof ViewGroup && fixed.getParent() != parent) {
                ((ViewGroup) fixed.getParent()).removeView(fixed);
            }
            return createBaseViewHolder(fixed);
        }
        final K holder = onCreateDefViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener == null || position == RecyclerView.NO_POSITION) {
                    return;
                }
                onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
            }
        });
        return holder;
    }

    /** Inflates the row layout given to the constructor. */
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, @LayoutRes int layoutResId) {
        return createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    /** A holder of the subclass's holder type K when that class has a (View) constructor. */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        Class<?> holderClass = findHolderClass();
        if (holderClass != null && holderClass != BaseViewHolder.class) {
            try {
                Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(view);
            } catch (Exception e) {
                // a holder class without a public (View) constructor: fall back to BaseViewHolder
            }
        }
        return (K) new BaseViewHolder(view);
    }

    private Class<?> findHolderClass() {
        Class<?> c = getClass();
        while (c != null && c != Object.class) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<?>) arg;
                    }
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (isFixedViewType(type)) {
            return;
        }
        convert(holder, mData.get(position - getHeaderLayoutCount()));
    }

    /** Header, footer and empty rows span the whole width of a grid. */
    private void useFullSpanForFixedRows(RecyclerView.LayoutManager manager) {
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup previous = grid.getSpanSizeLookup();
            if (previous instanceof FixedRowSpanLookup) {
                return;
            }
            grid.setSpanSizeLookup(new FixedRowSpanLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position >= 0 && position < getItemCount() && isFixedViewType(getItemViewType(position))) {
                        return grid.getSpanCount();
                    }
                    return previous != null ? previous.getSpanSize(position) : 1;
                }
            });
        }
    }

    private abstract static class FixedRowSpanLookup extends GridLayoutManager.SpanSizeLookup {
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        if (isFixedViewType(holder.getItemViewType())) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }
}
