/*
 * Shows a dialog that cannot be cancelled with a product's parameter text and its formatted stock
 * quantity, and passes the typed quantity back through SetText when confirm is tapped. The
 * constructor builds the view in initDlg and shows it at once, so the caller needs no other call.
 * getFormatValue chooses a decimal pattern from the field name for Double and Float types, and
 * passes other types to DataTableUtils.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.utils.DataTableUtils;

import java.text.DecimalFormat;

/**
 * 商品条码对话框：显示条码和库存，输入数量后回传
 */
public class BarcodeDlg {

    private Context mContext;
    private Dialog mDlg;
    private SetText mSetText;
    private DataRow drGoods;
    private EditText edtNum;

    public BarcodeDlg(Context context,SetText setText,DataRow drGoods,String paramName) {
        this.mContext = context;
        this.mSetText = setText;
        this.drGoods = drGoods;
        initDlg(paramName);
        // mDlg is only created inside initDlg, so show must come after it.
        mDlg.show();
    }

    private void initDlg(String paramName) {
        mDlg = new Dialog(mContext, R.style.wait_dlg);
        // Back presses and outside taps do not close the dialog; only the confirm handler below
        // dismisses it.
        mDlg.setCancelable(false);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dlg_barcode, null);
        TextView diaTitle = (TextView) view.findViewById(R.id.dlg_type_title);
        diaTitle.setText("商品信息");

        TextView tvParamName = (TextView) view.findViewById(R.id.tv_barcode);
        tvParamName.setText(paramName);

        TextView tvStoNum = (TextView)view.findViewById(R.id.tv_stonum);
        // "STONUM" contains "NUM", so it is formatted with psFormatNum; if the field is null the
        // default 0 is returned and shown as "0".
        Object stonum = getFormatValue(drGoods,"STONUM", Double.class,0);
        tvStoNum.setText(stonum.toString());

        edtNum = (EditText) view.findViewById(R.id.edt_num);
        Button btSure = (Button) view.findViewById(R.id.dialog_sure);

        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text goes back unparsed, and it may be empty if nothing was typed.
                mSetText.setText(edtNum.getText().toString());
                mDlg.dismiss();
            }
        });

        mDlg.setContentView(view);
    }

    /**
     * 根据格式设置返回对象
     *
     * @param dr row
     * @param fieldname 字段
     * @param dataType 类型
     * @param defVlaue 默认值
     * @return 格式化后的值，字段为空时返回默认值
     */
    protected Object getFormatValue(DataRow dr,String fieldname,Class dataType,Object defVlaue){
        //识别数据类型，统一数据精度小数
        if (dataType ==  Double.class || dataType ==  Float.class){
            Object val = dr.getField(fieldname);
            if (val != null) {
                DecimalFormat format;
                // The checks run in order and ignore case, so a field name holding both "NUM" and
                // "PRICE" gets the NUM pattern.
                if (fieldname.toUpperCase().contains("NUM")){
                    format = new DecimalFormat(PubVarDefine.psFormatNum);
                }else if (fieldname.toUpperCase().contains("PRICE")){
                    format = new DecimalFormat(PubVarDefine.psFormatPrice);
                }else if (fieldname.toUpperCase().contains("MONEY")){
                    format = new DecimalFormat(PubVarDefine.psFormatMoney);
                }else if (fieldname.toUpperCase().contains("WEIGH")){
                    format = new DecimalFormat(PubVarDefine.psFormatWeight);
                }else {
                    // Up to eight decimals with trailing zeros dropped, e.g. 2.50 becomes "2.5"
                    // and 3.0 becomes "3".
                    format = new DecimalFormat("0.########");
                }

                // With a value present the result is a formatted String, not a number; a null
                // field leaves defVlaue unchanged.
                defVlaue = format.format(val);
            }
        }else {
            defVlaue = DataTableUtils.getValue(dr,fieldname,defVlaue);
        }
        return  defVlaue;
    }
}
