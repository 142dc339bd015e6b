/*
 * Lists per-supplier or per-client goods prices fetched from the Data Abstract server into one
 * DataTable, and lets the user search, filter, edit, delete and add them. onCreate reads the type
 * from the intent, builds the base CTYPE filter, then fetches. qry and the advanced-query result
 * each replace the combined filter dwAll and refetch through getData, whose callback rebuilds the
 * view and adapter on the UI thread. Tapping a row opens ClientPriceDlg on that row, and its
 * confirmation pushes the table's pending changes with putUpData and redraws the list. The type
 * value 1 or 2 drives titles, labels, parameter names and which price columns are shown.
 */
package com.bravafen.yatapp.ui.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.mitanex.dataabstract.UpdateRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataRowState;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.dataDialog.ClientPriceDlg;
import com.bravafen.yatapp.dataDialog.DlgSure;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.CustomSearchView;
import com.bravafen.yatapp.widgets.XListView;

import java.text.DecimalFormat;

/**
 * 列表显示客户商品价格信息
 */
public class CLientPriceActivity extends BaseActivity {

    /**
     * One table is reused by every fetch and by applyChangesAsync, so edits made through the
     * dialog are sent from here.
     */
    private DataTable dtClientPrice;
    /**
     * View over dtClientPrice, replaced after each successful fetch and read by the adapter.
     */
    private DataTableView dtvClientPrice;
    private TableListAdapter mAdapter;
    private CustomSearchView svQryValue;
    private XListView lvClientPrice;
    /**
     * wiCtype is 1 for suppliers and 2 for clients, as the title switch shows. wiBillType is
     * wiCtype + 4, so 5 or 6, and picks a price column suffix.
     */
    private int wiCtype, wiBillType;

    private String strTypeName;
    /**
     * dwType always holds the CTYPE filter. dwAll is the condition actually sent on fetch and
     * always starts from dwType, ANDed with any search.
     */
    private WhereExpression dwType, dwAll;

    /**
     * Read from a server parameter in initValue. When true, the list shows only the combined
     * recent price columns and leaves layout2 alone.
     */
    private boolean wbRecentPrice;//和销售开单联动的最近价格


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_price);
        // Order matters: initValue sets wiCtype and the table before the title and filter use
        // them, and setDw must run before initData because getData sends dwAll.
        initValue();
        initToolBar();
        initView();
        setDw();
        initData();
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);
        switch (wiCtype) {
            case 1:
                txtTitle.setText("供应商价格信息");
                break;
            case 2:
                txtTitle.setText("客户价格信息");
                break;
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);//设置返回键
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //设置右上角的填充菜单
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.tb_menu2));
    }

    private void initView() {
        lvClientPrice =  findViewById(R.id.lv_ListView);
        lvClientPrice.setPullRefreshEnable(false);
        lvClientPrice.setPullLoadEnable(false);
        svQryValue =  findViewById(R.id.edt_Value);
    }

    private void initData() {
        // Without network no fetch is made, so no adapter is set and the list stays empty.
        if(NetUtil.checkNetWork(mContext)) {
            getData();
        }
    }

    /**
     * Click handler for the search control. It wraps the typed text in %, so "abc" becomes "%abc%"
     * and matches any listed name, code or pinyin field containing it.
     */
    public void qry(View v) {
        String sql = "%" + svQryValue.getEtText() + "%";
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("C.CLIENTNAME"), new ConstantExpression(sql, DataType.String), BinaryOperator.Like);
        WhereExpression dw11 = new BinaryExpression(new FieldExpression("C.CLIENTCODE"), new ConstantExpression(sql, DataType.String), BinaryOperator.Like);

        WhereExpression dw2 = new BinaryExpression(new FieldExpression("C.CLIENTPYM"), new ConstantExpression(sql, DataType.String), BinaryOperator.Like);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("G.GOODSNAME"), new ConstantExpression(sql, DataType.String), BinaryOperator.Like);
        WhereExpression dw4 = new BinaryExpression(new FieldExpression("G.GOODSCODE"), new ConstantExpression(sql, DataType.String), BinaryOperator.Like);
        WhereExpression dw5 = new BinaryExpression(new FieldExpression("G.GOODSPYM"), new ConstantExpression(sql, DataType.String), BinaryOperator.Like);

        // Chains the six LIKE tests with OR, so a row matches if any client or goods field
        // contains the text.
        WhereExpression dw = new BinaryExpression(dw1, dw2, BinaryOperator.Or);
        WhereExpression dw6 = new BinaryExpression(dw, dw3, BinaryOperator.Or);
        WhereExpression dw7 = new BinaryExpression(dw6, dw4, BinaryOperator.Or);
        WhereExpression dw8 = new BinaryExpression(dw7, dw5, BinaryOperator.Or);
        WhereExpression dw9 = new BinaryExpression(dw8, dw11, BinaryOperator.Or);
        // Replaces dwAll entirely, so any advanced-query filter in effect is dropped and only the
        // type restriction is kept.
        dwAll = new BinaryExpression(dwType, dw9, BinaryOperator.And);
        getData();
    }

    private void getData() {
        // Shows the waiting dialog; both callback branches dismiss it.
        mWaitDialog.waitDlg2(getString(R.string.loading));
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtClientPrice, dwAll, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // Views and toasts are touched only inside runOnUiThread runnables posted from
                // this callback.
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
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
                            mWaitDialog.dlgDimss();
                            // A fresh view and adapter are built on every successful fetch rather
                            // than reusing the old ones.
                            dtvClientPrice = new DataTableView(dtClientPrice);
                            setAdapter();
                        }
                    });
                }
            }
        }).execute();
    }

    private void setDw() {
        // Keeps only rows whose client CTYPE equals wiCtype, so the supplier and client screens
        // never show each other's records.
        dwType = new BinaryExpression(new FieldExpression("C.CTYPE"), new ConstantExpression(wiCtype, DataType.Integer), BinaryOperator.Equal);
        dwAll = dwType;
    }

    private void setAdapter() {
        mAdapter = new TableListAdapter(mContext, dtvClientPrice) {
            @SuppressLint("SetTextI18n")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Recycled item views are reused, and child views are looked up through
                    // ViewHolder.get.
                    convertView = fInflater.inflate(R.layout.listitem_setprice, null);
                }
                TextView tvCName = ViewHolder.get(convertView, R.id.tv_ClientName);//客户
                TextView tvGName = ViewHolder.get(convertView, R.id.tv_goodsName);//商品
                TextView tvSpec = ViewHolder.get(convertView, R.id.tv_spec);//商品规格
                TextView tvUnit = ViewHolder.get(convertView, R.id.tv_unit);//单位
                TextView tvPrice = ViewHolder.get(convertView, R.id.tv_price);//单价
                TextView tvAgio = ViewHolder.get(convertView, R.id.tv_agio);//折扣
                TextView tvPrice2 = ViewHolder.get(convertView, R.id.tv_price2);//单价
                TextView tvAgio2 = ViewHolder.get(convertView, R.id.tv_agio2);//折扣
                TextView tvPriceName = ViewHolder.get(convertView, R.id.tv_pricename);//单价名称
                TextView tvAgioName = ViewHolder.get(convertView, R.id.tv_agioname);//折扣名称
                LinearLayout layout = ViewHolder.get(convertView, R.id.layout2);//layout2显示销售协同的价格
                final DataRow row = fTableView.getRow(position);

                // Each field falls back to "" when absent, so a blank value shows as an empty
                // label.
                tvCName.setText("客户：" + getRowValueAsString(row, "CLIENTNAME", "") + "(" + getRowValueAsString(row, "CLIENTCODE", "") + ")");
                tvGName.setText("商品：" + getRowValueAsString(row, "GOODSNAME", "") + "(" + getRowValueAsString(row, "GOODSCODE", "") + ")");
                tvSpec.setText("商品规格：" + getRowValueAsString(row, "GOODSSPEC", ""));
                tvUnit.setText("单位：" + getRowValueAsString(row, "UNIT", ""));

                // strTypeName is 采购 or 销售, giving labels such as 销售价：.
                tvPriceName.setText(strTypeName + "价：");
                tvAgioName.setText(strTypeName + "折扣：");

                // Without the combined recent price, two price pairs are shown: the type column
                // (UNITPRICE1 or UNITPRICE2) in layout2 and the bill-type column (UNITPRICE5 or
                // UNITPRICE6) in the main row.
                if (!wbRecentPrice) {
                    layout.setVisibility(View.VISIBLE);
                    tvPrice2.setText(format(getRowValueAsString(row, "UNITPRICE" + wiCtype, "")));
                    tvAgio2.setText(formatAgio(getRowValueAsString(row, "AGIO" + wiCtype, "")));
                    tvPrice.setText(format(getRowValueAsString(row, "UNITPRICE" + wiBillType, "")));
                    tvAgio.setText(formatAgio(getRowValueAsString(row, "AGIO" + wiBillType, "")));
                } else {
                    // String concatenation appends wiBillType twice as text. For clients
                    // (wiBillType 6) the columns read are UNITPRICE66 and AGIO66; for suppliers
                    // they are UNITPRICE55 and AGIO55.
                    tvPrice.setText(format(getRowValueAsString(row, "UNITPRICE" + wiBillType + wiBillType, "")));
                    tvAgio.setText(formatAgio(getRowValueAsString(row, "AGIO" + wiBillType + wiBillType, "")));
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row object is handed to the dialog, which may change or delete it
                        // inside dtClientPrice. The callback runs only on confirmation.
                        new ClientPriceDlg(mContext, row, wiCtype, wbRecentPrice,
                                new DlgSure() {
                                    @Override
                                    public void selectSure() {
                                        // The row's state after the dialog only picks the message;
                                        // either way all pending changes of the table are applied.
                                        if (row.getRowState().equals(DataRowState.Deleted)) {
                                            putUpData("删除成功");
                                        } else {
                                            putUpData("修改成功");
                                        }
                                    }
                                });
                    }
                });
                return convertView;
            }
        };
        lvClientPrice.setAdapter(mAdapter);
    }

    /**
     * Formats a numeric string with the app's money pattern. Text that does not parse as a double
     * is returned unchanged instead of failing.
     */
    private String format(String v) {
        DecimalFormat decimalFormat=new DecimalFormat(PubVarDefine.psFormatMoney);
        try{
            return decimalFormat.format(Double.parseDouble(v));
        } catch (Exception e) {
            return v;
        }
    }
    /**
     * Same pattern and fallback as format, used for the discount columns.
     */
    private String formatAgio(String v) {
        DecimalFormat decimalFormat=new DecimalFormat(PubVarDefine.psFormatMoney);
        try{
            return decimalFormat.format(Double.parseDouble(v));
        } catch (Exception e) {
            return v;
        }
    }

    private void putUpData(final String text) {
        // Sends every pending insert, edit or delete in dtClientPrice, not only the tapped row.
        pAppDataAccess.GetDataAdapter_FD().applyChangesAsync(dtClientPrice, new UpdateRequestTask.Callback() {
            @Override
            public void completed(UpdateRequestTask updateRequestTask, Object o) {
                if (updateRequestTask.isFailed() || updateRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the unsent changes stay in the local table, and the
                            // message asks the user to reopen the page.
                            Toast.makeText(mContext, "修改数据失败，请重新打开本页面", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Refreshes the adapter's items and then notifies the list so that the
                            // edited or deleted row is redrawn.
                            mAdapter.refreshItem();
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).execute();
    }

    /** 初始化数据的传输和类别 */
    private void initValue() {
        // Defaults to 1 (supplier) when the caller passes no type.
        wiCtype = getIntent().getIntExtra("type", 1);
        wiBillType = wiCtype + 4;
        if (wiCtype == 1) {
            strTypeName = "采购";
            // The parameter read depends on the type: the purchase setting for suppliers and the
            // sales setting for clients.
            wbRecentPrice = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "采购订单与采购入库单采用统一的采购最近价", true);
        } else {
            strTypeName = "销售";
            wbRecentPrice = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "销售订单与销售出库单采用统一的客户最近价", true);
        }
        dtClientPrice = new DataTable("clientprice");
    }

    //添加菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item's title changes by type while its id stays itemAddClient.
        getMenuInflater().inflate(R.menu.menu_clientprice, menu);
        //动态设置顶栏菜单标题
        if (wiCtype == 1) {
            menu.findItem(R.id.itemAddClient).setTitle("按供应商添加价格信息");
        } else {
            menu.findItem(R.id.itemAddClient).setTitle("按客户添加价格信息");
        }
        return super.onCreateOptionsMenu(menu);
    }

    //设置顶栏菜单点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case R.id.itemQry://高级查询
                // Request code 100. The advanced query screen answers with result code 80, handled
                // in onActivityResult.
                Intent intent0 = new Intent(mContext, ClientPriceActivityMore.class);
                intent0.putExtra("type", wiCtype);
                startActivityForResult(intent0, 100);
                returnValue = true;
                break;
            case R.id.itemAddClient://按客户添加商品价格信息
                Intent intent1 = new Intent(mContext, ListAddCLientPriceActivity.class);
                // addtype is 1 to add by client and 2 to add by goods. addinfo carries wiCtype and
                // toghter carries the recent-price flag.
                intent1.putExtra("addtype", 1);
                intent1.putExtra("addinfo", wiCtype);
                intent1.putExtra("toghter", wbRecentPrice);
                startActivity(intent1);
                returnValue = true;
                break;
            case R.id.itemAddGoods://按商品添加价格信息
                Intent intent2 = new Intent(mContext, ListAddCLientPriceActivity.class);
                intent2.putExtra("addtype", 2);
                intent2.putExtra("addinfo", wiCtype);
                intent2.putExtra("toghter", wbRecentPrice);
                startActivity(intent2);
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode, not requestCode; 80 is what ClientPriceActivityMore sets when
        // at least one condition was chosen.
        switch (resultCode) {
            case 80://高级查询
                // The advanced condition is stored in pAppDataAccess by the query screen and ANDed
                // with dwType, which replaces any text search.
                dwAll = new BinaryExpression(dwType, pAppDataAccess.getDw(), BinaryOperator.And);
                getData();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
