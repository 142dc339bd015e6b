/*
 * Validates every detail row of a bill before it is saved, stopping at the first failing row with
 * a dialog or toast, and fills in derived row values such as base unit, base quantity, base
 * prices, destination store and order remainder. While scanning, it sums money, quantity, piece
 * and weight totals and builds a text summary, then writes them to the bill header row. It then
 * checks header fee amounts against the detail totals for certain bill types. In modify mode it
 * also passes each row, with views over the old and temporary detail tables, to makeTmpDetail.
 */
package com.bravafen.yatapp.ui.bill;

import android.support.v7.widget.PopupMenu;
import android.widget.Toast;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.widgets.ShowDialog;
import java.util.Arrays;

/**
 * Bill entry screen whose check routine relies on helpers from BillBaseActivity such as getValue,
 * refreshField and the money formatters.
 */
public class BillItemActivity extends BillBaseActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Detail rows that checkDetail walks in view order.
     */
    private DataTableView dvDetail;
    /**
     * Used only when wbModify is set, through a view handed to makeTmpDetail.
     */
    private DataTable dtOldDetail;
    private DataTable dtTmpDetail;
    /**
     * Bill header row; receives SUMMARY, SUMNUM, SUMPIECE, SUMWEIGHT and SUMMONEY, and supplies
     * the default DESTSTOID and DESTSTONAME for rows.
     */
    private DataRow drBill;
    private boolean wbModify;
    private boolean wbOrder = false;
    private int wiBillType;
    private String wsCaptionCarryMoney = "";
    private String wsCaptionOtherMoney = "";
    private String wsCaptionOtherMoney2 = "";
    private String wsCaptionOtherMoney3 = "";
    /**
     * "1" builds the summary from GOODSNAME; any other value uses GOODSCODE.
     */
    private String wsSummaryStyle = "1";
    /**
     * Header field that receives the REFMONEY total; an empty string skips writing it.
     */
    private String wsRefMoenySumToField = "";
    private boolean wbCanZeroNum = false;
    /**
     * With the default true, a freight mismatch on bill type 6 passes silently unless
     * wbCarryMoneyToDetail is set.
     */
    private boolean wbNoMsgCarryAndDetail = true;
    private boolean wbCarryMoneyToDetail = false;
    private boolean wbOverOrderNum = false;
    private boolean wbCarryNoInPay = false;

    /**
     * Returns true when the bill must not be saved because a message was shown, and false when
     * every check passed. Rows edited before a failing row keep their changes, such as a filled
     * BASEUNIT or a reset UNITPRICE.
     */
    private boolean checkDetail()
    {
        double dSumMoney = 0, dOtherMoney = 0, dOtherMoney2 = 0, dOtherMoney3 = 0, dCarryMoney = 0,
                dSumRefMoney = 0, dSumNum = 0, dSumPiece = 0, dSumWeight = 0, dSumMoney3 = 0;
        String strTmp;
        StringBuilder sbSummary = new StringBuilder("");
        DataTableView dvTmpDetail = null, dvOldDetail = null;

        // Views over the old and temporary tables are created once and reused for every row.
        if (wbModify) {
            dvTmpDetail = new DataTableView(dtTmpDetail);
            dvOldDetail = new DataTableView(dtOldDetail);
        }

        for (int i = 0; i < dvDetail.getCount(); i++) {
            DataRow drRow = dvDetail.getRow(i);
            String strGoodsName = drRow.getField("GOODSNAME").toString().trim();
            //核查商品id
            if ((long) getValue(drRow, "GOODSID", 0L) == 0) {
                ShowDialog.showMsgDlg(mContext, "明细中商品不存在，请重新添加商品！");
                return true;
            }

            //判断单位
            if (drRow.getField("UNIT").toString().trim().equals("")) {
                ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】单位不能为空！");
                return true;
            }

            //判断单位比率
            if ((double) getValue(drRow, "RATIO", 0D) == 0) {
                ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】单位比率有误，请重新添加该商品！");
                return true;
            }

            // When RATIO is 1 the entry unit is the base unit, so an empty BASEUNIT is filled from
            // UNIT before the emptiness check below.
            if (drRow.getField("BASEUNIT").toString().trim().equals("") && (double) getValue(drRow, "RATIO", 1D) == 1)
                drRow.setField("BASEUNIT", drRow.getField("UNIT").toString().trim());
            if (drRow.getField("BASEUNIT").toString().trim().equals("")) {
                ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】基本单位不能为空，请重新添加该商品！");
                return true;
            }

            // Station, batch, expiry and VALIDDAY checks are skipped for price adjustment bills
            // (17) and for orders.
            if (wiBillType != 17 && !wbOrder) {
                //货位管理
                if ((short) getValue(drRow, "ISSTATION", (short) 0) == 1) {
                    if (drRow.getField("STATION").toString().trim().equals("")) {
                        ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】已启用货位管理，货位不能为空！");
                        return true;
                    }
                }

                //批号管理
                if ((PubVarDefine.psAppName.equals("YM") &&
                        (PubVarDefine.psAppVerName.equals("YT") || PubVarDefine.psAppVerName.equals("ZY")))) {
                    if ((short) getValue(drRow, "ISBATCH", (short) 0) == 1) {
                        if (drRow.getField("BATCHNUM").toString().trim().equals("")) {
                            ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】已启用批号管理，批号不能为空！");
                            return true;
                        }
                    }

                    //有效期管理
                    if ((short) getValue(drRow, "ISVALIDDATE", (short) 0) == 1) {
                        if (drRow.getField("VALIDDAY") == null) {
                            ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】已启用有效期管理，有效期(天)不能为空！");
                            return true;
                        }
                        if (drRow.getField("VALIDENDDATE") == null) {
                            ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】已启用有效期管理，有效截止日期不能为空！");
                            return true;
                        }
                    }

                    //序更号管理
                    if ((short) getValue(drRow, "ISSEQUENCE", (short) 0) == 1) {
                        ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】已启用序更号管理，APP暂不支持该商品！");
                        return true;
                    }
                }

                if ((double) getValue(drRow, "VALIDDAY", 0D) < 0) {
                    ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】有效期(天)不能小于0！");
                    return true;
                }
            }

            //调价单判断
            if (wiBillType == 17) {
                if ((double) getValue(drRow, "NUM", 0D) > (double) getValue(drRow, "STOCKNUM", 0D)) {
                    ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】调整数量不能大于库存数量！");
                    return true;
                }
                if ((double) getValue(drRow, "UNITPRICE", 0D) == 0) {
                    ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】调后单价不能为0！");
                    return true;
                }
            }

            //调拨单判断
            else if (Arrays.asList(new Integer[]{15, 32}).contains(wiBillType)) {
                //变价调拨单判断
                if (drRow.getField("MOVETYPE").toString().trim().equals("变价调拨")) {
                    if ((double) getValue(drRow, "UNITPRICE", 0D) == 0) {
                        ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】调入单价不能为0！");
                        return true;
                    }
                } else if (drRow.getField("MOVETYPE").toString().trim().equals("同价调拨")) {
                    // A same-price transfer forces UNITPRICE to COSTPRICE and calls refreshField
                    // on UNITPRICE; it only shows a message when a different-price transfer has a
                    // zero price.
                    if ((double) getValue(drRow, "UNITPRICE", 0D) != (double) getValue(drRow, "COSTPRICE", 0D)) {
                        drRow.setField("UNITPRICE", (double) getValue(drRow, "COSTPRICE", 0D));
                        refreshField(drRow, wiBillType, "UNITPRICE");
                    }
                }
            }

            //盘点单数量可为负数，其他单据数量不能为0
            if (wiBillType != 18 && (double) getValue(drRow, "NUM", 0D) == 0 && !wbCanZeroNum) {
                ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】" + "数量不能为0！");
                return true;
            }

            //盘点单判断
            if (wiBillType == 18) {
                //判断盘点数
                if (drRow.getField("NUM3") == null) {
                    // A stocktake row without NUM3 blocks saving either way; a new bill gets a
                    // toast, a modified one a dialog.
                    if (wbModify) {
                        ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】还未盘点（盘点数量为空），不能保存！");
                        return true;
                    } else {
                        Toast.makeText(BillItemActivity.this, "【" + strGoodsName
                                + "】还未盘点（盘点数量为空）", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                // INOUTTAG follows the sign of NUM; a NUM of exactly 0 leaves INOUTTAG as it was.
                if ((double) getValue(drRow, "NUM", 0) > 0)
                    drRow.setField("INOUTTAG", 1);
                else if ((double) getValue(drRow, "NUM", 0) < 0)
                    drRow.setField("INOUTTAG", -1);
            }

            //单据条目数量不能小于0
            if (Arrays.asList(new Integer[]{5, 6, 7, 8, 11, 12, 13, 14, 15, 32, 24, 25, 36, 19}).contains(wiBillType)) {
                if ((double) getValue(drRow, "NUM", 0D) < 0) {
                    ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】" + "数量不能小于0！");
                    return true;
                }
            }

            //数量不能超过订单未执行数量
            if (wiBillType == 6 && wbOverOrderNum) {
                // NUM is converted to base units before the comparison, e.g. NUM 2 with RATIO 12
                // gives 24, which exceeds NOEXECNUM 20 and is rejected; a NOEXECNUM of 0 skips the
                // check.
                if ((double) getValue(drRow, "NOEXECNUM", 0D) != 0
                        && (double) getValue(drRow, "NUM", 0D) * (double) getValue(drRow, "RATIO", 0D)
                        > (double) getValue(drRow, "NOEXECNUM", 0D)) {
                    ShowDialog.showMsgDlg(mContext, "【" + strGoodsName + "】数量不能超过订单数量"
                            + getFormatValue(drRow, "NOEXECNUM", Double.class, 0D).toString() + "，请重新输入！");
                    return true;
                }
            }

            //判断重量（非盘点单、调价单，若启用了重量管理，则不能为0）
            if (wiBillType != 17 && wiBillType != 18) {
                if ((short) getValue(drRow, "ISWEIGHT", (short) 0) == 1
                        && (double) getValue(drRow, "WEIGHT", 0D) == 0) {
                    ShowDialog.showMsgDlg(mContext, "【"
                            + strGoodsName + "】按重量计价，重量不能为空，请输入！");
                    return true;
                }
            }

            // Rows without a destination store inherit the store from the bill header.
            if ((long) getValue(drRow, "DESTSTOID", 0L) == 0) {
                drRow.setField("DESTSTOID", (long) getValue(drBill, "DESTSTOID", 0L));
                drRow.setField("DESTSTONAME", getValue(drBill, "DESTSTONAME", "").toString());
            }

            if (wbOrder) {
                // For orders, e.g. NUM 10 and EXECNUM 4 give NOEXECNUM 6.
                drRow.setField("NOEXECNUM", (double) getValue(drRow, "NUM", 0D)
                        - (double) getValue(drRow, "EXECNUM", 0D));
            }

            //按单位比率计算基本数量和基本单价
            if ((double) getValue(drRow, "RATIO", 0D) > 0) {
                // For bill type 5, refreshField runs on OTHERMONEY before that field is added to
                // the totals below.
                if (wiBillType == 5) {
                    refreshField(drRow, wiBillType, "OTHERMONEY");
                }
                // Example: NUM 3 with RATIO 12 gives BASENUM 36, and a non-zero INOUTTAG then sets
                // the sign, so INOUTTAG -1 gives -36.
                drRow.setField("BASENUM", (double) getValue(drRow, "NUM", 0D) *
                        (double) getValue(drRow, "RATIO", 0D));
                if ((int) getValue(drRow, "INOUTTAG", 0) != 0) {
                    // On stocktake a negative NUM already makes BASENUM negative (NUM -2, RATIO 5
                    // gives -10), so BASENUM is left as is instead of being multiplied by -1.
                    if (wiBillType == 18 && (int) getValue(drRow, "INOUTTAG", 0) == -1) {
                        drRow.setField("BASENUM", (double) getValue(drRow, "BASENUM", 0D));
                    } else
                        drRow.setField("BASENUM", (double) getValue(drRow, "BASENUM", 0D) *
                                (int) getValue(drRow, "INOUTTAG", 0));
                }

                // Base prices divide by the ratio, e.g. UNITPRICE 24 with RATIO 12 gives
                // BASEUNITPRICE 2.
                drRow.setField("BASEUNITPRICE", (double) getValue(drRow, "UNITPRICE", 0D) /
                        (double) getValue(drRow, "RATIO", 1D));
                drRow.setField("BASEAGIOPRICE", (double) getValue(drRow, "AGIOPRICE", 0D) /
                        (double) getValue(drRow, "RATIO", 1D));
                drRow.setField("BASETAXPRICE", (double) getValue(drRow, "TAXPRICE", 0D) /
                        (double) getValue(drRow, "RATIO", 1D));
            }
            dSumMoney = dSumMoney + (double) drRow.getField("SUMMONEY");
            dOtherMoney = dOtherMoney + (double) getValue(drRow, "OTHERMONEY", 0D);
            dOtherMoney2 = dOtherMoney2 + (double) getValue(drRow, "OTHERMONEY2", 0D);
            dOtherMoney3 = dOtherMoney3 + (double) getValue(drRow, "OTHERMONEY3", 0D);
            dCarryMoney = dCarryMoney + (double) getValue(drRow, "CARRYMONEY", 0D);
            dSumRefMoney = dSumRefMoney + (double) getValue(drRow, "REFMONEY", 0D);

            dSumNum = dSumNum + (double) getValue(drRow, "NUM", 0D);
            dSumPiece = dSumPiece + (double) getValue(drRow, "PIECE", 0D);
            dSumWeight = dSumWeight + (double) getValue(drRow, "WEIGHT", 0D);
            dSumMoney3 = dSumMoney3 + (double) getValue(drRow, "SUMMONEY3", 0D);
            // The summary joins each row as name or code, a space, then formatted NUM and UNIT,
            // with ";" between rows.
            if (wsSummaryStyle.equals("1")){ //1 商品名称
                if (sbSummary.length() == 0) {
                    sbSummary.append(drRow.getField("GOODSNAME").toString() + " ");
                } else {
                    sbSummary.append(";" + drRow.getField("GOODSNAME").toString() + " ");
                }
            }else{
                if (sbSummary.length() == 0) {
                    sbSummary.append(drRow.getField("GOODSCODE").toString() + " ");
                } else {
                    sbSummary.append(";" + drRow.getField("GOODSCODE").toString() + " ");
                }
            }
            sbSummary.append(getFormatValue(drRow, "NUM", Double.class, 0).toString()
                    + drRow.getField("UNIT").toString());
            // Called per row inside the loop, so makeTmpDetail receives only rows that have passed
            // every check.
            if (wbModify) {
                makeTmpDetail(dvOldDetail, dvTmpDetail, drRow);
            }
        }

        if (wbModify) {
            // Clears the temporary view's filter once all rows are processed.
            dvTmpDetail.setFilter(null);
        }

        //回写单据汇总
        drBill.setField("SUMMARY", sbSummary.toString());
        drBill.setField("SUMNUM", dSumNum);
        drBill.setField("SUMPIECE", dSumPiece);
        drBill.setField("SUMWEIGHT", dSumWeight);
        if (!wsRefMoenySumToField.equals("")) {
            drBill.setField(wsRefMoenySumToField.toUpperCase(), dSumRefMoney);
        }
        drBill.setField("SUMMONEY", dSumMoney);
        setGoodsCount();

        // 判断物流运费是否等于明细运费的总和
        if (wiBillType == 6 && PubVarDefine.arrExtraList.contains("112")) {
            // The detail total and the header amount each go through a money formatter and are
            // compared as Double values.
            if (!Double.valueOf(getFormatMoney2(dCarryMoney).toString()).equals(
                    Double.valueOf(getFormatMoney(drBill, "CARRYMONEY").toString()))) {
                if (wbCarryMoneyToDetail) {
                    strTmp = "物流运费[%s]与明细的运费总额[%s]不等，不能保存\n" +
                            "请检查单据的运费金额是否输入正确，如正确请分摊费用到单据明细！";
                    strTmp = String.format(strTmp, getFormatMoney(drBill, "CARRYMONEY").toString(),
                            getFormatMoney2(dCarryMoney).toString());
                    ShowDialog.showMsgDlg(mContext, strTmp);
                    return true;
                } else if (!wbNoMsgCarryAndDetail) {
                    strTmp = "请注意：物流运费%s与明细中的运费总额%s不相等！";
                    strTmp = String.format(strTmp, getFormatMoney(drBill, "CARRYMONEY").toString(),
                            getFormatMoney2(dCarryMoney).toString());
                    ShowDialog.showMsgDlg(mContext, strTmp);
                    return true;
                }
            }
        }

        // 判断单据运费金额是否等于明细的运费总和
        if (wiBillType == 25) {
            if (!Double.valueOf(getFormatMoney2(dCarryMoney).toString()).equals(
                    Double.valueOf(getFormatMoney(drBill, "CARRYMONEY").toString()))) {
                // The five placeholders take caption, header amount, caption, detail total and
                // caption, in that order.
                strTmp = "%s金额[%s]与明细的%s总额[%s]不等，不能保存\n" +
                        "请检查单据的%s金额是否输入正确，如正确请分摊费用到单据明细！";
                strTmp = String.format(strTmp, wsCaptionCarryMoney,
                        getFormatMoney(drBill, "CARRYMONEY").toString(),
                        wsCaptionCarryMoney, getFormatMoney2(dCarryMoney).toString(),
                        wsCaptionCarryMoney);
                ShowDialog.showMsgDlg(mContext, strTmp);
                return true;
            }
        }

        // The three other-money fields are checked in turn, and the first mismatch stops the save.
        if (Arrays.asList(new Integer[]{5, 25}).contains(wiBillType)) {
            if (!Double.valueOf(getFormatMoney2(dOtherMoney).toString()).equals(
                    Double.valueOf(getFormatMoney(drBill, "OTHERMONEY").toString()))) {
                strTmp = "%s金额[%s]与明细的%s总额[%s]不等，不能保存\n" +
                        "请检查单据的%s金额是否输入正确，如正确请分摊费用到单据明细！";
                strTmp = String.format(strTmp, wsCaptionOtherMoney,
                        getFormatMoney(drBill, "OTHERMONEY").toString(),
                        wsCaptionOtherMoney, getFormatMoney2(dOtherMoney).toString(),
                        wsCaptionOtherMoney);
                ShowDialog.showMsgDlg(mContext, strTmp);
                return true;
            }

            if (!Double.valueOf(getFormatMoney2(dOtherMoney2).toString()).equals(
                    Double.valueOf(getFormatMoney(drBill, "OTHERMONEY2").toString()))) {
                strTmp = "%s金额[%s]与明细的%s总额[%s]不等，不能保存\n" +
                        "请检查单据的%s金额是否输入正确，如正确请分摊费用到单据明细！";
                strTmp = String.format(strTmp, wsCaptionOtherMoney2,
                        getFormatMoney(drBill, "OTHERMONEY2").toString(),
                        wsCaptionOtherMoney2, getFormatMoney2(dOtherMoney2).toString(),
                        wsCaptionOtherMoney2);
                ShowDialog.showMsgDlg(mContext, strTmp);
                return true;
            }

            if (!Double.valueOf(getFormatMoney2(dOtherMoney3).toString()).equals(
                    Double.valueOf(getFormatMoney(drBill, "OTHERMONEY3").toString()))) {
                strTmp = "%s金额[%s]与明细的%s总额[%s]不等，不能保存\n" +
                        "请检查单据的%s金额是否输入正确，如正确请分摊费用到单据明细！";
                strTmp = String.format(strTmp, wsCaptionOtherMoney3,
                        getFormatMoney(drBill, "OTHERMONEY3").toString(),
                        wsCaptionOtherMoney3, getFormatMoney2(dOtherMoney3).toString(),
                        wsCaptionOtherMoney3);
                ShowDialog.showMsgDlg(mContext, strTmp);
                return true;
            }
        }

        // Runs after all fee checks pass, while the header SUMMONEY still holds only the goods
        // total written above.
        setOughtMoney();

        if (Arrays.asList(new Integer[]{5, 25}).contains(wiBillType)) {
            // Example: goods 100, other money 5 and carry money 8 give SUMMONEY 105 when
            // wbCarryNoInPay is set on bill type 5, and 113 otherwise.
            if (wiBillType == 5 && wbCarryNoInPay) {
                drBill.setField("SUMMONEY", dSumMoney + dOtherMoney + dOtherMoney2 + dOtherMoney3);
            } else {
                drBill.setField("SUMMONEY", dSumMoney + dOtherMoney +
                        dOtherMoney2 + dOtherMoney3 + dCarryMoney);
            }
        }
        return false;
    }

}
