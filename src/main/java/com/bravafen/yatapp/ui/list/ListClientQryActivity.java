/*
 * Shows a paged, searchable list of suppliers, customers or courier records, chosen by the "ctype"
 * intent extra. At start two asynchronous fills run: one reads the layout configuration rows into
 * dtForm, the other reads one page of records into dtDataTableTmp. Each fill sets its flag on the
 * UI thread, and getList renders only once both have arrived. getList appends each page to
 * dtDataTable and advances wiPageNum, so scrolling to the end, searching, and returning from the
 * detail or advanced-query screens all go through openData with the shared strWhere. The adapter
 * lays out each record from the configuration rows and masks fields the user's field rights deny.
 */
package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.ui.item.ClientItemActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.CustomSearchView;
import com.bravafen.yatapp.widgets.RowListTextView;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.XListView;

import java.util.ArrayList;

/**
 * 客户供应商检索
 */
public class ListClientQryActivity extends BaseActivity {

    /**
     * Holds the 1-based page that the next openData call will request; it is reset to 1 before
     * every new search and advanced by getList after each successful load.
     */
    private int wiPageNum;                  //当前页

    /**
     * SQL fragment starting with "and", passed unchanged to the server as awhere and reused by
     * load-more so later pages keep the same filter.
     */
    private String strWhere;                //查询条件
    private String strCType;                //客户、供应商类型

    private XListView lvClient;             //客户列表控件
    private CustomSearchView svQryValue;    //查询条件控件

    private DataTable dtForm;               //界面配置表
    /**
     * Accumulates every page loaded since the last reset; the adapter views this table, so
     * appended pages appear after refreshItem.
     */
    private DataTable dtDataTable;          //数据表
    /**
     * Receives only the most recent page and is replaced by a fresh table on each request.
     */
    private DataTable dtDataTableTmp;       //数据缓存表
    private TableRequestInfo tri;           //数据请求信息
    private CustomAdapter adpClient;        //数据适配器

    /**
     * Key passed to the field-rights lookup; initView sets the supplier key for ctype "1" and the
     * customer key for any other value.
     */
    private String strUserProFieldName;     //字段权限信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_clientqry);

        // The launching intent must carry "ctype"; "1", "2" and "3" select supplier, customer and
        // courier, and the value picks the title, configuration name, add-permission tag and
        // server actype.
        strCType = getIntent().getStringExtra("ctype").toString();

        // Both setup calls must run before the loads, because initView creates dtForm, lvClient
        // and the default strWhere that the fills and their callbacks use.
        initToolBar();
        initView();

        openData_Form();
        openData(strWhere);
    }

    //拉取指定标示的界面字段配置数据
    private void openData_Form() {
        // Without a network nothing is requested and no message is shown here, so mbForm stays
        // unset.
        if (NetUtil.checkNetWork(this)) {
            WhereExpression dw = null;

            // Courier records use their own configuration name; suppliers and customers append
            // ctype, giving TFMCLIENTQUERY1@G1 or TFMCLIENTQUERY2@G1, all with form type "2".
            if (strCType.equals("3")) //物流快递信息
                dw = initDw("TFMEXPRESSQUERY@G1", "2");
            else                      //客户供应商信息
                dw = initDw("TFMCLIENTQUERY" + strCType + "@G1", "2");

            pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask fillRequestTask, Object o) {
                    // completed is called off the UI thread, so each branch posts its view work
                    // through runOnUiThread.
                    if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) { //请求失败
                        //获取请求异常
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure stops the load-more indicator and closes the wait dialog
                                // so the user can try again.
                                lvClient.stopLoadMore();
                                mWaitDialog.dlgDimss();

                                Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        //异步线程拉取数据完成
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Sets this side's flag, then renders only if the data page has
                                // already arrived; whichever fill finishes second triggers
                                // getList, so the first page is shown in either order.
                                mbForm = true;
                                if (dtForm.getRows().getCount() == 0) {
                                    Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                                }

                                //同步数据
                                if (mbData) {
                                    getList(dtDataTableTmp);
                                }
                            }
                        });
                    }
                }
            }).execute();
        }
    }

    //界面配置筛选
    private WhereExpression initDw(String AFormName, String AFormType) {
        //筛选条件(FORMNAME,指定标示的界面配置数据)
        WhereExpression dwYJ = null;
        // The three conditions combine as ((FORMNAME = name AND FORMTYPE = type) AND ISDISPLAY2 =
        // 1), so only displayable rows for that screen and form type are returned.
        WhereExpression dwFormName = new BinaryExpression(
                new FieldExpression("FORMNAME"),
                new ConstantExpression(AFormName, DataType.String), BinaryOperator.Equal);

        WhereExpression dwFormType = new BinaryExpression(
                new FieldExpression("FORMTYPE"),
                new ConstantExpression(AFormType, DataType.String), BinaryOperator.Equal);

        WhereExpression dwIsDisplay = new BinaryExpression(
                new FieldExpression("ISDISPLAY2"),
                new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);

        //条件组合
        dwYJ = new BinaryExpression(dwFormName, dwFormType, BinaryOperator.And);
        dwYJ = new BinaryExpression(dwYJ, dwIsDisplay, BinaryOperator.And);

        return dwYJ;
    }

    //初始化标题
    private void initToolBar(){
        ////初始化Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);

        // Any other ctype leaves the layout's default title text.
        switch (strCType){
            case "1":
                txtTitle.setText("供应商信息");

                break;
            case "2":
                txtTitle.setText("客户信息");

                break;
            case "3":
                txtTitle.setText("物流快递信息");

                break;
        }

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    //**********以下为菜单相关**********//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clientqry, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        Intent intent =null;
        switch (item.getItemId()) {
            case R.id.itemAdd:
                // For a ctype outside "1" to "3" the tag stays 0, and 0 is what the rights check
                // receives.
                int iFuncTag = 0;
                //新增
                switch (strCType) {
                    case "1":
                        iFuncTag = 1025; //供应商新增
                        break;
                    case "2":
                        iFuncTag = 1003; //客户新增
                        break;
                    case "3":
                        iFuncTag = 1004; //物流快递新增
                        break;
                }
                // Opens the detail screen in add mode only when the user holds the NEWIN right for
                // the tag; after the break the item still falls through to the superclass handler.
                if (PubDbFunc.getFuncRightByUser(pAppDataAccess.fdtUserPriFunc, "NEWIN", iFuncTag)) {
                    intent = new Intent(mContext, ClientItemActivity.class);
                    intent.putExtra("clientid", 0L); //0表示新增
                    intent.putExtra("ctype", strCType);
                    startActivityForResult(intent, 21);
                } else {
                    ShowDialog.showMsgDlg(mContext, "您没有新增权限，请与系统管理员联系！");
                }

                break;
            // The advanced query screen's answer arrives in onActivityResult as result code 20
            // with a "selectCode" condition, or as 30 to clear the filter.
            case R.id.itemQry:
                intent = new Intent(this,ListClientQryActivityMore.class);
                intent.putExtra("ctype", strCType);
                startActivityForResult(intent, PubVarDefine.requestCode_qrymore);

                result = true;
                return result;
        }

        result = super.onOptionsItemSelected(item);
        return result;
    }

    //**********以上为菜单相关**********//

    //返回刷新数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning screen: the search box is cleared and the footer reset before
        // the result code decides the new filter.
        svQryValue.setEtText("");
        lvClient.setFooterText(getString(R.string.footerview_normal)); //修改底部显示
        ArrayList<String> arrayId;

        // The switch is on resultCode, not requestCode, so the codes here are the ones the child
        // screens set.
        switch (resultCode) {
            case 21: //更新
                arrayId = data.getStringArrayListExtra("idlist");

                if ((arrayId == null) || arrayId.size() == 0)
                    strWhere = " and ( isvalid = 0 or isvalid is null ) ";
                else {
                    // Builds an OR of the returned ids; for ids "5" and "9" it yields "and ( Id=5
                    // or  Id=9 )". This replaces the validity filter, so the edited records show
                    // whatever their isvalid value.
                    StringBuilder sb = new StringBuilder("and (");

                    for (int i = 0; i < arrayId.size(); i++) {
                        sb.append(" Id=" + arrayId.get(i));

                        if (i != (arrayId.size() - 1))
                            sb.append(" or ");
                    }

                    strWhere = sb.toString() + " )";
                }

                wiPageNum = 1;
                openData(strWhere);
                break;
            case 20: //高级检索
                strWhere = data.getStringExtra("selectCode");

                wiPageNum = 1;
                openData(strWhere);
                break;
            case 30:
                // Result 30 drops every condition, including the default valid-only filter.
                strWhere = "";
                wiPageNum = 1;
                openData(strWhere);
        }
    }

    //初始化控件数据
    private void initView() {
        //绑定控件
        lvClient = (XListView) findViewById(R.id.lv_ListView);
        // Only load-more is enabled, which matches the empty onRefresh below.
        lvClient.setPullRefreshEnable(false);
        lvClient.setPullLoadEnable(true);

        //初始化数据表
        dtDataTable = new DataTable();
        dtForm = new DataTable("formprop_app"); //界面布局

        svQryValue = (CustomSearchView) findViewById(R.id.edt_Value);
        svQryValue.setEtHind("输入名称、联系人、电话搜索");

        wiPageNum = 1;
        // The default filter shows only records whose isvalid is 0 or null; qry with empty input
        // and an empty id list restore it.
        strWhere = " and ( isvalid = 0 or isvalid is null ) "; //默认

        initListener();

        //用户权限标识
        if (strCType.equals("1"))
            strUserProFieldName = "TFMCLIENTQUERY1@G1"; //供应商标识
        else
            strUserProFieldName = "TFMCLIENTQUERY2@G1"; //客户标识
    }

    //构建请求信息
    private void setTri(String AWhere) {
        tri = new TableRequestInfo();
        // -1 is passed as the record limit; paging is done by the awhererow parameter instead.
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true); //有表架构

        // Inclusive row range for the current page: with a page size of 20, page 3 gives rows 41
        // to 60 and the parameter " rows 41 to 60".
        int strRows = (wiPageNum - 1) * PubVarDefine.pageSize + 1;
        int strRows2 = (wiPageNum) * PubVarDefine.pageSize;

        //处理参数
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam;

        //参数：用户
        dataParam = arrParam.add();
        dataParam.setName("auserid");
        // The server receives four string parameters by name: user id, ctype, the where fragment
        // and the row range.
        dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getUserId().toString()));

        dataParam = arrParam.add();
        dataParam.setName("actype");
        dataParam.setValue(VariantType.variantWithString(strCType));

        //参数：查询条件
        dataParam = arrParam.add();
        dataParam.setName("awhere");
        dataParam.setValue(VariantType.variantWithString(AWhere));

        //参数：列表rows
        dataParam = arrParam.add();
        dataParam.setName("awhererow");
        dataParam.setValue(VariantType.variantWithString(" rows " + strRows + " to " + strRows2));

        tri.setParameters(arrParam);
    }

    //网络检查，拉取数据
    private void openData(String AWhere) {
        if (!NetUtil.checkNetWork(this))
            Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
        else {
            setTri(AWhere);
            // A fresh table per request means only the newest page is handed to getList.
            dtDataTableTmp = new DataTable("query_clientitem");
            // This wait dialog is closed either by the failure branch or by getList.
            mWaitDialog.waitDlg2(getString(R.string.loading));

            pAppDataAccess.GetDataAdapter_BD().fillAsync(dtDataTableTmp, tri, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask aTask, Object aState) {
                    if (aTask.isFailed() || aTask.isCancelled()) { //请求失败
                        //获取请求异常
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lvClient.stopLoadMore();
                                mWaitDialog.dlgDimss();

                                Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        //异步线程拉取数据完成
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Mirrors the form callback and renders only once mbForm is set;
                                // neither flag is cleared in this class, so after the first render
                                // every later page goes straight to getList.
                                mbData = true;

                                //同步数据
                                if (mbForm) {
                                    getList(dtDataTableTmp);
                                }
                            }
                        });

                    }
                }
            }).execute();
        }
    }

    //设置列表数据
    private void getList(DataTable dataTable) {
        DataTableView dvDataTable = new DataTableView(dataTable);

        // Page 1 replaces the accumulated table with a copy of the new one, discarding pages of a
        // previous search; later pages append each row's field array, so their column order must
        // match the first page.
        if (wiPageNum == 1)
            dtDataTable = dataTable.copy(); //复制第一个表格
        else {
            //将当前的数据与上一页数据合并，遍历当前表格中所有行
            for (int i = 0; i < dvDataTable.getCount(); i++) {
                DataRow drRow = dvDataTable.getRow(i);  //获取行
                Object[] obj = drRow.getFieldArray();   //获取行中所有数据

                dtDataTable.addNewRow().setFieldArray(obj);
            }
        }

        //停止加载动画
        lvClient.stopLoadMore();
        mWaitDialog.dlgDimss();

        //视图构建
        if (wiPageNum == 1)
            setAdapter(dtDataTable);
        else {
            // A new adapter is built only on page 1; later pages reuse it because it already views
            // dtDataTable, which was just extended.
            adpClient.refreshItem();
            adpClient.notifyDataSetChanged();
        }

        // A page shorter than the page size is taken as the last one; for example, 7 rows with a
        // page size of 20 shows the "over" footer. A full final page leaves the normal footer
        // until a later request returns fewer rows.
        if (dvDataTable.getCount() < PubVarDefine.pageSize) //判断最后一页到底
            lvClient.setFooterText(getString(R.string.footerview_over));

        // Incremented only on success, so a failed load retries the same page on the next
        // load-more.
        wiPageNum++; //页数增加，用于数据请求

        // A list count of 2 is treated as having no records and shows the empty footer text.
        if (lvClient.getCount() == 2)
            lvClient.setFooterText(getString(R.string.footerview_null));
    }

    //列表视图
    private void setAdapter(DataTable ADataTable) {
        adpClient = new CustomAdapter(mContext, new DataTableView(ADataTable), new DataTableView(dtForm)) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A fresh row view is inflated on every call instead of reusing convertView, so
                // the status text and added lines never carry over from another record.
                convertView = fInflater.inflate(R.layout.listitem_billqry, parent, false);

                DataRow drRow = fTableView.getRow(position);

                TextView tv1 = (TextView) convertView.findViewById(R.id.tv_Text);
                LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linelayout);
                LinearLayout layout = new LinearLayout(fContext);

                layout.setOrientation(LinearLayout.HORIZONTAL);
                // Width 0 with weight 1 makes the text views in one line share its width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                // body holds the configuration rows in order; the first row fills the heading text
                // view and each later row adds one text view.
                for (int i = 0; i < body.getCount(); i++) {
                    DataRow dr = body.getRow(i);

                    String value = dr.getField("PROPFIELD").toString().toUpperCase();

                    // The validity field is never shown as text; it drives the status label below.
                    if (value.equals("ISVALID"))
                        continue;

                    //设置第一行文本
                    if (i == 0) {
                        // The heading gets the value alone when ISDISPCAP2 is 1, otherwise
                        // PROPNAME (PROPNAMEDEF as fallback), a full-width colon and the value.
                        String value1 = dr.getField("PROPFIELD").toString().toUpperCase();
                        // Field rights are checked only when the global switch is on and neither
                        // the record nor the configuration row has CTYPE "3"; a denied field shows
                        // its caption followed by asterisks.
                        if (!getRowValueAsString(drRow, "CTYPE", "").equals("3") && PubVarDefine.pbUserPrifield && !getRowValueAsString(dr, "CTYPE", "").equals("3")) { //判断字段权限
                            if (!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, strUserProFieldName, value1, true)) {
                                tv1.setText(getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：*****");
                                continue;
                            }
                        }
                        //当前行不显示字段标题
                        if (getValue(dr, "ISDISPCAP2", 0).equals(1))
                            tv1.setText(getRowValueorDate(drRow, value1, ""));
                        else
                            tv1.setText(getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" + getRowValueorDate(drRow, value1, ""));
                    } else {
                        //判断是否另起一行
                        if (!getRowValueAsString(dr, "ISNEXTROW2", "").equals("1") || layout.getChildCount() == 2 || layout.getParent() == null) {
                            // A field joins the current line only when ISNEXTROW2 is "1", the line
                            // holds fewer than two views and the line is attached. The first
                            // layout created above is never attached, so the first later field
                            // always starts a new line, and at most two fields share a line.
                            layout = new LinearLayout(fContext);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.addView(layout);
                        }

                        //设置后续行文本
                        RowListTextView tv = new RowListTextView(fContext);
                        tv.setEllipsize(TextUtils.TruncateAt.END);

                        // The first view in a line may wrap to two lines; a second view is kept to
                        // a single line.
                        if (layout.getChildCount() == 0)               //第一个元素最大显示2行
                            tv.setMaxLines(2);
                        else
                            tv.setSingleLine(true);                     //单行显示

                        DataColumn column = dataColumns.getColumn(value);
                        String text = "";

                        // Same rights test as the heading, except that the configuration row's
                        // CTYPE is not checked.
                        if (!getRowValueAsString(drRow, "CTYPE", "").equals("3") && PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, strUserProFieldName, value, true)) {
                            text = "*****";
                        } else {
                            // Fields that exist as columns are formatted by their data type;
                            // others fall back to getRowValueorDate.
                            if (column != null)
                                text = "" + getFormatValue(drRow, value, dataColumns.getColumn(value).getDataType(), "");
                            else
                                text = getRowValueorDate(drRow, value, "");
                            // CTYPE codes 0, 1 and 2 become labels; any other value keeps the
                            // formatted text.
                            if(value.equals("CTYPE")){
                                switch (getRowValueorDate(drRow, value, "0")){
                                    case "0":
                                        text = " 客户及供应商";
                                        break;
                                    case "1":
                                        text = " 供应商";
                                        break;
                                    case "2":
                                        text = " 客户";
                                        break;
                                }
                            }
                        }

                        // As for the heading, ISDISPCAP2 = 1 hides the caption.
                        if (getValue(dr, "ISDISPCAP2", 0).equals(1))
                            tv.setText(text);
                        else
                            tv.setText(getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" + text);

                        tv.setLayoutParams(params);

                        //设置状态
                        TextView state = (TextView) convertView.findViewById(R.id.tv_State);

                        // The status reads 无效 only when ISVALID equals the short value 1; the
                        // check repeats for each later field but always sets the same text.
                        if ((drRow.getField("ISVALID") != null) && (drRow.getField("ISVALID").equals((short) 1)))
                            state.setText("无效");

                        layout.addView(tv);
                    }
                }

                // Opening a record uses request code 21, and the detail screen's matching result
                // reloads just the returned ids.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ClientItemActivity.class);
                        // The cast to long unboxes the field, so ID must hold a Long.
                        intent.putExtra("clientid", (long) drRow.getField("ID"));
                        intent.putExtra("ctype", strCType);
                        startActivityForResult(intent, 21);
                    }
                });

                return convertView;
            }
        };

        //视图绑定
        lvClient.setAdapter(adpClient);
    }

    //监听器
    private void initListener() {
        // Only load-more does work: each scroll to the end requests the page in wiPageNum with the
        // current strWhere.
        lvClient.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                //加载更多
                openData(strWhere);
            }
        });
    }

    //指定字段模糊查询
    public void qry(View v) {
        // Takes a View so it can act as a click handler.
        lvClient.setFooterText(getString(R.string.footerview_normal)); //修改底部显示

        String strValue = svQryValue.getEtText().trim();
        // Doubles single quotes so the text stays inside the SQL literals: ab'c becomes ab''c.
        strValue = strValue.replace("'", "''"); //转义单引号

        // Empty input restores the default filter. Otherwise the text is matched as a substring of
        // name, code, contact, telephone or mobile, still limited to valid records.
        if (strValue.equals(""))
            strWhere = " and ( isvalid = 0 or isvalid is null ) ";
        else
            strWhere = " and ( clientname like '%" + strValue + "%' or clientcode like '%" + strValue + "%' or linkman like '%" + strValue + "%'" +
                    "or telephone like '%" + strValue + "%'" +
                    "or mobilephone like '%" + strValue + "%')  and ( isvalid = 0 or isvalid is null ) ";

        // Starting again at page 1 makes getList replace the list rather than append to it.
        wiPageNum = 1;
        openData(strWhere);
    }
}
