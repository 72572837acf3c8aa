package com.quavomex.lacateespaiculturalfigueres.views;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items. Each header fills a whole row: it sits in the
 * row's first cell, drawn across the full width, and the other cells of the row are empty.
 */
public class HeaderGridView extends GridView {

    private final ArrayList<View> headers = new ArrayList<>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Headers are shown in the order they are added; add them before setAdapter.
     */
    public void addHeaderView(View v) {
        FrameLayout row = new FullWidthLayout(getContext());
        row.addView(v);
        headers.add(row);
    }

    /**
     * Always wraps the adapter, headers or not, so getAdapter() is a HeaderViewGridAdapter.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new HeaderViewGridAdapter(this, adapter));
    }

    /**
     * Measures itself as wide as the grid's content, whatever the column width.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An empty, invisible cell as high as the header of its row, so the next row starts below
     * the header.
     */
    private static class RowFiller extends View {

        private final View header;

        RowFiller(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /**
     * Puts the header rows before the items of the wrapped adapter. The column count is read from
     * the grid on every call, because it is only known once the grid has been measured. Header
     * cells are never recycled, so a header never comes back as another item's convertView.
     */
    public static class HeaderViewGridAdapter implements WrapperListAdapter {

        private final HeaderGridView grid;
        private final ListAdapter adapter;
        private final DataSetObservable observable = new DataSetObservable();

        private HeaderViewGridAdapter(HeaderGridView grid, ListAdapter adapter) {
            this.grid = grid;
            this.adapter = adapter;
        }

        /** 1 while the grid has not been measured (AUTO_FIT reads -1 then). */
        private int columns() {
            return Math.max(grid.getNumColumns(), 1);
        }

        private int headerCells() {
            return grid.headers.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        /**
         * Tells the grid directly: the wrapped adapter may not pass its own changes on.
         */
        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            return position < cells ? null : adapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            return position < cells ? -1 : adapter.getItemId(position - cells);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position >= cells) {
                return adapter.getView(position - cells, convertView, parent);
            }
            View header = grid.headers.get(position / columns());
            return position % columns() == 0 ? header : new RowFiller(parent.getContext(), header);
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            return position < cells ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getItemViewType(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Header cells are not grid items: a header handles its own taps.
         */
        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            return position >= cells && adapter.isEnabled(position - cells);
        }
    }
}
