/*
 * Shows a modal shipping dialog for one bill row, with the express company, tracking number, agent
 * and carry amounts, and a payment-mode radio group. The constructor reads the row's company name
 * and ID, then builds and shows the dialog straight away. Choosing a company through ExpressDlg
 * updates expressID and expressName. The tracking button opens ExpressTrack with that ID and the
 * typed number. Sure sends the form to BillItemActivity.setCarry, so the Context must be a
 * BillItemActivity. When the edit flag is false the dialog is view-only.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.ExpressTrack;
import com.bravafen.yatapp.ui.bill.BillItemActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 *
 *@Desc 物流公司界面
 */
public class CarryDlg {

    private RadioGroup mRadioGroup;
    private Dialog mDlg;
    private Context mContext;
    private TextView tvCarry;
    private EditText etCarryCode;
    private EditText etAgentM;
    private EditText etCarryM;
    /**
     * Payment mode sent to setCarry; it starts from the row's ISPAYCARRY and follows the radio
     * selection.
     */
    private short type;
    /**
     * -1 means no company is chosen; the tracking button refuses to open while it holds this
     * value.
     */
    private long expressID = -1;
    private String expressName;
    private DataRow dr;
    /**
     * When false, initDlg disables every input and hides the Sure and return buttons, so nothing
     * can be sent back.
     */
    private boolean wbEdt;

    public CarryDlg(Context context,DataRow dr,boolean b){
        mContext = context;
        this.dr = dr;
        expressName = getValue(dr, "EXPRESSNAME", "").toString();
        // getValue hands back the stored object or the Long default, so the cast needs EXPRESSID
        // to be a Long; any other numeric type throws ClassCastException.
        expressID = ((Long) getValue(dr, "EXPRESSID", -1l)).longValue();
        wbEdt = b;
        // initDlg also shows the dialog, so it is on screen as soon as the constructor returns.
        initDlg();
    }

    /**
     * Returns the field's value, or the default when the field is null. Only an object whose class
     * is exactly java.util.Date is turned into a yyyy-MM-dd string; subclasses such as
     * java.sql.Date are returned unchanged.
     */
    private Object getValue(DataRow dr,String fieldname,Object defVlaue){
        Object o =dr.getField(fieldname);
        if (o!=null){
            try {
                if (o.getClass()==Date.class) {
                    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
                    // Formatting in GMT keeps the printed day from moving with the device's time
                    // zone.
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    defVlaue = formatter.format(o);
                }else {
                    defVlaue = o;
                }
            }catch (Exception e){
            }
        }
        return defVlaue;
    }

    /**
     * 初始化Dialog
     */
    private void initDlg(){
        mDlg = new Dialog(mContext, R.style.wait_dlg);
        // Back and outside touches cannot close it; only the buttons call dismiss.
        mDlg.setCancelable(false);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dlg_carry,null);
        mRadioGroup = (RadioGroup) v.findViewById(R.id.ispaycarry);


        //设置默认选项
        if (dr.getField("ISPAYCARRY")!=null) {
            // The cast needs a Short object. A value outside 0–3 checks no radio button, yet type
            // keeps that value until the user picks one.
            type = (short) dr.getField("ISPAYCARRY");
            switch (type) {
                case 0:
                    mRadioGroup.check(R.id.carry0);
                    break;
                case 1:
                    mRadioGroup.check(R.id.carry1);
                    break;
                case 2:
                    mRadioGroup.check(R.id.carry2);
                    break;
                case 3:
                    mRadioGroup.check(R.id.carry3);
                    break;
            }
        }else{
            // type keeps its default of 0 here, which matches carry0.
            mRadioGroup.check(R.id.carry0);
        }
        //付款方式选择
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup,int checkId) {
                switch (checkId) {
                    case R.id.carry0:
                        type = 0;
                        break;
                    case R.id.carry1:
                        type = 1;
                        break;
                    case R.id.carry2:
                        type = 2;
                        break;
                    case R.id.carry3:
                        type = 3;
                        break;
                }
            }
        });

        Button btSure = (Button) v.findViewById(R.id.dialog_sure);
        Button btDis = (Button) v.findViewById(R.id.dialog_dismiss);
        Button btRetun = (Button) v.findViewById(R.id.dialog_laststep);

        //查询快递物流
        ImageButton ibtn_slExpress = (ImageButton) v.findViewById(R.id.ibtn_slexpress);
        ibtn_slExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strExperssno = etCarryCode.getText().toString().trim();
                // Both a chosen company and a non-empty, trimmed number are needed before
                // ExpressTrack opens.
                if (expressID != -1) {
                    if (!TextUtils.isEmpty(strExperssno)) {
                        mContext.startActivity(new Intent(mContext, ExpressTrack.class)
                                .putExtra("id", expressID)
                                .putExtra("no", strExperssno));
                    } else {
                        Toast.makeText(mContext, "快递号不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "请选择快递公司", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //使用默认设置
        btRetun.setOnClickListener(new View.OnClickListener() {
            // Ignores the form and sends a null number, -1 amounts, mode 1, a null name and ID -1
            // to setCarry.
            @Override
            public void onClick(View v) {
                ((BillItemActivity) mContext).setCarry(null, -1, -1, (short) 1,null,-1);
                mDlg.dismiss();
            }
        });


        tvCarry = (TextView) v.findViewById(R.id.carry);
        tvCarry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null pick clears the label and ID but leaves expressName as it was; the empty
                // label then makes Sure refuse to continue.
                new ExpressDlg(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dr) {
                        if (dr == null) {
                            tvCarry.setText("");
                            expressID = -1;
                        } else {
                            tvCarry.setText("" + dr.getField("CLIENTNAME"));
                            // The cast needs ID to be a Long object.
                            expressID = (long) dr.getField("ID");
                            expressName = dr.getField("CLIENTNAME").toString();
                        }
                    }
                });
            }
        });

        //设置快递公司默认设置
        tvCarry.setText(expressName);

        etCarryCode = (EditText) v.findViewById(R.id.carry_code);
        etCarryCode.setText(getValue(dr,"EXPRESSNO","").toString());

        etAgentM = (EditText) v.findViewById(R.id.agentmoney);
        etAgentM.setHint("0.0");
        // The raw numeric value is tested, so a stored zero leaves the hint in place.
        if (((Number) getValue(dr,"AGENTMONEY",0.0)).doubleValue() != 0.0) {
            // Shows the value formatted with the money pattern rather than raw.
            etAgentM.setText("" + getFormatValue(dr, "AGENTMONEY", 0.0));
        }

        etCarryM = (EditText) v.findViewById(R.id.carrymoney);
        etCarryM.setHint("0.0");
        if (((Number) getValue(dr,"CARRYMONEY",0.0)).doubleValue() != 0.0) {
            etCarryM.setText("" + getFormatValue(dr, "CARRYMONEY", 0.0));
        }

        //取消按钮
        btDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
            }
        });

        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the label text is checked, not expressID.
                if (tvCarry.getText().toString().equals("")){
                    Toast.makeText(mContext, "物流公司不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    setData();
                    mDlg.dismiss();
                }
            }
        });

        //仅单据类型为6时显示付款方式
        if ((int)dr.getField("BILLTYPE")!=6){
            // The group is hidden for every BILLTYPE except 6. The (int) cast needs the field to
            // be a non-null Integer.
            mRadioGroup.setVisibility(View.GONE);
        }

        //判断是否只能查看
        if (!wbEdt){
            etCarryCode.setEnabled(false);
            etCarryM.setEnabled(false);
            etAgentM.setEnabled(false);
            tvCarry.setEnabled(false);

            // Each child is made unclickable one at a time; the group itself stays enabled.
            for (int i=0;i<mRadioGroup.getChildCount();i++){
                mRadioGroup.getChildAt(i).setClickable(false);
            }
            btRetun.setVisibility(View.GONE);
            btSure.setVisibility(View.GONE);
        }

        mDlg.setContentView(v);
        mDlg.show();
    }

    /**
     * Dialog的数据回传回
     */
    private void setData(){
        // The tracking number is sent untrimmed, while the tracking button trims it. Bad amount
        // text throws from getDouble before setCarry is called.
        String agent = etAgentM.getText().toString();
        String carry = etCarryM.getText().toString();

        ((BillItemActivity) mContext).setCarry(
                etCarryCode.getText().toString(),getDouble(agent),getDouble(carry),type,expressName,expressID);
    }

    /**
     * Empty text or a lone "." gives 0; other non-numeric text throws
     * NumberFormatException.
     */
    private double getDouble(String text){
        return (text.equals("") ||text.equals("."))?0.00: Double.valueOf(text);
    }

    /**
     * Returns the field formatted with PubVarDefine.psFormatMoney as a String, or the default when
     * the field is null.
     */
    private Object getFormatValue(DataRow dr,String fieldname,Object defVlaue){
        Object obj = dr.getField(fieldname);
        if (obj!=null){
            DecimalFormat decimalFormat = new DecimalFormat(PubVarDefine.psFormatMoney);
            obj = decimalFormat.format(obj);
            defVlaue =obj;
        }
        return defVlaue;
    }
}
