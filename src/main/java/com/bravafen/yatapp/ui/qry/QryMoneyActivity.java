/*
 * Shows a list of cash entries for one of three filters, chosen by the starting Intent: an income
 * or expense total for a date range, one fund's entries between two dates, or the default of the
 * last eight days. Two async loads run side by side: the field layout rows into dtForm and the
 * entries into dtMoney. The shared flags mbData and mbForm let whichever load finishes second
 * build the adapter. The field layout rows decide which fields each list item shows and in what
 * order. The query screen or a detail screen can later trigger a reload with openData(false).
 */
package com.bravafen.yatapp.ui.qry;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataColumn;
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
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.base.BaseQryActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.ui.item.MoneyItemActivity;
import com.bravafen.yatapp.utils.DateUntils;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.XListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 资金明细查询主界面
 */
public class QryMoneyActivity extends BaseQryActivity {

    private XListView lvMoney;
    private LinearLayout layIndex;
    private TextView tvIndex;
    private int wiFormIndexType;
    /**
     * wbFormIndex selects the income/expense total mode and wbMoneyDay the single-fund mode; when
     * both are false the default eight-day filter is used.
     */
    private boolean wbFormIndex, wbMoneyDay;
    /**
     * Shown together in the index bar as "name：value", and only when a value was passed.
     */
    private String wstrFormindexValue, wstrFormindexName;
    /**
     * Picks the date range in setIndexInfo: 2 and 3 are handled there, and any other value keeps
     * the default range.
     */
    private int wiFormIndexDate;

    /**
     * Rebuilt on every successful entry load; addFundPriList filters it and the adapter shows it.
     */
    private DataTableView dtvData;
    /**
     * Filter for every entry load; set once by initValue, then replaced when the query screen
     * returns result code 80.
     */
    private WhereExpression dwData;
    /**
     * dtMoney holds the entries and dtForm holds the field layout rows; the adapter reads both, so
     * it can only be built after both have loaded.
     */
    private DataTable dtMoney, dtForm;
    private CustAdapter adpMoney;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_moneyqry);
        // initView must run before initValue, because initValue writes to layIndex and tvIndex;
        // initToolBar runs after initValue because the title depends on the flags it reads.
        initView();
        initValue();
        initToolBar();
        // Without a network neither load starts, so no adapter is ever set and the list stays
        // empty.
        if (!NetUtil.checkNetWork(this)) {
            Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
        } else {
            openData_FormProp();
            openData(true);
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Type 1 means expense, and any other value is treated as income, the same split
        // setIndexInfo uses for its amount filter.
        if (wbFormIndex) {
            if (wiFormIndexType == 1) {
                txtTitle.setText("支出合计明细");
            } else {
                txtTitle.setText("收入合计明细");
            }
        } else {
            txtTitle.setText("日记账明细查询");
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * isFirst is false on reloads, so the adapter built by an earlier load, if any, is refreshed
     * before any rebuild.
     */
    private void openData(final boolean isFirst) {
        mWaitDialog.waitDlg("");
        // The callback runs off the UI thread, so every view or dialog change is posted through
        // runOnUiThread.
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtMoney, dwData, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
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
                            // Marks the entries as loaded so a later form load knows it can build
                            // the adapter.
                            mbData = true;
                            mWaitDialog.dlgDimss();
                            dtvData = new DataTableView(dtMoney);
                            addFundPriList(dtvData, "FUNDID");
                            if (!isFirst && adpMoney != null) {
                                adpMoney.refreshItem();
                                adpMoney.notifyDataSetChanged();
                            }
                            // The adapter is built only once the form rows are in as well; if the
                            // form load finishes later, its callback builds the adapter instead.
                            // On a reload with the form already loaded, this also builds a fresh
                            // adapter and sets it on the list.
                            if (mbForm) {
                                initAdapter();
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    private void openData_FormProp() {
        dtForm = new DataTable("formprop_app");
        // Asks for the layout rows of this screen with form type "2", keeping only rows whose
        // ISDISPLAY2 is 1 (see getFormDw).
        WhereExpression dwForm = getFormDw("TFMMONEYDETAILQRY@G1", "2");
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dwForm, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mbForm = true;
                            // An empty result still counts as loaded; the adapter is built with no
                            // field rows, so items show only the fixed state, amount and icon
                            // widgets.
                            if (dtForm.getRows().getCount() == 0) {
                                Toast.makeText(mContext, getString(R.string.error_form), Toast.LENGTH_SHORT).show();
                            }
                            if (mbData) {
                                initAdapter();
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Builds the list adapter from dtvData and a fresh view of dtForm and sets it on the list.
     * getView builds the field TextViews when an item view is inflated and fills them from the
     * entry row each time the view is shown.
     */
    private void initAdapter() {
        adpMoney = new CustAdapter(mContext, dtvData, new DataTableView(dtForm)) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                //创建新的ConvertView
                if (convertView == null) {
                    // The TextViews for the layout fields are built only when a new item view is
                    // inflated; recycled views keep theirs, and their ids are kept in mList.
                    convertView = fInflater.inflate(R.layout.listitem_money_qry, parent, false);
                    //加入控件ID缓存
                    mList.clear();
                    LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linelayout);
                    LinearLayout layout = new LinearLayout(fContext);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    // Walks the form rows in order; each row names one entry field in PROPFIELD,
                    // upper-cased so it matches the fixed names below.
                    for (int i = 0; i < mDtvBody.getCount(); i++) {
                        DataRow drBody = mDtvBody.getRow(i);
                        String wsname = drBody.getField("PROPFIELD").toString().toUpperCase();
                        // These fields are not shown as text cells: STATE, INMONEY and OUTMONEY
                        // are drawn by the fixed state, amount and icon widgets, and SIGNFLAG only
                        // picks the flag icon for SIGNNOTE.
                        if (!Arrays.asList(new String[]{"ID", "STATE", "INMONEY", "OUTMONEY", "SIGNFLAG"}).contains(wsname)) {
                            final String wsNext = "ISNEXTROW2";
                            // A field joins the current horizontal row only when its ISNEXTROW2 is
                            // "1" and the row holds fewer than two cells; otherwise a new row is
                            // started. So at most two fields share a line, each taking half the
                            // width through the weight of 1.0.
                            if (!getRowValueAsString(drBody, wsNext, "").equals("1") || layout.getChildCount() == 2 || layout.getParent() == null) {
                                layout = new LinearLayout(fContext);
                                layout.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout.addView(layout);
                            }

                            TextView textView = new TextView(fContext);
                            textView.setId(getTvID(wsname));
                            textView.setTag(R.id.name, wsname);
                            String val = "";
                            // Unless ISDISPCAP2 is 1, the cell text starts with the caption
                            // PROPNAME, falling back to PROPNAMEDEF, followed by a full-width
                            // colon; the caption is kept in the view tag and added to the front of
                            // every value set later.
                            if (!getValue(drBody, "ISDISPCAP2", 0).equals(1)) {
                                val = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) + "：";
                            }
                            textView.setTag(R.id.propName, val);
                            mList.add(textView.getId());
                            textView.setLayoutParams(params);
                            layout.addView(textView);
                            // Registers the new view in the view holder cache of convertView, so
                            // the later lookups by id find it.
                            ViewHolder.get(convertView, textView.getId());
                        }
                    }
                }
                TextView tvState = ViewHolder.get(convertView, R.id.tv_state);
                TextView tvMoney = ViewHolder.get(convertView, R.id.tv_money);
                ImageView iv = ViewHolder.get(convertView, R.id.iotype);

                final DataRow dr = fTableView.getRow(position);
                // Only states 1 and 2 set a label; state 0 hides the label below.
                switch (getValue(dr, "STATE", "0").toString()) {
                    case "1":
                        tvState.setText("已审核");
                        break;
                    case "2":
                        tvState.setText("已红冲");
                        break;
                }

                if (getValue(dr, "STATE", "0").toString().equals("0")) {
                    tvState.setVisibility(View.GONE);
                } else {
                    tvState.setVisibility(View.VISIBLE);
                }

                // A nonzero INMONEY marks the entry as income, shown with the income icon and
                // green INMONEY; otherwise it is shown as an expense, in red with OUTMONEY. The
                // field is cast to Double, so its value must be a double.
                if ((Double) getValue(dr, "INMONEY", 0.0d) != 0.0) {
                    iv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.rec));
                    tvMoney.setTextColor(ContextCompat.getColor(mContext, R.color.lightgrean));
                    tvMoney.setText(getFormatValue(dr, "INMONEY", Double.class, 0).toString());
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay));
                    tvMoney.setTextColor(ContextCompat.getColor(mContext, R.color.Red));
                    tvMoney.setText(getFormatValue(dr, "OUTMONEY", Double.class, 0).toString());
                }

                for (int i = 0; i < mList.size(); i++) {
                    TextView tvValue = ViewHolder.get(convertView, mList.get(i));
                    // The first field in layout order is highlighted in black at size 16, as the
                    // item's heading.
                    if (i == 0) {
                        tvValue.setTextColor(Color.BLACK);
                        tvValue.setTextSize(16);
                    }
                    String fieldname = tvValue.getTag(R.id.name).toString();
                    // IOTYPE 0, 1 and 2 map to three fixed words, and the loop moves on to the
                    // next field so the general formatting below does not overwrite them.
                    if (fieldname.equals("IOTYPE")) {
                        switch (getValue(dr, "IOTYPE", "0").toString()) {
                            case "0":
                                tvValue.setText(tvValue.getTag(R.id.propName).toString() + "平");
                                break;
                            case "1":
                                tvValue.setText(tvValue.getTag(R.id.propName).toString() + "借");
                                break;
                            case "2":
                                tvValue.setText(tvValue.getTag(R.id.propName).toString() + "贷");
                                break;
                        }
                        continue;
                    } else if (fieldname.equals("SOURCETAG")) {
                        if (((Short) getValue(dr, "SOURCETAG", 0)) == 1) {
                            tvValue.setText(tvValue.getTag(R.id.propName).toString() + "手机APP");
                        } else {
                            tvValue.setText(tvValue.getTag(R.id.propName).toString() + "电脑");
                        }
                        continue;
                    } else if (fieldname.equals("ISCHECK")) {
                        if (((Short) getValue(dr, "ISCHECK", 0)) == 1) {
                            tvValue.setText(tvValue.getTag(R.id.propName).toString() + "已对账");
                        } else {
                            tvValue.setText(tvValue.getTag(R.id.propName).toString() + "未对账");
                        }
                        continue;
                    } else if (fieldname.equals("SIGNNOTE")) {
                        switch ((int) getValue(dr, "SIGNFLAG", 0)) {
                            case 1:
                                tvValue.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.flag0), null, null, null);
                                break;
                            case 2:
                                tvValue.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.flag1), null, null, null);
                                break;
                            case 3:
                                tvValue.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.flag2), null, null, null);
                                break;
                            case 4:
                                tvValue.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.flag3), null, null, null);
                                break;
                            case 5:
                                tvValue.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.flag4), null, null, null);
                                break;
                            default:
                                tvValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                break;
                        }
                        tvValue.setText(tvValue.getTag(R.id.propName).toString() + getValue(dr, fieldname, ""));
                    }
                    String text;
                    // Fields found in dataColumns are formatted by their column data type; other
                    // fields go through getRowValueorDate.
                    DataColumn dtColumn = dataColumns.getColumn(fieldname);
                    //如果是客户名称且启用功能点权限控制，则判断无权限时设置为*****
                    if (fieldname.equals("CLIENTNAME") && PubVarDefine.pbUserPrifield
                            && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMCLIENTQUERY2@G1", fieldname, true)) {
                        // The client name is masked when field rights are enabled and the user
                        // lacks the right for this field on the client query form.
                        text = "*****";
                    } else if (dtColumn == null) {
                        text = getRowValueorDate(dr, fieldname, "");
                    } else {
                        text = "" + getFormatValue(dr, fieldname, dtColumn.getDataType(), "");
                    }
                    tvValue.setText(tvValue.getTag(R.id.propName).toString() + text);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(mContext, MoneyItemActivity.class);
                        // ISBANK 1 opens the detail as money type 2 and anything else as type 1;
                        // ID must hold a long for the cast.
                        int wiMoneyType = getValue(dr, "ISBANK", 0).equals(1) ? 2 : 1;
                        intent.putExtra("MoneyType", wiMoneyType);
                        intent.putExtra("MoneyId", (long) dr.getField("ID"));
                        // Request 150; onActivityResult reloads the list when the detail screen
                        // returns result code 150.
                        startActivityForResult(intent, 150);
                    }
                });

                return convertView;
            }
        };

        lvMoney.setAdapter(adpMoney);
        setFooterText();
    }

    private void setFooterText() {
        // With no entries the footer shows the no-data text; otherwise the footer is hidden.
        if (adpMoney.getCount() == 0) {
            lvMoney.setFooterText(getString(R.string.qry_nodata));
        } else {
            lvMoney.hideFooterView();
        }
    }

    private void initView() {
        lvMoney = (XListView) findViewById(R.id.lv_ListView);
        layIndex = (LinearLayout) findViewById(R.id.ll_index);
        tvIndex = (TextView) findViewById(R.id.tv_index);
        // With pull refresh and pull load both off, the list only changes through openData.
        lvMoney.setPullRefreshEnable(false);//禁用下拉刷新
        lvMoney.setPullLoadEnable(false);//禁用上拉加载
    }

    /**
     * 获取功能点查询条件
     *
     * @param AFormName 窗体名称
     * @param AFormType 窗体类型
     */
    @Override
    protected WhereExpression getFormDw(String AFormName, String AFormType) {
        // All three tests are joined by And: FORMNAME equals AFormName, FORMTYPE equals AFormType,
        // and ISDISPLAY2 equals 1, so fields hidden on the mobile layout are left out.
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME"), new ConstantExpression(AFormName, DataType.String), BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE"), new ConstantExpression(AFormType, DataType.String), BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY2"), new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);
        WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        return new BinaryExpression(dw12, dw3, BinaryOperator.And);
    }

    /**
     * 初始化界面参数
     */
    private void initValue() {
        dtMoney = new DataTable("moneyitem");
        wiFormIndexType = getIntent().getIntExtra("formindextype", 0);
        wbFormIndex = getIntent().getBooleanExtra("formindex", false);
        wbMoneyDay = getIntent().getBooleanExtra("moneyDay", false);
        wiFormIndexDate = getIntent().getIntExtra("formindexdate", 0);
        wstrFormindexValue = getIntent().getStringExtra("value");
        wstrFormindexName = getIntent().getStringExtra("formindexname");
        // Total mode shows the index bar always, and its text only when a value was passed.
        if (wbFormIndex) {
            setIndexInfo();
            layIndex.setVisibility(View.VISIBLE);
            if (wstrFormindexValue != null) {
                layIndex.setVisibility(View.VISIBLE);
                tvIndex.setText(wstrFormindexName + "：" + wstrFormindexValue);
            }
        } else if (wbMoneyDay) {
            String beginDate = getIntent().getStringExtra("beginDate");
            String endDate = getIntent().getStringExtra("endDate");
            long fundId = getIntent().getLongExtra("fundId", 0);
            WhereExpression dwEndDate = new BinaryExpression(new FieldExpression("M.INOUTDATE"), new ConstantExpression(endDate, DataType.String), BinaryOperator.Less);
            WhereExpression dwBeginDate = new BinaryExpression(new FieldExpression("M.INOUTDATE"), new ConstantExpression(beginDate, DataType.String), BinaryOperator.GreaterOrEqual);
            WhereExpression dwFundId = new BinaryExpression(new FieldExpression("M.FUNDID"), new ConstantExpression(fundId, DataType.LargeInt), BinaryOperator.Equal);
            // Dates are compared as "yyyy-MM-dd" strings, which sort the same way as the dates, so
            // entries run from beginDate inclusive to endDate exclusive, limited to one fundId.
            dwData = new BinaryExpression(dwEndDate, dwBeginDate, BinaryOperator.And);
            dwData = new BinaryExpression(dwFundId, dwData, BinaryOperator.And);
        } else {
            setDwDate();
        }
    }

    /**
     * 设置查询条件(常规模式下)
     */
    private void setDwDate() {
        // Covers today and the seven days before it. Worked example: if today is day 10, the end
        // bound becomes day 11 (exclusive); stepping back 8 days gives day 3 (inclusive), so days
        // 3 to 10 are shown.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        WhereExpression dwEndDate = new BinaryExpression(new FieldExpression("M.INOUTDATE"), new ConstantExpression(format.format(c.getTime()), DataType.String), BinaryOperator.Less);
        c.add(Calendar.DATE, -8);
        WhereExpression dwBeginDate = new BinaryExpression(new FieldExpression("M.INOUTDATE"), new ConstantExpression(format.format(c.getTime()), DataType.String), BinaryOperator.GreaterOrEqual);
        dwData = new BinaryExpression(dwEndDate, dwBeginDate, BinaryOperator.And);
    }

    /**
     * 设置查询条件（收支合计过来的时候）
     */
    private void setIndexInfo() {
        // These calls give the default range, used for wiFormIndexDate 1 and for any value not
        // handled below.
        String strDate = DateUntils.getData(0);
        String strDateEnd = DateUntils.getData(1);
        switch (wiFormIndexDate) {
            case 1:
                strDate = DateUntils.getData(0);
                strDateEnd = DateUntils.getData(1);
                break;
            case 2:
                strDate = DateUntils.getData(-1);
                strDateEnd = DateUntils.getData(0);
                break;
            case 3://本月
                Calendar ca = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // For the current month, the end bound is tomorrow (exclusive). Stepping back one
                // day before setting the day to 1 matters on the last day of a month: tomorrow is
                // then in the next month, and setting day 1 there would skip the whole current
                // month.
                ca.add(Calendar.DATE, 1);
                strDateEnd = format.format(ca.getTime());
                ca.add(Calendar.DATE, -1);
                ca.set(Calendar.DATE, 1);//日期设置为1号
                strDate = format.format(ca.getTime());
                break;
        }
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("M.INOUTDATE"), new ConstantExpression(strDate, DataType.String), BinaryOperator.GreaterOrEqual);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("M.INOUTDATE"), new ConstantExpression(strDateEnd, DataType.String), BinaryOperator.Less);
        WhereExpression dw4;
        // Type 1 keeps only entries with OUTMONEY above zero, and any other type keeps only
        // entries with INMONEY above zero; this is joined by And with the date range.
        if (wiFormIndexType == 1) {
            dw4 = new BinaryExpression(new FieldExpression("M.OUTMONEY"), new ConstantExpression(0, DataType.LargeInt), BinaryOperator.Greater);
        } else {
            dw4 = new BinaryExpression(new FieldExpression("M.INMONEY"), new ConstantExpression(0, DataType.LargeInt), BinaryOperator.Greater);
        }
        WhereExpression dwDate = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        WhereExpression dwDate1 = new BinaryExpression(dwDate, dw4, BinaryOperator.And);
        dwData = dwDate1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clientqry, menu);
        // Reuses the client query menu, but only its query item applies here, so the add item is
        // hidden.
        menu.findItem(R.id.itemAdd).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isScuess;
        switch (item.getItemId()) {
            // Opens the detailed query screen with request 80; on return, the new filter is taken
            // from pAppDataAccess.getDw().
            case R.id.itemQry://查询
                Intent intClient = new Intent(this, QryMoneyActivityMore.class);
                startActivityForResult(intClient, PubVarDefine.requestCode_qrymore);
                isScuess = true;
                break;
            default:
                isScuess = super.onOptionsItemSelected(item);
                break;

        }
        return isScuess;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code, not the request code: 80 takes the filter left by the query
        // screen and reloads, and 150 reloads with the current filter; any other code changes
        // nothing.
        switch (resultCode) {
            case 80:
                dwData = pAppDataAccess.getDw();
                openData(false);
                break;
            case 150:
                openData(false);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
