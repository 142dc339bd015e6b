/*
 * Keeps one table's rows in insertion order in a list and reports adds, removals and clears to
 * that table through its trigger methods. Package-private members change the list; the public ones
 * look rows up, count them, iterate and search by primary key.
 */
package com.mitanex.dataabstract.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Contains {@link com.mitanex.dataabstract.data.DataRow} instances of a {@link com.mitanex.dataabstract.data.DataTable}.
 */

public class DataRowCollection implements Iterable<DataRow> {

    private DataRowCollection() {
    }

    private DataTable fTable;
    private ArrayList<DataRow> fList;

    DataRowCollection(DataTable Table) {
        this.fTable = Table;
        this.fList = new ArrayList();
    }

    /**
     * The event index is the list size before appending, which is the new row's position.
     */
    boolean addInternal(DataRow row){
        int rowIndex = fList.size();
        fList.add(row);

        fTable.triggerTableRowInserted(row, rowIndex);

        return false;
    }

    /**
     * The returned view rejects changes but reflects later adds and removals on this collection.
     */
    public List<DataRow> asList() {
        return Collections.unmodifiableList(fList);
    }

    /**
     * Fires a single deleted event with a null row instead of one event per removed row.
     */
    void clear(){
        fList.clear();

        fTable.triggerTableRowDeleted(null, -1);
    }

    public boolean contains(DataRow value) {
        return fList.contains(value);

    }

    public DataRow findRow(Object[] Keys){
        return findRow(Keys, DataRowVersion.Default);
    }

    /**
     * A table with no primary key returns null without reading Keys. Otherwise Keys must match the
     * key length, and rows are scanned in order until one matches every key column. Example: with
     * key (id, name) and Keys {5, "a"}, a row whose id is not 5 is skipped before name is
     * compared.
     */
    public DataRow findRow(Object[] Keys, DataRowVersion version){
        DataRow result = null;

        if((fTable.getPrimaryKey() != null ? fTable.getPrimaryKey().length : 0) != 0){
            boolean foundRow = false;
            if(fTable.getPrimaryKey().length != Keys.length){
                throw new IllegalArgumentException("DataTable.findRow : wrong number of primary key values");
            }

            if(fList != null) {
                for (DataRow row : fList) {
                    for (int i = 0, _len = (fTable.getPrimaryKey() != null ? fTable.getPrimaryKey().length : 0); i != _len; i++) {
                        DataColumn column = fTable.getPrimaryKey()[i];

                        // Reading a version the row lacks, such as Original on an Added row,
                        // throws here and ends the search.
                        if(!(foundRow = column.compareRowValues(row.getField(column.getOrdinal(), version), Keys[i], false))){
                            break;
                        }
                    }
                    if (foundRow){
                        result = row;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public int getCount() {
        return fList.size();

    }

    public DataRow getRow(int index) {
        return fList.get(index);

    }

    public int indexOf(Object value) {
        return fList.indexOf(value);
    }

    public boolean isEmpty() {
        return fList.isEmpty();
    }

    @Override
    public Iterator<DataRow> iterator() {
        return (Iterator) fList.iterator();
    }

    /**
     * The row always ends Detached. A deleted event fires only if it was neither Deleted nor
     * Detached before, so rows coming from delete() on an Added row produce no second event.
     */
    boolean remove(Object value) {
        boolean result =  fList.remove(value);
        DataRow row = !(value instanceof  DataRow) ? null : (DataRow) value;

        boolean returnAction = (row.getRowState() != DataRowState.Deleted) && (row.getRowState() != DataRowState.Detached);
        row.setRowState(DataRowState.Detached);

        if(returnAction){
            fTable.triggerTableRowDeleted(row, -1);
        }

        return result;
    }

    Object[] toArray() {
        return fList.toArray();

    }

    @SuppressWarnings("unchecked")
    <T> T[] toArray(T[] array) {
        return (T[]) fList.toArray(array);
    }

}
