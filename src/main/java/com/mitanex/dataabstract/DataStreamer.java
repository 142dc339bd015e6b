/*
 * Abstract base for streamers that read and write data tables and deltas. It keeps a map from
 * element keys to StreamElementInfo and leaves the format work to subclass hooks.
 * initializeStreamer must run first: it rejects the None mode and null sources, clears the element
 * map, records the mode and calls doInitializeStreamer. Read methods look elements up by "t#" plus
 * the lowercased table name, or "d#" plus the lowercased delta name, and pass them to the read
 * hooks. finalizeStreamer runs its hook and returns the mode to None.
 */
package com.mitanex.dataabstract;

import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.schema.Schema;
import com.mitanex.dataabstract.schema.SchemaDataTable;
import com.mitanex.dataabstract.schema.SchemaField;
import com.mitanex.dataabstract.util.StringUtils;
import com.mitanex.sdk.ReferenceType;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;

public abstract class DataStreamer implements Serializable{

    /**
     * None until initializeStreamer succeeds, and None again after finalizeStreamer or a failed
     * initialization.
     */
    private StreamerInitialization fInitializationMode;
    /**
     * Maps element key to element info and is cleared on each initialization; a Hashtable rejects
     * null keys and values.
     */
    private Map<String, StreamElementInfo> fElements;

    protected DataStreamer() {
        super();
        fInitializationMode = StreamerInitialization.None;
        fElements = new Hashtable<String, StreamElementInfo>();
    }

    /**
     * Resets the mode to None even when the hook throws, then rethrows the same throwable, so a
     * failed finalization still leaves the streamer uninitialized.
     */
    public void finalizeStreamer(){
        Throwable sysErr = null;

        try
        {
            doFinalizeStreamer();
        }
        catch (Throwable e)
        {
            sysErr = e;
        }

        fInitializationMode = StreamerInitialization.None;
        if (sysErr != null) {
            throw rethrow(sysErr);
        }
    }
    
    protected abstract void doFinalizeStreamer();

    protected StreamerInitialization getInitializationMode() {
        return fInitializationMode;
    }

    public Map<String, StreamElementInfo> getElements() {
        return fElements;
    }

    /**
     * Outputs the logged fields and their positions in the full logged list. With no filter, or an
     * empty one, indexes are 0..n-1. Filter names match case-insensitively. Fields and indexes
     * follow the schema order and match each other.
     */
    protected static void getLoggedDeltaFields(Delta delta, ReferenceType<SchemaField[]> loggedFields, ReferenceType<int[]> fieldIndexes)
    {
        loggedFields.setValue( delta.getSchema().getFields().getLoggedFields());
        int qtyFields = loggedFields.getValue().length;
        int filteredQtyFields = delta.getFieldsFilter() != null ? delta.getFieldsFilter().length : 0;
        if (filteredQtyFields == 0) {
            fieldIndexes.setValue(new int[qtyFields]);
            for (int i = 0; i < fieldIndexes.getValue().length; i++)
                fieldIndexes.getValue()[i] = i;
        } else {
            // Filter names are uppercased into a set, so matching ignores case and duplicate names
            // collapse; the linked sets keep the schema order of the matches. Example: logged
            // fields ID, Name, Price with filter "price", "id" give fields ID, Price and indexes
            // 0, 2; filter names that are not logged fields are dropped.
            HashSet<String> deltaFilter = new HashSet<String>(filteredQtyFields);
            HashSet<Integer> indexList = new LinkedHashSet<Integer>(filteredQtyFields);
            HashSet<SchemaField> filteredFields = new LinkedHashSet<SchemaField>(qtyFields);
            for (int i = 0; i < filteredQtyFields; i++)
                deltaFilter.add(delta.getFieldsFilter()[i].toUpperCase());

            for (int i = 0; i < loggedFields.getValue().length; i++)
                if (deltaFilter.contains(loggedFields.getValue()[i].getName().toUpperCase())) {
                    filteredFields.add(loggedFields.getValue()[i]);
                    indexList.add(i);
                }

            loggedFields.setValue(filteredFields.toArray(new SchemaField[0]));
            fieldIndexes.setValue(new int[indexList.size()]);
            int index = 0;
            for(Integer item : indexList) {
                fieldIndexes.getValue()[index] = item != null ? item.intValue() : 0;
                index++;
            }
        }
    }

    protected static boolean isDbValueAssigned(Object value){
        return value != null;
    }

    /**
     * Sets the two outputs and returns false in every case. For a delta change whose old value was
     * not loaded from the database, a value is flagged only when old and new differ: old 5 and new
     * 5 set both flags false, while old null and new 6 set old false and new true. Otherwise each
     * flag just records whether its value is non-null.
     */
    protected boolean needIncludeValuesToStream(Object oldValue, Object newValue, boolean deltaChange, boolean oldValueLoadedFromDB, ReferenceType<Boolean> oldValueAssigned, ReferenceType<Boolean> newValueAssigned) {

        if (deltaChange) {
            boolean valueChanged = valueIsChanged(oldValue, newValue);
            oldValueAssigned.setValue(oldValueLoadedFromDB ? isDbValueAssigned(oldValue) : (valueChanged ? isDbValueAssigned(oldValue) : false));
            newValueAssigned.setValue( oldValueLoadedFromDB ? isDbValueAssigned(newValue) : (valueChanged ? isDbValueAssigned(newValue) : false));
        } else {
            oldValueAssigned.setValue( isDbValueAssigned(oldValue));
            newValueAssigned.setValue( isDbValueAssigned(newValue));
        }
        return false;
    }

    /**
     * Example: table name "Orders" is looked up under "t#orders"; a missing key raises
     * DAException, thrown through rethrow without a throws clause.
     */
    public void readDataTable(String tableName, DataTable table, boolean includeSchema, boolean includeRowStatus) {
        String streamName = makeTableKey(tableName);

        if (!getElements().containsKey(streamName)) {
            throw rethrow(new DAException("Table %s cannot be found in data packet", new Object[] {tableName}));
        }

        StreamElementInfo el = getElements().get(streamName);
        doReadDataTable(el, table, includeSchema, includeRowStatus);
    }

    public SchemaDataTable readDataTableSchema(String tableName) throws DAException {
        return doReadDataTableSchema(tableName);
    }

    /**
     * Finds the table's schema, builds an empty delta on it and fills it through readDelta; an
     * unknown table raises DAException.
     */
    public Delta readDelta(Schema schema, String tableName) throws DAException {
        SchemaDataTable tableSchema = schema.findTableSchema(tableName);
        if (tableSchema == null)
            throw new DAException("Table %s does not found in the schema.", new Object[]{ tableName });

        Delta delta = new Delta(tableSchema);
        readDelta(delta);
        return delta;
    }

    /**
     * Clears the delta first, which also resets its change ids, then reads the element stored
     * under "d#" plus the lowercased delta name; when no such element exists, the delta stays
     * empty and no error is raised.
     */
    public void readDelta(Delta delta) {
        delta.clear();
        String streamName = String.format("d#%s", delta.getName()).toLowerCase();
        if (getElements().containsKey(streamName)) {
            doReadDelta(getElements().get(streamName), delta);
        }
    }

    public void writeDataTable(DataTable table, SchemaDataTable schema, int totalCount, boolean needUseAndStore) {
        doWriteDataTable(table, schema, totalCount, needUseAndStore);
    }

    /**
     * Rejects a table that already has a "d#" element; the hook is skipped when the delta has no
     * changes, yet the delta is still returned.
     */
    public Delta writeDelta(DataTable table, boolean whichRecordsRequired) throws DAException {
        // Uses the same "d#" key that readDelta looks up, lowercased, so table names that differ
        // only in case collide.
        String streamName = String.format("d#%s", table.getTableName()).toLowerCase();
        if (getElements().containsKey(streamName)) {
            throw new DAException("An element of type '%s' called '%s' is already present in the stream",
                    new Object[]{ "delta", table.getTableName() });
        }
        // The constructor copies the table's changed rows, so the count reflects the table's
        // pending changes.
        Delta delta = new Delta(table);
        if (delta.getCount() > 0)
            doWriteDelta(delta, whichRecordsRequired);
        return delta;
    }

    public void writeDelta(Delta table, boolean whichRecordsRequired) {
        if (table.getCount() > 0)
            doWriteDelta(table, whichRecordsRequired);
    }

    /**
     * The mode and null checks run before the element map is cleared, so a rejected call leaves
     * the earlier state untouched; when the hook fails, the mode goes back to None and its
     * exception, checked or not, is rethrown unchanged.
     */
    public void initializeStreamer(Object streamOrData, StreamerInitialization mode) {

        if (mode == StreamerInitialization.None)
            throw rethrow(new DAException("Invalid initialization mode"));
        if (!(streamOrData != null))
            throw rethrow(new DAException("Invalid source parameter. Cannot initialize a data streamer with a NULL reference"));
        this.fElements.clear();
        fInitializationMode = mode;
        try
        {
            doInitializeStreamer(streamOrData, mode);
        }
        catch (Exception e)
        {
            fInitializationMode = StreamerInitialization.None;
            throw rethrow(e);
        }
    }


    /**
     * Format-specific hooks; the public methods call them after their own checks and key lookups.
     */
    protected abstract void doInitializeStreamer(Object streamOrData, StreamerInitialization mode) throws DAException, UnsupportedEncodingException;

    protected abstract void doReadDataTable(StreamElementInfo elementInfo, DataTable table, boolean includeSchema, boolean includeRowStatus);

    protected abstract void doReadDataTable(StreamElementInfo elementInfo, DataTable table, boolean includeSchema);

    protected abstract void doReadDataTable(StreamElementInfo elementInfo, DataTable table);

    protected abstract SchemaDataTable doReadDataTableSchema(String tableName) throws DAException;

    /**
     * Builds the "t#" key for a table and lowercases the name so lookups ignore case, e.g.
     * "Orders" gives "t#orders"; a null or empty name raises IllegalArgumentException.
     */
    public static String makeTableKey(String tableName){
        if (StringUtils.isNullOrEmpty(tableName))
            throw new IllegalArgumentException("TableName not defined");
        String key = tableName.toLowerCase();
        return key == null ? "t#" : "t#" + key;
    }

    protected abstract void doReadDelta(StreamElementInfo elementInfo, Delta delta);

    protected abstract void doWriteDataTable(DataTable table, SchemaDataTable schema, int totalCount, boolean needUseAndStore);

    protected abstract void doWriteDelta(Delta delta, boolean whichRecordsRequired);

    /**
     * Null counts as unassigned: two nulls are unchanged and exactly one null is a change. Byte
     * arrays are compared by length and then byte by byte, so [1,2] against [1,3] is a change;
     * other values use the old value's equals.
     */
    private boolean valueIsChanged(Object oldValue, Object newValue)
    {
        boolean sourceIsAssigned = isDbValueAssigned(oldValue);
        boolean assignedIsAssigned = isDbValueAssigned(newValue);

        if (sourceIsAssigned) {
            if (assignedIsAssigned) {
                if (oldValue instanceof byte[] && newValue instanceof byte[]) {
                    byte[] sourceBLOB = (byte[]) oldValue;
                    byte[] assignedBLOB = (byte[]) newValue;

                    if ((sourceBLOB != null ? sourceBLOB.length : 0) == (assignedBLOB != null ? assignedBLOB.length : 0)) {
                        for (int i = 0; i <= (sourceBLOB != null ? sourceBLOB.length : 0) - 1; i++) {
                            if (sourceBLOB[i] != assignedBLOB[i])
                                return true;
                        }
                        return false;
                    } else
                        return true;
                } else
                    return !oldValue.equals(newValue);
            } else
                return true;
        } else
            return assignedIsAssigned;
    }

    // Throws the given exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the inferred type lets checked exceptions get past the compiler,
        // and the declared RuntimeException return lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
