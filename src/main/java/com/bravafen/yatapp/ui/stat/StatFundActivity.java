/*
 * Builds a cash and bank summary report: the user picks a begin date, an end date and optionally
 * one fund, then `selectWhere` checks the input and asks the server for the report rows. A layout
 * table (`dtForm`), requested as soon as the activity starts, says which fields each list item
 * shows and how they are arranged. The two tables load asynchronously, and the flags `mbForm` and
 * `mbData` record which fill has finished. Whichever fill completes second calls `setAdapter`, so
 * the list is built only once both tables are present. A menu item, shown only while the list is
 * visible, switches back to the query panel.
 */
package com.bravafen.yatapp.ui.stat;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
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
 *描述：现金银行汇总表
 */
public class StatFundActivity extends BaseDateActivity {
    /**
     * Query-condition panel; it is hidden while the result list is shown and restored by the menu
     * item.
     */
    private LinearLayout laySelect;
    private TextView tvFund;
    private XListView lvQryFund;

    private CustomAdapter adpQryFund;

    /**
     * Each `dtForm` row describes one displayed field (`PROPFIELD`, captions, `ISDISPCAP2`,
     * `ISNEXTROW2`), and `getView` renders the rows in table order.
     */
    private DataTable dtDataTable,dtForm;//统计数据表、界面布局表

    /**
     * Empty means no fund filter; the fund dialog sets it and `setTri` reads it.
     */
    private String strFundId;
    /**
     * Kept from `onCreateOptionsMenu` so `selectWhere` and `onOptionsItemSelected` can show or
     * hide the return item.
     */
    private Menu mMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every following init step looks up views inside
        // it.
        setContentView(R.layout.activity_fund);

        initToolBar();
        initView();
        initDate();
        // The layout fetch starts right away, so it is usually finished before the user runs a
        // query.
        initDataForm();
    }

    /**
     * 加载列表布局表
     */
    private void initDataForm()
    {
        dtForm = new DataTable("formprop_app");

        // The query selects the form named `TFMSTATFUND@G1` with type 2, limited to rows marked
        // `ISDISPLAY2 = 1`.
        WhereExpression dw = initDw("TFMSTATFUND@G1",2);

        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask task, Object result) {
                // Callbacks arrive off the UI thread, so all view and toast work is posted with
                // `runOnUiThread`.
                if (!task.isFailed() && !task.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // `mbForm` is set even when the layout is empty, so an empty layout
                            // still lets `setAdapter` run, with a warning toast. If the data has
                            // not arrived yet, `initData`'s callback builds the adapter instead.
                            mbForm = true;
                            if (dtForm.getRows().getCount() == 0){
                                Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                            }
                            if (mbData){
                                setAdapter();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The wait dialog is dismissed here in case `initData` opened it.
                            // `mbForm` stays false, so the next `selectWhere` requests the layout
                            // again.
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * 布局表查询条件
     * @param formName 界面名称
     * @param formType 界面类型
     */
    private WhereExpression initDw(String formName , int formType)
    {
        // For example, `initDw("X", 2)` yields `(FORMNAME = 'X' AND FORMTYPE = 2) AND ISDISPLAY2 =
        // 1`.
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME"),new ConstantExpression(formName, DataType.String), BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE"),new ConstantExpression(formType, DataType.Integer),BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY2"),new ConstantExpression(1, DataType.Integer),BinaryOperator.Equal);
        WhereExpression dw12 = new BinaryExpression(dw1,dw2, BinaryOperator.And);
        WhereExpression dw = new BinaryExpression(dw12,dw3,BinaryOperator.And);

        return dw;
    }
    /**
     * 查询选择界面
     */
    private void initView()
    {
        // Created once and passed to every later `fillAsync`, so each query fills this same table
        // object.
        dtDataTable = new DataTable("STAT_FUND");
        tvBeginD    = (TextView) findViewById(R.id.tv_begindate);
        tvEndD      = (TextView) findViewById(R.id.tv_enddate);
        tvFund      = (TextView) findViewById(R.id.tv_fund);
        laySelect   = (LinearLayout) findViewById(R.id.select_linear);
        spDate      = (ImageView) findViewById(R.id.date_select);

        spDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every click. Its item clicks go to the activity itself,
                // which the cast requires to be a `BaseDateActivity`.
                popListView = new PopupMenu(mContext,v);
                popListView.getMenuInflater().inflate(R.menu.menu_date, popListView.getMenu());
                popListView.setOnMenuItemClickListener((BaseDateActivity)mContext);
                popListView.show();
            }
        });
        lvQryFund   = (XListView) findViewById(R.id.fund_list);
        // Paging gestures are off because the whole report is requested in one fill.
        lvQryFund.setPullRefreshEnable(false);
        lvQryFund.setPullLoadEnable(false);

        initListener();
    }

    private void initListener()
    {
        tvFund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new FundDlg(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dr) {
                        // A null row from the fund dialog clears the filter, so `setTri` then
                        // sends an empty `ASqlWhere`.
                        if (dr == null){
                            strFundId = "";
                            tvFund.setText("");
                        }else{
                            // The fund's `ID` is kept for the query, and `FUNDNAME` is shown to
                            // the user.
                            strFundId = dr.getField("ID").toString();
                            tvFund.setText(dr.getField("FUNDNAME").toString());
                        }
                    }
                });
            }
        });
    }

    private void initToolBar()
    {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        TextView txtTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        txtTitle.setText("现金银行汇总表");
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    /**
     * 生成统计表
     */
    public void selectWhere(View view) {
        // Runs from the layout's query button and checks the network before reading any input.
        if (!NetUtil.checkNetWork(this))
        {
            Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        strBeginD = tvBeginD.getText().toString();
        try {

            // The end date passes through `dateUntil.getEndDay` and is then reformatted. The range
            // is accepted only if the parsed end is strictly after the parsed begin.
            strEndD   = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
            if (!(format.parse(strEndD).after(format.parse(strBeginD))))//日期比较
            {
                Toast.makeText(this,getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            // An unparsable date ends the method without any message.
            return;
        }

        // The views switch before the data arrives; the wait dialog opened in `initData` covers
        // the gap.
        laySelect.setVisibility(View.GONE);
        lvQryFund.setVisibility(View.VISIBLE);
        mMenu.findItem(R.id.item_stock).setVisible(true);
        // `mbForm` is false both after a failed layout fetch and while the first fetch is still
        // pending; in the second case another fetch is started.
        if (!mbForm){
            initDataForm();
        }
        initData();
    }

    /**
     * 加载统计数据
     */
    private void initData()
    {
        mWaitDialog.waitDlg2("正在加载数据...");
        // The report data comes through a different adapter (`GetDataAdapter_FD`) than the layout
        // table (`GetDataAdapter_BD`).
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtDataTable, setTri(), new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask task, Object result) {
                if (!task.isFailed() && !task.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            // Mirrors the layout callback: whichever fill finishes last calls
                            // `setAdapter`.
                            mbData = true;
                            if (mbForm) {
                                setAdapter();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * 加载表参数
     */
    private TableRequestInfo setTri()
    {
        TableRequestInfo tri = new TableRequestInfo();
        // -1 is passed so the fill is not split into pages, which matches the disabled load-more
        // on the list.
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        // The parameters are added in this order and matched by name. All of them are sent as
        // strings, including the user id.
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("auserid");
        dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getUserId().toString()));
        dataParam = arrParam.add();
        dataParam.setName("abegindate");
        dataParam.setValue(VariantType.variantWithString(strBeginD));
        dataParam = arrParam.add();
        dataParam.setName("aenddate");
        dataParam.setValue(VariantType.variantWithString(strEndD));
        dataParam = arrParam.add();
        dataParam.setName("ASqlWhere");
        // With a chosen fund id of 12, this sends `and f.id=12`; with no fund it sends an empty
        // string.
        dataParam.setValue(VariantType.variantWithString(TextUtils.isEmpty(strFundId)? "" :"and f.id="+ strFundId));
        dataParam = arrParam.add();
        dataParam.setName("ASqlWhere2");
        dataParam.setValue(VariantType.variantWithString(""));
        dataParam = arrParam.add();
        dataParam.setName("asyscode");
        dataParam.setValue(VariantType.variantWithString(PubVarDefine.psAppName));
        dataParam = arrParam.add();
        dataParam.setName("agroup");
        dataParam.setValue(VariantType.variantWithString("0"));
        tri.setParameters(arrParam);

        return tri;
    }

    /**
     * 表单加载数据
     */
    private void setAdapter()
    {
        // The adapter holds views over both tables: `fTableView` yields data rows by position, and
        // `body` iterates the layout rows.
        adpQryFund = new CustomAdapter(mContext, new DataTableView(dtDataTable), new DataTableView(dtForm)){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //每一个item的布局

                View view = fInflater.inflate(R.layout.listitem_moneyadapter, parent, false);
                DataRow drRow = fTableView.getRow(position);

                TextView tv1 = (TextView) view.findViewById(R.id.name);//科目名称
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linelayout);
                LinearLayout layout = new LinearLayout(fContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                // A zero width with weight 1 makes the cells in one row split the width equally.
                // This single params object is shared by every cell.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);//等分宽度

                for (int i = 0;i < body.getCount();i++)
                {
                    DataRow dr = body.getRow(i);
                    // The upper-cased field name is used both to read the data row and to match
                    // the skip list and the masked money columns.
                    String value = dr.getField("PROPFIELD").toString().toUpperCase();
                    String value1 = dr.getField("PROPNAME").toString().toUpperCase();
                    Log.e("TAG",value+value1);
                    // These two fields are never shown. If one of them is the first layout row,
                    // the title branch is skipped for that item.
                    if ((value.equals("ISVALID")) || (value.equals("FUNDID"))) continue;

                    // Layout row 0 fills the fixed title view. Its caption prefix is omitted when
                    // `ISDISPCAP2` equals 1.
                    if (i == 0)//标题
                    {
                        if (getValue(dr,"ISDISPCAP2",0).equals(1))
                        {
                            tv1.setText(getRowValueorDate(drRow,value,""));
                        }else{
                            tv1.setText(getRowValueAsString(dr,"PROPNAME",dr.getField("PROPNAMEDEF").toString())+"："+getRowValueorDate(drRow,value,""));
                        }

                    }else{//其余字段
                        // A new row starts unless `ISNEXTROW2` is "1", when the row already holds
                        // two cells, or when `layout` is still the detached one built above; so
                        // the first field always opens a row. For example, with flags 0,1,1 the
                        // cells go A,B on one row and C on the next.
                        if (!getRowValueAsString(dr,"ISNEXTROW2","").equals("1") || layout.getChildCount() == 2 || layout.getParent() == null){//不接在本行或本行已有两个值时换行
                            layout = new LinearLayout(fContext);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.addView(layout);
                        }
                        //动态创建textView
                        TextView tv = new RowListTextView(fContext);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        // The first cell in a row may wrap to two lines, and a second cell stays
                        // on one line; both end with an ellipsis.
                        if (layout.getChildCount() == 0){
                            tv.setMaxLines(2);
                        }else{
                            tv.setSingleLine(true);
                        }
                        String text ;
                        // Fields that exist as data columns are formatted by their column type;
                        // others fall back to `getRowValueorDate`.
                        if (dataColumns.getColumn(value) != null){
                            text = "" + getFormatValue(drRow, value, dataColumns.getColumn(value).getDataType(),"");
                        }else{
                            text = getRowValueorDate(drRow, value,"");
                        }

                        // Users without other-right 75 see the four money columns as `****`.
                        if (!PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther,75)){
                            if (Arrays.asList("BEGINMONEY","INMONEY","OUTMONEY","ENDMONEY").contains(value)){
                                text = "****";
                            }
                        }

                        if (!getValue(dr,"ISDISPCAP2",0).equals(1)){
                            // The caption comes from `PROPNAME`, with `PROPNAMEDEF` as its
                            // default.
                            text = getRowValueAsString(dr,"PROPNAME",dr.getField("PROPNAMEDEF").toString())+"："+text;
                        }
                        tv.setText(text);
                        tv.setLayoutParams(params);
                        layout.addView(tv);//添加到行布局上
                    }
                }
                return view;
            }
        };
        lvQryFund.setAdapter(adpQryFund);
    }

    /**
     * 加载条件菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_stock,menu);
        mMenu = menu;
        // Hidden at first, because the query panel is showing; `selectWhere` reveals it.
        menu.findItem(R.id.item_stock).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 返回查询条件界面
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.item_stock:
                // Returns to the query panel. The list keeps its adapter, and the next
                // `selectWhere` fills the same table again.
                laySelect.setVisibility(View.VISIBLE);
                lvQryFund.setVisibility(View.GONE);
                mMenu.findItem(R.id.item_stock).setVisible(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
