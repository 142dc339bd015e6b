/*
 * A TextView padded by px2dip of 2 on top, right and bottom, with no left padding.
 */
package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.widget.TextView;

import com.bravafen.yatapp.tool.DataTools;

public class RowListTextView extends TextView{
	public RowListTextView(Context context) {
		super(context);
		int i=DataTools.px2dip(context, 2.0F);
		this.setPadding(0, i, i, i);
	}

}
