/*
 * Keeps a bill's header row and its detail lines consistent while the user edits them, and records
 * each change in a per-session change log. When a detail line is saved or removed, makeTmpDetail
 * and updateTmpDetail compare it with the original details and pass a state (0 changed, 1 added, 2
 * deleted) to addTmpDetail, which merges it with rows already logged. sumBillMoney then rolls
 * detail amounts up into drBill and calls setOughtMoney and showBillSum to refresh the totals
 * shown on screen. checkMoney validates the totals before a save.
 */
package com.bravafen.yatapp.ui.bill;

import android.support.v7.widget.PopupMenu;
import android.widget.EditText;
import android.widget.TextView;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.widgets.RowItemView;
import com.bravafen.yatapp.widgets.ShowDialog;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * The bill type in wiBillType picks which money fields are summed, which label is shown and which
 * checks run.
 */
public class BillItemActivity extends BillBaseActivity implements PopupMenu.OnMenuItemClickListener {

    // 账单部分
    private EditText edtDerateMoney;

    // 商品部分
    private TextView tvGoodsCount, tvSumMoney, tvOughtMoney;

    /**
     * Written to SESSIONID on every change-log row that addTmpDetail creates.
     */
    private String wsSessionId = "";
    /**
     * Pattern passed to DecimalFormat, so checkMoney compares amounts at display precision.
     */
    private String wsDispFormatMoney = "";
    /**
     * Name of a header field holding a fee; it is read upper-cased and, when wbFeeNoInPay is set,
     * subtracted from OUGHTMONEY. An empty name turns this off.
     */
    private String wsFieldFee = "";
    /**
     * Only consulted for bill type 6; types 5 always take CARRYMONEY from the details.
     */
    private boolean wbCarryMoneyToDetail = false;
    private boolean wbSumOtherMoneyByDetail = false;
    private boolean wbFeeNoInPay = false;
    private DataRow drBill;
    /**
     * Current detail lines. Their count and SUMMONEY values drive the totals.
     */
    private DataTableView dvDetail;
    /**
     * New change-log rows are always added here, while lookups go through the DataTableView passed
     * in.
     */
    private DataTable dtTmpDetail;

    private List<RowItemView> wListRowItemView;
    private int wiBillType;

    // 根据原明细记录临时明细，状态：0 修改，1 新增，2 删除
    private void makeTmpDetail(final DataTableView dvOldDetail, final DataTableView dvTmpDetail, final DataRow drRow) {
        // Narrows the original details to the row sharing drRow's ID. The filter stays on the view
        // after return, so callers see only that row.
        dvOldDetail.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow row) {
                return row.getField("ID").toString().equals(drRow.getField("ID").toString());
            }
        });

        // No match means the edited line never existed in the saved bill, so it is logged as
        // added.
        if (dvOldDetail.getCount() > 0) {
            // 有原明细，判断产品ID是否相同
            if ((long) getValue(dvOldDetail.getRow(0), "GOODSID", 0L) == (long) getValue(drRow, "GOODSID", 0L)) {
                // 产品ID相同，单位、数量、单价、成本价、辅助数量或批号有一个不同，则记为修改
                if (Arrays.asList(5, 25, 34).contains(wiBillType)) {
                    // Any difference in unit, quantities, prices or batch logs a change. Equal
                    // rows log nothing, so reopening and saving a line unchanged adds no entry.
                    if (!(getValue(dvOldDetail.getRow(0), "UNIT", "").toString().equals(getValue(drRow, "UNIT", "").toString())) ||
                            !((double)getValue(dvOldDetail.getRow(0), "NUM", 0.0) == (double)getValue(drRow, "NUM", 0.0)) ||
                            !((double)getValue(dvOldDetail.getRow(0), "UNITPRICE", 0.0) == (double)getValue(drRow, "UNITPRICE", 0.0)) ||
                            !((double)getValue(dvOldDetail.getRow(0), "COSTPRICE", 0.0) == (double)getValue(drRow, "COSTPRICE", 0.0)) ||
                            !((double)getValue(dvOldDetail.getRow(0), "NUM2", 0.0) == (double)getValue(drRow, "NUM2", 0.0)) ||
                            !(getValue(dvOldDetail.getRow(0), "BATCHNUM", "").toString().equals(getValue(drRow, "BATCHNUM", "").toString())))
                        addTmpDetail(dvTmpDetail, drRow, 0);
                } else {
                    if (!(getValue(dvOldDetail.getRow(0), "UNIT", "").toString().equals(getValue(drRow, "UNIT", "").toString())) ||
                            !((double)getValue(dvOldDetail.getRow(0), "NUM", 0.0) == (double)getValue(drRow, "NUM", 0.0)) ||
                            !((double)getValue(dvOldDetail.getRow(0), "UNITPRICE", 0.0) == (double)getValue(drRow, "UNITPRICE", 0.0)) ||
                            !((double)getValue(dvOldDetail.getRow(0), "COSTPRICE", 0.0) == (double)getValue(drRow, "COSTPRICE", 0.0)) ||
                            !((double)getValue(dvOldDetail.getRow(0), "NUM2", 0.0) == (double)getValue(drRow, "NUM2", 0.0)) ||
                            !(getValue(dvOldDetail.getRow(0), "BATCHNUM", "").toString().equals(getValue(drRow, "BATCHNUM", "").toString())))
                        addTmpDetail(dvTmpDetail, drRow, 0);

                }
            } else {
                // 如果产品ID不同，则新添加一条新的明细，状态为新增，将原明细修改状态为删除
                addTmpDetail(dvTmpDetail, dvOldDetail.getRow(0), 2); // 原需要修改的明细， 状态：删除
                // The delete is logged first. addTmpDetail for state 2 returns early if an added
                // row for that goods already exists, so the order affects which rows survive.
                addTmpDetail(dvTmpDetail, drRow, 1);  // 新添加的明细， 状态： 新增
            }
        } else {
            // 没有原明细，在临时明细中添加此记录，状态：新增
            addTmpDetail(dvTmpDetail, drRow, 1);

        }
    }

    /**
     * Called when detailid is removed from the bill. A saved line must be logged as deleted. A
     * line that only exists in the change log is simply dropped.
     */
    private void updateTmpDetail(final DataTableView dvOldDetail, final DataTableView dvTmpDetail, final long detailid) {
        dvOldDetail.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow row) {
                return row.getField("ID").toString().equals(String.valueOf(detailid));
            }
        });
        // 原明细中有此记录，则在临时明细中记为删除；
        // 否则删除临时明细中此记录
        if (dvOldDetail.getCount() > 0) {
            addTmpDetail(dvTmpDetail, dvOldDetail.getRow(0), 2);
        } else {
            dvTmpDetail.setFilter(new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow row) {
                    return row.getField("ID").toString().equals(String.valueOf(detailid));
                }
            });
            // Walks from the last index down so that removing rows from the filtered view cannot
            // shift indexes not yet visited.
            for (int k = dvTmpDetail.getCount() - 1; k > -1; k--) {
                dvTmpDetail.getRow(k).delete();
            }
        }
    }

    // Sum Bill Money
    private void sumBillMoney() {
        // Rebuilds the header totals from scratch on every call. For example, two lines with
        // SUMMONEY 10 and 15.5 give 25.5. A missing SUMMONEY is cast directly, unlike the other
        // fields, which default to 0.
        double dSumMoney = 0; // 合计金额
        double dOtherMoney = 0;
        double dOtherMoney2 = 0;
        double dOtherMoney3 = 0;
        double dCarryMoney = 0;
        for (int i = 0; i < dvDetail.getCount(); i++) {
            DataRow drRow = dvDetail.getRow(i);
            dSumMoney = dSumMoney + (double) drRow.getField("SUMMONEY");
            dOtherMoney += (double) getValue(drRow, "OTHERMONEY", 0.0);
            dOtherMoney2 += (double) getValue(drRow, "OTHERMONEY2", 0.0);
            dOtherMoney3 += (double) getValue(drRow, "OTHERMONEY3", 0.0);
            dCarryMoney += (double) getValue(drRow, "CARRYMONEY", 0.0);
        }
        drBill.setField("SUMMONEY", dSumMoney);
        // Carry money is copied into the header only for type 5, or type 6 with
        // wbCarryMoneyToDetail, and only when option "112" is in PubVarDefine.arrExtraList.
        if ((wiBillType == 6 && wbCarryMoneyToDetail) || wiBillType == 5) {
            if (PubVarDefine.arrExtraList.contains("112"))
                drBill.setField("CARRYMONEY", dCarryMoney);
        }
        if (Arrays.asList(5, 6, 25).contains(wiBillType)) {
            // The three other-money totals overwrite the header for types 5 and 25, and for type 6
            // only with wbSumOtherMoneyByDetail.
            if (wiBillType == 6 && wbSumOtherMoneyByDetail || Arrays.asList(5, 25).contains(wiBillType)) {
                drBill.setField("OTHERMONEY", dOtherMoney);
                drBill.setField("OTHERMONEY2", dOtherMoney2);
                drBill.setField("OTHERMONEY3", dOtherMoney3);
            }
        }
        // Refreshes the count and sum labels, then recomputes OUGHTMONEY, which depends on the new
        // SUMMONEY.
        setGoodsCount();
        setOughtMoney();
    }

    /**
     * Merges one change into the log. Rows are matched on ID, GOODSID and STATE, compared as
     * strings.
     */
    private void addTmpDetail(final DataTableView dvTmpDetail, final DataRow drRow, final int state) {
        DataRow drTmpRow;
        // 查找临时明细中ID、产品ID和状态都相同的记录；有则更新（仅修改状态），没有则新增一条
        dvTmpDetail.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow row) {
                return row.getField("ID").toString().equals(drRow.getField("ID").toString()) &&
                        row.getField("GOODSID").toString().equals(drRow.getField("GOODSID").toString()) &&
                        row.getField("STATE").toString().equals(String.valueOf(state));
            }
        });

        // Exactly one match: for a change it is refreshed with the latest values. For an add or
        // delete the entry already exists, so nothing is done. Zero or several matches fall
        // through to the else branch and a new row is added.
        if (dvTmpDetail.getCount() == 1) {
            if (state == 0) {
                drTmpRow = dvTmpDetail.getRow(0);
                drTmpRow.setField("DESTSTOID", (Long) getValue(drRow, "DESTSTOID", 0L));
                drTmpRow.setField("INOUTTAG", (Integer) getValue(drRow, "INOUTTAG", 0));
                drTmpRow.setField("NUM", (Double) getValue(drRow, "NUM", 0.0));
                drTmpRow.setField("NUM2", (Double) getValue(drRow, "NUM2", 0.0));
                drTmpRow.setField("RATIO", (Double) getValue(drRow, "RATIO", 1.0));
                drTmpRow.setField("BASENUM", (Double) getValue(drRow, "BASENUM", 0.0));
                drTmpRow.setField("UNITPRICE", (Double) getValue(drRow, "UNITPRICE", 0.0));
                drTmpRow.setField("BATCHNUM", getValue(drRow, "BATCHNUM", "").toString());
            }
        } else {
            // Adding a goods cancels any pending deletes for the same GOODSID, whatever their ID.
            if (state == 1) {
                dvTmpDetail.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow row) {
                        return row.getField("GOODSID").toString().equals(drRow.getField("GOODSID").toString()) &&
                                row.getField("STATE").toString().equals("2");
                    }
                });
                for (int i = dvTmpDetail.getCount() - 1; i > -1; i--) {
                    dvTmpDetail.getRow(i).delete();
                }
            } else if (state == 2) {
                // Deleting a goods that the log already shows as added only affects log rows, so
                // no delete entry is written.
                dvTmpDetail.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow row) {
                        return row.getField("GOODSID").toString().equals(drRow.getField("GOODSID").toString()) &&
                                row.getField("STATE").toString().equals("1");
                    }
                });
                if (dvTmpDetail.getCount() > 0) // 如果有新增的状态，则说明此商品为新增商品，此时删除记录只是处理的新增商品中的记录
                    return;
            }
            // The new row copies the detail's keys and quantities. Missing values default to 0,
            // RATIO defaults to 1 and BATCHNUM to an empty string.
            drTmpRow = dtTmpDetail.addNewRow();
            drTmpRow.setField("SESSIONID", wsSessionId);
            drTmpRow.setField("ID", (Long) getValue(drRow, "ID", 0L));
            drTmpRow.setField("BILLID", (Long) getValue(drRow, "BILLID", 0L));
            drTmpRow.setField("GOODSID", (Long) getValue(drRow, "GOODSID", 0L));
            drTmpRow.setField("DESTSTOID", (Long) getValue(drRow, "DESTSTOID", 0L));
            drTmpRow.setField("INOUTTAG", (Integer) getValue(drRow, "INOUTTAG", 0));
            drTmpRow.setField("NUM", (Double) getValue(drRow, "NUM", 0.0));
            drTmpRow.setField("NUM2", (Double) getValue(drRow, "NUM2", 0.0));
            drTmpRow.setField("RATIO", (Double) getValue(drRow, "RATIO", 1.0));
            drTmpRow.setField("BASENUM", (Double) getValue(drRow, "BASENUM", 0.0));
            drTmpRow.setField("UNITPRICE", (Double) getValue(drRow, "UNITPRICE", 0.0));
            drTmpRow.setField("BATCHNUM", getValue(drRow, "BATCHNUM", "").toString());
            drTmpRow.setField("STATE", state);
        }

    }

    // 设置账单应收、应付、应退金额
    private void setOughtMoney() {
        Double dOughtMoney;
        // An empty discount box or text beginning with "." counts as 0. Any other text goes
        // through Double.valueOf, so non-numeric input throws.
        if (edtDerateMoney.getText().toString().equals("") || edtDerateMoney.getText().toString().startsWith(".")) {
            drBill.setField("DERATEMONEY", 0.0);
        } else
            drBill.setField("DERATEMONEY", Double.valueOf(edtDerateMoney.getText().toString()));

        // For example, SUMMONEY 100 with discount 5 gives 95.
        dOughtMoney = (Double) getValue(drBill, "SUMMONEY", 0.0) - (Double) getValue(drBill, "DERATEMONEY", 0.0);

        drBill.setField("OUGHTMONEY", dOughtMoney);
        // Because && binds tighter than ||, carry money is added when ISPAYCARRY is 1 on a type 6
        // bill, or when ISPAYCARRY is 2 on any type. With CARRYMONEY 8 the 95 above becomes 103.
        if (wiBillType == 6 && (Short) getValue(drBill, "ISPAYCARRY", (short) 0) == 1 || (Short) getValue(drBill, "ISPAYCARRY", (short) 0) == 2) {
            drBill.setField("OUGHTMONEY", dOughtMoney + (Double) getValue(drBill, "CARRYMONEY", 0.0));
        }
        if (!wsFieldFee.equals(""))
        {
            if (wbFeeNoInPay) {
                // Starts from dOughtMoney, the value before carry money, so when this branch runs
                // it replaces the carried figure.
                drBill.setField("OUGHTMONEY", dOughtMoney - (Double) getValue(drBill, wsFieldFee.toUpperCase(), 0.0));
            }
        }
        showBillSum();
    }

    // 显示合计、应收、应付、应退金额
    private void showBillSum() {
        setGoodsCount();
        // OUGHTMONEY is shown formatted via getFormatValue with 0 as the fallback.
        Object oMoney = getFormatValue(drBill, "OUGHTMONEY", Double.class, 0); // 格式化应收/应付金额

        String strMoneyName = "";

        // Types 2 and 6 are labelled receivable, 1 and 5 payable, and 7 and 8 refundable. Other
        // types show only the colon and amount.
        if (Arrays.asList(2, 6).contains(wiBillType))
            strMoneyName = "应收金额";
        else if (Arrays.asList(1, 5).contains(wiBillType))
            strMoneyName = "应付金额";
        else if (Arrays.asList(7, 8).contains(wiBillType))
            strMoneyName = "应退金额";
        strMoneyName = strMoneyName + "：" + oMoney.toString();
        tvOughtMoney.setText(strMoneyName);
    }

    // 设置合计商品多少个
    private void setGoodsCount() {
        // The count is of the rows the detail view currently shows, so any filter active on
        // dvDetail affects it.
        tvGoodsCount.setText("（共" + String.valueOf(dvDetail.getCount()) + "个）");
        Object oMoney = getFormatValue(drBill, "SUMMONEY", Double.class, 0); // 格式化合计金额
        tvSumMoney.setText("合计金额：" + oMoney.toString());
    }

    /**
     * Formats a header field with wsDispFormatMoney and returns a String. A null field is
     * formatted as 0.
     */
    private Object getFormatMoney(DataRow dr, String fieldname){
        Object obj = dr.getField(fieldname);
        if (obj == null)
            obj = 0;
        DecimalFormat decimalFormat = new DecimalFormat(wsDispFormatMoney);
        //format 返回的是字符串
        obj = decimalFormat.format(obj);
        return obj;
    }

    /**
     * Unlike getFormatMoney, a null input returns the Integer 0 unformatted. Anything else is
     * returned as a formatted String.
     */
    private Object getFormatMoney2(Object obj){
        if (obj == null)
            obj = 0;
        else {
            DecimalFormat decimalFormat = new DecimalFormat(wsDispFormatMoney);
            //format 返回的是字符串
            obj = decimalFormat.format(obj);
        }
        return obj;
    }


    // 金额有误检测 true：金额有误，false： 金额正确
    private boolean checkMoney() {
        // Shows the first failing rule in a dialog and returns true. On success it may still write
        // AGENTMONEY and default the department before returning false.
        String strMsg = "";

        if (Arrays.asList(1, 2, 3, 4).contains(wiBillType)){
            // Both sides are rounded to the display pattern first, so differences below display
            // precision do not fail the check.
            if (Double.valueOf(getFormatMoney(drBill, "DERATEMONEY").toString()) > Double.valueOf(getFormatMoney(drBill, "SUMMONEY").toString())) {
                ShowDialog.showMsgDlg(mContext, "整单优惠金额不能大于合计金额！");
                return true;
            }
            // Only types 1 and 2 check a deposit (PAYMONEY) against the amount due.
            if (Arrays.asList(1, 2).contains(wiBillType) && Double.valueOf(getFormatMoney(drBill, "OUGHTMONEY").toString()) < Double.valueOf(getFormatMoney(drBill, "PAYMONEY").toString())) {
                switch (wiBillType) {
                    case 1:
                        strMsg = "预付定金不能大于应付金额！";
                        break;
                    case 2:
                        strMsg = "预收定金不能大于应收金额！";
                        break;
                }
                ShowDialog.showMsgDlg(mContext, strMsg);
                return true;
            }
        }
        if (Arrays.asList(5, 6, 7, 8).contains(wiBillType)) {
            if (Double.valueOf(getFormatMoney(drBill, "DERATEMONEY").toString()) > Double.valueOf(getFormatMoney(drBill, "SUMMONEY").toString())) {
                ShowDialog.showMsgDlg(mContext, "整单优惠金额不能大于合计金额！");
                return true;
            }
            // Types 7 and 8 reject a negative PAYMONEY. This uses the raw value, not the formatted
            // one.
            if (Arrays.asList(7, 8).contains(wiBillType) && (double) getValue(drBill, "PAYMONEY", 0.0) < 0) {
                ShowDialog.showMsgDlg(mContext, "本次退款金额填写有误，不能小于0！");
                return true;
            }

            // 应收/应付金额减去物流代收/代付金额
            double dTmp = (double) getValue(drBill, "OUGHTMONEY", 0.0) - (double) getValue(drBill, "AGENTMONEY", 0.0);

            // The agent-collected amount is taken off first. For example, OUGHTMONEY 100 and
            // AGENTMONEY 30 allow a PAYMONEY of at most 70.
            if (Double.valueOf(getFormatMoney2(dTmp).toString()) < Double.valueOf(getFormatMoney(drBill, "PAYMONEY").toString())) {
                switch (wiBillType) {
                    case 5:
                        strMsg = "本次付款金额不能大于应付金额！";
                        break;
                    case 6:
                        strMsg = "本次收款金额不能大于应收金额！";
                        break;
                    case 7:
                        strMsg = "本次收款金额不能大于应收金额！";
                        break;
                    case 8:
                        strMsg = "本次退款金额不能大于应退金额！";
                        break;
                }
                // When an agent amount is present, the message for types 5 and 6 names it. Types 7
                // and 8 keep the message chosen above.
                if ((double)getValue(drBill, "AGENTMONEY", 0.0) != 0.0)
                    switch (wiBillType) {
                    case 5:
                        strMsg = "本次付款金额不能大于应付金额减去物流代付金额！";
                        break;
                    case 6:
                        strMsg = "本次收款金额不能大于应收金额减去物流代收金额！";
                        break;
                }
                ShowDialog.showMsgDlg(mContext, strMsg);
                return true;
            }
            if (Double.valueOf(getFormatMoney(drBill, "AGENTMONEY").toString()) > Double.valueOf(getFormatMoney(drBill, "OUGHTMONEY").toString())) {
                switch (wiBillType) {
                    case 5:
                        strMsg = "物流代付金额不能大于应付金额！";
                        break;
                    case 6:
                        strMsg = "物流代收金额不能大于应收金额！";
                        break;
                    case 7:
                        strMsg = "物流代收金额不能大于应收金额！";
                        break;
                    case 8:
                        strMsg = "物流代退金额不能大于应退金额！";
                        break;
                }
                ShowDialog.showMsgDlg(mContext, strMsg);
                return true;
            }
            // With a two-decimal pattern, AGENTMONEY 99.996 and OUGHTMONEY 100 both format to
            // 100.00, so AGENTMONEY is set to exactly 100 to remove the rounding gap.
            if ((double)getValue(drBill, "AGENTMONEY", 0.0) != (double)getValue(drBill, "OUGHTMONEY", 0.0)) { // 物流代收/代付金额与应收/应付金额不等，但格式化后相等时，以应收/应付金额为准
                if (Double.valueOf(getFormatMoney(drBill, "AGENTMONEY").toString()).equals(Double.valueOf(getFormatMoney(drBill, "OUGHTMONEY").toString())))
                    drBill.setField("AGENTMONEY", drBill.getField("OUGHTMONEY"));
            }

        }
        // A bill without a department takes the current user's department, and the matching
        // DEPTNAME row on screen is updated to show it. This runs for every bill type, but only
        // once all money checks have passed.
        if ((long)getValue(drBill, "DEPTID", 0L) == 0) { // 部门id
            drBill.setField("DEPTID", Long.valueOf(pAppDataAccess.fUseritem.getValue().getDeptId().longValue()));
            drBill.setField("DEPTNAME", pAppDataAccess.fUseritem.getValue().getDetpName());
            for (RowItemView rowitem: wListRowItemView) {
                if (rowitem.getFieldName().equals("DEPTNAME")){
                    rowitem.setText((String) drBill.getField("DEPTNAME"));
                    break;
                }
            }
        }

        return false;
    }

}
