/*
 * Four states: idle, updating, filling data, or filling schema.
 */
package com.mitanex.dataabstract;

public enum DataAdapterStatus {
	Idle,
	Updating,
	Filling,
	FillingSchema
}
