package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;

/**
 * 客户、供应商、物流快递的高级查询：结果码20带查询条件 selectCode，30为重置
 */
public class ListClientQryActivityMore extends BaseActivity {

    private EditText edtName, edtCode, edtLinkman, edtPhone, edtAddress;
    private CheckBox cbValid;//包括无效

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_clientqry_more);
        initToolbar(getIntent().getStringExtra("ctype"));
        edtName = (EditText) findViewById(R.id.edt_clientname);
        edtCode = (EditText) findViewById(R.id.edt_clientcode);
        edtLinkman = (EditText) findViewById(R.id.edt_linkman);
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtAddress = (EditText) findViewById(R.id.edt_address);
        cbValid = (CheckBox) findViewById(R.id.cb_valid);
    }

    private void initToolbar(String ctype) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if ("1".equals(ctype))
            txtTitle.setText("供应商查询");
        else if ("3".equals(ctype))
            txtTitle.setText("物流快递查询");
        else
            txtTitle.setText("客户查询");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void qry(View v) {
        // 单引号转义，避免输入内容破坏查询条件
        String strName = edtName.getText().toString().trim().replace("'", "''");
        String strCode = edtCode.getText().toString().trim().replace("'", "''");
        String strLinkman = edtLinkman.getText().toString().trim().replace("'", "''");
        String strPhone = edtPhone.getText().toString().trim().replace("'", "''");
        String strAddress = edtAddress.getText().toString().trim().replace("'", "''");
        StringBuilder sbWhere = new StringBuilder();
        if (!TextUtils.isEmpty(strName))
            sbWhere.append(" and clientname like '%" + strName + "%'");
        if (!TextUtils.isEmpty(strCode))
            sbWhere.append(" and clientcode like '%" + strCode + "%'");
        if (!TextUtils.isEmpty(strLinkman))
            sbWhere.append(" and linkman like '%" + strLinkman + "%'");
        if (!TextUtils.isEmpty(strPhone))
            sbWhere.append(" and ( telephone like '%" + strPhone + "%' or mobilephone like '%" + strPhone + "%' )");
        if (!TextUtils.isEmpty(strAddress))
            sbWhere.append(" and address like '%" + strAddress + "%'");
        if (!cbValid.isChecked())
            sbWhere.append(" and ( isvalid = 0 or isvalid is null ) ");
        Intent intent = new Intent();
        intent.putExtra("selectCode", sbWhere.toString());
        setResult(20, intent);
        finish();
    }

    public void reset(View v) {
        setResult(30);
        finish();
    }
}
