/*
 * Prepares a bill-detail screen before it is used. initValue reads the bill id, bill type and
 * order flag from the launching intent. From these it builds the class key, form title and table
 * name. It then copies many per-type switches and defaults from the shared parameter table into
 * fields that the rest of the activity reads. Those fields are shared state, so initValue has to
 * run before any code that depends on them. It ends by calling getPrivlege and turning the global
 * money format into a display pattern.
 */
package com.bravafen.yatapp.ui.bill;

import android.support.v7.widget.PopupMenu;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds the whole configuration of one bill as instance fields, so each screen instance carries
 * its own bill type, mode and parameter switches.
 */
public class BillItemActivity extends BillBaseActivity
        implements PopupMenu.OnMenuItemClickListener {
    /**
     * All three formatters are fixed to GMT in initValue, so a given date formats the same way
     * whatever time zone the device uses.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat mTimeFormat;
    private SimpleDateFormat mTimeFormat2;
    /**
     * initValue replaces this with a new empty list on every call, so nothing carries over from an
     * earlier call.
     */
    private List<String[]> wListFormula;
    /**
     * wbAdd and wbEdt are always opposites, and both are decided only by whether the intent's bill
     * id is positive.
     */
    private boolean wbAdd;
    private boolean wbEdt;
    private boolean wbView;
    private long wiBillId;
    private int wiBillType;
    private double wiTaxrate;
    private double wiTaxrateAdded;
    private String wsBarCodeStyle;
    private String wsClassName;
    private String wsFormName;
    private String wsTabName;
    private boolean wbOrder = false;
    private String wsDispFormatMoney = "";
    private String wsDefStoId = "";
    private String wsDefStoName = "";
    /**
     * This starts at "1", and initValue overwrites it from the parameter table using the same
     * default.
     */
    private String wsSummaryStyle = "1";
    /**
     * For type 6 this is read from the parameters. Later in initValue it is forced to "3" for
     * every type when the extra list lacks "112", and that later step wins.
     */
    private String wsDefPayCarryType = "0";
    private String wsRefMoenySumToField = "";
    private String wsCopyGoodsExt = "";
    private String wsCopyClientExt = "";
    private String wsCopyClientExt2 = "";
    /**
     * This stays empty unless the bill type is 1, 2, 5 or 6 and the rounding parameter is switched
     * on.
     */
    private String wsTrunc = "";
    private String wsGetOrderMoneyToField = "";
    private String wsBarCodeSeprate = "";
    private boolean wbSaleNoNeedCost = false;
    private boolean wbMultiExpress = false;
    private boolean wbCanZeroNum = false;
    private boolean wbSameGoodsMulti = true;
    private boolean wbHintUnitPrice0 = false;
    private boolean wbNeedPlanDate = false;
    /**
     * This defaults to true. Types 1, 2, 5, 6, 7 and 8 re-read it with a default of false, and
     * every other type keeps true.
     */
    private boolean wbNeedBusiuser = true;
    private boolean wbClientPriceTrace = true;
    private boolean wbLastRefPrice = false;
    private boolean wbLastRetailPrice = false;
    private boolean wbNoMsgCarryAndDetail = true;
    private boolean wbCarryMoneyToDetail = false;
    private boolean wbSumOtherMoneyByDetail = false;
    private boolean wbOverOrderNum = false;
    private boolean wbCarryNoInPay = false;
    private boolean wbFeeNoInPay = false;
    private boolean wbDelRedBill = false;
    private boolean wbShowOrderDetail = false;
    private String wsPriceType_in = "";
    private String wsPriceType_out = "";
    private String wsPriceTypeUse_in = "";
    private String wsPriceTypeUse_out = "";
    private boolean wbNoCalcNullValue = false;
    private boolean wbSpecCalc = false;
    // 是否客户销售额计算公式
    private boolean wbClientCalc = false;
    private String wsRefreshCalcByOrder = "";

    // 读取 intent 参数和系统参数，初始化单据名称、格式、价格及计算选项
    private void initValue() {
        // A missing "billid" extra gives 0, which puts the screen in add mode. Only a positive id
        // means an existing bill is being edited.
        wiBillId = getIntent().getLongExtra("billid", 0);
        wiBillType = getIntent().getIntExtra("billtype", 0);
        if (wiBillId > 0) {
            wbAdd = false;
            wbEdt = true;
        } else {
            wbAdd = true;
            wbEdt = false;
        }

        wbView = false;
        wbOrder = getIntent().getBooleanExtra("isOrder", false);

        String strTmpClass;
        if (wbOrder) {
            strTmpClass = "TFMORDERITEM_";
            wsTabName = "orderitem";
        } else {
            strTmpClass = "TFMINOUTITEM_";
            wsTabName = "billitem";
        }
        // Example: with isOrder set, type 2 and app name "IMS", the key is "TFMORDERITEM_2_I". A
        // non-order type 6 under "CK" gives "TFMINOUTITEM_6_C".
        wsClassName = strTmpClass + String.valueOf(wiBillType);
        if (PubVarDefine.psAppName.equals("IMS") && Arrays.asList(2, 6, 8).contains(wiBillType)) {
            wsClassName += "_I";
        } else if (PubVarDefine.psAppName.equals("CK") && Arrays.asList(1, 2, 5, 6, 7, 8).contains(wiBillType)) {
            wsClassName += "_C";
        }

        // IMS titles only types 6, 8 and 2. Any type without a branch or case leaves wsFormName at
        // its current value, which is null on first use.
        if (PubVarDefine.psAppName.equals("IMS")) {
            if (wiBillType == 6) {
                wsFormName = "送货单";
            } else if (wiBillType == 8) {
                wsFormName = "退货单";
            } else if (wiBillType == 2) {
                wsFormName = "订单";
            }
        } else {
            switch (wiBillType) {
                case 1:
                    wsFormName = "采购订单";
                    break;
                case 2:
                    wsFormName = "销售订单";
                    break;
                case 5:
                    wsFormName = "采购入库单";
                    break;
                case 6:
                    wsFormName = "销售出库单";
                    break;
                case 7:
                    wsFormName = "采购退货单";
                    break;
                case 8:
                    wsFormName = "销售退货单";
                    break;
                case 11:
                    wsFormName = "其他入库单";
                    break;
                case 12:
                    wsFormName = "其他出库单";
                    break;
                case 18:
                    wsFormName = "盘点单";
                    break;
            }
        }


        wListFormula = new ArrayList<String[]>();

        // The format is plain year-month-day with no time, used for date-only values.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        mTimeFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mTimeFormat2.setTimeZone(TimeZone.getTimeZone("GMT"));

        wsDefStoId = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "默认仓库", "");
        wsDefStoName = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "默认仓库名称", "");
        wsSummaryStyle = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "单据摘要格式", "1");

        // Tax rates are only loaded for purchase/sales orders and in/out bills, types 1, 2, 5 and
        // 6. Double.valueOf throws NumberFormatException if a stored rate is not numeric.
        if (Arrays.asList(1, 2, 5, 6).contains(wiBillType)) {
            wiTaxrate = Double.valueOf(PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "普通发票税率", "0"));
            wiTaxrateAdded = Double.valueOf(PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "增值税发票税率", "0"));
            // The same parameter name is first tested as a switch and then read as text. When the
            // switch is on, its stored value (default "角") becomes the rounding mode.
            if (PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "整单抹零(免收取整)方式", false)) {
                wsTrunc = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "整单抹零(免收取整)方式", "角");
            }
        }

        // The customer sales formula applies only to sales-side types 2, 6 and 8. The salesperson
        // and handler checks use separate parameters for the sales and purchase sides.
        if (Arrays.asList(2, 6, 8).contains(wiBillType)) {
            wbClientCalc = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "启用客户销售额计算公式", false);
            wbNeedBusiuser = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "销售单保存时业务员不能为空", false);
        } else if (Arrays.asList(1, 5, 7).contains(wiBillType)) {
            wbNeedBusiuser = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "采购单保存时经手人不能为空", false);
        }

        // Cost handling and per-line express settings are read only for in/out bills, so for
        // orders they keep their false defaults.
        if (!wbOrder) {
            wbSaleNoNeedCost = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "出库不需考虑成本", false);
            wbMultiExpress = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "采购入库可设置每个明细的物流快递", false);
        }

        wbCanZeroNum = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "业务单据明细数量允许为0", false);

        // Each branch reads only the save and freight rules for one bill type: type 6 sales out,
        // type 5 purchase in, types 1 and 2 orders.
        if (wiBillType == 6) {
            wbOverOrderNum = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "销售数量不可超过订单数量", false);
            wsDefPayCarryType = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "销售单运费默认付款类别", "0");
            wbNoMsgCarryAndDetail = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "单据保存时，物流运费与明细的运费总额不相等不提示", true);
            wbCarryMoneyToDetail = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "销售单运费分摊到明细", false);
            wbSumOtherMoneyByDetail = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "销售单明细中的其他费用自动合计", false);
        } else if (wiBillType == 5) {
            wbCarryNoInPay = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "采购入库的运费不计入应付款", false);
            wbFeeNoInPay = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "采购入库的其他费用不计入应付款", false);
        } else if (Arrays.asList(1, 2).contains(wiBillType)) {
            wbNeedPlanDate = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "订单保存时交货日期不能为空", false);
        }

        // The target field for summed reference money is filled only when the switch is on, and
        // otherwise stays empty.
        if (Arrays.asList(1, 2, 5, 6, 7, 8).contains(wiBillType)) {
            //销售单的参考金额可汇总
            if (PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "销售单的参考金额可汇总", false)) {
                wsRefMoenySumToField = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "销售单的参考金额可汇总", "");
            }
        }

        //商品扩展信息复制到单据扩展信息
        if (PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "商品扩展信息复制到单据扩展信息", false)) {
            wsCopyGoodsExt = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "商品扩展信息复制到单据扩展信息", "");
        }
        //客户/供应商的扩展信息提取到单据的扩展信息
        if (PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "客户/供应商的扩展信息提取到单据的扩展信息", false)) {
            wsCopyClientExt = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "客户/供应商的扩展信息提取到单据的扩展信息", "");
        }
        //提取其他单位数值到单据指定数据项
        if (PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "提取其他单位数值到单据指定数据项", false)) {
            wsCopyClientExt2 = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "提取其他单位数值到单据指定数据项", "");
        }
        //在单据明细中同一商品可录入多行
        wbSameGoodsMulti = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "在单据明细中同一商品可录入多行", true);
        //可删除已红冲的单据
        wbDelRedBill = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "可删除已红冲的单据", true);

        // This check runs after the type-6 parameter read on purpose, so it overrides the
        // parameter value.
        if (!PubVarDefine.arrExtraList.contains("112")) {
            wsDefPayCarryType = "3";
        }
        // This runs after the earlier cost-parameter read, so under IMS wbSaleNoNeedCost is always
        // true whatever that parameter says.
        if (PubVarDefine.psAppName.equals("IMS")) {
            //IMS 默认出库不需要考虑成本
            wbSaleNoNeedCost = true;
            //引单调用订单的订金/定金
            if (PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "引单调用订单的订金/定金", false)) {
                wsGetOrderMoneyToField = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "引单调用订单的订金/定金", "extnum8");
                // The field name is stored in upper case, so the default "extnum8" becomes
                // "EXTNUM8".
                wsGetOrderMoneyToField = wsGetOrderMoneyToField.toUpperCase();
            }
        }
        wsBarCodeStyle = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "商品条码格式", "1");
        wsBarCodeSeprate = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "商品条码分隔符", "-");
        // Price priority and the enabled price lists are comma-separated type codes. Only the
        // purchase pair or the sales pair is filled, and the other pair stays empty. Type 42 uses
        // the sales lists.
        if (Arrays.asList(1, 5, 7).contains(wiBillType)) {
            wsPriceType_in = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "采购价格优先级设置", "3,2,11,12");
            wsPriceTypeUse_in = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "已启用的采购价格", "3,11,12");
        } else if (Arrays.asList(2, 6, 8, 42).contains(wiBillType)) {
            wsPriceType_out = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "销售价格优先级设置", "1,2,3,4,9,13,5,6,7,8,10,12");
            wsPriceTypeUse_out = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "已启用的销售价格", "1,3,4,9,13,5,6,7,8");
        }

        // Price tracing and last-price options apply only to trading bills. The three formula and
        // spec settings are read the same way for both type groups.
        if (Arrays.asList(1, 2, 5, 6, 7, 8).contains(wiBillType)) {
            wbClientPriceTrace = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "启用客户价格跟踪", true);
            wbLastRefPrice = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "采购及销售参考价启用最近价", false);
            wbLastRetailPrice = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "销售零售价启用最近价", false);
            //计算公式数据项为空可不参与计算
            wbNoCalcNullValue = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "计算公式数据项为空可不参与计算", false);
            //计算公式按设定顺序进行运算
            wsRefreshCalcByOrder = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "计算公式按设定顺序进行运算", "");
            //商品规格为计量值
            wbSpecCalc = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "商品规格为计量值", false);
        } else if (Arrays.asList(3, 4, 11, 12).contains(wiBillType)) {
            //计算公式数据项为空可不参与计算
            wbNoCalcNullValue = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "计算公式数据项为空可不参与计算", false);
            //计算公式按设定顺序进行运算
            wsRefreshCalcByOrder = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "计算公式按设定顺序进行运算", "");
            //商品规格为计量值
            wbSpecCalc = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "商品规格为计量值", false);
        }
        // This prompt reads the parameter table through AppDataAccess.getInstance() rather than
        // through the pAppDataAccess field used elsewhere in initValue.
        if (wiBillType == 6) {
            wbHintUnitPrice0 = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "销售出库单保存时商品单价为0提示", false);
        } else if (wiBillType == 5) {
            wbHintUnitPrice0 = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "采购入库单保存时商品单价为0提示", false);
        }
        // Order detail is shown only on type 2, only when extra "O" is present, and then depends
        // on the user's other-right 81.
        if (wiBillType == 2) {
            if (PubVarDefine.arrExtraList.contains("O")) {
                wbShowOrderDetail = PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther, 81);
            }
        }

        //获取各类操作的权限
        getPrivlege();

        // This turns the global money format into a display pattern with optional decimals. A
        // format that starts with "." gives "0".
        wsDispFormatMoney = PubVarDefine.psFormatMoney;
        int iPos = wsDispFormatMoney.indexOf(".");
        if (iPos == 0) {
            wsDispFormatMoney = "0";
        } else {
            StringBuilder sbTmp = new StringBuilder("0.");
            // One "#" is added for each character after the dot. For example, "0.00" has its dot
            // at 1 and length 4, so i runs 1 to 2 and the result is "0.##".
            for (int i = 1; i < wsDispFormatMoney.length() - iPos; i++) {
                sbTmp.append("#");
            }
            wsDispFormatMoney = sbTmp.toString();
        }
    }

}
