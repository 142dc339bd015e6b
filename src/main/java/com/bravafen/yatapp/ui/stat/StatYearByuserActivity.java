/*
 * Reuses StatYearActivity's loading and list, and adds a picker row whose choice narrows the query
 * to one goods category, client or salesman. The "type" extra chooses the title, the picker labels
 * and the screen a click starts. getSelectId then gives the picked id only to the query parameter
 * of that same type, and the other two stay 0. A picker's answer is read from
 * pAppDataAccess.getTypeRow, shown in the row and stored in wlSelectId, and then getData runs
 * again.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;

/**
 * 销售年度汇总(按商品类别、客户、业务员)
 * The goods' sales of a year month by month, as in StatYearActivity, limited to the goods
 * category ("type" 1), the client (2) or the salesman (3) picked in the second row; before a pick
 * all sales count. The pickers answer 110, 20 and 40 with the row in pAppDataAccess.getTypeRow.
 */
public class StatYearByuserActivity extends StatYearActivity {
    private TextView tvSelect;
    /**
     * Statistics type from the "type" extra, 1 when the extra is absent; any value other than 2 or
     * 3 behaves as the goods category.
     */
    private int wiType;
    /**
     * The picked category, client or salesman id; 0 is none.
     */
    private long wlSelectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because the base onCreate already calls getStatTitle and
        // initView, and getData when online, and all of them read wiType.
        wiType = getIntent().getIntExtra("type", 1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getStatTitle() {
        //统计类型，1-商品类别;2-客户;3-业务员
        if (wiType == 2) {
            return "销售年度汇总(按客户)";
        } else if (wiType == 3) {
            return "销售年度汇总(按业务员)";
        } else {
            return "销售年度汇总(按商品类别)";
        }
    }

    @Override
    protected long getSelectId(int type) {
        // With wiType 2 and picked client 57, getData sends aGoodsType "0", aClientId "57" and
        // aBusiuserId "0".
        return wiType == type ? wlSelectId : 0;
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.lay_select).setVisibility(View.VISIBLE);
        TextView tvSelectName = (TextView) findViewById(R.id.tv_select_name);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        if (wiType == 2) {
            tvSelectName.setText("客户");
            tvSelect.setHint("点击选择客户");
        } else if (wiType == 3) {
            tvSelectName.setText("业务员");
            tvSelect.setHint("点击选择业务员");
        } else {
            tvSelectName.setText("商品类别");
            tvSelect.setHint("点击选择商品类别");
        }
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wiType == 2) {
                    Intent intent = new Intent(mContext, SelClientActivity.class);
                    intent.putExtra("ctype", 2);
                    startActivityForResult(intent, 20);
                } else if (wiType == 3) {
                    Intent intent = new Intent(mContext, ListUserQryActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 40);
                } else {
                    Intent intent = new Intent(mContext, TreeTypeActivity.class);
                    intent.putExtra("dataname", "商品类别");
                    // The category tree is started with request 35, but onActivityResult
                    // recognises its answer by PubVarDefine.resultCode_tree.
                    startActivityForResult(intent, 35);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择后重新统计
        if (resultCode == 20 || resultCode == 40 || resultCode == PubVarDefine.resultCode_tree) {
            DataRow dr = pAppDataAccess.getTypeRow();
            if (resultCode == 20) {
                tvSelect.setText(getValue(dr, "CLIENTNAME", "").toString());
            } else if (resultCode == 40) {
                tvSelect.setText(getValue(dr, "USERNAME", "").toString());
            } else {
                tvSelect.setText(getValue(dr, "DATA2", "").toString());
            }
            // Read as a long, with 0L given to getValue as the fallback.
            wlSelectId = getValue(dr, "ID", 0L);
            mbData = false;
            mWaitDialog.waitDlg2(getString(R.string.loading));
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
