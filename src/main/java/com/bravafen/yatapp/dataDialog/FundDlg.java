/*
 * Lists fund accounts by FUNDNAME in the single-choice dialog of BaseDialogSingle. getData builds
 * an optional condition from two inputs, the stop-account flag in the parameter table and the
 * inherited wVlaue, and starts an asynchronous fill of FundItem into dtTable; on success it wraps
 * the table in dtvTable and, on the UI thread, runs initAdapter and then closes the wait dialog.
 * initAdapter can further limit rows for non-admin users with private fund rights before attaching
 * the adapter to wListView.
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
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.utils.PubDbFunc;

public class FundDlg extends BaseDialogSingle {
    /**
     * Re-read from the parameter table on each getData call; true excludes rows whose STATE is 1.
     */
    private boolean wbShowStopFund;

    public FundDlg(Context context, GetData getdata) {
        super(context, getdata, "资金账户");
    }

    /**
     * dwValue is handed to the base constructor; getData filters F.ISBANK by the inherited wVlaue.
     */
    public FundDlg(Context context, GetData getdata, int dwValue) {
        super(context, getdata, "资金账户", dwValue);
    }

    @Override
    protected void getData() {
        dtTable = new DataTable("FundItem");
        wbShowStopFund = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "停用资金账户不显示", false);
        // Stays null when the flag is off, so the final condition has only the ISBANK test, or
        // with no wVlaue is passed as null.
        WhereExpression dwStop = null;
        if (wbShowStopFund) {
            dwStop = new BinaryExpression(new FieldExpression("F.STATE"), new ConstantExpression(1, DataType.Integer), BinaryOperator.NotEqual);
        }
        if( wVlaue != null ){
            // e.g. wVlaue 1 with the flag on gives ISBANK = 1 AND STATE <> 1.
            WhereExpression dw = new BinaryExpression(new FieldExpression("F.ISBANK"), new ConstantExpression(wVlaue, DataType.Integer), BinaryOperator.Equal);
            if (dwStop != null) dw = new BinaryExpression(dw, dwStop, BinaryOperator.And);
            AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtTable, dw, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask fillRequestTask, Object o) {
                    if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                        ((Activity) wContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWaitDialog.dlgDimss();
                                Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // Both branches share the same callback body: error toast and wait-dialog
                    // close on failure, view creation and adapter setup on success.
                    dtvTable = new DataTableView(dtTable);
                    ((Activity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initAdapter();
                            mWaitDialog.dlgDimss();
                        }
                    });
                }
            }).execute();
        }else {
            // Without wVlaue the only possible condition is the stop filter, and dwStop is passed
            // even when it is null.
            AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtTable, dwStop, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask fillRequestTask, Object o) {
                    if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                        ((Activity) wContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWaitDialog.dlgDimss();
                                Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    dtvTable = new DataTableView(dtTable);
                    ((Activity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initAdapter();
                            mWaitDialog.dlgDimss();
                        }
                    });
                }
            }).execute();
        }
    }

    @Override
    protected void initAdapter() {
        // The filter is set before the adapter is built, so non-admin users with pbPriFund see
        // only accounts whose ID is in pListFundID.
        if( !PubVarDefine.psUserRoleCode.equals("ADMIN") && PubVarDefine.pbPriFund)
            dtvTable.setFilter(new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow dataRow) {
                    // getValue is inherited; a missing ID gives 0L, which passes only if the
                    // allowed list holds 0.
                    long wlFundId = (Long)getValue(dataRow, "ID", 0L);
                    return AppDataAccess.getInstance().pListFundID.contains(wlFundId);
                }
            });
        wAdapter = new TableListAdapter(wContext, dtvTable) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if( convertView == null ){
                    convertView = LayoutInflater.from(fContext).inflate(R.layout.dlg_selectdb_item, null);
                }
                TextView tv = (TextView)convertView.findViewById(R.id.tv_item);
                // A missing FUNDNAME shows as empty text.
                tv.setText(getRowValueAsString(fTableView.getRow(position), "FUNDNAME", ""));
                return convertView;
            }
        };
        wListView.setAdapter(wAdapter);
    }
}
