package com.mitanex.dataabstract;

/**
 * ChangeType is used to track changes update types.  
 */
public enum ChangeType {

	/**
	 * Insert type of change.
	 */
	Insert,

	/**
	 * Update type of change.  
	 */
	Update,	

	/**
	 * Delete type of change.
	 */
	Delete;	
}
