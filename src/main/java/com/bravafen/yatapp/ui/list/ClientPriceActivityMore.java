/*
 * Advanced query screen for the price list: the user picks a client, a goods item and a goods
 * category through selection activities. Each pick is kept as the TextView's text, with its id as
 * the view's tag. selectWhere ANDs an equality test for each tag that is set, stores the result
 * with pAppDataAccess.setDw and returns result code 80, which CLientPriceActivity turns into a
 * refetch. Picked rows are read back from pAppDataAccess.getTypeRow in onActivityResult, so this
 * screen and the pickers exchange data through that shared object rather than through intent
 * extras.
 */
package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.SelGoodsActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;
import com.bravafen.yatapp.utils.PubDbFunc;

public class ClientPriceActivityMore extends BaseActivity {

    private TextView tvClient,tvGoods,tvType;

    /**
     * Passed on to the client picker as ctype; it is 0 when the caller sent no type.
     */
    private int wiCType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_price_more);
        initToolbar();
        initView();
    }

    private void initView() {
        wiCType=getIntent().getIntExtra("type",0);

        tvGoods = findViewById(R.id.tv_goods);
        tvGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelGoodsActivity.class);
                intent.putExtra("selType", 1);
                if (tvGoods.getTag() != null) {
                    // The current goods id, if any, is sent so the picker receives the existing
                    // choice.
                    intent.putExtra("goodsid", (long) tvGoods.getTag());
                }
                startActivityForResult(intent, 30);
            }
        });
        if(PubVarDefine.pbUserPrifield) {
            // When field permissions are on and GOODSNAME is not allowed for this user, the
            // password input type masks the chosen name.
            if (!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMCLIENTQUERY2@G1", "GOODSNAME", true)) {
                tvGoods.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        tvClient = findViewById(R.id.tv_client);
        tvClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelClientActivity.class);
                intent.putExtra("ctype", wiCType);
                if (tvClient.getTag() != null) {
                    // As with goods, the chosen client id goes back to the picker.
                    intent.putExtra("clientId", (long) tvClient.getTag());
                }
                startActivityForResult(intent, 20);
            }
        });
        if(PubVarDefine.pbUserPrifield) {
            if (!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", "CLIENTNAME", true)) {
                tvClient.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
        tvType = findViewById(R.id.tv_type);
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TreeTypeActivity.class);
                intent.putExtra("dataname", "商品类别");
                // Request code 35 opens the category tree.
                startActivityForResult(intent, 35);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText("高级查询");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);//设置返回键
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void selectWhere(View view) {
        WhereExpression dw1 = null;
        if (tvClient.getTag() != null) {
            // Tags hold the ids set in onActivityResult; a null tag leaves that criterion out.
            dw1 = new BinaryExpression(new FieldExpression("C.ID"), new ConstantExpression(tvClient.getTag(), DataType.LargeInt), BinaryOperator.Equal);
        }
        WhereExpression dw2 = null;
        if (tvGoods.getTag() != null) {
            dw2 = new BinaryExpression(new FieldExpression("G.ID"), new ConstantExpression(tvGoods.getTag(), DataType.LargeInt), BinaryOperator.Equal);
            if (dw1 == null) {
                dw1 = dw2;
            } else {
                // Conditions are combined with AND, so choosing both a client and a goods item
                // yields C.ID = x AND G.ID = y.
                dw1 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
            }
        }

        WhereExpression dw3 = null;
        if (tvType.getTag() != null) {
            dw3 = new BinaryExpression(new FieldExpression("G.GOODSTYPE"), new ConstantExpression(tvType.getTag(), DataType.LargeInt), BinaryOperator.Equal);
            if (dw1 == null) {
                dw1 = dw3;
            } else {
                dw1 = new BinaryExpression(dw1, dw3, BinaryOperator.And);
            }
        }

        // With no criterion picked, nothing is stored and no result is set, so the caller keeps
        // its current list.
        if (dw1 != null) {
            pAppDataAccess.setDw(dw1);
            ClientPriceActivityMore.this.setResult(PubVarDefine.resultCode_qrymore);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The shared row is read before the switch and used by whichever case matches. The cases
        // key on resultCode rather than requestCode.
        DataRow dr = pAppDataAccess.getTypeRow();

        switch (resultCode) {
            case 20://选择客户
                tvClient.setText(getValue(dr, "CLIENTNAME", "").toString());
                tvClient.setTag(dr.getField("ID"));
                break;
            case 30://选择商品
                tvGoods.setText(getValue(dr, "GOODSNAME", "").toString());
                // The goods tag takes the GOODSID field, while the client tag takes ID.
                tvGoods.setTag(dr.getField("GOODSID"));
                break;
            case 110://选择商品类别
                tvType.setText((String) getValue(dr, "DATA2", ""));
                // The category id defaults to 0 when the row has no ID.
                tvType.setTag(getValue(dr, "ID", 0));
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
