/*
 * Lists bills or orders of the type passed in the "billtype" intent extra, loading them from the
 * data service with a SQL where clause built from a date range, the bill type and the user's data
 * privileges. onCreate starts two asynchronous fills: the form layout rows and the bill rows. Each
 * fill sets its own flag (mbForm or mbData) on the UI thread, and only the one that finishes
 * second calls setAdapter. The adapter builds each list item's text views from the layout rows.
 * The options menu opens an advanced filter, opens new-bill screens or exports the loaded rows to
 * CSV. Result codes from those screens trigger a reload through getData.
 */
package com.bravafen.yatapp.ui.list;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataColumnCollection;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.base.BaseQryActivity;
import com.bravafen.yatapp.bean.QryItem;
import com.bravafen.yatapp.tool.DataTools;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.XListView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Bill type 1 or 2 reads the order query table; any other type reads the bill query table. The
 * same type picks the layout key, the SQL type clause, the privilege id, the menu items and the
 * title.
 */
public class ListBillQryActivity extends BaseQryActivity {

    /**
     * Toolbar title; its text is also the prefix of exported CSV file names.
     */
    private TextView txtTitle;

    private int wiBillType;//当前表单类型

    /**
     * Pull-to-load and pull-to-refresh are turned off in initView, so each reload goes through
     * getData.
     */
    private XListView lvListView;

    private TableListAdapter mAdapter;

    /**
     * Rebuilt by setTri before every data fill so it carries the current where clause.
     */
    private TableRequestInfo tri;

    /**
     * Layout key sent as FORMNAME in initDw; it stays null for bill types other than 1, 2, 5 and
     * 6.
     */
    private String wsFormName;

    private String wsWhereBillType;//根据bilType不同条件

    private String wsWhereDate;//日期条件

    private String wsBeginDate;//开始日期
    private String wsEndDate;//结束日期

    private boolean mbStock;//库存查看权限
    private boolean mbPrice;//价格查看权限

    /**
     * Filled by getData; setAdapter and the CSV export read it.
     */
    private DataTable dtDataTable;

    private DataColumnCollection wDataColumns;

    private CustomAdapter adtDataTable;

    /**
     * Privilege clause from PubDbFunc.getBillSqlWhereByUser; it is appended as is after the type
     * clause.
     */
    private String wsWherePriData;
    private List<QryItem> wlQryMore;//高级筛选的条件

    //表单布局配置
    private DataTable dtFormProp;

    /**
     * Order matters: initValue must set wiBillType before initToolBar picks the title. Both loads
     * need wsFormName and the where parts that initValue builds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_billqry);
        initValue();
        initToolBar();
        initView();
        //加载表单布局配置
        getData_FormProp();
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_billqry, menu);
        // The IMS app gives the menu items for types 6, 2 and 8 different captions.
        if(PubVarDefine.psAppName.equals("IMS")) {
            menu.findItem(R.id.itemBill6).setTitle("送货单");
            menu.findItem(R.id.itemBill2).setTitle("订单");
            menu.findItem(R.id.itemBill8).setTitle("退货单");
        }
        //按单据类型隐藏开单菜单
        if(wiBillType==1 || wiBillType==2){
            menu.findItem(R.id.itemBill1).setVisible(false);
            menu.findItem(R.id.itemBill2).setVisible(false);
            menu.findItem(R.id.itemBill5).setVisible(false);
            menu.findItem(R.id.itemBill7).setVisible(false);
            menu.findItem(R.id.itemBill6).setVisible(false);
            menu.findItem(R.id.itemBill8).setVisible(false);
            menu.findItem(R.id.itemOrder).setVisible(true);
        }else if(wiBillType==6){
            menu.findItem(R.id.itemBill1).setVisible(false);
            menu.findItem(R.id.itemBill2).setVisible(false);
            menu.findItem(R.id.itemBill5).setVisible(false);
            menu.findItem(R.id.itemBill7).setVisible(false);
        }else if(wiBillType==5){
            menu.findItem(R.id.itemBill1).setVisible(false);
            menu.findItem(R.id.itemBill2).setVisible(false);
            menu.findItem(R.id.itemBill6).setVisible(false);
            menu.findItem(R.id.itemBill8).setVisible(false);
        }
        // Runs after initToolBar, so the menu is built for the bill type that initValue read.
        return super.onCreateOptionsMenu(menu);
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        switch (wiBillType) {
            case 1:
                txtTitle.setText("采购订单列表");
                break;
            case 2:
                txtTitle.setText("销售订单列表");
                break;
            case 5:
                txtTitle.setText("采购单列表");
                break;
            case 6:
                txtTitle.setText("销售单列表");
                break;
            default:
                break;
        }
        //IMS：订单 送货单
        if(PubVarDefine.psAppName.equals("IMS")){
            switch (wiBillType){
                case 2:
                    txtTitle.setText("订单列表");
                    break;
                case 6:
                    txtTitle.setText("送货单列表");
                    break;
            }
        }

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        // The overflow icon is an "add" drawable because the overflow menu mainly holds the
        // new-bill items.
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this,R.drawable.tb_menu_add));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initValue() {
        Intent intent = getIntent();
        // Reads two per-user rights from the user's "other" privilege table. The field comments
        // call them the price and stock viewing rights, and getView uses them to mask money
        // fields.
        mbPrice = PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,75);
        mbStock = PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,51);
        // Defaults to 0 when the extra is missing; 0 matches no branch below, so the type clause
        // stays empty.
        wiBillType = intent.getIntExtra("billtype",0);
        //普通表单和订单表单为不同的表
        if(Arrays.asList(1,2).contains(wiBillType)){
            dtDataTable = new DataTable("query_order_app");
        }else{
            dtDataTable = new DataTable("query_bill_app");
        }

        //查询表单布局设置的key（格式：表单id_单据类型）--start
        if(wiBillType==6){
            if(PubVarDefine.psAppName.equals("IMS")) {
                wsFormName = "TFMSALEQUERY_6@G1";
            }else{
                wsFormName = "TFMBILLQUERY_6@G1";
            }
        }else if(wiBillType==5){
            wsFormName = "TFMBILLQUERY_5@G1";
        }else if(wiBillType==2){
            wsFormName = "TFMORDERQUERY_2@G1";
        }else if(wiBillType==1){
            wsFormName = "TFMORDERQUERY_1@G1";
        }
        //查询表单布局设置的key（格式：表单id_单据类型）--end

        //查询对应的单据类型--start
        wsWhereBillType = "";
        switch (wiBillType) {
            case 1:
                wsWhereBillType = " and b.billtype=1";
                break;
            case 2:
                wsWhereBillType  = " and b.billtype=2";
                break;
            case 5:
                // Types 5 and 6 each also match a second bill type (7 and 8), so one list shows
                // both; the menu keeps new-bill items for both types of each pair.
                wsWhereBillType = " and (b.billtype=5 or b.billtype=7) ";
                break;
            case 6:
                wsWhereBillType = " and (b.billtype=6 or b.billtype=8) ";
                break;
        }
        //以用户权限中的功能id作过滤条件
        int iOtherId = 200;
        switch (wiBillType){
            case 1:
                iOtherId = 201;
                break;
            case 2:
                iOtherId = 202;
                break;
            case 29:
                iOtherId = 229;
                break;
            case 30:
                iOtherId = 230;
                break;
        }

        // The user id comes from pAppDataAccess.fUseritem; the resulting clause is stored and
        // later joined in setTri.
        wsWherePriData = PubDbFunc.getBillSqlWhereByUser(pAppDataAccess.fdtUserPriData, iOtherId,0, pAppDataAccess.fUseritem.getValue());
        //查询对应的单据类型--end
        initDate();
    }

    private void initView() {
        lvListView = (XListView) findViewById(R.id.listview);
        lvListView.setPullLoadEnable(false);
        lvListView.setPullRefreshEnable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Both save overloads store the bill type under the same key that onRestoreInstanceState
        // reads back.
        outState.putInt("billtype",wiBillType);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("billtype",wiBillType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the table, layout key and filters chosen in initValue come from
        // the intent extra, not from this saved value.
        wiBillType = savedInstanceState.getInt("billtype");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 默认按日期筛选（两个月前至今天）
     */
    private void initDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // The end date is tomorrow and is used with "<", so bills dated today are included
        // whatever their time.
        c.add(Calendar.DATE, 1);
        wsEndDate = df.format(c.getTime());
        c.add(Calendar.DATE, -1);
        // Step back to today first, then two months. For the 15th of a month, begin is the 15th
        // two months earlier and end is the 16th of the current month.
        c.add( Calendar.MONTH,- 2);
        wsBeginDate = df.format(c.getTime());
        // Starts with "where", so the type clause and the privilege clause appended in setTri must
        // start with "and".
        wsWhereDate = "where b.billdate >= '" + wsBeginDate+ "' and b.billdate < '" + wsEndDate+"'";


    }

    /**
     * 获取该表单的界面布局配置
     *
     */
    private void getData_FormProp() {
        // With no network nothing is fetched here and mbForm stays unset, unlike getData, which
        // shows a toast.
        if (NetUtil.checkNetWork(this)) {
            //查询表单布局根据formname区别加载
            dtFormProp = new DataTable("formprop_app");
            // Form type "2" is passed as a string because initDw compares FORMTYPE as a String
            // constant.
            WhereExpression dw = initDw(wsFormName, "2");
            pAppDataAccess.GetDataAdapter_BD().fillAsync(dtFormProp, dw, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask fillRequestTask, Object o) {
                    // A failed or cancelled fill only closes the wait dialog and shows a toast;
                    // mbForm stays false, so the list adapter is never built.
                    if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                        ((FragmentActivity)mContext).runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast
                                        .LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty layout still sets mbForm. The list is then built with
                                // no field views, and the CSV export writes no columns.
                                if (dtFormProp.getRows().getCount() == 0) {
                                    Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                                }
                                // Runs on the UI thread like the matching step in getData, so the
                                // two flag checks cannot interleave. Whichever load finishes
                                // second builds the adapter.
                                mbForm = true; //数据已加载时才设置adapter
                                if(mbData){
                                    setAdapter(new DataTableView(dtDataTable));
                                }
                            }
                        });
                    }
                }
            }).execute();
        }
    }

    /**
     * 构造查询表单布局条件
     */
    private WhereExpression initDw(String AFormName,String AFormType) {
        // Result is (FORMNAME = AFormName AND FORMTYPE = AFormType) AND ISDISPLAY2 = 1. Only
        // layout fields flagged for display are loaded, and these rows become the list fields and
        // the CSV columns.
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME")
                , new ConstantExpression(AFormName, DataType.String)
                , BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE")
                , new ConstantExpression(AFormType, DataType.String)
                , BinaryOperator.Equal);

        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY2")
                , new ConstantExpression(1, DataType.Integer)
                , BinaryOperator.Equal);
        WhereExpression dw12 =  new BinaryExpression(dw1, dw2, BinaryOperator.And);
        return new BinaryExpression(dw12, dw3, BinaryOperator.And);
    }

    private void setTri() {
        tri = new TableRequestInfo();
        // -1 asks for every record, so no paging is done and the footer loader stays disabled.
        tri.setMaxRecords(-1);//得到所有记录
        tri.setIncludeSchema(true);
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("aSqlWhere");
        // The three parts are joined with no separator. For type 5 this gives the default date
        // range, then " and (b.billtype=5 or b.billtype=7) ", then the privilege clause.
        dataParam.setValue(VariantType.variantWithString(wsWhereDate + wsWhereBillType + wsWherePriData));

        dataParam = arrParam.add();
        dataParam.setName("aSortDirect");
        // Sort direction is sent as the string "2" in the aSortDirect parameter.
        dataParam.setValue(VariantType.variantWithString("2"));

        tri.setParameters(arrParam);
    }

    private void getData() {
        if (!NetUtil.checkNetWork(this)) {
            Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
        } else {
            // The wait dialog is closed in setAdapter or in the failure branch.
            mWaitDialog.waitDlg2("正在加载...");
            setTri();
            pAppDataAccess.GetDataAdapter_SD().fillAsync(dtDataTable, tri, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask fillRequestTask, Object o) {
                    if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                        ((FragmentActivity)mContext).runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast
                                        .LENGTH_SHORT).show();
                            }
                        });
                    } else {
                       // On a reload from onActivityResult mbForm is already true, so the adapter
                       // is rebuilt at once with the new rows.
                       runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //设置adapter
                                mbData = true; //布局配置已加载时才设置adapter
                                if(mbForm) {
                                    setAdapter(new DataTableView(dtDataTable));
                                }
                            }
                        });
                    }
                }
            }).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean used = false;
        switch (item.getItemId()) {
            case R.id.itemQry:
                //高级筛选
                Intent intent = new Intent(ListBillQryActivity.this, ListBillQryActivityMore.class);
                intent.putExtra("billtype",wiBillType);
                //传递筛选的条件到ListBillQryActivityMore,以保持之前选择过的条件
                Bundle bundle = new Bundle();
                // On the first open wlQryMore is null. Later it holds the items returned with
                // result code 80, so the filter screen starts with the previous selections.
                bundle.putSerializable("bill", (Serializable) wlQryMore);
                intent.putExtras(bundle);

                startActivityForResult(intent, PubVarDefine.requestCode_qrymore);
                used = true;
                break;
            case R.id.itemBill6:
                // Each new-bill item first checks the NEWIN right for that bill type. It then
                // opens the editor with billid 0 and request code 70.
                if(getPrivlege(6,"NEWIN")) {
                    Intent in1 = new Intent(this, BillItemActivity.class);
                    in1.putExtra("billtype", 6);
                    in1.putExtra("billid", 0);
                    in1.putExtra("isOrder",false);
                    startActivityForResult(in1, 70);
                    used = true;
                }else{
                    Toast.makeText(mContext, "您没有新开单据的权限，请与系统管理员联系！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemBill8:
                if(getPrivlege(8,"NEWIN")) {
                    Intent in1 = new Intent(this, BillItemActivity.class);
                    in1.putExtra("billtype", 8);
                    in1.putExtra("billid", 0);
                    in1.putExtra("isOrder",false);
                    startActivityForResult(in1, 70);
                    used = true;
                }else{
                    Toast.makeText(mContext, "您没有新开单据的权限，请与系统管理员联系！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemBill5:
                if(getPrivlege(5,"NEWIN")){
                    Intent in0 = new Intent(this, BillItemActivity.class);
                    in0.putExtra("billtype", 5);
                    in0.putExtra("billid", 0);
                    in0.putExtra("isOrder",false);
                    startActivityForResult(in0, 70);
                    used = true;
                }else{
                    Toast.makeText(mContext, "您没有新开单据的权限，请与系统管理员联系！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemBill7:
                if(getPrivlege(7,"NEWIN")){
                    Intent in0 = new Intent(this, BillItemActivity.class);
                    in0.putExtra("billtype", 7);
                    in0.putExtra("billid", 0);
                    in0.putExtra("isOrder",false);
                    startActivityForResult(in0, 70);
                    used = true;
                }else{
                    Toast.makeText(mContext, "您没有新开单据的权限，请与系统管理员联系！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemOrder:
                // The order entry item uses the list's own type (1 or 2) and marks the editor as
                // an order with isOrder=true.
                if(getPrivlege(wiBillType,"NEWIN")){
                    Intent in1 = new Intent(this,BillItemActivity.class);
                    in1.putExtra("billtype",wiBillType);
                    in1.putExtra("billid",0);
                    in1.putExtra("isOrder",true);
                    startActivityForResult(in1,70);
                    used = true;
                }else{
                    Toast.makeText(mContext, "您没有新开单据的权限，请与系统管理员联系！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemExcle:
                // Export right ids depend on the bill type and, for types 2 and 6, on the IMS app.
                // Any other type keeps 0.
                int iFuncTag = 0;
                switch (wiBillType){
                    case 1:
                        iFuncTag = 3001;
                        break;
                    case 2:
                        if(PubVarDefine.psAppName.equals("IMS")) {
                            iFuncTag = 3308;
                        }else{
                            iFuncTag = 3005;
                        }
                        break;
                    case 5:
                        iFuncTag = 3024;
                        break;
                    case 6:
                        if(PubVarDefine.psAppName.equals("IMS")) {
                            iFuncTag = 3302;
                        }else{
                            iFuncTag = 3023;
                        }
                        break;
                }
                if(PubDbFunc.getFuncRightByUser(pAppDataAccess.fdtUserPriFunc,"EXPORT", iFuncTag)){
                    int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Before Android 6 the permission is granted at install, so only newer systems
                    // without the grant are asked. Request code 200 lets
                    // onRequestPermissionsResult run the export after the user grants it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                    } else {
                        // Export runs on the UI thread between showing and closing the wait
                        // dialog. It writes the rows loaded by the last fill, not a new query.
                        mWaitDialog.waitDlg2("正在生成表单...");
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                        ExportToCSV(dtDataTable, txtTitle.getText().toString() + df.format(new Date()) + ".csv");
                        mWaitDialog.dlgDimss();
                    }
                    used = true;
                }else{
                    Toast.makeText(mContext, "您没有导出权限，请与系统管理员联系！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                used = super.onOptionsItemSelected(item);
        }
        return used;
    }

    /**
     * 获取单据操作权限
     */
    private boolean getPrivlege(int bilType,String name){
        // ADMIN role users skip the lookup and always get true.
        boolean bResult = true;
        if(!PubVarDefine.psUserRoleCode.equals("ADMIN")){

            final int iFuncTag = PubDbFunc.getFuncTagByBillType(bilType);
            DataTableView dvDataTable = new DataTableView(pAppDataAccess.fdtUserPriFunc);
            DataTableView.Filter filter = new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow row) {
                    // Matches rows of the user's function table whose ITEMTAG, as text, equals the
                    // tag derived from the bill type.
                    return row.getField("ITEMTAG").toString().equals(String.valueOf(iFuncTag));
                }
            };
            dvDataTable.setFilter(filter);
            if(dvDataTable.getCount()>0){
                // Only the first matching row is read. The right is granted only if its column
                // `name` (e.g. "NEWIN") holds exactly "1"; no matching row also means false.
                if(!dvDataTable.getRow(0).getField(name).toString().equals("1")){
                    bResult = false;
                }
            }else{
                bResult = false;
            }
        }
        return bResult;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 200:
                // Only the first grant result is checked. It belongs to WRITE_EXTERNAL_STORAGE,
                // the only permission named in the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  //允许
                    mWaitDialog.waitDlg2("正在生成表单...");
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                    ExportToCSV(dtDataTable,txtTitle.getText().toString() + df.format(new Date()) + ".csv");
                    mWaitDialog.dlgDimss();
                } else{
                    Toast.makeText(mContext, "您没打开权限，无法使用该功能", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setAdapter(DataTableView dv) {
        // Called only after both fills are done, so dtDataTable has its schema (setIncludeSchema)
        // and dtFormProp has the layout rows.
        wDataColumns = dtDataTable.getColumns();
        mWaitDialog.dlgDimss();
        // An empty result shows the "no data" footer text instead of items.
        if (dv.getCount() == 0) {
            lvListView.getFooterView();
            lvListView.setFooterText(getString(R.string.footerview_null));
        }
        //得到表单布局所有列
        final DataTableView dvFormProp = new DataTableView(dtFormProp);
        // The adapter gets the bill rows and the layout rows. getView reads them as fTableView and
        // mDtvBody, along with mList, fInflater and fContext.
        mAdapter = new CustAdapter(this.mContext,dv,dvFormProp){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if(convertView==null){
                    convertView = fInflater.inflate(R.layout.listitem_bill,parent,false);
                    // mList is shared by the whole adapter and is rebuilt each time a fresh item
                    // view is inflated. It holds the text view ids in layout order, which the
                    // value loop below walks.
                    mList.clear();

                    LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.linelayout);
                    LinearLayout layout = new LinearLayout(fContext);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout
                            .LayoutParams.MATCH_PARENT,1);
                    //跳过不在列表中显示的字段，其余字段加入
                    for(int i=0;i<mDtvBody.getCount();i++) {
                        DataRow drBody = mDtvBody.getRow(i);
                        String wsname = drBody.getField("PROPFIELD").toString().toUpperCase();
                        // Status, flag, id and order columns are skipped here because the item
                        // layout shows status in its own tv_State and tv_ExeState views.
                        if (!Arrays.asList(new String[]{"PRINTSTATE","SOURCETAG","ISSELECT","EXESTATE","STATE","STATE2","ISCHECK","ID","SIGNFLAG","DISPORDER"}).contains(wsname)) {
                            //ISNEXTROW2为1时与上一字段同行显示，每行最多两个字段
                            if(!getRowValueAsString(drBody, "ISNEXTROW2", "").equals("1")|| layout.getChildCount()==2 || layout.getParent() == null){
                                layout = new LinearLayout(fContext);
                                layout.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout.addView(layout);
                            }
                            TextView textView = new TextView(fContext);
                            // The id from getTvID is what mList stores and the value loop uses to
                            // find this view again.
                            textView.setId(getTvID(wsname));
                            //用于显示字段的英文名
                            textView.setTag(R.id.name,wsname);
                            String val = "";
                            //是否显示列名 0：显示列名和值 1：只显示值
                            if (!(getValue(drBody,"ISDISPCAP2",0)).equals(1)) {
                                val = getRowValueAsString(drBody,"PROPNAME", drBody.getField("PROPNAMEDEF").toString())+"：";
                            }
                            //用于显示字段的中文名
                            textView.setTag(R.id.propName,val);
                            mList.add(textView.getId());
                            textView.setLayoutParams(params);
                            layout.addView(textView);
                            // Registers the new view with ViewHolder under its id, so the lookups
                            // further down get it by the same id.
                            ViewHolder.get(convertView,textView.getId());
                        }
                    }
                }

                TextView tvState =  (TextView)ViewHolder.get(convertView,R.id.tv_State);
                TextView tvExeState =  (TextView)ViewHolder.get(convertView,R.id.tv_ExeState);
                // Binding runs for both new and recycled views; only the field views are built
                // above, and only once per inflated view.
                final DataRow dr  = fTableView.getRow(position);

                //状态显示
                //BILLTYPE 6：STATE2 8：STATE2 其他：STATE
                int iBillType = (int)dr.getField("BILLTYPE");
                // IMS types 6 and 8 take their status from STATE2, and type 6 has four STATE2
                // texts of its own. Everything else maps STATE 1 to 3 to the common state texts.
                if(PubVarDefine.psAppName.equals("IMS") && (iBillType==6 || iBillType==8)){
                    if(iBillType==6){
                        switch ((int)dr.getField("STATE2")) {
                            case 1:
                                tvState.setText(mContext.getResources().getText(R.string.state2_1));
                                break;
                            case 2:
                                tvState.setText(mContext.getResources().getText(R.string.state2_2));
                                break;
                            case 3:
                                tvState.setText(mContext.getResources().getText(R.string.state2_3));
                                break;
                            case 4:
                                tvState.setText(mContext.getResources().getText(R.string.state2_4));
                                break;

                        }
                    } else if(iBillType==8){
                        switch ((int)dr.getField("STATE2")) {
                            case 1:
                                tvState.setText(mContext.getResources().getText(R.string.state1));
                                break;
                            case 2:
                                tvState.setText(mContext.getResources().getText(R.string.state2));
                                break;
                            case 3:
                                tvState.setText(mContext.getResources().getText(R.string.state3));
                                break;
                        }
                    }
                }else{
                    switch ((int)dr.getField("STATE")) {
                        case 1:
                            tvState.setText(mContext.getResources().getText(R.string.state1));
                            break;
                        case 2:
                            tvState.setText(mContext.getResources().getText(R.string.state2));
                            break;
                        case 3:
                            tvState.setText(mContext.getResources().getText(R.string.state3));
                            break;
                    }
                }

                // Execution state (EXESTATE 0 to 3) is shown only for order rows, bill type 1 or
                // 2.
                if(iBillType==1 || iBillType==2) {
                    switch ((int) dr.getField("EXESTATE")) {
                        case 0:
                            tvExeState.setText(mContext.getResources().getText(R.string.exestate0));
                            break;
                        case 1:
                            tvExeState.setText(mContext.getResources().getText(R.string.exestate1));
                            break;
                        case 2:
                            tvExeState.setText(mContext.getResources().getText(R.string.exestate2));
                            break;
                        case 3:
                            tvExeState.setText(mContext.getResources().getText(R.string.exestate3));
                            break;
                    }
                }

                for(int i=0;i<mList.size();i++){
                    TextView tvValue =  (TextView)ViewHolder.get(convertView,mList.get(i));
                    //首个字段黑色大字显示
                    if(i==0){
                        tvValue.setTextColor(Color.BLACK);
                        tvValue.setTextSize((float)16);
                    }
                    String fieldname = tvValue.getTag(R.id.name).toString();
                    if(fieldname.equals("ISLARGESS")){
                        // Shows the caption plus a gift or non-gift text: ISLARGESS of 1 is a
                        // gift, and any other value or the default 0 is not.
                        boolean bIsLargess = getValue(dr,"ISLARGESS",0).equals(1);
                        if(bIsLargess){
                            tvValue.setText(tvValue.getTag(R.id.propName).toString()+"赠品");
                        }else{
                            tvValue.setText(tvValue.getTag(R.id.propName).toString()+"非赠品");
                        }
                    }else if(fieldname.equals("INVOICESTATE")){
                        // Invoice state 0, 1 and 2 map to not invoiced, partly invoiced and
                        // invoiced; other values leave the text unchanged.
                        switch((int)getValue(dr,"INVOICESTATE",0)){
                            case 0:
                                tvValue.setText(tvValue.getTag(R.id.propName).toString()+"未开发票");
                                break;
                            case 1:
                                tvValue.setText(tvValue.getTag(R.id.propName).toString()+"部分开票");
                                break;
                            case 2:
                                tvValue.setText(tvValue.getTag(R.id.propName).toString()+"已开发票");
                                break;
                        }
                    }else if((wiBillType==1 || wiBillType==5 || wiBillType==7) && !mbStock && Arrays.asList(new String[]{"OTHERMONEY", "OTHERMONEY2","OTHERMONEY3", "PAYACCOUNT", "PAYMONEY", "DERATEMONEY", "SUMMONEY", "OUGHTMONEY","AGENTMONEY","CARRYMONEY","OTHEROUGHTMONEY"}).contains(fieldname))
                    {
                        //无权限时隐藏金额
                        tvValue.setText(tvValue.getTag(R.id.propName).toString()+"****");
                    } else if ((wiBillType==2 || wiBillType==6||wiBillType==8) && !mbPrice && Arrays.asList(new String[]{"PAYACCOUNT", "PAYMONEY", "OTHERMONEY", "OTHERMONEY2","OTHERMONEY3", "SUMMONEY", "DERATEMONEY", "OUGHTMONEY","OTHEROUGHTMONEY","AGENTMONEY","CARRYMONEY"}).contains(fieldname)) {
                        // Types 1, 5 and 7 mask money fields when mbStock is false; types 2, 6 and
                        // 8 mask them when mbPrice is false. A masked field shows its caption
                        // followed by asterisks.
                        tvValue.setText(tvValue.getTag(R.id.propName).toString()+"****");
                    }else{
                        DataColumn dtColumn = dataColumns.getColumn(fieldname);
                        String text;

                        // When field-level privileges are on, a field the user may not see under
                        // the "TFMGOODSQUERY@G1" key shows asterisks whatever its column.
                        if(PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifieldStat(pAppDataAccess.fdtUserPrifield ,"TFMGOODSQUERY@G1",fieldname,true)){
                            //有些字段会控制权限，需要取SYSUSERPRIFIELD
                            text = "*****";
                        }else if(dtColumn==null){
                            // A field that is missing from the result schema is read as a raw
                            // value or date. A field that is present is formatted by its column
                            // data type.
                            text = getRowValueorDate(dr,fieldname,"");
                        }else{
                            text = getFormatValue(dr,fieldname,dtColumn.getDataType(),"")+"";
                        }
                        tvValue.setText(tvValue.getTag(R.id.propName).toString()+text);
                    }
                }
                convertView.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        // Each click opens the row tapped; dr is captured per bind, so recycled
                        // views point to their current row.
                        intentBillItem(dr);
                    }
                });
                return convertView;
            }
        };
        lvListView.setAdapter(mAdapter);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode. 70 reloads with the same filters, and 80 also
        // replaces the date clause.
        switch (resultCode) {
            case 70:
                // Hides any "no data" footer left by a previous empty load before reloading.
                lvListView.hideFooterView();
                getData();
                break;
            case 80:
                lvListView.hideFooterView();
                // The "where" extra replaces the whole date clause, so it must start with "where".
                // setTri still appends the type and privilege clauses to it.
                wsWhereDate = data.getStringExtra("where");
                getData();
                // Kept so the next advanced-filter open starts with these items.
                wlQryMore = (List<QryItem>) data.getSerializableExtra("bill");
            default:
                break;
        }
        // Any other result code, such as a cancelled screen, reloads nothing.
        super.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * 将查询结果按表单布局导出为CSV文件
     * @param dtData 查询结果
     * @param fileName 文件名
     */
    private void ExportToCSV(DataTable dtData, String fileName) {
        // Columns come from every layout row, which are already limited to displayed fields by
        // initDw. Unlike the list items, status and id fields are not skipped here.
        int rowCount = dtData.getRows().getCount();
        int colCount = dtFormProp.getRows().getCount();
        // Files go into a "BravaFen" folder at the root of external storage; the folder is created
        // when it does not exist.
        File appDir = new File(Environment.getExternalStorageDirectory(), "BravaFen");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File saveFile = new File(appDir, fileName);
        //进行写文件操作
        FileWriter fw = null;
        try {
            fw = new FileWriter(saveFile);
            BufferedWriter bfw = new BufferedWriter(fw);
            List<String> rowFileName= new ArrayList<>();
            // With no data rows the file is created but left empty, with no header line.
            if(rowCount>0){
                for(int i=0;i<colCount;i++){
                    DataRow dr = dtFormProp.getRows().getRow(i);
                    // Column names are stored in header order so each data row writes its values
                    // in the same column order.
                    rowFileName.add(dr.getField("PROPFIELD").toString().toUpperCase());
                    String name = getRowValueAsString(dr,"PROPNAME", dr.getField("PROPNAMEDEF").toString());
                    // Commas go between fields only, so 3 columns give "A,B,C". Each field goes
                    // through DataTools.csvField.
                    if(i!= colCount - 1) {
                        bfw.write(DataTools.csvField(name)+",");
                    }else {
                        bfw.write(DataTools.csvField(name));
                    }
                }
                bfw.newLine();
                for(int i=0;i<rowCount;i++){
                    DataRow row = dtData.getRows().getRow(i);
                    for(int j=0;j<colCount;j++){
                        if(j != colCount - 1) {
                            // A missing column or a null value becomes an empty field via
                            // getRowValueAsString.
                            bfw.write(DataTools.csvField(getRowValueAsString(row, rowFileName.get(j),""))+',');
                        }else {
                            bfw.write(DataTools.csvField(getRowValueAsString(row, rowFileName.get(j),"")));
                        }
                    }
                    bfw.newLine();
                }
            }

            bfw.flush();
            // Closing the buffered writer also closes fw. The finally block closes fw again for
            // the case where an exception skipped this line.
            bfw.close();
            Toast.makeText(mContext,"成功导出电子表单！",Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error, the part already written stays in the file and a failure toast is
            // shown.
            Toast.makeText(mContext,"导出电子表单失败！",Toast.LENGTH_SHORT).show();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns the field at a column index as text. A null value or an exception from getField
     * gives defaultValue.
     */
    private String getRowValueAsString(DataRow aRow, int aColumnNum, String defaultValue) {
        String result = defaultValue;
        try {
            Object val = aRow.getField(aColumnNum);
            if(val!=null){
                result = val.toString();
            }
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }
    /**
     * Same lookup by column name. An unknown name that makes getField throw also gives
     * defaultValue, so exports and captions get a fallback instead of a crash.
     */
    private String getRowValueAsString(DataRow aRow, String aColumnName, String defaultValue) {
        String result = defaultValue;
        try {
            Object val = aRow.getField(aColumnName);
            if(val!=null){
                result = val.toString();
            }
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

}
