/*
 * Screen that gathers extra filters for a receipt/payment bill list and hands them back to the
 * activity that started it. onCreate reads the bill type, binds the views, restores any earlier
 * filters from the "bill" extra, and waits for the user. Picker dialogs and child activities write
 * a display name into each view's text and an ID into its tag. btnQryClick turns those texts and
 * tags into one AND-chained WhereExpression, stores it through pAppDataAccess.setDw, and returns a
 * snapshot of the views so the same screen can be refilled next time.
 */
package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.bean.QryItem;
import com.bravafen.yatapp.dataDialog.BillTypeDialog;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.utils.PubDbFunc;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于单据的查询，可进行单据日期、单据编号等查询
 *
 */
public class ListRecpayQryActivityMore extends BaseDateActivity {

    /**
     * Free-text bill number, matched with LIKE anywhere in R.RELBILLNO.
     */
    private EditText edtBillNo;
    private TextView tvBillType;//单据类型
    private TextView tvClient;//客户
    private TextView tvExpress;
    private TextView tvUser;//业务员
    private TextView tvExeState;//执行状态
    private TextView tvPayType;//支付方式
    private CheckBox cbRed;
    /**
     * Fixed order of filter views; btnQryClick writes one QryItem per entry in this order and
     * getList reads them back by the same index, so the order and length must not change on one
     * side only.
     */
    private View[] wViews;// 视图
    /**
     * Set from the "billtype" extra, default 50; the value 51 switches the labels and the pay-type
     * choices.
     */
    private int wiBillType;//单据类型

    private TextView tvUserName;
    private TextView tvClientName;
    private TextView tvPayName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recpay_query_more);
        // initValue must run before initView, because initView and initListener branch on
        // wiBillType; getList runs last so wViews exists and restored values replace any defaults
        // set earlier.
        initValue();
        initToolbar();
        initView();
        initDate();
        getList();
    }

    //初始化组件
    private void initView() {

        tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
        tvEndD = (TextView) findViewById(R.id.tv_EndDate);
        tvBillType = (TextView) findViewById(R.id.tv_BillType);
        tvClient = (TextView) findViewById(R.id.tv_Client);
        // When the user-field privilege check is on and the CLIENTNAME field is not allowed, the
        // client text is given password input so the name is masked.
        if(PubVarDefine.pbUserPrifield)
        {
            if (!(PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield,"TFMGOODSQUERY@G1", "CLIENTNAME", true)))
            {
                tvClient.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //密码
            }
        }
        edtBillNo = (EditText) findViewById(R.id.edt_billno);
        spDate = (ImageView) findViewById(R.id.date_select);
        tvUser = (TextView) findViewById(R.id.tv_user);
        tvPayType = (TextView) findViewById(R.id.tv_bill_type);
        tvExeState = (TextView) findViewById(R.id.tv_exestate);
        tvExpress = (TextView) findViewById(R.id.tv_express);
        cbRed = (CheckBox) findViewById(R.id.cb_red);

        wViews = new View[]{tvBeginD, tvEndD, tvBillType, tvClient, edtBillNo,
                tvPayType, tvExpress, cbRed, tvUser, tvExeState};

        // Only type 51 rebinds and relabels these three caption views; for other types they stay
        // null and untouched.
        if (wiBillType == 51) {
            tvClientName = (TextView) findViewById(R.id.tv_clientname);
            tvPayName = (TextView) findViewById(R.id.tv_payname);
            tvUserName = (TextView) findViewById(R.id.tv_username);

            tvClientName.setText("客户名称");
            tvPayName.setText("应收款类型");
            tvUserName.setText("业务员");
        }
        initListener();
    }

    private void initListener() {

        //选择客户
        tvClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, SelClientActivity.class);
                // ctype 0 asks the selector for clients and ctype 3 (below) for logistics; both
                // return through onActivityResult, told apart by request code 100 versus 200.
                intent.putExtra("ctype", 0);
                if (tvClient.getTag() != null)
                    intent.putExtra("clientId", ((Long) tvClient.getTag()).longValue());
                startActivityForResult(intent, 100);
            }
        });

        //选择物流
        tvExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, SelClientActivity.class);
                intent.putExtra("ctype", 3);
                if (tvExpress.getTag() != null)
                    intent.putExtra("clientId", ((Long) tvExpress.getTag()).longValue());
                startActivityForResult(intent, 200);
            }
        });

        tvBillType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BillTypeDialog(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dataRow) {

                        // A null row clears the filter, so btnQryClick then adds no RELBILLTYPE
                        // condition.
                        if (dataRow == null) {
                            tvBillType.setText("");
                            tvBillType.setTag(null);
                        } else {
                            tvBillType.setText(dataRow.getField("BILLNAME").toString());
                            tvBillType.setTag(dataRow.getField("BILLTYPE"));
                        }
                    }
                });
            }
        });

        //选择执行状态
        tvExeState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SelValueDialog(mContext, new SetValue() {
                    @Override
                    public void setValueText(CliType cliTypeName) {
                        tvExeState.setText(cliTypeName.getName());
                        // The tag stores the position minus one, which btnQryClick maps to an
                        // EXESTATE filter; for example, a position of 4 gives tag 3, which means
                        // "not equal to 2".
                        tvExeState.setTag(cliTypeName.getPosition() - 1);
                    }
                }, R.array.exestate).show();
            }
        });

        //选择业务员
        tvUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, ListUserQryActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 40);
            }
        });

        //支付方式
        if (wiBillType == 51) {
            //选择支付方式
            tvPayType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SelValueDialog(mContext, new SetValue() {
                        @Override
                        public void setValueText(CliType cliTypeName) {
                            tvPayType.setText(cliTypeName.getName());
                        }
                    }, R.array.paytypein).show();
                }
            });
        } else {
            //支付方式
            tvPayType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SelValueDialog(mContext, new SetValue() {
                        @Override
                        public void setValueText(CliType cliTypeName) {
                            tvPayType.setText(cliTypeName.getName());
                        }
                    }, R.array.paytype).show();
                }
            });
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(getString(R.string.qry_more_name));

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);

        ActionBar actionBar = getSupportActionBar();
        // The stock title is hidden because the toolbar's own title view shows the screen name.
        actionBar.setDisplayShowTitleEnabled(false);
    }


    /**
     * 清空条件
     *
     * @param view
     */
    public void btnClear(View view) {
        // Dates go back to their defaults, and every text and tag is emptied; btnQryClick tests
        // tags for null and texts for blank, so each cleared view adds no condition.
        initDate();

        tvClient.setText("");
        tvClient.setTag(null);
        tvExpress.setText("");
        tvExpress.setTag(null);
        tvUser.setText("");
        tvUser.setTag(null);
        tvBillType.setText("");
        tvBillType.setTag(null);
        tvExeState.setText("");
        tvExeState.setTag(null);
        tvPayType.setText("");
        tvPayType.setTag(null);
        edtBillNo.setText("");
        cbRed.setChecked(false);

    }

    /**
     * 设置查询条件并返回查询的结果
     *
     * @param view
     */
    public void btnQryClick(View view) {
        strBeginD = tvBeginD.getText().toString();
        try {
            // The end date is moved to the end of its day by dateUntil.getEndDay and reformatted
            // before it is compared and used in the filter.
            strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
            //结束日期晚于开始日期才可以进行查询
            if (!format.parse(strEndD).after(format.parse(strBeginD))) {
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            return;
        }

        WhereExpression dwAll = null;
        // The base condition always bounds R.BILLDATE on both sides with String constants; each
        // optional filter below wraps the tree so far as the left side of a new AND.
        dwAll = new BinaryExpression(new BinaryExpression(new FieldExpression("R.BILLDATE"),
                new ConstantExpression(strBeginD, DataType.String), BinaryOperator.GreaterOrEqual),
                new BinaryExpression(new FieldExpression("R.BILLDATE"),
                        new ConstantExpression(strEndD, DataType.String), BinaryOperator.LessOrEqual), BinaryOperator.And);

        if (tvBillType.getTag() != null) {
            // The tag is whatever BILLTYPE value the dialog row held, sent as a LargeInt constant.
            dwAll = new BinaryExpression(dwAll,
                    new BinaryExpression(new FieldExpression("R.RELBILLTYPE"),
                            new ConstantExpression(tvBillType.getTag(), DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
        }
        if (tvClient.getTag() != null) {
            dwAll = new BinaryExpression(dwAll,
                    new BinaryExpression(new FieldExpression("R.CLIENTID"),
                            new ConstantExpression(tvClient.getTag(), DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
        }
        //选择业务员
        if (tvUser.getTag() != null) {
            dwAll = new BinaryExpression(dwAll,
                    new BinaryExpression(new FieldExpression("R.BUSIUSERID"),
                            new ConstantExpression(tvUser.getTag(), DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
        }
        //选择物流
        if (tvExpress.getTag() != null) {
            dwAll = new BinaryExpression(dwAll,
                    new BinaryExpression(new FieldExpression("R.EXPRESSID"),
                            new ConstantExpression(tvExpress.getTag(), DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
        }

        if (tvExeState.getTag() != null) {
            // Tags 0, 1 and 2 filter EXESTATE equal to that value, tag 3 excludes state 2, and any
            // other tag value adds no condition.
            if (((Integer) tvExeState.getTag() == 0) || ((Integer) tvExeState.getTag() == 1) || ((Integer) tvExeState.getTag() == 2)) {
                dwAll = new BinaryExpression(dwAll,
                        new BinaryExpression(new FieldExpression("R.EXESTATE"),
                                new ConstantExpression(tvExeState.getTag(), DataType.Integer), BinaryOperator.Equal), BinaryOperator.And);
            } else if ((Integer) tvExeState.getTag() == 3) {
                dwAll = new BinaryExpression(dwAll,
                        new BinaryExpression(new FieldExpression("R.EXESTATE"),
                                new ConstantExpression(Integer.valueOf(2), DataType.Integer), BinaryOperator.NotEqual),
                        BinaryOperator.And);
            }
        }

        // The emptiness check trims the text, but the pattern uses the untrimmed text; "A12"
        // becomes "%A12%".
        if (!edtBillNo.getText().toString().trim().equals(""))
            dwAll = new BinaryExpression(dwAll,
                    new BinaryExpression(new FieldExpression("R.RELBILLNO"),
                            new ConstantExpression("%" + edtBillNo.getText().toString() + "%", DataType.String), BinaryOperator.Like), BinaryOperator.And);

        if (!tvPayType.getText().toString().trim().equals(""))
            dwAll = new BinaryExpression(dwAll,
                    new BinaryExpression(new FieldExpression("R.PAYTYPE"),
                            new ConstantExpression(tvPayType.getText().toString(), DataType.String), BinaryOperator.Equal), BinaryOperator.And);

        //加载未做废的单据
        if (cbRed.isChecked()) {
            dwAll = new BinaryExpression(dwAll,
                    new BinaryExpression(new FieldExpression("R.STATE"),
                            new ConstantExpression(Integer.valueOf(5), DataType.Integer), BinaryOperator.NotEqual), BinaryOperator.And);

        } else
            dwAll = new BinaryExpression(dwAll,
                    new BinaryExpression(new FieldExpression("R.STATE"),
                            new ConstantExpression(Integer.valueOf(3), DataType.Integer), BinaryOperator.NotEqual), BinaryOperator.And);

        // The built expression is handed over through the shared data-access object; the Intent
        // carries only the view snapshot.
        pAppDataAccess.setDw(dwAll);
        List<QryItem> list = new ArrayList<>();
        View v;
        for (int i = 0; i < wViews.length; i++) {
            QryItem qryItem = new QryItem();
            v = wViews[i];
            // The type checks go from most to least specific, because EditText and CheckBox are
            // both TextView subclasses and would otherwise fall into the TextView branch and lose
            // their own handling.
            if (wViews[i] instanceof RadioGroup) {
                qryItem.setCheckId((Integer) v.getTag());
            } else if (wViews[i] instanceof EditText) {
                qryItem.setValue(((EditText) v).getText().toString());
            } else if (wViews[i] instanceof CheckBox) {
                qryItem.setChecked(((CheckBox) v).isChecked());
            } else if (wViews[i] instanceof TextView) {
                qryItem.setValue(((TextView) v).getText().toString());
                // Only the plain TextView branch saves the tag, so IDs chosen in pickers survive
                // the round trip; the EditText branch keeps text only.
                qryItem.setId(v.getTag());
            }
            list.add(qryItem);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bill", (Serializable) list);
        intent.putExtras(bundle);
        // Returns with the app's query-more result code so the caller can tell this result apart
        // from its other child results.
        setResult(PubVarDefine.resultCode_qrymore, intent);
        finish();
    }


    /**
     * 获取传过来的单据查询条件,赋值给各个控件
     */
    private void getList() {
        // The list is expected to be the one this screen returned earlier, with one entry per
        // wViews slot; a null extra leaves every view at its initial state.
        List<QryItem> list = (List<QryItem>) getIntent().getSerializableExtra("bill");
        if (list != null) {
            View v;
            for (int i = 0; i < wViews.length; i++) {
                QryItem qryItem = list.get(i);
                v = wViews[i];

                // The restore mirrors btnQryClick: text for EditText, checked state for CheckBox,
                // and text plus tag for other TextViews, so a restored picker filter is applied
                // again without reselecting.
                if (wViews[i] instanceof EditText) {
                    ((EditText) v).setText(qryItem.getValue().toString());
                } else if (wViews[i] instanceof CheckBox) {
                    ((CheckBox) v).setChecked(qryItem.isChecked());
                    qryItem.setChecked(((CheckBox) v).isChecked());
                } else if (wViews[i] instanceof TextView) {
                    ((TextView) v).setText(qryItem.getValue().toString());
                    v.setTag(qryItem.getId());
                }
            }
        }
    }


    private void initValue() {
        // When no extra is given the type is 50, so the non-51 labels and the paytype list are
        // used.
        wiBillType = getIntent().getIntExtra("billtype", 50);
    }

    /**
     * 选择客户、物流或业务员返回，重新设置对应的名称和Id
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The chosen row is read from pAppDataAccess, not from the Intent, and it is fetched
        // before the result code is checked.
        DataRow dr = pAppDataAccess.getTypeRow();
        switch (resultCode) {
            case 20:
                // Result code 20 comes from the client selector, shared by both pickers; request
                // code 100 means the client field and any other request code fills the logistics
                // field.
                if (requestCode == 100) {
                    tvClient.setText(dr.getField("CLIENTNAME").toString());
                    tvClient.setTag(dr.getField("ID"));
                } else {
                    tvExpress.setText(dr.getField("CLIENTNAME").toString());
                    tvExpress.setTag(dr.getField("ID"));
                }
                break;
            // Result code 40 comes from the user list opened with request code 40 and fills the
            // salesperson name and ID.
            case 40:
                tvUser.setText(dr.getField("USERNAME").toString());
                tvUser.setTag(dr.getField("ID"));
                break;
            // Cancelled or unrelated results leave every field as it was.
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
