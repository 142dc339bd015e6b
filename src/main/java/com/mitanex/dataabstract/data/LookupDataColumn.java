package com.mitanex.dataabstract.data;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

/**
 * Represents a special kind of column which gets its data from
 * a column in the different table.
 * <p/>
 * To create the lookup column, we should firstly create a LookupTable.
 * In this table we should define <i>two</i> columns. The first one -
 * lookup key, the second one - lookup result. For instance,
 * it can be employees table (EmployeeID - key, and FullName - result).
 * Then we get a lot of different tables, which have EmployeeID
 * columns. By means of providing this EmployeeID column as a source
 * of LookupDataColumn and LookupTable as a lookup table, we will
 * get column, which will automatically lookup FullName in the lookup table
 * based on the current value of EmployeeID.
 */
public class LookupDataColumn extends DataColumn {

    /**
     * All four references are final, so a lookup column stays tied to one source column and one
     * lookup table.
     */
    private final DataColumn fSourceColumn;
    private final DataColumn fLookupKeyColumn;
    private final DataColumn fLookupResultColumn;
    private final DataTable fLookupTable;

    /**
     * Creates a new lookup column.
     *
     * @param name               column name.
     * @param sourceColumn       column, which provides values for lookup operations.
     * @param lookupKeyColumn    a key column in the lookup table.
     * @param lookupResultColumn the corresponding result column in the lookup table.
     * @throws DataException when the lookup columns refer to each other in a circle.
     */
    public LookupDataColumn(String name, DataColumn sourceColumn,
                            DataColumn lookupKeyColumn, DataColumn lookupResultColumn)
            throws DataException {
        super(name);

        if (sourceColumn == null) {
            throw new IllegalArgumentException("Source column not set");
        } else {
            fSourceColumn = sourceColumn;
        }

        if (lookupKeyColumn == null) {
            throw new IllegalArgumentException("Lookup key column not set");
        } else {
            fLookupKeyColumn = lookupKeyColumn;
        }

        // The lookup table is taken from the key column, so the key column must already be
        // attached to a table.
        if (fLookupKeyColumn.getTable() == null) {
            throw new IllegalArgumentException("Lookup key column desn't belong to any table");
        } else {
            fLookupTable = fLookupKeyColumn.getTable();
        }

        if (lookupResultColumn == null) {
            throw new IllegalArgumentException("Lookup key column not set");
        } else if (lookupResultColumn.getTable() == null) {
            throw new IllegalArgumentException("Lookup result column desn't belong to any table");
        } else if (lookupResultColumn.getTable() != fLookupTable) {
            throw new IllegalArgumentException("Lookup result and key columns belong to different tables");
        } else {
            fLookupResultColumn = lookupResultColumn;
        }

        // The column takes the result column's type and caption, and is forced read-only.
        setDataType(fLookupResultColumn.getDataType());

        fReadOnly = true;
        setCaption(lookupResultColumn.getCaption());
        // Detects only direct cycles, where a nested lookup's key or result column is this column;
        // longer chains are not checked.
        if (fLookupKeyColumn instanceof LookupDataColumn) {
            final DataColumn tempVar = fLookupKeyColumn;
            LookupDataColumn lookup = !(tempVar instanceof LookupDataColumn) ? null : (LookupDataColumn) tempVar;
            boolean cond;
            if (lookup.fLookupKeyColumn == this) {
                cond = true;
            } else if (lookup.fLookupResultColumn == this) {
                cond = true;
            } else {
                cond = false;
            }
            if (cond) {
                throw new DataException("Circle refference in lookup columns");
            }
        }
        if (fLookupResultColumn instanceof LookupDataColumn) {
            final DataColumn tempVar2 = fLookupResultColumn;
            LookupDataColumn lookup = !(tempVar2 instanceof LookupDataColumn) ? null : (LookupDataColumn) tempVar2;
            boolean cond2;
            if (lookup.fLookupResultColumn == this) {
                cond2 = true;
            } else if (lookup.fLookupKeyColumn == this) {
                cond2 = true;
            } else {
                cond2 = false;
            }
            if (cond2) {
                throw new DataException("Circle refference in lookup columns");
            }
        }
    }

    /**
     * Checked on every evaluate, because columns can be removed from either table after
     * construction.
     */
    private void checkColumns() throws DataException {
        if (getTable() == null) {
            throw new NullPointerException("Owner table not set");
        }
        if (!(getTable().getColumns().contains(fSourceColumn))) {
            throw new DataException("Source column doesn't belong to the owner table");
        }
        if (!(fLookupTable.getColumns().contains(fLookupKeyColumn))) {
            throw new DataException("Lookup key column doesn't belong to the lookup table");
        }
        if (!(fLookupTable.getColumns().contains(fLookupResultColumn))) {
            throw new DataException("Lookup result column doesn't belong to the lookup table");
        }
    }

    /**
     * Reads the source field of the row and looks up the matching key.
     */
    Object evaluate(DataRow row) throws DataException {
        this.checkColumns();
        return this.intEvaluate(row.getField(fSourceColumn.getOrdinal()));
    }

    /**
     * Returns a key column in the lookup table.
     */
    public DataColumn getLookupKeyColumn() {
        return fLookupKeyColumn;
    }

    /**
     * Returns a result column in the lookup table.
     */
    public DataColumn getLookupResultColumn() {
        return fLookupResultColumn;
    }

    /**
     * Returns a lookup table.
     */
    public DataTable getLookupTable() {
        return fLookupTable;
    }

    /**
     * Returns a column
     * which provides values for lookup operations.
     */
    public DataColumn getSourceColumn() {
        return fSourceColumn;
    }

    /**
     * Linear scan over the lookup rows; the first key match wins, and with no match the result is
     * null.
     */
    protected Object intEvaluate(Object value) {
        Object result;
try_block1:
        {
            result = null;
            if (this.fLookupTable.getRows() != null) {
                Iterator<DataRow> iterator = this.fLookupTable.getRows().iterator();
                if (iterator != null) {
                    try {
                        while (iterator.hasNext()) {
                            DataRow row = iterator.next();
                            final Object tempVar = row.getField(this.fLookupKeyColumn.getOrdinal());
                            // Matching uses the source column's comparison, so the source column's
                            // type rules apply to the key.
                            if (this.fSourceColumn.compareRowValues(value, tempVar, false)) {
                                result = row.getField(this.fLookupResultColumn.getOrdinal());
                                break try_block1;
                            }
                        }
                        break try_block1;
                    } finally {
                        // Closes the iterator if it is Closeable, on both the match path and the
                        // no-match path.
                        if (iterator instanceof Closeable) {
                            try {
                                ((iterator instanceof Closeable ? (Closeable) iterator : null)).close();
                            } catch (IOException e) {
                                throw sneakyThrow(e);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Any attempt to clear read-only is refused; setting it to true is accepted and does nothing.
     */
    protected void intSetReadOnly(boolean value) throws DataException {
        if (!(value)) {
            throw new DataException("Lookup column should always be Read Only");
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
