package com.bravafen.yatapp.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.mitanex.dataabstract.data.DataRow;

import java.util.List;

/**
 * Adapts a list of data rows; subclasses build the row views in getView. The list is the
 * caller's own object, so rows it removes show after notifyDataSetChanged.
 */
public abstract class ListRowAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<DataRow> mList;

    public ListRowAdapter(Context context, List<DataRow> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
