/*
 * Lets the user choose which data items appear on the business overview page. Two asynchronous
 * loads start together: every item with its usage state, fetched through a named request with app
 * and user parameters, and the user's own usercollect rows filtered by USERID. Each success
 * callback sets its own flag on the UI thread, and only the callback that finds the other flag
 * already set builds the list adapter and dismisses the wait dialog. Switch toggles call
 * setDvShow, which edits usercollect rows in memory. finish uploads any changed rows
 * asynchronously and sets a result code.
 */
package com.bravafen.yatapp.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.widgets.UISwitchButton;

import java.util.Arrays;

/**
 * 经营概况页—》数据项
 * 数据项设置
 */
public class CollectDataSetActivity extends BaseActivity {
    /**
     * View over dt; it is the list adapter's row source.
     */
    private DataTableView dtvCollectData;
    private DataTable dt;
    private ListView wListView;
    private DataTableView dtvUserCol;
    /**
     * The user's item settings (USERID, COLLECTID, ISUSE). setDvShow changes them and finish saves
     * them.
     */
    private DataTable dtUserCol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_set);
        // Set as soon as the screen opens, whether or not anything later changes.
        PubVarDefine.pbRefreshHome = true;
        initToolBar();
        initView();
        // Without a network neither load starts, so the list stays empty and finish finds
        // dtUserCol null and saves nothing.
        if(! NetUtil.checkNetWork(this)){
            Toast.makeText(mContext,"网络连接异常，请检查后重试！",Toast.LENGTH_SHORT).show();
        }else {
            mWaitDialog.waitDlg2("正在加载数据");
            // Both requests run at once and either may finish first, which is why each completion
            // checks the other's flag.
            initData();
            initData_user();
        }

    }

    private void initData_user() {
        dtUserCol = new DataTable("usercollect");
        // Filter USERID = current user id, sent as a LargeInt.
        WhereExpression dw = new BinaryExpression(
                new FieldExpression("USERID"),
                new ConstantExpression(pAppDataAccess.fUseritem.getValue().getUserId(), DataType.LargeInt),
                BinaryOperator.Equal);
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtUserCol, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext,"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // The view is built on the callback's thread and registered as a change
                    // listener of the table before anything runs on the UI thread.
                    dtvUserCol = new DataTableView(dtUserCol);
                    dtUserCol.addTableChangedListener(dtvUserCol);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both flag updates run on the UI thread, so when both loads succeed
                            // exactly one of them sees the other flag set and builds the adapter.
                            // If this load finishes first, initData's callback does it later.
                            mbData = true;
                            if (mbForm) {
                                setAdapter();
                                mWaitDialog.dlgDimss();
                            }
                        }
                    });
                }
            }

        }).execute();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolBarTitle.setText("经营状况数据项");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    private void initView() {
        wListView = (ListView) findViewById(R.id.listview);
    }


    /**
     * Keeps a usercollect row and the displayed item row in step. Turning on reuses the first row
     * whose COLLECTID equals the item's ID, or adds one when none matches. For example, switching
     * item 7 on with no existing row adds (user, 7, ISUSE 1); switching it off and on again reuses
     * that row. Turning off only sets ISUSE 0 on every matching row and never adds one.
     */
    private void setDvShow(DataRow dr,boolean isOpen){
        DataRowCollection rows = dtUserCol.getRows();
        DataRow drRow ;
        if(isOpen){
            for (int i = 0; i < rows.getCount(); i++) {
                drRow = rows.getRow(i);
                // Matching uses equals on the field objects, so the values must be equal and of
                // the same class to match.
                if (drRow.getField("COLLECTID").equals(dr.getField("ID"))) {
                    drRow.setField("ISUSE",1);
                    dr.setField("ISUSE",1);
                    // Returning here stops the new-row code below from adding a duplicate for an
                    // item that already has a row.
                    return;
                }
            }
            drRow = dtUserCol.addNewRow();
            // The user id is cast to long so the field is set with a long value, matching the cast
            // used for COLLECTID.
            drRow.setField("USERID",
                    (long)AppDataAccess.getInstance().fUseritem.getValue().getUserId());
            drRow.setField("ISUSE",1);
            drRow.setField("COLLECTID",(Long) dr.getField("ID"));
            dr.setField("ISUSE",1);
        }else {
            for (int i = 0; i < rows.getCount(); i++) {
                drRow = rows.getRow(i);
                if (drRow.getField("COLLECTID").equals(dr.getField("ID"))) {
                    drRow.setField("ISUSE",0);
                    dr.setField("ISUSE",0);
                }
            }
        }

    }

    private void initData() {
        dt = new DataTable("get_collectdata");
        TableRequestInfo tri = new TableRequestInfo();
        // The result includes schema, and the parameters passed are appcode (the app name) and
        // auserid (the user id as a string).
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        DataParameterArray arrParam = new DataParameterArray();

        DataParameter dataParam = arrParam.add();

        dataParam.setName("appcode");
        dataParam.setValue(VariantType.variantWithString(PubVarDefine.psAppName));

        dataParam = arrParam.add();
        dataParam.setName("auserid");
        dataParam.setValue(VariantType.variantWithString(AppDataAccess.getInstance().fUseritem.getValue().getUserId().toString()));

        tri.setParameters(arrParam);

        pAppDataAccess.GetDataAdapter_BD().fillAsync(dt, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask asyncRequest, Object o) {
                if (asyncRequest.isFailed() || asyncRequest.isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("测试","获取数据失败");
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext,"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Mirrors initData_user: this load's flag is set first, then the other
                            // is checked.
                            mbForm = true;
                            // Unlike dtvUserCol, this view is created inside the UI-thread
                            // runnable.
                            dtvCollectData = new DataTableView(dt);
                            if (mbData) {
                                mWaitDialog.dlgDimss();
                                setAdapter();
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    private void setAdapter() {
        // The anonymous subclass replaces getView to show a name and an on/off switch for each
        // item.
        wListView.setAdapter(new TableListAdapter(mContext,dtvCollectData){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // convertView is never reused, so every call inflates a new row view with its own
                // switch and listener.
                View view = fInflater.inflate(R.layout.rowitem_switchbt,parent,false);
                final DataRow row = fTableView.getRow(position);
                TextView tv = (TextView) view.findViewById(R.id.tv_name);
                tv.setText(getRowValueAsString(row,"DATANAME",""));
                final UISwitchButton switchButton = (UISwitchButton) view.findViewById(R.id.switch_btn);
                // Only an ISUSE of "1" shows as on; any other value, or a missing one (default
                // "0"), shows as off.
                if(!getValue(row,"ISUSE","0").toString().equals("1")){
                    // The checked state is set before the listener is attached, so the initial
                    // setting does not call setDvShow.
                    switchButton.setChecked(false);
                }else {
                    switchButton.setChecked(true);
                }
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // row is captured per position, so the toggle edits exactly the item shown
                        // in this row view.
                        setDvShow(row,isChecked);
                    }
                });
                long id = (long) row.getField(("ID"));
                // 这些数据项下方显示分隔线
                Long[] ids = {4L,11L,15L};
                // id is boxed to a Long, so contains matches by value. For example, id 11 shows
                // the divider line and id 12 does not.
                if(Arrays.asList(ids).contains(id)){
                    View view1 = view.findViewById(R.id.line);
                    view1.setVisibility(View.VISIBLE);
                }
                return view;
            }
        });
    }

    @Override
    public void finish() {
        // Saving happens only when the user table loaded and has changed rows; otherwise the
        // screen just closes.
        if (dtUserCol != null && !dtUserCol.getChangedRows().isEmpty()){
            UpdateRequestTask updateRequest = pAppDataAccess.GetDataAdapter_BD().applyChangesAsync(dtUserCol, new UpdateRequestTask.Callback() {
                @Override
                public void completed(UpdateRequestTask arg0, Object arg1) {
                    if (arg0.isFailed() || arg0.isCancelled()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext,"保存失败，请检查后重试！",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            // finish does not wait for the save, so a failure toast is posted after the screen has
            // started closing.
            updateRequest.execute();
            // The result code is set only when there were changes, and before super.finish so it
            // is sent back.
            setResult(PubVarDefine.resultCode_collect);
        }

        super.finish();
    }
}
