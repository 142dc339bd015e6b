/*
 * Money summary per fund account (STAT_FUND, fields from the form TFMSTATFUND@G1) over the default
 * query dates. "查询" opens StatMSumActivityMore, whose result 80 hands back "begindate",
 * "enddate" (both inclusive) and the fund filter "where" (alias f); the server takes the end date
 * exclusive, so the day after "enddate" is sent.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;

import com.bravafen.yatapp.PubVarDefine;

public class StatMoneySumActivity extends BaseStatMoneyActivity {

    @Override
    protected String getStatTitle() {
        return "资金收支汇总";
    }

    @Override
    protected String getFormName() {
        return "TFMSTATFUND@G1";
    }

    @Override
    protected String getDataTableName() {
        return "STAT_FUND";
    }

    // 开始、结束日期（含）及账户条件
    @Override
    protected String[][] getStatParams() {
        return new String[][]{{"auserid", pAppDataAccess.fUseritem.getValue().getUserId().toString()}, {"abegindate", strBeginD},
                {"aenddate", getNextDay(strEndD)}, {"ASqlWhere", strWhere}, {"ASqlWhere2", ""}, {"asyscode", PubVarDefine.psAppName}, {"agroup", "0"}};
    }

    @Override
    protected Intent getMoreIntent() {
        return new Intent(mContext, StatMSumActivityMore.class);
    }
}
