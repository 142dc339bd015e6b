/*
 * Saves a bill to a remote data service and then runs a server-side bill operation on it. The bill
 * is made of a header row, detail rows, relation rows and optional payment rows. Saving starts in
 * saveData or chenkUnitPprice. After validation, a new bill whose ID is still negative first gets
 * a server key through getNewKeyId; other bills go to the modify or state checks. Table changes
 * are sent in chained asynchronous calls (applyChange then applyChange_BillRela, or applyChange2
 * then applyChange_pay), each resuming on the UI thread. Every chain ends in applyBill, which
 * writes the returned state, phase and bill number back onto the header. The flags wbAdd, wbEdt,
 * wbView and wbModify and the key wiBillId are shared by every step and change as the steps
 * succeed.
 */
package com.bravafen.yatapp.ui.bill;

import android.support.v7.widget.PopupMenu;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.mitanex.dataabstract.UpdateRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.widgets.ShowDialog;
import java.text.SimpleDateFormat;

public class BillItemActivity extends BillBaseActivity  implements PopupMenu.OnMenuItemClickListener {


    //是否已保存
    private boolean wbSaved = false;


    /**
     * Container of the bill's input views; clearing its focus before validating or restoring
     * detail lets a field still being edited give up focus first.
     */
    private LinearLayout layBill;

    /**
     * Sent to the server with every applyBill; in the IMS app, types 6 and 8 change how save and
     * audit are handled.
     */
    private int wiBillType;
    private boolean wbAdd;  //是否添加
    private boolean wbEdt;  //是否修改
    private boolean wbView; //是否浏览
    /**
     * Server key of the bill; 0 means not yet known, and it is filled from the header's ID after a
     * successful table save.
     */
    private long wiBillId;
    private TextView tvBillNo;
    /**
     * Header row of dtBill; the key, STATE, PHASENUM, PHASENAME, BILLNO and MODIFYDATE are read
     * from and written to it.
     */
    private DataRow drBill;

    private DataTable dtBill;
    private DataTable dtDetail;

    /**
     * Table name passed to the server when a new primary key is requested.
     */
    private String wsTabName;

    /**
     * True while an existing bill is being modified; saving then goes through chkModifyBill(6,
     * wsSessionId), and applyBill clears it after every reply.
     */
    private boolean wbModify; //是否修改单据

    /**
     * Passed to the server only with operation 6.
     */
    private String wsSessionId = ""; //修改单据SessionID

    /**
     * When false, chenkUnitPprice skips the zero-price scan and goes straight to validation.
     */
    private boolean wbHintUnitPrice0 = false; //是否提示单价为0时

    /**
     * Parses the modify time that the server returns as the message of operation 6.
     */
    private SimpleDateFormat mTimeFormat2;

    /**
     * Only its row count is read here: a non-empty table makes a failed modify roll the detail
     * back instead of just reporting.
     */
    private DataTable dtTmpDetail;
    /**
     * Detail snapshot that reBackDetailOnSaveError copies back into dtDetail.
     */
    private DataTable dtOldDetail; //原始明细数据

    /**
     * Its tag and text are switched between 200 with "修改单据" and 0 with "审核单据" after a successful
     * applyBill.
     */
    private Button btnAudit;
    /**
     * View over the detail rows, used for the zero-price scan and, with a temporary filter, for
     * matching relation rows to detail rows.
     */
    private DataTableView dvDetail;
    private DataTable dtBillRela;

    /**
     * May be null; applyChange and UpdateKeyId check for null, applyChange2 does not.
     */
    private DataTable dtBillPay;

    /*-保存数据
     *
     */
    private void saveData(int opType) {
        // validation stops at the first check that returns true; only when all three pass is one
        // of the three save routes chosen.
        layBill.clearFocus();

        if (checkData() || checkDetail() || checkMoney()) {
            return;
        } else {
            // A modify takes priority over everything else. Otherwise a new bill whose header ID
            // is still below zero has no server key, so a save (opType 1) fetches one first.
            if(wbModify){
                chkModifyBill(6, wsSessionId);
            } else if ((opType == 1) && wbAdd && ((long) getValue(drBill, "ID", 0L) < 0)) {
                getNewKeyId(opType);//获取主键
            } else {
                chkBillState(opType);
            }
        }
    }

    /**
     * Same routing as saveData, but first asks about each detail row priced at zero. Each
     * confirmation re-enters this method just past the confirmed row, so every row is asked about
     * at most once. With rows 0 to 4 and rows 1 and 3 at zero, the first dialog is for row 1;
     * confirming resumes at 2, and the next dialog is for row 3. Confirming that resumes at 4,
     * finds nothing, and goes on to validation.
     */
    private void chenkUnitPprice(final int i, final int opType) {
        if (wbHintUnitPrice0) {
            // 从上次确认过的明细之后继续检查
            for (int i1 = Math.max(i, 0); i1 < dvDetail.getCount(); i1++) {
                DataRow row = dvDetail.getRow(i1);
                if (((Double) getValue(row, "UNITPRICE", 0.0)).equals(0.0)) {
                    // Index to resume from after the user confirms; the scan never goes back to
                    // the confirmed row.
                    final int position = i1 + 1;
                    ShowDialog.showSelDlg(mContext, "商品【" + row.getField("GOODSNAME")
                            + "】单价为0.是否继续？", new ShowDialog.DiaListener() {
                        @Override
                        public void diaSure() {
                            chenkUnitPprice(position, opType);
                        }
                    });
                    // Only the dialog's confirm callback continues the save; without confirmation
                    // nothing more happens.
                    return;
                }
            }
        }
        if (checkData() || checkDetail() || checkMoney()) {
            return;
        } else {
            if(wbModify){
                chkModifyBill(6, wsSessionId);
            } else if ((opType == 1) && wbAdd && ((long) getValue(drBill, "ID", 0L) < 0)) {
                getNewKeyId(opType);//获取主键
            } else {
                chkBillState(opType);
            }
        }
    }

    /*-保存数据
     *
     */
    private void applyChange(final int AOptype, final boolean rollBackData) {
        try {

            // Payment rows are only sent when a payment table exists; all tables go in one
            // request, with the header first.
            DataTable[] obValues = null;
            if (dtBillPay != null) {
                obValues = new DataTable[]{dtBill, dtDetail, dtBillRela, dtBillPay};
            } else {
                obValues = new DataTable[]{dtBill, dtDetail, dtBillRela};
            }
            pAppDataAccess.GetDataAdapter_FD().applyChangesAsync(obValues, new UpdateRequestTask.Callback() {
                @Override
                public void completed(UpdateRequestTask updateRequestTask, Object o) {
                    // A failed or cancelled request goes to connectError and stops the chain, so
                    // applyBill is never reached.
                    if (updateRequestTask.isFailed() || updateRequestTask.isCancelled()) {
                        connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // rollBackData is set only by reBackDetailOnSaveError: the
                                // restored detail has been sent, so the user is told and the bill
                                // is reloaded instead of running a bill operation.
                                if (rollBackData) {
                                    ShowDialog.showMsgDlg(mContext, "反审修改失败，单据明细已回退到修改之前！");
                                    openData(false, false, null, null);
                                } else {
                                    // After the first successful save of a new bill, the
                                    // server-assigned header ID becomes wiBillId and the form
                                    // switches from adding to editing.
                                    if (wbAdd) {
                                        wiBillId = (long) getValue(drBill, "ID", 0L);
                                        wbAdd = false;
                                        wbEdt = true;
                                    }
                                    if (wiBillId == 0) {
                                        wiBillId = (long) getValue(drBill, "ID", 0L);
                                    }

                                    // Operation 6 calls lockBill(2, false) and then applyBill with
                                    // the wait message. Save (1) first fixes up relation rows if
                                    // there are any. Any other operation code ends the chain here
                                    // with no bill operation.
                                    if (AOptype == 6) {
                                        lockBill(2, false);
                                        applyBill(AOptype, true);
                                    } else {
                                        if (AOptype == 1) {
                                            if (dtBillRela.getRows().getCount() > 0) {
                                                applyChange_BillRela(AOptype);
                                            } else {
                                                applyBill(AOptype, false);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }).execute();
        } catch (Exception e) {
            ShowDialog.showMsgDlg(mContext, "操作失败，请重试！");
        }
    }

    /**
     * Points each relation row at its saved detail row, then sends only the relation table and
     * continues with applyBill. Detail rows are matched on equal RELDETAILID, and the first
     * match's ID is copied into the relation row's DETAILID. This runs only after applyChange has
     * saved dtDetail.
     */
    private void applyChange_BillRela(final int AOptype) {
        for (int i = 0; i < dtBillRela.getRows().getCount(); i++) {
            final DataRow drRow = dtBillRela.getRows().getRow(i);
            // The filter is replaced for each relation row, so it must be cleared afterwards or
            // later scans of dvDetail would see only the last match.
            dvDetail.setFilter(new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow row) {
                    return ((long) getValue(row, "RELDETAILID", 0L)) == ((long) getValue(drRow, "RELDETAILID", 0L));
                }
            });
            try {
                if (dvDetail.getCount() > 0) {
                    // A relation row with no matching detail row keeps its current DETAILID.
                    drRow.setField("DETAILID", dvDetail.getRow(0).getField("ID"));
                }
            }catch (Exception ex){
                // On an error the filter is dropped, so the next relation row sets a fresh one.
                dvDetail.setFilter(null);
            }
        }
        if (dvDetail.getFilter() != null) {
            dvDetail.setFilter(null);
        }

        try {
            pAppDataAccess.GetDataAdapter_FD().applyChangesAsync(dtBillRela, new UpdateRequestTask.Callback() {
                @Override
                public void completed(UpdateRequestTask updateRequestTask, Object o) {
                    if (updateRequestTask.isFailed() || updateRequestTask.isCancelled()) {
                        connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyBill(AOptype, false);
                            }
                        });
                    }
                }
            }).execute();
        } catch (Exception e) {
            ShowDialog.showMsgDlg(mContext, "操作失败，请重试！");
        }

    }

    /**
     * Sends only the header and detail tables, then stamps every payment row with the saved header
     * ID and sends them with applyChange_pay. dtBillPay must be non-null here because it is used
     * without a check.
     */
    private void applyChange2(final int AOptype) {
        try {

            DataTable[] obValues = new DataTable[]{dtBill, dtDetail};

            pAppDataAccess.GetDataAdapter_FD().applyChangesAsync(obValues, new UpdateRequestTask.Callback() {
                @Override
                public void completed(UpdateRequestTask updateRequestTask, Object o) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the other chains, a failure here only closes the wait dialog
                            // and shows a toast; it does not call connectError.
                            if (updateRequestTask.isFailed() || updateRequestTask.isCancelled()) {
                                mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, "保存失败，请检查后重试！", Toast.LENGTH_SHORT).show();
                            } else {
                                for (int i = 0; i < dtBillPay.getRows().getCount(); i++) {
                                    DataRow drRow = dtBillPay.getRows().getRow(i);
                                    // Header ID read after the save, so payment rows carry the key
                                    // the header was saved with.
                                    drRow.setField("BILLID", getValue(drBill, "ID", 0L));
                                }

                                applyChange_pay(AOptype);
                            }
                        }
                    });
                }
            }).execute();
        } catch (Exception e) {
            ShowDialog.showMsgDlg(mContext, "操作失败，请重试！");
        }
    }

    /**
     * Sends the payment table alone and finishes like applyChange without the relation step. The
     * bill key is captured and the add mode turned into edit, then operation 6 or 1 runs
     * applyBill; other operation codes stop here.
     */
    private void applyChange_pay(final int AOptype) {
        try {
            DataTable[] obValues = new DataTable[]{dtBillPay};

            pAppDataAccess.GetDataAdapter_FD().applyChangesAsync(obValues, new UpdateRequestTask.Callback() {
                @Override
                public void completed(UpdateRequestTask updateRequestTask, Object o) {
                    if (updateRequestTask.isFailed() || updateRequestTask.isCancelled()) {
                        connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (wbAdd) {
                                    wiBillId = (long) getValue(drBill, "ID", 0L);
                                    wbAdd = false;
                                    wbEdt = true;
                                }
                                if (wiBillId == 0) {
                                    wiBillId = (long) getValue(drBill, "ID", 0L);
                                }
                                if (AOptype == 6) {
                                    lockBill(2, false);
                                    applyBill(AOptype, true);
                                } else if (AOptype == 1) {
                                    applyBill(AOptype, false);
                                }
                            }
                        });
                    }
                }
            }).execute();
        } catch (Exception e) {
            ShowDialog.showMsgDlg(mContext, "操作失败，请重试！");
        }
    }

    /*- 保存单据
     *AOptype 操作类型：保存、审核、红冲、删除
     *showOperMsg 是否显示等待提示
     */
    private void applyBill(final int AOptype, boolean showOperMsg) {
        // The operation name is used in the wait, success and failure messages; unknown codes keep
        // the generic "操作".
        String strOperName = "操作";
        switch (AOptype) {
            case 1:
                strOperName = "保存";
                break;
            case 2:
                strOperName = "审核";
                break;
            case 3:
                strOperName = "红冲";
                break;
            case 4:
                strOperName = "删除";
                break;
            case 6:
                strOperName = "保存";
                break;
        }

        // In the IMS app, for bill types 6 and 8, a save is replaced by checkAndAudit(2) and
        // returns at once. An audit is reported to the user as a save.
        if (PubVarDefine.psAppName.equals("IMS")) {
            if ((wiBillType == 6) || (wiBillType == 8)) {
                if (AOptype == 1) {
                    checkAndAudit(2);
                    return;
                } else if (AOptype == 2) {
                    strOperName = "保存";
                }
            }
        }
        final String strOper = strOperName;

        if (showOperMsg) {
            // No wait dialog is opened during a modify, but the reply handler still closes it.
            if (!wbModify)
                mWaitDialog.waitDlg2("正在" + strOperName + "...");
        }

        String strSessionId = "";
        if (AOptype == 6) {
            strSessionId = wsSessionId;
        }

        int iBatch = 0;
        int iSequence = 0;

        // Batch and sequence flags are 1 for the ZY and YT versions and 0 otherwise.
        if (PubVarDefine.psAppVerName.equals("ZY") || PubVarDefine.psAppVerName.equals("YT")) {
            iBatch = 1;
            iSequence = 1;
        }

        pAppDataAccess.GetBDService().beginApplyBill(wiBillId, wiBillType
                , pAppDataAccess.fUseritem.getValue().getUserId(), AOptype, "", ""
                , iBatch, iSequence, "", strSessionId, true, new AsyncRequest.IAsyncRequestCallback() {
                    @Override
                    public void completed(AsyncRequest request) {
                        // The reply arrives in these out-parameters, filled by endApplyBill from
                        // the finished request.
                        ReferenceType<Integer> iResult = new ReferenceType<>();//标识是否成功
                        ReferenceType<String> strMessage = new ReferenceType<>();//返回信息
                        ReferenceType<String> strBillNo = new ReferenceType<>();//单据编号
                        ReferenceType<Integer> iBillState = new ReferenceType<>();//单据状态
                        ReferenceType<Integer> iPhaseNum = new ReferenceType<>();//当前流程阶段
                        ReferenceType<String> strPhaseName = new ReferenceType<>();//当前流程阶段名称
                        ReferenceType<String> strClientId = new ReferenceType<>();//手机端CLIENTID
                        ReferenceType<Integer> iNewMsg = new ReferenceType<>();//新消息数量

                        final boolean bSuccess = pAppDataAccess.GetBDService().endApplyBill(iResult, strMessage
                                , strBillNo, iBillState, iPhaseNum, strPhaseName, strClientId, iNewMsg, request);
                        final String sBillNo = strBillNo.getValue().toString();
                        final String sMessage = strMessage.getValue().toString();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bSuccess) {

                                    // Operations 1, 2 and 3 copy the server's state, phase and, if
                                    // it changed, bill number onto the header. acceptChanges runs
                                    // in finally so these local writes never count as pending
                                    // changes, even if one setField throws.
                                    wbSaved = true;
                                    if ((AOptype == 1) || (AOptype == 2) || (AOptype == 3)) {
                                        try {
                                            drBill.setField("STATE", iBillState.getValue());

                                            if (PubVarDefine.psAppName.equals("IMS")) {
                                                if ((wiBillType == 6) || (wiBillType == 8)) {
                                                    // Only a red reversal of IMS types 6 and 8 also
                                                    // copies the state into STATE2.
                                                    if (AOptype == 3) {
                                                        drBill.setField("STATE2", iBillState.getValue());
                                                    }
                                                }
                                            }

                                            drBill.setField("PHASENUM", Long.valueOf(iPhaseNum.getValue()));
                                            drBill.setField("PHASENAME", strPhaseName.getValue().toString());
                                            // An empty bill number from the server leaves the
                                            // shown number unchanged.
                                            if (!sBillNo.equals("") && !getValue(drBill, "BILLNO", "").equals(sBillNo)) {
                                                drBill.setField("BILLNO", sBillNo);
                                                tvBillNo.setText(sBillNo);
                                            }
                                        } finally {
                                            dtBill.acceptChanges();
                                        }
                                    }
                                    if ((AOptype == 2) || (AOptype == 3)) {
                                        setState(AOptype);
                                    } else if (AOptype == 1) {
                                        setState(1);
                                    } else if (AOptype == 4) {
                                        // After a delete, a fresh empty bill is started and the
                                        // form is put back into its saved state.
                                        newBill(false, false);
                                        setState(1);
                                    } else if (AOptype == 6) {
                                        try {
                                            // For operation 6 the server's message carries the new
                                            // modify time. It is written only if non-blank, and a
                                            // parse error is ignored, so MODIFYDATE just keeps its
                                            // old value.
                                            if (!sMessage.trim().equals("")) {
                                                drBill.setField("MODIFYDATE", mTimeFormat2.parse(sMessage));
                                                dtBill.acceptChanges();
                                            }
                                        } catch (Exception e) {
                                        }
                                        setState(2);
                                    }

                                    // A successful audit turns the form into view-only mode.
                                    if (AOptype == 2) {
                                        wbView = true;
                                        wbEdt = false;
                                        wbAdd = false;
                                    }

                                    // The IMS types 6 and 8 check comes first, so for them the
                                    // button always becomes "修改单据" with tag 200, even after
                                    // operation 6.
                                    if (PubVarDefine.psAppName.equals("IMS")
                                            && ((wiBillType == 6) || (wiBillType == 8))) {
                                        btnAudit.setText("修改单据");
                                        btnAudit.setTag(200);
                                    } else if (AOptype == 6) {
                                        btnAudit.setTag(0);
                                        btnAudit.setText("审核单据");
                                    }

                                    Toast.makeText(mContext, strOper + "成功！", Toast.LENGTH_SHORT).show();
                                } else {

                                    // A failed modify that has working detail rows restores the
                                    // earlier detail instead of only reporting the error.
                                    if (wbModify && dtTmpDetail.getRows().getCount() > 0) {
                                        reBackDetailOnSaveError();
                                    } else {
                                        mWaitDialog.dlgDimss();
                                        ShowDialog.showMsgDlg(mContext, strOper + "失败！" + System.getProperty("line.separator") + sMessage);
                                    }
                                }
                                // The modify flag is cleared on every reply, success or failure,
                                // but only after the rollback above has been started.
                                if (wbModify)
                                    wbModify = false;
                                mWaitDialog.dlgDimss();
                            }
                        });
                    }

                    @Override
                    public void failed(AsyncRequest request, Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWaitDialog.dlgDimss();
                                ShowDialog.showMsgDlg(mContext, strOper + "失败，请重试！");
                            }
                        });
                    }
                });


    }

    /**
     * Restores the detail captured before the modify and saves it again. wbModify is still true
     * here, because applyBill clears it only after this returns, so saveData(1) takes the
     * chkModifyBill(6, wsSessionId) route if validation passes. applyChange(6, true) then sends
     * the restored tables and, on success, shows the rollback message and reloads the bill.
     */
    private void reBackDetailOnSaveError() {
        dtDetail.clear();
        layBill.clearFocus();

        // A copy is used so that later edits to dtDetail leave the snapshot unchanged.
        dtDetail = dtOldDetail.copy();
        saveData(1);
        applyChange(6, true);
    }

    /**
     * Writes a new key into the header ID and into BILLID of every detail, relation and payment
     * row, so all rows are saved under one bill. Returns false if any write throws; rows already
     * written keep the new key.
     */
    private boolean UpdateKeyId(long keyId) {
        boolean RT = false;
        try {
            drBill.setField("ID", keyId);

            for (int i = 0; i < dtDetail.getRows().getCount(); i++) {
                DataRow drRow = dtDetail.getRows().getRow(i);
                drRow.setField("BILLID", keyId);
            }
            for (int i = 0; i < dtBillRela.getRows().getCount(); i++) {
                DataRow drRow = dtBillRela.getRows().getRow(i);
                drRow.setField("BILLID", keyId);
            }
            if (dtBillPay != null) {
                for (int i = 0; i < dtBillPay.getRows().getCount(); i++) {
                    DataRow drRow = dtBillPay.getRows().getRow(i);
                    drRow.setField("BILLID", keyId);
                }
            }
            RT = true;
        } catch (Exception ex) {

        }
        return RT;
    }

    /*-获取新的主键
     *
     */
    private void getNewKeyId(final int AOpType) {

        // The wait dialog opened here stays up through the whole save chain and is closed by
        // applyBill's reply or by an error branch.
        mWaitDialog.waitDlg2("正在保存，请稍候...");

        pAppDataAccess.GetBDService().beginGetKeyId(wsTabName, true, new AsyncRequest.IAsyncRequestCallback() {
            @Override
            public void completed(AsyncRequest request) {
                ReferenceType<Long> iKeyId = new ReferenceType<Long>();

                // Only a key returned by the server leads to saving; if the key request or
                // stamping the rows fails, the save stops with a retry message.
                if (pAppDataAccess.GetBDService().endGetKeyId(iKeyId, request)) {
                    wiBillId = iKeyId.getValue();
                    if (UpdateKeyId(wiBillId)) {
                        // Rollback is off because this is a normal save with new keys.
                        applyChange(AOpType, false);
                    } else {
                        mWaitDialog.dlgDimss();
                        ShowDialog.showMsgDlg(mContext, "保存失败，请重试！");
                    }
                } else {
                    mWaitDialog.dlgDimss();
                    ShowDialog.showMsgDlg(mContext, "保存失败，请重试！");
                }
            }

            @Override
            public void failed(AsyncRequest request, Exception e) {
                // A transport failure goes to connectError, which applyChange also uses for failed
                // table saves.
                connectError("操作失败，请检查后重试！");
            }
        });

    }

}
