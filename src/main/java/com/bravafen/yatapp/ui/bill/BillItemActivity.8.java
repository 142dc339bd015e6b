/*
 * Fills and recalculates the detail rows of a bill. A new detail row first gets header values, a
 * display order and an in/out tag. It is then filled from a selected goods row, with prices, units
 * and extension fields chosen by the bill type and the PubVarDefine app settings. After filling,
 * the row's fields are refreshed and the bill's formula, if any, is evaluated on the server to set
 * AGIOPRICE. Stock quantities for all detail rows can be reloaded from a server query and matched
 * back by GOODSID, with server callbacks posting row and adapter updates through runOnUiThread.
 */
package com.bravafen.yatapp.ui.bill;

import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.widgets.ShowDialog;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements PopupMenu.OnMenuItemClickListener, so a popup menu can report item clicks to this
 * activity; the detail-row logic below relies on state kept in the fields that follow.
 */
public class BillItemActivity extends BillBaseActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Bill header row; supplies ID, DESTSTOID and DESTSTONAME to new detail rows, FORMULAFVALUE to
     * the formula step, and DESTSTOID to the stock query.
     */
    private DataRow drBill;
    /**
     * Bill type code that selects the branches in every method below, by membership in fixed lists
     * of integers.
     */
    private int wiBillType;
    /**
     * Detail table whose rows are filled here; its columns decide which copy-extension targets
     * exist, and setStockNum scans its rows.
     */
    private DataTable dtDetail;
    /**
     * Adapter shown for dtDetail; it is refreshed and notified after asynchronous changes to rows.
     */
    private CustomAdapter adtDetail;
    /**
     * Highest display order handed out so far; it is incremented before each assignment, so
     * starting from 0 the first new row gets 1.
     */
    private int wiMaxOrder;
    /**
     * When true, new rows keep whatever INVOICESTATE and INVOICEMONEY they already have instead of
     * being reset to zero.
     */
    private boolean wbOrder = false;
    /**
     * Its text is sent as aStockDate in the stock query.
     */
    private TextView tvBillDate;
    /**
     * Sent as aSessionId in the stock query.
     */
    private String wsSessionId2 = "";
    /**
     * Comma-separated list of extension fields to copy from the goods row into the detail row;
     * empty disables copying.
     */
    private String wsCopyGoodsExt = "";
    /**
     * When true, a nonzero LASTREFPRICE on the goods row overrides REFPRICE.
     */
    private boolean wbLastRefPrice = false;
    /**
     * When true, a nonzero LASTRETAILPRICE on the goods row overrides RETAILPRICE.
     */
    private boolean wbLastRetailPrice = false;

    /**
     * Chooses the text put in place of a formula placeholder whose field has no value: "1" when
     * true, "0" when false.
     */
    private boolean wbNoCalcNullValue = false;

    /**
     * Copies a selected goods row dr into detail row drRow. Reading INOUTTAG requires
     * initDetailOnNewRow to have run on drRow first. The order matters: prices and units are set,
     * then the type-specific overrides, then the refresh and formula steps that depend on them.
     */
    private void getSelGoodsData(DataRow drRow, DataRow dr) {
        // 根据选择商品的DataRow记录，自动填充明细记录信息
        drRow.setField("GOODSID", getValue(dr, "GOODSID", Long.valueOf(0)));
        drRow.setField("GOODSCODE", getValue(dr, "GOODSCODE", ""));
        drRow.setField("GOODSNAME", getValue(dr, "GOODSNAME", ""));
        drRow.setField("GOODSSPEC", getValue(dr, "GOODSSPEC", ""));
        drRow.setField("BARCODE1", getValue(dr, "BARCODE1", ""));
        drRow.setField("BARCODE2", getValue(dr, "BARCODE2", ""));
        drRow.setField("STATION", getValue(dr, "GOODSSTATION", ""));
        drRow.setField("GOODSKIND", getValue(dr, "GOODSKIND", Integer.valueOf(1)));
        drRow.setField("GOODSTYPENAME", getValue(dr, "GOODSTYPENAME", ""));
        drRow.setField("UNIT", getValue(dr, "UNIT", ""));
        drRow.setField("RATIO", getValue(dr, "RATIO", Double.valueOf(0)));

        // When the RATIO lookup compares equal to the string "0", the unit falls back to a ratio
        // of 1 and the goods' BASEUNIT.
        if (getValue(drRow, "RATIO", "0").equals("0")) {
            drRow.setField("RATIO", Double.valueOf(1));
            drRow.setField("UNIT", getValue(dr, "BASEUNIT", ""));
        }

        drRow.setField("NUM", getValue(dr, "NUM", Double.valueOf(1)));

        // This app name and version test recurs below to gate the second unit, the batch and
        // validity fields, and the sequence fields.
        if ((PubVarDefine.psAppName.equals("YM") && (PubVarDefine.psAppVerName.equals("ZY") || PubVarDefine.psAppVerName.equals("YT"))) ||
                (PubVarDefine.psAppName.equals("CK") && PubVarDefine.psAppVerName.equals("ZY"))) {
            drRow.setField("UNIT2", getValue(dr, "UNIT2", "").toString());
            // NUM2 starts at 0 only when the goods has a second unit.
            if (!getValue(dr, "UNIT2", "").toString().equals(""))
                drRow.setField("NUM2", Double.valueOf(0));
        }

        drRow.setField("BASEUNIT", getValue(dr, "BASEUNIT", ""));
        if (PubVarDefine.psAppName.equals("IMS"))
            drRow.setField("COSTPRICE", getValue(dr, "PRICEIN2", Double.valueOf(0)));
        else {
            // For IMS only PRICEIN2 becomes the cost price. Otherwise, for these bill types the
            // goods COSTPRICE feeds COSTPRICE and, for some types, UNITPRICE too.
            if (Arrays.asList(2, 6, 11, 12, 13, 14, 15, 16, 17, 18, 32, 23, 24, 25, 35, 36, 34, 26).contains(wiBillType)) {
                if (Arrays.asList(17, 15, 32, 2, 6).contains(wiBillType)) {
                    drRow.setField("COSTPRICE", getValue(dr, "COSTPRICE", Double.valueOf(0)));
                } else if (Arrays.asList(23, 24, 35, 36, 26).contains(wiBillType)) {

                    drRow.setField("COSTPRICE", getValue(dr, "COSTPRICE", Double.valueOf(0)));
                    drRow.setField("UNITPRICE", getValue(dr, "COSTPRICE", Double.valueOf(0)));
                }
                if (Arrays.asList(12, 13, 14, 15, 18, 16, 32).contains(wiBillType)) {
                    drRow.setField("UNITPRICE", getValue(dr, "COSTPRICE", Double.valueOf(0)));
                }
            }
        }

        // Defaults used by index below: [0] unit price 0, [1] discount 100, [2] promotion ID 0.
        // They stay in place for the listed types, so those rows keep a discount of 100 and no
        // promotion.
        Double arrPrice[] = {Double.valueOf(0), Double.valueOf(100), Double.valueOf(0)};
        if (!Arrays.asList(11, 12, 13, 14,15, 16, 17, 18, 32, 23, 24, 25, 35, 36, 34, 26).contains(wiBillType))
            arrPrice = getPriceByPriority(dr);

        drRow.setField("STOCKNUM", (Double) getValue(dr, "STONUM", Double.valueOf(0)));
        drRow.setField("STOCKNUM2", (Double) getValue(dr, "STONUM2", Double.valueOf(0)));

        // Type 17 takes the whole stock quantity as NUM. Type 18 clears NUM and NUM2 and moves the
        // goods NUM into NUM3, which is refreshed first further down.
        if (wiBillType == 17) {
            drRow.setField("NUM", (Double) getValue(dr, "STONUM", Double.valueOf(0)));
        } else if (wiBillType == 18) {
            drRow.setField("NUM", null);
            drRow.setField("NUM4", (Double) getValue(dr, "STONUM2", Double.valueOf(0)));
            drRow.setField("NUM2", null);
            drRow.setField("NUM3", dr.getField("NUM"));
        }
        // Type 18 keeps any UNITPRICE set from COSTPRICE above instead of the priority price.
        if (wiBillType != 18)
            drRow.setField("UNITPRICE", arrPrice[0]);

        drRow.setField("AGIO", arrPrice[1]);
        drRow.setField("PROMOTIONID", Long.valueOf(arrPrice[2].longValue()));
        drRow.setField("TAXRATE", Double.valueOf(0));
        drRow.setField("TAXMONEY", Double.valueOf(0));
        drRow.setField("RETAILPRICE", (Double) getValue(dr, "PRICERETAIL", Double.valueOf(0)));

        // REFPRICE and LIMITPRICE depend on the in/out tag already on drRow: inbound (1) uses
        // PRICEIN1/PRICEHIGH, outbound (-1) uses PRICEPRE1/PRICELOW; any other combination leaves
        // both untouched.
        if (Arrays.asList(1, 3, 17).contains(wiBillType) && (Integer) getValue(drRow, "INOUTTAG", Integer.valueOf(0)) == 1) {
            drRow.setField("REFPRICE", (Double) getValue(dr, "PRICEIN1", Double.valueOf(0)));
            drRow.setField("LIMITPRICE", (Double) getValue(dr, "PRICEHIGH", Double.valueOf(0)));
        } else if (Arrays.asList(2, 4).contains(wiBillType) && (Integer) getValue(drRow, "INOUTTAG", Integer.valueOf(0)) == -1) {
            drRow.setField("REFPRICE", (Double) getValue(dr, "PRICEPRE1", Double.valueOf(0)));
            drRow.setField("LIMITPRICE", (Double) getValue(dr, "PRICELOW", Double.valueOf(0)));
        }

        // The column check keeps the lookup from touching a field that the goods table does not
        // have; a value of 0 leaves the earlier price in place.
        if (wbLastRefPrice && dr.getTable().getColumns().getColumn("LASTREFPRICE") != null && (Double) getValue(dr, "LASTREFPRICE", Double.valueOf(0)) != 0)
            drRow.setField("REFPRICE", (Double) getValue(dr, "LASTREFPRICE", Double.valueOf(0)));

        if (wbLastRetailPrice && dr.getTable().getColumns().getColumn("LASTRETAILPRICE") != null && (Double) getValue(dr, "LASTRETAILPRICE", Double.valueOf(0)) != 0)
            drRow.setField("RETAILPRICE", (Double) getValue(dr, "LASTRETAILPRICE", Double.valueOf(0)));

        drRow.setField("BASEWEIGHT", (Double) getValue(dr, "WEIGHT", Double.valueOf(0)));
        drRow.setField("BATCHNUM", "");

        if ((PubVarDefine.psAppName.equals("YM") && (PubVarDefine.psAppVerName.equals("ZY") || PubVarDefine.psAppVerName.equals("YT"))) ||
                (PubVarDefine.psAppName.equals("CK") && PubVarDefine.psAppVerName.equals("ZY"))) {
            drRow.setField("ISBATCH", (Short) getValue(dr, "ISBATCH", Short.valueOf((short) 0)));
            drRow.setField("ISAUTOBATCH", (Short) getValue(dr, "ISAUTOBATCH", Short.valueOf((short) 0)));
            drRow.setField("ISVALIDDATE", (Short) getValue(dr, "ISVALIDDATE", Short.valueOf((short) 0)));
            drRow.setField("VALIDDAY", (Double) getValue(dr, "VALIDDATE", Double.valueOf(0)));
        }
        drRow.setField("COSTTYPE", (Short) getValue(dr, "COSTTYPE", Short.valueOf((short) 1)));
        drRow.setField("GOODSTYPE", (Long) getValue(dr, "GOODSTYPE", Long.valueOf(0)));

        drRow.setField("GUNIT2", getValue(dr, "UNIT2", ""));
        drRow.setField("OTHERUNIT", getValue(dr, "OTHERUNIT", ""));
        drRow.setField("OTHERUNITLIST", getValue(dr, "OTHERUNITLIST", ""));
        drRow.setField("OTHERRATIOLIST", getValue(dr, "OTHERRATIOLIST", ""));

        if (PubVarDefine.psAppVerName.equals("ZY") ||
                PubVarDefine.psAppVerName.equals("YT")) {
            drRow.setField("ISBIND", (Short) getValue(dr, "ISBIND", Short.valueOf((short) 0)));
        }
        drRow.setField("ISSTATION", (Short) getValue(dr, "ISSTATION", Short.valueOf((short) 0)));

        drRow.setField("ISWEIGHT", (Short) getValue(dr, "ISWEIGHT", Short.valueOf((short) 0)));
        if ((PubVarDefine.psAppName.equals("YM") && (PubVarDefine.psAppVerName.equals("ZY") || PubVarDefine.psAppVerName.equals("YT"))) ||
                (PubVarDefine.psAppName.equals("CK") && PubVarDefine.psAppVerName.equals("ZY"))) {
            drRow.setField("ISSEQUENCE", (Short) getValue(dr, "ISSEQUENCE", Short.valueOf((short) 0)));
            // A goods flagged with ISSEQUENCE 1 starts with quantity 0 instead of the default 1.
            if ((Short) getValue(dr, "ISSEQUENCE", Short.valueOf((short) 0)) == 1)
                drRow.setField("NUM", Double.valueOf(0));
        }

        drRow.setField("ISSALEWITHIN", (Short) getValue(dr, "ISSALEWITHIN", Short.valueOf((short) 0)));
        drRow.setField("GNOTE", getValue(dr, "NOTE", ""));
        drRow.setField("GEXT1", getValue(dr, "EXT1", ""));
        drRow.setField("GEXT2", getValue(dr, "EXT2", ""));
        drRow.setField("GEXT3", getValue(dr, "EXT3", ""));
        drRow.setField("GEXT4", getValue(dr, "EXT4", ""));
        drRow.setField("GEXT5", getValue(dr, "EXT5", ""));
        drRow.setField("GEXT6", getValue(dr, "EXT6", ""));
        drRow.setField("GEXT7", getValue(dr, "EXT7", ""));
        drRow.setField("GEXT8", getValue(dr, "EXT8", ""));
        drRow.setField("GEXT9", getValue(dr, "EXT9", ""));
        drRow.setField("GEXT10", getValue(dr, "EXT10", ""));

        // Each item maps a destination to a source. "a=b" copies source b to destination a; a bare
        // item containing lowercase "ext" is used as both; any other bare item gets "ext"
        // prefixed. Example "1,gext3=ext5" copies EXT1 to EXT1 and EXT5 to GEXT3. Names are
        // uppercased, and a pair is skipped unless both columns exist.
        if (!wsCopyGoodsExt.equals("")) {
            String[] arrExtField = wsCopyGoodsExt.split(",");
            for (String strItem : arrExtField) {
                String strDesc = "", strSrc = "";
                int iIndex = strItem.indexOf("=");
                if (iIndex == -1) {
                    if (strItem.indexOf("ext") == -1) {
                        strDesc = "ext" + strItem;
                        strSrc = "ext" + strItem;
                    } else {
                        strDesc = strItem;
                        strSrc = strItem;
                    }
                } else {
                    strDesc = strItem.substring(0, iIndex);
                    strSrc = strItem.substring(iIndex + 1);
                }
                if (dtDetail.getColumns().getColumn(strDesc.toUpperCase()) != null && dr.getTable().getColumns().getColumn(strSrc.toUpperCase()) != null)
                    drRow.setField(strDesc.toUpperCase(), getValue(dr, strSrc.toUpperCase(), "").toString());
            }
        }

        // NUM3 is refreshed before NUM and UNITPRICE for type 18, then the bill formula runs on
        // the updated values.
        if (wiBillType == 18) {
            refreshField(drRow, wiBillType, "NUM3");
        }
        refreshField(drRow, wiBillType, "NUM");
        refreshField(drRow, wiBillType, "UNITPRICE");
        clientFormual(drRow);
    }

    /**
     * Asks the server for stock for every goods item (aGoodsId 0) in the bill's destination store
     * as of the bill date, then writes STONUM into matching detail rows.
     */
    private void refreshStockNum() {// 刷新库存，需调接口获取
        final DataTable dtStock = new DataTable("get_goods_price");

        TableRequestInfo tri = new TableRequestInfo();
        // -1 removes the record limit so the whole store's stock list comes back in one fill.
        tri.setMaxRecords(-1); // unlimited
        tri.setIncludeSchema(true);

        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("aSessionId");
        dataParam.setValue(VariantType.variantWithString(wsSessionId2));
        dataParam = arrParam.add();
        dataParam.setName("aStoId");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(drBill.getField("DESTSTOID"))));
        dataParam = arrParam.add();
        dataParam.setName("aClientId");
        dataParam.setValue(VariantType.variantWithString("0"));
        dataParam = arrParam.add();
        dataParam.setName("aGroupId");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(pAppDataAccess.fUseritem.getValue().getGroupId())));
        dataParam = arrParam.add();
        dataParam.setName("aGoodsId");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(0)));
        dataParam = arrParam.add();
        dataParam.setName("aBillType");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(wiBillType)));
        dataParam = arrParam.add();
        dataParam.setName("aRecentPrice");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(0)));
        dataParam = arrParam.add();
        dataParam.setName("aClitrackprice");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(0)));
        dataParam = arrParam.add();
        dataParam.setName("aCliprePrice");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(0)));
        dataParam = arrParam.add();
        dataParam.setName("aPromotionPrice");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(0)));
        dataParam = arrParam.add();
        dataParam.setName("aStockPrice");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(0)));
        dataParam = arrParam.add();
        dataParam.setName("aStockNum");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(1)));
        dataParam = arrParam.add();
        dataParam.setName("aVirTualNum");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(0)));
        dataParam = arrParam.add();
        dataParam.setName("aStockDate");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(tvBillDate.getText().toString())));
        tri.setParameters(arrParam);

        // The callback runs off the UI thread, so both outcomes post their work with runOnUiThread
        // before touching the dialog, the rows or the adapter.
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtStock, tri, new FillRequestTask.Callback() {

            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // A cancelled fill is treated like a failure: the wait dialog is dismissed and the
                // user is asked to refresh again.
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "商品库存刷新出错，请重新刷新。", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < dtStock.getRows().getCount(); i++) {
                                DataRow dr = dtStock.getRows().getRow(i);
                                setStockNum((Long)dr.getField("GOODSID"),(Double)dr.getField("STONUM"));      //用了转换
                            }
                            adtDetail.refreshItem();
                            adtDetail.notifyDataSetChanged();
                        }
                    });

                }
            }
        }).execute();
    }

    /**
     * Sets STOCKNUM on the first detail row whose GOODSID equals aGoodsId; because of the break,
     * later rows with the same goods keep their old value, and no row changes when none matches.
     */
    private void setStockNum(long aGoodsId, double aStockNum) {
        for (int i = 0; i < dtDetail.getRows().getCount(); i++) {
            DataRow dr = dtDetail.getRows().getRow(i);
            if (dr.getField("GOODSID").equals(aGoodsId)) {
                dr.setField("STOCKNUM", Double.valueOf(aStockNum));
                break;
            }
        }
    }

    /**
     * With no bill formula, calcByFormula runs at once on this thread. Otherwise placeholders are
     * substituted and the server evaluates the text, and the result is applied later on the UI
     * thread.
     */
    private void clientFormual(final DataRow row) {
        // 界面相应的公式计算
        String formaual = getValue(drBill, "FORMULAFVALUE", "").toString();
        if (TextUtils.isEmpty(formaual)) { // 没有单据公式
            calcByFormula(row, "NUM");
        } else {
            // {agioprice} is swapped for $result before the scan, so the loop never replaces it
            // with a row value.
            formaual = formaual.replace("{agioprice}", "$result");
            String strParam;
            // Non-greedy, so "{num}*{price}" yields two matches instead of one spanning both.
            Pattern pattern = Pattern.compile("\\{.*?\\}");

            Matcher matcher = pattern.matcher(formaual);
            // The matcher keeps scanning the original text while formaual is rebuilt. replace
            // swaps every copy of a placeholder, so a repeated one is replaced on its first match.
            // Example: with NUM 2.0 and PRICE 5.0, "{num}*{price}" becomes "2.0*5.0".
            while (matcher.find()) {
                strParam = matcher.group();

                strParam = strParam.substring(1, strParam.length() - 1);

                strParam = strParam.toUpperCase();
                Object objValue = getValue(row, strParam, wbNoCalcNullValue ? "1" : "0");
                formaual = formaual.replace(matcher.group(), objValue.toString());
            }

            pAppDataAccess.GetBDService().beginCalcFormula(8, formaual, "", true, new AsyncRequest.IAsyncRequestCallback() {
                @Override
                public void completed(AsyncRequest asyncRequest) {
                    ReferenceType<Double> dValue = new ReferenceType<>();
                    ReferenceType<String> strMsg = new ReferenceType<>();
                    // endCalcFormula reports success and fills dValue; only on success is
                    // AGIOPRICE stored, after which NUM-based calculation reruns and the list is
                    // redrawn.
                    boolean b = pAppDataAccess.GetBDService().endCalcFormula(dValue, strMsg, asyncRequest);
                    if (b) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                row.setField("AGIOPRICE", dValue.getValue());
                                calcByFormula(row, "NUM");
                                adtDetail.refreshItem();
                                adtDetail.notifyDataSetChanged();
                            }
                        });

                    } else
                        ShowDialog.showMsgDlg(mContext,"解析公式异常");
                }

                @Override
                public void failed(AsyncRequest asyncRequest, Exception e) {

                }
            });

        }
    }

    /**
     * Prepares a freshly added detail row and must run before getSelGoodsData, which reads the
     * INOUTTAG set here.
     */
    private void initDetailOnNewRow(DataRow drRow) {
        // 映射单据信息
        drRow.setField("BILLID", getValue(drBill, "ID", Long.valueOf(0)));
        drRow.setField("DESTSTOID", getValue(drBill, "DESTSTOID", Long.valueOf(0)));
        drRow.setField("DESTSTONAME", getValue(drBill, "DESTSTONAME", ""));
        // A new random KEYSTR is assigned on every call, so each row gets its own key.
        drRow.setField("KEYSTR", UUID.randomUUID().toString());
        drRow.setField("AGIO", Double.valueOf(100));
        if (!wbOrder) {
            drRow.setField("INVOICESTATE", Integer.valueOf(0)); // 强制设定
            drRow.setField("INVOICEMONEY", Double.valueOf(0));
        }

        // Only rows whose display order reads as "0" get the next counter value; rows that already
        // have an order keep it and leave wiMaxOrder unchanged.
        if (getValue(drRow, "DISPORDER", "0").equals("0")) {
            wiMaxOrder++;
            drRow.setField("DISPORDER", Integer.valueOf(wiMaxOrder));
        }

        // 明细出入库标识
        drRow.setField("INOUTTAG", Integer.valueOf(0));
        // The tag is reset to 0, then set to 1 or -1 by bill type; types in no list, and 17, 18
        // and 20, end with 0.
        if (Arrays.asList(5, 8, 11, 14, 19, 24, 25, 36).contains(wiBillType)) // 入库单
            drRow.setField("INOUTTAG", Integer.valueOf(1));
        else if (Arrays.asList(7, 6,12,13,15,32).contains(wiBillType)) // 出库单
            drRow.setField("INOUTTAG", Integer.valueOf(-1));
        else if (Arrays.asList(17, 18, 20).contains(wiBillType)) // 借货单,还货单
            drRow.setField("INOUTTAG", Integer.valueOf(0));
    }
}
