/*
 * Draws one query-result item per table row, laying out the fields listed in body. Each body row
 * names a column (PROPFIELD) and its caption (PROPNAME, falling back to PROPNAMEDEF). The first
 * body entry fills the header text, and the rest become caption-value TextViews placed into
 * horizontal lines of at most two. An ISVALID field is never shown. The goods image stays only
 * when showImage is true.
 */
package com.bravafen.yatapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.R;

public class QryCustomAdapter extends CustomAdapter {

    private boolean showImage;

    public QryCustomAdapter(Context context, DataTableView dtv, DataTableView bodyView, boolean showImage) {
        super(context, dtv, bodyView);
        this.showImage=showImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view per call, so the lines built below never pile up on a reused view.
        View view = fInflater.inflate(R.layout.listitem_custom_draw, parent, false);
        DataRow drRow = fTableView.getRow(position);
        TextView tv1 = (TextView) view.findViewById(R.id.tv_Text);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linelayout);
        ImageView iv=(ImageView) view.findViewById(R.id.goods_image);
        if (!showImage){
            iv.setVisibility(View.GONE);
        }
        // Starts detached; its null parent forces the first field after the header to open a new
        // line.
        LinearLayout layout = new LinearLayout(fContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        for (int i = 0; i < body.getCount(); i++) {
            DataRow dr = body.getRow(i);
            String value = dr.getField("PROPFIELD").toString().toUpperCase();
            if (!value.equals("ISVALID")){
                // A first body entry named ISVALID is skipped entirely, leaving the header text as
                // inflated.
                if (i == 0) {
                    String value1 = dr.getField("PROPFIELD").toString().toUpperCase();
                    tv1.setText(getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" +
                            getRowValueorDate(drRow, value1,""));
                } else {
                    // A field joins the current line only if ISNEXTROW2 is "1", the line is
                    // already attached, and it holds fewer than two views; otherwise a new line is
                    // added. E.g. flags 0,1,1 give lines [a,b] and [c].
                    if (getRowValueAsString(dr, "ISNEXTROW2", "").equals("1") && layout.getParent() != null && layout.getChildCount() != 2) {
                    } else {
                        layout = new LinearLayout(fContext);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.addView(layout);
                    }
                    TextView tv = new TextView(fContext);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    // The first view of a line may wrap to two lines and a second one is held to
                    // one line; both end in an ellipsis when cut.
                    if (layout.getChildCount() == 0) {
                        tv.setMaxLines(2);
                    } else {
                        tv.setSingleLine(true);
                    }
                    String text;
                    // Columns known to the table are formatted by their data type; other fields
                    // are read as plain text or as a date.
                    if (dataColumns.getColumn(value) != null) {
                        text = getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" +
                                getFormatValue(drRow, value, dataColumns.getColumn(value).getDataType(),"");
                    } else {
                        text = getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" +
                                getRowValueorDate(drRow, value,"");

                    }
                    //设置往来单位类型
                    if (value.equals("CTYPE")){
                        // Codes 0, 1 and 2 replace the value with a party-type label after the
                        // caption; any other code keeps the text built above.
                        switch(getRowValueorDate(drRow, value,"0")){
                            case "0":
                                text=getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) +"：客户及供应商";
                                break;
                            case "1":
                                text=getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) +"：供应商";
                                break;
                            case "2":
                                text=getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) +"：客户";
                                break;
                        }
                    }
                    tv.setText(text);
                    tv.setLayoutParams(params);
                    layout.addView(tv);
                }
            }
        }
        return view;
    }

}
