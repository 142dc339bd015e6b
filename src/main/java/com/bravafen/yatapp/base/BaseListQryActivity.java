package com.bravafen.yatapp.base;

import android.content.Intent;
import android.os.Bundle;

import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.bean.QryItem;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.XListView;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.WhereExpression;

import java.io.Serializable;
import java.util.List;

/**
 * A query list laid out by its form: the form (formprop) and the data are fetched side by side,
 * and the adapter is set once both are in.
 */
public abstract class BaseListQryActivity extends BaseQryActivity {
    protected XListView mListView;
    protected DataTable dtForm, dtData;
    protected DataTableView dtvForm, dtvData;
    protected List<QryItem> wlQryMore;//更多查询的条件

    /** The list lv_ListView, without pull-to-refresh or load-more. */
    protected void initListView() {
        mListView = (XListView) findViewById(R.id.lv_ListView);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
    }

    /** Fetches the list's form; an empty form is reported. */
    protected void openForm(WhereExpression dw) {
        dtForm = new DataTable("formprop");
        openForm(dtForm, dw, new Runnable() {
            @Override
            public void run() {
                showList();
            }
        });
    }

    /** The callback of a fill of dtData: the footer says when nothing was found. */
    protected FillRequestTask.Callback dataCallback() {
        mbData = false;
        return fillCallback(new Runnable() {
            @Override
            public void run() {
                mWaitDialog.dlgDimss();
                mbData = true;
                dtvData = new DataTableView(dtData);
                if (dtvData.getCount() == 0) {
                    mListView.setFooterText(getString(R.string.footerview_null));
                } else {
                    mListView.hideFooterView();
                }
                if (mbForm)
                    showList();
            }
        });
    }

    private void showList() {
        dtvForm = new DataTableView(dtForm);
        setAdapter();
    }

    /** Opens the 更多 screen with the conditions chosen last (wlQryMore) under key; it answers with requestCode. */
    protected void startMore(Intent intent, String key, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, (Serializable) wlQryMore);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /** Whether fieldname is the client's name and the user's field rights on the client list hide it. */
    protected boolean isClientNameHidden(String fieldname) {
        return fieldname.equals("CLIENTNAME") && PubVarDefine.pbUserPrifield
                && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMCLIENTQUERY2@G1", fieldname, true);
    }

    protected abstract void setAdapter();
}
