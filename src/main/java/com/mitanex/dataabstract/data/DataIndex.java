/*
 * Builds a sorted view over a row collection. Rows that pass the row-state test are collected by
 * position and sorted with a comparator over those positions. When enabled, a reverse map turns a
 * row position back into its slot in the view. Changes to the comparator only show in lookups
 * after rebuild runs again.
 */
package com.mitanex.dataabstract.data;

import java.util.Comparator;

class DataIndex {
    protected Comparator<Integer> fComparator;
    private int fIndexSize;
    /**
     * When kept, maps each row position to its slot in the sorted index, or to -1 for an excluded
     * row.
     */
    private int[] fReverseIndex;
    /**
     * Row positions of included rows in sorted order; the array is sized to the full row count, so
     * entries past fIndexSize stay null.
     */
    private Integer[] fRowIndex;
    private DataViewRowState fIndexRowState = DataViewRowState.Current;
    protected boolean fHoldReverseIndex = false;

    public DataIndex() {
        super();
    }

    public DataIndex(DataViewRowState aRowState) {
        this.fIndexRowState = aRowState;
    }

    private int getCurrentPos(int aPos) {
        return fReverseIndex[aPos];
    }

    /**
     * A null entry, which occurs past fIndexSize, reads as position 0.
     */
    private int getOriginalPos(int aPos) {
        Integer Pos = fRowIndex[aPos];
        return Pos != null ? Pos : 0;
    }

    /**
     * Rebuilding with null leaves the index empty until rebuild is called again with rows.
     */
    private void intSetViewState(DataViewRowState aState) {
        if (fIndexRowState != aState) {
            fIndexRowState = aState;
            rebuild(null);
        }
    }

    public Comparator<Integer> getComparator() {
        return fComparator;
    }

    public int getCount() {
        return fIndexSize;
    }

    public int getCurrentPosition(int aPos) {
        return getCurrentPos(aPos);
    }

    public int getOriginalPosition(int aPos) {
        return getOriginalPos(aPos);
    }

    public DataViewRowState getRowState() {
        return fIndexRowState;
    }

    /**
     * A null or unlisted view state excludes every row; Current drops deleted and detached rows,
     * and Original drops added and detached ones.
     */
    protected boolean needIncludeRow(DataRow aRow) {
        boolean Result = true;

        if (fIndexRowState != null) {
            if (fIndexRowState == DataViewRowState.Any) {
                Result = true;
            } else if (fIndexRowState == DataViewRowState.Current) {
                Result = aRow.getRowState() != DataRowState.Deleted && aRow.getRowState() != DataRowState.Detached;
            } else if (fIndexRowState == DataViewRowState.Original) {
                Result = aRow.getRowState() != DataRowState.Added && aRow.getRowState() != DataRowState.Detached;
            } else if (fIndexRowState == DataViewRowState.Unchanged) {
                Result = (aRow.getRowState() == DataRowState.Unchanged);
            } else if (fIndexRowState == DataViewRowState.Added) {
                Result = (aRow.getRowState() == DataRowState.Added);
            } else if (fIndexRowState == DataViewRowState.Deleted) {
                Result = (aRow.getRowState() == DataRowState.Deleted);
            } else {
                Result = false;
            }
        } else Result = false;

        return Result;
    }

    protected void reSort() {
        boolean lNeedSort = false;

        lNeedSort = fComparator != null;
        if (lNeedSort) lNeedSort = fIndexSize > 0;

        if (lNeedSort) {
            // Only the filled prefix is sorted, so the comparator never sees the null tail; with
            // no comparator, rows stay in collection order.
            java.util.Arrays.sort(fRowIndex, 0, fIndexSize, fComparator);
        }
    }

    public void rebuild(DataRowCollection aRows) {
        int Counter = 0;
        int Index = 0;
        boolean lRowRequired = false;

        if (aRows != null ? aRows.getCount() > 0 : false) {
            fRowIndex = new Integer[aRows.getCount()];
            if (fHoldReverseIndex) fReverseIndex = new int[aRows.getCount()];

            if (aRows != null)
                for (DataRow Row : aRows) {
                    lRowRequired = needIncludeRow(Row);
                    if (lRowRequired) {
                        fRowIndex[Index] = Counter;
                        Index++;
                    }

                    // Stores the row's slot, or -1 if excluded; e.g. the first included row maps
                    // to 0. Included rows are remapped after sorting.
                    if (fHoldReverseIndex)
                        fReverseIndex[Counter] = lRowRequired ? Index - 1 : -1;

                    Counter++;
                }

            fIndexSize = Index;
            reSort();
            // After sorting, included rows are remapped to their final slots: rows in states
            // Unchanged, Deleted, Added under Current give index [0,2] and reverse [0,-1,1], and
            // if the comparator puts row 2 first the reverse becomes [1,-1,0].
            if (fHoldReverseIndex)
                for (int i = 0; i < fIndexSize; i++)
                    fReverseIndex[fRowIndex[i]] = i;
        } else {
            // A null or empty collection resets both arrays to empty and the count to zero.
            fRowIndex = new Integer[0];
            fReverseIndex = new int[0];
            fIndexSize = 0;
        }
    }

    public void setComparator(Comparator<Integer> aComparator) {
        fComparator = aComparator;
    }

    public void setRowState(DataViewRowState aState) {
        intSetViewState(aState);
    }
}
