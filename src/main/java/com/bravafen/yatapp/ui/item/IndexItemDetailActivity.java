/*
 * Shows a read-only list of approved bills behind one dashboard figure. The launching Intent
 * supplies a label, a display value and a time-range code, and initValue turns these into a date
 * window, a server table name and a bill type. initData then picks one of two request builders,
 * setTri for bill and order tables or setTriOutMoney for the query_balance ledger, and fills a
 * DataTable asynchronously through pAppDataAccess. When the fill completes, the callback hops to
 * the UI thread, wraps the table in a DataTableView and hands it to setAdapter, whose rows read
 * that view by position. Every later step reads the fields set in initValue, so the call order in
 * onCreate matters.
 */
package com.bravafen.yatapp.ui.item;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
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
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.base.BaseQryActivity;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.utils.DateUntils;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.XListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class IndexItemDetailActivity extends BaseQryActivity {
    private DataTable dtBillItem;            // 内存表 单据列表
    private DataTableView dtvData;           // 对应结果集
    private TableRequestInfo tri;            // 查询信息对象

    private XListView lvDetail;
    private TextView tvTitle;
    private TextView tvBarTitle;

    /**
     * Dashboard label passed as the "name" extra. It picks the table and bill type, forms both
     * titles, and in setAdapter chooses the amount label and, through the bar title, whether rows
     * are numbered.
     */
    private String wsType;
    /**
     * Server table to query. It also decides which columns setAdapter reads and whether rows are
     * clickable. It stays null when wsType is empty or matches no case.
     */
    private String wsTableName;
    /**
     * Bill-type code added to the aSqlWhere filter and tested in setAdapter for the
     * execution-state column. It stays at its default 0 for labels whose case sets none.
     */
    private int wiBilltype;
    /**
     * Complete where clause with a half-open date range, built in initValue and extended by
     * setTri.
     */
    private String wsWhereDate;
    /**
     * Begin (inclusive) and end (exclusive) dates of that range, reused on their own by
     * setTriOutMoney.
     */
    private String wsBeginD;
    private String wsEndD;

    private WhereExpression dwAdapter = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indexitem);
        // The order is required: initValue writes into tvTitle and tvBarTitle, which initView and
        // initToolBar must look up first. initData then reads wsTableName, wiBilltype and the
        // dates that initValue sets.
        initView();
        initToolBar();
        initValue();
        initData();

    }

    /**
     * Hides the platform title so only the custom toolbar_title TextView shows; initValue later
     * fills that view.
     */
    private void initToolBar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        tvBarTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * 初始化输入参数
     */
    private void initValue(){
        // The "time" extra defaults to 1 when absent; values outside 1 to 3 leave the date fields
        // unset.
        Intent it = this.getIntent();
        wsType = it.getStringExtra("name");
        String strValue = it.getStringExtra("value");
        int datatimetype = it.getIntExtra("time",1);
        // Every case gives a range where begin is inclusive and end exclusive, so a bill dated
        // exactly on wsEndD is not matched.
        switch (datatimetype) {
            case 1:
                wsBeginD = DateUntils.getData(0);
                wsEndD = DateUntils.getData(1);
                wsWhereDate = "where b.billdate >= '" + wsBeginD + "' and b.billdate < '" + wsEndD +"'";
                break;
            case 2:
                wsBeginD = DateUntils.getData(-1);
                wsEndD = DateUntils.getData(0);
                wsWhereDate = "where b.billdate >= '" + wsBeginD + "' and b.billdate < '" + wsEndD +"'";
                break;
            case 3:
                // Month-to-date: the calendar is moved one day forward and formatted as the
                // exclusive end, then moved back to today and set to day 1 of its month for the
                // begin. Example: on day 15 of a month, end is day 16 and begin is day 1, so bills
                // from day 1 through day 15 match.
                Calendar ca = Calendar.getInstance();  //得到一个Calendar的实例
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                ca.add(Calendar.DATE,1);   //日期加1
                // The end must be formatted before the calendar is moved back to day 1, because
                // both values come from the same Calendar instance.
                wsEndD = sdf.format(ca.getTime());

                //找到当月月初的第一天
                ca.add(Calendar.DATE,-1);
                ca.set(Calendar.DAY_OF_MONTH, 1);
                wsBeginD = sdf.format(ca.getTime());

                wsWhereDate = " where b.billdate >= '" + wsBeginD + "' and b.billdate < '" + wsEndD +"'";
                break;
        }
        // Titles are set only when a label was passed. Several labels share one table and bill
        // type; for example, both "采购订单数" and "采购订单金额" give query_order_app with bill type 1, so
        // the count and the amount figure list the same bills.
        if(!TextUtils.isEmpty(wsType)){
            switch (wsType){
                case "采购订单数":
                case "采购订单金额":
                    wsTableName = "query_order_app";
                    wiBilltype = 1;
                    break;
                case "销售订单数":
                case "订单数":
                case "订单金额":
                case "销售订单金额":
                    wsTableName = "query_order_app";
                    wiBilltype = 2;
                    break;
                case "采购单数":
                case "采购金额":
                    wsTableName = "query_bill_app";
                    wiBilltype = 5;
                    break;
                case "送货单数":
                case "送货单金额":
                    wsTableName = "query_bill_app";
                    wiBilltype = 6;
                    break;
                case "退货单数":
                case "退货单金额":
                    wsTableName = "query_bill_app";
                    wiBilltype = 8;
                    break;
                case "销售单数":
                case "销售金额":
                    wsTableName = "query_bill_app";
                    wiBilltype = 6;
                    break;
                // These figures come from sales bills, so they use the sales bill type.
                case "销售成本":
                case "销售毛利":
                case "毛利率%":
                    wsTableName = "query_bill_app";
                    wiBilltype = 6;
                    break;
                case "采购退货单数":
                case "采购退货金额":
                    wsTableName = "query_bill_app";
                    wiBilltype = 7;
                    break;
                case "销售退货单数":
                case "销售退货金额":
                    wsTableName = "query_bill_app";
                    wiBilltype = 8;
                    break;
                case "收款金额":
                case "付款金额":
                    //查询往来账
                    wsTableName = "query_balance";
                    break;
            }
            // The bar title gets a suffix and the header shows the figure from the "value" extra.
            // setAdapter later checks the bar title for "单数" to decide whether to number rows.
            tvBarTitle.setText(wsType+"明细");
            tvTitle.setText(wsType+":"+strValue);
        }
    }

    /**
     * Builds the request for bill and order tables: no record limit, schema requested with the
     * rows, and two named parameters. aSqlWhere appends bill type and state 2 to the date clause;
     * for 采购订单数 with time 1 it becomes the date clause followed by " and b.billtype= 1 and b.state
     * = 2".
     */
    private void setTri(){
        tri = new TableRequestInfo();
        tri.setMaxRecords(-1);        //拉取全部记录
        tri.setIncludeSchema(true);   //需要Schema

        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("aSqlWhere");
        dataParam.setValue(VariantType.variantWithString(wsWhereDate
                + " and b.billtype= " + wiBilltype
                + " and b.state = 2"));

        dataParam = arrParam.add();
        dataParam.setName("aSortDirect");
        dataParam.setValue(VariantType.variantWithString("2"));

        // tri is rebuilt from scratch on each call, so no parameters carry over between requests.
        tri.setParameters(arrParam);
    }

    /**
     * Request for the query_balance ledger, which takes three named parameters instead of
     * aSqlWhere: a state filter that excludes state 3, a separate date clause, and AWHEREROW.
     */
    private void setTriOutMoney(){
        tri = new TableRequestInfo();
        tri.setMaxRecords(-1);        //拉取全部记录
        tri.setIncludeSchema(true);   //需要Schema

        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("ASQLWHERE");
        dataParam.setValue(VariantType.variantWithString("where b.state <>3"));

        dataParam = arrParam.add();
        dataParam.setName("AWHEREDATE");
        // Same half-open range as wsWhereDate, but rebuilt from wsBeginD and wsEndD with an
        // unqualified billdate column instead of the b.-qualified one.
        dataParam.setValue(VariantType.variantWithString("where billdate >= '" + wsBeginD + "' and billdate < '" + wsEndD +"'"));

        dataParam = arrParam.add();
        dataParam.setName("AWHEREROW");
        dataParam.setValue(VariantType.variantWithString(""));
        tri.setParameters(arrParam);
    }

    private void initDataOutMoney(){
        // Creates a fresh DataTable, replacing the one initData just made, and fills it through
        // GetDataAdapter_FD. The completion steps are otherwise the same as in initData.
        dtBillItem = new DataTable(wsTableName);      //设置表名，DataAbstract服务器必须要有该表字段
        setTriOutMoney();

        mWaitDialog.waitDlg2(getString(R.string.loading));
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtBillItem, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask task, Object state) {
                // All UI work is posted through runOnUiThread. On failure or cancellation the wait
                // dialog is closed and a toast is shown, and the method returns before dtvData is
                // built, so no adapter is set and the list stays empty.
                if(task.isFailed() || task.isCancelled()){    //任务线程报错
                    ((FragmentActivity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();        //强制关闭等待框
                            Toast.makeText(mContext,"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                IndexItemDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitDialog.dlgDimss();        //强制关闭等待框
                        // The view is built only after the fill has completed, because setAdapter
                        // reads rows from dtvData by position.
                        dtvData = new DataTableView(dtBillItem);
                        setAdapter();
                    }
                });
            }
        }).execute();
    }


    /**
     *处理列表的显示
     */
    private void initData(){
        // Chooses the loader by table: query_balance goes to initDataOutMoney, and every other
        // table uses setTri and GetDataAdapter_SD. The wait dialog is shown before execute() and
        // closed on every completion path.
        dtBillItem = new DataTable(wsTableName);      //设置表名，DataAbstract服务器必须要有该表字段
        if("query_balance".equals(wsTableName)){
            initDataOutMoney();
        }else {
            setTri();
            mWaitDialog.waitDlg2(getString(R.string.loading));
            pAppDataAccess.GetDataAdapter_SD().fillAsync(dtBillItem, tri, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask task, Object state) {
                    // Same failure handling as initDataOutMoney: close the dialog, show a toast
                    // and leave the list without an adapter.
                    if(task.isFailed() || task.isCancelled()){    //任务线程报错
                        ((FragmentActivity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWaitDialog.dlgDimss();        //强制关闭等待框
                                Toast.makeText(mContext,"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    IndexItemDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();        //强制关闭等待框
                            dtvData = new DataTableView(dtBillItem);
                            setAdapter();
                        }
                    });
                }
            }).execute();
        }

    }

    /**
     * Wraps dtvData in a TableListAdapter whose getView fills a listitem_indexdetail row from
     * dtvData.getRow(position). Bill and order tables show number, client, summary and approval
     * state, while query_balance shows the payment amount and account.
     */
    private void setAdapter(){
        TableListAdapter tabAdapter = new TableListAdapter(mContext, dtvData) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled convertView is reused as is and only a missing one is inflated, so
                // text from an earlier row stays unless it is overwritten below.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_indexdetail,null);
                }

                TextView tv_date = ViewHolder.get(convertView,R.id.tv_bill_date);                //单据日期
                TextView tv_state = ViewHolder.get(convertView,R.id.tv_bill_state);                //单据状态
                TextView tv_type = ViewHolder.get(convertView,R.id.tv_bill_type);              //单据编号
                TextView tv_client = ViewHolder.get(convertView,R.id.tv_bill_client);              //单据往来单位
                TextView tv_goods = ViewHolder.get(convertView,R.id.tv_bill_goods);               //摘要
                TextView tv_bill_ext1 = ViewHolder.get(convertView,R.id.tv_bill_ext1);         //单据金额
                TextView tv_num = ViewHolder.get(convertView,R.id.tv_num);                          //序号
                TextView tv_bill_exestate = ViewHolder.get(convertView,R.id.tv_bill_exestate);         //执行状态

                // Execution state is shown only for bill types 1 and 2, which initValue assigns to
                // the order labels. EXESTATE codes 2, 1, 0 and 4 map to labels; any other value,
                // or a missing one read as "", clears the text.
                if (wiBilltype == 1||wiBilltype == 2){
                    tv_bill_exestate.setVisibility(View.VISIBLE);
                    if (getRowValueAsString(dtvData.getRow(position),"EXESTATE","").equals("2")) {
                        tv_bill_exestate.setText("已完成");
                    } else if(getRowValueAsString(dtvData.getRow(position), "EXESTATE", "").equals("1")) {
                        tv_bill_exestate.setText("部分完成");
                    } else if(getRowValueAsString(dtvData.getRow(position), "EXESTATE", "").equals("0")){
                        tv_bill_exestate.setText("未完成");
                    }else if(getRowValueAsString(dtvData.getRow(position), "EXESTATE", "").equals("4")){
                        tv_bill_exestate.setText("以终止");
                    }else{
                        tv_bill_exestate.setText("");
                    }
                }

                // Bill and order rows: date, number, client, amount, optional sequence number,
                // summary and approval state.
                if(Arrays.asList("query_bill_app","query_order_app","query_feel").contains(wsTableName)){
                    tv_date.setText("单据日期："+getRowValueorDate(dtvData.getRow(position),"BILLDATE",""));
                    tv_type.setText("单据编号："+getRowValueAsString(dtvData.getRow(position),"BILLNO",""));
                    // When the field-permission flag is on and getUserPrifield returns false for
                    // the client-name field under that key, the name is replaced with asterisks
                    // instead of being read from the row.
                    if(PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMCLIENTQUERY2@G1", "CLIENTNAME",true)){
                        tv_client.setText("客户： *****");
                    }else{
                        tv_client.setText("客户： "+getRowValueAsString(dtvData.getRow(position),"CLIENTNAME",""));
                    }
                    // The amount is formatted by the column's data type, with its sign.
                    tv_bill_ext1.setText("金额： "+getFormatValue(dtvData.getRow(position),"OUGHTMONEY",dataColumns.getColumn("OUGHTMONEY").getDataType(),"").toString());
                    // Rows are numbered from 1, and only for count figures, whose bar title
                    // contains "单数": position 0 shows "1.". Amount figures hide the number.
                    if(tvBarTitle.getText().toString().contains("单数")){
                        tv_num.setText(String.valueOf(position+1)+".");
                    }else{
                        tv_num.setVisibility(View.GONE);
                    }

                    // Same masking rule for the summary, checked against the goods-name field.
                    if(PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1","GOODSNAME",true)){
                        tv_goods.setText("摘要："+"*****");
                    }else{
                        tv_goods.setText("摘要："+getRowValueAsString(dtvData.getRow(position),"SUMMARY",""));
                    }

                    // STATE codes 2, 1 and 0 map to approval labels; anything else, including a
                    // missing value read as "", leaves the state blank.
                    if(getRowValueAsString(dtvData.getRow(position), "STATE", "").equals("2")){
                        tv_state.setText("已审核");          //已审核
                    }else if(getRowValueAsString(dtvData.getRow(position), "STATE", "").equals("1")){
                        tv_state.setText("待审核");
                    }else if(getRowValueAsString(dtvData.getRow(position), "STATE", "").equals("0")){
                        tv_state.setText("未审核");
                    }else{
                        tv_state.setText("");
                    }


                    switch (wsTableName){
                        case "qry_bill":
                            tv_bill_ext1.setText("应收金额 :"+getFormatValue(dtvData.getRow(position),"OUGHTMONEY",dataColumns.getColumn("OUGHTMONEY").getDataType(),""));
                            break;
                        case "qry_order":
                            tv_bill_ext1.setText("应付金额 :"+getFormatValue(dtvData.getRow(position),"OUGHTMONEY",dataColumns.getColumn("OUGHTMONEY").getDataType(),""));
                            break;
                        case "qry_feel":
                            tv_bill_ext1.setText("金额 :"+getFormatValue(dtvData.getRow(position),"OUGHTMONEY",dataColumns.getColumn("OUGHTMONEY").getDataType(),""));
                            break;
                        default:
                            break;
                    }

                    // These overrides run after the generic amount text. Sales-order labels get
                    // "应收金额" and purchase and purchase-return labels get "应付金额", both with the
                    // sign kept.
                    if(Arrays.asList("销售订单数", "销售订单金额").contains(wsType)){
                        tv_bill_ext1.setText("应收金额 :"+getFormatValue(dtvData.getRow(position),"OUGHTMONEY",dataColumns.getColumn("OUGHTMONEY").getDataType(),""));
                    }else if (Arrays.asList("采购单数", "采购金额", "采购退货单数","采购退货金额").contains(wsType)) {
                        tv_bill_ext1.setText("应付金额 :"+getFormatValue(dtvData.getRow(position),"OUGHTMONEY",dataColumns.getColumn("OUGHTMONEY").getDataType(),""));
                    }
                }else if("query_balance".equals(wsTableName)){
                    // Ledger rows have no sequence number. They show PAYMONEY and PAYACCOUNT,
                    // labelled as payment or receipt according to wsType.
                    tv_num.setVisibility(View.GONE);
                    tv_date.setText("单据日期："+getRowValueorDate(dtvData.getRow(position),"BILLDATE",""));
                    tv_type.setText("单据编号："+getRowValueAsString(dtvData.getRow(position),"BILLNO",""));
                    if(getRowValueAsString(dtvData.getRow(position), "STATE", "").equals("2")){
                        tv_state.setText("已审核");          //已审核
                    }else if(getRowValueAsString(dtvData.getRow(position), "STATE", "").equals("1")){
                        tv_state.setText("待审核");
                    }else if(getRowValueAsString(dtvData.getRow(position), "STATE", "").equals("0")){
                        tv_state.setText("未审核");
                    }else{
                        tv_state.setText("");
                    }
                    tv_client.setText("往来单位："+getRowValueAsString(dtvData.getRow(position),"CLIENTNAME",""));
                    if("付款金额".equals(wsType)){
                        tv_bill_ext1.setText("付款金额："+getFormatValue(dtvData.getRow(position),"PAYMONEY",dataColumns.getColumn("PAYMONEY").getDataType(),""));
                        tv_goods.setText("付款账户："+getRowValueAsString(dtvData.getRow(position),"PAYACCOUNT",""));
                    }else if("收款金额".equals(wsType)){
                        tv_bill_ext1.setText("收款金额："+getFormatValue(dtvData.getRow(position),"PAYMONEY",dataColumns.getColumn("PAYMONEY").getDataType(),""));
                        tv_goods.setText("收款账户："+getRowValueAsString(dtvData.getRow(position),"PAYACCOUNT",""));
                    }
                }



                // The listener captures position, so it is set again on every getView call. Ledger
                // rows ignore clicks; other rows open the bill through intentBillItem.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!"query_balance".equals(wsTableName)){
                            intentBillItem(dtvData.getRow(position));
                        }
                    }
                });

                return convertView;
            }
        };
        lvDetail.setAdapter(tabAdapter);
    }

    /**
     * Both pull gestures are turned off; the list is filled once from a request with no record
     * limit.
     */
    private void initView(){
        tvTitle = findViewById(R.id.tv_1);
        lvDetail = findViewById(R.id.lv_detail);
        lvDetail.setPullLoadEnable(false);
        lvDetail.setPullRefreshEnable(false);
    }



    /**
     * 采购订单数
     */
    private WhereExpression getDw() {
        //查询条件
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(Integer.valueOf(1), DataType.Integer), BinaryOperator.Equal);
        // Builds the expression tree B.BILLTYPE = 1 AND B.STATE = 2, the same filter setTri adds
        // as text for bill type 1. The helpers below differ only in operand order and the
        // bill-type constant.
        WhereExpression dwAll = new BinaryExpression(dw1, new BinaryExpression(new FieldExpression("B.STATE"), new ConstantExpression(Integer.valueOf(2), DataType.Integer), BinaryOperator.Equal), BinaryOperator.And);

        return dwAll;
    }

    /**
     * 销售订单数
     */
    private WhereExpression getDw1() {
        //查询条件
        WhereExpression dwAll = new BinaryExpression(
                new BinaryExpression(new FieldExpression("b.state"), new ConstantExpression(Integer.valueOf(2), DataType.Integer), BinaryOperator.Equal),
                new BinaryExpression(new FieldExpression("b.billtype"), new ConstantExpression(Integer.valueOf(2), DataType.Integer), BinaryOperator.Equal), BinaryOperator.And);

        // State comes first here; AND is symmetric, so the rows matched are the same as with the
        // bill type first.
        return dwAll;
    }

    /**
     * 采购单数
     */
    private WhereExpression getDw2() {
        //查询条件
        WhereExpression dwAll = new BinaryExpression(
                new BinaryExpression(new FieldExpression("B.STATE"), new ConstantExpression(Integer.valueOf(2), DataType.Integer), BinaryOperator.Equal),
                new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(Integer.valueOf(5), DataType.Integer), BinaryOperator.Equal),  BinaryOperator.And);
        // Same tree with bill-type constant 5.
        return dwAll;
    }

    /**
     * 送货单数
     */
    private WhereExpression getDw3() {
        //查询条件
        WhereExpression dwAll = new BinaryExpression(
                new BinaryExpression(new FieldExpression("B.STATE"), new ConstantExpression(Integer.valueOf(2), DataType.Integer), BinaryOperator.Equal),
                new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(Integer.valueOf(6), DataType.Integer), BinaryOperator.Equal), BinaryOperator.And);

        // Same tree with bill-type constant 6.
        return dwAll;
    }

    /**
     *采购退货单数
     */
    private WhereExpression getDw4() {
        //查询条件
        WhereExpression dwAll = new BinaryExpression(
                new BinaryExpression(new FieldExpression("B.STATE"), new ConstantExpression(Integer.valueOf(2), DataType.Integer), BinaryOperator.Equal),
                new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(Integer.valueOf(7), DataType.Integer), BinaryOperator.Equal), BinaryOperator.And);

        // Same tree with bill-type constant 7.
        return dwAll;
    }
    /**
     * 退货单数
     */
    private WhereExpression getDw5() {
        //查询条件
        WhereExpression dwAll = new BinaryExpression(
                new BinaryExpression(new FieldExpression("B.STATE"), new ConstantExpression(Integer.valueOf(2), DataType.Integer), BinaryOperator.Equal),
                new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(Integer.valueOf(8), DataType.Integer), BinaryOperator.Equal), BinaryOperator.And);

        // Same tree with bill-type constant 8.
        return dwAll;
    }

    /**
     * 获取单元格内容
     * @param aRow
     *  数据行
     * @param aColumnName
     *  列名
     * @param defaultValue
     *  取值失败或为空时的默认值
     */
    protected String getRowValueAsString(DataRow aRow, String aColumnName,String defaultValue) {
        // Returns the field's toString() when the row gives a non-null value. A null value, or any
        // exception from getField such as an unknown column, returns defaultValue unchanged.
        // Example: a null EXESTATE with default "" returns "", which matches none of the code
        // checks in setAdapter, so the label is cleared.
        Object val;
        try {
            val = aRow.getField(aColumnName);
            if (val != null) {
                defaultValue = val.toString();
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }


}
