/*
 * Collects the pending changes of one table as DeltaChange objects, together with the names and
 * types of the schema's logged fields, meaning those that log changes or belong to the primary
 * key, in schema order. A delta is built either from a schema or from a DataTable, whose changed
 * rows are copied in through add(DataRow). Each row added that way is linked by weak reference to
 * the change id current at that moment, and the id then advances from 1100, so tryGetRelatedRow
 * can find the source row while it is still reachable. Iteration, indexing and removal of no-op
 * updates all work on one change list.
 */
package com.mitanex.dataabstract;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.dataabstract.schema.Schema;
import com.mitanex.dataabstract.schema.SchemaDataTable;
import com.mitanex.dataabstract.schema.SchemaField;
import com.mitanex.dataabstract.util.DataTableUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Delta implements Iterable<DeltaChange>, Cloneable {

    /**
     * Starting change id; clear() sets the counter back to this value, and the constructor also
     * starts at 1100.
     */
    private static final int FIRST_CHANGE_ID = 1100;

    private ArrayList<DeltaChange> fChanges;
    private String[] fFieldNames;
    private DataType[] fFieldTypes;
    private int currentChangeId;
    private final SchemaDataTable schema;
    private boolean fIsReduced;
    private String fName;
    /**
     * Maps a change id to a weak link to its source row. The map is created as a synchronized map
     * on first use, and the weak links let rows be collected while the delta lives.
     */
    private Map<Integer, WeakReference<DataRow> > fRelatedRows;
    /**
     * Optional field names that DataStreamer.getLoggedDeltaFields uses to narrow the streamed
     * fields; null means no filter.
     */
    private String[] fieldsFilter;

    public Delta(DataTable table) {
        this(table, false);
    }

    public Delta(DataTable table, boolean isReduced) {
        // Uses the schema already attached to the table, and derives one from the table only when
        // none is found.
        this((DataTableUtils.getDataTableSchema(table) != null) ? DataTableUtils.getDataTableSchema(table) : Schema.deriveDataTableSchema(table), isReduced);
        copyDataTableChanges(table);
    }


    public Delta(SchemaDataTable table) {
        this(table, false);
    }

    /**
     * Initializes a new instance of the <see cref="Delta"/> class with schema of current <see cref="DataTable"/> and reducing option.
     *
     * @param dataTablePlan Schema of the delta table
     * @param isReduced Whether the <see cref="Delta"/> is reduced.
     */
    public Delta(SchemaDataTable dataTablePlan, boolean isReduced) {
        super();
        if( dataTablePlan == null)
            throw rethrow(new DASchemaException("Cannot create a delta without a schema"));
        fChanges = new ArrayList<DeltaChange>();
        currentChangeId = 1100;
        fName = "";
        schema = dataTablePlan;
        setReduced(isReduced);
        // Both arrays are sized by the logged field count and filled in schema order with fields
        // that log changes or are in the primary key, so slot k in each array describes the same
        // field.
        fFieldNames = new String[dataTablePlan.getFields().getLoggedFieldCount()];
        fFieldTypes = new DataType[dataTablePlan.getFields().getLoggedFieldCount()];
        for (int i = 0, lfi = 0; i <= dataTablePlan.getFields().size() - 1; i++)
            if ((dataTablePlan.getFields().get(i).getLogChanges() || dataTablePlan.getFields().get(i).getInPrimaryKey())) {
                fFieldTypes[lfi] = dataTablePlan.getFields().get(i).getDataType();
                fFieldNames[lfi] = dataTablePlan.getFields().get(i).getName();
                lfi++;
            }
        fName = schema.getName();
    }


    private boolean isNotRealChange(DeltaChange change)
    {
        // A pending update counts as not real when every new value equals its old value, with null
        // equal only to null. Example: 5 to 5 in all slots gives true, while any slot going from
        // null to 7 gives false. Any other status or type gives false.
        boolean isUpdate = change.getStatus() == ChangeStatus.Pending ? (change.getType() == ChangeType.Update ? true : false) : false;
        if (isUpdate)
            for (int i = 0; i <= change.getCount() - 1; i++)
                if (change.getNewValues().getValue(i) != null ? !change.getNewValues().getValue(i).equals(change.getOldValues().getValue(i)) : change.getOldValues().getValue(i) != null)
                    return false;
        return isUpdate;
    }

    void clearRelatedRows()
    {
        if (fRelatedRows != null)
            fRelatedRows.clear();
    }

    private void setCurrentChangeID(int value)
    {
        this.currentChangeId = value;
    }

    void putRelatedRow(DataRow row)
    {
        if (fRelatedRows == null)
            fRelatedRows = Collections.synchronizedMap(new HashMap<Integer, WeakReference<DataRow>>());

        // Keyed by the id current before add increments it, so the first row added is stored under
        // 1100.
        fRelatedRows.put(currentChangeId, new WeakReference<DataRow>(row));
    }

    /**
     * Adds a <see cref="DataRow"/> into the <see cref="DeltaChange"/> list of the current <see cref="Delta"/>.
     *
     * @param row the <see cref="DataRow"/> that the method creates a <see cref="DeltaChange"/> for.
     * @return <see cref="DeltaChange"/> object that has been created.
     */
    public DeltaChange add(DataRow row) throws DAException {
        // The change is built before the id advances and the row is then linked under that id, so
        // the next row gets the following id.
        DeltaChange change = new DeltaChange(this, row);
        putRelatedRow(row);
        currentChangeId++;
        fChanges.add(change);
        return change;
    }


    /**
     * Adds a new <see cref="DeltaChange"/>  with specified change type into the current <see cref="Delta"/>.
     *
     * @param i The change type.
     * @return A <see cref="DeltaChange"/> object that was just added.
     */

    public DeltaChange add(int i)
    {
        // Unlike add(DataRow), this neither links a row nor advances the change id.
        DeltaChange change = new DeltaChange(this, i);
        fChanges.add(change);
        return change;
    }


    /// <summary>
    /// Returns DeltaChange object by specified index
    /// </summary>
    public DeltaChange getChange(int i)
    {
        return fChanges.get(i);
    }


    /// <summary>
    /// Returns the number of <see cref="DeltaChange"/> objects in the current <see cref="Delta"/>.
    /// </summary>
    public int getCount()
    {
        return fChanges.size();
    }

    /**
     * Returns the current change ID.
     *
     * @return the current change ID
     */
    public int getCurrentChangeID()
    {
        return currentChangeId;
    }


    DataRow tryGetRelatedRow(int changeID)
    {
        // Returns null when no row was linked for the id or when the linked row has been garbage
        // collected.
        return (fRelatedRows != null ? fRelatedRows.containsKey(changeID) : false) ? fRelatedRows.get(changeID).get() : null;
    }

    public int getFieldIndexInValueArray(String fieldName){

        // Counts the logged fields up to the match, which gives the field's slot in the value
        // arrays, with names matched ignoring case. Example: fields A logged, B not logged, C
        // logged, so "c" yields 1. A matching field that is not logged, or no match at all,
        // returns -1.
        int i = -1;
        int grbi = 1;
        for (SchemaField field : schema.getFields())
            if (!fieldName.equalsIgnoreCase(field.getName()))
            {
                if (field.getLogChanges() || field.getInPrimaryKey())
                    i++;
            }
            else
            {
                if (field.getLogChanges() || field.getInPrimaryKey())
                {
                    grbi = 0;
                    i++;
                }
                break;
            }
        switch (grbi)
        {
            case 0:
                return i;
            default:
                return -1;
        }
    }

    public SchemaDataTable getSchema() {
        return schema;
    }

    public DataType getFieldTypes(int index)
    {
        return fFieldTypes[index];
    }

    protected void copyDataTableChanges(DataTable sourceTable)
    {
        Iterable<DataRow> changedRows = sourceTable.getChangedRows();
        // A table with no changed rows adds nothing; a DAException from add is rethrown without
        // being declared.
        if ((changedRows != null) && (changedRows != null))
        {
            for (DataRow dataRow : changedRows) {
                try {
                    add(dataRow);
                } catch (DAException e) {
                    throw rethrow(e);
                }
            }
        }
    }



    public boolean isReduced() {
        return fIsReduced;
    }

    public void setReduced(boolean isReduced) {
        fIsReduced = isReduced;
    }

    /**
     * Returns the name of the delta.
     */
    public String getName() {
        return fName;
    }
    public void setName(String value)
    {
        fName = value;
    }

    @Override
    public Iterator<DeltaChange> iterator() {
        return fChanges.iterator();
    }
    public void clear() {
        fChanges.clear();
        // Change ids restart at 1100; the related-row map is kept, and only clearRelatedRows
        // empties it.
        currentChangeId = FIRST_CHANGE_ID;
    }

    public String[] getFieldsFilter() {
        return fieldsFilter;
    }

    public void setFieldsFilter(String[] value)
    {
        fieldsFilter = value;
    }


    @Override
    public Object clone() {
        Delta delta = null;

        // The copy is built on the same schema and receives the same DeltaChange objects, not
        // copies of them, along with the change id and the reduced flag.
        delta = new Delta(schema);

        for(DeltaChange change : this)
        {
            delta.fChanges.add(change);
        }
        delta.currentChangeId = currentChangeId;
        delta.setReduced(isReduced());

        return delta;
    }

    public void removeUnnecessaryChanges()
    {
        // Removals are collected first and applied after the loop, because removing from fChanges
        // while iterating over it would throw ConcurrentModificationException.
        ArrayList<DeltaChange> forRemove = new ArrayList<DeltaChange>();
        for (DeltaChange change : fChanges)
            if (isNotRealChange(change))
                forRemove.add(change);

        for (DeltaChange dc : forRemove) {
            fChanges.remove(dc);
        }
    }

    // Throws the given exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
