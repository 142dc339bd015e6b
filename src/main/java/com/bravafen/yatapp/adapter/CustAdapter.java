package com.bravafen.yatapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.tool.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a second body table, equal-weight layout params and an integer list for subclasses to use.
 */
public abstract class CustAdapter extends TableListAdapter {

    protected DataTableView mDtvBody;

    /**
     * A width of 0 with weight 1 lets children share a row's width equally.
     */
    protected LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        (0,
        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

    protected List<Integer> mList;

    public CustAdapter(Context aContext, DataTableView aTableView,DataTableView dtvBody) {
        super(aContext, aTableView);
        mDtvBody = dtvBody;
        mList=new ArrayList<>();
    }

    protected int getTvID(String name){
        // Looks up a view id by resource name at runtime; an unknown name yields 0.
        return fContext.getResources().getIdentifier(name, "id", fContext.getPackageName());
    }

    /**
     * Lays the form's fields (mDtvBody) out in convertView's R.id.linelayout, a TextView each (its
     * id by the field's name, tagged R.id.name with the name and R.id.propName with the caption
     * unless ISDISPCAP2 is 1), a field with ISNEXTROW2 1 next to the one before, at most two a
     * line; skipFields are left out. The views' ids go to mList.
     */
    protected void addBodyViews(View convertView, List<String> skipFields) {
        mList.clear();
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linelayout);
        LinearLayout layout = new LinearLayout(fContext);
        for (int i = 0; i < mDtvBody.getCount(); i++) {
            DataRow drBody = mDtvBody.getRow(i);
            String wsname = drBody.getField("PROPFIELD").toString().toUpperCase();
            if (skipFields.contains(wsname)) {
                continue;
            }
            if (!getRowValueAsString(drBody, "ISNEXTROW2", "").equals("1") || layout.getChildCount() == 2
                    || layout.getParent() == null) {
                layout = new LinearLayout(fContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(layout);
            }
            TextView textView = new TextView(fContext);
            textView.setId(getTvID(wsname));
            textView.setTag(R.id.name, wsname);
            String val = "";
            if (!getValue(drBody, "ISDISPCAP2", 0).equals(1)) {
                val = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) + "：";
            }
            textView.setTag(R.id.propName, val);
            mList.add(textView.getId());
            textView.setLayoutParams(params);
            layout.addView(textView);
            ViewHolder.get(convertView, textView.getId());
        }
    }

    /**
     * Writes dr's fields into the views addBodyViews laid out, each after its caption; the first
     * in black at 16sp.
     */
    protected void setBodyTexts(View convertView, DataRow dr) {
        for (int i = 0; i < mList.size(); i++) {
            TextView tvValue = ViewHolder.get(convertView, mList.get(i));
            if (i == 0) {
                tvValue.setTextColor(Color.BLACK);
                tvValue.setTextSize(16);
            }
            String fieldname = tvValue.getTag(R.id.name).toString();
            tvValue.setText(tvValue.getTag(R.id.propName).toString() + getBodyText(dr, fieldname));
        }
    }

    /**
     * The text setBodyTexts shows of dr's field fieldname: formatted by its column, a date as a
     * date when the table has no such column.
     */
    protected String getBodyText(DataRow dr, String fieldname) {
        DataColumn dtColumn = dataColumns.getColumn(fieldname);
        if (dtColumn == null) {
            return getRowValueorDate(dr, fieldname, "");
        }
        return "" + getFormatValue(dr, fieldname, dtColumn.getDataType(), "");
    }
}
