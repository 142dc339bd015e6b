package com.bravafen.yatapp.ui.stat;

import android.widget.Toast;

/**
 * 应收款明细表 / 应付款明细表
 * One trading party's bills over a date range ("aoptype" 1 a client's receivables, 2 a
 * supplier's payables), each with what it added and what was paid, and the balance after it
 * (stat_recpay_detail). The query panel takes the dates and the party, which must be chosen; the
 * menu brings it back.
 */
public class StatRecpayDetailActivity extends StatRecpayActivity {

    @Override
    protected String getStatTitle() {
        return wiOpType == 1 ? "应收款明细表" : "应付款明细表";
    }

    @Override
    protected String getDataTableName() {
        return "stat_recpay_detail";
    }

    @Override
    protected String getFormName() {
        return "TFMSTATRECPAYDETAIL_";
    }

    @Override
    protected String getHiddenField() {
        return "BILLID";
    }

    /**
     * The party must be chosen.
     */
    @Override
    protected boolean checkWhere() {
        if (tvClient.getTag() == null) {
            Toast.makeText(mContext, wiOpType == 1 ? "请选择客户" : "请选择供应商", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected String getClientId() {
        return tvClient.getTag().toString();
    }
}
