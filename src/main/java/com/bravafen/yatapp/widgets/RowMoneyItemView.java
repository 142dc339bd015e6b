/*
 * Builds one editable row of a money or bill form from a DataRow that describes the field:
 * PROPFIELD gives the field key, PROPNAME or PROPNAMEDEF the label, and flags such as ISDIVIDE2
 * and VALUEMODE shape how it behaves. The constructor inflates the row layout and at once calls
 * setLisetner. That call either makes the row read-only, wires a picker (dialog or activity) for a
 * known field, or, through selValue and setSelDate, wires generic pickers and free typing driven
 * by VALUEMODE and VALUENAME. Picked or typed values go to the owning screen through
 * ChangeDataRow.ChangeData, mostly when a picker returns or the text field loses focus.
 * setDataType, readOnly, setItemEnable and setText adjust the row later; since setLisetner runs
 * inside the constructor, its branches that depend on the data type only apply if it is called
 * again after setDataType.
 */
package com.bravafen.yatapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.dataDialog.ClientAddressDlg;
import com.bravafen.yatapp.dataDialog.CorpDlg;
import com.bravafen.yatapp.dataDialog.DateDlg;
import com.bravafen.yatapp.dataDialog.DeptItem;
import com.bravafen.yatapp.dataDialog.FundDlg;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelDataDialog;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.dataDialog.SubjectTypeDlg;
import com.bravafen.yatapp.dataDialog.TimeDlg;
import com.bravafen.yatapp.dataDialog.UserDialog;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.ui.item.MoneyItemActivity;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * A vertical LinearLayout that holds an optional divider line followed by the inflated row view;
 * setViewWidth sets the orientation and the full-width layout params.
 */
public class RowMoneyItemView extends LinearLayout {
    /**
     * Configuration row for this field, read for PROPFIELD, PROPNAME, PROPNAMEDEF, ISNOTNULL,
     * ISDIVIDE2, VALUEMODE, VALUENAME and VALUEFIELD.
     */
    private DataRow drClient;
    private Context wContext;
    /**
     * Null until setDataType is called; the Date, Double/Float and Integer/Long branches of
     * setLisetner compare against it.
     */
    private Class wcDataType;
    private EditText edtValue;
    /**
     * Upper-cased PROPFIELD, or an empty string when the field is absent, which matches no case in
     * setLisetner; it is also the key most edits are reported under.
     */
    private String wsFieldName;
    private TextView tvName;
    private View wView;
    /**
     * True only when ISNOTNULL holds the short value 1; an absent field counts as 0.
     */
    private boolean wbNotNull;
    /**
     * PROPNAMEDEF, used as the dialog name for CREDENCEWORD and for the PROJECTNAME, OTHERSUBJECT
     * and PAYTYPE group.
     */
    private String  defName;
    private String  name;      //单据项名称
    /**
     * Only read by the FUNDNAME case, where 2 makes the fund dialog receive 1 and any other value
     * makes it receive 0.
     */
    private int wiMoneyType;
    /**
     * Recorded by readOnly so that setItemEnable keeps a read-only row disabled whatever it is
     * asked.
     */
    private boolean wbReadOnly;
    /**
     * Callback through which every selection or edit is pushed as a field name and value pair;
     * some cases also push related keys such as FUNDID or DEPTID.
     */
    private ChangeDataRow wChangeDataRow;
    /**
     * Toggle from the row layout; setText checks it for the ISDIMISSION field.
     */
    private UISwitchButton switchButton;

    /**
     * The fields must be assigned before initViews, because initViews runs setLisetner, which
     * reads the field name, money type and change callback.
     */
    public RowMoneyItemView(Context context, DataRow drClient,ChangeDataRow wChangeDataRow,int iMoneyType){
        super(context);
        this.wiMoneyType = iMoneyType;
        this.wContext = context;
        this.drClient = drClient;
        this.wChangeDataRow = wChangeDataRow;
        // Upper-casing lets the switch in setLisetner match the upper-case case labels.
        wsFieldName = getValue(drClient, "PROPFIELD","").toString().toUpperCase();
        initViews();
    }



    /**
     * Returns the default only when the field is null; the default is evaluated by the caller
     * beforehand, so a default that reads another field is read even when this one is present.
     */
    private Object getValue(DataRow dr, String fieldName, Object defVlaue){
        Object o = dr.getField(fieldName);
        return o != null ? o : defVlaue;
    }

    private void initViews(){
        // Inflated without a parent, so its layout params are set explicitly below.
        wView = LayoutInflater.from(wContext).inflate(R.layout.rowitem_custom, null);

        setViewWidth();
        wView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvName = (TextView) wView.findViewById(R.id.name);
        edtValue   = (EditText) wView.findViewById(R.id.value);
        wImageView = (ImageView) wView.findViewById(R.id.select);
        // The label uses PROPNAME when present and falls back to PROPNAMEDEF.
        tvName.setText((String) getValue(drClient,"PROPNAME",drClient.getField("PROPNAMEDEF").toString()));
        defName = drClient.getField("PROPNAMEDEF").toString();
        // The default is cast to short so the unboxed comparison with 1 works when the field is
        // missing.
        wbNotNull = (short)getValue(drClient, "ISNOTNULL", (short)0) == 1;
        switchButton  = (UISwitchButton) wView.findViewById(R.id.switch_btn);

        // The default is the Integer 0, and the divider is added only when the stored value equals
        // the Integer 1; the row then borrows its divider drawable from the inflated layout.
        if (getValue(drClient,"ISDIVIDE2",0).equals(1)) {
            addView(new ViewLine(wContext, 2));
            setDividerDrawable(((LinearLayout) wView).getDividerDrawable());
            setShowDividers(SHOW_DIVIDER_MIDDLE);

        }

        // The divider, when present, comes first, so the row sits below it.
        addView(wView);
        // Runs while wcDataType is still null, so at this point a row with no named case and
        // VALUEMODE "0" always gets the plain text focus listener.
        setLisetner(true);

    }
     /**
      * Switches the field to masked text input, replacing any input type set by setDataType.
      */
     public void setPro(){
         edtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
     }
    private void setViewWidth(){
        LayoutParams lparam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(lparam);
    }

    /**
     * Changes only the keyboard type and focus mode; listeners already attached by setLisetner are
     * not rewired here.
     */
    public void setDataType(Class datatype){
        this.wcDataType = datatype;
        if(datatype == Double.class || datatype == Float.class){
            edtValue.setInputType(android.text.InputType.TYPE_CLASS_NUMBER|android.text.InputType.TYPE_NUMBER_FLAG_SIGNED|android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }else if(datatype == Integer.class || datatype == Long.class){
            edtValue.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        }else if(datatype == Date.class){
                // A date field does not take focus on touch, so a tap reaches the click listener
                // instead of opening the keyboard.
                edtValue.setFocusableInTouchMode(false);

        }

    }

    public String getFieldName(){
        return wsFieldName;
    }



    /**
     * Greys the field and disables it; the flag is kept so that setItemEnable does not re-enable
     * it later.
     */
    public void readOnly(boolean b){
        if(b){
            edtValue.setBackgroundResource(R.color.readonly);
        }else {
            edtValue.setBackgroundResource(R.color.White);
        }
        edtValue.setEnabled(!b);
        this.wbReadOnly = b;
    }

    public String getName(){
        return tvName.getText().toString();
    }


    /**
     * With false nothing is wired. With true, fixed read-only fields come first, then the simple
     * selection fields, then the named switch cases; cases that return skip the generic wiring
     * after the switch.
     */
    public void setLisetner(boolean canEdt){
        if(canEdt) {
            // These fields are only displayed, so no listener of any kind is attached to them.
            if (Arrays.asList("ENDMONEY", "INOUTMONEY","SOURCETAG","KEYSTR","RELBILLTYPE","RELBILL").contains(wsFieldName)) {
                readOnly(true);
            }else if (Arrays.asList("PROJECTNAME", "OTHERSUBJECT","PAYTYPE").contains(wsFieldName)) {
                setSelDate(1,defName);
            } else {
            View.OnClickListener onClickListener = null;
            switch (wsFieldName) {
            // The balance direction is read-only; the side button becomes an info icon that
            // explains the debit and credit sign convention.
            case "IOTYPE":
                readOnly(true);
                wImageView.setVisibility(View.VISIBLE);
                wImageView.setImageDrawable(ContextCompat.getDrawable(wContext,R.drawable.about));
                wImageView.setBackgroundResource(R.color.White);
                wImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowDialog.showMsgDlg(wContext,"指余额的方向，余额大于0为借，小于0方向为贷，等于0方向为平。");
                    }

                });
                return;
            // Picks a date and time, shows it in local form and stores a shifted copy.
            case "INOUTDATE":
                onClickListener  = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimeDlg wTimeDlg =  new TimeDlg(wContext, new TimeDlg.setTime() {
                            @Override
                            public void setTime(Date dt) {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                edtValue.setText(format.format(dt));
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(dt);
                                // Example: picking 09:30 shows 09:30 and stores 17:30 the same
                                // day, while 20:00 is stored as 04:00 the next day.
                                calendar.add(Calendar.HOUR, 8);  //存储的时间加8小时
                                wChangeDataRow.ChangeData("INOUTDATE",calendar.getTime());
                            }
                        });

                    }

                };
                break;
            // The side button asks the host for a new number, so the host context must be a
            // MoneyItemActivity; onClickListener stays null, so after the break the row gets the
            // VALUEMODE wiring.
            case "CREDENCENO":
                wImageView.setVisibility(View.VISIBLE);
                wImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MoneyItemActivity)wContext).newCredenceNo();
                    }
                });
                break;
            // Selection-dialog field: a null pick clears the value, and otherwise the DATA2 column
            // is both shown and stored.
            case "CREDENCEWORD":
                wGetData = new GetData() {
                    @Override
                    public void getDataRow(DataRow dataRow) {
                        if (dataRow == null) {
                            edtValue.setText( "");
                            wChangeDataRow.ChangeData(wsFieldName, null);
                        } else {
                            edtValue.setText(dataRow.getField("DATA2").toString());
                            wChangeDataRow.ChangeData(wsFieldName,dataRow.getField("DATA2"));
                        }
                    }

                };

                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new  SelDataDialog(wContext,defName, wGetData);
                    }
                };
                break;

            // Chooses a fund account and copies its currency, base rate, name and ID into the row.
            case "FUNDNAME":
                edtValue.setHint("选择资金账户");
                int iIsBank = 0;
                // Example: a money type of 2 passes 1 to the fund dialog, and a type of 1 passes
                // 0.
                iIsBank = (wiMoneyType == 2)?1:0;
                final int isBankFinal = iIsBank;
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FundDlg wFundDlg = new FundDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dragentRow) {
                                // Clearing the choice nulls all four related keys, so no currency
                                // or rate from an earlier account is left behind.
                                if (dragentRow == null) {
                                    edtValue.setText("");
                                    wChangeDataRow.ChangeData("CURRENCYNAME", null);
                                    wChangeDataRow.ChangeData("RATE_BASE", null);
                                    wChangeDataRow.ChangeData(wsFieldName, null);
                                    wChangeDataRow.ChangeData("FUNDID", null);
                                } else {
                                    edtValue.setText(getValue(dragentRow,"FUNDNAME","").toString());
                                    wChangeDataRow.ChangeData("CURRENCYNAME",dragentRow.getField("CURRENCYNAME"));
                                    wChangeDataRow.ChangeData("RATE_BASE", dragentRow.getField("RATE_BASE"));
                                    wChangeDataRow.ChangeData(wsFieldName,getValue(dragentRow,"FUNDNAME",""));
                                    wChangeDataRow.ChangeData("FUNDID",dragentRow.getField("ID"));
                                }
                            }
                        },isBankFinal);

                    }
                };
                break;
            // Summary and note allow free typing and also offer a picker of common phrases through
            // the side button.
            case "SUMMARY":
                setSelDate(2,"常用摘要");
                return;
            case "NOTE":
                setSelDate(2,"凭证备注");
                return;
            // This dialog is shown explicitly; clearing stores an empty name and ID 0 rather than
            // null.
            case "SUBJECTTYPENAME":
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SubjectTypeDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dragentRow) {
                                if (dragentRow == null) {
                                    edtValue.setText("");
                                    wChangeDataRow.ChangeData(wsFieldName,"");
                                    wChangeDataRow.ChangeData("SUBJECTTYPEID", 0);
                                } else {
                                    edtValue.setText(getValue(dragentRow,"SUBJECTTYPENAME","").toString());
                                    wChangeDataRow.ChangeData(wsFieldName, getValue(dragentRow,"SUBJECTTYPENAME",""));
                                    wChangeDataRow.ChangeData("SUBJECTTYPEID",dragentRow.getField("ID"));
                                }
                            }
                        }).show();
                    }
                };
                break;
            // The side button becomes a clear icon that removes both the name and the client ID.
            case "CLIENTNAME":
                wImageView.setVisibility(View.VISIBLE);
                wImageView.setImageDrawable(ContextCompat.getDrawable(wContext,R.drawable.error));
                wImageView.setBackgroundResource(R.color.White);
                wImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        edtValue.setText("");
                        wChangeDataRow.ChangeData("CLIENTNAME",null );
                        wChangeDataRow.ChangeData("CLIENTID", null);
                    }
                });
                edtValue.setHint("选择往来单位");
                // The client list opens as an activity, so the choice comes back to the host
                // activity under request code 35, not to this view.
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(wContext, SelClientActivity.class);
                        intent.putExtra("ctype", 4);
                        intent.putExtra("sel", true);
                        ((Activity) wContext).startActivityForResult(intent, 35);
                    }
                };
                break;
            // The user dialog callback has no null path, so this field can be changed but not
            // cleared here.
            case "BUSIUSERNAME":
                 edtValue.setHint("选择经手人");
                 onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new UserDialog(wContext, new SetValue() {
                            @Override
                            public void setValueText(CliType cliType) {
                                edtValue.setText(cliType.getName());
                                wChangeDataRow.ChangeData("BUSIUSERNAME", cliType.getName());
                                wChangeDataRow.ChangeData("BUSIUSERID", cliType.getID());
                            }

                        }, "选择经手人", true).show();
                    }
                };
                break;
            // Clearing stores DEPTID as the long 0 and an empty name; a pick stores the dialog
            // row's ID and DEPTNAME.
            case "DEPTNAME":
                edtValue.setHint("选择部门");
                wGetData = new GetData() {
                    @Override
                    public void getDataRow(DataRow dataRow) {
                        if (dataRow == null) {
                            edtValue.setText("");
                            wChangeDataRow.ChangeData("DEPTID", 0L);
                            wChangeDataRow.ChangeData("DEPTNAME", "");
                        } else {
                            edtValue.setText(dataRow.getField("DEPTNAME").toString());
                            wChangeDataRow.ChangeData("DEPTID", dataRow.getField("ID"));
                            wChangeDataRow.ChangeData("DEPTNAME", dataRow.getField("DEPTNAME"));
                        }

                    }
                };
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeptItem wDialog = new DeptItem(wContext, wGetData);
                        wDialog.show();
                    }
                };
                break;
        }

            // Fields with a picker show an arrow and open it on tap; no focus listener is
            // attached, so only picker results reach ChangeData.
            if (onClickListener != null) {
                    edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext,R.drawable.right), null);
                    edtValue.setOnClickListener(onClickListener);
            }else if (getValue(drClient,"VALUEMODE","0").toString().equals("0")) {
                // Only true when setDataType(Date.class) ran before this call.
                if (wcDataType == Date.class) {
                    edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext,R.drawable.right), null);
                    edtValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DateDlg(wContext, new SetText() {
                                @Override
                                public void setText(String str) {
                                    try {
                                        edtValue.setText(str);
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                        // The text is shown before parsing, so on a parse failure
                                        // the field shows the text but no value is stored.
                                        wChangeDataRow.ChangeData(wsFieldName, format.parse(str));
                                    } catch (java.text.ParseException e) {
                                        Toast.makeText(wContext, "日期格式不正确", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 1);
                        }
                    });
                } else {
                    View.OnFocusChangeListener onFocusChangeListener;
                    // An empty field is stored as 0.00 when focus leaves it.
                    if (wcDataType == Double.class || wcDataType == Float.class) {
                        onFocusChangeListener =  new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus) {
                                    if (edtValue.getText().toString().equals("")) {
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),0.00d);
                                    }else {
                                        // Text Double.valueOf cannot parse, for example a lone
                                        // "-" that the signed keyboard allows, is stored as 0.
                                        try {
                                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),Double.valueOf(edtValue.getText().toString()));
                                        } catch (NumberFormatException e) {
                                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),0.00d);
                                        }
                                    }
                                }
                            }
                        };
                    } else if (wcDataType == Integer.class || wcDataType == Long.class) {
                        onFocusChangeListener = new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Empty text stores 0 of the matching type. A number too large for
                                // the type, such as 3000000000 for an Integer field, throws, shows
                                // a toast and leaves the earlier value unchanged, while a Long
                                // field accepts it.
                                if (!hasFocus) try {
                                    if (wcDataType == Integer.class) {
                                        if (edtValue.getText().toString().equals("")) {
                                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), 0);
                                        } else {
                                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), Integer.valueOf(edtValue.getText().toString()));
                                        }
                                    } else {
                                        if (edtValue.getText().toString().equals("")) {
                                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), (long) 0);

                                        } else {
                                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), Long.valueOf(edtValue.getText().toString()));
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    Toast.makeText(wContext, "数字格式不正确", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                    }else {
                        // Any other type is stored as the raw text when focus leaves the field.
                        onFocusChangeListener  = new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus) {
                                    wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                                }
                            }
                        };
                    }
                    // Focus on touch is turned back on so typing works even where setDataType had
                    // turned it off.
                    edtValue.setFocusableInTouchMode(true);
                    edtValue.setOnFocusChangeListener(onFocusChangeListener);
                }

            } else  {
                // VALUEMODE other than "0" hands the row to the generic picker wiring.
                selValue();
            }
        }
        }
    }

    /**
     * Wires pickers from configuration: VALUEMODE "1" picks by VALUENAME kind, "2" uses the named
     * selection dialog, and any other value allows plain typing. In each case the column named by
     * VALUEFIELD is what gets copied.
     */
    private void selValue(){
        final String strValueMode = getValue(drClient,"VALUEMODE","0").toString();
        final String strValeName = getValue(drClient,"VALUENAME","").toString();
        final String strValeField = getValue(drClient,"VALUEFIELD","").toString();
        View.OnClickListener listener = null;
        // Each recognised kind builds a listener for the side button; an unrecognised kind leaves
        // it null.
        if (strValueMode.equals("1")) {
            if (strValeName.equals("deptitem")) {
                wGetData = new GetData() {
                    @Override
                    public void getDataRow(DataRow dataRow) {
                        if (dataRow == null ) {
                            edtValue.setText("");
                        } else {
                            // VALUEFIELD is upper-cased to match the column names of the returned
                            // row.
                            edtValue.setText(dataRow.getField(strValeField.toUpperCase()).toString());
                        }
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                };
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeptItem wDialog = new DeptItem(wContext, wGetData);
                        wDialog.show();
                    }
                };
            } else if (strValeName.equals("useritem")) {
                // Activity-based pickers pass the field name and value column as extras and use
                // requestCode_custom, so the host activity can route the result back to this
                // field.
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(wContext, ListUserQryActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("clientitem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(wContext, SelClientActivity.class);
                        // Client type 2 is used here, 3 for the express kind below, and 4 for the
                        // CLIENTNAME field.
                        intent.putExtra("ctype", 2);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("expressitem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(wContext, SelClientActivity.class);
                        intent.putExtra("ctype", 3);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("funditem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FundDlg wFundDlg = new FundDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dragentRow) {
                                // A null selection clears the text, so an empty string is stored.
                                if (dragentRow == null) {
                                    edtValue.setText("");
                                } else {
                                    edtValue.setText(dragentRow.getField(strValeField.toUpperCase()).toString());
                                }
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });
                    }
                };
            } else if (strValeName.equals("regionitem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(wContext, TreeTypeActivity.class);
                        // The tree picker is opened on the region data set.
                        intent.putExtra("dataname", "区域");
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("corpitem2")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CorpDlg wDialog =  new CorpDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dragentRow) {
                                edtValue.setText(dragentRow.getField(strValeField.toUpperCase()).toString());
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });

                    }
                };
            } else if (strValeName.equals("clientitem_address")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The host context must be a BillItemActivity; a client ID of 0 means no
                        // client is chosen yet, so the address picker is refused with a toast.
                        if (((BillItemActivity)wContext).getClientId() == 0){
                            Toast.makeText(wContext,"请先选择客户后，再选择收货地址。",Toast.LENGTH_SHORT).show();
                        } else{
                            ClientAddressDlg wAdressDlg = new ClientAddressDlg(wContext, new GetData() {
                                @Override
                                public void getDataRow(DataRow dragentRow) {
                                    edtValue.setText(dragentRow == null ? "" : dragentRow.getField(strValeField.toUpperCase()).toString());
                                    wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                }

                            });
                        }

                    }
                };
            }
            // With a picker, the side button opens it and typed text is still stored on focus
            // loss. With no listener, nothing is attached at all, so typed text in that row is
            // never pushed.
            if (listener != null) {
                wImageView.setVisibility(View.VISIBLE);
                wImageView.setOnClickListener(listener);
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                        }
                    }
                });
            }
        }else if (strValueMode.equals("2")){
            // A picked value is stored as the raw column object, whereas typed text below is
            // stored as a string.
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dragentRow) {
                    if (dragentRow == null) {
                        edtValue.setText( "");
                        wChangeDataRow.ChangeData(wsFieldName,"");
                    } else {
                        edtValue.setText( dragentRow.getField(strValeField.toUpperCase()).toString());
                        wChangeDataRow.ChangeData(wsFieldName,dragentRow.getField(strValeField.toUpperCase()));
                    }
                }
            };
            wImageView.setVisibility(View.VISIBLE);
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SelDataDialog(wContext,strValeName,wGetData);

                }
            });
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                    }
                }
            });
        } else {
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                    }
                }
            });

        }
    }


    /**
     * Shared wiring for DATA2 selection dialogs: type 1 opens the dialog by tapping the field and
     * stores only picked values, while type 2 adds a side button and also stores typed text on
     * focus loss. Any other type wires nothing.
     */
    private  void setSelDate(int iType,final String selName){
        if (iType == 1) {
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dragentRow) {
                    if (dragentRow == null) {
                        edtValue.setText("");
                        wChangeDataRow.ChangeData(wsFieldName, null);
                    } else {
                        edtValue.setText(dragentRow.getField("DATA2").toString());
                        wChangeDataRow.ChangeData(wsFieldName, dragentRow.getField("DATA2"));

                    }
                }

            };
            // Type 1 adds the arrow and a tap listener but no focus listener.
            edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext,R.drawable.right), null);
            edtValue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SelDataDialog(wContext,selName, wGetData);
                }
            });
        }else if (iType == 2){
            // Same callback as type 1; the difference is how the dialog is opened and that free
            // text is accepted.
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dragentRow) {
                    if (dragentRow == null) {
                        edtValue.setText("");
                        wChangeDataRow.ChangeData(wsFieldName, null);
                    } else {
                        edtValue.setText(dragentRow.getField("DATA2").toString());
                        wChangeDataRow.ChangeData(wsFieldName,dragentRow.getField("DATA2"));

                    }
                }

            };
            wImageView.setVisibility(View.VISIBLE);
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SelDataDialog(wContext,selName,wGetData);
                }
            });
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        wChangeDataRow.ChangeData(wsFieldName,edtValue.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Watchers are added, never replaced, so each call stacks another listener on the field.
     */
    public void addWatcher(TextWatcher textWatcher){
        edtValue.addTextChangedListener(textWatcher);
    }

    /**
     * The IOTYPE text stays disabled while its info button stays usable; a row marked by readOnly
     * stays fully disabled; any other row follows the argument.
     */
    public void setItemEnable(boolean benable){
        if (wsFieldName.equals("IOTYPE")){
            edtValue.setEnabled(false);
            wImageView.setEnabled(true);
        }else if (wbReadOnly) {
            edtValue.setEnabled(false);
            wImageView.setEnabled(false);
            switchButton.setEnabled(false);
        }else {
            edtValue.setEnabled(benable);
            wImageView.setEnabled(benable);
            switchButton.setEnabled(benable);
        }

    }

    /**
     * Side button of the row, used as an info, clear, new-number or picker button depending on the
     * field.
     */
    private ImageView wImageView;
    /**
     * Callback handed to the most recent selection dialog; each branch that wires a dialog
     * overwrites it, so a row keeps only one.
     */
    private GetData wGetData;
    /**
     * Shows a stored value; for ISDIMISSION it also checks the switch when the value is "1", and
     * for IOTYPE it turns the code into its label.
     */
    public void setText(String s) {
        if (wsFieldName.equals("ISDIMISSION")){
            switchButton.setChecked(s.equals("1") ? true : false);
        }else if (wsFieldName.equals("IOTYPE")){
            // Codes other than "0", "1" and "2" leave the type at -1 and the text unchanged; for
            // example "2" becomes the credit label and "1" the debit label.
            int iType = -1;
            switch (s){
                case "0":iType = 0;break;
                case "1":iType = 1;break;
                case "2":iType = 2;break;
            }
            switch (iType){
                case 0: s = "平";break;
                case 1: s = "借";break;
                case 2: s = "贷";break;
            }

        }
        edtValue.setText(s);
    }
}
