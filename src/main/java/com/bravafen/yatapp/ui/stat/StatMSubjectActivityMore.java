/*
 * Collects extra filters for a statistics query (department, handling user, client, accounting
 * project, a state checkbox and a date range) and returns them to the calling screen. The layout
 * is loaded first, then views are looked up, then the toolbar and click listeners are set.
 * Department, user and project are picked in dialogs, while the client comes back through
 * onActivityResult; each pick stores display text in the view and the filter value in its tag.
 * btnQryClick validates the dates, builds an SQL where fragment from the non-null tags and
 * finishes with result code 80.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.dataDialog.DeptItem;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelDataDialog;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.dataDialog.UserDialog;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.utils.PubDbFunc;

import java.text.ParseException;
import java.util.TimeZone;

public class StatMSubjectActivityMore extends BaseDateActivity {
    private TextView tvBusiuser, tvProject;
    private TextView tvDept;
    private TextView tvClient;
    private CheckBox cbState;
    /**
     * Recomputed from cbState on every query; when true the query adds the state filter.
     */
    private boolean wbSearchState = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there, and the
        // listeners attached afterwards, depend on these views existing.
        setContentView(R.layout.activity_statmoneyqry_more);
        initView();
        initToolBar();
        initListener();
    }
    private void initToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText("更多查询");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this,R.drawable.tb_menu2));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    private void initView() {
        // Parsing and formatting both use GMT, so a date string parsed and formatted again comes
        // back as the same day with no local-offset shift.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
        tvEndD = (TextView) findViewById(R.id.tv_EndDate);
        spDate = (ImageView) findViewById(R.id.date_select);
        tvDept = (TextView) findViewById(R.id.tv_dept);
        tvBusiuser = (TextView) findViewById(R.id.tv_busiuser);
        tvClient = (TextView) findViewById(R.id.tv_client);
        // When per-user field privileges are on and the lookup for CLIENTNAME under this key
        // returns false, the client field's input type is changed.
        if (PubVarDefine.pbUserPrifield) {
            if (!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", "CLIENTNAME", true)) {
                tvClient.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
        tvProject = (TextView) findViewById(R.id.tv_project);
        cbState = (CheckBox) findViewById(R.id.ckisstop);
    }

    private void initListener() {
        // The base class date setup runs before the field listeners are attached.
        initDate();
        tvDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeptItem(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow row) {
                        // A null row leaves the previous department text and tag untouched.
                        if (row != null) {
                            tvDept.setText(row.getField("DEPTNAME").toString());
                            // The tag holds the row ID, which btnQryClick writes into the filter;
                            // the text is only for display.
                            tvDept.setTag(row.getField("ID"));
                        }
                    }
                }).show();
            }
        });
        tvBusiuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new UserDialog(mContext, new SetValue() {
                    @Override
                    public void setValueText(CliType text) {
                        tvBusiuser.setText(text.getName());
                        tvBusiuser.setTag(text.getID());
                    }
                }, "选择经手人").show();
            }
        });
        tvClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelClientActivity.class);
                intent.putExtra("type", 0);
                // Request code 20; the picked client is read back in onActivityResult, which
                // matches on the result code 20.
                startActivityForResult(intent, 20);
            }
        });
        tvProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SelDataDialog(mContext, "核算项目", new GetData() {
                    @Override
                    public void getDataRow(DataRow row) {
                        if (row != null) {
                            tvProject.setText(row.getField("DATA2").toString());
                            // The tag stores the project name itself, not an ID, because the
                            // filter compares m.projectname against a quoted string.
                            tvProject.setTag(row.getField("DATA2").toString());
                        }
                    }
                });
            }
        });

    }
    /**
     * Checks the date range and returns the selected filter conditions to the caller.
     * @param view
     * @throws ParseException
     */
    public void btnQryClick(View view) throws ParseException {
        try {
            //--------------日期判断区始-------------------//
            strBeginD = tvBeginD.getText().toString();
            // The end date is passed through dateUntil.getEndDay before the check, and the query
            // only continues if that end is strictly after the begin date.
            strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
            if (!format.parse(strEndD).after(format.parse(strBeginD))) {
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
            //-------------------日期判断区终---------------------------//
        } catch (ParseException e) {
            // Unparseable date text ends the query silently, with no message and no result.
            return;
        }
        if(cbState.isChecked()){
            wbSearchState = true;
        } else{
            wbSearchState = false;
        }
        String strDeptID = "";
        String strClientID = "";
        String strBusiUserID = "";
        String strState = "";
        String strProjectName = "";
        strBeginD = tvBeginD.getText().toString();
        strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
        // A filter is added only when its tag was set by a selection, and each fragment starts
        // with " and" so the caller can append it to its own condition; for example, client tag 12
        // alone gives " and m.CLIENTID=12".
        if (tvDept.getTag() != null) {
            strDeptID = " and  m.DEPTID=" + tvDept.getTag();
        }
        if (tvClient.getTag() != null) {
            strClientID = " and m.CLIENTID=" + tvClient.getTag();
        }
        if (tvBusiuser.getTag() != null) {
            strBusiUserID = " and m.BUSIUSERID=" + tvBusiuser.getTag();
        }
        if (wbSearchState) {
            // A null state is counted the same as state 0.
            strState = " and (m.STATE = 0 or m.STATE is null)";
        }
        // For example, a project tag of O'Neil yields " and m.projectname='O''Neil'".
        if (tvProject.getTag() != null) {
            // escape single quotes so the project name stays a literal
            strProjectName = " and m.projectname='" + tvProject.getTag().toString().replace("'", "''") + "'";
        }
        String strSql = strDeptID + strClientID + strBusiUserID + strState + strProjectName;
        if (strSql != null) {
            Intent it = new Intent();
            it.putExtra("where", strSql).putExtra("strBeginda", strBeginD).putExtra("strEndda", strEndD);
            // Result code 80 carries the where fragment and both date strings under the keys
            // "where", "strBeginda" and "strEndda".
            setResult(PubVarDefine.resultCode_qrymore, it);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode){
            case 20:
                //客户
                DataRow drRow = pAppDataAccess.getTypeRow();
                // getValue falls back to an empty string when the name is missing.
                tvClient.setText(getValue(drRow,"CLIENTNAME","").toString());
                tvClient.setTag(drRow.getField("ID"));
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
