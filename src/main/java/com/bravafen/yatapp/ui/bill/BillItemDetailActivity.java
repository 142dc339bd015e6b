/*
 * Shows and edits one selected bill line at a time, taken from a shared filtered table view, with
 * a next/previous pager, delete, and OK/back actions that hand the view back with a change flag.
 * On create, launch extras and system parameters decide which fields are read-only and how
 * formulas behave; the screen layout rows are then fetched asynchronously, and initLayout builds
 * one RowItemView per field and collects the formula rows sorted by calculation order. Every edit
 * goes through a ChangeDataRow callback: write the field, run calcByFormula, refresh derived
 * fields, then redraw every view from drRow. Value mode 8 formulas are evaluated by a remote
 * service and resume the chain on the UI thread.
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
import com.bravafen.yatapp.widgets.RowItemView;
import com.bravafen.yatapp.widgets.ShowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillItemDetailActivity extends BillBaseActivity {

    private LinearLayout layBill;
    private LinearLayout laySelect;
    private Button btnOK;
    private TextView tvList;

    /**
     * Upper-case field names that are always shown read-only, built in initValue and checked in
     * initLayout.
     */
    private String[] arrReadField;
    private List<String> unitlist;
    /**
     * Layout rows for this form (FORMNAME, FORMTYPE, ISDISPLAY filter from initDw), filled
     * asynchronously before initLayout runs.
     */
    private DataTable dtFormProp;
    /**
     * Shared view of the bill lines, handed back through pAppDataAccess.setDtv on OK or delete;
     * its filter hides rows whose IS_SELECT is 2.
     */
    private DataTableView dtvTable;
    private DataTableView dtvMath;
    /**
     * The bill line now shown; all views, formulas and checks read and write this row, and it is
     * reassigned whenever wiRow changes.
     */
    private DataRow drRow;
    private ChangeDataRow changeDataRow;

    private List<RowItemView> wListRowItemView;
    /**
     * Each entry is {target field, expression, CALCORDER, VALUEMODE}, with field and expression
     * upper-cased, sorted by CALCORDER after initLayout.
     */
    private List<String[]> wListFormula;
    /**
     * Target field names of the formulas, in load order, used by setList to find views whose value
     * is computed.
     */
    private List<String> wListFormulaName;
    private List<String[]> wListHeighFormula;

    /**
     * Index of drRow within the filtered dtvTable, kept between 0 and getCount() - 1 by nextRow
     * and del.
     */
    private int wiRow;
    private int wiState;
    private int wiBillType;

    private String wsNoCalcGoodsTypeId; //不进行公式计算的商品类别ID串
    private String wsClassName; //表名_ClassName
    private String wsModifyGoodsSpec_Bill = "";//在单据明细中可修改商品规格 格式 所有单据 采购单据 销售单据 为空则不可修该

    private Double wdBeginNum; //进入时数量值
    private Double wdValueSpecCalc; //商品规格为计量值时数值

    private boolean wbModify;
    private boolean wbView;
    /**
     * Set by edits through the view callbacks and by delete; returned as the "change" extra so
     * the caller knows whether the lines were altered.
     */
    private boolean wbChange;
    private boolean wbAlterPrice;
    private boolean wbAlterAgio;
    private boolean wbAlterMoney;
    private boolean wbNoCalcNullValue = false;//计算公式中数据项为空时是否参与计算 true 数据项为空不参与计算 false 数据项为空也参与计算
    private boolean wbModifyCalcResult = false;//计算公式计算结果是否可修改 true 可修改 false 不可修改
    private boolean wbModifyReadOnly;
    private boolean wbSpecCalc = false; //商品规格为计量值

    private String wsRefreshCalcByOrder = "";//计算公式按设定顺序进行运算

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initValue must run before initView, because initView reads dtvTable for the pager text,
        // and both must run before openData_FormProp, whose callback fills the lists that initView
        // creates.
        setContentView(R.layout.activity_billitem_detail);
        initValue();
        initToolbar();
        initView();
        mWaitDialog.waitDlg2("正在加载...");
        openData_FormProp();
    }

    private void initValue() {
        dtvTable = pAppDataAccess.getDtv();
        dtvTable.getTable().addTableChangedListener(dtvTable);
        Intent intent = getIntent();
        wiRow = intent.getIntExtra("position", 0);
        // Rows marked with IS_SELECT 2 by del are hidden, so row indexes and getCount() count only
        // the lines still selected.
        dtvTable.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow dataRow) {
                return !getValue(dataRow, "IS_SELECT", (Object) 0).equals(2);
            }
        });
        drRow = dtvTable.getRow(wiRow);
        unitlist = new ArrayList<>();
        unitList();
        // Keeps the starting quantity so chackData can put it back if a lower, invalid quantity is
        // entered.
        wdBeginNum = (Double) getValue(drRow, "NUM", 0.0);
        wsClassName = intent.getStringExtra("classname");
        wiBillType = intent.getIntExtra("billtype", 0);
        wbView = intent.getBooleanExtra("bview", true);
        wbModify = intent.getBooleanExtra("modify", false);
        wsNoCalcGoodsTypeId = intent.getStringExtra("nocalctype");
        // Formula behaviour parameters are read only for these bill types; for any other type they
        // keep their field defaults of false and empty.
        if(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 11, 12).contains(wiBillType)) {
            wbNoCalcNullValue = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "计算公式数据项为空可不参与计算", false);
            wbModifyCalcResult = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "计算公式计算结果可修改", false);
            wsRefreshCalcByOrder = PubDbFunc.getParamValue(AppDataAccess.getInstance().fdtParam, "计算公式按设定顺序进行运算", "");
            wbSpecCalc = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "商品规格为计量值", false);
        }
        wbChange = false;
        wiState = intent.getIntExtra("state", 1);
        mWaitDialog.waitDlg("正在加载...");
        if (PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "在单据明细中可修改商品规格", false)) {
            wsModifyGoodsSpec_Bill = PubDbFunc.getParamValue(AppDataAccess.getInstance().fdtParam, "在单据明细中可修改商品规格", "所有单据");
        }
        // Only bill type 6 reads these flags; for every other type they stay false, so initLayout
        // makes UNITPRICE, AGIO and SUMMONEY read-only.
        if (wiBillType == 6) {
            wbAlterPrice = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "在单据明细中可修改销售单价", true);
            wbAlterAgio = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "在单据明细中可修改销售折扣率", true);
            wbAlterMoney = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "在单据明细中可修改销售金额", true);
        }
        String strReadField = "GOODSCODE,GOODSNAME,GEXT1,GEXT2,GEXT3,GEXT4,GEXT5,GEXT6,GEXT7,GEXT8,GEXT9,GEXT10,GNOTE,GOODSTYPENAME,GOODSKIND,COSTPRICE,COSTMONEY";
        // GOODSSPEC is made read-only when the setting is empty, or when it names a group that
        // does not match the bill type. For example, a value of 采购单据 with bill type 2 makes
        // GOODSSPEC read-only, while bill type 3 leaves it editable; 所有单据 leaves it editable for
        // every type.
        if (!wsModifyGoodsSpec_Bill.equals("")) {
            if (!wsModifyGoodsSpec_Bill.equals("所有单据")) {
                if (!((Arrays.asList(1, 3, 5, 7).contains(wiBillType) && wsModifyGoodsSpec_Bill.equals("采购单据")) ||
                        (Arrays.asList(2, 4, 6, 8).contains(wiBillType) && wsModifyGoodsSpec_Bill.equals("销售单据")))) {
                    strReadField = strReadField + ",GOODSSPEC";
                }
            }
        } else {
            strReadField = strReadField + ",GOODSSPEC";
        }
        arrReadField = strReadField.split(",");
        wbModifyReadOnly = wbModifyCalcResult && (wsNoCalcGoodsTypeId.equals("") || Arrays.asList(wsNoCalcGoodsTypeId.split(",")).contains(getValue(drRow, "GOODSTYPE", "0").toString()));
    }

    /**
     * Rebuilds the unit choices for drRow: the base unit first, then the non-empty entries of
     * OTHERUNITLIST. For example, BASEUNIT "pcs" and OTHERUNITLIST "box,,pack" give [pcs, box,
     * pack].
     */
    private void unitList() {
        unitlist.clear();
        String[] unit = getValue(drRow, "OTHERUNITLIST", "").toString().split(",");
        unitlist.add(drRow.getField("BASEUNIT").toString());
        for (int i = 0; i < unit.length; i++) {
            if (!unit[i].equals("")) {
                unitlist.add(unit[i]);
            }
        }
    }

    /**
     * Pager handler for both buttons: the next button moves forward and any other view moves back.
     * Nothing moves if chackData rejects the current row or the index is already at an end.
     */
    public void nextRow(View view) {
        // Clearing focus first lets a field being edited commit its value before the row is
        // checked.
        layBill.clearFocus();
        if (chackData()) {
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

    public List<String> getUnit() {
        return unitlist;
    }

    /**
     * Rebinds every existing view to the row at wiRow without rebuilding the layout, then
     * refreshes the unit list, starting quantity and pager text.
     */
    private void setList() {
        mWaitDialog.dlgDimss();
        drRow = dtvTable.getRow(wiRow);
        unitList();
        wdBeginNum = (Double) getValue(drRow, "NUM", 0.0);
        for (int i = 0; i < wListRowItemView.size(); i++) {
            RowItemView itemView = wListRowItemView.get(i);
            itemView.setText(getFormatValue(drRow, itemView.getFieldName().toUpperCase(), itemView.getDataType(), "").toString());
            // When formula results are not editable, a formula target field is editable only for
            // goods whose GOODSTYPE is in the no-calc list and that no lock of initLayout
            // (isLockedField) holds, and only when the screen is not view-only.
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
            // Replaces each view's callback with one that recalculates like the initView callback
            // and also sets wbChange.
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
        // The pager text is 1-based: with wiRow 0 and three visible rows it reads 第1个（共3个).
        tvList.setText("第" + (wiRow+1) + "个（共" + dtvTable.getCount() + "个)");
    }

    private boolean isLockedField(String strField) {
        return Arrays.asList(arrReadField).contains(strField)
                || (strField.equals("UNIT") && PubVarDefine.psAppName.equals("YM") && PubVarDefine.psAppVerName.equals("XG"))
                || (strField.equals("UNITPRICE") && !wbAlterPrice)
                || (strField.equals("AGIO") && !wbAlterAgio)
                || (strField.equals("SUMMONEY") && !wbAlterMoney)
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
     * Runs the formula chain for an edited field unless the row's GOODSTYPE is in the
     * comma-separated no-calc list. It starts at the first formula, in CALCORDER order, whose
     * expression contains "{fieldName}"; formual then runs that formula and every later one. The
     * match is case-sensitive against the upper-cased expression.
     */
    private void calcByFormula(String fieldName) {
        if (wsNoCalcGoodsTypeId.equals("") || !Arrays.asList(wsNoCalcGoodsTypeId.split(",")).contains(getValue(drRow, "GOODSTYPE", "0").toString())) {
            wdValueSpecCalc = 0.0;
            // When the goods spec counts as a measured value, GOODSSPEC is itself evaluated as an
            // expression; empty or unparsable specs give 0.0, which then replaces {GOODSSPEC} in
            // formulas.
            if (wbSpecCalc) {
                String strSpecFormula = getValue(drRow, "GOODSSPEC", "").toString();
                if (!strSpecFormula.equals("")) {
                    wdValueSpecCalc = Calculator.conversion(strSpecFormula);
                    if (wdValueSpecCalc.isNaN()) {
                        wdValueSpecCalc = 0.0;
                    }
                }
            }
            for (int i = 0; i < wListFormula.size(); i++){
                if (wListFormula.get(i)[1].contains("{" + fieldName + "}")) {
                    formual(fieldName, i);
                    return;
                }
            }
        }
    }

    /**
     * Evaluates formulas from position to the end of the sorted list, substituting field values
     * into each expression and writing the result into the target field. A mode 8 formula hands
     * off to calcByHeighFormula and stops this loop; the remote callback resumes at the next
     * index. When position equals the list size, no formulas remain and only the derived fields of
     * fieldName are refreshed.
     */
    private void formual(String fieldName, int position) {
        if (position != wListFormula.size()) {
            for (int j = position; j < wListFormula.size(); j++) {
                final String[] strFormula = wListFormula.get(j);
                if (strFormula[3].equals("8")) {
                    calcByHeighFormula(fieldName, strFormula, j);
                    return;
                } else {
                    // Each {FIELD} placeholder is replaced by the row value. For example,
                    // "{NUM}*{UNITPRICE}" with NUM 3.0 and UNITPRICE 2.5 becomes "3.0*2.5", and
                    // spaces are stripped before evaluation.
                    Pattern pattern = Pattern.compile("\\{.*?\\}");
                    Matcher matcher = pattern.matcher(strFormula[1]);
                    String strTmp = strFormula[1];
                    while (matcher.find()) {
                        String strParam = matcher.group();
                        String strValue = strParam.substring(1, strParam.length() - 1).toUpperCase();
                        // The default for a field passed to getValue depends on wbNoCalcNullValue:
                        // "1" when it is true and "0" otherwise.
                        Object value = getValue(drRow, strValue, wbNoCalcNullValue ? "1" : "0");
                        if (strValue.equals("GOODSSPEC")) {
                            value = wdValueSpecCalc;
                        }
                        strTmp = strTmp.replace(strParam, value.toString());
                    }
                    Double dResult = Calculator.conversion(strTmp.replace(" ", ""));
                    // An expression that cannot be evaluated stores 0 instead of NaN.
                    if (dResult.isNaN()){
                        drRow.setField(strFormula[0].toUpperCase(), 0.0);
                    } else {
                        drRow.setField(strFormula[0].toUpperCase(), dResult);
                    }
                    //执行单价计算公式后其他纯计算字段方便用户使用赋值一次
                    if (wsRefreshCalcByOrder.equals("") && !strFormula[0].toUpperCase().equals("SUMMONEY")) {
                        refreshField(drRow, wiBillType, strFormula[0].toUpperCase());
                    }
                }
            }
            refreshField(drRow, wiBillType, fieldName);//结果字段是进行计算的字段，结果默认在后面，重刷一次结果字段避免没有经过计算结果字段的初始计算过程
            refreshRowValue();
        } else {
            refreshField(drRow, wiBillType, fieldName);//没有公式都计算纯计算字段
            refreshRowValue();
        }
    }

    /**
     * Sends one formula to the server for evaluation. The target placeholder becomes "$result",
     * the other placeholders are replaced by row values, and the text is lower-cased before
     * sending. On success the result is written, on the UI thread, to the target field of the row it
     * was computed for, and formual continues at position + 1 only while that row is still shown; a
     * false reply or a failed request shows an error dialog and stops the chain there.
     */
    private void calcByHeighFormula(String fieldName, final String[] strFormula, final int position) {
        Pattern pattern = Pattern.compile("\\{.*?\\}");
        String strTmp = strFormula[1];
        // This runs before the placeholder scan, so the target field is never replaced with its
        // own current value.
        strTmp = strTmp.replace("{" + strFormula[0] + "}", "$result");
        Matcher matcher = pattern.matcher(strTmp);
        while(matcher.find()) {
            String strParam = matcher.group();
            String strValue = strParam.substring(1, strParam.length() - 1).toUpperCase();
            Object objValue = getValue(drRow, strValue, wbNoCalcNullValue ? "1" : "0");
            strTmp = strTmp.replace("{" + strValue + "}", objValue.toString());
        }
        final DataRow drCalc = drRow;
        pAppDataAccess.GetBDService().beginCalcFormula(8, strTmp.toLowerCase(), "", true, new AsyncRequest.IAsyncRequestCallback() {
            @Override
            public void completed(AsyncRequest asyncRequest) {
                final ReferenceType<Double> dValue = new ReferenceType<>();
                final ReferenceType<String> strMsg = new ReferenceType<>();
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

    private void initView() {
        // Only creates the views, lists and callbacks; the field rows are added later by
        // initLayout once the layout data arrives.
        dtFormProp = new DataTable("formprop_app_detail");
        layBill = (LinearLayout) findViewById(R.id.layout);
        wListRowItemView = new ArrayList<>();

        btnOK = (Button) findViewById(R.id.btn_Ok);
        tvList = (TextView) findViewById(R.id.tv_list);
        wListFormula = new ArrayList<>();
        wListFormulaName = new ArrayList<>();
        wListHeighFormula = new ArrayList<>();
        laySelect = (LinearLayout) findViewById(R.id.linear_goods);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared so a pending edit is committed before validation; OK closes
                // only when chackData passes.
                layBill.clearFocus();
                if (chackData()) {
                    Intent intent = new Intent();
                    pAppDataAccess.setDtv(dtvTable);
                    intent.putExtra("change", wbChange);
                    setResult(60, intent);
                    finish();
                }
            }
        });
        // The shared callback given to every RowItemView built in initLayout: write the value, run
        // formulas, refresh derived fields, redraw all views, and mark the lines as changed.
        changeDataRow = new ChangeDataRow() {
            @Override
            public void ChangeData(final String AName, Object AValue) {
                drRow.setField(AName, AValue);
                calcByFormula(AName);
                refreshField(drRow, wiBillType,AName);
                refreshRowValue();
                wbChange = true;
            }
        };
        tvList.setText("第" + (wiRow+1) + "个（共" + dtvTable.getCount() + "个)");
    }

    /**
     * Loads the layout rows for this form asynchronously; the success path builds the screen even
     * when no rows came back, and the failure path only closes the wait dialog and shows a
     * connection message.
     */
    private void openData_FormProp() {
        WhereExpression dw = initDw(wsClassName + "@G1", "2");
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtFormProp, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                    // The fill callback may arrive off the UI thread, so view work is posted with
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dtFormProp.getRows().getCount() == 0) {
                                Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                            }
                            initLayout();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * In modify mode for bill types 1 and 2, the quantity may not drop below the executed
     * quantity. On a violation NUM is reset to the value it had when the row was loaded, the
     * screen is redrawn, and false is returned. For example, EXECNUM 5, a starting NUM of 8 and an
     * entered 3 put 8 back.
     */
    private boolean chackData() {
        boolean wbResult = true;
        if (wbModify && (wiBillType == 1 || wiBillType == 2)) {
            if ((Double) getValue(drRow, "NUM", 0.0) < ((Double) getValue(drRow, "EXECNUM", 0.0))) {
                drRow.setField("NUM", wdBeginNum);
                calcByFormula("NUM");
                refreshField(drRow, wiBillType, "NUM");
                ShowDialog.showMsgDlg(mContext, "商品数量不能小于已完成数量");
                wbResult = false;
                refreshRowValue();
            }
        }
        return wbResult;
    }

    /**
     * Collects value mode 3 and 8 rows as formulas, then builds one RowItemView per layout row, in
     * the order of the layout table, skipping the ID field. Each view's data type comes from
     * drRow's table column of the same upper-cased name. Read-only rules are applied one after
     * another, so any rule can lock a field. Formulas are sorted only after the loop.
     */
    private void initLayout() {
        DataTableView dtv = new DataTableView(dtFormProp);
        DataColumnCollection dataColumns = drRow.getTable().getColumns();
        mWaitDialog.dlgDimss();
        for (int i = 0; i < dtv.getCount(); i++) {
            DataRow drTemp = dtv.getRow(i);
            String strValueMode = getValue(drTemp, "VALUEMODE", "").toString();
            if (Arrays.asList("3", "8").contains(strValueMode)) {
                String strField = getValue(drTemp, "PROPFIELD", "").toString().toUpperCase();
                String strValue = getValue(drTemp, "DATACALC", "").toString().toUpperCase();
                String strOrder = getValue(drTemp, "CALCORDER", (Object) 0).toString();
                String[] arrMath = {strField, strValue, strOrder, strValueMode};
                wListFormulaName.add(strField);
                wListFormula.add(arrMath);
            }
        }
        for (int i = 0; i < dtv.getCount(); i++) {
            DataRow drTemp = dtv.getRow(i);
            if (!getValue(drTemp, "PROPFIELD", "").toString().toUpperCase().equals("ID")) {
                RowItemView itemView = new RowItemView(this, drTemp, changeDataRow, wiBillType);
                itemView.setDataType(dataColumns.getColumn(itemView.getFieldName().toUpperCase()).getDataType());
                // A failed per-user field check on TFMGOODSQUERY@G1 calls setPro on the view;
                // refreshRowValue masks the same fields with *****.
                if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", itemView.getFieldName().toUpperCase(), true)) {
                    itemView.setPro();
                }
                itemView.setText(getFormatValue(drRow, itemView.getFieldName().toUpperCase(), itemView.getDataType(), "").toString());
                String strField = itemView.getFieldName().toUpperCase();
                // A field is locked when it is in arrReadField, or when it is the target of any
                // formula (all were collected in the loop above), results are not editable and the
                // goods type is calculable.
                if (Arrays.asList(arrReadField).contains(strField) || (!wbModifyCalcResult && wListFormulaName.contains(strField) && (wsNoCalcGoodsTypeId.equals("") || !Arrays.asList(wsNoCalcGoodsTypeId.split(",")).contains(getValue(drRow, "GOODSTYPE", "0").toString())))) {
                    itemView.setListener(false);
                    itemView.setEdtEnable(false);
                    itemView.readOnly(true);
                } else {
                    // DESTSTONAME is editable only for a new, non-view-only bill; other fields
                    // follow the view-only flag alone.
                    if (strField.equals("DESTSTONAME")) {
                        itemView.setListener(!wbView && !wbModify);
                    } else {
                        itemView.setListener(!wbView);
                    }
                }
                if (strField.equals("UNIT") && PubVarDefine.psAppName.equals("YM") && PubVarDefine.psAppVerName.equals("XG")) {
                    itemView.setListener(false);
                    itemView.setEdtEnable(false);
                    itemView.readOnly(true);
                }
                if (strField.equals("UNITPRICE") && !wbAlterPrice) {
                    itemView.setListener(false);
                    itemView.setEdtEnable(false);
                    itemView.readOnly(true);
                }
                if (strField.equals("AGIO") && !wbAlterAgio) {
                    itemView.setListener(false);
                    itemView.setEdtEnable(false);
                    itemView.readOnly(true);
                }
                if (strField.equals("SUMMONEY") && !wbAlterMoney) {
                    itemView.setListener(false);
                    itemView.setEdtEnable(false);
                    itemView.readOnly(true);
                }
                // Bill type 18 allows edits only on NOTE, NUM3, GOODSSPEC and fields whose names
                // contain EXT.
                if (wiBillType == 18) {
                    if (!Arrays.asList("NOTE", "NUM3", "GOODSSPEC").contains(strField) && !strField.contains("EXT")) {
                        itemView.setListener(false);
                        itemView.setEdtEnable(false);
                        itemView.readOnly(true);
                    }
                }
                layBill.addView(itemView);
                wListRowItemView.add(itemView);
            }
        }
        // Sorts formulas by CALCORDER ascending, so that calcByFormula and formual run them in
        // that order; a layout row without CALCORDER counts as 0. For example, orders "2" and "1"
        // put the order-1 formula first.
        Collections.sort(wListFormula, new Comparator<String[]>() {
            @Override
            public int compare(String[] arr1, String[] arr2) {
                int iOrder1 = Integer.valueOf(arr1[2]);
                int iOrder2 = Integer.valueOf(arr2[2]);
                return (iOrder1 > iOrder2) ? 1 : ((iOrder1 == iOrder2) ? 0 : -1);
            }
        });
        // State 2 without modify mode disables input on every field, after the per-field rules
        // above.
        if (wiState == 2 && !wbModify) {
            for (int i = 0; i < wListRowItemView.size(); i++) {
                wListRowItemView.get(i).setEdtEnable(false);
            }
        }
        if (!wbView) {
            laySelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds FORMNAME = formname AND FORMTYPE = formtype AND ISDISPLAY = 1, so only displayed
     * layout rows are loaded.
     */
    private WhereExpression initDw(String formname, String formtype) {
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME"), new ConstantExpression(formname, DataType.String), BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE"), new ConstantExpression(formtype, DataType.String), BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY"), new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);
        WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        return new BinaryExpression(dw12, dw3, BinaryOperator.And);
    }

    /**
     * Redraws every view from drRow after a change; it must follow any field write, because views
     * do not follow the row by themselves.
     */
    private void refreshRowValue() {
        for (int i = 0; i < wListRowItemView.size(); i++) {
            RowItemView itemView = wListRowItemView.get(i);
            if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", itemView.getFieldName().toUpperCase(), true)) {
                itemView.setText("*****");
            } else {
                itemView.setText(getFormatValue(drRow, itemView.getFieldName().toUpperCase(), itemView.getDataType(), "").toString());
            }
        }
    }

    /**
     * Marks the current row deleted by setting IS_SELECT to 2, which the view's filter hides. Rows
     * already executed in modify mode for bill types 1 and 2 cannot be deleted. If no rows remain,
     * the view is returned and the screen closes; otherwise the next row to show is bound.
     */
    public void del(View view) {
        if (wbModify && (wiBillType == 1 || wiBillType == 2) && ((Double) getValue(drRow, "EXECNUM", 0.0) != 0.0)) {
            ShowDialog.showMsgDlg(mContext, "该商品已被执行，不能被删除");
        } else {
            wbChange = true;
            drRow.setField("IS_SELECT", 2);//删除标识 不显示
            // After the row is hidden the count shrinks by one, so an index equal to the new count
            // means the last row was removed and the index moves back one.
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
        getMenuInflater().inflate(R.menu.menu_billdetailitem, menu);
        menu.findItem(R.id.itemDelDetail).setVisible(false); //不可删除
        if (PubVarDefine.psAppName.equals("IMS")) {
            menu.findItem(R.id.itemViewStockNum).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu action first validates the row. On failure true is returned, which consumes
        // the event, so the screen neither navigates up nor opens anything.
        layBill.clearFocus();
        boolean z;
        if (chackData()){
            // A plain result is set first; the home case replaces it with one that carries the
            // change flag.
            setResult(60);
            switch (item.getItemId()) {
                case android.R.id.home:
                    layBill.clearFocus();
                    Intent intent = new Intent();
                    intent.putExtra("change", wbChange);
                    setResult(60, intent);
                    break;
                case R.id.itemViewStockNum:
                    new StockNum(mContext, drRow);
                    break;
                case R.id.itemViewGoods:
                    Intent intent1 = new Intent(mContext, GoodsItemActivity.class);
                    // GOODSID is cast to long, so the row must hold a non-null long value for this
                    // to work.
                    intent1.putExtra("goodsid", (long)this.drRow.getField("GOODSID"));
                    intent1.putExtra("read", true);
                    startActivity(intent1);
                    break;
            }
            z = super.onOptionsItemSelected(item);
        } else {
            z = true;
        }
        return z;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes, even when chackData fails; in that case chackData has already put
        // the starting quantity back before the result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            layBill.clearFocus();
            chackData();
            Intent intent = new Intent();
            intent.putExtra("change", wbChange);
            setResult(60, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 with a non-zero result copies the field named by the "valefield" extra, from
        // the row returned by getTypeRow, into the field named by "fieldname". This branch does
        // not call the superclass.
        if (requestCode == PubVarDefine.requestCode_custom && resultCode != Activity.RESULT_CANCELED) {
            DataRow drRegion = pAppDataAccess.getTypeRow();
            drRow.setField(data.getStringExtra("fieldname").toUpperCase(), drRegion.getField(data.getStringExtra("valefield").toUpperCase()));
            refreshRowValue();
        } else {
            switch (resultCode) {
                // Result 120 writes the "barcode" extra into the field named by the "name" extra.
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
