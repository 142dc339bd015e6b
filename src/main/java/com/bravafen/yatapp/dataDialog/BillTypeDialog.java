/*
 * Lists the bill types the current user's role may use. getData asks the BD service,
 * asynchronously, for a comma-separated list of allowed type IDs for the user ID and
 * psUserRoleCode. getData_BillType then fills the "billtypeitem" table asynchronously and filters
 * it to those IDs. Adapter binding, closing the wait dialog and error toasts are posted with
 * runOnUiThread, which needs wContext to be an Activity. If either request fails, the wait dialog
 * closes, a toast is shown and no adapter is bound.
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
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;

import java.util.Arrays;

public class BillTypeDialog extends BaseDialogSingle{
    public BillTypeDialog(Context context, GetData getdata) {
        // The base constructor calls getData, so the service request starts as soon as the dialog
        // is built.
        super(context, getdata, "选择单据类别");
    }

    @Override
    protected void getData() {
        AppDataAccess.getInstance().GetBDService().
                beginGetBillTypeList(
                        AppDataAccess.getInstance().fUseritem.getValue().getUserId().longValue(),
                        PubVarDefine.psUserRoleCode,
                        true, new AsyncRequest.IAsyncRequestCallback() {
                            @Override
                            public void completed(AsyncRequest request) {
                                ReferenceType<String> strMessage = new ReferenceType<String>();
                                AppDataAccess.getInstance().GetBDService().endGetBillTypeList(strMessage,request);
                                // The reply holds the allowed IDs, e.g. "3,7". An empty reply is
                                // replaced by "0", so the filter then keeps only a row whose ID is
                                // "0".
                                String strBillType = strMessage.getValue().toString();
                                if (strBillType.equals("")) strBillType = "0";
                                getData_BillType(strBillType);
                            }

                            @Override
                            public void failed(AsyncRequest request, Exception exception) {

                                ((Activity) wContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWaitDialog.dlgDimss();
                                        Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
    }

    private void getData_BillType(final String  typeList) {
        // Each call builds a new table, and it is filled in the background.
        dtTable = new DataTable("billtypeitem");
        AppDataAccess.getInstance()
                .GetDataAdapter_BD()
                .fillAsync(dtTable, (FillRequestTask.Callback) (requestTask, result) -> {
                    // A failed or cancelled fill is handled like a connection failure: the wait
                    // dialog closes and a toast is shown.
                    if (requestTask.isFailed() || requestTask.isCancelled()) {

                        ((Activity) wContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWaitDialog.dlgDimss();
                                Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        dtvTable = new DataTableView(dtTable);
                        // Split without trimming: "3,7" gives ["3","7"], but "3, 7" gives " 7",
                        // which matches no ID.
                        final String[] arrType = typeList.split(",");

                        dtvTable.setFilter(new DataTableView.Filter() {
                            @Override
                            public boolean evaluate(DataRow row) {
                                // Compares the ID's string form with the allowed tokens, so a row
                                // is kept only when its ID text equals one token exactly.
                                if (Arrays.asList(arrType).contains(row.getField("ID").toString())) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });

                        ((Activity) wContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is bound before the wait dialog closes, so the list
                                // is filled when the indicator disappears.
                                initAdapter();
                                mWaitDialog.dlgDimss();
                            }
                        });
                    }
                }).execute();
    }

    @Override
    protected void initAdapter(){
        // Binds to the filtered view, so positions match those used by the item click handler in
        // the base class.
        wAdapter = new TableListAdapter(wContext, dtvTable) {
            @Override
            public View getView(int postion, View mView, ViewGroup arg2) {

                if (null == mView) {
                    // A recycled view is reused; a new one is inflated only when none is supplied.
                    mView = LayoutInflater.from(fContext).inflate(R.layout.dlg_selectdb_item, null);
                }

                TextView tv = (TextView) mView.findViewById(R.id.tv_item);
                // Shows BILLNAME, with "" passed as the default.
                tv.setText(getRowValueAsString(fTableView.getRow(postion), "BILLNAME", ""));
                return mView;
            }
        };

        wListView.setAdapter(wAdapter);
    }
}
