/*
 * Holds one table row as two parallel value arrays, committed and pending, plus per-column change
 * flags, all indexed by column ordinal. Writes go through setField into the pending slot and move
 * the row toward Modified. Reads choose the committed or pending value from the DataRowVersion and
 * the row state, and calculated and lookup columns are computed on each read. applyChanges folds
 * pending values into the committed ones and cancelChanges discards them; both return the row to
 * Unchanged. setRowState holds the state rules, and edits, commits and rollbacks are reported to
 * the owning table through its trigger methods.
 */
package com.mitanex.dataabstract.data;

/**
 * A row of a {@link com.mitanex.dataabstract.data.DataTable}.
 *
 */

public class DataRow {

    /**
     * Committed values, one per column ordinal. For a column not written since the last commit,
     * these are the only values kept.
     */
    private Object[] fOriginalValues;
    /**
     * Pending values written since the last commit. A slot is meaningful only while the matching
     * change flag is set.
     */
    private Object[] fNewValues;
    /**
     * True where fNewValues holds a pending write for that column; reads fall back to
     * fOriginalValues where it is false.
     */
    private boolean[] fChangeFlags;
    /**
     * Read by hasVersion to report whether Proposed and, for a Detached row, Default versions
     * exist.
     */
    private boolean fInEditMode = false;

    private DataTable fTable;
    private DataRowState fRowState;

    /**
     * Commits one column: a flagged new value replaces the original and the flag is cleared. The
     * new slot is emptied either way, so an unflagged column keeps its original.
     */
    private void applyChangeForColumn(int columnIndex){
        if(fChangeFlags[columnIndex]){
            fOriginalValues[columnIndex] = fNewValues[columnIndex];
            fChangeFlags[columnIndex] = false;
        }
        fNewValues[columnIndex] = null;
    }

    /**
     * Commits an Added or Modified row by folding each flagged value into the originals, then
     * marks it Unchanged and fires one modified event with index -1. A Deleted row gets no value
     * changes but also returns to Unchanged; an Unchanged row is left alone and fires nothing.
     */
    void applyChanges(){
        if(isChanged()){
            if (fRowState != null) {
                switch (fRowState) {
                    case Added:
                    case Modified:
                        // The length comes from fOriginalValues, so a row built with no columns,
                        // whose arrays are null, loops zero times.
                        for (int i = 0, _len = fOriginalValues != null ? fOriginalValues.length : 0; i < _len; i++) {
                            applyChangeForColumn(i);
                        }
                    case Deleted:
                    case Detached:
                    default:
                    case Unchanged:
                }
            }
            setRowState(DataRowState.Unchanged);

            fTable.triggerTableRowModified(this, -1);
        }
    }


    /**
     * Rolls back pending edits. Modified and Deleted rows drop their new values and keep the
     * originals, while an Added row, which has no prior values, keeps its new values as originals.
     * Either way the row becomes Unchanged, so cancelling a Deleted row restores it, and one
     * modified event fires.
     */
    void cancelChanges(){
        if(isChanged()){
            if (fRowState != null) {
                switch (fRowState) {
                    case Deleted:
                    case Modified:
                        for (int i = 0, _len = fOriginalValues != null ? fOriginalValues.length : 0; i < _len; i++) {
                            revertChangeForColumn(i);
                        }
                        break;
                    case Added:
                        for (int i = 0, _len = fOriginalValues != null ? fOriginalValues.length : 0; i < _len; i++) {
                            applyChangeForColumn(i);
                        }
                        break;
                    default:
                        break;
                }
            }
            // setRowState passes Unchanged through for every prior state, including Added and
            // Deleted.
            setRowState(DataRowState.Unchanged);

            fTable.triggerTableRowModified(this, -1);
        }
    }

    /**
     * Widens the three arrays by one to make room for a new column at columnIndex. Existing
     * entries keep their order and shift up past it, and the new slot starts null and unflagged.
     * Example: with old length 2 and columnIndex 1, i=0 takes j=0, i=1 is skipped and i=2 takes
     * j=1.
     */
    void columnAdded(int columnIndex){

        int oldLength = fOriginalValues != null ? fOriginalValues.length : 0;
        Object[] old = fOriginalValues;
        Object[] oldNew = fNewValues;
        boolean[] oldChanged = fChangeFlags;

        fOriginalValues = new Object[oldLength + 1];
        fNewValues = new Object[oldLength + 1];
        fChangeFlags = new boolean[oldLength + 1];
        for(int i = 0, j = 0, _len = fOriginalValues != null ? fOriginalValues.length : 0, _pos = _len - 1; i  !=  _pos + 1; i++) {
            if (i != columnIndex) {
                fOriginalValues[i] = old[j];
                fNewValues[i] = oldNew[j];
                fChangeFlags[i] = oldChanged[j];
                j++;
            }
        }
    }

    void columnRemoved(int columnIndex){

    }

    /**
     * Resolves a name through the table's columns and reports an unknown name as
     * IndexOutOfBoundsException instead of returning null.
     */
    private DataColumn getColumnByColumnName(String columnName){
        DataColumn column = fTable.getColumns().getColumn(columnName);
        if(!(column != null )){
            throw new IndexOutOfBoundsException(String
                    .format("The column with name  %s doesn't belong to the table %s", columnName, fTable.getTableName()));
        }

        return column;
    }

    /**
     * Builds a snapshot in ordinal order using the Default version, so a Detached row throws and
     * calculated columns are evaluated at this moment.
     */
    private Object[] getItemArray(){
        Object[] values = new Object[fTable.getColumns().getCount()];
        for(DataColumn column : fTable.getColumns())
            values[column.getOrdinal()] = getField(column.getOrdinal());

        return values;
    }

    /**
     * Wraps any throwable, including DataException, and rethrows it unchanged via
     * sneakyThrow. A null version yields null.
     */
    private Object intGetItem(int columnIndex, DataRowVersion version) {
        try {
            Object value = null;
            // Rejects any columnIndex outside the column collection.
            if(columnIndex < 0 || (columnIndex >= fTable.getColumns().getCount()))
                throw new IndexOutOfBoundsException();

            // This is checked before the version switch, so a Detached row fails for every
            // version, Proposed included.
            if(getRowState() == DataRowState.Detached){
                throw new DataException("This row is not in a table and have no data");
            }

            if(version != null) {
                switch (version) {
                    case Original: {
                        // An Added row has never been committed, so it has no original values to
                        // return.
                        if (fRowState == DataRowState.Added){
                            throw new DataException("version doesn't exist for the row");
                        } else{
                            value = getValueInternal(columnIndex, true);
                        }

                        break;
                    }
                    case Current :{
                        if(fRowState == DataRowState.Deleted){
                            throw new DataException("version doesn't exist for the row");
                        } else{
                            // Current prefers the pending value only where the column is flagged.
                            // Example: a Modified row whose column 2 was set to x returns x here
                            // and the prior value under Original.
                            value = (fChangeFlags[columnIndex]) ? getValueInternal(columnIndex, false) : getValueInternal(columnIndex, true);
                        }
                        break;
                    }
                    case Proposed :{
                        // Proposed ignores the row's data and returns the column's default value.
                        value = fTable.getColumns().getColumn(columnIndex).intGetDefaultValue();
                        break;
                    }
                    case Default:
                        // Default reads originals for Deleted and Unchanged rows and otherwise
                        // behaves like Current, so it still works for a Deleted row where Current
                        // throws.
                        value = (fRowState == DataRowState.Deleted || fRowState == DataRowState.Unchanged) ? getValueInternal(columnIndex, true) :
                                (fChangeFlags[columnIndex]) ? getValueInternal(columnIndex, false) : getValueInternal(columnIndex, true) ;
                        break;
                }
            }

            return value;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private Object intGetItem(String columnName, DataRowVersion version){
        return intGetItem(getColumnByColumnName(columnName).getOrdinal(), version);
    }

    /**
     * Calculated and lookup columns are evaluated against this row on every call, ignoring the
     * original flag and the stored arrays; only plain columns read the stored slots.
     */
    private Object getValueInternal(int columnIndex, boolean original) throws DataException {
        DataColumn column = fTable.getColumns().getColumn(columnIndex);
        if(column instanceof CalculatedDataColumn){
            return ((column instanceof CalculatedDataColumn) ? (CalculatedDataColumn) column : null).evaluate(this);
        } else if(column instanceof LookupDataColumn){

           return ((column instanceof LookupDataColumn) ? (LookupDataColumn) column : null).evaluate(this);
        }

        return (original) ? fOriginalValues[columnIndex] : fNewValues[columnIndex];
    }


    /**
     * Read-only columns reject writes to a row already in the table, except while the table
     * loads data. A write flags the column, asks for Modified (which
     * setRowState ignores for Added and Deleted rows) and fires a modified event.
     */
    private void intSetItemForColumn(DataColumn column, Object value){
        try {
            if(column.getReadOnly() && !fTable.isDataLoading() && fTable.getRows().contains(this)){
                throw new ReadOnlyException("Column is read only", column);
            }

            int id = column.getOrdinal();

            // Only the pending slot is written. The original survives until applyChanges replaces
            // it or cancelChanges drops the pending value.
            fNewValues[id] = value;
            fChangeFlags[id] = true;

            setRowState(DataRowState.Modified);

            fTable.triggerTableRowModified(this, -1);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private void setItem(int columnIndex, Object value) {
        if (columnIndex < 0 || (columnIndex >= fTable.getColumns().getCount()))
            throw new IndexOutOfBoundsException();

        intSetItemForColumn(fTable.getColumns().getColumn(columnIndex), value);
    }

    private void setItem(String columnName, Object value){
        intSetItemForColumn(getColumnByColumnName(columnName), value);
    }

    /**
     * Accepts arrays shorter than the column count; missing and null entries leave their columns
     * untouched. Each non-null value goes through setField, so each fires its own modified event
     * and is subject to the read-only check.
     */
    private void setItemArray(Object[] values){

        if(values.length > fTable.getColumns().getCount()){
            throw new IllegalArgumentException("Wrong size of array to load");
        }

        for(int i = 0, _len = fTable.getColumns().getCount(); i != _len; i++){
            DataColumn column = fTable.getColumns().getColumn(i);
            Object value = (i < values.length) ? values[i] : null;
            if(value != null){
                checkValue(value, column, true);
                setField(i, value);
            }
        }

        // Applied even when no entry was written; setRowState keeps Added and Deleted rows as they
        // are.
        setRowState(DataRowState.Modified);
    }

    void checkValue(Object value, DataColumn column, boolean shouldRaiseException){

    }

    /**
     * With no columns the arrays stay null; the copy constructor then fails on them.
     */
    DataRow(DataTable table) {
        this.fTable = table;
        DataColumnCollection columns = this.fTable.getColumns();
        boolean columnsSet = (columns != null) && (columns.getCount() > 0);
        if(columnsSet){
            this.fOriginalValues = new Object[columns.getCount()];
            this.fChangeFlags = new boolean[columns.getCount()];
            this.fNewValues = new Object[columns.getCount()];
            for(int i = 0,  _pos = columns.getCount() - 1 ; i  !=  _pos + 1; i++) {
                this.fChangeFlags[i] = false;
            }
        }

        // A new row starts Unchanged, with every value null and no column flagged.
        this.fRowState = DataRowState.Unchanged;
    }

    /**
     * Copies the state and clones the three arrays, so slot edits on either row don't reach the
     * other; the stored value objects themselves are shared.
     */
    DataRow(DataRow row) {
        fTable = row.fTable;
        fRowState = row.fRowState;
        fInEditMode = row.fInEditMode;
        fOriginalValues = row.fOriginalValues.clone();
        fNewValues = row.fNewValues.clone();
        fChangeFlags = row.fChangeFlags.clone();
    }

    /**
     * Discards one column's pending write; the original value stays as it was.
     */
    private void revertChangeForColumn(int columnIndex){
        fChangeFlags[columnIndex] = false;
        fNewValues[columnIndex] = null;
    }

    /**
     * A Modified row first loses its pending edits. An Added row turns Detached under setRowState
     * and is removed from the table's rows, which fires no deleted event because the state is
     * already Detached. Any other row becomes Deleted, stays in the collection and fires one
     * deleted event.
     */
    public void delete(){
        if(getRowState() == DataRowState.Modified){
            this.cancelChanges();
        }

        setRowState(DataRowState.Deleted);
        if (getRowState() == DataRowState.Detached){
            fTable.getRows().remove(this);
        }else{
            fTable.triggerTableRowDeleted(this, -1);
        }
    }

    public Object getField(int columnId){
        return intGetItem(columnId, DataRowVersion.Default);
    }

    public Object getField(int columnIndex, DataRowVersion version){
        return intGetItem(columnIndex, version);
    }


    public Object getField(String columnName){
        return intGetItem(columnName, DataRowVersion.Default);
    }

    public Object getField(String columnName, DataRowVersion version){
        return intGetItem(columnName, version);
    }

    public Object[] getFieldArray() {
        return getItemArray();

    }

    public DataRowState getRowState() {
        return fRowState;
    }

    public DataTable getTable() {
        return fTable;
    }

    /**
     * Example: an Added row has Current and Default but not Original, and a Deleted row has
     * Original and Default but not Current. A Detached row has Proposed and Default only while in
     * edit mode.
     */
    public boolean hasVersion(DataRowVersion version){
        if(version!= null){
            switch (version){
                case Proposed:
                    return fInEditMode;

                case Default:
                    return (getRowState() != DataRowState.Detached) || fInEditMode;
                case Current:
                    return !((getRowState() == DataRowState.Deleted) || (getRowState() == DataRowState.Detached));

                case Original:
                    return !((getRowState() == DataRowState.Added) || (getRowState() == DataRowState.Detached));

            }
        }

        return false;
    }

    /**
     * Any state but Unchanged counts, so Added, Deleted and Detached rows are all changed.
     */
    public boolean isChanged(){
        return getRowState() != DataRowState.Unchanged;
    }


    /**
     * Any failure in the read, such as a Detached row or a bad index, is swallowed and reported as
     * not null.
     */
    public boolean isNull(int columnIndex){
        boolean evaluationResult = false;
        try {
            evaluationResult = getField(columnIndex) == null;
        } catch (Throwable ignored) {

        }

        return evaluationResult;
    }

    /**
     * Copies by column name into the target's raw arrays, flagging copied current values, with no
     * state change or event;
     * columns absent from the target are skipped. When removeUpdatedRows is set, current values
     * are not copied.
     */
    void mergeToRow(DataRow targetRow, boolean removeUpdatedRows){

        if(targetRow == null){
            throw new IllegalArgumentException("target row not set");
        }else if(targetRow == this){
            throw new IllegalArgumentException("target row is the same as current");
        }

        // Checked up front so getField is never asked for a version the row lacks, which would
        // throw for Original on an Added row or for Current on a Deleted one.
        boolean rowHasOriginal = hasVersion(DataRowVersion.Original);
        boolean rowHasCurrent = hasVersion(DataRowVersion.Current);
        for(DataColumn c : fTable.getColumns()){
            // Target slots use the target column's ordinal, so tables with different column orders
            // still line up by name.
            DataColumn destinationColumn = targetRow.fTable.getColumns().getColumn(c.getColumnName());
            if(destinationColumn!= null){
                if (rowHasOriginal) {
                    Object originalValue = getField(c.getOrdinal(), DataRowVersion.Original);

                    // set original
                    targetRow.fOriginalValues[destinationColumn.getOrdinal()] = originalValue;
                }
                if (rowHasCurrent && !(removeUpdatedRows)) {
                    Object currentValue = getField(c.getOrdinal(), DataRowVersion.Current);
                    targetRow.fNewValues[destinationColumn.getOrdinal()] = currentValue;
                    targetRow.fChangeFlags[destinationColumn.getOrdinal()] = true;
                }
            }
        }
    }

    public void setField(int columnIndex, Object value){
        setItem(columnIndex, value);
    }

    public void setField(String columnName, Object value){
        setItem(columnName, value);
    }

    public void setFieldArray(Object[] value) {
        setItemArray(value);
    }

    /**
     * Modified never replaces Added or Deleted, and Deleted on a never-committed Added row yields
     * Detached. Examples: Unchanged plus Modified gives Modified, Added plus Modified stays Added,
     * Unchanged plus Deleted gives Deleted, and Added plus Deleted gives Detached.
     */
    void setRowState(DataRowState dataRowState) {
        if(!((fRowState == DataRowState.Added || fRowState == DataRowState.Deleted) && (dataRowState == DataRowState.Modified))){
            fRowState = (dataRowState == DataRowState.Deleted) ? (fRowState == DataRowState.Added) ? DataRowState.Detached : DataRowState.Deleted : dataRowState;
        }
    }

    void setTable(DataTable table) {
        this.fTable = table;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
