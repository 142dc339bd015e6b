/*
 * Builds one editable row of a goods or bill form from a definition DataRow that names the field
 * (PROPFIELD), its label (PROPNAME, falling back to PROPNAMEDEF) and how its value is picked
 * (VALUEMODE, VALUENAME, VALUEFIELD). The constructor inflates the row and shows a switch instead
 * of the text box for five flag fields. Callers then call setDataType and after that setLisetner,
 * because setLisetner reads wcDataType to choose date, number or text handling. Every committed
 * value goes to the ChangeDataRow callback as a field name and a value, either when the text box
 * loses focus or when a picker returns. Some pickers start activities with startActivityForResult,
 * so their results reach the hosting Activity and not this view.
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

/**
 * Vertical wrapper LinearLayout holding the inflated row, with an optional divider line placed
 * above it.
 */
public class RowGoodsItemView extends LinearLayout {
    private View wView;
    private TextView tvName;
    private EditText edtValue;
    private ImageView wImageView;
    /**
     * Besides being a Context, this is cast to Activity, GoodsItemActivity or BillItemActivity in
     * some listeners, so the host must be of the matching type for those fields.
     */
    private Context wContext;
    /**
     * Receives each committed edit as a (field name, value) pair; the value's type depends on the
     * branch that produced it (String, Short, Double, Integer, Long, Date or a raw DataRow field).
     */
    private ChangeDataRow wChangeDataRow;
    private String name;
    private boolean wbNotNull;
    private String defName;
    private String wsFieldName;
    /**
     * Stays null until setDataType runs; while null, setLisetner falls through to the plain string
     * handler.
     */
    private Class wcDataType;
    /**
     * Selection callback shared by setSelDate, the DEPTNAME case and selValue; each of them
     * replaces it, so it holds the most recently wired callback.
     */
    private GetData wGetData;
    /**
     * The definition row given to the constructor, read again later for ISDIVIDE2 and the VALUE*
     * settings.
     */
    private DataRow drClient;
    private UISwitchButton switchButton;

    public RowGoodsItemView(final Context context, DataRow drcustom, ChangeDataRow pChangeDataRow) {
        super(context);
        wContext = context;
        drClient = drcustom;
        wChangeDataRow = pChangeDataRow;
        // Upper-cased so that the uppercase name lists and switch cases below match whatever case
        // is stored; a missing PROPFIELD gives an empty name that matches none of them.
        wsFieldName = getValue(drcustom, "PROPFIELD", "").toString().toUpperCase();
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the row gets no layout params from XML and they are set by
        // hand two lines down.
        wView = mLayoutInflater.inflate(R.layout.rowitem_custom, null);
        // Makes this outer layout vertical and full width, so a divider added before the row
        // stacks above it.
        setViewWidth();
        wView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tvName = (TextView) wView.findViewById(R.id.name);
        edtValue = (EditText) wView.findViewById(R.id.value);
        wImageView = (ImageView) wView.findViewById(R.id.select);
        // PROPNAMEDEF is the fallback label when PROPNAME is null.
        defName = drcustom.getField("PROPNAMEDEF").toString();
        tvName.setText((String) getValue(drcustom, "PROPNAME", defName));
        // The value is cast to Short, so ISNOTNULL must hold a Short; when it is absent the
        // default 0 makes the field not required.
        wbNotNull = ((Short) getValue(drcustom, "ISNOTNULL", (short) 0)) == 1;
        switchButton = (UISwitchButton) wView.findViewById(R.id.switch_btn);
        // The five flag fields show the switch and hide the text box; the same list picks the
        // switch listener in setLisetner and the checked state in setText.
        if (Arrays.asList(new String[]{"ISSTOP", "ISHIDEWEB", "ISBATCH", "ISAUTOBATCH", "ISWEIGHT"}).contains(wsFieldName)) {
            edtValue.setVisibility(GONE);
            wView.findViewById(R.id.switch_lay).setVisibility(VISIBLE);
        }
        // equals is compared with the Integer 1, so only an Integer 1 in ISDIVIDE2 turns the
        // divider on; when it is absent the default 0 keeps it off.
        if (getValue(drClient, "ISDIVIDE2", 0).equals(1)) {
            addView(new ViewLine(wContext, 2));
            // The divider drawable is copied from the inflated row so both layouts draw the same
            // separator.
            setDividerDrawable(((LinearLayout) wView).getDividerDrawable());
            setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }
        addView(wView);
    }

    //取得不为空数值
    private Object getValue(DataRow dr, String FieldName, Object DefVlaue) {
        Object ob = dr.getField(FieldName);
        return (ob != null) ? ob : DefVlaue;
    }

    private void setViewWidth() {
        LayoutParams lparam = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(lparam);
    }

    /**
     * Records the type for setLisetner and sets the keyboard; Date makes the text box unfocusable
     * by touch so a tap reaches the click listener that opens the date dialog, and any other type
     * leaves the input type as it is.
     */
    public void setDataType(Class datatype) {
        wcDataType = datatype;
        if (datatype == Double.class || datatype == Float.class) {
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (datatype == Integer.class || datatype == Long.class) {
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (datatype == Date.class) {
            edtValue.setFocusableInTouchMode(false);  //不获取焦点，只能选择日期
        }
    }

    /**
     * Masks the text as a password while it keeps it free text.
     */
    public void setPro() {
        edtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public String getFieldName() {
        return wsFieldName;
    }

    public String getName() {
        return tvName.getText().toString();
    }

    /**
     * Wires a selection list named selName that returns the DATA2 column of the chosen row. Type 1
     * makes the whole text box a click target with an arrow icon, so the value comes only from the
     * list; type 2 opens the list from the image button and also commits typed text when focus
     * leaves. Other types wire nothing.
     */
    private void setSelDate(int iTpye, final String selName) {
        if (iTpye == 1) {
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    if (dr == null) {
                        edtValue.setText("");
                        // A null row means the selection was cleared, so the field is sent as
                        // null.
                        wChangeDataRow.ChangeData(wsFieldName, null);
                    } else {
                        edtValue.setText(dr.getField("DATA2").toString());
                        wChangeDataRow.ChangeData(wsFieldName, dr.getField("DATA2"));
                    }
                }
            };
            edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(wContext, R.drawable.right), null);
            edtValue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelDataDialog dlg = new SelDataDialog(wContext, selName, wGetData);
                }
            });
        } else if (iTpye == 2) {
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
            // Type 2 uses the image button as the picker trigger and leaves the text box editable.
            wImageView.setVisibility(View.VISIBLE);
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SelDataDialog dlg = new SelDataDialog(wContext, selName, wGetData);
                }
            });
            edtValue.setFocusableInTouchMode(true);  //获取焦点
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() { //焦点监听事件
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Typed text is committed as a String, even though a list pick sends the raw
                    // DATA2 value.
                    if (!hasFocus)
                        wChangeDataRow.ChangeData(wsFieldName, edtValue.getText().toString());
                }
            });

        }
    }

    /**
     * Attaches the input handling for this row by field name. When bCanEdt is false it returns
     * without attaching any listener, so nothing the user does reaches wChangeDataRow. Unit
     * fields, flag fields and a set of named fields have their own handling; every other field is
     * handled by VALUEMODE and wcDataType.
     */
    public void setLisetner(boolean bCanEdt) {
        if (!bCanEdt) return;
        if (Arrays.asList(new String[]{"UNIT", "UNIT2", "DEFINUNIT", "DEFOUTUNIT", "DEFPOSUNIT", "DEFSTOUNIT", "DEFHELPUNIT", "DEFSTOHELPUNIT"}).contains(wsFieldName)) {
            // Every unit field shares the same unit list, and the picked value is copied into
            // whichever unit field this row holds.
            setSelDate(1, "商品单位");
        } else if (Arrays.asList(new String[]{"ISSTOP", "ISHIDEWEB", "ISBATCH", "ISAUTOBATCH", "ISWEIGHT"}).contains(wsFieldName)) {
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Flags are stored as Short 1 or 0, matching the "1" test setText uses when it
                    // sets the switch.
                    wChangeDataRow.ChangeData(wsFieldName, isChecked ? (short) 1 : (short) 0);
                }
            });
        } else {
            // Cases that open a picker only set listener and break, so the shared code after the
            // switch attaches it; cases that wire their own views return early.
            OnClickListener listener = null;
            switch (wsFieldName) {
                case "GOODSTYPENAME":
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(wContext, TreeTypeActivity.class);
                            intent.putExtra("dataname", "商品类别");
                            ((Activity) wContext).startActivityForResult(intent, 35);
                        }
                    };
                    break;
                case "GOODSSPEC":
                    setSelDate(2, "商品规格");
                    return;
                case "GOODSSTATION":
                    setSelDate(2, "商品货位");
                    return;
                case "BARCODE1":
                    // Both barcode fields use the same request code; the "name" extra tells the
                    // result handler which field the scan is for.
                    wImageView.setImageResource(R.drawable.scan2);
                    wImageView.setVisibility(View.VISIBLE);
                    wImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(wContext, BarcodeActivity.class);
                            intent.putExtra("name", "BARCODE1");
                            ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_barcode);
                        }
                    });
                    break;
                case "BARCODE2":
                    wImageView.setImageResource(R.drawable.scan2);
                    wImageView.setVisibility(View.VISIBLE);
                    wImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(wContext, BarcodeActivity.class);
                            intent.putExtra("name", "BARCODE2");
                            ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_barcode);
                        }
                    });
                    break;
                case "GOODSKIND":
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The option list depends on whether PubVarDefine.arrExtraList
                            // contains "108".
                            int resId = PubVarDefine.arrExtraList.contains("108") ? R.array.goodskind : R.array.goodskind2;
                            SelValueDialog dlg = new SelValueDialog(wContext, new SetValue() {
                                @Override
                                public void setValueText(CliType cliType) {
                                    edtValue.setText(cliType.getName());
                                    // Maps the chosen label to its stored Short code 1 to 4; a
                                    // label outside these four still updates the text but sends no
                                    // change.
                                    switch (cliType.getName()) {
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
                            }, resId);
                            dlg.show();
                        }
                    };
                    break;
                case "DEPTNAME":
                    edtValue.setHint("选择部门");
                    // Shows the department name but stores its ID in DEPTID; clearing sends DEPTID
                    // 0L and an empty DEPTNAME, while a pick sends only DEPTID and leaves DEPTNAME
                    // to the text shown.
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow dr) {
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
                        public void onClick(View view) {
                            DeptItem dlg = new DeptItem(wContext, wGetData);
                            dlg.show();
                        }
                    };
                    break;
                case "GOODSNAME":
                    // Goods names are free text; on losing focus the name is committed and also
                    // handed to the host's setGoodsPym, so this field only works inside
                    // GoodsItemActivity.
                    edtValue.setFocusableInTouchMode(true);  //获取焦点
                    edtValue.setOnFocusChangeListener(new OnFocusChangeListener() { //焦点监听事件
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (!hasFocus) {
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                ((GoodsItemActivity) wContext).setGoodsPym(edtValue.getText().toString());
                            }
                        }
                    });
                    return;

            }
            // Picker fields get an arrow icon and a click listener on the text box itself and no
            // focus listener, so their value changes only through the picker.
            if (listener != null) {
                edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext, R.drawable.right), null);
                edtValue.setOnClickListener(listener);
                return;
            }
            //正常设置
            String valuemode = getValue(drClient, "VALUEMODE", "0").toString();
            if (valuemode.equals("0")) {
                if (wcDataType == Date.class) {  //查询日期
                    edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext, R.drawable.right), null);
                    edtValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog returns the date as text, which is parsed with the
                            // yyyy-MM-dd pattern and stored as a Date; the text is set before
                            // parsing, so on a parse failure the box shows the text, a toast
                            // appears and no change is sent.
                            DateDlg dlg = new DateDlg(wContext, new SetText() {
                                public void setText(String sDate) {
                                    try {
                                        edtValue.setText(sDate);
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        wChangeDataRow.ChangeData(wsFieldName, sdf.parse(sDate));
                                    } catch (ParseException e) {
                                        Toast.makeText(wContext, "日期格式不正确", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 1);
                        }
                    });
                } else {
                    OnFocusChangeListener focus;
                    if (wcDataType == Double.class || wcDataType == Float.class) {
                        focus = new OnFocusChangeListener() { //浮点类型
                            // Empty text is stored as 0.00 rather than left blank, and so is
                            // text that is not a number.
                            public void onFocusChange(View view, boolean hasFocus) {
                                if (!hasFocus)
                                    if (edtValue.getText().toString().equals(""))
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), 0.00);
                                    else try {
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), Double.valueOf(edtValue.getText().toString()));
                                    } catch (NumberFormatException e) {
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), 0.00);
                                    }
                            }
                        };
                    } else if (wcDataType == Integer.class || wcDataType == Long.class) {
                        // Text is parsed through Double, so decimal input is accepted and
                        // truncated toward zero: "12.9" stores 12 and "-1.5" stores -1, as an
                        // Integer or a Long according to wcDataType.
                        focus = new OnFocusChangeListener() { //整型
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                // Integer and Long fields get an Integer or a Long, 0 for empty
                                // text.
                                if (!hasFocus)
                                    if (edtValue.getText().toString().equals(""))
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), wcDataType == Integer.class ? (Object) 0 : (Object) 0L);
                                    else
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), wcDataType == Integer.class ? (Object) Double.valueOf(edtValue.getText().toString()).intValue() : (Object) Double.valueOf(edtValue.getText().toString()).longValue());
                            }
                        };
                    } else {
                        // String fields, and fields whose type was never set, send the raw text on
                        // losing focus.
                        focus = new OnFocusChangeListener() { //字符类型
                            public void onFocusChange(View view, boolean hasFocus) {
                                if (!hasFocus)
                                    wChangeDataRow.ChangeData(wsFieldName, edtValue.getText().toString());
                            }
                        };
                    }
                    edtValue.setFocusableInTouchMode(true);  //获取焦点
                    edtValue.setOnFocusChangeListener(focus); //焦点监听事件
                }
            } else selValue();
        }
    }

    /**
     * Handles VALUEMODE other than "0". Mode "1" picks one of several named pickers by VALUENAME
     * and copies the VALUEFIELD column of the chosen row. Mode "2" opens the general selection
     * list named by VALUENAME. Any other mode commits plain text on focus loss. Pickers open from
     * the image button, so the text box stays editable.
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
                        if (dr == null)
                            edtValue.setText("");
                        else
                            edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                        // Runs after either branch, so a cleared pick sends an empty string, not
                        // null.
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                };

                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeptItem Dialog = new DeptItem(wContext, wGetData);
                        Dialog.show();
                    }
                };

            } else if (strValeName.equals("useritem")) {
                // Activity-based pickers pass the target field and VALUEFIELD as extras and return
                // under requestCode_custom to the host's onActivityResult, which must write the
                // value back.
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                    public void onClick(View view) {
                        Intent intent = new Intent(wContext, SelClientActivity.class);
                        // ctype 2 goes to the client picker; the expressitem case below sends
                        // ctype 3 to the type tree, and the regionitem case sends no ctype at all.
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
                    public void onClick(View view) {
                        FundDlg dlg = new FundDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                edtValue.setText(dr == null ? "" : dr.getField(strValeField.toUpperCase()).toString());
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });
                    }
                };
            } else if (strValeName.equals("regionitem")) //省份
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(wContext, TreeTypeActivity.class);
                        intent.putExtra("dataname", "区域");
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            else if (strValeName.equals("corpitem2")) { //公司
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CorpDlg dlg = new CorpDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });
                    }
                };
            } else if (strValeName.equals("clientitem_address")) {//收货地址
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delivery address depends on the bill's client, so the host must be a
                        // BillItemActivity and a client ID of 0 blocks the picker with a toast.
                        if (((BillItemActivity) wContext).getClientId() == 0)
                            Toast.makeText(wContext, "请先选择客户后，再选择收货地址。", Toast.LENGTH_SHORT).show();
                        else {
                            ClientAddressDlg dlg = new ClientAddressDlg(wContext, new GetData() {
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
            // listener stays null when VALUENAME matches none of the names above; the row then
            // gets no image button and no focus listener, so typed text is not committed.
            if (listener != null) {
                wImageView.setVisibility(View.VISIBLE);
                wImageView.setOnClickListener(listener);
                edtValue.setFocusableInTouchMode(true);  //获取焦点
                edtValue.setOnFocusChangeListener(new OnFocusChangeListener() { //焦点监听事件
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus)
                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                });
            }
        } else if (strValueMode.equals("2")) {
            // Mode 2 stores the picked column's raw value, while typed text is stored as a String.
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    if (dr == null) {
                        edtValue.setText("");
                        // Clearing sends an empty string here, where setSelDate sends null.
                        wChangeDataRow.ChangeData(wsFieldName, "");
                    } else {
                        edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                        wChangeDataRow.ChangeData(wsFieldName, dr.getField(strValeField.toUpperCase()));
                    }
                }
            };
            wImageView.setVisibility(View.VISIBLE);
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SelDataDialog dlg = new SelDataDialog(wContext, strValeName, wGetData);
                }
            });
            edtValue.setFocusableInTouchMode(true);  //获取焦点
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() { //焦点监听事件
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus)
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                }
            });
        } else {
            // Modes other than "1" and "2" keep the field as plain text committed on focus loss.
            edtValue.setFocusableInTouchMode(true);  //获取焦点
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() { //焦点监听事件
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus)
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                }
            });
        }
    }

    /**
     * Returns what is on screen, which for picker fields can differ from the value sent to
     * wChangeDataRow, such as a name shown in place of an ID.
     */
    public String getItemText() {
        return edtValue.getText().toString();
    }

    /**
     * Changes only the background colour; whether the box can still be edited is left to
     * setItemEnable and setLisetner.
     */
    public void readOnly() {
        edtValue.setBackgroundResource(R.color.readonly);
    }

    /**
     * Enables or disables the text box, the image button and the switch together, whichever of
     * them is visible.
     */
    public void setItemEnable(boolean bEnable) {
        edtValue.setEnabled(bEnable);
        wImageView.setEnabled(bEnable);
        switchButton.setEnabled(bEnable);
    }

    /**
     * Shows a stored value. Flag fields are checked only when the value is exactly "1". GOODSKIND
     * codes 1 to 4 are shown as their labels, and any other value is shown unchanged.
     */
    public void setText(String sValue) {
        if (Arrays.asList(new String[]{"ISSTOP", "ISHIDEWEB", "ISBATCH", "ISAUTOBATCH", "ISWEIGHT"}).contains(wsFieldName)) {
            switchButton.setChecked(sValue.equals("1"));
        } else if (wsFieldName.equals("GOODSKIND")) {
            switch (sValue) {
                case "1":
                    sValue = " 商品";
                    break;
                case "2":
                    sValue = " 原材料";
                    break;
                case "3":
                    sValue = " 包材料";
                    break;
                case "4":
                    sValue = " 服务及费用";
                    break;
            }
        }
        edtValue.setText(sValue);
    }
}
