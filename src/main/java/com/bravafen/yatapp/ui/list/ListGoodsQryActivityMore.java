/*
 * Collects goods search criteria (name, code, spec, barcode, category, and whether stopped rows
 * are included) and returns them to the calling screen as a where-fragment plus a category id.
 * onCreate inflates the layout, binds the fields in initView and then sets up the toolbar. Tapping
 * the category label opens TreeTypeActivity, and onActivityResult copies the picked row into that
 * label's text and tag. btnQry turns the inputs into the fragment, sets the result and closes the
 * screen.
 */
package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;

public class ListGoodsQryActivityMore extends BaseActivity {

    private TextView tvType;
    private EditText edtName, edtCode, edtSpec, edtBarCode;
    private CheckBox cbStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_goodsqry_more);
        initView();
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText("商品查询");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back); // 设置返回键图标
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        tvType = ((TextView) findViewById(R.id.tv_goodstype));
        // The tag holds the chosen category id. It stays -1 until a category is picked, and btnQry
        // sends that -1 as typeid when none was chosen.
        tvType.setTag(Long.valueOf(-1L));
        edtName = ((EditText) findViewById(R.id.edt_goodsname));
        edtCode = ((EditText) findViewById(R.id.edt_goodscode));
        edtSpec = ((EditText) findViewById(R.id.edt_goodsspec));
        edtBarCode = ((EditText) findViewById(R.id.edt_barcode));
        cbStop = (CheckBox) findViewById(R.id.cb_stop);
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListGoodsQryActivityMore.this, TreeTypeActivity.class);
                intent.putExtra("dataname", "商品类别");
                startActivityForResult(intent, PubVarDefine.requestCode_goodstype);
            }
        });
    }

    /**
     * Each clause starts with " and ", so the result is either empty or a fragment the receiver
     * can append to an existing condition. For example, code A'B with the other fields blank and
     * the box unchecked gives " and g.goodscode like '%A''B%' and ( g.isstop =0 or g.isstop is
     * null ) ".
     */
    public void btnQry(View v) {
        // 单引号转义，避免输入内容破坏查询条件
        String strName = edtName.getText().toString().replace("'", "''");
        String strCode = edtCode.getText().toString().replace("'", "''");
        String strSpec = edtSpec.getText().toString().replace("'", "''");
        String strBarcode = edtBarCode.getText().toString().replace("'", "''");
        StringBuilder sbWhere = new StringBuilder("");
        if (!TextUtils.isEmpty(strCode))
            sbWhere.append(" and g.goodscode like '%" + strCode + "%'");
        if (!TextUtils.isEmpty(strName))
            sbWhere.append(" and g.goodsname like '%" + strName + "%'");
        if (!TextUtils.isEmpty(strSpec))
            sbWhere.append(" and g.goodsspec like '%" + strSpec + "%'");
        if (!TextUtils.isEmpty(strBarcode))
            sbWhere.append(" and (g.barcode1 like '%" + strBarcode
                    + "%' or g.barcode2 like '%" + strBarcode + "%')");
        // Leaving the box unchecked keeps only rows whose isstop is 0 or null; checking it adds no
        // stop condition at all.
        if (!cbStop.isChecked())
            sbWhere.append(" and ( g.isstop =0 or g.isstop is null ) ");
        Intent intent = new Intent();
        intent.putExtra("where", sbWhere.toString());
        // The cast relies on the tag being a Long, which is what both initView and
        // onActivityResult store.
        intent.putExtra("typeid", ((Long) tvType.getTag()).longValue());
        setResult(PubVarDefine.resultCode_qrymore, intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by resultCode, not requestCode, and the picked row is read from
        // pAppDataAccess rather than from the returned Intent.
        switch (resultCode) {
            case 0x6e:
                DataRow dataRow = pAppDataAccess.getTypeRow();
                tvType.setText((String) getValue(dataRow, "DATA2", ""));
                // If the row has no ID value, the tag falls back to -1, the same no-category value
                // that initView sets.
                tvType.setTag((Long) getValue(dataRow, "ID", (Object) (-1L)));
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
