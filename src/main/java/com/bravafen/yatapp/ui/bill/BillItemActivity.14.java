/*
 * Drives the bill screen's server round trips for saving, auditing, deleting and modifying the
 * bill held in drBill, dtBill and dtDetail. Each action starts an asynchronous service call, reads
 * the outputs into ReferenceType holders on the callback thread, then uses runOnUiThread to
 * dismiss the wait dialog and either show the server's message or move to the next step. Modifying
 * is a chain: permission check, server modify check, record lock, modify-date check, then a fresh
 * temporary detail set keyed by a new session id. Later saving or cancelling relies on wbModify
 * and wsSessionId left by that chain, and newBill resets the flags that openData then reads.
 */
package com.bravafen.yatapp.ui.bill;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.UpdateRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.widgets.RowItemView;
import com.bravafen.yatapp.widgets.ShowDialog;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

public class BillItemActivity extends BillBaseActivity implements  PopupMenu.OnMenuItemClickListener {

    /**
     * Its tag selects what auditBill does: "100" cancels a modification in progress, "200" starts
     * one, and anything else (including no tag) asks to audit.
     */
    private Button btnAudit;
    
    private DataTable dtBill;//订单数据表
    private DataTable dtDetail;//订单明细表
    private DataRow drBill; // 记录订单数据
    private DataTable dtBillPay;

    /**
     * Snapshot taken in openTmpDetail just before editing begins.
     */
    private DataTable dtOldDetail; // 修改前的明细数据副本
    /**
     * Filled by SESSIONID in openTmpDetail, pushed to the server by applyTmpBllDetail, and cleared
     * by newBill and by a cancelled modification.
     */
    private DataTable dtTmpDetail; // 改单时的临时明细数据

    private long wiBillId;//订单ID
    private int wiBillType;//单据类型
    /**
     * Restored into ISPAYCARRY when setCarry is called with no express name.
     */
    private int wiDefPayCarryType = 0; // 默认的物流运费支付方式
    private boolean wbEdt;//是否可编辑
    private boolean wbAdd;//是否新建订单
    private boolean wbView; // 是否查看订单
    private boolean wbModify;//是否改单
    private boolean wbSaved = false;//订单是否保存

    private List<RowItemView> wListRowItemView; // 主表字段行视图
    private SimpleDateFormat mTimeFormat2;

    private String wsTabName; // 单据主表名称
    /**
     * Stays empty until openTmpDetail assigns a UUID; a cancelled modification only reports to the
     * server with getModifyDate(true) when this is non-empty.
     */
    private String wsSessionId = ""; // 改单编辑时生成的唯一标识SessionId


    // 验证单据当前状态和更新状态
    private void chkBillState(final int AOpType) {
        if (AOpType == 1) mWaitDialog.waitDlg2("正在保存，请稍候...");
        else if (AOpType == 3) mWaitDialog.waitDlg2("正在红冲，请稍候...");
        else if (AOpType == 4) mWaitDialog.waitDlg2("正在删除，请稍候...");
        // An unsaved row yields ID 0L through the getValue default, so the server is still called
        // with an id.
        pAppDataAccess.GetBDService().beginChkBillState(wiBillType, (Long) getValue(drBill, "ID", 0L), AOpType, wsTabName, true, new AsyncRequest.IAsyncRequestCallback() {
            @Override
            public void completed(AsyncRequest ar) {
                ReferenceType<Integer> iResult = new ReferenceType<>();
                ReferenceType<String> strMessage = new ReferenceType<>();
                boolean bSuccess = pAppDataAccess.GetBDService().endChkBillState(iResult, strMessage, ar);
                final int iReturn = iResult.getValue();
                final String strMsg = strMessage.getValue().toString();

                runOnUiThread(new Runnable() {
            		@Override                   
                    public void run() {
            			// Only a result of 1 lets the operation go on. Any other result shows the
            			// server's text and reloads the bill with openData(false, false, null,
            			// null), so the screen reflects the current server state.
            			if(iReturn != 1){
            				mWaitDialog.dlgDimss();
            				ShowDialog.showMsgDlg(mContext, strMsg);
            				openData(false, false, null, null);
            			}else{
            				// Saving continues in applyChange, while every other allowed code
            				// continues in applyBill; both receive the same op code.
            				if(AOpType == 1) applyChange(AOpType, false);
            				else applyBill(AOpType, false);
            			}
            		}
                });
            }
            @Override
            public void failed(AsyncRequest ar, Exception ex) {
            	// Transport failures go straight to connectError from the callback thread.
            	connectError("操作失败，请检查后重试！");
            }
        });
    }

    // 删除单据
    private void delIms() {
        mWaitDialog.waitDlg2("正在删除，请稍候...");
        // Sends the bill id, type, current user id and table name. On a result of 1 the screen is
        // reset to an empty new bill and wbSaved is set.
        pAppDataAccess.GetBDService().beginDel_bill2((Long) getValue(drBill, "ID", 0L), wiBillType,
                pAppDataAccess.fUseritem.getValue().getUserId(), wsTabName, true, new AsyncRequest.IAsyncRequestCallback() {
		            @Override
		            public void completed(AsyncRequest ar) {
		                ReferenceType<Integer> iResult = new ReferenceType<>();
		                ReferenceType<String> strMessage = new ReferenceType<>();
		                boolean bSuccess = pAppDataAccess.GetBDService().endChkBillState(iResult, strMessage, ar);
		                final int iReturn = iResult.getValue();
		                final String strMsg = strMessage.getValue().toString();
		
		                runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                        if (iReturn != 1) {
		                            mWaitDialog.dlgDimss();
		                            ShowDialog.showMsgDlg(mContext, strMsg);
		                        } else {
		                            // newBill(false, false) shows no extra wait dialog because one
		                            // is already up from the start of this method.
		                            newBill(false, false);
		                            wbSaved = true;
		                            Toast.makeText(mContext, "单据删除成功！", Toast.LENGTH_SHORT).show();
		                        }
		                    }
		                });
		            }
		
		            @Override
		            public void failed(AsyncRequest ar, Exception ex) {
		                connectError("操作失败，请检查后重试！");
		            }
        		});
    }

    // 验证单据是否允许修改（判断单据所属机构、部门是否与当前用户匹配，以及是否属于当前用户创建/是否有修改权限）
    private String chkModifyBillRight() {
        String strMsg = "";

        int iPriDataId = 0;

        // A bill with ID 0 or with no creator (CREATEUSERID 0) is allowed without any further
        // checks.
        if(getValue(drBill,"ID", 0L).equals(0L)) return strMsg;
        if(getValue(drBill, "CREATEUSERID", 0L).equals(0L)) return strMsg;

        int iBilltype = Integer.valueOf(drBill.getField("BILLTYPE").toString());

        // Maps BILLTYPE to the OTHERID looked up in fdtUserPriData, for example BILLTYPE 30 gives
        // 230 and 1 gives 201. Type 2 picks 210 or 202 by SOURCETAG, and unlisted types use 200.
        switch (iBilltype) {
            case 30:
                iPriDataId = 230;
                break;
            case 29:
                iPriDataId = 229;
                break;
            case 1:
                iPriDataId = 201;
                break;
            case 2:
                if(getValue(drBill, "SOURCETAG", 0).equals("5")) {
                    iPriDataId = 210;
                }else {
                    iPriDataId = 202;
                }
                break;
            default:
                iPriDataId = 200;
                break;
        }

        // 非管理员且非本人创建的单据，需检查数据权限
        if(!PubVarDefine.psUserRoleCode.equals("ADMIN") && !drBill.getField("CREATEUSERID").toString().equals(pAppDataAccess.fUseritem.getValue().getUserId().toString())) {
            DataTableView dvDataTable = new DataTableView(pAppDataAccess.fdtUserPriData);
            // The anonymous filter can only read a final local, hence the copy of iPriDataId.
            final int iPriDataId0 = iPriDataId;
            dvDataTable.setFilter(new DataTableView.Filter(){

                @Override
                public boolean evaluate(DataRow row) {
                    return row.getField("OTHERID").toString().equals(String.valueOf(iPriDataId0));
                }
            });

            // 判断当前用户是否有相应类别单据权限
            if (dvDataTable.getCount() > 0) {
                if(!dvDataTable.getRow(0).getField("ISEDT").toString().equals("1")) {
                    // 判断当前用户对订单所属公司或部门的修改权限
                    if(!drBill.getField("GROUPID").toString().equals(String.valueOf(pAppDataAccess.fUseritem.getValue().getGroupId())))
                        strMsg = "当前单据属于其他机构，您没有权限修改！";
                    else if(!drBill.getField("DEPTID").toString().equals(String.valueOf(pAppDataAccess.fUseritem.getValue().getDeptId())))
                        strMsg = "当前单据属于其他部门，您没有权限修改！";
                    else if(Integer.valueOf(drBill.getField("CREATEUSERID").toString()) > 0) {
                        strMsg = "当前单据由其他人员创建，您没有权限修改！";
                    } else {
                        strMsg = "您没有权限修改当前单据！";
                    }
                }
            }else{
                strMsg = "您没有权限修改当前单据！";
            }
        }

        return strMsg;
    }

    // 清空窗口重新新建一个订单
    private void newBill(boolean copyBill, boolean showWaitMsg) {

        // Unlocks with cancelModify false, so lockBill does not clear or reload anything itself;
        // openData below does the reload.
        if(wbModify) { // 去掉单据锁定
            lockBill(2, false);
        }

        if(dtTmpDetail != null)
            dtTmpDetail.clear();

        // 1、初始化主数据表
        DataTable mBill = null;
        DataTable mDetail = null;

        // Copies are taken before openData replaces the tables; without copyBill, nulls are passed
        // and nothing is carried over.
        if(copyBill) {
            mBill =dtBill.copy();
            mDetail =dtDetail.copy();
        }
        dtBillPay = null;

        // 2、初始化参数
        wiBillId = 0;
        wbAdd = true;
        wbEdt = false;
        wbView = false;
        wbModify = false;

        if(showWaitMsg) mWaitDialog.waitDlg("");
        openData(false, copyBill, mBill, mDetail);
    }

    // 单据保存（正常流程）
    public void saveBill(View v) {
        // Button handler bound by View; the normal save uses code 1.
        saveData(1);
    }

    // 改单以后保存（用户改单后点击保存按钮）
    private void chkModifyBill(final int AOpType, String ASessionId) {

        if(wbModify) mWaitDialog.waitDlg2("正在保存，请稍候...");
        else mWaitDialog.waitDlg2("正在检查单据，请稍候...");

        // 先检查单据是否被修改过了
        pAppDataAccess.GetBDService().beginChkModifyBill(wiBillType,(Long) getValue(drBill, "ID", 0L), AOpType, ASessionId, wsTabName, true, new AsyncRequest.IAsyncRequestCallback() {
            @Override
            public void completed(AsyncRequest ar) {
                ReferenceType<Integer> iResult = new ReferenceType<>();
                ReferenceType<String> strMessage = new ReferenceType<>();
                boolean bSuccess = pAppDataAccess.GetBDService().endChkModifyBill(iResult, strMessage, ar);
                final int iReturn = iResult.getValue();
                final String strMsg = strMessage.getValue().toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(iReturn != 1){
                            mWaitDialog.dlgDimss();
                            ShowDialog.showMsgDlg(mContext, strMsg);
                        }else {
                            // When modifying, a passed check means committing the temporary
                            // details; otherwise modification is only starting, so the bill is
                            // locked first.
                            if(wbModify) applyTmpBllDetail(); // 单据修改时，保存单据，应用修改到数据
                            else lockBill(1, false); // 增加锁定：获取数据并锁定单据，不能让其他人操作
                        }
                    }
                });
            }
            @Override
            public void failed(AsyncRequest ar, Exception ex) {
            	connectError("操作失败，请检查后重试！");
            }
        });
    }

    // 提交修改的数据
    private void applyTmpBllDetail() {
        // Sends only the changes in dtTmpDetail. The callback arrives off the UI thread; on
        // success it continues with checkAndAudit(6). On failure wbModify stays true, so the user
        // can save again.
        pAppDataAccess.GetDataAdapter_FD().applyChangesAsync(dtTmpDetail,new UpdateRequestTask.Callback() {
                    @Override
                    public void completed(UpdateRequestTask task, Object userData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (task.isFailed() || task.isCancelled()) {
                                    mWaitDialog.dlgDimss();
                                    Toast.makeText(mContext, "保存失败，请检查后重试！", Toast.LENGTH_SHORT).show();
                                } else {
                                    checkAndAudit(6);
                                }
                            }
                        });
                    }
                }
        ).execute();
    }

    // 锁定单据、取消修改
    private void lockBill(final int optype, final boolean cancelModify) { // optype：1 锁定（修改），2 解锁（取消修改）
        // optype 1 locks, 2 unlocks. The call sends the user's session id, the upper-cased table
        // name, the bill id and the user's id and name.
        pAppDataAccess.GetEntryService().beginLockRec(pAppDataAccess.fUseritem.getValue().getSessionId(),
                wsTabName.toUpperCase(),(Long) getValue(drBill, "ID", 0L),0,
                Long.valueOf(pAppDataAccess.fUseritem.getValue().getUserId().toString()),pAppDataAccess.fUseritem.getValue().getUserName(), optype, true, new AsyncRequest.IAsyncRequestCallback() {
            @Override
            public void completed(AsyncRequest ar) {
                ReferenceType<String> strMessage = new ReferenceType<>();
                boolean b = pAppDataAccess.GetEntryService().endLockRec(strMessage, ar);
                strMessage.getValue().toString();
                if(b){
                    // A successful lock continues with the modify-date check before any editing is
                    // allowed.
                    if(optype == 1) getModifyDate(false);
                    else if(optype == 2 && cancelModify) { // 释放单据，取消修改
                        if(!wsSessionId.equals("")) {
                            getModifyDate(true);
                        }
                        dtTmpDetail.clear();
                        openData(true,false, null, null);
                    }
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showMsgDlg(mContext, "操作失败，请重试！");
                            mWaitDialog.dlgDimss();
                        }
                    });
                }
            }

            @Override
            public void failed(AsyncRequest ar, Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitDialog.dlgDimss();
                        ShowDialog.showMsgDlg(mContext, "锁定单据失败，请重试！");
                    }
                });
            }
        });
    }

    // 检查单据修改时间，通过后打开临时数据
    private void getModifyDate(final boolean cancelChange) {
        String strModifyDate="";
        int iBilltype;
        if(cancelChange) { // 取消修改时以SessionId作为检查值
            // Sends -100 in place of the bill type so the session id is checked instead of a date.
            iBilltype = -100;
            strModifyDate = wsSessionId;
        } else {
            iBilltype = wiBillType;
            // A null MODIFYDATE leaves the compared value empty; otherwise it is formatted with
            // mTimeFormat2.
            if(drBill.getField("MODIFYDATE")!=null) strModifyDate = mTimeFormat2.format(drBill.getField("MODIFYDATE"));
        }
        pAppDataAccess.GetBDService().beginChkModifyDate((Long) getValue(drBill, "ID", 0L),iBilltype, wsTabName, strModifyDate, true, new AsyncRequest.IAsyncRequestCallback() {
            @Override
            public void completed(AsyncRequest ar) {
                ReferenceType<String> strMessage = new ReferenceType<>();
                boolean bSuccess = pAppDataAccess.GetBDService().endChkModifyDate(strMessage, ar);
                if(!cancelChange){
                    // A false result means the bill changed on the server since it was loaded. The
                    // bill is reloaded from its own ID and wbModify stays false, so the user must
                    // start the modification again.
                    if(!bSuccess){ // 单据已被修改，重新获取数据
                        wiBillId = Long.valueOf(drBill.getField("ID").toString());
                        openData(false,false, null, null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "单据已由其他人员修改，数据已重新获取，请重新进行本操作！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }else{
                        openTmpDetail();
                    }
                }
            }
            @Override
            public void failed(AsyncRequest ar, Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitDialog.dlgDimss();
                        ShowDialog.showMsgDlg(mContext, "操作失败，请重试！");
                    }
                });
            }
        });
    }

    // 打开临时数据（复制用于编辑的数据）
    private void openTmpDetail() {
        // Keeps a copy of the details as they were before editing.
        dtOldDetail = dtDetail.copy();

        // A new UUID per edit session, so the SESSIONID filter matches only rows belonging to this
        // session.
        wsSessionId = UUID.randomUUID().toString();

        WhereExpression dw = new BinaryExpression(new FieldExpression("SESSIONID"), new ConstantExpression(wsSessionId, DataType.String), BinaryOperator.Equal);
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtTmpDetail,dw,
                new FillRequestTask.Callback() {
                    @Override
                    public void completed(FillRequestTask task, Object userData) {
                        if (task.isFailed() || task.isCancelled()) {
                            connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The modify flags are set only after the fill succeeds, then
                                    // setModifyState updates the screen.
                                    wbModify = true;
                                    wbView = false;
                                    setModifyState();
                                    mWaitDialog.dlgDimss();
                                    Toast.makeText(mContext, "单据已处于可编辑状态，请修改后及时保存！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).execute();
    }

    // 数据分配使用，给其他页面返回参数使用
    // 获取付款信息
    public DataTable getDtBillPay() { return dtBillPay; }

    // 获取单据类型
    public int getBillType(){return wiBillType;}

    // 设置付款结果
    public void setDtBillPay(DataTable dt, double money) {
        // Stores the payment table and writes PAYMONEY into the row. It then refreshes only the
        // first row view bound to PAYMONEY, formatted through setFormatValue.
        dtBillPay = dt;

        drBill.setField("PAYMONEY", money);
        for (RowItemView rowitem : wListRowItemView) {
            if(rowitem.getFieldName().equals("PAYMONEY")){
                rowitem.setText("" + setFormatValue("PAYMONEY", money));
                break;
            }
        }
    }

    // 获取订单ID
    public long getBillId(){
        // Unsaved or empty rows give 0 through the getValue default.
        return (long)getValue(drBill, "ID", 0L);
    }

    // 获取订单客户ID
    public long getClientId(){
        return (long)getValue(drBill, "CLIENTID", 0L);
    }

    // 获取订单物流ID
    public long getExpressId() { return (long)getValue(drBill, "EXPRESSID", 0L); }

    // 设置物流单号
    public void setCarry(String expressNo, double agentmoney, double carrymoney, short type, String expreassname,long expressID){

        // A null express name means clearing the express. The fields are nulled, EXPRESSID goes to
        // 0 and ISPAYCARRY goes back to wiDefPayCarryType. Both branches redraw through
        // initBillValue, but only setting an express enables saving.
        if(expreassname == null){
            drBill.setField("EXPRESSNO", null);
            drBill.setField("AGENTMONEY", null);
            drBill.setField("CARRYMONEY", null);
            drBill.setField("ISPAYCARRY", (short) wiDefPayCarryType);
            drBill.setField("EXPRESSNAME", null);
            drBill.setField("EXPRESSID", 0L);
            initBillValue(drBill);
        }else{
            drBill.setField("EXPRESSNO", expressNo);
            drBill.setField("AGENTMONEY", agentmoney);
            drBill.setField("CARRYMONEY", carrymoney);
            drBill.setField("ISPAYCARRY", type);
            drBill.setField("EXPRESSNAME", expreassname);
            drBill.setField("EXPRESSID", expressID);
            initBillValue(drBill);
            setSaveEnable(true);
        }
    }

    // 审核，提交审核，提交修改
    public void auditBill(View view){ // 1-保存，2-审核，3-红冲，4-删除
    	// Any exception raised while dispatching is caught and shown as a short toast instead of
    	// propagating.
    	try {
            if(btnAudit.getTag() != null && btnAudit.getTag().toString().equals("100")) { // 取消修改
                mWaitDialog.waitDlg2("正在取消修改，请稍候...");
                lockBill(2, true);
            } else if(btnAudit.getTag() != null && btnAudit.getTag().toString().equals("200")) { // 修改
                modifyBill();;
            } else { // 提交审核
                ShowDialog.showSelDlg(mContext, "确定审核当前单据吗？", new ShowDialog.DiaListener() {
                    @Override
                    public void diaSure() {
                        // Bill type 18 goes through checkNoAuditBill first; every other type
                        // audits directly with code 2.
                        if(wiBillType == 18) {
                            checkNoAuditBill();
                        } else {
                            checkAndAudit(2);
                        }
                    }
                });
            }
    	} catch (Exception e) {
    		 Toast.makeText(mContext, "审核异常", Toast.LENGTH_SHORT).show();
    	}
    }

    // 修改当前订单（防止不同用户同时修改订单）
    private void modifyBill(){
        // Does nothing while a modification is already in progress.
        if(!wbModify){
            String strMsg = chkModifyBillRight();
            if (!strMsg.equals("")){
                ShowDialog.showMsgDlg(mContext, strMsg);
            }else {
                // For the IMS application with bill types 6 or 8, chkModifyIms runs first, and a
                // true result stops the modification.
                if(PubVarDefine.psAppName.equals("IMS") && (wiBillType == 6 || wiBillType == 8)) {
                    if(chkModifyIms()) return; // 返回true时不继续修改
                }

                // Starts the chain with code 6 and no session id; because wbModify is false, a
                // passed check leads to lockBill(1, false).
                chkModifyBill(6, "");
            }
        }
    }

}
