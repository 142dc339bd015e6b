/*
 * Validates a bill before it is saved: checkData walks the field rows in wListRowItemView, then
 * runs fixed checks on drBill that depend on wiBillType and the wb flags. It stops at the first
 * problem and shows exactly one message dialog. It returns true when a problem was found, so
 * callers must treat false as "data is valid". Its only write is a default DESTGROUPID, made after
 * every check has passed.
 */
package com.bravafen.yatapp.ui.bill;

import android.support.v7.widget.PopupMenu;
import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.widgets.RowItemView;
import com.bravafen.yatapp.widgets.ShowDialog;
import java.util.Arrays;
import java.util.List;

/**
 * Bill item screen. checkData validates the entered fields and shows a message
 * for the first missing or inconsistent value.
 */
public class BillItemActivity extends BillBaseActivity implements PopupMenu.OnMenuItemClickListener {

	// 基本数据
	private int wiBillType;                          // 单据类型
    private DataRow drBill;                          // 单据
	// Widget
    private List<RowItemView> wListRowItemView;      // 单据字段项
	// 变量
	private boolean wbOrder = false;
    private boolean wbMultiExpress = false;          // 可输入多个物流快递公司
	private boolean wbNeedPlanDate = false;          // 需要计划交货日期
	/**
	 * Starts as true, so the handler-user checks apply unless something clears this flag.
	 */
	private boolean wbNeedBusiuser = true;        // 需要业务员（经手人）

	private boolean checkData() {
		// 数据检查
		boolean lbResult = false;
		// Each row gets the generic empty check first and then the check for its own field name;
		// break ends the loop, so only the first failing row is reported.
		for (RowItemView item : wListRowItemView) {
			if (item.isNotNull()) {
				ShowDialog.showMsgDlg(mContext, item.getName() + "不能为空！");
				lbResult = true;
				break;
			}
			String strField = item.getFieldName();
			if (strField.equals("CLIENTNAME")) {
				// Bill type 18 is exempt from the client row check, but the later client check
				// only covers types 1 to 8 anyway.
				if ((Long) getValue(drBill, "CLIENTID", 0L) == 0L && wiBillType != 18) {
					ShowDialog.showMsgDlg(mContext, item.getName() + "不能为空！");
					lbResult = true;
					break;
				}
			} else if (strField.equals("DESTSTONAME")) {
				if (getValue(drBill, "DESTSTOID", "").toString().equals("")) {
					ShowDialog.showMsgDlg(mContext, item.getName() + "不能为空！");
					lbResult = true;
					break;
				}
			} else if (strField.equals("BUSIUSERNAME")) {
				if ((Long) getValue(drBill, "BUSIUSERID", 0L) == 0L && wbNeedBusiuser) {
					List<Integer> lBillList = Arrays.asList(new Integer[] { 1, 2, 5, 6, 7, 8});
					if (lBillList.contains(wiBillType)) {
						ShowDialog.showMsgDlg(mContext, item.getName() + "不能为空！");
						lbResult = true;
						break;
					}
				}
			} else if (strField.equals("CLIENTNAME2")) {
				// The second client is required only when OTHEROUGHTMONEY is non-zero. For
				// example, type 5 with amount 12.5 and CLIENTID2 0 fails, while the same bill with
				// amount 0 passes.
				if ((Double) getValue(drBill, "OTHEROUGHTMONEY", 0d) != 0d) {
					if ((Long) getValue(drBill, "CLIENTID2", 0L) == 0L) {
						List<Integer> lBillList = Arrays.asList(new Integer[] { 5, 6 });
						if (lBillList.contains(wiBillType)) {
							ShowDialog.showMsgDlg(mContext, item.getName() + "不能为空！");
							lbResult = true;
							break;
						}
					}
				}
			} else if (strField.equals("CARRYMONEY")) {
				// Type 12 always needs an express company when carry money is set; types 5 and 6
				// skip that rule when wbMultiExpress is true.
				if (wiBillType == 12 && (Double) getValue(drBill, "CARRYMONEY", 0d) != 0d
						&& (Long) getValue(drBill, "EXPRESSID", 0L) == 0L) {
					ShowDialog.showMsgDlg(mContext, item.getName()
							+ "不为0，请输入物流快递公司！");
					lbResult = true;
					break;
				}
				List<Integer> lBillList = Arrays.asList(new Integer[] { 5, 6 });
				if (lBillList.contains(wiBillType)) {
					if (!wbMultiExpress
							&& (Double) getValue(drBill, "CARRYMONEY",
							0d) != 0d
							&& (Long) getValue(drBill, "EXPRESSID", 0L) == 0L) {
						ShowDialog.showMsgDlg(mContext, item.getName()
								+ "不为0，请输入物流快递公司！");
						lbResult = true;
						break;
					}
				}
			}
		}
		// Every block below is guarded by !lbResult. A failure in the loop or in any earlier block
		// therefore skips all later checks and also skips the DESTGROUPID default.
		if (!lbResult) {
			List<Integer> lBillList = Arrays.asList(new Integer[] { 1, 2 });
			if (lBillList.contains(wiBillType)) {
				if (wbNeedPlanDate && drBill.getField("PLANDATE") == null) {
					ShowDialog.showMsgDlg(mContext, "交货日期不能为空！");
					lbResult = true;
				}
			}
		}
		if (!lbResult) {
			if ((Long) getValue(drBill, "CLIENTID", 0L) == 0L) {
				List<Integer> lBillList = Arrays.asList(new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8});
				if (lBillList.contains(wiBillType)) {
					// The message is chosen by type: 1, 3, 5 and 7 get the supplier message, and
					// 2, 4, 6 and 8 get the client message. For example, type 4 with CLIENTID 0
					// gets the client one.
					List<Integer> lBillList2 = Arrays.asList(new Integer[] { 1, 3, 5, 7});
					if (lBillList2.contains(wiBillType)) {
						ShowDialog.showMsgDlg(mContext, "供应商不能为空！");
					} else {
						ShowDialog.showMsgDlg(mContext, "客户不能为空！");
					}
					lbResult = true;
				}
			}
		}
		if (!lbResult) {
			if ((Long) getValue(drBill, "BUSIUSERID", 0L) == 0L && wbNeedBusiuser) {
				List<Integer> lBillList = Arrays.asList(new Integer[] { 1, 2, 5, 6, 7, 8});
				if (lBillList.contains(wiBillType)) {
					List<Integer> lBillList2 = Arrays.asList(new Integer[] { 1, 5, 7});
					if (lBillList2.contains(wiBillType)) {
						ShowDialog.showMsgDlg(mContext, "经手人不能为空！");
					} else {
						ShowDialog.showMsgDlg(mContext, "业务员不能为空！");
					}
					lbResult = true;
				}
			}
		}
		if (!lbResult) {
			if (!PubVarDefine.psAppName.equals("IMS")) {
				// When wbOrder is false the warehouse is always checked; when it is true, only
				// types 1 and 2 are checked.
				if (!wbOrder || (wbOrder && Arrays.asList(new Integer[] { 1, 2 }).contains(wiBillType))) {
					if (getValue(drBill, "DESTSTOID", "0").toString().equals("0")) {
						ShowDialog.showMsgDlg(mContext, "仓库不能为空！");
						lbResult = true;
					}
				}
			}
		}
		if (!lbResult) {
			if (wiBillType == 29) {
				if ((Long) getValue(drBill, "DESTGROUPID", 0L) == 0L) {
					ShowDialog.showMsgDlg(mContext, "请配机构不能为空！");
					lbResult = true;
				}
			}
		}
		// 代收代付的判断
		if(!lbResult)
		{
			if (Arrays.asList(new Integer[] { 5, 6}).contains(wiBillType)) {
				if ((Double) getValue(drBill, "AGENTMONEY", 0d) != 0d
						&& (Long) getValue(drBill, "EXPRESSID", 0L) == 0L) {
					ShowDialog.showMsgDlg(mContext, "代收代付金额不为0，请输入物流快递公司！");
					lbResult = true;
				}
			}
		}
		if (!lbResult) {
			// 调拨方式不能为空
			if (Arrays.asList(new Integer[] { 15, 32}).contains(wiBillType) && getValue(drBill,"MOVETYPE", "").toString().equals("")) {
				ShowDialog.showMsgDlg(mContext, "调拨方式不能为空，请输入！");
				lbResult = true;
			}
		}
		if (!lbResult) {
			// 检查收款或付款账户
			if (getValue(drBill, "PAYACCOUNT", "").toString().equals("") && (Double) getValue(drBill, "PAYMONEY", 0d) != 0d) {
				ShowDialog.showMsgDlg(mContext, "收款或付款账户有误，请重新输入！");
				lbResult = true;
			}
		}
		if (!lbResult) {
			// 业务类型必须填写
			if (Arrays.asList(new Integer[] { 24, 25, 36}).contains(wiBillType)) {
				if ((Long) getValue(drBill, "BUSITYPEID", 0L) == 0L) {
					ShowDialog.showMsgDlg(mContext, "业务类型不能为空，请输入！");
					lbResult = true;
				}
			}
		}
		if(!lbResult)
		{
			if(wiBillType == 2)
			{
				if((Long) getValue(drBill, "DESTGROUPID", 0L) == 0L)
				{
					// This runs only for type 2 after every check has passed, so a bill that fails
					// validation is left unchanged.
					drBill.setField("DESTGROUPID", Long.valueOf(pAppDataAccess.fUseritem.getValue().getUserId().intValue()));
				}
			}
		}
		return lbResult;
	}
}
