/*
 * Builds one labelled row of an editable record form from a metadata row. That row gives the field
 * name (PROPFIELD), the label, whether the field is required and how its value is chosen. The
 * constructor inflates the layout and sets up the label, an optional divider, a switch for
 * ISDIMISSION and a call button for phone fields. setDataType then fixes the keyboard, and
 * setLisetner wires the editing path. Edits reach the record through ChangeDataRow.ChangeData with
 * the field name and a typed value, sent on focus loss, from a picker dialog or from a switch
 * toggle. setDataType must run before setLisetner, because the listener choice reads the stored
 * type.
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
import com.bravafen.yatapp.dataDialog.FundDlg;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelDataDialog;
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.ui.item.UserItemActivity;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * A vertical LinearLayout that holds the inflated row view, preceded by a divider line when
 * ISDIVIDE2 is set. The field name decides which widgets are shown and which editor is attached.
 */
public class RowUserItemView extends LinearLayout {
    private String name;
    /**
     * The host context, used for dialogs, toasts and drawables. Some pickers cast it to
     * UserItemActivity, BillItemActivity or Activity, so the row must be created by the matching
     * screen.
     */
    private Context wContext;
    private View wView;
    private TextView tvName;
    private EditText edtValue;
    private ImageView wImageView;
    private UISwitchButton switchButton;
    /**
     * Read from ISNOTNULL; true when the metadata marks the field as required.
     */
    private boolean wbNotNull;

    /**
     * The upper-cased PROPFIELD value. Every special case in this class compares against
     * upper-case literals, so the calls to toUpperCase on it later change nothing.
     */
    private String wsFieldName;
    /**
     * The callback handed to the most recently configured data picker. It is replaced by whichever
     * branch of setLisetner or selValue runs.
     */
    private GetData  wGetData;
    /**
     * The sink for every edit. Each write passes a field name plus a value whose type depends on
     * the branch that produced it.
     */
    private ChangeDataRow wChangeDataRow;
    /**
     * The field-metadata row (not a data record). It is read for VALUEMODE, VALUENAME, VALUEFIELD
     * and ISDIVIDE2.
     */
    private DataRow drClient;
    /**
     * The value type set by setDataType. It stays null until that call, and a null type makes
     * setLisetner fall through to the plain text editor.
     */
    private Class wcDataType;
    /**
     * Wires the whole row from dr at construction time. Only the phone button gets its behaviour
     * here; all editing behaviour waits for setLisetner.
     */
    public RowUserItemView(Context context,DataRow dr,ChangeDataRow changeData) {
        super(context);
        this.wContext = context;
        this.drClient  = dr;
        this.wChangeDataRow = changeData;

        // An absent PROPFIELD gives an empty name, so no special case matches and the row acts as
        // a plain field.
        wsFieldName = getValue(dr,"PROPFIELD","").toString().toUpperCase();

        // Inflated without a parent, so the layout params are set by hand just below before the
        // view is added.
        wView = LayoutInflater.from(context).inflate(R.layout.rowitem_custom, null);
        this.setViewWidth();

        wView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        this.tvName = (TextView) wView.findViewById(R.id.name);
        edtValue = (EditText) wView.findViewById(R.id.value);
        wImageView = (ImageView) wView.findViewById(R.id.select);
        // The label falls back to PROPNAMEDEF when PROPNAME is null. The fallback expression is
        // evaluated even when PROPNAME is present.
        tvName.setText((String)getValue(dr,"PROPNAME",dr.getField("PROPNAMEDEF").toString()));
        // ISNOTNULL is expected as a Short. The default (short)0 makes a missing value mean not
        // required, and only a stored 1 makes the field required.
        wbNotNull = ((Short)getValue(dr,"ISNOTNULL",(short)0)==1);
        switchButton = (UISwitchButton)wView.findViewById(R.id.switch_btn);
        // The dismissal flag is edited with a switch instead of text: the edit box is hidden, the
        // switch starts unchecked and its container is shown.
        if (wsFieldName.equals("ISDIMISSION")){
            edtValue.setVisibility(GONE);
            switchButton.setChecked(false);
            wView.findViewById(R.id.switch_lay).setVisibility(VISIBLE);
        }

        // The default is an Integer 0. equals(1) compares against a boxed Integer, so the divider
        // is added only when the stored value is an Integer equal to 1.
        Object o = getValue(drClient,"ISDIVIDE2",0);

        if (o.equals(1)){
            // The divider is added to this layout before wView, so it is drawn above the row.
            ViewLine line = new ViewLine(wContext,2);
            addView(line);
            this.setDividerDrawable(((LinearLayout) wView).getDividerDrawable());
            // 2 is LinearLayout.SHOW_DIVIDER_MIDDLE, which draws the divider between the line and
            // the row view.
            this.setShowDividers(2);
        }

        // Phone fields turn the side image into a call button. That button is wired here, so it
        // works whether or not setLisetner is called, and setItemEnable leaves it enabled.
        if (Arrays.asList("LINKPHONE","HANDPHONE").contains(wsFieldName)){
            wImageView.setEnabled(true);
            wImageView.setVisibility(VISIBLE);
            wImageView.setBackgroundResource(R.color.White);
            wImageView.setImageDrawable(ContextCompat.getDrawable(wContext,R.drawable.phone ));
            wImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty number does nothing. Otherwise a confirmation dialog comes first,
                    // and the call starts only after the user confirms.
                    if (!edtValue.getText().toString().equals("")) {
                        ShowDialog.showSelDlg(wContext, "确定呼叫电话吗？", new ShowDialog.DiaListener() {
                            @Override
                            public void diaSure() {
                                // ACTION_CALL dials at once instead of opening the dialer, which
                                // is why it needs the CALL_PHONE runtime permission.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + edtValue.getText().toString()));
                                // The permission is only checked, never requested: without it the
                                // user sees a message and no call is made.
                                if (ActivityCompat.checkSelfPermission(wContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ShowDialog.showMsgDlg(wContext,"您没有开启拨打电话权限");
                                    return;
                                }
                                wContext.startActivity(intent);
                            }
                        });
                    }
                }
            });
        }
        this.addView(wView);
    }

    /**
     * Returns the field value, or defVlaue only when the field is null. A stored empty string or
     * zero is returned as is.
     */
    private Object getValue(DataRow dr,String fieldName,Object defVlaue){
        Object o = dr.getField(fieldName);
        if(o!=null)
            return o;
        else{
            return  defVlaue;
        }
    }

    /**
     * Masks the input as a password. A later setDataType call for a numeric type replaces this
     * input type.
     */
    public void setPro(){
        edtValue.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * 设置视图的宽
     */
    private void setViewWidth() {
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(lparam);
    }

    /**
     * Sets the keyboard from the type and remembers the type for setLisetner. Dates get no
     * keyboard input: with touch focus off, taps go to the date picker click listener.
     */
    public void setDataType(Class datatype){
        wcDataType = datatype;
        if (datatype==Double.class || datatype== Float.class){
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }else if (datatype==Integer.class || datatype==Long.class){
            edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if (datatype==Date.class ){
            edtValue.setFocusableInTouchMode(false);
        }
    }

    /**
     * Returns the upper-cased PROPFIELD, which is the key used for ChangeData writes.
     */
    public String getFieldName(){
        return wsFieldName;
    }

    public String getName(){
        return tvName.getText().toString();
    }


    /**
     * Attaches the edit behaviour. With canEdt false nothing is wired and the row stays
     * display-only. Field names with their own editor are handled first; everything else goes by
     * VALUEMODE and then by the stored data type.
     */
    public void setLisetner(boolean canEdt) {
        View.OnClickListener listener = null;

        if (canEdt) {
            // The switch writes a Short 1 or 0 on every toggle and returns early, so no text-field
            // listener is attached.
            if (Arrays.asList("ISDIMISSION").contains(wsFieldName)) {
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        wChangeDataRow.ChangeData(wsFieldName,isChecked?(short)1:(short)0);
                    }
                });
                return;
            }

            // Each case below either returns at once (USERNAME) or builds a click listener that
            // opens a picker. Fields not listed leave listener null and fall to the VALUEMODE
            // handling after the switch.
            switch (wsFieldName) {
                case "USERNAME":
                    edtValue.setFocusableInTouchMode(true);
                    edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                // On leaving the field, the text is stored and also pushed to the
                                // host screen. This assumes the context is a UserItemActivity; any
                                // other host makes the cast fail.
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
                                ((UserItemActivity)wContext).setUserCode(edtValue.getText().toString());
                            }
                        }
                    });
                    return;
                // Sex, marital state and political status pick from fixed string arrays, and the
                // chosen display name itself is stored as the field value.
                case "USERSEX":
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelValueDialog(wContext, new SetValue() {
                                @Override
                                public void setValueText(CliType cliType) {
                                    edtValue.setText(cliType.getName());
                                    wChangeDataRow.ChangeData("USERSEX",cliType.getName());
                                }
                            },R.array.sex).show();
                        }
                    };
                    break;

                case "MARRSTATE":
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelValueDialog(wContext, new SetValue() {
                                @Override
                                public void setValueText(CliType cliType) {
                                    edtValue.setText(cliType.getName());
                                    wChangeDataRow.ChangeData("MARRSTATE",cliType.getName());
                                }
                            },R.array.marrystate).show();
                        }
                    };
                    break;
                case "POLITYFACE":
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelValueDialog(wContext, new SetValue() {
                                @Override
                                public void setValueText(CliType cliType) {
                                    edtValue.setText(cliType.getName());
                                    wChangeDataRow.ChangeData("POLITYFACE",cliType.getName());
                                }
                            },R.array.polityface).show();
                        }
                    };
                    break;
                case "DEPTNAME":
                    edtValue.setHint("选择部门");
                    // A department pick stores DEPTID from the picked row's ID and shows DEPTNAME;
                    // only DEPTID is written in that case. Clearing the pick writes DEPTID as 0L
                    // and DEPTNAME as an empty string.
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow dr) {
                            if (dr==null){
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("DEPTID",0l);
                                wChangeDataRow.ChangeData("DEPTNAME","");
                            }else {
                                edtValue.setText(dr.getField("DEPTNAME").toString());
                                wChangeDataRow.ChangeData("DEPTID",dr.getField("ID"));
                            }
                        }
                    };
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeptItem Dialog = new DeptItem(wContext,wGetData);
                            Dialog.show();
                        }
                    };
                    break;
                case "JOB":
                    // JOB, JOBROLE, CULTURE and SPECIALTY use the same pattern. The picked row's
                    // DATA2 column is both shown and stored, and clearing stores null rather than
                    // an empty string.
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow dr) {
                            if (dr==null){
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("JOB",null);
                            }else {
                                edtValue.setText(dr.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("JOB",dr.getField("DATA2"));
                            }
                        }
                    };
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is constructed but show() is not called here, unlike
                            // DeptItem above.
                            new SelDataDialog(wContext,"岗位",wGetData);
                        }
                    };
                    break;
                case "JOBROLE":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow dr) {
                            if (dr==null){
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("JOBROLE",null);
                            }else {
                                edtValue.setText(dr.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("JOBROLE",dr.getField("DATA2"));
                            }
                        }
                    };
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelDataDialog(wContext,"职务",wGetData);
                        }
                    };
                    break;
                case "CULTURE":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow dr) {
                            if (dr==null){
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("CULTURE",null);
                            }else {
                                edtValue.setText(dr.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("CULTURE",dr.getField("DATA2"));
                            }
                        }
                    };
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelDataDialog(wContext,"文化程度",wGetData);
                        }
                    };
                    break;
                case "SPECIALTY":
                    wGetData = new GetData() {
                        @Override
                        public void getDataRow(DataRow dr) {
                            if (dr==null){
                                edtValue.setText("");
                                wChangeDataRow.ChangeData("SPECIALTY",null);
                            }else {
                                edtValue.setText(dr.getField("DATA2").toString());
                                wChangeDataRow.ChangeData("SPECIALTY",dr.getField("DATA2"));
                            }
                        }
                    };
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SelDataDialog(wContext,"专业",wGetData);
                        }
                    };
                    break;
            }
            // A dedicated picker turns the whole edit box into a button with a right-arrow icon,
            // so tapping the text opens the picker.
            if(listener!=null){
                edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext,R.drawable.right), null);
                edtValue.setOnClickListener(listener);
            }else {
                // VALUEMODE defaults to "0", which means free entry typed by the data type. Any
                // other mode hands over to selValue.
                Object objType  = getValue(drClient,"VALUEMODE","0");
                if (objType.toString().equals("0")){
                    // Dates open a picker. The picked string is shown first, then parsed as
                    // yyyy-MM-dd in GMT, so the stored Date is midnight GMT of that day. A string
                    // that does not parse keeps the shown text but leaves the record unchanged and
                    // shows a toast.
                    if (wcDataType==Date.class ){
                        edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(wContext,R.drawable.right), null);
                        edtValue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new DateDlg(wContext, new SetText() {
                                    @Override
                                    public void setText(String strData) {
                                        try{
                                        edtValue.setText(strData);
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                            wChangeDataRow.ChangeData(wsFieldName,(Date)dateFormat.parse(strData));
                                        }catch (ParseException px){
                                            Toast.makeText(wContext,"日期格式不正确",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                },1);
                            }
                        });
                    }else{
                        View.OnFocusChangeListener onFocusChangeListener = null;
                        // Float fields also receive a Double. Empty text stores 0.00; text such as
                        // "3.5" stores 3.5; text that does not parse only shows a toast and keeps
                        // the previous record value.
                        if (wcDataType == Double.class || wcDataType == Float.class ){
                            onFocusChangeListener = new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (!hasFocus){
                                        if (edtValue.getText().toString().equals(""))
                                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),0.00);
                                        else try {
                                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),Double.valueOf(edtValue.getText().toString()));
                                        } catch (NumberFormatException nx) {
                                            Toast.makeText(wContext,"数字格式不正确",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            };
                        }else if (wcDataType == Integer.class || wcDataType == Long.class){
                            // The stored boxed type follows wcDataType at focus-loss time. For a
                            // Long field, "12" stores 12L and empty text stores 0L; for an Integer
                            // field they store 12 and 0. Values outside the type's range throw
                            // NumberFormatException and only show a toast.
                            onFocusChangeListener = new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (!hasFocus){
                                        if (edtValue.getText().toString().equals(""))
                                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),wcDataType == Long.class ? (Object)0L : (Object)0);
                                        else try {
                                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),wcDataType == Long.class ? (Object)Long.valueOf(edtValue.getText().toString()) : (Object)Integer.valueOf(edtValue.getText().toString()));
                                        } catch (NumberFormatException nx) {
                                            Toast.makeText(wContext,"数字格式不正确",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            };
                        }else{
                            // Any other type, including an unset one, stores the raw text on focus
                            // loss. The value is not trimmed, and an empty string is stored when
                            // the text is empty.
                            onFocusChangeListener = new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (!hasFocus){
                                        wChangeDataRow.ChangeData(wsFieldName,edtValue.getText().toString());
                                    }
                                }
                            };
                        }
                        // Touch focus is turned back on here because setDataType may have turned
                        // it off. Without focus the focus-loss listener would never fire.
                        edtValue.setFocusableInTouchMode(true);
                        edtValue.setOnFocusChangeListener(onFocusChangeListener);
                    }
                }else{
                    selValue();
                }
            }
        }
    }

    /**
     * Handles metadata-driven pickers for VALUEMODE other than "0". VALUENAME picks the source and
     * VALUEFIELD names the column of the picked row to copy. Mode "1" uses named pickers, mode "2"
     * a generic data dialog, and any other mode plain text.
     */
    private void selValue(){
        Object objValueMode  = getValue(drClient,"VALUEMODE","0");
        Object objClient2 = getValue(drClient,"VALUENAME","");
        Object objField = getValue(drClient,"VALUEFIELD","");
        final String strValueMode = objValueMode.toString();
        final String strValeName = objClient2.toString();
        final String strValeField = objField.toString();
        View.OnClickListener listener = null;
        if(strValueMode.equals("1")){
            // A department pick copies the VALUEFIELD column of the picked department and stores
            // it as text. Clearing stores an empty string.
            if (strValeName.equals("deptitem")){
                wGetData = new GetData() {
                    @Override
                    public void getDataRow(DataRow dr) {
                        if (dr==null){
                            edtValue.setText("");
                        }else{
                            edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                        }
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                    }
                };

                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeptItem Dialog = new DeptItem(wContext,wGetData);
                        Dialog.show();
                    }
                };
            }
            else if (strValeName.equals("useritem")){
                // This picker and the other startActivityForResult pickers pass this row's field
                // name and VALUEFIELD as extras under the shared request code. Nothing in this
                // view receives the result, so the value shown here changes only through setText
                // or typing.
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(wContext,ListUserQryActivity.class);
                        intent.putExtra("type",1);
                        intent.putExtra("fieldname",wsFieldName);
                        intent.putExtra("valefield",strValeField);
                        ((Activity)wContext).startActivityForResult(intent,PubVarDefine.requestCode_custom);
                    }
                };
            }
            else if (strValeName.equals("clientitem")){
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(wContext, SelClientActivity.class);
                        intent.putExtra("ctype",2);
                        intent.putExtra("fieldname",wsFieldName);
                        intent.putExtra("valefield",strValeField);
                        ((Activity)wContext).startActivityForResult(intent,PubVarDefine.requestCode_custom);
                    }
                };
            }
            else if (strValeName.equals("expressitem")){
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(wContext,TreeTypeActivity.class);
                        // Compared with regionitem below, this one also sends ctype 3; both open
                        // the tree picker titled for regions.
                        intent.putExtra("ctype",3);
                        intent.putExtra("dataname","区域");
                        intent.putExtra("fieldname",wsFieldName);
                        intent.putExtra("valefield",strValeField);
                        ((Activity)wContext).startActivityForResult(intent,PubVarDefine.requestCode_custom);
                    }
                };
            }
            else if (strValeName.equals("funditem")){
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new FundDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                // A null row (the pick cleared) stores an empty string.
                                edtValue.setText(dr == null ? "" : dr.getField(strValeField.toUpperCase()).toString());
                                // Reads the text back from the box, so the stored value is exactly
                                // what is displayed.
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                            }
                        });
                    }
                };
            }
            else if (strValeName.equals("regionitem")){
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(wContext,TreeTypeActivity.class);
                        intent.putExtra("dataname","区域");
                        intent.putExtra("fieldname",wsFieldName);
                        intent.putExtra("valefield",strValeField);
                        ((Activity)wContext).startActivityForResult(intent,PubVarDefine.requestCode_custom);
                    }
                };
            }
            else if (strValeName.equals("corpitem2")){
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CorpDlg(wContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                // The picked row is used directly, so this callback expects a
                                // non-null row, unlike the fund and address pickers.
                                edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                                wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                            }
                        });
                    }
                };
            }

            else if (strValeName.equals("clientitem_address")){
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An address can be chosen only after a client, so a client id of 0 stops
                        // here with a toast. This assumes the host is a BillItemActivity.
                        if(((BillItemActivity)wContext).getClientId()==0){
                            Toast.makeText(wContext,"请先选择客户后，再选择收货地址。",Toast.LENGTH_SHORT).show();
                        }else {
                            new ClientAddressDlg(wContext, new GetData() {
                                @Override
                                public void getDataRow(DataRow dr) {
                                    edtValue.setText(dr == null ? "" : dr.getField(strValeField.toUpperCase()).toString());
                                    wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                                }
                            });
                        }
                    }
                };
            }

            // The picker opens from the side image, while the text stays editable, and typed text
            // is stored as a string on focus loss. An unknown VALUENAME leaves listener null, so
            // neither the picker nor the focus listener is attached.
            if (listener!=null){
                wImageView.setVisibility(VISIBLE);
                wImageView.setOnClickListener(listener);
                edtValue.setFocusableInTouchMode(true);
                edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus){
                            wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                        }
                    }
                });
            }
        }else if(strValueMode.equals("2")){
            // Mode "2" opens a generic selection dialog named by VALUENAME. A pick stores the raw
            // object from the VALUEFIELD column, not its text, so its type follows the source row.
            // Clearing stores an empty string.
            wGetData = new GetData() {
                @Override
                public void getDataRow(DataRow dr) {
                    if (dr==null){
                        edtValue.setText("");
                        wChangeDataRow.ChangeData(wsFieldName,"");
                    }else{
                        edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
                        wChangeDataRow.ChangeData(wsFieldName,dr.getField(strValeField.toUpperCase()));
                    }
                }
            };
            wImageView.setVisibility(VISIBLE);
            wImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SelDataDialog(wContext, strValeName, wGetData);
                }
            });
            edtValue.setFocusableInTouchMode(true);
            // Typing and then leaving the field stores the text as a string, replacing any raw
            // object a pick stored earlier.
            edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus){
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                    }
                }
            });
        }else{
            // Modes other than "0", "1" and "2" get plain text entry, stored on focus loss.
            edtValue.setFocusableInTouchMode(true);
            edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus){
                        wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),edtValue.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Returns the text currently shown. For picker fields this is the display text, which may
     * differ from the value written to the record.
     */
    public String getItemText(){
        return edtValue.getText().toString();
    }

    /**
     * Phone fields keep their call button enabled, so a number can still be dialled when the row
     * is read-only.
     */
    public void setItemEnable(boolean bEnable){
        edtValue.setEnabled(bEnable);
        if (!Arrays.asList("LINKPHONE","HANDPHONE").contains(wsFieldName))
            wImageView.setEnabled(bEnable);
        // The switch is toggled on every row, but it is visible only for ISDIMISSION.
        switchButton.setEnabled(bEnable);
    }

    /**
     * Fills the row from a stored value without writing to the record. For ISDIMISSION, the text
     * "1" checks the switch and any other text unchecks it; the hidden edit box still receives the
     * text.
     */
    public void setText(String str){
        if (wsFieldName.equals("ISDIMISSION")){
            switchButton.setChecked(str.equals("1"));
        }
        edtValue.setText(str);
    }
}
