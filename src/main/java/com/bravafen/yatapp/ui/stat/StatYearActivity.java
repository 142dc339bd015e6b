/*
 * Loads one year's per-goods sales and their column layout from the server in two requests, both
 * started in onCreate, and fills the list once both are in. The layout ("formprop") comes through
 * openForm, whose callback builds the adapter. The rows ("stat_year_goods") come through
 * fillAsync, whose callback wraps them in dtvData, sets mbData and builds the adapter only when
 * mbForm is set. The year text is both the query's aYear and the year passed to the detail screen,
 * so a new pick from YearDlg reloads the rows for it. Subclasses narrow the query through
 * getStatTitle, getSelectId and initView.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.base.BaseFormActivity;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.dataDialog.YearDlg;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.widgets.XListView;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 销售年度汇总
 * Each goods' sales in a year, month by month (stat_year_goods: N1..N12 quantities, M1..M12
 * money, SUMYN and SUMYM the year's totals). The year is picked with YearDlg and starts as the
 * current one. A row opens StatYearDetailActivity with its position and the year; the rows go
 * there through pAppDataAccess.setDtv.
 */
public class StatYearActivity extends BaseFormActivity {
    /**
     * Pull refresh and pull load are switched off in initView; the footer text only reports an
     * empty result.
     */
    private XListView wListView;
    private TextView tvYear;
    /**
     * Filled again through fillAsync on each getData call.
     */
    private DataTable dtData;
    private DataTable dtForm;
    /**
     * A new view over dtData is made after each fill; the adapter and the detail screen read rows
     * from it by position.
     */
    private DataTableView dtvData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat_year);
        initToolBar();
        initView();
        // Without a network nothing is requested, so the list stays empty and no wait dialog
        // shows.
        if (NetUtil.checkNetWork(mContext)) {
            mWaitDialog.waitDlg2(getString(R.string.loading));
            getDataForm();
            getData();
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(getStatTitle());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The toolbar's title.
     */
    protected String getStatTitle() {
        return "销售年度汇总";
    }

    /**
     * The id the sales are limited to for the goods category ("type" 1), the client (2) or the
     * salesman (3); 0 counts all.
     */
    protected long getSelectId(int type) {
        return 0;
    }

    protected void initView() {
        dtForm = new DataTable("formprop");
        dtData = new DataTable("stat_year_goods");
        wListView = (XListView) findViewById(R.id.lv_ListView);
        wListView.setPullRefreshEnable(false);
        wListView.setPullLoadEnable(false);
        tvYear = (TextView) findViewById(R.id.tv_year);
        // The current year as digits; getData sends this text as aYear, and a row click parses it
        // back with Integer.parseInt.
        tvYear.setText(Calendar.getInstance().get(Calendar.YEAR) + "");
        tvYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择年份后重新统计
                new YearDlg(mContext, new SetText() {
                    @Override
                    public void setText(String value) {
                        tvYear.setText(value);
                        // Marks the rows as not loaded until the fill callback sets mbData again.
                        mbData = false;
                        mWaitDialog.waitDlg2(getString(R.string.loading));
                        getData();
                    }
                }, tvYear.getText().toString());
            }
        });
    }

    private void getDataForm() {
        openForm(dtForm, getFormDw("TFMSTATYEARGOODS_6@G1", "2", "2"), new Runnable() {
            @Override
            public void run() {
                setAdapter();
            }
        });
    }

    protected void getData() {
        TableRequestInfo tri = new TableRequestInfo();
        tri.setMaxRecords(-1);// 不分页
        tri.setIncludeSchema(true);// 带表结构
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("aYear");
        dataParam.setValue(VariantType.variantWithString(tvYear.getText().toString()));
        dataParam = arrParam.add();
        dataParam.setName("aGoodsType");
        // Ids from getSelectId are sent as decimal text, so a filter with nothing picked goes to
        // the server as "0".
        dataParam.setValue(VariantType.variantWithString(getSelectId(1) + ""));
        dataParam = arrParam.add();
        dataParam.setName("aClientId");
        dataParam.setValue(VariantType.variantWithString(getSelectId(2) + ""));
        dataParam = arrParam.add();
        dataParam.setName("aBusiuserId");
        dataParam.setValue(VariantType.variantWithString(getSelectId(3) + ""));
        tri.setParameters(arrParam);
        // fillCallback's Runnable runs when the fill finishes; it closes the wait dialog and
        // builds a new view over the refreshed rows.
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtData, tri, fillCallback(new Runnable() {
            @Override
            public void run() {
                mWaitDialog.dlgDimss();
                mbData = true;
                dtvData = new DataTableView(dtData);
                // The adapter needs both the rows and the form; if the form is not in yet, the
                // openForm callback builds the adapter later.
                if (mbForm) {
                    setAdapter();
                }
            }
        })).execute();
    }

    private void setAdapter() {
        mWaitDialog.dlgDimss();
        // The form's rows tell CustAdapter which fields each list row shows.
        CustAdapter adapter = new CustAdapter(mContext, dtvData, new DataTableView(dtForm)) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are recycled: the body views are inflated and added only once per
                // convertView, and each reuse only refreshes their texts.
                if (convertView == null) {
                    convertView = fInflater.inflate(R.layout.listitem_normal, parent, false);
                    addBodyViews(convertView, Arrays.asList("GOODSID"));
                }
                DataRow dr = fTableView.getRow(position);
                setBodyTexts(convertView, dr);
                //点击进入明细
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(mContext, StatYearDetailActivity.class);
                        it.putExtra("position", position);
                        it.putExtra("year", Integer.parseInt(tvYear.getText().toString()));
                        // The detail screen gets the rows through pAppDataAccess rather than the
                        // Intent; the position it gets indexes into this same view.
                        pAppDataAccess.setDtv(dtvData);
                        startActivity(it);
                    }
                });
                return convertView;
            }
        };
        wListView.setAdapter(adapter);
        // An empty result shows the no-data text in the footer; otherwise the footer text is
        // cleared.
        wListView.setFooterText(adapter.getCount() == 0 ? getString(R.string.qry_nodata) : "");
    }
}
