/*
 * Lets the user drill down a tree of accounting subjects and returns the chosen one to the caller.
 * initData loads the subjectitem table asynchronously. On the UI thread it then adds a synthetic
 * root row, shows it as the first breadcrumb and filters the shared DataTableView to the top
 * level. Each list tap re-filters that view to the tapped row's children and appends a breadcrumb,
 * and a tap on a childless row ends the activity with that row. A breadcrumb tap cuts the trail
 * back to it, and btqry returns the last tapped row even when it has children.
 */
package com.bravafen.yatapp.ui.sel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.bean.CliType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelSubjectNameActivity extends BaseActivity {

    private DataTable dtSubject; //定义一个DataTable
    private DataTableView dtvSubject; //定义一个可编辑数据集
    /**
     * Last row tapped in the list; null until the first tap, and btqry returns it.
     */
    private DataRow drSubject;
    private TableListAdapter adpSubject;
    /**
     * Number of breadcrumbs in the trail; changeLinear increments it and a breadcrumb tap resets
     * it to that crumb's position.
     */
    private int wiTag = 0;
    private LinearLayout linear;
    private ListView fListView;
    private long wlSelectId;
    private boolean wbFund;     //是否货币资金科目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_type);
        wlSelectId = getIntent().getLongExtra("isSelectId", 0);
        // When true, the top level shows the rows with ID 2 or 3 instead of the rows with PARENTID
        // 0.
        wbFund = getIntent().getBooleanExtra("wbFund", false);
        initToolBar();

        // initData only starts the fetch; its callback later uses linear and fListView, which
        // initView assigns.
        initData();
        initView();
    }

    private void initData() {
        dtSubject = new DataTable("subjectitem");

        // No where expression is passed here, unlike the dataitem picker; the callback checks
        // isFailed and isCancelled before using the table.
        AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtSubject, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    dtvSubject = new DataTableView(dtSubject);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The root row goes into the table with ID 0 and PARENTID -1, so
                            // neither top-level filter lists it, but its breadcrumb carries ID 0,
                            // which the breadcrumb handler uses to restore the top level.
                            DataRow root = dtSubject.addNewRow();

                            root.setField("PARENTID", (long) -1);
                            root.setField("ID", (long) 0);
                            root.setField("SUBJECTNAME", "会计科目");
                            changeLinear(root);
                            //设置过滤
                            if (wbFund) {
                                dtvSubject.setFilter(new DataTableView.Filter() {
                                    @Override
                                    public boolean evaluate(DataRow row) {
                                        // The long ID is boxed to Long, so contains matches the
                                        // Long values 2 and 3 by equals.
                                        return Arrays.asList(new Long[]{Long.valueOf(2), Long.valueOf(3)}).contains(((Long) row.getField("ID")).longValue());
                                    }
                                });
                            } else {
                                dtvSubject.setFilter(new DataTableView.Filter() {
                                    @Override
                                    public boolean evaluate(DataRow dataRow) {
                                        // search compares with equals, so the value must be a Long
                                        // 0 rather than an int 0 to match a Long PARENTID.
                                        return search(dataRow, "PARENTID", Long.valueOf(0));
                                    }
                                });
                            }
                            initAdapter();
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Appends a breadcrumb for dataRow and tags it with the row's ID and its 1-based position in
     * the trail, the incremented wiTag.
     */
    private void changeLinear(DataRow dataRow) {
        TextView tView = new TextView(this);
        tView.setBackgroundResource(R.drawable.btn_style_color2);


        final CliType cliType = new CliType();
        tView.setText(">" + getValue(dataRow, "SUBJECTNAME", ""));
        wiTag = wiTag + 1;
        cliType.setID((Long) dataRow.getField("ID"));
        cliType.setPosition(wiTag);
        tView.setTag(cliType);

        linear.addView(tView);

        tView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CliType cliType = (CliType) view.getTag();
                int wiTagTemp = cliType.getPosition();
                // Keeps the first position children and drops the rest; with three crumbs in the
                // layout, tapping the first (position 1) removes 2 views from index 1, leaving
                // only the root crumb.
                linear.removeViews(wiTagTemp, linear.getChildCount() - wiTagTemp);
                // In fund mode the root crumb shows the fixed pair again; other crumbs show that
                // crumb's children.
                dtvSubject.setFilter(null);
                if (wbFund && cliType.getID() == 0) {
                    dtvSubject.setFilter(new DataTableView.Filter() {
                        @Override
                        public boolean evaluate(DataRow row) {
                            return Arrays.asList(new Long[]{Long.valueOf(2), Long.valueOf(3)}).contains(((Long) row.getField("ID")).longValue());
                        }
                    });
                } else {
                    dtvSubject.setFilter(new DataTableView.Filter() {
                        @Override
                        public boolean evaluate(DataRow dataRow) {
                            return search(dataRow, "PARENTID", cliType.getID());
                        }
                    });
                }


                // The trail now holds wiTagTemp crumbs, so the next crumb gets position wiTagTemp
                // + 1.
                wiTag = wiTagTemp;
                initAdapter();
            }
        });


    }

    private void initView() {
        linear = (LinearLayout) findViewById(R.id.type_linear);
        fListView = (ListView) findViewById(R.id.listview);
    }

    /**
     * Builds a new adapter over dtvSubject on each call; callers change the view's filter first,
     * so this is how the list is refreshed.
     */
    private void initAdapter() {
        adpSubject = new TableListAdapter(this, dtvSubject) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.dlg_selectdb_item, null);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.tv_item);
                final DataRow dataRow = fTableView.getRow(position);


                textView.setText(getRowValueAsString(dataRow, "SUBJECTNAME", ""));

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drSubject = dataRow;
                        dtvSubject.setFilter(null);
                        dtvSubject.setFilter(new DataTableView.Filter() {
                            @Override
                            public boolean evaluate(DataRow dataRow) {
                                return search(dataRow, "PARENTID", drSubject.getField("ID"));
                            }
                        });

                        // No children means a leaf: its name and ID go back under resultCode_tree
                        // and the row is stored through pAppDataAccess. finish() does not return,
                        // so the breadcrumb and adapter below are still built.
                        if (dtvSubject.getCount() == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("fieldname", (String) getValue(drSubject, "SUBJECTNAME", ""));
                            intent.putExtra("valefield", ((Long) getValue(drSubject, "ID", "")).longValue());
                            setResult(PubVarDefine.resultCode_tree, intent);
                            pAppDataAccess.setTypeRow(drSubject);
                            finish();
                        }
                        changeLinear(dataRow);
                        initAdapter();
                    }
                });


                return convertView;
            }
        };
        fListView.setAdapter(adpSubject);
    }

    /**
     * Returns the last tapped row's name and ID under resultCode_treelist, or just closes when
     * nothing was tapped.
     */
    public void btqry(View view) {
        if (drSubject != null) {
            Intent intent = new Intent();
            getAll();
            intent.putExtra("name", drSubject.getField("SUBJECTNAME").toString());
            intent.putExtra("id", ((Long) drSubject.getField("ID")).longValue());
            setResult(PubVarDefine.resultCode_treelist, intent);
            finish();
        } else {
            finish();
        }

    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText("选择会计科目");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    /**
     * True only when the field's value equals valeField; a null field value throws inside the try
     * and yields false, as does any other exception.
     */
    private boolean search(DataRow dataRow, String field, Object valeField) {
        try {
            if (dataRow.getField(field).equals(valeField)) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * Gathers drSubject and its descendants breadth-first: the list grows while the index loop
     * walks it, and each row appends the rows of dtvSubject whose PARENTID equals its ID. Only
     * rows passing the view's current filter are scanned; if the view holds IDs 8 and 9 under
     * parent 5 and drSubject is 5, the list becomes 5, 8, 9.
     */
    private void getAll() {
        List<DataRow> list = new ArrayList<>();
        list.add(drSubject);

        for (int i = 0; i < list.size(); i++) {
            DataRow dataRow = list.get(i);
            long dataRowId = (Long) dataRow.getField("ID");
            for (int x = 0; x < dtvSubject.getCount(); x++) {
                DataRow dataRowTemp = dtvSubject.getRow(x);
                if ((Long) dataRowTemp.getField("PARENTID") == dataRowId) {
                    list.add(dataRowTemp);
                }
            }
        }
    }

}
