/*
 * Shows one row of a yearly sales summary, chosen from the shared DataTableView by the "position"
 * intent extra. Per-month quantity and money appear in a list, and further fields are laid out
 * from a form configuration fetched from the server. onCreate reads the row, builds the toolbar
 * and views, starts the asynchronous form fetch, then binds the month adapter. When the fetch
 * succeeds, initLayout runs on the UI thread. nextRow and setData step through the same view's
 * rows, and the chart menu hands the current row to ChartsActivity through pAppDataAccess.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.StatYearByMonthAdapter;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.ui.ChartsActivity;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.widgets.RowItemView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatYearDetailActivity extends BaseActivity {
    /**
     * Shared row set owned by pAppDataAccess; wiPosition indexes into it and dr is the row at that
     * index, and setData keeps these three in step.
     */
    private DataTableView dtvData;
    private int wiPosition;
    private int year;
    private TextView mTvList;
    private LinearLayout mLayout;
    private DataRow dr;
    /**
     * RowItemViews added by initLayout, kept so setData can rewrite their text when the row
     * changes.
     */
    private List<RowItemView> mList;
    private ListView mListStat;
    private StatYearByMonthAdapter mAdapter;
    private DataTable dtForm;
    private TextView mTvNum;
    private TextView mTvMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat_year_detail);
        // initValue must come first because initView's "n of m" label reads wiPosition and
        // dtvData, and getData needs mListStat from initView; getData_Form is asynchronous, so
        // initLayout may run after getData.
        initValue();
        initToolBar();
        initView();
        getData_Form();
        getData();
    }

    private void initValue() {
        dtvData = pAppDataAccess.getDtv();
        wiPosition = getIntent().getIntExtra("position",0);
        year = getIntent().getIntExtra("year",0);
        dr = dtvData.getRow(wiPosition);
    }

    private void getData() {
        // Each list position p shows fields "N"+(p+1) and "M"+(p+1) of the row, e.g. position 0
        // shows N1 and M1 under the label 1月份.
        mAdapter = new StatYearByMonthAdapter(mContext,dr){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = mInflater.inflate(R.layout.rowitem_stateyear,null);
                TextView name = (TextView) view.findViewById(R.id.name);
                TextView num = (TextView) view.findViewById(R.id.num);
                TextView money = (TextView) view.findViewById(R.id.money);
                name.setText((position+1)+"月份");
                num.setText(getFormatValue(mDataRow,"N"+(position+1),1).toString());
                money .setText(getFormatValue(mDataRow,"M"+(position+1),1).toString());
                return view;
            }
        };
        mListStat.setAdapter(mAdapter);
    }

    /**
     *点击图标转换上一条或者下一条
     *@param view
     */
    public void nextRow(View view){
        // The next button moves forward and any other view moves back; setData ignores indexes
        // outside the row set.
        if(view.getId() == R.id.next){
            setData(wiPosition+1);
        }else {
            setData(wiPosition-1);
        }
    }

    private void getData_Form() {
        dtForm = new DataTable("formprop");
        // Selects the configuration rows for this form name with FORMTYPE "2" and ISDISPLAY 1,
        // built by getFormDw.
        WhereExpression dw = getFormDw("TFMSTATYEARGOODS_6@G1","2");
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm,dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // Failure and cancellation both take the error branch; each branch posts to the UI
                // thread before touching views or the dialog.
                if(!(fillRequestTask.isFailed() || fillRequestTask.isCancelled())){

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty configuration only shows a notice; initLayout still runs,
                            // adds no items, and fills the totals.
                            if(dtForm.getRows().getCount()==0){
                                Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                            }
                            initLayout();
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).execute();
    }

    private void initLayout() {

        for (int i = 0; i < dtForm.getRows().getCount(); i++) {
            DataRow row = dtForm.getRows().getRow(i);
            String wsFieldName = row.getField("PROPFIELD").toString().toUpperCase();
            // Months, totals and GOODSID are left out because the month list and the num/money
            // views already show them; PROPFIELD is upper-cased first, so case in the
            // configuration does not matter.
            if (!Arrays.asList(new String[]{"GOODSID", "M1", "M2", "M3", "M4", "M5", "M6", "M7", "M8", "M9", "M10", "M11", "M12",
                    "N1", "N2", "N3", "N4", "N5", "N6", "N7", "N8", "N9", "N10", "N11", "N12",
                    "SUMYN", "SUMYM"}).contains(row.getField("PROPFIELD").toString().toUpperCase())) {
                RowItemView mRowItem = new RowItemView(mContext, row, new ChangeDataRow() {
                    @Override
                    public void ChangeData(String AName, Object AValue) {

                    }
                },1);
                mRowItem.setText(getValue(dr, wsFieldName, "").toString());
                mList.add(mRowItem);
                // Inserts above the last four children of the layout, so configured items stay in
                // configuration order ahead of those trailing views, e.g. with 6 children the item
                // goes at index 2.
                mLayout.addView(mRowItem,mLayout.getChildCount()-4);
            }
        }
        // SUMYN uses the quantity format and SUMYM the money format, chosen by the type argument
        // of getValue.
        mTvNum.setText(""+getValue(1, dr, "SUMYN"));
        mTvMoney.setText(""+getValue(2, dr, "SUMYM"));
    }

    /**
     * Type 1 selects PubVarDefine.psFormatNum and any other type psFormatMoney;
     * DecimalFormat.format needs the field to hold a Number, or it throws
     * IllegalArgumentException.
     */
    private Object getValue(int type,DataRow dr,String name){
        DecimalFormat decimalFormat;
        if(type==1){
            decimalFormat = new DecimalFormat(PubVarDefine.psFormatNum);
        }else {
            decimalFormat = new DecimalFormat(PubVarDefine.psFormatMoney);
        }
        return decimalFormat.format(dr.getField(name));
    }
    /**
     * 切换不同的数据
     * @param poosition
     */
    private void setData(int poosition) {
        // Only indexes in [0, count) are accepted: with 5 rows at index 4, next asks for 5 and
        // nothing changes, but the totals and label below are still redrawn from the current row.
        if (poosition >= 0 && poosition < dtvData.getCount()) {
            wiPosition = poosition;
            dr = dtvData.getRow(poosition);
            for (int i = 0; i < mList.size(); i++) {
                RowItemView mRowItem = mList.get(i);
                // Each item is refreshed from the new row by its own field name, so the items need
                // not be rebuilt.
                mRowItem.setText(getValue(dr, mRowItem.getFieldName(), "").toString());
            }
            // A new adapter is created because the previous one is bound to the old row.
            getData();
        }
        mTvNum.setText(""+getValue(1, dr, "SUMYN"));
        mTvMoney.setText(""+getValue(2, dr, "SUMYM"));
        mTvList.setText("第" + (wiPosition + 1) + "个" + "(共" + dtvData.getCount() + "个)");

    }

    /**
     * Builds (FORMNAME = AFormName AND FORMTYPE = AFormType) AND ISDISPLAY = 1, comparing the
     * first two as strings and ISDISPLAY as an integer.
     */
    protected WhereExpression getFormDw(String AFormName, String AFormType) {
        FieldExpression feFormName = new FieldExpression("FORMNAME");
        FieldExpression feFormType = new FieldExpression("FORMTYPE");
        FieldExpression feIsDisplay = new FieldExpression("ISDISPLAY");

        ConstantExpression ceFormName = new ConstantExpression(AFormName, DataType.String);
        ConstantExpression ceFormType = new ConstantExpression(AFormType, DataType.String);
        ConstantExpression ceIsDisplay = new ConstantExpression(1, DataType.Integer);

        WhereExpression dw1 = new BinaryExpression(feFormName, ceFormName, BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(feFormType, ceFormType, BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(feIsDisplay, ceIsDisplay, BinaryOperator.Equal);

        return new BinaryExpression(new BinaryExpression(dw1, dw2, BinaryOperator.And), dw3, BinaryOperator.And);
    }

    private void initView() {
        mLayout = (LinearLayout) findViewById(R.id.activity_stat_year_detail);
        mListStat = (ListView) findViewById(R.id.list_stat);
        mTvNum = (TextView) findViewById(R.id.num);
        mTvMoney = (TextView) findViewById(R.id.money);
        mList = new ArrayList<>();
        mTvList = (TextView) findViewById(R.id.tv_list);
        // Shows the 1-based position, e.g. wiPosition 0 of 8 rows gives 第1个(共8个); setData rewrites
        // it after each move.
        mTvList.setText("第" + (wiPosition + 1) + "个" + "(共" + dtvData.getCount() + "个)");
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        txtTitle.setText("销售年度汇总明细");
        toolbar.setNavigationIcon(R.drawable.tb_back);
        // Hides the action bar's own title so that only the toolbar_title text is shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chart, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.itemChart:
                // 跳转到图表界面
                Intent intent = new Intent(mContext,ChartsActivity.class);
                // Only the goods name, type 3 and the year travel in the intent; the row itself is
                // handed over through pAppDataAccess.setTypeRow before the activity starts.
                intent.putExtra("name",getValue(dr,"GOODSNAME","").toString());
                intent.putExtra("type",3);
                intent.putExtra("year",year);
                pAppDataAccess.setTypeRow(dr);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
