/*
 * Maps between DataRowState and ChangeType in both directions. Going to a row state, null stays
 * null. Going to a change type, null or any state other than Added, Modified or Deleted throws
 * DAException.
 */
package com.mitanex.dataabstract;

import com.mitanex.dataabstract.data.DataRowState;

abstract class DeltaUtils {

	protected DeltaUtils() {
	}

	public static DataRowState changeTypeToDataRowState(ChangeType value) {
		DataRowState result = null;
		if (value != null)
			switch (value) {
			case Insert:
				result = DataRowState.Added;
				break;
			case Update:
				result = DataRowState.Modified;
				break;
			case Delete:
				result = DataRowState.Deleted;
				break;
			}
		return result;
	}

	public static ChangeType dataRowStateToChangeType(DataRowState value)
			throws DAException {
		if (value != null) {
			if ( value == DataRowState.Added )
				return ChangeType.Insert;
			else if ( value == DataRowState.Modified )
				return ChangeType.Update;
			else if ( value == DataRowState.Deleted )
				return ChangeType.Delete;
		}
		throw new DAException( "Unsupported DataRowState value");
	}

}
