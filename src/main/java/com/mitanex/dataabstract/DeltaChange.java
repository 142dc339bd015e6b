/*
 * Holds one row change of a delta as two arrays of logged field values, new and old, both sized by
 * the schema's logged field count. copyDataRow fills them from a DataRow, choosing which arrays to
 * fill from the row state. ValuesIndexer wraps one array and turns field names into array slots
 * through the delta. getValue and setValue go to old values for deletes and to new values
 * otherwise. isChanged compares the two arrays slot by slot.
 */
package com.mitanex.dataabstract;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataRowVersion;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DeltaChange {

	/**
	 * View over one value array, shared by reference with the owning change, so writes through it
	 * change that array.
	 */
	public class ValuesIndexer implements Iterable<Object>  {
		private Object[] fValues;
		private Delta fDelta;
		
		ValuesIndexer(Delta delta, Object[] values) {
			this.fDelta = delta;
			this.fValues = values; 
		}
		
		/**
		 * Integer indexes go straight into the array, so an index out of range throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private Object getValues(int fieldIndex) {
		    return this.fValues[fieldIndex];
		}
		
		private Object getValues(String fieldName) {
		    // A result of -1 means the name has no logged slot; it is reported as
		    // IndexOutOfBoundsException naming the field.
		    int index = this.fDelta.getFieldIndexInValueArray(fieldName);
		    if (index == -1) {
		       throw new IndexOutOfBoundsException(String.format("Field %s not found in Delta", fieldName));
		    }
		    return this.fValues[index];
		}
		
		private void setValues(int fieldIndex, Object value) {
		    this.fValues[fieldIndex] = value;
		}
		
		private void setValues(String fieldName, Object value) {
		    // Same lookup and same error as the name-based getter.
		    int index = this.fDelta.getFieldIndexInValueArray(fieldName);
		    if (index == -1) {
		       throw new IndexOutOfBoundsException(String.format("Field %s not found in Delta", fieldName));
		    }
		    this.fValues[index] = value;
		}
	
		public Object getValue(int fieldIndex) {
		    return getValues(fieldIndex);
		}
		
		public Object getValue(String fieldName) {
		    return getValues(fieldName);
		}
		
        public Iterator<Object> iterator() {
            // Iterates the slots in order, nulls included, through a fixed-size list view over the
            // array.
            Iterator<Object> oi = (Iterator<Object>)
                Arrays.asList(fValues).iterator();
            return oi;
        }
		
		public void setValue(int fieldIndex, Object value) { 
		    setValues(fieldIndex, value);
		}
		
		public void setValue(String fieldName, Object value) {
		    setValues(fieldName, value);
		}
	}

	/**
	 * Every change starts as Pending; type stays null until copyDataRow or setType sets it.
	 */
	private ChangeStatus status = ChangeStatus.Pending;
	private ChangeType type;
	private String message = "";
	
	private DataRow fRow;
    private Delta delta;
    private int fChangeID;
    
    private Object[] fNewValues;
    private Object[] fOldValues;
    
    private ValuesIndexer fNewValuesIndexer;
    private ValuesIndexer fOldValuesIndexer;
    
    private ValuesIndexer fOriginalRowIndexer;

	/**
	 * Both arrays start all null; with type still null, the default accessors use new values.
	 */
	public DeltaChange(Delta delta, int changeID) {
        this.fChangeID = changeID;		
		this.delta = delta;
		
		int fieldCount = delta.getSchema().getFields().getLoggedFieldCount();
		this.fNewValues = new Object[fieldCount];
		this.fOldValues = new Object[fieldCount];    
    }

	public DeltaChange(Delta delta, DataRow row) throws DAException {
		// Takes the delta's current change ID; copyDataRow then throws DAException for any row
		// state but Added, Modified or Deleted.
		this(delta, delta.getCurrentChangeID());
		copyDataRow(row);
	}

	/**
	 * Deletes carry no new values, so their reads and writes go to old values; any other type,
	 * null included, uses new values.
	 */
	private ValuesIndexer getDefaultValuesIndexer() {
		return type == ChangeType.Delete ? getOldValues() : getNewValues();
	}

	private Object getItem(int index) {
		return getDefaultValuesIndexer().getValue(index);
	}

	private Object getItem(String name) {
		return getDefaultValuesIndexer().getValue(name);
	}

	
	/**
	 * Null and an Integer zero both count as unassigned, so a zero in one array and null in the
	 * other is not a change.
	 */
	private static boolean intAssigned(Object val) {
		return val != null && !val.equals(0);
	}

	private void setItem(int index, Object value) {
		getDefaultValuesIndexer().setValue(index, value);
	}

	private void setItem(String name, Object value) {
		getDefaultValuesIndexer().setValue(name, value);
	}

	/**
	 * Traces: (null, 0) gives false; (5, null) gives true; byte arrays {1,2} and {1,2} give false,
	 * being compared by length and then element by element; other values use equals.
	 */
	private static boolean valueIsChanged(Object val1, Object val2) {
		if (!intAssigned(val1))
			return intAssigned(val2);
		if (intAssigned(val2))
		{
			if ((val1 instanceof byte[]) && (val2 instanceof byte[])) {
				byte[] b1 =  (byte[]) val1;
				int length1 = (b1 != null ? b1.length : 0);
				byte[] b2 =  (byte[]) val2;
				int length2 = (b2 != null ? b2.length : 0);
                
				if (length1 != length2)
					return true;
				for (int i=0; i<length1; i++) {
					if (b1[i] != b2[i])
						return true;
				}
				return false;
			}
			else
				return !val1.equals(val2);
		}
		return true;
	}

	protected void copyDataRow(DataRow row) throws DAException  {
		this.type = DeltaUtils.dataRowStateToChangeType(row.getRowState());
		
		if (this.type != ChangeType.Delete) {
			int fieldIndex = 0;
			for (int index = 0, count = this.delta.getSchema().getFields().size(); index < count; index++) {
				if (this.delta.getSchema().getFields().get(index).getLogChanges() || this.delta.getSchema().getFields().get(index).getInPrimaryKey()) {
					Object value = row.getField(index);
					// Only fields that log changes or are in the primary key are copied, packed
					// into consecutive slots. For fields id (key), name (logged), notes (not
					// logged), price (logged), the slots are [id, name, price], so row field 3
					// lands in slot 2. If more fields pass than the logged count, this throws
					// ArrayIndexOutOfBoundsException.
					fNewValues[fieldIndex++] = value;
				}
			}
		}

		if (this.type != null && (this.type == ChangeType.Update || this.type == ChangeType.Delete)) {
			int fieldIndex = 0;
			for (int index = 0, count = this.delta.getSchema().getFields().size(); index < count; index++) {
				if (this.delta.getSchema().getFields().get(index).getLogChanges() || this.delta.getSchema().getFields().get(index).getInPrimaryKey()) {
					// Updates and deletes also take the Original version, so inserts leave old
					// values null and deletes leave new values null.
					Object value = row.getField(index, DataRowVersion.Original);
					fOldValues[fieldIndex++] = value;
				}
			}
		}
	}

    public int getChangeID() {
    	return fChangeID;
	}

    public int getCount ()
    { 
    	// Old values have the same length, so this is the slot count for both.
    	return fNewValues.length;
    }

    public Delta getDelta() {
    	return delta;
	}

    public String getMessage()
    {
    	return message;
    }

    public ValuesIndexer getNewValues() {
		if (!(fNewValuesIndexer != null))
			fNewValuesIndexer = new ValuesIndexer(delta, fNewValues);
		return fNewValuesIndexer;
	}

    public ValuesIndexer getOldValues() 
    {
		if (!(fOldValuesIndexer != null))
			fOldValuesIndexer = new ValuesIndexer(delta, fOldValues);
		return fOldValuesIndexer;
	}

    public ValuesIndexer getOriginalRow () 
    {
    	if (!(fOriginalRowIndexer != null) && !(fOriginalRowIndexer != null) )
    		fOriginalRowIndexer = getDefaultValuesIndexer();
    	return fOriginalRowIndexer;
    }

    public ChangeStatus getStatus()
    {
    	return status;
	}

    public ChangeType getType()
    {
    	return type;
    }

    public Object getValue(int index)
    { 
    	return getItem(index);
    }

    public Object getValue(String name)
    { 
    	return getItem(name);
    }

    public boolean isChanged(int index) 
    {
    	// For an insert, old values are null, so any assigned new value counts as changed.
    	return valueIsChanged(getNewValues().getValue(index), getOldValues().getValue(index));
    }

    public boolean isChanged(String name)
    {
    	return valueIsChanged(getNewValues().getValue(name), getOldValues().getValue(name));
    }

	public void setMessage(String s) 
	{
		message = s;
	}

    public void setStatus(ChangeStatus status)
    {
    	this.status = status;
    }

    public void setType(ChangeType type)
    { 
    	this.type = type;
	}

    public void setValue(int index, Object value)
    { 
    	setItem(index, value);
    }

    public void setValue(String name, Object value)
    {
    	setItem(name, value);
    }




}
