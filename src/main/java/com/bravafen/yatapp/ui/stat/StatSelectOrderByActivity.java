/*
 * Ranks the trading parties by their order totals over the chosen dates. onCreate reads the bill
 * type, then loads the form layout (dtForm) and the totals (dtData) in parallel; each load ends in
 * setAdapter, which builds a sorted view of dtData and lays out the rows from dtForm. The tabs
 * change only the sort field and rebuild the adapter from the data already loaded, with no new
 * query. Each query button press refills dtData for the new date range.
 */
package com.bravafen.yatapp.ui.stat;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.widgets.XListView;

import java.text.ParseException;
import java.util.Arrays;

/**
 * 订单排行
 * The orders of a date range totalled per trading party (stat_order_byclient): "ctype" 1 gives
 * purchase orders by supplier, none sales orders by client. The two tabs rank the parties by
 * money or by quantity, largest first.
 */
public class StatSelectOrderByActivity extends BaseDateActivity {
    private XListView wListView;
    private TextView tvByMoney, tvByNum;
    private DataTable dtData;
    /**
     * Column layout of the list rows, read by the adapter for each row's fields and captions.
     */
    private DataTable dtForm;
    /**
     * Rebuilt on every setAdapter call, so its sort always matches the selected tab.
     */
    private DataTableView dtvData;
    /**
     * 1 purchase orders (ctype 1), 2 sales orders.
     */
    private int wiBillType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat_select_order);
        // Only an extra of exactly 1 selects purchase orders. A missing extra or any other value
        // gives 2, so wiBillType is never anything but 1 or 2.
        wiBillType = getIntent().getIntExtra("ctype", 2) == 1 ? 1 : 2;
        initToolBar();
        initView();
        initDate();
        // Without a network neither load starts, and the list stays empty until the query button
        // is pressed.
        if (NetUtil.checkNetWork(mContext)) {
            getDataForm();
            qry(null);
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(wiBillType == 1 ? "采购订单排行(按供应商)" : "销售订单排行(按客户)");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        dtForm = new DataTable("formprop");
        dtData = new DataTable("stat_order_byclient");
        tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
        tvEndD = (TextView) findViewById(R.id.tv_EndDate);
        spDate = (ImageView) findViewById(R.id.date_select);
        wListView = (XListView) findViewById(R.id.lv_ListView);
        wListView.setPullRefreshEnable(false);
        wListView.setPullLoadEnable(false);
        tvByMoney = (TextView) findViewById(R.id.form_day);
        tvByNum = (TextView) findViewById(R.id.form_month);
        // Money is the initial sort, since setAdapter checks only whether the quantity tab is
        // selected.
        tvByMoney.setSelected(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 按金额或按数量重新排序
                tvByMoney.setSelected(v == tvByMoney);
                // Both tabs are set on each click, so exactly one stays selected.
                tvByNum.setSelected(v == tvByNum);
                // Re-sorting waits until both flags are set. qry clears mbData before each fill,
                // so a tap during loading is ignored and the fill's callback then applies the
                // chosen tab.
                if (mbData && mbForm) {
                    setAdapter();
                }
            }
        };
        tvByMoney.setOnClickListener(listener);
        tvByNum.setOnClickListener(listener);
    }

    private void getDataForm() {
        // The form name carries the bill type, e.g. type 1 gives "TFMSTATORDERBYCLIENT_1@G1".
        openForm(dtForm, getFormDw("TFMSTATORDERBYCLIENT_" + wiBillType + "@G1", "2", "2"), new Runnable() {
            @Override
            public void run() {
                setAdapter();
            }
        });
    }

    /**
     * Click handler of the query button: the orders dated from the begin day through the end day.
     */
    public void qry(View view) {
        strBeginD = tvBeginD.getText().toString();
        try {
            // The end date goes through getEndDay before use, and the query compares it with "<".
            // That value is the exclusive upper bound, and it must fall after the begin date.
            strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
            if (!format.parse(strEndD).after(format.parse(strBeginD))) {
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            // An unreadable date ends the query silently, with no message.
            return;
        }
        TableRequestInfo tri = new TableRequestInfo();
        tri.setMaxRecords(-1);// 不分页
        tri.setIncludeSchema(true);// 带表结构
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("aSqlWhere");
        // Restricts the totals to bills of this activity's type dated in [begin, end).
        dataParam.setValue(VariantType.variantWithString("where b.billdate>='" + strBeginD + "' and b.billdate<'" + strEndD
                + "' and b.billtype=" + wiBillType));
        tri.setParameters(arrParam);
        mbData = false;
        mWaitDialog.waitDlg2(getString(R.string.loading));
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtData, tri, dataCallback(new Runnable() {
            @Override
            public void run() {
                setAdapter();
            }
        })).execute();
    }

    private void setAdapter() {
        dtvData = new DataTableView(dtData);
        // The descending sort on SUMNUM or SUMMONEY puts the largest total first, so a row's
        // position gives its rank.
        dtvData.setSorting(tvByNum.isSelected() ? "SUMNUM" : "SUMMONEY", false);
        CustAdapter adapter = new CustAdapter(mContext, dtvData, new DataTableView(dtForm)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = fInflater.inflate(R.layout.listitem_normal, parent, false);
                    addBodyViews(convertView, Arrays.asList("CLIENTID"));
                }
                DataRow dr = fTableView.getRow(position);
                // Each text view's tags carry its field name (R.id.name) and caption
                // (R.id.propName).
                for (int i = 0; i < mList.size(); i++) {
                    TextView tv = (TextView) ViewHolder.get(convertView, mList.get(i));
                    if (i == 0) {
                        // 名次
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                    }
                    String fieldname = tv.getTag(R.id.name).toString();
                    DataColumn dtColumn = dataColumns.getColumn(fieldname);
                    String text;
                    // Fields with no column in dataColumns are read as a plain value or date.
                    // Others are formatted by their column's data type.
                    if (dtColumn == null) {
                        text = getRowValueorDate(dr, fieldname, "");
                    } else {
                        text = "" + getFormatValue(dr, fieldname, dtColumn.getDataType(), "");
                    }
                    // Only the first view of a row gets the rank, e.g. position 0 shows "1. "
                    // before its caption and value.
                    tv.setText((i == 0 ? (position + 1) + ". " : "") + tv.getTag(R.id.propName).toString() + text);
                }
                return convertView;
            }
        };
        wListView.setAdapter(adapter);
        // With no rows the footer says there is no data. Otherwise it is cleared, removing any
        // message from an earlier empty result.
        wListView.setFooterText(adapter.getCount() == 0 ? getString(R.string.qry_nodata) : "");
    }
}
