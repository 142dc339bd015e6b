/*
 * Shows one of three sales summary reports in a list, picked by the "type" intent extra (0, 1 or
 * 2). Two asynchronous fills run side by side. openData loads the report rows with the parameters
 * that setTri builds. openData_Form loads the display-property rows that list which fields to
 * show. refreshAdapter builds the list adapter only once both inherited flags mbForm and mbData
 * are set. For type 0, two tabs switch between stat types "0" and "1" and redo both fills. A query
 * screen returns filter values that rebuild the parameters, the row filter, and the where
 * expression handed to the bill detail screen when a row is tapped.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.bean.QryItem;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.ui.qry.QryBillDetailActivity;
import com.bravafen.yatapp.utils.DateUntils;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.RowListTextView;
import com.bravafen.yatapp.widgets.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatSaleDerateActivity extends BaseActivity {
    /**
     * Report list; paging and pull-to-refresh are turned off in initView, so every fetched row is
     * shown at once.
     */
    private XListView lvData;
    private DataTable dtSaleFit;
    /**
     * View over dtSaleFit, rebuilt on each successful fill and optionally filtered by wsGoodId;
     * the adapter binds to this view, not the table.
     */
    private DataTableView dtvSaleProfit;
    private CustomAdapter wCustomAdapter;
    /**
     * Request built by setTri and read by openData; it must be rebuilt before openData whenever
     * the stat type, date window or query filters change.
     */
    private TableRequestInfo tri;
    /**
     * Report kind from the "type" extra: 0 is the profit summary, 1 the discount summary, 2 the
     * giveaway summary; initToolBar, initView and the adapter all branch on it.
     */
    private  int wiActivityInfo;
    /**
     * Sent as the aStatType parameter; only type 0 switches it between "0" and "1" through the
     * tabs.
     */
    private  String wsActivityType;
    /**
     * Form name that getFormDw matches against FORMNAME to fetch the display-property rows.
     */
    private  String wsActivityTypeForm;
    private  String wsTableName;
    /**
     * Goods id text from the query screen; when non-empty, openData keeps only rows whose GOODSID
     * text equals it.
     */
    private  String wsGoodId;
    private  long wlGoodId;
    /**
     * Bill type filters from the query screen; -1 means not set, and JumpDetailDw skips any that
     * equal -1.
     */
    private  int wsDeBilltype1;
    private  int wsDeBilltype2=-1;
    /**
     * Client, salesperson and destination-store ids from the query screen; -1 means no condition
     * in JumpDetailDw.
     */
    private  long wlDeBusisId;
    private  long wlClientId;
    private  long wlDeStoId=-1;
    /**
     * Value for aShowZero; setTri sends "1" while this is null or empty.
     */
    private  String wsShowZero;
    /**
     * Complete where clause text from the query screen; while empty, setTri builds a default one
     * from the date window.
     */
    private  String wsSqlWhere;
    /**
     * Criteria list sent to the query screen and returned from it, so that screen can show the
     * last choices again.
     */
    private  List<QryItem>  wlQryMore;

   private  String   wsEndTime;//查询的结束时间
   private  String   wsBegintime;//查询开始的时间
    private TextView tvBySale,tvByClient;
   /**
    * Condition stored through pAppDataAccess.setDw just before the bill detail screen opens; it
    * starts as getDefaultDw and becomes JumpDetailDw after a query.
    */
   private WhereExpression wDetailDw=null;

         private SimpleDateFormat wSimpleDate;
    /**
     * Tab strip; it is looked up and shown only for type 0.
     */
    private LinearLayout layShow;
    /**
     * Display-property rows; each row's PROPNAME is a label and its PROPFIELD is a column name in
     * the report rows.
     */
    private  DataTable dtDataForm;

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initValue must run before initToolBar and initView, since both read wiActivityInfo; it
        // also builds tri, which openData needs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat_salederate);
        //第一步获取传入的 值：启动的哪个activity
       initValue();
       // Shows the wait dialog that the fill callbacks later dismiss.
       initToolBar();
        initView();

       // Both fills start together; the one that finishes second lets refreshAdapter build the
       // adapter.
       openData();
       openData_Form();
   }

    private void initValue(){
        // Date window bounds come from DateUntils.getData(1) and getData(-7) and are placed as
        // text into the default aSqlWhere, so they must be set before setTri.
        wsEndTime= DateUntils.getData(1);
        wsBegintime= DateUntils.getData(-7);

          // Default detail condition used until a query result replaces it.
          wDetailDw=getDefaultDw();
        wiActivityInfo= getIntent().getIntExtra("type",0);
       // Each known type sets stat type "0", a form name and a table name, then builds tri; any
       // other value leaves them unset.
       switch(wiActivityInfo){
           case 0: //销售 毛利汇总报表
               wsActivityType="0";
               wsActivityTypeForm="TFMSTATSALEPROFIT_60@G1";
               wsTableName="stat_saleprofit";
               setTri();
               break;

           case 1://销售优惠汇总表
               wsActivityType="0";
               wsActivityTypeForm="TFMSTATSALEDERATE_61@G1";
              wsTableName="stat_salederate";
               setTri();
               break;
           case 2://销售赠品 汇总表
               wsActivityType="0";
               wsActivityTypeForm="TFMSTATSALELARGESS_60@G1";
               wsTableName="stat_salelargess";
               setTri();

               break;
           default:
               break;
       }
   }
    private void initView(){
       lvData= (XListView) findViewById(R.id.lv_salederate);
        tvBySale=(TextView)findViewById(R.id.form_day) ;
        tvByClient=(TextView)findViewById(R.id.form_month);
       // Load-more is disabled because setTri asks for every record in one request.
       lvData.setPullRefreshEnable(false);
       lvData.setPullLoadEnable(false);
       // Only the profit report has the stat-type tabs.
       if (wiActivityInfo == 0){
           layShow = (LinearLayout) findViewById(R.id.ll_show);
           layShow.setVisibility(View.VISIBLE);
       }
        // The first tab starts selected, matching the stat type "0" set in initValue.
        tvBySale.setSelected(true);
        tvByClient.setSelected(false);
        tvByClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWaitDialog.waitDlg2("正在加载");
                // Switches to stat type "1" with its own form name, then rebuilds tri before
                // refetching rows and form, because openData reads tri.
                wsActivityType = "1";
                wsActivityTypeForm="TFMSTATSALEPROFIT_61@G1";
                wsTableName="stat_saleprofit";
                setTri();
                openData();
                openData_Form();
                tvBySale.setSelected(false);
                tvByClient.setSelected(true);
            }
        });
        tvBySale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWaitDialog.waitDlg2("正在加载");
                // Restores the same stat type, form name and table name that initValue sets for
                // type 0.
                wsActivityType="0";
                wsActivityTypeForm="TFMSTATSALEPROFIT_60@G1";
                wsTableName="stat_saleprofit";
                setTri();
                openData();
                openData_Form();
                tvBySale.setSelected(true);
                tvByClient.setSelected(false);
            }
        });
    }

    private void initToolBar(){
        // The dialog stays up until a fill callback dismisses it, on success or on failure.
        mWaitDialog.waitDlg2("正在加载");
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        switch(wiActivityInfo){
            case 0: //销售 毛利汇总报表
                txtTitle.setText("销售毛利汇总表");
                break;
            case 1:
                txtTitle.setText("销售优惠汇总表");
                break;
            case 2:
                txtTitle.setText("销售赠品汇总表");
                break;
            default:
                break;
        }
        toolbar.setNavigationIcon(R.drawable.tb_back);
        // The title is shown in the custom toolbar_title view, so the action bar's own title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
   private void refreshAdapter(){
       // The adapter needs both the form rows, which say which fields to show, and the data rows;
       // each fill's callback calls this, and only the later of the two builds the adapter.
       if(mbForm && mbData){
           setAdapter(dtvSaleProfit);
       }
    }

    private  void setTri(){
        //先设定TableRequestInfo：超限，是否包含字段结构，拉取参数
        tri=new TableRequestInfo();
        // -1 is passed as the record limit, paired with the list's paging being off.
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        DataParameterArray dataParameterArray = new DataParameterArray();
        DataParameter dataParameter = dataParameterArray.add();
        dataParameter.setName("aStatType");
        // aStatType takes the current stat type; aTypeId, aWithType and aHasChild below are fixed
        // at "0", "0" and "1".
        dataParameter.setValue(VariantType.variantWithString(wsActivityType));
       dataParameter = dataParameterArray.add();
        dataParameter.setName("aTypeId");
        dataParameter.setValue(VariantType.variantWithString("0"));

       dataParameter = dataParameterArray.add();
        dataParameter.setName("aWithType");
        dataParameter.setValue(VariantType.variantWithString("0"));

        dataParameter = dataParameterArray.add();
        dataParameter.setName("aHasChild");
        dataParameter.setValue(VariantType.variantWithString("1"));


        dataParameter = dataParameterArray.add();
        dataParameter.setName("aShowZero");
        // A query result replaces the default "1" for aShowZero.
        if(!TextUtils.isEmpty(wsShowZero)){
            dataParameter.setValue(VariantType.variantWithString(wsShowZero));
        }else {
            dataParameter.setValue(VariantType.variantWithString("1"));
        }

        dataParameter = dataParameterArray.add();
        dataParameter.setName("aSqlWhere");
        // A query result's clause is sent as is. Otherwise the clause spans the date window with
        // strict bounds and keeps bill types 6 or 8 with state 2. For example, begin B and end E
        // give "where b.billdate>'B' and b.billdate<'E' and ( b.billtype=6 or b.billtype=8 ) and
        // b.state =2".
        if(!TextUtils.isEmpty(wsSqlWhere)){
            dataParameter.setValue(VariantType.variantWithString(wsSqlWhere));
        }else {
            dataParameter.setValue(VariantType.variantWithString("where b.billdate>'"+wsBegintime+"' and b.billdate<'"+wsEndTime+"'  and ( b.billtype=6 or b.billtype=8 )  and b.state =2"));
        }
           // Only the profit report sends aHasDerate, so it sends seven parameters and the other
           // types send six.
           if(wiActivityInfo == 0){
               dataParameter = dataParameterArray.add();
               dataParameter.setName("aHasDerate");
               dataParameter.setValue(VariantType.variantWithString("1"));
           }

       tri.setParameters(dataParameterArray);

   }

    private void openData_Form() {

        // A new table on every call, so form rows from an earlier stat type are dropped.
        dtDataForm = new DataTable("formprop");
        // Matches form type "2" for the current form name, keeping only rows flagged for display.
        WhereExpression dw = getFormDw(wsActivityTypeForm, "2");
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtDataForm, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask task, Object userData) {
                // The callback's UI work goes through runOnUiThread; on failure mbForm is not set,
                // so refreshAdapter cannot build the adapter from this call.
                if (!task.isFailed() && !task.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            mbForm = true;
                            refreshAdapter();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！1", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).execute();

    }

    private void openData() {
        // Named after the current table name; it uses the FD adapter with tri, while form rows use
        // the BD adapter with a where expression.
        dtSaleFit = new DataTable(wsTableName);
          pAppDataAccess.GetDataAdapter_FD().fillAsync(dtSaleFit, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask task, Object userData) {
                if (!task.isFailed() && !task.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            mbData = true;
                            dtvSaleProfit = new DataTableView(dtSaleFit);
                            //按商品 汇总商品编码 进行过滤（跳转）
                            if (!TextUtils.isEmpty(wsGoodId)) {
                                dtvSaleProfit.setFilter(new DataTableView.Filter() {
                                    @Override
                                    public boolean evaluate(DataRow dataRow) {
                                        return getValue(dataRow,"GOODSID",(Object) 0).toString().equals(wsGoodId);
                                    }
                                });
                            }
                            // The footer shows the empty-list text when the view has no rows and
                            // is hidden otherwise.
                            if (dtvSaleProfit.getCount() <= 0){
                                lvData.setFooterText(getResources().getString(R.string.footerview_null));
                            } else {
                                lvData.hideFooterView();
                            }
                            // Rebuilds the adapter on every successful fill once the form rows
                            // have also arrived.
                            refreshAdapter();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).execute();
    }

    ///创建 from 数据读取的 条件dw：
    protected WhereExpression getFormDw( String AFormName,  String AFormType) {
        // Builds ((FORMNAME = AFormName AND FORMTYPE = AFormType) AND ISDISPLAY = 1). For example,
        // ("TFMSTATSALEDERATE_61@G1", "2") selects that form's displayed property rows.
        WhereExpression dw=null,tmp1 = null,tmp2 = null,tmp3 = null;
        tmp1 =new BinaryExpression(new FieldExpression("FORMNAME"), new ConstantExpression(AFormName, DataType.String),BinaryOperator.Equal);
        tmp2 =new BinaryExpression(new FieldExpression("FORMTYPE"), new ConstantExpression(AFormType, DataType.String),BinaryOperator.Equal);
        tmp3 =new BinaryExpression(new FieldExpression("ISDISPLAY"), new ConstantExpression(1,DataType.Integer),BinaryOperator.Equal);
        tmp1 = new BinaryExpression(tmp1,tmp2,BinaryOperator.And);
        dw = new BinaryExpression(tmp1,tmp3,BinaryOperator.And);
        return dw;
    }
    private   int getTvID(String name) {
        // Looks up an id resource by name at run time; Resources.getIdentifier returns 0 when no
        // id has that name. Dynamic row views take these ids so ViewHolder.get can find them again
        // when binding.
        int idd=mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());

        return idd;

    }
    //销售表格：
    private  void setAdapter(final DataTableView dtvData){
        // The adapter gets the report view plus a view over the current form rows; getView reads
        // body and dataColumns from CustomAdapter.
        wCustomAdapter=new CustomAdapter(mContext,dtvData,new DataTableView(dtDataForm)) {
            //CustomAdapter.getView() 子类实现
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Dynamic field views are created only when a row view is first inflated; recycled
                // views keep them and are found later by id.
                if(convertView == null){
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.listitem_statsalederate, null);
                    if(wiActivityInfo != 0){
                        for (int i = 0;i < body.getCount();i ++){//动态添加字段控件
                            LinearLayout ll_detail_show = ViewHolder.get(convertView,R.id.ll_show_listitem);
                            RowListTextView mRowTextView = new RowListTextView(mContext);
                            DataRow drName = body.getRow(i);
                            String fileidName = getRowValueAsString(drName,"PROPNAME","");
                            String fieidId = getRowValueAsString(drName,"PROPFIELD","空").toUpperCase();
                           // For type 1, the two staff number and name properties are left out.
                           // This test must match the one used in binding, or binding would look
                           // up a view that was never added.
                           if(!(Arrays.asList(new String[]{"人员编号", "人员名称" }).contains(fileidName)		&&		wiActivityInfo == 1)){
                                mRowTextView.setId(getTvID(fieidId));
                                ll_detail_show.addView(mRowTextView);
                            }
                        }
                    }

                }
                TextView tvTitle =  ViewHolder.get(convertView,R.id.tv_title);
                DataRow drValue = dtvData.getRow(position);
                //商品 顾客
                if(wiActivityInfo != 0){//动态获取值
                   if(wiActivityInfo == 2){
                        tvTitle.setText(getRowValueAsString(drValue,"GOODSNAME",""));
                    }
                    else if(wiActivityInfo == 1){
                        tvTitle.setText(getRowValueAsString(drValue,"CLIENTNAME",""));
                    }
                    for (int i = 0;i < body.getCount();i ++){
                        DataRow drName = body.getRow(i);
                        String fileidName = getRowValueAsString(drName,"PROPNAME","");
                        String fieidId = getRowValueAsString(drName,"PROPFIELD","空").toUpperCase();
                        if(!(Arrays.asList(new String[]{ "人员编号", "人员名称"  }).contains(fileidName)		&&		wiActivityInfo == 1)){
                            RowListTextView mRowTextView = ViewHolder.get(convertView,getTvID(fieidId));
                            String text = "";
                            // Each value is formatted by its column's data type from dataColumns.
                            text += getFormatValue(drValue,fieidId,dataColumns.getColumn(fieidId).getDataType(),"");
                            if(wiActivityInfo == 1){//汇总金额
                                // Type 1 masks SUMMONEY, SUMMONEY_DERATE and OUGHTMONEY unless the
                                // user has other-right 75.
                                if(!PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,75)		&&
                                        Arrays.asList(new String[]{"SUMMONEY","SUMMONEY_DERATE","OUGHTMONEY"}).contains(fieidId)){
                                    text = "****";
                                }
                            }
                            else if(wiActivityInfo == 2){

                                // Type 2 masks SUMMONEY unless the user has both other-rights 75
                                // and 51.
                                if(!(PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,75)	&&	PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,51))		&&
                                        Arrays.asList(new String[]{"SUMMONEY"}).contains(fieidId)){
                                    text = "****";
                                }
                            }
                            // Both branches write the same "label : value" text.
                            if(!fileidName.contains("金额") && !"销售毛利".equals(fileidName)){

                                mRowTextView.setText(fileidName + " : "  + text);
                            }else{
                                mRowTextView.setText(fileidName + " : " + text);
                            }
                            // A USERNAME or GOODSNAME field replaces the title set above, so the
                            // last such field in form order wins.
                            if(fieidId.equals("USERNAME")){
                                tvTitle.setText(getRowValueAsString(drValue,fieidId,""));
                            }else if(fieidId.equals("GOODSNAME")){
                                tvTitle.setText(getRowValueAsString(drValue,fieidId,""));	}
                            // Id fields are still created and filled but hidden from view.
                            if(fieidId.equals("GOODSID") || fieidId.equals("CLIENTID")){
                                mRowTextView.setVisibility(View.GONE);
                            }
                            }

                    }
                }
                else if(wiActivityInfo == 0) {
                    final TextView tvGoodCode = ViewHolder.get(convertView, R.id.tv_goodcode);
                    final TextView tvGoodSpec = ViewHolder.get(convertView, R.id.tv_goodspec);
                    final TextView tvGoodsPrice = ViewHolder.get(convertView, R.id.tv_goodprice);
                    final TextView tvGoodUnit = ViewHolder.get(convertView, R.id.tv_goodunit);
                    final TextView tvGoodsMoney = ViewHolder.get(convertView, R.id.tv_goodsmoney);
                    final TextView tvCostMoney = ViewHolder.get(convertView, R.id.tv_costmoney);
                    final TextView tvRateMoney = ViewHolder.get(convertView, R.id.tv_ratemoney);
                    final TextView tvProfitRate = ViewHolder.get(convertView, R.id.tv_profit_rate);
                    final LinearLayout ll_gone =  ViewHolder.get(convertView, R.id.ll_gone);
                    final LinearLayout ll_gone_1 =  ViewHolder.get(convertView, R.id.ll_gone_1);
                    // ll_gone_1 is shown only in the fixed type 0 layout.
                    ll_gone_1.setVisibility(View.VISIBLE);
                    if("0".equals(wsActivityType)){
                        tvTitle.setText("商品名称：" + getRowValueAsString(drValue,"GOODSNAME",""));
                        tvGoodCode.setText("商品编码：" + getRowValueAsString(drValue,"GOODSCODE",""));
                        tvGoodSpec.setText("商品规格：" + getRowValueAsString(drValue,"GOODSSPEC",""));
                        tvGoodsPrice.setText("销售数量：" + getFormatValue(drValue,"SUMNUM",dataColumns.getColumn("SUMNUM").getDataType(),""));

                        tvGoodUnit.setText("单位：" + getRowValueAsString(drValue,"UNIT",""));
                        // Sales amount and profit are masked without other-right 75; cost is
                        // masked without other-right 51.
                        if (!PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,75)) {
                            tvGoodsMoney.setText("销售金额：****");
                            tvRateMoney.setText("销售毛利：****");
                        } else {
                            tvGoodsMoney.setText("销售金额：" + getFormatValue(drValue,"SUMMONEY",dataColumns.getColumn("SUMMONEY").getDataType(),""));
                            tvRateMoney.setText("销售毛利：" + getFormatValue(drValue,"SUMMONEY_PROFIT",dataColumns.getColumn("SUMMONEY_PROFIT").getDataType(),""));
                        }
                        if (!PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,51)) {
                            tvCostMoney.setText("成本金额：****");
                        } else {
                            tvCostMoney.setText("成本金额：" + getFormatValue(drValue,"SUMMONEY_COST",dataColumns.getColumn("SUMMONEY_COST").getDataType(),""));
                        }

                        tvProfitRate.setText("毛利率：" + getRowValueAsString(drValue,"RATE_PROFIT",""));

                    } else if ("1".equals(wsActivityType)) {//按顾客方式
                        // Stat type "1" rows hide ll_gone and the spec line, and title each row
                        // with USERNAME and USERNO.
                        ll_gone.setVisibility(View.GONE);
                        tvGoodSpec.setVisibility(View.GONE);
                        tvTitle.setText(getRowValueAsString(drValue,"USERNAME",""));
                        tvGoodCode.setText("人员编号：" + getRowValueAsString(drValue,"USERNO",""));
                        if (!PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,51)) {
                            tvCostMoney.setText("成本金额：****");
                        } else {
                            tvCostMoney.setText("成本金额：" + getFormatValue(drValue,"SUMMONEY_COST",dataColumns.getColumn("SUMMONEY_COST").getDataType(),""));
                        }

                        if (!PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,75)) {
                            tvGoodsMoney.setText("销售金额：****");
                            tvRateMoney.setText("销售毛利：****");
                        } else {
                            tvGoodsMoney.setText("销售金额：" + getFormatValue(drValue,"SUMMONEY",dataColumns.getColumn("SUMMONEY").getDataType(),""));
                            tvRateMoney.setText("销售毛利：" + getFormatValue(drValue,"SUMMONEY_PROFIT",dataColumns.getColumn("SUMMONEY_PROFIT").getDataType(),""));
                        }
                        tvProfitRate.setText("毛利率：" + getRowValueAsString(drValue,"RATE_PROFIT",""));
                    }

                    //进入销售单查询界面
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the bill detail screen with the current date window, type 3
                            // and bill type 6. wDetailDw is handed to pAppDataAccess first, so it
                            // must already be set when the row is tapped.
                            Intent it = new Intent(mContext, QryBillDetailActivity.class);
                            it.putExtra("strBeginT", wsBegintime);
                            it.putExtra("strEndT", wsEndTime);
                            it.putExtra("type", 3);
                            it.putExtra("billtype", 6);//  设定单据类型
                            pAppDataAccess.setDw(wDetailDw);
                            startActivity(it);
                        }
                    });
                }
return convertView;
            }

        };
// Replacing the adapter drops views from the earlier adapter, so dynamic fields are rebuilt for
// the new form rows.
lvData.setAdapter(wCustomAdapter);

    }

    //取得设定的where 表达式：
    public WhereExpression JumpDetailDw() {
        WhereExpression wherefinal = null,where1,where2,where3;

        // Bill type part: both set gives (B.BILLTYPE = t1 OR B.BILLTYPE = t2); one set gives a
        // single equality; neither leaves it null.
        if(wsDeBilltype1!=-1 && wsDeBilltype2 !=-1){
        where1=new BinaryExpression(new FieldExpression("B.BILLTYPE"),new ConstantExpression(wsDeBilltype1,DataType.Integer),BinaryOperator.Equal);
            where2=new BinaryExpression(new FieldExpression("B.BILLTYPE"),new ConstantExpression(wsDeBilltype2,DataType.Integer),BinaryOperator.Equal);
            where3=new BinaryExpression(where1,where2,BinaryOperator.Or);
            wherefinal=where3;
        }else if(wsDeBilltype1!=-1){
            where1=new BinaryExpression(new FieldExpression("B.BILLTYPE"),new ConstantExpression(wsDeBilltype1,DataType.Integer),BinaryOperator.Equal);
            wherefinal=where1;
        }else if(wsDeBilltype2!=-1){
            where2=new BinaryExpression(new FieldExpression("B.BILLTYPE"),new ConstantExpression(wsDeBilltype2,DataType.Integer),BinaryOperator.Equal);
            wherefinal=where2;
        }
        //取得查询的dw
        List<WhereExpression> wlistDw =new ArrayList<WhereExpression>();
        if (wlClientId != -1){ //clientid
            WhereExpression wCilentid=new BinaryExpression(new FieldExpression("B.CLIENTID"),new ConstantExpression(wlClientId,DataType.LargeInt),BinaryOperator.Equal);
            wlistDw.add(wCilentid);
        }
        if (wlDeBusisId != -1){ // busiuserid --业务员ID
            WhereExpression wBusiuserid=new BinaryExpression(new FieldExpression("B.BUSIUSERID"),new ConstantExpression(wlDeBusisId,DataType.LargeInt),BinaryOperator.Equal);
            wlistDw.add(wBusiuserid);
        }

        if (wlDeStoId != -1){ //deststoid
            WhereExpression wdeststoid=new BinaryExpression(new FieldExpression("B.DESTSTOID"),new ConstantExpression(wlDeStoId,DataType.LargeInt),BinaryOperator.Equal);
            wlistDw.add(wdeststoid);
        }
        if (wlGoodId != -1){ //--goodsId
            WhereExpression wgoodsid=new BinaryExpression(new FieldExpression("BD.GOODSID"),new ConstantExpression(wlGoodId,DataType.LargeInt),BinaryOperator.Equal);
            wlistDw.add(wgoodsid);
        }
        //右侧过滤语句的处理：
        List<WhereExpression> wlist =new ArrayList<WhereExpression>();
     WhereExpression wStart=null;
        // Folds the conditions left to right, with wlist always holding the one running
        // conjunction. For example, client 5 and goods 9 with bill types 6 and 8 give ((B.BILLTYPE
        // = 6 OR B.BILLTYPE = 8) AND (B.CLIENTID = 5 AND BD.GOODSID = 9)).
        if(wlistDw.size()>=2){
            for (int iCount=0;iCount<wlistDw.size();iCount++){
                WhereExpression wtmp=wlistDw.get(iCount);
                if(iCount==0){
                    wlist.add(wtmp);
                }
                if (iCount>=1){
                    WhereExpression wcompared=new BinaryExpression(wlist.get(0),wtmp,BinaryOperator.And);
                    wlist.clear();
                    wlist.add(wcompared);
                    wStart=wcompared;
                }
            }
            WhereExpression wDWExpression=new BinaryExpression(wherefinal,wStart,BinaryOperator.And);
            wherefinal=wDWExpression;
        } //ListDw只有一个值得情况下
        else if(wlistDw.size()==1){
            WhereExpression wtmp=wlistDw.get(0);
            WhereExpression wDWExpression=new BinaryExpression(wherefinal,wtmp,BinaryOperator.And);
            wherefinal=wDWExpression;
        }
        return  wherefinal;

    }
   //获取默认的产生语句
    public WhereExpression getDefaultDw() {
        WhereExpression wherefinal = null,where1,where2,where3;

         // B.BILLTYPE = 6 OR B.BILLTYPE = 8, the same bill types as the default aSqlWhere.
         where1=new BinaryExpression(new FieldExpression("B.BILLTYPE"),new ConstantExpression(6,DataType.Integer),BinaryOperator.Equal);
            where2=new BinaryExpression(new FieldExpression("B.BILLTYPE"),new ConstantExpression(8,DataType.Integer),BinaryOperator.Equal);
            where3=new BinaryExpression(where1,where2,BinaryOperator.Or);
            wherefinal=where3;

        return  wherefinal;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_qry_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.itemQry:
                Bundle bundle= new Bundle();
                // Passes the last returned criteria, which are null before the first query, so the
                // query screen can refill its fields.
                bundle.putSerializable("sale",(Serializable) wlQryMore);
                startActivityForResult(new Intent(mContext, StatSaleDerateQryActivityMore.class).putExtras(bundle),PubVarDefine.requestCode_qrymore);//带返回
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data){
        // A null intent is ignored; only request code 80 is handled, and resultCode is not
        // checked.
        if(data != null){
            switch(requestCode){
                case 80:
                     mWaitDialog.waitDlg2("正在加载");
                    // The string extras "where", "aShowZero" and "goodsid" must be present, since
                    // toString is called on each result.
                    wsSqlWhere = data.getStringExtra("where").toString();
                    wsShowZero = data.getStringExtra("aShowZero").toString();
                    wsGoodId = data.getStringExtra("goodsid").toString();
                    wlGoodId = data.getLongExtra("longgoodid",-1);
                    wsDeBilltype1 =data.getIntExtra("billtype1",-1);
                    wsDeBilltype2=data.getIntExtra("billtype2",-1);
                    wlDeBusisId=data.getLongExtra("busiuserid",-1);
                    wlClientId=data.getLongExtra("clientid",-1);
                    wlDeStoId=data.getLongExtra("deststoid",-1);
                  // Runs after every filter field is assigned, because JumpDetailDw reads all of
                  // them.
                  wDetailDw=  JumpDetailDw();
                    wlQryMore = (List<QryItem>) data.getSerializableExtra("sale");
                     // setTri now uses the returned where clause and show-zero value; only the
                     // rows are refetched, so the form rows stay.
                     setTri();
                     openData();
                     // Refreshes the existing adapter at once; openData's callback builds a new
                     // one once the fill succeeds.
                     if (wCustomAdapter != null) {
                         wCustomAdapter.notifyDataSetChanged();
                     }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
