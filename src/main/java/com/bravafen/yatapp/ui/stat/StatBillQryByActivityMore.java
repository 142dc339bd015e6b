/*
 * Builds the "more query" filter screen for bill statistics, grouped by goods, trading party or
 * handler/salesperson, and starts StatBillQryByActivity with the chosen filters. onCreate binds
 * the views, then relabels them from the "type" and "billtype" extras, then refills them from a
 * saved "bill" list of QryItem. The picker rows and dialogs store the chosen names in each
 * TextView's text and the ids in its tag. btnQryClick reads those tags and checkboxes into two
 * parallel forms: an SQL where-string passed as an extra, and a WhereExpression tree stored on
 * pAppDataAccess. It also saves a fresh QryItem list so the next screen can reopen this one
 * already filled.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.bean.QryItem;
import com.bravafen.yatapp.dataDialog.DeptItem;
import com.bravafen.yatapp.dataDialog.DeststoDialog;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.SelGoodsActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;
import com.bravafen.yatapp.utils.PubDbFunc;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The date fields, spDate, mContext, format, dateUntil, getValue and pAppDataAccess all come from
 * BaseDateActivity. This class only reads and writes them.
 */
public class StatBillQryByActivityMore extends BaseDateActivity implements View.OnClickListener {


    private TextView tvTitle;
    private TextView tvDeptType,tvClient,tvSto,tvUser,tvGoods,tvDept,tvExeState;
    private CheckBox ckState3,ckState4,ckState5;
    private RadioGroup rgState ;
    private RadioButton rbnState,rbnState1,rbnState2;
    private LinearLayout layExeState,layState,laySto;
    private LinearLayout layBillType,layGone;
    private ImageView ivSelect;
    private TextView tvChangType,tvNameClient,tvNameUser;

    private int wiType;//1，按商品，2，按往来单位。3.按经手人/业务员
    private int wiBillType;//采购还是销售
    /**
     * Fixed order of the 14 views that is saved to and restored from the QryItem list. getList and
     * btnQryClick both index it by position, so reordering it breaks saved queries.
     */
    private View[] wViews;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here. initView must bind the fields before initValue puts them into
        // wViews, and getList needs wViews filled before it can restore values into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat_qrymore);
        initToolBar();
        initView();
        initValue();
        initDate();
        getList();
    }

    /**
     * wiBillType 5 gives purchase wording, with supplier and handler labels and inbound/return
     * checkbox texts. Type 6 gives sales wording. The titles then depend on wiType 1, 2 or 3, and
     * any other value keeps the generic title.
     */
    private void initValue() {
        wViews = new View[]{tvBeginD,tvEndD,tvDeptType,tvClient,  tvUser,
                    tvSto,tvDept,tvGoods,ckState3,ckState5,ckState4,rbnState1,rbnState,rbnState2};
        wiType = getIntent().getIntExtra("type",-1);
        wiBillType = getIntent().getIntExtra("billtype",-1);
        tvTitle.setText("更多查询");
        // In the IMS app the warehouse row and the state row are hidden, and the two bill-type
        // checkboxes get delivery and return wording. This runs before the billtype branches, so
        // type 5 still replaces the checkbox texts.
        if(PubVarDefine.psAppName.equals("IMS")){
            laySto.setVisibility(View.GONE);
            ckState3.setText("送货单");
            ckState4.setText("退货单");
            layState.setVisibility(View.GONE);
        }
        if (wiBillType == 5) {
            tvNameUser.setText("经手人");
            tvNameClient.setText("供应商");
            tvClient.setText("点击选择供应商");
            tvUser.setText("点击选择经手人");
            ckState3.setText("采购入库单");
            ckState4.setText("采购退货单");
            if(wiType == 1){//商品
                tvTitle.setText("采购统计(按商品)");
                // When grouping by goods, layGone is hidden and the category picker is relabelled
                // as a goods category. btnQryClick then sends its id as AGOODSTYPE instead of
                // AGROUPID.
                layGone.setVisibility(View.GONE);
                tvChangType.setText("商品类别");
                tvDeptType.setHint("点击选择商品类别");
            }else if(wiType == 2){
                tvTitle.setText("采购统计(按供应商)");
                tvNameUser.setText("经手人");
                tvNameClient.setText("供应商");
                tvClient.setText("点击选择供应商");
                tvUser.setText("点击选择经手人");
                ckState3.setText("采购入库单");
                ckState4.setText("采购退货单");
            }else if(wiType == 3){
                tvTitle.setText("采购统计(按经手人)");
                tvNameUser.setText("经手人");
                tvNameClient.setText("供应商");
                tvClient.setText("点击选择供应商");
                tvUser.setText("点击选择经手人");
                ckState3.setText("采购入库单");
                ckState4.setText("采购退货单");
            }
        }
        else if (wiBillType == 6) {
            // The sales branch leaves the client and user labels as they are in the layout and
            // only changes titles. When the app name is IMS, each title is overwritten with the
            // delivery wording.
            if(wiType == 1){//商品
                layGone.setVisibility(View.GONE);
                tvChangType.setText("商品类别");
                tvDeptType.setHint("点击选择商品类别");
                tvTitle.setText("销售统计(按商品)");
                if(PubVarDefine.psAppName.equals("IMS")) {
                    tvTitle.setText("送货统计(按商品)");
                }
            }else if(wiType==2){
                tvTitle.setText("销售统计(按客户)");
                if(PubVarDefine.psAppName.equals("IMS")) {
                    tvTitle.setText("送货统计(按客户)");
                }
            }else if(wiType==3){
                tvTitle.setText("销售统计(按业务员)");
                if(PubVarDefine.psAppName.equals("IMS")) {
                    tvTitle.setText("送货统计(按业务员)");
                }
            }
		}
    }

    // 获取历史单据查询条件
    @SuppressWarnings("unchecked")
    private void getList() {
        // The "bill" extra is the QryItem list that btnQryClick builds. It is absent on a first
        // visit, and then the views keep their defaults.
        List<QryItem> list = (List<QryItem>) getIntent().getSerializableExtra("bill");
        if(list!=null){
            // Item i is paired with wViews[i], so the list must hold at least wViews.length items
            // in the same order btnQryClick wrote them.
            for (int i=0;i<wViews.length;i++){
                QryItem qryItem = list.get(i);
                View v = (View) wViews[i];
                // The CompoundButton test must come before the TextView test, because CheckBox
                // and RadioButton are themselves TextViews. The RadioButtons in wViews restore
                // their checked state there.
                if(wViews[i] instanceof RadioGroup){
                    ((RadioGroup)v).check(qryItem.getCheckId());
                    qryItem.setCheckId((Integer) v.getTag());
                }else if(wViews[i] instanceof EditText){
                    ((EditText)v).setText(qryItem.getValue().toString());
                }else if(wViews[i] instanceof CompoundButton){
                    ((CompoundButton)v).setChecked(qryItem.isChecked());
                    qryItem.setChecked(((CompoundButton)v).isChecked());
                }else if(wViews[i] instanceof TextView){
                    ((TextView)v).setText((String)qryItem.getValue().toString());
                    // The saved id goes back onto the tag, so a restored client, goods, user,
                    // store or dept filter is applied again without picking it a second time.
                    v.setTag(qryItem.getId());
                }
                list.add(qryItem);
            }
        }

    }

    /**
     * The title is set on the custom toolbar_title TextView, and the default action bar title is
     * turned off so that it does not show twice.
     */
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void btnQryClick(View view) { //构造查询条件，查询符合条件的单据统计
        Intent it = new Intent(mContext,StatBillQryByActivity.class);
        it.putExtra("type",wiType);
        // Both dates are parsed and formatted again with the shared format, so the SQL gets one
        // canonical text form. An unparsable date leaves the method silently without a query.
        strBeginD = tvBeginD.getText().toString();
        double d;
        Date endDay;
        try {
            strBeginD = format.format(format.parse(strBeginD));
            endDay = dateUntil.getEndDay(format.parse(tvEndD.getText().toString()));
            strEndD = format.format(endDay);
            // The end must be strictly after the begin, otherwise a date error toast is shown and
            // nothing is queried. For equal dates, after() is false, so the same-day case depends
            // on getEndDay moving the end forward.
            if (format.parse(strEndD).after(format.parse(strBeginD))) {
                d = (format.parse(strEndD).getTime() - format.parse(strBeginD).getTime()) / (24 * 60 * 60 * 1000);
            } else {
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            return;
        }

        // The end bound is exclusive: for example, a begin of 2 and an end of 5 in the shared
        // format matches bills dated on or after 2 and strictly before 5.
        String strSqlWhere=" where b.billdate>='"+strBeginD+"' and b.billdate<'"+strEndD+"'";
        String strSqlWhere1 = "";
        WhereExpression dw = null,dw1,dw2,dw3;
        // The bill-type codes are chosen from the two checkboxes and wiBillType. Purchase (5) uses
        // 5 and 7, and anything else uses 6 and 8. With both boxes ticked and wiBillType 5, the
        // SQL gets " and b.billtype in (5,7)" and dw becomes B.BILLTYPE=5 OR B.BILLTYPE=7.
        if (ckState3.isChecked() && ckState4.isChecked()) {
            strSqlWhere1 = " and b.billtype in (6,8)";
            dw1 = new BinaryExpression(new FieldExpression("B.BILLTYPE"),
                    new ConstantExpression(6, DataType.LargeInt), BinaryOperator.Equal);
            dw2 = new BinaryExpression(new FieldExpression("B.BILLTYPE"),
                    new ConstantExpression(8, DataType.LargeInt), BinaryOperator.Equal);
            dw = new BinaryExpression(dw1, dw2, BinaryOperator.Or);
            if (wiBillType == 5) {
                strSqlWhere1 = " and b.billtype in (5,7)";
                dw1 = new BinaryExpression(new FieldExpression("B.BILLTYPE"),
                        new ConstantExpression(5, DataType.LargeInt), BinaryOperator.Equal);
                dw2 = new BinaryExpression(new FieldExpression("B.BILLTYPE"),
                        new ConstantExpression(7, DataType.LargeInt), BinaryOperator.Equal);
                dw = new BinaryExpression(dw1, dw2, BinaryOperator.Or);
            }
        } else if (ckState3.isChecked()) {
            strSqlWhere1 = " and b.billtype = 6 ";
            dw = new BinaryExpression(new FieldExpression("B.BILLTYPE"),
                    new ConstantExpression(6, DataType.LargeInt), BinaryOperator.Equal);
            if (wiBillType == 5) {
                strSqlWhere1 = " and b.billtype = 5 ";
                dw = new BinaryExpression(new FieldExpression("B.BILLTYPE"),
                        new ConstantExpression(5, DataType.LargeInt), BinaryOperator.Equal);
            }
        } else if (ckState4.isChecked()) {
            strSqlWhere1 = " and b.billtype =8 ";
            dw = new BinaryExpression(new FieldExpression("B.BILLTYPE"),
                    new ConstantExpression(8, DataType.LargeInt), BinaryOperator.Equal);
            if (wiBillType == 5) {
                strSqlWhere1 = " and b.billtype = 7 ";
                dw = new BinaryExpression(new FieldExpression("B.BILLTYPE"),
                        new ConstantExpression(7, DataType.LargeInt), BinaryOperator.Equal);
            }
        } else {
            // At least one bill type must be ticked. This branch is the only path that leaves dw
            // null, and it returns before any later step ANDs onto dw.
            Toast.makeText(mContext,"请选择一个单据类型",Toast.LENGTH_SHORT).show();
            return;
        }

        String strSqlWhere2 = "";
        // Each state option ANDs onto the bill-type expression: the first radio allows state 1 or
        // 2, the second only 1, the third only 2. If none is checked, no state filter is added.
        if (rbnState.isChecked()) {
            strSqlWhere2 = " and b.state in (1,2) ";
            dw1 = new BinaryExpression(new FieldExpression("B.STATE"),
                    new ConstantExpression(1, DataType.LargeInt), BinaryOperator.Equal);
            dw2 = new BinaryExpression(new FieldExpression("B.STATE"),
                    new ConstantExpression(2, DataType.LargeInt), BinaryOperator.Equal);
            dw3 = new BinaryExpression(dw1, dw2, BinaryOperator.Or);
            dw = new BinaryExpression(dw, dw3, BinaryOperator.And);
        } else if (rbnState1.isChecked()) {
            strSqlWhere2 = " and b.state = 1 ";
            dw1 = new BinaryExpression(new FieldExpression("B.STATE"),
                    new ConstantExpression(1, DataType.LargeInt), BinaryOperator.Equal);
            dw = new BinaryExpression(dw, dw1, BinaryOperator.And);
        } else if (rbnState2.isChecked()) {
            strSqlWhere2 = " and b.state = 2 ";
            dw2 = new BinaryExpression(new FieldExpression("B.STATE"),
                    new ConstantExpression(2, DataType.LargeInt), BinaryOperator.Equal);
            dw = new BinaryExpression(dw, dw2, BinaryOperator.And);
        }

        String strSqlWhere3 = "";
        // Only non-goods statistics receive AHASDERATE, as 1 or 0 from ckState5. In goods mode
        // that checkbox has no effect on the request.
        if (wiType != 1) {
            if (ckState5.isChecked()) {
                it.putExtra("AHASDERATE",1);
            }else{
                it.putExtra("AHASDERATE",0);
            }
        }

        // toIdValue accepts either a Long or a numeric String tag. The goods id is always written
        // into the SQL string, whatever the grouping.
        if(tvGoods.getTag()!=null){
            strSqlWhere3 = " and bd.goodsid ="+toIdValue(tvGoods.getTag());
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("BD.GOODSID"),
                            new ConstantExpression(tvGoods.getTag(), DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
        }


        String strSqlWhere4 = "";
        // In goods mode the client id goes into strSqlWhere4. Otherwise it travels as the
        // ACLIENTID extra, and strSqlWhere4 stays empty. In both cases the expression tree gets
        // the condition.
        if(tvClient.getTag()!=null){//-客户
            if(wiType==1){
                strSqlWhere4 =" and b.clientid  = "+ toIdValue(tvClient.getTag());
            }else{
                // This cast expects a Long tag, as set by onActivityResult case 20 or by btnClear.
                it.putExtra("ACLIENTID",(long)tvClient.getTag());
            }
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("B.CLIENTID"),
                            new ConstantExpression(tvClient.getTag(), DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
        }

        String strSqlWhere5 = "";
        // The user filter follows the same split as the client: SQL text in goods mode, the
        // ABUSIUSERID extra otherwise, and always the expression tree.
        if(tvUser.getTag()!=null){//-业务员
            if(wiType==1){strSqlWhere5 =" and b.busiuserid = "+ toIdValue(tvUser.getTag());
            }else{
                it.putExtra("ABUSIUSERID",(long)tvUser.getTag());
            }
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("B.BUSIUSERID"),
                            new ConstantExpression(tvUser.getTag(), DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
        }
        // The department is sent only as ADEPTID. It never enters the SQL string or dw.
        if(tvDept.getTag()!=null) {
            it.putExtra("ADEPTID", (long) tvDept.getTag());
        }
        // The category tag means goods category in goods mode (AGOODSTYPE) and trading-party group
        // otherwise (AGROUPID).
        if(tvDeptType.getTag()!=null){
            if(wiType==1){

                it.putExtra("AGOODSTYPE",(long) tvDeptType.getTag());
            }else{
                it.putExtra("AGROUPID",(long) tvDeptType.getTag());
            }
        }
        // The warehouse condition is appended to strSqlWhere3, so it reaches the SQL in every
        // mode. IMS skips only the string part, and dw still gets B.DESTSTOID.
        if(tvSto.getTag()!=null){
            // IMS 不拼接仓库条件
            if(!PubVarDefine.psAppName.equals("IMS")){
                strSqlWhere3 += " and b.deststoid =" + toIdValue(tvSto.getTag());
            }
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("B.DESTSTOID"),
                            new ConstantExpression(tvSto.getTag(), DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
        }
        StringBuilder str = new StringBuilder();
        // Parts 4 and 5 (client and user) are joined into the SQL only in goods mode, matching
        // where those ids were routed above.
        if(wiType == 1) {
             str = str.append(strSqlWhere ).append( strSqlWhere1).
                     append( strSqlWhere2).append( strSqlWhere3).append(strSqlWhere4).append( strSqlWhere5);
        } else {
             str = str.append( strSqlWhere).append(strSqlWhere1).append(strSqlWhere2).append(strSqlWhere3);
        }
        if(str!=null){
            it.putExtra("ASQLWHERE",str.toString());
        }
        // This snapshot mirrors getList: one QryItem per wViews entry, in the same order.
        // Text-based views store their visible text plus the tag as id, and checkboxes store their
        // checked state.
        List<QryItem> list = new ArrayList<QryItem>();
        for (int i=0;i<wViews.length;i++){
            QryItem qryItem = new QryItem();
            View v = (View) wViews[i];
            if(wViews[i] instanceof RadioGroup){
                qryItem.setCheckId((Integer) v.getTag());
            }else if(wViews[i] instanceof EditText){
                qryItem.setValue(((TextView)v).getText().toString());
            }else if(wViews[i] instanceof CompoundButton){
                qryItem.setChecked(((CompoundButton)v).isChecked());
            }else if(wViews[i] instanceof TextView){
                qryItem.setValue(((TextView)v).getText().toString());
                qryItem.setId(v.getTag());
            }
            list.add(qryItem);
        }

        // The list travels as a Serializable under "bill", next to the normalized dates and
        // wiBillType. The next screen can hand it back so this form reopens already filled.
        Bundle bundle = new Bundle();
        bundle.putSerializable("bill",(Serializable)list);
        it.putExtras(bundle);
        it.putExtra("begindate",strBeginD);
        it.putExtra("enddate",strEndD);
        it.putExtra("billtype",wiBillType);
        // The expression tree is not put into the Intent. It is set on the shared pAppDataAccess
        // just before the activity starts.
        pAppDataAccess.setDw(dw);
        startActivity(it);

    }

    /**
     * The tag is turned to text, trimmed and parsed, so 12L and " 12" both give 12. Non-numeric
     * text throws NumberFormatException.
     */
    private static long toIdValue(Object tag) {
        return Long.parseLong(String.valueOf(tag).trim());
    }

    /**
     * The tags are reset to null, which btnQryClick reads as no condition. All three bill-type and
     * derate boxes are ticked again, and the first state radio is checked.
     */
    public void btnClear(View v) {
        tvClient.setText("");
        tvClient.setTag(null);
        tvDeptType.setText("");
        tvDeptType.setTag(null);
        tvUser.setText("");
        tvUser.setTag(null);
        tvSto.setText("");
        tvSto.setTag(null);
        tvDept.setText("");
        tvDept.setTag(null);
        tvGoods.setText("");
        tvGoods.setTag(null);
        ckState4.setChecked(true);
        ckState5.setChecked(true);
        ckState3.setChecked(true);
        rbnState.setChecked(true);
    }




    private void initView() {
        tvBeginD = findViewById(R.id.tv_BeginDate);
        tvEndD = findViewById(R.id.tv_EndDate);
        spDate = findViewById(R.id.date_select);
        layBillType = findViewById(R.id.lay_BillType);
        tvDeptType = findViewById(R.id.tv_DeptType);
        tvClient = findViewById(R.id.tv_Client);
        // When per-user field rights are on and CLIENTNAME is not granted, the client field is
        // shown as a password-type text field.
        if(PubVarDefine.pbUserPrifield){
            if (!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield,"TFMGOODSQUERY@G1","CLIENTNAME",true)) {
                tvClient.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
        tvUser = findViewById(R.id.tv_user);
        tvSto = findViewById(R.id.tv_sto);
        tvDept = findViewById(R.id.tv_dept);

        tvGoods = findViewById(R.id.tv_Goods);
        // GOODSNAME is hidden the same way, but it is checked against a different rights form key
        // than the client field.
        if (PubVarDefine.pbUserPrifield&&!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield,"TFMCLIENTQUERY2@G1","GOODSNAME",true)) {
            tvGoods.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }


        ckState3 = findViewById(R.id.ck_State3);
        ckState4 = findViewById(R.id.ck_State4);
        ckState5 = findViewById(R.id.ck_State5);
        layState = findViewById(R.id.lay_State);
        rgState = findViewById(R.id.rg_State);
        rbnState = findViewById(R.id.rbn_State);
        rbnState1 = findViewById(R.id.rbn_State1);
        rbnState2 = findViewById(R.id.rbn_State2);
        layExeState = (LinearLayout) findViewById(R.id.lay_ExeState);
        tvExeState = (TextView) findViewById(R.id.tv_ExeState);
        tvChangType = (TextView) findViewById(R.id.chang_type);
        layGone = (LinearLayout) findViewById(R.id.ll_gone);
        laySto = (LinearLayout) findViewById(R.id.ll_sto);
        tvNameClient = findViewById(R.id.item_name_client);
        tvNameUser = findViewById(R.id.item_name_user);
        // Only the picker fields get this listener. The dates, checkboxes and radio buttons are
        // handled elsewhere.
        tvClient.setOnClickListener(this);
        tvDept.setOnClickListener(this);
        tvDeptType.setOnClickListener(this);
        tvUser.setOnClickListener(this);
        tvGoods.setOnClickListener(this);
        tvSto.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The list pickers are started for a result, and their choice comes back through
        // onActivityResult. The department and warehouse dialogs instead write straight into their
        // TextView through a GetData callback.
        switch (v.getId()) {
            case R.id.tv_Client://客户、供货应商
                Intent intent = new Intent(mContext, SelClientActivity.class);
                intent.putExtra("ctype",2);
                startActivityForResult(intent, 20);
                break;

            case R.id.tv_user://业务员、采购员
                Intent intent1 = new Intent(mContext, ListUserQryActivity.class);
                intent1.putExtra("type", 1);
                startActivityForResult(intent1, 40);
                break;
            case R.id.tv_Goods://商品
                Intent intent3 = new Intent(mContext, SelGoodsActivity.class);
                intent3.putExtra("selType",1);
                startActivityForResult(intent3, 30);
                break;
            case R.id.tv_dept://部门
                // The department keeps the raw ID field object as its tag, and btnQryClick later
                // casts it to long. A null row leaves the previous choice in place.
                DeptItem deptItem = new DeptItem(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dataRow) {
                        if(dataRow!=null){
                            tvDept.setText(dataRow.getField("DEPTNAME").toString());
                            tvDept.setTag(dataRow.getField("ID"));
                        }
                    }
                });
                deptItem.show();
                break;
            case R.id.tv_sto://发货仓库
                // The warehouse tag is stored as a String id, unlike the Long tags elsewhere,
                // which is why btnQryClick parses it with toIdValue. A null row clears the field.
                new DeststoDialog(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dataRow) {
                        if(dataRow==null){
                            tvSto.setText("");
                            tvSto.setTag(null);
                        }else{
                            tvSto.setText(dataRow.getField("STONAME").toString());
                            tvSto.setTag(dataRow.getField("ID").toString());
                        }
                    }
                },1);
                break;

            // The same field picks from the goods-category tree in goods mode (request 35), or
            // from the trading-party category tree otherwise (request 25).
            case R.id.tv_DeptType://商品类别或往来单位类别
                if (wiType ==1) {
                    Intent intent4 = new Intent(mContext, TreeTypeActivity.class);
                    intent4.putExtra("dataname", "商品类别");
                    if (tvDeptType.getTag()!= null) {
                        // The current id is passed as selectid, so the tree can open with that
                        // node selected.
                        intent4.putExtra("selectid",(long)tvDeptType.getTag());
                    }
                    startActivityForResult(intent4, 35);
                }else {
                    Intent intent4 = new Intent(this, TreeTypeActivity.class);
                    intent4.putExtra("dataname", "往来单位类别");
                    if (tvDeptType.getTag() != null) {
                        intent4.putExtra("selectid",(long)tvDeptType.getTag());
                    }
                    startActivityForResult(intent4, 25);
                }
                break;
            default:
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branches on resultCode, not requestCode, so each picker must finish with the
        // matching code: 20, 30, 110 or 40. The chosen row is not read from the Intent but from
        // pAppDataAccess.getTypeRow().
        switch (resultCode){
            case 20://往来单位点击后的返回值
                DataRow dr3 = pAppDataAccess.getTypeRow();
                tvClient.setText((String) getValue(dr3, "CLIENTNAME", ""));
                tvClient.setTag((long) getValue(dr3, "ID", -1));
                break;
            case 30://商品点击后的返回值
                DataRow dr5 = pAppDataAccess.getTypeRow();
                tvGoods.setText((String) getValue(dr5, "GOODSNAME", ""));
                // Unlike the other cases, the goods id is read directly from the GOODSID field
                // with no default, so the row must hold it.
                tvGoods.setTag((long) dr5.getField("GOODSID"));
                break;
            // Both category trees return 110. The two branches are identical, and they fill
            // tvDeptType from the DATA2 and ID fields.
            case 110://分组点击后的返回值
                if(wiType ==1){//按商品统计
                    final DataRow dr11 = pAppDataAccess.getTypeRow();
                    tvDeptType.setText((String) getValue(dr11, "DATA2", ""));
                    tvDeptType.setTag((long) getValue(dr11, "ID", -1));
                }else{
                    final DataRow dr4 = pAppDataAccess.getTypeRow();
                    tvDeptType.setText((String) getValue(dr4, "DATA2", ""));
                    tvDeptType.setTag((long) getValue(dr4, "ID", -1));
                }

                break;
            case 40://经手人点击后的返回值
                DataRow dr = pAppDataAccess.getTypeRow();
                tvUser.setText(getValue(dr, "USERNAME", "").toString());
                // The user id is kept as the raw field object. btnQryClick later casts it to long
                // for the ABUSIUSERID extra.
                tvUser.setTag(dr.getField("ID"));

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
