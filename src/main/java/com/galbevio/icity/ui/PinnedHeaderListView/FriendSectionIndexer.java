/*
 * Builds every section title and starting row, and the total row count, once in the constructor,
 * so later changes to the partitions show only in a new indexer. The lookup methods only read
 * these arrays.
 */
package com.galbevio.icity.ui.PinnedHeaderListView;

import android.widget.SectionIndexer;

import com.galbevio.icity.entity.GalbevioCity;
import com.galbevio.icity.ui.Sectionable;

/**
 * Section indexer over the partitions of a CompositeAdapter. A section's title is the section name
 * of its first item (the search key for cities); positions count the header rows.
 */
public class FriendSectionIndexer<T> implements SectionIndexer {

    private final String[] mSections;
    private final int[] mPositions;
    private final int mCount;

    public FriendSectionIndexer(CompositeAdapter.Partition<T>[] partitions) {
        mSections = new String[partitions.length];
        mPositions = new int[partitions.length];
        int position = 0;
        for (int i = 0; i < partitions.length; i++) {
            // An empty partition has no first item, so its title is empty, but it keeps a slot
            // whose start equals the next partition's.
            T first = partitions[i].getCount() == 0 ? null : partitions[i].data.get(0);
            if (first instanceof Sectionable) {
                mSections[i] = ((Sectionable) first).getSectionName();
            } else if (first instanceof GalbevioCity) {
                mSections[i] = String.valueOf(((GalbevioCity) first).getSearchKey());
            } else {
                mSections[i] = "";
            }
            // A section's first row is the sum of the row counts before it, header rows included.
            mPositions[i] = position;
            position += partitions[i].getCount();
        }
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {
        // A section index outside the array gives -1.
        return section < 0 || section >= mPositions.length ? -1 : mPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        int section = mPositions.length - 1;
        // Scanning down from the last section picks the last one starting at or before the
        // position, which passes over empty sections sharing that start. Example: counts 3, 0, 2
        // give starts 0, 3, 3 and total 5; position 3 gives section 2, position 2 gives section 0.
        while (section > 0 && mPositions[section] > position) {
            section--;
        }
        return section;
    }
}
