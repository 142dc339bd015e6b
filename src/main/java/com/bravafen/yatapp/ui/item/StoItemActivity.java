/*
 * Shows, creates and edits a single storage record as a form whose rows are built from field
 * definitions stored in the formprop table. onCreate reads the record id and the user's rights,
 * then starts two independent asynchronous fills: one for the form's field list and one for the
 * record. Each fill sets its own flag and calls initTableData, and only the call that finds both
 * flags set builds the rows. The options menu switches between view and edit modes. Editing
 * reloads the record; saving checks the name, applies the table's changes to the server and, for a
 * record flagged as master, runs a command clearing that flag on all others. Unsaved edits are
 * tracked, so leaving the screen asks for confirmation.
 */
package com.bravafen.yatapp.ui.item;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.CommandRequestTask;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.UpdateRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseFormActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.widgets.RowItemView;
import com.bravafen.yatapp.widgets.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class StoItemActivity extends BaseFormActivity {


    /**
     * Id of the record shown. It comes from the "stoid" extra, is reset to 0 by addNewRow, and is
     * replaced by the saved row's ID after a successful upload.
     */
    private long wlStoId;// 仓库id
    /**
     * wbAdd means a new unsaved row is being entered, wbEdt that an existing row is being edited,
     * and wbChange that a field changed since the last save or load.
     */
    private boolean wbAdd, wbEdt,wbChange, wbView;

    private DataTable dtSto;// 仓库表
    private DataTableView dtvSto;
    /**
     * The row that every form field reads from and writes to. It is either a row appended to dtSto
     * or the first row of the dtSto view.
     */
    private DataRow drValue;// 数据
    private List<RowItemView> wListRowItemView;

    private LinearLayout ll_Detail;
    private DataTableView dtvDataFieldName;// 界面字段
    private DataTable dtDataName;// 界面字段
    /**
     * Rights for adding, editing and deleting. They start granted, and getPrivlege clears them
     * only for non-ADMIN users who have a matching rights row.
     */
    private boolean wbPriNew = true;
    private boolean wbPriAmend = true;
    private boolean wbPriDel = true;
    /**
     * Assigned in onCreateOptionsMenu. setMenuState and the upload failure path dereference it, so
     * they depend on the menu having been created.
     */
    private Menu mMenu;
    protected SimpleDateFormat format;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stoitem);
        // initValue must run first, because wbAdd is decided there and both fill callbacks read
        // it.
        initValue();
        initToolbar();
        initView();
        // The two fills run concurrently. Their completion order does not matter, because
        // initTableData waits until both flags are set.
        openData_FormProp();
        openData(false);
    }

    private void initView() {

        ll_Detail = (LinearLayout) findViewById(R.id.bill_body);
    }

    private void initValue() {
        getPrivlege();
        dtSto = new DataTable("storageitem");
        wlStoId = getIntent().getLongExtra("stoid", 0);
        // A positive id opens an existing record. Zero or a negative id, including a missing
        // extra, starts a new one.
        if (wlStoId > 0) {
            wbAdd = false;
        } else {
            wbAdd = true;
        }
    }




    /*设置主仓库将其他仓库的该选项清空*/
    private void execSql() {
        // Runs the server command exec_sql with a statement that sets ISMASTER to '0' on every row
        // whose id differs from wlStoId, so the current record ends up as the only master. The
        // value 0 is passed as the second parameter, aflag.
        mWaitDialog.waitDlg2("正在操作，请稍候...");
        String strSql = " update STORAGEITEM set ISMASTER=  '0' where id <>'" + wlStoId + "'";
        DataParameter dataParam1 = new DataParameter("asqlwhere", strSql);
        DataParameter dataParam2 = new DataParameter("aflag", 0);
        DataParameter[] arrparam = {dataParam1, dataParam2};
        CommandRequestTask task = pAppDataAccess.GetDataAdapter_BD().executeCommandAsync("exec_sql", arrparam, new CommandRequestTask.Callback() {
            public void completed(CommandRequestTask aTask, Object aState) {
                if (!aTask.isFailed() && !aTask.isCancelled()) {
                    final List<DataParameter> lParam = aTask.getCommandResult().getOutputParameters();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The command's first output parameter must be "1" for success. Only
                            // then is ISMASTER set on the local row and acceptChanges called, so
                            // this local edit is not treated as a pending change by the next
                            // applyChangesAsync.
                            if (!lParam.get(0).getValue().getAsString().equals("1")) {
                                mWaitDialog.dlgDimss();
                                ShowDialog.showMsgDlg(mContext, "操作失败！");
                            } else {
                                drValue.setField("ISMASTER", (short) 1);
                                dtSto.acceptChanges();
                                mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        task.execute();
    }
    private boolean checkData() {
        boolean result = false;
        // The only check is a non-empty STONAME. A null or unreadable field counts as empty
        // through the "" default of getRowValueAsString.
        if (getRowValueAsString(drValue, "STONAME", "").equals("")) {
            Toast.makeText(mContext, "请输入仓库名称", Toast.LENGTH_SHORT).show();
        } else
            result = true;
        return result;
    }

    /**
     * reOpen false is the first load from onCreate and hands off to initTableData. reOpen true is
     * used by changeData and addNewRow once the form rows exist; it only refreshes values and
     * switches to edit mode. With no network the method returns before showing the wait dialog or
     * sending a request.
     */
    private void openData(final boolean reOpen) {
        if (!NetUtil.checkNetWork(mContext))
            return;
        mWaitDialog.waitDlg("");
        // 使用条件
        WhereExpression dw = new BinaryExpression(new FieldExpression("S.ID"), new ConstantExpression(wlStoId, DataType.LargeInt),
                BinaryOperator.Equal);
        // Fills dtSto with the row matching S.ID = wlStoId. For a new record the id is 0.
        FillRequestTask t = pAppDataAccess.GetDataAdapter_BD().fillAsync(dtSto, dw, new FillRequestTask.Callback() {
            public void completed(FillRequestTask fillRequestTask, Object state) {
                if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                    // The view is rebuilt after each fill, so getRow(0) sees the freshly loaded
                    // rows.
                    dtvSto = new DataTableView(dtSto);// 数据控制表
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (reOpen) {
                                if (wbAdd) {
                                    // A new row gets defaults: GROUPID from the current user's id
                                    // converted through int to Long, and ISSTOP and ISMASTER both
                                    // set to 0.
                                    drValue = dtSto.addNewRow();
                                    drValue.setField("GROUPID", Long.valueOf(pAppDataAccess.fUseritem.getValue().getUserId().intValue()));
                                    drValue.setField("ISSTOP", 0);
                                    drValue.setField("ISMASTER", 0);
                                } else {
                                    // Editing an existing record assumes the fill returned at
                                    // least one row.
                                    drValue = dtvSto.getRow(0);
                                }
                                refreshItem();
                                setMenuState(true);
                                isEnable(true);
                                mWaitDialog.dlgDimss();
                            } else {
                                // In the first-load branch the wait dialog stays up until
                                // initLayout dismisses it.
                                mbData = true;
                                initTableData();
                            }

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        t.execute();
    }

    private void openData_FormProp() {
        dtDataName = new DataTable("formprop");
        // Loads the field definitions for form TFMSTORAGEQUERY@G1 through getFormDw. On failure
        // the wait dialog is dismissed and mbForm stays unset, so the form rows are never built.
        String wsFormId = "TFMSTORAGEQUERY@G1";
        WhereExpression dw = getFormDw(wsFormId, "2", "");
        FillRequestTask task = pAppDataAccess.GetDataAdapter_BD().fillAsync(dtDataName, dw, new FillRequestTask.Callback() {
            public void completed(FillRequestTask fillRequestTask, Object state) {
                if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mbForm = true;
                            initTableData();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        task.execute();
    }

    private void initTableData() {
        // Called from both fill callbacks on the UI thread. For example, if the form fill finishes
        // first, mbForm is true but mbData is false, so nothing happens until the record fill
        // calls again.
        if (mbData && mbForm) {
            // 初值
            if (wbAdd) {
                drValue = dtSto.addNewRow();
                drValue.setField("GROUPID", Long.valueOf(pAppDataAccess.fUseritem.getValue().getUserId().intValue()));
                drValue.setField("ISSTOP", 0);
                drValue.setField("ISMASTER", 0);
            } else {
                drValue = dtvSto.getRow(0);
            }
            initLayout();
        }
    }

    private void initLayout() {
        // Each formprop row becomes one RowItemView, except rows whose PROPFIELD is DISPORDER or
        // ID. Names are upper-cased before the comparison and the field lookup.
        dtvDataFieldName = new DataTableView(dtDataName);
        wListRowItemView = new ArrayList<RowItemView>();
        // 初始化布局
        for (int i = 0; i < dtvDataFieldName.getCount(); i++) {
            DataRow drTemp = dtvDataFieldName.getRow(i);
            final String strPropName = getValue(drTemp, "PROPNAME", "").toString().toUpperCase();
            final String strFieldName = getValue(drTemp, "PROPFIELD", "").toString().toUpperCase();
            if (!Arrays.asList("DISPORDER", "ID").contains(strFieldName)) {
                RowItemView rowMoneyItem = new RowItemView(mContext, drTemp, new ChangeDataRow() {
                    @Override
                    public void ChangeData(String AName, Object AValue) {
                        // Every field change, whatever its name, is written into drValue and marks
                        // the form as changed.
                        if("ISSTOP".equals(AName)){
                            drValue.setField(AName,AValue);
                        }else if("ISMASTER".equals(AName)){
                            drValue.setField(AName,AValue);
                        }else{
                            drValue.setField(AName,AValue);
                        }
                        wbChange = true;
                    }
                }, 0);
                // The initial text is the row's current value for the field, or empty when it has
                // none.
                rowMoneyItem.setText(getRowValueAsString(drValue, getValue(drTemp, "PROPFIELD", "").toString().toUpperCase(), ""));
                ll_Detail.addView(rowMoneyItem);
                wListRowItemView.add(rowMoneyItem);
            }
        }
        // Rows are editable only while adding or editing.
        if(wbAdd || wbEdt){
            isEnable(true);
        }else{
            isEnable(false);
        }
        mWaitDialog.dlgDimss();
    }

    /**
     * Returns the field's text. It returns defaultValue when the value is null or when reading it
     * throws, for example on an unknown column name.
     */
    protected String getRowValueAsString(DataRow aRow, String aColumnName, String defaultValue) {
        try {
            Object val = aRow.getField(aColumnName);
            if (val != null)
                defaultValue = val.toString();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    protected String getRowValueorDate(DataRow aRow, String aColumnName, String defaultValue) {
        // Works like getRowValueAsString, but a Date value is written as yyyy-MM-dd in GMT rather
        // than the device zone. The formatter is rebuilt on each call and kept in format.
        format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Object val = aRow.getField(aColumnName);
            if (val instanceof Date) {
                defaultValue = format.format(val);
            } else if (val != null)
                defaultValue = val.toString();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        String wsTextTitle = "仓库信息";
        txtTitle.setText(wsTextTitle);
        //设置menu左侧图标
        mToolbar.setNavigationIcon(R.drawable.tb_back);
        //设置menu右侧图标
        mToolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.tb_menu2));
        // 去除默认Title显示
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }//initToolbar

    private void isEnable(boolean isenable) {//使数据控件是否可用
        // Switches both the enabled state and the listener of each form row.
        for (int i = 0; i < wListRowItemView.size(); i++) {
            RowItemView item = wListRowItemView.get(i);
            item.setItemEnable(isenable);
            item.setListener(isenable);
        }
    }


    private void upLoadData() {
        // Sends all pending changes in dtSto. On success it leaves edit mode and takes the saved
        // row's ID, which execSql then uses to keep this record the only master.
        final UpdateRequestTask task = pAppDataAccess.GetDataAdapter_BD().applyChangesAsync(dtSto, new UpdateRequestTask.Callback() {
            public void completed(UpdateRequestTask updateRequestTask, Object state) {
                if (!updateRequestTask.isFailed() && !updateRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            setMenuState(false);
                            isEnable(false);//不可编辑
                            wbAdd = false;//新增
                            wbEdt = false;
                            wbChange =  false;
                            // The ID is read after the upload so that a new record picks up its
                            // stored id, with 0L as the fallback. It must be set before execSql
                            // runs below.
                            wlStoId = (Long) getValue(drValue, "ID", 0L);
                            Toast.makeText(mContext, "保存成功！", Toast.LENGTH_SHORT).show();
                            if("1".equals(getRowValueAsString(drValue, "ISMASTER", ""))){//判断当前仓库为主仓库
                                execSql();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the menu stays in save mode so the user can retry.
                            mMenu.findItem(R.id.itemChange).setTitle("保存");
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "保存失败，请检查后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        task.execute();
    }

    @Override
    public  void finish(){
        // With unsaved changes a confirmation dialog decides. Confirming calls super.finish
        // directly, because calling finish again would ask again while wbChange is still true.
        if(wbChange){
            ShowDialog.showSelDlg(mContext, "当前数据还未保存，确认退出吗？",new ShowDialog.DiaListener(){
                @Override
                public void diaSure(){
                    StoItemActivity.super.finish();
                }
            });
        }else{
            super.finish();
        }
    }

    //刷新
    private void refreshItem() {
        for (int i = 0; i < wListRowItemView.size(); i++) {
            RowItemView row = wListRowItemView.get(i);
            String strFieldName = row.getFieldName();
            // BEGINDATE is shown as a date with "空 " as the fallback. ID and STATE rows are
            // hidden.
            if ("BEGINDATE".equals(strFieldName)) {
                row.setText(getRowValueorDate(drValue, strFieldName, "空 "));
            } else if (Arrays.asList("ID", "STATE").contains(strFieldName)) {
                row.setVisibility(View.GONE);
            } else {
                row.setText(getRowValueAsString(drValue, row.getFieldName(), ""));
            }
        }
    }


    private void changeData() {             // 编辑
        // The edit item works as a toggle. In add or edit mode it saves; otherwise it switches to
        // edit mode and refills the record, so edits start from the server's values.
        if (wbEdt || wbAdd) {
            saveData();
        } else {
            wbEdt = true;
            wbAdd = false;
            openData(true);
        }
    }

    private void saveData() {
        ll_Detail.clearFocus();//清除焦点
        if (checkData()) {
            upLoadData();//上传数据
            // Result code 60 is set as soon as the check passes and the upload starts.
            setResult(60);
        }
    }//saveData

    private void getPrivlege() {
        // Non-ADMIN users take their rights from the fdtUserPriFunc row whose ITEMTAG is 1012. Any
        // of NEWIN, AMEND or DELOUT other than "1" revokes the matching right, and with no
        // matching row all rights stay granted.
        if (!PubVarDefine.psUserRoleCode.equals("ADMIN")) { // 超级权限
            //用户权限
            final String strFuncTag = "1012";
            DataTableView dvDataTable = new DataTableView(pAppDataAccess.fdtUserPriFunc );
            dvDataTable.setFilter(new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow row) {
                    return (row.getField("ITEMTAG").toString().equals(strFuncTag));
                }
            });
            if (dvDataTable.getCount() > 0) {
                if (!dvDataTable.getRow(0).getField("NEWIN").toString().equals("1"))
                    wbPriNew = false;
                if (!dvDataTable.getRow(0).getField("AMEND").toString().equals("1"))
                    wbPriAmend = false;
                if (!dvDataTable.getRow(0).getField("DELOUT").toString().equals("1"))
                    wbPriDel = false;
            }

        }
    }

    private void setMenuState(boolean issave){
        // true shows the save icon and hides the add item. false restores the edit icon and shows
        // the add item again.
        if(issave){
            mMenu.findItem(R.id.itemChange).setIcon(R.drawable.tb_menu_save);
            mMenu.findItem(R.id.itemChange).setTitle("保存");
            mMenu.findItem(R.id.itemAdd).setVisible(false);
        }else{
            //操作完成后变为"编辑图片"
            mMenu.findItem(R.id.itemChange).setIcon(R.drawable.tb_menu_edt2);
            mMenu.findItem(R.id.itemChange).setTitle("修改");
            mMenu.findItem(R.id.itemAdd).setVisible(true);
        }

    }
    private void addNewRow() {
        // Starts a blank record: wlStoId 0 and wbAdd true make openData(true) append a row with
        // defaults instead of reading one.
        wlStoId = 0;
        wbAdd = true;
        wbEdt = false;
        openData(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clientitem, menu);
        mMenu=menu;
        // The initial mode comes from the flags. For example, a screen opened without a stoid has
        // wbAdd true and starts in save mode with the add item hidden.
        if (wbAdd||wbEdt) {
            mMenu.findItem(R.id.itemChange).setIcon(R.drawable.tb_menu_save);
            mMenu.findItem(R.id.itemChange).setTitle("保存");
            mMenu.findItem(R.id.itemAdd).setVisible(false);
        } else {
            mMenu.findItem(R.id.itemChange).setIcon(R.drawable.tb_menu_edt2);
            mMenu.findItem(R.id.itemChange).setTitle("修改");
            mMenu.findItem(R.id.itemAdd).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add and edit are allowed only if getPrivlege left the matching right granted. Otherwise
        // a message dialog is shown.
        switch (item.getItemId()) {
            case R.id.itemAdd:
                if (!wbPriNew ) {
                    ShowDialog.showMsgDlg(mContext,"您没有新增权限，请与系统管理员联系！");
                } else {
                    addNewRow();
                }
                break;
            case R.id.itemChange:
                if (!wbPriAmend) {
                    ShowDialog.showMsgDlg(mContext,"你没有修改权限，请与系统管理员联系！");
                } else {
                    changeData();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
