/*
 * Fills in a bill's prices and customer details. getGoodsPrice builds a request with
 * getTriGoodsPriceTri and fills dtGetGoodsPrice in the background. It matches each returned row to
 * the detail rows in dvDetail by GOODSID and picks a price, discount and promotion with
 * getPriceByPriority, then refreshes the adapter and totals on the UI thread. getSelClientData
 * copies a chosen customer row into the header row drBill. For bill types 1–8, when the customer
 * really changed and details exist, it asks before repricing. drBill, dtBill, dvDetail,
 * wiBillType, dateFormat and the price flags must be set before either path runs.
 */
package com.bravafen.yatapp.ui.bill;

import android.support.v7.widget.PopupMenu;
import android.widget.LinearLayout;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.ShowDialog;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BillItemActivity extends BillBaseActivity implements PopupMenu.OnMenuItemClickListener  { 
	/**
	 * Header table; its columns decide which copy-extension fields getSelClientData may write.
	 */
	private DataTable dtBill;
	/**
	 * Header row of the bill being edited; the source of store, customer and bill date for price
	 * requests.
	 */
	private DataRow drBill;
	/**
	 * Filled by the async price request and read only inside its callback.
	 */
	private DataTable dtGetGoodsPrice;
    private LinearLayout layBill;
    /**
     * Detail rows that get repriced; each row is matched to price rows by GOODSID.
     */
    private DataTableView dvDetail;
    private CustomAdapter adtDetail;

    private SimpleDateFormat dateFormat;
    /**
     * Chooses the in or out price priority list, and type 18 sends the bill date as the stock
     * date.
     */
    private int wiBillType; //单据类型
    private String wsCaptionClient=""; //客户标题

    /**
     * Comma-separated list of dest=src pairs, or bare names, copied from the customer row into the
     * header.
     */
    private String wsCopyClientExt =""; //客户复制拓展字段

    private boolean wbClientPriceTrace = true; //按客户维持商品价格
    private boolean wbLastRefPrice =false; //启用上次参考价
    private boolean wbLastRetailPrice =false; //启用上次零售价
    /**
     * Comma-separated 1-based indexes into arrPriceField/arrAgioField, tried in order.
     */
    private String wsPriceTypeUse_in=""; //入库取价优先级
    private String wsPriceTypeUse_out=""; //出库取价优先级

    /**
     * Parallel to arrAgioField: index k of the priority lists maps to element k-1 of both arrays;
     * entries 9–13 pair with ZEROAGIO, meaning a fixed discount of 100.
     */
    private String[] arrPriceField = {"promotionprice","recentprice","cli_recentprice","cli_preprice","pricepre1","pricepre2","pricepre3","pricepre4","priceretail","costprice","pricein1","pricein2","pricewhole"};
    private String[] arrAgioField = {"promotionagio","recentagio","cli_recentagio","cli_preagio","preagio1","preagio2","preagio3","preagio4","zeroagio","zeroagio","zeroagio","zeroagio","zeroagio"};

    private boolean wbClientCalc =false; //启用客户计算

    /**
     * Builds one request that covers the whole bill: every parameter is sent as a string, and the
     * goods id is "0" rather than a single item.
     */
    private com.mitanex.dataabstract.intf.TableRequestInfo getTriGoodsPriceTri(String sessionid) {
        com.mitanex.dataabstract.intf.TableRequestInfo tri = new com.mitanex.dataabstract.intf.TableRequestInfo();
        // A MaxRecords of -1 asks for all rows, with the schema included so the callback can test
        // which price columns came back.
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);

            DataParameterArray arrParam = new DataParameterArray();
            DataParameter dataParam = arrParam.add();
            dataParam.setName("asessionid");
            dataParam.setValue(VariantType.variantWithString(sessionid));
            dataParam = arrParam.add();
            dataParam.setName("astoid");
            // A missing store or customer id falls back to Long 0, so the value sent is "0".
            dataParam.setValue(VariantType.variantWithString(String.valueOf(getValue(drBill, "DESTSTOID", new Long(0)))));

            dataParam = arrParam.add();
            dataParam.setName("aclientid");
            dataParam.setValue(VariantType.variantWithString(String.valueOf(getValue(drBill, "CLIENTID", new Long(0)))));

            dataParam = arrParam.add();
            dataParam.setName("agroupid");
            dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getGroupId().toString()));

            dataParam = arrParam.add();
            dataParam.setName("agoodsid");
            dataParam.setValue(VariantType.variantWithString(String.valueOf("0")));

            dataParam = arrParam.add();
            dataParam.setName("abilltype");
            dataParam.setValue(VariantType.variantWithString(String.valueOf(wiBillType)));

            dataParam = arrParam.add();
            dataParam.setName("arecentprice");
            dataParam.setValue(VariantType.variantWithString("0"));

            dataParam = arrParam.add();
            dataParam.setName("aclitrackprice");
            dataParam.setValue(VariantType.variantWithString("1"));

            dataParam = arrParam.add();
            dataParam.setName("aclipreprice");
            dataParam.setValue(VariantType.variantWithString("1"));

            dataParam = arrParam.add();
            dataParam.setName("apromotionprice");
            dataParam.setValue(VariantType.variantWithString("1"));

            dataParam = arrParam.add();
            dataParam.setName("astockprice");
            dataParam.setValue(VariantType.variantWithString("0"));

            dataParam = arrParam.add();
            dataParam.setName("astocknum");
            dataParam.setValue(VariantType.variantWithString("0"));

            dataParam = arrParam.add();
            dataParam.setName("avirtualnum");
            dataParam.setValue(VariantType.variantWithString("0"));

            dataParam = arrParam.add();
            dataParam.setName("astockdate");
            // Bill type 18 prices stock as of the bill date (a Date field formatted with
            // dateFormat); all other types use the current time.
            if ( wiBillType == 18) {
                dataParam.setValue(VariantType.variantWithString(dateFormat.format(drBill.getField("BILLDATE"))));  //取单据日期
            } else {
                dataParam.setValue(VariantType.variantWithString(dateFormat.format(new Date())));  //取当前日期
            }

            tri.setParameters(arrParam);
        return  tri;
    }

    /**
     * Runs asynchronously; the caller is expected to have shown mWaitDialog, which the success
     * path dismisses.
     */
    private void getGoodsPrice(String sessionid) {
        com.mitanex.dataabstract.intf.TableRequestInfo tri = getTriGoodsPriceTri(sessionid);

        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtGetGoodsPrice, tri,
                new FillRequestTask.Callback() {
                    @Override
                    public void completed(FillRequestTask aTask, Object aState) {
                        // Only a completed, uncancelled fill updates rows; otherwise the
                        // connection error message is shown.
                        if (!aTask.isFailed() && !aTask.isCancelled()) {
                            DataTableView dvGoodsPrice =new DataTableView(dtGetGoodsPrice);
                            Double[] ds={0.0,100.0,0.0};
                            // Nested scan of details × price rows; if two price rows share a
                            // GOODSID, each is applied in turn and the last one wins.
                            for (int i=0;i<dvDetail.getCount();i++){
                                DataRow drRow = dvDetail.getRow(i);
                                long iGoodsId = (Long) getValue(drRow, "GOODSID", 0L);
                                for (int j=0;j<dvGoodsPrice.getCount();j++){
                                    DataRow drRow2 = dvGoodsPrice.getRow(j);
                                    if ( (Long) getValue(drRow2, "GOODSID",0L) == iGoodsId) {
                                        Double[] arrPrice = getPriceByPriority(drRow2);
                                        // Slots hold price, discount and promotion id, in that
                                        // order, from getPriceByPriority.
                                        drRow.setField("UNITPRICE",arrPrice[0]);
                                        drRow.setField("AGIO",arrPrice[1]);
                                        drRow.setField("PROMOTIONID",arrPrice[2].longValue());
                                        // Recalculates dependent amounts from the new UNITPRICE
                                        // before REFPRICE/RETAILPRICE are written.
                                        refreshField(drRow,wiBillType,"UNITPRICE");

                                        // Column existence is checked first because the result
                                        // schema may lack LASTREFPRICE; a zero value leaves
                                        // REFPRICE unchanged.
                                        if ( wbLastRefPrice && drRow2.getTable().getColumns().getColumn("LASTREFPRICE") != null
                                                &&  (double) getValue(drRow2, "LASTREFPRICE",0.0) !=0.0 ) {
                                            drRow.setField("REFPRICE",(double) getValue(drRow2, "LASTREFPRICE",0.0));
                                        }
                                        if ( wbLastRetailPrice && drRow2.getTable().getColumns().getColumn("LASTRETAILPRICE") != null
                                                &&  (double) getValue(drRow2, "LASTRETAILPRICE",0.0) !=0.0 ) {
                                            drRow.setField("RETAILPRICE",(double) getValue(drRow2, "LASTRETAILPRICE",0.0));
                                        }
                                        // NUM is refreshed only when a reference or retail price
                                        // may have been overwritten.
                                        if ( wbLastRefPrice || wbLastRetailPrice ) {
                                            refreshField(drRow,wiBillType,"NUM");
                                        }
                                        clientFormual(drRow);
                                    }

                                }
                            }

                            // Adapter, totals and dialog are touched only inside runOnUiThread.
                            runOnUiThread(new Runnable() {  //刷新ui
                                @Override
                                public void run() {
                                    adtDetail.refreshItem();
                                    adtDetail.notifyDataSetChanged();
                                    sumBillMoney();
                                    mWaitDialog.dlgDimss();
                                }
                            });

                        } else { //连接应用中心失败
                            runOnUiThread(new Runnable() {  //刷新ui
                                @Override
                                public void run() {
                                    connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                                }
                            });
                        }

                    }
                }).execute();
    }

    private void getSelClientData(DataRow dataRow) {
        // Captured before CLIENTID is overwritten; compared later to tell a real customer change
        // from reselecting the same one.
        Long iOldClientId = (Long) getValue(drBill, "CLIENTID", 0L);

        drBill.setField("CLIENTID", getValue(dataRow, "ID", 0L));
        drBill.setField("CLIENTCODE",  getValue(dataRow, "CLIENTCODE", ""));
        drBill.setField("CLIENTNAME",  getValue(dataRow, "CLIENTNAME", ""));
        drBill.setField("CLIENTMAN",  getValue(dataRow, "LINKMAN", ""));
        drBill.setField("CLIENTPHONE",  getValue(dataRow, "MOBILEPHONE", ""));
        if ( wbClientCalc ) {
            drBill.setField("FORMULAFVALUE", getValue(dataRow, "FORMULAFVALUE", "")); //客户计算器
        }

        // Salesperson and department are copied only when the customer has one (id > 0); otherwise
        // the current values stay.
        if ((Long) getValue(dataRow, "BUSIUSERID", 0L) > 0) {
            drBill.setField("BUSIUSERID",  getValue(dataRow, "BUSIUSERID", 0L));
            drBill.setField("BUSIUSERNAME",  getValue(dataRow, "BUSIUSERNAME", ""));
            drBill.setField("DEPTID",  getValue(dataRow, "BUSIDEPTID", 0L));
        }
        // A boolean setting read from fdtParam (default true) decides whether both delivery
        // address blocks are overwritten with the customer's contact data.
        if ( PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam,"销售开单自动提取客户默认收货地址",true)) {
             drBill.setField("TAKENAME", getValue(dataRow, "CLIENTNAME", ""));
             drBill.setField("LINKMAN", getValue(dataRow, "LINKMAN", ""));
             drBill.setField("ADDRESS", getValue(dataRow, "ADDRESS", ""));
             drBill.setField("TELEPHONE", getValue(dataRow, "TELEPHONE", ""));
             drBill.setField("HANDPHONE", getValue(dataRow, "MOBILEPHONE", ""));
             drBill.setField("TAKENAME2", getValue(dataRow, "CLIENTNAME", ""));
             drBill.setField("LINKMAN2", getValue(dataRow, "LINKMAN", ""));
             drBill.setField("ADDRESS2", getValue(dataRow, "ADDRESS", ""));
             drBill.setField("TELEPHONE2", getValue(dataRow, "TELEPHONE", ""));
             drBill.setField("HANDPHONE2", getValue(dataRow, "MOBILEPHONE", ""));
        }
        // Delivery type is taken from the customer only when the customer changed and the customer
        // has a non-empty SENDTYPE.
        if (((Long) getValue(drBill, "CLIENTID", 0L)).longValue() != iOldClientId.longValue() && !getValue(dataRow, "SENDTYPE", "").toString().equals("")) {
            drBill.setField("SENDTYPE",getValue(dataRow, "SENDTYPE", ""));
            // The default express company is filled only if none is set yet and the delivery type
            // contains the logistics keyword.
            if ((Long) getValue(drBill, "EXPRESSID", 0L) == 0L && getValue(dataRow, "SENDTYPE", "").toString().indexOf("物流") != -1) {
                drBill.setField("EXPRESSID",getValue(dataRow, "DEFEXPRESSID", 0L));
                drBill.setField("EXPRESSNAME",getValue(dataRow, "DEFEXPRESSNAME", ""));
            }
        }

        String strTmp = getValue(dataRow, "PAYTYPE","").toString();
        // An existing payment type is kept; the customer's value only fills an empty one.
        if(getValue(drBill, "PAYTYPE","").equals("") && ! strTmp.equals("")) {
            drBill.setField("PAYTYPE",strTmp);
        }

        List<Integer> arrBillType= Arrays.asList(1, 2, 3, 4, 5, 6,7,8);
        if ( arrBillType.contains(wiBillType) && ! wsCopyClientExt.equals("")) {
            String[] arrExtField = wsCopyClientExt.split(",");
            String strDesc;
            String strSrc;
            int iIndex;
            // Example: "1" maps ext1→ext1, "ext2" stays ext2→ext2, "ext3=ext5" copies customer
            // EXT5 into header EXT3; all names are uppercased for lookup.
            for (String strItem:arrExtField ){
                iIndex = strItem.indexOf("=");
                if ( iIndex == -1) {
                    if (strItem.indexOf("ext") == -1) {
                        strDesc = "ext" +strItem;
                        strSrc = "ext" +strItem;
                    } else {
                        strDesc = strItem;
                        strSrc = strItem;
                    }
                } else {
                    strDesc = strItem.substring(0,iIndex);
                    strSrc = strItem.substring(iIndex + 1);
                }

                // Pairs whose destination column is missing from dtBill are skipped, and an
                // exception from setField is swallowed so the rest of the list still runs.
                if( dtBill.getColumns().getColumn(strDesc.toUpperCase()) != null) {
                    try {
                        drBill.setField(strDesc.toUpperCase(),getValue(dataRow, strSrc.toUpperCase(), "").toString());
                    } catch (Exception e) {
                    }
                }
            }
        }

        layBill.clearFocus();
        // Runs before the reprice prompt so the header already reflects the new customer.
        initBillValue(drBill);
        List<Integer> arrBillType2= Arrays.asList(1, 2, 3, 4, 5, 6,7,8);
        // The reprice prompt appears only for bill types 1–8, only on an actual customer change,
        // and only when detail rows exist; declining leaves prices as they are.
        if ( arrBillType2.contains(wiBillType) && ((Long) getValue(drBill, "CLIENTID", 0L)).longValue() != iOldClientId.longValue() && dvDetail.getCount() > 0) {
            ShowDialog.showSelDlg(mContext,wsCaptionClient + "信息改变，确定要刷新单据明细中的商品价格吗？", new ShowDialog.DiaListener() {
                @Override
                public void diaSure() {
                    getGoodsPriceByClient();
                }
            });
        }

    }


    /**
     * Returns {price, discount, promotion id}; the promotion slot stays 0.0 here.
     */
    private Double[] getPriceByPriority(DataRow drRow) {
        // Defaults: no price, discount 100, no promotion.
        Double[] arrPrice = {0.0,100.0,0.0};

        // With customer price tracking on, the customer's last price and discount are tried first,
        // and any non-zero price skips the priority list.
        if (  wbClientPriceTrace ) {  //维持客户价格优先
            arrPrice[0]=(double) getValue(drRow, "CLI_RECENTPRICE", 0.0);
            arrPrice[1]=(double) getValue(drRow, "CLI_RECENTAGIO", 100.0);
        }

        if ( (double) arrPrice[0] == 0.0 ) {
            String[] arrField= {};
            // Types 1,3,5,7,9 use the in list and 2,4,6,8,10,42 the out list; any other type keeps
            // arrField empty, so the price stays 0.
            List<Integer> arrBillType2= Arrays.asList(1,3,5,7,9);
            if ( arrBillType2.contains(wiBillType) ) {
                arrField=wsPriceTypeUse_in.split(",");
            } else {
                List<Integer> arrBillType= Arrays.asList(2,4,6,8,10,42);
                if ( arrBillType.contains(wiBillType) ) {
                    arrField = wsPriceTypeUse_out.split(",");
                }
            }
            int iIndex;
            String strFieldPrice;
            String strFieldAgio;
            for (String strItem:arrField){
                // Example: out list "3,9" first reads CLI_RECENTPRICE/CLI_RECENTAGIO, and if that
                // price is 0 it reads PRICERETAIL with discount 100.
                iIndex = Integer.parseInt(strItem);
                strFieldPrice = arrPriceField[iIndex-1].toUpperCase();
                strFieldAgio = arrAgioField[iIndex-1].toUpperCase();

                // Indexes whose price column is absent from the result are skipped without
                // changing arrPrice.
                if ( drRow.getTable().getColumns().getColumn(strFieldPrice) != null) {
                    arrPrice[0] = (double) getValue(drRow, strFieldPrice, 0.0);

                    if (strFieldAgio.equals("ZEROAGIO") ) {
                        arrPrice[1] = 100.0;
                    } else {
                        arrPrice[1] = (double) getValue(drRow, strFieldAgio, 100.0);
                    }
                    // 取到非零价格即停止
                    if ( (double) arrPrice[0] != 0.0 ) {
                        break;
                    }
                }
            }
            // A zero discount is turned back into 100 so a priced line is never multiplied by
            // zero.
            if (  (double) arrPrice[1] == 0.0 )  arrPrice[1]=100.0;
        }
        return arrPrice;
    }
}
