/*
 * Shows a searchable pick list of staff rows loaded through the remote data adapter, and returns
 * the picked row's ID and name to a SetValue listener. Each constructor raises a wait dialog,
 * builds the views and an empty "useritem" DataTable, starts an async fill of that table, then
 * wires the buttons. The list adapter is attached only once the fill succeeds. The search button
 * filters the loaded DataTableView across four columns. When selection checking is on, a row click
 * refuses rows flagged in ISDIMISSION. Callers must call show() to display the dialog.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.WaitDialog;
import com.bravafen.yatapp.widgets.WorkDialog;

public class UserDialog {
    private View view;
    private ListView wListView;
    private Dialog mDialog;
    private TextView diaTitle;
    private SetValue mListener;
    private Button btSure, btDis, btSearch;
    private Context mContext;
    private String title;
    private WaitDialog mWaitDialog;
    private TableListAdapter adapter;
    private EditText etSearch;
    /**
     * When true, a row click checks ISDIMISSION and refuses rows whose value is 1; the
     * three-argument constructor leaves it false.
     */
    private boolean wbSel = false;

    public UserDialog(Context context, SetValue listener, String title) {
        this.title = title;
        mListener = listener;
        mContext = context;
        mWaitDialog = new WaitDialog(context);
        // The wait dialog is raised before loading starts and is dismissed only from the fill
        // callback, on both success and failure.
        mWaitDialog.waitDlg("");
        // initView must run before initData because it creates dt, the table that fillAsync fills;
        // in the reverse order the fill would receive null.
        initView(context);
        initData();
        initDialog();
    }

    public UserDialog(Context context, SetValue listener, String title, boolean bSel) {
        this.title = title;
        mListener = listener;
        mContext = context;
        mWaitDialog = new WaitDialog(context);
        mWaitDialog.waitDlg("");
        wbSel = bSel;
        initView(context);
        initData();
        initDialog();
    }

    /**
     * dtv stays null until a fill succeeds, and the search button checks for that before
     * filtering.
     */
    private DataTableView dtv;
    private DataTable dt;

    private void initData() {
        // View work in the callback is posted through runOnUiThread, so the context passed to the
        // constructor must be an Activity or the cast fails.
        FillRequestTask task = AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dt,
                new FillRequestTask.Callback() {
                    @Override
                    public void completed(FillRequestTask fillRequestTask, Object o) {
                        // A failed or cancelled fill leaves dtv and the adapter unset, so the list
                        // stays empty and search does nothing.
                        if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                            dtv = new DataTableView(dt);
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initAdapter();
                                    mWaitDialog.dlgDimss();
                                }
                            });
                        } else {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWaitDialog.dlgDimss();
                                    Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
        // This only starts the request; the constructor returns before any rows arrive.
        task.execute();
    }

    private void initView(Context mContext) {
        dt = new DataTable("useritem");
        view = LayoutInflater.from(mContext).inflate(R.layout.dlg_list_search, null);
        // The dialog is built here, so mDialog is non-null after construction and show() can
        // display it even while data is still loading.
        mDialog = WorkDialog.getDlg(mContext, view);
        diaTitle = (TextView) view.findViewById(R.id.dlg_type_title);
        diaTitle.setText("选择业务员");
        wListView = (ListView) view.findViewById(R.id.dlg_type_list);
        etSearch = (EditText) view.findViewById(R.id.dt_search);
        btSure = (Button) view.findViewById(R.id.dialog_sure);
        // The confirm button is hidden because a pick is made by tapping a row.
        btSure.setVisibility(View.GONE);
        btDis = (Button) view.findViewById(R.id.dialog_dismiss);
        btSearch = (Button) view.findViewById(R.id.bt_search);
        etSearch.setHint("输入名称，电话,编码或拼音码搜索");

    }

    private void initAdapter() {
        adapter = new TableListAdapter(mContext, dtv) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled row views are reused as they are; the text and click listener below are
                // set again on every bind, so a recycled view always acts for its current
                // position.
                if (convertView == null) {
                    convertView = fInflater.inflate(R.layout.dlg_selectdb_item, parent, false);
                }
                // Positions index the DataTableView, so after a search they refer to the filtered
                // rows, not the whole table.
                final DataRow drRow = fTableView.getRow(position);
                final String name = getRowValueAsString(drRow, "USERNAME", "");
                // The ID column is read as a Long and handed to the listener unchanged.
                final Long id = (Long) drRow.getField("ID");
                TextView txtName = (TextView) convertView.findViewById(R.id.tv_item);
                txtName.setText(name);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (wbSel) {
                            // The short default 0 passed here is used when no value comes back, so
                            // only a stored value of 1 blocks the pick; both sides are boxed Short
                            // values.
                            if (getValue(drRow, "ISDIMISSION", (short)0).equals((short) 1)){
                                ShowDialog.showMsgDlg(mContext, "当前员工处于“离职”状态,不能选择！");
                                return;
                            }
                        }
                        CliType wCType = new CliType();
                        wCType.setID(id);
                        wCType.setName(name);
                        // The listener receives the pick before the dialog closes.
                        mListener.setValueText(wCType);
                        mDialog.dismiss();
                    }
                });
                return convertView;
            }
        };
        wListView.setAdapter(adapter);
    }

    private void initDialog() {
        btDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dtv == null || adapter == null) return;

                dtv.setFilter(null);
                dtv.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow dataRow) {
                        // The search text is read again for each row evaluated. An empty box
                        // matches every row, because contains("") is always true.
                        String searchStr = etSearch.getText().toString();
                        boolean b1 = search(dataRow, "USERNAME", searchStr);
                        boolean b2 = search(dataRow, "LINKPHONE", searchStr);
                        boolean b3 = search(dataRow, "USERPYM", searchStr);
                        boolean b4 = search(dataRow, "USERNO", searchStr);
                        // The non-short-circuit OR checks all four columns, and a match in any one
                        // keeps the row. For example, text "138" keeps a row whose LINKPHONE
                        // contains it even if no other column does.
                        return (b1 | b2 | b3 | b4);
                    }
                });
                // The adapter is told to redraw so the rows of the filtered view are shown.
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Runs a case-sensitive substring test on the field's string form. A null field becomes "" and
     * matches only an empty search, and any exception while reading the field counts as no match.
     */
    private boolean search(DataRow dataRow, String colName, String searchStr) {
        boolean ret = false;
        try {
            Object o = dataRow.getField(colName);
            String tmpStr = o == null ? "" : o.toString();
            ret = tmpStr.contains(searchStr);
        } catch (Exception e) {

        }
        return ret;
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

}
