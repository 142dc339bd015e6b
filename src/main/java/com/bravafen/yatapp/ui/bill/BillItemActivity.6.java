/*
 * Edits one bill header and its goods detail lines. It locks or unlocks fields, buttons and menu
 * items from the bill state, user rights and app type. It also opens goods selection, shows header
 * values from a data row, and refreshes stock or prices for every detail line. A refresh runs as a
 * chain of async calls: load a temp table filtered by a new session id, add one row per detail
 * goods id and upload it, then load results for that session and copy them back. setState decides
 * read-only first; setModifyState and setSaveEnable adjust the controls afterwards and share
 * btnAudit's tag 100 as the modify-mode marker.
 */
package com.bravafen.yatapp.ui.bill;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.UpdateRequestTask;
import com.mitanex.dataabstract.data.DataColumnCollection;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.ui.sel.SelGoodsActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.RowItemView;
import com.bravafen.yatapp.widgets.ShowDialog;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BillItemActivity extends BillBaseActivity implements PopupMenu.OnMenuItemClickListener {
    private Button btnSave;
    private Button btnAudit;
    private EditText edtDerateMoney;
    private TextView tvBillDate;
    private TextView tvBillState2;
    private TextView tvDeDate;
    private TextView tvAddGoods;
    private ImageView ivScan;
    private ImageView ivBillState;

    // 单据的商品明细数据适配器
    private CustomAdapter adtDetail;

    /**
     * Header row of the bill; setState, addGoods and initOtherBillValue read fields from it by
     * column name, so it must be loaded before they run.
     */
    private DataRow drBill;
    private DataTable dtBill;
    private DataTable dtGetGoodsPrice;
    private DataTable dtTmpGoods;
    /**
     * Detail lines of the bill; both refresh chains walk it by index and write results back into
     * its rows.
     */
    private DataTableView dvDetail;
    private SimpleDateFormat mTimeFormat;
    /**
     * Header field widgets; every enable or disable method loops over this list, so a widget not
     * in it is never locked or unlocked.
     */
    private List<RowItemView> wListRowItemView;

    /**
     * Zero means the bill has not been saved yet; setState then disables audit, copy and delete.
     */
    private long wiBillId;
    private int wiBillType;

    /**
     * View mode; setState turns it on for locked states, and initBillValue attaches edit listeners
     * only while it is false, so it must be set before that call.
     */
    private boolean wbView;
    private boolean wbAdd;
    private boolean wbDelRedBill = false;   //是否能删除红冲单
    private boolean wbPriNew = true;        //录单权
    private boolean wbPriDel = true;        //删单权
    private boolean wbPriAudit = true;      //审核权
    private boolean wbPriRed = true;        //红冲权
    private boolean wbPriModify = true;     //修改权


    /**
     * Picks the stamp image from the state: 1 hides it, and 2 and 3 show their images and force
     * view mode. Any other value leaves the stamp visible with its current image and does not lock
     * the bill.
     */
    private void setState(int ABillState) {
        //显示单据状态
        if (ABillState == 1) {
            ivBillState.setVisibility(View.INVISIBLE);
        } else {
            ivBillState.setVisibility(View.VISIBLE);
            ivBillState.bringToFront();

            switch (ABillState) {
                case 2:
                    ivBillState.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.state2));
                    wbView = true;
                    setBillEnable(false);
                    break;
                case 3:
                    ivBillState.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.state3));
                    wbView = true;
                    setBillEnable(false);
                    break;
            }
        }

        // Only the IMS app with bill types 6 and 8 uses the secondary status STATE2; a missing
        // value reads as 0.
        if(PubVarDefine.psAppName.equals("IMS")){
            if(wiBillType==6 || wiBillType==8){
                int iBillState2 = (int) getValue(drBill, "STATE2", 0);
                if (wiBillType==6) {
                    //红冲不影响二级状态
                    if (ABillState!=3) {
                        ivBillState.setVisibility(View.GONE);
                        tvBillState2.setVisibility(View.VISIBLE);
                        tvBillState2.bringToFront();
                    }

                    // STATE2 of 2 or 4 locks the bill like an audited one, and 1 only changes the
                    // label. Any other value leaves the label text unchanged.
                    switch (iBillState2) {
                        case 1:
                            tvBillState2.setText(getText(R.string.state2_1));
                            break;
                        case 2:
                            tvBillState2.setText(getText(R.string.state2_2));
                            wbView = true;
                            setBillEnable(false);
                            break;
                        case 4:
                            tvBillState2.setText(getText(R.string.state2_4));
                            wbView = true;
                            setBillEnable(false);
                            break;
                    }
                }else if(wiBillType==8) {
                    // For type 8, STATE2 of 3 shows the state-3 image and locks the bill. Of 2 it
                    // shows text and locks the bill, and any other value shows the plain state
                    // text and leaves the bill editable.
                    switch (iBillState2) {
                        case 2:
                            ivBillState.setVisibility(View.GONE);
                            tvBillState2.setText(getText(R.string.state2));
                            wbView = true;
                            setBillEnable(false);
                            break;
                        case 3:
                            ivBillState.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.state3));
                            wbView = true;
                            setBillEnable(false);
                            break;
                        default:
                            ivBillState.setVisibility(View.GONE);
                            tvBillState2.setText(getText(R.string.state1));
                            break;
                    }
                }
            }
        }

        // An unsaved bill cannot be audited, copied or deleted.
        if (wiBillId == 0) {
            //新增单据
            setMenuState(R.id.itemAudit, false);
            setMenuState(R.id.itemCopy, false);
            setMenuState(R.id.itemDel, false);
            btnAudit.setEnabled(false);
        } else {
            setMenuState(R.id.itemCopy, wbPriNew);
            setMenuState(R.id.itemAudit, true);
            btnAudit.setEnabled(true);
        }

        //新增
        setMenuState(R.id.itemAdd, wbPriNew);

        // 添加删除按钮
        if (ABillState == 1) {
            // A draft can be deleted only after it has been saved. A red-flushed bill also needs
            // wbDelRedBill, and an audited bill can never be deleted here.
            setMenuState(R.id.itemDel, wbPriDel && !wbAdd);
        } else if (ABillState == 3) {
            setMenuState(R.id.itemDel, wbPriDel && wbDelRedBill);
        } else {
            setMenuState(R.id.itemDel, false);
        }
        if(PubVarDefine.psAppName.equals("IMS")){
            // For IMS types 6 and 8 the delete rule above is replaced. Since && binds tighter than
            // ||, delete is on when the user has delete rights and either the bill is not state 3
            // and not new, or it is state 3 and wbDelRedBill is set. Example: state 2, rights on,
            // wbAdd false gives enabled, where the general rule gave disabled. The set-state item
            // appears only for state 2.
            if(wiBillType==6 || wiBillType==8) {
                //添加删除按钮
                setMenuState(R.id.itemDel, wbPriDel && ABillState!=3 && !wbAdd
                        || wbPriDel && ABillState==3 && wbDelRedBill);
                //是否显示修改状态按钮
                setMenuState(R.id.itemSetState2, ABillState==2);
            }
        }

        // Modify and red-flush apply only to audited bills (state 2), each gated by its own right.
        if (ABillState == 2) {
            setMenuState(R.id.itemModify, wbPriModify);
            setMenuState(R.id.itemRed, wbPriRed);
        } else {
            setMenuState(R.id.itemModify, false);
            setMenuState(R.id.itemRed, false);
        }

        // The read-only checks run in order, and each runs only while the bill is still editable,
        // so the first reason found wins.
        boolean bReadOnly = false;

        //检查权限
        if (!wbPriNew) {
            bReadOnly = true;
        }


        //阶段数大于0时只读
        if (!bReadOnly && !wbAdd) {
            // PHASENUM is read as text and compared with the empty string before Integer.valueOf,
            // which would throw on an empty string. Example: "3" gives 3 > 0, so the bill is
            // read-only; "0" keeps it editable.
            if (!getValue(drBill, "PHASENUM", "0").toString().equals("") && Integer.valueOf(getValue(drBill, "PHASENUM", "0").toString()) > 0) {
                bReadOnly = true;
            }
        }

        //是否已审核
        if (!bReadOnly) {
            // Any state other than 1 (draft) is read-only.
            if (ABillState != 1)
                bReadOnly = true;
        }

        //查看模式
        if (!bReadOnly && wbView) {
            // Passes false, so view mode disables every field and widget.
            bReadOnly = true;
            setBillEnable(!bReadOnly);
        }

        // Fields are unlocked only when no check marked the bill read-only; locking came from the
        // view branch or the earlier state switches.
        if (!bReadOnly) {
            setBillEnable(true);
        }

        // Save always starts disabled; setSaveEnable turns it on after the first edit.
        btnSave.setEnabled(false);
        setMenuState(R.id.itemSave, false);

        if (!bReadOnly) {
            // Audit needs the audit right and a saved bill, so a new bill must be saved first.
            btnAudit.setEnabled(wbPriAudit && !wbAdd);
            setMenuState(R.id.itemAudit, (wbPriAudit && !wbAdd) ? true : false);
        } else {
            // On read-only IMS type 6 or 8 bills the audit button follows the modify right;
            // otherwise it is off.
            if(PubVarDefine.psAppName.equals("IMS")){
                if(wiBillType==6 || wiBillType==8){
                    btnAudit.setEnabled(wbPriModify);
                }else{
                    btnAudit.setEnabled(false);
                }
            }else {
                btnAudit.setEnabled(false);
            }
            setMenuState(R.id.itemAudit, false);
        }
    }

    /**
     * 设置保存按钮的可编辑
     *
     * @param bEnabled
     */
    private void setSaveEnable(boolean bEnabled) {
        // Acts only on the first change, while save is still disabled; later calls do nothing.
        // This means the audit state is not recomputed on every edit.
        if (bEnabled == true && btnSave.isEnabled() == false) {
            btnSave.setEnabled(wbPriNew);
            setMenuState(R.id.itemSave, wbPriNew);
            // Tag 100 is set by setModifyState (an Integer whose toString is "100"). In modify
            // mode the audit button, relabelled as cancel, stays usable even after edits.
            if (btnAudit.getTag() != null && btnAudit.getTag().toString().equals("100")) {
                btnAudit.setEnabled(true);
            } else {
                btnAudit.setEnabled(false);
            }
            setMenuState(R.id.itemAudit, false);
            setMenuState(R.id.itemAdd, wbPriNew);
        }
    }

    /**
     * 设置单据的使能否
     * @param bEnabled
     */
    private void setBillEnable(boolean bEnabled) {
        // The audit menu also needs a saved bill, matching setState's rule.
        setMenuState(R.id.itemSave, bEnabled && wbPriNew);
        setMenuState(R.id.itemAudit, bEnabled && wbPriAudit && !wbAdd);
        setMenuState(R.id.itemSelBill, bEnabled);

        // tvDeDate is checked for null before use; the other views are used directly.
        if (tvDeDate != null) {
            tvDeDate.setEnabled(bEnabled);
        }
        tvBillDate.setEnabled(bEnabled);
        tvAddGoods.setEnabled(bEnabled);
        ivScan.setEnabled(bEnabled);
        edtDerateMoney.setEnabled(bEnabled);

        for (int i = 0; i < wListRowItemView.size(); i++) {
            RowItemView itemView = wListRowItemView.get(i);
            itemView.setEdtEnable(bEnabled);
        }
    }

    /**
     * 设置单据的可编辑否
     * @param iState =1 可编辑，=2 修改状态
     */
    private void setBillEnable(int iState) {
        // Only 1 enables; 2 and any other value disable.
        boolean bEnabled = false;
        if(iState==1){
            bEnabled = true;
        }else if(iState==2) {
            bEnabled = false;
        }
        setMenuState(R.id.itemSave, bEnabled && wbPriNew);
        setMenuState(R.id.itemAudit, bEnabled && wbPriAudit && !wbAdd);
        setMenuState(R.id.itemSelBill, bEnabled);

        if (tvDeDate != null) {
            tvDeDate.setEnabled(bEnabled);
        }
        tvBillDate.setEnabled(bEnabled);
        tvAddGoods.setEnabled(bEnabled);
        ivScan.setEnabled(bEnabled);
        edtDerateMoney.setEnabled(bEnabled);

        for (int i = 0; i < wListRowItemView.size(); i++) {
            RowItemView itemView = wListRowItemView.get(i);
            itemView.setEdtEnable(bEnabled);
            if (iState == 2) {
                // After the blanket disable in state 2, rows whose field name is listed in objs
                // are switched back on. The list here holds no names.
                Object[] objs = {}; //可以修改的控件
                List lists = Arrays.asList(objs);
                if(lists.contains(itemView.getFieldName())){
                    itemView.setEdtEnable(true);
                }
            }
        }
    }

    /**
     * 单据设置为可修改状态
     */
    private void setModifyState() {
        // Unlocks the header for editing an audited bill without checking rights again. The caller
        // decides when modify mode is allowed.
        tvBillDate.setEnabled(true);
        tvAddGoods.setEnabled(true);
        ivScan.setEnabled(true);
        edtDerateMoney.setEnabled(true);

        for (int i = 0; i < wListRowItemView.size(); i++) {
            RowItemView itemView = wListRowItemView.get(i);

            // Client and destination store stay locked while modifying.
            if (itemView.getFieldName().equals("CLIENTNAME") || itemView.getFieldName().equals("DESTSTONAME")) {
                continue;
            }
            itemView.setEdtEnable(true);
        }

        setMenuState(R.id.itemModify, false);
        setMenuState(R.id.itemCopy, false);
        setMenuState(R.id.itemRed, false);
        setMenuState(R.id.itemSelBill, true);
        if(PubVarDefine.psAppName.equals("IMS")){
            if(wiBillType==6 || wiBillType==8) {
                btnSave.setText("保存修改");// 修改状态下，保存按钮的文字更变
            }
        }
        if (tvDeDate != null && tvDeDate.getVisibility() == View.VISIBLE) {
            tvDeDate.setEnabled(true);
        }

        // The relabelled audit button, with tag 100, is how setSaveEnable recognises modify mode.
        btnAudit.setText("取消修改");// 修改状态下，审核按钮的文字更变
        btnAudit.setEnabled(true);
        btnAudit.setTag(100);// 修改状态的标记
    }

    public void addGoods(View v) {
        // Transfer-type bill 18 needs a destination store before goods can be chosen, because the
        // store id is passed to the picker.
        if (wiBillType == 18 && drBill.getField("DESTSTOID") == null) {
            Toast.makeText(this, "请先选择仓库", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(mContext, SelGoodsActivity.class);
        // A missing store or client id is passed as 0.
        intent.putExtra("stoid", (long) getValue(drBill, "DESTSTOID", (long) 0));   //仓库id
        intent.putExtra("billtype", wiBillType);
        intent.putExtra("clientid", (long) getValue(drBill, "CLIENTID", (long) 0)); //客户ID
        intent.putExtra("barcodetext", "");         //扫码内容
        intent.putExtra("keytype", "");            //搜索的类型
        intent.putExtra("sel", true);               //是否可选中直接返回
        intent.putExtra("defnum", "1");          //默认数量
        // The picked goods come back through the activity result with request code 30.
        startActivityForResult(intent, 30);
    }

    /**
     * 初始化主表各字段的显示值
     *
     * @param dataRow
     */
    private void initBillValue(DataRow dataRow) {

        //获取列集合
        DataColumnCollection dcc = dtBill.getColumns();
        for (int i = 0; i < wListRowItemView.size(); i++) {
            RowItemView itemView = wListRowItemView.get(i);
            // Each widget's data type comes from the bill column with the upper-cased field name,
            // and the shown value is formatted with that type. A null value is shown as an empty
            // string.
            itemView.setDataType(dcc.getColumn(itemView.getFieldName().toUpperCase()).getDataType());

            // When per-user field rights are on and the user lacks the right for this field,
            // setPro is called on the widget.
            if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifieldStat(pAppDataAccess.fdtUserPrifield, "TFMUSERQUERY@G1", itemView.getFieldName().toUpperCase(), true)) {
                itemView.setPro();
            }

            //初始化值显示
            itemView.setText("" + getFormatValue(dataRow, itemView.getFieldName().toUpperCase(), itemView.getDataType(), ""));
            //增加编辑监听事件
            itemView.setListener(wbView ? false : true);
        }
    }

    /**
     * 主表其他参数的初始化显示
     *
     * @param dataRow
     */
    private void initOtherBillValue(DataRow dataRow) {
        // The derate amount is formatted as money. The plan date is written only when the date
        // widget exists and the field is set, so otherwise its old text stays.
        edtDerateMoney.setText(getFormatMoney(dataRow, "DERATEMONEY").toString());

        //计划日期
        if (tvDeDate != null) {
            if (drBill.getField("PLANDATE") != null) {
                tvDeDate.setText(mTimeFormat.format(dataRow.getField("PLANDATE")));
            }
        }
    }

    /**
     * 当仓库更变时，获取最新的商品库存3
     */
    private void getGoodsNum3ByStoChange() {
        // The wait dialog stays up through all three async steps and is closed at the end of
        // getGoodsNum3.
        mWaitDialog.waitDlg2("正在刷新库存...");
        // A new random session id keeps this request's temp rows apart from any other rows in the
        // shared temp table.
        final String strSessionId = UUID.randomUUID().toString();
        WhereExpression dwTmp = new BinaryExpression(new FieldExpression("SESSIONID"), new ConstantExpression(strSessionId, com.mitanex.dataabstract.schema.DataType.String), BinaryOperator.Equal);
        // Step one loads the temp table filtered by the new session id, so the rows added next
        // share its columns.
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtTmpGoods, dwTmp, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                    return;
                }
                // One temp row per detail line: duplicate goods give duplicate rows, and a line
                // without GOODSID sends 0.
                for (int i = 0; i < dvDetail.getCount(); i++) {
                    DataRow drRow2 = dvDetail.getRow(i);
                    DataRow drRow = dtTmpGoods.addNewRow();
                    drRow.setField("SESSIONID", strSessionId);
                    drRow.setField("GOODSID", getValue(drRow2, "GOODSID", (long) 0));
                }

                try {
                    // Step two uploads the rows; only after success does the chain go on to read
                    // stock for that session.
                    pAppDataAccess.GetDataAdapter_FD().applyChangesAsync(dtTmpGoods, new UpdateRequestTask.Callback() {
                        @Override
                        public void completed(UpdateRequestTask updateRequestTask, Object o) {
                            if (updateRequestTask.isFailed() || updateRequestTask.isCancelled()) {
                                connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                                return;
                            }

                            //读取库存三
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getGoodsNum3(strSessionId);
                                }
                            });
                        }
                    }).execute();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showMsgDlg(mContext, "获取库存信息失败，请重试！");
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * 获取当前单据对应的商品库存3
     */
    private void getGoodsNum3(String strSessionId) {
        // The request is built from the session id, so the server returns rows only for the goods
        // uploaded in the previous step.
        TableRequestInfo tri = getTriGoodsPriceTri(strSessionId);
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtGetGoodsPrice, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask aTask, Object aState) {
                if (aTask.isFailed() || aTask.isCancelled()) {
                    // Errors here are sent to the UI thread before returning.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                        }
                    });
                    return;
                }

                DataTableView dvGoodsPrice = new DataTableView(dtGetGoodsPrice);

                // Each detail line is matched by GOODSID against every result row. If several rows
                // match, the last one's STONUM wins. Example: detail goods 12 with result rows for
                // 12 and 15 copies only the row for 12. After each copy, refreshField runs with 18
                // and "NUM3".
                for (int i = 0; i < dvDetail.getCount(); i++) {
                    DataRow drRow = dvDetail.getRow(i);
                    long iGoodsId = (long) getValue(drRow, "GOODSID", (long) 0);
                    for (int j = 0; j < dvGoodsPrice.getCount(); j++) {
                        DataRow drRow2 = dvGoodsPrice.getRow(j);
                        if ((long) getValue(drRow2, "GOODSID", (long) 0) == iGoodsId) {
                            drRow.setField("STOCKNUM", drRow2.getField("STONUM"));
                            refreshField(drRow, 18, "NUM3");
                        }
                    }
                }
                // The adapter refresh and dialog close run on the UI thread because views may only
                // be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adtDetail.refreshItem();
                        adtDetail.notifyDataSetChanged();

                        mWaitDialog.dlgDimss();
                    }
                });
            }
        }).execute();
    }

    /**
     * 当客户变更时，重新获取商品价格
     */
    private void getGoodsPriceByClient() {
        // Same three-step chain as the stock refresh, but it ends in getGoodsPrice so the prices
        // follow the newly chosen client.
        mWaitDialog.waitDlg2("正在刷新价格...");

        // A new session id per call keeps overlapping refreshes from reading each other's rows.
        final String strSessionId = UUID.randomUUID().toString();
        WhereExpression dwTmp = new BinaryExpression(new FieldExpression("SESSIONID"), new ConstantExpression(strSessionId, com.mitanex.dataabstract.schema.DataType.String), BinaryOperator.Equal);
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtTmpGoods, dwTmp, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                    return;
                }

                // One temp row per detail line; lines without GOODSID send 0.
                for (int i = 0; i < dvDetail.getCount(); i++) {
                    DataRow drRow2 = dvDetail.getRow(i);
                    DataRow drRow = dtTmpGoods.addNewRow();
                    drRow.setField("SESSIONID", strSessionId);
                    drRow.setField("GOODSID", getValue(drRow2, "GOODSID", (long) 0));
                }

                try {
                    pAppDataAccess.GetDataAdapter_FD().applyChangesAsync(dtTmpGoods, new UpdateRequestTask.Callback() {
                        @Override
                        public void completed(UpdateRequestTask updateRequestTask, Object o) {
                            if (updateRequestTask.isFailed() || updateRequestTask.isCancelled()) {
                                connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                                return;
                            }
                            //读取商品价格
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Prices are requested only after the upload succeeds, because
                                    // the server reads the goods list by this session id.
                                    getGoodsPrice(strSessionId);
                                }
                            });
                        }
                    }).execute();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showMsgDlg(mContext, "获取价格信息失败，请重试！");
                        }
                    });
                }
            }
        }).execute();
    }

}
