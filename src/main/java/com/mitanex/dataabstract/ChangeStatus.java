package com.mitanex.dataabstract;

/**
 * ChangeStatus is used to track failed and resolved updates.  
 */
public enum ChangeStatus {

	/**
	 * Not failed or resolved change (initial state).
	 */
	Pending,

	/**
	 * Resolved change.  
	 */
	Resolved,	

	/**
	 * Failed change.
	 */
	Failed;	
}
