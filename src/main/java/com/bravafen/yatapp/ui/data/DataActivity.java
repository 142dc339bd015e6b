/*
 * Maintains one category of simple data items. It loads every dataitem row whose D.DATATYPE equals
 * the name passed in the intent, lists their DATA2 text, and lets the user add, rename or delete
 * entries. onCreate must read the name first, because the toolbar title and the fill filter both
 * use it, and must build the list before the asynchronous fill calls initAdapter. Every change is
 * made on the local DataTable and sent by uploadData, whose success callback refreshes the
 * adapter. The toolbar's edit item flips mState, which each row reads to show or hide its delete
 * and edit icons.
 */
package com.bravafen.yatapp.ui.data;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.dataDialog.EdtDlg;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.XListView;

public class DataActivity extends BaseActivity {

    /**
     * Data type name from the dataName extra; it is the fill filter, the DATATYPE of new rows, and
     * part of the titles and messages.
     */
    private String strName;
    private TableListAdapter adpData;
    /**
     * dtData holds the loaded rows and the pending changes that uploadData sends; dtvData is the
     * view over it that the adapter and all position lookups use.
     */
    private DataTable dtData;
    private DataTableView dtvData;
    private XListView lvData;
    /**
     * Edit mode: when true, each list row shows its delete and edit icons.
     */
    private boolean mState = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        initValue();
        initToolbar();
        initView();
        initData();
    }

    private void initData() {
        dtData = new DataTable("dataitem");
        // Filter D.DATATYPE = strName, so only items of this activity's category are fetched.
        WhereExpression dw = new BinaryExpression(new FieldExpression("D.DATATYPE")
                , new ConstantExpression(strName, DataType.String), BinaryOperator.Equal);
        mWaitDialog.waitDlg("正在加载数据");
        AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtData, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // A failed or cancelled fill only dismisses the wait dialog and shows a connection
                // message; no adapter is created, so adpData stays null.
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    DataActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // The view is built before posting to the UI thread, so initAdapter finds it
                    // set; UI work goes through runOnUiThread because the callback may not run on
                    // the main thread.
                    dtvData = new DataTableView(dtData);
                    DataActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            initAdapter();
                        }
                    });
                }
            }
        }).execute();
    }

    private void initValue() {
        strName = getIntent().getStringExtra("dataName");
    }

    private void initView() {
        lvData = (XListView) findViewById(R.id.goods_list);
        // The list is fixed: pull-to-load and pull-to-refresh are both off.
        lvData.setPullLoadEnable(false);
        lvData.setPullRefreshEnable(false);
    }

    private void initAdapter() {
        adpData = new TableListAdapter(mContext, dtvData) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new row view is inflated on every call and convertView is not reused, so each
                // view reflects the current mState and row.
                View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_subject_type, null);

                TextView tv = (TextView) view.findViewById(R.id.tv_item);
                ImageView iv = (ImageView) view.findViewById(R.id.delete);
                ImageView ivEdit = (ImageView) view.findViewById(R.id.edit);

                if (mState) {
                    iv.setVisibility(View.VISIBLE);
                    ivEdit.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                    ivEdit.setVisibility(View.GONE);
                }

                // The third argument is the fallback text when DATA2 has no value.
                tv.setText(getRowValueAsString(dtvData.getRow(position), "DATA2", ""));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is looked up by the captured position at click time, not when
                        // the view was built.
                        DataRow row = dtvData.getRow(position);
                        ShowDialog.showSelDlg(mContext, "您确定要删除" + strName + "'" + getRowValueAsString(row, "DATA2", "") + "'吗？", new ShowDialog.DiaListener() {
                            @Override
                            public void diaSure() {
                                // The deletion is made on the view's row and then sent by
                                // uploadData as part of dtData's changes.
                                dtvData.getRow(position).delete();
                                uploadData();
                            }
                        });
                    }
                });

                ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new EdtDlg(mContext, new SetText() {
                            @Override
                            public void setText(String text) {
                                // Blank or whitespace-only names are rejected; a non-blank name is
                                // saved as typed, untrimmed.
                                if (text.trim().equals("")) {
                                    ShowDialog.showMsgDlg(mContext, strName + "不能为空");
                                } else {
                                    // On a duplicate, checkData returns false, so the rename is
                                    // skipped here and made by its confirm dialog instead.
                                    if (checkData(text, dtvData.getRow(position))) {
                                        dtvData.getRow(position).setField("DATA2", text);
                                        uploadData();
                                    }
                                }
                            }
                        }, "修改", getRowValueAsString(dtvData.getRow(position), "DATA2", ""));
                    }
                });
                return view;
            }
        };
        lvData.setAdapter(adpData);
    }

    /**
     * Compares each row's DATA2 with text exactly, so case and spaces count. On the first match it
     * asks whether to save anyway, wires the confirm button to renaming row (or to addNewRow when
     * row is null), and returns false at once so the caller does nothing more. With no match, or
     * an empty list, it returns true.
     */
    private boolean checkData(final String text, final DataRow row) {
        for (int i = 0; dtvData != null && i < dtvData.getCount(); i++) {
            DataRow r = dtvData.getRow(i);
            if (text.equals(r.getField("DATA2"))) {
                ShowDialog.showSelDlg(mContext, strName + "名称已存在是否继续保存？", new ShowDialog.DiaListener() {
                    @Override
                    public void diaSure() {
                        if (row == null)
                            addNewRow(text);
                        else {
                            row.setField("DATA2", text);
                            uploadData();
                        }
                    }
                });
                return false;
            }
        }
        return true;
    }

    private void addNewRow(final String text) {
        // The row is added to dtData rather than to the view, since dtData is what
        // applyChangesAsync sends.
        DataRow dataRow = dtData.addNewRow();
        dataRow.setField("DATA2", text);
        dataRow.setField("DATATYPE", strName);
        try {
            // DATA3 gets the pinyin initials, for example 中国 gives zg; an exception here leaves
            // DATA3 unset and the row is still uploaded.
            dataRow.setField("DATA3", PinyinHelper.getShortPinyin(text));
        } catch (Exception ex) {
            // the pinyin abbreviation is optional
        }
        uploadData();
    }

    private void uploadData() {
        // Sends all pending inserts, edits and deletions in dtData in one request.
        pAppDataAccess.GetDataAdapter_BD().applyChangesAsync(dtData, new UpdateRequestTask.Callback() {
            @Override
            public void completed(UpdateRequestTask updateRequestTask, Object o) {
                // On failure only the wait dialog is dismissed and a message is shown; the list is
                // not refreshed.
                if (updateRequestTask.isFailed() || updateRequestTask.isCancelled()) {
                    DataActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "保存失败，请检查后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    DataActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter refreshes its items before notifying, so the list shows
                            // rows added or removed by the upload.
                            if (adpData != null) {
                                adpData.refreshItem();
                                adpData.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The title is the category name followed by a maintenance suffix.
        txtTitle.setText(strName + "维护");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        // The custom toolbar_title view shows the title, so the built-in one is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clientitem, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemAdd:
                // Opens the input dialog. A non-blank, non-duplicate name is added as a new row,
                // while a duplicate goes through checkData's confirmation.
                new EdtDlg(mContext, new SetText() {
                    @Override
                    public void setText(String text) {
                        if (text.trim().equals("")) {
                            ShowDialog.showMsgDlg(mContext, "新增" + strName + "不能为空");
                        } else {
                            if (checkData(text, null)) {
                                addNewRow(text);
                            }
                        }
                    }
                }, "添加" + strName);
                break;
            case R.id.itemChange:
                // The icon is chosen from the state before the toggle: entering edit mode shows
                // the finish icon, and leaving it shows the edit icon again.
                if (mState) {
                    item.setIcon(R.drawable.tb_menu_edt2);
                } else {
                    item.setIcon(R.drawable.tb_menu_finish);
                }
                mState = !mState;
                // the adapter only exists once the data has loaded
                if (adpData != null) {
                    adpData.notifyDataSetChanged();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
