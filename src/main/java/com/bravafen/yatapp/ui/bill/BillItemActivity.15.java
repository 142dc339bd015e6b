package com.bravafen.yatapp.ui.bill;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.Toast;

import com.mitanex.dataabstract.CommandRequestTask;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.dataDialog.CheckBillDialog;
import com.bravafen.yatapp.dataDialog.DlgSure;
import com.bravafen.yatapp.ui.BarcodeActivity;
import com.bravafen.yatapp.widgets.ShowDialog;
import java.util.Arrays;
import java.util.List;

public class BillItemActivity extends BillBaseActivity implements PopupMenu.OnMenuItemClickListener {

    // 单据对应的 DataRow/DataTable
    private DataRow drBill;
    private DataTable dtBill;
    private boolean wbModify;

    // 单据状态已通过本界面修改过
    private boolean wbSaved = false;
    // 单据类型
    private int wiBillType;
    // 会话标识
    private String wsSessionId = "";

    // 销售单不需要成本价
    private boolean wbSaleNoNeedCost = false;

    // 根据单据状态判断当前单据是否不允许修改
    private boolean chkModifyIms() {
        if (((Integer) getValue(drBill, "STATE", 1)).intValue() == 3) {
            ShowDialog.showMsgDlg(mContext, "当前单据处于“已红冲”状态，不能修改！");
            return true;
        }
        if (PubVarDefine.psAppName.equals("IMS")
                && Arrays.asList(new Integer[]{6, 8}).contains(wiBillType)) {
            if (((Integer) getValue(drBill, "STATE2", 1)).intValue() == 2) {
                if (wiBillType == 6)
                    ShowDialog.showMsgDlg(mContext, "当前单据处于“已签回”状态，不能修改！");
                else
                    ShowDialog.showMsgDlg(mContext, "当前单据处于“已审核”状态，不能修改！");
                return true;
            }
            if (((Integer) getValue(drBill, "STATE2", 1)).intValue() == 4) {
                if (wiBillType == 6)
                    ShowDialog.showMsgDlg(mContext, "当前单据处于“已过账”状态，不能修改！");
                else
                    ShowDialog.showMsgDlg(mContext, "当前单据处于“已审核”状态，不能修改！");
                return true;
            }
        }
        return false;
    }

    // 执行检查并审核单据操作
    private void checkAndAudit(final int AOpType) {
        if (AOpType == 2 && !PubVarDefine.psAppName.equals("IMS"))  //进销存软件不弹出等待框
            mWaitDialog.waitDlg2("正在审核...");

        // 销售单不需要成本时，不做检查，直接保存
        if (PubVarDefine.psAppName.equals("IMS") && wbSaleNoNeedCost){
            if (wbModify)
                applyChange(6, false);
            else
                applyBill(AOpType, false);

            return;
        }

        DataTable table;
        if (AOpType == 6)
            table = new DataTable("chk_bill2");
        else
            table = new DataTable("chk_bill");
        TableRequestInfo tri = new TableRequestInfo();
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("aBillId");
        dataParam.setValue(VariantType.variantWithString(drBill.getField("ID").toString()));

        dataParam = arrParam.add();
        dataParam.setName("aBillType");
        dataParam.setValue(VariantType.variantWithString(drBill.getField("BILLTYPE").toString()));

        dataParam = arrParam.add();
        dataParam.setName("aOpType");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(AOpType)));

        dataParam = arrParam.add();
        dataParam.setName("aSessionId");
        if (AOpType == 6)
            dataParam.setValue(VariantType.variantWithString(""));
        else
            dataParam.setValue(VariantType.variantWithString(wsSessionId));

        tri.setParameters(arrParam);

        final DataTable finalTable = table;
        pAppDataAccess.GetDataAdapter_FD().fillAsync(table, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                } else {
                    BillItemActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            if (finalTable.getRows().getCount() > 0) {  //有记录，显示出警告
                                new CheckBillDialog(mContext, new DataTableView(finalTable), new DlgSure() {
                                    @Override
                                    public void selectSure() {
                                        if (wbModify) {
                                            applyChange(6, false);
                                        } else {
                                            applyBill(AOpType, false);
                                        }
                                    }
                                }, wiBillType, AOpType);
                            } else {
                                if (wbModify) {
                                    applyChange(6, false);
                                } else {
                                    applyBill(AOpType, false);
                                }
                            }
                        }
                    });
                }
            }
        }).execute();

    }

    // 设置单据的 STATE2 状态
    private void setImsState2(final int toState2) {
        final int iBillType = (Integer) getValue(drBill, "BILLTYPE", 0);
        int iState2 = (Integer) getValue(drBill, "STATE2", 1);
        String strMsg = "";

        if (iState2 == toState2) {      // 无状态改变
            if (iBillType == 6) {
                switch (toState2) {
                    case 1: {   // 待签回
                        strMsg = "当前单据状态已是“待签回”，不需要再设置为“待签回”！";
                        break;
                    }
                    case 2: {   // 已签回
                        strMsg = "当前单据状态已是“已签回”，不需要再设置为“已签回”！";
                        break;
                    }
                    case 3: {   // 已红冲
                        strMsg = "当前单据状态已是“已红冲”，不需要再设置为“已红冲”！";
                        break;
                    }
                    case 4: {   // 已过账
                        strMsg = "当前单据状态已是“已过账”，不需要再设置为“已过账”！";
                        break;
                    }
                }
            } else if (wiBillType == 8) {
                switch (toState2) {
                    case 1: {   // 待审核
                        strMsg = "当前单据状态已是“待审核”，不需要再设置为“待审核”！";
                        break;
                    }
                    case 2: {   // 已审核
                        strMsg = "当前单据状态已是“已审核”，不需要再设置为“已审核”！";
                        break;
                    }
                    case 3: {   // 已红冲
                        strMsg = "当前单据状态已是“已红冲”，不需要再设置为“已红冲”！";
                        break;
                    }
                }
            }

        } else {        // 已改变状态
            if (iState2 == 3) {     // 已红冲的，不能再改状态
                if (wiBillType == 6) {
                    switch (toState2) {
                        case 1: {   // 待签回
                            strMsg = "当前单据状态是“已红冲”，不能再设置为“待签回”！";
                            break;
                        }
                        case 2: {   // 已签回
                            strMsg = "当前单据状态是“已红冲”，不能再设置为“已签回”！";
                            break;
                        }
                        case 4: {   // 已过账
                            strMsg = "当前单据状态是“已红冲”，不能再设置为“已过账”！";
                            break;
                        }
                    }
                } else if (wiBillType == 8) {
                    switch (toState2) {
                        case 1: {   // 待审核
                            strMsg = "当前单据状态是“已红冲”，不能再设置为“待审核”！";
                            break;
                        }
                        case 2: {   // 已审核
                            strMsg = "当前单据状态是“已红冲”，不能再设置为“已审核”！";
                            break;
                        }
                    }
                }
            } else if (iState2 == 1) {      // 未签回的，不能过账
                if (toState2 == 4)
                    strMsg = "当前单据尚未签回，不能过账，请先执行签回操作！";
            } else if (iState2 == 4) {      // 已过账的，不能写为已签回状态
                if (toState2 == 2)
                    strMsg = "当前单据已过账，不能执行签回操作！";
            }
        }


        if (!strMsg.equals(""))
            ShowDialog.showMsgDlg(mContext, strMsg);
        else {
            // 给出确认框，真的要修改吗
            strMsg = "";
            if (wiBillType == 6) {
                switch (toState2) {
                    case 1: {   // 待签回
                        strMsg = "您确定要设置当前单据的状态为“待签回”吗？";
                        break;
                    }
                    case 2: {   // 已签回
                        strMsg = "您确定要设置当前单据的状态为“已签回”吗？";
                        break;
                    }
                    case 4: {   // 已过账
                        strMsg = "您确定要设置当前单据的状态为“已过账”吗？";
                        break;
                    }
                }
            } else if (wiBillType == 8) {
                switch (toState2) {
                    case 1: {   // 待审核
                        strMsg = "您确定要设置当前单据的状态为“待审核”吗？";
                        break;
                    }
                    case 2: {   // 已审核
                        strMsg = "您确定要设置当前单据的状态为“已审核”吗？";
                        break;
                    }
                }
            }

            if (!strMsg.equals("")) {
                ShowDialog.showSelDlg(mContext, strMsg, new ShowDialog.DiaListener() {
                    @Override
                    public void diaSure() {
                        execSql(toState2);
                        wbSaved = true;
                    }
                });
            }
        }
    }

    // 执行更新state2操作
    private void execSql(final int toState2) {
        mWaitDialog.waitDlg2("正在操作，请稍候...");
        String strSql = " update billitem set state2=" + String.valueOf(toState2) + " where id =" + drBill.getField("ID").toString();
        DataParameter dataParam1 = new DataParameter("asqlwhere", strSql);
        DataParameter dataParam2 = new DataParameter("aflag", 0);
        DataParameter[] arrparam = new DataParameter[]{dataParam1, dataParam2};
        pAppDataAccess.GetDataAdapter_FD().executeCommandAsync("exec_sql", arrparam, new CommandRequestTask.Callback() {
            @Override
            public void completed(CommandRequestTask aTask, final Object aState) {
                if (aTask.isFailed() || aTask.isCancelled()) {
                    connectError("操作失败，请检查后重试！");
                } else {
                    final List<DataParameter> lParam = aTask.getCommandResult().getOutputParameters();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lParam.get(0).getValue().getAsString().equals("1")) {
                                drBill.setField("STATE2", toState2);
                                dtBill.acceptChanges();
                                setState((Integer) drBill.getField("STATE"));
                                mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                mWaitDialog.dlgDimss();
                                ShowDialog.showMsgDlg(mContext, "操作失败！");
                            }
                        }
                    });

                }
            }
        }).execute();
    }

    // 打开扫描界面，用于接收扫描条码
    public void barcode(View view){
        Intent intent1 = new Intent(this, BarcodeActivity.class);
        pAppDataAccess.setTypeRow(drBill);
        startActivityForResult(intent1, 120);
    }
}
