/*
 * Builds one labelled input row for a money-detail record, reading its field name, label, not-null
 * flag, divider flag and value mode from a DataRow. The constructor inflates the row layout, finds
 * the label, edit box and select icon, then calls setLisetner(true), which picks one editing style
 * from the field name and the VALUEMODE column: read-only, a pop-up list, a picker chosen in
 * selValue, a date dialog, or a plain or numeric text box. Each style reports edits back through
 * the ChangeDataRow callback, either when a picker hands a row to the shared wGetData callback or
 * when the edit box loses focus. Because the constructor calls setLisetner while wcDataType is
 * still null, the date and numeric branches apply only to fields that call setDataType inside
 * setLisetner, or when setLisetner is run again after setDataType.
 */
package com.bravafen.yatapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.dataDialog.ClientAddressDlg;
import com.bravafen.yatapp.dataDialog.CorpDlg;
import com.bravafen.yatapp.dataDialog.DateDlg;
import com.bravafen.yatapp.dataDialog.DeptItem;
import com.bravafen.yatapp.dataDialog.FundDlg;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelDataDialog;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 对DataCol的一条记录的显示及响应
 * 主要是对钱款明细使用，根据DATACOL类型，生成对应的组织界面及响应事件。
 */
public class RowMoneyDetailItemView extends LinearLayout {
    // DataRow值变化后发生事件接口
    private ChangeDataRow wChangeDataRow;
    // 对应FieldDef中字段名
    private String wsFieldName;
    // 相应电子表的数据类型（分为浮点、整数、日期、文字等）
    private Class wcDataType;
    private int wiType;
    private String name;
    // 对应记录
    private DataRow drClient;
    /**
     * Used both for inflating views and, in selValue, cast to Activity or BillItemActivity, so
     * pickers that start activities need an Activity host.
     */
    private Context mContext;
    private View wView;
    /**
     * Edit box holding the shown value; every ChangeData report in this class reads it or sets it
     * first.
     */
    private EditText edtValue;
    // 选择值显示图标
    private ImageView wImageView;
    // 选择值事件
    private GetData wGetData;
    // 显示记录名称文本
    private TextView tvName;
    // 对应的字段名称，供选择框显示标题及前面文本显示使用。
    private String defName;
    // 开关按钮对象
    private UISwitchButton switchButton;
    // 是否非空
    private boolean wbNotNull;


    /**
     * @param context       上下文
     * @param dr            对应记录
     * @param changeDataRow 值变化对应事件接口
     */
    public RowMoneyDetailItemView(Context context, DataRow dr, ChangeDataRow changeDataRow) {
        super(context);

        mContext = context;
        this.drClient = dr;

        wChangeDataRow = changeDataRow;
        // Upper-cased once here, so every later comparison against names such as "UNIT" or
        // "ISDIMISSION" is done in upper case; a missing PROPFIELD gives "" and matches none of
        // them.
        wsFieldName = getValue(dr, "PROPFIELD", "").toString().toUpperCase();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so any layout params in the XML root are dropped; the next
        // lines set MATCH_PARENT width and WRAP_CONTENT height explicitly.
        wView = inflater.inflate(R.layout.rowitem_custom, null);

        // 设置Item宽度
        setViewWidth();
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        wView.setLayoutParams(lparam);

        tvName = (TextView) wView.findViewById(R.id.name);
        edtValue = (EditText) wView.findViewById(R.id.value);
        wImageView = (ImageView) wView.findViewById(R.id.select);

        // 设置界面记录名称文本
        tvName.setText((String) getValue(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()));
        // FIELD_DEF定义的字段名称
        defName = dr.getField("PROPNAMEDEF").toString();
        // 设置是否非空标志
        wbNotNull = ((Short) getValue(dr, "ISNOTNULL", (short) 0)) == 1 ? true : false;
        // 设置开关类件对象
        switchButton = (UISwitchButton) wView.findViewById(R.id.switch_btn);

        // 判断是否第二端显示，添加分隔线
        if (getValue(drClient, "ISDIVIDE2", 0).equals(1)) {
            // equals(1) matches only an Integer 1; a missing ISDIVIDE2 gives 0 and no line is
            // added.
            ViewLine line = new ViewLine(mContext, 2);
            this.addView(line);
            // Reuses the inflated row's divider drawable so the divider matches the row's own
            // styling between the line and the row.
            this.setDividerDrawable(((LinearLayout) wView).getDividerDrawable());
            this.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }

        // Added after the optional line, so the line sits above the row in this vertical layout.
        addView(wView);

        // Wires editing at once; at this point wcDataType is null, so non-numeric fields fall to
        // the plain text branch.
        setLisetner(true);
    }

    /**
     * Falls back to the default only when the column value is null; any non-null value, including
     * an empty string, is returned unchanged.
     */
    private Object getValue(DataRow row, String fieldName, Object defVlaue) {
        Object value = row.getField(fieldName);
        return value == null ? defVlaue : value;

    }

    /**
     * Vertical orientation is what lets the optional divider line stack above the inflated row.
     */
    private void setViewWidth() {
        LinearLayout.LayoutParams lparam = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setOrientation(VERTICAL);
        this.setLayoutParams(lparam);
    }

    /**
     * 设置值类型处理
     *
     * @param datatype
     */
    public void setDataType(Class datatype) {
        // 设置值类型
        wcDataType = datatype;
        // Only the keyboard type is set here; the matching focus listener is chosen from
        // wcDataType inside setLisetner. Float is treated the same as Double.
        if (datatype == Double.class || datatype == Float.class) {
            // 设置只能输入浮点数
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (datatype == Integer.class || datatype == Long.class) {
            // 设置只能输入数字
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (datatype == Date.class) {
            // Turning off touch focus lets a tap reach the click listener, which opens the date
            // dialog, instead of bringing up the keyboard.
            edtValue.setFocusableInTouchMode(false);
        }
    }

    /**
     * 得到字段名
     *
     * @return
     */
    public String getFieldName() {
        return wsFieldName;
    }

    /**
     * Changes only the background colour; input stays possible unless setItemEnable(false) is also
     * called.
     */
    public void readOnly(boolean isReadOnly) {
        if (isReadOnly)
            edtValue.setBackgroundResource(R.color.readonly);
        else
            edtValue.setBackgroundResource(R.color.White);
    }

    /**
     * Returns the shown label, which is PROPNAME or, when that is null, PROPNAMEDEF.
     */
    public String getName() {
        return tvName.getText().toString();
    }

    /**
     * 点击事件处理
     */
    public void setLisetner(boolean canEdt) {
        // 设置是否为编辑方式操作
        if (canEdt) {
            // These fields get the read-only colour and no listeners, so nothing typed in them is
            // ever reported through ChangeDataRow.
            List readOnlyListMode1 = Arrays.asList("ENDMONEY", "INOUTMONEY", "SOURCETAG", "KEYSTR", "RELBILLTYPE",
                    "RELBILL");
            if (readOnlyListMode1.contains(wsFieldName)) {
                readOnly(true);
                return;
            }

            List showSpinner = Arrays.asList("PROJECTNAME", "OTHERSUBJECT");
            // Code 1 puts an arrow on the edit box, and a tap opens the list named by defName, the
            // field's definition name.
            if (showSpinner.contains(wsFieldName)) {
                // 操作码, 1代表Spinner方式，2代表弹出式方式
                setSelDate(1, defName);
                return;
            }

            boolean isButton = false;
            OnClickListener clickListener = null;

            // Switching on a String needs it non-null; the constructor guarantees at least "".
            switch (wsFieldName) {
                case "UNIT":
                    edtValue.setFocusableInTouchMode(true);
                    wImageView.setVisibility(View.VISIBLE);
                    edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        public void onFocusChange(View v, boolean hasFocus) {
                            wChangeDataRow.ChangeData("ADDRESS", edtValue.getText().toString());
                        }
                    });

                    // Stored in the shared wGetData field, which any later assignment replaces; a
                    // picked row's DATA2 column becomes both the shown text and the reported
                    // value, and no row clears the box and reports null.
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
                    wImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog receives the wGetData callback, so the chosen unit
                            // arrives through getDataRow above.
                            SelDataDialog selDataDialog = new SelDataDialog(mContext, "商品单位", wGetData);
                        }
                    });
                    break;
                case "UNITPRICE":
                    // Numeric fields get decimal input here, so they reach the Double focus
                    // listener further down even though the constructor left wcDataType null.
                    setDataType(Double.class);
                    break;
                case "NUM":
                    setDataType(Double.class);
                    break;
                case "SUMMONEY":
                    setDataType(Double.class);
                    break;
            }

            if (isButton) {
                Drawable drawableRight = ContextCompat.getDrawable(mContext, R.drawable.right);
                edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
                edtValue.setOnClickListener(clickListener);
                return;
            }

            // A missing VALUEMODE counts as "0"; any other value, not just "1" or "2", goes to
            // selValue. UNIT also reaches this point, so a focus listener set below replaces the
            // one set for UNIT.
            if (!(getValue(drClient, "VALUEMODE", "0").toString().equals("0"))) {
                selValue();
            } else if (wcDataType == Date.class) {

                // The right-arrow drawable marks the box as a picker rather than a typed field.
                Drawable drawableRight = ContextCompat.getDrawable(mContext, R.drawable.right);
                edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
                edtValue.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DateDlg dlg = new DateDlg(mContext, new SetText() {
                            @Override
                            public void setText(String text) {
                                try {
                                    // The text is shown before it is parsed, so if parsing fails
                                    // the box keeps the new text while the row keeps its old value
                                    // and only a toast is shown.
                                    edtValue.setText(text);
                                    // Expects a four-digit year, month and day joined by hyphens;
                                    // the parsed Date object, not the text, is what gets reported.
                                    SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    Date source = sourceFormat.parse(text);
                                    wChangeDataRow.ChangeData(wsFieldName, source);
                                } catch (ParseException e) {
                                    Toast.makeText(mContext, "日期格式不正确", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 1);

                    }
                });
            } else {
                // Every branch below reports only when focus leaves the box, so typing alone sends
                // nothing until the user moves on.
                OnFocusChangeListener chageListener = null;
                if (wcDataType == Double.class || wcDataType == Float.class) {
                    chageListener = new OnFocusChangeListener() {
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                if (edtValue.getText().toString().equals("")) {
                                    // An empty box is stored as 0.0 when focus leaves, so the
                                    // value is never null; text that Double.valueOf cannot read,
                                    // such as "." or "-", is also stored as 0.0.
                                    wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), 0.000);
                                } else {
                                    try {
                                        // Double.valueOf trims spaces and accepts exponent forms,
                                        // so "12.50" reports 12.5 and " 3 " reports 3.0.
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), Double.valueOf(edtValue
                                                .getText().toString()));
                                    } catch (NumberFormatException e) {
                                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), 0.000);
                                    }
                                }
                            }
                        }
                    };
                } else if (wcDataType == Integer.class || wcDataType == Long.class) {
                    // Text is read through Double.valueOf and then narrowed, so "3.9" becomes 3
                    // and "-3.9" becomes -3, because intValue and longValue drop the fraction.
                    chageListener = new OnFocusChangeListener() {
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                if (edtValue.getText().toString().equals("")) {
                                    wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), wcDataType == Integer.class ? (Object) 0 : (Object) 0L);
                                } else {
                                    // Integer and Long fields send an Integer or a Long, so typing
                                    // "5" reports 5, and an empty box reports 0.
                                    wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), wcDataType == Integer.class ? (Object) Double.valueOf(edtValue
                                            .getText().toString()).intValue() : (Object) Double.valueOf(edtValue.getText().toString()).longValue());
                                }
                            }
                        }
                    };
                } else {
                    // Any other type, including a null wcDataType, reports the raw text, so an
                    // empty box reports "".
                    chageListener = new OnFocusChangeListener() {
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        }
                    };
                }

                // Focus in touch mode is needed for the focus-loss listener to fire at all.
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(chageListener);
            }
        }
    }

    private void selValue() {
        // 取选栏位设置数据，分为三种方式：1 系统定义数据类型，2 数据字段选择，3数据编辑
        String strValueMode = getValue(drClient, "VALUEMODE", "0").toString();
        String strValeName = getValue(drClient, "VALUENAME", "").toString();
        final String strValeField = getValue(drClient, "VALUEFIELD", "").toString();

        OnClickListener click_listenner = null;
        // In mode "1" an unknown VALUENAME leaves click_listenner null, so the row gets no icon
        // and no focus listener at all.
        if (strValueMode.equals("1")) {
            // 取数据前端的代码。
            if (strValeName.equals("deptitem")) {
                // 取部门数据前端的代码。
                wGetData = new GetData() {
                    @Override
                    public void getDataRow(DataRow dr) {
                        if (dr == null) {
                            edtValue.setText("");
                        } else {
                            // VALUEFIELD is upper-cased to match the column names; the reported
                            // value is the box text, a String, not the raw column object.
                            edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                        }
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());

                    }

                };

                click_listenner = (new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the department dialog with the shared wGetData set just above.
                        DeptItem Dialog = new DeptItem(mContext, wGetData);
                        Dialog.show();
                    }

                });
            } else if (strValeName.equals("useritem")) {
                // 取人员数据前端的代码。

                click_listenner = (new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing in this view receives the activity result; the field name and
                        // value column travel with the intent under requestCode_custom, and the
                        // cast needs the host context to be an Activity.
                        Intent intent = new Intent(mContext, ListUserQryActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) mContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                });
            } else if (strValeName.equals("clientitem")) {
                // 取客户数据前端的代码。

                click_listenner = (new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, SelClientActivity.class);
                        // Same result path as the user picker, with ctype 2 passed to the client
                        // selection screen.
                        intent.putExtra("ctype", 2);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) mContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }

                });
            } else if (strValeName.equals("expressitem")) {
                click_listenner = (new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the tree selector with ctype 3 and the region data name;
                        // regionitem below sends the same data name without ctype.
                        Intent intent = new Intent(mContext, TreeTypeActivity.class);
                        intent.putExtra("ctype", 3);
                        intent.putExtra("dataname", "区域");
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) mContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }

                });
            } else if (strValeName.equals("funditem")) {

                click_listenner = (new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FundDlg Dialog = new FundDlg(mContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                // A null row clears the box; otherwise the VALUEFIELD column is
                                // shown, and in both cases the box text is what gets reported.
                                edtValue.setText(dr == null ? "" : dr.getField(strValeField.toUpperCase()).toString());
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });

                    }

                });
            } else if (strValeName.equals("regionitem")) {
                click_listenner = (new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TreeTypeActivity.class);
                        intent.putExtra("dataname", "区域");
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        ((Activity) mContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }

                });
            } else if (strValeName.equals("corpitem2")) {
                // 取供应商数据前端的代码。

                click_listenner = (new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CorpDlg Dialog = new CorpDlg(mContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                // Dereferences the picked row without a null check, so this dialog
                                // must always hand back a row.
                                edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }

                        });
                    }

                });
            } else if (strValeName.equals("clientitem_address")) {
                // 取客户收货地址选入数据前端的代码。

                click_listenner = (new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //获取客户ID，如果客户为0，则提示必需要先选择客户
                        long id = ((BillItemActivity) mContext).getClientId();

                        if (id == 0) {
                            Toast.makeText(mContext, "请先选择客户后，再选择收货地址。", Toast.LENGTH_SHORT).show();
                        } else {
                            ClientAddressDlg Dialog = new ClientAddressDlg(mContext, new GetData() {
                                @Override
                                public void getDataRow(DataRow dr) {
                                    edtValue.setText(dr == null ? "" : dr.getField(strValeField.toUpperCase()).toString());
                                    wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                }
                            });
                        }
                    }

                });
            }

            // Reached only when a known VALUENAME set a listener; the icon opens the picker while
            // the box stays typeable, and typed text is reported as a String when focus leaves.
            if (click_listenner != null) {
                wImageView.setVisibility(View.VISIBLE);
                wImageView.setOnClickListener(click_listenner);
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                        }
                    }
                });
            }
        } else if (strValueMode.equals("2")) {
            // Copied into a final local so the anonymous listener below can capture it.
            final String finalStrValeName = strValeName;
            // Unlike mode "1", a picked row reports the raw column object, and no row reports ""
            // rather than null.
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    if (dr == null) {
                        edtValue.setText("");
                        wChangeDataRow.ChangeData(wsFieldName, "");
                    } else {
                        edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                        wChangeDataRow.ChangeData(wsFieldName, dr.getField(strValeField.toUpperCase()));
                    }

                }

            };
            click_listenner = (new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list shown is the one named by VALUENAME, and the choice returns through
                    // wGetData.
                    SelDataDialog selDataDialog = new SelDataDialog(mContext, finalStrValeName, wGetData);
                }
            });
            wImageView.setVisibility(View.VISIBLE);
            wImageView.setOnClickListener(click_listenner);
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                }
            });
        } else {
            // Any mode other than "1" or "2" behaves as a plain text field reported on focus loss.
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Type 1 makes the whole edit box the picker trigger; type 2 keeps the box typeable and uses
     * the separate icon. Any other type sets up nothing.
     */
    private void setSelDate(int type, final String selName) {
        if (type == 1) {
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

            Drawable drawableRight = ContextCompat.getDrawable(mContext, R.drawable.right);
            edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
            // Type 1 adds no focus listener, so this row's value changes only through the dialog
            // callback.
            edtValue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelDataDialog selDataDialog = new SelDataDialog(mContext, selName, wGetData);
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
                    SelDataDialog selDataDialog = new SelDataDialog(mContext, selName, wGetData);
                }
            });
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // Typed text is reported as a String, while a picked row reports the DATA2
                        // object itself.
                        wChangeDataRow.ChangeData(wsFieldName, edtValue.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * 设置Item是否可用
     *
     * @param bEnable
     */
    public void setItemEnable(boolean bEnable) {
        // Also disables the switch, which is found in the layout even when a field does not show
        // it.
        edtValue.setEnabled(bEnable);
        wImageView.setEnabled(bEnable);
        switchButton.setEnabled(bEnable);
    }

    /**
     * 增加值变化监听器
     */
    public void addWatch(TextWatcher textWatcher) {
        // The watcher also fires on programmatic changes, such as picker results and setText, not
        // only on typing.
        edtValue.addTextChangedListener(textWatcher);
    }

    /**
     * 设置文本对应的值。
     *
     * @param value
     */
    public void setText(String value) {

        // value must be non-null, because both the equals call and the String switch dereference
        // it.
        if (wsFieldName.equals("ISDIMISSION")) {
            // 设置开关按钮值
            switchButton.setChecked(value.equals("1") ? true : false);
        } else if (wsFieldName.equals("IOTYPE")) {
            // 借贷方
            switch (value) {
                // Maps stored codes to labels, for example "1" becomes "借"; any other code is
                // shown unchanged.
                case "0":
                    value = "平";
                    break;
                case "1":
                    value = "借";
                    break;
                case "2":
                    value = "贷";
                    break;
                default:
                    break;
            }
        }
        // Writing the text does not call ChangeDataRow; a report happens only on a later focus
        // loss or picker result.
        edtValue.setText(value);
    }
}
