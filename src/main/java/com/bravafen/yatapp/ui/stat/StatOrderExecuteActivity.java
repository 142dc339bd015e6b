/*
 * Shows a purchase or sales order-execution list, depending on the intent's "type", as cards whose
 * fields come from a server-side layout configuration. Two asynchronous fills run at once: one
 * loads the layout rows into dtForm and one loads the order rows into dtData. Each success
 * callback sets its own flag on the UI thread, and whichever finishes second builds the adapter.
 * The adapter lays out one TextView per configured field and hides money fields when the user
 * lacks the matching right.
 */
package com.bravafen.yatapp.ui.stat;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.base.BaseFormActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.Utils;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.XListView;

import java.util.Arrays;

public class StatOrderExecuteActivity extends BaseFormActivity {
    /**
     * Bill type from the intent, defaulting to 1; 1 selects the purchase title and wbStock
     * masking, 2 selects wbPrice masking, and any other value gets the sales title with no
     * masking.
     */
    private int wiBilltype;
    /**
     * Passed unchanged as the aSqlWhere request parameter; null if the intent has no "where"
     * extra.
     */
    private String wsWhere;
    private String tvTitle;
    private DataTable dtForm;
    private DataTable dtData;
    private XListView wListView;
    private TableListAdapter wAdapter;
    /**
     * User rights read once at start: right 75 gates money fields for type 2, right 51 for type 1.
     */
    private boolean wbPrice;
    private boolean wbStock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // initValue must come first because initToolbar reads tvTitle, and initView must precede
        // initData because initAdapter uses wListView.
        initValue();
        initToolbar();
        initView();
        initData();
    }

    private void initData() {
        // When offline no fill starts, so neither flag is set and the list never gets an adapter.
        if (NetUtil.checkNetWork(mContext)) {
            mWaitDialog.waitDlg2(getString(R.string.loading));
            // Both requests run concurrently; their completion order is not fixed, which is why
            // each callback checks the other's flag.
            getDataForm();
            getData();
        } else {
            Utils.showShortToast(mContext, "网络连接异常，请检查后重试！");
        }
    }

    private void getDataForm() {
        // The form key embeds the bill type, e.g. type 2 gives "TFMSTATORDEREXECUTE_2@G1".
        WhereExpression dw = getFormDw("TFMSTATORDEREXECUTE_" + wiBilltype + "@G1", "2", "");
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm,
                dw, new FillRequestTask.Callback() {
                    @Override
                    public void completed(FillRequestTask fillRequestTask, Object o) {
                        if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                            // Flags and views are touched only inside UI-thread runnables, so the
                            // two callbacks run one after another and only the later one sees both
                            // flags set.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mbForm = true;
                                    // An empty configuration still lets the adapter be built; rows
                                    // then show only their status text.
                                    if (dtForm.getRows().getCount() == 0)
                                        Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                                    // The wait dialog is closed only by getData's callbacks, not
                                    // here.
                                    if (mbData) initAdapter();
                                }
                            });
                        } else
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                                }
                            });
                    }
                }).execute();
    }

    private void initAdapter() {
        // getView takes field definitions from mDtvBody and the row values from fTableView.
        wAdapter = new CustAdapter(mContext, new DataTableView(dtData), new DataTableView(dtForm)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Field views are built only when a new item view is inflated; recycled views keep
                // theirs. mList is shared by the adapter and is cleared and refilled with the same
                // IDs on each inflation, since IDs depend only on field names.
                if (convertView == null) {
                    convertView = fInflater.inflate(R.layout.listitem_bill, parent, false);
                    mList.clear();
                    LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linelayout);
                    LinearLayout layout = new LinearLayout(fContext);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    for (int i = 0; i < mDtvBody.getCount(); i++) {
                        DataRow drBody = mDtvBody.getRow(i);
                        String wsname = drBody.getField("PROPFIELD").toString().toUpperCase();
                        Log.d("fieldname", getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) + "：" + wsname);
                        // ID is never displayed, and EXESTATE is shown through tv_State instead of
                        // a field view.
                        if (!Arrays.asList(new String[]{"ID", "EXESTATE"}).contains(wsname)) {
                            // A field starts a new row unless ISNEXTROW2 is "1"; even then it does
                            // when the row already holds two fields or the current layout was
                            // never attached. Example: A(0), B(1), C(1) gives A and B on one row,
                            // then C on a new row.
                            if ( !getRowValueAsString(drBody, "ISNEXTROW2", "").equals("1") || layout.getChildCount() == 2 || layout.getParent() == null) {
                                layout = new LinearLayout(fContext);
                                layout.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout.addView(layout);
                            }
                            TextView textView = new TextView(fContext);
                            // The view ID is derived from the field name and stored in mList so
                            // the fill loop can find it; tags keep the field name and caption
                            // prefix.
                            textView.setId(getTvID(wsname));
                            textView.setTag(R.id.name, wsname);
                            String val = "";
                            // Unless ISDISPCAP2 is 1, the value is prefixed with PROPNAME, or
                            // PROPNAMEDEF when PROPNAME is empty, followed by a full-width colon.
                            if (!getValue(drBody, "ISDISPCAP2", 0).equals(1))
                                val = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) + "：";
                            textView.setTag(R.id.propName, val);
                            mList.add(textView.getId());
                            // All fields share weight 1 with zero width, so fields on one row
                            // split the width equally.
                            textView.setLayoutParams(params);
                            layout.addView(textView);
                            ViewHolder.get(convertView, textView.getId());
                        }
                    }
                }
                //填充数据
                DataRow dr = fTableView.getRow(position);
                //填充状态
                int exestate = (Integer) getValue(dr, "EXESTATE", 0);
                // EXESTATE 0 to 3 map to not done, partly done, done and stopped; other values set
                // no status text.
                switch (exestate) {
                    case 0:
                        ((TextView) ViewHolder.get(convertView, R.id.tv_State)).setText("未完成");
                        break;
                    case 1:
                        ((TextView) ViewHolder.get(convertView, R.id.tv_State)).setText("部分完成");
                        break;
                    case 2:
                        ((TextView) ViewHolder.get(convertView, R.id.tv_State)).setText("已完成");
                        break;
                    case 3:
                        ((TextView) ViewHolder.get(convertView, R.id.tv_State)).setText("已中止");
                }
                for (int i = 0; i < mList.size(); i++) {
                    TextView tvValue = (TextView) ViewHolder.get(convertView, mList.get(i));
                    // The first configured field is emphasised in black at 16sp as the card's
                    // heading.
                    if (i == 0) {
                        tvValue.setTextColor(Color.BLACK);
                        tvValue.setTextSize(16);
                    }
                    String fieldname = tvValue.getTag(R.id.name).toString();
                    // Money fields show the caption plus "****" when type 1 lacks wbStock or type
                    // 2 lacks wbPrice.
                    if (wiBilltype == 1 && !wbStock && Arrays.asList(new String[]{"DERATEMONEY", "OUGHTMONEY", "SUMMONEY", "EXECMONEY", "NOEXECMONEY", "STOPMONEY"}).contains(fieldname))
                        tvValue.setText(tvValue.getTag(R.id.propName).toString() + "****");
                    else if ( wiBilltype == 2 && !wbPrice && Arrays.asList(new String[]{"DERATEMONEY", "OUGHTMONEY", "SUMMONEY", "EXECMONEY", "NOEXECMONEY", "STOPMONEY"}).contains(fieldname))
                        tvValue.setText(tvValue.getTag(R.id.propName).toString() + "****");
                    else {
                        DataColumn dtColumn = dataColumns.getColumn(fieldname);
                        // With a known column the value is formatted by its data type; otherwise
                        // the raw value is shown, with "" as the default.
                        if (dtColumn != null)
                            tvValue.setText(
                                    tvValue.getTag(R.id.propName).toString() + getFormatValue(dr, fieldname, dtColumn.getDataType(), ""));
                        else {
                            tvValue.setText(tvValue.getTag(R.id.propName).toString() + getValue(dr, fieldname, ""));
                        }
                    }
                }
                return convertView;
            }
        };
        wListView.setAdapter(wAdapter);
        // The footer text appears only when the loaded data has no rows.
        if (wAdapter.getCount() == 0)
            wListView.setFooterText(getString(R.string.qry_nodata));
    }

    private void getData() {
        TableRequestInfo tri = new TableRequestInfo();
        setTri(tri);
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtData, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed on both success and failure of the data
                            // fill.
                            mWaitDialog.dlgDimss();
                            mbData = true;
                            if (mbForm)
                                initAdapter();

                        }
                    });
                } else
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        }).execute();
    }

    private void setTri(TableRequestInfo tri) {
        // Requests all records with schema included.
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("aSqlWhere");
        // The caller's filter is sent as aSqlWhere, with aWhereRow left empty.
        dataParam.setValue(VariantType.variantWithString(wsWhere));
        dataParam = arrParam.add();
        dataParam.setName("aWhereRow");
        dataParam.setValue(VariantType.variantWithString(""));
        tri.setParameters(arrParam);
    }

    private void initView() {
        wListView = (XListView) findViewById(R.id.lv_ListView);
        // Both pull actions are off, so data loads once per activity creation.
        wListView.setPullRefreshEnable(false);
        wListView.setPullLoadEnable(false);
    }

    private void initValue() {
        wiBilltype = getIntent().getIntExtra("type", 1);
        wsWhere = getIntent().getStringExtra("where");
        if (wiBilltype == 1)
            tvTitle = "采购";
        else
            tvTitle = "销售";
        // Both tables are created before initData fills them asynchronously.
        dtForm = new DataTable("formprop");
        dtData = new DataTable("STAT_ORDER_EXECUTE");
        wbPrice = PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther, 75);
        wbStock = PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther, 51);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The title becomes the bill kind followed by "order execution".
        txtTitle.setText(tvTitle + "订单执行情况");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_qry_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The query item just closes this screen; every item is still passed to the
            // superclass.
            case R.id.itemQry:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
