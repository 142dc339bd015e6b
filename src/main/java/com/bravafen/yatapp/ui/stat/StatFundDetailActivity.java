/*
 * Shows a cash and bank account detail report for one fund account over a date range. Two
 * asynchronous fills run side by side. One loads the layout rows (dtForm) that decide which fields
 * each list item shows. The other loads the detail rows (dtQryFundDetail) using request
 * parameters. Each completion sets its flag (mbForm or mbData), and the adapter is built only when
 * both are set, whichever finishes last. When started with a "fundid" extra, the query runs at
 * once with the passed dates; otherwise the user picks an account and dates, and selectWhere
 * starts it.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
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
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.dataDialog.FundDlg;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.RowListTextView;
import com.bravafen.yatapp.widgets.XListView;

import java.text.ParseException;
import java.util.Arrays;

/**
 * 资金银行明细表
 */

public class StatFundDetailActivity extends BaseDateActivity {
    private TextView tvFund;
    private LinearLayout laySelect;
    private XListView lvQryFund;
    private CustomAdapter adpQryFundDetail;


    /**
     * Rebuilt by setTri before every detail query, so it always carries the current dates and
     * account.
     */
    private TableRequestInfo tri;
    /**
     * A new table is created on each query; setAdapter wraps whichever instance is current.
     */
    private DataTable dtQryFundDetail;

    private DataTable dtForm;//单据格式数据集

    /**
     * Filled from the "fundid" extra or from FundDlg. An empty value means no account is chosen,
     * which blocks selectWhere and keeps the menu item hidden.
     */
    private String strFundId;//资金账户id



    /**
     * Kept so selectWhere can show item_stock again; it is only available after
     * onCreateOptionsMenu has run.
     */
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_detail);
        initToolBar();
        // initView must run before getData, because getData changes the visibility of laySelect
        // and lvQryFund.
        initView();
        initDate();
        // Starts the layout fill here, so it can run alongside a detail fill that getData may
        // start next.
        initDataForm();
        getData();
    }
    private void getData() {
        Intent intent = getIntent();
        strFundId = intent.getStringExtra("fundid");
        // This network check only shows a toast; execution continues and the query may still be
        // attempted.
        if (!NetUtil.checkNetWork(this)) {
            Toast.makeText(mContext, "网络连接异常，请检查后重试！",
                    Toast.LENGTH_SHORT).show();
        }
        // With an account passed in, the selection panel is skipped. The begin and end dates are
        // taken from the extras as-is, without the date check that selectWhere applies.
        if (!TextUtils.isEmpty(strFundId)) {
            strBeginD = intent.getStringExtra("beginD");
            strEndD = intent.getStringExtra("endD");
            laySelect.setVisibility(View.GONE);
            lvQryFund.setVisibility(View.VISIBLE);
            initData();
        }
    }

    //控件初始化
    private void initView() {
        tvBeginD = (TextView) findViewById(R.id.tv_begindate);
        tvEndD = (TextView) findViewById(R.id.tv_enddate);
        tvFund = (TextView) findViewById(R.id.tv_fund);
        spDate = (ImageView) findViewById(R.id.date_select);
        spDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's item clicks go to the activity itself, cast to BaseDateActivity, so
                // the date menu items are handled in that class.
                popListView = new PopupMenu(mContext, v);
                popListView.getMenuInflater().inflate(R.menu.menu_date, popListView.getMenu());
                popListView.setOnMenuItemClickListener((BaseDateActivity) mContext);
                popListView.show();
            }
        });

        laySelect = (LinearLayout) findViewById(R.id.select_linear);

        lvQryFund = (XListView) findViewById(R.id.fund_list);
        // Pull-to-refresh and load-more are both off, so the list shows the whole result of one
        // query.
        lvQryFund.setPullRefreshEnable(false);//设置XListView是否下拉刷新
        lvQryFund.setPullLoadEnable(false);//设置XListView是否打开上拉加载功能
        initListener();
    }

    //监听器
    private void initListener() {
        tvFund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FundDlg(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dr) {
                        // A null row from the dialog clears the current selection, so the next
                        // selectWhere is refused with the empty-account toast.
                        if (dr == null) {
                            strFundId = "";
                            tvFund.setText("");
                        } else {
                            // The ID field is kept as a string and is later sent as the afundid
                            // parameter.
                            strFundId = dr.getField("ID").toString();
                            tvFund.setText(dr.getField("FUNDNAME").toString());
                        }
                    }
                });
            }
        });
    }

    //初始化Toolbar
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        txtTitle.setText("现金银行明细表");
        toolbar.setNavigationIcon(R.drawable.tb_back);
        // The built-in title is hidden because toolbar_title shows the report name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    //初始化数据源
    private void initDataForm() {
        dtForm = new DataTable("formprop_app");
        WhereExpression dw = initDw("TFMQRYFUNDDETAIL@G1", 2);
        // Loads the layout rows for this report's form name with type 2, keeping only rows flagged
        // ISDISPLAY2 = 1.
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // On failure or cancel, mbForm stays false, so setAdapter is never called even if
                // the data arrives.
                if (fillRequestTask.isFailed()||fillRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext,
                                    "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mbForm is set even when no layout rows came back; each list item
                            // then shows only its date line.
                            mbForm = true;
                            if (dtForm.getRows().getCount() == 0) {
                                Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                            }
                            // If the detail data already arrived, the adapter is built here;
                            // otherwise initData's callback builds it.
                            if (mbData) {
                                setAdapter();
                            }

                        }
                    });
                }

            }
        }).execute();
    }

    /**
     * Builds (FORMNAME = AFormName AND FORMTYPE = AFormType) AND ISDISPLAY2 = 1. For example,
     * initDw("TFMQRYFUNDDETAIL@G1", 2) matches only displayable layout rows of that form and type.
     */
    private WhereExpression initDw(String AFormName, int AFormType) {
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME"), new ConstantExpression(AFormName, DataType.String), BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE"), new ConstantExpression(AFormType, DataType.Integer), BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY2"), new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);
        WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);

        return new BinaryExpression(dw12, dw3, BinaryOperator.And);
    }

    public void selectWhere(View view) {
        // The wait dialog is shown first, so every early return below must dismiss it.
        mWaitDialog.waitDlg2("正在加载");
        if (!NetUtil.checkNetWork(this)) {
            mWaitDialog.dlgDimss();
            Toast.makeText(mContext, "网络连接异常，请检查后重试！",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(strFundId)) {
            mWaitDialog.dlgDimss();
            Toast.makeText(mContext, "资金账户不能为空",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The checks run in order (network, then account, then dates) and stop at the first one
        // that fails.
        strBeginD = tvBeginD.getText().toString();
        try {
            // The end text is parsed, passed through dateUntil.getEndDay and formatted back. The
            // result must be strictly after the begin date, because after() rejects equal
            // instants.
            strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
            if (!format.parse(strEndD).after(format.parse(strBeginD))) {
                mWaitDialog.dlgDimss();
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            return;
        }
        // Switches from the selection panel to the result list before the fill starts.
        laySelect.setVisibility(View.GONE);
        lvQryFund.setVisibility(View.VISIBLE);
        // Shows item_stock so the user can return to the selection panel.
        mMenu.findItem(R.id.item_stock).setVisible(true);
        initData();
    }

    //初始化数据源
    private void initData() {
        setTri();
        dtQryFundDetail = new DataTable("QUERY_FUND_DETAIL");
        // Uses the FD adapter with the parameters in tri, while the layout fill uses the BD
        // adapter with a where expression.
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtQryFundDetail, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (fillRequestTask.isFailed()||fillRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext,
                                    "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The wait dialog is dismissed only here or in a failure branch, once
                            // the detail fill has finished.
                            mWaitDialog.dlgDimss();
                            mbData = true;
                            // If the layout is still loading, initDataForm's callback builds the
                            // adapter when it finishes.
                            if (mbForm) setAdapter();
                        }
                    });
                }

            }
        }).execute();
    }

    private void setTri() {
        tri = new TableRequestInfo();
        // A max record count of -1 is requested, and the schema is included so the filled table
        // has its columns.
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam;
        dataParam = arrParam.add();
        dataParam.setName("auserid");
        // Parameters are matched by name. The user id comes from the logged-in user item, and the
        // dates are sent as the strings built by selectWhere or taken from the extras.
        dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getUserId().toString()));
        dataParam = arrParam.add();
        dataParam.setName("abegindate");
        dataParam.setValue(VariantType.variantWithString(strBeginD));
        dataParam = arrParam.add();
        dataParam.setName("aenddate");
        dataParam.setValue(VariantType.variantWithString(strEndD));
        dataParam = arrParam.add();
        dataParam.setName("afundid");
        dataParam.setValue(VariantType.variantWithString(strFundId));
        dataParam = arrParam.add();
        dataParam.setName("agroupid");
        // The group id, both SQL where strings and AQryFlag are sent as fixed values for this
        // report.
        dataParam.setValue(VariantType.variantWithString("1"));

        dataParam = arrParam.add();
        dataParam.setName("ASqlWhere");
        dataParam.setValue(VariantType.variantWithString(""));
        dataParam = arrParam.add();
        dataParam.setName("ASqlWhere2");
        dataParam.setValue(VariantType.variantWithString(""));
        dataParam = arrParam.add();
        dataParam.setName("AsysCode");
        dataParam.setValue(VariantType.variantWithString(PubVarDefine.psAppName));
        dataParam = arrParam.add();
        dataParam.setName("AQryFlag");
        dataParam.setValue(VariantType.variantWithString("0"));

        tri.setParameters(arrParam);
    }

    private void setAdapter() {
        // The list rows come from the detail table, and body holds the layout rows that decide
        // which fields each item shows.
        adpQryFundDetail = new CustomAdapter(mContext, new DataTableView(dtQryFundDetail), new DataTableView(dtForm)) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh view is inflated on every call and convertView is ignored, so the cells
                // added below never build up on a reused item view.
                View view = fInflater.inflate(R.layout.listitem_moneyadapter, parent, false);
                DataRow drRow = fTableView.getRow(position);
                TextView tv1 = (TextView) view.findViewById(R.id.name);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linelayout);
                LinearLayout layout = new LinearLayout(fContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                for (int i = 0; i < body.getCount(); i++) {
                    DataRow dr = body.getRow(i);
                    String value = dr.getField("PROPFIELD").toString().toUpperCase();
                    // The first layout row always fills the heading with BILLDATE, whatever its
                    // PROPFIELD. An ISDISPCAP2 of 1 drops the caption.
                    if (i == 0) {
                        if (getValue(dr, "ISDISPCAP2", 0).equals(1)) {
                            tv1.setText(getRowValueorDate(drRow, "BILLDATE", ""));
                        } else {
                            tv1.setText("单据日期：" + getRowValueorDate(drRow, "BILLDATE", ""));
                        }
                    } else {
                        // Account and date are skipped in later rows: the report is for one
                        // account, and the date is already in the heading.
                        if (value.equals("FUNDID") || value.equals("BILLDATE")) {
                            continue;
                        }
                        //如果不为1或者已经是两个时则创建一行
                        if (layout.getParent() == null || !getRowValueAsString(dr, "ISNEXTROW2", "").equals("1") || layout.getChildCount() == 2) {
                            layout = new LinearLayout(fContext);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.addView(layout);
                        }
                        TextView tv = new RowListTextView(fContext);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        // The first cell of a line may wrap to two lines; a second cell is kept to
                        // one line. Both end in an ellipsis when cut.
                        if (layout.getChildCount() == 0) {
                            tv.setMaxLines(2);
                        } else {
                            tv.setSingleLine(true);
                        }
                        String text;
                        // Fields that exist as columns in the detail table are formatted by their
                        // data type; others go through the row value or date helper.
                        if (dataColumns.getColumn(value) != null) {
                            text = "" + getFormatValue(drRow, value, dataColumns.getColumn(value).getDataType(), "");
                        } else {
                            text = getRowValueorDate(drRow, value, "");
                        }
                        // The money columns are masked unless the user holds other-right 75.
                        if(!PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,75)
                                &&Arrays.asList("INMONEY","OUTMONEY","SUMMONEY").contains(value)){
                            text="****";
                        }
                        // When field-level rights are on, any field the user may not see under
                        // TFMCLIENTQUERY2@G1 is masked, including non-money fields.
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield,
                                "TFMCLIENTQUERY2@G1", value, true)) {
                            text = "****";
                        }
                        if (!getValue(dr, "ISDISPCAP2", 0).equals(1)) {
                            // The caption is PROPNAME, falling back to PROPNAMEDEF when it has no
                            // value.
                            text = getRowValueAsString(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + "：" + text;
                        }
                        tv.setText(text);
                        // Width 0 with weight 1 makes the cells of a line share its width equally.
                        tv.setLayoutParams(params);
                        layout.addView(tv);
                    }
                }
                return view;
            }
        };
        lvQryFund.setAdapter(adpQryFundDetail);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stock, menu);
        mMenu = menu;
        // The return-to-selection item stays hidden until an account exists; selectWhere shows it
        // after a valid query.
        if (TextUtils.isEmpty(strFundId)) {
            mMenu.findItem(R.id.item_stock).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_stock:
                // Brings back the selection panel and hides the list. The item hides itself until
                // the next query shows it again.
                laySelect.setVisibility(View.VISIBLE);
                lvQryFund.setVisibility(View.GONE);
                item.setVisible(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
