/*
 * Lets the user drill down one category of a dataitem tree, chosen by the dataname extra, and
 * returns the chosen row. initData loads the rows whose D.DATATYPE equals that name. It picks the
 * first row that marks a root, shows it as the first breadcrumb and filters the shared view to its
 * children. List taps re-filter to the tapped row's children and add a breadcrumb, and a tap on a
 * childless row ends the activity. Breadcrumb taps cut the trail back and re-filter, and btqry
 * returns the last tapped row.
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
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.bean.CliType;

import java.util.ArrayList;
import java.util.List;

public class TreeTypeActivity extends BaseActivity {

    private DataTable dtDataItem; //定义一个DataTable
    private DataTableView dtvDataItem; //定义一个可编辑数据集
    /**
     * Last row tapped in the list; null until the first tap, and btqry returns it.
     */
    private DataRow dr;
    private TableListAdapter adpDataItem;
    /**
     * Number of breadcrumbs in the trail; changeLinear increments it and a breadcrumb tap resets
     * it.
     */
    private int wiTag = 0;
    /**
     * ID and name of the root row; created in initView and filled in by the fill callback.
     */
    private CliType wctRootType;
    private LinearLayout layParent;
    private ListView lvDataItem;
    private String strDataName;
    private String strFieldName;
    private String strValeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_type);
        Intent intent = getIntent();
        // dataname selects the rows to load and the title; fieldname and valefield are handed back
        // unchanged when a leaf is picked.
        strDataName = intent.getStringExtra("dataname");
        strFieldName = intent.getStringExtra("fieldname");
        strValeField = intent.getStringExtra("valefield");
        // Must follow the extra reads, because the toolbar title uses strDataName.
        initToolBar();

        initData();
        initView();


    }

    private void initData() {
        dtDataItem = new DataTable("dataitem");

        // Restricts the load to rows whose D.DATATYPE equals strDataName.
        WhereExpression dw = new BinaryExpression(new FieldExpression("D.DATATYPE"), new ConstantExpression(strDataName, DataType.String), BinaryOperator.Equal);

        AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtDataItem, dw, new FillRequestTask.Callback() {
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
                    dtvDataItem = new DataTableView(dtDataItem);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < dtvDataItem.getCount(); i++) {
                                DataRow dataRow = dtvDataItem.getRow(i);

                                // A row with a null PARENTID is skipped.
                                if (dataRow.getField("PARENTID") != null && (((Long) dataRow.getField("PARENTID") == 0) || dataRow.getField("PARENTID").equals(dataRow.getField("ID")))) {
                                    wctRootType.setID((Long) dataRow.getField("ID"));
                                    wctRootType.setName(dataRow.getField("DATA2").toString());
                                    changeLinear(dataRow);
                                    break;
                                }
                            }
                            //设置过滤
                            dtvDataItem.setFilter(new DataTableView.Filter() {
                                @Override
                                public boolean evaluate(DataRow dataRow) {
                                    // search compares with equals, so rows match only when
                                    // PARENTID and the root ID compare equal as objects.
                                    return search(dataRow, "PARENTID", wctRootType.getID());
                                }
                            });
                            initAdapter();
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Appends a breadcrumb labeled with the row's DATA2 and tags it with the row's ID and its
     * position, the incremented wiTag.
     */
    private void changeLinear(DataRow dataRow) {
        TextView textView = new TextView(this);
        textView.setBackgroundResource(R.drawable.btn_style_color2);


        final CliType cliType = new CliType();
        textView.setText(">" + getValue(dataRow, "DATA2", ""));
        wiTag = wiTag + 1;
        cliType.setID((Long) dataRow.getField("ID"));
        cliType.setPosition(wiTag);
        textView.setTag(cliType);

        layParent.addView(textView);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CliType cliType = (CliType) view.getTag();
                int wiTagTemp = cliType.getPosition();
                // Drops every crumb after this one; with four crumbs in the layout, tapping the
                // second (position 2) removes 2 views starting at index 2.
                layParent.removeViews(wiTagTemp, layParent.getChildCount() - wiTagTemp);
                dtvDataItem.setFilter(null);
                // The root crumb gets the same child filter, so tapping it restores the root's
                // children.
                dtvDataItem.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow dataRow) {
                        return search(dataRow, "PARENTID", cliType.getID());
                    }
                });

                // The trail now holds wiTagTemp crumbs, so the next crumb gets position wiTagTemp
                // + 1.
                wiTag = wiTagTemp;
                initAdapter();
            }
        });


    }

    private void initView() {
        layParent = (LinearLayout) findViewById(R.id.type_linear);
        lvDataItem = (ListView) findViewById(R.id.listview);
        wctRootType = new CliType();
    }

    /**
     * Builds a new adapter over dtvDataItem on each call; callers set the filter first, so this
     * refreshes the list.
     */
    private void initAdapter() {
        adpDataItem = new TableListAdapter(this, dtvDataItem) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.dlg_selectdb_item, null);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.tv_item);
                final DataRow dataRow = fTableView.getRow(position);


                textView.setText(getRowValueAsString(dataRow, "DATA2", ""));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dr = dataRow;
                        dtvDataItem.setFilter(null);
                        dtvDataItem.setFilter(new DataTableView.Filter() {
                            @Override
                            public boolean evaluate(DataRow dataRow) {
                                return search(dataRow, "PARENTID", dr.getField("ID"));
                            }
                        });

                        // Leaf case: the intent carries the caller's own fieldname and valefield
                        // extras rather than values from the row, and the row itself goes through
                        // pAppDataAccess.setTypeRow. Execution continues past finish(), so the
                        // crumb and adapter below are still built.
                        if (dtvDataItem.getCount() == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("fieldname", strFieldName);
                            intent.putExtra("valefield", strValeField);
                            setResult(PubVarDefine.resultCode_tree, intent);
                            pAppDataAccess.setTypeRow(dr);
                            finish();
                        }
                        changeLinear(dataRow);
                        initAdapter();
                    }
                });


                return convertView;
            }
        };
        lvDataItem.setAdapter(adpDataItem);
    }

    /**
     * Returns the last tapped row's DATA2 and ID under resultCode_treelist, or just closes when
     * nothing was tapped.
     */
    public void btqry(View view) {
        if (dr != null) {
            Intent intent = new Intent();
            getAll();
            intent.putExtra("name", dr.getField("DATA2").toString());
            intent.putExtra("id", ((Long) dr.getField("ID")).longValue());
            setResult(PubVarDefine.resultCode_treelist, intent);
            finish();
        } else {
            finish();
        }

    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText("选择" + strDataName);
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
     * Gathers dr and its descendants breadth-first: the list grows while the index loop walks it,
     * and each row appends the view rows whose PARENTID equals its ID. Only rows passing the
     * current filter are scanned; with dr ID 5 and view rows 8 and 9 under 5, the list becomes 5,
     * 8, 9.
     */
    private void getAll() {
        List<DataRow> list = new ArrayList<>();
        list.add(dr);

        for (int i = 0; i < list.size(); i++) {
            DataRow dataRow = list.get(i);
            long dataRowId = (Long) dataRow.getField("ID");
            for (int x = 0; x < dtvDataItem.getCount(); x++) {
                DataRow dataRowTemp = dtvDataItem.getRow(x);
                if ((Long) dataRowTemp.getField("PARENTID") == dataRowId) {
                    list.add(dataRowTemp);
                }
            }
        }
    }

}
