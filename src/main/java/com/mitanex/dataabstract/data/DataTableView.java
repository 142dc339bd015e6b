package com.mitanex.dataabstract.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/// <summary>
/// DataTableView is a sorted and/or filtered view on the <see cref="DataTable"/>.
///  Any time, when the view is accessed, it employs the <see cref="Filter"/> and 
///  <see cref="Sort"/> properties to filter and sort the underlying table. Also, the view lets 
///  you access only <see cref="DataRow"/>s with particular <see cref="DataRowState"/>.
/// </summary>
public class DataTableView implements TableChangedListener {

    private Comparator<DataRow> fComparator;
    private Filter fFilter;
    private DataIndex fIndex;
    private Comparator<Integer> fIntComparator;
    private DataViewRowState fViewRowState;
    private boolean fAutoRefresh = true;
    private DataTable fTable;

    private DataTableView() {
        super();
    }

    /**
     * Adapts a row comparator to the index, which stores row positions; a null position is read as
     * row 0.
     */
    private Comparator<Integer> intCreateComparator(final DataTable aTable,
                                                    final Comparator<DataRow> aComparator) {
        return new Comparator<Integer>() {

            @Override
            public int compare(Integer arg1, Integer arg2) {
                DataRow row1 = aTable.getRows()
                                     .getRow((arg1 != null ? arg1 : 0));
                DataRow row2 = aTable.getRows()
                                     .getRow((arg2 != null ? arg2 : 0));
                return aComparator.compare(row1, row2);
            }
        };
    }

    /**
     * Maps a view position to the table position through the index, so view order follows the
     * current filter and sort.
     */
    private DataRow intGetRow(int ind) {
        return fTable.getRows()
                     .getRow(this.fIndex.getOriginalPosition(ind));
    }

    /**
     * Replaces the index only when the filter reference changes; setting the same filter again
     * does not rebuild.
     */
    private void intSetFilter(Filter value) {
        if (value != this.fFilter) {
            if (value != null) {
                // A new index is built, so the sort comparator must be reapplied before rebuild or
                // the view would come out unsorted.
                this.fIndex = new DataIndexFilterAware(value, this.fViewRowState);
            } else {
                this.fIndex = new DataIndex(this.fViewRowState);
            }

            this.fFilter = value;

            if (fIntComparator != null)
                this.fIndex.setComparator(this.fIntComparator);

            this.fIndex.rebuild(this.fTable.getRows());
        }
    }

    /**
     * A null comparator clears sorting; the index then keeps its unsorted order after rebuild.
     */
    private void intSetSorting(Comparator<DataRow> value) {
        if (this.fComparator != value) {
            if (value != null) {
                this.fIntComparator = intCreateComparator(this.fTable, value);
                this.fComparator = value;
            } else {
                this.fIntComparator = null;
                this.fComparator = null;
            }

            // Keeps the existing index, and with it the filter, and only swaps the comparator
            // before rebuilding.
            this.fIndex.setComparator(this.fIntComparator);

            this.fIndex.rebuild(this.fTable.getRows());
        }
    }

    public DataTableView(DataTable table) {
        this(table, DataViewRowState.Current);
    }

    /**
     * The index is built straight away, so a new view holds the table's rows in the given row
     * state with no filter or sort.
     */
    public DataTableView(DataTable table, DataViewRowState rowState) {
        super();

        if (table == null) {
            throw new IllegalArgumentException("Table not set");
        } else {
            fTable = table;
            this.fViewRowState = rowState;
            this.fIndex = new DataIndex(this.fViewRowState);
            this.fIndex.rebuild(this.fTable.getRows());
        }
    }

    /// <summary>
    /// Returns a copy of filtered 
    /// table. Note that it has nothing to do with 
    /// current filtering settings of the view, the filter passed into the method is used only.
    /// </summary>
    /// <param name="value">filter to apply</param>
    /// <returns>filtered copy of the table.</returns>
    public List<DataRow> filter(DataTableView.Filter value) {
        // The result list is independent of the index; a later refresh does not change it.
        List<DataRow> result;

        result = new ArrayList<DataRow>(this.fIndex.getCount());

        DataRow row;

        boolean tempVar;
        // With no filter every non-null row in the view is copied, which is what the sort methods
        // rely on.
        if (value == null) {
            for (int i = 0, iterator = (this.fIndex.getCount() - 1) + 1; i < iterator; i++) {
                row = intGetRow(i);
                if (row != null) {
                    result.add(row);
                }
            }
        } else {
            for (int i = 0, iterator = (this.fIndex.getCount() - 1) + 1; i < iterator; i++) {
                row = intGetRow(i);
                // Null rows are skipped without calling the filter, so filters never receive null.
                tempVar = row != null ? value.evaluate(row) : false;
                if (tempVar) {
                    result.add(row);
                }
            }
        }

        return result;
    }

    /// <summary>
    /// Returns a filtered and sorted copy of the rows of the current <see cref="DataTable"/>.
    ///  Note that it has nothing to do with 
    ///  current filtering and sorting settings of the view, they are used only inside the method  and don't affect anything else.
    /// </summary>
    /// <param name="filter">filtering expression</param>
    /// <param name="sortExpression">column name to sort by</param>
    /// <param name="isAscending">should sorting be ascending or descending</param>
    /// <returns>filtered and sorted copy of the table.</returns>
    public List<DataRow> fiterAndSort(final Filter filter,
                                      final String sortExpression, final boolean isAscending) {
        // Wraps the single column and direction in one-element arrays so validation is shared with
        // the array overload.
        final String[] names = new String[1];
        final boolean[] isAscendings = new boolean[1];
        names[0] = sortExpression;
        isAscendings[0] = isAscending;

        return this.fiterAndSort(filter, names, isAscendings);
    }

    public List<DataRow> fiterAndSort(final Filter filter,
                                      final Comparator<DataRow> compareValue) {
        List<DataRow> result;

        result = this.filter(filter);

        // Collections.sort is stable, so rows that compare equal keep their view order.
        Collections.sort(result, compareValue);

        return result;
    }

    public List<DataRow> fiterAndSort(final Filter filter,
                                      final String[] sortColumnNames, final boolean[] isAscending) {
        List<DataRow> result;

        if (sortColumnNames == null) {
            throw new IllegalArgumentException("sort column names array not given");
        }

        if (isAscending == null) {
            throw new IllegalArgumentException("sort directions array not given");
        }

        if (sortColumnNames.length != isAscending.length) {
            throw new IllegalArgumentException("sort names and directions arrays should have same size");
        }

        // Every name must be non-empty, so a column is never looked up by null or "".
        for (int i = 0, iterator = sortColumnNames.length - 1; i <= iterator; i++) {
            boolean cond3;
            if (sortColumnNames[i] == null) {
                cond3 = true;
            } else {
                cond3 = sortColumnNames[i] == null ? false : sortColumnNames[i].equals("");
            }
            if (cond3) {
                throw new IllegalArgumentException("sort directions array not given should not contain null or empty elements");
            }
        }

        result = this.fiterAndSort(filter,
                                   new ColumnAwareComparator(this.fTable,
                                                             sortColumnNames,
                                                             isAscending));

        return result;
    }

    /// <summary>
    /// Returns true if changes of the table rebuild the view automatically.
    /// </summary>
    public boolean getAutoRefresh() {
        return this.fAutoRefresh;
    }

    /// <summary>
    /// Returns quantity of rows in the view as it is now.
    /// </summary>
    public int getCount() {
        return this.fIndex.getCount();
    }

    /// <summary>
    /// The non-serializable filtering expression.
    /// </summary>
    public Filter getFilter() {
        return this.fFilter;
    }

    /// <summary>
    /// Returns the <see cref="DataRow"/> for the specified index. 
    /// </summary>
    public DataRow getRow(int index) {
        return intGetRow(index);
    }

    /// <summary>
    /// The non-serializable sort expression
    /// </summary>
    public Comparator<DataRow> getSorting() {
        return this.fComparator;
    }

    /// <summary>
    ///  Returns table the view is based on.
    /// </summary>
    public DataTable getTable() {
        return this.fTable;
    }

    /**
     * Groups the view's rows by key in view order; keys are compared by equals and hashCode, and a
     * null key is allowed.
     */
    public <T> Map<T, List<DataRow>> group(
            KeyEvaluator<T> keyEvaluator) {
        Map<T, List<DataRow>> result;

        if (keyEvaluator == null) {
            throw new IllegalArgumentException("key evaluator cannot be null");
        }

        result = new HashMap<T, List<DataRow>>();

        T key;
        DataRow row;
        row:
        for (int i = 0, iterator = (this.fIndex.getCount() - 1) + 1; i < iterator; i++) {
            row = intGetRow(i);
            if (row == null) {
                continue row;
            }

            key = keyEvaluator.getKey(row);

            // The first row seen for a key creates that key's list; later rows are appended in
            // view order.
            if (!(result.containsKey(key))) {
                List<DataRow> tempVar = new ArrayList<DataRow>();
                tempVar.add(row);
                result.put(key, tempVar);
            } else {
                result.get(key).add(row);
            }
        }

        return result;
    }

    /// <summary>
    /// Updates the view according to its sorting and filtering options.
    /// </summary>
    public void refresh() {
        this.fIndex.rebuild(this.fTable.getRows());
    }

    /// <summary>
    /// Sets whether changes of the table rebuild the view automatically.
    /// </summary>
    /// <param name="value">true to rebuild the view on table changes</param>
    public void setAutoRefresh(boolean value) {
        this.fAutoRefresh = value;
    }

    /// <summary>
    /// The non-serializable filtering expression.
    /// </summary>
    public void setFilter(Filter value) {
        intSetFilter(value);
    }

    /// <summary>
    /// The non-serializable sort expression
    /// </summary>
    /// <param name="sortExpression">column name to sort by</param>
    /// <param name="ascending">ascending(True) or descending</param>
    public void setSorting(String sortExpression, boolean ascending) {
        final String[] names = new String[1];
        final boolean[] isAscendings = new boolean[1];
        names[0] = sortExpression;
        isAscendings[0] = ascending;
        this.setSorting(names, isAscendings);
    }

    public void setSorting(Comparator<DataRow> comparer) {
        intSetSorting(comparer);
    }

    /**
     * Uses the same checks as the other column-array overloads; a new comparator object always
     * differs, so the view is always re-sorted.
     */
    public void setSorting(String[] sortColumnNames, boolean[] isAscending) {
        if (sortColumnNames == null) {
            throw new IllegalArgumentException("sort column names array not given");
        }

        if (isAscending == null) {
            throw new IllegalArgumentException("sort directions array not given");
        }

        if (sortColumnNames.length != isAscending.length) {
            throw new IllegalArgumentException("sort names and directions arrays should have same size");
        }

        for (int i = 0, iterator = sortColumnNames.length - 1; i <= iterator; i++) {
            boolean cond3;
            if (sortColumnNames[i] == null) {
                cond3 = true;
            } else {
                cond3 = sortColumnNames[i] == null ? false : sortColumnNames[i].equals("");
            }
            if (cond3) {
                throw new IllegalArgumentException("sort directions array not given should not contain null or empty elements");
            }
        }

        this.intSetSorting(new ColumnAwareComparator(this.fTable,
                                                     sortColumnNames,
                                                     isAscending));
    }

    /// <summary>
    /// Returns a copy of sorted table. Note that it has nothing to do with 
    /// current sorting settings of the view, the sort passed into the method is used only.
    /// </summary>
    /// <param name="sortExpression">column name to sort by</param>
    /// <param name="ascending">ascending(True) or descendсing</param>
    /// <returns>sorted copy of the table.</returns>
    public List<DataRow> sort(String sortExpression, boolean ascending) {
        final String[] names = new String[1];
        final boolean[] isAscendings = new boolean[1];
        names[0] = sortExpression;
        isAscendings[0] = ascending;
        return this.sort(names, isAscendings);
    }

    /// <summary>
    /// Returns sorted version of the table.
    /// </summary>
    /// <param name="compareValue">comparator to sort by</param>
    /// <returns>sorted copy of the table.</returns>
    public List<DataRow> sort(final Comparator<DataRow> compareValue) {
        List<DataRow> result;

        // Only this overload rejects a null comparator; the filter-and-sort overload passes null
        // through to Collections.sort, which then keeps the order.
        if (compareValue == null) {
            throw new IllegalArgumentException("comparator cannot be null");
        }

        result = this.filter(null);
        Collections.sort(result, compareValue);

        return result;
    }

    /// <summary>
    /// Returns sorted version of the table.
    /// </summary>
    /// <param name="sortColumnNames">array of column names to sort by</param>
    /// <param name="isAscending">ascending(True) or descendсing</param>
    /// <returns>sorted copy of the table.</returns>
    public List<DataRow> sort(final String[] sortColumnNames,
                              final boolean[] isAscending) {
        List<DataRow> result;

        if (sortColumnNames == null) {
            throw new IllegalArgumentException("sort column names array not given");
        }

        if (isAscending == null) {
            throw new IllegalArgumentException("sort directions array not given");
        }

        if (sortColumnNames.length != isAscending.length) {
            throw new IllegalArgumentException("sort names and directions arrays should have same size");
        }

        for (int i = 0, iterator = sortColumnNames.length - 1; i <= iterator; i++) {
            boolean cond3;
            if (sortColumnNames[i] == null) {
                cond3 = true;
            } else {
                cond3 = sortColumnNames[i] == null ? false : sortColumnNames[i].equals("");
            }
            if (cond3) {
                throw new IllegalArgumentException("sort directions array not given should not contain null or empty elements");
            }
        }

        result = this.sort(new ColumnAwareComparator(this.fTable,
                                                     sortColumnNames,
                                                     isAscending));

        return result;
    }

    @Override
    public void tableChanged(TableChangedEvent evt) {
        boolean cond2;
        // Events from other tables are ignored, so one listener can be registered on several
        // notifiers.
        if (this.fTable == evt.getSource()) {
            cond2 = true;
        } else {
            cond2 = false;
        }
        if (cond2) {
            // With auto refresh off the index keeps stale positions until refresh is called.
            if (this.fAutoRefresh) {
                this.fIndex.rebuild(fTable.getRows());
            }
        }
    }

    public static interface Filter {

        boolean evaluate(DataRow dr);
    }

    public static interface KeyEvaluator<Key> {

        Key getKey(DataRow value);
    }

    /**
     * Compares rows column by column; the first column that differs decides, and a false direction
     * flips the sign.
     */
    class ColumnAwareComparator implements Comparator<DataRow> {

        private DataTable fTable;
        private String[] fColumnNames;
        private boolean[] fDirection;

        public ColumnAwareComparator(DataTable aTable, String[] aColumnNames,
                                     boolean[] aDirection) {
            super();
            fTable = aTable;
            fColumnNames = aColumnNames;
            fDirection = aDirection;
        }

        @Override
        public int compare(DataRow arg1, DataRow arg2) {
            int result;
            result = 0;

            int tempVar;
            if (fColumnNames != null) {
                tempVar = fColumnNames.length;
            } else {
                tempVar = 0;
            }
            for (int i = 0, iterator = (tempVar - 1) + 1; i < iterator; i++) {
                // An unknown column name makes getColumn's result and the table's own behaviour
                // decide the outcome.
                DataColumn column = fTable.getColumns()
                                          .getColumn(fColumnNames[i]);
                Object key1 = arg1.getField(column.getOrdinal());
                Object key2 = arg2.getField(column.getOrdinal());
                int res = column.getHelper()
                                  .compare(key1,
                                           key2);
                if (res != 0) {
                    // Example: res 3 with descending order gives -3. Ties on all columns give 0.
                    result = fDirection[i] ? res : -res;
                    break;
                }
            }

            return result;
        }

        @Override
        public boolean equals(Object other) {
            return super.equals(other);
        }
    }
}
