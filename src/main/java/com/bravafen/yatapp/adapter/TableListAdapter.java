/*
 * Adapts a DataTableView into an Android list adapter whose subclasses build the row views. Count,
 * items and record IDs are read live from the view, so they always match its current filtered
 * contents. Table-change events trigger notifyDataSetChanged so the list redraws. The helpers turn
 * field values into display text: failures and nulls fall back to a caller default, dates become
 * yyyy-MM-dd in GMT, and Double or Float fields get a decimal pattern chosen by a keyword in the
 * column name.
 */
package com.bravafen.yatapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.mitanex.dataabstract.data.DataColumnCollection;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.data.TableChangedEvent;
import com.mitanex.dataabstract.data.TableChangedListener;
import com.bravafen.yatapp.PubVarDefine;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * @Description 数据表多列列表数据适配器</br>
 */
public abstract class TableListAdapter extends BaseAdapter implements TableChangedListener {

    /**
     * Kept so subclasses can reach resources and the inflater source.
     */
    protected Context fContext;
    /**
     * Column metadata of the underlying table, taken once when the adapter is built.
     */
    protected DataColumnCollection dataColumns;
    protected DataTableView fTableView;
    protected LayoutInflater fInflater;
    /**
     * Shared date formatter used by getRowValueorDate and getValue.
     */
    protected SimpleDateFormat format;


    public TableListAdapter(Context aContext, DataTableView aTableView) {
        fContext = aContext;
        dataColumns = aTableView.getTable().getColumns();
        fTableView = aTableView;
        fInflater = (LayoutInflater)fContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // GMT is set so a date stored at midnight UTC is not shifted to the previous or next day
        // by the device time zone.
        format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public int getCount() {
        // Row count of the view, so filtered-out rows are never shown.
        return fTableView.getCount();
    }

    @Override
    public Object getItem(int i) {
        return fTableView.getRow(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the ID; use getRecordId for the row's own ID field.
        return i;
    }

    // 获取当前行记录的ID字段
    public Object getRecordId(int i) {
        // Throws if the position is out of range or the row has no ID column; nothing here catches
        // it.
        return fTableView.getRow(i).getField("ID");
    }

    /**
     * Reloads the view; any redraw comes through tableChanged, not from this method.
     */
    public void refreshItem() {
        fTableView.refresh();
    }

    @Override
    public void tableChanged(TableChangedEvent arg0) {
        // Called by the data table on change so the ListView rebuilds its rows.
        notifyDataSetChanged();
    }

    // 数据获取时，安装一定格式转成字符
    protected String getRowValueAsString(DataRow aRow, int anIndex, String defaultValue) {
        Object val;
        try {
            // A bad index or lookup error is swallowed and the default is returned, as it is for a
            // null field.
            val = aRow.getField(anIndex);
            if (val != null)
                defaultValue = val.toString();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    protected String getRowValueAsString(DataRow aRow, String aColumnName,
                                         String defaultValue) {
        Object val;
        try {
            val = aRow.getField(aColumnName);
            if (val != null)
                defaultValue = val.toString();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Same as getRowValueAsString, but any Date (subclasses included, via instanceof) is printed
     * as yyyy-MM-dd.
     */
    protected String getRowValueorDate(DataRow aRow, String aColumnName, String defaultValue) {
        Object val;
        try {
            val = aRow.getField(aColumnName);
            if (val instanceof Date)
                defaultValue = format.format(val);
            else if (val != null)
                defaultValue = val.toString();
        } catch (Exception e) {

        }
        return defaultValue;
    }

    // 根据数据类型设置显示格式
    protected Object getFormatValue(DataRow dr, String fieldname, Class datatype, Object defVlaue) {
        Object value;
        // Only Double and Float columns are number-formatted; every other type goes to getValue.
        if (datatype == Double.class || datatype == Float.class) {
            Object obj = dr.getField(fieldname);
            // A null number shows as zero, e.g. "0" with the fallback pattern, not the default.
            if (obj == null)
                obj = 0;
            DecimalFormat decimalFormat;
            // Checks run in this order, so a name holding two keywords takes the first: "NUMPRICE"
            // uses the NUM pattern.
            if (fieldname.toUpperCase().contains("NUM")) {
                decimalFormat = new DecimalFormat(PubVarDefine.psFormatNum);
            } else if (fieldname.toUpperCase().contains("PRICE")) {
                decimalFormat = new DecimalFormat(PubVarDefine.psFormatPrice);
            } else if (fieldname.toUpperCase().contains("MONEY")) {
                decimalFormat = new DecimalFormat(PubVarDefine.psFormatMoney);
            } else if (fieldname.toUpperCase().contains("WEIGH")) {
                decimalFormat = new DecimalFormat(PubVarDefine.psFormatWeight);
            } else {
                // Up to eight decimals with trailing zeros dropped: 2.50 becomes "2.5" and 3.0
                // becomes "3".
                decimalFormat = new DecimalFormat("0.########");
            }
            value = decimalFormat.format(obj);
        } else {
            // Unlike the numeric branch, this path returns defVlaue for null fields.
            value = getValue(dr, fieldname, defVlaue);
        }
        return value;
    }

    protected Object getValue(DataRow dr, String fieldname, Object defVlaue) {
        try {
            Object o = dr.getField(fieldname);
            if (o != null) {
                // Only an exact Date class is formatted; a Date subclass falls through and is
                // returned as the raw object.
                if (o.getClass() == Date.class) {
                    defVlaue = format.format(o);
                } else
                    defVlaue = o;
            }
        } catch (Exception e) {

        }
        return defVlaue;
    }
}
