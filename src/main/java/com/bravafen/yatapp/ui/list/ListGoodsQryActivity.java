/*
 * Shows a paged, searchable list of goods whose row layout comes from a server-side form
 * configuration. On create it starts two async fills: the layout rows into dtForm and the first
 * page of goods into dtDataTableTmp. Each callback sets its own ready flag (mbForm or mbData), and
 * whichever finishes second calls getList, so the list is only built once both tables are present.
 * getList keeps the last DISPORDER as the cursor for the next page and either replaces or extends
 * dtDataTable. Search, advanced-query results and item-screen results reset the paging state and
 * call getData again.
 */
package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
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
import com.bravafen.yatapp.ui.item.GoodsItemActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.CustomSearchView;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.XListView;

import java.util.ArrayList;
import java.util.Arrays;

public class ListGoodsQryActivity extends BaseActivity {
    private XListView lvGoods;
    private CustAdapter adpGoods;

    /**
     * Not read anywhere in this class; goods ids travel only through intents and the click
     * handler.
     */
    private int wiGoodsId; //商品id
    private int wiStoId; //仓库id
    /**
     * -1 is the value used for "no type chosen"; it is sent as the agoodstype parameter and
     * replaced from the "typeid" extra in onActivityResult.
     */
    private long wiGoodsTypeId; //商品分类id
    private int wiChildType; //下级分类
    private String strKeyType; //关键字类型
    /**
     * Starts at 1 and is incremented at the end of every getList; 1 means the next result replaces
     * the whole list instead of being appended.
     */
    private int wiPageNum; //页码
    private int wiPageSize; //每页记录数
    /**
     * Default filter excludes stopped goods; onActivityResult may replace it with an id list or
     * with a clause returned by the advanced query screen.
     */
    private String strWhere; //查询SQL条件
    /**
     * Sent as abeginorder so the server continues after this DISPORDER; 0 requests from the start.
     */
    private long wiLastOrder; //读取的最后一条记录序号，-1表示数据已读完

    private CustomSearchView svQryValue; //查询输入控件

    /**
     * Refilled by every page request, so it only ever holds the most recent page.
     */
    private DataTable dtDataTableTmp; //存放调用后台方法返回的数据
    private DataTable dtForm; //界面配置数据
    /**
     * Built by copying the first page and then grown row by row; it is the table the adapter
     * displays.
     */
    private DataTable dtDataTable; //总数据列表，用于保存界面显示的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_goodsqry);
        // Order matters: the views and tables must exist before openData_Form and getData, because
        // their callbacks and setTri use lvGoods, svQryValue, dtForm and dtDataTableTmp.
        initToolbar();
        initValue();
        initView();
        openData_Form();
        getData();
    }

    private void initValue() {
        wiStoId = 0;
        // Matches the defaults that qry() restores, so a fresh screen and a reset search send the
        // same parameters.
        wiGoodsTypeId = -1L;
        wiChildType = 1;
        strKeyType = "";
        wiPageNum = 1;
        // A page counts as the last one when it returns fewer rows than this size.
        wiPageSize = 100;
        wiLastOrder = 0;
        strWhere = " and ( g.isstop =0 or g.isstop is null ) ";
        // The table names choose what the data adapter fills.
        dtDataTableTmp = new DataTable("get_goods_pageqry");
        dtForm = new DataTable("formprop_app");
    }

    /**
     * 设置工具栏
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText("商品信息");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        lvGoods = (XListView) findViewById(R.id.goods_list);
        // Only "load more" is enabled, which is why onRefresh in initListener is empty.
        lvGoods.setPullRefreshEnable(false);
        lvGoods.setPullLoadEnable(true);
        svQryValue = (CustomSearchView) findViewById(R.id.qry_edt);
        svQryValue.setEtHind("输入名称、编码、规格搜索");
        initListener();
    }

    private void openData_Form() {
        // Without a network no form request is sent, so mbForm is not set by this screen.
        if (NetUtil.checkNetWork(mContext)) {
            // Selects the layout rows of the goods query form, type 2, that are flagged for
            // display.
            WhereExpression dw = initDw("TFMGOODSQUERY@G1", "2");
            FillRequestTask formTask = pAppDataAccess.GetDataAdapter_BD()
                    .fillAsync(dtForm, dw, new FillRequestTask.Callback() {
                        @Override
                        public void completed(final FillRequestTask task, Object AState) {
                            // A failed or cancelled fill only clears the loading UI; mbForm is
                            // left unset, so no page will be rendered from this attempt.
                            if (task.isFailed() || task.isCancelled()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lvGoods.stopLoadMore();
                                        mWaitDialog.dlgDimss();
                                        Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set before checking mbData so that a data callback
                                        // arriving later sees the form as ready.
                                        mbForm = true;
                                        if (dtForm.getRows().getCount() == 0)
                                            Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                                        // If the goods page already arrived, this callback is the
                                        // second to finish and must build the list itself.
                                        if (mbData) {
                                            getList(dtDataTableTmp);
                                        }
                                    }
                                });
                            }
                        }
                    });
            formTask.execute();
        }
    }

    /**
     * Builds FORMNAME = AFormName AND FORMTYPE = AFormType AND ISDISPLAY2 = 1; AFormType is a
     * string but is sent as an Integer constant.
     */
    private WhereExpression initDw(String AFormName, String AFormType) {
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME"),
                new ConstantExpression(AFormName, DataType.String), BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE"),
                new ConstantExpression(AFormType, DataType.Integer), BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY2"),
                new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);
        WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        return new BinaryExpression(dw12, dw3, BinaryOperator.And);
    }

    private void getList(DataTable dtDataTableTmp) {
        DataTableView dvDataTable = new DataTableView(dtDataTableTmp);
        //记录最后一条记录的序号
        if (dvDataTable.getCount() != 0) {
            Object obj = dvDataTable.getRow(dvDataTable.getCount() - 1).getField("DISPORDER");//获取序号列数据
            // A missing DISPORDER parses as -1, which also stops further loading. Example: a page
            // whose last row has DISPORDER 100 sets the cursor to 100 for the next request.
            wiLastOrder = Integer.parseInt(obj == null ? "-1" : obj.toString());
        }
        //保存第一页或查询数据，以及填充界面总数据数据
        if (wiPageNum == 1) { //第一页
            // Copying rather than keeping a reference matters because dtDataTableTmp is refilled
            // by the next request.
            dtDataTable = dtDataTableTmp.copy(); //将新数据赋给总数据列表
        } else { //第二页起
            for (int i = 0; i < dvDataTable.getCount(); i++) {
                DataRow drRow = dvDataTable.getRow(i); //获取结果数据
                Object[] obj = drRow.getFieldArray(); //获取所有数据
                // Copies each field array into a new row of dtDataTable, so the columns of later
                // pages must line up with the first page.
                dtDataTable.addNewRow().setFieldArray(obj); //向总数据列表添加新数据
            }
        }
        lvGoods.stopLoadMore(); //停止加载更多
        mWaitDialog.dlgDimss();
        if (wiPageNum == 1) {
            // A new adapter is created only for page 1; later pages reuse it and just refresh it.
            setAdapter(dtDataTable);
        } else {
            adpGoods.refreshItem();
            adpGoods.notifyDataSetChanged();
        }
        // Example with page size 100: a page of 40 rows shows the "over" footer and sets the
        // cursor to -1, so the next getData does not contact the server.
        if (dvDataTable.getCount() < wiPageSize) { //数据读完
            lvGoods.setFooterText(getString(R.string.footerview_over));
            wiLastOrder = -1L; //标记数据已读完
        }
        // Checked after the previous test so that an empty first page ends with the "null" footer
        // text.
        if (wiPageNum == 1 && dvDataTable.getCount() == 0) { //查询数据为空
            lvGoods.setFooterText(getResources().getString(R.string.footerview_null));
            wiLastOrder = -1L; //标记数据已读完
        }
        // Advanced even on the last page; qry and onActivityResult reset it to 1 before a new
        // search.
        wiPageNum++;
    }

    private void setTri(TableRequestInfo tri) {
        // -1 is passed for the record limit; the page size travels separately in afirstcount.
        tri.setMaxRecords(-1);
        // The schema is requested with the data; the adapter later reads column data types from it
        // to format values.
        tri.setIncludeSchema(true);
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("astoid");
        // Every parameter is sent as a string variant, including numeric ones such as the store id
        // and cursor.
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiStoId)));

        dataParam = arrParam.add();
        dataParam.setName("agoodstype");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiGoodsTypeId)));
        dataParam = arrParam.add();
        dataParam.setName("achildtype");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiChildType)));
        dataParam = arrParam.add();
        dataParam.setName("aunittype");
        dataParam.setValue(VariantType.variantWithString("0"));
        dataParam = arrParam.add();
        dataParam.setName("astocknum");
        dataParam.setValue(VariantType.variantWithString(String.valueOf("0")));
        dataParam = arrParam.add();
        dataParam.setName("avirtualnum");
        dataParam.setValue(VariantType.variantWithString(String.valueOf("0")));
        dataParam = arrParam.add();
        dataParam.setName("acolorsize");
        dataParam.setValue(VariantType.variantWithString("0"));
        dataParam = arrParam.add();
        dataParam.setName("afindtype");
        dataParam.setValue(VariantType.variantWithString("0"));

        dataParam = arrParam.add();
        dataParam.setName("akeystr");
        // The search box text is trimmed before sending; an empty box sends an empty key.
        dataParam.setValue(VariantType.variantWithString(svQryValue.getEtText().trim()));
        dataParam = arrParam.add();
        dataParam.setName("akeytype");
        dataParam.setValue(VariantType.variantWithString(strKeyType));
        dataParam = arrParam.add();
        dataParam.setName("awhere");
        dataParam.setValue(VariantType.variantWithString(strWhere));
        dataParam = arrParam.add();
        dataParam.setName("abeginorder");
        // Paging cursor: the server continues after this order value; 0 on a new search.
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiLastOrder)));
        dataParam = arrParam.add();
        dataParam.setName("afirstcount");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiPageSize)));

        dataParam = arrParam.add();
        dataParam.setName("aclientid");
        dataParam.setValue(VariantType.variantWithString(String.valueOf("0")));
        dataParam = arrParam.add();
        dataParam.setName("abilltype");
        dataParam.setValue(VariantType.variantWithString(String.valueOf("0")));
        dataParam = arrParam.add();
        dataParam.setName("aclitrackprice");
        dataParam.setValue(VariantType.variantWithString(String.valueOf("0")));
        tri.setParameters(arrParam);
    }

    /**
     * 分页查询数据，首次加载与上拉加载调用此方法
     */
    public void getData() {
        if (!NetUtil.checkNetWork(mContext)) {
            lvGoods.stopLoadMore();
            Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
        } else if (wiLastOrder == -1) {
            lvGoods.stopLoadMore();
            // A list count of exactly 2 gets the "null" footer text; any other count gets the
            // "over" text.
            if (lvGoods.getCount() == 2)
                lvGoods.setFooterText(getString(R.string.footerview_null));
            else
                lvGoods.setFooterText(getString(R.string.footerview_over));
        } else {
            TableRequestInfo tri = new TableRequestInfo();
            setTri(tri);
            // The wait dialog is dismissed either in getList or in the failure branch.
            mWaitDialog.waitDlg2(getString(R.string.loading));
            FillRequestTask task = pAppDataAccess.GetDataAdapter_SD().fillAsync(
                    dtDataTableTmp, tri, new FillRequestTask.Callback() {
                        @Override
                        public void completed(FillRequestTask aTask, Object aState) {
                            if (aTask.isFailed() || aTask.isCancelled()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lvGoods.stopLoadMore();
                                        mWaitDialog.dlgDimss();
                                        Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stays true after the first page, so later pages go
                                        // straight to getList as long as the form is ready.
                                        mbData = true;
                                        // If the form layout has not arrived yet, its callback
                                        // will call getList instead.
                                        if (mbForm) {
                                            getList(dtDataTableTmp);
                                        }
                                    }
                                });
                            }
                        }
                    });
            task.execute();
        }
    }

    /**
     * 设置列表适配器
     *
     * @param ADataTable 列表显示的数据
     */
    public void setAdapter(DataTable ADataTable) {
        // The adapter receives the goods rows and the form rows; each form row describes one field
        // to show.
        adpGoods = new CustAdapter(mContext, new DataTableView(ADataTable), new DataTableView(dtForm)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout layout = null;
                // The field views are built only for a new row view; a recycled view keeps its
                // text views and is only refilled below.
                if (convertView == null) {
                    convertView = fInflater.inflate(R.layout.listitem_custom_draw, parent, false);
                    // mList belongs to the adapter, so it is rebuilt here from the form rows and
                    // then reused to fill every later row.
                    mList.clear();
                    LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linelayout);
                    TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_Text);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    for (int i = 0; i < mDtvBody.getCount(); i++) {
                        DataRow drBody = mDtvBody.getRow(i);
                        String wsname = drBody.getField("PROPFIELD").toString().toUpperCase();
                        String val = "";
                        //需要剔除掉不需要显示在界面布局管理里面显示的字段
                        if(Arrays.asList("ISAUTOBATCH", "ISVALIDDATE", "ISSTATION", "ISSEQUENCE",
                                "ISWEIGHT", "DEFINUNIT", "DERFOUTUNIT", "DEFPOSUNIT", "DEFHELPUNIT",
                                "DEFSTOHELPUNIT", "ISSTOP").contains(wsname)) continue;
                        // The first form row reuses the text view from the inflated layout instead
                        // of creating one.
                        if (i == 0) {
                            // A caption is added unless ISDISPCAP2 is 1; it is PROPNAME, falling
                            // back to PROPNAMEDEF, followed by a full-width colon.
                            if (!getValue(drBody, "ISDISPCAP2", 0).equals(1))
                                val = getRowValueAsString(drBody, "PROPNAME",
                                        drBody.getField("PROPNAMEDEF").toString()) + "：";
                            mList.add(tvName.getId());
                            tvName.setTag(R.id.propName, val);
                            tvName.setTag(R.id.propField, wsname);
                            ViewHolder.get(convertView, tvName.getId());
                        } else {
                            // A new horizontal line starts when there is none yet, when ISNEXTROW2
                            // is not "1", or when the current line already holds two views.
                            // Example: three fields all flagged "1" give two lines: the first two
                            // share one and the third starts another.
                            if (layout == null || !getRowValueAsString(drBody, "ISNEXTROW2", "").equals("1")
                                    || layout.getChildCount() == 2) {
                                layout = new LinearLayout(fContext);
                                layout.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout.addView(layout);
                            }
                            TextView textView = new TextView(fContext);
                            // The id comes from the field name so ViewHolder can later find this
                            // view on a recycled row view.
                            textView.setId(getTvID(wsname));
                            textView.setTag(R.id.propField, wsname);
                            if (!getValue(drBody, "ISDISPCAP2", 0).equals(1))
                                val = getRowValueAsString(drBody, "PROPNAME",
                                        drBody.getField("PROPNAMEDEF").toString()) + "：";
                            textView.setTag(R.id.propName,val);
                            mList.add(textView.getId());
                            textView.setLayoutParams(params);
                            layout.addView(textView);
                            // Registers the view in the row view's holder so the binding loop
                            // below can look it up by id.
                            ViewHolder.get(convertView, textView.getId());
                        }
                    }
                }
                // Binding runs for both new and recycled views; the captured row is also used by
                // the click listener.
                final DataRow drRow = fTableView.getRow(position);
                for (int i = 0; i < mList.size(); i++) {
                    TextView tvValue = ViewHolder.get(convertView, mList.get(i));
                    String text = "";
                    String wsName = tvValue.getTag(R.id.propField).toString();
                    // Null when the field is not a column of the goods table; that case uses
                    // getRowValueorDate instead of type-based formatting.
                    DataColumn column = dataColumns.getColumn(wsName);
                    // When field privileges are on and the user lacks rights to this field of the
                    // goods query form, the value is masked.
                    if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield,
                            "TFMGOODSQUERY@G1", wsName, true)) {
                        text = "*****";
                    } else {
                        if (wsName.equals("GOODSKIND")) {
                            // Codes 1 to 4 map to fixed labels; any other code leaves the text
                            // empty.
                            switch (getValue(drRow, "GOODSKIND", "0").toString()) {
                                case "1":
                                    text = " 商品";
                                    break;
                                case "2":
                                    text = " 原材料";
                                    break;
                                case "3":
                                    text = " 包材料";
                                    break;
                                case "4":
                                    text = " 服务及费用";
                                    break;
                            }
                        } else if (wsName.equals("ISBATCH")){
                            // Batch flag 0 or 1 maps to a label; other values show nothing after
                            // the caption.
                            switch (getValue(drRow, "ISBATCH", "0").toString()) {
                                case "0":
                                    text = " 未启用";
                                    break;
                                case "1":
                                    text = " 已启用";
                                    break;
                            }
                        } else if (column == null) {
                            text = getRowValueorDate(drRow, wsName, "");
                        } else {
                            text = ""+ getFormatValue(drRow, wsName, column.getDataType(), "");
                        }
                    }
                    // The caption stored in the tag is prefixed to the value, so a caption-less
                    // field shows just the value.
                    tvValue.setText(tvValue.getTag(R.id.propName) + text);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ListGoodsQryActivity.this, GoodsItemActivity.class);
                        // GOODSID is cast straight to long, so it is expected to come back as a
                        // Long.
                        intent.putExtra("goodsid", (long) drRow.getField("GOODSID"));
                        // Uses request code 60, the same as the "new goods" menu action.
                        startActivityForResult(intent, 60);
                    }
                });
                return convertView;
            }
        };
        lvGoods.setAdapter(adpGoods);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        lvGoods.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });
    }

    /**
     * Resets type, filter and paging to their defaults but keeps the search text and store id, so
     * the new query is driven by what is in the box.
     */
    public void qry(View v) {
        lvGoods.setFooterText("加载更多");
        wiGoodsTypeId = -1L;
        wiChildType = 1;
        strKeyType = "";
        wiPageNum = 1;
        strWhere = " and ( g.isstop =0 or g.isstop is null ) ";
        // 0 rather than -1, otherwise getData would treat the data as already finished.
        wiLastOrder = 0;
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clientqry, menu);
        // The add item is hidden here, so the itemAdd branch below runs only if the item is made
        // visible.
        menu.findItem(R.id.itemAdd).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemAdd://新增
                // Only users with the NEWIN right on function 1014 may add; goodsid 0 opens the
                // item screen for a new record.
                if (PubDbFunc.getFuncRightByUser(pAppDataAccess.fdtUserPriFunc, "NEWIN", 1014)) {
                    Intent intent = new Intent(mContext, GoodsItemActivity.class);
                    intent.putExtra("goodsid", 0L);
                    startActivityForResult(intent, 60);
                }
                else
                    ShowDialog.showMsgDlg(mContext, "您没有新增权限，请与系统管理员联系！");
                // Falls through to the superclass after break, unlike itemQry which returns true.
                break;
            case R.id.itemQry://高级查询
                Intent intent = new Intent(this, ListGoodsQryActivityMore.class);
                startActivityForResult(intent, 30);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode, not requestCode, so the values 60 and 80 come from whatever
        // the called screen passes to setResult.
        switch (resultCode) {
            case 60: //按返回的id列表刷新列表
                ArrayList<String> arrayId = data.getStringArrayListExtra("idlist");
                // An absent or empty id list goes back to the default stopped-goods filter.
                if (arrayId == null || arrayId.size() == 0){
                    strWhere = " and ( g.isstop =0 or g.isstop is null ) ";
                }
                else{
                    // Example with ids "5" and "9": the builder yields "and ( Id=5 or  Id=9" and
                    // the closing " )" is added below.
                    StringBuilder sb = new StringBuilder("and (");
                    for (int i = 0; i < arrayId.size(); i++){
                        sb.append(" Id="+ arrayId.get(i));
                        if (i != arrayId.size() - 1)
                            sb.append(" or ");
                    }
                    strWhere = sb.toString()+" )";
                }
                lvGoods.setFooterText("加载更多");
                // wiGoodsTypeId is not reset here, so the current type filter stays in effect
                // together with the id list.
                wiChildType = 1;
                strKeyType = "";
                wiPageNum = 1;
                wiLastOrder = 0;
                getData();
                break;
            case 80: //刷新列表
                // Clears the search box so the returned filter is not combined with an old
                // keyword.
                svQryValue.setEtText("");
                lvGoods.setFooterText("加载更多");
                wiChildType = 1;
                strKeyType = "";
                wiPageNum = 1;
                wiLastOrder = 0;
                // Type id and where clause come from the returned intent; a missing typeid falls
                // back to -1.
                wiGoodsTypeId = data.getLongExtra("typeid", -1L);
                strWhere = data.getStringExtra("where");
                getData();
                break;
        }
    }
}
