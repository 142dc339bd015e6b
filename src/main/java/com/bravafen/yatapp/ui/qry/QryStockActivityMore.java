/*
 * Collects the stock-query filters (goods name, code, spec, type and warehouse) and returns them
 * to the calling screen. It sends back a SQL where-fragment plus the chosen warehouse id and name.
 * On open, a serialized QryItem list under "stock" refills the five fields, and on confirm the
 * same five fields are saved into a new list under that key, so the caller can reopen the screen
 * with the earlier input. Restore and save both walk wViews by index, so list entry i always
 * belongs to view i. The goods type comes from TreeTypeActivity and is read back in
 * onActivityResult from the shared pAppDataAccess.
 */
package com.bravafen.yatapp.ui.qry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.bean.QryItem;
import com.bravafen.yatapp.dataDialog.DeststoDialog;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QryStockActivityMore extends BaseActivity {

    private EditText edtName, edtCode, edtSpec;
    private TextView tvStock, tvType;
    private DeststoDialog wDeststoDialog;
    /**
     * Fixed order (name, code, spec, type, warehouse) that getList and goodsWhere both use to pair
     * views with QryItem entries by index.
     */
    private View[] wViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qry_stock_more);
        initView();
        initToolbar();
        // Must run after initView, because it fills the views that initView looked up and stored
        // in wViews.
        getList();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("库存查询");
        setSupportActionBar(toolbar);//设置toolbar支持或者创建menu
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        edtName = (EditText) findViewById(R.id.edt_goods_name);
        edtCode = (EditText) findViewById(R.id.edt_goods_code);
        edtSpec = (EditText) findViewById(R.id.edt_goods_spec);
        tvType = (TextView) findViewById(R.id.tv_good_type);
        tvStock = (TextView) findViewById(R.id.tv_good_stock);

        // tvType and tvStock are plain TextViews, so in getList and goodsWhere they take the
        // TextView branch, which also carries their id in the tag.
        wViews = new View[]{edtName, edtCode, edtSpec, tvType, tvStock};

        //选择仓库
        tvStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeststoDialog(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dataRow) {
                        // A null row clears the choice, and tag "0" is the "no warehouse" id that
                        // goodsWhere passes on as stockID.
                        if (dataRow == null) {
                            tvStock.setText("");
                            tvStock.setTag("0");
                        } else {
                            tvStock.setText(dataRow.getField("STONAME").toString());
                            tvStock.setTag(dataRow.getField("ID").toString());
                        }
                    }
                }, 1);
            }
        });
        // Default tag, so goodsWhere's tvStock.getTag().toString() has a value before any
        // warehouse is picked.
        tvStock.setTag("0");

        //商品类型
        tvType.setTag(0l);
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TreeTypeActivity.class);
                intent.putExtra("dataname", "商品类别");
                // onActivityResult switches on the result code (110), not on this request code 35.
                startActivityForResult(intent, 35);
            }
        });
    }

    private void getList() {
        // Null when the caller sent no saved filters, and then every field keeps the default set
        // in initView.
        List<QryItem> list = (List<QryItem>) getIntent().getSerializableExtra("stock");
        if (list != null) {
            QryItem qryItem;
            View v;
            for (int i = 0; i < this.wViews.length; i++) {
                // Expects the list to hold at least wViews.length entries; a shorter list throws
                // IndexOutOfBoundsException.
                qryItem = list.get(i);
                v = this.wViews[i];
                // EditText and CheckBox both extend TextView, so their tests must come before the
                // TextView test, or they would take the TextView branch and have their tag
                // overwritten.
                if (this.wViews[i] instanceof RadioGroup) {
                    ((RadioGroup) v).check(qryItem.getCheckId());
                } else if (this.wViews[i] instanceof EditText) {
                    ((EditText) v).setText(qryItem.getValue().toString());
                } else if (this.wViews[i] instanceof CheckBox) {
                    ((CheckBox) v).setChecked(qryItem.isChecked());
                    qryItem.setChecked(((CheckBox) v).isChecked());
                } else if (this.wViews[i] instanceof TextView) {
                    ((TextView) v).setText(qryItem.getValue().toString());
                    // Puts the stored warehouse or type id back into the tag that goodsWhere later
                    // reads.
                    v.setTag(qryItem.getId());
                }
            }
        }
    }

    /**
     * 查询按钮
     */
    public void goodsWhere(View view) {

        // 单引号转义，避免拼接SQL时被注入
        String ggoodsName = edtName.getText().toString().replace("'", "''");
        String ggoodsCode = edtCode.getText().toString().replace("'", "''");
        String ggoodsSpec = edtSpec.getText().toString().replace("'", "''");

        // Every filter adds another " and ..." clause. Example: name "ab" and type id 7 give " and
        // 1=1  and g.goodsname like'%ab%' and g.goodstype = 7".
        StringBuilder sql = new StringBuilder(" and  1=1 ");

        if (!TextUtils.isEmpty(ggoodsName)) {
            sql.append(" and g.goodsname like'%" + ggoodsName + "%'");
        }
        if (!TextUtils.isEmpty(ggoodsCode)) {
            sql.append(" and g.goodscode like '%" + ggoodsCode + "%'");
        }
        if (!TextUtils.isEmpty(ggoodsSpec)) {
            sql.append(" and g.goodsspec like '%" + ggoodsSpec + "%'");
        }
        // Tests the shown text, not the tag, so after btnClear the type clause is left out even
        // though the tag is 0.
        if (!TextUtils.isEmpty(tvType.getText().toString())) {
            sql.append(" and g.goodstype = " + tvType.getTag());
        }

        Intent intent = new Intent();
        intent.putExtra("selectCode", sql.toString());
        // "0" when no warehouse was chosen.
        intent.putExtra("stockID", tvStock.getTag().toString());
        intent.putExtra("stockName", tvStock.getText().toString());

        List<QryItem> list = new ArrayList<QryItem>();
        QryItem qryItem;
        View v;
        // Each view gives exactly one QryItem, so the saved list has five entries in wViews order,
        // which is the layout getList reads back.
        for (int i = 0; i < this.wViews.length; i++) {
            qryItem = new QryItem();
            v = this.wViews[i];
            if (this.wViews[i] instanceof RadioGroup) {
                qryItem.setCheckId((Integer) v.getTag());
            } else if (this.wViews[i] instanceof EditText) {
                qryItem.setValue(((TextView) v).getText().toString());
            } else if (this.wViews[i] instanceof CheckBox) {
                qryItem.setChecked(((CheckBox) v).isChecked());
            } else if (this.wViews[i] instanceof TextView) {
                qryItem.setValue(((TextView) v).getText().toString());
                // The id is the tag as stored: a Long for the type and a String for the warehouse.
                qryItem.setId(v.getTag());
            }
            list.add(qryItem);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("stock", (Serializable) list);
        intent.putExtras(bundle);

        // Result code 90 tells the caller the filters were confirmed. Leaving with the back arrow
        // sets no result.
        setResult(90, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 110 is handled, and the chosen type row comes from pAppDataAccess
        // rather than from the returned intent.
        switch (resultCode) {
            case 110://商品类型
                DataRow goodsClsRow = pAppDataAccess.getTypeRow();
                // -1L and "" are the default values passed to getValue for ID and DATA2.
                tvType.setTag((Long) getValue(goodsClsRow, "ID", -1L));
                tvType.setText((String) getValue(goodsClsRow, "DATA2", ""));
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets to the same defaults initView sets, so a following goodsWhere returns just " and  1=1
     * " with stockID "0".
     */
    public void btnClear(View v) {
        tvStock.setText("");
        tvStock.setTag("0");
        tvType.setText("");
        tvType.setTag(0l);
        edtName.setText("");
        edtCode.setText("");
        edtSpec.setText("");
    }
}
