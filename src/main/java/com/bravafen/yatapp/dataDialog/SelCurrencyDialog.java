/*
 * Shows the currencykind table as a pick list and lets the user add, edit and delete currencies in
 * place, saving each change through the BD data adapter. initDialog builds the dialog and ends by
 * showing a wait dialog. getData fills dtTable in the background; on success it wraps the table in
 * dtvTable and posts initAdapter and the wait-dialog dismissal to the UI thread. The wbChange flag
 * links the header toggle to the row views: in edit mode rows show delete and edit icons and
 * ignore taps, otherwise a tap returns that row through wGetData. Every change ends in changeData,
 * which saves and then refreshes the list.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.UpdateRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.WorkDialog;

public class SelCurrencyDialog extends BaseDialogSingle {
    /**
     * Header label that switches edit mode on and off; state() sets its text.
     */
    TextView tvChange;

    /**
     * Edit-mode flag. getView reads it each time a row is rebuilt, both for icon visibility and to
     * ignore row taps, so it must change before the adapter is refreshed.
     */
    boolean wbChange;

    /**
     * Add control, visible only while editing.
     */
    TextView ivAdd;



    public SelCurrencyDialog(Context context, String Title, GetData pGetData) {
        super(context, pGetData, Title);
    }

    /**
     * Sets the header to one of two labels and shows the add control only in edit mode. Row icons
     * are not touched here; they follow wbChange on the next adapter refresh.
     */
    private void state(boolean bEdit) {
        if (bEdit) {
            tvChange.setText("完成");
            ivAdd.setVisibility(View.VISIBLE);
        } else {
            tvChange.setText("编辑");
            ivAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Sends every pending insert, update and delete held in dtTable in one asynchronous request,
     * so any earlier unsaved change goes too. Toasts and list updates are posted with
     * runOnUiThread, which needs wContext to be an Activity. The list is refreshed only on
     * success, so a row added through CurrencyDlg appears once the save completes.
     */
    private void changeData() {
        AppDataAccess
                .getInstance()
                .GetDataAdapter_BD()
                .applyChangesAsync(this.dtTable,
                        new UpdateRequestTask.Callback() {

                            @Override
                            public void completed(UpdateRequestTask task, Object state) {
                                // A cancelled request is reported the same way as a failed one.
                                if (task.isFailed() || task.isCancelled()) {
                                    ((Activity) wContext)
                                            .runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Toast.makeText(wContext, "数据修改失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                } else {
                                    ((Activity) wContext)
                                            .runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Toast.makeText(wContext, "数据修改成功", Toast.LENGTH_SHORT).show();
                                                    // wAdapter is assigned only in initAdapter, after a
                                                    // successful fill, so this check covers a save that
                                                    // finishes before the list exists.
                                                    if (wAdapter != null) {
                                                        wAdapter.refreshItem();
                                                        wAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                }
                            }
                        }).execute();
    }

    @Override
    protected void initDialog() {
        // Same layout as SelDataDialog; the list, header toggle, add control and three buttons all
        // come from it.
        View view = LayoutInflater.from(wContext).inflate(R.layout.dlg_seldata_dlg, null);
        mDialog = WorkDialog.getDlg(wContext, view);

        TextView diaTitle = (TextView) view.findViewById(R.id.dlg_type_title);
        diaTitle.setText(wTitle);
        wListView = (ListView) view.findViewById(R.id.dlg_type_list);
        Button btRetun = (Button) view.findViewById(R.id.dialog_laststep);
        Button btSure = (Button) view.findViewById(R.id.dialog_sure);
        Button btDis = (Button) view.findViewById(R.id.dialog_dismiss);
        tvChange = (TextView) view.findViewById(R.id.dlg_edit);
        ivAdd = (TextView) view.findViewById(R.id.dlg_add);

        // Each dialog starts out of edit mode, matching the label set below.
        wbChange = false;
        tvChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The flag flips before the refresh because getView reads it when it rebuilds each
                // row.
                wbChange = !wbChange;
                state(wbChange);
                if (wAdapter != null) {
                    wAdapter.refreshItem();
                    wAdapter.notifyDataSetChanged();
                }
            }
        });
        tvChange.setText("编辑");

        ivAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new row is added to dtTable before CurrencyDlg opens; that dialog drops it
                // again when it is left without confirming.
                DataRow dataRow = dtTable.addNewRow();
                // Confirming only saves; the list is refreshed in changeData's success callback,
                // not here.
                new CurrencyDlg(wContext,dataRow,new DlgSure() {
                    @Override
                    public void selectSure() {
                        changeData();
                    }
                });
            }
        });

        btDis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Rows are picked by tapping, so the confirm button is hidden.
        btSure.setVisibility(View.GONE);
        btRetun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The return button hands null to the caller instead of a row, then closes.
                wGetData.getDataRow(null);
                mDialog.dismiss();
            }
        });
        // Temporary listener: initAdapter clears it once the list is built, and from then on each
        // row view handles its own taps.
        wListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wGetData.getDataRow(dtvTable.getRow(position));
                mDialog.dismiss();
            }
        });
        mDialog.show();
        // The wait dialog stays up until getData's callback dismisses it, on success or failure.
        mWaitDialog.waitDlg("");
    }

    @Override
    protected void getData() {
        // A new table on every call, filled with all currencykind rows and no filter.
        dtTable = new DataTable("currencykind");
        AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtTable, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // On failure no adapter is built. The list stays empty, and only the wait dialog
                // is dismissed, with a connection-error toast.
                if( fillRequestTask.isFailed() || fillRequestTask.isCancelled() ){
                    ((Activity)wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(wContext,"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{

                    // This is built before the post, so initAdapter always finds dtvTable set.
                    dtvTable = new DataTableView(dtTable);

                    ((Activity)wContext).runOnUiThread(new Runnable() {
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
        // Each row shows CURRENCYNAME, RATE_BASE and CURRENCYSYMBOL, with an empty string for a
        // missing value.
        wAdapter = new TableListAdapter(wContext, dtvTable) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is inflated on every call and convertView is ignored, so listeners
                // and icon visibility always match the current wbChange.
                View view = LayoutInflater.from(fContext).inflate(
                        R.layout.dlg_currencylist, null);
                final DataRow dataRow = fTableView.getRow(position);
                TextView data = (TextView) view.findViewById(R.id.tv_item);
                TextView data1 = (TextView) view.findViewById(R.id.tv_item1);
                TextView data2 = (TextView) view.findViewById(R.id.tv_item2);
                ImageView iv = (ImageView) view.findViewById(R.id.iv_del);
                ImageView edit = (ImageView) view.findViewById(R.id.iv_change);
                data.setText(getRowValueAsString(dataRow, "CURRENCYNAME", ""));
                data1.setText(getRowValueAsString(dataRow, "RATE_BASE", ""));
                data2.setText(getRowValueAsString(dataRow, "CURRENCYSYMBOL", ""));
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ShowDialog.showSelDlg(wContext, "确定要删除吗？",
                                new ShowDialog.DiaListener() {

                                    @Override
                                    public void diaSure() {
                                        // Delete looks the row up again by position when it is
                                        // confirmed, while edit uses the dataRow captured when
                                        // this view was built. The delete is applied, the list
                                        // refreshed, and changeData then sends it.
                                        dtvTable.getRow(position).delete();
                                        wAdapter.refreshItem();
                                        wAdapter.notifyDataSetChanged();
                                        changeData();
                                    }
                                });
                    }
                });
                edit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        new CurrencyDlg(wContext,dataRow,new DlgSure() {
                            @Override
                            public void selectSure() {
                                // The edited values show at once; changeData then saves them and
                                // refreshes again on success.
                                wAdapter.refreshItem();
                                wAdapter.notifyDataSetChanged();
                                changeData();
                            }
                        });
                    }
                });
                // Both icons follow edit mode.
                if (wbChange) {
                    iv.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                }
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In edit mode a row tap does nothing, so the icons can be used without
                        // picking. Otherwise the row at this position goes back to the caller and
                        // the dialog closes.
                        if (!wbChange) {
                            wGetData.getDataRow(dtvTable.getRow(position));
                            mDialog.dismiss();
                        }
                    }
                });
                return view;
            }
        };
        wListView.setAdapter(wAdapter);
        // Removes the listener set in initDialog, so only the row view's listener, which respects
        // edit mode, handles a tap.
        wListView.setOnItemClickListener(null);
    }

}
