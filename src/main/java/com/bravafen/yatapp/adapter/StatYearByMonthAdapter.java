/*
 * Base for twelve-position list adapters that all read from one DataRow. getItem returns null, so
 * subclasses draw each position from mDataRow and can format values with getFormatValue.
 */
package com.bravafen.yatapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;

import java.text.DecimalFormat;

public abstract class StatYearByMonthAdapter extends BaseAdapter {
    protected DataRow mDataRow;
    protected Context mContext;
    protected LayoutInflater mInflater;

    public StatYearByMonthAdapter(Context context, DataRow row) {
        mDataRow = row;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return 12;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Formats a field of dr, with null counting as 0. Datatype 1 uses the number pattern from
     * PubVarDefine, and any other value uses the money pattern.
     */
    protected Object getFormatValue(DataRow dr, String propfield, int datatype) {
        Object obj = dr.getField(propfield);
        if (obj == null) {
            obj = 0;
        }
        DecimalFormat decimalFormat;

        if (datatype == 1) {
            decimalFormat = new DecimalFormat(PubVarDefine.psFormatNum);
        } else {
            decimalFormat = new DecimalFormat(PubVarDefine.psFormatMoney);
        }

        return decimalFormat.format(obj);
    }

}
