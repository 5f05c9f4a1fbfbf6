/*
 * Adds a settable selection index to an ArrayList.
 */
package com.galbevio.icity.core;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list with one selected position (0 unless set).
 */
public class SelectableList<T> extends ArrayList<T> {
    private int selectPosition;

    public SelectableList() {
    }

    public SelectableList(int capacity) {
        super(capacity);
    }

    public SelectableList(Collection<? extends T> items) {
        super(items);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        // The index is not checked against the size and is not moved when items are added or
        // removed.
        this.selectPosition = selectPosition;
    }
}
