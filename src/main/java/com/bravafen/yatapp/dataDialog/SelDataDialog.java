/*
 * Lists the dataitem rows whose DATATYPE equals the dialog title and lets the user pick one, or
 * add, rename and delete entries, saving each change through the BD data adapter. initDialog
 * builds the dialog and shows a wait dialog. getData runs a filtered fill in the background; on
 * success it wraps the table in dtvTable and posts initAdapter and the wait-dialog dismissal to
 * the UI thread. The wbChange flag links the header toggle to the row views: editing shows delete
 * and rename icons and turns off picking. Names are entered through EdtDlg, and each saved name
 * also stores its short pinyin in DATA3.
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

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.UpdateRequestTask;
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
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.WorkDialog;

public class SelDataDialog extends BaseDialogSingle {
    /**
     * Header label that switches edit mode; state() sets its text.
     */
    TextView tvChange;

    /**
     * Edit-mode flag read by getView each time a row is rebuilt. While it is true, tapping an
     * entry's text no longer picks it.
     */
    boolean wbChange;

    /**
     * Add control, shown only in edit mode.
     */
    TextView ivAdd;

    public SelDataDialog(Context context, String Title, GetData getData) {
        super(context, getData, Title);
    }

    /**
     * Sets the header to one of two labels and shows the add control only while editing. Row icons
     * follow wbChange on the next adapter refresh.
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
     * Sends all pending changes held in dtTable in one asynchronous request. The success path here
     * only shows a toast, so each caller refreshes the list itself before calling. Results are
     * posted with runOnUiThread, which needs wContext to be an Activity.
     */
    private void changeData() {
        AppDataAccess
                .getInstance()
                .GetDataAdapter_BD()
                .applyChangesAsync(this.dtTable,
                        new UpdateRequestTask.Callback() {

                            @Override
                            public void completed(UpdateRequestTask task, Object state) {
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
                                                }
                                            });
                                }
                            }
                        }).execute();
    }

    @Override
    protected void initDialog() {
        // Same layout as SelCurrencyDialog; list, header toggle, add control and buttons all come
        // from it.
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

        // Each dialog opens out of edit mode, matching the label set below.
        wbChange = false;
        tvChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag flips before the refresh because getView reads it while rebuilding
                // rows.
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
                // EdtDlg receives the callback and a title string; the callback gets whatever text
                // was entered.
                new EdtDlg(wContext, new SetText() {
                    @Override
                    public void setText(String text) {
                        // Only the exact empty string is rejected. Text made only of spaces passes
                        // and is saved as it is.
                        if(text.equals("")){
                            ShowDialog.showMsgDlg(wContext,"信息不能为空");
                        }else{
                            // Each new row gets DATATYPE set to wTitle, so the title filter in
                            // getData finds it on the next load; DISPORDER starts at 0.
                            DataRow dataRow = dtTable.addNewRow();
                            dataRow.setField("DATA2",text);
                            dataRow.setField("DATATYPE",wTitle);
                            dataRow.setField("DISPORDER",0);
                            // The list is refreshed before the save, so the new entry shows at
                            // once.
                            if (wAdapter != null) {
                                wAdapter.refreshItem();
                                wAdapter.notifyDataSetChanged();
                            }
                            // DATA3 holds the initials of the pinyin reading; for example, 中国
                            // gives zg. If the conversion throws, DATA3 is left unset and the row
                            // is still saved.
                            try {
                                dataRow.setField("DATA3", PinyinHelper.getShortPinyin(text));
                            } catch (PinyinException e) {
                                e.printStackTrace();
                            }
                            changeData();
                        }
                    }
                },"新增");
            }
        });

        btDis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Picking happens by tapping an entry, so the confirm button is hidden.
        btSure.setVisibility(View.GONE);
        btRetun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Return hands null to the caller instead of a row, then closes.
                wGetData.getDataRow(null);
                mDialog.dismiss();
            }
        });
        // Temporary listener; initAdapter clears it once the list is built.
        wListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wGetData.getDataRow(dtvTable.getRow(position));
                mDialog.dismiss();
            }
        });
        mDialog.show();
        // The wait dialog stays up until getData's callback dismisses it.
        mWaitDialog.waitDlg("");
    }

    @Override
    protected void getData() {
        // A new table on every call.
        dtTable = new DataTable("dataitem");
        // Filters on D.DATATYPE equal to the title, so the title also acts as the data type. For
        // example, a dialog titled T loads only rows whose DATATYPE is T, and rows added here are
        // stamped with T as well.
        WhereExpression dw = new BinaryExpression(new FieldExpression("D.DATATYPE"),new ConstantExpression(wTitle, DataType.String),BinaryOperator.Equal);
        AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtTable,dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // On failure no adapter is built; the wait dialog is dismissed and a
                // connection-error toast is shown.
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
        // Each row shows only DATA2, with an empty string when it is missing.
        wAdapter = new TableListAdapter(wContext, dtvTable) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new view is inflated on every call, so icon visibility and listeners always
                // match the current wbChange.
                View view = LayoutInflater.from(fContext).inflate(
                        R.layout.dlg_data, null);
                final DataRow dataRow = fTableView.getRow(position);
                final TextView data = (TextView) view.findViewById(R.id.tv_item);
                ImageView iv = (ImageView) view.findViewById(R.id.iv_del);
                ImageView edit = (ImageView) view.findViewById(R.id.iv_change);
                data.setText(getRowValueAsString(dataRow, "DATA2", ""));
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ShowDialog.showSelDlg(wContext, "确定要删除吗？",
                                new ShowDialog.DiaListener() {

                                    @Override
                                    public void diaSure() {
                                        // The row is looked up again by position when the delete
                                        // is confirmed. It is deleted, the list refreshed, and
                                        // changeData sends the delete.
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
                    public void onClick(View v) {
                        // EdtDlg gets the rename title and the row's current DATA2.
                        new EdtDlg(wContext, new SetText() {
                            @Override
                            public void setText(String text) {
                                if(text.equals("")){
                                    ShowDialog.showMsgDlg(wContext,"信息不能为空");
                                }else{
                                    // The text view is updated directly instead of refreshing the
                                    // adapter. DATA3 is recomputed so the initials follow the new
                                    // name.
                                    dataRow.setField("DATA2",text);
                                    data.setText(text);
                                    try {
                                        dataRow.setField("DATA3", PinyinHelper.getShortPinyin(text));
                                    } catch (PinyinException e) {
                                        e.printStackTrace();
                                    }
                                    changeData();
                                }
                            }
                        },"修改",getRowValueAsString(dataRow, "DATA2", ""));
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
                // Picking is tied to the text view, not the whole row view. In edit mode a tap is
                // ignored; otherwise the row at this position is returned and the dialog closes.
                data.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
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
        // Removes the listener set in initDialog, so picking goes only through the text view's
        // listener, which respects edit mode.
        wListView.setOnItemClickListener(null);
    }

}
