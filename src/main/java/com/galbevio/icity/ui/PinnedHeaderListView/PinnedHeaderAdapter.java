package com.galbevio.icity.ui.PinnedHeaderListView;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;

import java.util.List;

/**
 * Sectioned adapter for a PinnedHeaderListView: each inner list of the collection is one section,
 * and the list view asks it to fill the pinned header for the first visible row.
 */
public abstract class PinnedHeaderAdapter<T> extends CompositeAdapter<T> {

    private SectionIndexer mIndexer;

    public PinnedHeaderAdapter(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public void updateCollection(List<List<T>> collection) {
        // One partition per inner list. An empty inner list takes no rows but keeps its section
        // index.
        Partition<T>[] partitions = new Partition[collection.size()];
        for (int i = 0; i < partitions.length; i++) {
            partitions[i] = new Partition<T>(collection.get(i));
        }
        // Built before setPartitions notifies observers, so they already see the new sections.
        mIndexer = updateIndexer(partitions);
        setPartitions(partitions);
    }

    public SectionIndexer getSectionIndexer() {
        return mIndexer;
    }

    /**
     * Returns the section of a row position, or -1 when the position is outside every section.
     */
    public int getSectionForPosition(int position) {
        // -1 until updateCollection has run.
        return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
    }

    protected abstract SectionIndexer updateIndexer(Partition<T>[] partitions);

    /**
     * Fills the pinned header view (the one given to PinnedHeaderListView.setPinnedHeaderView)
     * for the row at position.
     */
    public abstract void configurePinnedHeader(View header, int position, int alpha);
}
