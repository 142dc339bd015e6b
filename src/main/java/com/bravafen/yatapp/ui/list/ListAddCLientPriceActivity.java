package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.UpdateRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 批量添加客户（供应商）商品价格：选择往来单位和商品（多选，ListGoodsSelectMore），
 * 每个往来单位与每个商品的价格按输入值保存，已有的价格行改为新值。
 * addtype 1 先选往来单位，2 先选商品；addinfo 1 供应商、2 客户；toghter 为订单与单据共用一个价格。
 */
public class ListAddCLientPriceActivity extends BaseActivity {

    private int wiCtype, wiBillType;
    private boolean wbToghter;
    private DataTable dtPrice;//已有的价格
    private List<DataRow> lClient = new ArrayList<DataRow>(), lGoods = new ArrayList<DataRow>();
    private TextView tvClient, tvGoods;
    private EditText edtPrice1, edtAgio1, edtPrice2, edtAgio2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_addclientprice);
        int wiAddType = getIntent().getIntExtra("addtype", 1);
        wiCtype = getIntent().getIntExtra("addinfo", 1);
        wiBillType = wiCtype + 4;
        wbToghter = getIntent().getBooleanExtra("toghter", true);
        String strName = wiCtype == 1 ? "供应商" : "客户";
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(wiAddType == 1 ? "按" + strName + "添加价格信息" : "按商品添加价格信息");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView) findViewById(R.id.tv_clientname)).setText(strName);
        if (wiCtype == 1) {
            ((TextView) findViewById(R.id.tv_price2name)).setText("采购价");
            ((TextView) findViewById(R.id.tv_agio2name)).setText("采购折扣");
        }
        findViewById(R.id.lay_price).setVisibility(wbToghter ? View.GONE : View.VISIBLE);
        edtPrice1 = (EditText) findViewById(R.id.edt_price1);
        edtAgio1 = (EditText) findViewById(R.id.edt_agio1);
        edtPrice2 = (EditText) findViewById(R.id.edt_price2);
        edtAgio2 = (EditText) findViewById(R.id.edt_agio2);
        tvClient = (TextView) findViewById(R.id.tv_client);
        tvGoods = (TextView) findViewById(R.id.tv_goods);
        tvClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selClient();
            }
        });
        tvGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selGoods();
            }
        });
        getData();
        if (wiAddType == 1)
            selClient();
        else
            selGoods();
    }

    private void selClient() {
        startActivityForResult(new Intent(mContext, ListGoodsSelectMore.class).putExtra("type", wiCtype == 1 ? "2" : "3"), 20);
    }

    private void selGoods() {
        startActivityForResult(new Intent(mContext, ListGoodsSelectMore.class).putExtra("type", "1"), 30);
    }

    /**
     * 取该类往来单位已有的价格
     */
    private void getData() {
        dtPrice = new DataTable("clientprice");
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtPrice, new BinaryExpression(new FieldExpression("C.CTYPE"),
                new ConstantExpression(wiCtype, DataType.Integer), BinaryOperator.Equal), fillCallback(new Runnable() {
            @Override
            public void run() {
                mbData = true;
            }
        })).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 31) {//选择完成
            List<DataRow> list = new ArrayList<DataRow>(pAppDataAccess.getListRow());
            if (requestCode == 20) {
                lClient = list;
                tvClient.setText(names(list, "CLIENTNAME"));
            } else {
                lGoods = list;
                tvGoods.setText(names(list, "GOODSNAME"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String names(List<DataRow> list, String field) {
        StringBuilder sb = new StringBuilder();
        for (DataRow row : list)
            sb.append(sb.length() == 0 ? "" : "，").append(getValue(row, field, ""));
        return sb.toString();
    }

    /**
     * 空值为null，".5" 为0.5
     */
    private Double getNum(EditText edt) {
        String text = edt.getText().toString().trim();
        if (text.equals(""))
            return null;
        return Double.valueOf(text.startsWith(".") ? "0" + text : text);
    }

    public void save(View v) {
        if (lClient.isEmpty() || lGoods.isEmpty()) {
            Toast.makeText(mContext, "请选择" + (lClient.isEmpty() ? (wiCtype == 1 ? "供应商" : "客户") : "商品"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mbData) {
            Toast.makeText(mContext, PubVarDefine.error_showview, Toast.LENGTH_SHORT).show();
            return;
        }
        Double price1, agio1, price2, agio2;
        try {
            price1 = getNum(edtPrice1);
            agio1 = getNum(edtAgio1);
            price2 = getNum(edtPrice2);
            agio2 = getNum(edtAgio2);
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, "请输入正确的价格", Toast.LENGTH_SHORT).show();
            return;
        }
        // 与 ClientPriceDlg 相同：日期按北京时间保存
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 8);
        Date date = c.getTime();
        DataTableView dtv = new DataTableView(dtPrice);
        for (DataRow client : lClient) {
            for (DataRow goods : lGoods) {
                DataRow row = null;
                for (int i = 0; i < dtv.getCount() && row == null; i++) {
                    if (dtv.getRow(i).getField("CLIENTID").equals(client.getField("ID"))
                            && dtv.getRow(i).getField("GOODSID").equals(goods.getField("GOODSID")))
                        row = dtv.getRow(i);
                }
                if (row == null) {
                    row = dtPrice.addNewRow();
                    row.setField("CTYPE", wiCtype);
                    row.setField("CLIENTID", client.getField("ID"));
                    row.setField("GOODSID", goods.getField("GOODSID"));
                }
                if (wbToghter) {
                    row.setField("UNITPRICE" + wiCtype, price2);
                    row.setField("AGIO" + wiCtype, agio2);
                    row.setField("BILLDATE" + wiCtype, date);
                    row.setField("UNITPRICE" + wiBillType + wiBillType, price2);
                    row.setField("AGIO" + wiBillType + wiBillType, agio2);
                    row.setField("BILLDATE" + wiBillType + wiBillType, date);
                } else {
                    row.setField("UNITPRICE" + wiCtype, price1);
                    row.setField("AGIO" + wiCtype, agio1);
                    row.setField("BILLDATE" + wiCtype, date);
                }
                row.setField("UNITPRICE" + wiBillType, price2);
                row.setField("AGIO" + wiBillType, agio2);
                row.setField("BILLDATE" + wiBillType, date);
            }
        }
        mWaitDialog.waitDlg2("正在保存，请稍候...");
        pAppDataAccess.GetDataAdapter_FD().applyChangesAsync(dtPrice, new UpdateRequestTask.Callback() {
            @Override
            public void completed(final UpdateRequestTask updateRequestTask, Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitDialog.dlgDimss();
                        if (updateRequestTask.isFailed() || updateRequestTask.isCancelled())
                            Toast.makeText(mContext, PubVarDefine.error_save, Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(mContext, "保存成功！", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }
        }).execute();
    }
}
