package com.bravafen.yatapp.ui.list;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.base.BaseFormActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.widgets.XListView;

import java.util.Collections;

/**
 * 资金账户信息查询列表：账户数据与界面布局（TFMFUNDQUERY@G1）都取到后显示
 */
public class ListFundQryActivity extends BaseFormActivity {

    private XListView lvFund;// 查询列表
    private DataTable dtFund, dtForm;// 资金账户数据集，窗体数据集
    private DataTableView dtvFund;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_fundqry);
        initToolbar();
        lvFund = (XListView) findViewById(R.id.fund_list);
        lvFund.setPullRefreshEnable(false);
        lvFund.setPullLoadEnable(false);
        dtFund = new DataTable("FundItem");
        dtForm = new DataTable("formprop");
        if (NetUtil.checkNetWork(mContext)) {
            mWaitDialog.waitDlg2(getString(R.string.loading));
            openData();
            openData_FormProp();
        } else
            Toast.makeText(mContext, PubVarDefine.error_network, Toast.LENGTH_SHORT).show();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        txtTitle.setText("资金账户");
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void openData_FormProp() {
        openForm(dtForm, getFormDw("TFMFUNDQUERY@G1", "2", "2"), new Runnable() {
            @Override
            public void run() {
                setAdapter();
            }
        });
    }

    private void openData() {
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtFund, fillCallback(new Runnable() {
            @Override
            public void run() {
                mbData = true;
                if (mbForm)
                    setAdapter();
            }
        })).execute();
    }

    private void setAdapter() {
        dtvFund = new DataTableView(dtFund);
        // 启用资金账户权限控制时，非管理员只显示有权限的账户
        if (!PubVarDefine.psUserRoleCode.equals("ADMIN") && PubVarDefine.pbPriFund)
            dtvFund.setFilter(new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow dataRow) {
                    return pAppDataAccess.pListFundID.contains((Long) getValue(dataRow, "ID", 0L));
                }
            });
        CustAdapter adpFund = new CustAdapter(mContext, dtvFund, new DataTableView(dtForm)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = fInflater.inflate(R.layout.listitem_fund_draw, parent, false);
                    addBodyViews(convertView, Collections.<String>emptyList());
                }
                DataRow dr = fTableView.getRow(position);
                TextView tvState = ViewHolder.get(convertView, R.id.tv_state);
                tvState.setText("1".equals(getRowValueAsString(dr, "STATE", "")) ? "已停用" : "");
                setBodyTexts(convertView, dr);
                return convertView;
            }
        };
        mWaitDialog.dlgDimss();
        lvFund.setAdapter(adpFund);
    }
}
