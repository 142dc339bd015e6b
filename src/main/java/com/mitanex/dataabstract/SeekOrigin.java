/*
 * Reference point a Stream seek offset is measured from.
 */
package com.mitanex.dataabstract;

enum SeekOrigin {

	Begin,
	Current,
	End,
}
