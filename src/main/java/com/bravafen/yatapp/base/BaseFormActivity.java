/*
 * Builds the filter used to load dynamic form-field settings: rows whose FORMNAME and FORMTYPE
 * match the arguments and whose ISDISPLAY column, chosen by a suffix, equals 1. The expression is
 * made of nested binary AND nodes, returned for a data request to use.
 */
package com.bravafen.yatapp.base;

import android.widget.Toast;

import com.bravafen.yatapp.R;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;

public abstract class BaseFormActivity extends BaseActivity {
    // 获取动态表单字段的筛选条件
    protected WhereExpression getFormDw(String AFormName,String AFormType,String form){
        // 因为均为字符及数值，因此可以用ConstantExpression,如为日期，则用ParameterExpression
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME"),
                new ConstantExpression(AFormName, DataType.String),
                BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE"),
                new ConstantExpression(AFormType, DataType.String),
                BinaryOperator.Equal);
        // The column name is built from the suffix, e.g. form "2" selects ISDISPLAY2; an unknown
        // suffix names a column that does not exist.
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY"+form),
                new ConstantExpression(1, DataType.Integer),
                BinaryOperator.Equal);

        WhereExpression dw12 = new BinaryExpression(dw1,dw2,BinaryOperator.And);
        // Groups as (FORMNAME and FORMTYPE) and ISDISPLAY.
        WhereExpression dw = new BinaryExpression(dw12,dw3,BinaryOperator.And);

        return dw;
    }

    /**
     * Fetches a list's form: an empty form is reported, and setAdapter runs if the data is in
     * already (mbData); otherwise the data's callback runs it.
     */
    protected void openForm(final DataTable form, WhereExpression dw, final Runnable setAdapter) {
        pAppDataAccess.GetDataAdapter_BD().fillAsync(form, dw, fillCallback(new Runnable() {
            @Override
            public void run() {
                mbForm = true;
                if (form.getRows().getCount() == 0) {
                    Toast.makeText(mContext, getString(R.string.error_form), Toast.LENGTH_SHORT).show();
                }
                if (mbData) {
                    setAdapter.run();
                }
            }
        })).execute();
    }

    /** The callback of the data's fill beside openForm: the wait closes, and setAdapter runs if the form is in already (mbForm). */
    protected FillRequestTask.Callback dataCallback(final Runnable setAdapter) {
        return fillCallback(new Runnable() {
            @Override
            public void run() {
                mWaitDialog.dlgDimss();
                mbData = true;
                if (mbForm) {
                    setAdapter.run();
                }
            }
        });
    }
}
