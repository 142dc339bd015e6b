package com.bravafen.yatapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * The years up to the given one, the earliest 22 years before it; subclasses build the rows. The
 * item id is the year itself.
 */
public abstract class YearAdapter extends BaseAdapter {
    protected LayoutInflater mInflater;
    /**
     * The year of the first row.
     */
    protected int mIYear;

    public YearAdapter(Context context, int year) {
        mInflater = LayoutInflater.from(context);
        mIYear = year - 22;
    }

    @Override
    public int getCount() {
        return 23;
    }

    @Override
    public Object getItem(int position) {
        return mIYear + position;
    }

    @Override
    public long getItemId(int position) {
        return mIYear + position;
    }
}
