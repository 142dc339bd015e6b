/*
 * Collects extra filters for a fund summary query (date range, a specific fund and a fund type)
 * and returns them to the calling screen. onCreate resets the fund type, sets up the toolbar and
 * views, attaches listeners and then calls the base date setup. The fund pick is held in the
 * view's tag and the fund type in miFunType. btnQry checks the dates, builds a where fragment from
 * whichever of these are set and finishes with result code 80.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.dataDialog.FundDlg;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetValue;

import java.text.ParseException;

public class StatMSumActivityMore extends BaseDateActivity {
    TextView tvFundName, tvFundType;
    String strWhere = "";
    /**
     * -1 means no fund-type filter; any other value is compared with f.isbank.
     */
    int miFunType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat_msum_more);
        // initValue runs first so the fund type starts as "no filter", and initView must run
        // before initListener because the listeners are attached to the views it looks up.
        initValue();
        initToolBar();
        initView();
        initListener();
        initDate();
    }

    private void initValue(){
        miFunType = -1;
    }

    private void initListener(){
        spDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popListView = new PopupMenu(mContext, v);
                popListView.getMenuInflater().inflate(R.menu.menu_date, popListView.getMenu());
                // Menu clicks are handled by the base date activity's listener, reached by casting
                // mContext.
                popListView.setOnMenuItemClickListener((BaseDateActivity) mContext);
                popListView.show();
            }
        });
        tvFundType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelValueDialog(mContext, new SetValue() {
                    @Override
                    public void setValueText(CliType text) {
                        tvFundType.setText(text.getName());
                        // The list position is shifted down by one, so position 0 gives -1 (no
                        // filter) and position 2 gives f.isbank = 1.
                        miFunType = text.getPosition()-1;
                    }
                }, R.array.fundtype).show();
            }
        });

        tvFundName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FundDlg(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow row) {
                        // A null row clears both the text and the tag, which removes the fund
                        // filter.
                        if (row == null) {
                            tvFundName.setText("");
                            tvFundName.setTag(null);
                        } else {
                            tvFundName.setText(row.getField("FUNDNAME").toString());
                            tvFundName.setTag(row.getField("ID"));
                        }
                    }
                });
            }
        });
    }

    private void initView(){
        tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
        tvEndD = (TextView) findViewById(R.id.tv_EndDate);
        spDate = (ImageView) findViewById(R.id.date_select);
        tvFundName = (TextView) findViewById(R.id.tv_fundname);
        tvFundType = (TextView) findViewById(R.id.tv_fundtype);
    }
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        txtTitle.setText("更多查询");
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    public void btnQry(View view) {
        //--------------日期判断区始-------------------//
        strBeginD = tvBeginD.getText().toString();
        try {
            strEndD = tvEndD.getText().toString();
            // Only a begin date later than the end date is rejected, so equal dates are accepted;
            // unparseable text returns silently.
            if (format.parse(strBeginD).after(format.parse(strEndD))) {
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            return;
        }
        //-------------------日期判断区终---------------------------//
        Intent intent = new Intent();
        intent.putExtra("begindate", strBeginD);
        intent.putExtra("enddate", strEndD);
        // With fund tag 7 and fund type 0 the fragment becomes "and f.id = 7 and f.isbank = 0";
        // with no fund only the type part is added, still with its leading space.
        if(tvFundName.getTag()!=null){
            strWhere = "and f.id = "+tvFundName.getTag();
        }
        if(miFunType != -1){
            strWhere= strWhere+" and f.isbank = "+miFunType;
        }
        intent.putExtra("where",strWhere);
        // Result code 80 returns the dates under "begindate" and "enddate" and the fragment under
        // "where".
        setResult(PubVarDefine.resultCode_qrymore,intent);
        finish();
    }
}
