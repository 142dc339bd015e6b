/*
 * Base for table-list adapters that also keep a second table, body, which subclasses read when
 * drawing rows.
 */
package com.bravafen.yatapp.adapter;

import android.content.Context;

import com.mitanex.dataabstract.data.DataTableView;

public abstract class CustomAdapter extends TableListAdapter {

    protected DataTableView body;

     public CustomAdapter(Context context, DataTableView dtv, DataTableView bodyView) {
        super(context, dtv);
        body = bodyView;
    }
}
