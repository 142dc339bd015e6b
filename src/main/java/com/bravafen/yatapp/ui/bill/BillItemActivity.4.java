/*
 * Shows one bill's header and detail lines, loads them from the remote data adapter by bill id,
 * and can fill a new bill from a source bill or a copied bill. openData fills the header, detail
 * and relation tables with three filters on the same id, then runs the form setup on the UI thread
 * once the form is ready. getSelBillData picks the source tables by source bill type and passes
 * them on to getSrcBillData, while copyBillItem copies header fields from a source row into
 * drBill. initAdapter binds dvDetail to the list, where a tap opens a detail screen and a long
 * press opens a row menu. The bill type, the view and modify flags, and the last long-pressed
 * position are shared by these paths.
 */
package com.bravafen.yatapp.ui.bill;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataColumnCollection;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.CustomListView;
import com.bravafen.yatapp.widgets.GoodsItemView;
import com.bravafen.yatapp.widgets.ShowDialog;
import java.util.Arrays;

public class BillItemActivity extends BillBaseActivity implements PopupMenu.OnMenuItemClickListener {
   
    /**
     * Filled by openData together with dtDetail and dtBillRela in one fillAsync call, so all three
     * always hold rows for the same wiBillId.
     */
    private DataTable dtBill;//单据主表

    /**
     * Rebuilt after every fill and registered as a change listener on dtBill, so it follows edits
     * to the header table.
     */
    private DataTableView dvBill;
    /**
     * Header row that copyBillItem writes into, whatever destination table it is given.
     */
    private DataRow drBill;
    private DataTable dtBillRela;  //单据触发关系


    private DataTable dtDetail;     //单据明细
    /**
     * Rebuilt after every fill; the adapter lists it, and the tap handler hands it to the detail
     * screen through pAppDataAccess.
     */
    private DataTableView dvDetail;
    private CustomAdapter adtDetail;


    private boolean wbView;
    private boolean wbAdd;
    private boolean wbModify;
    private long wiBillId;
    private int wiBillType;
    /**
     * Position of the row whose popup menu was last opened, kept for the menu item callback.
     */
    private int wiListViewPos;

    /**
     * Only matters for bill type 2 when the extra list contains "O": while false, tapping a detail
     * row shows a no-permission message.
     */
    private boolean wbShowOrderDetail = false; //是否显示单据的详细信息

    /**
     * Passed unchanged to the detail screen as the "classname" extra.
     */
    private String wsClassName;

    /**
     * Property rows for the list; only its first row sets which field each list item shows and how
     * it is labelled.
     */
    private DataTable dtFormPropDetail;

    private Button btnSave,btnAudit;

    private CustomListView lvListView;
    private PopupMenu popListView;

    /**
     * Passed to the detail screen as "nocalctype"; stays empty unless set elsewhere.
     */
    private String wsNoCalcGoodsTypeId = "";

   

    /**
     * Must run after dvDetail exists, because the adapter is built on it, and ends by refreshing
     * the goods count for the new adapter.
     */
    private void initAdapter() {
        adtDetail = new CustomAdapter(mContext, dvDetail, new DataTableView(dtFormPropDetail)) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {


               // A fresh layout is inflated on every call and convertView is ignored, so the
               // GoodsItemView added below never stacks onto a reused row.
               View view = LayoutInflater.from(fContext).inflate(R.layout.listitem_linear,null);

                final DataRow dataRow = fTableView.getRow(position);
                LinearLayout layout = view.findViewById(R.id.layout);
                TextView tv = view.findViewById(R.id.name);

                // With no property rows the item keeps its empty label and gets no goods view.
                if (body.getCount() > 0) {

                    DataRow dr = body.getRow(0);
                    String name = this.getRowValueAsString(dr, "PROPFIELD", "").toUpperCase();
                    String text = "";
                    // When per-user field rights are on, a user without the right for this field
                    // in "TFMGOODSQUERY@G1" sees "*****" in place of the value.
                    if (PubVarDefine.pbUserPrifield) {
                        if ((PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", name, true))) {
                            text = this.getRowValueAsString(dataRow, name, "");
                        }else {
                            text = "*****";
                        }

                    } else {
                        text = this.getRowValueAsString(dataRow, name, "");
                    }
                    // A missing ISDISPCAP2 reads as 0, so the caption is shown; for example a
                    // PROPNAME of "Name" and a value of "A1" give "Name:A1", with PROPNAMEDEF used
                    // when PROPNAME has no value.
                    if(!getValue(dr, "ISDISPCAP2", 0).equals(1)) {
                        tv.setText(getValue(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()) + ":" + text);
                    }else{
                        tv.setText(text);
                    }



                    // The goods view gets all property rows and this item's row, so it can lay out
                    // the remaining fields.
                    GoodsItemView goodsItemView = new GoodsItemView(fContext,body,dataRow);
                    layout.addView(goodsItemView);

                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The tap is refused only when all three hold: bill type 2, "O" in the
                        // extra list, and wbShowOrderDetail false.
                        if(!((wiBillType == 2) && (PubVarDefine.arrExtraList.contains("O")) && (!wbShowOrderDetail))) {
                            // The detail screen reads the detail view through pAppDataAccess, so
                            // it must be set before the activity starts.
                            pAppDataAccess.setDtv(dvDetail);
                            Intent intent;
                            // Bill type 2 with "O" in the extra list uses the second detail
                            // screen; every other case uses the standard one.
                            if ((wiBillType == 2) && (PubVarDefine.arrExtraList.contains("O"))) {
                                intent = new Intent(mContext, BillitemDetailActivity2.class);
                            } else {
                                intent = new Intent(mContext, BillItemDetailActivity.class);
                            }
                            intent.putExtra("position", position);
                            intent.putExtra("classname", wsClassName);
                            intent.putExtra("billtype", wiBillType);
                            intent.putExtra("bview", wbView);
                            intent.putExtra("modify", wbModify);
                            // A header without a STATE value is sent as state 1.
                            intent.putExtra("state", (int) getValue(drBill, "STATE", 1));
                            intent.putExtra("nocalctype",wsNoCalcGoodsTypeId);
                            // Request code 60 marks the return from the detail screen.
                            BillItemActivity.this.startActivityForResult(intent, 60);
                        }else{
                            ShowDialog.showMsgDlg(mContext, "您没有权限查看商品详情！");
                        }
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A new menu is built on every long press, so its enabled and visible
                        // items always follow the current flags.
                        popListView = new PopupMenu(mContext, v);
                        popListView.getMenuInflater().inflate(R.menu.menu_billdetailitem,
                                popListView.getMenu());
                        // The cast needs mContext to be this activity, so menu clicks reach
                        // onMenuItemClick here.
                        popListView.setOnMenuItemClickListener((BillItemActivity) mContext);
                        popListView.show();
                        // Deleting a detail line is disabled in view-only mode.
                        popListView.getMenu().findItem(R.id.itemDelDetail).setEnabled(!wbView);
                        // The "IMS" app hides the stock number item.
                        if (PubVarDefine.psAppName.equals("IMS")) {
                            popListView.getMenu().findItem(R.id.itemViewStockNum).setVisible(false);
                        }
                        wiListViewPos = position;
                        return true;

                    }
                });
                return view;
            }
        };
        // setGoodsCount runs after the adapter is attached, so the count matches what the list
        // shows.
        lvListView.setAdapter(adtDetail);
        setGoodsCount();
    }

    //根据源单据Id获取数据
    private void getSelBillData(long id, int srcbilltype, int destbilltype) {

        // Loads a source bill by id into new local tables, so the loaded bill's own tables are not
        // touched.
        final DataTable dtSrcBill;
        final DataTable dtSrcDetail;
        // The three filters line up by index with the tables below: header on B.ID, details on
        // B.BILLID, relations on BILLID, all for the same id.
        WhereExpression whereExpression1 = new BinaryExpression(new FieldExpression("B.ID"),
                new ConstantExpression(id, DataType.LargeInt), BinaryOperator.Equal);

        WhereExpression whereExpression2 = new BinaryExpression(new FieldExpression("B.BILLID"),
                new ConstantExpression(id, DataType.LargeInt), BinaryOperator.Equal);

        WhereExpression whereExpression3 = new BinaryExpression(new FieldExpression("BILLID"),
                new ConstantExpression(id, DataType.LargeInt), BinaryOperator.Equal);

        // Source types 1 to 4 are read from the order tables, for example 3 gives app_order and
        // orderdetail, while any other type such as 6 reads app_bill and billdetail.
        if(Arrays.asList(1,2,3,4).contains(srcbilltype)) {
            dtSrcBill = new DataTable("app_order");
            dtSrcDetail = new DataTable("orderdetail");
        }else {
            dtSrcBill = new DataTable("app_bill");
            dtSrcDetail = new DataTable("billdetail");
        }
        final DataTable dtSrcRela = new DataTable("app_rela");

        DataTable[]  arrDataTable = new DataTable[]{dtSrcBill, dtSrcDetail, dtSrcRela};
        WhereExpression[] arrDw = new WhereExpression[]{whereExpression1,whereExpression2,whereExpression3};

        // The wait dialog is dismissed only on the success path, after the data has been applied.
        mWaitDialog.waitDlg("");
        pAppDataAccess.GetDataAdapter_FD().fillAsync(arrDataTable, arrDw,
                new FillRequestTask.Callback() {
                    @Override
                    public void completed(FillRequestTask task, Object userData) {

                        // A failed or cancelled fill reports a connection error and applies
                        // nothing.
                        if (task.isFailed()|| task.isCancelled()) {
                            connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                            return;
                        }
                        // The source data feeds the form's views, so it is applied on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The final true marks this as a source-bill load, which is
                                // different from the false used when copying in openData.
                                getSrcBillData(dtSrcBill, dtSrcDetail, dtSrcRela, srcbilltype, destbilltype, true);

                                // 赋开单信息
                                initOtherBillValue(dtSrcBill.getRows().getRow(0));
                                mWaitDialog.dlgDimss();
                            }
                        });
                    }
                }
        ).execute();

    }
    /**
     * Fills the activity's own dtBill, dtDetail and dtBillRela, so these tables must exist before
     * it is called; srcBill and srcDetail are used only when copybill is true.
     */
    private void openData(final boolean cancelchange, final boolean copybill, final DataTable srcBill, final DataTable srcDetail) {


        // Same three filters as in getSelBillData, matched to the tables by index, but keyed on
        // wiBillId.
        WhereExpression whereExpression1 = new BinaryExpression(new FieldExpression("B.ID"),
                new ConstantExpression(wiBillId, DataType.LargeInt), BinaryOperator.Equal);

        WhereExpression whereExpression2 = new BinaryExpression(new FieldExpression("B.BILLID"),
                new ConstantExpression(wiBillId, DataType.LargeInt), BinaryOperator.Equal);

        WhereExpression whereExpression3 = new BinaryExpression(new FieldExpression("BILLID"),
                new ConstantExpression(wiBillId, DataType.LargeInt), BinaryOperator.Equal);

        DataTable[]arrDataTable = new DataTable[]{dtBill,dtDetail,dtBillRela};
        WhereExpression[] arrDw = new WhereExpression[]{whereExpression1,whereExpression2,whereExpression3};

        pAppDataAccess.GetDataAdapter_FD().fillAsync(arrDataTable,arrDw,new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask task, Object userData) {
                if (task.isFailed()|| task.isCancelled()) {
                    connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                    return;
                }
                // The views are only built once the fill has succeeded, so they never wrap tables
                // that were left half filled.
                dvBill = new DataTableView(dtBill);
                dvDetail = new DataTableView(dtDetail);
                dtBill.addTableChangedListener(dvBill);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mbData records that the data is ready; the form setup runs here only if
                        // mbForm is already true.
                        mbData = true;
                        if (mbForm) {
                            initTableData();
                            // A copy uses the current bill type as both source and destination
                            // type and passes no relation table.
                            if (copybill) {
                                getSrcBillData(srcBill, srcDetail, null, wiBillType, wiBillType, false);

                                initOtherBillValue(srcBill.getRows().getRow(0));
                                Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                                // For the "IMS" app, bill types 6 and 8 put tag 200 and "修改单据" on
                                // the audit button; all other cases put tag 0, "审核单据", and reset
                                // the save button text.
                                if(PubVarDefine.psAppName.equals("IMS") && (wiBillType == 6 || wiBillType == 8)){
                                    btnAudit.setTag(200);
                                    btnAudit.setText("修改单据");
                                }else {
                                    btnAudit.setTag(0);
                                    btnAudit.setText("审核单据");
                                    btnSave.setText("保存单据");
                                }

                            }else  if(cancelchange || wbAdd){
                                wbModify = false;
                                if(PubVarDefine.psAppName.equals("IMS") && (wiBillType == 6 || wiBillType == 8)){
                                    btnAudit.setTag(200);
                                    btnAudit.setText("修改单据");

                                }else {
                                    btnAudit.setTag(0);
                                    btnAudit.setText("审核单据");
                                    btnSave.setText("保存单据");
                                }
                            }


                        }

                    }
                });
            }
        } ).execute();

    }


    /**
     * Fields are read from row 0 of dtSrc and written to drBill; dtDesc is used only to check
     * which optional columns the destination has.
     */
    private void copyBillItem(DataTable dtDesc, DataTable dtSrc, boolean bview) {

        DataColumnCollection descColumn = dtDesc.getColumns();
        DataColumnCollection srcColumn = dtSrc.getColumns();
        DataRow descRow = drBill;
        DataRow srcRow = dtSrc.getRows().getRow(0);
        descRow.setField("CLIENTID", srcRow.getField("CLIENTID"));
        descRow.setField("CLIENTNAME", srcRow.getField("CLIENTNAME"));
        descRow.setField("CUSTOMNO", srcRow.getField("CUSTOMNO"));
        descRow.setField("TAKENAME", srcRow.getField("TAKENAME"));
        descRow.setField("ADDRESS", srcRow.getField("ADDRESS"));
        descRow.setField("ADDRESSID", srcRow.getField("ADDRESSID"));
        descRow.setField("LINKMAN", srcRow.getField("LINKMAN"));
        descRow.setField("TELEPHONE", srcRow.getField("TELEPHONE"));
        descRow.setField("HANDPHONE", srcRow.getField("HANDPHONE"));
        descRow.setField("BUSIUSERID", srcRow.getField("BUSIUSERID"));
        descRow.setField("DEPTID", srcRow.getField("DEPTID"));
        descRow.setField("DESTSTOID", srcRow.getField("DESTSTOID"));
        descRow.setField("DESTSTONAME", srcRow.getField("DESTSTONAME"));
        descRow.setField("SRCSTOID", srcRow.getField("SRCSTOID"));
        descRow.setField("DESTGROUPID", srcRow.getField("DESTGROUPID"));
        descRow.setField("SRCGROUPID", srcRow.getField("SRCGROUPID"));
        descRow.setField("INOUTTYPE", srcRow.getField("INOUTTYPE"));
        descRow.setField("PROJECTNAME", srcRow.getField("PROJECTNAME"));
        descRow.setField("SENDTYPE", srcRow.getField("SENDTYPE"));

        descRow.setField("PAYTYPE", srcRow.getField("PAYTYPE"));
        descRow.setField("PAYTYPE", srcRow.getField("PAYTYPE"));
        // Bill types 7 and 8 skip the express and carriage fields; a header without a BILLTYPE
        // reads as 0 and gets them.
        if (!Arrays.asList(7, 8).contains(getValue(descRow, "BILLTYPE", 0))) {
            descRow.setField("EXPRESSID", srcRow.getField("EXPRESSID"));
            descRow.setField("EXPRESSNO", srcRow.getField("EXPRESSNO"));
            descRow.setField("CARRYMONEY", srcRow.getField("CARRYMONEY"));
            descRow.setField("EXPRESSNAME", srcRow.getField("EXPRESSNAME"));
            // ISPAYCARRY is copied only for bill type 6.
            if ((Integer) getValue(descRow, "BILLTYPE", 0) == 6) {
                descRow.setField("ISPAYCARRY", srcRow.getField("ISPAYCARRY"));
            }
            // These optional columns are checked on the destination only, so the source is
            // expected to have them too.
            if (descColumn.getColumn("ISEPRINT") != null)
                descRow.setField("ISEPRINT", srcRow.getField("ISEPRINT"));
            if (descColumn.getColumn("EXPRESSADDRESS") != null) {
                descRow.setField("EXPRESSADDRESS", srcRow.getField("EXPRESSADDRESS"));
                descRow.setField("EXPRESSMOBPHONE", srcRow.getField("EXPRESSMOBPHONE"));
                descRow.setField("EXPRESSTELPHONE", srcRow.getField("EXPRESSTELPHONE"));
            }

        }
        // Totals and discounts are copied as they are, with no recalculation from the detail
        // lines.
        descRow.setField("SUMMARY", srcRow.getField("SUMMARY"));
        descRow.setField("NOTE", srcRow.getField("NOTE"));
        descRow.setField("EXCURSUS", srcRow.getField("EXCURSUS"));
        descRow.setField("CARRYPRICE", srcRow.getField("CARRYPRICE"));
        descRow.setField("SUMNUM", srcRow.getField("SUMNUM"));
        descRow.setField("SUMWEIGHT", srcRow.getField("SUMWEIGHT"));
        descRow.setField("SUMPIECE", srcRow.getField("SUMPIECE"));
        descRow.setField("SUMMONEY", srcRow.getField("SUMMONEY"));
        descRow.setField("DERATEMONEY", srcRow.getField("DERATEMONEY"));
        descRow.setField("DERATEAGIO", srcRow.getField("DERATEAGIO"));
        descRow.setField("OUGHTMONEY", srcRow.getField("OUGHTMONEY"));
        descRow.setField("INVOICETYPE", srcRow.getField("INVOICETYPE"));
        descRow.setField("MEMBERID", srcRow.getField("MEMBERID"));
        descRow.setField("CARDNO", srcRow.getField("CARDNO"));
        descRow.setField("EXT1", srcRow.getField("EXT1"));
        descRow.setField("EXT2", srcRow.getField("EXT2"));
        descRow.setField("EXT3", srcRow.getField("EXT3"));
        descRow.setField("EXT4", srcRow.getField("EXT4"));
        descRow.setField("EXT5", srcRow.getField("EXT5"));
        descRow.setField("EXT6", srcRow.getField("EXT6"));
        descRow.setField("EXT7", srcRow.getField("EXT7"));
        descRow.setField("EXT8", srcRow.getField("EXT8"));
        descRow.setField("EXT9", srcRow.getField("EXT9"));
        descRow.setField("EXT10", srcRow.getField("EXT10"));
        descRow.setField("EXT1", srcRow.getField("EXT1"));
        descRow.setField("EXTNUM1", srcRow.getField("EXTNUM1"));
        descRow.setField("EXTNUM2", srcRow.getField("EXTNUM2"));
        descRow.setField("EXTNUM3", srcRow.getField("EXTNUM3"));
        descRow.setField("EXTNUM4", srcRow.getField("EXTNUM4"));
        descRow.setField("EXTNUM5", srcRow.getField("EXTNUM5"));
        descRow.setField("EXTNUM6", srcRow.getField("EXTNUM6"));
        descRow.setField("EXTNUM7", srcRow.getField("EXTNUM7"));
        descRow.setField("EXTNUM8", srcRow.getField("EXTNUM8"));
        descRow.setField("EXTNUM9", srcRow.getField("EXTNUM9"));
        descRow.setField("EXTNUM10", srcRow.getField("EXTNUM10"));
        descRow.setField("SRCSTONAME", srcRow.getField("SRCSTONAME"));
        descRow.setField("BUSIUSERNAME", srcRow.getField("BUSIUSERNAME"));
        descRow.setField("DEPTNAME", srcRow.getField("DEPTNAME"));
        descRow.setField("CREATEUSERNAME", srcRow.getField("CREATEUSERNAME"));
        descRow.setField("CREATEUSERDEPT", srcRow.getField("CREATEUSERDEPT"));
        descRow.setField("MOVETYPE", srcRow.getField("MOVETYPE"));
        descRow.setField("OTHERMONEY", srcRow.getField("OTHERMONEY"));
        descRow.setField("OTHERMONEY2", srcRow.getField("OTHERMONEY2"));
        descRow.setField("OTHERMONEY3", srcRow.getField("OTHERMONEY3"));
        descRow.setField("CLIENTMAN", srcRow.getField("CLIENTMAN"));
        descRow.setField("CLIENTPHONE", srcRow.getField("CLIENTPHONE"));
        // MATCHMAN, PLANDATE and BUSITYPEID are copied only when both tables have the column.
        if (srcColumn.getColumn("MATCHMAN") != null) {
            if (descColumn.getColumn("MATCHMAN") != null) {
                descRow.setField("MATCHMAN", srcRow.getField("MATCHMAN"));
            }
        }


        // The second set of delivery contact fields is copied without any column check.
        descRow.setField("TAKENAME2", srcRow.getField("TAKENAME2"));
        descRow.setField("ADDRESS2", srcRow.getField("ADDRESS2"));
        descRow.setField("LINKMAN2", srcRow.getField("LINKMAN2"));
        descRow.setField("TELEPHONE2", srcRow.getField("TELEPHONE2"));
        descRow.setField("HANDPHONE2", srcRow.getField("HANDPHONE2"));

        if (srcColumn.getColumn("PLANDATE") != null) {
            if (descColumn.getColumn("PLANDATE") != null) {
                descRow.setField("PLANDATE", srcRow.getField("PLANDATE"));
            }
        }
        // BUSITYPENAME depends on BUSITYPEID being in both tables, so the id and the name are
        // always copied together.
        if (srcColumn.getColumn("BUSITYPEID") != null) {
            if (descColumn.getColumn("BUSITYPEID") != null) {
                descRow.setField("BUSITYPEID", srcRow.getField("BUSITYPEID"));
                descRow.setField("BUSITYPENAME", srcRow.getField("BUSITYPENAME"));
            }
        }

    }

}
