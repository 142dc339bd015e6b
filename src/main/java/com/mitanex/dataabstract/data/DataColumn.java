/*
 * Describes one table column: its name, caption, data type, nullability, maximum length, default
 * value and auto-increment sequence. setDataType creates a DataColumnHelper for the type, and that
 * helper supplies the type's default value and clones the defaults handed to new rows by
 * intGetDefaultValue. Auto-increment and a non-null default exclude each other, and auto-increment
 * keeps the type integral. Once the column belongs to a table, the rows limit changes: the type
 * cannot change while rows exist, and nulls cannot be disallowed while any row holds one.
 */
package com.mitanex.dataabstract.data;

import com.mitanex.dataabstract.util.TypeHelper;

import java.io.Closeable;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

public class DataColumn {

	/**
	 * Index of this column's field in a DataRow, used by setAllowNull to read each row.
	 */
	private int ordinal;

	protected String fCaption;
	protected String fColumnName;
	protected Object fDefaultValue;
	/**
	 * Replaced on every type change by the factory, so it always matches fDataType.
	 */
	private DataColumnHelper fHelper;
	/**
	 * Next value newAutoIncValue hands out; setAutoIncStart resets it to the start value.
	 */
	protected long fNextAutoIncValue;
	private DataTable fTable;

	private PropertyCollection fExtendedProperties = new PropertyCollection();

	protected boolean fAllowNull = true;

	protected boolean fAutoInc = false;

	protected long fAutoIncStart = 1;

	protected long fAutoIncStep = 1;
	protected Class fDataType = null;
	/**
	 * Stays -1 unless setMaxLength is called on a text-typed column.
	 */
	protected int fMaxLength = -1;
	protected boolean fReadOnly = false;

	public DataColumn() {

		this(null, String.class);
	}

	public DataColumn( String columnName ) {

		this(columnName, String.class);
	}

	/**
	 * Starting from a null type, setDataType here takes the default from the new helper.
	 */
	public DataColumn( String columnName, Class dataType ) {

		super();
		setColumnName(columnName);
		setDataType(dataType);
	}

	/**
	 * True only for byte, short, int and long, primitive or boxed; null gives false.
	 */
	private boolean canAutoInc( Class dataType ) {

		return dataType != null
			&& (dataType == Byte.TYPE || dataType == Byte.class
				|| dataType == Short.TYPE || dataType == Short.class
				|| dataType == Integer.TYPE || dataType == Integer.class
				|| dataType == Long.TYPE || dataType == Long.class);
	}

	// maps a primitive type to its wrapper class, other types are returned as given
	private static Class boxedType( Class type ) {

		if( type == Integer.TYPE ) return Integer.class;
		if( type == Long.TYPE ) return Long.class;
		if( type == Short.TYPE ) return Short.class;
		if( type == Byte.TYPE ) return Byte.class;
		if( type == Double.TYPE ) return Double.class;
		if( type == Float.TYPE ) return Float.class;
		if( type == Boolean.TYPE ) return Boolean.class;
		if( type == Character.TYPE ) return Character.class;
		return type;
	}

	/**
	 * forceValue re-checks the same reference; null resets to the helper's default. The value must
	 * be an instance of the boxed column type, so Integer 5 fits an int column, while a Long on
	 * that column throws IllegalArgumentException.
	 */
	private void intSetDefaultValue( Object value, boolean forceValue ) {

		if( forceValue || (fDefaultValue != value) ) {
			if( value == null ) {
				fDefaultValue = fHelper.defaultValue();
			} else if( boxedType(getDataType()).isInstance(value) ) {
				fDefaultValue = value;
			} else {
				throw new IllegalArgumentException(
					String
						.format(
							"DefaultValue of type '%s' is not compatible with column type '%s'",
							value.getClass(), getDataType()) );
			}
		}
	}

	/**
	 * The helper and the auto-increment step are copied along with the other settings.
	 */
	@Override public DataColumn clone() {

		// The no-arg constructor sets a String type and helper, so the type and helper fields are
		// overwritten directly to keep them in step.
		DataColumn clone = new DataColumn();
		clone.fAllowNull = this.getAllowNull();
		clone.fAutoInc = this.getAutoInc();
		clone.fAutoIncStart = fAutoIncStart;
		clone.fAutoIncStep = fAutoIncStep;
		clone.fHelper = this.fHelper;
		clone.fCaption = fCaption;
		clone.fDataType = this.fDataType;
		clone.fDefaultValue = this.fDefaultValue;
		// Extended properties are cloned, not shared with the source column.
		clone.fExtendedProperties = this.fExtendedProperties.clone();
		clone.fMaxLength = this.fMaxLength;
		clone.fNextAutoIncValue = fNextAutoIncValue;
		clone.fReadOnly = fReadOnly;
		clone.fTable = fTable;
		clone.setColumnName(this.getColumnName());
		clone.ordinal = this.ordinal;

		return clone;
	}

	/**
	 * Two nulls compare equal and a single null compares unequal; otherwise equals decides. With
	 * checkDataTypes, both values must also have exactly the column's class.
	 */
	boolean compareRowValues(
		Object value1,
		Object value2,
		boolean checkDataTypes ) {

		boolean res = false;

		Class type1 = value1 == null ? null : value1.getClass();
		Class type2 = value2 == null ? null : value2.getClass();

		boolean typesOK = true;
		if( checkDataTypes )
			typesOK =
				type1.equals(type2) && type1.equals(getDataType());

		if( !typesOK )
			return false;
		else if( value1 == null || value2 == null ) // NULL is checked
			res = value1 == null && value2 == null;
		else {
			if( type1.isPrimitive() )
				res = value1 == value2;
			else
				res = value1.equals(value2);
		}

		return res;
	}

	public boolean getAllowNull() {

		return fAllowNull;
	}

	public boolean getAutoInc() {

		return fAutoInc;
	}

	public long getAutoIncStart() {

		return fAutoIncStart;
	}

	public long getAutoIncStep() {

		return fAutoIncStep;
	}

	long getAutoIncValue() {

		return fNextAutoIncValue;
	}

	public String getCaption() {

		// Falls back to the column name when no caption is set.
		return fCaption == null ? fColumnName : fCaption;
	}

	public String getColumnName() {

		return fColumnName;
	}

	public Class getDataType() {

		return fDataType;
	}

	public Object getDefaultValue() {

		return fDefaultValue;
	}

	DataColumnHelper getHelper() {

		return fHelper;
	}

	public int getMaxLength() {

		return fMaxLength;
	}

	public int getOrdinal() {

		return ordinal;
	}

	public PropertyCollection getProperties() {

		return fExtendedProperties;
	}

	public boolean getReadOnly() {

		return fReadOnly;
	}

	public DataTable getTable() {

		return fTable;
	}

	/**
	 * An auto-increment column takes the next sequence value, which advances the counter.
	 * Otherwise a non-null default is passed through the helper's clone, a Double is returned as a
	 * new Double with the same value, and clone failures escape unchecked.
	 */
	Object intGetDefaultValue() {

		Object value = null;
		if( getAutoInc() )
			value = newAutoIncValue();
		else if( getDefaultValue() != null ) {
			value = getDefaultValue();

			Class type = value.getClass();
			if( type != null ) {
				if( type == Double.TYPE )
					return ((Double)value).doubleValue();
				else if( type == Double.class )
					return new Double(
						((Double)value) == null ? 0 : ((Double)value).doubleValue() );
			}

			if( !value.getClass().isPrimitive() )
				try {
					value = fHelper.clone(value);
				} catch( Exception e ) {
					throw DataColumn.<RuntimeException>rethrow(e);
				}
		}

		return value;
	}

	/**
	 * Hook behind setReadOnly that subclasses can override to refuse a state.
	 */
	protected void intSetReadOnly( boolean value ) throws DataException {

		fReadOnly = value;
	}

	/**
	 * Returns the current value, then advances by the step. For example, start 1 and step 1 give
	 * 1, 2, 3. The value narrows to int, short or byte for Integer, Short or Byte columns.
	 */
	Object newAutoIncValue() {

		long res = fNextAutoIncValue;
		fNextAutoIncValue = fNextAutoIncValue + getAutoIncStep();

		boolean isInteger = fDataType == Integer.TYPE
			|| fDataType == Integer.class;

		// The narrowing cast wraps around: on a Byte column a counter of 128 yields -128.
		if( fDataType == Short.TYPE || fDataType == Short.class )
			return Short.valueOf((short)res);
		if( fDataType == Byte.TYPE || fDataType == Byte.class )
			return Byte.valueOf((byte)res);

		return isInteger ? Integer.valueOf((int)res) : Long.valueOf(res);
	}

	/**
	 * Disallowing nulls on a column in a table scans every row; the first null field throws
	 * DataException unchecked and leaves the flag unchanged. The iterator is closed if it is
	 * Closeable.
	 */
	public void setAllowNull( boolean value ) {

		try {
			if( !value && getTable() != null ) {
				Iterable rows = getTable().getRows();
				if( rows != null ) {
					Iterator iterator = (Iterator)rows.iterator();
					if( iterator != null ) {
						try {
							while( iterator.hasNext() ) {
								DataRow row = (DataRow)iterator.next();
								if( row.getField(ordinal) == null ) {
									String message = this.getColumnName();
									throw new DataException("Column '"
										+ (message == null ? "" : message)
										+ "' has null values in it.");
								}
							}
						} finally {
							if( iterator instanceof Closeable )
								((Closeable)iterator).close();
						}
					}
				}
			}
			fAllowNull = value;
		} catch( Throwable e ) {
			throw DataColumn.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * Refused while a default value exists; when enabled on a non-integral type, the type is
	 * switched to primitive int.
	 */
	public void setAutoInc( boolean isAutoIncrement ) {

		if( isAutoIncrement && getDefaultValue() != null )
			throw new IllegalArgumentException(
				"Can not set AutoInc while default value exists for this column" );

		fAutoInc = isAutoIncrement;
		if( fAutoInc ) {
			if( !canAutoInc(getDataType()) )
				setDataType(Integer.TYPE);
		}
	}

	/**
	 * Null start or step becomes 0; auto-increment is set first so any type switch happens before
	 * the counter is reset.
	 */
	public void setAutoInc( boolean state, Long start, Long step ) {

		setAutoInc(state);

		setAutoIncStart(start == null ? 0 : start);
		setAutoIncStep(step == null ? 0 : step);
	}

	/**
	 * For example, a start of 10 makes 10 the next value handed out.
	 */
	public void setAutoIncStart( long start ) {

		fAutoIncStart = start;
		fNextAutoIncValue = fAutoIncStart;
	}

	public void setAutoIncStep( long autoIncStep ) {

		this.fAutoIncStep = autoIncStep;
	}

	public void setCaption( String caption ) {

		fCaption = caption;
	}

	/**
	 * Once attached to a table, a null or empty name is ignored without error; an unattached
	 * column accepts any name.
	 */
	public void setColumnName( String name ) {

		boolean nameIsEmptyOrNull = false;
		if( fTable != null )
			if( name == null )
				nameIsEmptyOrNull = true;
			else if( name != null )
				nameIsEmptyOrNull = name.equals("");
			else
				nameIsEmptyOrNull = false;

		if( !nameIsEmptyOrNull )
			fColumnName = name;
	}

	/**
	 * A null type throws, and the same type does nothing. With rows in the table an
	 * IllegalAccessException escapes unchecked. Otherwise the helper is rebuilt and auto-increment
	 * is dropped for non-integral types. A default that differed from the old type's default is
	 * re-checked against the new type; otherwise the new helper's default replaces it.
	 */
	public void setDataType( Class dataType ) {

		try {
			if( dataType == null )
				throw new IllegalArgumentException("data type not given");

			if( dataType.equals(fDataType) )
				return;

			boolean existingData = false;
			if( getTable() != null )
				existingData =
					(getTable().getRows() != null)
						&& (getTable().getRows().getCount() > 0);

			if( existingData )
				throw new IllegalAccessException("The column already has data stored.");

			Class oldType = fDataType;
			fDataType = dataType;
			fHelper = DataColumnHelperFactory.createHelper(fDataType);

			if( getAutoInc() && (!canAutoInc(dataType)) )
				setAutoInc(false);

			boolean defaultValueChanged =
				oldType != null && fDefaultValue != TypeHelper.defaultForType( oldType );

			if( defaultValueChanged )
				intSetDefaultValue( fDefaultValue, true );
			else {
				fDefaultValue = fHelper.defaultValue();
			}
		} catch( Throwable e ) {
			throw DataColumn.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * A null default is always allowed and resets to the helper's default; a non-null one is
	 * refused while auto-increment is on.
	 */
	public void setDefaultValue( Object value ) {

		if( !(value == null) && getAutoInc() )
			throw new IllegalArgumentException(
				"Can not set default value while AutoInc is true on this column." );

		intSetDefaultValue(value, false);
	}

	/**
	 * Ignored unless the type is String, CharSequence or Character[].
	 */
	public void setMaxLength( int maxLength ) {

		if( getDataType() != null ) {
			Class type = getDataType();
			if( type != null
				&& (type == String.class || type == CharSequence.class
					|| type == Character[].class || type == Character[].class) )
				fMaxLength = maxLength;
		}

	}

	void setOrdinal( int value ) {

		ordinal = value;
	}

	public void setReadOnly( boolean readOnlyState ) throws DataException {

		intSetReadOnly(readOnlyState);
	}

	/**
	 * From here on, setColumnName and setDataType apply the table rules described above.
	 */
	void setTable( DataTable fTable ) {

		this.fTable = fTable;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {

		throw (T)thrown;
	}
}
