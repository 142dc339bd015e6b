/*
 * Runs a fixed chain of pre-save checks over a bill's flagged detail rows. Only when every check
 * is skipped, finds no rows or is confirmed by the user does it call the caller's
 * DlgSure.selectSure. Creating the object starts everything: the constructor builds one reusable
 * dialog, reads three system parameters, then enters setFillter at check 6. Each check first asks
 * isPassCheck whether it applies to this bill type, operation type and app, then narrows the
 * shared DataTableView to rows whose DATATYPE equals the check number. Matching rows are either
 * listed in the dialog, whose sure button jumps to the next check, or shown as a blocking message
 * that closes the dialog and ends the chain, which runs 6, 1, 11, 12, 13, 2, 3, 4, 5, 7, 8.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.WorkDialog;

import java.util.Arrays;

/**
 * 单据操作 - 各个提示弹窗
 */
public class CheckBillDialog {

    /**
     * 存储参数
     * **/
    private boolean wbNoStockOut = false ,  //是否允许负库存
                    wbNoStockOutMsg = false ,   //是否允许负库存 但要进行提示
                    wbSaleNoNeedCost = false ,  //出库不需考虑成本
                    wbHintUnitPrice0 = false; //单价为0时需要有提示

    private Context wContext;
    /**
     * One dialog is reused by every listing check. Check 6 shows it, and it is dismissed when a
     * check blocks, when the user cancels, or when check 8 finishes the chain.
     */
    private Dialog mDialog;
    /**
     * Prompt text above the list, rewritten by initAdapter for each check that lists rows.
     */
    private TextView message;
    private ListView wListView;
    /**
     * initAdapter replaces this button's click listener for each listed check, so pressing it
     * always continues from the check currently on screen.
     */
    private Button btSure; //确定按钮
    /**
     * Rebuilt for each listed check over dtvTable, so its rows are whatever the current DATATYPE
     * filter leaves.
     */
    private TableListAdapter wAdapter; // 单据Adapter
    /**
     * Invoked only when the chain runs past check 8; cancelling or a blocking message never
     * reaches it.
     */
    private DlgSure mWDlgSure ;

    /**
     * Filters are installed on this same object the caller passed in. Every row is expected to
     * carry a non-null DATATYPE, because the filter calls toString on it.
     */
    private DataTableView dtvTable; //需要判断的 DataTableView 使用Field "DATATYPE"
    /**
     * 传入参数
     * **/
    private int wiBillType; //单据类型
    /**
     * Operation type 6 flips several checks: isPassCheck skips checks 3, 4, 5 and 6 for it, while
     * checks 11 and 12 run only for it.
     */
    private int wiOpType; //单据操作类型

    /**
     * Takes the flagged rows, the completion callback and the bill and operation types. Nothing is
     * read from the rows here; they are only stored until the chain starts.
     */
    public CheckBillDialog(Context context ,  DataTableView table , DlgSure dlgSure , int wiBillType , int opType){
        wContext = context;
        dtvTable = table;
        mWDlgSure = dlgSure;
        this.wiBillType = wiBillType;
        this.wiOpType = opType;
        // The dialog views must exist before the chain starts, since check 6 may show the dialog
        // and later checks write into message, wListView and btSure.
        initDialog();
        // Flags are read before the first check because isPassCheck and checks 1, 2 and 11 branch
        // on them.
        initParam();
        // Starting at check 6 means mDialog is shown before any list check fills it.
        setFillter(6);
    }


    /**
     * 判断单据各种类型
     * */
    private void setFillter ( int type ){
        // Each case handles one check and hands control on by calling setFillter again with the
        // next check number. The chain runs as nested calls until a check stops for user input,
        // blocks, or check 8 ends it. When a check stops to show a list, the chain resumes from
        // the btSure listener set in initAdapter. Numbers without a case, such as 9 or 10, fall to
        // default and do nothing, ending the chain with no callback.
        switch (type){
            case 1 :
                // Check 1 covers outgoing stock running negative; rows with DATATYPE "1" are goods
                // whose stock is short.
                if (isPassCheck(type)){
                   setFillter(11);
                }else {
                    setDataTableFilter(dtvTable,"DATATYPE","1");
                    if (dtvTable.getCount() > 0){
                        // With the warning parameter on, the short goods are listed and the
                        // decision moves to btSure. Otherwise the allow parameter alone decides:
                        // the chain continues silently, or it blocks with the first short item's
                        // GOODSNAME.
                        if (wbNoStockOutMsg)
                            initAdapter("1");
                        else
                            if (wbNoStockOut){
                                setFillter(11);
                            } else {
                                ShowDialog.showMsgDlg(wContext,"系统设置为不允许负库存，当前"+dtvTable.getRow(0).getField("GOODSNAME").toString()+"商品库存数量不足，不能负库存出库！");
                                // Blocking ends the chain here: the message is shown, mDialog
                                // closes and selectSure is never called.
                                mDialog.dismiss();
                            }
                    } else {
                        setFillter(11);
                    }
                }
                break;

            case 2 :
                //成本为0时校验
                if ( isPassCheck(type)){
                   setFillter(3);
                }else{
                    setDataTableFilter(dtvTable,"DATATYPE","2");
                    if (dtvTable.getCount() > 0 ){
                        initAdapter("2");
                    }else{
                        setFillter(3);
                    }
                }
                break;

            case 3 :
                // Check 3 lists goods priced below cost, then continues with check 4.
                if ( isPassCheck(type)){
                    setFillter(4);
                }else{
                    setDataTableFilter(dtvTable,"DATATYPE","3");
                    if (dtvTable.getCount() > 0 ){
                        //建立ListViewAdapter 开启Dialog
                        initAdapter("3");
                    }else{
                        setFillter(4);
                    }
                }
                break;

            case 4 :
                // Check 4 lists goods priced below the minimum price, then continues with check 5.
                if ( isPassCheck(type)){
                    setFillter(5);
                }else {
                    setDataTableFilter(dtvTable,"DATATYPE","4");
                    if (dtvTable.getCount() > 0){
                        //建立ListViewAdapter 开启Dialog
                        initAdapter("4");
                    }else{
                        setFillter(5);
                    }
                }
                break;

            case 5 :
                // Check 5 lists goods priced above the highest purchase price. After it the chain
                // goes to 7, since check 6 already ran at the start.
                if ( isPassCheck(type)){
                    setFillter(7);
                }else {
                    setDataTableFilter(dtvTable,"DATATYPE","5");
                    if (dtvTable.getCount() > 0 ){
                        //建立ListViewAdapter 开启Dialog
                        initAdapter("5");
                    }else{
                        setFillter(7);
                    }
                }
                break;

            case 6 :
                // Check 6 is where the chain begins and where mDialog is shown on the normal path,
                // so every later list check draws into a dialog that is already visible.
                if ( isPassCheck(type)){
                    mDialog.show();
                    setFillter(1);
                }else {
                    setDataTableFilter(dtvTable,"DATATYPE","6");
                    if (dtvTable.getCount() > 0 ){
                        // Only the first flagged row's GOODSNAME is passed as the prompt text. If
                        // the user confirms, the dialog opens and check 1 runs; otherwise nothing
                        // further happens and no callback fires.
                        ShowDialog.showSelDlg(wContext, dtvTable.getRow(0).getField("GOODSNAME").toString(),
                                new ShowDialog.DiaListener() {
                            @Override
                            public void diaSure() {
                                mDialog.show();
                                setFillter(1);
                            }
                        });
                    }else {
                        mDialog.show();
                        setFillter(1);
                    }
                }
                break;

            case 7 :
                // Check 7 lists goods whose inbound price is far above stock cost, then continues
                // with check 8.
                if ( isPassCheck(type)){
                    setFillter(8);
                }else {
                    setDataTableFilter(dtvTable,"DATATYPE","7");
                    if (dtvTable.getCount() > 0 ){
                        //建立ListViewAdapter 开启Dialog
                        initAdapter("7");
                    }else{
                        setFillter(8);
                    }
                }
                break;

            case 8 :
                // Check 8 is the last check: passing it, or finding no rows, closes the dialog and
                // reports success through the callback.
                if ( isPassCheck(type)){
                    mDialog.dismiss();
                    mWDlgSure.selectSure(); // 回调
                }else {
                    setDataTableFilter(dtvTable,"DATATYPE","8");
                    if (dtvTable.getCount() > 0){
                        //建立ListViewAdapter 开启Dialog
                        initAdapter("8");
                    }else{
                        mDialog.dismiss();
                        mWDlgSure.selectSure(); // 回调
                    }
                }
                break;

            case 11 :
                // Check 11 mirrors check 1 for a reduction of inbound quantities that would leave
                // stock short. It uses the same two parameters to list, continue or block.
                if ( isPassCheck(type)){
                    setFillter(12);
                }else {
                    setDataTableFilter(dtvTable,"DATATYPE","11");
                    if (dtvTable.getCount() > 0 ){
                        if (wbNoStockOutMsg){
                            initAdapter("11");
                        }else {
                            if (wbNoStockOut){
                               setFillter(12);
                            }else{
                                ShowDialog.showMsgDlg(wContext, "系统设置为不允许负库存，当前单据入库数量减少将导致库存数量不足，操作不能继续！");
                                mDialog.dismiss();
                            }
                        }
                    } else {
                       setFillter(12);
                    }
                }
                break;

            case 12 :
                // Checks 12 and 13 have no list: any matching row blocks the save, with the first
                // row's STONAME shown as the whole message text.
                if ( isPassCheck(type)){
                    setFillter(13);
                }else{
                    setDataTableFilter(dtvTable,"DATATYPE","12");
                    if (dtvTable.getCount() > 0 ){
                        ShowDialog.showMsgDlg(wContext,dtvTable.getRow(0).getField("STONAME").toString());
                        mDialog.dismiss();
                    } else {
                        setFillter(13);
                    }
                }
                break;

            case 13:
                if ( isPassCheck(type)){
                    setFillter(2);
                }else{
                    setDataTableFilter(dtvTable,"DATATYPE","13");
                    if (dtvTable.getCount() > 0 ){
                        ShowDialog.showMsgDlg(wContext,dtvTable.getRow(0).getField("STONAME").toString());
                        mDialog.dismiss();
                    } else {
                        setFillter(2);
                    }
                }
                break;

            case 99:
                // Check 99 adds a zero unit price prompt in front of check 6. When
                // wbHintUnitPrice0 is false it goes straight to check 6.
                if (wbHintUnitPrice0){
                    //单价为0时需要提示
                    setDataTableFilter(dtvTable,"UNITPRICE",String.valueOf(0.00));
                    if(dtvTable.getCount() > 0 ){
                        ShowDialog.showSelDlg(wContext, "商品【"+dtvTable.getRow(0).getField("GOODSNAME").toString()+"】单价为0是否继续", new ShowDialog.DiaListener() {
                            @Override
                            public void diaSure() {
                                  mDialog.show();
                                 setFillter(6);
                            }
                        });
                    }else {
                        mDialog.show();
                        setFillter(6);
                    }

                }else {
                    setFillter(6);
                }
                break;

        default:
            break;
        }
    }

    /**
     * 返回 true 表示跳过该项检查
     * */
    private boolean isPassCheck ( int type){
        // Returns true to skip a check. Each case tests the bill type against a fixed list, and
        // some also test the operation type or the app name or version from PubVarDefine. Example:
        // with bill type 6, operation type 0 and an app not named IMS, check 1 runs because 6 is
        // listed. Check 11 is skipped because 6 is not listed and the op type is not 6. Check 5 is
        // skipped because 6 is not in its list. Any check number without a case is skipped.
        switch (type){
            case 1:
                // When the app name is "IMS", the negative stock check is skipped for every bill
                // type.
                return !(Arrays.asList(6,7,2,12,13,15,16,32,23,35).contains(wiBillType))
                        || PubVarDefine.psAppName.equals("IMS") ; //负库存
            case 2:
                // Ignoring cost on outbound turns off the zero cost check for every bill type;
                // check 3 honours the same flag.
                if (wbSaleNoNeedCost)
                    return true ;
                else
                return !(Arrays.asList(6,7,8,12,13,15,16,18,32,23,35,24,36).contains(wiBillType)) ;//成本为0是否继续
            case 3:
                // Check 3 applies only to bill types 6 and 7. It is also skipped when cost is
                // ignored or when the operation type is 6.
                return !(Arrays.asList(6,7).contains(wiBillType)) || wbSaleNoNeedCost || wiOpType == 6;  //售价低于成本价
            case 4:
                return !(Arrays.asList(6,7).contains(wiBillType)) || wiOpType == 6;  //售价低于最低限价
            case 5:
                // Checks 4, 5 and 6 are skipped outright under operation type 6, whatever the bill
                // type.
                return !(Arrays.asList(5,8,11,14,15,16).contains(wiBillType)) || wiOpType == 6;  //单价高于最高进价
            case 6:
                return !(Arrays.asList(5,6,7,8).contains(wiBillType)) || wiOpType == 6;
            case 7:
                // Checks 7 and 8 share one bill type list and ignore the operation type and app
                // name.
                return !(Arrays.asList(5,11,14,15,16).contains(wiBillType));  //入库价远高于库存成本
            case 8:
                return !(Arrays.asList(5,11,14,15,16).contains(wiBillType));  //入库价远低于库存成本
            case 11:
                // Unlike checks 3 to 6, the operation type test here is inverted: the check runs
                // only when wiOpType is 6, and never in IMS.
                return !(Arrays.asList(5,8,11,14,15,16,32,24,25,34,36).contains(wiBillType)) || wiOpType != 6  //单据减计检验
                    || PubVarDefine.psAppName.equals("IMS"); //负库存
            case 12:
                // Check 12 runs only for bill types 29, 30 and 32 under operation type 6, outside
                // IMS.
                return !(Arrays.asList(29,30,32).contains(wiBillType)) || wiOpType != 6  || PubVarDefine.psAppName.equals("IMS") ;
            case 13:
                // contains ignores the repeated entries in this list. The check also needs the
                // version name to be "ZY" or "YT", so for any other version it is skipped whatever
                // the bill type.
                return !(Arrays.asList(6,7,12,13,15,16,18,32,5,8,11,14,15,16,32,24,25,34,36).contains(wiBillType)) ||
                        !(PubVarDefine.psAppVerName.equals("ZY") || PubVarDefine.psAppVerName.equals("YT"));   //商品库位
            default:
                return true;
        }

    }

    /**
     * Reads three flags by name from AppDataAccess's parameter table. wbHintUnitPrice0 is not read
     * here and keeps its initial false.
     */
    private void initParam (){

        //是否允许负库存
         wbNoStockOut = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam,"允许负库存",true) ;

        //是否允许负库存 但要进行提示
         wbNoStockOutMsg = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam,"负库存提示",true) ;

        //出库不需考虑成本
         wbSaleNoNeedCost = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam,"出库不需考虑成本",false);

    }


    /**
     * Sets the prompt text, builds a list adapter over the currently filtered dtvTable and wires
     * btSure to the check that follows, then binds the adapter to wListView. Every adapter fills
     * the same four TextViews of listitem_tabledialog; only the labels and the columns shown in
     * num1 and num2 differ between checks. A type with no case leaves the text and button
     * unchanged and only rebinds the current wAdapter.
     */
    private void initAdapter( String type){
        //根据Type 设置不同的提示及点击逻辑
        switch (type){
            case "1":
                message.setText("以下商品出现负库存（库存不足），是否继续？");
                wAdapter = new TableListAdapter(wContext, dtvTable) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A recycled item view is reused when the list supplies one; otherwise a
                        // fresh one is inflated.
                        if (convertView == null) {
                            convertView = LayoutInflater.from(fContext).inflate(R.layout.listitem_tabledialog, null);
                        }
                        // Position indexes the filtered view, so row 0 is the first row carrying
                        // the current check's DATATYPE.
                        DataRow dr = fTableView.getRow(position);

                        TextView name = (TextView)convertView.findViewById(R.id.goods_name);
                        TextView code = (TextView)convertView.findViewById(R.id.goods_code);
                        TextView num1 = (TextView)convertView.findViewById(R.id.num1);
                        TextView num2 = (TextView)convertView.findViewById(R.id.num2);

                        //userPrivfield
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSNAME", true))
                            name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        // When field privileges are on and the user lacks the TFMGOODSQUERY@G1
                        // right for GOODSNAME or GOODSCODE, that TextView gets a password input
                        // type so its text is masked. The same test repeats in every adapter
                        // below.
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSCODE", true))
                            code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                        name.setText("商品名称：" + getRowValueAsString(dr,"GOODSNAME","") );
                        code.setText("商品编码：" + getRowValueAsString(dr,"GOODSCODE","") );
                        // Stock on hand comes from STONUM and outgoing quantity from BASENUM, each
                        // formatted through getFormatValue with that column's data type.
                        num1.setText("库存数量："+ getFormatValue(dr,"STONUM" , dataColumns.getColumn("STONUM").getDataType(), "0"));
                        num2.setText("出库数量："+ getFormatValue(dr,"BASENUM" , dataColumns.getColumn("BASENUM").getDataType(), "0"));
                        return convertView;
                    }
                };
                btSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming the list still obeys the allow parameter. If negative stock
                        // is not allowed, the user sees a blocking message naming the first short
                        // item and the chain stops.
                        if (wbNoStockOut ){
                           setFillter(11);
                        }else{
                            ShowDialog.showMsgDlg(wContext,"系统设置为不允许负库存，当前"+dtvTable.getRow(0).getField("GOODSNAME").toString()+"商品库存数量不足，不能负库存出库！");
                            mDialog.dismiss();
                        }
                    }
                });
                break;
            case "2":
                // This branch moves on to check 3 without building a new adapter; the wListView
                // binding after the switch still runs.
                if (wbSaleNoNeedCost){
                   setFillter(3);
                }else{
                    message.setText("以下商品成本为0，是否继续？");
                    wAdapter = new TableListAdapter(wContext, dtvTable) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                convertView = LayoutInflater.from(fContext).inflate(R.layout.listitem_tabledialog, null);
                            }
                            DataRow dr = fTableView.getRow(position);

                            TextView name = (TextView)convertView.findViewById(R.id.goods_name);
                            TextView code = (TextView)convertView.findViewById(R.id.goods_code);
                            TextView num1 = (TextView)convertView.findViewById(R.id.num1);
                            TextView num2 = (TextView)convertView.findViewById(R.id.num2);

                            //userPrivfield
                            if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                    "TFMGOODSQUERY@G1", "GOODSNAME", true))
                                name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                    "TFMGOODSQUERY@G1", "GOODSCODE", true))
                                code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


                            name.setText("商品名称：" + getRowValueAsString(dr,"GOODSNAME","") );
                            code.setText("商品编码：" + getRowValueAsString(dr,"GOODSCODE","") );
                            num1.setText("单位："+ getRowValueAsString(dr,"BASEUNIT",""));
                            // Shows the base unit and COSTPRICE, the column whose zero value
                            // flagged the row.
                            num2.setText("成本单价："+ getFormatValue(dr,"COSTPRICE" , dataColumns.getColumn("COSTPRICE").getDataType(), "0"));
                            return convertView;
                        }
                    };
                    btSure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setFillter(3); //成本为0是否继续
                        }
                    });
                }
                break;
            case "3":
                // Bill type 7 changes only the wording: return price labels replace unit price in
                // the prompt and in the num2 label.
                if (wiBillType == 7){
                    message.setText("以下商品退货价低于成本价，是否继续？");
                }else{
                    message.setText("以下商品单价低于成本价，是否继续？");
                }
                wAdapter = new TableListAdapter(wContext, dtvTable) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(fContext).inflate(R.layout.listitem_tabledialog, null);
                        }
                        DataRow dr = fTableView.getRow(position);

                        TextView name = (TextView)convertView.findViewById(R.id.goods_name);
                        TextView code = (TextView)convertView.findViewById(R.id.goods_code);
                        TextView num1 = (TextView)convertView.findViewById(R.id.num1);
                        TextView num2 = (TextView)convertView.findViewById(R.id.num2);

                        //userPrivfield
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSNAME", true))
                            name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSCODE", true))
                            code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


                        name.setText("商品名称：" + getRowValueAsString(dr,"GOODSNAME","") );
                        code.setText("商品编码：" + getRowValueAsString(dr,"GOODSCODE","") );
                        // Cost price is set against UNITPRICE so the user can compare the two per
                        // item.
                        num1.setText("成本单价："+ getFormatValue(dr,"COSTPRICE" , dataColumns.getColumn("COSTPRICE").getDataType(), "0"));
                        if (wiBillType == 7){
                            num2.setText("退货价："+ getFormatValue(dr,"UNITPRICE" , dataColumns.getColumn("UNITPRICE").getDataType(), "0"));
                        }else{
                            num2.setText("商品单价："+ getFormatValue(dr,"UNITPRICE" , dataColumns.getColumn("UNITPRICE").getDataType(), "0"));
                        }
                        return convertView;
                    }
                };
                btSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFillter(4); //销售价低于成本是否继续？
                    }
                });
                break;

            case "4":
                if (wiBillType == 7){
                    message.setText("以下商品退货价低于最低限价，是否继续？");
                }else{
                    message.setText("以下商品单价低于最低限价，是否继续？");
                }
                wAdapter = new TableListAdapter(wContext, dtvTable) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(fContext).inflate(R.layout.listitem_tabledialog, null);
                        }
                        DataRow dr = fTableView.getRow(position);

                        TextView name = (TextView)convertView.findViewById(R.id.goods_name);
                        TextView code = (TextView)convertView.findViewById(R.id.goods_code);
                        TextView num1 = (TextView)convertView.findViewById(R.id.num1);
                        TextView num2 = (TextView)convertView.findViewById(R.id.num2);

                        //userPrivfield
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSNAME", true))
                            name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSCODE", true))
                            code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


                        name.setText("商品名称：" + getRowValueAsString(dr,"GOODSNAME","") );
                        code.setText("商品编码：" + getRowValueAsString(dr,"GOODSCODE","") );
                        // PRICELOW, shown as the minimum price, is set against UNITPRICE.
                        num1.setText("最低限价："+ getFormatValue(dr,"PRICELOW" , dataColumns.getColumn("PRICELOW").getDataType(), "0"));
                        if (wiBillType == 7){
                            num2.setText("退货价："+ getFormatValue(dr,"UNITPRICE" , dataColumns.getColumn("UNITPRICE").getDataType(), "0"));
                        }else{
                            num2.setText("商品单价："+ getFormatValue(dr,"UNITPRICE" , dataColumns.getColumn("UNITPRICE").getDataType(), "0"));
                        }
                        return convertView;
                    }
                };
                btSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            setFillter(5); //销售价低于最低限价是否继续？
                    }
                });
                break;

            case "5":
                message.setText("以下商品单价高于最高进价，是否继续？");
                wAdapter = new TableListAdapter(wContext, dtvTable) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(fContext).inflate(R.layout.listitem_tabledialog, null);
                        }
                        DataRow dr = fTableView.getRow(position);

                        TextView name = (TextView)convertView.findViewById(R.id.goods_name);
                        TextView code = (TextView)convertView.findViewById(R.id.goods_code);
                        TextView num1 = (TextView)convertView.findViewById(R.id.num1);
                        TextView num2 = (TextView)convertView.findViewById(R.id.num2);

                        //userPrivfield
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSNAME", true))
                            name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSCODE", true))
                            code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


                        name.setText("商品名称：" + getRowValueAsString(dr,"GOODSNAME","") );
                        code.setText("商品编码：" + getRowValueAsString(dr,"GOODSCODE","") );
                        // PRICEHIGH, shown as the highest purchase price, is set against
                        // UNITPRICE.
                        num1.setText("最高进价："+ getFormatValue(dr,"PRICEHIGH" , dataColumns.getColumn("PRICEHIGH").getDataType(), "0"));
                        num2.setText("商品单价："+ getFormatValue(dr,"UNITPRICE" , dataColumns.getColumn("UNITPRICE").getDataType(), "0"));
                        return convertView;
                    }
                };
                btSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            setFillter(7); //单价高于最高进价是否继续？
                    }
                });
                break;


            case "7":
                message.setText("入库价远高于库存成本，是否继续？");
                wAdapter = new TableListAdapter(wContext, dtvTable) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(fContext).inflate(R.layout.listitem_tabledialog, null);
                        }
                        DataRow dr = fTableView.getRow(position);

                        TextView name = (TextView)convertView.findViewById(R.id.goods_name);
                        TextView code = (TextView)convertView.findViewById(R.id.goods_code);
                        TextView num1 = (TextView)convertView.findViewById(R.id.num1);
                        TextView num2 = (TextView)convertView.findViewById(R.id.num2);

                        //userPrivfield
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSNAME", true))
                            name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSCODE", true))
                            code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


                        name.setText("商品名称：" + getRowValueAsString(dr,"GOODSNAME","") );
                        code.setText("商品编码：" + getRowValueAsString(dr,"GOODSCODE","") );
                        // For checks 7 and 8, num1 shows the PRICELOW column under the stock cost
                        // label.
                        num1.setText("库存成本："+ getFormatValue(dr,"PRICELOW" , dataColumns.getColumn("PRICELOW").getDataType(), "0"));
                        num2.setText("商品单价："+ getFormatValue(dr,"UNITPRICE" , dataColumns.getColumn("UNITPRICE").getDataType(), "0"));
                        return convertView;
                    }
                };
                btSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFillter(8);
                    }
                });
                break;

            case "8":
                message.setText("入库价远低于库存成本，是否继续？");
                wAdapter = new TableListAdapter(wContext, dtvTable) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(fContext).inflate(R.layout.listitem_tabledialog, null);
                        }
                        DataRow dr = fTableView.getRow(position);

                        TextView name = (TextView)convertView.findViewById(R.id.goods_name);
                        TextView code = (TextView)convertView.findViewById(R.id.goods_code);
                        TextView num1 = (TextView)convertView.findViewById(R.id.num1);
                        TextView num2 = (TextView)convertView.findViewById(R.id.num2);

                        //userPrivfield
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSNAME", true))
                            name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSCODE", true))
                            code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


                        name.setText("商品名称：" + getRowValueAsString(dr,"GOODSNAME","") );
                        code.setText("商品编码：" + getRowValueAsString(dr,"GOODSCODE","") );
                        num1.setText("库存成本："+ getFormatValue(dr,"PRICELOW" , dataColumns.getColumn("PRICELOW").getDataType(), "0"));
                        num2.setText("商品单价："+ getFormatValue(dr,"UNITPRICE" , dataColumns.getColumn("UNITPRICE").getDataType(), "0"));
                        return convertView;
                    }
                };
                btSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming check 8 ends the chain, so it closes the dialog and fires the
                        // callback directly instead of calling setFillter.
                        mDialog.dismiss();
                        mWDlgSure. selectSure(); // 回调
                    }
                });
                break;

            case "11":
                message.setText("当前单据入库数量减少将导致库存数量不足的情况，是否继续？");
                wAdapter = new TableListAdapter(wContext, dtvTable) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(fContext).inflate(R.layout.listitem_tabledialog, null);
                        }
                        DataRow dr = fTableView.getRow(position);

                        TextView name = (TextView)convertView.findViewById(R.id.goods_name);
                        TextView code = (TextView)convertView.findViewById(R.id.goods_code);
                        TextView num1 = (TextView)convertView.findViewById(R.id.num1);
                        TextView num2 = (TextView)convertView.findViewById(R.id.num2);

                        //userPrivfield
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSNAME", true))
                            name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield ,
                                "TFMGOODSQUERY@G1", "GOODSCODE", true))
                            code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


                        name.setText("商品名称：" + getRowValueAsString(dr,"GOODSNAME","") );
                        code.setText("商品编码：" + getRowValueAsString(dr,"GOODSCODE","") );
                        // STONUM is shown as the original inbound quantity and BASENUM as the new
                        // inbound quantity.
                        num1.setText("原入库数量："+ getFormatValue(dr,"STONUM" , dataColumns.getColumn("STONUM").getDataType(), "0"));
                        num2.setText("入库数量："+ getFormatValue(dr,"BASENUM" , dataColumns.getColumn("BASENUM").getDataType(), "0"));
                        return convertView;
                    }
                };
                btSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As in check 1, confirming still depends on the allow parameter. When it
                        // is off, the chain stops with a blocking message.
                        if (wbNoStockOut ){
                            setFillter(12);
                        }else {
                            ShowDialog.showMsgDlg(wContext,"系统设置为不允许负库存，当前单据入库数量减少将导致库存数量不足的情况，操作不能继续！");
                            mDialog.dismiss();
                        }
                    }
                });
                break;

        }
        // Runs after every case, so the list always shows whatever adapter wAdapter currently
        // holds.
        wListView.setAdapter(wAdapter);
    }



    /**
     * Builds the dialog once per instance and keeps in fields only the views later checks change.
     * The title is fixed and the cancel button is wired here; the sure button is wired per check.
     */
    private void initDialog(){

        View v = LayoutInflater.from(wContext).inflate(R.layout.dlg_checktbale, null);
        // WorkDialog.getDlg wraps the inflated view. The dialog is not shown here; check 6 or
        // check 99 shows it.
        mDialog = WorkDialog.getDlg(wContext, v);

        TextView title = (TextView)v.findViewById(R.id.dlg_type_title);
        title.setText("系统提示"); //title

        message = (TextView) v.findViewById(R.id.message);

        wListView = (ListView)v.findViewById(R.id.dlg_type_list);
        btSure = (Button)v.findViewById(R.id.dialog_sure);
        Button btDis = (Button)v.findViewById(R.id.dialog_dismiss);
        //取消按钮关闭弹窗
        btDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Cancel closes the dialog without calling selectSure, so the chain simply stops at
               // the check on screen.
               mDialog.dismiss();
            }
        });

    }


   //设置筛选 dataTableView.setFilter
    private void setDataTableFilter (DataTableView dataTableView ,  final String fieldName ,final String fieldValue){
        // Keeps only rows whose field text equals fieldValue exactly, as a string comparison. A
        // Double 1.0 prints "1.0" and so would not match "1". A null field would throw a
        // NullPointerException through toString.
        dataTableView.setFilter(new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow row) {
                    return row.getField(fieldName).toString().equals(fieldValue);
                }
            });
    }

}
