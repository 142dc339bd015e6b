/*
 * Shows one line of a bill being edited, lays out its fields from a server-side form
 * configuration, and lets the user edit fields, move between lines, delete a line and return to
 * the caller. Startup runs initValue, then initView, then an asynchronous fill of the form
 * properties; when that fill completes, initLayout builds the field views. initView must come
 * before the fill because it creates the table the fill writes into. Every edit goes from a
 * RowDetailItem2View callback into drRow, then through the formula chain (calcByFormula, formual,
 * calcByHeighFormula), refreshField and refreshRowValue. The shared line view is handed back
 * through pAppDataAccess before the activity finishes with result code 60.
 */
package com.bravafen.yatapp.ui.bill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.dataDialog.StockNum;
import com.bravafen.yatapp.tool.Calculator;
import com.bravafen.yatapp.ui.item.GoodsItemActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.RowDetailItem2View;
import com.bravafen.yatapp.widgets.ShowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillitemDetailActivity2 extends BillBaseActivity {
    /**
     * Shared view over the bill's lines, taken from pAppDataAccess. Its filter hides lines whose
     * IS_SELECT is 2, so wiRow and getCount refer only to the remaining lines.
     */
    private DataTableView dtvTable;
    private DataTableView dtvMath;
    /**
     * Line currently shown. Every edit, formula result and validation reads and writes this row
     * directly, so it must be reloaded whenever wiRow changes.
     */
    private DataRow drRow;
    private DataTable dtFormProp;
    private ChangeDataRow changeDataRow;
    private LinearLayout layBill;
    private LinearLayout layBill2;
    /**
     * Views built in initLayout, one per configured field except ID, kept in layout order so
     * setList and refreshRowValue can rebind them without rebuilding the screen.
     */
    private List<RowDetailItem2View> mWListRowDetailItem2View;
    private List<String> unitlist;
    /**
     * Each entry is {target field, expression with {FIELD} placeholders, CALCORDER, value mode},
     * with names uppercased. After initLayout the list is sorted by ascending CALCORDER.
     */
    private List<String[]> wListFormula; //需要计算的字段的列表
    private List<String[]> wListHeighFormula;
    /**
     * Target names of all formulas; setList uses them to find the views whose values are computed.
     */
    private List<String> wListFormulaName;

    /**
     * NUM of the line at the moment it is shown; chackData restores it when the quantity is edited
     * below the executed quantity.
     */
    private Double wdBeginNum;
    /**
     * Fields that initLayout always locks. GOODSSPEC is added unless the spec-editing parameter
     * covers the current bill type.
     */
    private String[] arrReadField;
    private String wsClassName;
    private int wiBillType;
    private int wiRow;
    private int wiState;

    private Button btnOK;
    private TextView tvList;

    /**
     * Passed back as the "change" extra so the caller knows whether lines were edited or deleted.
     */
    private boolean wbChange;
    /**
     * True means view-only, which is the default when the extra is absent. wbModify turns on the
     * executed-quantity checks for bill types 1 and 2.
     */
    private boolean wbView;
    private boolean wbModify;

    private String wsModifyGoodsSpec_Bill = ""; //在单据明细中可修改商品规格 "所有单据" "采购单据" "销售单据"
    /**
     * Comma-separated goods type IDs. Lines whose GOODSTYPE is in this list skip formula
     * calculation and keep formula fields editable.
     */
    private String wsNoCalcGoodsTypeId; //不进行计算公式的商品类别ID

    private boolean wbNoCalcNullValue = false;
    private boolean wbModifyCalcResult = false; //是否可自行修改计算结果
    private Double wdValueSpecCalc; //商品规格（计量值）的计算结果
    private boolean wbSpecCalc = false; //商品规格是否为计量值
    private String wsRefreshCalcByOrder = ""; //是否根据参数设定中设定的顺序来计算（除合计金额参与计算的字段）
    private boolean wbModifyReadOnly;
    private LinearLayout laySelect;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billitem_detail2);

        // initValue must run before initView because tvList's text reads wiRow and dtvTable.
        // initView must run before openData_FormProp because it creates dtFormProp and layBill,
        // which the fill and initLayout use.
        initValue();
        initToolbar();
        initView();
        mWaitDialog.waitDlg2("正在加载...");
        openData_FormProp();
    }

    private void initValue() {
        dtvTable = pAppDataAccess.getDtv();
        // Registers the view as a change listener on its own table so that it is notified when
        // rows change, for example when del marks a line.
        dtvTable.getTable().addTableChangedListener(dtvTable);
        Intent intent = getIntent();
        wiRow = intent.getIntExtra("position", 0);
        // The filter is set before getRow so that wiRow indexes only lines not marked deleted.
        dtvTable.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow dataRow) {
                return !getValue(dataRow, "IS_SELECT", (Object) 0).equals(2);
            }
        });

        drRow = dtvTable.getRow(wiRow);

        unitlist = new ArrayList<>();
        unitList();
        // Baseline quantity for chackData of the first line shown.
        wdBeginNum = (Double) getValue(drRow, "NUM", 0.00);
        wsClassName = intent.getStringExtra("classname");
        wiBillType = intent.getIntExtra("billtype", 0);
        wbView = intent.getBooleanExtra("bview", true);
        wbModify = intent.getBooleanExtra("modify", false);
        wsNoCalcGoodsTypeId = intent.getStringExtra("nocalctype");
        // The four formula-related parameters are read only for bill types 1 to 8, 11 and 12.
        // Every other type keeps the defaults above: all options off and no order setting.
        if (Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 11, 12).contains(wiBillType)) {
            wbNoCalcNullValue = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "计算公式数据项为空可不参与计算", false);
            wbModifyCalcResult = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "计算公式计算结果可修改", false);
            wsRefreshCalcByOrder = PubDbFunc.getParamValue(AppDataAccess.getInstance().fdtParam, "计算公式按设定顺序进行运算", "");
            wbSpecCalc = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "商品规格为计量值", false);
        }
        wbChange = false;
        wiState = intent.getIntExtra("state", 1);
        mWaitDialog.waitDlg("正在加载...");
        // wsModifyGoodsSpec_Bill stays empty when the parameter is off. Otherwise it holds the
        // parameter's value, defaulting to the all-bills option.
        if (PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "在单据明细中可修改商品规格", false)) {
            wsModifyGoodsSpec_Bill = PubDbFunc.getParamValue(AppDataAccess.getInstance().fdtParam, "在单据明细中可修改商品规格", "所有单据");
        }
        String strReadField = "GOODSCODE,GOODSNAME,GEXT1,GEXT2,GEXT3,GEXT4,GEXT5,GEXT6,GEXT7,GEXT8,GEXT9,GEXT10,GNOTE,GOODSTYPENAME,GOODSKIND,COSTPRICE,COSTMONEY";
        // GOODSSPEC is locked when spec editing is off. It is also locked when the setting names
        // only purchase or only sales bills and wiBillType is not in the matching group (1,3,5,7
        // for purchase; 2,4,6,8 for sales). Example: with the purchase setting, type 4 locks the
        // spec while type 3 leaves it editable.
        if (wsModifyGoodsSpec_Bill.equals("")) {
            strReadField = strReadField + ",GOODSSPEC";
        } else {
            if (!wsModifyGoodsSpec_Bill.equals("所有单据")) {
                if (!(Arrays.asList(1, 3, 5, 7).contains(wiBillType) && wsModifyGoodsSpec_Bill.equals("采购单据")) &&
                        !(Arrays.asList(2, 4, 6, 8).contains(wiBillType) && wsModifyGoodsSpec_Bill.equals("销售单据"))) {
                    strReadField = strReadField + ",GOODSSPEC";
                }
            }
        }
        arrReadField = strReadField.split(",");
        wbModifyReadOnly = wbModifyCalcResult && (wsNoCalcGoodsTypeId.equals("") ||
                Arrays.asList(wsNoCalcGoodsTypeId.split(",")).contains(getValue(drRow, "GOODSTYPE", "0").toString()));
    }

    /**
     * Rebuilds unitlist with the base unit first, then each non-empty OTHERUNITLIST entry; e.g.
     * base "pcs" with "box,,case" gives [pcs, box, case]. It is rerun for every line shown because
     * units differ per goods item.
     */
    private void unitList() { //多计量单位

        unitlist.clear();
        String[] unit = getValue(drRow, "OTHERUNITLIST", "").toString().split(",");
        unitlist.add(drRow.getField("BASEUNIT").toString());//单据基本单位
        for (int i = 0; i < unit.length; i++) {
            if (!unit[i].equals("")) {
                unitlist.add(unit[i]);
            }
        }
    }

    /**
     * Validates the current line first and moves only when chackData passes. The next button's id
     * moves forward, any other view moves back, and moves past either end are ignored.
     */
    public void nextRow(View view) {
        layBill.clearFocus();
        if (chackData()== true) {
            if (view.getId() == R.id.next) {
                if (wiRow < dtvTable.getCount() - 1) {
                    wiRow++;
                    setList();
                }

            } else {
                if (wiRow > 0) {
                    wiRow--;
                    setList();

                }
            }
        }
    }

    /**
     * The same list object is cleared and refilled per line, so anyone holding it sees the current
     * line's units.
     */
    public List<String> getUnit() {
        return unitlist;
    }

    /**
     * Rebinds the existing views to the line at wiRow instead of rebuilding the layout. It reloads
     * units and the NUM baseline, refreshes each view's text, reapplies the lock on formula fields
     * and installs a change callback bound to this row.
     */
    private void setList() {
        mWaitDialog.dlgDimss();
        drRow = dtvTable.getRow(wiRow);
        unitList();
        wdBeginNum = (Double) getValue(drRow, "NUM", 0.00);
        for (int i = 0; i < mWListRowDetailItem2View.size(); i++) {
            RowDetailItem2View itemView = mWListRowDetailItem2View.get(i);
            itemView.setText(getFormatValue(drRow, itemView.getFieldName().toUpperCase(), itemView.getDataType(), "").toString());
            // When calculated results may not be edited, a formula field is editable only for
            // goods types excluded from calculation, and then only outside view mode. Otherwise it
            // is locked.
            String strField = itemView.getFieldName().toUpperCase();
            if (!wbModifyCalcResult && wListFormulaName.contains(strField)) {
                if (!wsNoCalcGoodsTypeId.equals("") && Arrays.asList(wsNoCalcGoodsTypeId.split(",")).contains(getValue(drRow, "GOODSTYPE", "0").toString()) && !isLockedField(strField)) {
                    itemView.readOnly(false);
                    itemView.setListener(!wbView);
                    itemView.setEdtEnable(!wbView && !(wiState == 2 && !wbModify));
                } else {
                    itemView.readOnly(true);
                    itemView.setListener(false);
                    itemView.setEdtEnable(false);
                }

            }

            // An edit writes the value into the row, recalculates dependent formulas, lets
            // refreshField update related fields for this bill type, and redraws every view.
            itemView.setChangeDr(new ChangeDataRow() {
                @Override
                public void ChangeData(String AName, Object AValue) {
                    drRow.setField(AName, AValue);
                    calcByFormula(AName);
                    refreshField(drRow, wiBillType, AName);
                    refreshRowValue();
                    wbChange = true;
                }
            });
        }
        // The position shown is 1-based over the filtered lines, e.g. wiRow 1 of 5 lines shows the
        // second of five.
        tvList.setText("第" + (wiRow + 1) + "个（共" + dtvTable.getCount() + "个)");
    }

    private boolean isLockedField(String strField) {
        return Arrays.asList(arrReadField).contains(strField)
                || (strField.equals("UNIT") && PubVarDefine.psAppName.equals("YM") && PubVarDefine.psAppVerName.equals("XG"))
                || (wiBillType == 18 && !Arrays.asList("NOTE", "NUM3", "GOODSSPEC").contains(strField) && !strField.contains("EXT"));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        txtTitle.setText("已选商品详情");
        toolbar.setNavigationIcon(R.drawable.tb_back);

        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.tb_menu2));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    /**
     * Nothing is computed for excluded goods types. When the spec is a measured value, GOODSSPEC
     * is evaluated once, an empty or unparsable spec giving 0, and formual substitutes that number
     * for {GOODSSPEC}. Calculation starts at the first formula, in CALCORDER order, whose
     * expression mentions the edited field; if none does, nothing is recalculated here.
     */
    private void calcByFormula(String fieldName) {//触发计算公式
        if (wsNoCalcGoodsTypeId.equals("") ||
                !Arrays.asList(wsNoCalcGoodsTypeId.split(",")).contains(getValue(drRow, "GOODSTYPE", "0").toString())) {
            wdValueSpecCalc = 0.00;
            if (wbSpecCalc) {
                String strSpecFormula = getValue(drRow, "GOODSSPEC", "").toString();
                if (!strSpecFormula.equals("")) {
                    wdValueSpecCalc = Calculator.conversion(strSpecFormula);
                    if (wdValueSpecCalc.isNaN())
                        wdValueSpecCalc = 0.00;
                }
            }
            for (int i = 0; i < wListFormula.size(); i++) {
                if (wListFormula.get(i)[1].contains("{" + fieldName + "}")) {
                    formual(fieldName, i);
                    break;
                }
            }
        }
    }

    /**
     * Evaluates formulas from position to the end of the sorted list, so every later formula is
     * recomputed, not only those that use the edited field. Example: AMOUNT={NUM}*{PRICE} (order
     * 1) and SUMMONEY={AMOUNT}+{TAX} (order 2); editing PRICE with NUM 2, PRICE 5, TAX 1 sets
     * AMOUNT to 10, then SUMMONEY to 11. A position equal to the list size occurs when the async
     * step resumes after the last formula.
     */
    private void formual(String fieldName, int position) {
        if (position != wListFormula.size()) {
            for (int j = position; j < wListFormula.size(); j++) {
                final String[] strFormula = wListFormula.get(j);
                // Value mode 8 is evaluated by the server. The loop stops here, and the callback
                // in calcByHeighFormula resumes at the next position, so the remaining formulas
                // and the final refresh run later on the UI thread.
                if (strFormula[3].equals("8")) {
                    calcByHeighFormula(fieldName, strFormula, j);
                    return;
                } else {
                    Pattern pattern = Pattern.compile("\\{.*?\\}");
                    Matcher matcher = pattern.matcher(strFormula[1]);
                    String strParam, strValue;
                    String strTmp = null;
                    Object value;
                    while (matcher.find()) {
                        strParam = matcher.group();
                        strValue = strParam.substring(1, strParam.length() - 1).toUpperCase();
                        // Each {FIELD} placeholder becomes the row's value. The default passed to
                        // getValue is "1" when empty items may be left out of calculation,
                        // otherwise "0"; with "1", a blank factor in {NUM}*{PRICE} leaves the
                        // product equal to the other factor.
                        value = getValue(drRow, strValue, wbNoCalcNullValue ? "1" : "0");
                        if (strValue.equals("GOODSSPEC")) {
                            value = wdValueSpecCalc;
                        }
                        if (strTmp == null) {
                            // The first replacement starts from the raw expression and later ones
                            // from the partly filled text. replace swaps every occurrence, so a
                            // field used twice is filled in one step.
                            strTmp = strFormula[1].replace(strParam, value.toString());
                        } else {
                            strTmp = strTmp.replace(strParam, value.toString());
                        }
                    }
                    // Spaces are stripped before evaluation, and a NaN result is stored as 0.
                    Double dResult = Calculator.conversion((strTmp == null ? strFormula[1] : strTmp).replace(" ", ""));
                    if (dResult.isNaN()) {
                        drRow.setField(strFormula[0].toUpperCase(), 0.0);
                    } else {
                        drRow.setField(strFormula[0].toUpperCase(), dResult);
                    }
                    // Without an order setting, each result other than SUMMONEY triggers
                    // refreshField at once, so fields derived from it update before the next
                    // formula. With the setting, only the final refreshField of the edited field
                    // runs.
                    if (wsRefreshCalcByOrder.equals("") && !strFormula[0].toUpperCase().equals("SUMMONEY"))
                        refreshField(drRow, wiBillType, strFormula[0].toUpperCase());
                }

            }
            // After the chain, the edited field gets its own refreshField and every view is
            // redrawn.
            refreshField(drRow, wiBillType, fieldName);
            refreshRowValue();
        } else {
            refreshField(drRow, wiBillType, fieldName);
            refreshRowValue();
        }
    }

    /**
     * Prepares a mode-8 formula for the server. The target's own placeholder becomes $result,
     * every other placeholder is replaced with the row value (defaulting as in formual), and the
     * whole text is lowercased. Example: an expression holding {AMOUNT} and {NUM}, with target
     * AMOUNT and NUM 3, is sent with $result and 3 in their places.
     */
    private void calcByHeighFormula(final String fieldName, final String[] strFormula, final int position) {
        Pattern pattern = Pattern.compile("\\{.*?\\}");
        String strTmp = strFormula[1];
        strTmp = strTmp.replace("{" + strFormula[0] + "}", "$result");
        Matcher matcher = pattern.matcher(strTmp);
        String strParam, strValue;
        Object objValue;
        while (matcher.find()) {
            strParam = matcher.group();
            strValue = strParam.substring(1, strParam.length() - 1).toUpperCase();
            objValue = getValue(drRow, strValue, wbNoCalcNullValue ? "1" : "0");
            strTmp = strTmp.replace("{" + strValue + "}", objValue.toString());
        }
        final DataRow drCalc = drRow;
        pAppDataAccess.GetBDService().beginCalcFormula(8, strTmp.toLowerCase(), "", true, new AsyncRequest.IAsyncRequestCallback() {
            @Override
            public void completed(AsyncRequest asyncRequest) {
                final ReferenceType<Double> dValue = new ReferenceType<Double>();
                final ReferenceType<String> strMsg = new ReferenceType<String>();
                // endCalcFormula fills dValue and strMsg through the reference holders. On success
                // the row is updated on the UI thread and formual continues from the following
                // formula. A false result shows a message, and the remaining formulas stay
                // uncalculated.
                boolean b = pAppDataAccess.GetBDService().endCalcFormula(dValue, strMsg, asyncRequest);
                if (b) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            drCalc.setField(strFormula[0], dValue.getValue());
                            if (drCalc == drRow) {
                                formual(fieldName, position + 1);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showMsgDlg(mContext, "解析公式异常");
                        }
                    });
                }
            }

            @Override
            public void failed(AsyncRequest asyncRequest, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowDialog.showMsgDlg(mContext, "解析公式异常");
                    }
                });
            }
        });
    }

    /**
     * Creates the table that openData_FormProp fills, the formula lists, and the OK and edit
     * handlers. changeDataRow is given to every view initLayout builds; like the per-row
     * callback in setList, it also sets wbChange.
     */
    private void initView() {
        dtFormProp = new DataTable("formprop_app_detail2");
        layBill = (LinearLayout) findViewById(R.id.layout);
        mWListRowDetailItem2View = new ArrayList<>();
        btnOK = (Button) findViewById(R.id.btn_Ok);
        tvList = (TextView) findViewById(R.id.tv_list);
        wListFormula = new ArrayList<>(); //根据顺序计算公式的列表
        wListFormulaName = new ArrayList<>();
        wListHeighFormula = new ArrayList<>();
        laySelect = (LinearLayout) findViewById(R.id.linear_goods);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared before validation. On success the shared view is stored back in
                // pAppDataAccess, and result 60 carries the change flag.
                layBill.clearFocus();
                if (chackData()== true) {

                    Intent intent = new Intent();
                    pAppDataAccess.setDtv(dtvTable);
                    intent.putExtra("change", wbChange);
                    setResult(60, intent);
                    finish();
                }
            }
        });
        changeDataRow = new ChangeDataRow() {
            @Override
            public void ChangeData(String AName, Object AValue) {
                drRow.setField(AName, AValue);
                calcByFormula(AName);
                refreshField(drRow, wiBillType, AName);
                refreshRowValue();
                wbChange = true;
            }
        };

        tvList.setText("第" + (wiRow + 1) + "个（共" + dtvTable.getCount() + "个)");

    }

    private void openData_FormProp() {
        final WhereExpression dw = initDw(wsClassName + "@G1", "2", "");
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtFormProp, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask task, Object o) {
                if (task.isFailed() || task.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dtFormProp.getRows().getCount() == 0) {
                                Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                            }
                            initLayout();
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Applies only to modified bills of type 1 or 2, where NUM below EXECNUM is rejected: NUM is
     * restored to wdBeginNum, a message is shown and the views are redrawn. Example: EXECNUM 5,
     * NUM edited from 8 to 3 puts NUM back to 8 and returns false. Every other case passes.
     */
    private boolean chackData() {
        boolean wbOK=true;
        if (wbModify && (wiBillType == 1 || wiBillType == 2) && ((Double) getValue(drRow, "NUM", 0.00) < (Double) getValue(drRow, "EXECNUM", 0.00))) {
            drRow.setField("NUM",wdBeginNum);
            calcByFormula("NUM");
            refreshField(drRow, wiBillType, "NUM");
            ShowDialog.showMsgDlg(mContext, "商品数量不能小于已完成数量");
            refreshRowValue();
            wbOK=false;
        }
        return wbOK;
    }

    /**
     * Builds the field views in dtFormProp row order, records formulas, decides each view's
     * editability and packs the views into rows.
     */
    private void initLayout() {
        DataTableView dtv = new DataTableView(dtFormProp);
        DataColumnCollection dataColumns = drRow.getTable().getColumns();
        RowDetailItem2View itemView;
        LinearLayout layout;
        mWaitDialog.dlgDimss();
        boolean wbGEXT19=false;
        layout=new LinearLayout(mContext);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        layout.setDividerDrawable(ContextCompat.getDrawable(mContext,R.drawable.linear_line_hor));
        layBill.addView(layout);
        for (int i = 0; i < dtv.getCount(); i++) {
            DataRow drTemp = dtv.getRow(i);
            String strValueMode = getValue(drTemp, "VALUEMODE", "").toString();
            // Value modes 3 and 8 define formulas. PROPFIELD and DATACALC are uppercased to match
            // the upper-case names used with getValue, and a missing CALCORDER becomes "0".
            if (Arrays.asList("3", "8").contains(strValueMode)) {
                String strField=getValue(drTemp, "PROPFIELD", "").toString().toUpperCase();
                String strValue = getValue(drTemp, "DATACALC", "").toString().toUpperCase();
                String strOrder = getValue(drTemp, "CALCORDER", (Object) 0).toString();
                String[] arrMath = new String[]{strField, strValue, strOrder, strValueMode};
                wListFormulaName.add(strField);
                wListFormula.add(arrMath);
            }
        }
        for (int i = 0; i < dtv.getCount(); i++) {
            DataRow drTemp = dtv.getRow(i);
            if (!getValue(drTemp, "PROPFIELD", "").toString().toUpperCase().equals("ID")) {
                itemView = new RowDetailItem2View(this, drTemp, changeDataRow, wiBillType);
                // The data type comes from the line table's column of the same name;
                // getFormatValue uses it to format the text.
                itemView.setDataType(dataColumns.getColumn(itemView.getFieldName().toUpperCase()).getDataType());
                // Fields the user may not see under the goods query form go through setPro, and
                // refreshRowValue later shows them as "*****".
                if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", itemView.getFieldName().toUpperCase(), true)) {
                    itemView.setPro();
                }
                itemView.setText(getFormatValue(drRow, itemView.getFieldName().toUpperCase(), itemView.getDataType(), "").toString());
                String strField=itemView.getFieldName().toUpperCase();
                // Fields in arrReadField are locked. Otherwise, when results may not be edited and
                // the goods type is calculated, a field that is the target of any formula
                // (all were collected in the loop above) is locked. Remaining fields accept edits
                // outside view mode, and DESTSTONAME only when not modifying.
                if (Arrays.asList(arrReadField).contains(strField)) {
                    itemView.setListener(false);
                    itemView.setEdtEnable(false);
                    itemView.readOnly(true);
                } else if (!wbModifyCalcResult && wListFormulaName.contains(strField) &&
                        (wsNoCalcGoodsTypeId.equals("") || !Arrays.asList(wsNoCalcGoodsTypeId.split(",")).contains(getValue(drRow, "GOODSTYPE", "0").toString()))) {
                    itemView.setListener(false);
                    itemView.setEdtEnable(false);
                    itemView.readOnly(true);
                } else {
                    if (strField.equals("DESTSTONAME")) {
                        itemView.setListener(!wbView && !wbModify);
                    } else {
                        itemView.setListener(!wbView);
                    }
                }
                // These override the rules above. The unit is locked for that app and version
                // pair. Bill type 18 leaves only NOTE, NUM3, GOODSSPEC and names containing EXT
                // open.
                if (strField.equals("UNIT") && PubVarDefine.psAppName.equals("YM") && PubVarDefine.psAppVerName.equals("XG")) {//该版本不允许修改单位
                    itemView.setListener(false);
                    itemView.setEdtEnable(false);
                    itemView.readOnly(true);
                }
                if (wiBillType == 18 && !Arrays.asList("NOTE", "NUM3", "GOODSSPEC").contains(strField) && !strField.contains("EXT")) {
                    itemView.setListener(false);
                    itemView.setEdtEnable(false);
                    itemView.readOnly(true);
                }
                LinearLayout.LayoutParams lparam;
                // When wbGEXT19 is set, layout points at the first child of a GEXT18/GEXT19 row,
                // and this view is nested there at full width. Otherwise a new row starts unless
                // ISNEXTROW3 is 1 and the current row holds at most one view, so a row holds at
                // most two views. Example: A (0), B (1), C (1) give rows [A, B] and [C].
                if(wbGEXT19){
                    layout.addView(itemView);
                    lparam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(lparam);
                    wbGEXT19=false;
                }else {
                    if (!getValue(drTemp, "ISNEXTROW3", (Object) 0).equals(1)||layout.getChildCount()>1) {
                        layout=new LinearLayout(mContext);
                        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                        layout.setDividerDrawable(ContextCompat.getDrawable(mContext,R.drawable.linear_line_hor));
                        layout.addView(itemView);
                        layBill.addView(layout);
                    } else {
                        // A GEXT18/GEXT19 that joins a row gets setHeight2, and layout then
                        // switches to the row's first child. That child must be a LinearLayout for
                        // the cast to succeed, and the next view goes into it.
                        if(Arrays.asList("GEXT18", "GEXT19").contains(itemView.getFieldName())){
                            itemView.setHeight2();
                            layout.addView(itemView);
                            wbGEXT19=true;
                            layout=(LinearLayout)layout.getChildAt(0);
                            layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                            layout.setDividerDrawable(ContextCompat.getDrawable(mContext,R.drawable.linear_line_hor));
                        }else {
                            layout.addView(itemView);
                        }
                    }
                }
                mWListRowDetailItem2View.add(itemView);

            }
        }
        //按计算公式的计算顺序进行排序
        Collections.sort(wListFormula, new Comparator<String[]>() {
            @Override
            public int compare(String[] arr1, String[] arr2) {
                // Integer.valueOf throws on a non-numeric CALCORDER. Collections.sort is stable,
                // so equal orders keep their configured sequence.
                int iOrder1 = Integer.valueOf(arr1[2]);
                int iOrder2 = Integer.valueOf(arr2[2]);
                return (iOrder1 > iOrder2) ? 1 : ((iOrder1 == iOrder2) ? 0 : -1);
            }
        });
        // State 2 without modify disables text entry on every view after setup.
        if (wiState == 2 && !wbModify) {
            for (int i = 0; i < mWListRowDetailItem2View.size(); i++) {
                mWListRowDetailItem2View.get(i).setEdtEnable(false);
            }
        }
        // The goods selection area is shown only when editing is allowed.
        if(!wbView){
            laySelect.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Produces FORMNAME = formname AND FORMTYPE = formtype AND ISDISPLAY<disPlay> = 1. disPlay is
     * appended to the column name, so "" selects ISDISPLAY itself.
     */
    private WhereExpression initDw(String formname, String formtype, String disPlay) {

        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME"), new ConstantExpression(formname, DataType.String), BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE"), new ConstantExpression(formtype, DataType.String), BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY" + disPlay), new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);
        WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        WhereExpression dw = new BinaryExpression(dw12, dw3, BinaryOperator.And);

        return dw;

    }



    /**
     * Redraws every view from drRow, masking fields hidden by the user's field permissions. Edits,
     * calculations, failed validations and returned selections all call it.
     */
    private void refreshRowValue() {
        for (int i = 0; i < mWListRowDetailItem2View.size(); i++) {
            RowDetailItem2View itemView = mWListRowDetailItem2View.get(i);
            if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", itemView.getFieldName().toUpperCase(), true)) {
                itemView.setText("*****");
            } else {
                itemView.setText(getFormatValue(drRow, itemView.getFieldName().toUpperCase(), itemView.getDataType(), "").toString());
            }
        }
    }

    /**
     * Deletion is refused for an executed line (non-zero EXECNUM) on modified bills of type 1 or
     * 2. Otherwise IS_SELECT 2 marks the line, which the filter hides, so the count drops by one.
     * If wiRow then equals the count, the last line was removed and the previous one is shown.
     * With no lines left, the view is handed back and the activity finishes with result 60.
     */
    public void del(View view) {
        if (wbModify && (wiBillType == 1 || wiBillType == 2) && (Double) getValue(drRow, "EXECNUM", 0.00) != 0) {

            ShowDialog.showMsgDlg(mContext, "该商品已被执行，不能被删除");
        } else {
            wbChange = true;
            drRow.setField("IS_SELECT", 2);
            if (wiRow == dtvTable.getCount()) {
                wiRow--;
            }
            if (dtvTable.getCount() == 0) {
                pAppDataAccess.setDtv(dtvTable);
                Intent intent = new Intent();
                intent.putExtra("change", wbChange);
                setResult(60, intent);
                finish();
            } else {
                setList();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_billdetailitem, menu);
        // The menu's delete item is always hidden, so deletion goes through del. The stock view is
        // hidden when the app name is "IMS".
        menu.findItem(R.id.itemDelDetail).setVisible(false);
        if (PubVarDefine.psAppName.equals("IMS")) {
            menu.findItem(R.id.itemViewStockNum).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        layBill.clearFocus();
        boolean wbDo=true;

        if(!chackData()){
            wbDo=true;
        }else {

            setResult(60);
            Intent intent;
            switch (item.getItemId()) {
                case android.R.id.home:
                    layBill.clearFocus();
                    intent = new Intent();
                    intent.putExtra("change", wbChange);
                    setResult(60, intent);
                    break;
                case R.id.itemViewStockNum:
                    StockNum stockNum = new StockNum(mContext, drRow);
                    break;
                case R.id.itemViewGoods:
                    intent = new Intent(mContext, GoodsItemActivity.class);
                    intent.putExtra("goodsid", (long) drRow.getField("GOODSID"));
                    intent.putExtra("read", true);
                    startActivity(intent);
                    break;
            }
            wbDo= super.onOptionsItemSelected(item);
        }

        return wbDo;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回键，返回前设置结果
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            layBill.clearFocus();
            // The result of chackData is not used here: a rejected NUM is restored, and the back
            // key still proceeds with the change flag as the result.
            chackData() ;
                Intent intent = new Intent();
                intent.putExtra("change", wbChange);
                setResult(60, intent);


        }
        return super.onKeyDown(keyCode, event);
    }

    //接收货位扫描返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 with a non-zero result copies, from pAppDataAccess.getTypeRow(), the column
        // named by "valefield" into the line field named by "fieldname". Any other return with
        // result 120 writes the "barcode" extra into the field named by "name". Neither path runs
        // the formula chain or sets wbChange.
        if (requestCode == PubVarDefine.requestCode_custom && resultCode != Activity.RESULT_CANCELED) {
            DataRow drRegion = pAppDataAccess.getTypeRow();
            drRow.setField(data.getStringExtra("fieldname").toUpperCase(), drRegion.getField(data.getStringExtra("valefield").toUpperCase()));
            refreshRowValue();
        } else {
            switch (resultCode) {
                case 120:
                    String name = data.getStringExtra("name");
                    String barcode = data.getStringExtra("barcode");
                    drRow.setField(name, barcode);
                    refreshRowValue();
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
