/*
 * A form row that shows and edits one field of a record, configured by a property row that
 * supplies PROPFIELD, PROPNAME, ISNOTNULL, ISDIVIDE2, VALUEMODE, VALUENAME and VALUEFIELD. The
 * constructor inflates the label/value layout and gives ISVALID a switch and phone fields a call
 * button. The owner then calls setDataType and setLisetner, in that order; setLisetner wires a
 * picker dialog or activity chosen by the upper-cased field name, or falls back to typed input or
 * selValue according to VALUEMODE. Edits leave the row only through
 * ChangeDataRow.ChangeData(field, value), either when a picker returns or when the edit box loses
 * focus. Several branches cast the context to ClientItemActivity, BillItemActivity or Activity, so
 * the row must be hosted by the matching screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bravafen.yatapp.dataDialog.ExpressDlg;
import com.bravafen.yatapp.dataDialog.FundDlg;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.RegionDlg;
import com.bravafen.yatapp.dataDialog.SelDataDialog;
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.dataDialog.UserDialog;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.ui.item.ClientItemActivity;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class RowClientItemView extends LinearLayout {
    /**
     * The inflated row layout; it is added to this vertical LinearLayout as its last child, below
     * an optional divider line.
     */
    View wView;
    private TextView tvName;//名称
    private EditText edtValue;//值
    private ImageView wImageView;
    private ArrayList<String> wListUserProField;
    private Context wContext;
    /**
     * Set only by setDataType and null until then, so setLisetner's typed-input fallback treats
     * the field as plain text unless setDataType ran first.
     */
    private Class wcDataType;
    /**
     * Remembered by setReadOnly so that setItemEnable keeps a read-only row disabled whatever
     * bEnable it is given.
     */
    private boolean wbReadOnly = false;
    //自定义字段行
    DataRow drClient;
    /**
     * Label chosen from wCtype at the end of the constructor; it stays null for a ctype other than
     * 1, 2 or 3.
     */
    private String name;
    /**
     * Record kind matching the labels in the constructor switch (1, 2, 3); it decides the CTYPE
     * hint and which value array the CTYPE picker offers.
     */
    private int wCtype;
    /**
     * Sink for all edits: picker callbacks and focus-loss listeners push (field name, value) pairs
     * here, and the row keeps no copy of its own.
     */
    private ChangeDataRow wChangeDataRow;
    /**
     * Upper-cased PROPFIELD, so the later toUpperCase calls on it return the same text; it selects
     * behaviour in the constructor, setText, setLisetner and setItemEnable.
     */
    String wsFieldName;
    /**
     * For PROVINCE, CITY and DISTRICT: true lets the user type and also pick through the icon,
     * false turns the edit box itself into a button that opens the region dialog.
     */
    private boolean wbInputNewDistrict;
    /**
     * True only when ISNOTNULL equals 1; read by isNotNull.
     */
    private boolean wbNotNull;
    private UISwitchButton switchButton;

    /**
     * Builds the row's views only; no listeners for editing are attached here, that happens in
     * setLisetner.
     */
    public RowClientItemView(Context context, DataRow dataRow, ChangeDataRow changeDataRow, int ctype, boolean bInputNewDistrict) {
        super(context);
        wContext = context;
        wCtype = ctype;
        wbInputNewDistrict = bInputNewDistrict;
        drClient = dataRow;
        wChangeDataRow = changeDataRow;
        // A missing PROPFIELD yields an empty field name, which matches none of the special cases
        // below or in setLisetner.
        wsFieldName = getValue(dataRow, "PROPFIELD", "").toString().toUpperCase();
        // Inflated with a null parent, so the layout params from XML are lost and are set by hand
        // two lines below.
        wView = LayoutInflater.from(context).inflate(R.layout.rowitem_custom, null);
        // Makes this container vertical before any child is added, so an optional divider and the
        // row stack top to bottom.
        setViewWidth();
        wView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvName = (TextView) wView.findViewById(R.id.name);
        edtValue = (EditText) wView.findViewById(R.id.value);
        wImageView = (ImageView) wView.findViewById(R.id.select);
        // The fallback argument is evaluated before getValue runs, so PROPNAMEDEF is read even
        // when PROPNAME is present.
        tvName.setText((String) getValue(dataRow, "PROPNAME", dataRow.getField("PROPNAMEDEF").toString()));
        // ISNOTNULL is expected to be a Short; the short default keeps the cast valid when the
        // field is absent, and only the value 1 marks the row as required.
        wbNotNull = ((Short) getValue(dataRow, "ISNOTNULL", (short) 0)) == 1;
        switchButton = (UISwitchButton) wView.findViewById(R.id.switch_btn);
        //单位状态
        if (wsFieldName.equals("ISVALID")) {
            // For the validity flag the text box is hidden and the switch layout shown; the switch
            // starts unchecked until setText receives "1".
            edtValue.setVisibility(GONE);
            (wView.findViewById(R.id.switch_lay)).setVisibility(VISIBLE);
            switchButton.setChecked(false);
        } else if (Arrays.asList("TELEPHONE", "MOBILEPHONE").contains(wsFieldName)) {
            wImageView.setEnabled(true);
            wImageView.setVisibility(VISIBLE);
            wImageView.setBackgroundResource(R.color.White);
            wImageView.setImageDrawable(ContextCompat.getDrawable(wContext, R.drawable.phone));
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty number makes the tap do nothing, so no confirmation dialog appears.
                    if (!edtValue.getText().toString().equals("")) {
                        ShowDialog.showSelDlg(wContext, "确定呼叫电话吗？", new ShowDialog.DiaListener() {
                            @Override
                            public void diaSure() {
                                // ACTION_CALL places the call directly and needs the CALL_PHONE
                                // runtime permission; when it is not granted the user sees a
                                // message and no permission request is made.
                                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + edtValue.getText().toString()));
                                if (ActivityCompat.checkSelfPermission(wContext, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
                                    ShowDialog.showMsgDlg(wContext, "您没有开启拨打电话权限");
                                    return;
                                }
                                wContext.startActivity(i);
                            }
                        });
                    }
                }
            });

        }
        // Compared with a boxed Integer through equals, so only an Integer 1 matches; a 1 stored
        // as Short or Long does not add the divider.
        if (getValue(dataRow, "ISDIVIDE2", 0).equals(1)) {
            // The divider view is added before the row, so it appears above it.
            addView(new ViewLine(wContext, 2));
            // Reuses the divider drawable of the inflated layout and shows it between children,
            // here between the line and the row.
            setDividerDrawable(((LinearLayout) wView).getDividerDrawable());
            setShowDividers(SHOW_DIVIDER_MIDDLE);
        }
        // Added last so that any divider from the block above sits on top.
        addView(wView);
        switch (wCtype) {
            case 1:
                name = "供应商";
                break;
            case 2:
                name = "客户";
                break;
            case 3:
                name = "物流快递";
                break;
        }
    }

    /**
     * Returns the field value, or defVlaue when getField yields null, so an absent field and a
     * stored null look the same to callers.
     */
    private Object getValue(DataRow dr, String fieldName, Object defVlaue) {
        Object o = dr.getField(fieldName);
        return o != null ? o : defVlaue;
    }

    /**
     * Read-only rows get a distinct background and a disabled edit box; the flag is kept so
     * setItemEnable cannot re-enable them later.
     */
    public void setReadOnly(boolean b) {
        if (b) {
            edtValue.setBackgroundResource(R.color.readonly);
        } else {
            edtValue.setBackgroundResource(R.color.White);
        }
        edtValue.setEnabled(!b);
        wbReadOnly = b;
    }

    /**
     * Gives this container full width and wrapped height and vertical orientation; it is called
     * once, from the constructor.
     */
    private void setViewWidth() {
        LayoutParams lparam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(lparam);
    }


    /**
     * A null value is ignored and the current text kept. For CTYPE the stored code is shown as a
     * label, e.g. "2" becomes " 客户" with a leading space; codes other than 0, 1 and 2 are shown
     * unchanged.
     */
    public void setText(String value) {
        if (value != null) {
            if(wsFieldName.equals("CTYPE")){//客户供应商
                switch (value){
                    case"0":
                        value=" 客户及供应商";
                        break;
                    case"1":
                        value=" 供应商";
                        break;
                    case"2":
                        value=" 客户";
                        break;
                }
            }
            // For ISVALID only "1" checks the switch and any other text unchecks it; the text is
            // still written into the hidden edit box below.
            if(wsFieldName.equals("ISVALID")){
                if(value.equals("1")){
                    switchButton.setChecked(true);
                }else{
                    switchButton.setChecked(false);
                }
            }
            edtValue.setText(value);
        }
    }

    /**
     * Must run before setLisetner, whose fallback branch reads wcDataType to choose the date
     * picker or the numeric parsing.
     */
    public void setDataType(Class datatype) {
        wcDataType = datatype;
        // Double and Float allow a decimal point, Integer and Long digits only; the keyboard type
        // does not stop text such as a lone "." from being entered.
        if (datatype == Double.class || datatype == Float.class) {
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (datatype == Integer.class || datatype == Long.class) {
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (datatype == Date.class) {
            // Date rows stop taking touch focus, so a tap reaches the click listener that opens
            // the date dialog instead of the keyboard.
            edtValue.setFocusableInTouchMode(false);
        }
    }

    public String getFieldName() {
        return wsFieldName;
    }

    /**
     * Returns the displayed label, which is PROPNAME or its PROPNAMEDEF fallback.
     */
    public String getName() {
        return tvName.getText().toString();
    }

    /**
     * One shared callback slot that each branch of setLisetner and selValue overwrites; the click
     * listeners read it when clicked, so they use the value stored by the last branch that ran.
     */
    private GetData wGetData;


    /**
     * With canEdt false nothing is wired. Otherwise a known field name gets its own picker:
     * branches that return have finished their wiring, branches that break leave an
     * onClickListener for the shared tail. Unknown names reach the tail with no listener and get
     * typed input or selValue according to VALUEMODE.
     */
    public void setLisetner(boolean canEdt) {
        if (canEdt) {
            OnClickListener onClickListener = null;
            switch (wsFieldName) {
                // Picks an express company; the returned row's ID and CLIENTNAME are stored as
                // DEFEXPRESSID and DEFEXPRESSNAME, and clearing the pick stores 0L and an empty
                // name.
                case "DEFEXPRESSNAME":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ExpressDlg(wContext, new GetData() {
                                @Override
                                public void getDataRow(DataRow dataRow) {
                                    if (dataRow == null) {
                                        edtValue.setText("");
                                        wChangeDataRow.ChangeData("DEFEXPRESSID", 0L);
                                        wChangeDataRow.ChangeData("DEFEXPRESSNAME", "");
                                    } else {
                                        edtValue.setText("" + dataRow.getField("CLIENTNAME"));
                                        wChangeDataRow.ChangeData("DEFEXPRESSID", dataRow.getField("ID"));
                                        wChangeDataRow.ChangeData("DEFEXPRESSNAME", dataRow.getField("CLIENTNAME"));
                                    }

                                }
                            });

                        }
                    };
                    break;
                // The hint follows wCtype; only kinds other than 3 get a picker. The break sits
                // inside the if, so kind 3 falls through to the return with no listener on the
                // box.
                case "CTYPE":
                    switch (wCtype) {
                        case 1:
                            edtValue.setHint("供应商");
                            break;
                        case 2:
                            edtValue.setHint("客户");
                            break;
                        case 3:
                            edtValue.setHint("物流快递");
                            break;
                    }
                    if (wCtype != 3) {
                        onClickListener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Kind 1 lists ctype1, kind 2 lists ctype2, and any other kind
                                // except 3 lists the full ctype array.
                                int arrid = R.array.ctype;
                                if (wCtype == 1) {
                                    arrid = R.array.ctype1;
                                } else if (wCtype == 2) {
                                    arrid = R.array.ctype2;
                                }
                                new SelValueDialog(wContext, new SetValue() {
                                    @Override
                                    public void setValueText(CliType item) {
                                        edtValue.setText(item.getName());
                                        // Position 0 stores 0, the code setText shows as both
                                        // kinds; any other position stores wCtype itself, e.g.
                                        // picking position 1 on a kind-2 form stores 2.
                                        if (item.getPosition() == 0) {
                                            wChangeDataRow.ChangeData("CTYPE", item.getPosition());
                                        } else {
                                            wChangeDataRow.ChangeData("CTYPE", wCtype);
                                        }

                                    }
                                }, arrid).show();
                            }
                        };
                        break;
                    }
                    return;
                // Lookup fields TRADE, WORKTYPE, ECONOMYTYPE, CLIENTSOURCE, CLIENTSTATE,
                // CREDITLEVEL, SENDTYPE and PAYTYPE share one pattern: a SelDataDialog titled with
                // the category, the chosen row's DATA2 shown and stored under the same field name,
                // and null stored when the pick is cleared.
                case "TRADE":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow data) {
                            if (data == null) {
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("TRADE", null);
                            } else {
                                edtValue.setText(data.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("TRADE", data.getField("DATA2"));
                            }
                        }
                    };
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelDataDialog(wContext, "所属行业", wGetData);
                        }
                    };
                    break;
                // Same lookup pattern as TRADE, titled for business type and storing DATA2 under
                // WORKTYPE.
                case "WORKTYPE":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow data) {
                            if (data == null) {
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("WORKTYPE", null);
                            } else {
                                edtValue.setText(data.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("WORKTYPE", data.getField("DATA2"));
                            }
                        }
                    };
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelDataDialog(wContext, "经营类型", wGetData);
                        }
                    };
                    break;
                // Same lookup pattern, storing DATA2 under ECONOMYTYPE.
                case "ECONOMYTYPE":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow data) {
                            if (data == null) {
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("ECONOMYTYPE", null);
                            } else {
                                edtValue.setText(data.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("ECONOMYTYPE", data.getField("DATA2"));
                            }
                        }
                    };
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelDataDialog(wContext, "经济类型", wGetData);
                        }
                    };
                    break;
                // Same lookup pattern, storing DATA2 under CLIENTSOURCE.
                case "CLIENTSOURCE":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow data) {
                            if (data == null) {
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("CLIENTSOURCE", null);
                            } else {
                                edtValue.setText(data.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("CLIENTSOURCE", data.getField("DATA2"));
                            }
                        }
                    };
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelDataDialog(wContext, "客户来源", wGetData);
                        }
                    };
                    break;
                // Same lookup pattern, storing DATA2 under CLIENTSTATE.
                case "CLIENTSTATE":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow data) {
                            if (data == null) {
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("CLIENTSTATE", null);
                            } else {
                                edtValue.setText(data.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("CLIENTSTATE", data.getField("DATA2"));
                            }
                        }
                    };
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelDataDialog(wContext, "客户状态", wGetData);
                        }
                    };
                    break;
                // Same lookup pattern, storing DATA2 under CREDITLEVEL.
                case "CREDITLEVEL":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow data) {
                            if (data == null) {
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("CREDITLEVEL", null);
                            } else {
                                edtValue.setText(data.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("CREDITLEVEL", data.getField("DATA2"));
                            }
                        }
                    };
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelDataDialog(wContext, "客户级别", wGetData);
                        }
                    };
                    break;
                // The switch writes ISVALID as a short 1 or 0; the return keeps the shared tail
                // from also putting a text listener on the hidden box.
                case "ISVALID":
                    switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                wChangeDataRow.ChangeData("ISVALID", (short)1);
                            } else {
                                wChangeDataRow.ChangeData("ISVALID", (short)0);
                            }
                        }
                    });
                    return;
                // Same lookup pattern, storing DATA2 under SENDTYPE.
                case "SENDTYPE":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow data) {
                            if (data == null) {
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("SENDTYPE", null);
                            } else {
                                edtValue.setText(data.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("SENDTYPE", data.getField("DATA2"));
                            }
                        }
                    };
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelDataDialog(wContext, "发货方式", wGetData);
                        }
                    };
                    break;
                // Same lookup pattern, storing DATA2 under PAYTYPE.
                case "PAYTYPE":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow data) {
                            if (data == null) {
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("PAYTYPE", null);
                            } else {
                                edtValue.setText(data.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("PAYTYPE", data.getField("DATA2"));
                            }
                        }
                    };
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelDataDialog(wContext, "结算方式", wGetData);
                        }
                    };
                    break;
                // The bank field allows both: the side icon opens the bank list, and typing is
                // kept as text when focus leaves the box, so either path ends in ChangeData for
                // ACCOUNTBANK.
                case "ACCOUNTBANK":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow data) {
                            if (data == null) {
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("ACCOUNTBANK", null);
                            } else {
                                edtValue.setText(data.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("ACCOUNTBANK", data.getField("DATA2"));
                            }

                        }
                    };
                    wImageView.setVisibility(VISIBLE);
                    wImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelDataDialog(wContext, "银行", wGetData);
                        }
                    });
                    edtValue.setFocusableInTouchMode(true);
                    edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                if(edtValue.getText().toString().equals("")){
                                    wChangeDataRow.ChangeData(wsFieldName, "");
                                }else {
                                    wChangeDataRow.ChangeData(wsFieldName, edtValue.getText().toString());
                                }
                            }
                        }
                    });
                    return;
                // Clearing stores DEPTID 0L and an empty DEPTNAME; a pick stores only DEPTID from
                // the row's ID while the box shows the department name.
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
                            }
                        }
                    };
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeptItem Dialog = new DeptItem(wContext, wGetData);
                            Dialog.show();
                        }
                    };
                    break;
                // The chosen user's name is shown and its ID is stored under BUSIUSERID.
                case "BUSIUSERNAME":
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new UserDialog(wContext, new SetValue() {
                                @Override
                                public void setValueText(CliType item) {
                                    edtValue.setText(item.getName());
                                    wChangeDataRow.ChangeData("BUSIUSERID", item.getID());
                                    wChangeDataRow.ChangeData("BUSIUSERID", item.getID());
                                }
                            }, "选择业务员").show();
                        }
                    };
                    break;
                // A pick stores PROVINCEID and PROVINCE and then calls changeRegion("PROVINCE") on
                // the host, so the context must be a ClientItemActivity; clearing stores a null ID
                // and an empty name and does not call changeRegion.
                case "PROVINCE":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow data) {
                            if (data == null) {
                                edtValue.setText("");

                                wChangeDataRow.ChangeData("PROVINCEID", null);
                                wChangeDataRow.ChangeData("PROVINCE", "");
                            } else {
                                edtValue.setText(data.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("PROVINCEID", data.getField("ID"));
                                wChangeDataRow.ChangeData("PROVINCE", data.getField("DATA2"));

                                ((ClientItemActivity) wContext).changeRegion("PROVINCE");
                            }

                        }
                    };
                    // With free district input the icon opens the dialog and typed text is stored
                    // under PROVINCE on focus loss; typing leaves PROVINCEID as it was.
                    if (wbInputNewDistrict) {
                        wImageView.setVisibility(VISIBLE);
                        wImageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The province dialog is given 0L as its parent id, where the CITY
                                // and DISTRICT dialogs are given the selected PROVINCEID and
                                // CITYID.
                                new RegionDlg(wContext, wGetData, "区域", 0L);
                            }
                        });
                        edtValue.setFocusableInTouchMode(true);
                        edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus) {
                                    if(edtValue.getText().toString().equals("")){
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), "");
                                    }else {
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                    }
                                }
                            }
                        });
                        return;
                    }
                    // Without free input the box shows a right arrow and opens the region dialog
                    // when tapped.
                    edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext, R.drawable.right), null);
                    edtValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new RegionDlg(wContext, wGetData, "区域", 0L);
                        }
                    });
                    return;
                // Cities depend on the province: the dialog gets the host's current PROVINCEID
                // cast to Long, and when none is set a toast asks for a province and no dialog
                // opens.
                case "CITY":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow data) {
                            if (data == null) {
                                edtValue.setText("");

                                wChangeDataRow.ChangeData("CITYID", null);
                                wChangeDataRow.ChangeData("CITY", "");
                            } else {
                                edtValue.setText(data.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("CITYID", data.getField("ID"));
                                wChangeDataRow.ChangeData("CITY", data.getField("DATA2"));

                                ((ClientItemActivity) wContext).changeRegion("CITY");
                            }
                        }
                    };
                    // Same free-input wiring as PROVINCE, storing typed text under CITY only.
                    if (wbInputNewDistrict) {
                        wImageView.setVisibility(VISIBLE);
                        wImageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object o = ((ClientItemActivity) wContext).getClient().getField("PROVINCEID");
                                if (o == null) {
                                    Toast.makeText(wContext, "请先选择省份", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                new RegionDlg(wContext, wGetData, "区域", (Long) o);
                            }
                        });
                        edtValue.setFocusableInTouchMode(true);
                        edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus) {
                                    if(edtValue.getText().toString().equals("")){
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), "");
                                    }else {
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                    }
                                }
                            }
                        });
                        return;
                    }
                    edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext, R.drawable.right), null);
                    edtValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object o = ((ClientItemActivity) wContext).getClient().getField("PROVINCEID");
                            if (o == null) {
                                Toast.makeText(wContext, "请先选择省份", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            new RegionDlg(wContext, wGetData, "区域", (Long) o);
                        }
                    });
                    return;
                // Districts depend on CITYID the same way cities depend on PROVINCEID; unlike the
                // two levels above, a district pick does not call changeRegion.
                case "DISTRICT":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow data) {
                            if (data == null) {
                                edtValue.setText("");

                                wChangeDataRow.ChangeData("DISTRICTID", null);
                                wChangeDataRow.ChangeData("DISTRICT", "");
                            } else {
                                edtValue.setText(data.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("DISTRICTID", data.getField("ID"));
                                wChangeDataRow.ChangeData("DISTRICT", data.getField("DATA2"));
                            }
                        }
                    };
                    if (wbInputNewDistrict) {
                        wImageView.setVisibility(VISIBLE);
                        wImageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object o = ((ClientItemActivity) wContext).getClient().getField("CITYID");
                                if (o == null) {
                                    Toast.makeText(wContext, "请先选择城市", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                new RegionDlg(wContext, wGetData, "区域", (Long) o);
                            }
                        });
                        edtValue.setFocusableInTouchMode(true);
                        edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus) {
                                    if(edtValue.getText().toString().equals("")){
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), "");
                                    }else {
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                    }
                                }
                            }
                        });
                        return;
                    }
                    edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext, R.drawable.right), null);
                    edtValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object o = ((ClientItemActivity) wContext).getClient().getField("CITYID");
                            if (o == null) {
                                Toast.makeText(wContext, "请先选择城市", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            new RegionDlg(wContext, wGetData, "区域", (Long) o);
                        }
                    });
                    return;
                // The name is stored before setClientPym runs, so the host derives the initials
                // from the text just committed.
                case "CLIENTNAME":
                    edtValue.setFocusableInTouchMode(true);
                    edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {//客户名称失去焦点时，更改拼音首字母
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                ((ClientItemActivity) wContext).setClientPym(edtValue.getText().toString());
                            }
                        }
                    });
                    return;
            }
            // Branches that broke out with a listener make the box act as a button with a right
            // arrow.
            if (onClickListener != null) {
                edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext, R.drawable.right), null);
                edtValue.setOnClickListener(onClickListener);
            } else {
                // A missing VALUEMODE counts as "0", free input typed by wcDataType; any other
                // mode goes to selValue.
                if (getValue(drClient, "VALUEMODE", "0").toString().equals("0")) {
                    // Date fields store the string returned by the date dialog, not a Date object.
                    if (wcDataType == Date.class) {

                        edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext, R.drawable.right), null);

                        edtValue.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new DateDlg(wContext, new SetText() {
                                    @Override
                                    public void setText(String s) {
                                        edtValue.setText(s);
                                        wChangeDataRow.ChangeData(wsFieldName, s);
                                    }
                                },1);
                            }
                        });

                    } else {
                        OnFocusChangeListener onFocusChangeListener;
                        if (wcDataType == Double.class || wcDataType == Float.class) {
                            onFocusChangeListener =
                                    new OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View v, boolean hasFocus) {
                                            if (!hasFocus) {
                                                // Empty numeric input, or text Double.valueOf cannot
                                                // read (a lone "."), is stored as 0.00d, not null.
                                                if(edtValue.getText().toString().equals("")){
                                                    wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), 0.00d);
                                                }else {
                                                    try {
                                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), Double.valueOf(edtValue.getText().toString()));
                                                    } catch (NumberFormatException e) {
                                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), 0.00d);
                                                    }
                                                }
                                            }
                                        }
                                    };
                        } else if (wcDataType == Integer.class || wcDataType == Long.class) {
                            onFocusChangeListener =
                                    new OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View v, boolean hasFocus) {
                                            if (!hasFocus) {
                                                // Empty input is stored as 0 of the field's type.
                                                if(edtValue.getText().toString().equals("")){
                                                    // E.g. an empty Integer field stores 0 and an empty
                                                    // Long field stores 0L.
                                                    wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), wcDataType == Integer.class ? (Object) 0 : (Object) 0L);

                                                }else {
                                                    // Text is parsed as a double and then truncated,
                                                    // e.g. "12.9" becomes 12 for Integer or 12L for
                                                    // Long; unlike the decimal branch above, this parse
                                                    // is not wrapped in a try.
                                                    wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), wcDataType == Integer.class ? (Object) Double.valueOf(edtValue.getText().toString()).intValue() : (Object) Double.valueOf(edtValue.getText().toString()).longValue());

                                                }
                                            }
                                        }
                                    };
                        } else {
                            // Other types, including a null wcDataType, store the raw text.
                            onFocusChangeListener =
                                    new OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View v, boolean hasFocus) {
                                            if (!hasFocus) {
                                                wChangeDataRow.ChangeData(wsFieldName, edtValue.getText().toString());
                                            }
                                        }
                                    };
                        }
                        // Touch focus is needed so that the focus-loss listener can fire when the
                        // user leaves the box.
                        edtValue.setFocusableInTouchMode(true);
                        edtValue.setOnFocusChangeListener(onFocusChangeListener);
                    }
                } else {//选择取值
                    selValue();//选择取值传递过来的
                }
            }
        }
    }


    /**
     * Reports a validation failure: true only when the row is required and its text is empty, e.g.
     * a required blank row returns true and an optional one false.
     */
    public boolean isNotNull() {
        return wbNotNull && TextUtils.isEmpty(edtValue.getText().toString());
    }

    /**
     * Masks the value as password text; it changes only the input type, not what is stored.
     */
    public void setPro() {
        edtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * The tag is kept on the edit box, not on this view, so the row and its edit box share one tag
     * through this pair of overrides.
     */
    @Override
    public void setTag(Object tag) {
        edtValue.setTag(tag);
    }

    @Override
    public Object getTag() {
        return edtValue.getTag();
    }

    /**
     * Handles fields configured by VALUEMODE: "1" opens a picker named by VALUENAME, "2" opens
     * SelDataDialog titled VALUENAME, and anything else is plain text. VALUEFIELD names the column
     * of the picked row to display, read upper-cased.
     */
    private void selValue() {
        String strValueMode = getValue(drClient, "VALUEMODE", "0").toString();
        final String strValeName = getValue(drClient, "VALUENAME", "").toString();
        final String strValeField = getValue(drClient, "VALUEFIELD", "").toString();
        OnClickListener listener = null;
        if (strValueMode.equals("1")) {

            // The department picker shows the chosen row's VALUEFIELD column and stores the
            // displayed text, an empty string when the pick is cleared.
            if (strValeName.equals("deptitem")) {
                wGetData = new GetData() {
                    @Override
                    public void getDataRow(DataRow dataRow) {
                        if (dataRow == null) {
                            edtValue.setText("");
                        } else {
                            edtValue.setText(dataRow.getField(strValeField.toUpperCase()).toString());
                        }
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                };
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeptItem Dialog = new DeptItem(wContext, wGetData);
                        Dialog.show();
                    }
                };
            } else if (strValeName.equals("useritem")) {
                // Activity pickers start with requestCode_custom and pass fieldname and valefield
                // as extras; the result returns to the host activity's onActivityResult, not to
                // this row, so the context must be an Activity.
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
                // Client selection screen opened with ctype 2.
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(wContext, SelClientActivity.class);
                        intent.putExtra("ctype", 2);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("expressitem")) {
                // Tree selection with ctype 3 and the region data name.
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
                            public void getDataRow(DataRow dataRow) {
                                // A null row (the pick cleared) stores an empty string.
                                edtValue.setText(dataRow == null ? "" : dataRow.getField(strValeField.toUpperCase()).toString());
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });
                    }
                };
            } else if (strValeName.equals("regionitem")) {
                // Tree selection with the region data name and no ctype extra.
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
                // Stores the picked row's VALUEFIELD column as text.
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CorpDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dataRow) {
                                edtValue.setText(dataRow.getField(strValeField.toUpperCase()).toString());
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());

                            }
                        });
                    }
                };
            } else if (strValeName.equals("clientitem_address")) {
                // The address picker needs a chosen client: the host must be a BillItemActivity,
                // and a client id of 0 shows a toast instead of the dialog.
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((BillItemActivity) wContext).getClientId() == 0) {
                            Toast.makeText(wContext, "请先选择客户后，再选择收货地址。", Toast.LENGTH_SHORT).show();
                        } else {
                            new ClientAddressDlg(wContext, new GetData() {
                                @Override
                                public void getDataRow(DataRow dataRow) {
                                    edtValue.setText(dataRow == null ? "" : dataRow.getField(strValeField.toUpperCase()).toString());
                                    wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());

                                }
                            });
                        }
                    }
                };
            }
            // When VALUENAME matched one of the names above, the icon opens the picker and typing
            // is also kept on focus loss; with no match nothing is wired and edits in this row are
            // not reported.
            if (listener != null) {
                wImageView.setVisibility(VISIBLE);
                wImageView.setOnClickListener(listener);
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                        }
                    }
                });
            }
        } else if (strValueMode.equals("2")) {
            // In mode 2 a pick stores the raw column value, while typed text is stored as a string
            // on focus loss, so the stored type depends on how the value was entered.
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow data) {
                    if (data == null) {
                        edtValue.setText("");
                        wChangeDataRow.ChangeData(wsFieldName, "");
                    } else {
                        edtValue.setText(data.getField(strValeField.toUpperCase()).toString());
                       wChangeDataRow.ChangeData(wsFieldName, data.getField(strValeField.toUpperCase()));
                    }
                }
            };
            wImageView.setVisibility(VISIBLE);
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
                    if (!hasFocus) {
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                }
            });
        } else {
            // Any mode other than "1" or "2" only stores typed text on focus loss.
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                }
            });
        }
    }


    public String getItemText() {
        return edtValue.getText().toString();
    }

    /**
     * Phone rows keep their call icon enabled. A read-only row stays disabled whatever bEnable
     * says, so the flag set by setReadOnly wins over this call.
     */
    public void setItemEnable(boolean bEnable) {
        if (!Arrays.asList("TELEPHONE", "MOBILEPHONE").contains(wsFieldName)) {
            wImageView.setEnabled(bEnable);

        }
        if (wbReadOnly) {
            edtValue.setEnabled(false);
            switchButton.setEnabled(false);
        } else {
            edtValue.setEnabled(bEnable);
            switchButton.setEnabled(bEnable);
        }
    }
}
