package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.ui.sel.SelClientActivity;

import java.text.ParseException;
import java.util.Arrays;

/**
 * Filter of the order execution statistics, "type" 1 purchase orders and 2 sales orders. The date
 * range, the supplier or client and the execution state become the where-clause (alias b) that
 * StatOrderExecuteActivity reads as "where"; "type" goes on as its bill type.
 */
public class StatOrderExeActivityMore extends BaseDateActivity {
    private int wiType;
    private TextView tvClient;
    private TextView tvExeState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat_order_exe_more);
        wiType = getIntent().getIntExtra("type", 1);
        initToolBar();
        initView();
        initDate();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(wiType == 1 ? "采购订单执行情况" : "销售订单执行情况");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
        tvEndD = (TextView) findViewById(R.id.tv_EndDate);
        spDate = (ImageView) findViewById(R.id.date_select);
        tvClient = (TextView) findViewById(R.id.tv_Client);
        ((TextView) findViewById(R.id.item_name_client)).setText(wiType == 1 ? "供应商" : "客户");
        tvClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelClientActivity.class);
                intent.putExtra("ctype", wiType == 1 ? 1 : 2);
                startActivityForResult(intent, 20);
            }
        });
        // 执行状态：-1所有，0未完成，1部分完成，2已完成，3已中止
        tvExeState = (TextView) findViewById(R.id.tv_ExeState);
        tvExeState.setTag(-1);
        tvExeState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelValueDialog(mContext, new SetValue() {
                    @Override
                    public void setValueText(CliType item) {
                        tvExeState.setText(item.getName());
                        tvExeState.setTag(item.getPosition() - 1);
                    }
                }, Arrays.asList("所有", "未完成", "部分完成", "已完成", "已中止")).show();
            }
        });
    }

    public void btnQryClick(View view) {
        strBeginD = tvBeginD.getText().toString();
        try {
            strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
            if (!format.parse(strEndD).after(format.parse(strBeginD))) {
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            return;
        }
        StringBuilder sbWhere = new StringBuilder("where b.billdate>='" + strBeginD + "' and b.billdate<'" + strEndD + "'");
        sbWhere.append(" and b.billtype=").append(wiType);
        if (tvClient.getTag() != null) {
            sbWhere.append(" and b.clientid=").append(tvClient.getTag());
        }
        if ((int) tvExeState.getTag() >= 0) {
            sbWhere.append(" and b.exestate=").append(tvExeState.getTag());
        }
        Intent it = new Intent(mContext, StatOrderExecuteActivity.class);
        it.putExtra("type", wiType);
        it.putExtra("where", sbWhere.toString());
        startActivity(it);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 20) {//往来单位
            DataRow dr = pAppDataAccess.getTypeRow();
            tvClient.setText(getValue(dr, "CLIENTNAME", "").toString());
            tvClient.setTag(dr.getField("ID"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
