/*
 * Collects the stock-alarm query filters: one goods item, one warehouse and one option from
 * R.array.stotype. It returns them with result code PubVarDefine.resultCode_qrymore. Each picker
 * stores its chosen id in the view's tag, and btnQryClick reads only the tags, where a null tag
 * means that filter is unset and its extra is left out. Goods come back from SelGoodsActivity
 * through onActivityResult, which reads the row from the shared pAppDataAccess.
 */
package com.bravafen.yatapp.ui.qry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseQryActivity;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.dataDialog.DeststoDialog;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.ui.sel.SelGoodsActivity;
import com.bravafen.yatapp.utils.PubDbFunc;

public class QryStockAlarmActivityMore extends BaseQryActivity {

    private TextView tv_Goods;

    private TextView tv_Sto;

    private TextView tv_Fiter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statstock_qry);
        //toolbar titile库存预警查询
        initToolBar();
        initView();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        tv_Goods = (TextView) findViewById(R.id.tv_Goods);
        tv_Sto = (TextView) findViewById(R.id.tv_sto);
        tv_Fiter = (TextView) findViewById(R.id.tv_fiter);

        //选择商品
        tv_Goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelGoodsActivity.class);
                intent.putExtra("selType", 1);
                // selType 1 is passed to the goods picker, and 30 is the request code.
                startActivityForResult(intent, 30);
            }
        });

        //无商品名称字段权限时屏蔽显示
        if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(
                pAppDataAccess.fdtUserPrifield, "TFMCLIENTQUERY2@G1", "GOODSNAME", true)) {
            // Masks the text as a password instead of removing the view, so picking goods and
            // storing the tag still work. This only happens when PubVarDefine.pbUserPrifield is
            // on.
            tv_Goods.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        //选择仓库
        tv_Sto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeststoDialog(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dataRow) {
                        if (dataRow == null) {
                            tv_Sto.setText("");
                            // Null, not "0", marks "no warehouse" here, so btnQryClick leaves out
                            // the "sto" extra.
                            tv_Sto.setTag(null);
                        } else {
                            tv_Sto.setText(dataRow.getField("STONAME").toString());
                            // Stores the raw ID field. btnQryClick unboxes it with (long), so the
                            // field value must be a Long.
                            tv_Sto.setTag(dataRow.getField("ID"));
                        }
                    }
                }, 1);
            }
        });

        //筛选条件选择
        tv_Fiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelValueDialog(mContext, new SetValue() {
                    @Override
                    public void setValueText(CliType cliType) {
                        tv_Fiter.setText(cliType.getName());
                        // The tag holds the item's position in R.array.stotype and is read back as
                        // the int extra "fiter".
                        tv_Fiter.setTag(cliType.getPosition());
                    }
                }, R.array.stotype).show();
            }
        });
    }

    /**
     * 查询按钮
     */
    public void btnQryClick(View view) {
        String where = "";
        Intent it = new Intent();

        // The goods filter matches one id. With no goods chosen, where stays the empty string.
        if (tv_Goods.getTag() != null) {
            where += "and g.id = " + tv_Goods.getTag();
        }

        if (tv_Fiter.getTag() != null) {
            // Left out when no option was chosen, so the caller must handle a missing "fiter"
            // extra.
            it.putExtra("fiter", (int) tv_Fiter.getTag());
        }

        if (tv_Sto.getTag() != null) {
            it.putExtra("sto", (long) tv_Sto.getTag());
        }
        // Always sent, even when it is empty.
        it.putExtra("where", where);
        setResult(PubVarDefine.resultCode_qrymore, it);
        finish();
    }

    /**
     * 自定义toolbar
     */
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("库存预警查询");
        setSupportActionBar(toolbar);//设置toolbar支持或者创建menu
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DataRow goodsRow;
        // Result code 30, the same number as the goods request code, selects the goods branch. The
        // row comes from pAppDataAccess.getTypeRow(), not from the intent.
        switch (resultCode) {
            case 30://选择商品
                goodsRow = pAppDataAccess.getTypeRow();
                tv_Goods.setText((String) getValue(goodsRow, "GOODSNAME", ""));
                // GOODSID is unboxed to long and stored as the tag that btnQryClick puts into the
                // where string.
                tv_Goods.setTag(((long) goodsRow.getField("GOODSID")));
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
