/*
 * Shows a stock in/out summary list, filtered by values passed in the starting Intent and laid out
 * from a form definition fetched from the server. onCreate reads the extras, sets up the toolbar
 * and list, then, when the network is up, starts two asynchronous fills at once: one for the
 * display format (dtForm) and one for the data (dtData). Each callback runs on the UI thread and
 * sets its flag (mbForm or mbData), and whichever finishes second calls setAdapter, because the
 * adapter needs both views. Tapping a row opens StatInoutBillDetailActivity filtered to that row's
 * goods id.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.base.BaseFormActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.Utils;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.XListView;

import java.util.Arrays;

public class StatInoutStoActivtiy extends BaseFormActivity {

    /**
     * Built in setAdapter, and only after both the form and the data fills have succeeded.
     */
    private CustAdapter mAdapter;

    /**
     * Views over dtForm and dtData, created in the fill callbacks before setAdapter reads them.
     */
    private DataTableView dtvForm;
    private DataTableView dtvData;

    private DataTable dtForm;
    private DataTable dtData;
    private XListView mListView;
    /**
     * Sent to the data request as the string parameter "agoodstype"; 0 when the extra is absent.
     */
    private long goodstype;
    private TableRequestInfo tri;
    private WhereExpression dw;
    /**
     * These empty defaults are overwritten in initValue, and getStringExtra yields null for an
     * absent extra.
     */
    private String strWhere = "";
    private String strWhereDate = "";
    /**
     * Appended after the goods id clause in the detail filter built on row click.
     */
    private String wherestate  = "";
    private WhereExpression dwAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initValue must run before initData because setTri reads goodstype and strWhere, and
        // initView must run before it because the data callback uses mListView.
        setContentView(R.layout.activity_list);
        initValue();
        initToolBar();
        initView();
        initData();
    }

    private void initData() {
        // Offline, nothing is fetched and the list stays empty, with only a toast shown.
        if(NetUtil.checkNetWork(mContext)){
            // The dialog is dismissed by a failure path, by the data callback, or by setAdapter.
            mWaitDialog.waitDlg2(getString(R.string.loading));
            getForm();
            getData();
        }else {
            Utils.showShortToast(mContext, getString(R.string.net_error));
        }
    }

    /**
     * 获取显示格式
     */
    private void getForm() {
        dtForm = new DataTable("formprop");
        WhereExpression dw = getFormDw("TFMSTATSTOCKINOUT2@G1","2","2");
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask request,final Object userState) {
                // On failure mbForm stays false, so setAdapter never runs even if the data fill
                // succeeds.
                if (request.isCancelled() || request.isFailed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flags are set and checked only inside runOnUiThread, so the two
                            // callbacks cannot both see the other flag unset, and the adapter is
                            // built exactly once.
                            mbForm = true;
                            dtvForm = new DataTableView(dtForm);
                            // An empty form only warns, and the adapter is still built, but item
                            // views then get no field text views.
                            if (dtForm.getRows().getCount() == 0) {
                                Toast.makeText(mContext, getString(R.string.error_form), Toast.LENGTH_SHORT).show();
                            }
                            // If the data already arrived, build now; otherwise the data callback
                            // will.
                            if (mbData)
                                setAdapter();
                        }
                    });
                }
            }
        }).execute();
    }

    private void setTri(){
        tri = new TableRequestInfo();
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        DataParameter dataParam;
        // Two named parameters are sent: the goods type and the where text taken from the Intent.
        DataParameterArray arrParam = new DataParameterArray();
        dataParam = arrParam.add();
        dataParam.setName("agoodstype");
        // The long is sent as decimal text, e.g. 5 becomes "5".
        dataParam.setValue(VariantType.variantWithString(String.valueOf(goodstype)));

        dataParam = arrParam.add();
        dataParam.setName("asqlwhere");
        dataParam.setValue(VariantType.variantWithString(strWhere));

        tri.setParameters(arrParam);
    }

    /**
     * 获取数据
     */
    private void getData() {
        setTri();

        // A new table on each call, so rows from an earlier fill are never kept.
        dtData = new DataTable("stat_stock_inout2");
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtData,tri,new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask request, Object userState) {
                if (request.isCancelled() || request.isFailed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed here whether or not the form is ready; setAdapter
                            // dismisses again later.
                            mWaitDialog.dlgDimss();
                            mbData = true;
                            dtvData = new DataTableView(dtData);
                            // An empty result only sets the footer text, and the adapter is still
                            // built once the form is ready.
                            if (dtvData.getCount() == 0) {
                                mListView.setFooterText(getResources().getString(R.string.footerview_null));
                            }
                            if (mbForm)
                                setAdapter();
                        }
                    });
                }
            }
        }).execute();
    }

    private void setAdapter(){
        mWaitDialog.dlgDimss();
        mAdapter = new CustAdapter(mContext,dtvData,dtvForm) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Field text views are created only for a newly inflated item. mList is cleared
                // and refilled from the same form rows each time, and the binding loop below looks
                // those ids up on whichever view is being bound, recycled ones included.
                if (convertView == null) {
                    convertView = fInflater.inflate(R.layout.listitem_bill, parent, false);
                    mList.clear();
                    LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linelayout);
                    LinearLayout layout = new LinearLayout(fContext);
                    layout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    // Each form row describes one field. GOODSID and STATE get no text view,
                    // because they only drive the click filter and the state label.
                    for (int i = 0; i < mDtvBody.getCount(); i++) {
                        DataRow drBody = mDtvBody.getRow(i);
                        String wsname = drBody.getField("PROPFIELD").toString().toUpperCase();
                        String[] strFilter = new String[]{"GOODSID","STATE"};
                        if (!Arrays.asList(strFilter).contains(wsname)) {
                            // A field starts a new horizontal row unless ISNEXTROW2 is "1". Even
                            // then, at most two fields share a row, and the first field always
                            // starts one because the initial layout has no parent. Flags 0,1,1
                            // give rows [A,B] and [C].
                            if (!getRowValueAsString(drBody, "ISNEXTROW2", "").equals("1") || layout.getChildCount() == 2 || layout.getParent() == null) {
                                layout = new LinearLayout(fContext);
                                layout.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout.addView(layout);
                            }
                            TextView textView = new TextView(fContext);
                            textView.setId(getTvID(wsname));
                            textView.setTag(R.id.name, wsname);
                            String val = "";
                            // The caption prefix is omitted only when ISDISPCAP2 equals 1.
                            // PROPNAME falls back to PROPNAMEDEF, followed by a full-width colon.
                            if (!getValue(drBody, "ISDISPCAP2",0).equals(1))
                                val = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) + "：";
                            textView.setTag(R.id.propName, val);
                            mList.add(textView.getId());
                            // Width 0 with weight 1 makes the fields in a row share its width
                            // equally.
                            textView.setLayoutParams(params);
                            layout.addView(textView);
                            ViewHolder.get(convertView, textView.getId());
                        }
                    }
                }

                // The row is read from the activity's dtvData, at the same index as the list
                // position.
                final DataRow dr = dtvData.getRow(position);
                TextView tv_State = ViewHolder.get(convertView, R.id.tv_State);
                for (int i = 0; i < mList.size(); i++) {

                    TextView tvValue = ViewHolder.get(convertView, mList.get(i));
                    String text,fieldname;
                    // Only the first field is styled as the title, and the state label is updated
                    // only in this branch.
                    if (i==0){
                        tvValue.setTextColor(Color.BLACK);
                        tvValue.setTextSize(16);

                        // A missing STATE defaults to 0, which hides the label. The cast expects
                        // the field to hold an Integer.
                        int state = (Integer) getValue(dr, "STATE", 0);
                        tv_State.setVisibility(View.VISIBLE);
                        // States 1 and 2 show their label. State 3 sets its text but then hides
                        // the label, and every other value hides it.
                        switch (state) {
                            case 1:
                                tv_State.setText("待审核");
                                break;
                            case 2:
                                tv_State.setText("已审核");
                                break;
                            case 3:
                                tv_State.setText("已红冲");
                                tv_State.setVisibility(View.GONE);
                                break;
                            default:
                                tv_State.setVisibility(View.GONE);
                                break;
                        }
                    }
                    fieldname = tvValue.getTag(R.id.name).toString();
                    DataColumn dtColumn = dataColumns.getColumn(fieldname);
                    // When user field privileges are on and this field fails the check against
                    // form TFMGOODSQUERY@G1, the value is masked.
                    if(PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifieldStat(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", fieldname, true)) {
                        text = "*****";
                    }else {
                        // A field not found among the data columns is read as a plain or date
                        // value; otherwise it is formatted by the column's data type.
                        if (dtColumn==null)
                            text = getRowValueorDate(dr,fieldname,"");
                        else
                            text = getFormatValue(dr, fieldname, dtColumn.getDataType(), "") + "";
                    }
                    // The caption stored in the propName tag is prefixed to the value, or an empty
                    // prefix when the caption is hidden.
                    tvValue.setText(tvValue.getTag(R.id.propName).toString() + text);
                }

                // The listener is set on every bind so that it captures this position's row, not a
                // recycled one.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the inout flag, the date filter unchanged, and a where clause for
                        // the row's goods id followed by wherestate; GOODSID 42 gives "where g.id
                        // = '42'" plus wherestate.
                        startActivity(new Intent(mContext,StatInoutBillDetailActivity.class).putExtra("inout",true).putExtra("wheredate",strWhereDate)
                                .putExtra("where","where g.id = '" + getValue(dr,"GOODSID","") + "'" + wherestate));
                    }
                });

                return convertView;
            }
        };
        // Each call replaces the previous adapter outright.
        mListView.setAdapter(mAdapter);
    }

    /**
     * 初始化ToolBar，并设置相应图标和标题
     */
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Fixed title text; the default action bar title is hidden below.
        title.setText("出入库汇总统计");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);//顶部标题栏的图标
        getSupportActionBar().setDisplayShowTitleEnabled(false);//去掉主标题
    }

    private void initValue() {
        // Reads the filters that setTri and the row click listener use later.
        goodstype = getIntent().getLongExtra("goodstype", 0);
        strWhere = getIntent().getStringExtra("where");
        strWhereDate = getIntent().getStringExtra("wheredate");
        wherestate = getIntent().getStringExtra("wherestate");

    }

    /**
     * 初始化控件
     */
    private void initView() {
        mListView = (XListView)findViewById(R.id.lv_ListView);
        // Refresh and load-more are off, so the list is filled once per activity start.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_qry_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The query item ends this activity, returning to the previous screen in the back
            // stack.
            case R.id.itemQry:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; no result codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
