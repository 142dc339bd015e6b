/*
 * Collects extra filters for a bill list and returns them to the caller as a SQL where clause
 * together with the raw form state. onCreate finds the views, sets the account prompt from the
 * "type" extra, and refills the form from a "bill" list of QryItem saved by an earlier query. The
 * pickers for the sto entry, fund account and handler keep the chosen ID in the view's tag.
 * btnQryClick reads those tags and the typed text to build conditions, then writes the form back
 * in wViews order so getList can restore it next time.
 */
package com.bravafen.yatapp.ui.fund;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.bean.QryItem;
import com.bravafen.yatapp.dataDialog.FundDlg;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.dataDialog.UserDialog;
import com.bravafen.yatapp.ui.sel.SelClientActivity;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ListBalanceByStoActivityQry extends BaseDateActivity {

    private TextView txtTitle;


    private LinearLayout layState;//状态

    private TextView tvOutcount,tvUser,tvSto;
    private CheckBox red;

    private EditText etCode,etExt1;

    /**
     * Fixed order of the form views; item i of the saved "bill" list belongs to wViews[i], so
     * initView, btnClear, getList and btnQryClick must all use the same ten entries in this order.
     */
    private View[] wViews;

    /**
     * Stays -1 when the extra is missing, which leaves the account prompt from the layout.
     */
    private int wiType=-1;//0收款，1付款

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qry_settle_more2);
        initToolBar();
        initView();
        initValue();
        initDate();
        // getList runs after initDate, so restored date text replaces what initDate put there.
        getList();
    }

    private void getList() {
        // Null when there is no saved state, in which case the defaults stay.
        List<QryItem> list= (List<QryItem>) getIntent().getSerializableExtra("bill");
        if(list!=null){
            // The list is read by the wViews index, so it must hold at least wViews.length items.
            for (int i=0;i<wViews.length;i++){
                QryItem qryItem=list.get(i);
                View v=wViews[i];
                // EditText and CheckBox extend TextView and are tested first; ImageView and
                // LinearLayout entries match no branch.
                if(wViews[i] instanceof EditText){
                    ((EditText)v).setText(qryItem.getValue().toString());
                }else if(wViews[i] instanceof CheckBox){
                    ((CheckBox)v).setChecked(qryItem.isChecked());
                    qryItem.setChecked(((CheckBox) v).isChecked());
                }else if(wViews[i] instanceof TextView){
                    ((TextView)v).setText(qryItem.getValue().toString());
                    // The restored tag is what btnQryClick filters on, not the shown text.
                    v.setTag(qryItem.getId());
                }
            }
        }
    }

    private void initValue() {
        wiType = getIntent().getIntExtra("type", -1);
        if(wiType==0){
            // This is set as text, not as a hint; the account filter depends only on the tag.
            tvOutcount.setText("点击收款账户");
        }else if(wiType==1){
            tvOutcount.setText("点击选择付款账户");
        }
    }

    private void initView() {
        tvBeginD = (TextView) findViewById(R.id.tv_begindate);
        tvEndD = (TextView) findViewById(R.id.tv_enddate);
        spDate = (ImageView) findViewById(R.id.date_select);
        tvSto= (TextView) findViewById(R.id.tv_sto);
        tvUser= (TextView) findViewById(R.id.tv_user);
        tvOutcount = (TextView) findViewById(R.id.tv_outcount);
        etCode= (EditText) findViewById(R.id.et_code);
        etExt1= (EditText) findViewById(R.id.et_ext1);
        layState= (LinearLayout) findViewById(R.id.lay_state);
        red= (CheckBox) findViewById(R.id.red);

        wViews=new View[]{tvBeginD,tvEndD,spDate,tvSto,tvUser,tvOutcount,etCode,etExt1,layState,red};

        tvSto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent(mContext,SelClientActivity.class);
                it.putExtra("ctype",3);
                // Sent with ctype 3 and request code 50; onActivityResult acts only on result code
                // 20.
                startActivityForResult(it,50);
            }
        });
        tvOutcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FundDlg(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dr) {
                        // A null row clears tag and text, which drops the account filter;
                        // otherwise the ID is stored and FUNDNAME is shown.
                        tvOutcount.setTag(dr == null ? null : dr.getField("ID"));
                        tvOutcount.setText(dr == null ? "" : dr.getField("FUNDNAME")+"");

                    }
                });
            }
        });
        tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserDialog ud=new UserDialog(mContext, new SetValue() {
                    @Override
                    public void setValueText(CliType ct) {
                        tvUser.setText(ct.getName());
                        // The handler's ID becomes the numeric b.busiuserid condition.
                        tvUser.setTag(ct.getID());
                    }
                },"选择经手人");
                ud.show();
            }
        });
    }

    //初始化Toolbar
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText("更多查询");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    /**
     * Checks the dates, builds the where clause, stores the form state, and returns both with
     * resultCode_qrymore before finishing.
     */
    public void btnQryClick(View view) {
        strBeginD = tvBeginD.getText().toString();
        double days;
        try {
            // The upper bound is the getEndDay value for the typed end date, compared with a
            // strict less-than.
            strEndD=format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
            //匹配时间
            if (!format.parse(strEndD).after(format.parse(strBeginD))) {
                // An end that is not after the begin only shows a toast and returns nothing.
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
            //得到两个日期相差天数
            days = (format.parse(strEndD).getTime() - format.parse(strBeginD).getTime()) / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            // A date that cannot be parsed exits silently with no result and the screen still
            // open.
            return;
        }

        String awhere = "";
        String strDate = "";
        String where1="";
            String where2="";
        String where3="";
        String where4="";
        String where5="";

        // The date clause starts with where, so each later piece appends only and-conditions.
        strDate = " where billdate>= '" + strBeginD.replace("'", "''") + "' and  billdate< '" + strEndD.replace("'", "''") + "'";
        if (tvSto.getTag()!=null) {
            // The sto and handler IDs go into the clause unquoted, as numbers.
            where1=" and b.expressid = "+ tvSto.getTag();
        }

        if(tvUser.getTag()!=null){
            where2=" and  b.busiuserid = " + tvUser.getTag();
        }
        if(tvOutcount.getTag()!=null){
            // This is a substring match on the account ID, so a tag of 7 gives like '%7%' and also
            // matches 17 or 70.
            where3=" and b.payaccount like '%" + String.valueOf(tvOutcount.getTag()).replace("'", "''")+"%'";
        }

        //输入内容中的单引号需转义
        if (!TextUtils.isEmpty(etCode.getText().toString())) {
            where4=" and b.billno like" + " '%" + etCode.getText().toString().replace("'", "''") + "%'";
        }
        if (!TextUtils.isEmpty(etExt1.getText().toString())) {
            // Doubling quotes keeps the literal intact, so a note typed as it's becomes like
            // '%it''s%'.
            where5=" and b.note like" + " '%" + etExt1.getText().toString().replace("'", "''") + "%'";
        }

        String where6;
        // Exactly one state condition is always added, chosen only by this box.
        if(red.isChecked()){
            where6=" and b.state <>5";//已红冲
        }else{
            where6=" and b.state <>3";//草稿
        }

        StringBuilder sb = new StringBuilder();
        sb = sb .append(strDate)
                .append(where1)
                .append(where2)
                .append(where3)
                .append(where4)
                .append(where5)
                .append(where6);
        awhere = sb.toString();


        Intent it = new Intent();
        if (!TextUtils.isEmpty(awhere)) {
            it.putExtra("asqlwhere", awhere);
        }

        // Every view gets an item, even ones with no stored state, so indices stay aligned with
        // wViews for getList.
        List<QryItem> list=new ArrayList<>();
        for (int i=0;i<wViews.length;i++){
            QryItem qryItem=new QryItem();
            View v=wViews[i];
            if(wViews[i] instanceof EditText){
                qryItem.setValue(((TextView)v).getText().toString());
            }else if(wViews[i] instanceof CheckBox){
                qryItem.setChecked(((CheckBox)v).isChecked());
            }else if(wViews[i] instanceof TextView){
                qryItem.setValue(((TextView)v).getText().toString());
                qryItem.setId(v.getTag());
            }
            list.add(qryItem);
        }
        Bundle bundle=new Bundle();
        bundle.putSerializable("bill",(Serializable) list);
        it.putExtras(bundle);
        // The date-only clause is passed separately under asqldate.
        it.putExtra("asqldate", strDate);
        setResult(PubVarDefine.resultCode_qrymore, it);
        finish();
    }

    /**
     * Empties the filters and checks the state box, so the next query excludes state 5.
     */
    public void btnClear(View v){
        wViews=new View[]{tvBeginD,tvEndD,spDate,tvSto,tvUser,tvOutcount,etCode,etExt1,layState,red };

        initDate();

        tvSto.setText("");
        tvSto.setTag(null);
        tvUser.setText("");
        tvUser.setTag(null);
        tvOutcount.setText("");
        tvOutcount.setTag(null);
        etCode.setText("");
        etExt1.setText("");
        red.setChecked(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code; for 20 the row from pAppDataAccess supplies the tag ID for
        // b.expressid and the CLIENTNAME text.
        switch (resultCode){
            case 20:
                DataRow drRow=pAppDataAccess.getTypeRow();
                tvSto.setTag(drRow.getField("ID"));
                tvSto.setText(drRow.getField("CLIENTNAME")+"");
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
