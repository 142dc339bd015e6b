/*
 * The three horizontal alignments: left, right or centered.
 */
package com.mitanex.dataabstract.schema;

public enum AlignmentType {
	LeftJustify,
	RightJustify,
	Center;
}
