/*
 * Maps ListView row positions onto an array of partitions by walking their row counts from the
 * first partition, so each lookup costs one pass over the partitions. getCount, getItem,
 * getItemViewType and getView all use the same two lookups: the partition holding a row, and that
 * partition's first row. getView creates a header or item view through the abstract hooks when no
 * recycled view is given, then always binds it. setPartitions swaps the whole array and tells the
 * attached list to query again.
 */
package com.galbevio.icity.ui.PinnedHeaderListView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of partitions. Each non-empty partition shows a header row followed by its
 * items; an empty partition shows nothing. Row positions count the header rows.
 */
public abstract class CompositeAdapter<T> extends BaseAdapter {

    /**
     * View type ids must lie between 0 and getViewTypeCount() - 1, here 0 and 1, so the ListView
     * recycles header views and item views in separate pools.
     */
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    /**
     * One group of items shown under one header.
     */
    public static class Partition<T> {
        /**
         * The caller's list reference is stored as given; null counts as empty in getCount.
         */
        final List<T> data;

        public Partition(List<T> data) {
            this.data = data;
        }

        /**
         * Rows taken by this partition: its header plus its items, or none when it is empty.
         */
        int getCount() {
            // Example: three items take four rows, the header plus three.
            return data == null || data.isEmpty() ? 0 : data.size() + 1;
        }
    }

    protected final Context mContext;
    @SuppressWarnings("unchecked")
    private Partition<T>[] mPartitions = new Partition[0];

    public CompositeAdapter(Context context) {
        mContext = context;
    }

    protected void setPartitions(Partition<T>[] partitions) {
        // Notifying makes the list view ask again for counts and views over the new array.
        mPartitions = partitions;
        notifyDataSetChanged();
    }

    /**
     * Returns the row position of the partition's header.
     */
    public int getPositionForPartition(int partition) {
        // Sums the row counts of all earlier partitions; an index at or past the end gives the
        // total, which getCount uses. Example: with counts 4, 0 and 3, partition 2 starts at row 4
        // and index 3 gives 7.
        int position = 0;
        for (int i = 0; i < partition && i < mPartitions.length; i++) {
            position += mPartitions[i].getCount();
        }
        return position;
    }

    /**
     * Subtracts each partition's row count until the rest falls inside one; empty partitions have
     * count 0 and never match. Example: counts 4, 0, 3 and position 5 leave 1 after the first, 1
     * is not below 0, and 1 < 3 gives partition 2.
     */
    private int getPartitionForPosition(int position) {
        for (int i = 0; i < mPartitions.length; i++) {
            int count = mPartitions[i].getCount();
            if (position < count) {
                return i;
            }
            position -= count;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return getPositionForPartition(mPartitions.length);
    }

    /**
     * The item at the position, or the partition's list for a header row.
     */
    @Override
    public Object getItem(int position) {
        int partition = getPartitionForPosition(position);
        if (partition < 0) {
            return null;
        }
        // Offset 0 is the header row and offset k is item k - 1; position 5 above gives offset 1,
        // so data.get(0).
        int offset = position - getPositionForPartition(partition);
        List<T> data = mPartitions[partition].data;
        return offset == 0 ? data : data.get(offset - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int partition = getPartitionForPosition(position);
        // A row is a header only when it is the first row of its partition; a position past the
        // end, with partition -1, counts as an item.
        return partition >= 0 && position == getPositionForPartition(partition) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row, so header rows cannot be
        // clicked or selected.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int partition = getPartitionForPosition(position);
        int offset = position - getPositionForPartition(partition);
        List<T> data = mPartitions[partition].data;
        View view = convertView;
        // A recycled view arrives only for the same view type, so a header row gets back a header
        // view; binding runs on every call to refill it.
        if (offset == 0) {
            if (view == null) {
                view = newHeaderView(mContext, partition, data, parent);
            }
            bindHeaderView(view, partition, data);
        } else {
            if (view == null) {
                view = newView(mContext, partition, data, offset - 1, parent);
            }
            bindView(view, partition, data, offset - 1);
        }
        return view;
    }

    /**
     * The position given to the partition hooks is the item's index inside its partition, that is
     * the row offset minus one for the header.
     */
    protected abstract View newView(Context context, int partition, List<T> data, int position, ViewGroup parent);

    protected abstract void bindView(View view, int partition, List<T> data, int position);

    protected abstract View newHeaderView(Context context, int partition, List<T> data, ViewGroup parent);

    protected abstract void bindHeaderView(View view, int partition, List<T> data);

    protected abstract View newView(Context context, int position, ViewGroup parent);

    protected abstract void bindView(View view, int position, T item);
}
