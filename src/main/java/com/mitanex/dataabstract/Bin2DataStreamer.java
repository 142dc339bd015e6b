package com.mitanex.dataabstract;

import com.mitanex.dataabstract.data.CalculatedDataColumn;
import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataRowState;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.LookupDataColumn;
import com.mitanex.dataabstract.schema.BlobType;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.dataabstract.schema.Schema;
import com.mitanex.dataabstract.schema.SchemaDataTable;
import com.mitanex.dataabstract.schema.SchemaField;
import com.mitanex.dataabstract.util.DataTableUtils;
import com.mitanex.sdk.ReferenceType;

import java.io.ByteArrayOutputStream;

/**
 * Bin2 stream: an Int32 offset of the element directory, the elements, then the directory
 * (an Int32 count of Bin2ElementInfo entries). Offsets count from the position where the streamer
 * started, so the data may follow other content (as in a briefcase file).
 * <p>
 * An element starts with the table name and its fields (name, DataType ordinal, size, flags
 * 1 = InPrimaryKey, 2 = LogChanges, 4 = ReadOnly, 8 = Required, nullable default value text).
 * A table then has an Int32 row count and per row a DataRowState ordinal byte and the values;
 * a delta has an Int32 change count and per change the change ID, ChangeType and ChangeStatus
 * ordinal bytes, a nullable message, the old values and the new values. Values are a null bitmap
 * (bit i set = field i is null) followed by the non-null values in field order.
 * <p>
 * Reading takes a byte[] or a ByteArraySeekableInputStream; writing a ByteArraySeekableOutputStream,
 * or any ByteArrayOutputStream, which receives the bytes when the streamer is finalized.
 */
public class Bin2DataStreamer extends DataStreamer {
	private static final int PRIMARY_KEY = 1, LOG_CHANGES = 2, READ_ONLY = 4, REQUIRED = 8;

	private Stream fStream;
	private ByteArrayOutputStream fTarget;
	private Bin2StreamReader fReader;
	private Bin2StreamWriter fWriter;
	private long fStart;

	public Bin2DataStreamer() {
		super();
	}

	@Override
	protected void doInitializeStreamer(Object streamOrData, StreamerInitialization mode) throws DAException {
		fReader = null;
		fWriter = null;
		fTarget = null;
		if (mode == StreamerInitialization.Write) {
			if (streamOrData instanceof ByteArraySeekableOutputStream)
				fStream = (Stream) streamOrData;
			else if (streamOrData instanceof ByteArrayOutputStream) {
				fTarget = (ByteArrayOutputStream) streamOrData;
				fStream = new ByteArraySeekableOutputStream();
			} else
				throw new DAException("Cannot write a data stream to %s", streamOrData.getClass().getName());
			fWriter = new Bin2StreamWriter(fStream);
			fStart = fWriter.getPosition();
			fWriter.writeInt32(0);
			return;
		}
		if (streamOrData instanceof byte[])
			fStream = new ByteArraySeekableInputStream((byte[]) streamOrData);
		else if (streamOrData instanceof ByteArraySeekableInputStream)
			fStream = (Stream) streamOrData;
		else
			throw new DAException("Cannot read a data stream from %s", streamOrData.getClass().getName());
		fReader = new Bin2StreamReader(fStream);
		if (mode == StreamerInitialization.ReadFromBeginning)
			fReader.setPosition(0);
		fStart = fReader.getPosition();
		// An empty stream (for example an update answer with nothing to report) has no elements.
		if (fStream.getLength() - fStart < 4)
			return;
		fReader.setPosition(fStart + fReader.readInt32());
		for (int i = fReader.readInt32(); i > 0; i--) {
			Bin2ElementInfo info = new Bin2ElementInfo(fReader);
			getElements().put(info.getKey(), info);
		}
	}

	@Override
	protected void doFinalizeStreamer() {
		if (fWriter != null) {
			long directory = fWriter.getPosition();
			fWriter.writeInt32(getElements().size());
			for (StreamElementInfo info : getElements().values())
				info.write(fWriter);
			long end = fWriter.getPosition();
			fWriter.setPosition(fStart);
			fWriter.writeInt32((int) (directory - fStart));
			fWriter.setPosition(end);
			if (fTarget != null) {
				byte[] data = ((ByteArrayOutputStream) fStream).toByteArray();
				fTarget.write(data, 0, data.length);
			}
		}
		fReader = null;
		fWriter = null;
		fTarget = null;
		fStream = null;
	}

	@Override
	protected void doReadDataTable(StreamElementInfo elementInfo, DataTable table) {
		doReadDataTable(elementInfo, table, true, false);
	}

	@Override
	protected void doReadDataTable(StreamElementInfo elementInfo, DataTable table, boolean includeSchema) {
		doReadDataTable(elementInfo, table, includeSchema, false);
	}

	/**
	 * Stream fields go to the table's columns of the same name; others are skipped. Rows stored as
	 * Unchanged are accepted when includeRowStatus is set, the rest stay Added.
	 */
	@Override
	protected void doReadDataTable(StreamElementInfo elementInfo, DataTable table, boolean includeSchema, boolean includeRowStatus) {
		try {
			SchemaDataTable schema = readFields(elementInfo);
			if (includeSchema)
				DataTableUtils.applyDataTableSchema(table, schema);
			FieldInfo[] fields = new FieldInfo[schema.getFields().size()];
			for (int i = 0; i < fields.length; i++) {
				SchemaField field = schema.getFields().get(i);
				DataColumn column = table.getColumns().getColumn(field.getName());
				fields[i] = new FieldInfo();
				fields[i].fieldName = field.getName();
				fields[i].fieldDataType = field.getDataType();
				fields[i].fieldSize = field.getSize();
				fields[i].mapToFieldIndex = (column == null || column instanceof CalculatedDataColumn || column instanceof LookupDataColumn) ? -1 : column.getOrdinal();
			}
			boolean loading = table.isDataLoading();
			if (!loading)
				table.beginLoadData();
			try {
				for (int r = fReader.readInt32(); r > 0; r--) {
					DataRowState state = DataRowState.values()[fReader.readByte()];
					Object[] stored = readValues(fields);
					Object[] values = new Object[table.getColumns().getCount()];
					for (int i = 0; i < fields.length; i++)
						if (fields[i].mapToFieldIndex >= 0)
							values[fields[i].mapToFieldIndex] = stored[i];
					DataRow row = table.loadDataRow(values);
					// loadDataRow puts column defaults in place of nulls; the stored nulls win.
					for (int i = 0; i < fields.length; i++)
						if (fields[i].mapToFieldIndex >= 0 && stored[i] == null && row.getField(fields[i].mapToFieldIndex) != null)
							row.setField(fields[i].mapToFieldIndex, null);
					if (includeRowStatus && state == DataRowState.Unchanged)
						table.acceptChangesForRow(row);
				}
			} finally {
				if (!loading)
					table.endLoadData();
			}
		} catch (Exception e) {
			throw rethrow(e);
		}
	}

	/**
	 * The fields of the table element of that name, or else of its delta element, so a delta can
	 * be read without the table it came from.
	 */
	@Override
	protected SchemaDataTable doReadDataTableSchema(String tableName) throws DAException {
		StreamElementInfo info = getElements().get(makeTableKey(tableName));
		if (info == null)
			info = getElements().get(("d#" + tableName).toLowerCase());
		if (info == null)
			throw new DAException("Table %s cannot be found in data packet", tableName);
		return readFields(info);
	}

	/**
	 * Stream fields go to the delta's value slots of the same name; others are skipped.
	 */
	@Override
	protected void doReadDelta(StreamElementInfo elementInfo, Delta delta) {
		SchemaDataTable schema = readFields(elementInfo);
		FieldInfo[] fields = new FieldInfo[schema.getFields().size()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new FieldInfo();
			fields[i].fieldName = schema.getFields().get(i).getName();
			fields[i].fieldDataType = schema.getFields().get(i).getDataType();
			fields[i].mapToFieldIndex = delta.getFieldIndexInValueArray(fields[i].fieldName);
		}
		for (int c = fReader.readInt32(); c > 0; c--) {
			DeltaChange change = delta.add(fReader.readInt32());
			change.setType(ChangeType.values()[fReader.readByte()]);
			change.setStatus(ChangeStatus.values()[fReader.readByte()]);
			change.setMessage(fReader.readNullableString());
			Object[] oldValues = readValues(fields);
			Object[] newValues = readValues(fields);
			for (int i = 0; i < fields.length; i++)
				if (fields[i].mapToFieldIndex >= 0) {
					change.getOldValues().setValue(fields[i].mapToFieldIndex, oldValues[i]);
					change.getNewValues().setValue(fields[i].mapToFieldIndex, newValues[i]);
				}
		}
	}

	/**
	 * Without a schema one is derived from the table's columns. Deleted rows are not written.
	 */
	@Override
	protected void doWriteDataTable(DataTable table, SchemaDataTable schema, int totalCount, boolean needUseAndStore) {
		if (schema == null)
			schema = Schema.deriveDataTableSchema(table);
		SchemaField[] fields = schema.getFields().toArray(new SchemaField[0]);
		writeFields(table.getTableName(), StreamElementType.Dataset, fields);
		int[] columns = new int[fields.length];
		for (int i = 0; i < fields.length; i++)
			columns[i] = table.getColumns().getColumn(fields[i].getName()).getOrdinal();
		int count = 0;
		for (DataRow row : table.getRows())
			if (row.getRowState() != DataRowState.Deleted && row.getRowState() != DataRowState.Detached)
				count++;
		fWriter.writeInt32(count);
		for (DataRow row : table.getRows()) {
			if (row.getRowState() == DataRowState.Deleted || row.getRowState() == DataRowState.Detached)
				continue;
			Object[] values = new Object[fields.length];
			for (int i = 0; i < fields.length; i++)
				values[i] = row.getField(columns[i]);
			fWriter.writeByte((byte) row.getRowState().ordinal());
			writeValues(values, fields);
		}
	}

	@Override
	protected void doWriteDelta(Delta delta, boolean whichRecordsRequired) {
		ReferenceType<SchemaField[]> fields = new ReferenceType<SchemaField[]>();
		ReferenceType<int[]> indexes = new ReferenceType<int[]>();
		getLoggedDeltaFields(delta, fields, indexes);
		writeFields(delta.getName(), StreamElementType.Delta, fields.getValue());
		fWriter.writeInt32(delta.getCount());
		Object[] oldValues = new Object[indexes.getValue().length];
		Object[] newValues = new Object[indexes.getValue().length];
		for (DeltaChange change : delta) {
			fWriter.writeInt32(change.getChangeID());
			fWriter.writeByte((byte) change.getType().ordinal());
			fWriter.writeByte((byte) change.getStatus().ordinal());
			fWriter.writeNullableString(change.getMessage());
			for (int i = 0; i < oldValues.length; i++) {
				oldValues[i] = change.getOldValues().getValue(indexes.getValue()[i]);
				newValues[i] = change.getNewValues().getValue(indexes.getValue()[i]);
			}
			writeValues(oldValues, fields.getValue());
			writeValues(newValues, fields.getValue());
		}
	}

	/** Registers the element at the current position and writes its name and fields. */
	private void writeFields(String name, StreamElementType type, SchemaField[] fields) {
		Bin2ElementInfo info = new Bin2ElementInfo(name, type, fWriter.getPosition() - fStart);
		getElements().put(info.getKey(), info);
		fWriter.writeString(name);
		fWriter.writeInt32(fields.length);
		for (SchemaField field : fields) {
			fWriter.writeString(field.getName());
			fWriter.writeInt32(field.getDataType().ordinal());
			fWriter.writeInt32(field.getSize());
			fWriter.writeByte((byte) ((field.getInPrimaryKey() ? PRIMARY_KEY : 0) | (field.getLogChanges() ? LOG_CHANGES : 0)
					| (field.getReadOnly() ? READ_ONLY : 0) | (field.getRequired() ? REQUIRED : 0)));
			fWriter.writeNullableString(field.getDefaultValue());
		}
	}

	/** Moves to the element and reads its name and fields as a table schema. */
	private SchemaDataTable readFields(StreamElementInfo elementInfo) {
		fReader.setPosition(fStart + ((Bin2ElementInfo) elementInfo).getOffset());
		SchemaDataTable schema = new SchemaDataTable(fReader.readString());
		for (int i = fReader.readInt32(); i > 0; i--) {
			SchemaField field = new SchemaField(fReader.readString(), DataType.values()[fReader.readInt32()], fReader.readInt32(), BlobType.Unknown);
			int flags = fReader.readByte();
			field.setInPrimaryKey((flags & PRIMARY_KEY) != 0);
			field.setLogChanges((flags & LOG_CHANGES) != 0);
			field.setReadOnly((flags & READ_ONLY) != 0);
			field.setRequired((flags & REQUIRED) != 0);
			field.setDefaultValue(fReader.readNullableString());
			schema.getFields().add(field);
		}
		return schema;
	}

	private void writeValues(Object[] values, SchemaField[] fields) {
		byte[] nulls = new byte[(values.length + 7) / 8];
		for (int i = 0; i < values.length; i++)
			if (values[i] == null)
				nulls[i / 8] |= 1 << (i % 8);
		fWriter.writeBytes(nulls);
		for (int i = 0; i < values.length; i++)
			if (values[i] != null)
				fWriter.writeVariant(values[i], fields[i].getDataType());
	}

	private Object[] readValues(FieldInfo[] fields) {
		byte[] nulls = fReader.readBytes((fields.length + 7) / 8);
		Object[] values = new Object[fields.length];
		for (int i = 0; i < fields.length; i++)
			if ((nulls[i / 8] & (1 << (i % 8))) == 0)
				values[i] = fReader.readVariant(fields[i].fieldDataType);
		return values;
	}

	// Throws the given exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
