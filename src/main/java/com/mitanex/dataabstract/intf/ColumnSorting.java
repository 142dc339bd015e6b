package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ComplexType;

/**
 * Sort order of a table request; no request of this client sets one, so it carries no fields.
 */
public class ColumnSorting extends ComplexType {

	public ColumnSorting() {
		super();
	}
}
