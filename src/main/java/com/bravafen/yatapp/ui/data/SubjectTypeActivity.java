/*
 * Lets the user browse and maintain a tree of categories stored as rows linked by PARENTID. The
 * intent's type extra picks the set: 1 uses the subjecttypeitem table, and 2 to 4 use dataitem
 * rows of one DATATYPE. The chosen table is filled asynchronously. The row whose PARENTID is 0 or
 * its own ID becomes the root, and a DataTableView filter then shows only the children of the
 * current level. Tapping a row drills down and appends a breadcrumb TextView to layBody; tapping a
 * breadcrumb or the up button cuts the breadcrumbs back and refilters. Add, rename and delete
 * change dtSubject in place and uploadData sends the changes, while wlParentid always names the
 * level that new rows go under.
 */
package com.bravafen.yatapp.ui.data;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.UpdateRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataRowCollection;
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
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.dataDialog.EdtDlg;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.widgets.ShowDialog;

/**
 * 分类维护
 */

public class SubjectTypeActivity extends BaseActivity {
    private ListView wListView;
    /**
     * Whole loaded table. Add, rename and delete change it and uploadData sends its pending
     * changes, while checkData and checkDel scan all of its rows whatever level is shown.
     */
    private DataTable dtSubject;
    private TableListAdapter adpSubject;
    /**
     * Filtered view over dtSubject that the list adapter shows. Its filter is replaced to show the
     * children of whichever level is current.
     */
    private DataTableView dtvSubject;
    /**
     * Row last tapped in the list; the drill-down filter reads its ID each time it is evaluated.
     */
    private DataRow drRow;
    private TextView tvTitle;
    private LinearLayout layBody;
    private int wiTag = 0;//预留线性布局添加的TextView的Tag
    /**
     * ID of the level being shown. addRow uses it as PARENTID, so it is set together with every
     * filter change: on load, on a row tap and on a breadcrumb tap.
     */
    private Long wlParentid;
    //更改按钮状态
    private boolean wbChange = false;
    private TextView tvUpLevel;
    /**
     * Holds the root row's ID and name once loading finds it; search uses its ID to keep the root
     * row out of every level.
     */
    private CliType rootType;
    /**
     * Which category set is edited: 1 uses the subjecttypeitem table with names in
     * SUBJECTTYPENAME, and 2 to 4 use dataitem rows of one DATATYPE with names in DATA2.
     */
    private int wiType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_type);
        // Order matters: initToolbar finds tvTitle and initView creates rootType and finds layBody
        // and the list, and initValue and the load callbacks use all of these.
        initToolbar();
        initView();
        initValue();
    }

    private void initValue() {
        // A type other than 1 to 4, including the -1 default, matches no case, so nothing is
        // loaded and dtSubject stays null.
        wiType = getIntent().getIntExtra("type",-1);
        switch (wiType){
            case 1://收支类别
                dtSubject = new DataTable("subjecttypeitem");
                getData();
                tvTitle.setText("收支类别维护");
                break;
            case 2://商品类别
                dtSubject = new DataTable("dataitem");
                getData1("商品类别");
                tvTitle.setText("商品类别维护");
                break;
            case 3://客户类别
                dtSubject = new DataTable("dataitem");
                getData1("往来单位类别");
                tvTitle.setText("客户类别维护");
                break;
            case 4://区域
                dtSubject = new DataTable("dataitem");
                getData1("区域");
                tvTitle.setText("区域维护");
                break;
        }
    }

    /**
     * Loads the whole subjecttypeitem table without a where clause, then sets up the root
     * breadcrumb, the root-level filter and the adapter.
     */
    private void getData() {
        mWaitDialog.waitDlg("正在加载数据");
        // Work that touches views is posted with runOnUiThread from the callback, and the wait
        // dialog is dismissed on both the failure path and the success path.
        AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtSubject, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {

                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // The view is built before posting to the UI thread and has no filter yet, so the
                // root search below walks every loaded row.
                dtvSubject = new DataTableView(dtSubject);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitDialog.dlgDimss();
                        for (int i = 0; i < dtvSubject.getCount(); i++) {
                            DataRow dataRow = dtvSubject.getRow(i);
                            // The root is the first row whose PARENTID is 0 or equals its own ID;
                            // equals(0L) only matches a Long field value. If no row matches, no
                            // breadcrumb is added and wlParentid keeps its previous value. A row
                            // with a null PARENTID is skipped.
                            if (dataRow.getField("PARENTID") != null && (dataRow.getField("PARENTID").equals(0L) || dataRow.getField("PARENTID").equals(dataRow.getField("ID")))) {
                                rootType.setID((Long) dataRow.getField("ID"));
                                rootType.setName(dataRow.getField("SUBJECTTYPENAME").toString());
                                changeLinear(dataRow);
                                wlParentid = rootType.getID();
                                break;
                            }
                        }
                        // The filter reads rootType's ID each time it runs. search drops the root
                        // itself, which matters when the root's PARENTID is its own ID and it
                        // would otherwise list as its own child.
                        dtvSubject.setFilter(new DataTableView.Filter() {
                            @Override
                            public boolean evaluate(DataRow dataRow) {
                                return search(dataRow, "PARENTID", rootType.getID());
                            }
                        });
                        // The adapter is only created here, after a successful load, which is why
                        // the edit toggle checks it for null.
                        initSubjectAdapter();
                    }
                });
            }
        }).execute();
    }

    /**
     * Same flow as getData, but loads only dataitem rows whose D.DATATYPE equals type1 and takes
     * names from DATA2. addRow writes the same DATATYPE strings, so new rows pass this filter on
     * the next load.
     */
    private void getData1(String type1){
        // Replaces the table that initValue just created, so the fill and every later change go to
        // this instance.
        dtSubject = new DataTable("dataitem");
        //分类筛选
        WhereExpression dw = new BinaryExpression(
                new FieldExpression("D.DATATYPE"),
                new ConstantExpression(type1, DataType.String),
                BinaryOperator.Equal);
        mWaitDialog.waitDlg("正在加载数据");
        AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtSubject, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {

                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                dtvSubject = new DataTableView(dtSubject);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitDialog.dlgDimss();
                        for (int i = 0; i < dtvSubject.getCount(); i++) {
                            DataRow dataRow = dtvSubject.getRow(i);
                            if (dataRow.getField("PARENTID") != null && (dataRow.getField("PARENTID").equals(0L) || dataRow.getField("PARENTID").equals(dataRow.getField("ID")))) {
                                rootType.setID((Long) dataRow.getField("ID"));
                                rootType.setName(dataRow.getField("DATA2").toString());
                                changeLinear(dataRow);
                                wlParentid = rootType.getID();
                                break;
                            }
                        }
                        dtvSubject.setFilter(new DataTableView.Filter() {
                            @Override
                            public boolean evaluate(DataRow dataRow) {
                                return search(dataRow, "PARENTID", rootType.getID());
                            }
                        });
                        initSubjectAdapter();
                    }
                });
            }
        }).execute();
    }

    /**
     * Returns true only when the named field equals value and the row is not the root. For
     * example, with root ID 1 whose PARENTID is 1, the root row fails the second test, while a row
     * with ID 5 and PARENTID 1 passes. equals needs matching boxed types, so a Long value never
     * equals an Integer field. Any exception, such as one from a null field, gives false.
     */
    private boolean search(DataRow dataRow, String name, Object value) {
        boolean b = false;
        try {
            Object object = dataRow.getField(name);
            if (object.equals(value) && !(dataRow.getField("ID").equals(rootType.getID())))
                b = true;
        } catch (Exception e) {}
        return b;
    }

    /**
     * Builds the list adapter over dtvSubject. Each call to getView binds fresh edit, delete and
     * tap listeners to the row at that position, because row views are recycled.
     */
    private void initSubjectAdapter() {
        adpSubject = new TableListAdapter(SubjectTypeActivity.this, dtvSubject) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(SubjectTypeActivity.this.mContext).inflate(R.layout.listitem_subject_type, null);
                TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
                final ImageView tvDelete = (ImageView) convertView.findViewById(R.id.delete);
                final ImageView tvEdit = (ImageView) convertView.findViewById(R.id.edit);
                // Edit and delete icons show only in edit mode; the itemChange menu flips wbChange
                // and redraws the list so this branch runs again.
                if (wbChange) {
                    tvDelete.setVisibility(View.VISIBLE);
                    tvEdit.setVisibility(View.VISIBLE);
                } else {
                    tvDelete.setVisibility(View.GONE);
                    tvEdit.setVisibility(View.GONE);
                }
                // Captured as final so that the listeners below act on this position's row, even
                // after the view is reused for another position.
                final DataRow dataRow = fTableView.getRow(position);
                //编辑
                tvEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rename prefills the dialog with the current name and rejects blank
                        // input. It writes the field and uploads only when checkData finds no row
                        // with that name; on a duplicate, checkData's own confirm dialog renames.
                        if (wiType == 1){
                            new EdtDlg(SubjectTypeActivity.this.mContext, new SetText() {
                                @Override
                                public void setText(String text) {
                                    if (text.trim().equals("")) {
                                        ShowDialog.showMsgDlg(SubjectTypeActivity.this.mContext, "新增类别不能为空，请重新添加。");
                                    } else {
                                        if (checkData(text, dataRow)) {
                                            dataRow.setField("SUBJECTTYPENAME", text);
                                            uploadData();
                                        }
                                    }
                                }
                            }, "修改", getRowValueAsString(dataRow, "SUBJECTTYPENAME", ""));
                        }else {
                            new EdtDlg(SubjectTypeActivity.this.mContext, new SetText() {
                                @Override
                                public void setText(String text) {
                                    if (text.trim().equals("")) {
                                        if (wiType == 4)
                                            ShowDialog.showMsgDlg(SubjectTypeActivity.this.mContext, "区域名称不能为空，请重新修改。");
                                        else
                                            ShowDialog.showMsgDlg(SubjectTypeActivity.this.mContext, "类别名称不能为空，请重新修改。");
                                    } else {
                                        if (checkData(text, dataRow)) {
                                            dataRow.setField("DATA2", text);
                                            uploadData();
                                        }
                                    }
                                }
                            }, "修改", getRowValueAsString(dataRow, "DATA2", ""));
                        }
                    }
                });
                //删除
                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // checkDel refuses, with a message, when any row in the table names this
                        // row as its parent, so only rows without children reach the confirm
                        // dialog.
                        if (checkDel((Long) dataRow.getField("ID"))){
                            if (wiType == 1 || wiType == 2)
                                ShowDialog.showSelDlg(SubjectTypeActivity.this.mContext,
                                        "您确定要删除类别'" + getRowValueAsString(dataRow, wiType == 1 ? "SUBJECTTYPENAME" : "DATA2", "") + "'吗？",
                                        new ShowDialog.DiaListener() {
                                            @Override
                                            public void diaSure() {
                                                // The row is deleted in dtSubject first; uploadData
                                                // then sends that deletion and redraws the list on
                                                // success.
                                                dataRow.delete();
                                                uploadData();
                                            }
                                        });
                            else
                                ShowDialog.showSelDlg(SubjectTypeActivity.this.mContext,
                                        "您确定要删除单位'" + getRowValueAsString(dataRow, "DATA2", "") + "'吗？",
                                        new ShowDialog.DiaListener() {
                                            @Override
                                            public void diaSure() {
                                                dataRow.delete();
                                                uploadData();
                                            }
                                        });

                        }

                    }
                });
                if (wiType == 1)
                    tvItem.setText(getRowValueAsString(dataRow, "SUBJECTTYPENAME", ""));
                else
                    tvItem.setText(getRowValueAsString(dataRow, "DATA2", ""));
                // Tapping a row drills into it: the row becomes the current parent, the filter
                // shows its children and a breadcrumb is appended for it.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drRow = dataRow;
                        // Kept in step with the new filter, so rows added at this level get this
                        // ID as PARENTID.
                        wlParentid = (Long) drRow.getField("ID");
                        dtvSubject.setFilter(null);
                        dtvSubject.setFilter(new DataTableView.Filter() {
                            @Override
                            public boolean evaluate(DataRow dataRow) {
                                // Reads drRow at evaluate time, so it follows the most recently
                                // tapped row.
                                return search(dataRow, "PARENTID", drRow.getField("ID"));
                            }
                        });
                        changeLinear(dataRow);
                        adpSubject.refreshItem();
                        adpSubject.notifyDataSetChanged();
                    }
                });
                return convertView;
            }
        };
        wListView.setAdapter(adpSubject);
    }

    /**
     * Appends a "> name" breadcrumb for dataRow to layBody, tagged with a CliType that holds the
     * row ID and a position. wiTag is incremented before use, so the nth breadcrumb added holds n.
     * click relies on this to remove everything after the tapped breadcrumb.
     */
    private void changeLinear(final DataRow dataRow) {
        TextView tvItem = new TextView(SubjectTypeActivity.this);
        tvItem.setBackgroundResource(R.drawable.btn_style_color2);
        tvItem.setPadding(10, 10, 10, 10);
        tvItem.setTextSize(16);
        CliType cliType = new CliType();
        if (wiType == 1)
            tvItem.setText("> " + getValue(dataRow, "SUBJECTTYPENAME", ""));
        else
            tvItem.setText("> " + getValue(dataRow, "DATA2", ""));
        wiTag++;
        cliType.setID((Long) dataRow.getField("ID"));
        cliType.setPosition(wiTag);
        tvItem.setTag(cliType);
        layBody.addView(tvItem);
        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(view);
            }
        });
    }

    /**
     * Returns to the level of a tapped breadcrumb. Children from index position onward are
     * removed, the filter and wlParentid are set to its ID, and wiTag is reset so the next
     * breadcrumb continues the numbering. For example, with three children holding 1, 2 and 3,
     * tapping the one holding 2 calls removeViews(2, 1) and leaves the first two.
     */
    private void click(View view) {
        final CliType ct = (CliType) view.getTag();
        layBody.removeViews(ct.getPosition(), layBody.getChildCount() - ct.getPosition());
        dtvSubject.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow dataRow) {
                return search(dataRow, "PARENTID", ct.getID());
            }
        });
        wlParentid = ct.getID();
        wiTag = ct.getPosition();
        adpSubject.refreshItem();
        adpSubject.notifyDataSetChanged();
    }

    /**
     * Scans every row of dtSubject, not just the visible level, and returns false at the first row
     * whose PARENTID equals lParentid. An empty table, or a row that no other row points to, gives
     * true.
     */
    private boolean checkDel(Long lParentid) {
        boolean b = true;
        DataRowCollection drCollection = dtSubject.getRows();
        for (int i = 0; i < drCollection.getCount(); i++) {
            DataRow dr = drCollection.getRow(i);
            if (dr.getField("PARENTID").equals(lParentid)){
                if (wiType == 1)
                    ShowDialog.showMsgDlg(mContext, "当前收支类别有下级收支类别，请先删除所有下级收支类别！");
                else
                    ShowDialog.showMsgDlg(mContext, "当前类别有下级收支类别，请先删除所有下级收支类别！");
                b = false;
                break;
            }

        }
        return b;
    }

    //检查是否已存在同名类别
    private boolean checkData(final String name, final DataRow row) {
        // Compares against every row in the table at any level. On the first exact match it
        // returns false at once and shows a confirm dialog whose OK renames row, or calls addRow
        // with the name when row is null, so callers act only on true.
        DataRowCollection drCollection = dtSubject.getRows();
        for (int i = 0; i < drCollection.getCount(); i++) {
            DataRow dr = drCollection.getRow(i);
            if (wiType == 1){
                if (name.equals(dr.getField("SUBJECTTYPENAME"))) {
                    ShowDialog.showSelDlg(mContext, "收支类别名称已存在是否继续保存？",
                            new ShowDialog.DiaListener() {
                                @Override
                                public void diaSure() {
                                    rename(row, name);
                                }
                            });
                    return false;
                }
            }else {
                if (name.equals(dr.getField("DATA2"))) {
                    ShowDialog.showSelDlg(mContext, "类别名称已存在是否继续保存？",
                            new ShowDialog.DiaListener() {
                                @Override
                                public void diaSure() {
                                    rename(row, name);
                                }
                            });
                    return false;
                }
            }

        }
        return true;
    }


    // 确认保存重名：改名（row 为空时新增）
    private void rename(DataRow row, String name) {
        if (row == null) {
            addRow(name);
        } else {
            row.setField(wiType == 1 ? "SUBJECTTYPENAME" : "DATA2", name);
            uploadData();
        }
    }

    //上传数据
    private void uploadData() {
        // Sends all pending changes in dtSubject, whether added, renamed or deleted rows, as one
        // asynchronous update. On success the adapter is refreshed on the UI thread so the list
        // matches the table; on failure a toast is shown.
        pAppDataAccess.GetDataAdapter_BD().applyChangesAsync(dtSubject, new UpdateRequestTask.Callback() {
            @Override
            public void completed(UpdateRequestTask updateRequestTask, Object o) {
                if (updateRequestTask.isFailed() || updateRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "保存失败，请检查后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adpSubject.refreshItem();
                        adpSubject.notifyDataSetChanged();
                    }
                });
            }
        }).execute();
    }

    private void initView() {
        layBody = (LinearLayout) findViewById(R.id.type_linear);
        wListView = (ListView) findViewById(R.id.listview);
        tvUpLevel = (TextView) findViewById(R.id.bt_up);
        // Created before any load, because the load callbacks fill this object in place and the
        // filters read its ID.
        rootType = new CliType();
        //上一级
        tvUpLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up goes to the breadcrumb before the last by handling it as if it were tapped.
                // With one breadcrumb or none there is no level above, so nothing happens.
                if (layBody.getChildCount() > 1) {
                    click(layBody.getChildAt(layBody.getChildCount() - 2));
                }
            }
        });
    }

    /**
     * Adds a row under the current level with the entered name, the matching DATATYPE for types 2
     * to 4 and the short pinyin initials of the name, then uploads it. For example, the name 商品
     * gets the initials sp.
     */
    private void addRow(String text) {
        DataRow dataRow = dtSubject.addNewRow();
        if (wiType == 1){
            dataRow.setField("SUBJECTTYPENAME", text);
        }else if (wiType == 2){
            dataRow.setField("DATA2", text);
            dataRow.setField("DATATYPE", "商品类别");
        }else if (wiType == 3){
            dataRow.setField("DATA2", text);
            dataRow.setField("DATATYPE", "往来单位类别");
        }else if (wiType == 4){
            dataRow.setField("DATA2", text);
            dataRow.setField("DATATYPE", "区域");
        }

        // If loading never found a root, wlParentid is still null at this point.
        dataRow.setField("PARENTID", wlParentid);
        // If conversion fails, the error is only printed and the row is still uploaded without its
        // initials field.
        try {
            if (wiType == 1)
                dataRow.setField("SUBJECTTYPEPYM", PinyinHelper.getShortPinyin(text));
            else
                dataRow.setField("DATA3", PinyinHelper.getShortPinyin(text));

        } catch (PinyinException e) {
            e.printStackTrace();
        }
        uploadData();
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        // The toolbar's built-in title is hidden and the toolbar_title view is used instead;
        // initValue fills it for each type.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clientitem, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Add opens one input dialog per type. Each path rejects blank text, then runs
            // checkData and calls addRow only when the name is not already in the table.
            case R.id.itemAdd:
                switch (wiType){
                    case 1:
                        new EdtDlg(mContext, new SetText() {
                            @Override
                            public void setText(String text) {
                                if (text.trim().equals("")) {
                                    ShowDialog.showMsgDlg(mContext, "新增类别不能为空，请重新添加。");
                                } else {
                                    if (checkData(text, null)) {
                                        addRow(text);
                                    }
                                }
                            }
                        }, "添加收支类别");
                        break;
                    case 2:
                        new EdtDlg(mContext, new SetText() {
                            @Override
                            public void setText(String text) {
                                if (text.trim().equals("")) {
                                    ShowDialog.showMsgDlg(mContext, "新增类别不能为空，请重新添加。");
                                } else {
                                    if (checkData(text, null)) {
                                        addRow(text);
                                    }
                                }
                            }
                        }, "添加商品类别");
                        break;
                    case 3:
                        new EdtDlg(mContext, new SetText() {
                            @Override
                            public void setText(String text) {
                                if (text.trim().equals("")) {
                                    ShowDialog.showMsgDlg(mContext, "新增类别不能为空，请重新添加。");
                                } else {
                                    if (checkData(text, null)) {
                                        addRow(text);
                                    }
                                }
                            }
                        }, "添加客户类别");
                        break;
                    case 4:
                        new EdtDlg(mContext, new SetText() {
                            @Override
                            public void setText(String text) {
                                if (text.trim().equals("")) {
                                    ShowDialog.showMsgDlg(mContext, "新增区域不能为空，请重新添加。");
                                } else {
                                    if (checkData(text, null)) {
                                        addRow(text);
                                    }
                                }
                            }
                        }, "添加区域");
                        break;
                }

                break;
            // The icon is chosen from the mode before wbChange flips; the list is then redrawn so
            // getView shows or hides the row icons for the new mode.
            case R.id.itemChange:
                if (wbChange)
                    item.setIcon(R.drawable.tb_menu_edt2);
                else
                    item.setIcon(R.drawable.tb_menu_finish);
                wbChange = !wbChange;
                //数据未加载完成或加载失败时列表适配器尚未创建
                if (adpSubject != null)
                    adpSubject.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
