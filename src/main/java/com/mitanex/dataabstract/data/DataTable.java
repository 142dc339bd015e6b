/*
 * Holds an in-memory table of columns and rows with per-row change tracking, and notifies
 * registered listeners when rows or the column structure change. The package-level trigger methods
 * notify both notifiers directly, or, while events are locked, only set a pending flag. lockEvents
 * and unlockEvents bracket bulk work (beginLoadData/endLoadData, acceptChanges, cancelChanges,
 * copy). When unlocking finds the flag set, it sends one combined notification. The primary key
 * columns drive mergeRow's lookup of an existing row, clone copies the schema only, and copy and
 * getChanges also copy rows.
 */
package com.mitanex.dataabstract.data;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class DataTable implements Serializable {
	/**
	 * Null means no key. In that case mergeRow searches with an empty key array. clone maps each
	 * key column to the copy's column with the same ordinal.
	 */
	private DataColumn[] fPrimaryKey = null;
	/**
	 * False between lockEvents and unlockEvents, and isDataLoading reports its negation. Being a
	 * single boolean, locks do not nest: one unlockEvents re-enables events after any number of
	 * locks.
	 */
	private boolean fIfAllowedToRaiseEvents = true;
	/**
	 * Set by the trigger methods while events are locked, and by acceptChanges and cancelChanges
	 * when a row reports isChanged. unlockEvents clears it and acts on it.
	 */
	private boolean fIfDataChangeEventShouldBeRaised = false;
	private TableChangedNotifier fTableChangedNotifier = new TableChangedNotifier();
	private TableDataChangedNotifier fTableDataChangedNotifier = new TableDataChangedNotifier();
	private DataColumnCollection fColumns = new DataColumnCollection(this, null);
	private DataRowCollection fRows = new DataRowCollection(this);
	private PropertyCollection fExtendedProperties = new PropertyCollection();
	private String fTableName;

	public DataTable() {
	}

	public DataTable(String aName) {
		this();
		fTableName = aName;
	}

	/* private methods */
	private DataRow createRow(Object[] aValues, boolean aThrowOnNull) {
		int Cnt = 0;
		if (aValues != null) {
			Cnt = aValues.length;
		}
		// A null array counts as zero values. Longer arrays are rejected, and shorter ones are
		// padded with column defaults.
		if (Cnt > getColumns().getCount()) {
			throw new IllegalArgumentException("Input array is longer than the number of columns in this table.");
		}

		DataRow vResult = new DataRow(this);

		int Stop = getColumns().getCount() - 1;
		for(int i = 0; i <= Stop; i++) {
			DataColumn vCol = getColumns().getColumn(i);
			if (vCol instanceof CalculatedDataColumn || vCol instanceof LookupDataColumn) {
				continue;
			}
			Object vValue;

			if (i < Cnt) {
				vValue = aValues[i];
				if (vValue == null) {
					vValue = vCol.intGetDefaultValue();
				}
			} else {
				vValue = vCol.intGetDefaultValue();
			}

			// A value that is still null after the default is used is stored only if the column
			// allows null. Otherwise the row throws when aThrowOnNull is set, or leaves that field
			// unset.
			if (vValue != null) {
				vResult.setField(i, vValue);
			} else {
				if (vCol.getAllowNull()) {
					vResult.setField(i, null);
				} else if (aThrowOnNull) {
					throw new DataException(String.format("Column %s doesn't allow NULL values", vCol.getColumnName()));
				}
			}
		}

		return vResult;
	}

	private void lockEvents() {
		fIfAllowedToRaiseEvents = false;
	}

	/**
	 * Reads the key values from aRow's Default version and looks for a row with the same key. If
	 * none is found, a copy of aRow is rebound to this table and added. If one is found, aRow is
	 * merged into it, with aPreserveChanges passed through.
	 */
	private void mergeRow(DataRow aRow, boolean aPreserveChanges) {
		Object[] vKeyValus = new Object[getPrimaryKey() != null ? getPrimaryKey().length : 0];
		DataRowVersion vVersion = DataRowVersion.Default;
		if (getPrimaryKey() != null) {
			for(int vIdx = 0; vIdx < getPrimaryKey().length; vIdx++) {
				vKeyValus[vIdx] = aRow.getField(getPrimaryKey()[vIdx].getColumnName(), vVersion);
			}
		}
		DataRow vExistingRow = fRows.findRow(vKeyValus); 
		if (vExistingRow == null) {
			DataRow vRow = new DataRow(aRow);
			vRow.setTable(this);
			fRows.addInternal(vRow);
		} else {
			aRow.mergeToRow(vExistingRow, aPreserveChanges);
		}
	}

	/**
	 * A -1 marks the absent side. The pair (old>=0, -1) tells each row a column at the old ordinal
	 * was removed, and (-1, new>=0) tells each row a column was added at the new ordinal. Equal
	 * indices, an empty table or two non-negative indices do nothing.
	 */
	private void refreshRowsCapacity(int aOldIndex, int aNewIndex) {
		if (aOldIndex != aNewIndex && fRows.getCount() != 0) {
			if (aOldIndex >= 0 && aNewIndex < 0) {
				if (fRows != null) {
					Iterator<DataRow> vIter = fRows.iterator();
					if (vIter != null) {
						try {
							while (vIter.hasNext()) {
								DataRow vRow = vIter.next();
								vRow.columnRemoved(aOldIndex);
							}
						} finally {
							// Closing happens in finally, so a Closeable iterator is released even
							// when a row callback throws.
							if (vIter instanceof Closeable) {
								closeIterator((Closeable) vIter);
							}
						}
					}
				}
			} else if ((aOldIndex < 0 && aNewIndex >= 0)) {
				if (fRows != null) {
					Iterator<DataRow> vIter = fRows.iterator();
					if (vIter != null) {
						try {
							while (vIter.hasNext()) {
								DataRow vRow = vIter.next();
								vRow.columnAdded(aNewIndex);
							}
						} finally {
							if (vIter instanceof Closeable) {
								closeIterator((Closeable) vIter);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Clears the flag before notifying. It then sends one table event and one row event with a
	 * null row and action Nothing, standing for every change recorded while events were locked.
	 */
	private void unlockEvents() {
		fIfAllowedToRaiseEvents = true;
		if (fIfDataChangeEventShouldBeRaised) {
			fIfDataChangeEventShouldBeRaised = false;

			fTableChangedNotifier.notifyTableChanged(new TableChangedEvent(this));
			fTableDataChangedNotifier.notifyTableRowChanged(new DataRowChangedEvent(this, (DataRow) null, DataRowAction.Nothing)); // to notify about some changes hapened to some row of table during lockEvents mode
		}
	}

	/* closes the iterator, passing an IOException on unchecked */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void closeIterator(Closeable aCloseable) throws T {
		// T is inferred as an unchecked type at each call site, so an IOException from close
		// escapes without a throws clause on the callers.
		try {
			aCloseable.close();
		} catch (IOException e) {
			throw (T) e;
		}
	}

	/* public methods */
	public void acceptChanges() { lockEvents();
		try {
			ArrayList<DataRow> L = new ArrayList<DataRow>();
			if (fRows != null) {
				Iterator<DataRow> vIter = fRows.iterator();
				if (vIter != null) {
					try {
						while (vIter.hasNext()) {
							DataRow vRow = vIter.next();
							if (vRow.isChanged()) {
								fIfDataChangeEventShouldBeRaised = true;
							}
							DataRowState vState = vRow.getRowState();
							if (vState == DataRowState.Deleted || vState == DataRowState.Detached) {
								L.add(vRow);
							} else if (vState == DataRowState.Modified || vState == DataRowState.Added) {
								vRow.applyChanges();
							}
						}
					} finally {
						if (vIter instanceof Closeable) {
							closeIterator((Closeable) vIter);
						}
					}
				}
			}
			if (L != null) {
				Iterator<DataRow> vIter = L.iterator();
				if (vIter != null) {
					try {
						while (vIter.hasNext()) {
							DataRow vRow = vIter.next();
							fRows.remove(vRow);
						}
					} finally {
						if (vIter instanceof Closeable) {
							closeIterator((Closeable) vIter);
						}
					}
				}
			}
			L.clear();
		} finally {
			unlockEvents();
		}
	}

	public void acceptChangesForRow(DataRow aRow) {
		if (aRow == null) {
			throw new NullPointerException("aRow");
		}
		if (aRow.getTable() != this) {
			throw new IllegalArgumentException("row doesn't belong to the table");
		}
		// The state is read before applyChanges, which may change it. A row that was Deleted is
		// then taken out of the collection. No lock is taken here, so removal events go out
		// directly.
		DataRowState vState = aRow.getRowState();
		aRow.applyChanges();
		if (vState == DataRowState.Deleted) {
			this.getRows().remove(aRow);
		}
	}

	public DataRow addNewRow() {
		// With null values every non-calculated column gets its default, and a null default in a
		// non-null column does not throw here.
		DataRow vRow = createRow(null, false);
		vRow.setRowState(DataRowState.Added);
		fRows.addInternal(vRow);
		return vRow;
	}

	public void addTableChangedListener(TableChangedListener aListener) {
		fTableChangedNotifier.add(aListener);
	}

	public void addTableDataChangedListener(TableDataChangedListener aListener) {
		fTableDataChangedNotifier.add(aListener);
	}

	public void beginLoadData() {
		lockEvents();
	}

	/**
	 * Mirrors acceptChanges: Added and Detached rows are removed, while Deleted and Modified rows
	 * revert through cancelChanges.
	 */
	public void cancelChanges() { lockEvents();
		try {
			ArrayList<DataRow> L = new ArrayList<DataRow>();
			if (fRows != null) {
				Iterator<DataRow> vIter = fRows.iterator();
				if (vIter != null) {
					try {
						while (vIter.hasNext()) {
							DataRow vRow = vIter.next();
							if (vRow.isChanged()) {
								fIfDataChangeEventShouldBeRaised = true;
							}
							DataRowState vState = vRow.getRowState();
							if (vState == DataRowState.Added || vState == DataRowState.Detached) {
								L.add(vRow);
							} else if (vState == DataRowState.Deleted || vState == DataRowState.Modified) {
								vRow.cancelChanges();
							}
						}
					} finally {
						if (vIter instanceof Closeable) {
							closeIterator((Closeable) vIter);
						}
					}
				}
			}
			if (L != null) {
				Iterator<DataRow> vIter = L.iterator();
				if (vIter != null) {
					try {
						while (vIter.hasNext()) {
							DataRow vRow = vIter.next();
							fRows.remove(vRow);
						}
					} finally {
						if (vIter instanceof Closeable) {
							closeIterator((Closeable) vIter);
						}
					}
				}
			}
			L.clear();
		} finally {
			unlockEvents();
		}
	}

	public void cancelChangesForRow(DataRow aRow) {
		if (aRow == null) {
			throw new NullPointerException("aRow");
		}
		if (aRow.getTable() != this) {
			throw new IllegalArgumentException("row doesn't belong to the table");
		}
		// An Added row has no earlier version to return to, so after cancelling it is removed from
		// the table.
		DataRowState vState = aRow.getRowState();
		aRow.cancelChanges();
		if (vState == DataRowState.Added) {
			this.getRows().remove(aRow);
		}
	}

	public void clear() {
		this.getRows().clear();
	}

	@Override
	public DataTable clone() {
		DataTable vCopy = new DataTable();
		vCopy.fTableName = fTableName;
		fColumns.copyTo(vCopy.fColumns);
		if (fPrimaryKey != null) {
			vCopy.fPrimaryKey = new DataColumn[fPrimaryKey.length];
			int Stop = fPrimaryKey != null ? fPrimaryKey.length : 0;
			for(int i = 0; i < Stop; i++) {
				vCopy.getPrimaryKey()[i] = vCopy.getColumns().getColumn(fPrimaryKey[i].getOrdinal());
			}
		}
		vCopy.fExtendedProperties = fExtendedProperties.clone();
		vCopy.fIfAllowedToRaiseEvents = fIfAllowedToRaiseEvents;
		vCopy.fIfDataChangeEventShouldBeRaised = fIfDataChangeEventShouldBeRaised;
		return vCopy;
	}

	/* clone() plus copies of all rows */
	public DataTable copy() {
		DataTable vCopy = clone();

		// Rows are added under beginLoadData, so any events raised while they are added are folded
		// into one at endLoadData.
		vCopy.beginLoadData();
		Iterable<DataRow> vRows = getRows();
		if (vRows != null) {
			Iterator<DataRow> vIter = vRows.iterator();
			if (vIter != null) {
				try {
					while (vIter.hasNext()) {
						DataRow node = vIter.next();
						// Each row is duplicated and rebound to the copy, so the two tables do not
						// share row objects.
						DataRow vRow = new DataRow(node);
						vRow.setTable(vCopy);

						vCopy.getRows().addInternal(vRow);
					}
				} finally {
					if (vIter instanceof Closeable) {
						closeIterator((Closeable) vIter);
					}
				}
			}
		}
		vCopy.endLoadData();
		return vCopy;
	}

	public void endLoadData() {
		unlockEvents();
	}

	public Collection<DataRow> getChangedRows() {
		// Returns a new list holding rows whose isChanged is true, or an empty list when there are
		// none.
		Collection<DataRow> C = new ArrayList<DataRow>();
		if (fRows != null) {
			Iterator<DataRow> vIter = fRows.iterator();
			if (vIter != null) {
				try {
					while (vIter.hasNext()) {
						DataRow vRow = vIter.next();
						if (vRow.isChanged()) {
							C.add(vRow);
						}
					}
				} finally {
					if (vIter instanceof Closeable) {
						closeIterator((Closeable) vIter);
					}
				}
			}
		}
		return C;
	}

	public DataTable getChanges() {
		// Adds copies of changed rows only to the clone. Unlike copy, this works without locking
		// the result's events.
		DataTable vResult = clone();
		if (fRows != null) {
			Iterator<DataRow> vIter = fRows.iterator();
			if (vIter != null) {
				try {
					while (vIter.hasNext()) {
						DataRow vSourceRow = vIter.next();
						if (vSourceRow.isChanged()) {
							DataRow vRow = new DataRow(vSourceRow);
							vRow.setTable(vResult);

							vResult.getRows().addInternal(vRow);
						}
					}
				} finally {
					if (vIter instanceof Closeable) {
						closeIterator((Closeable) vIter);
					}
				}
			}
		}
		return vResult;
	}

	public DataColumnCollection getColumns() {
		return fColumns;
	}

	public PropertyCollection getExtendedProperties() {
		return fExtendedProperties;
	}

	public DataColumn[] getPrimaryKey() {
		return fPrimaryKey;
	}

	public DataRowCollection getRows() {
		return fRows;
	}

	public String getTableName() {
		return fTableName;
	}

	public boolean isDataLoading() {
		return !(fIfAllowedToRaiseEvents);
	}

	/**
	 * A table counts as initialized once it has at least one column.
	 */
	public boolean isInitialized() {
		return fColumns != null && fColumns.getCount() > 0;
	}

	public DataRow loadDataRow(Object[] aValues) {
		// Unlike addNewRow, this throws DataException when a non-null column ends up with neither
		// a value nor a default.
		DataRow vRow = createRow(aValues, true);
		vRow.setRowState(DataRowState.Added);
		fRows.addInternal(vRow);
		return vRow;
	}

	public void removeTableChangedListener(TableChangedListener aListener) throws Exception {
		fTableChangedNotifier.remove(aListener);
	}

	public void removeTableDataChangedListener(TableDataChangedListener aListener) throws Exception {
		fTableDataChangedNotifier.remove(aListener);
	}

	public void setPrimaryKey(DataColumn[] aPrimaryKey) {
		// The array is stored as given, so later changes to it also change the key.
		fPrimaryKey = aPrimaryKey;
	}

	public void setTableName(String aTableName) {
		fTableName = aTableName;
	}

	/* package methods */
	void triggerTableRowDeleted(DataRow aRow, int aIndex) {
		// While events are locked, this only records that a change happened.
		if (!(fIfAllowedToRaiseEvents)) {
			fIfDataChangeEventShouldBeRaised = true;
			return;
		}

		if (!(fIfAllowedToRaiseEvents)) {
			fIfDataChangeEventShouldBeRaised = true;
			return;
		}

		// The row-level event is sent before the table-level event.
		fTableDataChangedNotifier.notifyTableRowChanged(new DataRowChangedEvent(this, aRow, DataRowAction.Delete));
		fTableChangedNotifier.notifyTableChanged(new TableChangedEvent(this));
	}

	void triggerTableRowInserted(DataRow aRow, int aIndex) {
		// A -1 index means the caller did not know the position, so it is looked up in fRows.
		if (aIndex == -1) {
			aIndex = fRows.indexOf(aRow);
		}

		if (!fIfAllowedToRaiseEvents) {
			fIfDataChangeEventShouldBeRaised = true;
			return;
		}

		fTableDataChangedNotifier.notifyTableRowChanged(new DataRowChangedEvent(this, aRow, DataRowAction.Add));
		fTableChangedNotifier.notifyTableChanged(new TableChangedEvent(this));
	}

	void triggerTableRowModified(DataRow aRow, int aIndex) {
		if (!fIfAllowedToRaiseEvents) {
			fIfDataChangeEventShouldBeRaised = true;
			return;
		}

		if (!fIfAllowedToRaiseEvents) {
			fIfDataChangeEventShouldBeRaised = true;
			return;
		}

		fTableDataChangedNotifier.notifyTableRowChanged(new DataRowChangedEvent(this, aRow, DataRowAction.Change));
		fTableChangedNotifier.notifyTableChanged(new TableChangedEvent(this));
	}

	void triggerTableStructureChanged(DataColumn aCol, ColumnAction aAction) {
		// Rows are resized before listeners are told, so row data already matches the new column
		// set. Example: adding a column with ordinal 3 calls refreshRowsCapacity(-1, 3).
		if (aAction == ColumnAction.Add) {
			refreshRowsCapacity(-1, aCol.getOrdinal());
		} else if (aAction == ColumnAction.Delete) {
			refreshRowsCapacity(aCol.getOrdinal(), -1);
		}

		// The column event is sent even while events are locked. Only the table-changed event is
		// deferred.
		fTableDataChangedNotifier.notifyTableColumnChanged(new DataColumnChangedEvent(this, aCol, aAction));
		if (!(fIfAllowedToRaiseEvents)) {
			fIfDataChangeEventShouldBeRaised = true;
			return;
		}
		fTableChangedNotifier.notifyTableChanged(new TableChangedEvent(this));
	}
}
