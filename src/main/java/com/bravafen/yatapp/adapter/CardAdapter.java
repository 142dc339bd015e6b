/*
 * Fills a grid of summary cards, three per row, from a DataTableView whose rows carry DATANAME and
 * DATAVALUE. Each card shows the name and the value: a whole number when the name contains "单数",
 * money-formatted otherwise. The data type given to the constructor decides where a tap leads.
 * Type 1 opens bill-detail or item-detail screens, type 2 opens receivable/payable, cash/bank or
 * income/expense queries, and other types get no tap action. The time type is forwarded in each
 * launched intent.
 */
package com.bravafen.yatapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.item.IndexItemDetailActivity;
import com.bravafen.yatapp.ui.list.ListMoneyQryActivity;
import com.bravafen.yatapp.ui.list.ListRecpayQryActivity;
import com.bravafen.yatapp.ui.qry.QryBillDetailActivity;
import com.bravafen.yatapp.ui.qry.QryMoneyActivity;

import java.text.DecimalFormat;
import java.util.Arrays;

public class CardAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private DataTableView dtv;
    /**
     * Selects the click scheme in getView: 1 for the sales-style figures, 2 for the money figures;
     * any other value leaves cards without a tap action.
     */
    private int intDataType;
    /**
     * Period code forwarded unchanged as the "time" or "formindexdate" extra of the launched
     * screens.
     */
    private int datatimetype;
    /**
     * Only a scratch holder for the text last written into a card's value view.
     */
    private String strDefaultValue;

    public CardAdapter(Context context, DataTableView dataTableView,int DataType,int datatime) {
        mContext = context;
        intDataType=DataType;
        datatimetype=datatime;
        dtv = dataTableView;
        mInflater = LayoutInflater.from(context);
    }

    // 补足为3的倍数，使每行卡片数一致
    @Override
    public int getCount() {
        // Rounds the row count up to the next multiple of three, e.g. 7 rows give 9, 6 stay 6 and
        // 0 stays 0. getView draws the padded positions as empty cards.
        int num = dtv.getCount();
        while (num % 3 != 0) {
            num++;
        }
        return num;
    }

    @Override
    public Object getItem(int position) {
        return dtv.getRow(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.card_demo, parent, false);
        // Positions past the real rows, i.e. the padding from getCount, return the bare inflated
        // card with no text, no background change and no listener.
        if (position < dtv.getCount()) {
            final DataRow dr = dtv.getRow(position);
            final TextView name = (TextView) view.findViewById(R.id.tv_name);
            final TextView value = (TextView) view.findViewById(R.id.tv_value);
            name.setText(dr.getField("DATANAME").toString());
            // Counts use getRowValue, which truncates to an integer, so 12.7 shows as "12". Other
            // figures go through the money format and fall back to "0.0" if formatting throws.
            if (name.getText().toString().contains("单数")) {
                strDefaultValue = getRowValue(dr, "DATAVALUE", "0");
                value.setText(strDefaultValue);
            } else {
                strDefaultValue = getRowValueAsString(dr, "DATAVALUE", "0.0");
                value.setText(strDefaultValue);
            }
            view.setBackground(mContext.getResources().getDrawable(R.drawable.btn_style_color2));
            final String strTypeName=dr.getField("DATANAME").toString();
            if (intDataType==1){
                // These three names go to the bill-detail query with type 4 and billtype 6; every
                // other type-1 name goes to the item-detail screen.
                if (Arrays.asList("销售成本", "销售毛利", "毛利率%").contains(strTypeName)){
                    view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The test uses the truncated integer, so a value such as 0.4
                                    // also counts as zero and the tap does nothing.
                                    if (!getRowValue(dr, "DATAVALUE", "0").equals("0")) {
                                        Intent intent = new Intent(mContext, QryBillDetailActivity.class);
                                        intent.putExtra("type", 4);
                                        intent.putExtra("billtype", 6);
                                        intent.putExtra("time",datatimetype);
                                        intent.putExtra("formindex", true);
                                        intent.putExtra("formindexname",dr.getField("DATANAME").toString());
                                        intent.putExtra("value", value.getText());
                                        mContext.startActivity(intent);
                                    }
                                }
                            });
                }else{
                    view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!getRowValue(dr, "DATAVALUE", "0").equals("0")) {
                                        mContext.startActivity(new Intent(mContext, IndexItemDetailActivity.class)
                                                .putExtra("name", dr.getField("DATANAME").toString())
                                                .putExtra("value", value.getText())
                                                .putExtra("time", datatimetype));
                                    }
                                }
                            });
                }
            } else if(intDataType==2){
                // For type 2 the zero test runs while binding, so a zero card gets no listener at
                // all. Non-zero cards whose names are outside the lists below get an explicit null
                // listener.
                if (!getRowValue(dr, "DATAVALUE", "0").equals("0")) {
                    if (Arrays.asList("应收款", "应付款").contains(strTypeName)) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!getRowValue(dr, "DATAVALUE", "0").equals("0")) {
                                    Intent intent=new Intent(mContext, ListRecpayQryActivity.class);
                                    intent.putExtra("worderbyindex",true);
                                    intent.putExtra("value",value.getText());
                                    intent.putExtra("formindexname",dr.getField("DATANAME").toString());
                                    // Only the receivable card adds billtype 51; the payable card
                                    // starts the same screen without it.
                                    if ("应收款".equals(dr.getField("DATANAME").toString())){
                                        intent.putExtra("billtype",51);
                                    }
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    } else if(Arrays.asList("现金余额","银行余额","现金收入(借)","银行收入(借)","现金支出(贷)","银行支出(贷)").contains(strTypeName)){
                        // The intent is built once per bind and reused by every tap. The two
                        // balances get no formindextype or date, while the four movement names get
                        // types 1 to 4 plus the period.
                        final Intent intent=new Intent(mContext, ListMoneyQryActivity.class);
                        intent.putExtra("formindex",true);
                        switch(strTypeName){
                            case "现金收入(借)":
                                intent.putExtra("formindextype",1);
                                intent.putExtra("formindexdate",datatimetype);
                                break;
                            case "银行收入(借)":
                                intent.putExtra("formindextype",3);
                                intent.putExtra("formindexdate",datatimetype);
                                break;
                            case "现金支出(贷)":
                                intent.putExtra("formindextype",2);
                                intent.putExtra("formindexdate",datatimetype);
                                break;
                            case "银行支出(贷)":
                                intent.putExtra("formindextype",4);
                                intent.putExtra("formindexdate",datatimetype);
                                break;
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Chosen at tap time from the name: any name containing "现金" gets
                                // money type 1, the bank names get 2. Repeated taps overwrite the
                                // same extra on the shared intent.
                                if(strTypeName.contains("现金")){
                                    intent.putExtra("MoneyType",1);
                                }else{
                                    intent.putExtra("MoneyType",2);
                                }
                                mContext.startActivity(intent);
                            }
                        });
                    }else if(Arrays.asList("收入合计","支出合计").contains(strTypeName)){
                        final Intent intent=new Intent(mContext, QryMoneyActivity.class);
                        intent.putExtra("formindex",true);
                        intent.putExtra("value",value.getText());
                        intent.putExtra("formindexname",dr.getField("DATANAME").toString());
                        // The income total maps to formindextype 2 and the expense total to 1,
                        // both with the period attached.
                        if("收入合计".equals(strTypeName)){
                            intent.putExtra("formindextype",2);
                            intent.putExtra("formindexdate",datatimetype);
                        }else{
                            intent.putExtra("formindextype",1);
                            intent.putExtra("formindexdate",datatimetype);
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mContext.startActivity(intent);
                            }
                        });
                    }
                    else{
                        view.setOnClickListener(null);
                    }
                }
            } else{
                view.setOnClickListener(null);
            }
        }
        return view;
    }

    /**
     * Reads the field as a Double and truncates it toward zero to an int string; null gives "0". A
     * non-Double value makes the cast throw, and the exception is swallowed so defaultValue comes
     * back unchanged.
     */
    private String getRowValue(DataRow aRow, String aColumnName, String defaultValue) {
        try {
            Object val = aRow.getField(aColumnName);
            Integer val1;
            if (val == null) {
                val1 = 0;
            } else {
                val1 = (int) ((double) ((Double) val));
            }
            defaultValue = val1.toString();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Formats the field with the money pattern from PubVarDefine, treating null as 0.00; any
     * exception leaves defaultValue as the result.
     */
    private String getRowValueAsString(DataRow aRow, String aColumnName, String defaultValue) {
        try {
            Object val = aRow.getField(aColumnName);
            if (val == null) {
                val = 0.00;
            }
            DecimalFormat decimalFormat = new DecimalFormat(PubVarDefine.psFormatMoney);
            String val1 = decimalFormat.format(val);
            defaultValue = val1.toString();
        } catch (Exception e) {
        }
        return defaultValue;
    }

}
