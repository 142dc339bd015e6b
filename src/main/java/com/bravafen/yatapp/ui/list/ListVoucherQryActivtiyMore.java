/*
 * Collects bill search criteria and turns them into a query: a date range, bill-number and
 * credence-number substrings, a state radio group, pass and no-pass checkboxes, and a red-bill
 * flag. btSelect checks the dates and builds a WhereExpression tree from the widgets. It stores
 * that tree with pAppDataAccess.setDw, returns the dates to the caller under
 * PubVarDefine.resultCode_qrymore, and finishes. Listeners set up in initView keep the pass
 * checkboxes tied to the third state radio button. The date fields, format, dateUntil and
 * pAppDataAccess come from BaseDateActivity.
 */
package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseDateActivity;

import java.text.ParseException;

/**
 * 要单查询界面
 */

public class ListVoucherQryActivtiyMore extends BaseDateActivity {
    private EditText edtBillNo;// 单编号
    private EditText edtNo;// 票据号

    private CheckBox cbRed;// 红单
    private RadioGroup rgState;// 状态
    private RadioButton rbStateAll;// 全部
    private RadioButton rbState1;// 已安排/未审核
    private RadioButton rbState2;// 审核
    /**
     * The two pass checkboxes only stay checked while rbState2 is selected; the listeners in
     * initView enforce this in both directions.
     */
    private CheckBox cbIsPass;// 通过
    private CheckBox cbNoPass;// 不通过


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and initView look up their views, and initView
        // runs before initDate so the date views are already bound when initDate runs.
        setContentView(R.layout.activity_list_voucherqry_more);
        initToolbar();
        initView();
        initDate();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("更多查询");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        // The built-in title is hidden because the custom toolbar_title TextView already shows the
        // heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        tvBeginD = (TextView) findViewById(R.id.tv_begindate);// 起始日期
        tvEndD = (TextView) findViewById(R.id.tv_enddate); // 结束日期
        spDate = (ImageView) findViewById(R.id.date_select); // 日期
        edtBillNo = (EditText) findViewById(R.id.et_code);
        edtNo = (EditText) findViewById(R.id.et_no);

        cbRed = (CheckBox) findViewById(R.id.red);
        rgState = (RadioGroup) findViewById(R.id.rg_stat);
        rbStateAll = (RadioButton) findViewById(R.id.stat_1);
        rbState1 = (RadioButton) findViewById(R.id.stat_2);
        rbState2 = (RadioButton) findViewById(R.id.stat_3);
        cbIsPass = (CheckBox) findViewById(R.id.stat_4);
        cbNoPass = (CheckBox) findViewById(R.id.stat_5);
        rgState.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking any state other than stat_3 (rbState2) clears both pass boxes, so a pass
                // filter never sits beside the "all" or "arranged" state.
                if (checkedId != R.id.stat_3) {
                    cbIsPass.setChecked(false);
                    cbNoPass.setChecked(false);
                }
            }
        });
        cbIsPass.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking either pass box selects rbState2. Unchecking a box leaves the radio
                // selection unchanged.
                if (isChecked) {
                    rbState2.setChecked(true);
                }
            }
        });
        cbNoPass.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbState2.setChecked(true);
                }
            }
        });
    }

    /**
     * 选择
     */
    public void btSelect(View view) {

        // 获取时间
        strBeginD = tvBeginD.getText().toString();
        try {

            // The typed end date is parsed, passed through dateUntil.getEndDay and formatted
            // again; this adjusted string is used both in the query and in the returned result.
            strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD
                    .getText().toString())));
            // 判断时间的正确性
            if (!format.parse(strEndD).after(format.parse(strBeginD))) {
                Toast.makeText(this, getResources().getText(R.string.date_error),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e1) {
            // If either date cannot be parsed, the method returns silently and the screen stays
            // open.
            return;
        }

        // 拼where表达式2：单查询条件
        WhereExpression dw = null;
        WhereExpression dw1, dw2;
        dw1 = null;
        dw2 = null; // dw1:单编号，dw2:票据号
        // 查询状态
        WhereExpression dwState = null;
        // 查询开始日期
        WhereExpression dwbeginD = new BinaryExpression(new FieldExpression("B.BILLDATE"),
                new ConstantExpression(strBeginD, DataType.String), BinaryOperator.GreaterOrEqual);
        // 查询结束日期
        WhereExpression dwendD = new BinaryExpression(new FieldExpression("B.BILLDATE"),
                new ConstantExpression(strEndD, DataType.String), BinaryOperator.LessOrEqual);
        // 查询两个日期内数据
        WhereExpression dwData = new BinaryExpression(dwbeginD, dwendD, BinaryOperator.And);

        // The emptiness test trims the text, but the pattern uses the untrimmed text, so an entry
        // of " 12" becomes the pattern "% 12%".
        if (!edtBillNo.getText().toString().trim().equals("")) {
            dw1 = new BinaryExpression(new FieldExpression("B.BILLNO"),
                    new ConstantExpression("%" + edtBillNo.getText().toString() + "%", DataType.String),
                    BinaryOperator.Like);
            dw = dw1;
        }
        if (!edtNo.getText().toString().trim().equals("")) {
            dw2 = new BinaryExpression(new FieldExpression("B.CREDENCENO"),
                    new ConstantExpression("%" + edtNo.getText().toString() + "%", DataType.String),
                    BinaryOperator.Like);
            // When both text fields are filled, this assignment overwrites dw1 in dw, and the next
            // check joins the two with And.
            dw = dw2;
        }
        if (!edtBillNo.getText().toString().trim().equals("") && !edtNo.getText().toString().trim().equals("")) {
            dw = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        }

        // 已安排；1:已安排（未提交），2:已提交（未审核）3：已审核
        if (rbStateAll.isChecked()) {//全部
            // "All" still excludes rows whose STATE is 3.
            dwState = new BinaryExpression(new FieldExpression("B.STATE"),
                    new ConstantExpression(3, DataType.String), BinaryOperator.NotEqual);
        } else if (rbState1.isChecked()) {//未审核（已安排）
            dwState = new BinaryExpression(new FieldExpression("B.STATE"),
                    new ConstantExpression(1, DataType.String), BinaryOperator.Equal);
        } else if (rbState2.isChecked()) {//已审核
            dwState = new BinaryExpression(new FieldExpression("B.STATE"),
                    new ConstantExpression(2, DataType.Integer), BinaryOperator.Equal);
        }
        // 是否通过：0拒绝，1通过
        if (cbIsPass.isChecked() && cbNoPass.isChecked()) {
            //两个都选择等于“已审核”
            rbState2.setChecked(true);
            // With both boxes checked, the filter is STATE = 2 and ISPASS is not tested. With one
            // box checked, the ISPASS test replaces the state filter entirely, so STATE is not
            // constrained.
            dwState = new BinaryExpression(new FieldExpression("B.STATE"),
                    new ConstantExpression(2, DataType.Integer), BinaryOperator.Equal);
        } else if (cbIsPass.isChecked()) {//通过
            rbState2.setChecked(true);
            dwState = new BinaryExpression(new FieldExpression("B.ISPASS"),
                    new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);
        } else if (cbNoPass.isChecked()) {//不通过
            rbState2.setChecked(true);
            dwState = new BinaryExpression(new FieldExpression("B.ISPASS"),
                    new ConstantExpression(0, DataType.Integer), BinaryOperator.Equal);
        }
        // 是否是红单：0正常，（1）：原始单发生作废。
        if (cbRed.isChecked()) {
            // When the red flag is set and "all" is chosen, the filter becomes STATE != 0, which
            // drops the STATE != 3 test. When both pass boxes are checked, it stays STATE = 2. In
            // the remaining cases, STATE != 0 is joined with And to whatever state filter was
            // already built.
            if (rbStateAll.isChecked()) {
                dwState = new BinaryExpression(new FieldExpression("B.STATE"),
                        new ConstantExpression(0, DataType.String), BinaryOperator.NotEqual);
            } else if (cbIsPass.isChecked() && cbNoPass.isChecked()) {
                dwState = new BinaryExpression(new FieldExpression("B.STATE"),
                        new ConstantExpression(2, DataType.Integer), BinaryOperator.Equal);
            } else {
                BinaryExpression expRed = new BinaryExpression(new FieldExpression("B.STATE"),
                        new ConstantExpression(0, DataType.Integer), BinaryOperator.NotEqual);
                dwState = new BinaryExpression(dwState, expRed, BinaryOperator.And);
            }
        }

        // The final tree is (text filters And state) And date range. For example, a bill number
        // with "arranged" selected gives ((BILLNO like %x%) And STATE = 1) And (BILLDATE >= begin
        // And BILLDATE <= end).
        if (dw == null) {
            dw = new BinaryExpression(dwState, dwData, BinaryOperator.And);
        } else {
            WhereExpression dw3 = new BinaryExpression(dw, dwState, BinaryOperator.And);
            dw = new BinaryExpression(dw3, dwData, BinaryOperator.And);
        }
        // The query is stored on the shared data-access object before finishing, so the calling
        // screen can use it once the result arrives.
        pAppDataAccess.setDw(dw);
        // 发送结果(begindate,enddate)
        Intent intent = new Intent();
        // "beginD" carries the begin date as typed, while "endD" carries the end date after the
        // getEndDay adjustment.
        intent.putExtra("beginD", strBeginD);
        intent.putExtra("endD", strEndD);
        // 设置返回数据
        setResult(PubVarDefine.resultCode_qrymore, intent);
        finish();
    }
}
