/*
 * Lifecycle stages a RequestTask passes through, in declared order.
 */
package com.mitanex.dataabstract;

public enum Status {

	Pending,
	Started,
	Finished,
}
