package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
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
import com.bravafen.yatapp.base.BaseFormActivity;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.dataDialog.YearDlg;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.widgets.XListView;

import java.util.Calendar;

/**
 * 销售年度汇总
 * Each goods' sales in a year, month by month (stat_year_goods: N1..N12 quantities, M1..M12
 * money, SUMYN and SUMYM the year's totals). The year is picked with YearDlg and starts as the
 * current one. A row opens StatYearDetailActivity with its position and the year; the rows go
 * there through pAppDataAccess.setDtv.
 */
public class StatYearActivity extends BaseFormActivity {
    private XListView wListView;
    private TextView tvYear;
    private DataTable dtData;
    private DataTable dtForm;
    private DataTableView dtvData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat_year);
        initToolBar();
        initView();
        if (NetUtil.checkNetWork(mContext)) {
            mWaitDialog.waitDlg2(getString(R.string.loading));
            getDataForm();
            getData();
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText("销售年度汇总");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        dtForm = new DataTable("formprop");
        dtData = new DataTable("stat_year_goods");
        wListView = (XListView) findViewById(R.id.lv_ListView);
        wListView.setPullRefreshEnable(false);
        wListView.setPullLoadEnable(false);
        tvYear = (TextView) findViewById(R.id.tv_year);
        tvYear.setText(Calendar.getInstance().get(Calendar.YEAR) + "");
        tvYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择年份后重新统计
                new YearDlg(mContext, new SetText() {
                    @Override
                    public void setText(String value) {
                        tvYear.setText(value);
                        mbData = false;
                        mWaitDialog.waitDlg2(getString(R.string.loading));
                        getData();
                    }
                }, tvYear.getText().toString());
            }
        });
    }

    private void getDataForm() {
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, getFormDw("TFMSTATYEARGOODS_6@G1", "2", "2"), new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask task, Object tag) {
                if (task.isCancelled() || task.isFailed()) {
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
                            mbForm = true;
                            if (dtForm.getRows().getCount() == 0) {
                                Toast.makeText(mContext, getString(R.string.error_form), Toast.LENGTH_SHORT).show();
                            }
                            if (mbData) {
                                setAdapter();
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    private void getData() {
        TableRequestInfo tri = new TableRequestInfo();
        tri.setMaxRecords(-1);// 不分页
        tri.setIncludeSchema(true);// 带表结构
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("aYear");
        dataParam.setValue(VariantType.variantWithString(tvYear.getText().toString()));
        dataParam = arrParam.add();
        dataParam.setName("aGoodsType");
        dataParam.setValue(VariantType.variantWithString("0"));
        dataParam = arrParam.add();
        dataParam.setName("aClientId");
        dataParam.setValue(VariantType.variantWithString("0"));
        dataParam = arrParam.add();
        dataParam.setName("aBusiuserId");
        dataParam.setValue(VariantType.variantWithString("0"));
        tri.setParameters(arrParam);
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtData, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask task, Object tag) {
                if (task.isCancelled() || task.isFailed()) {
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
                            mWaitDialog.dlgDimss();
                            mbData = true;
                            dtvData = new DataTableView(dtData);
                            if (mbForm) {
                                setAdapter();
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    private void setAdapter() {
        mWaitDialog.dlgDimss();
        CustAdapter adapter = new CustAdapter(mContext, dtvData, new DataTableView(dtForm)) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = fInflater.inflate(R.layout.listitem_normal, parent, false);
                    mList.clear();
                    LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linelayout);
                    LinearLayout layout = new LinearLayout(fContext);
                    for (int i = 0; i < mDtvBody.getCount(); i++) {
                        DataRow drBody = mDtvBody.getRow(i);
                        String strName = drBody.getField("PROPFIELD").toString().toUpperCase();
                        if (strName.equals("GOODSID")) {
                            continue;
                        }
                        if (!getRowValueAsString(drBody, "ISNEXTROW2", "").equals("1") || layout.getChildCount() == 2) {
                            layout = new LinearLayout(fContext);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.addView(layout);
                        }
                        TextView tView = new TextView(fContext);
                        tView.setId(getTvID(strName));
                        tView.setTag(R.id.name, strName);
                        String ss = "";
                        if (!getValue(drBody, "ISDISPCAP2", 0).equals(1)) {
                            ss = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) + "：";
                        }
                        tView.setTag(R.id.propName, ss);
                        mList.add(tView.getId());
                        tView.setLayoutParams(params);
                        layout.addView(tView);
                        ViewHolder.get(convertView, tView.getId());
                    }
                }
                DataRow dr = fTableView.getRow(position);
                for (int i = 0; i < mList.size(); i++) {
                    TextView tv = (TextView) ViewHolder.get(convertView, mList.get(i));
                    if (i == 0) {
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                    }
                    String fieldname = tv.getTag(R.id.name).toString();
                    DataColumn dtColumn = dataColumns.getColumn(fieldname);
                    String text;
                    if (dtColumn == null) {
                        text = getRowValueorDate(dr, fieldname, "");
                    } else {
                        text = "" + getFormatValue(dr, fieldname, dtColumn.getDataType(), "");
                    }
                    tv.setText(tv.getTag(R.id.propName).toString() + text);
                }
                //点击进入明细
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(mContext, StatYearDetailActivity.class);
                        it.putExtra("position", position);
                        it.putExtra("year", Integer.parseInt(tvYear.getText().toString()));
                        pAppDataAccess.setDtv(dtvData);
                        startActivity(it);
                    }
                });
                return convertView;
            }
        };
        wListView.setAdapter(adapter);
        wListView.setFooterText(adapter.getCount() == 0 ? getString(R.string.qry_nodata) : "");
    }
}
