/*
 * Builds one labelled input row of a voucher or bill form from a descriptor DataRow that supplies
 * the field name, label, value mode, value name and value column. The constructor inflates the
 * row, may add a divider and sets the label, then calls setLisetner(true). That method picks the
 * input behaviour from the field name, then from the data type it set, then from VALUEMODE through
 * selValue. Every edit path ends in ChangeDataRow.ChangeData with the upper-cased field name and
 * the new value. Pickers that start activities for a result leave the answer to the hosting
 * activity; dialog pickers call back through a GetData held in wGetData.
 */
package com.bravafen.yatapp.widgets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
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
import com.bravafen.yatapp.dataDialog.DeptItem;
import com.bravafen.yatapp.dataDialog.FundDlg;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelDataDialog;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.ui.item.VoucherItemDetailActivtiy;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.SelSubjectNameActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RowVoucherView extends LinearLayout {
    /**
     * Callback handed to the selection dialogs; each setup path that builds one replaces the
     * previous one, and dialogs receive whatever is stored here when they are opened.
     */
    private GetData wGetData;
    private TextView tvName;
    private EditText edtValue;
    private ImageView wImageView; // 图片按钮
    private String msFieldName; // 字段名称
    private Class wcDataType; // 字段类型，把控数据输出
    private Context mContext;
    /**
     * Set by readOnly and checked by setItemEnable, so read-only wins over any later enable
     * request.
     */
    private boolean wbReadOnly;
    private boolean wbNotNull;

    /**
     * Descriptor row for this field, read for PROPFIELD, PROPNAME, PROPNAMEDEF, ISDIVIDE2,
     * VALUEMODE, VALUENAME and VALUEFIELD.
     */
    private DataRow dr;
    /**
     * Receives every value change as (field name, value); the value may be a String, Double,
     * Integer, Date, a raw DataRow field or null depending on the path.
     */
    private ChangeDataRow wChangeDataRow;

    public RowVoucherView(Context context, DataRow dr,
                          ChangeDataRow changeDataRow) {
        super(context);
        this.dr = dr;
        mContext = context;
        wChangeDataRow = changeDataRow; // 数据变化回调函数
        // Upper-cased so the switch in setLisetner and the IOTYPE check in setText match
        // regardless of how PROPFIELD is stored; a missing PROPFIELD gives an empty name that
        // matches no case.
        msFieldName = getValue(dr, "PROPFIELD", "").toString().toUpperCase();
        View mView = LayoutInflater.from(context).inflate(
                R.layout.rowitem_custom, null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 处理为1时 添加分隔线
        if (getValue(dr, "ISDIVIDE2", 0).equals(1)) {
            // Integer.equals is used through autoboxing, so only an Integer 1 adds the divider; a
            // Long 1 or the string "1" does not.
            addView(new ViewLine(mContext, 2));
            // The divider drawable is borrowed from the inflated layout and shown between
            // children, here between the ViewLine and the row added below.
            setDividerDrawable(((LinearLayout) mView).getDividerDrawable());
            setShowDividers(SHOW_DIVIDER_MIDDLE);
        }

        // The label falls back to PROPNAMEDEF, but that fallback is evaluated with toString()
        // before PROPNAME is checked, so PROPNAMEDEF must be present, and PROPNAME must be a
        // String for the cast.
        tvName = (TextView) mView.findViewById(R.id.name);
        edtValue = (EditText) mView.findViewById(R.id.value);
        wImageView = (ImageView) mView.findViewById(R.id.select);
        // 设置PropName字段名称
        tvName.setText((String) getValue(dr, "PROPNAME",
                dr.getField("PROPNAMEDEF").toString()));

        addView(mView);

        // Listeners are wired only after the views exist, since setLisetner uses edtValue and
        // wImageView directly.
        this.setLisetner(true);
    }

    /**
     * Returns the upper-cased PROPFIELD value.
     */
    public String getFieldName() {
        return msFieldName;
    }

    /**
     * Null unless setDataType was called, either by setLisetner for the numeric fields or by the
     * caller.
     */
    public Class getDataType() {
        return wcDataType;
    }

    /**
     *
     * @param canEdt
     *            if true 可以编辑, false 不能编辑
     */
    public void setLisetner(boolean canEdt) {
        // Missing VALUEMODE counts as "0"; only "1" and "2" later route to selValue.
        String strValueMode = getValue(dr, "VALUEMODE", "0").toString();
        if (canEdt) {
            View.OnClickListener onClickListener = null;
            View.OnFocusChangeListener onFocusChangeListener = null;

            // Fields listed here get fixed behaviour; any other name depends only on a data type
            // set earlier and on VALUEMODE.
            switch (msFieldName) {
                case "CREDENCEWORD": // 凭证字
                    // Type 2 gives a dialog on the image button while still allowing typed text.
                    setSelDate(2, "凭证字");
                    break;
                case "CLIENTNAME":// 客户名称
                    // The field is click-only; its text changes only through the result delivered
                    // to the host.
                    edtValue.setFocusableInTouchMode(false);
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,
                                    SelClientActivity.class);
                            // The host context must be a VoucherItemDetailActivtiy, or the cast
                            // throws; the current client id and ctype 0 go with request code 20,
                            // and the result is handled by that activity.
                            long wiKeyId = ((VoucherItemDetailActivtiy) mContext)
                                    .getClientId();
                            intent.putExtra("clientId", wiKeyId);
                            intent.putExtra("ctype", 0);
                            ((Activity) mContext).startActivityForResult(
                                    intent, 20);
                        }
                    };
                    break;
                case "SUBJECTNAME": // 科目名称
                    // Also click-only; the chosen subject comes back to the host activity under
                    // request code 130.
                    edtValue.setFocusableInTouchMode(false);
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 选择科目
                            ((Activity) mContext).startActivityForResult(
                                    new Intent(mContext,
                                            SelSubjectNameActivity.class), 130);
                        }
                    };
                    break;
                case "SUMMARY": // 摘要
                    // A dialog pick sets the text to the row's DATA2 and pushes that field; a null
                    // row clears the text and pushes null.
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow row) {
                            if (row == null) {
                                edtValue.setText("");
                                wChangeDataRow.ChangeData(msFieldName, null);
                            } else {
                                edtValue.setText(row.getField("DATA2")
                                        .toString());
                                wChangeDataRow.ChangeData(msFieldName,
                                        row.getField("DATA2"));
                            }
                        }
                    };
                    wImageView.setVisibility(View.VISIBLE);
                    wImageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            new SelDataDialog(mContext, "常用摘要", wGetData);
                        }
                    });
                    // Typed summaries are also accepted and pushed as plain text when focus
                    // leaves.
                    edtValue.setFocusableInTouchMode(true);
                    edtValue
                            .setOnFocusChangeListener(new OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view,
                                                          boolean focus) {
                                    if (!focus) {
                                        wChangeDataRow.ChangeData(msFieldName,
                                                edtValue.getText().toString());
                                    }
                                }
                            });
                    break;
                case "INMONEY": // 借方金额
                    // setDataType both records the type used by the checks below and switches the
                    // keyboard to numeric input.
                    setDataType(Double.class);
                    break;
                case "OUTMONEY":
                    setDataType(Double.class);
                    break;
                case "CREDENCEORDER":
                    setDataType(Integer.class);
                    break;
                case "ATTACHCOUNT":
                    setDataType(Integer.class);
                    break;
                case "RELBILLTYPE":
                    setDataType(Integer.class);
                    break;
                default:
                    break;
            }
            // Runs after the switch so the types it set take effect; numeric and date types win
            // over VALUEMODE because a listener set here blocks the selValue branch.
            if (wcDataType == Double.class || wcDataType == Float.class) {
                onFocusChangeListener = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean focus) {
                        if (!focus) {
                            // Non-numeric text such as "." leaves the row as a blank box does.
                            if (!edtValue.getText().toString().equals("")) {
                                try {
                                    // Float rows are parsed as Double as well, so the pushed value
                                    // is always a Double; "12.50" is pushed as 12.5.
                                    wChangeDataRow.ChangeData(msFieldName
                                                    .toUpperCase(),
                                            Double.valueOf(edtValue.getText()
                                                    .toString()));
                                } catch (NumberFormatException e) {
                                }
                            }
                        }
                    }
                };
            } else if (wcDataType == Integer.class || wcDataType == Long.class) {
                onFocusChangeListener = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean focus) {
                        if (!focus) {
                            // An empty box pushes nothing, so the row keeps its previous number
                            // rather than being cleared.
                            if (!edtValue.getText().toString().trim()
                                    .equals("")) {
                                try {
                                    // Long rows are parsed as Integer too, so the pushed value is
                                    // always an Integer.
                                    wChangeDataRow.ChangeData(msFieldName
                                                    .toUpperCase(),
                                            Integer.valueOf(edtValue.getText()
                                                    .toString()));
                                } catch (NumberFormatException e) {
                                    // A number too long for an Integer leaves the row too.
                                }
                            }
                        }
                    }
                };
            } else if (wcDataType == java.util.Date.class) {
                // Only reached when the caller set Date as the type before this method ran, since
                // no case above sets it.
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 选择日期
                        DatePickerDialog date = new DatePickerDialog(mContext,
                                new DatePickerDialog.OnDateSetListener() {
                                    public void onDateSet(DatePicker view,
                                                          int year, int monthOfYear, int dayOfMonth) {
                                        // monthOfYear is zero-based, hence the +1; the text is not
                                        // zero-padded, which the "yyyy-MM-dd" parser below still
                                        // reads.
                                        edtValue.setText(year + "-"
                                                + (monthOfYear + 1) + "-"
                                                + dayOfMonth);
                                        SimpleDateFormat sdf = new SimpleDateFormat(
                                                "yyyy-MM-dd"); // 将时间改成UTC时间
                                        // Parsing in GMT makes the pushed Date midnight UTC of the
                                        // chosen day, independent of the device time zone.
                                        sdf.setTimeZone(TimeZone
                                                .getTimeZone("GMT"));
                                        try {
                                            wChangeDataRow
                                                    .ChangeData(
                                                            msFieldName
                                                                    .toUpperCase(),
                                                            sdf.parse(edtValue
                                                                    .getText()
                                                                    .toString()));
                                        } catch (ParseException e) {
                                            Toast.makeText(mContext, "日期格式不正确", Toast.LENGTH_SHORT);
                                        }
                                    }
                                }, Calendar.getInstance().get(Calendar.YEAR),
                                Calendar.getInstance().get(Calendar.MONTH),
                                Calendar.getInstance().get(Calendar.DATE));
                        date.show();
                    }
                };
            }
            // Precedence is click listener, then numeric focus listener, then VALUEMODE pickers,
            // then plain text; CREDENCEWORD and SUMMARY set neither listener here, so they fall
            // through and the last branch replaces their blur listener with one that pushes the
            // same text.
            if (onClickListener != null) {
                // The arrow drawable marks the field as click-to-select.
                edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(mContext, R.drawable.right),
                        null);
                edtValue.setOnClickListener(onClickListener);
            } else if (onFocusChangeListener != null) {
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(onFocusChangeListener);
            } else if (strValueMode.equals("1") || strValueMode.equals("2")) {
                // selValue wires nothing when VALUEMODE is "1" with an unknown VALUENAME, leaving
                // the field without a change listener.
                selValue();
            } else {
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean focus) {
                        if (!focus) {
                            wChangeDataRow
                                    .ChangeData(
                                            msFieldName.toUpperCase(),
                                            edtValue.getText()
                                                    .toString());
                        }
                    }
                });

            }
        } else {
            // Only click listeners are removed; focus listeners and focusability stay, so blur
            // still pushes typed text unless the view is also disabled.
            edtValue.setOnClickListener(null);
            wImageView.setOnClickListener(null);
        }
    }

    /**
     * 设置选择性内容
     */
    private void setSelDate(int type, final String selName) {
        // Type 1 makes the box itself a click-only dialog trigger with an arrow; type 2 keeps
        // typing and opens the dialog from the image button; any other type does nothing.
        if (type == 1) {
            // A null row clears the text and pushes null; otherwise the row's DATA2 becomes both
            // the text and the pushed value.
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow row) {
                    if (row == null) {
                        edtValue.setText("");
                        wChangeDataRow.ChangeData(msFieldName, null);
                    } else {
                        edtValue.setText(row.getField("DATA2")
                                .toString());
                        wChangeDataRow.ChangeData(msFieldName,
                                row.getField("DATA2"));
                    }
                }
            };
            edtValue.setFocusableInTouchMode(false);
            edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(mContext, R.drawable.right), null);
            edtValue.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // selName is used as the dialog title and is captured by the listener, hence
                    // final.
                    new SelDataDialog(mContext, selName, wGetData);
                }
            });
        } else if (type == 2) {
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow row) {
                    if (row == null) {
                        edtValue.setText("");
                        wChangeDataRow.ChangeData(msFieldName, null);
                    } else {
                        edtValue.setText(row.getField("DATA2")
                                .toString());
                        wChangeDataRow.ChangeData(msFieldName,
                                row.getField("DATA2"));
                    }
                }
            };
            wImageView.setVisibility(View.VISIBLE);
            wImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    new SelDataDialog(mContext, selName, wGetData);
                }
            });
            edtValue.setFocusableInTouchMode(true);
            // Typed text is pushed on blur, so a dialog pick followed by leaving the box pushes
            // DATA2 a second time, as text.
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    if (!focus) {
                        wChangeDataRow
                                .ChangeData(msFieldName,
                                        edtValue.getText()
                                                .toString());
                    }
                }
            });
        }
    }

    /**
     * Changes only the input type and focusability; listeners chosen by an earlier setLisetner
     * call are not rewired, so call setLisetner again after changing the type if the edit
     * behaviour must follow.
     */
    public void setDataType(Class wcDataType) {
        this.wcDataType = wcDataType;
        if (wcDataType == Double.class || wcDataType == Float.class) {
            edtValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_CLASS_NUMBER);
        } else if (wcDataType == Integer.class || wcDataType == Long.class) {
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (wcDataType == Date.class) {
            // Date rows can then be set only through a click listener such as the date picker.
            edtValue.setFocusableInTouchMode(false);
        }
    }

    public void setHint(String hint) {
        edtValue.setHint(hint);
    }

    /**
     *
     * @param b
     *            if true 只读, false 可以编辑
     */
    public void readOnly(boolean b) {
        // Changes only the background and remembers the flag; the box stays enabled until
        // setItemEnable runs.
        if (b)
            edtValue.setBackgroundResource(R.color.readonly);
        else
            edtValue.setBackgroundResource(R.color.White);
        wbReadOnly = b;

    }

    /**
     * With the read-only flag set the box is always disabled; otherwise bEnable is applied as
     * given.
     */
    public void setItemEnable(boolean bEnable) {
        if (wbReadOnly)
            edtValue.setEnabled(false);
        else
            edtValue.setEnabled(bEnable);
    }

    /**
     * Returns the default only when the field is null; any present value, including an empty
     * string or zero, is returned unchanged.
     */
    protected Object getValue(DataRow dr, String fieldName, Object defVlaue) {
        Object o = dr.getField(fieldName);
        return o != null ? o : defVlaue;
    }

    /**
     * 选择值函数
     */
    public void selValue() {
        // VALUEMODE is read again because selValue is public and may be called outside
        // setLisetner.
        String strValueMode = getValue(dr, "VALUEMODE", "0").toString();
        final String strValeName = getValue(dr, "VALUENAME", "").toString();
        // VALUEFIELD names the column read from a picked row; it is upper-cased at each use, so an
        // empty value reads an empty column name.
        final String strValeField = getValue(dr, "VALUEFIELD", "").toString();

        View.OnClickListener listener = null;

        if (strValueMode.equals("1")) {
            switch (strValeName) {
                case "deptitem":
                    // The department dialog sets the text from the value column, or clears it on a
                    // null row, and then pushes the text in both cases.
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow row) {
                            if (row == null) {
                                edtValue.setText("");
                            } else
                                edtValue.setText(row.getField(
                                        strValeField.toUpperCase()).toString());
                            wChangeDataRow.ChangeData(msFieldName.toUpperCase(),
                                    edtValue.getText().toString());
                        }
                    };
                    listener = new OnClickListener() {
                        public void onClick(View view) {
                            DeptItem Dialog = new DeptItem(mContext, wGetData);
                            Dialog.show();
                        }
                    };
                    break;
                case "useritem":
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 业务员(查询)
                            Intent intent = new Intent(mContext,
                                    ListUserQryActivity.class);
                            // The field name and value column travel with the request, and the
                            // picked value arrives at the host activity under the shared custom
                            // request code.
                            intent.putExtra("type", 1);
                            intent.putExtra("fieldname", msFieldName);
                            intent.putExtra("valefield", strValeField);
                            ((Activity) mContext)
                                    .startActivityForResult(intent, PubVarDefine.requestCode_custom);
                        }
                    };
                    break;
                case "clientitem":
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 客户（查询）
                            Intent intent = new Intent(mContext,
                                    SelClientActivity.class);
                            // ctype 2 selects the query mode of the client picker, unlike the
                            // ctype 0 used for CLIENTNAME.
                            intent.putExtra("ctype", 2);
                            intent.putExtra("fieldname", msFieldName);
                            intent.putExtra("valefield", strValeField);
                            ((Activity) mContext)
                                    .startActivityForResult(intent, PubVarDefine.requestCode_custom);
                        }
                    };
                    break;
                case "expressitem":
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 收货省市区
                            Intent intent = new Intent(mContext,
                                    TreeTypeActivity.class);
                            // Same tree picker as regionitem, but also passes ctype 3.
                            intent.putExtra("ctype", 3);
                            intent.putExtra("dataname", "区域");
                            intent.putExtra("fieldname", msFieldName);
                            intent.putExtra("valefield", strValeField);
                            ((Activity) mContext)
                                    .startActivityForResult(intent, PubVarDefine.requestCode_custom);
                        }
                    };
                    break;
                case "funditem":
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A picker closed without a pick (null row) clears the text.
                            new FundDlg(mContext, new GetData() {
                                @Override
                                public void getDataRow(DataRow row) {
                                    edtValue.setText(row == null ? "" : row.getField(strValeField.toUpperCase())
                                            .toString());
                                    wChangeDataRow.ChangeData(msFieldName.toUpperCase(),
                                            edtValue.getText().toString());
                                }
                            });
                        }
                    };
                    break;
                case "regionitem":
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext,
                                    TreeTypeActivity.class);
                            // No ctype is sent, unlike expressitem.
                            intent.putExtra("dataname", "区域");
                            intent.putExtra("fieldname", msFieldName);
                            intent.putExtra("valefield", strValeField);
                            ((Activity) mContext)
                                    .startActivityForResult(intent, PubVarDefine.requestCode_custom);
                        }
                    };
                    break;
                case "corpitem2":
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The company dialog writes the picked row's value column to the text
                            // and pushes it as text.
                            new CorpDlg(mContext, new GetData() {
                                @Override
                                public void getDataRow(DataRow row) {
                                    edtValue.setText(row.getField(strValeField.toUpperCase())
                                            .toString());
                                    wChangeDataRow.ChangeData(msFieldName.toUpperCase(),
                                            edtValue.getText().toString());
                                }
                            });
                        }
                    };
                    break;
                case "clientitem_address":
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The host context must be a BillItemActivity; a client id of 0 is
                            // treated as no client chosen, so only a toast is shown and no dialog
                            // opens.
                            if (((BillItemActivity) mContext).getClientId() == 0) {
                                Toast.makeText(mContext, "请先选择客户后，再选择收货地址。", Toast.LENGTH_SHORT).show();
                            } else {
                                new ClientAddressDlg(mContext, new GetData() {
                                    @Override
                                    public void getDataRow(DataRow row) {
                                        edtValue.setText(row == null ? "" : row.getField(strValeField.toUpperCase())
                                                .toString());
                                        wChangeDataRow.ChangeData(msFieldName.toUpperCase(),
                                                edtValue.getText().toString());
                                    }
                                });
                            }
                        }
                    };
                    break;
            }
            // Pickers open from the image button while the box stays editable, so a picked value
            // can still be edited and is pushed again as text on blur.
            if (listener != null) {
                wImageView.setVisibility(View.VISIBLE);
                wImageView.setOnClickListener(listener);
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean focus) {
                        if (!focus) {
                            wChangeDataRow
                                    .ChangeData(
                                            msFieldName.toUpperCase(),
                                            edtValue.getText()
                                                    .toString());
                        }

                    }
                });
            }
        } else if (strValueMode.equals("2")) {
            // Unlike mode 1, the raw field object of the picked row is pushed, not its text, and a
            // null row pushes an empty string rather than null.
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow row) {
                    if (row == null) {
                        edtValue.setText("");
                        wChangeDataRow.ChangeData(msFieldName, "");
                    } else {
                        edtValue.setText(row.getField(strValeField.toUpperCase()).toString());
                        wChangeDataRow.ChangeData(msFieldName,
                                row.getField(strValeField.toUpperCase()));
                    }
                }
            };
            wImageView.setVisibility(View.VISIBLE);
            wImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // VALUENAME is passed as the dialog's second argument.
                    new SelDataDialog(mContext, strValeName, wGetData);
                }
            });
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    if (!focus) {
                        wChangeDataRow
                                .ChangeData(
                                        msFieldName.toUpperCase(),
                                        edtValue.getText()
                                                .toString());
                    }
                }
            });
        }
    }

    /**
     * Shows the string as given, without the IOTYPE mapping done by setText.
     */
    public void setValue(String str) {
        edtValue.setText(str);
    }

    /**
     * Returns the displayed text, so an IOTYPE row returns the label, not the code.
     */
    public String getText() {
        return edtValue.getText().toString();
    }

    /**
     * For IOTYPE rows the codes "0", "1" and "2" are replaced by their labels and any other code
     * is shown as is; str must not be null there, because switching on a null String throws.
     */
    public void setText(String str) {
        if (msFieldName.equals("IOTYPE")) {
            switch (str) {
                case "0":
                    str = "平";
                    break;
                case "1":
                    str = "借";
                    break;
                case "2":
                    str = "贷";
                    break;
            }
        }
        edtValue.setText(str);
    }

}
