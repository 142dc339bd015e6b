/*
 * Loads up to 50 client-item rows for the current user through an asynchronous fill and lists
 * their CLIENTNAME values in the single-choice dialog supplied by BaseDialogSingle. getData fills
 * the inherited dtTable, wraps it in dtvTable, then on the UI thread calls initAdapter and closes
 * the wait dialog, so initAdapter relies on dtvTable already being set. On a failed or cancelled
 * fill only the wait dialog is closed and a connection-error toast is shown, so no adapter is
 * attached.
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
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;

/**
 * 物流选择（从query_clientitem中取前50个有效记录）
 */
public class ExpressDlg extends BaseDialogSingle{
    public ExpressDlg(Context context, GetData getdata) {
        super(context, getdata, "选择物流");
    }

    @Override
    protected void getData() {
        dtTable = new DataTable("query_clientitem");

        TableRequestInfo tri = new TableRequestInfo();
        // -1 sets no client-side record cap; the row limit comes from the awhererow parameter
        // below.
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);

        DataParameterArray arrParam = new DataParameterArray();

        DataParameter dataParam = arrParam.add();
        dataParam.setName("auserid");
        // Needs the logged-in user item to be loaded; its user id is sent as a string parameter.
        dataParam.setValue(VariantType.variantWithString(AppDataAccess.getInstance().fUseritem.getValue().getUserId().toString()));

        dataParam = arrParam.add();
        dataParam.setName("actype");
        dataParam.setValue(VariantType.variantWithString("3"));

        dataParam = arrParam.add();
        dataParam.setName("awhere");
        // Raw condition text keeping rows where isvalid is 0 or null; it starts with "and", so it
        // is meant to follow an existing condition.
        dataParam.setValue(VariantType.variantWithString(" and ( isvalid = 0 or isvalid is null ) "));

        dataParam = arrParam.add();
        dataParam.setName("awhererow");
        // Row-range clause text limiting the result to rows 1 through 50.
        dataParam.setValue(VariantType.variantWithString(" rows 1 to 50"));

        tri.setParameters(arrParam);
        AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtTable, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // completed is called for success and failure alike, so the status is checked
                // before the table is used; every view change is posted with runOnUiThread rather
                // than done in this callback.
                if(fillRequestTask.isFailed() || fillRequestTask.isCancelled()){
                    ((Activity)wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                dtvTable = new DataTableView(dtTable);
                ((Activity)wContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initAdapter();
                        mWaitDialog.dlgDimss();
                    }
                });
            }
        }).execute();
    }

    @Override
    protected void initAdapter() {
        wAdapter = new TableListAdapter(wContext, dtvTable) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Only a fresh row inflates dlg_selectdb_item; recycled rows keep that layout,
                    // so the tv_item lookup below always finds it.
                    convertView = LayoutInflater.from(fContext).inflate(R.layout.dlg_selectdb_item, null);
                }
                DataRow dr = fTableView.getRow(position);
                TextView tv = (TextView)convertView.findViewById(R.id.tv_item);
                // A missing CLIENTNAME shows as empty text rather than failing.
                tv.setText(getRowValueAsString(dr, "CLIENTNAME", ""));
                return convertView;
            }
        };
        wListView.setAdapter(wAdapter);
    }
}
