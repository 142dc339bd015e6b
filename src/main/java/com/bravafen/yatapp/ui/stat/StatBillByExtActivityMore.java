/*
 * Turns a date range and checkbox choices into two matching bill filters: a SQL where-string and a
 * Data Abstract WhereExpression tree. onCreate binds the toolbar and views first, because
 * initValue then relabels the checkboxes and title based on the "type" extra and
 * PubVarDefine.psAppName. btnQryClick checks the dates, then builds both filters side by side. For
 * type 4 it opens StatBillQryByActivity with the string and dates, and stores the expression
 * through pAppDataAccess.setDw. For any other type it returns the string to the caller with result
 * code 80 and finishes.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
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

public class StatBillByExtActivityMore extends BaseDateActivity {
	private int wiType;

	private CheckBox ckState1, ckState2, ckState3;
	private TextView tvTitle;
    /**
     * Rebuilt on every query so that it mirrors the SQL string's bill-type and state conditions.
     */
    private WhereExpression dwAll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statbillbyext_more);
        // initToolBar and initView must run before initValue, which writes to tvTitle and the
        // checkboxes they assign.
        initToolBar();
        initView();
        initValue();
        initDate();
    }

	private void initValue() {
		// A missing extra gives 0, which takes the "更多查询" title branch.
		wiType = getIntent().getIntExtra("type", 0);
		// In IMS mode the state checkbox is hidden, and btnQryClick also leaves out the state
		// filter.
		if (PubVarDefine.psAppName.equals("IMS")) {// 送货管家 隐藏状态
			ckState3.setVisibility(View.GONE);

			ckState1.setText("出货单");
			ckState2.setText("退货单");
		}

		if (wiType == 4) {// 按物流
			tvTitle.setText("销售统计(按物流)");
			if (PubVarDefine.psAppName.equals("IMS")) {
				tvTitle.setText("送货统计(按物流)");
			}
		} else {
			tvTitle.setText("更多查询");
		}

	}

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

	private void initView() {
		tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
		spDate = (ImageView) findViewById(R.id.date_select);
		tvEndD = (TextView) findViewById(R.id.tv_EndDate);

		ckState1 = (CheckBox) findViewById(R.id.chk_State1);
		ckState2 = (CheckBox) findViewById(R.id.chk_State2);
		ckState3 = (CheckBox) findViewById(R.id.chk_State3);

	}


	public void btnQryClick(View view) {
		String strSqlWhere1, strSqlWhere2, strSqlWhere3;

		strBeginD = tvBeginD.getText().toString();

		try {
			// The typed end date is moved by dateUntil.getEndDay before formatting, and the query
			// compares against it with a strict "<".
			strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD
					.getText().toString())));

			// after() is false when both dates are equal, so an equal range is rejected along with
			// a reversed one.
			if (format.parse(strEndD).after(format.parse(strBeginD)) == false) {
				Toast.makeText(this, getResources().getText(R.string.date_error),
						Toast.LENGTH_SHORT).show();
				return;
			}

			double dayDiffD = (format.parse(strEndD).getTime() - format.parse(
					strBeginD).getTime()) / (24 * 3600 * 1000);

		} catch (ParseException ex) {
			// An unparsable date ends the query with no message shown.
			return;
		}

		String strDate = "where b.billdate>='" + strBeginD + "' and "
				+ "b.billdate<'" + strEndD + "'";

		StringBuilder sbWhere = new StringBuilder(strDate);
		// 单据类型where字段

		strSqlWhere1 = "";
		strSqlWhere2 = "";
		strSqlWhere3 = "";

		StringBuilder strSqlWhereAll = new StringBuilder();

		// With both boxes checked, the string uses in(6,8) and the expression ORs the two equality
		// tests.
		if (ckState1.isChecked() && ckState2.isChecked())
		{
			strSqlWhere1 = " and b.billtype in(6,8) ";

            dwAll = new BinaryExpression(new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(new Integer(6), DataType.Integer), BinaryOperator.Equal),
                    new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(new Integer(8), DataType.Integer), BinaryOperator.Equal),
                    BinaryOperator.Or);
		} else {
			// Leaving both boxes unchecked stops the query here, before any filter is built.
			if (ckState1.isChecked() == false && ckState2.isChecked() == false) {
				Toast.makeText(mContext, "请选择一个单据类型", Toast.LENGTH_SHORT).show();
				return;
			}

			// Only one of the two boxes can be checked at this point, so at most one of these
			// branches sets dwAll.
			if (ckState1.isChecked()) {
				strSqlWhere1 = " and b.billtype=6 ";
                dwAll = new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(new Integer(6), DataType.Integer), BinaryOperator.Equal);
            }

			if (ckState2.isChecked()) {
				strSqlWhere2 = " and b.billtype=8 ";
                dwAll = new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(new Integer(8), DataType.Integer), BinaryOperator.Equal);
            }
		}

		// The state condition is ANDed onto the bill-type expression. For example, ckState1 plus
		// ckState3 gives " and b.billtype=6 and b.state in(1,2)", while an unchecked ckState3
		// keeps only state 2.
		if (PubVarDefine.psAppName.equals("IMS") == false)
		{
			// 状态where 字段
			if (ckState3.isChecked()) {
				strSqlWhere3 = "and b.state in(1,2)";
                WhereExpression dw1 = new BinaryExpression(new FieldExpression("B.STATE"), new ConstantExpression(new Integer(1), DataType.Integer), BinaryOperator.Equal);
                WhereExpression dw2 = new BinaryExpression(new FieldExpression("B.STATE"), new ConstantExpression(new Integer(2), DataType.Integer), BinaryOperator.Equal);

                WhereExpression dwTpm = new BinaryExpression(dw1, dw2, BinaryOperator.Or);
                dwAll = new BinaryExpression(dwAll, dwTpm, BinaryOperator.And);
            } else {
				strSqlWhere3 = "and b.state=2";
                WhereExpression dw = new BinaryExpression(new FieldExpression("B.STATE"), new ConstantExpression(new Integer(2), DataType.Integer), BinaryOperator.Equal);
                dwAll = new BinaryExpression(dwAll, dw, BinaryOperator.And);

            }
		}
		// 最终的sql过滤语句
		StringBuilder sbWhere1 = sbWhere.append(strSqlWhere1).append(
				strSqlWhere2).append(strSqlWhere3);

		if (wiType == 4)// 按物流
		{
			Intent it = new Intent(mContext, StatBillQryByActivity.class);
			it.putExtra("awhere", sbWhere1.toString());
			it.putExtra("begindate", strBeginD);
			it.putExtra("enddate", strEndD);
			it.putExtra("type", 4);

            // The expression is stored before startActivity so the opened activity can read it.
            pAppDataAccess.setDw(dwAll);

			startActivity(it);
		} else {
			Intent intent = new Intent();
			intent.putExtra("sbwhere", sbWhere1.toString());
			// Only the string goes back to the caller in this branch, and dwAll is not handed on.
			setResult(PubVarDefine.resultCode_qrymore, intent);
			finish();
		}
	}
}
