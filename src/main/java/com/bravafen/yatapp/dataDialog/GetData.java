/*
 * Callback through which ListDialog returns a removed row, or null to signal confirmation.
 */
package com.bravafen.yatapp.dataDialog;

import com.mitanex.dataabstract.data.DataRow;

public interface GetData {
	void getDataRow(DataRow dataRow);
}
