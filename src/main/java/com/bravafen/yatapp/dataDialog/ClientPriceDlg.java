/*
 * Shows and edits the price and discount of one goods row for a client or supplier. Columns are
 * named by a suffix: ctype, 4+ctype, and in shared mode that suffix written twice. For example,
 * ctype 1 gives UNITPRICE1, UNITPRICE5 and UNITPRICE55. Sure writes any changed values back into
 * the row, and Delete removes the row; both then call DlgSure.selectSure and close the dialog.
 * Cancel only closes it.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.widgets.WorkDialog;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *
 *@Desc 客户或供应商价格显示Dialog
 */
public class ClientPriceDlg {

    private Context mContext;
    private Dialog mDialog;
    private DataRow row;
    private int mIbilltype;
    private int mICtype;
    private boolean toghter;

    private DlgSure mDlgSure;

    private EditText edtPrict1,edtPrict2,edtAgio1,edtAgio2;

    public ClientPriceDlg(Context context,DataRow dr,int ctype,boolean b,DlgSure dlgSure){
        mContext = context;
        row = dr;
        mICtype = ctype;
        // For example, ctype 0 gives 4 and ctype 1 gives 5.
        mIbilltype = 4 + ctype;
        toghter = b;                  //判断是否只显示一个价格
        mDlgSure = dlgSure;
        initDlg();
    }

    private void initDlg(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.dlg_price_c,null);
        mDialog = WorkDialog.getDlg(mContext, view);

        TextView diaTitle = (TextView) view.findViewById(R.id.dlg_type_title);
        //设置客户或供应商名字
        diaTitle.setText(getValue(row, "CLIENTNAME", "").toString());

        //初始化 价格/折扣 编辑对象
        edtPrict1 = (EditText) view.findViewById(R.id.edt_price1);
        edtPrict2 = (EditText) view.findViewById(R.id.edt_price2);
        edtAgio1 = (EditText) view.findViewById(R.id.edt_agio1);
        edtAgio2 = (EditText) view.findViewById(R.id.edt_agio2);



        TextView tvName = (TextView) view.findViewById(R.id.tv_goodsName);
        TextView tvSpec = (TextView) view.findViewById(R.id.tv_spec);
        //设置 商品名称/规格
        tvName.setText(getValue(row,"GOODSNAME","").toString());
        tvSpec.setText(getValue(row,"GOODSSPEC","").toString());

        // For ctype 1 the second pair is labelled as purchase price and purchase discount.
        if (mICtype==1){
            TextView tvPriceName = (TextView) view.findViewById(R.id.tv_price2name);
            TextView tvAgioNmae = (TextView) view.findViewById(R.id.tv_agio2name);
            tvPriceName.setText("采购价");
            tvAgioNmae.setText("采购折扣");
        }

        LinearLayout layPrice = (LinearLayout) view.findViewById(R.id.lay_price);
        LinearLayout layAgio = (LinearLayout) view.findViewById(R.id.lay_agio);

        //false没有共享价   true共享价格
        if (!toghter){
            layPrice.setVisibility(View.VISIBLE);
            layAgio.setVisibility(View.VISIBLE);
            //通过不同的 BillType 设置编辑对象
            edtPrict1.setText(getRowValueAsString(row,"UNITPRICE"+mICtype,"",1));
            edtAgio1.setText(getRowValueAsString(row,"AGIO"+mICtype,"",2));
            edtPrict2.setText(getRowValueAsString(row,"UNITPRICE"+mIbilltype,"",1));
            edtAgio2.setText(getRowValueAsString(row,"AGIO"+mIbilltype,"",2));
        }else {

            // String concatenation puts the suffix in twice; for ctype 0 this reads UNITPRICE44.
            // Only the second pair of fields is filled.
            edtPrict2.setText(getRowValueAsString(row,"UNITPRICE"+mIbilltype+mIbilltype,"",1));
            edtAgio2.setText(getRowValueAsString(row,"AGIO"+mIbilltype+mIbilltype,"",2));
        }

        //对话框按钮设置
        Button btSure = (Button) view.findViewById(R.id.dialog_sure);
        Button btDis = (Button) view.findViewById(R.id.dialog_dismiss);
        Button btDel = (Button) view.findViewById(R.id.dialog_del);

        //删除该数据行
        btDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is deleted before the caller is told, so selectSure sees the row already
                // removed.
                row.delete();
                mDlgSure.selectSure();
                mDialog.dismiss();
            }
        });



        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bad number text throws from getText inside changeRow, so selectSure and dismiss
                // do not run.
                changeRow();
                mDlgSure.selectSure();
                mDialog.dismiss();

            }
        });

        btDis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
        });

        mDialog.show();
    }

    /**
     * Returns the current time moved forward 8 hours. Each call makes a new value, so the three
     * BILLDATE fields may differ by milliseconds.
     */
    private Date getDate(){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY,8);
        return c.getTime();
    }

    private void changeRow(){

        if (toghter){
            //如果只有一个价格栏时 修改指定的数据行的单价
            Double price2,agio2;
            price2 = getText(edtPrict2.getText().toString());
            agio2 = getText(edtAgio2.getText().toString());

            // The stored value, or a Double 0.0, is compared with the input by equals. An empty
            // field and input "0" match, so nothing is written. Empty input gives null, which
            // never matches, so null gets written. A stored value that is not a Double never
            // matches either.
            if (!getValue(row, "UNITPRICE" + mIbilltype+mIbilltype, 0.0).equals(price2)) {
                // In shared mode one price goes to all three columns, each with a new BILLDATE.
                row.setField("UNITPRICE" + mICtype, price2);
                row.setField("UNITPRICE" + mIbilltype, price2);
                row.setField("UNITPRICE" + mIbilltype + mIbilltype, price2);
                row.setField("BILLDATE" + mICtype, getDate());
                row.setField("BILLDATE" + mIbilltype, getDate());
                row.setField("BILLDATE" + mIbilltype+mIbilltype, getDate());
            }
            //如果只有一个价格栏时 修改指定的数据行的折扣
            if (!getValue(row, "AGIO" + mIbilltype+mIbilltype, 0.0).equals(agio2)) {
                row.setField("AGIO" + mICtype, agio2);
                row.setField("AGIO" + mIbilltype, agio2);
                row.setField("AGIO" + mIbilltype + mIbilltype, agio2);
            }
        }else {
            Double price1,price2,agio1,agio2;
            //获得输入框输入的单价
            price1 = getText(edtPrict1.getText().toString());
            agio1 = getText(edtAgio1.getText().toString());
            price2 = getText(edtPrict2.getText().toString());
            agio2 = getText(edtAgio2.getText().toString());

            //修改并且日期修改至指定的数据行的售价
            if (!getValue(row, "UNITPRICE" + mICtype, 0.0).equals(price1)) {
                row.setField("UNITPRICE" + mICtype, price1);
                row.setField("BILLDATE" + mICtype, getDate());
            }

            if (!getValue(row, "UNITPRICE" + mIbilltype, 0.0).equals(price2)) {
                row.setField("UNITPRICE" + mIbilltype, price2);
                row.setField("BILLDATE" + mIbilltype, getDate());
            }

            //修改指定的数据行的折扣
            if (!getValue(row, "AGIO" + mICtype, 0.0).equals(agio1)) {
                row.setField("AGIO" + mICtype, agio1);
            }

            if (!getValue(row, "AGIO" + mIbilltype, 0.0).equals(agio2)) {
                row.setField("AGIO" + mIbilltype, agio2);
            }
        }

    }

    /**
     * Returns null for empty text and adds a leading zero when the text starts with "." (".5"
     * gives 0.5). Other non-numeric text throws NumberFormatException.
     */
    private Double getText(String text){
        if (text.startsWith(".")){
            text = "0"+text;
            return Double.valueOf(text);
        }else if(text.equals("")){
            return null;
        }
        return Double.valueOf(text);
    }

    /**
     * A type other than 1 or 2 leaves the formatter null. The exception that follows is caught, as
     * is a format error on a non-number, and the default is returned.
     */
    private String getRowValueAsString(DataRow aRow,String aColumnName,String defaultValue,int type){
        Object val = aRow.getField(aColumnName);
        if (val!=null){
            DecimalFormat decimalFormat = null;
            switch (type){
                case 1:
                    decimalFormat = new DecimalFormat(PubVarDefine.psFormatMoney);
                    break;
                case 2:
                    decimalFormat = new DecimalFormat(PubVarDefine.psFormatNum);
                    break;
            }

            try {
                val = decimalFormat.format(val);
                defaultValue =val.toString();
            }catch (Exception e){
            }
        }
        return defaultValue;
    }


    /**
     * Returns the raw field, or the default when the field is null or reading it throws.
     */
    protected Object getValue(DataRow dr,String fieldname,Object defVlaue){
        try {
            Object o =dr.getField(fieldname);
            if (o!=null)
                defVlaue = o;
        }catch (Exception e){
        }
        return defVlaue;
    }
}
