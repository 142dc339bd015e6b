/*
 * Ordered list of a table's columns. It keeps each column's table link and ordinal in step with
 * its position in the list. Every add and remove is reported to the owning table as a
 * structure-change event. Columns are found by position or by exact name, and copies into another
 * collection go through the same add path, so the target table is notified too.
 */
package com.mitanex.dataabstract.data;

import java.util.ArrayList;
import java.util.Iterator;

public class DataColumnCollection
        implements Iterable<DataColumn> {
    private DataTable fTable;
    private ArrayList<DataColumn> fCollection;

    /**
     * A null capacity falls back to the default ArrayList capacity.
     */
    DataColumnCollection(DataTable aParentTable, Integer aInitialCapacity) {
        super();
        this.fTable = aParentTable;
        if (aInitialCapacity != null) this.fCollection = new ArrayList<DataColumn>(aInitialCapacity); else this.fCollection = new ArrayList<DataColumn>();

    }

    private DataColumn getByIndex(int aIndex) {
        return fCollection.get(aIndex);
    }

    /**
     * Linear scan with case-sensitive equals; returns the first match, or null when no column has
     * that name.
     */
    private DataColumn getByName(String aColumnName) {
        if ((fCollection != null))
            for (DataColumn Column : fCollection) {
                if (Column.getColumnName().equals(aColumnName)) return Column;
            }
        return null;
    }

    public DataColumn add() {
        DataColumn column = new DataColumn();
        add(column);
        return column;
    }

    public DataColumn add(String aColumnName) {
        DataColumn column = new DataColumn(aColumnName);
        add(column);
        return column;
    }

    public DataColumn add(String aColumnName, Class aType) {
        DataColumn column = new DataColumn(aColumnName, aType);
        add(column);
        return column;
    }

    /**
     * Null and already-present columns are ignored and raise no event. The ordinal is set to the
     * new last index before naming, so a blank name becomes "Column" plus ordinal+1: a third
     * column added with an empty name is named Column3.
     */
    public void add(DataColumn aDataColumn) {
        boolean lAppend = false;
        if (aDataColumn != null) {
            if (!fCollection.contains(aDataColumn)) {
                lAppend = fCollection.add(aDataColumn);
                if (lAppend) {
                    aDataColumn.setTable(fTable);
                    aDataColumn.setOrdinal(fCollection.size() - 1);
                    String lColumnName = aDataColumn.getColumnName();
                    boolean lEmptyName = false;
                    if (lColumnName == null) lEmptyName = true; else if ((lColumnName != null)) lEmptyName = lColumnName.equals("");
                    if (lEmptyName) {
                        String lSuffix = Integer.toString(aDataColumn.getOrdinal() + 1);
                        aDataColumn.setColumnName(((lSuffix == null) ? "Column" : String.valueOf("Column") + lSuffix));
                    }
                }
            }
            // The Add event fires only after the column is linked, numbered and named.
            if (lAppend) fTable.triggerTableStructureChanged(aDataColumn, ColumnAction.Add);
        }
    }

    /**
     * Each column is detached and a Delete event is raised while it is still in the list; the list
     * is emptied only after the loop.
     */
    public void clear() {
        if ((fCollection != null)) for (DataColumn Column : fCollection) {
            Column.setOrdinal(0);
            Column.setTable(null);
            fTable.triggerTableStructureChanged(Column, ColumnAction.Delete);
        }
        fCollection.clear();
    }

    public boolean contains(DataColumn aDataColumn) {
        return fCollection.contains(aDataColumn);
    }

    /**
     * The target list is cleared directly, so its old columns are dropped without events. Each
     * clone is added through add, so it gets the target's table, a fresh ordinal and an Add event.
     */
    void copyTo(DataColumnCollection aDest) {
        aDest.fCollection.clear();
        if ((fCollection != null)) for (DataColumn Column : fCollection) {
            aDest.add((DataColumn) Column.clone());
        }
    }

    public DataColumn getColumn(int aIndex) {
        return getByIndex(aIndex);
    }

    public DataColumn getColumn(String aColumnName) {
        return getByName(aColumnName);
    }

    public int getCount() {
        return fCollection.size();
    }

    @Override
    public Iterator<DataColumn> iterator() {
        return fCollection.iterator();
    }

    public void remove(DataColumn aDataColumn) {
        if (fCollection.contains(aDataColumn)) {
            int Idx = aDataColumn.getOrdinal();
            fCollection.remove(aDataColumn);
            aDataColumn.setTable(null);
            // Only the columns after the removed one are renumbered: removing ordinal 1 of four
            // columns leaves three, Count is 2, and the loop sets ordinals 1 and 2.
            int Count = fCollection.size() - 1;
            if (Idx <= Count) do {
                fCollection.get(Idx).setOrdinal(Idx);
                Idx = Idx + 1;
            } while (!(Idx == Count + 1));
            fTable.triggerTableStructureChanged(aDataColumn, ColumnAction.Delete);
        }
    }

    /**
     * Unlike remove(DataColumn), an unknown name throws IllegalArgumentException instead of being
     * ignored.
     */
    public void remove(String aColumnName) {
        DataColumn Column = getByName(aColumnName);
        if (Column == null)
            throw new IllegalArgumentException(String.format("Column with the name %s not present", aColumnName));
        if (Column != null) remove(Column);
    }
}
