/*
 * Shows a twelve-month sales summary chart for one item and one year. initValue takes the shared
 * row from pAppDataAccess.getTypeRow() and the name, year and type extras from the intent, and
 * builds parallel monthly amount and quantity lists plus month labels. initView finds the views
 * and, only when the type is 3, shows a radio group that switches the bar chart between the two
 * lists. setCharts writes the heading and loads the amount list. onCreate calls initValue before
 * initView because the radio setup reads mIType and the lists, and setCharts needs mTvName from
 * initView.
 */
package com.bravafen.yatapp.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.widgets.Charts.BarChartView;
import com.bravafen.yatapp.widgets.Charts.LineChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售年度汇总图表
 */
public class ChartsActivity extends BaseActivity {
    private LineChartView mLineView;
    private BarChartView mBarChartView;
    private DataRow dr;
    /**
     * Month labels, created in the constructor so initValue can append to them; shared by both
     * data series.
     */
    List<String> description;
    private TextView mTvName;
    private String name;
    private int year;
    RadioButton mRbMoney;
    RadioButton mRbNum;
    private RadioGroup mRg;
    private int mIType;
    /**
     * Monthly amounts and quantities; index 0 holds month 1.
     */
    List<Double> mListMoney;
    List<Double> mListNum;

    public ChartsActivity() {
        description = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts);
        initToolbar();
        initValue();
        initView();
        setCharts();
    }
    private void setCharts(){
        // With no year extra the year is 0, giving for example "name(0年)".
        mTvName.setText(name+"("+year+"年)");
        //添加数据
        mBarChartView.setShowNum(6);//显示竖条
        mBarChartView.setCanClickAnimation(false);
        // Amounts are always the first series shown, whatever the type.
        mBarChartView.setDatas(mListMoney, description);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolBarTitle.setText("销售年度汇总图表");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        mBarChartView = (BarChartView) findViewById(R.id.barView);
        mRbMoney = (RadioButton) findViewById(R.id.rb_money);
        mRbNum = (RadioButton) findViewById(R.id.rb_num);
        mRg = (RadioGroup) findViewById(R.id.radiogroup);
        // Only type 3 can switch series; for any other type the radio group is removed from the
        // layout.
        if(mIType == 3){
            mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.rb_money:
                            mBarChartView.setDatas(mListMoney, description);
                            break;
                        case R.id.rb_num:
                            mBarChartView.setDatas(mListNum, description);
                            break;
                    }
                }
            });
            // The listener is registered first, so this check fires it and loads the amount series
            // once before setCharts loads it again.
            mRg.check(R.id.rb_money);
        }else {
            mRg.setVisibility(View.GONE);
        }
        mTvName = (TextView) findViewById(R.id.chatsname);
    }

    /**
     * 获取传入参数
     */
    private void initValue(){
        dr = pAppDataAccess.getTypeRow();
        name = getIntent().getStringExtra("name");
        // Both int extras default to 0 when absent.
        year = getIntent().getIntExtra("year",0);
        mIType = getIntent().getIntExtra("type",0);

        mListMoney = new ArrayList<>();
        mListNum = new ArrayList<>();
        // Runs i = 1 to 12, reading fields M1..M12 and N1..N12 and adding labels "1月份" through
        // "12月份". The casts expect each field to hold a Double.
        for (int i = 1; i <13 ; i++) {
            mListMoney.add((Double) dr.getField("M"+i));
            mListNum.add((Double) dr.getField("N" + i));
            description.add(i+"月份");
        }
    }
}
