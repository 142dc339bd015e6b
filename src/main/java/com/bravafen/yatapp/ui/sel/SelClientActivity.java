/*
 * Lets the user pick a trading partner (supplier, customer, courier, or any of them) from a paged
 * list loaded from the server, and hands the picked row back to the caller. On start it runs two
 * async fills in parallel. One loads the layout rows that decide which fields each list row shows,
 * the other loads the first page of records, and the mbForm and mbData flags make whichever
 * finishes second build the adapter. Searching, load-more and returns from the add screen all go
 * through openData, which sets paging parameters in setTri from wiPageNum and the current
 * condition wsWhere, then replaces or appends to dtSelClient. A tap stores the row in the shared
 * pAppDataAccess and finishes with result code 20.
 */
package com.bravafen.yatapp.ui.sel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataColumn;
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
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.ui.item.ClientItemActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.CustomSearchView;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.XListView;

import java.util.ArrayList;

/**
 * 类名    ：SelClientActivity
 * 功能    ：选择客户
 */
public class SelClientActivity extends BaseActivity {

    private XListView lvSelClient;
    /**
     * dtSelClient accumulates every page loaded so far; dtForm holds the layout rows (property
     * field, caption, display flags) that getList turns into TextViews for each list row.
     */
    private DataTable dtSelClient, dtForm;
    private CustAdapter adpSelClient;
    /**
     * View over dtSelClient, recreated after each successful load; the adapter built in getList
     * uses it.
     */
    private DataTableView dtvSelClient;
    private CustomSearchView svQryValue;

    private TableRequestInfo tri;
    /**
     * wiPageNum is the next page to request: it is 1 after initView, a search or a reload, and is
     * incremented only after a successful load. wiCtype selects the title, the layout form, the
     * actype parameter and the add-permission tag.
     */
    private int wiPageNum,wiCtype;    //记录当前页数
    /**
     * wsWhere is the condition fragment, starting with "and", sent as awhere and kept so load-more
     * repeats the last search; wsFieldName and wsValeField are only echoed back in the result
     * intent.
     */
    private String wsWhere,wsFieldName,wsValeField;
    /**
     * The row whose ID equals this value gets its flag image selected; it is 0 when the extra is
     * absent.
     */
    private long wlClientId;
    /**
     * When true, rows whose ISVALID equals 1 cannot be picked.
     */
    private boolean wbSel=false;

    /**
     * 方法名  ：onCreate
     * 功能    ：初始化布局
     * 参数    ：Bundle savedInstanceState
     * 返回值 ：void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_client);

        Intent intent = getIntent();
        wiCtype=intent.getIntExtra("ctype",0);
        wlClientId=intent.getLongExtra("clientId",0);
        wsFieldName=intent.getStringExtra("fieldname");
        wsValeField=intent.getStringExtra("valefield");
        wbSel=intent.getBooleanExtra("sel",false);

        // Order matters: initToolBar and initConnect read wiCtype, and initView creates dtForm,
        // dtSelClient and the list that the fills started by initConnect write into.
        initToolBar();
        initView();
        initConnect();
    }

    /**
     * 方法名  ：initConnect
     * 功能    ：初始化联接
     * 参数    ： 无
     * 返回值 ：void
     */
    private void initConnect() {
        // Without a network neither fill starts, so mbForm stays false and getList is not reached
        // through the form load.
        if (NetUtil.checkNetWork(this)){
            openData_Form();
            // Both fills run in parallel; their callbacks set the flags on the UI thread, so
            // whichever completes second calls getList.
            openData(" and ( isvalid = 0 or isvalid is null ) ");
        }else
            Toast.makeText(mContext,"网络连接异常，请检查后重试！",Toast.LENGTH_SHORT).show();
    }

    /**
     * 方法名  ：openData_Form
     * 功能    ：获取表单配置
     * 参数    ： 无
     * 返回值 ：void
     */
    private void openData_Form() {
        WhereExpression dw;
        // Courier selection (ctype 3) uses its own layout form; every other type shares the client
        // form, both with form type "2" and only displayed rows.
        if (wiCtype==3)
            dw=initDw("TFMSELEXPRESS@G1","2");
        else
            dw=initDw("TFMSELCLIENT@G1","2");

        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // On failure mbForm stays false, so the data callback will not call getList
                // either.
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    //连接失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty form only warns; mbForm is still set and the list is built.
                        if (dtForm.getRows().getCount() == 0)
                            Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();

                        // Marks the layout ready; getList runs here only if the first data page
                        // has already arrived, otherwise the data callback calls it.
                        mbForm = true;
                        if (mbData)
                            getList();
                    }
                });
            }
        }).execute();
    }

    /**
     * 方法名  ：getList
     * 功能    ：Form信息和Data绑定显示
     * 参数    ： 无
     * 返回值 ：void
     */
    private void getList(){
        // The adapter pairs the loaded records with the layout rows; getView builds the row layout
        // once for each newly inflated view and binds values on every call.
        adpSelClient = new CustAdapter(mContext, dtvSelClient, new DataTableView(dtForm)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = fInflater.inflate(R.layout.listitem_sel, parent, false);
                    // mList holds the generated IDs of the body TextViews; it is rebuilt whenever
                    // a new row view is inflated and is used to bind recycled views too.
                    mList.clear();

                    LinearLayout line = null;
                    LinearLayout linelayout = (LinearLayout) convertView.findViewById(R.id.linelayout);
                    TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_Text);

                    LinearLayout.LayoutParams hllp = new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    for (int i = 0; i < mDtvBody.getCount(); i++) {
                        DataRow drBody = mDtvBody.getRow(i);
                        String wsname = drBody.getField("PROPFIELD").toString().toUpperCase();
                        // The first layout row feeds the fixed title TextView; its caption and
                        // field name are stored as tags and read at bind time.
                        if (i == 0) {
                            String val = "";// 标题编辑
                            // ISDISPCAP2 equal to 1 hides the caption; otherwise PROPNAME is
                            // shown, falling back to PROPNAMEDEF, followed by a full-width colon.
                            if (!getValue(drBody, "ISDISPCAP2", 0).equals(1)) //是否显示标题
                                val = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) + "：";
                            tvName.setTag(R.id.propName, val);
                            tvName.setTag(R.id.propField, wsname);
                        } else {
                            // A new horizontal line starts unless ISNEXTROW2 is "1" and the
                            // current line holds fewer than two views. Example: fields B (0), C
                            // (1), D (1) put B and C on one line and D on the next.
                            if (line == null || !getRowValueAsString(drBody, "ISNEXTROW2", "").equals("1") || (line.getChildCount() == 2)) {
                                line = new LinearLayout(fContext);
                                line.setOrientation(LinearLayout.HORIZONTAL);
                                linelayout.addView(line);
                            }

                            TextView tv = new TextView(fContext);
                            // The ID comes from getTvID for the field name and is kept in mList so
                            // binding can look the view up by ID.
                            tv.setId(getTvID(wsname));
                            tv.setTag(R.id.propField, wsname);
                            String val2 = "";  // 显示编辑
                            if (!getValue(drBody, "ISDISPCAP2", 0).equals(1)) //是否显示标题
                                val2 = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) + "：";
                            tv.setTag(R.id.propName, val2);
                            mList.add(tv.getId());

                            // Zero width with weight 1 splits a line evenly: a lone field fills
                            // it, two fields take half each.
                            tv.setLayoutParams(hllp);
                            line.addView(tv);
                            ViewHolder.get(convertView, tv.getId());
                        }
                    }
                }

                final DataRow drRow = fTableView.getRow(position);
                TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_Text);
                ImageView iv= (ImageView) ViewHolder.get(convertView, R.id.flag);
                long Id=(Long) drRow.getField("ID");
                // 复用的行也要重置选中状态
                iv.setSelected(wlClientId==Id);

                //处理文字信息
                String wsPro,ctype=getRowValueAsString(drRow, "CTYPE", "");
                // Rows with CTYPE "1" check field permissions against the first query form and all
                // other rows against the second; the form name is used only for these permission
                // lookups.
                if(ctype.equals("1"))
                    wsPro="TFMCLIENTQUERY1@G1";
                else                        //0-客户供应商，2-客户，3-物流快递
                    wsPro="TFMCLIENTQUERY2@G1";

                String textTit;
                // With field permissions switched on, the title shows asterisks unless the row is
                // a courier (CTYPE "3") or the user has rights to the title field in the chosen
                // form.
                if (PubVarDefine.pbUserPrifield && !ctype.equals("3") && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, wsPro, tvName.getTag(R.id.propField).toString(), true))   // 列表权限
                    textTit="*****";
                else {
                    if (tvName.getTag(R.id.propName) == null)
                        textTit = getRowValueAsString(drRow, tvName.getTag(R.id.propField).toString(), "");
                    else
                        textTit = tvName.getTag(R.id.propName) + "" + getRowValueAsString(drRow, tvName.getTag(R.id.propField).toString(), "");
                }
                tvName.setText(textTit);

                //处理Body信息
                for (int i = 0; i < mList.size(); i++) {
                    TextView tv = (TextView) ViewHolder.get(convertView, mList.get(i));
                    String wsName = tv.getTag(R.id.propField).toString();
                    Object o = dataColumns.getColumn(wsName);
                    String text = "";

                    // CTYPE is tested before permissions, so it is never masked; 0, 1 and 2 map to
                    // labels and any other value, such as 3, leaves it blank.
                    if (wsName.equals("CTYPE")) {  // 客户类型特殊处理
                        switch (getRowValueorDate(drRow, "CTYPE", "0")){
                            case "0": text=" 客户及供应商"; break;
                            case "1": text=" 供应商"; break;
                            case "2": text=" 客户"; break;
                        }
                    } else if (PubVarDefine.pbUserPrifield && !getRowValueAsString(drRow, "CTYPE","").equals("3") && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, wsPro, wsName, true))   // 列表权限
                        text="*****";
                    else
                    if (o == null) {  // 特殊字段不存在，根据格式或取数据类型取得
                        text=getRowValueorDate(drRow, wsName, "");
                    }else {
                        text=text+getFormatValue(drRow, wsName, ((DataColumn) o).getDataType(), "");
                    }
                    // The caption tag is "" when hidden, so the text is either caption plus colon
                    // plus value, or the value alone.
                    tv.setText(tv.getTag(R.id.propName) + "" + text);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The validity check applies only in selection mode; the field value is
                        // compared with a short 1.
                        if (wbSel && getValue(drRow,"ISVALID",0).equals((short)1))
                        {
                            ShowDialog.showMsgDlg(mContext,"当前选择的往来单位处于“无效”状态,不能选择！");
                            return;
                        }
                        Intent intent = new Intent();
                        // The picked row reaches the caller through the shared pAppDataAccess, not
                        // the intent; the intent carries only the two echoed field names.
                        pAppDataAccess.setTypeRow(drRow);
                        intent.putExtra("fieldname", wsFieldName);
                        intent.putExtra("valefield", wsValeField);
                        setResult(20, intent);
                        finish();
                    }
                });
                return convertView;
            }
        };
        // Setting a new adapter replaces any earlier one; this happens again after every
        // first-page load once the form is ready.
        lvSelClient.setAdapter(adpSelClient);
    }

    /**
     * 方法名  ：initDw
     * 功能    ：条件
     * 参数    ：String AFormName,String AFormType
     * 返回值 ：WhereExpression dw
     */
    private WhereExpression initDw(String AFormName,String AFormType) {
        // Builds FORMNAME = name AND FORMTYPE = type AND ISDISPLAY2 = 1, nested as ((name and
        // type) and display).
        WhereExpression where1 = new BinaryExpression(new FieldExpression("FORMNAME"),
                new ConstantExpression(AFormName, DataType.String), BinaryOperator.Equal);
        WhereExpression where2 = new BinaryExpression(new FieldExpression("FORMTYPE"),
                new ConstantExpression(AFormType, DataType.String), BinaryOperator.Equal);
        WhereExpression where3 = new BinaryExpression(new FieldExpression("ISDISPLAY2"),
                new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);
        WhereExpression dw = new BinaryExpression(where1, where2, BinaryOperator.And);
        dw = new BinaryExpression(dw, where3, BinaryOperator.And);
        return dw;

    }

    /** 方法名  ：initToolBar
     * 功能    ：初始化导航条
     * 参数    ： 无
     * 返回值 ：void
     */
    public void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // ctype 1, 2 and 3 get supplier, customer and courier titles; any other value, including
        // the default 0, gets the generic trading-partner title.
        if (wiCtype==1) {
            txtTitle.setText("请选择供应商");
        } else if (wiCtype==2) {
            txtTitle.setText("请选择客户");
        } else if (wiCtype==3) {
            txtTitle.setText("请选择物流快递");
        } else {
            txtTitle.setText("请选择往来单位");
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);    //屏蔽自带标题
    }

    /** 方法名  ：initView
     * 功能    ：初始化布局
     * 参数    ： 无
     * 返回值 ：void
     */
    public void initView() {
        lvSelClient = (XListView) findViewById(R.id.clientif);
        // Only load-more is enabled, and the onRefresh handler in initListener does nothing.
        lvSelClient.setPullRefreshEnable(false);
        lvSelClient.setPullLoadEnable(true);
        dtSelClient = new DataTable();
        dtForm = new DataTable("formprop_app");
        svQryValue = (CustomSearchView)findViewById(R.id.edtValue);
        svQryValue.setEtHind("输入名称、联系人、电话搜索");
        // Page 1 and the default valid-only filter match what initConnect loads first.
        wiPageNum =1;
        wsWhere = " and ( isvalid = 0 or isvalid is null ) ";

        initListener();
    }

    /**
     * 方法名：setTri
     * 功能：设置过滤条件
     * 参数：String AWhere 过滤条件，按当前页数分页
     * 返回值 :
     */
    public void setTri(String AWhere) {
        // A fresh request is built on each call; paging is passed in the awhererow parameter
        // rather than through the record limit.
        tri = new TableRequestInfo();
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        // Inclusive, 1-based row range for the current page. Example with pageSize 20: page 1
        // gives rows 1 to 20, page 3 gives rows 41 to 60.
        int strRows=(wiPageNum-1)*PubVarDefine.pageSize+1;
        int strRows2=wiPageNum*PubVarDefine.pageSize;

        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dpTmp = arrParam.add();
        dpTmp.setName("auserid");
        // Four named string parameters follow: user ID, type as text, the condition fragment and
        // the range, such as " rows 41 to 60".
        dpTmp.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getUserId().toString()));
        dpTmp = arrParam.add();
        dpTmp.setName("actype");
        dpTmp.setValue(VariantType.variantWithString(String.valueOf(wiCtype)));
        dpTmp = arrParam.add();
        dpTmp.setName("awhere");
        dpTmp.setValue(VariantType.variantWithString(AWhere)); //传入模糊条件
        dpTmp = arrParam.add();
        dpTmp.setName("awhererow");
        dpTmp.setValue(VariantType.variantWithString(" rows " + strRows + " to " + strRows2)); //传入分页行范围
        tri.setParameters(arrParam);
    }

    /**
     * 方法名：openData
     * 功能：打开数据
     * 参数：
     * 返回值 :
     */
    public void openData(String AWhere) {
        setTri(AWhere);

        // Each load fills a fresh table, so dtSelClient changes only when the result is merged on
        // the UI thread.
        final DataTable dtSelClientTmp = new DataTable("query_clientitem");
        //初始化等待框
        mWaitDialog.waitDlg2("正在加载数据...");

        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtSelClientTmp, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask aTask, Object aState) {
                if (aTask.isFailed() || aTask.isCancelled()) {//连接失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure wiPageNum is not advanced, so the next load-more asks for
                            // the same page again.
                            lvSelClient.stopLoadMore();
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataTableView dvDataTable = new DataTableView(dtSelClientTmp);

                            // Page 1 replaces all loaded rows with a copy of this result; later
                            // pages append each row's field array to the existing table.
                            if (wiPageNum==1)
                                dtSelClient=dtSelClientTmp.copy();
                            else
                                for (int i=0;i<dvDataTable.getCount();i++) {
                                    DataRow drRow = dvDataTable.getRow(i);
                                    Object obj[] = drRow.getFieldArray();
                                    dtSelClient.addNewRow().setFieldArray(obj);
                                }

                            mWaitDialog.dlgDimss();
                            // A new view over the merged table is built each time, so it covers
                            // every page loaded.
                            dtvSelClient = new DataTableView(dtSelClient);

                            lvSelClient.stopLoadMore();     //加载更多停止
                            // The first page sets mbData and builds the adapter if the form is
                            // ready; later pages refresh the existing adapter.
                            if (wiPageNum==1) {
                                mbData = true;
                                if (mbForm)
                                    getList();
                            }else{
                                lvSelClient.stopLoadMore();
                                adpSelClient.refreshItem();
                                adpSelClient.notifyDataSetChanged();
                            }

                            // The footer shows the footerview_null text when nothing is loaded at
                            // all and the footerview_over text when this page came back short.
                            // Example: pageSize 20 with 7 rows returned.
                            if ( dtvSelClient.getCount()==0)
                                lvSelClient.setFooterText(getString(R.string.footerview_null));
                            else if (dvDataTable.getCount()<PubVarDefine.pageSize )
                                lvSelClient.setFooterText(getString(R.string.footerview_over));
                            // Advanced only after success, so it always names the page the next
                            // load requests.
                            wiPageNum++;
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * 方法名：onActivityResult
     * 功能     ：页面返回方法
     * 参数     ：int requestCode 请求码
     *           int resultCode  结果码
     *           Intent data 意图
     * 返回值：无
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return clears the search box and resets the footer, but only result code 21
        // reloads the list.
        svQryValue.setEtText("");
        lvSelClient.setFooterText(getString(R.string.footerview_normal));
        switch (resultCode) {
            case 21:  //新增，修改后返回
                ArrayList<String> arrayId = null;
                if (data != null) {
                    arrayId = data
                            .getStringArrayListExtra("idlist");
                }

                // IDs are parsed leniently: surrounding spaces are trimmed, and null or
                // non-numeric entries are skipped.
                ArrayList<Long> listId = new ArrayList<Long>();
                if (arrayId != null) {
                    for (String sId : arrayId) {
                        if (sId == null)
                            continue;
                        try {
                            listId.add(Long.parseLong(sId.trim()));
                        } catch (NumberFormatException e) {
                            // 非数字的ID忽略
                        }
                    }
                }

                // Example: idlist ["5", " 7", "x"] gives "and ( Id=5 or  Id=7 )" with no validity
                // clause, so saved records show whatever their ISVALID; an empty result falls back
                // to the default valid-only filter.
                if (listId.size() != 0) {
                    StringBuilder s = new StringBuilder("and (");
                    for (int i = 0; i < listId.size(); i++) {
                        s.append(" Id=" + listId.get(i).longValue());
                        if (i != listId.size() - 1) {
                            s.append(" or ");
                        }
                    }
                    s.append(" )");
                    wsWhere = s.toString();
                }else{
                    wsWhere = " and ( isvalid = 0 or isvalid is null ) ";
                }

                // Restarts paging so openData replaces the list with the saved records.
                wiPageNum=1;
                openData(wsWhere);
                break;
        }
    }

    /** 方法名  ：initListener
     * 功能    ：初始化点击监听信息
     * 参数    ： 无
     * 返回值 ：void
     */
    private void initListener() {
        lvSelClient.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Reuses the last condition and the page counter advanced by the previous
                // successful load.
                openData(wsWhere);
            }
        });
    }

    /**
     * 方法名  ：btnQryClick
     * 功能    ：查询事件
     * 参数    ：View view
     * 返回值 ：void
     */
    public void btnQryClick(View view) {
        // The footer is reset before the new query replaces the list.
        lvSelClient.setFooterText("加载更多");
        // 单引号转义，防止拼接进条件时破坏语句
        String strValue=svQryValue.getEtText().trim().replace("'", "''");
        // Empty input restores the default filter; otherwise the text is matched with LIKE against
        // six columns and still combined with the valid-only condition. Example: O'Neil is matched
        // as '%O''Neil%'.
        if (strValue.equals(""))
            wsWhere = " and ( isvalid = 0 or isvalid is null ) ";
        else
            wsWhere = " and ( clientname like '%" + strValue + "%'"+
                    " or clientcode like '%" + strValue+"%'" +
                    " or clientpym like '%" + strValue+"%'" +
                    " or linkman like '%" + strValue+"%'" +
                    " or telephone like '%" + strValue+"%'" +
                    " or mobilephone like '%" + strValue+"%'" +
                    ") and ( isvalid = 0 or isvalid is null ) ";
        // A new search starts again at page 1, so its results replace the old list.
        wiPageNum=1;
        openData(wsWhere);
    }

    /**
     * 方法名：onCreateOptionsMenu
     * 功能：创建右上角菜单
     * 参数：
     * 返回值 :
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_add supplies the itemAdd entry handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 方法名：onOptionsItemSelected
     * 功能：点击右侧菜单触发的方法
     * 参数：
     * 返回值 :
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemAdd:
                int iFuncTag = 0;
                // Any other ctype leaves the tag at 0 for the permission check.
                switch (wiCtype) {
                    case 1: iFuncTag = 1025; break;  // 供应商
                    case 2: iFuncTag = 1003; break;   // 客户
                    case 3: iFuncTag = 1004; break;  // 物流快递
                }

                // Only users with the NEWIN right on that tag may open the add screen, which
                // receives client ID 0 and ctype as a string.
                if (PubDbFunc.getFuncRightByUser(pAppDataAccess.fdtUserPriFunc, "NEWIN", iFuncTag)) {
                    Intent intent = new Intent(mContext, ClientItemActivity.class);
                    intent.putExtra("clientid",0L);
                    intent.putExtra("ctype", wiCtype+"");
                    // When the add screen returns result code 21, onActivityResult reloads the
                    // list to show the saved records.
                    startActivityForResult(intent, 21);
                }else
                    ShowDialog.showMsgDlg(mContext, "您没有新增权限，请与系统管理员联系！");
                break;
        }
        // super is called for every item, including after handling itemAdd.
        return super.onOptionsItemSelected(item);
    }
}
