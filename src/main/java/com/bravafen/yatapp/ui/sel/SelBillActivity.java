/*
 * Shows a list of bills the user can pick one from and returns the choice to the calling screen.
 * Two async requests run side by side: one loads the form layout properties and one loads the
 * bills. Each success callback sets its own flag and then checks the other's flag, so whichever
 * finishes second builds the list. The bill query's where clause is built from three fragments: a
 * date range, bill type/state filters and the user's data-permission filter. The menu opens a
 * more-detailed query screen, and its result can replace the date fragment and reload.
 */
package com.bravafen.yatapp.ui.sel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.base.BaseQryActivity;
import com.bravafen.yatapp.bean.QryItem;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.ui.list.ListBillQryActivityMore;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.RowListTextView;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The bill type from the launching intent decides the title, the server table, the form layout
 * name, the state filters and the permission id.
 */
public class SelBillActivity extends BaseQryActivity {
    /**
     * The server table is chosen in initValue: "query_order_app" for bill types 1 to 4,
     * "query_bill_app" for all others.
     */
    private DataTable dtSelBill;
    private DataTable dtFormProp;
    private XListView lvSelBill;
    private CustomAdapter adpSelBill;
    /**
     * Set to true in initValue. When true, the state filter depends on wbState1, and row taps
     * check the bill's approval state.
     */
    private boolean wbCheckState;
    /**
     * Read from the intent and returned unchanged with the picked bill.
     */
    private int wiBillType, wiNewBillType;
    /**
     * These are joined in the order date + bill type + permission into the single aSqlWhere
     * parameter in setTri.
     */
    private String strWherePriData, strWhereBillType, strWhereDate;
    /**
     * Parameter that allows unapproved orders to be picked; it defaults to true when the parameter
     * is absent.
     */
    private boolean wbState1;
    /**
     * Criteria returned by the more-query screen and passed back to it the next time so it can
     * refill its fields.
     */
    private List<QryItem> listQryMore;

    private String strEndDate, strBeginDate;
    private String strFormName;


    /**
     * Rebuilt before every bill load so it picks up the current where fragments.
     */
    private TableRequestInfo tri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_bill);

        // initValue has to run first, because the toolbar title and the form/table choices all
        // depend on wiBillType.
        initValue();
        initToolBar();
        initView();
        // Both requests start here without waiting for each other; the mbForm/mbData flags join
        // them later.
        getData_FormProp();      //获取界面属性
        getData();

    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Only bill types 2, 6 and 8 have titles under IMS, and 1, 2 and 5 to 8 otherwise; any
        // other type leaves the layout's default title.
        if (PubVarDefine.psAppName.equals("IMS")) {
            switch (wiBillType) {
                case 2:
                    txtTitle.setText("请选择订单");
                    break;
                case 6:
                    txtTitle.setText("请选择送货单");
                    break;
                case 8:
                    txtTitle.setText("请选择退货单");
                    break;
                default:
                    break;
            }
        } else {
            switch (wiBillType) {
                case 1://采购订单
                    txtTitle.setText("请选择采购订单");
                    break;
                case 2://销售订单
                    txtTitle.setText("请选择销售订单");
                    break;
                case 5://采购入库单
                    txtTitle.setText("请选择采购入库单");
                    break;
                case 6://销售出库单
                    txtTitle.setText("请选择销售出库单");
                    break;
                case 7://采购退货单
                    txtTitle.setText("请选择采购退货单");
                    break;
                case 8://销售退货单
                    txtTitle.setText("请选择销售退货单");
                    break;
                default:
                    break;
            }
        }

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.tb_menu_add));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    private void initValue() {
        Intent intent = getIntent();
        // Missing extras default to 0, which matches none of the type cases, so the default table
        // and no form name are used.
        wiBillType = intent.getIntExtra("billtype", 0);
        wiNewBillType = intent.getIntExtra("billtype2", 0);

        wbCheckState = true;


        List list = Arrays.asList(1, 2, 3, 4);
        if (list.contains(wiBillType)) {
            dtSelBill = new DataTable("query_order_app");
        } else
            dtSelBill = new DataTable("query_bill_app");

        // Only types 1, 2, 5, 6 and 8 get a form name; for any other type strFormName stays null
        // when it is passed to getFormDw.
        if ((wiBillType == 6) || (wiBillType == 8)) {
            if (PubVarDefine.psAppName.equals("IMS")) {
                strFormName = "TFMSALEQUERY_6@G1";
            } else {
                strFormName = "TFMBILLQUERY_6@G1";
            }
        } else {
            if (wiBillType == 5) strFormName = "TFMBILLQUERY_5@G1";
            else if (wiBillType == 2) strFormName = "TFMORDERQUERY_2@G1";
            else if (wiBillType == 1) strFormName = "TFMORDERQUERY_1@G1";
        }


        wbState1 = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "引单可选择未审核的订单", true);

        // Example: for type 2 with wbState1 true this becomes " and b.billtype=2 and (b.state=1 or
        // b.state=2) and (b.exestate=0 or b.exestate=1)". For type 3 the exestate part is left
        // off. For type 6 it is " and b.billtype=6 and b.state=2 ".
        strWhereBillType = " and b.billtype=" + String.valueOf(wiBillType);
        if (Arrays.asList(1, 2, 3, 4).contains(wiBillType)) {
            if (wbCheckState) {//是否引用没审核的单据控制
                if (Arrays.asList(1, 2).contains(wiBillType)) {
                    if (wbState1) {
                        strWhereBillType += " and (b.state=1 or b.state=2) and (b.exestate=0 or b.exestate=1)";
                    } else {
                        strWhereBillType += " and (b.state=2) and (b.exestate=0 or b.exestate=1)";
                    }
                } else {
                    if (wbState1) {
                        strWhereBillType += " and (b.state=1 or b.state=2)";
                    } else {
                        strWhereBillType += " and (b.state=2)";
                    }
                }
            } else {
                strWhereBillType += " and b.state<>3 ";
            }
        } else {
            strWhereBillType += " and b.state=2 ";

        }


        // Permission id used for the data-permission filter: 200 by default, and 201, 202, 229 or
        // 230 for bill types 1, 2, 29 and 30.
        int wiOtherId = 200;
        switch (wiBillType) {
            case 1:
                wiOtherId = 201;    //查询采购订单数据权限
                break;
            case 2:
                wiOtherId = 202;    //查询销售订单数据权限
                break;
            case 29:
                wiOtherId = 229;
                break;
            case 30:
                wiOtherId = 230;
                break;
            default:
                break;
        }

        // The result is appended directly after the bill type fragment, so it is expected to
        // supply its own leading " and" if it is not empty.
        strWherePriData = PubDbFunc.getBillSqlWhereByUser(pAppDataAccess.fdtUserPriData, wiOtherId,
                0, pAppDataAccess.fUseritem.getValue());   //按用户数据权限过滤


        initDate();


    }

    private void initView() {
        lvSelBill = (XListView) findViewById(R.id.listview);
        // Paging and pull-to-refresh are turned off because setTri asks for every matching record
        // in one request.
        lvSelBill.setPullLoadEnable(false);
        lvSelBill.setPullRefreshEnable(false);
    }

    private void initDate() {
        SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance(); // 当时的日期和时间
        // The end bound is tomorrow and is compared with "<", so bills dated today are included
        // whatever their time part.
        c.add(Calendar.DATE, 1);               // 日期加1天
        strEndDate = datef.format(c.getTime());
        // This undoes the added day, so the start bound is today minus two months.
        c.add(Calendar.DATE, -1);               // 日期减1天
        c.add(Calendar.MONTH, -2);       //月减2
        strBeginDate = datef.format(c.getTime());
        // This fragment opens with "where" and always comes first in aSqlWhere. The fragments that
        // follow all start with " and".
        strWhereDate = "where b.billdate >= '" + strBeginDate + "' and b.billdate < '" + strEndDate + "'";
    }

    private void getData_FormProp() {
        if (NetUtil.checkNetWork(this)) {
            dtFormProp = new DataTable("formprop_app");
            // Asks for the layout rows of strFormName; the meaning of "2" is defined by getFormDw.
            WhereExpression dw = getFormDw(strFormName, "2");
            pAppDataAccess.GetDataAdapter_BD().fillAsync(dtFormProp, dw, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask task, Object userInfo) {
                    // On failure mbForm stays false, so the bill list is never built even if the
                    // bill load succeeds.
                    if (task.isFailed() || task.isCancelled()) {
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
                                // An empty layout table is only reported. The list is still built,
                                // and then each item shows only its status.
                                mbForm = true;
                                if (dtFormProp.getRows().getCount() == 0) {
                                    Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                                }
                                if (mbData) {
                                    setAdapter(new DataTableView(dtSelBill));
                                }
                            }
                        });

                    }
                }
            }).execute();
        }
    }

    private void setTri() {
        tri = new TableRequestInfo();
        // -1 means no record limit, so the whole matching set arrives in one fill.
        tri.setMaxRecords(-1);//查询全部

        //包含表结构
        tri.setIncludeSchema(true);

        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("aSqlWhere");
        // Example: "where b.billdate >= '…' and b.billdate < '…' and b.billtype=6 and b.state=2 "
        // followed by the permission fragment.
        dataParam.setValue(VariantType.variantWithString(strWhereDate + strWhereBillType + strWherePriData));


        dataParam = arrParam.add();
        dataParam.setName("aSortDirect");
        dataParam.setValue(VariantType.variantWithString("2"));

        tri.setParameters(arrParam);
    }

    private void getData() {
        // Without a network no request starts and the list keeps whatever it showed before.
        if (!NetUtil.checkNetWork(this)) {
            Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
        } else {
            setTri();
            // The wait dialog is closed by setAdapter on success, or by the failure callback.
            mWaitDialog.waitDlg(getString(R.string.loading));
            pAppDataAccess.GetDataAdapter_SD().fillAsync(dtSelBill, tri, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask task, Object userInfo) {
                    if (task.isFailed() || task.isCancelled()) {
                        ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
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
                                // If the layout has not arrived yet, nothing is shown here; the
                                // layout callback builds the list when it sees mbData set.
                                mbData = true;
                                if (mbForm) {
                                    setAdapter(new DataTableView(dtSelBill));
                                }
                            }
                        });

                    }
                }
            }).execute();
        }
    }

    private void setAdapter(final DataTableView dv) {
        mWaitDialog.dlgDimss();
        // An empty result still builds the adapter, but the footer shows the no-data text.
        if (dv.getCount() == 0) {
            lvSelBill.getFooterView();
            lvSelBill.setFooterText(getString(R.string.footerview_null));
        }
        final DataTableView dvFormProp = new DataTableView(dtFormProp);


        // Each item is built from the layout rows. The first usable field fills tv1, later fields
        // go into horizontal rows of up to two cells, and the bill status goes into tv_State.
        adpSelBill = new CustomAdapter(this, dv, dvFormProp) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh view is inflated on every call, because the cell rows are added to it
                // dynamically and convertView is not reused.
                View view = fInflater.inflate(R.layout.listitem_sellbill, parent, false);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linelayout);
                final DataRow drRow = fTableView.getRow(position);
                TextView tv1 = (TextView) view.findViewById(R.id.tv_Text);
                TextView tvBill = (TextView) view.findViewById(R.id.tv_bill);


                LinearLayout layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 1);


                for (int i = 0; i < dvFormProp.getCount(); i++) {
                    final DataRow dr = dvFormProp.getRow(i);
                    String value = dr.getField("PROPFIELD").toString().toUpperCase();
                    // Hidden or blank field names are skipped. If the layout row at index 0 is one
                    // of these, tv1 stays empty.
                    if (value.equals("STATE")
                            || value.equals("")
                            || value.equals("SIGNFLAG")
                            || value.equals("BILLNAME")) {    //不显示字段
                        continue;
                    }
                    if (i == 0) {
                        String value1 = dr.getField("PROPFIELD").toString().toUpperCase();
                        // ISDISPCAP2 equal to 1 hides the caption. Otherwise the text is
                        // "caption：value", with PROPNAME as the caption and PROPNAMEDEF as the
                        // fallback.
                        if (getValue(dr, "ISDISPCAP2", 0).equals(1)) { //不需要显示表头
                            tv1.setText(getRowValueorDate(drRow, value1, ""));
                        } else {

                            tv1.setText(
                                    getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString())
                                            + "：" + getRowValueorDate(drRow, value1, "")
                            );

                        }
                    } else {

                        // A new row starts unless ISNEXTROW2 is "1" and the current row already
                        // has a parent and fewer than two cells. Example: fields flagged "0", "1",
                        // "1" give the cells [a, b] and then [c].
                        if (!getRowValueAsString(dr, "ISNEXTROW2", "").equals("1") || layout.getChildCount() == 2
                                || layout.getParent() == null) {
                            layout = new LinearLayout(mContext);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            // The row is inserted before the container's last child, so that last
                            // child stays at the bottom.
                            linearLayout.addView(layout, linearLayout.getChildCount() - 1);
                        }

                        TextView tv = new RowListTextView(fContext);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        // The first cell of a row may wrap to two lines; a second cell is kept to
                        // one line so the row keeps its height.
                        if (layout.getChildCount() == 0)
                            tv.setMaxLines(2);
                        else
                            tv.setSingleLine(true);

                        String text = "";
                        if (value.equals("EXESTATE")) {//执行状态
                            // Execution state codes 0 to 3 become text labels. Any other code
                            // leaves the cell empty apart from its caption.
                            switch (getRowValueAsString(drRow, "EXESTATE", "0")) {
                                case "0":
                                    text = " 未执行";
                                    break;
                                case "1":
                                    text = " 部分完成";
                                    break;
                                case "2":
                                    text = " 已完成";
                                    break;
                                case "3":
                                    text = " 终止";
                                    break;
                            }
                        } else {

                            // Fields that match a column of the loaded bill table are formatted by
                            // that column's data type; others use the raw value.
                            DataColumn o = dataColumns.getColumn(value);
                            if (o == null) {
                                text = getValue(drRow, value, "").toString();
                            } else {
                                text = getFormatValue(drRow, value, dataColumns.getColumn(value).getDataType(), "").toString();
                            }
                        }

                        if (!getValue(dr, "ISDISPCAP2", 0).equals(1)) { //需要显示表头
                            text = getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" + text;
                        }

                        tv.setText(text);


                        // The shared params give every cell width 0 and weight 1, so the cells in
                        // a row split its width equally.
                        tv.setLayoutParams(params);
                        layout.addView(tv);
                    }
                }

                TextView tv = (TextView) view.findViewById(R.id.tv_State);
                // The bill row's own type is used here, not wiBillType, to choose which state
                // field and labels to show.
                final int iBillType = (int) drRow.getField("BILLTYPE");
                // Under IMS, delivery bills (6) show STATE2 values 1 to 4 with the state2_ labels,
                // and return bills (8) show STATE2 values 1 to 3 with the general state labels.
                // Every other case uses STATE. Any unmatched value leaves the layout's text.
                if (PubVarDefine.psAppName.equals("IMS") && (iBillType == 6 || iBillType == 8)) {
                    if (iBillType == 6) {//送货单
                        switch ((int) drRow.getField("STATE2")) {
                            case 1:
                                tv.setText(mContext.getResources().getText(R.string.state2_1));
                                break;
                            case 2:
                                tv.setText(mContext.getResources().getText(R.string.state2_2));
                                break;
                            case 3:
                                tv.setText(mContext.getResources().getText(R.string.state2_3));
                                break;
                            case 4:
                                tv.setText(mContext.getResources().getText(R.string.state2_4));
                                break;
                            default:
                                break;
                        }
                    } else if (iBillType == 8) {//退货单
                        switch ((int) drRow.getField("STATE2")) {
                            case 1:
                                tv.setText(mContext.getResources().getText(R.string.state1));
                                break;
                            case 2:
                                tv.setText(mContext.getResources().getText(R.string.state2));
                                break;
                            case 3:
                                tv.setText(mContext.getResources().getText(R.string.state3));
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    switch ((int) drRow.getField("STATE")) {
                        case 1:
                            tv.setText(mContext.getResources().getText(R.string.state1));
                            break;
                        case 2:
                            tv.setText(mContext.getResources().getText(R.string.state2));
                            break;
                        case 3:
                            tv.setText(mContext.getResources().getText(R.string.state3));
                            break;
                        default:
                            break;
                    }
                }

                //单号
                tvBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentBillItem(drRow);
                    }
                });


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking is refused only when wbCheckState is on, unapproved orders are
                        // not allowed, and the row's STATE is not "2".
                        if (wbCheckState && !wbState1 && !(drRow.getField("STATE").toString().equals("2"))) {
                            ShowDialog.showMsgDlg(mContext, "当前单据还未审核，不能选择！");
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("billid", (long) drRow.getField("ID"));
                            intent.putExtra("billtype", wiBillType);
                            intent.putExtra("billtype2", wiNewBillType);
                            // Result code 130 carries the picked bill id together with both bill
                            // types back to the caller.
                            setResult(130, intent);

                            finish();


                        }
                    }
                });

                return view;
            }
        };



        lvSelBill.setAdapter(adpSelBill);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_qry_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = true;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.itemQry:
                intent = new Intent(this, ListBillQryActivityMore.class);
                intent.putExtra("billtype", wiBillType);
                intent.putExtra("selbillqry", true);
                Bundle bundle = new Bundle();
                // The previous criteria, which may still be null, go back to the query screen so
                // it can refill its fields.
                bundle.putSerializable("bill", (Serializable) listQryMore);
                intent.putExtras(bundle);
                startActivityForResult(intent, PubVarDefine.requestCode_qrymore);
                break;
            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }

        return bResult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by result code only, not by request code. Code 70 reloads with the
        // current fragments.
        switch (resultCode){
            case 70:
                lvSelBill.hideFooterView();
                getData();
                break;
            case 80:
                lvSelBill.hideFooterView();
                // The returned string replaces the whole date fragment and stays first in
                // aSqlWhere, so it has to begin the where clause itself. Both flags are already
                // set, so the reload rebuilds the adapter directly.
                strWhereDate = data.getStringExtra("where");
                getData();
                // The returned criteria are stored after the reload starts, because getData reads
                // only the where strings.
                listQryMore = (List) data.getSerializableExtra("bill");
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
