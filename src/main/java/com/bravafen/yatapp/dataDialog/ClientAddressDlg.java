/*
 * Lists the delivery addresses of the bill's current client in the single-pick dialog from
 * BaseDialogSingle. getData asks for the CLIENTADDRESS_LIST table, using the client ID taken from
 * BillItemActivity, and fills it asynchronously. Its callback hands the outcome to the UI thread.
 * On failure it closes the wait dialog and shows a toast. On success it wraps the table in a
 * DataTableView and calls initAdapter. The Context must be both an Activity and a
 * BillItemActivity.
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
import com.bravafen.yatapp.ui.bill.BillItemActivity;

/**
 *
 *@Desc 客户地址和联系方式对话框
 */
public class ClientAddressDlg extends BaseDialogSingle {

    public ClientAddressDlg(Context context,GetData getdata){
        // The title shown by the base dialog.
        super(context,getdata,"收货地址");
    }


    @Override
    protected void getData() {
        dtTable = new DataTable("CLIENTADDRESS_LIST");
        TableRequestInfo tri = new TableRequestInfo();
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);

        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("CLIENTID");
        // The ID is sent as a string; for example, 42 becomes "42".
        dataParam.setValue(VariantType.variantWithString(""+((BillItemActivity)wContext).getClientId()));

        tri.setParameters(arrParam);
        AppDataAccess.getInstance().GetDataAdapter_BD()
                .fillAsync(dtTable, tri, new FillRequestTask.Callback() {
                    @Override
                    public void completed(FillRequestTask fillRequestTask, Object o) {
                        // A failed request and a cancelled request take the same error path.
                        if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()){
                            ((Activity) wContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The callback is not assumed to run on the UI thread, so the
                                    // toast and the dismiss are posted through runOnUiThread.
                                    mWaitDialog.dlgDimss();
                                    Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else {
                            // dtvTable is set before the UI task is posted, so initAdapter sees
                            // the new view.
                            dtvTable = new DataTableView(dtTable);
                            ((Activity) wContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initAdapter();
                                    mWaitDialog.dlgDimss();
                                }
                            });
                        }
                    }
                }).execute();
    }


    @Override
    protected void initAdapter() {

        // getView inflates a row layout only when there is no convertView to reuse.
        wAdapter = new TableListAdapter(wContext,dtvTable){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView==null){
                    convertView = LayoutInflater.from(fContext).inflate(R.layout.dlg_clientaddress, null);
                }
                DataRow dataRow = fTableView.getRow(position);

                TextView takename = (TextView) convertView.findViewById(R.id.takename);
                TextView linkman = (TextView) convertView.findViewById(R.id.linkman);
                TextView address = (TextView) convertView.findViewById(R.id.address);

                takename.setText(getRowValueAsString(dataRow, "TAKENAME", ""));

                StringBuilder text = new StringBuilder("");

                // Each contact part is added only when its field is non-null, with no separator.
                // With a link man and a mobile number this gives "联系人：X手机：Y", and with none of the
                // three it gives an empty line.
                if (dataRow.getField("LINKMAN")!=null){
                    text.append("联系人："+getRowValueAsString(dataRow, "LINKMAN", "无"));
                }
                if (dataRow.getField("HANDPHONE")!=null){
                    text.append("手机："+getRowValueAsString(dataRow, "HANDPHONE", "无"));
                }
                if (dataRow.getField("TELEPHONE")!=null){
                    text.append("电话："+getRowValueAsString(dataRow, "TELEPHONE", "无"));
                }

                linkman.setText(text.toString());

                address.setText("地址："+getRowValueAsString(dataRow, "ADDRESS",""));

                return convertView;
            }
        };
        // Attaching the adapter is what fills the base dialog's list.
        wListView.setAdapter(wAdapter);
    }
}
