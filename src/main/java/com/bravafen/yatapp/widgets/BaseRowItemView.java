/*
 * Builds one labelled input row for a field described by a configuration DataRow, and sends
 * committed values back through a ChangeDataRow callback. The constructor reads the field name,
 * the required flag and the label from that row. setDataType then fixes the keyboard, and
 * setNormalListener or setSelDate chooses how a value is entered: typed and committed on focus
 * loss, chosen in a date dialog or selection dialog, or picked on a screen started for a result.
 * readOnly sets a flag that makes later setItemEnable calls do nothing, and checkViewData reports
 * a required row that is still empty.
 */
package com.bravafen.yatapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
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
import com.bravafen.yatapp.utils.DataTableUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseRowItemView extends LinearLayout {
    protected Context wContext;
    protected View wView;
    protected EditText edtValue;
    protected TextView tvName;
    protected ImageView ivImage;
    /**
     * Upper-cased PROPFIELD value, used as the key for the ChangeData calls in this class; a
     * PROPFIELD of "billDate" commits under "BILLDATE".
     */
    protected String wsFieldName;
    protected UISwitchButton switchButton;
    /**
     * wbReadOnly is set only by readOnly and, while true, makes setItemEnable ignore its argument.
     */
    protected boolean wbNotNull = false, wbReadOnly = false; //是否不能为空
    /**
     * Stays null until setDataType runs. setNormalListener branches on it, so calling that first
     * sends Date and numeric rows into the plain-text branch.
     */
    protected Class wcDataType;//数据类型
    /**
     * Receives each committed (field, value) pair; this class writes values there and never into
     * drRow.
     */
    protected ChangeDataRow wChangeDr;
    /**
     * Configuration row read for the PROPFIELD, PROPNAME, PROPNAMEDEF, ISNOTNULL, VALUEMODE,
     * VALUENAME and VALUEFIELD keys; this class only reads it.
     */
    protected DataRow drRow;

    /**
     * Sizes this container, inflates the row layout, binds its children and then reads the
     * configuration. The ISNOTNULL cast expects a Short: 1 makes the row required, and any other
     * value, including the default 0, leaves it optional.
     */
    public BaseRowItemView(Context context, DataRow dr, ChangeDataRow changeDr) {
        super(context);
        wContext = context;
        drRow = dr;
        wChangeDr = changeDr;
        setViewWidth();
        // Inflating with a null parent drops the XML root's layout params, so explicit full-width,
        // wrap-height params are set on the next line.
        wView = LayoutInflater.from(context).inflate(R.layout.rowitem_custom, null);
        wView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tvName = (TextView) wView.findViewById(R.id.name);
        edtValue = (EditText) wView.findViewById(R.id.value);
        ivImage = (ImageView) wView.findViewById(R.id.select);
        wsFieldName = DataTableUtils.getValue(dr, "PROPFIELD", "").toString().toUpperCase();
        wbNotNull = ((Short) DataTableUtils.getValue(drRow, "ISNOTNULL", Short.valueOf((short) 0))).shortValue() == 1 ? true : false;
        // The label falls back to PROPNAMEDEF when PROPNAME is absent. The fallback argument is
        // evaluated first, so getField("PROPNAMEDEF").toString() runs even when PROPNAME exists.
        tvName.setText((String) DataTableUtils.getValue(drRow, "PROPNAME", drRow.getField("PROPNAMEDEF").toString()));
        switchButton = (UISwitchButton) wView.findViewById(R.id.switch_btn);
        addView(wView);
    }

    //1:普通对话框，2：智能输入框
    @SuppressWarnings("deprecation")
    protected void setSelDate(int type, final String selName) {
        // Wires the row to a SelDataDialog named selName. Type 1 makes the edit box itself the
        // trigger, with an arrow icon and a click, so values come only from the dialog. Type 2
        // shows the side image as the trigger and keeps the box typeable. Any other type wires
        // nothing. In both cases a picked row's DATA2 is shown and committed, and a null pick
        // clears the box and commits null.
        if (type == 1) {
            final GetData wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow row) {
                    if (row == null) {
                        edtValue.setText("");
                        wChangeDr.ChangeData(wsFieldName, null);
                    } else {
                        edtValue.setText(row.getField("DATA2").toString());
                        wChangeDr.ChangeData(wsFieldName, row.getField("DATA2"));
                    }
                }
            };
            Drawable dr = ContextCompat.getDrawable(wContext,R.drawable.right);
            edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
            edtValue.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog reference is not kept; the GetData callback is the only route
                    // back to this row.
                    SelDataDialog dataDialog = new SelDataDialog(wContext, selName, wGetData);
                }
            });
        } else if (type == 2) {
            final GetData wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow row) {
                    if (row == null) {
                        edtValue.setText("");
                        wChangeDr.ChangeData(wsFieldName, null);
                    } else {
                        edtValue.setText(row.getField("DATA2").toString());
                        wChangeDr.ChangeData(wsFieldName, row.getField("DATA2"));
                    }

                }
            };
            ivImage.setVisibility(View.VISIBLE);
            ivImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SelDataDialog dataDialog = new SelDataDialog(wContext, selName, wGetData);
                }
            });
            // Because typing stays possible, typed text is committed as a String on focus loss,
            // while a pick commits the raw DATA2 object.
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {

                        wChangeDr.ChangeData(wsFieldName, edtValue.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Makes this outer container vertical, full width and wrap height, matching the params given
     * to the inflated child.
     */
    private void setViewWidth() {
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        setOrientation(VERTICAL);
        setLayoutParams(lparam);
    }

    public String getFieldName() {
        return wsFieldName;
    }

    /**
     * Has no effect after readOnly(true), so a read-only row stays disabled. Unlike readOnly, it
     * also toggles the switch button.
     */
    public void setItemEnable(boolean bEnable) {
        if (!wbReadOnly) {
            edtValue.setEnabled(bEnable);
            ivImage.setEnabled(bEnable);
            switchButton.setEnabled(bEnable);
        }
    }

    /**
     * Grays the box with the readonly colour or restores white, disables or enables the box and
     * image, and records the state for setItemEnable. The switch button is not touched.
     */
    public void readOnly(boolean b) {
        if (b) {
            edtValue.setBackgroundResource(R.color.readonly);
        } else {
            edtValue.setBackgroundResource(R.color.White);
        }
        edtValue.setEnabled(!b);
        ivImage.setEnabled(!b);
        wbReadOnly = b;
    }

    /**
     * Call before setNormalListener, which reads wcDataType. Double and Float get a decimal number
     * keyboard, and Integer and Long get a digits-only one. Date makes the box non-focusable by
     * touch, so a tap fires the click listener instead of opening a keyboard. Other types keep the
     * layout's input type.
     */
    public void setDataType(Class datatype) {
        wcDataType = datatype;
        if (datatype == Double.class || datatype == Float.class) {
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (datatype == Integer.class || datatype == Long.class) {
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (datatype == Date.class) {
            edtValue.setFocusableInTouchMode(false);
        }
    }

    //onClickListener:为空时，会执行缺省的事件
    public void setNormalListener(View.OnClickListener onClickListener) {
        // A caller-supplied listener replaces all defaults: the box gets the arrow icon and that
        // click listener, and this method adds no focus listener.
        if (onClickListener != null) {
            Drawable dr = ContextCompat.getDrawable(wContext,R.drawable.right);
            edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
            edtValue.setOnClickListener(onClickListener);
        } else {
            // VALUEMODE "0", which is also the default when the key is absent, means free entry
            // shaped by wcDataType; any other mode goes to selValue.
            if (DataTableUtils.getValue(drRow, "VALUEMODE", "0").toString().equals("0")) {
                OnFocusChangeListener onFocusChange = null;
                // Date rows are picked rather than typed. DateDlg's text is shown first and then
                // parsed with the yyyy-MM-dd pattern into a java.util.Date. On a parse failure the
                // box still shows the text, the row keeps its old value and a toast appears.
                if (wcDataType == Date.class) {
                    Drawable dr = ContextCompat.getDrawable(wContext,R.drawable.right);
                    edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
                    edtValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final DateDlg dateDlg = new DateDlg(wContext, new SetText() {
                                @Override
                                public void setText(String szText) {
                                    try {
                                        edtValue.setText(szText);
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        wChangeDr.ChangeData(wsFieldName, simpleDateFormat.parse(szText));
                                    } catch (ParseException e) {
                                        Toast.makeText(wContext, "日期格式不正确", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 1);
                        }
                    });
                    // Returning here skips the focus listener below, so a Date row never commits
                    // on focus loss.
                    return;
                }
                // Double and Float rows both commit a Double; for example, "12.50" commits 12.5.
                if (wcDataType == Double.class || wcDataType == Float.class) {
                    onFocusChange = new OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                // An empty box commits 0.0 instead of null, and so does
                                // non-numeric text such as "1.2.3".
                                if (edtValue.getText().toString().equals(""))
                                    wChangeDr.ChangeData(wsFieldName.toUpperCase(), 0.0);
                                else try {
                                    wChangeDr.ChangeData(wsFieldName.toUpperCase(), Double.valueOf(edtValue.getText().toString()));
                                } catch (NumberFormatException e) {
                                    wChangeDr.ChangeData(wsFieldName.toUpperCase(), 0.0);
                                }
                            }
                        }
                    };
                } else if (wcDataType == Integer.class || wcDataType == Long.class) {
                    // An empty box commits 0 or 0L. Unparsable text, or an Integer past
                    // Integer.MAX_VALUE such as "3000000000", only shows a toast and commits
                    // nothing, so the row keeps its previous value; the decimal branch above
                    // commits 0.0 instead.
                    onFocusChange = new OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) try {
                                if (wcDataType == Integer.class) {
                                    if (edtValue.getText().toString().equals(""))
                                        wChangeDr.ChangeData(wsFieldName.toUpperCase(), 0);
                                    else
                                        wChangeDr.ChangeData(wsFieldName.toUpperCase(), Integer.valueOf(edtValue.getText().toString()));

                                } else {
                                    if (edtValue.getText().toString().equals(""))
                                        wChangeDr.ChangeData(wsFieldName.toUpperCase(), 0l);
                                    else
                                        wChangeDr.ChangeData(wsFieldName.toUpperCase(), Long.valueOf(edtValue.getText().toString()));
                                }
                            } catch (NumberFormatException e) {
                                Toast.makeText(wContext, "数字格式不正确", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                } else {
                    // Any other type, including a null wcDataType, commits the raw text, even an
                    // empty string.
                    onFocusChange = new OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                wChangeDr.ChangeData(wsFieldName, edtValue.getText().toString());
                            }
                        }
                    };
                }
                // Touch focus must be on for the focus-loss commit to fire at all.
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(onFocusChange);
            } else {
                selValue();
            }
        }
    }

    //设置缺省事件
    private void selValue() {

        // Default wiring for any VALUEMODE other than "0". Mode "1" maps VALUENAME to a dialog or
        // picker screen, mode "2" opens a SelDataDialog named by VALUENAME, and any other mode
        // commits typed text on focus loss. VALUEFIELD names the column of the picked row to show,
        // and it is upper-cased before lookup.
        String strValueMode = DataTableUtils.getValue(drRow, "VALUEMODE", "0").toString();
        final String strValeName = DataTableUtils.getValue(drRow, "VALUENAME", "").toString();
        final String strValeField = DataTableUtils.getValue(drRow, "VALUEFIELD", "").toString();

        GetData wGetData;
        OnClickListener listener = null;
        // Each recognised VALUENAME builds one click listener. An unknown name leaves listener
        // null, so neither the image nor a focus listener is wired and typed text is not
        // committed.
        if (strValueMode.equals("1")) {
            if (strValeName.equals("deptitem")) {
                wGetData = new GetData() {
                    @Override
                    public void getDataRow(DataRow row) {
                        if (row == null) {
                            edtValue.setText("");
                        } else
                            edtValue.setText(row.getField(strValeField.toUpperCase()).toString());
                        // The box text, not the raw field, is committed, so mode 1 dialog picks
                        // always commit a String.
                        wChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                };
                listener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final DeptItem Dialog = new DeptItem(wContext, wGetData);
                        Dialog.show();
                    }
                };
            } else if (strValeName.equals("useritem")) {
                // Picker screens started here return through the host activity's result path under
                // PubVarDefine.requestCode_custom, and this row commits nothing itself. The extras
                // carry this row's field name and VALUEFIELD, and the cast requires wContext to be
                // an Activity.
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //返回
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
                        //返回
                        Intent intent = new Intent(wContext, SelClientActivity.class);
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
                        //返回
                        Intent intent = new Intent(wContext, SelClientActivity.class);
                        // Same screen as clientitem, but with ctype 3 and "sel" set to false.
                        intent.putExtra("ctype", 3);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", strValeField);
                        intent.putExtra("sel", false);
                        ((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
                    }
                };
            } else if (strValeName.equals("funditem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FundDlg dataDialog = new FundDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow row) {
                                edtValue.setText(row == null ? "" : row.getField(strValeField.toUpperCase()).toString());
                                wChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });
                    }
                };
            } else if (strValeName.equals("regionitem")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //返回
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
                        CorpDlg dataDialog = new CorpDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow row) {
                                edtValue.setText(row.getField(strValeField.toUpperCase()).toString());
                                wChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });
                    }
                };
            } else if (strValeName.equals("clientitem_address")) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This branch requires wContext to be a BillItemActivity. A client id of
                        // 0L stops here with a toast, so the address dialog is not built.
                        if(((BillItemActivity)wContext).getClientId()==0L){
                            Toast.makeText(wContext,"请先选择客户后，再选择收货地址。",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ClientAddressDlg dataDialog = new ClientAddressDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow row) {
                                edtValue.setText(row == null ? "" : row.getField(strValeField.toUpperCase()).toString());
                                wChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                            }
                        });
                    }
                };
            }

            // The picker is reached only through the side image. The box stays typeable, and its
            // text is also committed on focus loss.
            if (listener != null) {
                ivImage.setVisibility(View.VISIBLE);
                ivImage.setOnClickListener(listener);
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus)
                            wChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                    }
                });
            }
        } else if (strValueMode.equals("2")) {
            // Unlike mode 1, a pick commits the raw VALUEFIELD object, and a null pick commits an
            // empty string rather than null. Typed text still commits as a String.
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow row) {
                    if (row == null) {
                        edtValue.setText("");
                        wChangeDr.ChangeData(wsFieldName, "");
                    } else {
                        edtValue.setText(row.getField(strValeField.toUpperCase()).toString());
                        wChangeDr.ChangeData(wsFieldName, row.getField(strValeField.toUpperCase()));
                    }
                }
            };
            ivImage.setVisibility(View.VISIBLE);
            ivImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SelDataDialog dataDialog = new SelDataDialog(wContext, strValeName, wGetData);
                }
            });
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                        wChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                }
            });
        } else {
            // Any VALUEMODE other than "0", "1" or "2" ends here as plain text entry.
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                        wChangeDr.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                }
            });
        }
    }

    /**
     * Returns true when validation fails, meaning the row is required and its text is empty, and
     * shows a message naming the label. Whitespace-only text counts as non-empty, and optional
     * rows always return false.
     */
    public boolean checkViewData() {
        boolean bCheck = false;
        if (wbNotNull && TextUtils.isEmpty(edtValue.getText().toString())) {
            bCheck = true;
            ShowDialog.showMsgDlg(wContext, "数据项["
                    + tvName.getText().toString() + "]不能为空，请输入！");
        }
        return bCheck;
    }

    /**
     * Sets only the visible text; ChangeData is not called.
     */
    public void setText(String value) {
        edtValue.setText(value);
    }
}
