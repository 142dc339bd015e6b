/*
 * Supplies query-screen helpers: a substring test on row fields, a fixed ISDISPLAY2 form filter,
 * opening a bill's detail screen after a rights check, and a row filter that limits a view to the
 * user's allowed fund IDs. They rely on the shared AppDataAccess singleton and PubVarDefine
 * settings loaded elsewhere.
 */
package com.bravafen.yatapp.base;

import android.content.Intent;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.utils.PubDbFunc;

import java.util.Arrays;
import java.util.List;

/**
 * Abstract base for query screens that list data rows.
 */
public abstract class BaseQryActivity extends BaseFormActivity {
    // 查看指定的字段的值是否包括某一值
    protected boolean findData(DataRow dataRow, String name, String value) {
        // A null field is treated as "", so an empty search value matches every row; a missing
        // column returns false.
        boolean bFind = false;
        try {
            Object val = dataRow.getField(name);
            String strField = "";
            if (val != null)
                strField = val.toString();
            bFind = strField.contains(value);
        } catch (Exception e) {
        }
        return bFind;
    }

    // 重载：固定使用ISDISPLAY2字段的查询条件
    protected WhereExpression getFormDw(String AFormName, String AFormType) {
        // 因为均为字符及数值，因此可以用ConstantExpression,如为日期，则用ParameterExpression
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME"),
                new ConstantExpression(AFormName, DataType.String),
                BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE"),
                new ConstantExpression(AFormType, DataType.String),
                BinaryOperator.Equal);
        // Same filter as the inherited getFormDw(name, type, "2").
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY2"),
                new ConstantExpression(1, DataType.Integer),
                BinaryOperator.Equal);

        WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        WhereExpression dw = new BinaryExpression(dw12, dw3, BinaryOperator.And);

        return dw;
    }

    // 跳转到单据项目明细表
    protected void intentBillItem(DataRow drRow) {
        // Throws if BILLTYPE is null or not an Integer.
        int iBillType = (Integer) drRow.getField("BILLTYPE");// 单据类型
        String strMsg = PubDbFunc.getFuncRightByUser(pAppDataAccess.fdtUserPriFunc, iBillType);// 判断用户权限
        // An empty message means access is allowed; any other text is shown as the reason for
        // refusal.
        if (!strMsg.equals("")) {
            Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
        } else {
            Intent mIntent = new Intent(mContext, BillItemActivity.class);
            mIntent.putExtra("billtype", iBillType);
            // ID must be stored as a Long; other types throw ClassCastException.
            mIntent.putExtra("billid", ((Long) (drRow.getField("ID"))).longValue());
            List<Integer> listBillType = Arrays.asList(1, 2, 3, 4);
            boolean blSystembill = false;
            // Bill types 1 to 4 are opened in order mode.
            if (listBillType.contains((Integer) (iBillType))) {
                // 单据类型1-4为订单
                blSystembill = true;
            }
            mIntent.putExtra("isOrder", blSystembill);
            // Request code 70 identifies this screen's result in onActivityResult.
            startActivityForResult(mIntent, 70);
        }
    }

    // 限制权限，不是管理员权限
    protected void addFundPriList(DataTableView dataTableView, String fieldname) {
        // Admins and setups with fund rights turned off see every row, so no filter is installed.
        if (PubVarDefine.psUserRoleCode.equals("ADMIN") || !PubVarDefine.pbPriFund)
            return;
        dataTableView.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow dataRow) {
                // A null fund field gives 0L, which passes only if 0 is in the allowed list; a
                // non-Long value throws.
                long wlFundId = getValue(dataRow, fieldname, 0L);
                return AppDataAccess.getInstance().pListFundID.contains(wlFundId);
            }
        });
    }

}
