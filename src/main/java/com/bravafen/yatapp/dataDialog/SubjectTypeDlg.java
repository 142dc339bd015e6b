/*
 * A BaseDialog subclass that lets the user pick an income/expense category. The constructor passes
 * the title and the result callback up to BaseDialog. getData fills the subjecttypeitem table
 * through the BD adapter, and on success it takes the first row's ID as the root id, records it in
 * wListID and passes it to setFilter before it builds the list. initAdapter shows each visible
 * row's SUBJECTTYPENAME. An empty table gives a toast and an empty list; a failed load gives only
 * a connection-error toast.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.tool.Utils;

/**
 * 选择收支类别
 */


public class SubjectTypeDlg extends BaseDialog {

    public SubjectTypeDlg(Context context, GetData getData) {
        super(context, "收支类别", getData);
    }

    @Override
    protected void getData() {
        dtTable = new DataTable("subjecttypeitem");
        AppDataAccess.getInstance().GetDataAdapter_BD()
                .fillAsync(dtTable, new FillRequestTask.Callback() {

                    @Override
                    public void completed(FillRequestTask fillRequestTask, Object o) {

                        if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                            // The view is created on the callback's thread, before posting, so it
                            // is ready when the UI-thread runnable reads it.
                            dtvTable = new DataTableView(dtTable);
                            ((Activity) mContext).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // With no rows there is no root to filter on, so the adapter
                                    // is built over the empty view so the list still has an
                                    // adapter.
                                    if (dtvTable.getCount() == 0) {
                                        mWaitDialog.dlgDimss();
                                        Utils.showShortToast(mContext, "收支类别为空，请联系管理员维护。");
                                        initAdapter();
                                    } else {
                                        // The first row is used as the root; its ID must be a Long
                                        // because of the cast.
                                        DataRow dr = dtvTable.getRow(0);
                                        wRootId = (Long) dr.getField("ID");
                                        wListID.add(wRootId);
                                        setFilter(wRootId);
                                        initAdapter();
                                        mWaitDialog.dlgDimss();
                                    }
                                }
                            });
                        } else {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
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

    @Override
    protected void initAdapter() {
        // Each row shows only SUBJECTTYPENAME. A recycled convertView is reused and only inflated
        // when null, but its text is set again for every position, so a reused view never keeps an
        // old row's name.
        wAdapter = new TableListAdapter(mContext, dtvTable) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(fContext).inflate(R.layout.dlg_selectdb_item, null);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
                tv.setText(getRowValueAsString(fTableView.getRow(position), "SUBJECTTYPENAME", ""));
                return convertView;
            }

        };
        wListView.setAdapter(wAdapter);
    }
}
