/*
 * Shows a list of storage records from the remote data service, with each row's fields laid out
 * according to a separately fetched form-layout table. onCreate starts two asynchronous fills, one
 * for the records and one for the layout. Each callback sets its own flag on the UI thread and
 * calls initLayout, so the adapter is built only after both have arrived, in whichever order.
 * Tapping a row or the add menu item opens StoItemActivity with request code 60, and any result
 * for that code reloads the records. A privilege lookup done before loading decides whether adding
 * is allowed.
 */
package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.base.BaseFormActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.ui.item.StoItemActivity;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.XListView;

import java.util.Arrays;

/**
 * 仓库信息查询列表
 */
public class ListStoQryActivity extends BaseFormActivity {

    private TableListAdapter adpSto;

    private XListView lvSto;// 查询列表

    private DataTable dtSto, dtForm;// 仓库数据集，窗体数据集
    /**
     * Rebuilt after every successful records fill, so a rebuilt adapter always wraps the latest
     * fill of dtSto.
     */
    private DataTableView dtvSto;//仓库数据视图

    /**
     * Starts true; only getPrivlege clears it, and only onOptionsItemSelected reads it.
     */
    private boolean wbPriNew = true;//新增权限

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_stoqry);

        initValue();
        initToolbar();
        initView();

        // This dialog is dismissed either by a failure callback or by setAdapter once both loads
        // have finished.
        mWaitDialog.waitDlg2("正在加载...");
        openData();
        openData_FormProp();
    }

    /**
     * 初始化对象或变量的值
     */
    private void initValue() {
        // Runs before any fill starts and only reads the privilege table already held by
        // pAppDataAccess.
        getPrivlege();//获取用户权限

        dtSto = new DataTable("storageitem");
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        txtTitle.setText("仓库信息");
        toolbar.setNavigationIcon(R.drawable.tb_back);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.tb_menu2));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        lvSto = (XListView) findViewById(R.id.goods_list);
        // Pull-to-refresh and load-more are both off, so the list reloads only through
        // onActivityResult.
        lvSto.setPullRefreshEnable(false);
        lvSto.setPullLoadEnable(false);
    }

    private void openData_FormProp() {
        // 界面布局数据集
        dtForm = new DataTable("formprop");
        WhereExpression dw = getFormDw("TFMSTORAGEQUERY@G1", "2", "");
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw,
                new FillRequestTask.Callback() {
                    @Override
                    public void completed(FillRequestTask task, Object state) {
                        // On failure the dialog is closed and mbForm stays unset, so initLayout
                        // never reaches setAdapter for this screen.
                        if (task.isFailed() || task.isCancelled()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWaitDialog.dlgDimss();
                                    Toast.makeText(mContext, "连接失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty layout table still sets the flag and continues, so the
                                // adapter is built with no field rows and items show only the
                                // state texts.
                                if (dtForm.getRows().getCount() == 0) {
                                    mWaitDialog.dlgDimss();
                                    Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                                }
                                mbForm = true;
                                initLayout();
                            }
                        });
                    }
                }).execute();
    }

    /**
     * 加载数据
     */
    private void openData() {
        // With no network this returns without filling, so mbData stays as it was and the adapter
        // is not built or rebuilt.
        if (!NetUtil.checkNetWork(mContext)) {
            return;
        }
        final DataTable dtNew = new DataTable("storageitem");
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtNew, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask task, Object state) {
                if (task.isFailed() || task.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // The filled table and its view are swapped in on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dtSto = dtNew;
                        dtvSto = new DataTableView(dtSto);
                        // Both flags are set and checked on the UI thread, so the two callbacks
                        // cannot both see the other flag unset.
                        mbData = true;
                        initLayout();
                    }
                });
            }
        }).execute();
    }

    /**
     * 加载数据和窗体布局，同步更新界面
     */
    private void initLayout() {
        // The first callback to arrive finds one flag false and does nothing; the second builds
        // the adapter. After a reload both flags are already true, so a fresh adapter wraps the
        // new dtvSto.
        if (mbForm && mbData) {
            setAdapter();
        }
    }

    public void setAdapter() {
        adpSto = new CustAdapter(mContext, dtvSto, new DataTableView(dtForm)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Field views are built only when a new item view is inflated; recycled views keep
                // their TextViews, and binding below only refills text.
                if (convertView == null) {
                    convertView = fInflater.inflate(R.layout.listitem_fund_draw, parent, false);
                    // mList holds the generated TextView ids in field order, and the binding loop
                    // below reads that order.
                    mList.clear();
                    LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linelayout);

                    // 标题文本布局对象
                    LinearLayout layout = new LinearLayout(fContext);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

                    // 隐藏字段（列表不显示）
                    String strHideField = "ID,STATE,INMONEY,OUTMONEY,SIGNFLAG,DISPORDER,ISDEFAULT,ISMASTER,ISSTOP";

                    for (int i = 0; i < mDtvBody.getCount(); i++) {
                        DataRow drBody = mDtvBody.getRow(i);
                        String wsname = drBody.getField("PROPFIELD").toString().toUpperCase();// 字段名
                        // PROPFIELD is uppercased first, so the match against the hidden list
                        // ignores case.
                        if (Arrays.asList(strHideField.split(",")).contains(wsname)) {
                            continue;
                        }
                        // 值为1时与上一字段同行显示（每行最多两个），否则另起一行
                        if (!getRowValueAsString(drBody, "ISNEXTROW2", "").equals("1") || layout.getChildCount() == 2 || layout.getParent() == null) {
                            layout = new LinearLayout(fContext);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.addView(layout);
                        }
                        TextView textView = new TextView(fContext);
                        textView.setId(getTvID(wsname));
                        textView.setTag(R.id.name, wsname);
                        String val = "";
                        // The caption is omitted only when ISDISPCAP2 is 1. Otherwise it is
                        // PROPNAME, with PROPNAMEDEF passed as the default, followed by a
                        // full-width colon.
                        if(!getValue(drBody,"ISDISPCAP2",0).equals(1)){//显示标题
                            val = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) + "：";
                        }
                        // The field name and caption travel as tags, so binding can read them from
                        // any recycled view.
                        textView.setTag(R.id.propName, val);
                        mList.add(textView.getId());
                        textView.setLayoutParams(params);
                        layout.addView(textView);
                        // Registers the view in the ViewHolder cache, so later lookups by this id
                        // find it.
                        ViewHolder.get(convertView, textView.getId());
                    }
                }
                TextView tvState = ViewHolder.get(convertView, R.id.tv_state);
                TextView tvIsDefault = ViewHolder.get(convertView, R.id.tv_ExeState);
                // Final so the click listener below opens the row that was bound here.
                final DataRow dr = fTableView.getRow(position);
                // Any value other than "1" clears the text; clearing matters because a recycled
                // view may still show a previous row's status.
                switch (getValue(dr, "ISSTOP", "0").toString()) {
                    case "1":
                        tvState.setText("已停用");
                        break;
                    default:
                        tvState.setText("");
                        break;
                }
                if ("1".equals(getRowValueAsString(dr, "ISMASTER", ""))) {
                    tvIsDefault.setText("主仓库");
                } else {
                    tvIsDefault.setText("");
                }
                for (int i = 0; i < mList.size(); i++) {
                    TextView tvValue = ViewHolder.get(convertView, mList.get(i));
                    // Only the first displayed field gets black 16-size text.
                    if (i == 0) {
                        // 第一个字段突出显示
                        tvValue.setTextColor(Color.BLACK);
                        tvValue.setTextSize(16);
                    }

                    String fieldname = tvValue.getTag(R.id.name).toString();
                    // When the field is a column of dataColumns, its value is formatted by that
                    // column's data type; otherwise the raw value is appended to the caption.
                    DataColumn dtColumn = dataColumns.getColumn(fieldname);
                    if (dtColumn != null) {
                        tvValue.setText(tvValue.getTag(R.id.propName).toString()
                                + getFormatValue(dr, fieldname, dtColumn.getDataType(), ""));
                    } else {
                        tvValue.setText(tvValue.getTag(R.id.propName).toString()
                                + getValue(dr, fieldname, ""));
                    }
                }

                // 监听事件
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent1 = new Intent(mContext, StoItemActivity.class);
                        // The record's ID is passed as a long under "stoid".
                        intent1.putExtra("stoid", ((Long) dr.getField("ID")).longValue());
                        // Uses the same request code as adding, so both paths trigger the reload
                        // in onActivityResult.
                        startActivityForResult(intent1, 60);
                    }
                });

                return convertView;
            }
        };

        mWaitDialog.dlgDimss();
        lvSto.setAdapter(adpSto);

    }

    /**
     * 获取权限
     */
    private void getPrivlege() {
        // The ADMIN role skips the lookup, leaving wbPriNew true.
        if (!PubVarDefine.psUserRoleCode.equals("ADMIN")) {
            DataTableView dvDataTable = new DataTableView(pAppDataAccess.fdtUserPriFunc);
            // Keeps only privilege rows whose ITEMTAG equals the tag below.
            dvDataTable.setFilter(new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow row) {
                    String strFuncTag = "1012";
                    if (row.getField("ITEMTAG").toString().equals(strFuncTag)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // With no matching row, permission stays granted; when rows match, only the first
            // one's NEWIN is checked.
            if (dvDataTable.getCount() > 0) {
                if (!dvDataTable.getRow(0).getField("NEWIN").toString().equals("1")) {// 新建
                    wbPriNew = false;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataStorage) {
        switch (requestCode) {
            case 60:
                // Reloads for code 60 whatever the resultCode, so returning without saving still
                // refetches the records.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openData();
                    }
                });
                break;
        }
        super.onActivityResult(requestCode, resultCode, dataStorage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            case R.id.itemAdd:
                if (!wbPriNew) {
                    ShowDialog.showMsgDlg(mContext, "您没有新增权限，请与系统管理员联系！");
                } else {
                    // A stoid of 0 opens the item screen for a new record, while row clicks pass
                    // the existing ID.
                    startActivityForResult(new Intent(mContext, StoItemActivity.class).putExtra("stoid", 0), 60);
                }
                // The add item is reported as handled even when permission is denied.
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

}
