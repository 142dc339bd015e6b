/*
 * Builds and fills the header and detail rows of a bill (document) being edited on screen,
 * including bills generated from a source bill. getSrcBillData copies the source header through
 * copyBillItem, updates the RELBILL text and a few type-specific header fields, then has
 * copyDetail append one detail row per source row, each with a row in the relation table.
 * initTableData either creates a new header row with default values or takes the existing one from
 * dvBill, fills the date, number and discount widgets, checks edit rights and finishes with
 * initAdapter. All methods share drBill, dtDetail, dtBillRela and wiBillType, so drBill must
 * already be set before getSrcBillData runs.
 */
package com.bravafen.yatapp.ui.bill;
import android.support.v7.widget.PopupMenu;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.mitanex.dataabstract.data.DataColumnCollection;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.base.BillBaseActivity;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * Also receives popup menu item clicks through PopupMenu.OnMenuItemClickListener; the fields below
 * are the state shared by the loading and copying methods.
 */
public class BillItemActivity extends BillBaseActivity
        implements PopupMenu.OnMenuItemClickListener{
    //region 私有变量

    private DataTable dtBill;           //单据数据表
    /**
     * When an existing bill is opened, initTableData takes its header from row 0 of this view, so
     * the view must hold at least one row then.
     */
    private DataTableView dvBill;       //单据数据表视图
    /**
     * copyDetail and getSrcBillData read and write this row directly (BILLNO, CUSTOMNO, NOTE,
     * RELBILL, DESTSTOID), so it must be assigned first.
     */
    private DataRow drBill;             //单据信息
    /**
     * Destination table for rows appended by copyDetail; its last row also sets wiMaxOrder.
     */
    private DataTable dtDetail;         //单据明细数据表
    /**
     * Relation rows in this table are matched to detail rows through their DETAILID field.
     */
    private DataTable dtBillRela;       //单据关系数据表

    private EditText edtDerateMoney;        //优惠金额编辑框

    private TextView tvBillNo;              //编号标签
    private TextView tvBillDate;            //单据日期标签
    private TextView tvCreateDate;          //开单日期标签
    private TextView tvDeDate;              //交货日期标签

    private CustomAdapter adtDetail; //显示用适配器

    /**
     * When true, a new bill gets EXESTATE 0 and skips the INVOICESTATE and INVOICEMONEY defaults.
     */
    private boolean wbOrder = false;//是否为订单
    /**
     * Written to ISPAYCARRY as a short on new bills.
     */
    private int wiDefPayCarryType = 0;  //默认运费支付方式

    /**
     * Empty means no default counterpart; otherwise it is parsed with Long.valueOf, so it must
     * hold a number.
     */
    private String wsDefStoId = "";//默认单位ID（客户或供应商ID）
    private String wsDefStoName = "";//默认单位名称（客户或供应商）

    /**
     * Used only when the app name is IMS and the bill type is 6; an empty name turns the copy off.
     */
    private String wsGetOrderMoneyToField = "";//转单时写入源单付款金额的字段

    /**
     * After a new bill is set up, both formats are left on GMT for all later formatting and
     * parsing.
     */
    private SimpleDateFormat mTimeFormat;
    private SimpleDateFormat dateFormat;

    private int wiBillType;     //单据类型
    /**
     * Taken from the DISPORDER of the last detail row, not from a scan of all rows.
     */
    private int wiMaxOrder;     //明细序号最大值
    private boolean wbAdd;
    /**
     * Both flags are cleared when chkModifyBillRight returns a non-empty message.
     */
    private boolean wbEdt;        //是否可编辑
    private boolean wbView;        //是否可查看

    //endregion

//region 单据数据

/**
 * 获得单据类型对应的名字
 *
 * @param bt 单据类型
 * @return 单据类型名字
 */
private String getBillNameByBillType(int bt) {
    // Types not in the switch return an empty name, so the RELBILL entry built from it is just the
    // bill number.
    String strReturn = "";

    switch (bt) {
        case 1://采购订单
            strReturn = "采购订单";
            break;
        case 2://销售订单
            // Type 2 has a shorter name when the app name is IMS.
            if (PubVarDefine.psAppName.equals("IMS"))
                strReturn = "订单";
            else
                strReturn = "销售订单";
            break;
        case 42://预售订单
            strReturn = "预售订单";
            break;

        case 26://生产计划单
            strReturn = "生产计划单";
            break;

        case 29://请配单
            strReturn = "请配单";
            break;
        case 30://配送单
            strReturn = "配送单";
            break;

        case 43://微商城配货单
            strReturn = "微商城配货单";
            break;

        case 32://调拨出库单
            strReturn = "调拨出库单";
            break;
    }

    return strReturn;
}

/**
 * 复制明细档信息
 * @param dataTableOfSrc 来源单据数据
 * @param dataTableOfSrcDetail 来源明细数据
 * @param dataTableOfSrcRela 来源单据关系数据
 * @param srcBillType 来源单据类型
 * @param destBillType 目标单据类型
 * @param getBill 是否从单据复制
 */
private void copyDetail(DataTable dataTableOfSrc, DataTable dataTableOfSrcDetail, DataTable dataTableOfSrcRela, int srcBillType, int destBillType, boolean getBill) {
    // Comma-separated uppercase column names that are never copied; INOUTTAG is added when copying
    // from a bill.
    String strDontCopyFiledList = "ID,BILLID,EXECNUM,NOEXECNUM,MATCHNUM,REQUESTNUM";
    if (getBill)
        strDontCopyFiledList += ",INOUTTAG";
    DataRow drSrc;
    DataColumnCollection dccSrc = dataTableOfSrcDetail.getColumns();
    DataColumnCollection dccDest = dtDetail.getColumns();
    String fieldName;

    // Each source detail row either gets skipped or gets exactly one new destination row.
    for (int i = 0; i < dataTableOfSrcDetail.getRows().getCount(); i++) {
        drSrc = dataTableOfSrcDetail.getRows().getRow(i);

        //订单生成其它单据时跳过已执行完的明细
        if (Arrays.asList(new Integer[]{1, 2}).contains(srcBillType)
                && srcBillType != destBillType
                && !((Double)getValue(drSrc, "NUM", 0.00) - (Double)getValue(drSrc, "EXECNUM", 0.00) > 0.00)) {

            // A source of type 1 or 2 turned into another type skips rows with nothing left to
            // run: NUM 10, EXECNUM 10 gives 0 and is skipped, while NUM 10, EXECNUM 4 is copied.
            continue;
        }

        // Declared final because the anonymous filters below compare against its ID.
        final DataRow drDest = dtDetail.addNewRow();

        // Defaults are set before the field copy so that copied values overwrite them.
        initDetailOnNewRow(drDest);

        for (int j = 0; j < dccSrc.getCount(); j++) {
            // The uppercased name is used for both the destination lookup and the exclusion list.
            fieldName = dccSrc.getColumn(j).getColumnName().toUpperCase();

            // Only columns present in both tables are copied.
            if (dccDest.getColumn(fieldName) != null) {

                if (!Arrays.asList(strDontCopyFiledList.split(",")).contains(fieldName)){
                    drDest.setField(fieldName, drSrc.getField(fieldName));
                }
            }
        }

        // A plain copy not taken from a bill clears every relation and reference field the copy
        // brought over.
        if (!getBill) {
            drDest.setField("RELBILLTYPE", 0);
            drDest.setField("RELBILLID", 0L);
            drDest.setField("RELBILL", "");
            drDest.setField("RELDETAILID", 0L);
            drDest.setField("REFNO", "");
            drDest.setField("REFNO2", "");
            drDest.setField("REFNUM", 0D);
            drDest.setField("REFNOTE", "");

            // This test uses the bill being edited (wiBillType), not srcBillType: order types 1
            // and 2 start with the full source NUM not yet run.
            if (Arrays.asList(new Integer[]{1, 2}).contains(wiBillType)) {
                //未执行数量
                drDest.setField("NOEXECNUM", drSrc.getField("NUM"));
            }
        }
        else {
            // Always true inside this else branch.
            if (getBill) {
                // For destination types 23, 24 and 25 a zero DESTSTOID is filled from the header.
                if (Arrays.asList(new Integer[]{23, 24, 25}).contains(destBillType)) {
                    if ((Long)getValue(drDest, "DESTSTOID", 0L) == 0L) {
                        drDest.setField("DESTSTOID", drBill.getField("DESTSTOID"));
                        drDest.setField("DESTSTONAME", drBill.getField("DESTSTONAME"));
                    }
                }

                // The reference fields are filled only when REFNO is empty, so a reference copied
                // from the source is kept.
                if (getValue(drDest, "REFNO", "").equals("")) {
                    drDest.setField("REFNO", drBill.getField("BILLNO"));
                    drDest.setField("REFNO2", drBill.getField("CUSTOMNO"));
                    drDest.setField("REFNUM", drSrc.getField("NUM"));
                    drDest.setField("REFNOTE", drBill.getField("NOTE"));
                }
                // A type 34 source turned into type 23 starts with zero carry price and carry
                // money.
                if (srcBillType == 34 && destBillType == 23) {
                    drDest.setField("CARRYPRICE", 0.00);
                    drDest.setField("CARRYMONEY", 0.00);
                }

                //按源单的“未执行”部分生成
                if (Arrays.asList(new Integer[]{1, 2, 29, 30, 26, 42}).contains(srcBillType)) {
                    // NUM becomes the part of the source still open: 2 or 42 to 29 uses NUM minus
                    // REQUESTNUM, 30 to 32 uses MATCHNUM minus EXECNUM, and the rest use NUM minus
                    // EXECNUM, e.g. NUM 10 and EXECNUM 3 give 7.
                    if ((srcBillType == 2 || srcBillType == 42) && (destBillType == 29)) {
                        //订货-》请配
                        drDest.setField("NUM", ((Double)getValue(drSrc, "NUM", 0.00)).doubleValue() - ((Double)getValue(drSrc, "REQUESTNUM", 0.00)).doubleValue());
                    } else if ((srcBillType == 30) && (destBillType == 32)){
                        //配送-》调拨
                        drDest.setField("NUM", ((Double)getValue(drSrc, "MATCHNUM", 0.00)).doubleValue() - ((Double)getValue(drSrc, "EXECNUM", 0.00)).doubleValue());
                    }
                    else {
                        drDest.setField("NUM", ((Double)getValue(drSrc, "NUM", 0.00)).doubleValue() - ((Double)getValue(drSrc, "EXECNUM", 0.00)).doubleValue()
                        );
                    }
                }

                if (dccDest.getColumn("EXECNUM") != null) {
                    // Converting 2 to 6 scales the run and unrun amounts by RATIO, e.g. EXECNUM 3
                    // with RATIO 12 gives 36; a missing RATIO defaults to 0 and gives 0.
                    if ((srcBillType == 2 && destBillType == 6)) {
                        drDest.setField("EXECNUM", ((Double)getValue(drSrc, "EXECNUM", 0.00)).doubleValue() * ((Double)getValue(drSrc, "RATIO", 0.00)).doubleValue());
                        drDest.setField("NOEXECNUM", ((Double)getValue(drSrc, "NOEXECNUM", 0.00)).doubleValue() * ((Double)getValue(drSrc, "RATIO", 0.00)).doubleValue());
                    } else {
                        drDest.setField("EXECNUM", 0.00);
                        // Computed from the source row's NUM and EXECNUM, not from the NUM just
                        // set on drDest.
                        drDest.setField("NOEXECNUM", ((Double)getValue(drSrc, "NUM", 0.00)).doubleValue() - ((Double)getValue(drSrc, "EXECNUM", 0.00)).doubleValue());
                        if (dccDest.getColumn("MATCHNUM") != null) {
                            drDest.setField("MATCHNUM", 0.00);
                        }
                        if (dccDest.getColumn("REQUESTNUM") != null) {
                            drDest.setField("REQUESTNUM", 0.00);
                        }
                    }
                }

                drDest.setField("RELBILL", getValue(drBill, "RELBILL", ""));
                // Reads row 0 of the source header table, so that table must hold at least one
                // row.
                drDest.setField("RELBILLTYPE", dataTableOfSrc.getRows().getRow(0).getField("BILLTYPE"));
                drDest.setField("RELBILLID", drSrc.getField("BILLID"));
                drDest.setField("RELDETAILID", drSrc.getField("ID"));

                //添加单据关联
                DataTableView dvDest = new DataTableView(dtBillRela);
                // Finds a relation row already tied to this new detail row's ID.
                dvDest.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow drFind) {
                        return ((Long)getValue(drFind, "DETAILID", 0L)).longValue() == ((Long)getValue(drDest, "ID", 0L)).longValue();
                    }
                });

                DataRow drRowRela;
                // A new relation row is created with DISPORDER 1 only when none matches; otherwise
                // the first match is updated.
                if (dvDest.getCount() == 0) {
                    drRowRela = dtBillRela.addNewRow();
                    drRowRela.setField("BILLID", drBill.getField("ID"));
                    drRowRela.setField("BILLTYPE", drBill.getField("BILLTYPE"));
                    drRowRela.setField("DETAILID", drDest.getField("ID"));
                    drRowRela.setField("DISPORDER", 1);
                }else
                    drRowRela = dvDest.getRow(0);

                drRowRela.setField("RELBILLTYPE", srcBillType);
                drRowRela.setField("RELBILLID", drSrc.getField("BILLID"));
                drRowRela.setField("RELDETAILID", drSrc.getField("ID"));

                // For sources of type 2, 26 and 42 the second relation points at the source row
                // itself; other types copy it from the first matching source relation row, if
                // there is one.
                if (Arrays.asList(new Integer[]{2, 26, 42}).contains(srcBillType)) {
                    //第2组关联为来源单据本身
                    drRowRela.setField("RELBILLTYPE2", srcBillType);
                    drRowRela.setField("RELBILLID2", drSrc.getField("BILLID"));
                    drRowRela.setField("RELDETAILID2", drSrc.getField("ID"));
                } else {

                    //从来源单据关系中查找第2组关联
                    DataTableView dvRela = new DataTableView(dataTableOfSrcRela);
                    dvRela.setFilter(new DataTableView.Filter() {
                        @Override
                        public boolean evaluate(DataRow drFind) {
                            return ((Long)getValue(drFind, "DETAILID", 0L)).longValue() == ((Long)getValue(drDest, "ID", 0L)).longValue();
                        }
                    });
                    if (dvRela.getCount() > 0) {
                        drRowRela.setField("RELBILLTYPE2", dvRela.getRow(0).getField("RELBILLTYPE2"));
                        drRowRela.setField("RELBILLID2", dvRela.getRow(0).getField("RELBILLID2"));
                        drRowRela.setField("RELDETAILID2", dvRela.getRow(0).getField("RELDETAILID2"));
                    }
                    // The filters are removed once the relation row has been written.
                    dvRela.setFilter(null);
                }

                dvDest.setFilter(null);

                // refreshField runs for NUM first and then for the UNITPRCIE name as written.
                refreshField(drDest, destBillType, "NUM");
                refreshField(drDest, destBillType, "UNITPRCIE");
            }
        }

        // The invoice fields are reset on every copied row, whether or not it came from a bill.
        if (dccDest.getColumn("INVOICESTATE") != null) {
            drDest.setField("INVOICESTATE", 0);
            drDest.setField("INVOICEMONEY", 0.00);
        }
    }

    // The list, save button and totals are refreshed once, after every row has been added.
    adtDetail.refreshItem();
    adtDetail.notifyDataSetChanged();

    setSaveEnable(true);

    sumBillMoney();
}

/**
 * 获得源单据的数据
 * @param dataTableOfSrc 源单据数据
 * @param dataTableOfSrcDetail 源单据明细数据
 * @param dataTableOfSrcRela 源单据关系数据
 * @param srcBillType 源单据类型
 * @param destBillType 目标单据类型
 * @param getBill 是否从单据复制
 */
private void getSrcBillData(DataTable dataTableOfSrc, DataTable dataTableOfSrcDetail, DataTable dataTableOfSrcRela, int srcBillType, int destBillType, boolean getBill) {
    DataRow dr;

    //获取单据数据
    copyBillItem(dtBill, dataTableOfSrc, getBill);
    if (getBill){
        // The source header is row 0, so the source table must hold at least one row.
        dr = dataTableOfSrc.getRows().getRow(0);
        if (PubVarDefine.psAppName.equals("IMS") && wiBillType == 6 && !wsGetOrderMoneyToField.equals("")){
            //将源单付款金额写入指定字段
            drBill.setField(wsGetOrderMoneyToField, dr.getField("PAYMONEY"));
        }

        // A type 32 bill with no MOVETYPE gets a default move type.
        if (wiBillType == 32) {
            if (getValue(drBill, "MOVETYPE", "").equals("")) {
                drBill.setField("MOVETYPE", "同价调拨");
            }
        }

        // The entry is the name for the source type followed by its BILLNO, with no separator.
        String strRelBill = getBillNameByBillType(srcBillType) + dr.getField("BILLNO");

        if (getValue(drBill, "RELBILL", "").equals("")) {
            drBill.setField("RELBILL", strRelBill);
        } else {
            // Further sources are appended with a semicolon, so RELBILL lists every bill copied
            // from.
            drBill.setField("RELBILL", drBill.getField("RELBILL") + ";" + strRelBill);

        }

        // Destination types 29, 30 and 43 take the source's SOURCETAG into the header's SOURCTAG
        // field.
        if (Arrays.asList(new Integer[]{29, 30, 43}).contains(destBillType)) {
            drBill.setField("SOURCTAG", dr.getField("SOURCETAG"));
        }
    }
    // Runs after the header changes and before the detail rows are copied.
    initBillValue(drBill);

    //获取单据明细数据
    copyDetail(dataTableOfSrc, dataTableOfSrcDetail, dataTableOfSrcRela, srcBillType, destBillType, getBill);

}

//endregion

//region 系统事件

/**
 * 数据加载
 */
private void initTableData() {
    // The wait dialog is closed before any field or widget is filled.
    mWaitDialog.dlgDimss();

    if (wbAdd) {
        drBill = dtBill.addNewRow();

        drBill.setField("ID", -2L);
        drBill.setField("BILLTYPE", wiBillType);
        // The user ID is narrowed to int and then stored as a Long.
        drBill.setField("CREATEUSERID", Long.valueOf(pAppDataAccess.fUseritem.getValue().getUserId().intValue()));
        drBill.setField("CREATEUSERDEPT", pAppDataAccess.fUseritem.getValue().getDetpName());
        drBill.setField("GROUPID", Long.valueOf(pAppDataAccess.fUseritem.getValue().getGroupId().intValue()));
        drBill.setField("GROUPNAME", pAppDataAccess.fUseritem.getValue().getGroupName());

        drBill.setField("STATE", 1);
        drBill.setField("STATE2", 1);
        drBill.setField("PRINTSTATE", 0);

        drBill.setField("SOURCETAG", (short)2);
        drBill.setField("DATATAG", 2);

        drBill.setField("ISPATCH", (short)0);
        // A rate of 100 with zero discount money means a new bill starts with no discount.
        drBill.setField("DERATEAGIO", 100.00);
        drBill.setField("DERATEMONEY", 0.00);
        drBill.setField("SUMMONEY", 0.00);
        drBill.setField("OUGHTMONEY", 0.00);

        drBill.setField("INVOICETYPE", (short)0);
        if (!wbOrder) {
            drBill.setField("INVOICESTATE", 0);
            drBill.setField("INVOICEMONEY", 0.00);
        }

        //按东八区显示当前时间，再按GMT解析写入单据
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Both formats are first set to +08:00 so the widgets show the current time in that zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        tvBillDate.setText(mTimeFormat.format(new Date()));
        tvCreateDate.setText("制单日期：" + dateFormat.format(new Date()));

        // The shown text is then parsed as GMT, so the stored Date holds the +08:00 clock reading:
        // 00:30 GMT is shown as 08:30 and stored as 08:30 GMT.
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            drBill.setField("BILLDATE", mTimeFormat.parse(tvBillDate.getText().toString()));
            // substring(5) removes the five-character label added to the create date text.
            drBill.setField("CREATEDATE", dateFormat.parse(tvCreateDate.getText().toString().substring(5)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        drBill.setField("COLORSIZESTYLE", 0);
        drBill.setField("ISPAYCARRY", (short)wiDefPayCarryType);

        // A default counterpart, if configured, is written to the new header.
        if (!wsDefStoId.equals("")) {
            drBill.setField("DESTSTOID", Long.valueOf(wsDefStoId));
            drBill.setField("DESTSTONAME", wsDefStoName);
        }

        // A new bill starts at approval phase 0, whose name is set here.
        drBill.setField("PHASENUM", 0L);
        drBill.setField("PHASENAME", "待审核");

        drBill.setField("DEPTID", Long.valueOf(pAppDataAccess.fUseritem.getValue().getDeptId().intValue()));
        drBill.setField("DEPTNAME", pAppDataAccess.fUseritem.getValue().getDetpName());
        drBill.setField("DESTGROUPID", Long.valueOf(pAppDataAccess.fUseritem.getValue().getGroupId().intValue()));//负责人的工作组ID


        //订单
        if (wbOrder) {
            drBill.setField("EXESTATE", 0);
        }
    } else {
        // An existing bill takes its dates from the stored row through the formats as they stand.
        drBill = dvBill.getRow(0);
        tvBillDate.setText(mTimeFormat.format(drBill.getField("BILLDATE")));
        tvCreateDate.setText("制单日期：" + dateFormat.format(drBill.getField("CREATEDATE")));
    }

    if (tvDeDate != null) {
        // A null PLANDATE shows as empty text instead of being passed to the format.
        if (drBill.getField("PLANDATE") == null){
            tvDeDate.setText("");
        } else {
            tvDeDate.setText(mTimeFormat.format(drBill.getField("PLANDATE")));
        }
    }

    initBillValue(drBill);

    //编号
    tvBillNo.setText(getValue(drBill, "BILLNO", "").toString());

    // A discount of exactly 0.0 shows as "0"; any other value goes through getFormatValue.
    if (getValue(drBill, "DERATEMONEY", 0.00).equals(0.00))
        edtDerateMoney.setText("0");
    else {
        edtDerateMoney.setText(getFormatValue(drBill, "DERATEMONEY", Double.class, "0").toString());
    }

    //总额、欠额
    showBillSum();

    //检查修改权限
    if (!wbAdd) {
        // Rights are checked only for existing bills; any non-empty message turns off editing and
        // viewing and is shown as a toast.
        String strMsg = chkModifyBillRight();
        if (!strMsg.equals("")) {
            wbEdt = false;
            wbView = false;
            Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
        }
    }

    //获得序号最大值
    if (dtDetail.getRows().getCount() == 0) {
        // With no detail rows the display order count starts at 0.
        wiMaxOrder = 0;
    } else {
        // The last row is assumed to carry the highest DISPORDER.
        DataRow dr = dtDetail.getRows().getRow(dtDetail.getRows().getCount() - 1);
        wiMaxOrder = (int)getValue(dr, "DISPORDER", 0);
    }

    //状态
    int iState = (int)getValue(drBill, "STATE", 1);

    //显示审批状态
    setState(iState);
    // The adapter is created last, after the header, wiMaxOrder and state are set.
    initAdapter();
}


//endregion
}
