/*
 * A multi-select picker screen that lists goods (type "1"), suppliers (type "2") or clients (type
 * "3") in a paged list and returns the rows the user ticks. Each mode fires two async loads: a
 * layout-config query into dtForm and a data page into dtDataTableTmp. Whichever finishes second
 * sees the inherited mbForm/mbData flags already set and merges the page through getList or
 * getListClient. Page 1 builds a new CustomAdapter that lays out each row from the dtForm config;
 * later pages are appended to dtDataTable. Ticked rows collect in lList, which the count dialog
 * can edit and the confirm button hands to pAppDataAccess before finishing with result 31.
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
import android.widget.ImageView;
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
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.ListSelectMoreDialog;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.ui.item.GoodsItemActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.CustomSearchView;
import com.bravafen.yatapp.widgets.RowListTextView;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明:多选
 */
public class ListGoodsSelectMore extends BaseActivity {

    /**
     * Pull-to-refresh is disabled and load-more is enabled in initView, so scrolling to the end
     * only ever triggers onLoadMore to fetch the next page.
     */
    private XListView lvListView;
    /**
     * Rebuilt by setAdapter or setAdapterClient on page 1 of every load; later pages only refresh
     * it. It stays null until the first page arrives.
     */
    private CustomAdapter wAdapter;
    private CustomSearchView edtSearch;
    private TextView txtTitle;
    /**
     * tvNum shows "已选择N个" (N items selected) and opens the selection dialog when tapped; btSure
     * confirms and closes the screen.
     */
    private TextView tvNum,btSure;
    //当前页面加载的表
    private DataTable dtDataTable,dtDataTableTmp,dtForm;
    private boolean bSlect;//是否选择
    /**
     * Read from the "type" intent extra in onCreate. It decides which loaders run, which adapter
     * is built, whether the menu appears and which mode the selection dialog opens in.
     */
    private String type ;
    private int wiChildType;
    /**
     * Sent as the akeytype parameter. It is reset to "" whenever a new goods query starts from
     * page 1.
     */
    private String wsKeyType;
    /**
     * 1-based page counter. getList and getListClient copy the table on page 1 and append on later
     * pages, then increment it after every merged page.
     */
    private int wiPageNum;
    /**
     * Sent as afirstcount, and getList treats any page shorter than this as the last one.
     */
    private int wiPageSize;
    /**
     * wiStoId is sent as astoid. wiGoodsId is compared with a row's GOODSID to pre-tick it in the
     * single-pick branches. A wiSelType of 1 turns a row tap into an immediate single pick.
     */
    private int wiGoodsId,wiStoId, wiSelType;//选择的商品
    /**
     * wiLastOrder is the keyset cursor for goods paging: the DISPORDER of the last loaded row,
     * sent as abeginorder. 0 means start from the beginning, and -1 makes getData stop requesting.
     */
    private long wiGoodsTypeId,wiLastOrder;//点击树id，取最后返回Order值
    private String wsWhere;//已经存在商品id
    /**
     * Sent as actype for client queries and also used to pick the layout form name in
     * openData_FormClient.
     */
    private String wsCtype; //1 供货商 2客户

    /**
     * When true, a tap on a row whose ISSTOP field is (short)1 shows a message instead of ticking
     * it.
     */
    private boolean wbSel;//是否选择找不到的商品走的判断

    /**
     * Holds the query bar; it is hidden for the supplier and client modes.
     */
    private LinearLayout ll_qry;
    private List<Integer> mListRow;
    /**
     * The rows the user has ticked. These are the same DataRow objects shown in the list, shared
     * with ListSelectMoreDialog and passed to pAppDataAccess on confirm.
     */
    private List<DataRow> lList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound (initToolbar, initView) and tables created (initValue) before the
        // type switch starts any load that uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_goodsselectmore);
        initToolbar();
        initView();
        initValue();
        type = getIntent().getStringExtra("type");

        // Any type other than "1", "2" or "3" starts no load, so the list stays empty.
        switch (type) {
            case "1":
                // The form config and the first goods page are requested in parallel; getList runs
                // only once both callbacks have set their flags.
                openData_Form();
                getData();
                txtTitle.setText("请选择商品");
                break;
            case "2":
                wsCtype = "1";
                txtTitle.setText("请选择供应商");
                openData_FormClient();
                // An empty string sends no extra filter, so the first row range of all suppliers
                // or clients is loaded.
                openDataClient("");
                ll_qry.setVisibility(View.GONE);
                break;
            case "3":
                wsCtype = "2";
                txtTitle.setText("请选择客户");
                openData_FormClient();
                openDataClient("");
                ll_qry.setVisibility(View.GONE);
                break;
        }
    }



    /**
     * Default query state. qry and onActivityResult restore the same values before reloading from
     * page 1.
     */
    private void initValue() {
        wiStoId = 0;
        wiGoodsTypeId = -1;
        wiChildType = 1;
        wsKeyType = "";
        wiPageNum = 1;
        wiPageSize = 100;
        // A cursor of 0 asks the server for the very first page; -1 would stop paging.
        wiLastOrder = 0l;
        wsWhere = "";
        // Fill target for every goods page; each fill overwrites it with the latest page, which
        // getList then merges into dtDataTable.
        dtDataTableTmp = new DataTable("get_goods_pageqry");
        dtForm = new DataTable("formprop_app");
        mListRow = new ArrayList<>();
        lList = new ArrayList<>();

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText("请选择商品");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * 初始化view
     */

    private void initView() {
        lvListView = (XListView) findViewById(R.id.goods_list);
        lvListView.setPullRefreshEnable(false);
        lvListView.setPullLoadEnable(true);
        edtSearch = (CustomSearchView) findViewById(R.id.qry_edt);
        edtSearch.setEtHind("输入名称、编码、规格搜索");
        tvNum = (TextView) findViewById(R.id.num);
        btSure = (TextView) findViewById(R.id.sure);
        ll_qry = (LinearLayout) findViewById(R.id.ll_qry);
        // Callback the selection dialog uses to report changes, so the list ticks and the counter
        // stay in step with lList.
        final GetData getData = new GetData(){

            @Override
            public void getDataRow(DataRow row) {
                // A null row means the dialog changed the selection in a way that only needs a
                // redraw and a recount.
                if (row == null) {
                    wAdapter.refreshItem();
                    wAdapter.notifyDataSetChanged();
                    tvNum.setText("已选择"+lList.size()+"个");

                }else{
                    // A non-null row is dropped from lList. The next getView no longer finds its
                    // key in lList, so its tick disappears on refresh.
                    lList.remove(row);
                    wAdapter.refreshItem();
                    wAdapter.notifyDataSetChanged();
                    tvNum.setText("已选择"+lList.size()+"个");
                }
            }
        };
        // The dialog mode follows the screen type: 0 for goods, 1 for suppliers, 2 for clients.
        tvNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(type)){
                    final ListSelectMoreDialog dialog = new ListSelectMoreDialog(mContext, lList,getData,0);
                    dialog.show();
                }else if("2".equals(type)){
                    final ListSelectMoreDialog dialog = new ListSelectMoreDialog(mContext, lList,getData, 1);
                    dialog.show();
                }else{
                    final ListSelectMoreDialog dialog = new ListSelectMoreDialog(mContext, lList,getData, 2);
                    dialog.show();
                }
            }
        });
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked rows are handed over through the shared data-access object rather
                // than the result Intent; result code 31 tells the caller to read them.
                pAppDataAccess.setListRow(lList);
                lvListView.clearFocus();
                setResult(31);
                finish();
            }
        });
        initListener();
    }
    /**
     * 打开窗体的数据表
     */
    private void openData_Form() {
        // With no network nothing is requested, so mbForm stays unset and getList is never reached
        // for this load.
        if (NetUtil.checkNetWork(mContext)) {
            WhereExpression dw = initDw("TFMSELGOODS@G1","2");
            // The BD adapter fills dtForm with the config rows matched by initDw. The callback may
            // run off the UI thread, so every UI change goes through runOnUiThread.
            pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask aTask, Object aState) {
                    if (aTask.isFailed() || aTask.isCancelled()) {
                        //取消或有错误时
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lvListView.stopLoadMore();
                                mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Part of a two-flag handshake with getData: the callback that
                                // finishes second sees the other flag already true and merges the
                                // page exactly once.
                                mbForm = true;
                                if (dtForm.getRows().getCount() == 0) {
                                    Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                                }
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
    /**
     * 窗体查询 发送条件
     *
     * @param AFormName 窗体名称
     * @param AFormType 窗口类型
     * @return DataExpression
     */

    private WhereExpression initDw(String AFormName, String AFormType) {
        // Builds FORMNAME = AFormName AND FORMTYPE = AFormType AND ISDISPLAY2 = 1. For example,
        // ("TFMSELGOODS@G1", "2") selects only that form's displayable fields.
        WhereExpression dw1 = new BinaryExpression(
                new FieldExpression("FORMNAME"),
                new ConstantExpression(AFormName, DataType.String),
                BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(
                new FieldExpression("FORMTYPE"),
                new ConstantExpression(AFormType, DataType.String),
                BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY2"),
                new ConstantExpression(1, DataType.Integer),
                BinaryOperator.Equal);
        WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        return new BinaryExpression(dw12, dw3, BinaryOperator.And);
    }

    /**
     * 用于将主线程查到的数据传送到主线程
     *
     * @param dtDataTableTmp DataTable
     */
    private void getList(DataTable dtDataTableTmp) {
        // Merges one fetched goods page into dtDataTable, updates the cursor and footer, and
        // advances wiPageNum. It must run on the UI thread because it touches the list and the
        // wait dialog.
        DataTableView dvDataTable = new DataTableView(dtDataTableTmp);
        if (dvDataTable.getCount() != 0) {
            // The last row's DISPORDER becomes the next abeginorder. A null value parses as -1,
            // which ends paging.
            Object obj = dvDataTable.getRow(dvDataTable.getCount() - 1).getField("DISPORDER");
            wiLastOrder = Integer.parseInt(obj == null ? "-1" : obj.toString());
        }
        // Page 1 replaces the accumulated table with a copy, so a new query never mixes with rows
        // from an earlier one.
        if (wiPageNum == 1) {
            dtDataTable = dtDataTableTmp.copy();
        } else {
            // Later pages are appended row by row by copying field arrays, so the adapter's view
            // over dtDataTable sees the new rows after refreshItem.
            for (int i = 0; i < dvDataTable.getCount(); i++) {
                DataRow drRow = dvDataTable.getRow(i);
                Object[] obj = drRow.getFieldArray();
                dtDataTable.addNewRow().setFieldArray(obj);
            }
        }
        lvListView.stopLoadMore();
        mWaitDialog.dlgDimss();
        // A new adapter is built only for page 1; later pages just refresh the existing one.
        if (wiPageNum == 1) {
            setAdapter(dtDataTable);
        } else {
            wAdapter.refreshItem();
            wAdapter.notifyDataSetChanged();
        }
        // A page with fewer than wiPageSize rows (for example 37 of 100) is the last one. Setting
        // the cursor to -1 makes the next onLoadMore stop at the footer.
        if (dvDataTable.getCount() < wiPageSize) {
            lvListView.setFooterText(getString(R.string.footerview_over));
            wiLastOrder = -1;
        }
        // An empty first page shows the "no data" footer instead of the "no more" footer.
        if (wiPageNum == 1 && dvDataTable.getCount() == 0) {
            lvListView.setFooterText(getResources().getString(R.string.footerview_null));
            wiLastOrder = -1;
        }
        wiPageNum++;
    }
    /**
     * 设置发送的参数
     *
     * @param tri TableRequestInfo
     */

    private void setTri(TableRequestInfo tri) {
        // Unlimited record count with the schema included, so dtDataTableTmp gets its columns from
        // the server. Every parameter is sent as a string variant.
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("astoid");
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
        // The search box text, trimmed, is the keyword filter for the goods query.
        dataParam.setValue(VariantType.variantWithString(edtSearch.getEtText().trim()));
        dataParam = arrParam.add();
        dataParam.setName("akeytype");
        dataParam.setValue(VariantType.variantWithString(wsKeyType));
        dataParam = arrParam.add();
        dataParam.setName("awhere");
        // Extra condition text built from the id list returned to onActivityResult with result 60.
        // An empty string means no restriction.
        dataParam.setValue(VariantType.variantWithString(wsWhere));
        dataParam = arrParam.add();
        dataParam.setName("abeginorder");
        // Keyset start point. Only rows after this display order are returned, up to afirstcount
        // of them.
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
     * 打开数据表
     */

    public void getData() {
        // Requests the next goods page. It is also the onLoadMore handler for type "1", so it must
        // first check whether paging has already ended.
        if (!NetUtil.checkNetWork(mContext)) {
            lvListView.stopLoadMore();
            Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
        } else if (wiLastOrder == -1) {
            lvListView.stopLoadMore();
            if (lvListView.getCount() == 2) {
                lvListView.setFooterText(getString(R.string.footerview_null));
            } else {
                lvListView.setFooterText(getString(R.string.footerview_over));
            }
        } else {
            TableRequestInfo tri = new TableRequestInfo();
            setTri(tri);
            mWaitDialog.waitDlg2(getString(R.string.loading));
            // Goods pages come through the SD adapter, while layout config and client data use the
            // BD adapter.
            pAppDataAccess.GetDataAdapter_SD().fillAsync(dtDataTableTmp, tri, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask aTask, Object aState) {
                    if (aTask.isFailed() || aTask.isCancelled()) {
                        //取消或有错误时
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lvListView.stopLoadMore();
                                mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same handshake as openData_Form: the page is merged here only if
                                // the form config has already arrived.
                                mbData = true;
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
    private void setTriClient(TableRequestInfo tri, String AWhere) {
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        // The range is inclusive and 1-based. For example, with a page size of 20, page 3 asks for
        // rows 41 to 60.
        int strRows = (wiPageNum - 1) * PubVarDefine.pageSize + 1;
        int strRows2 = wiPageNum * PubVarDefine.pageSize;
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("auserid");
        // The current user's id is sent so the server can scope the client list to that user.
        dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getUserId().toString()));
        dataParam = arrParam.add();
        dataParam.setName("actype");
        dataParam.setValue(VariantType.variantWithString(wsCtype));
        dataParam = arrParam.add();
        dataParam.setName("awhere");
        dataParam.setValue(VariantType.variantWithString(AWhere));
        dataParam = arrParam.add();
        dataParam.setName("awhererow");
        // The range is sent as a text fragment, for example " rows 41 to 60".
        dataParam.setValue(VariantType.variantWithString(" rows " + strRows + " to " + strRows2));
        tri.setParameters(arrParam);

    }
    /**
     * 查询数据
     *
     */
    private void openDataClient(String AWhere) {
        // Requests the next supplier or client row range. Failures only stop the spinner and show
        // a toast, leaving the current page number unchanged.
        if (!NetUtil.checkNetWork(this)) {
            Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
        } else {
            TableRequestInfo tri = new TableRequestInfo();
            setTriClient(tri,AWhere);

            // A fresh table is created for each request, so dtDataTableTmp always holds only the
            // latest range.
            dtDataTableTmp = new DataTable("query_clientitem");
            mWaitDialog.waitDlg2("正在加载数据...");
            pAppDataAccess.GetDataAdapter_BD().fillAsync(dtDataTableTmp, tri, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask aTask, Object aState) {
                    if (aTask.isFailed() || aTask.isCancelled()) {
                        //取消或有错误时
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lvListView.stopLoadMore();
                                mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mbData = true;
                                if (mbForm) {
                                    getListClient(dtDataTableTmp);
                                }
                            }
                        });
                    }
                }
            }).execute();
        }
    }

    /**
     * Client counterpart of getList. It keeps no cursor; page position comes only from wiPageNum,
     * so every onLoadMore requests the next range.
     */
    private void getListClient(DataTable dataTable) {
        DataTableView dvDataTable = new DataTableView(dataTable);
        if (wiPageNum == 1) {
            dtDataTable = dataTable.copy();
        } else {
            for (int i = 0; i < dvDataTable.getCount(); i++) {
                DataRow drRow = dvDataTable.getRow(i);
                Object[] obj = drRow.getFieldArray();
                dtDataTable.addNewRow().setFieldArray(obj);
            }
        }
        lvListView.stopLoadMore();
        mWaitDialog.dlgDimss();
        if (wiPageNum == 1) {
            setAdapterClient(dtDataTable);
        } else {
            wAdapter.refreshItem();
            wAdapter.notifyDataSetChanged();
        }
        // A short range (fewer than PubVarDefine.pageSize rows) shows the "no more" footer.
        if (dvDataTable.getCount() < PubVarDefine.pageSize) {
            lvListView.setFooterText(getString(R.string.footerview_over));
        }
        wiPageNum++;
        // Checked after the merge: a list count of 2 is shown as "no data", overriding the
        // previous footer.
        if (lvListView.getCount() == 2) {
            lvListView.setFooterText(getString(R.string.footerview_null));
        }
    }

    private void openData_FormClient() {
        if (NetUtil.checkNetWork(this)) {
            WhereExpression dw ;

            // A wsCtype of "3" uses the TFMEXPRESSQUERY form. Other values build the name from the
            // type, for example "2" gives TFMCLIENTQUERY2@G1.
            if(wsCtype.equals("3")){
                dw = initDw("TFMEXPRESSQUERY@G1", "2");
            }else{
                dw = initDw("TFMCLIENTQUERY" + wsCtype + "@G1", "2");

            }
            pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask aTask, Object aState) {
                    if (aTask.isFailed() || aTask.isCancelled()) {
                        //取消或有错误时
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mbForm = true;
                                if (dtForm.getRows().getCount() == 0) {
                                    Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                                }
                                if (mbData) {
                                    getListClient(dtDataTableTmp);
                                }
                            }
                        });
                    }
                }
            }).execute();
        }
    }


    private void setAdapterClient(DataTable ADataTable){
        // Builds the supplier/client adapter. body holds the dtForm layout rows that decide which
        // fields each list item shows and in what order.
        wAdapter = new CustomAdapter(mContext, new DataTableView(ADataTable), new DataTableView(dtForm)) {
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a new item view and ignores convertView, so the cells and
                // ticks are rebuilt from the data every time.
                View view = fInflater.inflate(R.layout.listitem_goodsselectmore, parent, false);
                final DataRow drRow = fTableView.getRow(position);
                TextView tv1 = (TextView) view.findViewById(R.id.tv_Text);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linelayout);
                LinearLayout layout = new LinearLayout(fContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // One pass per layout field. The first field fills the title line; the rest become
                // cells in horizontal rows under linelayout.
                for (int i = 0; i < body.getCount(); i++) {
                    DataRow dr = body.getRow(i);
                    String value = "";
                    value = dr.getField("PROPFIELD").toString().toUpperCase();
                    // ISVALID is never shown as a cell; it only drives the status text further
                    // down.
                    if(value.equals("ISVALID")){
                        continue;
                    }
                    // The title shows the bare value when ISDISPCAP2 is 1; otherwise the caption
                    // (PROPNAME, falling back to PROPNAMEDEF) and a full-width colon come first.
                    if (i == 0) {
                        value = dr.getField("PROPFIELD").toString().toUpperCase();
                        if (getValue(dr, "ISDISPCAP2", 0).equals(1)) {
                            tv1.setText(getRowValueorDate(drRow, value, ""));
                        } else {
                            tv1.setText(getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" + getRowValueorDate(drRow, value, ""));
                        }

                    } else {
                        // A new horizontal row starts unless the field is flagged ISNEXTROW2 =
                        // "1", the current row has fewer than 2 cells, and that row is already
                        // attached. So flagged fields share a row two at a time.
                        if (!getRowValueAsString(dr, "ISNEXTROW2", "").equals("1") || layout.getChildCount() == 2 || layout.getParent() == null) {
                            layout = new LinearLayout(fContext);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.addView(layout);

                        }
                        TextView tv = new RowListTextView(fContext);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        // The first cell in a row may wrap to two lines; a second cell is
                        // single-line. All cells share width equally through weight 1 and width 0.
                        if (layout.getChildCount() == 0) {
                            tv.setMaxLines(2);
                        } else {
                            tv.setSingleLine(true);
                        }
                        String text = "";
                        // Fields with a known column are formatted by their data type; others go
                        // through getRowValueorDate.
                        if (dataColumns.getColumn(value) != null) {
                            text += getFormatValue(drRow, value, dataColumns.getColumn(value).getDataType(), "");
                        }else{
                            text += getRowValueorDate(drRow, value, "");

                        }
                        // The numeric CTYPE code is replaced by a label: 0 customer and supplier,
                        // 1 supplier, 2 customer. Other codes keep the formatted value.
                        if (value.equals("CTYPE")){
                            switch(getRowValueorDate(drRow, value, "0")) {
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
                        // The caption prefix follows the same ISDISPCAP2 rule as the title.
                        if (!getValue(dr, "ISDISPCAP2", 0).equals(1)) {
                            text = getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" + text;
                        }
                        tv.setText(text);
                        tv.setLayoutParams(params);
                        TextView state=(TextView)view.findViewById(R.id.tv_State);
                        // ISVALID is compared as a short, so a stored (short)1 marks the row "无效"
                        // (invalid).
                        if(drRow.getField("ISVALID")!=null&&drRow.getField("ISVALID").equals((short)1)){
                            state.setText("无效");
                        }
                        layout.addView(tv);


                    }
                }
                final ImageView iv = (ImageView) view.findViewById(R.id.select);


                ((Long) drRow.getField("ID")).longValue();
                // Selection is matched by ID against lList rather than by object identity, so a
                // row reloaded from the server is still shown as ticked.
                for (int i = 0;i < lList.size();i++) {
                    DataRow row = lList.get(i);
                    if(row.getField("ID").equals(drRow.getField("ID"))){
                        iv.setSelected(true);
                    }
                }

                // wiSelType 1 makes a tap pick a single row and close the screen. When bSlect is
                // set, a tap just closes. Otherwise a tap toggles membership in lList.
                if (wiSelType == 1) {

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pAppDataAccess.setTypeRow(drRow);
                            setResult(31);
                            finish();
                        }
                    });
                } else if (bSlect) {

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }else {


                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With wbSel on, rows whose ISSTOP is (short)1 show a message and stay
                            // unticked.
                            if(wbSel){
                                if(getValue(drRow, "ISSTOP", 0).equals((short)1)){
                                    ShowDialog.showMsgDlg(mContext,"当前选择的商品已停用，不能选择！");
                                    return;

                                }
                            }

                            // The icon's selected state is the source of truth: it is flipped
                            // first, then lList is made to match it.
                            iv.setSelected(iv.isSelected() == true ? false : true);
                            if(iv.isSelected()){
                                lList.add(drRow);
                            }else{
                                // All lList entries with the same ID are dropped, so a row added
                                // twice is fully cleared.
                                for (int i = 0;i < lList.size();i++) {
                                    DataRow row = lList.get(i);
                                    if(row.getField("ID").equals(drRow.getField("ID"))){
                                        lList.remove(row);
                                    }
                                }
                            }
                            tvNum.setText("已选择"+lList.size()+"个");
                        }
                    });
                }
                return view;
            }


        };
        lvListView.setAdapter(wAdapter);

    }


    /**
     * 设置界面布局
     *
     * @param dtDate DataTable
     */
    public void setAdapter(DataTable dtDate) {
        DataTableView dtvDate = new DataTableView(dtDate);
        // Goods adapter, built like setAdapterClient but keyed by GOODSID, with IS_SELECT fields
        // skipped and GOODSKIND shown as a label.
        wAdapter = new CustomAdapter(mContext, dtvDate, new DataTableView(dtForm)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = fInflater.inflate(R.layout.listitem_goodsselectmore, parent, false);
                final DataRow drRow = fTableView.getRow(position);
                TextView tv1 = (TextView) view.findViewById(R.id.tv_Text);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linelayout);
                LinearLayout layout = new LinearLayout(fContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                for (int i = 0; i < body.getCount(); i++) {
                    DataRow dr = body.getRow(i);
                    if (i == 0) {
                        // If the first layout field is IS_SELECT, the next field is used as the
                        // title instead.
                        if(dr.getField("PROPFIELD").toString().toUpperCase().equals("IS_SELECT")){
                            i++;
                            dr = body.getRow(i);

                        }
                        String value = dr.getField("PROPFIELD").toString().toUpperCase();
                        if (getValue(dr, "ISDISPCAP2", 0).equals(1)) {
                            tv1.setText(getRowValueorDate(drRow, value, ""));
                        } else {
                            tv1.setText(getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" + getRowValueorDate(drRow, value, ""));
                        }
                    } else {
                        if(dr.getField("PROPFIELD").toString().toUpperCase().equals("IS_SELECT")){
                            continue;
                        }else{
                            // Same row-packing rule as the client adapter: ISNEXTROW2 = "1" lets
                            // up to two fields share a horizontal row.
                            if (!getRowValueAsString(dr, "ISNEXTROW2", "").equals("1") || layout.getChildCount() == 2 || layout.getParent() == null) {
                                layout = new LinearLayout(fContext);
                                layout.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout.addView(layout);

                            }
                            TextView tv = new RowListTextView(fContext);
                            tv.setEllipsize(TextUtils.TruncateAt.END);
                            if (layout.getChildCount() == 0) {
                                tv.setMaxLines(2);
                            } else {
                                tv.setSingleLine(true);
                            }
                            String text = "";
                            String value = dr.getField("PROPFIELD").toString().toUpperCase();
                            // The GOODSKIND code maps to a label: 1 goods, 2 raw material, 3
                            // packaging material, 4 services and fees. Other codes leave the text
                            // empty.
                            if (value.equals("GOODSKIND")){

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

                            }else {
                                text = getRowValueorDate(drRow, value, "");
                            }
                            if (!getValue(dr, "ISDISPCAP2", 0).equals(1)) {
                                text = getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" + text;
                            }
                            tv.setText(text);
                            tv.setLayoutParams(params);
                            layout.addView(tv);

                        }
                    }
                }

                final ImageView iv = (ImageView) view
                        .findViewById(R.id.select);


                // GOODSID is read as a Long; it is compared with wiGoodsId to pre-tick the current
                // goods in the single-pick branches.
                final long Id = (Long) drRow.getField("GOODSID");
                // When the row is already picked, its NUM is copied from the stored row, so a
                // quantity set on the picked copy shows on the reloaded row.
                for (int i = 0;i < lList.size();i++) {
                    DataRow row = lList.get(i);
                    if(row.getField("GOODSID").equals(drRow.getField("GOODSID"))){
                            iv.setSelected(true);
                        drRow.setField("NUM",row.getField("NUM"));

                    }
                }

                if (wiSelType == 1) {
                    if ((long) Id == wiGoodsId) {
                        iv.setSelected(true);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pAppDataAccess.setTypeRow(drRow);
                            setResult(31);
                            finish();
                        }
                    });
                } else if (bSlect) {
                    if ((int) Id == wiGoodsId) {
                        iv.setSelected(true);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stopped goods (ISSTOP equal to (short)1) cannot be ticked while
                            // wbSel is on.
                            if(wbSel){
                                if(getValue(drRow, "ISSTOP", 0).equals((short)1)){
                                    ShowDialog.showMsgDlg(mContext,"当前选择的商品已停用，不能选择！");
                                    return;

                                }
                            }
                            // Toggles the tick and keeps lList in step, removing by GOODSID on
                            // untick; the counter text is then updated.
                            iv.setSelected(iv.isSelected() == true ? false : true);
                            if(iv.isSelected()){
                                lList.add(drRow);
                            }else{
                                for (int i = 0;i < lList.size();i++) {
                                    DataRow row = lList.get(i);
                                    if(row.getField("GOODSID").equals(drRow.getField("GOODSID"))){
                                        lList.remove(row);
                                    }
                                }
                            }
                            tvNum.setText("已选择"+lList.size()+"个");
                        }
                    });
                }
                return view;
            }


        };
        lvListView.setAdapter(wAdapter);

    }
    /**
     * XListView滑动监听
     */
    private void initListener() {
        lvListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Goods mode pages by cursor through getData; supplier and client modes page by
                // row range with no extra filter.
                if("1".equals(type)){
                    getData();
                }else{
                    openDataClient("");

                }

            }
        });
    }


    /**
     * Restarts the goods query from page 1 with the current search text and clears the type
     * filter, the id filter and the cursor. The query bar is hidden in the other modes.
     */
    public void qry(View v) {
        lvListView.setFooterText("加载更多");
        wiGoodsTypeId = -1;
        wiChildType = 1;
        wsKeyType = "";
        wiPageNum = 1;
        wsWhere = "";
        wiLastOrder = 0l;
        getData();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add and query menu is inflated only in goods mode.
        if("1".equals(type)){
            getMenuInflater().inflate(R.menu.menu_qry_more, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemAdd:
                    // A new goods item opens only if the user holds the "NEWIN" right for function
                    // 1014; the editor starts with goodsid 0. The result is handled in
                    // onActivityResult.
                    if(PubDbFunc.getFuncRightByUser(pAppDataAccess.fdtUserPriFunc, "NEWIN", 1014)){
                        Intent intent = new Intent(mContext, GoodsItemActivity.class);
                        intent.putExtra("goodsid",0l);
                        startActivityForResult(intent, 60);
                    }else {
                        ShowDialog.showMsgDlg(mContext, "您没有新增权限，请与系统管理员联系！");
                    }
                break;
            case R.id.itemQry:
                // Opens the advanced goods query screen; its result comes back to
                // onActivityResult.
                Intent intent = new Intent(mContext, ListGoodsQryActivityMore.class);
                startActivityForResult(intent, 30);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by resultCode, not requestCode: 80 applies an advanced query and
        // 60 filters to a returned id list. Other codes are ignored.
        switch (resultCode) {
            case 80:
                edtSearch.setEtText("");
                lvListView.setFooterText("加载更多");
                wiChildType = 1;
                wsKeyType = "";
                wiPageNum = 1;
                wiLastOrder = 0l;
                // Applies the type id and where text returned by the query screen. The search box
                // is cleared first, so the keyword does not narrow the new query.
                wiGoodsTypeId = data.getLongExtra("typeid", -1);
                wsWhere = data.getStringExtra("where");

                getData();
                break;
            case 60:
                // The returned ids become an OR filter. For example ["5", "9"] gives "and ( Id=5
                // or  Id=9 )"; a null or empty list clears the filter.
                ArrayList<String> arrayId = data.getStringArrayListExtra("idlist");

                if (arrayId == null || arrayId.size() == 0){
                    wsWhere = "";
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("and (");
                    for (int i=0; i<arrayId.size(); i++){
                        sb.append(" Id=" + arrayId.get(i));
                        if (i != arrayId.size() - 1){
                            sb.append(" or ");
                        }
                    }
                    sb.append(" )");
                    wsWhere = sb.toString();
                }

                lvListView.setFooterText("加载更多");
                wiChildType = 1;
                wsKeyType = "";
                wiPageNum = 1;
                wiLastOrder = 0l;
                getData();
                break;
        }
    }

}
