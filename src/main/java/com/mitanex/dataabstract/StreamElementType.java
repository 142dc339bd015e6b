/*
 * Kinds of element a stream can carry.
 */
package com.mitanex.dataabstract;

public enum StreamElementType {

	Dataset,
	Delta,
}
