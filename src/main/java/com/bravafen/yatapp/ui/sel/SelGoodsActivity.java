/*
 * Lets the user pick goods from a paged server query, shows each goods row laid out by a
 * form-configuration table, and gathers the chosen rows with their quantities in listRow, which
 * the confirm button hands to pAppDataAccess. Two async fills run side by side: openData_Form
 * loads the layout rows into dtForm and sets wbForm, and getData loads one page into dtSelGoodsTmp
 * and sets wbData. Both callbacks run on the UI thread, and getList runs only once both flags are
 * set; it merges the page into dtSelGoods and rebuilds or refreshes the adapter. Paging is keyed
 * by the DISPORDER of the last fetched row, which is sent back as abeginorder, and wiLastOrder set
 * to -1 stops further fetches. Barcode, query and new-goods screens report back through
 * onActivityResult, which resets the paging state and fetches again.
 */
package com.bravafen.yatapp.ui.sel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.bravafen.yatapp.dataDialog.ListDialog;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.ui.BarcodeActivity;
import com.bravafen.yatapp.ui.item.GoodsItemActivity;
import com.bravafen.yatapp.ui.list.ListGoodsQryActivityMore;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.CustomSearchView;
import com.bravafen.yatapp.widgets.RowListTextView;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.XListView;

import java.util.ArrayList;
import java.util.List;

public class SelGoodsActivity extends BaseActivity {
    /**
     * Load-more list; pull-to-refresh is turned off in initView, so getData is triggered only by
     * load-more, onCreate, queries and activity results.
     */
    private XListView lvSelGoods;

    private ImageView ivAdd;

    /**
     * View over dtSelGoods that the adapter reads; it is replaced with dtSelGoods on every first
     * page.
     */
    private DataTableView dtvSelGoods;
    /**
     * Rows of all pages loaded for the current query; page 1 replaces it with a copy, and later
     * pages append to it.
     */
    private DataTable dtSelGoods;
    /**
     * Target of each page fill; getList reads it for the last DISPORDER and for the rows to merge.
     */
    private DataTable dtSelGoodsTmp;
    /**
     * Layout rows matching initDw's filter; each row gives a field name (PROPFIELD), a caption and
     * display flags for the list cells.
     */
    private DataTable dtForm;
    private CustomAdapter adpSelGoods;

    private CustomSearchView svQryValue;

    /**
     * Page counter: 1 means the next getList replaces the data and builds a new adapter; getList
     * raises it after every merge.
     */
    private int wiPageNum;
    private int wiPageSize;
    /**
     * Starts at 0 for a new query, holds the last fetched DISPORDER, and is -1 once a short or
     * empty page shows there is nothing more to load.
     */
    private long wiLastOrder;
    /**
     * SQL fragment sent as awhere; the default keeps only goods whose isstop is 0 or null.
     */
    private String wsWhere;
    private int wiChildType;
    private int wiStockNum;
    private int wiVirtualNum;
    private long wiGoodsTypeId;
    /**
     * Both flags must be true before getList runs, whichever of the two fills finishes last.
     */
    private boolean wbData = false;
    private boolean wbForm = false;

    private boolean bSlect;
    private long wiStoId;
    private long wiClientId;
    private int wiBilltype;
    /**
     * Non-empty barcode text makes setTri send afindtype 1 instead of 0.
     */
    private String wsBarcodeText;
    private String strKeyType;
    private boolean wbSel;
    private String wsBarCodeStyle;
    private String wsBarCodeSeprate = "";
    /**
     * Set by a parsed barcode scan so the next fetch can add a single matching row to listRow
     * automatically; cleared after that fetch.
     */
    private boolean wbBarcodeAdd;
    /**
     * 1 means single-pick mode: the confirm bar is hidden and tapping a row returns it at once.
     */
    private int wiSelType;
    private long wiGoodsId;
    /**
     * Chosen rows with their NUM quantities; shared with ListDialog through initView's GetData
     * callback and read again in getView to restore the selection marks.
     */
    private List<DataRow> listRow;
    private TextView tvNum, tvSure;
    /**
     * Quantity added per barcode hit, from the defnum extra or the parsed barcode.
     */
    private double wdDefNum = 1;

    private LinearLayout laySelect;

    /**
     * Request rebuilt by setTri before each page fetch from the current paging and filter fields.
     */
    private TableRequestInfo tri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_goods);

        // initToolBar must come before initView because it sets ivAdd, and initValue must come
        // before initView because initView reads wiSelType.
        initToolBar();
        initValue();   //从Intent中读取传递过来的参数
        initView();

        // The layout fill and the data fill below run at the same time; getList waits for both.
        openData_Form();  //加载界面配置表

        // With no barcode passed in, the first page loads straight away; otherwise the barcode
        // goes into the search box and btnQryClick(null) keeps wsBarcodeText, so the query is sent
        // as a barcode lookup.
        if (TextUtils.isEmpty(wsBarcodeText)) {
            getData();
        } else {
            svQryValue.setEtText(wsBarcodeText);
            btnQryClick(null);
        }
    }


    /**
     * Loads the layout configuration through the BD adapter; on failure it stops the load-more
     * footer, closes the wait dialog and shows a connection toast, and on success it marks the
     * form as ready even when no rows came back.
     */
    private void openData_Form() {
        WhereExpression dw = initDw("TFMSELGOODS@G1", "2");

        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lvSelGoods.stopLoadMore();
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wbForm = true;
                            if (dtForm.getRows().getCount() == 0) {
                                Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                            }
                            // The data fill may already be done, so the first page is shown here
                            // in that case.
                            if (wbForm && wbData) {
                                getList();
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Builds the filter FORMNAME = AFormName AND FORMTYPE = AFormType AND ISDISPLAY2 = 1 as nested
     * binary expressions.
     */
    private WhereExpression initDw(String AFormName, String AFormType) {
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME"), new ConstantExpression(AFormName, DataType.String), BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE"), new ConstantExpression(AFormType, DataType.String), BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY2"), new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);
        WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        return new BinaryExpression(dw12, dw3, BinaryOperator.And);
    }

    /**
     * Merges the freshly fetched page into the shown data and moves the paging cursor. Example
     * with page size 100: a first page of 100 rows whose last DISPORDER is 250 sets wiLastOrder to
     * 250 and wiPageNum to 2; a next page of 40 rows is fewer than 100, so the footer shows the
     * end text and wiLastOrder becomes -1, and the next getData stops without fetching.
     */
    private void getList() {
        DataTableView dvDataTable = new DataTableView(dtSelGoodsTmp);
        if (dvDataTable.getCount() != 0) {
            Object obj = dvDataTable.getRow(dvDataTable.getCount() - 1).getField("DISPORDER");
            // A missing DISPORDER gives -1, which also ends paging.
            wiLastOrder = Integer.parseInt(obj == null ? "-1" : obj.toString());
        }

        // The first page takes a copy, so a new query drops the rows of the earlier one; later
        // pages copy each row's field array into a new row of dtSelGoods.
        if (wiPageNum == 1) {
            dtSelGoods = dtSelGoodsTmp.copy();
            dtvSelGoods = new DataTableView(dtSelGoods);
        } else {
            for (int i = 0; i < dvDataTable.getCount(); i++) {
                DataRow drRow = dvDataTable.getRow(i);
                Object[] obj = drRow.getFieldArray();
                dtSelGoods.addNewRow().setFieldArray(obj);
            }
        }

        lvSelGoods.stopLoadMore();
        mWaitDialog.dlgDimss();

        // Page 1 needs a new adapter because dtvSelGoods was just replaced; later pages only
        // refresh the existing one.
        if (wiPageNum == 1) {
            setAdapter();
        } else {
            adpSelGoods.refreshItem();
            adpSelGoods.notifyDataSetChanged();
        }

        if (dvDataTable.getCount() < wiPageSize) {
            lvSelGoods.setFooterText(getString(R.string.footerview_over));
            wiLastOrder = -1;
        }

        // An empty first page replaces the end footer with the empty-result text.
        if ((wiPageNum == 1) && (dvDataTable.getCount() == 0)) {
            lvSelGoods.setFooterText(getString(R.string.footerview_null));
            wiLastOrder = -1;
        }

        wiPageNum++;
    }

    /**
     * Reads the caller's extras and sets the starting query state; barcodetext may be null, which
     * TextUtils.isEmpty treats as empty, while a null keytype is turned into "".
     */
    public void initValue() {
        Intent intent = getIntent();

        wiStoId = intent.getLongExtra("stoid", 0);
        wiBilltype = intent.getIntExtra("billtype", 0);
        wiClientId = intent.getLongExtra("clientid", 0);
        wiSelType = intent.getIntExtra("selType", 0);
        wiGoodsId = intent.getLongExtra("goodsid", -1);
        wbSel = intent.getBooleanExtra("sel", false);
        wsBarcodeText = "";
        strKeyType = "";                                          //条码
        wsBarcodeText = intent.getStringExtra("barcodetext");
        strKeyType = intent.getStringExtra("keytype");                          //条码
        wdDefNum = 1;
        // defnum is parsed with Double.valueOf, so it must be a numeric string when present.
        if (!TextUtils.isEmpty(intent.getStringExtra("defnum"))) {
            wdDefNum = Double.valueOf(intent.getStringExtra("defnum"));
        }

        wiGoodsTypeId = -1;
        wiChildType = 1;
        if (strKeyType == null) strKeyType = "";                    //条码
        wiPageNum = 1;
        // 100 rows per page, sent as afirstcount and compared with the page size in getList.
        wiPageSize = 100;
        wiLastOrder = 0;
        // Same default filter that btnQryClick and result code 60 restore.
        wsWhere = " and ( g.isstop =0 or g.isstop is null ) ";
        wiStockNum = 1;
        wiVirtualNum = 0;

        dtSelGoodsTmp = new DataTable("get_goods_pageqry");
        dtForm = new DataTable("formprop_app");

        // Barcode format and separator come from the parameter table with defaults "1" and "-",
        // and are passed to getBarCodeFormat when a scan returns.
        wsBarCodeStyle = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "商品条码格式", "1");   //条码
        wsBarCodeSeprate = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "商品条码格式分隔符", "-");//条码
    }

    /**
     * Sets up the toolbar title and back icon and picks up ivAdd, which initView then wires.
     */
    public void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv.setText("选择商品");
        setSupportActionBar(toolbar);

        ivAdd = (ImageView) findViewById(R.id.toolbar_add);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_barcode, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both items start other screens for a result; onActivityResult switches on the result code,
     * not on the request code passed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemBarCode:
                Intent intent1 = new Intent(this, BarcodeActivity.class);
                startActivityForResult(intent1, PubVarDefine.requestCode_barcode);
                return super.onOptionsItemSelected(item);
            case R.id.itemQry:
                Intent intent = new Intent(this, ListGoodsQryActivityMore.class);
                startActivityForResult(intent, 30);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Wires the list, search box, add button, selected-count text and confirm button, then the
     * load-more listener.
     */
    public void initView() {
        lvSelGoods = (XListView) findViewById(R.id.listview);
        lvSelGoods.setPullRefreshEnable(false);
        lvSelGoods.setPullLoadEnable(true);

        svQryValue = (CustomSearchView) findViewById(R.id.edtValue);

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only users with the NEWIN right for function 1014 may open the new-goods screen,
                // which gets goodsid 0.
                if (PubDbFunc.getFuncRightByUser(pAppDataAccess.fdtUserPriFunc, "NEWIN", 1014)) {
                    Intent intent = new Intent(mContext, GoodsItemActivity.class);
                    intent.putExtra("goodsid", 0L);
                    startActivityForResult(intent, 60);
                } else {
                    ShowDialog.showMsgDlg(mContext, "您没有新增权限，请与系统管理员联系！");
                }
            }
        });

        tvNum = (TextView) findViewById(R.id.num);
        listRow = new ArrayList<>();

        // Callback from ListDialog: a null row only refreshes the list and count, while a non-null
        // row is first removed from listRow.
        GetData getData = new GetData() {
            @Override
            public void getDataRow(DataRow row) {
                if (row == null) {
                    adpSelGoods.refreshItem();
                    adpSelGoods.notifyDataSetChanged();
                    tvNum.setText("已选择" + listRow.size() + "个");
                } else {
                    listRow.remove(row);
                    adpSelGoods.refreshItem();
                    adpSelGoods.notifyDataSetChanged();
                    tvNum.setText("已选择" + listRow.size() + "个");
                }

            }
        };

        tvNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListDialog dialog = new ListDialog(mContext, listRow, getData);
                dialog.show();
            }
        });

        svQryValue.setEtHind("输入名称、编码、型号查找");

        tvSure = (TextView) findViewById(R.id.sure);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pAppDataAccess.setListRow(listRow);
                // Clearing focus makes a quantity field that is being edited lose focus, so its
                // focus listener writes the typed value into NUM before the list is handed over.
                lvSelGoods.clearFocus();
                setResult(30);
                finish();
            }
        });

        laySelect = (LinearLayout) findViewById(R.id.makesure);
        // In single-pick mode a row tap already returns the row, so the confirm bar is hidden.
        if (wiSelType == 1) {
            laySelect.setVisibility(View.GONE);
        }

        initListener();
    }

    /**
     * Builds the page request: all records, with schema, and every parameter sent as a string.
     * akeystr is the trimmed search text, afindtype is 1 only while barcode text is set, and
     * abeginorder with afirstcount drive paging, so a second page after the example in getList
     * sends abeginorder 250 and afirstcount 100.
     */
    public void setTri() {
        tri = new TableRequestInfo();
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
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiStockNum)));
        dataParam = arrParam.add();
        dataParam.setName("avirtualnum");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiVirtualNum)));
        dataParam = arrParam.add();
        dataParam.setName("acolorsize");
        dataParam.setValue(VariantType.variantWithString("0"));
        dataParam = arrParam.add();
        dataParam.setName("afindtype");
        if (TextUtils.isEmpty(wsBarcodeText)) {
            dataParam.setValue(VariantType.variantWithString("0"));
        } else {
            dataParam.setValue(VariantType.variantWithString("1"));
        }
        dataParam = arrParam.add();
        dataParam.setName("akeystr");
        dataParam.setValue(VariantType.variantWithString(svQryValue.getEtText().trim()));
        dataParam = arrParam.add();
        dataParam.setName("akeytype");
        dataParam.setValue(VariantType.variantWithString(strKeyType));
        dataParam = arrParam.add();
        dataParam.setName("awhere");
        dataParam.setValue(VariantType.variantWithString(wsWhere));
        dataParam = arrParam.add();
        dataParam.setName("abeginorder");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiLastOrder)));
        dataParam = arrParam.add();
        dataParam.setName("afirstcount");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiPageSize)));
        dataParam = arrParam.add();
        dataParam.setName("aclientid");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiClientId)));
        dataParam = arrParam.add();
        dataParam.setName("abilltype");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiBilltype)));

        dataParam = arrParam.add();
        dataParam.setName("aclitrackprice");
        dataParam.setValue(VariantType.variantWithString(String.valueOf("1")));

        tri.setParameters(arrParam);
    }

    /**
     * Fetches the next page, or only updates the footer when paging has ended. wiLastOrder can
     * only be -1 after getList has run, so dtvSelGoods is already set in that branch.
     */
    public void getData() {
        if (wiLastOrder == -1) {
            lvSelGoods.stopLoadMore();
            if (dtvSelGoods.getCount() == 0) {
                lvSelGoods.setFooterText(getString(R.string.footerview_null));
            } else {
                lvSelGoods.setFooterText(getString(R.string.footerview_over));
            }
        } else if (!NetUtil.checkNetWork(this)) {
            Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
        } else {
            // The request is built right before the fill, so it uses the current search text,
            // filter and cursor.
            setTri();
            mWaitDialog.waitDlg2("正在加载...");

            pAppDataAccess.GetDataAdapter_SD().fillAsync(dtSelGoodsTmp, tri, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask aTask, Object aState) {
                    if (aTask.isFailed() || aTask.isCancelled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lvSelGoods.stopLoadMore();
                                mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For bill type 18 the quantities of fetched rows are cleared, so
                                // their fields start blank; the quantity watcher likewise stores
                                // null for that bill type.
                                if (wiBilltype == 18) {
                                    for (int i = 0; i < dtSelGoodsTmp.getRows().getCount(); i++) {
                                        dtSelGoodsTmp.getRows().getRow(i).setField("NUM", null);
                                    }
                                }
                                wbData = true;
                                // After a parsed scan that matches exactly one goods row, the
                                // default quantity is added to that goods in listRow. Example:
                                // wdDefNum 2 and the goods already chosen with NUM 3 gives 5; if
                                // it was not chosen, the row gets NUM 2 and is appended, and the
                                // count text is updated.
                                if (wbBarcodeAdd && dtSelGoodsTmp.getRows().getCount() == 1) {
                                    DataRow dr = dtSelGoodsTmp.getRows().getRow(0);
                                    boolean have = false;
                                    try {
                                        for (int i = 0; i < listRow.size(); i++) {
                                            DataRow lrow = listRow.get(i);
                                            if (lrow.getField("GOODSID").equals(dr.getField("GOODSID"))) {
                                                lrow.setField("NUM", wdDefNum + (lrow.getField("NUM") == null ? 0 : (double) lrow.getField("NUM")));
                                                have = true;
                                                break;
                                            }
                                        }
                                        if (!have) {
                                            dr.setField("NUM", wdDefNum);
                                            listRow.add(dr);
                                            tvNum.setText("已选择" + listRow.size() + "个");
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                if (wbForm && wbData) {
                                    getList();
                                }
                                // Cleared after every fetch, so only the fetch started by a scan
                                // adds rows automatically.
                                wbBarcodeAdd = false;
                            }
                        });
                    }
                }
            }).execute();
        }
    }

    /**
     * Adapter whose rows are built from the layout configuration; each getView inflates a fresh
     * view and attaches new listeners to it.
     */
    public void setAdapter() {
        adpSelGoods = new CustomAdapter(mContext, dtvSelGoods, new DataTableView(dtForm)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = fInflater.inflate(R.layout.listitem_goodsum, parent, false);
                final DataRow drRow = fTableView.getRow(position);

                TextView tv1 = (TextView) view.findViewById(R.id.tv_Text);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linelayout);

                LinearLayout layout = new LinearLayout(fContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

                // The first layout row, skipping an IS_SELECT entry, fills the title text; every
                // other layout row becomes a cell in the horizontal lines below it.
                for (int i = 0; i < body.getCount(); i++) {

                    DataRow dr = body.getRow(i);

                    if (i == 0) {
                        if (dr.getField("PROPFIELD").toString().toUpperCase().equals("IS_SELECT")) {
                            i++;
                            dr = body.getRow(i);
                        }

                        String textTit = "";
                        String value = dr.getField("PROPFIELD").toString().toUpperCase();

                        // With field privileges on, fields the user may not see under
                        // TFMGOODSQUERY@G1 are shown as *****.
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", value, true)) {
                            textTit = "*****";
                        } else {
                            textTit = getRowValueorDate(drRow, value, "");
                        }

                        // ISDISPCAP2 = 1 shows the value alone; otherwise PROPNAME, or PROPNAMEDEF
                        // when that is empty, comes first, followed by a full-width colon.
                        if (getValue(dr, "ISDISPCAP2", 0).equals(1)) {
                            tv1.setText(textTit);
                        } else {
                            tv1.setText(getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" + textTit);
                        }//end if


                    } else {

                        if (dr.getField("PROPFIELD").toString().toUpperCase().equals("IS_SELECT")) {
                            continue;
                        }

                        // A new line starts unless ISNEXTROW2 is "1", the current line still has
                        // fewer than two cells and it is already attached, so a line holds at most
                        // two cells. Example: fields A (ISNEXTROW2 0), B (1) and C (1) give A and
                        // B on one line and C on the next; the very first cell always starts a
                        // line because the initial layout has no parent.
                        if (!(getRowValueAsString(dr, "ISNEXTROW2", "").equals("1")) || (layout.getChildCount() == 2) || layout.getParent() == null) {
                            layout = new LinearLayout(fContext);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.addView(layout);
                        }

                        TextView tv = new RowListTextView(fContext);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        // The first cell of a line may wrap to two lines, while a second cell
                        // stays on one line; both are ellipsized at the end.
                        if (layout.getChildCount() == 0) {
                            tv.setMaxLines(2);
                        } else {
                            tv.setSingleLine(true);
                        }
                        String value = dr.getField("PROPFIELD").toString().toUpperCase();
                        String text = "";

                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", value, true)) {
                            text = "*****";
                        } else if (value.equals("GOODSKIND")) {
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
                        } else {
                            text = getRowValueorDate(drRow, value, "");
                        }

                        if (!getValue(dr, "ISDISPCAP2", 0).equals(1)) {
                            text = getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" + text;
                        }
                        tv.setText(text);
                        tv.setLayoutParams(params);//注意，一定要设置Weight属性。
                        layout.addView(tv);
                    }
                }


                final ImageView iv = (ImageView) view.findViewById(R.id.select);
                final LinearLayout sumlay = (LinearLayout) view.findViewById(R.id.layout);
                final EditText sum = (EditText) view.findViewById(R.id.sum);
                // The view is rebuilt every time, so the selection mark, quantity field and NUM
                // are restored from the matching GOODSID in listRow.
                long Id = (long) drRow.getField("GOODSID");
                for (int i = 0; i < listRow.size(); i++) {
                    DataRow row = listRow.get(i);
                    if (row.getField("GOODSID").equals(drRow.getField("GOODSID"))) {
                        iv.setSelected(true);
                        drRow.setField("NUM", row.getField("NUM"));
                        sumlay.setVisibility(View.VISIBLE);
                        sum.setText(getRowValueAsString(drRow, "NUM", ""));
                    }
                }

                // In single-pick mode a tap stores the row in pAppDataAccess and returns result
                // 30; otherwise rows are toggled in and out of listRow.
                if (wiSelType == 1) {
                    if (Id == wiGoodsId) iv.setSelected(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pAppDataAccess.setTypeRow(drRow);
                            setResult(30);
                            finish();
                        }
                    });
                } else if (bSlect) {
                    if ((int) Id == wiGoodsId) iv.setSelected(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (wbSel) {
                                // When wbSel is set, goods whose ISSTOP is 1 cannot be chosen.
                                if (getValue(drRow, "ISSTOP", 0).equals((short) 1)) {
                                    ShowDialog.showMsgDlg(mContext, "当前选择的商品已停用，不能选择！");
                                    return;
                                }
                            }
                            // Selecting appends the row and fills the quantity field with NUM, or
                            // with "1" except for bill type 18; setting that text fires the
                            // watcher below, which writes the value back into NUM.
                            iv.setSelected(!iv.isSelected());
                            if (iv.isSelected()) {
                                sumlay.setVisibility(View.VISIBLE);
                                listRow.add(drRow);
                                if (wiBilltype == 18) {
                                    sum.setText("" + getRowValueAsString(drRow, "NUM", ""));
                                } else {
                                    sum.setText("" + getRowValueAsString(drRow, "NUM", "1"));
                                }
                            } else {
                                sumlay.setVisibility(View.GONE);
                                // Deselecting removes every entry with the same GOODSID, going
                                // backwards so that removals do not shift entries not yet checked.
                                for (int i = listRow.size() - 1; i >= 0; i--) {
                                    DataRow row = listRow.get(i);
                                    if (row.getField("GOODSID").equals(drRow.getField("GOODSID"))) {
                                        listRow.remove(i);
                                    }
                                }
                            }

                            tvNum.setText("已选择" + listRow.size() + "个");
                        }

                    });


                    sum.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Empty text or a lone "." stores null for bill type 18 and 0.0
                            // otherwise; any other text is parsed, so "2.5" stores 2.5.
                            if (sum.getText().toString().equals(".") || sum.getText().toString().equals("")) {
                                if (wiBilltype == 18) {
                                    drRow.setField("NUM", null);
                                } else {
                                    drRow.setField("NUM", 0.0);
                                }
                            } else {
                                drRow.setField("NUM", Double.valueOf(sum.getText().toString()));
                            }
                        }
                    });
                    // Focusing the quantity field of an unchosen row adds it to listRow without
                    // changing its mark or the count; losing focus, or focusing an already chosen
                    // row, parses the text into NUM again, with empty or "." giving 0.0.
                    sum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus && !listRow.contains(drRow)) {
                                if (!listRow.contains(drRow)) {
                                    listRow.add(drRow);
                                }
                            } else {
                                if (sum.getText().toString().equals("") || sum.getText().toString().equals(".")) {
                                    drRow.setField("NUM", 0.0);
                                } else {
                                    drRow.setField("NUM", Double.valueOf(sum.getText().toString()));
                                }
                            }
                        }
                    });
                }

                if (wbBarcodeAdd) {
                }

                return view;
            }
        };
        lvSelGoods.setAdapter(adpSelGoods);
    }

    /**
     * Load-more continues from wiLastOrder through getData.
     */
    private void initListener() {
        lvSelGoods.setXListViewListener(new XListView.IXListViewListener() {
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
     * Restarts the query from page 1 with the default filter and cursor 0, so getData fetches
     * instead of stopping. A call from code passes null and keeps the barcode text and key type; a
     * button click passes its view and clears them.
     */
    public void btnQryClick(View v) {
        lvSelGoods.setFooterText("加载更多");

        wiGoodsTypeId = -1;
        wiChildType = 1;
        if (v != null) {
            strKeyType = "";
            wsBarcodeText = "";
        }   //条码
        wiPageNum = 1;
        wsWhere = " and ( g.isstop =0 or g.isstop is null )";
        wiLastOrder = 0;
        getData();
    }

    /**
     * Handles returning screens by result code and refetches from page 1 each time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        StringBuilder sb;

        switch (resultCode) {
            // Result 60 limits the list to the returned ids. Example: ids 5 and 9 give "and ( Id=5
            // or  Id=9 )"; a null or empty list restores the default filter.
            case 60:
                ArrayList<String> arrayId = data.getStringArrayListExtra("idlist");
                if (arrayId != null && arrayId.size() != 0) {
                    sb = new StringBuilder("and (");
                    for (int i = 0; i < arrayId.size(); i++) {
                        sb.append(" Id=" + arrayId.get(i));
                        if (i != (arrayId.size() - 1)) {
                            sb.append(" or ");
                        }
                    }
                    wsWhere = sb.toString() + " )";
                } else {
                    wsWhere = " and ( g.isstop =0 or g.isstop is null )";
                }
                lvSelGoods.setFooterText("加载更多");
                wiChildType = 1;
                strKeyType = "";
                wsBarcodeText = "";
                wdDefNum = 1;
                wiPageNum = 1;
                wiLastOrder = 0;
                getData();
                break;
            // Result 80 clears the search text and takes the goods type and filter fragment from
            // the returned intent.
            case 80:
                svQryValue.setEtText("");
                lvSelGoods.setFooterText("加载更多");
                wiChildType = 1;
                strKeyType = "";
                wsBarcodeText = "";
                wdDefNum = 1;
                wiPageNum = 1;
                wiLastOrder = 0;
                wiGoodsTypeId = data.getLongExtra("typeid", -1);
                wsWhere = data.getStringExtra("where");
                getData();
                break;
            // Result 120 carries a scanned barcode; getBarCodeFormat splits it, with element 0 as
            // the key type, element 1 as the search text and element 4 as the default quantity. If
            // parsing throws, the raw text is searched instead; btnQryClick(null) then keeps the
            // barcode so the fetch is sent as a barcode lookup.
            case 120:
                wsBarcodeText = data.getStringExtra("barcode").trim();

                if (!wsBarcodeText.equals("")) {
                    try {
                        String[] arrBarCode = PubDbFunc.getBarCodeFormat(wsBarcodeText, wsBarCodeStyle, wsBarCodeSeprate);
                        strKeyType = arrBarCode[0];
                        svQryValue.setEtText(arrBarCode[1]);
                        wbBarcodeAdd = true;
                        wdDefNum = Double.valueOf(arrBarCode[4]);
                    } catch (Exception e) {
                        Toast.makeText(mContext, "条码解析异常", Toast.LENGTH_SHORT).show();
                        svQryValue.setEtText(wsBarcodeText);
                    }
                }
                btnQryClick(null);
                break;
        }
    }
}
