/*
 * Shows a business statistics report as a list of cards, built from two tables that are loaded
 * from the server at the same time. One table holds the statistics rows. The other holds the
 * form-layout configuration, which says which fields go into which titled card and how they are
 * arranged. Each callback sets its own flag (mbData or mbForm), and only the callback that
 * finishes second calls setAdapter, so the list is built once both tables are present. The date
 * range and bill state chosen in the query panel and the day/month tabs become the request
 * parameters in setTir.
 */
package com.bravafen.yatapp.ui.stat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.dataDialog.TextDlg;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.XListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 经营状况表
 */
public class StatBusiDataActivity extends BaseDateActivity {
    private int wiDateState = 1;// 日期状态：1-日、2-月
    /**
     * Statistics rows returned by the query in getData. It is refilled on each query, and each
     * list row reads its values from one of these rows.
     */
    private DataTable dtStatBusiData;
    /**
     * Layout configuration rows, filtered by initDw. Their PARENTNAMEDEF, PROPFIELD, PROPNAME,
     * ISNEXTROW2 and ISDISPCAP2 fields drive how getView builds each list item.
     */
    private DataTable dtForm;
    /**
     * Bill state sent as AState: 0, 1 or 2, following the radio group. For IMS it is fixed at 2
     * and the group is hidden.
     */
    private int wiBillState = 0;

    private XListView lvStatBusiData;
    private TextView tvYear;
    private Menu mMenu;
    private RadioGroup rgState;
    private TextView tvDayForm;
    private TextView tvMonthForm;
    /**
     * Request info rebuilt by setTir before every fill, so it always carries the current date
     * state, range and bill state.
     */
    private TableRequestInfo tri;
    private LinearLayout layQry;
    private LinearLayout layData;
    private LinearLayout layYear;
    private LinearLayout layBeginDay;
    private LinearLayout layEndDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initDateStr, because initDateStr reads the date text views that
        // initView looks up. Both loads start right away, and without a network getData_FormProp
        // does nothing, so mbForm stays false and the list is never built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busi);
        initToolbar();
        initView();
        initDate();
        initDateStr();
        getData_FormProp();
        getData();
    }


    /**
     * 获取应用中心-界面布局配置数据
     */
    private void getData_FormProp() {
        if (NetUtil.checkNetWork(mContext)) {
            WhereExpression dw;
            // Only configuration rows for this form and type that have ISDISPLAY2 = 1 are fetched.
            dw = initDw("TFMSTATBUSIDATA@G1", "2");
            pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask fillRequestTask, Object o) {
                    // The fill callback may run off the UI thread, so the dialog and the toast are
                    // posted to the UI thread.
                    if(fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                        ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set even when no layout rows came back, so the list can still be
                            // built once data arrives; cards would then be empty.
                            mbForm = true;
                            // 如果查不到布局数据
                            if (!(dtForm.getRows().getCount() > 0)) {
                                Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                            }
                            // If the data load already finished, this callback is the second one,
                            // so it builds the list.
                            if (mbData) {
                                setAdapter();
                            }

                        }
                    });
                }
            }).execute();
        }
    }

    private void getData() {
        if (!NetUtil.checkNetWork(mContext)) {
            Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
        } else {
            // Parameters are rebuilt before each fill so that the latest strBeginD, strEndD,
            // wiDateState and wiBillState are sent.
            setTir();
            // The wait dialog is closed either in the failure branch or by setAdapter.
            mWaitDialog.waitDlg2("正在加载数据..");
            pAppDataAccess.GetDataAdapter_FD().fillAsync(dtStatBusiData, tri, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask fillRequestTask, Object o) {
                    if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                        ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mbData = true;
                            // The list is built only when the layout fill has also completed. On
                            // later reloads mbForm is already true, so each finished reload
                            // rebuilds the adapter.
                            if (mbForm) {
                                setAdapter();
                            }
                        }
                    });
                }
            }).execute();
        }
    }

    private void setAdapter() {
        mWaitDialog.dlgDimss();
        CustomAdapter adapter = new CustomAdapter(mContext, new DataTableView(dtStatBusiData), new DataTableView(dtForm)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh view is inflated on every call and convertView is not reused, because
                // the item is assembled dynamically from the configuration.
                convertView = fInflater
                        .inflate(R.layout.listitem_stat_busi, parent, false);
                DataRow drRow = fTableView.getRow(position);
                LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout);
                LinearLayout layout = new LinearLayout(fContext);
                TextView date = (TextView) convertView.findViewById(R.id.tv_date);
                date.setText(getRowValueAsString(drRow, "DATENAME", ""));


                layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                String parentname = "";
                LinearLayout card = null;

                // Walks the configuration rows in order. A new card with a title starts whenever
                // PARENTNAMEDEF differs from the previous row's, so only consecutive rows with the
                // same group name share a card.
                for (int i = 0; i < body.getCount(); i++) {
                    DataRow dr = body.getRow(i);
                    String name = dr.getField("PARENTNAMEDEF").toString();
                    // For IMS, the purchase, purchase-return and payment-settlement groups are
                    // skipped entirely.
                    if (PubVarDefine.psAppName.equals("IMS") && Arrays.asList("采购情况", "采购退货情况", "付款结销情况").contains(name)) {
                        continue;
                    }
                    if (!parentname.equals(getRowValueAsString(dr, "PARENTNAMEDEF", ""))) {

                        parentname = getRowValueAsString(dr, "PARENTNAMEDEF", "");
                        View layoutCard = getLayoutInflater().inflate(R.layout.layout_card, null);
                        card = (LinearLayout) layoutCard.findViewById(R.id.card);
                        TextView tv1 = (TextView) card.findViewById(R.id.tv_title);
                        linearLayout.addView(card);
                        LinearLayout.LayoutParams lyMargin = (LinearLayout.LayoutParams) card.getLayoutParams();
                        lyMargin.setMargins(0, 20, 0, 0);
                        tv1.setText(getRowValueAsString(dr, "PARENTNAMEDEF", ""));
                        card.setLayoutParams(lyMargin);

                    }

                    String str;
                    // With ISNEXTROW2 = "1" a field shares the current horizontal row, and a new
                    // row starts once two cells are there or the row is not in the current card.
                    // Any other value always starts a new row. Example: three consecutive fields
                    // flagged "1" give rows [a, b] then [c].
                    if (getRowValueAsString(dr, "ISNEXTROW2", "").equals("1")) {
                        if (layout.getChildCount() == 2 || layout.getParent() != card) {
                            layout = new LinearLayout(fContext);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            card.addView(layout);
                        }
                    } else {
                        layout = new LinearLayout(fContext);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        card.addView(layout);
                    }

                    TextView tv = new TextView(fContext);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    // The first cell in a row may wrap to two lines; later cells stay on one line
                    // and are ellipsized.
                    if (layout.getChildCount() == 0) {
                        tv.setMaxLines(2);
                    } else {
                        tv.setSingleLine(true);
                    }
                    String value = dr.getField("PROPFIELD").toString().toUpperCase();
                    dr.getField("PROPNAME").toString().toUpperCase();
                    // PROPFIELD names a column of the statistics data. If the schema has that
                    // column, the value is formatted by its data type; otherwise it is read as
                    // plain or date text. A missing column gives an empty string as the default.
                    if (dataColumns.getColumn(value) != null) {
                        str = "" + getFormatValue(drRow, value, dataColumns.getColumn(value).getDataType(), "");
                    } else {
                        str = getRowValueorDate(drRow, value, "");
                    }
                    // Unless the user has both other-rights 75 and 51, every value except
                    // PROFITRATE is masked as "****".
                    if (!(PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther, 75) && PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther, 51)) && !Arrays.asList("PROFITRATE").contains(value)) {
                        str = "****";
                    }
                    // Unless ISDISPCAP2 is 1, the value gets a caption prefix: PROPNAME, falling
                    // back to PROPNAMEDEF, followed by a full-width colon.
                    if (!getValue(dr, "ISDISPCAP2", 0).equals(1)) {
                        // 展示字段名
                        str = getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" + str;
                    }
                    tv.setText(str);
                    // Every cell has weight 1 and width 0, so cells in a row split its width
                    // equally.
                    tv.setLayoutParams(params);
                    layout.addView(tv);
                }

                return convertView;
            }
        };
        lvStatBusiData.setAdapter(adapter);
    }


    private void setTir() {
        tri = new TableRequestInfo();
        // -1 requests all records, without a row limit.
        tri.setMaxRecords(-1);
        // The schema is requested with the data, so column data types are available when values
        // are formatted in getView.
        tri.setIncludeSchema(true);
        final DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam;
        // 1按日、2按月
        dataParam = arrParam.add();
        dataParam.setName("AStatType");
        // Sent as "1" for days or "2" for months, matching wiDateState.
        dataParam.setValue(VariantType.variantWithString("" + wiDateState));
        //开始日期
        dataParam = arrParam.add();
        dataParam.setName("ABeginDate");
        // strBeginD and strEndD must already be set by initDateStr; setTir does not compute them.
        dataParam.setValue(VariantType.variantWithString(strBeginD));
        //结束日期
        dataParam = arrParam.add();
        dataParam.setName("AEndDate");
        dataParam.setValue(VariantType.variantWithString(strEndD));
        //查询单据状态
        dataParam = arrParam.add();
        dataParam.setName("AState");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiBillState)));
        //标记
        dataParam = arrParam.add();
        dataParam.setName("AFlag");
        // Always sent as "0".
        dataParam.setValue(VariantType.variantWithString("0"));
        tri.setParameters(arrParam);
    }

    private void initView() {
        dtStatBusiData = new DataTable("stat_busidata");
        dtForm = new DataTable("formprop_app");
        tvBeginD = (TextView) findViewById(R.id.tv_begindate);
        tvEndD = (TextView) findViewById(R.id.tv_enddate);
        tvDayForm = (TextView) findViewById(R.id.form_day);
        tvMonthForm = (TextView) findViewById(R.id.form_month);
        layQry = (LinearLayout) findViewById(R.id.linear_qry);
        layData = (LinearLayout) findViewById(R.id.linear_data);
        layYear = (LinearLayout) findViewById(R.id.linear_year);
        layBeginDay = (LinearLayout) findViewById(R.id.linear_date_begin);
        layEndDay = (LinearLayout) findViewById(R.id.linear_date_end);

        lvStatBusiData = (XListView) findViewById(R.id.lv_data);
        // Paging and pull-to-refresh are off; the whole result is shown at once and reloaded only
        // through queries or tab changes.
        lvStatBusiData.setPullLoadEnable(false);// 加载更多不可用
        lvStatBusiData.setPullRefreshEnable(false);// 下拉刷新不可用

        // The query panel starts hidden; the item_stock menu action opens it.
        layQry.setVisibility(View.GONE);
        // 单据状态选择
        rgState = (RadioGroup) findViewById(R.id.rg_State);
        // 日期MENU
        spDate = (ImageView) findViewById(R.id.date_select);
        spDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popListView = new PopupMenu(mContext, v);
                //将R.menu.menu_date菜单资源加载到popup menu中
                popListView.getMenuInflater().inflate(R.menu.menu_date, popListView.getMenu());
                //为popup menu注册一个菜单选项被单击的事件
                popListView.setOnMenuItemClickListener((BaseDateActivity) mContext);
                //显示popup menu
                popListView.show();
            }
        });
        if (PubVarDefine.psAppName.equals("IMS")) {
            wiBillState = 2;
            rgState.setVisibility(View.GONE);
        } else {
            // The default selection maps to bill state 0, matching the field's initial value. A
            // change only updates wiBillState; the new value is sent on the next query.
            rgState.check(R.id.rbn_State);
            rgState.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        // 单据状态
                        case R.id.rbn_State:
                            wiBillState = 0;
                            break;
                        case R.id.rbn_State1:
                            wiBillState = 1;
                            break;
                        case R.id.rbn_State2:
                            wiBillState = 2;
                            break;
                    }
                }
            });
        }

        tvYear = (TextView) findViewById(R.id.tv_year);
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        tvYear.setText(year + "");
        final List<String> list = new ArrayList<>();
        // Offers the current year and the nine years before it, ten entries in all, newest first.
        for (int i = year; i > year - 10; i--) {
            list.add(i + "");
        }
        tvYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextDlg textDlg = new TextDlg(mContext, new SetText() {
                    @Override
                    public void setText(String text) {
                        // The chosen year is used only in month mode, when initDateStr builds the
                        // yearly range.
                        tvYear.setText(text);
                    }
                }, "选择年份", list);
                textDlg.show();
            }
        });
        tvDayForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: selectDay sets wiDateState, initDateStr reads it to rebuild the
                // range, and getData then sends both.
                selectDay(true);
                initDateStr();
                getData();
            }
        });
        tvMonthForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDay(false);
                initDateStr();
                getData();
            }
        });
        // Day mode is the starting state, in line with wiDateState = 1.
        tvDayForm.setSelected(true);
        tvMonthForm.setSelected(false);
    }

    private WhereExpression initDw(String AFormName, String AFormType) {
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME"),
                new ConstantExpression(AFormName, DataType.String), BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE"),
                new ConstantExpression(AFormType, DataType.String), BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY2"),
                new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);
        // Combines the three conditions with AND: FORMNAME equals AFormName, FORMTYPE equals
        // AFormType and ISDISPLAY2 equals 1. Both form values are compared as strings.
        WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        return new BinaryExpression(dw12, dw3, BinaryOperator.And);
    }

    private void selectDay(boolean day) {
        tvDayForm.setSelected(day);
        tvMonthForm.setSelected(!day);
        // true gives 1 for day mode and false gives 2 for month mode.
        wiDateState = !day ? 2 : 1;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        txtTitle.setText("经营状况表");
        toolbar.setNavigationIcon(R.drawable.tb_back);
        // The built-in title is hidden, so only the custom toolbar_title text shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Click handler for the query button. It recomputes the range from the panel, returns to the
     * data view and reloads.
     */
    public void qry(View view) {
        if (!NetUtil.checkNetWork(this)) {
            Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
        } else {
            initDateStr();
            layQry.setVisibility(View.GONE);
            layData.setVisibility(View.VISIBLE);
            // Restores the menu item that onOptionsItemSelected hid. mMenu is set in
            // onCreateOptionsMenu, and the panel is reachable only through that menu.
            mMenu.findItem(R.id.item_stock).setVisible(true);
            getData();
        }
    }

    private void initDateStr() {
        if (wiDateState == 1) {
            // Day mode: the begin date is the text as shown, and the end date is the end of the
            // chosen end day per dateUntil.getEndDay. When the end is not after the begin, a toast
            // warns, but the values are still stored and used.
            strBeginD = tvBeginD.getText().toString();
            try {
                // 按日，取结束日期
                strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
                if (!(format.parse(strEndD).after(format.parse(strBeginD)))) {
                    Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                }
            } catch (ParseException e) {
            }
        } else {
            // Month mode: the range covers the whole chosen year. The first four characters of
            // tvYear, Y, give begin Y-01-01 and end (Y+1)-01-01.
            strBeginD = tvYear.getText().toString().substring(0, 4) + "-01-01";
            strEndD = String.valueOf(Integer.valueOf(tvYear.getText().toString().substring(0, 4)) + 1) + "-01-01";
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stock, menu);
        // Kept so that qry can show item_stock again later.
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_stock:
                layQry.setVisibility(View.VISIBLE);
                layData.setVisibility(View.GONE);
                // The panel shows the begin/end day pickers when the day tab is selected, and only
                // the year picker otherwise.
                dateGone(tvDayForm.isSelected());
                // The item stays hidden while the query panel is open; qry shows it again.
                item.setVisible(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 根据是否按日显示对应的日期控件
     *
     * @param dateSelect true按日，false按月
     */
    private void dateGone(boolean dateSelect) {
        // Exactly one set is visible: the year row in month mode, or the begin and end day rows in
        // day mode.
        layYear.setVisibility(dateSelect ? View.GONE : View.VISIBLE);
        layBeginDay.setVisibility(dateSelect ? View.VISIBLE : View.GONE);
        layEndDay.setVisibility(dateSelect ? View.VISIBLE : View.GONE);
    }
}
