/*
 * Shows a grid whose header and footer views each take a whole row above or below the items.
 * setAdapter wraps the given adapter in Wrapper, which counts header cells, then item cells
 * rounded up to whole rows, then footer cells. Each header or footer sits in a FullRow that
 * measures itself at the grid's inner width. The other cells of its row, and the missing cells of
 * the last item row, are Filler views copying the height of the row's first cell. The column count
 * is re-read on each count and after each measure.
 */
package com.f.xbnlkjdxcbs.wig;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header and footer views, each a whole row above or below the items (the shelf
 * with its "last read" header). The adapter given is wrapped: a header or footer takes the first
 * cell of its row, drawn across the row, and invisible cells of the same height fill the rest; the
 * last row of items is filled the same way. Positions seen by listeners count the header cells.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    private final List<FullRow> headers = new ArrayList<FullRow>();
    private final List<FullRow> footers = new ArrayList<FullRow>();
    /**
     * Keeps the count passed to setNumColumns, so a fixed count is used directly. Until one is set
     * it is AUTO_FIT.
     */
    private int requestedColumns = AUTO_FIT;
    private Wrapper wrapper;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        headers.add(new FullRow(v));
        changed();
    }

    public void addFooterView(View v) {
        footers.add(new FullRow(v));
        changed();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Stops listening to the previous adapter before the new one is wrapped.
        if (wrapper != null) {
            wrapper.release();
            wrapper = null;
        }
        if (adapter != null) {
            wrapper = new Wrapper(adapter);
        }
        super.setAdapter(wrapper);
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
        changed();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With AUTO_FIT the column count can change on measuring. When it differs from the count
        // the cells were laid out for, the wrapper recounts and refreshes.
        if (wrapper != null && wrapper.columns != columns()) {
            wrapper.notifyDataSetChanged();
        }
    }

    private void changed() {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    private int columns() {
        // Falls back to the grid's own count when none was set, and never returns less than 1, so
        // the divisions in Wrapper never divide by zero.
        int n = requestedColumns > 0 ? requestedColumns : getNumColumns();
        return Math.max(1, n);
    }

    private int rowWidth(int fallback) {
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Before the grid has been measured, the width offered to the cell is used instead.
        return w > 0 ? w : fallback;
    }

    /** Holds a header or footer and measures it across the whole row. */
    private class FullRow extends FrameLayout {
        FullRow(View v) {
            super(v.getContext());
            ViewGroup.LayoutParams p = v.getLayoutParams();
            // The view keeps its own height from its layout params but is stretched to the row's
            // width.
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
                    p != null ? p.height : LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = rowWidth(MeasureSpec.getSize(widthMeasureSpec));
            // Measured exactly at the grid's inner width, so the header spans every column even
            // though its cell is one column wide.
            super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An invisible cell as tall as the first cell of its row. */
    private static class Filler extends View {
        private final View rowStart;

        Filler(Context context, View rowStart) {
            super(context);
            this.rowStart = rowStart;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the width offered and the measured height of its row's first cell, or zero
            // when there is none.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    rowStart == null ? 0 : rowStart.getMeasuredHeight());
        }
    }

    private class Wrapper extends BaseAdapter {
        private final ListAdapter items;
        /**
         * Changes in the wrapped adapter are passed on as changes of the wrapper.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        /**
         * The column count the cells are laid out for, refreshed in getCount and
         * notifyDataSetChanged.
         */
        int columns = 1;
        /** The view of the first cell of the row being made, for the fillers after it. */
        private View rowStart;

        Wrapper(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(observer);
        }

        void release() {
            items.unregisterDataSetObserver(observer);
        }

        private int headerCells() {
            return headers.size() * columns;
        }

        private int itemCells() {
            int n = items.getCount();
            // Rounds up to whole rows, so 7 items in 3 columns take 9 cells.
            return (n + columns - 1) / columns * columns;
        }

        @Override
        public void notifyDataSetChanged() {
            columns = columns();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            columns = columns();
            // For example, 1 header, 7 items, 3 columns and 1 footer give 3 + 9 + 3 = 15 cells.
            return headerCells() + itemCells() + footers.size() * columns;
        }

        /** The item index of a cell, or -1 for a header, footer or filler cell. */
        private int item(int position) {
            // In that example, position 4 maps to item 1, and positions 0 to 2 and 10 to 14 map to
            // -1.
            int p = position - headerCells();
            return p >= 0 && p < items.getCount() ? p : -1;
        }

        @Override
        public Object getItem(int position) {
            int p = item(position);
            return p < 0 ? null : items.getItem(p);
        }

        @Override
        public long getItemId(int position) {
            int p = item(position);
            return p < 0 ? -1 : items.getItemId(p);
        }

        @Override
        public boolean hasStableIds() {
            return items.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, footer and filler cells are disabled, so not every cell is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = item(position);
            return p >= 0 && items.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int p = item(position);
            if (p >= 0) {
                return items.getItemViewType(p);
            }
            // The first cell of a header or footer row gets the header-or-footer type, and every
            // other non-item cell gets the ignore type. Both are negative types, which the list
            // recycler does not reuse as convert views.
            return position % columns == 0 && !isPadding(position)
                    ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : ITEM_VIEW_TYPE_IGNORE;
        }

        private boolean isPadding(int position) {
            int p = position - headerCells();
            // True for the empty cells that complete the last item row, which are positions 10 and
            // 11 in the example.
            return p >= items.getCount() && p < itemCells();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = item(position);
            if (p >= 0) {
                View v = items.getView(p, convertView, parent);
                // The first item of each row is remembered, so padding fillers made after it take
                // that item's height.
                if (p % columns == 0) {
                    rowStart = v;
                }
                return v;
            }
            if (isPadding(position)) {
                return new Filler(parent.getContext(), rowStart);
            }
            int h = headerCells();
            // Headers are picked by row from the start, and footers by row after the item cells.
            // In the example, position 12 gives footer (12 - 3 - 9) / 3 = 0.
            FullRow row = position < h ? headers.get(position / columns)
                    : footers.get((position - h - itemCells()) / columns);
            if (position % columns != 0) {
                return new Filler(parent.getContext(), row);
            }
            // A view can have only one parent, so a FullRow still held by another parent is
            // detached first.
            if (row.getParent() instanceof ViewGroup && row.getParent() != parent) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            return row;
        }
    }
}
