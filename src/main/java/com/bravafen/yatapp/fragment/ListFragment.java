/*
 * Shows a list of bills fetched from a remote data service, filtered by a date range picked with
 * the day buttons or by the query screen, and lets the user open a bill, refresh the list or
 * export its rows to a CSV file. Two asynchronous fills run side by side: one fetches the form's
 * field definitions (which fields to show, their captions and how they wrap), the other fetches
 * the bill rows. Each callback sets its own flag, and whichever finishes second builds the list
 * adapter, or refreshes it once it exists. The psAppName setting picks one of two server modes,
 * which changes the table name, form ID, data adapter, request parameters and bill ID column. The
 * where-clause strings are shared state: the date buttons and the query screen's result rewrite
 * them, and setTri turns them into request parameters on every load.
 */
package com.bravafen.yatapp.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.RemoteDataAdapter;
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
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.bean.QryItem;
import com.bravafen.yatapp.tool.DataTools;
import com.bravafen.yatapp.tool.Utils;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.ui.MainActivity;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.list.ListBillQryActivityMore;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.WaitDialog;
import com.bravafen.yatapp.widgets.XListView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ListFragment extends Fragment {
    /**
     * Rights read once in initView; together with the bill type they decide whether the SUMMONEY
     * field is masked.
     */
    private boolean mbPrice, mbStock;
    private TextView tvToday, tvYestarday, tvWeek, tvMonth, tvCustom;
    private XListView lvListView;

    private Context wContext;//上下文
    private View wView;
    private WaitDialog mWaitDlg;
    /**
     * Readiness flags for the two parallel fills; the list is built or refreshed only when both
     * are true. They are never reset, so after the first load a single successful data fill is
     * enough to refresh the list.
     */
    private boolean wbData = false, wbFormProp = false;
    private DataTable dtFormProp;
    /**
     * Stays null until both fills have finished once; null means the adapter still has to be
     * created, non-null means only a refresh is needed.
     */
    private DataTableView dtvData;
    /**
     * Cleared before a date button or a query result loads a new filter into it.
     */
    private DataTable dtDataTable;
    private TableListAdapter mAdapter;
    /**
     * Rebuilt by setTri before every data fill.
     */
    private TableRequestInfo tri;
    /**
     * strWhere, strWhere2 and strWhere3 start out equal, and the date buttons reset them to equal
     * values; only the query screen's result can make them differ. strWhereBillType stays empty
     * unless the user has a bill-type list, so by default appending it adds nothing.
     */
    private String strWhere, strWhere2, strWhere3, strWhereDate, strWhereBillType = "", strBeginD, strEndD, wsFormName;
    private SimpleDateFormat format;
    private AppDataAccess pAppDataAccess;
    /**
     * Per-user data restriction clauses; the second is computed and read only when not in IMS
     * mode, so it stays null in IMS mode.
     */
    private String strWherePriData, strWherePriData2;
    /**
     * Query items returned by the query screen and handed back to it on its next launch; null
     * until a query has been made.
     */
    private List<QryItem> wlQryMore;

    /**
     * Order matters: initView must run before initValue, because initValue calls initDate, which
     * needs the date format and the day buttons that initView creates. Both fills start only after
     * initValue has set up the table, the form ID and the wait dialog.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        wView = inflater.inflate(R.layout.fragment_list, container, false);
        wContext = getActivity();
        setHasOptionsMenu(true);
        initView();
        initValue();
        getData_FormProp();
        getData();
        return wView;
    }
    //读取本地相关定义值
    private void initValue() {
        // Picks the table and form ID for the active mode, sets the default range to today and
        // builds the starting filters. The date clause is half-open (billdate >= start and < end),
        // so with start today and end tomorrow only today's bills match.
        pAppDataAccess = AppDataAccess.getInstance();
        //应用中心与总部分别使用不同的方式读取数据
        if (PubVarDefine.psAppName.equals("IMS")) {
            dtDataTable = new DataTable("query_bill_app");
            wsFormName = "TFMSALEQUERY_6@G1";//表单ID
        } else {
            dtDataTable = new DataTable("query_allbill");
            wsFormName = "TFMQRYALLBILL@G1";//表单ID
        }

        mWaitDlg = new WaitDialog(wContext);//等待提示窗口

        initDate(1);
        // Example: a bill-type list of 1,2 gives " and b.billtype in(1,2)"; it is appended only to
        // the non-IMS request parameters.
        if (!PubVarDefine.psUserBillType.equals("")){
            strWhereBillType = " and b.billtype in(" + PubVarDefine.psUserBillType + ")";
        }

        strWhereDate = "where b.billdate >= '" + strBeginD + "' and b.billdate < '" + strEndD + "'";

        //默认所有未作废单据
        strWhere = strWhereDate + " and b.state<>5  ";
        strWhere2 = strWhere;
        strWhere3 = strWhere;

        // The restriction comes back as a SQL fragment that setTri appends directly to the IMS
        // where clause, so it must be empty or begin with its own connective.
        strWherePriData = PubDbFunc.getBillSqlWhereByUser(pAppDataAccess.fdtUserPriData,
                200,//表单类型
                0,//数据类型
                pAppDataAccess.fUseritem.getValue());//用户

        if (!PubVarDefine.psAppName.equals("IMS")){
            strWherePriData2 = PubDbFunc.getBillSqlWhereByUser(pAppDataAccess.fdtUserPriData,
                    200,//表单类型
                    1,//数据类型
                    pAppDataAccess.fUseritem.getValue());//用户
        }
    }

    //初始化日期
    private void initDate(int type) {
        // Sets strBeginD and strEndD as yyyy-MM-dd strings for the chosen range and highlights its
        // button. Type 5 only shows the custom label and leaves both dates unchanged, because the
        // query screen supplies its own date clause.
        Calendar calendar = Calendar.getInstance(); //获取当前日期时间

        // The four preset buttons are cleared first, so afterwards exactly one is selected for
        // types 1 to 4 and none for other types.
        tvToday.setSelected(false);
        tvYestarday.setSelected(false);
        tvWeek.setSelected(false);
        tvMonth.setSelected(false);

        switch (type) {
            //今天
            case 1:
                strBeginD = format.format(calendar.getTime());
                calendar.add(calendar.DATE,1);//把日期加1
                strEndD = format.format(calendar.getTime());
                tvToday.setSelected(true);
                tvCustom.setVisibility(View.GONE);
                break;
            //昨天
            case 2:
                // End is today and start is yesterday, so the half-open range covers yesterday
                // only.
                strEndD = format.format(calendar.getTime());
                calendar.add(calendar.DATE,-1);//把日期减1 作为开始日期
                strBeginD = format.format(calendar.getTime());
                tvYestarday.setSelected(true);
                tvCustom.setVisibility(View.GONE);
                break;
            //本周
            case 3:
                // Worked example: with today as day 10, end becomes day 11 and start day 3 (11 −
                // 8), so the range covers eight days, today and the seven before it.
                calendar.add(calendar.DATE,1);//把日期加1
                strEndD = format.format(calendar.getTime());

                calendar.add(calendar.DATE,-8);//从结束日期往前推8天作为开始日期
                strBeginD = format.format(calendar.getTime());

                tvWeek.setSelected(true);
                tvCustom.setVisibility(View.GONE);
                break;
            //本月
            case 4:
                //获取本月第一天
                calendar.set(Calendar.DATE, 1);
                // Start is the first day of this month; adding one month then gives the first day
                // of next month, so the half-open range is exactly the current month, whatever its
                // length.
                strBeginD = format.format(calendar.getTime());

                //获取下个月第一天，作为结束日期
                calendar.add(calendar.MONTH,1);//把日期加一个月
                strEndD = format.format(calendar.getTime());

                tvMonth.setSelected(true);
                tvCustom.setVisibility(View.GONE);
                break;
            case 5://自定义
                tvCustom.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the two rights, turns off pull-to-refresh and load-more so the list shows one full
     * result set, and wires the four date buttons to a single listener.
     */
    private void initView() {
        mbPrice = PubDbFunc.getOtherRightByUser(
                AppDataAccess.getInstance().fdtUserPriOther,//用户权限
                75);//售价权限
        mbStock = PubDbFunc.getOtherRightByUser(
                AppDataAccess.getInstance().fdtUserPriOther,//用户权限
                51);//库存权限

        lvListView = (XListView) wView.findViewById(R.id.bill_list);

        //XListView初始化
        lvListView.setPullRefreshEnable(false);
        lvListView.setPullLoadEnable(false);
        lvListView.setFooterText(getString(R.string.footerview_over));
        lvListView.getFooterView().setOnClickListener(null);//取消点击事件

        tvToday = (TextView) wView.findViewById(R.id.today);
        tvYestarday = (TextView) wView.findViewById(R.id.yestarday);
        tvWeek = (TextView) wView.findViewById(R.id.week);
        tvMonth = (TextView) wView.findViewById(R.id.month);
        tvCustom = (TextView) wView.findViewById(R.id.custom);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag must parse as an integer range type for initDate; for each
                // button it must name the case that highlights that button, or the wrong range is
                // loaded.
                initDate(Integer.valueOf(v.getTag().toString()));

                dtDataTable.clear();

                // Rebuilds the same date and non-voided clause as initValue and drops any filter
                // that came from the query screen. strWhereBillType and the privilege clauses are
                // not added here; setTri adds them when it builds the request.
                strWhereDate = "where b.billdate >= '" + strBeginD + "' and b.billdate < '" + strEndD + "'";

                strWhere = strWhereDate + " and b.state<>5 ";
                strWhere2 = strWhere;
                strWhere3 = strWhere;
                getData();
            }
        };

        tvToday.setOnClickListener(listener);
        tvYestarday.setOnClickListener(listener);
        tvWeek.setOnClickListener(listener);
        tvMonth.setOnClickListener(listener);

        // Created here rather than in initValue because initDate, first called from initValue,
        // formats with it.
        format = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * 服务器端数据筛选条件
     *
     * @param AFormName 表单名称
     * @param AFormType 表单类型
     * @return 筛选表达式
     */
    private WhereExpression initDw(String AFormName, String AFormType) {
        // Builds (FORMNAME = name AND FORMTYPE = type) AND ISDISPLAY2 = 1, so only the form's
        // fields flagged for display come back. The form type is compared as a string and
        // ISDISPLAY2 as an integer.
        WhereExpression dw1 = new BinaryExpression(
                new FieldExpression("FORMNAME"),//服务器数据集的字段名
                new ConstantExpression(AFormName, DataType.String),//查询值和查询值类型
                BinaryOperator.Equal);//查询条件 等于

        WhereExpression dw2 = new BinaryExpression(
                new FieldExpression("FORMTYPE"),
                new ConstantExpression(AFormType, DataType.String),
                BinaryOperator.Equal);

        WhereExpression dw3 = new BinaryExpression(
                new FieldExpression("ISDISPLAY2"),
                new ConstantExpression(1, DataType.Integer),
                BinaryOperator.Equal);

        WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        WhereExpression dw = new BinaryExpression(dw12, dw3, BinaryOperator.And);

        return dw;
    }

    //服务器获取表单字段属性参数
    private void getData_FormProp() {
        // A new table is created on each call; its rows decide both the fields the list shows and
        // the columns the CSV export writes.
        dtFormProp = new DataTable("formprop_app");

        WhereExpression dw = initDw(wsFormName,
                "2");//表单类型

        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtFormProp, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // Failure and cancellation are handled alike: the wait dialog closes and a
                // connection error toast appears. wbFormProp stays false, so the list is never
                // built until this fill succeeds.
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //隐藏等待提示
                            mWaitDlg.dlgDimss();
                            Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sets this fill's flag, then builds or refreshes the list only if the
                            // data fill has already finished; otherwise the data callback does it.
                            // The work is posted to the UI thread because it touches views.
                            wbFormProp = true;
                            if (wbFormProp && wbData) {
                                if (dtvData == null) {
                                    dtvData = new DataTableView(dtDataTable);
                                    setAdapter();
                                } else {
                                    mAdapter.refreshItem();
                                    mAdapter.notifyDataSetChanged();
                                }

                                // The footer text tells the user whether the filter matched no
                                // bills or every matching bill is already shown.
                                if (dtvData.getCount() == 0) {
                                    lvListView.setFooterText(getString(R.string.footerview_null));
                                } else {
                                    lvListView.setFooterText(getString(R.string.footerview_over));
                                }
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Builds the request for the bill fill from the current where strings; the parameter names and
     * their count differ by server mode.
     */
    private void setTri(){
        tri = new TableRequestInfo();
        // -1 is passed as the record limit, and the schema is asked for along with the rows.
        tri.setMaxRecords(-1);//设置抓取条数
        tri.setIncludeSchema(true);//获取元数据
        if (PubVarDefine.psAppName.equals("IMS"))//app中心
        {
            DataParameterArray arrParam = new DataParameterArray();
            DataParameter dataParam = arrParam.add();
            dataParam.setName("aSqlWhere");
            // IMS mode sends a single clause: the current filter, limited to bill types 6 and 8,
            // followed by the user's data restriction; the bill-type list is not used in this
            // mode.
            dataParam.setValue(VariantType.variantWithString(strWhere +
                    " and (b.billtype=6 or b.billtype=8)" +
                    strWherePriData));

            dataParam = arrParam.add();
            dataParam.setName("aSortDirect");
            dataParam.setValue(VariantType.variantWithString("2"));

            tri.setParameters(arrParam);
        }
        else//总部
        {
            DataParameterArray arrParam = new DataParameterArray();
            DataParameter dataParam = arrParam.add();
            //sessionid
            UUID uid = UUID.randomUUID();
            dataParam.setName("asessionid");
            dataParam.setValue(VariantType.variantWithString(uid.toString()));
            //asqlwhere
            dataParam = arrParam.add();
            dataParam.setName("asqlwhere");
            // The three clause variants each get the bill-type list appended; only asqlwhere2 also
            // carries the second data restriction, and asqlwhere3 and awhererow are sent as empty
            // strings.
            dataParam.setValue(VariantType.variantWithString(strWhere + strWhereBillType));
            //asqlwhere1
            dataParam = arrParam.add();
            dataParam.setName("asqlwhere1");
            dataParam.setValue(VariantType.variantWithString(strWhere2 + strWhereBillType));
            //asqlwhere2
            dataParam = arrParam.add();
            dataParam.setName("asqlwhere2");
            dataParam.setValue(VariantType.variantWithString(strWhere3 + strWherePriData2 + strWhereBillType));
            //asqlwhere3
            dataParam = arrParam.add();
            dataParam.setName("asqlwhere3");
            dataParam.setValue(VariantType.variantWithString(""));
            //awheredate
            dataParam = arrParam.add();
            dataParam.setName("awheredate");
            dataParam.setValue(VariantType.variantWithString(strWhereDate));
            //awhererow
            dataParam = arrParam.add();
            dataParam.setName("awhererow");
            dataParam.setValue(VariantType.variantWithString(""));

            tri.setParameters(arrParam);

        }
    }
    /**
     * Shows the wait dialog, rebuilds the request and fills dtDataTable through the adapter for
     * the active mode. Called on start, from the date buttons, from the refresh item and after a
     * query.
     */
    private void getData() {
        //显示等待提示
        mWaitDlg.waitDlg("正在加载...");

        setTri();

        RemoteDataAdapter dataAdapter;

        if (PubVarDefine.psAppName.equals("IMS"))//app中心
        {
            dataAdapter = pAppDataAccess.GetDataAdapter_SD();
        }
        else {//总部
            dataAdapter = pAppDataAccess.GetDataAdapter_FD();
        }

        dataAdapter.fillAsync(dtDataTable, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // On failure wbData keeps its earlier value and the list is left as it was.
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //隐藏等待提示
                            mWaitDlg.dlgDimss();
                            Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Mirrors the field-definition callback: whichever of the two finishes
                            // second creates the adapter. On later reloads dtvData already exists,
                            // so the wait dialog is closed here and the adapter's refreshItem and
                            // notifyDataSetChanged redraw the list.
                            wbData = true;
                            if (wbFormProp && wbData) {
                                if (dtvData == null) {
                                    dtvData = new DataTableView(dtDataTable);
                                    setAdapter();
                                } else {
                                    //隐藏等待提示
                                    mWaitDlg.dlgDimss();
                                    mAdapter.refreshItem();
                                    mAdapter.notifyDataSetChanged();
                                }

                                if (dtvData.getCount() == 0) {
                                    lvListView.setFooterText(getString(R.string.footerview_null));
                                } else {
                                    lvListView.setFooterText(getString(R.string.footerview_over));
                                }
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Wraps the data rows and the field definitions in views and hands them to a CustAdapter whose
     * getView lays out and fills each bill card. fInflater, fContext, mList, mDtvBody, fTableView,
     * dataColumns, getTvID, getValue and getFormatValue are not declared in this class, so they
     * come from CustAdapter.
     */
    private void setAdapter() {
        //隐藏等待提示
        mWaitDlg.dlgDimss();

        //初始化表单列表适配器
        mAdapter = new CustAdapter(wContext, dtvData, new DataTableView(dtFormProp)) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                //初始化view
                if (convertView == null) {
                    // The field layout is built only when a new row view is inflated; a recycled
                    // view keeps its TextViews and only their text is set below.
                    convertView = fInflater.inflate(R.layout.listitem_bill, parent, false);//列表项布局
                    LinearLayout linearLayout;
                    // mList is shared by every row view and is emptied and refilled here from the
                    // same field definitions each time a view is inflated.
                    mList.clear();
                    linearLayout = (LinearLayout) convertView.findViewById(R.id.linelayout);
                    LinearLayout lL = new LinearLayout(fContext);//一行字段的布局
                    lL.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams layoutParams
                            = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    for (int i = 0; i < mDtvBody.getCount(); i++) {
                        DataRow drBody = mDtvBody.getRow(i);

                        // Field names are upper-cased so they match the skip list and the special
                        // cases below whatever case PROPFIELD uses.
                        String wsname = drBody.getField("PROPFIELD").toString().toUpperCase();
                        //单独处理不显示的字段
                        if (Arrays.asList(new String[]{"BILLID", "PRINTSTATE", "EXESTATE", "STATE", "STATE2", "DISPORDER"}).contains(wsname)) {
                            continue;
                        }

                        // A field opens a new horizontal row unless its ISNEXTROW2 is "1", and
                        // also when the current row already holds two fields or has not yet been
                        // added. Example: flags 0, 1, 1 give rows [A, B] and [C]: A starts a row,
                        // B joins it, and C finds two fields there and starts another.
                        if (!getRowValueAsString(drBody, "ISNEXTROW2", "").equals("1") //换行
                                || lL.getChildCount() == 2 || lL.getParent() == null) {//一行已有两个字段，新加一个布局
                            lL = new LinearLayout(fContext);
                            lL.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.addView(lL);
                        }
                        TextView textView = new TextView(fContext);
                        // Each TextView gets an id from its field name, and carries the name and
                        // the caption in tags; the fill loop below finds it by the id stored in
                        // mList and reads both tags back.
                        textView.setId(getTvID(wsname));
                        textView.setTag(R.id.name, wsname);//字段名保存在tag内
                        String val = "";
                        //是否显示附言
                        if (!getValue(drBody, "ISDISPCAP2", 0).equals(1)) {
                            val = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) + "：";//附言
                        }
                        textView.setTag(R.id.propName, val);//属性名称保存在tag内
                        mList.add(textView.getId());
                        textView.setLayoutParams(layoutParams);

                        lL.addView(textView);
                        //获取TextView
                        ViewHolder.get(convertView, textView.getId());
                    }
                }

                //单据状态
                TextView tvState = (TextView) ViewHolder.get(convertView, R.id.tv_State);

                // The row for this position comes from the data view, and its BILLTYPE selects
                // both the status wording and the masking rules below.
                DataRow dr = fTableView.getRow(position);
                int iBillType = (int) dr.getField("BILLTYPE");

                // In IMS mode bill types 6 and 8 read their status from STATE2, type 6 with its
                // own four labels and type 8 with the shared three; other types, and every bill in
                // non-IMS mode, read STATE. Values outside the listed cases set no text.
                if (PubVarDefine.psAppName.equals("IMS"))//应用中心
                {
                    if (iBillType == 6 || iBillType == 8){
                        if (iBillType == 6) {
                            switch ((int) dr.getField("STATE2")) {
                                case 1:
                                    tvState.setText(wContext.getResources().getText(R.string.state2_1));
                                    break;
                                case 2:
                                    tvState.setText(wContext.getResources().getText(R.string.state2_2));
                                    break;
                                case 3:
                                    tvState.setText(wContext.getResources().getText(R.string.state2_3));
                                    break;
                                case 4:
                                    tvState.setText(wContext.getResources().getText(R.string.state2_4));
                                    break;
                            }
                        }else if(iBillType == 8){
                            switch ((int) dr.getField("STATE2")) {
                                case 1:
                                    tvState.setText(wContext.getResources().getText(R.string.state1));
                                    break;
                                case 2:
                                    tvState.setText(wContext.getResources().getText(R.string.state2));
                                    break;
                                case 3:
                                    tvState.setText(wContext.getResources().getText(R.string.state3));
                                    break;
                            }
                        }
                    }else {
                        switch ((int) dr.getField("STATE")) {
                            case 1:
                                tvState.setText(wContext.getResources().getText(R.string.state1));
                                break;
                            case 2:
                                tvState.setText(wContext.getResources().getText(R.string.state2));
                                break;
                            case 3:
                                tvState.setText(wContext.getResources().getText(R.string.state3));
                                break;
                        }
                    }
                }
                else//总部中心
                {
                    switch ((int) dr.getField("STATE")) {
                        case 1:
                            tvState.setText(wContext.getResources().getText(R.string.state1));
                            break;
                        case 2:
                            tvState.setText(wContext.getResources().getText(R.string.state2));
                            break;
                        case 3:
                            tvState.setText(wContext.getResources().getText(R.string.state3));
                            break;
                    }
                }

                //循环将字段值显示出来
                for (int i = 0; i < mList.size(); i++) {
                    // Fills the fields in definition order; the first one is drawn larger and in
                    // black as the card's heading.
                    TextView tvValue = (TextView) ViewHolder.get(convertView, mList.get(i));//TextView
                    //获取字段名
                    String fieldname = tvValue.getTag(R.id.name).toString();

                    //第一个字段突出显示
                    if (i == 0) {
                        tvValue.setTextColor(Color.BLACK);
                        tvValue.setTextSize(16);
                    }

                    //字段特殊处理
                    if (fieldname.equals("ISLARGESS"))//是否赠品：0 1
                    {
                        // A value of 1 shows the gift label; any other value shows the non-gift
                        // label.
                        if (getValue(dr, "ISLARGESS", 0).equals(1))
                        {
                            tvValue.setText(tvValue.getTag(R.id.propName).toString() + "赠品");
                        }
                        else
                        {
                            tvValue.setText(tvValue.getTag(R.id.propName).toString() + "非赠品");
                        }
                    } else if (fieldname.equals("INVOICESTATE"))//开票状态：0未开发票 1部分开票 2已开发票
                    {
                        // INVOICESTATE values other than 0, 1 or 2 set no text.
                        switch ((int) getValue(dr, "INVOICESTATE", 0)) {
                            case 0:
                                tvValue.setText(tvValue.getTag(R.id.propName).toString() + "未开发票");
                                break;
                            case 1:
                                tvValue.setText(tvValue.getTag(R.id.propName).toString() + "部分开票");
                                break;
                            case 2:
                                tvValue.setText(tvValue.getTag(R.id.propName).toString() + "已开发票");
                                break;
                        }
                    }
                    else if (fieldname.equals("SUMMONEY")) {
                        //有库存无权限，价格打码
                        if (!mbStock
                                && Arrays.asList(new Integer[]{1, 5, 7}).contains(iBillType)) {
                            // SUMMONEY is masked for bill types 1, 5 and 7 when the stock right is
                            // missing, and for types 2, 6 and 8 when the price right is missing.
                            // Example: a type 6 bill without right 75 shows the caption and four
                            // asterisks, while without right 51 it still shows the amount.
                            tvValue.setText(tvValue.getTag(R.id.propName).toString() + "****");
                        }
                        //有价格无权限，价格打码
                        else if (!mbPrice
                                && Arrays.asList(new Integer[]{2, 6, 8}).contains(iBillType)) {
                            tvValue.setText(tvValue.getTag(R.id.propName).toString() + "****");
                        }
                        else {
                            // Otherwise the amount is formatted as a Double.
                            tvValue.setText(tvValue.getTag(R.id.propName).toString()
                                    + getFormatValue(dr, fieldname, Double.class, ""));
                        }
                    } else {
                        //获字段类型
                        DataColumn dtColumn = dataColumns.getColumn(fieldname);
                        // When the schema has the column, the value is formatted by its data type;
                        // otherwise the raw value, or an empty string, is shown.
                        if (dtColumn != null) {
                            tvValue.setText(tvValue.getTag(R.id.propName).toString()
                                    + getFormatValue(dr,
                                    fieldname,
                                    dtColumn.getDataType(),
                                    ""));
                        } else//没有该字段
                        {
                            //普通字段处理
                            tvValue.setText(tvValue.getTag(R.id.propName).toString()
                                    + getValue(dr, fieldname, ""));
                        }
                    }

                    // This check runs after the value is set, so a field the user may not query
                    // shows five asterisks whatever special handling it got above. It applies only
                    // when field rights are switched on.
                    if (PubVarDefine.pbUserPrifield) {
                        //无查询权限，屏蔽显示
                        if (!PubDbFunc.getUserPrifieldStat(//用户字段权限
                                pAppDataAccess.fdtUserPrifield,//用户字段数据表
                                "TFMUSERQUERY@G1",//表单ID
                                fieldname,//字段名
                                true)) {//查询权限
                            tvValue.setText(tvValue.getTag(R.id.propName).toString() + "*****");
                        }
                    }
                }

                //点击事件
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //以下单据才有单据项
                        if (Arrays.asList(new Integer[]{1, 2, 5, 6, 7, 8, 18}).contains(getValue(dr, "BILLTYPE", 0))) {
                            // Only bill types 1, 2, 5, 6, 7, 8 and 18 open details; others get a
                            // toast. dr is the row captured when getView ran for this position.
                            intentBillItem(dr);
                        } else {
                            Utils.showShortToast(wContext, "该单据暂不支持查看详情。");
                        }
                    }
                });

                return convertView;
            }
        };

        lvListView.setAdapter(mAdapter);
    }

    //进入明细内容页
    private void intentBillItem(DataRow drRow) {
        // Opens the detail screen only if the user has the function right for the bill's type.
        // Here getFuncRightByUser returns a message: empty means allowed, and any other text is
        // shown as the refusal.
        int iBillType = (int) drRow.getField("BILLTYPE");

        //获得权限
        String strMsg = PubDbFunc.getFuncRightByUser(
                pAppDataAccess.fdtUserPriFunc,
                iBillType);

        if (!strMsg.equals(""))
        {
            Toast.makeText(wContext, strMsg, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Intent intent = new Intent(wContext, BillItemActivity.class);
            Bundle bundle = new Bundle();

            bundle.putInt("billtype", iBillType);
            if (PubVarDefine.psAppName.equals("IMS"))
            {
                // The bill id column differs by mode: ID in IMS mode, BILLID otherwise, and both
                // are read as long.
                bundle.putLong("billid", (long) drRow.getField("ID"));

            }//单据号
            else
            {
                bundle.putLong("billid", (long) drRow.getField("BILLID"));

            }//单据号
            // isOrder is true for types 1 to 4; since the click handler lets only 1, 2, 5, 6, 7, 8
            // and 18 through, only types 1 and 2 reach this point with it set.
            if (Arrays.asList(new Integer[]{
                    1, 2, 3, 4
            }).contains(iBillType)) {
                bundle.putBoolean("isOrder", true);
            } else {
                bundle.putBoolean("isOrder", false);
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 70);
        }
    }

    /**
     * 菜单初始化函数
     *
     * @param menu 菜单
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Adds the menu whose query, export and refresh items onOptionsItemSelected handles;
        // setHasOptionsMenu in onCreateView is what makes the framework call this.
        inflater.inflate(R.menu.menu_qry, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //菜单点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //菜单项点击
        switch (item.getItemId()) {
            case R.id.itemQry://查询
            {
                // Opens the query screen with bill type 6 in IMS mode or 0 otherwise, selection
                // type 0, and the previous query items so the last query can be edited; the result
                // comes back through onActivityResult.
                Intent intent = new Intent(wContext, ListBillQryActivityMore.class);
                if (PubVarDefine.psAppName.equals("IMS"))
                {
                    intent.putExtra("billtype", 6);
                }
                else
                {
                    intent.putExtra("billtype", 0);

                }
                intent.putExtra("seltype", 0);

                Bundle bundle = new Bundle();
                bundle.putSerializable("bill", (Serializable) wlQryMore);
                intent.putExtras(bundle);
                startActivityForResult(intent, 80);

            }
            break;
            case R.id.itemExcle://导出
                //权限控制
                if (!PubDbFunc.getFuncRightByUser(//函数权限
                        pAppDataAccess.fdtUserPriFunc,//用户权限
                        "EXPORT",//类型区分
                        4002)//函数代码
                        ) {
                    // Without export right 4002 the user sees a toast and the menu event is
                    // reported as not handled.
                    Toast.makeText(wContext, "您没有导出权限，请与系统管理员联系！", Toast.LENGTH_SHORT).show();

                    return false;
                }

                // On API level M and later, write access to storage has to be granted at run time;
                // the request uses code 200, and the export then continues in
                // onRequestPermissionsResult instead of here.
                int checkCallPhonePermission = ContextCompat.checkSelfPermission(wContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkCallPhonePermission
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((MainActivity) wContext,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                    return true;//等待权限请求结果
                } else {
                    // The export runs synchronously on the UI thread between showing and closing
                    // the wait dialog. The timestamp in the file name, down to the second, keeps
                    // successive exports from overwriting each other unless two fall in the same
                    // second.
                    mWaitDlg.waitDlg2("正在生成表单...");
                    SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                    ExportToCSV(dtDataTable, "单据中心" + sdff.format(new Date()) + ".csv");
                    mWaitDlg.dlgDimss();
                }
                break;
            case R.id.itemRefresh://刷新
                // Reloads with the current filter; unlike the date buttons and the query result,
                // this path does not clear the table first.
                getData();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //写文件权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 200, sent by the export item, is handled. The export runs only if the
        // first result is a grant, and an empty array, as on cancellation, counts as a refusal.
        switch (requestCode) {
            case 200:
                //如果被取消，grantResults为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户授权写存储权限，用于导出
                    mWaitDlg.waitDlg2("正在生成表单...");
                    SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                    ExportToCSV(dtDataTable, "单据中心" + sdff.format(new Date()) + ".csv");
                    mWaitDlg.dlgDimss();
                } else {
                    //用户拒绝授权
                    Toast.makeText(wContext, "您没打开权限，无法使用该功能", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The switch is on the result code, and 80 is read as a finished query. It switches to the
     * custom range, clears the table, takes the date clause and the three where variants from the
     * returned intent, and keeps the query items for the next launch before reloading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 80://其它查询
            {
                initDate(5);//自定义条件
                dtDataTable.clear();
                strWhereDate = data.getStringExtra("wheredate");
                strWhere = data.getStringExtra("where");
                strWhere2 = data.getStringExtra("where2");
                strWhere3 = data.getStringExtra("where3");
                wlQryMore = (List<QryItem>) data.getSerializableExtra("bill");

                getData();
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //导出表单为CSV文件
    private void ExportToCSV(DataTable dtData, String fileName) {
        // Writes one header line of captions and then one line per bill. Columns come from every
        // field-definition row in order, hidden fields included, unlike the on-screen list. With
        // no bills nothing is written, yet the empty file is still created and the success toast
        // is still shown.
        int rowCount = dtData.getRows().getCount();
        int colCount = dtFormProp.getRows().getCount();

        //先判断手机SD卡上是否有YatSoft目录,如没有则创建
        File appDir = new File(Environment.getExternalStorageDirectory(), "BravaFen");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        //保存动态文件名
        File saveFile = new File(appDir, fileName);

        FileWriter fw = null;
        try {
            fw = new FileWriter(saveFile);

            BufferedWriter bfw = new BufferedWriter(fw);
            String name;
            DataRow drFormProp;
            List<String> rowFileName = new ArrayList<>();

            if (rowCount > 0) {
                for (int i = 0; i < colCount; i++) {
                    //获取字段属性对应参数行
                    drFormProp = dtFormProp.getRows().getRow(i);

                    // Field names are collected in header order so each data line reads its values
                    // in the same column order.
                    rowFileName.add(drFormProp.getField("PROPFIELD").toString().toUpperCase());

                    name = getRowValueAsString(drFormProp, "PROPNAME", drFormProp.getField("PROPNAMEDEF").toString());
                    // A comma follows every caption except the last, so three columns give a,b,c
                    // with no trailing comma; each value passes through DataTools.csvField.
                    if (i != (colCount - 1)) {
                        bfw.write(DataTools.csvField(name) + ",");
                    } else {
                        bfw.write(DataTools.csvField(name));
                    }
                }

                //写入列名
                bfw.newLine();
                //写入内容，第一层循环行数，第二层循环列数
                DataRow dr;
                for (int i = 0; i < rowCount; i++) {
                    dr = dtData.getRows().getRow(i);
                    for (int j = 0; j < colCount; j++) {
                        if (j != (colCount - 1)) {
                            // Values are read by field name through getRowValueAsString, so a null
                            // value, or a read that throws, yields an empty field instead of
                            // stopping the export.
                            bfw.write(DataTools.csvField(getRowValueAsString(dr, rowFileName.get(j), "")) + ',');
                        } else {
                            bfw.write(DataTools.csvField(getRowValueAsString(dr, rowFileName.get(j), "")));
                        }
                    }
                    //写入换行
                    bfw.newLine();
                }

            }
            // Closing the buffered writer flushes it and closes fw as well; the finally block
            // closes fw again for the case where an exception came before this point.
            bfw.flush();
            bfw.close();
            Toast.makeText(wContext, "成功导出电子表单！", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(wContext, "导出电子表单失败！", Toast.LENGTH_SHORT).show();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //字段值，有列编号
    private String getRowValueAsString(DataRow aRow, int aColumnNum, String defaultValue) {
        // Returns the field at a column index as text, or defaultValue when the value is null or
        // reading it throws.
        try {
            Object val = aRow.getField(aColumnNum);
            if (val != null) {
                defaultValue = val.toString();
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    //返回字段名字对应的值
    private String getRowValueAsString(DataRow aRow, String aColumnName, String defaultValue) {
        // Same as the index form but by column name; any exception is swallowed and the default is
        // returned.
        try {
            Object val = aRow.getField(aColumnName);
            if (val != null) {
                defaultValue = val.toString();
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }
}
