/*
 * Shows a one-level bill statistics list for outgoing (sales or delivery) or incoming (purchase)
 * bills, grouped by goods, client, staff or logistics, and opens a detail query for a tapped row.
 * onCreate reads the intent extras, then picks a result table, a form-property filter and request
 * parameters for the chosen statistic type. It then starts two async fills at once: form
 * properties through GetDataAdapter_BD and data rows through GetDataAdapter_FD. Each callback runs
 * on the UI thread, sets its own flag (mbForm or mbData) and builds the adapter only if the other
 * flag is already set. A tapped row ANDs the shared filter from pAppDataAccess with that row's id,
 * stores the result back, and starts QryBillDetailActivity.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.bravafen.yatapp.base.BaseFormActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.ui.qry.QryBillDetailActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.XListView;

import java.util.Arrays;

/**
 * 一级
 *
 */
public class StatBillQryByActivity extends BaseFormActivity {

    /**
     * The list has pull refresh and pull load turned off, and gets its adapter only once both
     * fills have finished.
     */
    private XListView wListView;
    private CustAdapter wAdapter;

    /**
     * Both views are created in the fill callbacks; dtvForm supplies the field layout and dtvData
     * supplies one list row per record.
     */
    private DataTableView dtvData;
    private DataTableView dtvForm;
    private DataTable dtData;
    private DataTable dtForm;

    /**
     * dwForm selects the form-property rows for this screen. dwAll is the shared filter captured
     * in select(), and setDwId ANDs it with the tapped row's id.
     */
    private WhereExpression dwForm;
    private WhereExpression dwAll;

    /**
     * Ids come from intent extras and default to 0. Ids that the chosen statistic type does not
     * read stay 0 but are still sent by the parameter builders.
     */
    private long wlClientId, wlClientType, wlBusiuserId, wlGroupId,
            wlDeptId,
            wlGoodsType;

    /**
     * wiType: 1 goods, 2 client, 3 staff, 4 logistics, and any other value falls back to goods.
     * wiBilltype: 6 outgoing, 5 incoming.
     */
    private int wiHasDerate, wiType, wiBilltype, Aoptype;

    //价格显示权限，成本及毛利显示权限
    private boolean wbPrice, wbStoPrice;

    /**
     * select() fills wsWhere from "awhere"; initValue replaces it with the "ASQLWHERE" extra only
     * when that extra is present.
     */
    private String wsWhere, wsBeginD, wsEndD;

    /**
     * Built by setTri, setTri2 or setTri4 in initValue, and must exist before getData sends it.
     */
    private TableRequestInfo tri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The call order matters: select sets wiBilltype, which initValue uses in form keys and
        // initToolBar uses in the title. initData comes last because it needs dtForm, dwForm,
        // dtData and tri.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        select();
        initValue();
        initToolBar();
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_qry_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // 初始化视图
    private void initView() {
        wListView = (XListView) findViewById(R.id.lv_ListView);
        wListView.setPullRefreshEnable(false);
        wListView.setPullLoadEnable(false);
    }

    // 标题栏
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tVTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        String text = null;
        // The title joins the business word with the grouping. For example, billtype 5 with type 2
        // gives "采购统计(按供应商)", and billtype 6 with type 3 gives "销售统计(按业务员)" unless the app name is
        // "IMS".
        if (wiBilltype == 6) {
            //出库
            if (PubVarDefine.psAppName.equals("IMS")) {
                text = "送货";
            } else {
                text = "销售";
            }
        } else if (wiBilltype == 5) {
            //入库
            text = "采购";
        }
        //统计类型，1-商品;2-客户;3-业务员; 4-物流
        if (2 == wiType) {
            if (wiBilltype == 5) {
                tVTitle.setText(text + "统计(按供应商)");
            } else {
                tVTitle.setText(text + "统计(按客户)");
            }
        } else if (wiType == 3) {
            if (wiBilltype == 5) {
                tVTitle.setText(text + "统计(按经手人)");
            } else {
                tVTitle.setText(text + "统计(按业务员)");
            }
        } else if (wiType == 4) {
            tVTitle.setText(text + "统计(按物流)");
        } else {
            tVTitle.setText(text + "统计(按商品)");
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    // 初始化数值
    private void initValue() {
        // Both rights are read once here and then decide, for every row in setAdapter, whether
        // price fields (wbPrice) or cost and profit fields (wbStoPrice) are masked.
        wbStoPrice = PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther, 51);
        wbPrice = PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther, 75);
        // A missing "type" extra means goods statistics.
        wiType = getIntent().getIntExtra("type", 1);
        dtForm = new DataTable("formprop");
        wlGroupId = getIntent().getLongExtra("AGROUPID", 0);
        wlDeptId = getIntent().getLongExtra("ADEPTID", 0);
        wsWhere = getIntent().hasExtra("ASQLWHERE") ? getIntent().getStringExtra("ASQLWHERE") : wsWhere;
        // Each branch picks the result table, the form key and the parameter builder. The key
        // embeds the bill type, so client statistics for billtype 6 load form
        // "TFMSTATBILLBYCLIENT2_6@G1".
        if (wiType == 2) { // 客户
            wlClientType = getIntent().getLongExtra("ACLIENTTYPE", 0);
            wlClientId = getIntent().getLongExtra("ACLIENTID", 0);
            wlBusiuserId = getIntent().getLongExtra("ABUSIUSERID", 0);
            wiHasDerate = getIntent().getIntExtra("AHASDERATE", 0);

            dtData = new DataTable("stat_bill_byclient2");
            dwForm = getFormDw("TFMSTATBILLBYCLIENT2_" + wiBilltype + "@G1", "2", "2");
            setTri();

        } else if (wiType == 4) { // 物流
            wlClientType = getIntent().getLongExtra("ACLIENTTYPE", 0);
            wlClientId = getIntent().getLongExtra("ACLIENTID", 0);
            wlBusiuserId = getIntent().getLongExtra("ABUSIUSERID", 0);
            wiHasDerate = getIntent().getIntExtra("AHASDERATE", 0);

            dtData = new DataTable("stat_bill_byext");
            // Unlike the other types, the logistics form key is fixed and does not depend on the
            // bill type.
            dwForm = getFormDw("TFMSTATBILLBYEXT_1@G1", "2", "2");
            setTri4();

        } else if (wiType == 3) { // 业务员 仓管
            wlClientType = getIntent().getLongExtra("ACLIENTTYPE", 0);
            wlClientId = getIntent().getLongExtra("ACLIENTID", 0);
            wlBusiuserId = getIntent().getLongExtra("ABUSIUSERID", 0);
            wiHasDerate = getIntent().getIntExtra("AHASDERATE", 0);

            dtData = new DataTable("stat_bill_byuser2");
            dwForm = getFormDw("TFMSTATBILLBYUSER2_" + wiBilltype + "@G1", "2", "2");
            setTri();

        } else { // 商品 默认商品
            wlGoodsType = getIntent().getLongExtra("AGOODSTYPE", 0);

            dtData = new DataTable("stat_bill_bygoods2");
            dwForm = getFormDw("TFMSTATBILLBYGOODS2_" + wiBilltype + "@G1", "2", "2");
            setTri2();
        }
    }

    // 传入的参数
    private void select() {
        // A missing "billtype" extra defaults to 6, the outgoing case.
        wiBilltype = getIntent().getIntExtra("billtype", 6);
        wsBeginD = getIntent().getStringExtra("begindate");
        wsEndD = getIntent().getStringExtra("enddate");
        // The shared filter is captured once at creation. Each tap later replaces the shared one
        // via setDwId, so this screen keeps combining its own original filter.
        dwAll = pAppDataAccess.getDw();
        wsWhere = getIntent().getStringExtra("awhere");

    }

    // 物流条件
    private void setTri4() {
        tri = new TableRequestInfo();
        // A value of -1 asks for every record in a single response, which matches the disabled
        // pull loading.
        tri.setMaxRecords(-1);// 不分页
        tri.setIncludeSchema(true);// 带表结构

        DataParameterArray arrParam = new DataParameterArray();

        DataParameter dataParam = arrParam.add();
        dataParam.setName("ASQLWHERE");
        // The logistics request sends only the where text and a fixed stat type "1", with no ids.
        dataParam.setValue(VariantType.variantWithString(wsWhere));

        dataParam = arrParam.add();
        dataParam.setName("aStatType");
        dataParam.setValue(VariantType.variantWithString("1"));

        tri.setParameters(arrParam);
    }

    // 初始化数据
    private void initData() {
        // When the network check fails, no request is sent, no wait dialog appears, and the list
        // stays without an adapter.
        if (NetUtil.checkNetWork(mContext)) {
            mWaitDialog.waitDlg2(getString(R.string.loading));
            // Both requests are started without waiting on each other; whichever callback finishes
            // second builds the list.
            getDateForm();
            getData();
        }
    }

    // 获取FormProperty
    private void getDateForm() {
        pAppDataAccess
                .GetDataAdapter_BD()
                .fillAsync(dtForm, dwForm, new FillRequestTask.Callback() {

                    @Override
                    public void completed(FillRequestTask task, Object tag) {
                        // On a failed or cancelled fill, mbForm is never set, so the list is not
                        // built even if the data arrives.
                        if (task.isCancelled() || task.isFailed()) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mWaitDialog.dlgDimss();
                                    Toast.makeText(
                                            mContext,
                                            "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The flag is set even when no form rows came back. The user
                                    // gets a warning, but the adapter is still built and rows then
                                    // show no fields.
                                    mbForm = true;
                                    dtvForm = new DataTableView(dtForm);
                                    if (dtForm.getRows().getCount() == 0) {
                                        Toast.makeText(mContext, getString(R.string.error_form),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    if (mbData) {
                                        setAdapter();
                                    }

                                }
                            });

                        }
                    }
                }).execute();
    }

    // 获取数据
    private void getData() {
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtData, tri, new FillRequestTask.Callback() {

            @Override
            public void completed(FillRequestTask task, Object tag) {
                if (task.isCancelled() || task.isFailed()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext,
                                    "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The dialog is dismissed here and again in setAdapter, so it closes
                            // whether or not the form fill has finished.
                            mWaitDialog.dlgDimss();
                            mbData = true;
                            dtvData = new DataTableView(dtData);
                            if (mbForm) {
                                setAdapter();
                            }

                        }
                    });
                }
            }
        }).execute();
    }

    // 商品条件
    private void setTri2() {
        tri = new TableRequestInfo();
        tri.setMaxRecords(-1);// 不分页
        tri.setIncludeSchema(true);// 带表结构

        DataParameterArray arrParam = new DataParameterArray();

        DataParameter dataParam = arrParam.add();
        dataParam.setName("aGoodsType");
        // Numeric ids are sent as decimal strings, so a goods type of 12 becomes "12" and a
        // missing one becomes "0".
        dataParam.setValue(VariantType.variantWithString(wlGoodsType + ""));

        dataParam = arrParam.add();
        dataParam.setName("aGroupId");
        dataParam.setValue(VariantType.variantWithString(wlGroupId + ""));

        dataParam = arrParam.add();
        dataParam.setName("aDeptId");
        dataParam.setValue(VariantType.variantWithString(wlDeptId + ""));

        dataParam = arrParam.add();
        dataParam.setName("aSqlWhere");
        dataParam.setValue(VariantType.variantWithString(wsWhere));

        tri.setParameters(arrParam);
    }

    // 其他条件
    private void setTri() {
        tri = new TableRequestInfo();
        tri.setMaxRecords(-1);// 不分页
        tri.setIncludeSchema(true);// 带表结构

        DataParameterArray arrParam = new DataParameterArray();

        DataParameter dataParam = arrParam.add();
        dataParam.setName("aClientType");
        dataParam.setValue(VariantType.variantWithString(wlClientType + ""));

        dataParam = arrParam.add();
        dataParam.setName("aClientId");
        dataParam.setValue(VariantType.variantWithString(wlClientId + ""));

        dataParam = arrParam.add();
        dataParam.setName("aGroupId");
        dataParam.setValue(VariantType.variantWithString(wlGroupId + ""));

        dataParam = arrParam.add();
        dataParam.setName("aDeptId");
        dataParam.setValue(VariantType.variantWithString(wlDeptId + ""));

        dataParam = arrParam.add();
        dataParam.setName("aBusiuserId");
        dataParam.setValue(VariantType.variantWithString(wlBusiuserId + ""));

        dataParam = arrParam.add();
        dataParam.setName("aUserId");
        // The current user's id comes from the logged-in user item in pAppDataAccess.
        dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getUserId() + ""));

        dataParam = arrParam.add();
        dataParam.setName("aSqlWhere");
        dataParam.setValue(VariantType.variantWithString(wsWhere));

        dataParam = arrParam.add(); // hasDerate
        dataParam.setName("aHasDerate");
        // aHasDerate and aOptype are always sent as the constant "0".
        dataParam.setValue(VariantType.variantWithString("0"));

        dataParam = arrParam.add();
        dataParam.setName("aOptype");
        dataParam.setValue(VariantType.variantWithString("0"));

        tri.setParameters(arrParam);
    }

    // 设置视图
    private void setAdapter() {
        mWaitDialog.dlgDimss();

        // The anonymous subclass builds each row's TextViews from the form properties. The member
        // fields it uses (mDtvBody, mList, fInflater, fContext, dataColumns) come from
        // CustAdapter.
        wAdapter = new CustAdapter(mContext, dtvData, dtvForm) {

            @SuppressWarnings("deprecation")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // 首次创建时按表单属性生成显示控件
                if (convertView == null) {
                    // Controls are built only for a fresh row view; recycled views keep theirs.
                    // mList is shared across rows and is refilled in the same form order each time
                    // a new view is inflated.
                    convertView = fInflater.inflate(R.layout.listitem_normal, parent, false);
                    mList.clear();

                    LinearLayout linearLayout = (LinearLayout) convertView
                            .findViewById(R.id.linelayout);

                    LinearLayout oneLinearLayout = new LinearLayout(fContext);
                    oneLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);

                    for (int i = 0; i < mDtvBody.getCount(); i++) {
                        DataRow drBody = mDtvBody.getRow(i);
                        String strName = drBody.getField("PROPFIELD").toString().toUpperCase();
                        // Id columns are never displayed, but setDwId still reads them from the
                        // data row on a tap.
                        String[] strCap = {"CLIENTID", "USERID", "ITEMID", "GOODSID"};
                        if (Arrays.asList(strCap).contains(strName)) {
                            continue;
                        }

                        if (!getRowValueAsString(drBody, "ISNEXTROW2", "").equals("1")
                                || oneLinearLayout.getChildCount() == 2 || oneLinearLayout.getParent() == null) {
                            oneLinearLayout = new LinearLayout(fContext);
                            oneLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.addView(oneLinearLayout);
                        }

                        TextView tView = new TextView(fContext);

                        // The name tag lets the fill loop look up the column, and the propName tag
                        // keeps the caption prefix.
                        tView.setId(getTvID(strName));
                        tView.setTag(R.id.name, strName);

                        String ss = "";
                        // The caption is shown unless ISDISPCAP2 equals 1. It uses PROPNAME, falls
                        // back to PROPNAMEDEF, and ends with a full-width colon.
                        if (!getValue(drBody, "ISDISPCAP2", 0).equals(1)) {
                            ss = getRowValueAsString(drBody, "PROPNAME",
                                    drBody.getField("PROPNAMEDEF").toString()) + "：";

                        }
                        tView.setTag(R.id.propName, ss);

                        mList.add(tView.getId());

                        tView.setLayoutParams(childParams);

                        oneLinearLayout.addView(tView);

                        ViewHolder.get(convertView, tView.getId());
                    }
                }

                // The row is final because the click listener below captures it to build the
                // detail filter.
                final DataRow dr = dtvData.getRow(position);

                for (int i = 0; i < mList.size(); i++) {
                    TextView tv = (TextView) ViewHolder.get(convertView, mList.get(i));
                    // The first displayed field acts as the row heading, in black at size 16.
                    if (i == 0) {
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                    }
                    String fieldname = tv.getTag(R.id.name).toString();
                    DataColumn dtColumn = dataColumns
                            .getColumn(fieldname);

                    // 无价格权限时隐藏的字段
                    String[] s1 = {"REFPRICE", "UNITPRICE", "AGIOPRICE", "TAXPRICE", "TAXMONEY",
                            "SUMMONEY", "COSTPRICE", "COSTMONEY", "REFMONEY", "LIMITPRICE",
                            "OTHERMONEY", "OTHERMONEY2", "OTHERMONEY3", "BASEUNITPRICE",
                            "AVGPRICE_COST", "AVGPRICE_AGIO", "AVGPRICE_TAX"};

                    // 无成本权限时隐藏的字段
                    String[] s2 = {"COSTPRICE", "COSTMONEY", "SUMMONEY_PROFIT", "RATE_PROFIT"};
                    // The cost check runs first, and COSTPRICE and COSTMONEY appear in both lists.
                    // Either missing right therefore masks them: with wbPrice true and wbStoPrice
                    // false, COSTMONEY is masked by s2; in the opposite case it is masked by s1.
                    if (!wbStoPrice && Arrays.asList(s2).contains(fieldname)) {
                        tv.setText(tv.getTag(R.id.propName).toString() + "*******");

                    } else if (!wbPrice && Arrays.asList(s1).contains(fieldname)) {
                        tv.setText(tv.getTag(R.id.propName).toString() + "*******");
                    } else {
                        String text;
                        //用这个参数判断，是否让用户设置某些字段是否可以统计
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifieldStat(pAppDataAccess.fdtUserPrifield,
                                "TFMUSERQUERY@G1", fieldname, true)) {
                            text = "*****";
                        } else {
                            // A field missing from the table schema is shown as a plain value or
                            // date. Otherwise it is formatted by the column's data type.
                            if (dtColumn == null) {
                                text = getRowValueorDate(dr, fieldname, "");
                            } else {
                                text = "" + getFormatValue(dr, fieldname, dtColumn.getDataType(), "");
                            }
                        }
                        tv.setText(tv.getTag(R.id.propName).toString() + text);
                    }
                }
                //点击进入明细表
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //开始日期
                        Intent it = new Intent(mContext, QryBillDetailActivity.class);
                        it.putExtra("strBeginT", wsBeginD);
                        //结束日期
                        it.putExtra("strEndT", wsEndD);
                        //查询类型固定为5
                        it.putExtra("type", 5);
                        //业务类型
                        it.putExtra("billtype", wiBilltype);
                        //条件
                        pAppDataAccess.setDw(setDwId(dr));

                        startActivity(it);
                    }
                });

                return convertView;
            }

        };

        wListView.setAdapter(wAdapter);

        // An empty result leaves the list blank, so a footer message says there is no data.
        if (wAdapter.getCount() == 0) {
            wListView.setFooterText(getString(R.string.qry_nodata));
        }
    }

    //按明细
    private WhereExpression setDwId(DataRow dr) {
        // Each statistic type maps a filter field to the id column of the tapped row: goods
        // BD.GOODSID from GOODSID, client B.CLIENTID from CLIENTID, staff B.BUSIUSERID from
        // USERID, logistics B.EXPRESSID from ITEMID.
        WhereExpression dw = null;
        switch (wiType) {
            case 1:// 商品
            default:
                dw = new BinaryExpression(new FieldExpression("BD.GOODSID"), new ConstantExpression(
                        dr.getField("GOODSID"), DataType.LargeInt), BinaryOperator.Equal);


                break;
            case 2:// 客户
                dw = new BinaryExpression(new FieldExpression("B.CLIENTID"), new ConstantExpression(
                        dr.getField("CLIENTID"), DataType.LargeInt), BinaryOperator.Equal);

                break;
            case 3:// 业务员
                dw = new BinaryExpression(new FieldExpression("B.BUSIUSERID"), new ConstantExpression(
                        dr.getField("USERID"), DataType.LargeInt), BinaryOperator.Equal);


                break;
            case 4:// 物流
                dw = new BinaryExpression(new FieldExpression("B.EXPRESSID"), new ConstantExpression(
                        dr.getField("ITEMID"), DataType.LargeInt), BinaryOperator.Equal);

                break;
        }
        // The row condition is ANDed onto the captured filter. For example, a client row with
        // CLIENTID 37 gives dwAll AND B.CLIENTID = 37.
        dw = new BinaryExpression(dwAll, dw, BinaryOperator.And);

        return dw;
    }

    // 右上角
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The query menu item closes this screen and returns to the caller; the superclass still
        // receives the event afterwards.
        switch (item.getItemId()) {
            case R.id.itemQry:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
