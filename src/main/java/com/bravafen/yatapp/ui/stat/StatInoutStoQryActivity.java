/*
 * Collects filters for an in/out stock query, turns them into SQL condition fragments and opens a
 * result screen with them. The "type" extra is read first and sets both the layout and the target
 * screen. A value of 1 gives the summary form and StatInoutStoActivtiy. Any other value gives the
 * detail form, with bill number and ck_red, and StatInoutBillDetailActivity. Pickers and dialogs
 * put each chosen value's name in a view's text and its id in that view's tag. btnQryClick reads
 * only the tags, so a null tag means no filter; btnClear resets them, and onActivityResult fills
 * them from pAppDataAccess.getTypeRow() after a picker screen returns.
 */
package com.bravafen.yatapp.ui.stat;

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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.dataDialog.DeststoDialog;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.SelGoodsActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;
import com.bravafen.yatapp.utils.PubDbFunc;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 出入库汇总查询
 */
public class StatInoutStoQryActivity extends BaseDateActivity implements View.OnClickListener {
    /**
     * Read once in initValue and set to -1 when the launching intent has no "type" extra, which
     * then behaves as detail mode.
     */
    private int type; // 1 为汇总查询，其它为明细查询
    private TextView tvClient, tvSto, tvGoods, tvBillType, tvGoodsType;
    private RadioButton rbnState, rbnState1, rbnState2;
    private LinearLayout ll_goods_type, ll_billno;
    private CheckBox ck_red;
    private EditText tv_billno;
    /**
     * Names offered by the bill type dialog; built in initView and handed to SelValueDialog.
     */
    private List billtypelist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_statinout_sto_quary);
        // initValue must run before initView and initToolBar, because both of them branch on type.
        initValue();
        initView();
        initToolBar();
        initDate();
    }

    // 初始化数据
    private void initValue() {
        type = getIntent().getIntExtra("type", -1);
    }

    // 初始化布局
    private void initView() {

        //布局
        tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
        spDate = (ImageView) findViewById(R.id.date_select);
        tvEndD = (TextView) findViewById(R.id.tv_EndDate);
        tvBillType = (TextView) findViewById(R.id.tvbill_type);
        tvGoodsType = (TextView) findViewById(R.id.tvgoods_type);
        tvGoods = (TextView) findViewById(R.id.tv_goods);
        tvSto = (TextView) findViewById(R.id.tv_sto);
        tvClient = (TextView) findViewById(R.id.tv_client);
        rbnState = (RadioButton) findViewById(R.id.rbn_State);
        rbnState1 = (RadioButton) findViewById(R.id.rbn_State1);
        rbnState2 = (RadioButton) findViewById(R.id.rbn_State2);
        ll_goods_type = (LinearLayout) findViewById(R.id.ll_goods_type);
        ll_billno = (LinearLayout) findViewById(R.id.ll_billno);
        ck_red = (CheckBox) findViewById(R.id.ck_red);
        tv_billno = (EditText) findViewById(R.id.tv_billno);

        tvBillType.setOnClickListener(this);
        tvGoodsType.setOnClickListener(this);
        tvGoods.setOnClickListener(this);
        tvSto.setOnClickListener(this);
        tvClient.setOnClickListener(this);

        //判断账套
        List list = Arrays.asList(getResources().getStringArray(R.array.billtype));
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, on which the
        // addAll calls below would throw UnsupportedOperationException.
        billtypelist = new ArrayList<>(list);
        // Under the YT account set, its extra bill type names are appended after the base ones.
        if (PubVarDefine.psAppVerName.equals("YT")) {
            billtypelist.addAll(Arrays.asList(getResources().getStringArray(R.array.billtype_yt)));
        }

        //判断权限
        if (PubDbFunc.getOtherRightByUser(AppDataAccess.getInstance().fdtUserPriOther, 101))
            billtypelist.addAll(Arrays.asList(getResources().getStringArray(R.array.billtype_qunaxian101)));
        // Like the other-right 101 check just above, holding other-right 102 appends its own group
        // of names; a user with neither right sees only the base names, plus the YT ones where
        // they apply.
        if (PubDbFunc.getOtherRightByUser(AppDataAccess.getInstance().fdtUserPriOther, 102))
            billtypelist.addAll(Arrays.asList(getResources().getStringArray(R.array.billtype_qunaxian102)));

        // Detail mode hides the goods type row and shows the bill number row and ck_red; summary
        // mode keeps the layout's own visibility.
        if (type != 1) {
            ll_goods_type.setVisibility(View.GONE);
            ll_billno.setVisibility(View.VISIBLE);
            ck_red.setVisibility(View.VISIBLE);
        }
    }

    // 初始化标题栏
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (type == 1) {
            txtTitle.setText("出入库汇总统计查询");
        } else {
            txtTitle.setText("出入库汇明细查询");
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    // 清空按钮
    public void btnClear(View view) {
        // Each tag is cleared as well as its text, because btnQryClick adds a filter for every
        // non-null tag.
        initDate();
        tvClient.setText("");
        tvClient.setTag(null);
        tv_billno.setText("");
        tvSto.setTag(null);
        tvSto.setText("");
        tvGoods.setTag(null);
        tvGoods.setText("");
        tvBillType.setTag(null);
        tvBillType.setText("");
        tvGoodsType.setTag(null);
        tvGoodsType.setText("");
        // rbnState is the default state option, which btnQryClick turns into "b.state <> 3".
        rbnState.setChecked(true);
        ck_red.setChecked(false);
    }

    // 查询按钮 传值到查询结果页
    public void btnQryClick(View view) {
        Intent it;
        if (type == 1) {
            it = new Intent(mContext, StatInoutStoActivtiy.class);
        } else {
            it = new Intent(mContext, StatInoutBillDetailActivity.class);
        }
        strBeginD = tvBeginD.getText().toString();
        long l;
        try {
            // The end text goes through dateUntil.getEndDay before formatting, and that result
            // becomes the exclusive upper bound in "b.billdate < strEndD" below.
            strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
            // The end bound must be strictly after the begin date, otherwise a toast is shown and
            // nothing opens; a date text that fails to parse also ends the query without a
            // message.
            if (!format.parse(strEndD).after(format.parse(strBeginD))) {
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // Whole days between the two bounds; the integer division drops any partial day.
            l = (format.parse(strEndD).getTime() - format.parse(strBeginD).getTime()) / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            return;
        }
        double T = (double) l;

        String str1 = "";
        String str2 = "";
        String str3 = "";
        String str4 = "";
        String str5 = "";
        String str6 = "";
        // Every other fragment starts with " and ", so this one must come first in each assembled
        // clause; begin B and end E give " where b.billdate>='B' and b.billdate<'E'".
        String strdate = " where b.billdate>='" + strBeginD + "' and b.billdate<'" + strEndD + "'";
        if (tvBillType.getTag() != null) {
            // The tag holds the code string set by the bill type dialog, so choosing 销售出库单 gives "
            // and b.billtype = '6'".
            str1 = " and b.billtype = '" + tvBillType.getTag() + "'";
        }
        if (tvGoodsType.getTag() != null) {
            // Goods type is passed as its own long extra, not as SQL. The tag is the Long stored
            // by onActivityResult, and 0 is sent when no category is chosen.
            it.putExtra("goodstype", (long) tvGoodsType.getTag());
        } else {
            it.putExtra("goodstype", (long) 0);
        }
        if (tvSto.getTag() != null) {
            // The store tag is the ID field as a string and is quoted, so store "3" yields " and
            // b.deststoid = '3'".
            str2 = " and b.deststoid = '" + tvSto.getTag() + "'";
        }
        if (tvClient.getTag() != null) {
            // The client tag is the Long from onActivityResult, or -1 when the row had no ID; it
            // is quoted like the others.
            str3 = " and b.clientid = '" + tvClient.getTag() + "'";
        }
        if (tvGoods.getTag() != null) {
            str4 = " and g.id = '" + tvGoods.getTag() + "'";
        }
        // The three checks run in turn, so if more than one option were checked the last match,
        // rbnState, would decide; with none checked str5 stays empty.
        if (rbnState1.isChecked()) {
            str5 = " and b.state = 1";
        }
        if (rbnState2.isChecked()) {
            str5 = " and b.state = 2";
        }
        if (rbnState.isChecked()) {
            str5 = " and b.state " + " <> 3";
        }
        StringBuilder str = new StringBuilder();
        // Summary mode uses the state fragment as computed above and ignores the bill number and
        // ck_red.
        if (type == 1) {
            str.append(strdate).append(str1).append(str2).append(str3).append(str4).append(str5);
        } else {
            // With ck_red checked, state 3 is added to the chosen state: the default option
            // becomes states 1, 2 or 3, and the other two options become 3 or 1, and 3 or 2.
            if (ck_red.isChecked()) {
                if (rbnState.isChecked()) {
                    str5 = " and (b.state = 1 or b.state = 2 or b.state = 3)";
                } else if (rbnState1.isChecked()) {
                    str5 = " and (b.state = 3 or b.state = 1)";
                } else if (rbnState2.isChecked()) {
                    str5 = " and (b.state = 3 or b.state = 2)";
                }
            }
            // 单号中的单引号转义，防止拼接出错误的条件
            if (!TextUtils.isEmpty(tv_billno.getText()))
                str6 = " and b.billno like '%" + tv_billno.getText().toString().replace("'", "''") + "%'";
            // Fragment order follows strdate, since only it holds the "where".
            str.append(strdate).append(str1).append(str2).append(str3).append(str4).append(str5).append(str6);
        }

        // Three extras are sent: the full condition, the date condition alone, and the state
        // fragment, which in detail mode already includes any ck_red change.
        it.putExtra("where", str.toString());
        it.putExtra("wheredate", strdate.toString());
        it.putExtra("wherestate", str5);
        startActivity(it);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // The request codes used here (30 for goods, 20 for client, 35 for goods type) are the
        // ones onActivityResult matches; the store and bill type dialogs set their tags directly
        // through callbacks instead.
        switch (v.getId()) {
            case R.id.tv_goods:
                Intent intent3 = new Intent(mContext, SelGoodsActivity.class);
                intent3.putExtra("selType", 1);
                startActivityForResult(intent3, 30);
                break;
            case R.id.tv_client:
                Intent intent4 = new Intent(mContext, SelClientActivity.class);
                intent4.putExtra("ctype", 0);
                startActivityForResult(intent4, 20);
                break;
            case R.id.tv_sto:
                DeststoDialog deststoDialog = new DeststoDialog(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dr) {
                        // A null row clears the store filter; otherwise the name and the ID as a
                        // string are kept.
                        if (dr == null) {
                            tvSto.setText("");
                            tvSto.setTag(null);
                        } else {
                            tvSto.setText(dr.getField("STONAME").toString());
                            tvSto.setTag(dr.getField("ID").toString());
                        }
                    }
                }, 1);
                break;
            case R.id.tvbill_type:
                SelValueDialog selValueDialog = new SelValueDialog(mContext, new SetValue() {
                    @Override
                    public void setValueText(CliType cliType) {
                        tvBillType.setText(cliType.getName());
                        // Maps each offered name to the code string used in the b.billtype filter.
                        // 所有单据 clears the tag so no filter is added, and a name with no case here
                        // changes the text but keeps whatever tag was set before.
                        switch (cliType.getName()) {
                            case "采购入库单":
                                tvBillType.setTag("5");
                                break;
                            case "销售出库单":
                                tvBillType.setTag("6");
                                break;
                            case "销售退货单":
                                tvBillType.setTag("8");
                                break;
                            case "采购退货单":
                                tvBillType.setTag("7");
                                break;
                            case "其它入库单":
                                tvBillType.setTag("11");
                                break;
                            case "其它出库单":
                                tvBillType.setTag("12");
                                break;
                            case "调拨单":
                                tvBillType.setTag("13");
                                break;
                            case "报溢单":
                                tvBillType.setTag("0");
                                break;
                            case "拆装单":
                                tvBillType.setTag("16");
                                break;
                            case "报损单":
                                tvBillType.setTag("14");
                                break;
                            case "盘点单":
                                tvBillType.setTag("18");
                                break;
                            case "期初入库单":
                                tvBillType.setTag("19");
                                break;
                            case "生产成品入库单":
                                tvBillType.setTag("25");
                                break;
                            case "生产领料出库单":
                                tvBillType.setTag("23");
                                break;
                            case "生产退料入库单":
                                tvBillType.setTag("24");
                                break;
                            case "委外入库单":
                                tvBillType.setTag("34");
                                break;
                            case "委外领料单":
                                tvBillType.setTag("35");
                                break;
                            case "调拨出库单":
                                tvBillType.setTag("32");
                                break;
                            case "所有单据":
                                tvBillType.setTag(null);
                                break;
                        }
                    }
                }, billtypelist);
                selValueDialog.show();
                break;
            case R.id.tvgoods_type:
                Intent intent = new Intent(mContext, TreeTypeActivity.class);
                intent.putExtra("dataname", "商品类别");
                // The current category id, when one is chosen, is sent as selectid; the tag is
                // cast to long, matching the Long stored in onActivityResult.
                if (tvGoodsType.getTag() != null) {
                    intent.putExtra("selectid", (long) tvGoodsType.getTag());
                }
                startActivityForResult(intent, 35);
                break;

            default:
                break;
        }
    }

    //回调函数
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked row is read from pAppDataAccess.getTypeRow() rather than from data, so each
        // case first checks the result code its picker sets; any other result code leaves the
        // field unchanged.
        switch (requestCode) {
            case 20:
                if (resultCode == 20) {
                    DataRow dataRow = pAppDataAccess.getTypeRow();
                    tvClient.setText((String) getValue(dataRow, "CLIENTNAME", ""));
                    // A missing ID becomes -1L, which is non-null and so still produces a client
                    // filter in btnQryClick.
                    tvClient.setTag(this.<Long>getValue(dataRow, "ID", -1L));
                }
                break;
            case 30:
                if (resultCode == 30) {
                    DataRow dataRow = pAppDataAccess.getTypeRow();
                    tvGoods.setText((String) getValue(dataRow, "GOODSNAME", ""));
                    // Unlike the other cases, GOODSID is read directly with no default value.
                    tvGoods.setTag((Long) dataRow.getField("GOODSID"));
                }
                break;
            case 35:
                if (resultCode == PubVarDefine.resultCode_tree) {
                    DataRow dataRow = pAppDataAccess.getTypeRow();
                    tvGoodsType.setText((String) getValue(dataRow, "DATA2", ""));
                    tvGoodsType.setTag(this.<Long>getValue(dataRow, "ID", -1L));
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
