/*
 * Builds one labelled, editable form row for a single record field whose properties come from a
 * metadata DataRow (PROPFIELD, PROPNAME, ISNOTNULL, VALUEMODE, VALUENAME, VALUEFIELD). The
 * constructor inflates the row and picks a text box, a switch or a phone icon from the upper-cased
 * field name. setDataType then fixes the input type. setListener reads that type, so it must be
 * called afterwards, and wires how edits are made: activity pickers started with
 * startActivityForResult, dialog pickers that answer through GetData or SetText callbacks, typed
 * parsers run on focus loss, or selValue for metadata-driven pickers. Edited values go to the
 * ChangeDataRow through ChangeData(fieldName, value); activity picks come back to the host
 * Activity instead.
 */
package com.bravafen.yatapp.widgets;

import android.Manifest;
import android.app.Activity;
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
import android.view.ViewGroup;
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
import java.util.TimeZone;

/**
 * Vertical LinearLayout wrapper that holds an optional divider line followed by the inflated row
 * view.
 */
public class RowItemView extends LinearLayout {

    private Context mContext;
    /**
     * Metadata row kept after construction because setListener and selValue read VALUEMODE,
     * VALUENAME and VALUEFIELD from it again.
     */
    private DataRow drRow;
    private View mView;
    private TextView tvName;
    private EditText edtValue;
    private UISwitchButton switchButton;

    private ImageView wImageView;
    private int wiBillType;

    /**
     * Upper-cased PROPFIELD, or "" when absent. It selects every field-specific branch and is also
     * the key passed to ChangeData.
     */
    private String wsFieldName;

    /**
     * Stays null until setDataType is called. In that case setListener matches none of the
     * typed-parser branches.
     */
    private  Class wcDataType;

    /**
     * True only when ISNOTNULL equals 1. It is read by isNotNull.
     */
    boolean wbNotNull = false;
    /**
     * Set by readOnly; while true, setItemEnable leaves every control unchanged.
     */
    boolean wbReadOnly= false;

    /**
     * Callback shared between a picker dialog and this row. Each branch that opens a dialog
     * reassigns it, so the most recent assignment is the one later dialogs receive.
     */
    private GetData wGetData;

    /**
     * -1 until setKeyid or a warehouse pick sets it. It is sent as the "clientId" extra to the
     * client pickers.
     */
    private long wiKeyId=-1;

    /**
     * Target of every edit. The listeners read this field when they fire, so a replacement made
     * through setChangeDr applies to later events.
     */
    ChangeDataRow mChangeDr;

    /**
     * Inflates the row and configures what can be decided from the metadata alone. No edit
     * listeners are attached here; that happens in setListener.
     */
    public RowItemView(Context context, DataRow dr, ChangeDataRow changeDr, int billtype) {

        super(context);

        drRow = dr;
        mContext = context;
        mChangeDr = changeDr;
        wiBillType = billtype;


        // The "" default means a row without PROPFIELD matches none of the field-name branches
        // below.
        wsFieldName = getValue(dr,"PROPFIELD", "").toString().toUpperCase();

        // Applies MATCH_PARENT width and WRAP_CONTENT height to the wrapper before its children
        // are added.
        setViewWidth();


        // The layout is inflated with a null root, so its root layout params are lost; the next
        // line sets them explicitly.
        mView = LayoutInflater.from(context).inflate(R.layout.rowitem_custom, null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvName = (TextView) mView.findViewById(R.id.name);
        edtValue = (EditText) mView.findViewById(R.id.value);
        wImageView=(ImageView) mView.findViewById(R.id.select);


        // The cast requires ISNOTNULL to be stored as a Short when it is present. The default is
        // also a Short, so a missing value gives false.
        wbNotNull = ((Short) getValue(dr, "ISNOTNULL", Short.valueOf((short) 0))) == 1 ;

        // The PROPNAMEDEF fallback is evaluated before getValue runs, so PROPNAMEDEF is read, and
        // has to be non-null, even when PROPNAME is set.
        tvName.setText((String) getValue(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()));

        switchButton = (UISwitchButton) mView.findViewById(R.id.switch_btn);

        // ISLARGESS swaps the text box for the switch without resetting it. Its checked state is
        // set later by setText.
        if (wsFieldName.equals("ISLARGESS")) {
            edtValue.setVisibility(View.GONE);
            mView.findViewById(R.id.switch_lay).setVisibility(View.VISIBLE);
        }

        // These flag fields also show the switch, but start unchecked so that setText can check
        // them when the value is "1".
        if (wsFieldName.equals("STATE") || wsFieldName.equals("ISDEFAULT")  || wsFieldName.equals("ISSTOP") || wsFieldName.equals("ISMASTER") ) {
            edtValue.setVisibility(View.GONE);
            mView.findViewById(R.id.switch_lay).setVisibility(View.VISIBLE);
            switchButton.setChecked(false);
        }

        // Only the arrow drawable is added here as a cue. Any click behaviour for these fields
        // comes from setListener.
        if (wsFieldName.equals("CURRENCYNAME") || wsFieldName.equals("BEGINDATE") || wsFieldName.equals("ISBANK") ){
            edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.right), null);
        }



        // Phone fields get a call icon whose handler reads the current text at click time.
        String[] array = new String[]{"TELEPHONE", "HANDPHONE"};

        if (Arrays.asList(array).contains(wsFieldName)) {
            wImageView.setEnabled(true);
            wImageView.setVisibility(View.VISIBLE);
            wImageView.setBackgroundResource(R.color.White);
            wImageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.phone));
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty number does nothing. A non-empty one first asks for confirmation
                    // before dialling.
                    if (!edtValue.getText().toString().equals("")) {

                        ShowDialog.showSelDlg(mContext, "确定呼叫电话吗？", new ShowDialog.DiaListener() {
                            @Override
                            public void diaSure() {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + edtValue.getText().toString()));
                                // Permission is checked only after the user confirms. When it is
                                // missing a message is shown; no permission request is made.
                                if (ActivityCompat.checkSelfPermission(mContext,
                                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ShowDialog.showMsgDlg(mContext, "您没有开启拨打电话权限");
                                } else {
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    }
                }
            });

        }

        // getValue returns the stored object unconverted and equals compares it with an Integer,
        // so only an Integer 1 adds the divider; a Short 1 would not.
        if (getValue(dr, "ISDIVIDE2", 0).equals(1)) {
            // The divider is added before mView, so it appears above the row.
            addView(new ViewLine(mContext, 2));
            // The cast requires the root of rowitem_custom to be a LinearLayout.
            setDividerDrawable(((LinearLayout)mView).getDividerDrawable());
            setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }

                // Added last, so it follows any divider.
                addView(mView);

    }

    /**
     * Returns the upper-cased PROPFIELD, which is the same key used for ChangeData.
     */
    public String getFieldName() {
        return wsFieldName;
    }

    public Class getDataType(){
        return wcDataType;
    }

    /**
     * Masks the entered text as a password, replacing any input type set earlier by setDataType.
     */
    public void setPro() {
        edtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Gives both the wrapper and the inner row the same fixed height of 91 dp, converted to pixels
     * for this context's density.
     */
    public void setHeight2() {
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DataTools.dip2px(mContext, 91));
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(lparam);
        mView.setLayoutParams(lparam);
    }

    /**
     * A null field falls back to the default, but a non-null value is returned with its stored
     * type, so callers that cast or compare with equals depend on that type.
     */
    private Object getValue(DataRow dr, String fieldName, Object defVlaue) {
        Object o = dr.getField(fieldName);
        return o != null ? o : defVlaue;
    }


    /**
     * Applies full width and wrap-content height to the wrapper and keeps children stacked
     * vertically.
     */
    private void setViewWidth() {

        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(lparam);
    }

    /**
     * Recolours only the label; the value box is unchanged.
     */
    public void accent() {
        tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_button));
    }

    /**
     * Returns true when the field is required and blank. For example, a required field containing
     * " " counts as filled, because only zero length counts as empty.
     */
    public boolean isNotNull() {
        return  wbNotNull && TextUtils.isEmpty(edtValue.getText().toString());
    }

    public String getText() {
        return edtValue.getText().toString();
    }

    /**
     * Converts a stored value for display and writes it to the text box. A null value leaves the
     * row unchanged.
     */
    public void setText(String value) {
        if (value != null) {
                // Codes "0" to "3" become their invoice labels; any other code is shown as given.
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
                        default:
                            break;
                    }
                } else if (wsFieldName.equals("COSTPRICE") || wsFieldName.equals("COSTMONEY"))  {
                    // Without the other-right 51 granted to the user, cost values are shown masked
                    // instead of as numbers.
                    if (!PubDbFunc.getOtherRightByUser( AppDataAccess.getInstance().fdtUserPriOther,51)) {
                        value = "****";
                    }
                } else if (Arrays.asList(new String[]{"STATE", "ISDEFAULT", "ISSTOP", "ISMASTER", "ISLARGESS" }).contains(wsFieldName)) {
                    if ( value.equals("1")) {
                        switchButton.setChecked(true);
                    } else {
                        switchButton.setChecked(false);
                    }
                }

            // Runs for every non-null value, so getText later returns the displayed label, such as
            // the invoice label, rather than the stored code.
            edtValue.setText(value);
        }
    }

    /**
     * Overwrites the id sent as "clientId" by the client pickers.
     */
    public void setKeyid(long keyid) {
        wiKeyId = keyid;
    }

    /**
     * Returns the label text, which is PROPNAME or the PROPNAMEDEF fallback.
     */
    public String getName() {
        return tvName.getText().toString();
    }

    /**
     * Numeric types change the keyboard. Date stops the box from taking focus on touch, so a tap
     * reaches the date-picker click listener that setListener installs. Any other type leaves the
     * input unchanged.
     */
    public void setDataType(Class datatype) {
        wcDataType = datatype;
        if (datatype == Double.class || datatype == Float.class) {
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if (datatype == Integer.class || datatype == Long.class) {
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (datatype == Date.class ) {
            edtValue.setFocusableInTouchMode(false);
        }
    }

    /**
     * The value box's tag has to be a Long; with a null tag the unboxing throws.
     */
    public long getItemId() {
        return (long)edtValue.getTag();
    }


    /**
     * Picks one way of editing this field and routes the result to mChangeDr. Field-name cases
     * either return with their own wiring or set a click listener. After that, the data type may
     * add a focus parser, and the final chain chooses a single listener by priority.
     */
    public void setListener(boolean canEdt) {


        // PAYMONEY is disabled and returns before canEdt is checked, so it is never editable here.
        if (wsFieldName.equals("PAYMONEY"))  {
            edtValue.setEnabled(false);
            return;
        }

        if (canEdt) {
            // Missing VALUEMODE counts as "0", which reaches the plain-text fallback unless a
            // listener was chosen above.
            String strValueMode = getValue(drRow, "VALUEMODE", "0").toString();
            OnClickListener onClickListener = null;
            OnFocusChangeListener onFocusChangeListener = null;

            switch (wsFieldName) {
                case "CLIENTNAME":
                    // Bill types 1, 3, 5 and 7 get the supplier hint; every other bill type gets
                    // the client hint.
                    if (Arrays.asList(1, 3, 5, 7).contains(wiBillType)){
                        edtValue.setHint("选择供应商");
                    } else {
                        edtValue.setHint("选择客户");
                    }
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(mContext,SelClientActivity.class);

                            // ctype is 1 for bill types 1, 3, 5 and 7, is 2 for 2, 4, 6 and 8, and
                            // is 0 otherwise. For example, bill type 9 sends 0.
                            int iCtype = 0;
                            if (Arrays.asList(1, 3, 5, 7).contains(wiBillType)){
                                iCtype = 1;
                            } else if (Arrays.asList(2, 4, 6, 8).contains(wiBillType)) {
                                iCtype = 2;
                            }

                            // The class is compared exactly, so a subclass of BillItemActivity
                            // does not refresh the key id from the activity.
                            if (mContext.getClass().equals(BillItemActivity.class)) {
                                setKeyid(((BillItemActivity)mContext).getClientId());
                                intent.putExtra("sel",true);
                            }

                            // Sends the current wiKeyId, which is -1 if nothing has set it yet.
                            intent.putExtra("clientId",wiKeyId);
                            intent.putExtra("ctype",iCtype);

                            ((Activity) mContext).startActivityForResult(intent,20);

                        }
                    };
                    break;
                case "CLIENTNAME2":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent=new Intent(mContext,SelClientActivity.class);

                            int iCtype = 0;
                            // When that parameter is on, ctype 3 is sent; otherwise 0.
                            if (PubDbFunc.getParamBooolean( AppDataAccess.getInstance().fdtParam, "其他单位从物流快递信息中选取", false)) {
                                iCtype = 3;
                            }

                            intent.putExtra("clientId",wiKeyId);
                            intent.putExtra("ctype",iCtype);
                            ((Activity) mContext).startActivityForResult(intent,152);

                        }
                    };
                    break;
                case "BUSIUSERNAME":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(mContext,  ListUserQryActivity.class);
                            intent.putExtra("type",1);
                            intent.putExtra("fieldname",wsFieldName);
                            intent.putExtra("sel",true);
                            ((Activity) mContext).startActivityForResult(intent,  40);
                        }
                    };
                    break;
                case "DESTSTONAME":
                    edtValue.setHint("选择仓库");
                    // A null pick clears the text and stores DESTSTOID 0. A pick whose ISSTOP
                    // equals Integer 1 is rejected with a message and leaves every value
                    // unchanged.
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow dr) {
                            if (dr == null) {
                                edtValue.setText("");
                                mChangeDr.ChangeData("DESTSTOID", Long.valueOf(0));
                            } else {

                                if(getValue(dr, "ISSTOP",0).equals(1)) {
                                    ShowDialog.showMsgDlg(mContext,"该仓库已停用，请重新选择");
                                } else {
                                    edtValue.setText(dr.getField("STONAME").toString());
                                    // The cast requires ID to be a Long. The same id is also kept
                                    // as wiKeyId.
                                    wiKeyId = (long) dr.getField("ID");
                                    mChangeDr.ChangeData("DESTSTOID", dr.getField("ID"));
                                    mChangeDr.ChangeData("DESTSTONAME", dr.getField("STONAME"));
                                }
                            }
                        }
                    };

                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeststoDialog diaDeststo = new DeststoDialog(mContext, wGetData, 1);
                        }
                    };
                    break;
                // UNIT attaches its own click listener and returns, so VALUEMODE and data type
                // never affect it. The context has to be a BillItemDetailActivity.
                case "UNIT":
                    edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.right), null);
                    edtValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final TextDlg textDlg = new TextDlg(mContext, new SetText() {
                                @Override
                                public void setText(String text) {
                                    edtValue.setText(text);
                                    mChangeDr.ChangeData("UNIT",text);
                                }
                            }, "选择单位", ((BillItemDetailActivity) mContext).getUnit());
                            textDlg.show();
                        }
                    });
                    return;
                // Stores the picked position as a short code and shows its label; setText maps the
                // code back when the row is refilled.
                case "INVOICETYPE":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SelValueDialog selValueDialog = new SelValueDialog(mContext, new SetValue() {
                                @Override
                                public void setValueText(CliType cType) {
                                    mChangeDr.ChangeData(wsFieldName.toUpperCase(),(short)cType.getPosition());
                                    edtValue.setText(cType.getName());
                                }
                            }, R.array.invoicetype);
                            selValueDialog.show();
                        }
                    };
                    break;
                case "EXPRESSNAME":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(mContext,SelClientActivity.class);
                            intent.putExtra("ctype",3);
                            intent.putExtra("fieldname",wsFieldName);
                            ((Activity)mContext).startActivityForResult(intent,50);
                        }
                    };
                    break;
                // Both goods fields use setSelDate type 2, so the value can be picked or typed.
                // They return, so none of the generic wiring below runs.
                case "GOODSSPEC":
                    setSelDate(2,"商品规格");
                    return;
                case "GOODSSTATION":
                    setSelDate(2,"商品货位");
                    return;
                // The icon starts the scanner with this field's name. The case breaks rather than
                // returns, so the text box still gets the generic wiring below; the scan result
                // goes back to the host activity.
                case "BARCODE1":
                    wImageView.setImageResource(R.drawable.scan2);
                    wImageView.setVisibility(View.VISIBLE);
                    wImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent( mContext, BarcodeActivity.class);
                            intent.putExtra("name",wsFieldName);
                            ((Activity) mContext).startActivityForResult(intent,PubVarDefine.requestCode_barcode);

                        }
                    });


                    break;
                case "BARCODE2":
                    wImageView.setImageResource(R.drawable.scan2);
                    wImageView.setVisibility(View.VISIBLE);
                    wImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent( mContext, BarcodeActivity.class);
                            intent.putExtra("name",wsFieldName);
                            ((Activity) mContext).startActivityForResult(intent,PubVarDefine.requestCode_barcode);

                        }
                    });


                    break;
                // Only DEPTID is written on a pick. The department name appears in the box but is
                // not passed to ChangeData. Clearing stores 0.
                case "DEPTNAME":
                    edtValue.setHint("选择部门");

                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow dr) {
                            if (dr == null) {
                                edtValue.setText("");
                                mChangeDr.ChangeData("DEPTID",Long.valueOf(0));
                            } else {
                                edtValue.setText(dr.getField("DEPTNAME").toString());
                                mChangeDr.ChangeData("DEPTID",dr.getField("ID"));
                            }

                        }
                    };


                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                             DeptItem Dialog = new DeptItem(mContext, wGetData);
                            Dialog.show();
                        }
                    };

                    break;
                // Each of these three choice lists stores the DATA2 text of the picked row under
                // the field name, or null when the pick is cleared.
                case "PAYTYPE":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SelDataDialog diaPayType=new  SelDataDialog( mContext, "结算方式", new GetData() {
                                @Override
                                public void getDataRow(DataRow dr) {
                                    if (dr == null) {
                                        edtValue.setText("");
                                        mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                                    } else {
                                        edtValue.setText(dr.getField("DATA2").toString());
                                        mChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                    }
                                }
                            });
                        }
                    };

                    break;
                case "SENDTYPE":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            SelDataDialog diaSendType=new SelDataDialog( mContext, "发货方式", new GetData() {
                                @Override
                                public void getDataRow(DataRow dr) {
                                    if (dr == null) {
                                        edtValue.setText("");
                                        mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                                    } else {
                                        edtValue.setText(dr.getField("DATA2").toString());
                                        mChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                    }
                                 }
                            });
                        }
                    };

                    break;
                // The returned text becomes both the displayed value and the PAYACCOUNT value.
                case "PAYACCOUNT":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FundMoneyDlg fundMoneyDlg = new FundMoneyDlg(mContext, new SetText() {
                                @Override
                                public void setText(String text) {
                                    edtValue.setText(text);
                                    mChangeDr.ChangeData("PAYACCOUNT", text);
                                }
                            });
                        }
                    };

                    break;
                case "INOUTTYPE":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String type;
                            // Odd bill types use the inbound list and even ones the outbound list;
                            // for example, 3 is inbound and 4 is outbound. A negative odd number
                            // gives -1 here and falls into the outbound list.
                            if (wiBillType % 2 == 1) {
                                type = "入库类型";
                            } else {
                                type = "出库类型";
                            }
                            SelDataDialog diaInoutType=new SelDataDialog(mContext, type, new GetData() {
                                @Override
                                public void getDataRow(DataRow dr) {
                                    if (dr == null) {
                                        edtValue.setText("");
                                        mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                                    } else {
                                        edtValue.setText(dr.getField("DATA2").toString());
                                        mChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                    }
                                }
                            });

                        }
                    };

                    break;
                // Writes 1 or 0 on every toggle, a short for ISLARGESS and an int for the other
                // flags. It returns so that no text handler overwrites the flag.
                case "STATE":
                case "ISDEFAULT":
                case "ISSTOP":
                case "ISMASTER":
                case "ISLARGESS":
                    switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                            if (isChecked) {
                                mChangeDr.ChangeData(wsFieldName,wsFieldName.equals("ISLARGESS") ? (Object)(short)1 : 1);
                            } else {
                                mChangeDr.ChangeData(wsFieldName,wsFieldName.equals("ISLARGESS") ? (Object)(short)0 : 0);
                            }
                        }
                    });
                    return;
                // The typed address is sent on every focus change, gained or lost. The icon
                // instead fills six related fields from a saved client address. It returns, so no
                // other wiring replaces these listeners.
                case "ADDRESS":

                    edtValue.setFocusableInTouchMode(true);
                    wImageView.setVisibility(View.VISIBLE);

                    edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            mChangeDr.ChangeData("ADDRESS",edtValue.getText().toString());
                        }
                    });

                    wImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The context has to be a BillItemActivity. A client id of 0 blocks
                            // the picker with a toast.
                            if (((BillItemActivity)mContext).getClientId() == 0) {
                                Toast.makeText(mContext,"请先选择客户后，再选择收货地址。",Toast.LENGTH_SHORT).show();
                            } else {
                                ClientAddressDlg clientAddressDlg = new ClientAddressDlg(mContext, new GetData() {
                                    @Override
                                    public void getDataRow(DataRow dr) {
                                        if ( dr != null)  {
                                            mChangeDr.ChangeData("ADDRESSID",dr.getField("ID"));
                                            mChangeDr.ChangeData("LINKMAN",dr.getField("LINKMAN"));
                                            mChangeDr.ChangeData("HANDPHONE",dr.getField("HANDPHONE"));
                                            mChangeDr.ChangeData("TELEPHONE",dr.getField("TELEPHONE"));
                                            mChangeDr.ChangeData("ADDRESS",dr.getField("ADDRESS"));
                                            mChangeDr.ChangeData("TAKENAME",dr.getField("TAKENAME"));

                                            edtValue.setText(dr.getField("ADDRESS").toString());
                                        } else {
                                            // Clearing resets only ADDRESS; the linked fields and
                                            // ADDRESSID keep their earlier values.
                                            mChangeDr.ChangeData("ADDRESS",null);
                                            edtValue.setText("");
                                        }
                                    }
                                });
                             }

                        }
                    });
                    return;

                // EXPRESSNO has no special handling and takes the typed or generic path below.
                case "EXPRESSNO":
                    break;
            }

           // The incomplete inputs "", "-", "." and "-." are stored as null because Double.valueOf
           // would throw on them. Other malformed text still throws.
           if (getDataType() == Double.class || getDataType() == Float.class) {
                onFocusChangeListener = new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            if (edtValue.getText().toString().equals("")) {
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                            } else if (edtValue.getText().toString().equals("-") || edtValue.getText().toString().equals("-.")) {
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                            } else if (edtValue.getText().toString().equals(".")) {
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                            } else {
                                // Stored as a Double even when the type is Float. For example,
                                // "1.5" becomes 1.5 and "-2" becomes -2.0.
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), Double.valueOf(edtValue.getText().toString()));
                            }
                        }
                    }
                };

           } else if (getDataType() == Integer.class || getDataType() == Long.class) {
                onFocusChangeListener = new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                      if (!hasFocus) {
                            if (edtValue.getText().toString().equals("")) {
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                            } else if (edtValue.getText().toString().equals("-")) {
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                            } else if (edtValue.getText().toString().equals(".")) {
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), null);
                            } else {
                                // Text is parsed as a double and then truncated toward zero, so
                                // "2.9" becomes 2 and "-2.9" becomes -2. The result is boxed as
                                // Integer or Long to match the data type.
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), getDataType() == Integer.class ? (Object) Double.valueOf(edtValue.getText().toString()).intValue() : (Object) Double.valueOf(edtValue.getText().toString()).longValue());
                            }
                        }
                    }
                };
           } else if (getDataType() == Date.class) {
                // Opens a date picker set to today. The chosen date is shown as year-month-day
                // without zero padding and is stored as a parsed Date.
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Calendar calendar = Calendar.getInstance();
                        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(mContext,new android.app.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based, hence the + 1. For example,
                                // monthOfYear 0 with day 5 shows "-1-5" after the year.
                                edtValue.setText(String.valueOf(year) + '-' + String.valueOf(monthOfYear + 1) + '-' + String.valueOf(dayOfMonth));

                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                // Parsing in GMT makes the stored Date midnight UTC of the chosen
                                // day, whatever the device time zone. The pattern also accepts the
                                // unpadded month and day written above.
                                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                                try {
                                    mChangeDr.ChangeData(wsFieldName.toUpperCase(),formatter.parse(edtValue.getText().toString()));
                                } catch (ParseException pe) {
                                   Toast.makeText(mContext,"日期格式不正确",Toast.LENGTH_SHORT);
                                }


                            }
                        }, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                        dialog.show();
                    }
                };

            }

            // Only one listener is attached, in this priority order. VALUEMODE "7" means free text
            // and beats everything. Next comes a field click listener, then a typed focus parser,
            // then the mode "1" or "2" pickers, then plain text. For example, a Double field with
            // VALUEMODE "7" is stored as a String.
            if (strValueMode.equals("7")) {
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            mChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                        }
                    }
                });
            } else if (onClickListener != null) {
                // Any click-driven field gets the arrow, and because focusability is not changed
                // here, the click listener works with whatever setDataType left.
                edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.right), null);
                edtValue.setOnClickListener(onClickListener);
            } else if (onFocusChangeListener != null) {
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(onFocusChangeListener);
            } else if (strValueMode.equals("1") || strValueMode.equals("2")) {
               // selValue wires the icon and the text itself. If it recognises no picker, the
               // field gets no listener at all.
               selValue();
           } else {
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            mChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                        }
                    }
                });
            }

        } else {
            // Only the click listener is removed. Focus listeners attached by an earlier call stay
            // in place.
            edtValue.setOnClickListener(null);
        }
    }

    /**
     * Changes only the background colour. It does not disable anything, but while set it blocks
     * setItemEnable.
     */
    public void readOnly(boolean readonly) {
        wbReadOnly = readonly;
        if (readonly) {
            edtValue.setBackgroundResource(R.color.readonly);
        } else {
            edtValue.setBackgroundResource(R.color.White);
        }
    }

    /**
     * Enables or disables the box, the icon and the switch together, unless the row is read-only.
     */
    public void setItemEnable(boolean bEnable){
        if (!wbReadOnly) {
            edtValue.setEnabled(bEnable);
            wImageView.setEnabled(bEnable);
            switchButton.setEnabled(bEnable);
        }
    }


    /**
     * Type 1 makes a tap on the box open the choice dialog. Type 2 puts the dialog behind the icon
     * and also lets the user type, committing the text on focus loss. Any other type wires
     * nothing. Values are stored under the already upper-cased field name.
     */
    private void setSelDate(int type, final String selName) {
        if (type == 1) {

            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    // Clearing the pick stores null and empties the box.
                    if (dr == null) {
                        edtValue.setText("");
                        mChangeDr.ChangeData(wsFieldName, null);
                    } else {
                        edtValue.setText(dr.getField("DATA2").toString());
                        mChangeDr.ChangeData(wsFieldName, dr.getField("DATA2"));
                    }
                }
            };

            edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.right), null);
            edtValue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelDataDialog diaSelSpec=new SelDataDialog(mContext, selName, wGetData);
                }
            });
        } else if (type == 2) {
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    if (dr == null) {
                        edtValue.setText("");
                        mChangeDr.ChangeData(wsFieldName, null);
                    } else {
                        edtValue.setText(dr.getField("DATA2").toString());
                        mChangeDr.ChangeData(wsFieldName, dr.getField("DATA2"));
                    }
                }
            };

            // The icon opens the dialog while the box stays typeable, so the last of a pick or a
            // typed entry followed by focus loss is what gets stored.
            wImageView.setVisibility(View.VISIBLE);
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelDataDialog diaSelSpec=new SelDataDialog(mContext, selName, wGetData);
                }
            });

            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        mChangeDr.ChangeData(wsFieldName, edtValue.getText().toString());
                    }
                }
            });
        }

    }


    /**
     * Wires pickers described by metadata. In mode "1", VALUENAME selects the picker. VALUEFIELD
     * names the column copied from the picked row, upper-cased before lookup; for example,
     * "deptname" reads DEPTNAME. In mode "2", a generic choice dialog titled by VALUENAME is used.
     */
    public  void selValue(){

        String strValueMode = getValue(drRow, "VALUEMODE", "0").toString();
        String strValeName = getValue(drRow, "VALUENAME", "").toString();
        final String strValeField = getValue(drRow, "VALUEFIELD", "").toString();

        OnClickListener listener = null;

        if (strValueMode.equals("1")) {

            if (strValeName.equals("deptitem")) {

                // Unlike the DEPTNAME case, this writes the displayed text under the row's own
                // field, and writes "" when the pick is cleared.
                wGetData = new GetData() {
                    @Override
                    public void getDataRow(DataRow dr) {
                        if (dr == null) {
                            edtValue.setText("");
                        } else {
                            edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                        }
                        mChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                };

                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeptItem Dialog = new DeptItem(mContext, wGetData);
                        Dialog.show();
                    }
                };
            } else if (strValeName.equals("useritem")) {
                // The activity-based pickers share requestCode_custom and pass fieldname and
                // valefield so that the host's result handler can tell which row and column to
                // fill.
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext,ListUserQryActivity.class);
                        intent.putExtra("type",1);
                        intent.putExtra("fieldname",wsFieldName);
                        intent.putExtra("valefield",strValeField);
                        ((Activity)mContext).startActivityForResult(intent,PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("clientitem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext,SelClientActivity.class);
                        // ctype 2 sends the client list here; the express picker below uses ctype
                        // 3.
                        intent.putExtra("ctype",2);
                        intent.putExtra("fieldname",wsFieldName);
                        intent.putExtra("valefield",strValeField);
                        ((Activity)mContext).startActivityForResult(intent,PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("expressitem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext,SelClientActivity.class);
                        intent.putExtra("ctype",3);
                        intent.putExtra("fieldname",wsFieldName);
                        intent.putExtra("valefield",strValeField);
                        ((Activity)mContext).startActivityForResult(intent,PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("funditem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The corp callback reads the picked row without a null check, unlike the
                        // dept, fund and address callbacks.
                        FundDlg fundDlg = new FundDlg(mContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                edtValue.setText(dr == null ? "" : dr.getField(strValeField.toUpperCase()).toString());
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });
                    }
                };
            } else if (strValeName.equals("regionitem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tree picker is opened for the region data set and routes its result
                        // through the same custom request code.
                        Intent intent=new Intent(mContext,TreeTypeActivity.class);
                        intent.putExtra("dataname","区域");
                        intent.putExtra("fieldname",wsFieldName);
                        intent.putExtra("valefield",strValeField);
                        ((Activity)mContext).startActivityForResult(intent,PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("corpitem2")) {

                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CorpDlg corpDlg = new CorpDlg(mContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                                mChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });
                    }
                };

            } else if (strValeName.equals("clientitem_address")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context has to be a BillItemActivity. A client id of 0 blocks the
                        // address picker with a toast.
                        if (((BillItemActivity)mContext).getClientId() == 0) {
                            Toast.makeText(mContext,"请先选择客户后，再选择收货地址。",Toast.LENGTH_SHORT).show();
                        } else {
                            ClientAddressDlg clientAddressDlg = new ClientAddressDlg(mContext, new GetData() {
                                @Override
                                public void getDataRow(DataRow dr) {
                                    edtValue.setText(dr == null ? "" : dr.getField(strValeField.toUpperCase()).toString());
                                    mChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                 }
                            });
                        }

                    }
                };
            }

            // If VALUENAME matched nothing, the listener is null and the row gets neither the icon
            // nor a focus listener.
            if (listener != null) {
                // The picker sits behind the icon, so the box stays typeable and typed text is
                // committed on focus loss.
                wImageView.setVisibility(View.VISIBLE);
                wImageView.setOnClickListener(listener);
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            mChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                        }
                    }
                });
            }
        } else if (strValueMode.equals("2")) {

            // A cleared pick stores "" rather than null. A pick stores the raw column value, while
            // a typed entry stores its text.
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    if (dr == null) {
                        edtValue.setText("");
                        mChangeDr.ChangeData(wsFieldName,"");
                    } else {
                        edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                        mChangeDr.ChangeData(wsFieldName, dr.getField(strValeField.toUpperCase()));
                    }
                }
            };

            // Mode "2" always shows the icon, so this path wires something even when VALUENAME is
            // empty.
            wImageView.setVisibility(View.VISIBLE);
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelDataDialog diaSelSpec=new SelDataDialog(mContext, strValeName, wGetData);
                }
            });

            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        mChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                }
            });

        }

    }


    /**
     * The watcher also fires when setText changes the box, including display conversions such as
     * masked costs.
     */
    public void addWatcher(TextWatcher textWatcher){
        edtValue.addTextChangedListener(textWatcher);
    }

    /**
     * Enables or disables the box and, except for the phone and EXPRESSNO fields, the icon, so
     * those icons keep their state. The switch is left as it is, and PAYMONEY stays disabled
     * whatever b is.
     */
    public void setEdtEnable(boolean b){
        edtValue.setEnabled(b);

        String[] array = new String[]{"TELEPHONE", "HANDPHONE","EXPRESSNO"};

        if (!Arrays.asList(array).contains(wsFieldName)) {
            wImageView.setEnabled(b);
        }

        if (wsFieldName.equals("PAYMONEY"))  {
            edtValue.setEnabled(false);
        }

    }

    /**
     * Replaces the edit target. Listeners installed earlier read the field when they fire, so they
     * pick up the new target.
     */
    public void setChangeDr(ChangeDataRow changeDr){
        mChangeDr = changeDr;
    }

}
