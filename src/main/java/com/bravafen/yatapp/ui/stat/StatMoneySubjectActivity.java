/*
 * Money by income and expense type (STAT_MONEYSUBJECT, fields from the form
 * TFMSTATMONEYSUBJECT@G1) over the default query dates. "查询" opens StatMSubjectActivityMore,
 * whose result 80 hands back "strBeginda", "strEndda" (the day after the chosen end, exclusive as
 * the server takes it) and the filter "where" (alias m).
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;

import com.bravafen.yatapp.utils.DateUntils;

public class StatMoneySubjectActivity extends BaseStatMoneyActivity {

    @Override
    protected String getStatTitle() {
        return "收支类别汇总";
    }

    @Override
    protected String getFormName() {
        return "TFMSTATMONEYSUBJECT@G1";
    }

    @Override
    protected String getDataTableName() {
        return "STAT_MONEYSUBJECT";
    }

    // 结束日期不含
    @Override
    protected String getDefaultEndDate(DateUntils dateUntils) {
        return format.format(dateUntils.getEndDay(dateUntils.getEndDate()));
    }

    @Override
    protected String[][] getStatParams() {
        return new String[][]{{"abegindate", strBeginD}, {"aenddate", strEndD}, {"asqlwhere", strWhere}};
    }

    @Override
    protected Intent getMoreIntent() {
        return new Intent(mContext, StatMSubjectActivityMore.class);
    }

    @Override
    protected String getBeginDateExtra() {
        return "strBeginda";
    }

    @Override
    protected String getEndDateExtra() {
        return "strEndda";
    }
}
