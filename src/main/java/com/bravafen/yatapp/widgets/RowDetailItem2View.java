/*
 * Builds one labelled form row for a record or bill editor from a metadata DataRow. That row names
 * the bound field (PROPFIELD), its label, whether it is required and how its value is chosen
 * (VALUEMODE, VALUENAME, VALUEFIELD). The constructor inflates the layout and shows either a text
 * box or an on/off switch depending on the field name. setDataType then picks the keyboard, and
 * setListener wires editing: it launches selector activities for result, opens picker dialogs, or
 * commits typed text when focus is lost. Each committed value goes back through the ChangeDataRow
 * callback, so setDataType must run before setListener for the numeric and date handling to apply.
 */
package com.bravafen.yatapp.widgets;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.dataDialog.ClientAddressDlg;
import com.bravafen.yatapp.dataDialog.CorpDlg;
import com.bravafen.yatapp.dataDialog.DeptItem;
import com.bravafen.yatapp.dataDialog.DeststoDialog;
import com.bravafen.yatapp.dataDialog.FundDlg;
import com.bravafen.yatapp.dataDialog.FundMoneyDlg;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelDataDialog;
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.dataDialog.TextDlg;
import com.bravafen.yatapp.tool.DataTools;
import com.bravafen.yatapp.ui.BarcodeActivity;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.bill.BillItemDetailActivity;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;
import com.bravafen.yatapp.utils.PubDbFunc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Vertical LinearLayout that wraps one inflated row, with an optional separator above it. Selector
 * clicks cast the context to Activity and call startActivityForResult, so the result arrives at
 * the hosting Activity, not at this view.
 */
public class RowDetailItem2View extends LinearLayout {
     /**
      * Required flag taken from ISNOTNULL; isNotNull combines it with an empty text box.
      */
     boolean wbNotNull=false;
     /**
      * Set by readOnly; while true, setItemEnable leaves the enabled state of every control
      * untouched.
      */
     boolean wbReadOnly=false;
     /**
      * Id of the currently chosen record, -1 until setKeyid or a pick sets it; passed to client
      * selectors as the clientId extra.
      */
     private long wiKeyId=-1;;
     private String wsFieldName;
     /**
      * Stays null until setDataType runs; setListener compares it with Double, Float, Integer,
      * Long and Date, so a null value falls through to plain text handling.
      */
     private Class wcDataType;
     private TextView tvName;
     private EditText edtValue;
     private ImageView wImageView;
     private UISwitchButton  switchButton;
     private DataRow drRow;
    /**
     * Single callback slot shared by the DESTSTONAME, DEPTNAME, setSelDate and selValue pickers;
     * whichever setup runs last overwrites it, and its dialogs read it when they open.
     */
    private GetData wGetData;
    private Context mContext;
    /**
     * Receives every committed edit as a field name and a value; setChangeDr can swap it after
     * construction.
     */
    ChangeDataRow mChangeDr;
    private View mView;
    /**
     * Bill kind. In CLIENTNAME, values 1,3,5,7 choose ctype 1 and one hint, and 2,4,6,8 choose
     * ctype 2; in INOUTTYPE its parity picks the dialog title.
     */
    private int wiBillType;
    /**
     * Reads the metadata with fallbacks, builds the layout and appends it. The PROPNAMEDEF
     * fallback is evaluated before getValue runs, so that field must be non-null even when
     * PROPNAME is present, or toString fails.
     */
    public RowDetailItem2View(final Context context, DataRow dr, ChangeDataRow changeDr, int billtype) {
        super(context);
        drRow = dr;
        mContext = context;
        mChangeDr=changeDr;
        wiBillType=billtype;
        // Upper-cased once here, so metadata written in any letter case matches the upper-case
        // names compared throughout this class.
        wsFieldName = getValue(dr,"PROPFIELD", "").toString().toUpperCase();

        // Zero width with weight 1 makes rows share space equally inside a horizontal parent, and
        // vertical orientation stacks the optional ViewLine above the inflated row.
        setViewWidth();
        // Inflated with a null root, so the XML root's layout params are not applied; the next
        // line sets full width and wrapped height explicitly.
        mView = (View) LayoutInflater.from(context).inflate(R.layout.rowitem_custom, null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tvName = (TextView) mView.findViewById(R.id.name);
        edtValue = (EditText)  mView.findViewById(R.id.value);
        wImageView =  (ImageView)  mView.findViewById(R.id.select);
        // When ISNOTNULL is present it must hold a Short for this cast to work; only the value 1
        // marks the field as required, and an absent field defaults to 0.
        wbNotNull=((short)getValue(dr,"ISNOTNULL",(short)0))==1;
        // The label comes from PROPNAME when it is non-null, otherwise from PROPNAMEDEF's text.
        tvName.setText((String)getValue(dr,"PROPNAME",dr.getField("PROPNAMEDEF").toString()));
        switchButton = (UISwitchButton) mView. findViewById(R.id.switch_btn);
        // ISLARGESS swaps the text box for the switch; unlike the flags below, its switch is not
        // reset here, and setText decides its state.
        if (wsFieldName.equals("ISLARGESS")){
            edtValue.setVisibility(View.GONE);
            mView. findViewById(R.id.switch_lay).setVisibility(View.VISIBLE);
        }
        // Flag fields show the switch in place of the text box and start unchecked until setText
        // receives "1".
        if (wsFieldName.equals("STATE")||wsFieldName.equals("ISDEFAULT")||wsFieldName.equals("ISSTOP")||wsFieldName.equals("ISMASTER") ){
            edtValue.setVisibility(View.GONE);
            mView. findViewById(R.id.switch_lay).setVisibility(View.VISIBLE);
            switchButton.setChecked(false);
        }
        else if (wsFieldName.equals("CURRENCYNAME")||wsFieldName.equals("BEGINDATE")||wsFieldName.equals("ISBANK")) {
            edtValue.setCompoundDrawablesWithIntrinsicBounds(null,null, ContextCompat.getDrawable(context,R.drawable.right), null);
        }

        // Phone fields get a dial icon, which setEdtEnable deliberately keeps enabled even when
        // the row is disabled.
        List tList = Arrays.asList("TELEPHONE", "HANDPHONE");
        if (tList.contains(wsFieldName)) {
            wImageView.setEnabled(true);
            wImageView.setVisibility(VISIBLE);
            wImageView.setBackgroundResource(R.color.White);
            wImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.phone));
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty number does nothing; otherwise a confirmation dialog must be
                    // accepted before dialing.
                    if (! edtValue.getText().toString().equals("")){
                    ShowDialog.showSelDlg(mContext, "确定呼叫电话吗？", new ShowDialog.DiaListener() {
                        @Override
                        public void diaSure() {
                            Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + edtValue.getText().toString()));
                            // ACTION_CALL needs the CALL_PHONE runtime permission; without it a
                            // message dialog is shown and no activity starts, because starting the
                            // call would raise a SecurityException.
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                ShowDialog.showMsgDlg(mContext, "您没有开启拨打电话权限");
                            }
                            else
                                mContext.startActivity(intent);
                        }
                    });
                    }
                }
            });
        }

        // equals compares boxed values, so only an Integer 1 in ISDIVIDE2 adds the separator and
        // borrows the inflated layout's divider drawable for this container.
        if(getValue(dr,"ISDIVIDE2",0).equals(1)){
            addView(new ViewLine(mContext,2));
            this.setDividerDrawable(((LinearLayout) mView).getDividerDrawable());
            this.setShowDividers(SHOW_DIVIDER_MIDDLE);
        }
        // Added after any ViewLine, so the row always sits below the separator.
        this.addView(mView);
    }

    public String getFieldName(){
        return wsFieldName;
    }
    public Class getDataType(){
        return wcDataType;
    }

    /**
     * Switches the text box to masked password-style text input.
     */
    public void setPro(){
        edtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Fixes the label at 100 by 91 dp, converted to pixels for the device density by
     * DataTools.dip2px.
     */
    public void setHeight2(){
        LayoutParams lparam = new LayoutParams(DataTools.dip2px(mContext, 100),DataTools.dip2px(mContext, 91));
        tvName.setLayoutParams(lparam);
    }

    /**
     * Returns the default only when the field is null; any non-null value, including an empty
     * string or 0, is returned unchanged. The default is computed by the caller before the call.
     */
    private Object getValue(DataRow dr,String FieldName,Object defVlaue){
        Object o=dr.getField(FieldName);
        if(o!=null)
            return o;
        else
            return defVlaue;
    }

    /**
     * Applies this container's own params and orientation before any child is added.
     */
    private void setViewWidth() {
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT, 1);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(lparam);
    }

    /**
     * Recolours the label with the button colour to draw attention to this row.
     */
    public void accent(){
        tvName.setTextColor(ContextCompat.getColor(mContext,R.color.color_button));
    }

    /**
     * True only when the field is required and its text is empty, so true means validation failed.
     * Switch fields still have text from setText ("0" or "1"), so they never count as empty once
     * set.
     */
    public boolean isNotNull(){
       return wbNotNull && TextUtils.isEmpty(edtValue.getText().toString());
    }


    /**
     * Returns the displayed text, which may be a mapped label or "****" instead of the stored
     * value.
     */
    public String getText(){
        return edtValue.getText().toString();
    }

    /**
     * A null value is ignored entirely, so the previous text and switch state stay. Otherwise the
     * value may be remapped or masked before it is shown.
     */
    public void setText(String value){
        List tList;
        if (value != null) {
                // Codes "0" to "3" are replaced with fixed display labels; any other code is shown
                // as given.
                if (wsFieldName.equals("INVOICETYPE")) {
                    switch (value) {
                        case "0":
                            value = "无";
                            break;
                        case "1":
                            value = "填开收据";
                            break;
                        case "2":
                            value = "普通发票";
                            break;
                        case "3":
                            value = "增值税专用发票";
                            break;
                    }
                } else if((wsFieldName.equals("COSTPRICE"))||(wsFieldName.equals("COSTMONEY"))){
                    if(!PubDbFunc.getOtherRightByUser(AppDataAccess.getInstance().fdtUserPriOther,51))
                        value = "****";
                }
                else {
                    // For the flag fields only "1" checks the switch; any other value, such as "0"
                    // or "true", unchecks it. The hidden text box still receives the raw value.
                    tList = Arrays.asList("STATE", "ISDEFAULT", "ISSTOP", "ISMASTER", "ISLARGESS");
                    if (tList.contains(wsFieldName)) {
                        if (value.equals("1"))
                            switchButton.setChecked(true);
                        else
                            switchButton.setChecked(false);
                    }
                }
                // Runs for every non-null value, so getText returns the mapped label, the mask or
                // the raw flag.
                edtValue.setText(value);
            }
        }


    /**
     * Stores the current record id that the client selectors pass on as the clientId extra.
     */
    public void setKeyid( long keyid){
        wiKeyId =keyid;
    }

    /**
     * Returns the label as displayed, after the PROPNAME/PROPNAMEDEF fallback.
     */
    public String getName(){
        return tvName.getText().toString();
    }

    /**
     * Double and Float allow signed decimals, while Integer and Long allow digits only. Date
     * becomes non-focusable by touch, so taps reach the click listener instead of opening the
     * keyboard. Any other type keeps the layout's input type.
     */
    public void setDataType(Class datatype){
        wcDataType =datatype;
        if(wcDataType==Double.class || wcDataType==Float.class)
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        else if(wcDataType==Integer.class || wcDataType==Long.class)
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        else if(wcDataType==Date.class)
            edtValue.setFocusableInTouchMode(false);
    }

    /**
     * Requires the text box tag to hold a Long; a null tag or another type fails while unboxing.
     */
    public long getItemId(){
        return (long) edtValue.getTag();
    }

    /**
     * Wires editing for this row. A field-specific case either returns early or leaves a click or
     * focus listener, which the priority chain at the end then applies. canEdt false only clears
     * the click listener.
     */
    public void setListener(boolean canEdt){
            // PAYMONEY is always disabled and skips all wiring, whether or not canEdt is true.
            if (wsFieldName.equals("PAYMONEY"))
                    { edtValue.setEnabled(false);
                        return;
                    }

        if (canEdt) {
            // VALUEMODE defaults to "0"; "7" forces plain text commit, and "1" or "2" route to
            // selValue when no other listener was chosen.
            String strValueMode = getValue(drRow, "VALUEMODE", "0").toString();
            // Filled by the switch below and the data-type checks, then applied in priority order:
            // mode 7, click, focus, modes 1 and 2, and finally plain text.
            OnClickListener onClickListener = null;
            OnFocusChangeListener onFocusChangeListener = null;

            switch (wsFieldName) {
                // Opens the client selector with request code 152. ctype is 3 when the named
                // boolean parameter is set and 0 otherwise, and the current wiKeyId is passed
                // along.
                case "CLIENTNAME2":
                    onClickListener=new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, SelClientActivity.class);
                            int iCtype = 0;
                            boolean bCarriage=PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam,"其他单位从物流快递信息中选取",false);
                            if (bCarriage){
                                iCtype = 3;
                            }
                            intent.putExtra("clientId", wiKeyId);
                            intent.putExtra("ctype", iCtype);
                                ((Activity) mContext).startActivityForResult(intent, 152);
                        }
                    };
                    break;

                // The hint depends on bill type; for example, bill type 4 gets the second hint and
                // ctype 2, while a type outside 1 to 8 keeps ctype 0.
                case "CLIENTNAME":
                             if (Arrays.asList(1,3,5,7).contains(wiBillType))
                                 edtValue.setHint("选择供应商");
                             else
                                 edtValue.setHint("选择客户");
                             onClickListener=new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                Intent  intent = new Intent(mContext, SelClientActivity.class);
                                int iCtype = 0;
                                if (Arrays.asList(1,3,5,7).contains(wiBillType))
                                    iCtype = 1;
                                else if (Arrays.asList(2,4,6,8).contains(wiBillType)) {
                                    iCtype = 2;
                                }
                                // Exact class match only, so a subclass host skips this. For
                                // BillItemActivity, the client id is re-read at click time and the
                                // sel flag is added.
                                if (mContext.getClass().equals(BillItemActivity.class)){
                                    wiKeyId=((BillItemActivity) mContext).getClientId();
                                    intent.putExtra("sel", true);
                                }
                                intent.putExtra("clientId", wiKeyId);
                                intent.putExtra("ctype", iCtype);
                                ((Activity)mContext).startActivityForResult(intent,20);
                            }
                        };

                break;

                // Opens the user list with request code 40; the fieldname extra tells the host
                // which row the result belongs to.
                case "BUSIUSERNAME":
                                onClickListener=new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, ListUserQryActivity.class);
                                    intent.putExtra("type",1);
                                    intent.putExtra("fieldname", wsFieldName);
                                    intent.putExtra("sel", true);
                                    ((Activity)mContext).startActivityForResult(intent,40);
                                }
                            };
                break;

                // Both barcode fields share requestCode_barcode, so the name extra is what tells
                // the host which field the scan fills. Break rather than return lets the text box
                // still get the type-based or plain text listener.
                case "BARCODE1":
                    wImageView.setImageResource(R.drawable.scan2);
                    wImageView.setVisibility(VISIBLE);
                    wImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(mContext, BarcodeActivity.class);
                            intent.putExtra("name","BARCODE1");
                            ((Activity)mContext).startActivityForResult(intent, PubVarDefine.requestCode_barcode);
                        }
                    });
                    break;
                case "BARCODE2":
                    wImageView.setImageResource(R.drawable.scan2);
                    wImageView.setVisibility(VISIBLE);
                    wImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(mContext, BarcodeActivity.class);
                            intent.putExtra("name","BARCODE2");
                            ((Activity)mContext).startActivityForResult(intent, PubVarDefine.requestCode_barcode);
                        }
                    });
                    break;

                // Returns early, so the spec and station fields skip the data-type and VALUEMODE
                // handling entirely.
                case "GOODSSPEC":
                    setSelDate(2, "商品规格");
                    return;
                case "GOODSSTATION":
                    setSelDate(2, "商品货位");
                    return;

                // The click casts the context to BillItemDetailActivity to get the unit list, so
                // this field only works inside that host. The chosen unit is shown and committed
                // under UNIT.
                case "UNIT":
                    edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.right), null);
                    edtValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new TextDlg(mContext, new SetText() {
                                @Override
                                public void setText(String value) {
                                    edtValue.setText(value);
                                    mChangeDr.ChangeData("UNIT",value);
                                }
                            },"选择单位",((BillItemDetailActivity)mContext).getUnit()).show();
                        }
                    });
                    return;

                // A null row clears the text and stores DESTSTOID as 0L. A row whose ISSTOP equals
                // Integer 1 is rejected with a message and nothing changes. Otherwise the name and
                // id are stored, and ID must be a Long for the wiKeyId cast.
                case "DESTSTONAME":
                         edtValue.setHint("选择仓库");
                         wGetData = new GetData() {
                              @Override
                              public void getDataRow(DataRow row) {
                                  if (row == null) {
                                     edtValue.setText("");
                                     mChangeDr.ChangeData("DESTSTOID",0L);
                                  }
                                  else if(getValue(row,"ISSTOP",0).equals(1)){
                                      ShowDialog.showMsgDlg(mContext,"该仓库已停用，请重新选择");
                                  }
                                  else {
                                      edtValue.setText(row.getField("STONAME").toString());
                                      wiKeyId=(long)row.getField("ID");
                                      mChangeDr.ChangeData("DESTSTOID",row.getField("ID"));
                                      mChangeDr.ChangeData("DESTSTONAME",row.getField("STONAME"));
                                  }
                              }
                          };
                          onClickListener=new OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  new DeststoDialog(mContext,wGetData,1);
                              }
                          };
                          break;

                // A null row clears the text and stores DEPTID 0L; otherwise the DEPTNAME column
                // is shown and the row's ID is stored as DEPTID.
                case "DEPTNAME":
                             edtValue.setHint("选择部门");
                             wGetData = new GetData() {
                                 @Override
                                 public void getDataRow(DataRow row) {
                                    if (row == null) {
                                        edtValue.setText("");
                                        mChangeDr.ChangeData("DEPTID",0L);
                                    }
                                    else {
                                        edtValue.setText(row.getField("DEPTNAME").toString());
                                            mChangeDr.ChangeData("DEPTID",row.getField("ID"));
                                    }
                                 }
                          };

                    onClickListener=new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeptItem Dialog = new DeptItem(mContext,wGetData);
                            Dialog.show();
                        }
                    };
                    break;

                // Opens the client selector with ctype 3 and request code 50; the host fills this
                // row from the result.
                case "EXPRESSNAME":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, SelClientActivity.class);
                            intent.putExtra("ctype", 3);
                            intent.putExtra("fieldname", wsFieldName);
                            ((Activity) mContext).startActivityForResult(intent, 50);
                        }
                    };
                    break;

                // Stores the chosen entry's position as a short and shows its name. For example,
                // picking the fourth entry stores (short)3, and setText("3") later renders the
                // fourth fixed label.
                case "INVOICETYPE":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SelValueDialog selValueDialog = new SelValueDialog(mContext, new SetValue() {
                                @Override
                                public void setValueText(CliType cliType) {
                                    mChangeDr.ChangeData(wsFieldName.toUpperCase(),(short)cliType.getPosition());
                                    edtValue.setText(cliType.getName());
                                }
                            }, R.array.invoicetype);
                            selValueDialog.show();
                        }
                    };
                    break;


                // Unlike DEPTNAME, the stored value is the DATA2 display text itself, and clearing
                // stores null.
                case "PAYTYPE":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new SelDataDialog(mContext, "结算方式", new GetData() {
                                @Override
                                public void getDataRow(DataRow dr) {
                                    if (dr == null) {
                                        edtValue.setText("");
                                        mChangeDr.ChangeData(wsFieldName.toUpperCase(),null);
                                    } else {
                                        edtValue.setText(dr.getField("DATA2").toString());
                                        mChangeDr.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                                    }
                                }
                            });
                        }
                    };
                    break;

                case "SENDTYPE":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new SelDataDialog(mContext, "发货方式", new GetData() {
                                @Override
                                public void getDataRow(DataRow dr) {
                                    if (dr == null) {
                                        edtValue.setText("");
                                        mChangeDr.ChangeData(wsFieldName.toUpperCase(),null);
                                    } else {
                                        edtValue.setText(dr.getField("DATA2").toString());
                                        mChangeDr.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                                    }
                                }
                            });
                        }
                    };
                    break;

                // The fund dialog returns text, which is both shown and stored under PAYACCOUNT.
                case "PAYACCOUNT":
                        onClickListener = new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new FundMoneyDlg(mContext, new SetText() {
                                    @Override
                                    public void setText(String value) {
                                        edtValue.setText(value);
                                        mChangeDr.ChangeData("PAYACCOUNT",value);
                                    }
                                });

                            }
                        };
                break;

                // Odd bill types take the first title and others the second. Java's remainder
                // keeps the sign, so -1 % 2 is -1 and a negative odd type gets the second title.
                case "INOUTTYPE":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String strName;
                            if (wiBillType % 2 == 1)
                                strName = "入库类型";
                            else
                                strName = "出库类型";
                            new SelDataDialog(mContext, strName, new GetData() {
                                @Override
                                public void getDataRow(DataRow dr) {
                                    if (dr == null) {
                                        edtValue.setText("");
                                        mChangeDr.ChangeData(wsFieldName.toUpperCase(),null);
                                    } else {
                                        edtValue.setText(dr.getField("DATA2").toString());
                                        mChangeDr.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                                    }
                                }
                            });
                        }
                    };
                    break;


                // Checked stores 1 and unchecked stores 0: a Short for ISLARGESS and an Integer
                // for the other flags. The early return keeps these rows from getting any text
                // listener.
                case "STATE":
                case "ISDEFAULT":
                case "ISSTOP":
                case "ISMASTER":
                case "ISLARGESS":
                    switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checkd) {
                            if(checkd)
                                mChangeDr.ChangeData(wsFieldName, wsFieldName.equals("ISLARGESS") ? (Object) (short) 1 : 1);
                            else
                                mChangeDr.ChangeData(wsFieldName, wsFieldName.equals("ISLARGESS") ? (Object) (short) 0 : 0);
                        }
                    });

                    return;
                // The text box stays typeable and commits on every focus change, gaining as well
                // as losing. The icon opens the address picker, which needs a non-zero client id
                // from the BillItemActivity host.
                case "ADDRESS":
                    edtValue.setFocusableInTouchMode(true);
                    wImageView.setVisibility(VISIBLE);
                    edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                                                          @Override
                                                          public void onFocusChange(View view, boolean b) {
                                                              mChangeDr.ChangeData("ADDRESS", edtValue.getText().toString());
                                                          }
                                                      }
                    );
                    wImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(((BillItemActivity)mContext).getClientId()==0){
                                Toast.makeText(mContext, "请先选择客户后，再选择收货地址。", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                new ClientAddressDlg(mContext, new GetData() {
                                            @Override
                                            public void getDataRow(DataRow dr) {
                                                // A chosen address writes six fields at once, so the
                                                // linked contact and phone rows update through
                                                // ChangeDataRow. A null row clears only ADDRESS.
                                                if (dr != null) {
                                                    mChangeDr.ChangeData("ADDRESSID",dr.getField("ID"));
                                                    mChangeDr.ChangeData("LINKMAN",dr.getField("LINKMAN"));
                                                    mChangeDr.ChangeData("HANDPHONE",dr.getField("HANDPHONE"));
                                                    mChangeDr.ChangeData("TELEPHONE",dr.getField("TELEPHONE"));
                                                    mChangeDr.ChangeData("ADDRESS",dr.getField("ADDRESS"));
                                                    mChangeDr.ChangeData("TAKENAME",dr.getField("TAKENAME"));
                                                    edtValue.setText(dr.getField("ADDRESS").toString());
                                                }
                                                else
                                                {
                                                    mChangeDr.ChangeData("ADDRESS",null);
                                                    edtValue.setText("");
                                                }

                                            }
                                        }
                                );
                            }
                        }
                    });
                    return;
                 default:
                    break;
            }

            // Empty text, a lone "-", a lone "." or "-." becomes null. Anything else is parsed as a
            // Double, and Double.valueOf throws on text it cannot parse.
            if ((wcDataType == Double.class)||(wcDataType == Float.class)) {
                onFocusChangeListener = new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                             if (edtValue.getText().toString().equals(""))
                                     mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                             else if (edtValue.getText().toString().equals("-"))
                                 mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                             else if (edtValue.getText().toString().equals("."))
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                             else if (edtValue.getText().toString().equals("-."))
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                             else
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), Double.valueOf(edtValue.getText().toString()));
                        }
                    }
                };
            } else if ((wcDataType == Integer.class)||(wcDataType == Long.class)) {
                // Text is parsed as a Double and then truncated toward zero, so "3.9" stores 3 and
                // "-3.9" stores -3, as an Integer or Long per wcDataType.
                onFocusChangeListener = new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            if (edtValue.getText().toString().equals(""))
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(),null);
                            else if (edtValue.getText().toString().equals("-"))
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(),null);
                            else if (edtValue.getText().toString().equals("."))
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(),null);
                            else
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(),wcDataType == Integer.class ? (Object) Double.valueOf(edtValue.getText().toString()).intValue() : (Object) Double.valueOf(edtValue.getText().toString()).longValue());
                        }
                    }
                };
            } else if (wcDataType == Date.class) {
                // The picker starts at today's date. Its month is zero-based, hence the +1: month
                // index 2 is written as 3. Parsing in GMT stores midnight UTC of the chosen day,
                // so the stored instant does not depend on the device zone.
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                edtValue.setText(year + "-" + (month + 1) + "-" + day);
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                                try {
                                    mChangeDr.ChangeData(wsFieldName.toUpperCase(), formatter.parse(edtValue.getText().toString()));
                                } catch (ParseException e) {
                                    Toast.makeText(mContext, "日期格式不正确", Toast.LENGTH_SHORT);
                                }
                            }
                        }, Calendar.getInstance().get(Calendar.YEAR),
                                Calendar.getInstance().get(Calendar.MONTH),
                                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        dialog.show();
                    }
                };
            }

            // Mode 7 overrides every listener chosen above, including pickers, and simply commits
            // the raw text whenever focus is lost.
            if (strValueMode.equals("7")) {
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            mChangeDr.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                        }
                    }
                });
            }
            else if (onClickListener != null) {
                edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.right), null);
                edtValue.setOnClickListener(onClickListener);
            }
            else if (onFocusChangeListener != null) {
                            edtValue.setFocusableInTouchMode(true);
                            edtValue.setOnFocusChangeListener(onFocusChangeListener);
            }
            else if (strValueMode.equals("1") || strValueMode.equals("2")) {
                selValue();
            }
            else {
                   edtValue.setFocusableInTouchMode(true);
                   edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                            }
                        }
                    });
           }
      }
      else
            edtValue.setOnClickListener(null);
    }


    /**
     * Changes only the background colour; actual disabling is prevented through wbReadOnly in
     * setItemEnable.
     */
    public void readOnly(boolean readonly){
        wbReadOnly=readonly;
        if(readonly)
            edtValue.setBackgroundResource(R.color.readonly);
        else
            edtValue.setBackgroundResource(R.color.White);
    }

    /**
     * Applies to the text box, icon and switch together, but only while the row is not read-only.
     */
    public void setItemEnable(boolean bEnable){
         if(!wbReadOnly) {
             edtValue.setEnabled(bEnable);
             wImageView.setEnabled(bEnable);
             switchButton.setEnabled(bEnable);
         }
    }

    /**
     * Type 1 makes the text box itself open the selector and commits DATA2 from the chosen row.
     * Type 2 puts the selector on the icon, keeps the text typeable and commits typed text on
     * focus loss. Both commit under the unmodified wsFieldName.
     */
    private void setSelDate(final int type, final String selName) {

        if (type==1) {
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    if (dr == null) {
                        edtValue.setText("");
                        mChangeDr.ChangeData(wsFieldName,null);
                    } else {
                        edtValue.setText(dr.getField("DATA2").toString());
                        mChangeDr.ChangeData(wsFieldName,dr.getField("DATA2"));
                    }
                }
            };
            edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.right), null);
            edtValue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SelDataDialog(mContext, selName, wGetData);
                }
            });
        }

            else if (type==2){
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    if (dr == null) {
                        edtValue.setText("");
                        mChangeDr.ChangeData(wsFieldName,null);
                    } else {
                        edtValue.setText(dr.getField("DATA2").toString());
                        mChangeDr.ChangeData(wsFieldName,dr.getField("DATA2"));
                    }
                }
            };

            wImageView.setVisibility(VISIBLE);
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SelDataDialog(mContext, selName, wGetData);
                }
            });
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        mChangeDr.ChangeData(wsFieldName,edtValue.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Metadata-driven selectors. VALUEMODE 1 picks a known selector by VALUENAME, and VALUEMODE 2
     * opens a generic dialog titled with VALUENAME. In both, VALUEFIELD names the result column to
     * show, and an unknown VALUENAME in mode 1 attaches nothing.
     */
    public void selValue(){
        String strValueMode = getValue(drRow, "VALUEMODE", "0").toString();
        String strValeName=getValue(drRow, "VALUENAME", "").toString();
        // Read in whatever case the metadata uses and upper-cased only when the result row is
        // read.
        String strValeField=getValue(drRow, "VALUEFIELD", "").toString();
        OnClickListener listener=null;

        if (strValueMode.equals("1")) {
            if (strValeName.equals("deptitem")){
                wGetData = new GetData() {
                    @Override
                    public void getDataRow(DataRow dr) {
                        if (dr == null)
                            edtValue.setText("");
                        else {
                            edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                        }
                        // Commits the displayed text after every pick, so clearing stores an empty
                        // string rather than null.
                        mChangeDr.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                    }
                };
                listener=new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeptItem Dialog = new DeptItem(mContext,wGetData);
                        Dialog.show();
                    }
                };
            }
            else if (strValeName.equals("useritem")){
                listener=new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ListUserQryActivity.class);
                        intent.putExtra("type",1);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity)mContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            }
            else if (strValeName.equals("clientitem")){
                listener=new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent  intent = new Intent(mContext, SelClientActivity.class);
                        intent.putExtra("ctype", 2);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity)mContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            }
            else if (strValeName.equals("expressitem")){
                listener=new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent  intent = new Intent(mContext, SelClientActivity.class);
                        intent.putExtra("ctype", 3);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity)mContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            }
            else if (strValeName.equals("funditem")){
                listener=new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new FundDlg(mContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                // A null row from the dialog stores an empty string.
                                edtValue.setText(dr == null ? "" : dr.getField(strValeField.toUpperCase()).toString());
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                            }
                        });
                    }
                };
            }

            else if (strValeName.equals("regionitem")){
                listener=new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent  intent = new Intent(mContext, TreeTypeActivity.class);
                        intent.putExtra("dataname","区域");
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity)mContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            }
            else if (strValeName.equals("corpitem2")){
                // The chosen row's VALUEFIELD column is shown and committed as text.
                listener=new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CorpDlg(mContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                            }
                        });
                    }
                };
            }
            else if (strValeName.equals("clientitem_address")){
                // Needs a BillItemActivity host with a non-zero client id; otherwise only a short
                // toast appears and no dialog opens.
                listener=new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(((BillItemActivity)mContext).getClientId()==0){
                            Toast.makeText(mContext, "请先选择客户后，再选择收货地址。", Toast.LENGTH_SHORT).show();

                        }
                        else {
                            new ClientAddressDlg(mContext, new GetData() {
                                        @Override
                                        public void getDataRow(DataRow dr) {
                                            if (dr == null)
                                                edtValue.setText("");
                                            else
                                                edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                                            mChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                        }
                                    }
                            );
                        }
                    }
                };
            }

            // The icon opens the selector while the text stays typeable; typed text is committed
            // on focus loss, so a later pick replaces it.
            if(listener!=null){
                wImageView.setVisibility(VISIBLE);
                wImageView.setOnClickListener(listener);
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            mChangeDr.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                        }
                    }
                });
            }

        }
        else if (strValueMode.equals("2")) {
            // Clearing stores an empty string, while a pick stores the raw column value under
            // wsFieldName, keeping its original type rather than text.
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    if (dr == null) {
                        edtValue.setText("");
                        mChangeDr.ChangeData(wsFieldName,"");
                    } else {
                        edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                        mChangeDr.ChangeData(wsFieldName,dr.getField(strValeField.toUpperCase()));
                    }
                }
            };

            wImageView.setVisibility(VISIBLE);
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SelDataDialog(mContext, strValeName, wGetData);
                }
            });
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        mChangeDr.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                    }
                }
            });
        }
    }
    /**
     * Attaches an extra watcher without removing existing ones, so repeated calls stack watchers.
     */
    public void addWatcher(TextWatcher textWatcher){
        edtValue.addTextChangedListener(textWatcher);
    }

    /**
     * The dial icons on phone fields and the EXPRESSNO icon keep their state, so they stay usable
     * while the text is disabled. PAYMONEY is forced off even when b is true.
     */
    public void setEdtEnable(boolean  b){
        edtValue.setEnabled(b);
        List tList=Arrays.asList("TELEPHONE","HANDPHONE", "EXPRESSNO");
        if (!tList.contains(wsFieldName))
            wImageView.setEnabled(b);
        if (wsFieldName.equals("PAYMONEY")) {
            edtValue.setEnabled(false);
        }

    }

    /**
     * Replaces the sink for later commits; listeners read the field when they fire, so ones
     * already attached use the new sink too.
     */
    public void setChangeDr(ChangeDataRow changeDr) {
        this.mChangeDr = changeDr;
    }
}
