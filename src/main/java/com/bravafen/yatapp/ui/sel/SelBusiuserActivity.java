/*
 * Shows a selectable list of user rows fetched asynchronously through AppDataAccess, and returns
 * the tapped row's ID and name to the caller. onCreate reads the currently selected ID, builds the
 * views and starts loading only when the network check passes. When loading completes, initData
 * creates a filtered DataTableView and then initAdapter binds it on the UI thread. The search
 * button reads that view and adapter, so it does nothing until loading has succeeded.
 */
package com.bravafen.yatapp.ui.sel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.widgets.XListView;

public class SelBusiuserActivity extends BaseActivity {

    private XListView lvSelBusiuser;
    private TableListAdapter adpSelBusiuser;

    private DataTable dtSelBusiuser;
    private DataTableView dtvSelBusiuser;

    private Button btnSearch;
    private EditText edtSearch;

    /**
     * Incoming selection read from the "busiuserId" extra, or -1 when absent; the row whose ID
     * equals it shows its flag icon.
     */
    private long wlBusiuserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_busiuser);
        wlBusiuserId = getIntent().getLongExtra("busiuserId", -1);

        initToolBar();

        initView();
        // Without a network connection initData never runs, so adpSelBusiuser stays null and the
        // search button returns early.
        if(NetUtil.checkNetWork(this)) {
            initData();
        }else {
            Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView(){
        lvSelBusiuser = (XListView)findViewById(R.id.clientif);
        lvSelBusiuser.setPullRefreshEnable(false);
        lvSelBusiuser.setPullLoadEnable(false);
        // Created empty here; fillAsync in initData fills it in place.
        dtSelBusiuser = new DataTable("useritem");
        btnSearch = (Button)findViewById(R.id.bt_search);
        edtSearch = (EditText)findViewById(R.id.edtValue);
        edtSearch.setHint("输入名称，电话,编码或拼音码搜索");
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // data not loaded yet
                if (adpSelBusiuser == null) {
                    return;
                }
                dtvSelBusiuser.setFilter(null);
                dtvSelBusiuser.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow dataRow) {
                        // The text is read on every evaluation, so each row is tested against the
                        // field contents at filter time. An empty string is contained in every
                        // string, so searching "" shows all rows not excluded by b5.
                        String ss = edtSearch.getText().toString();
                        boolean b1 = search(dataRow, "USERNAME", ss);
                        boolean b2 = search(dataRow, "LINKPHONE", ss);
                        boolean b3 = search(dataRow, "USERPYM", ss);
                        boolean b4 = search(dataRow, "USERNO", ss);
                        // This is a substring test, so an ISDIMISSION value such as "10" or "21"
                        // also hides the row.
                        boolean b5 = search(dataRow, "ISDIMISSION","1");
                        // The non-short-circuit operators mean all five searches run for every
                        // row.
                        return ((b1 | b2 | b3 | b4) &!b5);
                    }
                });

                // The adapter reads rows through dtvSelBusiuser, so the list redraws with the new
                // filter.
                adpSelBusiuser.notifyDataSetChanged();
            }
        });
    }

    private void initToolBar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        TextView tv_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        tv_title.setText("业务员");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initData(){
        // Both completion paths below dismiss this dialog on the UI thread.
        mWaitDialog.waitDlg2(getString(R.string.loading));
        // Server-side condition ISDIMISSION <> 1 limits which rows are fetched; the client filter
        // set later applies its own exclusion on top.
        WhereExpression dw = new BinaryExpression(new FieldExpression("ISDIMISSION"),
                new ConstantExpression(1, DataType.ShortInt), BinaryOperator.NotEqual);
        AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtSelBusiuser, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // The callback is not assumed to run on the UI thread, so dialog and Toast work is
                // posted through runOnUiThread.
                if(fillRequestTask.isFailed() || fillRequestTask.isCancelled()){
                    SelBusiuserActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // The view must exist before initAdapter runs, because the adapter and the search
                // handler both read it.
                dtvSelBusiuser = new DataTableView(dtSelBusiuser);
                dtvSelBusiuser.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow dataRow) {
                        boolean b1 = SelBusiuserActivity.this.search(dataRow,"ISDIMISSION","1");
                        return (!b1);
                    }
                });
                SelBusiuserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitDialog.dlgDimss();
                        // Runs after dtvSelBusiuser is assigned above, so the adapter never
                        // receives a null view.
                        initAdapter();
                    }
                });

            }
        }).execute();
    }

    private void initAdapter(){
        adpSelBusiuser = new TableListAdapter(mContext, dtvSelBusiuser) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = fInflater.inflate(R.layout.listitem_sel,parent,false);
                // Position indexes the filtered view, not the underlying table.
                DataRow drRow = fTableView.getRow(position);
                final String name = this.getRowValueAsString(drRow, "USERNAME", "");
                // The ID is read as a Long and unboxed for comparison with the incoming selection.
                final Long id = (Long)drRow.getField("ID");
                TextView txtName = (TextView)view.findViewById(R.id.name);
                ImageView iv = (ImageView)view.findViewById(R.id.flag);
                txtName.setText(name);
                // A new view is inflated for every call, so a flag shown for one row never carries
                // over to another.
                if(wlBusiuserId == id.longValue()) {
                    iv.setVisibility(View.VISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent data = new Intent();
                        data.putExtra("busiuserId", id);
                        data.putExtra("name", name);
                        // The caller receives result code 40 with "busiuserId" as a Long and
                        // "name" as a String.
                        setResult(40, data);
                        finish();
                    }
                });
                return view;
            }
        };
        lvSelBusiuser.setAdapter(adpSelBusiuser);

    }

    /**
     * Converts the field to a string, using "" when it is null, and reports whether searchValue
     * occurs in it. A null field therefore matches only an empty search. Any exception during the
     * lookup yields false.
     */
    private boolean search(DataRow dataRow, String fieldName, String searchValue){
        boolean b = false;
        try{
            Object obj = dataRow.getField(fieldName);
            String ss = obj == null ? "" : obj.toString();
            b = ss.contains(searchValue);
        }catch (Exception ep){
        }
        return b;
    }
}
