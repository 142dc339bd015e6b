/*
 * Builds one labelled input row of a goods-detail form from a DataRow that describes a single
 * property: its field name, its label and flags for required input, a divider line and how values
 * are picked. The constructor inflates the row and shows either a text box or an on/off switch.
 * setDataType, then setLisetner, wire the input according to the field name or the VALUEMODE
 * setting. Every edit path ends by handing the field name and the new value to the ChangeDataRow
 * callback. setText fills the display from a stored value. setDataType must run before
 * setLisetner, because setLisetner picks the numeric or date handling from the stored type at that
 * moment.
 */
package com.bravafen.yatapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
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
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.ui.BarcodeActivity;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.ui.item.GoodsItemActivity;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A vertical LinearLayout that holds the inflated row view, optionally preceded by a divider line.
 */
public class RowGoodsDetailItemView extends LinearLayout {

    private Context wContext;
    private View wView;
    private TextView tvName;
    private EditText edtValue;
    private ImageView wImageView;
    private UISwitchButton switchButton;

    private String name;
    private ChangeDataRow wChangeDataRow;
    private DataRow drClient;
    /**
     * Holds PROPFIELD in upper case. It selects every branch in setLisetner and setText and is the
     * key passed to ChangeData, except in the department path, which writes DEPTID and DEPTNAME.
     */
    private String wsFieldName;  //Field Name
    /**
     * Set only by setDataType and null until then. While null, setLisetner falls through to the
     * plain-string focus listener.
     */
    private Class wcDataType;    //data type
    private boolean wbNotNull;   //IS Not Null
    /**
     * Shared picker callback. setSelDate, the DEPTNAME case and selValue each overwrite it. Click
     * listeners read this field when clicked, not when created, so the last assignment is the one
     * used.
     */
    private GetData wGetData;

    /**
     * Used as the label when PROPNAME is null.
     */
    private String defName;


    /**
     * dataRow supplies PROPFIELD, PROPNAME, PROPNAMEDEF, ISNOTNULL, ISDIVIDE2, VALUEMODE,
     * VALUENAME and VALUEFIELD. changeDataRow receives every committed value.
     */
    public RowGoodsDetailItemView(Context context, DataRow dataRow, ChangeDataRow changeDataRow) {
        super(context);
        wContext = context;
        drClient = dataRow;
        wChangeDataRow = changeDataRow;

        // A null PROPFIELD becomes an empty name. It matches no named case, so the row gets the
        // generic handling in setLisetner.
        wsFieldName = getValue(dataRow, "PROPFIELD", "").toString().toUpperCase();
        // Inflated with no parent, so the layout params below must be set explicitly or the row
        // would not fill the width.
        wView = LayoutInflater.from(context).inflate(R.layout.rowitem_custom, null);

        // Configures this outer container, not wView, so a divider added next stacks above the
        // row.
        setViewWidth();
        wView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tvName = wView.findViewById(R.id.name);
        edtValue = wView.findViewById(R.id.value);
        wImageView = wView.findViewById(R.id.select);

        // PROPNAMEDEF is read directly and converted with toString, so unlike the fields read
        // through getValue it must not be null.
        defName = dataRow.getField("PROPNAMEDEF").toString();
        tvName.setText((String) getValue(dataRow, "PROPNAME", defName));

        // ISNOTNULL is cast to Short. A missing field yields the Short 0 default and so false;
        // only a stored 1 gives true.
        wbNotNull = ((Short) getValue(dataRow, "ISNOTNULL", Short.valueOf("0")) == 1);

        switchButton = wView.findViewById(R.id.switch_btn);
        switchButton.setChecked(false);

        // The same five switch field names appear again in setLisetner and setText, and all three
        // lists must stay in step. For these fields the text box is hidden and the switch layout
        // shown instead.
        List<String> lstSwitch = Arrays.asList("ISSTOP", "ISHIDEWEB", "ISBATCH", "ISAUTOBATCH", "ISWEIGHT");
        if (lstSwitch.contains(wsFieldName)) {
            edtValue.setVisibility(GONE);
            wView.findViewById(R.id.switch_lay).setVisibility(VISIBLE);
        }

        // The default is an Integer 0 and equals(1) compares with an Integer 1. So the divider
        // appears only when ISDIVIDE2 holds an Integer equal to 1; a Short or Long 1 does not
        // match.
        if (getValue(drClient, "ISDIVIDE2", 0).equals(1)) {
            // Added before wView, so the line sits above the row.
            addView(new ViewLine(wContext, 2));
            setDividerDrawable(((LinearLayout) wView).getDividerDrawable());
            setShowDividers(SHOW_DIVIDER_MIDDLE);
        }

        addView(wView);
    }


    /**
     * Returns the field value, or defVlaue when the field is null. Callers pick a default whose
     * type matches how they use the result, such as a String for toString or a Short for the cast.
     */
    private Object getValue(DataRow dr, String fieldName, Object defVlaue) {

        Object o = dr.getField(fieldName);
        if (o != null) {
            return o;
        } else {
            return defVlaue;
        }
    }

    /**
     * Lets the outer layout span the parent's width and stack its children vertically.
     */
    private void setViewWidth() {
        LayoutParams lparam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        this.setOrientation(VERTICAL);
        this.setLayoutParams(lparam);
    }


    /**
     * Double and Float allow decimal digits, while Integer and Long allow whole digits only. For
     * Date, the text box stops taking touch focus, so a tap reaches the click listener that opens
     * the date dialog. Any other type leaves the input type as it is but is still stored for
     * setLisetner.
     */
    public void setDataType(Class valuetype) {
        wcDataType = valuetype;
        if (valuetype == Double.class || valuetype == Float.class) {
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (valuetype == Integer.class || valuetype == Long.class) {
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (valuetype == Date.class) {
            edtValue.setFocusableInTouchMode(false);
        }
    }

    public String getFieldName() {
        return wsFieldName;
    }

    /**
     * Returns the displayed label, which is PROPNAME or else PROPNAMEDEF.
     */
    public String getName() {
        return tvName.getText().toString();
    }

    /**
     * With type 1 the whole text box acts as a button opening SelDataDialog, and the value can
     * only come from the picked row's DATA2. With type 2 a separate image button opens the dialog,
     * while the box stays typeable and commits its text on focus loss. selName is passed as the
     * dialog's data name. Any other type attaches nothing.
     */
    private void setSelDate(int type, final String selName) {

        if (type == 1) {
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    // A null row clears both the shown text and the stored value.
                    if (dr == null) {
                        edtValue.setText("");
                        wChangeDataRow.ChangeData(wsFieldName, null);
                    } else {
                        // DATA2 is shown as text but stored as the raw field object.
                        edtValue.setText(dr.getField("DATA2").toString());
                        wChangeDataRow.ChangeData(wsFieldName, dr.getField("DATA2"));
                    }
                }
            };

            edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext, R.drawable.right), null);
            edtValue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads wGetData at click time, so it uses whichever callback was assigned
                    // last.
                    new SelDataDialog(wContext, selName, wGetData);
                }
            });
        } else if (type == 2) {
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    if (dr == null) {
                        edtValue.setText("");
                        wChangeDataRow.ChangeData(wsFieldName, null);
                    } else {
                        edtValue.setText(dr.getField("DATA2").toString());
                        wChangeDataRow.ChangeData(wsFieldName, dr.getField("DATA2"));
                    }
                }
            };

            wImageView.setVisibility(View.VISIBLE);
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SelDataDialog(wContext, selName, wGetData);
                }
            });
            // Lets the user type a value as well as pick one. Typed text is stored as a String
            // when focus leaves, replacing any picked value.
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if ((!hasFocus)) {
                        wChangeDataRow.ChangeData(wsFieldName, edtValue.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * @param enable The edit is enable if TRUE
     */
    public void setLisetner(final boolean enable) {
        // When disabled, no listener is attached, so the row shows only what setText put there and
        // never calls ChangeData. Dispatch order: unit fields, then switch fields, then named
        // cases, then VALUEMODE, then the data type.
        if (!enable)    // not enabled then return
            return;

        // Unit fields get picker type 1, so they can be set only by choosing from the dialog.
        if (Arrays.asList("UNIT", "UNIT2", "DEFINUNIT", "DEFOUTUNIT", "DEFPOSUNIT", "DEFSTOUNIT",
                "DEFHELPUNIT", "DEFSTOHELPUNIT").contains(wsFieldName)) {
            setSelDate(1, "商品单位");

        } else if (Arrays.asList("ISSTOP", "ISHIDEWEB", "ISBATCH", "ISAUTOBATCH", "ISWEIGHT").contains(wsFieldName)) {
            // Stores Short 1 or 0, matching setText, which treats the string "1" as on.
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    wChangeDataRow.ChangeData(wsFieldName, isChecked ? (short) 1 : (short) 0);
                }
            });
        } else {

            // Price and ratio fields are forced to Float. They get decimal input and the
            // Double/Float focus listener below, whatever type was set earlier.
            if (Arrays.asList("RATIO", "PRICEPRE1", "PRICEPRE2", "PRICEPRE3", "PRICEPRE4",
                    "PRICEHIGH", "PRICEWHOLE", "PRICERETAIL", "PRICELOW").contains(wsFieldName)) {
                setDataType(Float.class);
            }

            // Stays null for cases that attach no click handler, leaving the choice to the
            // VALUEMODE and data-type checks after the switch.
            OnClickListener listener = null;
            switch (wsFieldName) {
                case "BARCODE1":
                    // Scanning goes through startActivityForResult on the hosting activity, tagged
                    // with the field name. The row itself does not receive the scan result here,
                    // and wContext must be an Activity.
                    wImageView.setImageResource(R.drawable.scan2);
                    wImageView.setVisibility(View.VISIBLE);
                    wImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(wContext, BarcodeActivity.class);
                            intent.putExtra("name", "BARCODE1");
                            ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_barcode);
                        }
                    });
                    break;

                // Same as BARCODE1 except for the name extra, which lets the host tell the two
                // barcode fields apart.
                case "BARCODE2":
                    wImageView.setImageResource(R.drawable.scan2);
                    wImageView.setVisibility(View.VISIBLE);
                    wImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(wContext, BarcodeActivity.class);
                            intent.putExtra("name", "BARCODE2");
                            ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_barcode);
                        }
                    });
                    break;
                // Returns early and skips the generic wiring. On focus loss the text is stored and
                // also passed to the host's setGoodsPym, so wContext must be a GoodsItemActivity
                // or the cast fails then.
                case "GOODSNAME":
                    edtValue.setFocusableInTouchMode(true);
                    edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if ((!hasFocus)) {
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                ((GoodsItemActivity) wContext).setGoodsPym(edtValue.getText().toString());
                            }
                        }
                    });
                    return;
                // Spec and station get picker type 2, so the value can be picked or typed. The
                // early return keeps VALUEMODE from adding a second handler.
                case "GOODSSPEC":
                    setSelDate(2, "商品规格");
                    return;
                case "GOODSSTATION":
                    setSelDate(2, "商品货位");
                    return;
                case "GOODSKIND":
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The list resource depends on whether "108" is in
                            // PubVarDefine.arrExtraList, and is chosen anew on each click.
                            int iPicker;
                            if (PubVarDefine.arrExtraList.contains("108")) {
                                iPicker = R.array.goodskind;
                            } else {
                                iPicker = R.array.goodskind2;
                            }

                            SelValueDialog dialog = new SelValueDialog(wContext, new SetValue() {
                                @Override
                                public void setValueText(CliType obj) {
                                    edtValue.setText(obj.getName());
                                    // Maps the four picked labels to Short codes 1 to 4. For
                                    // example, picking the third label stores (short) 3. Any other
                                    // name updates the display but calls no ChangeData. setText
                                    // holds the reverse mapping.
                                    switch (obj.getName()) {
                                        case "商品":
                                            wChangeDataRow.ChangeData(wsFieldName, (short) 1);
                                            break;
                                        case "原材料":
                                            wChangeDataRow.ChangeData(wsFieldName, (short) 2);
                                            break;
                                        case "包材料":
                                            wChangeDataRow.ChangeData(wsFieldName, (short) 3);
                                            break;
                                        case "服务及费用":
                                            wChangeDataRow.ChangeData(wsFieldName, (short) 4);
                                            break;

                                    }

                                }
                            }, iPicker);
                            dialog.show();
                        }
                    };
                    break;
                case "DEPTNAME":
                    // Sets placeholder text for the empty box.
                    edtValue.setHint("选择部门");
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow dr) {
                            // A null pick resets DEPTID to 0L and DEPTNAME to "". A real pick
                            // shows the row's DEPTNAME and stores its ID under DEPTID.
                            if (dr == null) {
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("DEPTID", 0L);
                                wChangeDataRow.ChangeData("DEPTNAME", "");
                            } else {
                                edtValue.setText(dr.getField("DEPTNAME").toString());
                                wChangeDataRow.ChangeData("DEPTID", dr.getField("ID"));
                            }
                        }
                    };

                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeptItem Dialog = new DeptItem(wContext, wGetData);
                            Dialog.show();
                        }
                    };
                    break;

                case "GOODSTYPENAME":
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the literal request code 35, so the host activity's result
                            // handling must use the same number.
                            Intent intent = new Intent(wContext, TreeTypeActivity.class);
                            intent.putExtra("dataname", "商品类别");
                            ((Activity) wContext).startActivityForResult(intent, 35);
                        }
                    };
                    break;
            }

            // Precedence: a named click listener wins, then a non-"0" VALUEMODE, then the data
            // type. A field with a listener never looks at VALUEMODE.
            if (listener != null) {
                // The right-hand arrow marks the box as a picker rather than a typing field.
                edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext, R.drawable.right), null);
                edtValue.setOnClickListener(listener);
            } else if (!getValue(drClient, "VALUEMODE", "0").toString().equals("0")) {
                selValue();

            } else {

                // Expects setDataType(Date.class) to have run, making the box non-touch-focusable
                // so this click listener fires on the first tap.
                if (wcDataType == Date.class) {
                    edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext, R.drawable.right), null);
                    edtValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DateDlg(wContext, new SetText() {
                                @Override
                                public void setText(String text) {
                                    try {
                                        edtValue.setText(text);
                                        // The dialog's text is shown as returned, then parsed as
                                        // yyyy-MM-dd. The stored value is a Date, not the string.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        wChangeDataRow.ChangeData(wsFieldName, sdf.parse(text));
                                    } catch (ParseException e) {
                                        Toast.makeText(wContext, "日期格式不正确", Toast.LENGTH_SHORT);
                                    }
                                }
                            }, 1);
                        }
                    });
                } else {
                    OnFocusChangeListener onFocusChangeListener = null;
                    // Empty or unparsable text stores 0.0. For example, "12.5" stores 12.5, while
                    // "" and "abc" both store 0.0.
                    if (wcDataType == Double.class || wcDataType == Float.class) {
                        onFocusChangeListener = new OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if ((!hasFocus)) {
                                    if (edtValue.getText().toString().equals("")) {
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), 0.0);
                                    } else {
                                        try {
                                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), Double.valueOf(edtValue.getText().toString()));
                                        } catch (NumberFormatException e) {
                                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), 0.0);
                                        }
                                    }
                                }
                            }
                        };
                    } else if (wcDataType == Integer.class || wcDataType == Long.class) {
                        // Empty text stores 0 or 0L. Otherwise the text is parsed as a Double and
                        // truncated toward zero, so "3.9" stores 3 and "-2.7" stores -2, as an
                        // Integer or a Long according to wcDataType.
                        onFocusChangeListener = new OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if ((!hasFocus)) {
                                    if (edtValue.getText().toString().equals("")) {
                                        // Integer and Long fields get an Integer or a Long, 0 for
                                        // empty input.
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), wcDataType == Integer.class ? (Object) 0 : (Object) 0L);
                                    } else
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), wcDataType == Integer.class ? (Object) Double.valueOf(edtValue.getText().toString()).intValue() : (Object) Double.valueOf(edtValue.getText().toString()).longValue());
                                }
                            }
                        };
                    } else {
                        // Any other type, including a null wcDataType, stores the raw text as a
                        // String.
                        onFocusChangeListener = new OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if ((!hasFocus)) {
                                    wChangeDataRow.ChangeData(wsFieldName, edtValue.getText().toString());
                                }
                            }
                        };
                    }

                    // Values are committed only when focus leaves the box. Text typed into a box
                    // that never loses focus is not passed on.
                    edtValue.setFocusableInTouchMode(true);
                    edtValue.setOnFocusChangeListener(onFocusChangeListener);
                }
            }
        }
    }

    /**
     * VALUEMODE "1" chooses a picker by VALUENAME, and "2" opens SelDataDialog named by VALUENAME.
     * Other non-zero modes give a plain text box. VALUEFIELD, in upper case, names the column read
     * from the picked row.
     */
    private void selValue() {
        String strValueMode = getValue(drClient, "VALUEMODE", "0").toString();
        final String strValeName = getValue(drClient, "VALUENAME", "").toString();
        final String strValeField = getValue(drClient, "VALUEFIELD", "").toString();

        OnClickListener listener = null;
        if (strValueMode.equals("1")) {
            if (strValeName.equals("deptitem")) {
                wGetData = new GetData() {
                    @Override
                    public void getDataRow(DataRow dr) {
                        if (dr == null) {
                            edtValue.setText("");
                        } else {
                            // VALUEFIELD is upper-cased so it matches the column names of the
                            // picked row.
                            edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                        }
                        // Stores the shown text, so a cleared pick stores an empty string rather
                        // than null.
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                };

                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeptItem depItem = new DeptItem(wContext, wGetData);
                        depItem.show();
                    }
                };
            } else if (strValeName.equals("useritem")) {
                // The activity pickers return through startActivityForResult with
                // requestCode_custom. The fieldname and valefield extras let the host route the
                // result to this field.
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(wContext, ListUserQryActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("clientitem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(wContext, SelClientActivity.class);
                        // ctype 2 is passed to the client picker. The expressitem and regionitem
                        // pickers below differ only in the ctype 3 extra.
                        intent.putExtra("ctype", 2);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("expressitem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(wContext, TreeTypeActivity.class);
                        intent.putExtra("ctype", 3);
                        intent.putExtra("dataname", "区域");
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("funditem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new FundDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                // A null row (the pick cleared) stores an empty string.
                                edtValue.setText(dr == null ? "" : dr.getField(strValeField.toUpperCase()).toString());
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });
                    }
                };
            } else if (strValeName.equals("regionitem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(wContext, TreeTypeActivity.class);
                        intent.putExtra("dataname", "区域");
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("corpitem2")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CorpDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                // The picked row is read without a null check, so this path
                                // expects CorpDlg always to deliver a row.
                                edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });
                    }
                };
            } else if (strValeName.equals("clientitem_address")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing an address needs a host BillItemActivity that already has a
                        // non-zero client id. Otherwise only a message is shown and no dialog
                        // opens.
                        if (((BillItemActivity) wContext).getClientId() == 0) {
                            Toast.makeText(wContext, "请先选择客户后，再选择收货地址。", Toast.LENGTH_SHORT).show();
                        } else {
                            new ClientAddressDlg(wContext, new GetData() {
                                @Override
                                public void getDataRow(DataRow dr) {
                                    edtValue.setText(dr == null ? "" : dr.getField(strValeField.toUpperCase()).toString());
                                    wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                }
                            });
                        }
                    }
                };
            }

            // Only a recognised VALUENAME gets a picker. An unknown name in mode "1" leaves the
            // box with no listener at all, so edits are never committed.
            if (listener != null) {
                wImageView.setVisibility(View.VISIBLE);
                wImageView.setOnClickListener(listener);
                // The box stays typeable, and typed text is committed as a String on focus loss,
                // replacing any picked value.
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if ((!hasFocus)) {
                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                        }
                    }
                });
            }
        } else if (strValueMode.equals("2")) {
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    if (dr == null) {
                        edtValue.setText("");
                        wChangeDataRow.ChangeData(wsFieldName, "");
                    } else {
                        // Mode "2" shows the picked column as text but stores its raw object. A
                        // later focus loss overwrites that with the text as a String.
                        edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                        wChangeDataRow.ChangeData(wsFieldName, dr.getField(strValeField.toUpperCase()));
                    }
                }
            };

            wImageView.setVisibility(View.VISIBLE);
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SelDataDialog(wContext, strValeName, wGetData);
                }
            });
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if ((!hasFocus)) {
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                }
            });
        }
        else {
            // Modes other than "0", "1" and "2" reach here and store free text on focus loss.
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if ((!hasFocus)) {
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                }
            });
        }
    }


    /**
     * Returns the text box content even for switch fields, where the box is hidden.
     */
    public String getItemText() {
        return edtValue.getText().toString();
    }


    /**
     * Changes only the background. Input stays possible unless setItemEnable(false) is also
     * called.
     */
    public void readOnly() {
        edtValue.setBackgroundResource(R.color.readonly);
    }

    /**
     * Enables or disables all three controls, so whichever input the row shows follows the flag.
     */
    public void setItemEnable(boolean bEnable) {
        edtValue.setEnabled(bEnable);
        wImageView.setEnabled(bEnable);
        switchButton.setEnabled(bEnable);
    }

    /**
     * value must not be null, because it is compared with equals and used in a switch. Switch
     * fields turn on only for "1". GOODSKIND codes 1 to 4 become their labels with a leading
     * space, so "3" shows the third label, and any other code is shown unchanged.
     */
    public void setText(String value) {
        List<String> lstSwitch = Arrays.asList("ISSTOP", "ISHIDEWEB", "ISBATCH", "ISAUTOBATCH", "ISWEIGHT");
        if (lstSwitch.contains(wsFieldName)) {
            switchButton.setChecked(value.equals("1"));
        } else if (wsFieldName.equals("GOODSKIND")) {
            String strText = value;
            switch (value) {
                case "1":
                    strText = " 商品";
                    break;
                case "2":
                    strText = " 原材料";
                    break;
                case "3":
                    strText = " 包材料";
                    break;
                case "4":
                    strText = " 服务及费用";
                    break;
            }
            value= strText;
        }
        // Runs for every field, so switch fields also keep the raw value in their hidden text box.
        edtValue.setText(value);
    }


}
