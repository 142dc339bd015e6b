/*
 * Collects query conditions for income and expense records and turns them into one filter
 * expression for the caller. initView binds the views and records each choice in fields or view
 * tags as the user picks a state, a subject type or an income/expense option. btnQryClick reads
 * those values plus the two date fields and checks the date range. It then stacks each active
 * condition onto a date-range base with AND. The finished filter goes to pAppDataAccess through
 * setDw, and the activity returns resultCode_qrymore and closes.
 */
package com.bravafen.yatapp.ui.qry;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.dataDialog.SubjectTypeDlg;

import java.text.ParseException;

/**
 * <p>类 名： QryMoneyActivityMore</p>
 * <p>类描述： 收支明细查询条件</p>
 */
public class QryMoneyActivityMore extends BaseDateActivity {
    /**
     * Radio group whose checked button sets wiMoneyState.
     */
    private RadioGroup rgState;
    private TextView tvMoneyInout; //收入或者支出情况，默认为所有
    private EditText edtSummary; //摘要
    /**
     * wiMoneyInOut: 0 means no in/out filter, 1 requires M.INMONEY to be nonzero, 2 requires
     * M.OUTMONEY to be nonzero. wiMoneyState: -1 means any state; any other value is compared with
     * M.STATE.
     */
    private int wiMoneyInOut, wiMoneyState;
    /**
     * The chosen subject ID is held in this view's tag, and a null tag means no subject filter.
     */
    private TextView tvSubjectType;//科目名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_moneyqry_more);

        // initView runs before initDate, so tvBeginD and tvEndD are already bound when initDate
        // runs.
        initToolbar();
        initView();
        initDate();
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(getString(R.string.qry_more_name));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        // The title is drawn by the custom toolbar_title view, so the built-in action bar title is
        // hidden to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    private void initView() {
        //默认为所有
        wiMoneyInOut = 0;
        // -1 matches the first radio button, so an untouched group leaves the state unfiltered.
        wiMoneyState = -1;
        tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
        tvEndD = (TextView) findViewById(R.id.tv_EndDate);

        tvMoneyInout = (TextView) findViewById(R.id.tv_monty_inout);
        edtSummary = (EditText) findViewById(R.id.edt_summary);
        tvSubjectType = (TextView) findViewById(R.id.tv_subject_type);

        rgState = (RadioGroup) findViewById(R.id.rg_state);
        rgState.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checked IDs not listed here leave wiMoneyState unchanged.
                switch (checkedId) {
                    case R.id.rbn_State:
                        wiMoneyState = -1;
                        break;
                    case R.id.rbn_State1:
                        wiMoneyState = 0;
                        break;
                    case R.id.rbn_State2:
                        wiMoneyState = 1;
                        break;
                }
            }
        });


        tvSubjectType.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SubjectTypeDlg(mContext, new GetData() {
                            @Override
                            public void getDataRow(DataRow dr) {
                                // A null row from the dialog clears the selection, which drops the
                                // subject condition from the next query.
                                if (dr == null) {
                                    tvSubjectType.setText("");
                                    tvSubjectType.setTag(null);
                                } else {
                                    tvSubjectType.setText(getValue(dr, "SUBJECTTYPENAME", "").toString());
                                    // The ID defaults to 0L when the row lacks it. The tag is then
                                    // non-null, so the query filters on subject 0.
                                    tvSubjectType.setTag(getValue(dr, "ID", 0L));
                                }
                            }
                        }).show();
                    }
                }
        );

        spDate = (ImageView) findViewById(R.id.date_select);
        //绑定收支
        tvMoneyInout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SelValueDialog(mContext, new SetValue() {
                            @Override
                            public void setValueText(CliType ct) {
                                tvMoneyInout.setText(ct.getName());
                                // The position from R.array.money_inout is used directly as the
                                // in/out code checked in btnQryClick.
                                wiMoneyInOut = ct.getPosition();
                            }
                        }, R.array.money_inout).show();
                    }
                }
        );


    }

    public void btnQryClick(View view) {
        // The begin date is used as shown, and only the end date is stretched to the end of its
        // day.
        strBeginD = tvBeginD.getText().toString();

        String wsSummary = edtSummary.getText().toString().trim();


        try {
            // The end date is moved to the end of its day via dateUntil.getEndDay and reformatted,
            // so the upper bound covers the whole last day.
            strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
            // After that adjustment the end must be strictly after the begin date. Otherwise a
            // toast appears and no filter is set.
            if (!format.parse(strEndD).after(format.parse(strBeginD))) {
                Toast.makeText(QryMoneyActivityMore.this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (ParseException p) {
            // An unparsable date aborts the query silently, so no new filter is set and the
            // activity stays open.
            return;

        }

        // Both bounds are inclusive comparisons of M.INOUTDATE against the date strings.
        WhereExpression dw1 = new BinaryExpression(
                new FieldExpression("M.INOUTDATE"),
                new ConstantExpression(strBeginD, DataType.String),
                BinaryOperator.GreaterOrEqual);
        WhereExpression dw2 = new BinaryExpression(
                new FieldExpression("M.INOUTDATE"),
                new ConstantExpression(strEndD, DataType.String),
                BinaryOperator.LessOrEqual);
        WhereExpression dwEnd = new BinaryExpression(dw1, dw2, BinaryOperator.And);

        // wsSummary is already trimmed, so a whitespace-only summary adds no condition. For "rent"
        // the condition is M.SUMMARY LIKE "%rent%", which matches the word anywhere in the text.
        if (!wsSummary.trim().equals("")) {
            // Each optional condition becomes the left side of a new AND whose right side is the
            // expression so far, so the tree grows outward from the date range.
            dwEnd = new BinaryExpression(
                    new BinaryExpression(
                            new FieldExpression("M.SUMMARY"),
                            new ConstantExpression("%" + wsSummary + "%", DataType.String),
                            BinaryOperator.Like
                    ),
                    dwEnd,
                    BinaryOperator.And
            );
        }

        // For example, choosing rbn_State2 gives M.STATE = 1.
        if (wiMoneyState != -1) {
            dwEnd = new BinaryExpression(
                    new BinaryExpression(
                            new FieldExpression("M.STATE"),
                            new ConstantExpression(wiMoneyState, DataType.Integer),
                            BinaryOperator.Equal
                    ),
                    dwEnd,
                    BinaryOperator.And
            );
        }

        if (tvSubjectType.getTag() != null) {
            dwEnd = new BinaryExpression(
                    new BinaryExpression(
                            new FieldExpression("M.SUBJECTTYPEID"),
                            new ConstantExpression(tvSubjectType.getTag(), DataType.LargeInt),
                            BinaryOperator.Equal
                    ),
                    dwEnd,
                    BinaryOperator.And
            );
        }

        // Codes other than 1 or 2, including the default 0, add no money condition.
        if (wiMoneyInOut == 1) {
            dwEnd = new BinaryExpression(
                    new BinaryExpression(
                            new FieldExpression("M.INMONEY"),
                            new ConstantExpression(0, DataType.LargeInt),
                            BinaryOperator.NotEqual
                    ),
                    dwEnd,
                    BinaryOperator.And
            );
        } else if (wiMoneyInOut == 2) {
            dwEnd = new BinaryExpression(
                    new BinaryExpression(
                            new FieldExpression("M.OUTMONEY"),
                            new ConstantExpression(0, DataType.LargeInt),
                            BinaryOperator.NotEqual
                    ),
                    dwEnd,
                    BinaryOperator.And
            );
        }

        // The filter is handed over before finish, so the caller receiving resultCode_qrymore can
        // read it.
        pAppDataAccess.setDw(dwEnd);
        setResult(PubVarDefine.resultCode_qrymore);
        finish();

    }


}
