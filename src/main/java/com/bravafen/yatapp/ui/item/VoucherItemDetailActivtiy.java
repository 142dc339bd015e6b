/*
 * Shows one voucher detail row from a list that the previous screen leaves in pAppDataAccess. It
 * lets the user step through the rows, edit them, add a row or delete one, and every edit is
 * written straight into that shared row. onCreate reads the shared DataTableView and the intent's
 * position and state, then fetches the form layout asynchronously; only when the layout arrives
 * does initList build one RowVoucherView per configured field. The field views and drRow are
 * shared state: navigation swaps drRow and rewrites every view, while edits and picker results
 * write back into drRow. On leaving an add or edit session, a row left fully empty is deleted and
 * result code 30 is set.
 */
package com.bravafen.yatapp.ui.item;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseFormActivity;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.RowVoucherView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类：会计凭证明细
 */
public class VoucherItemDetailActivtiy extends BaseFormActivity {
    /**
     * The row currently shown; it belongs to dtvData's table, so setField here changes the
     * caller's data directly.
     */
    private DataRow drRow;
    private DataTable dtForm;
    private LinearLayout layShow;
    private Button btnDel;
    private TextView tvList;
    private LinearLayout layNum;
    private int wiPosition;
    /**
     * "adddetail" creates a new row, "allowchang" edits an existing row and shows the delete
     * button, and any other value, including null, makes the fields read-only.
     */
    private String  wbState;
    //列表
    private DataTableView dtvData;
    /**
     * One view per non-ID form field, in form-table order; setList and refreshitem find views by
     * their field name.
     */
    private List<RowVoucherView> wListRowItemView;
    private DataTableView dtvForm;
    private TextView tvTitle;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_list_voucher_detail);
        initView();
        initValue();
        initToolbar();
        openData_Form();
    }
    /**
     * The fill callback may run off the UI thread, so both outcomes post to runOnUiThread before
     * touching the dialog or any view. On failure or cancellation the wait dialog closes and no
     * field views are built.
     */
    private void openData_Form() {
        dtForm = new DataTable("formprop");
        String strFormName = "TFMVOUCHERITEM_67@G1";
        WhereExpression dwForm = getFormDw(strFormName, "2", "");
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dwForm, new FillRequestTask.Callback() {
            @Override
            public void completed(final FillRequestTask fillRequestTask, Object o) {
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext,"网络连接异常，请检查后重试！",Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //获取界面配置
                            mWaitDialog.dlgDimss();
                            // An empty layout configuration is only reported, which leaves the
                            // screen with no fields.
                            if(dtForm.getRows().getCount() == 0){
                                Toast.makeText(mContext,"界面布局配置为空，请与管理员联系",Toast.LENGTH_SHORT).show();
                            }else{
                                dtvForm = new DataTableView(dtForm);
                                initList();
                            }
                        }
                    });
                }
            }
        }).execute();
    }
    /**
     * Switches both editability and the listener of every field view, so it needs initList to have
     * filled wListRowItemView first.
     */
    private void  isEnable(boolean isenable){
        for (int i=0;i<wListRowItemView.size();i++){
            RowVoucherView item = wListRowItemView.get(i);
            item.setItemEnable(isenable);
            item.setLisetner(isenable);
        }
    }
    /**
     * 方法：初始化列表
     */
    private void initList() {
        wListRowItemView = new ArrayList<>();
        for (int i=0; i<dtvForm.getCount();i++){                        //循环form表
            DataRow drFrom = dtvForm.getRow(i);                         //拿到数据（Field,Title,Width,Datatype）
            // PROPFIELD names the drRow column that the view binds to; it is upper-cased so it
            // matches the uppercase constants below.
            String strFieldId = getValue(drFrom, "PROPFIELD", "").toString().toUpperCase();     //获取字段
            if(!"ID".equals(strFieldId)){
                final RowVoucherView rowVoucherView = new RowVoucherView(mContext, drFrom, new ChangeDataRow() {
                    @Override
                    public void ChangeData(String AName, Object AValue) {   //改变数据后存入当前行
                        // Each edit is stored at once in whatever row drRow points to when the
                        // callback fires.
                        drRow.setField(AName, AValue);
                    }
                });
                List <String> wListZYMY = Arrays.asList(new String[]{"INMONEY","OUTMONEY"});
                // Money columns show their value only if the user holds other-right 75; otherwise
                // the text stays empty and "****" appears as a hint.
                if(wListZYMY.contains(strFieldId) ) {                       //金额字段需判断有没有权限
                    if(!PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,75)){
                        rowVoucherView.setHint("****");
                    }else{
                        rowVoucherView.setText(getFormatValue(drRow,strFieldId,Double.class,"").toString());
                    }
                }else{
                    rowVoucherView.setText(getValue(drRow, strFieldId, "").toString());
                }
                // Listeners are turned on for every view here; isEnable below turns them off again
                // for read-only states.
                rowVoucherView.setLisetner(true);
                wListRowItemView.add(rowVoucherView);
                layShow.addView(rowVoucherView);
            }
        }
        List<String> wList = Arrays.asList(new String[]{"adddetail","allowchang"});
        // Only the two editable states keep the fields enabled.
        if(wList.contains(wbState)) {
            isEnable(true);
        }else {
            isEnable(false);
        }
        mWaitDialog.dlgDimss();
    }
    /**
     * 方法：初始化工具栏
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);                 //工具栏
        tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);          //标题
        tvTitle.setText("会计凭证明细");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    /**
     * 方法：初始化控件
     */
    private void initView() {
        layShow = (LinearLayout) findViewById(R.id.ll_show);
        btnDel = (Button)findViewById(R.id.btn_del);
        tvList = (TextView)findViewById(R.id.tv_list);
        layNum = (LinearLayout)findViewById(R.id.ll_num);
    }

    /**
     * 方法：初始化值
     */
    private void initValue(){
        // This wait dialog is dismissed once the form fetch completes, whether it fails or
        // succeeds.
        mWaitDialog.waitDlg2("正在加载");
        dtvData = pAppDataAccess.getDtv();                          //上个页面选中行号以及列表数据
        // Missing extras default to position 0. The label is 1-based: position 2 with 5 rows reads
        // "第3个（共5个）".
        wiPosition = getIntent().getIntExtra("position", 0);        //第几个，列表前一页面
        wbState = getIntent().getStringExtra("wbState");
        tvList.setText("第"+(wiPosition+1)+"个（共"+dtvData.getCount()+"个）");
        if("adddetail".equals(wbState)){                                //adddetail添加
            layNum.setVisibility(View.GONE);
            // In add mode a fresh row is created in the shared table, and the position counter is
            // hidden.
            drRow =dtvData.getTable().addNewRow();
        }else if("allowchang".equals(wbState)){                             //allowchang
            drRow = dtvData.getRow(wiPosition);
            btnDel.setVisibility(View.VISIBLE);
        }else{
            drRow =dtvData.getRow(wiPosition);                      //拿到第wiPosition行数据
        }
    }
    /**
     * Falls back to 0 when CLIENTID has no value.
     */
    public long getClientId() {
        return getValue(drRow,"CLIENTID",(long)0);
    }

    /**
    * 方法：根据字段刷新
    */
    private void refreshitem(String fieldName){
        for(RowVoucherView rowitem: wListRowItemView){
            if (rowitem.getFieldName().equals(fieldName)){
                rowitem.setText((String) drRow.getField(fieldName));
                break;
            }
        }
    }
    /**
     * 删除
     */
    public void delBill(View view){
        // The view is refreshed so the count reflects the deletion; an empty list closes the
        // screen.
        drRow.delete();
        dtvData.refresh();
        if(dtvData.getCount()==0){
            finish();
        }else{
            // Deleting the last row moves back one: deleting index 4 of 5 rows leaves count 4,
            // equal to wiPosition, so it becomes 3.
            if(wiPosition==dtvData.getCount()){
                wiPosition =wiPosition-1;
            }
            setList();
        }
    }
    public void nextRow(View view){
        // Focus is cleared before drRow is replaced.
        layShow.clearFocus();
        if(view.getId() == R.id.next ){                //点击下一个
            // "Next" advances only while below the last index and "previous" only while above 0,
            // so at either end a click does nothing.
            if(wiPosition <dtvData.getCount()-1){
                wiPosition +=1;
                setList();
            }
        }else{                                   //点击前一个
            if(wiPosition >0){
                wiPosition -=1;
                setList();
            }
        }
    }
    /**
     * Rebinds every field view to the row at wiPosition, formatting each value by the view's own
     * data type.
     */
    private void setList(){
        drRow = dtvData.getRow(wiPosition);
        tvList.setText("第"+(wiPosition+1)+"个（共"+dtvData.getCount()+"个）");
        for(int i=0;i<wListRowItemView.size();i++){
            RowVoucherView rowVoucherView = wListRowItemView.get(i);
            String strField = rowVoucherView.getFieldName().toUpperCase();
            if(("INMONEY".equals(strField) || "OUTMONEY".equals(strField)) && !PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,75)){
                rowVoucherView.setText("");
            }else{
                rowVoucherView.setText(getFormatValue(drRow,strField,rowVoucherView.getDataType(),"").toString());
            }
        }
    }
    @Override
    public void finish() {
        List <String> wList = Arrays.asList(new String[]{"allowchang","adddetail"});
        // Only editable sessions check for an empty row and set a result; other states just close.
        if (wList.contains(wbState)){
            layShow.clearFocus();
            boolean isValue = dtvForm != null || "adddetail".equals(wbState);
            for (int i=0; dtvForm != null && i<dtvForm.getCount();i++){                    //循环form表
                DataRow drFrom = dtvForm.getRow(i);                     //拿到数据（Field,Title,Width,Datatype）
                String strFieldId = getValue(drFrom, "PROPFIELD", "").toString().toUpperCase();     //获取字段
                if(!"ID".equals(strFieldId)){                            //跳过ID字段
                    // DEPTID is filled from the user's department and left out of the emptiness
                    // test, which it would otherwise always pass.
                    if("DEPTID".equals(strFieldId)){
                        drRow.setField("DEPTID",Long.valueOf(pAppDataAccess.fUseritem.getValue().getDeptId().intValue()));
                    }
                    // A single non-empty non-ID field is enough to keep the row; if all fields are
                    // blank, the row is deleted so no blank row is left in the shared table.
                    else if(!TextUtils.isEmpty(getValue(drRow,strFieldId,"").toString())){
                        isValue =false;
                    }
                }
            }
            if(isValue){
                drRow.delete();
            }
            setResult(30);
            super.finish();
        }else{
            super.finish();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The switch is on resultCode, not requestCode, and the picked row comes from
        // pAppDataAccess.getTypeRow() rather than from the Intent.
        switch (resultCode) {
            case 20:
                // Code 20 copies the picked row's name and ID into CLIENTNAME and CLIENTID, then
                // refreshes only the CLIENTNAME view.
                DataRow drRowClient = pAppDataAccess.getTypeRow();
                drRow.setField("CLIENTNAME",getValue(drRowClient,"CLIENTNAME","").toString());
                drRow.setField("CLIENTID",(Long) getValue(drRowClient,"ID",(long)0));
                refreshitem("CLIENTNAME");
                break;
            case 110:
                DataRow drRowClient1 = pAppDataAccess.getTypeRow();
                // With the title set in initToolbar, SUBJECTNAME is stored as code, a space, then
                // name: code 12 with name X gives "12 X".
                if(tvTitle.getText().equals("会计凭证明细")){
                    drRow.setField("SUBJECTNAME",getValue(drRowClient1,"SUBJECTCODE",0)+" "+getValue(drRowClient1,"SUBJECTNAME","").toString());
                }else{
                    drRow.setField("SUBJECTNAME",getValue(drRowClient1,"SUBJECTNAME","").toString());
                }
                // Code 110 also stores the subject's ID and code, but only the SUBJECTNAME view is
                // refreshed.
                drRow.setField("SUBJECTID",getValue(drRowClient1,"ID",(long)0));
                drRow.setField("SUBJECTCODE",getValue(drRowClient1,"SUBJECTCODE",0));
                refreshitem("SUBJECTNAME");
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
