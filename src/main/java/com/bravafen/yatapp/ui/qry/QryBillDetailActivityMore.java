/*
 * Collects extra filter settings for a bill query and hands them back to the screen that opened
 * it. onCreate reads the bill type from the intent and wires pickers that keep their chosen value
 * in each view's tag. It then restores earlier choices from the serialized "billDetail" list.
 * btSelect turns the shown text and tags into WhereExpression terms joined with And, passes the
 * result to pAppDataAccess.setDw, and returns the dates plus a new "billDetail" snapshot. Restore
 * and snapshot both walk wViews, so their lists line up position by position.
 */
package com.bravafen.yatapp.ui.qry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.SelGoodsActivity;
import com.bravafen.yatapp.utils.PubDbFunc;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The date fields and helpers used here (tvBeginD, tvEndD, spDate, strBeginD, strEndD, format,
 * dateUntil, popListView) are inherited from BaseDateActivity.
 */
public class QryBillDetailActivityMore extends BaseDateActivity {
    //查询单据的所有条件

    private TextView tvBillType, tvClient, tvUser, tvGoods, tvState6, tvState8, tvExeState;
    /**
     * wiBillType comes from the "billtype" extra. wiClientType is 1 for bill types 1, 5 and 7 and
     * 2 for all others, and it is sent to the client picker as "ctype".
     */
    private int wiBillType, wiClientType;
    private LinearLayout layBillType, layState, layImsState6, layImsState8, layExeState;
    private CheckBox cbRed;
    private EditText etBillNo;
    private RadioGroup rgStat;
    /**
     * Holds 0, 1 or 2 for radio buttons stat_1, stat_2 and stat_3. A value of 0 means btSelect
     * adds no STATE equality term.
     */
    private int wiStat = 0;
    private TextView tvState8_Caption;

    /**
     * The index order here must match the position of each QryItem in the saved "billDetail" list.
     * Reordering or inserting a view would shift every restored value onto the wrong control.
     */
    private View[] wViews;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qry_bill_detail_more);

        // A missing extra gives 0, which is not in {1, 5, 7}, so client type 2 is used. For
        // example, billtype 5 sends ctype 1 to the client picker.
        wiBillType = getIntent().getIntExtra("billtype", 0);
        if (Arrays.asList(1, 5, 7).contains(wiBillType)) {
            wiClientType = 1;
        } else {
            wiClientType = 2;
        }
        // getList has to run after initView, because wViews is only assigned at the end of
        // initView and getList loops over it.
        initToolbar();
        initView();
        initDate();
        getList();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("更多查询");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        // The title is shown in the custom toolbar_title TextView, so the action bar's own title
        // is turned off to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        tvBeginD = (TextView) findViewById(R.id.tv_begindate);
        tvEndD = (TextView) findViewById(R.id.tv_enddate);
        spDate = (ImageView) findViewById(R.id.date_select);
        //日期选择事件
        tvBillType = (TextView) findViewById(R.id.tv_BillType);

        // A bill-type tag of Integer 0 means no sub-type was picked. btSelect tests it with
        // equals(0), which only matches an Integer.
        tvBillType.setTag(0);

        spDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popListView = new PopupMenu(mContext, v);
                popListView.getMenuInflater().inflate(R.menu.menu_date, popListView.getMenu());
                // The cast means mContext must be a BaseDateActivity, since that class receives
                // the date menu clicks.
                popListView.setOnMenuItemClickListener((BaseDateActivity) mContext);
                popListView.show();

            }
        });

        //单据编码
        etBillNo = (EditText) findViewById(R.id.et_code);
//        客户查询
        tvClient = (TextView) findViewById(R.id.tv_client);
        // Client, goods and user tags start as Long 0L because they carry ids into LargeInt
        // constants. State tags use Integer so the equals(0) and equals(-1) checks can match.
        tvClient.setTag(0L);
        tvClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelClientActivity.class);
                // The chosen client comes back through onActivityResult under resultCode 20.
                intent.putExtra("ctype", wiClientType);
                startActivityForResult(intent, 20);
            }
        });

        // When field privileges are on and the user may not see CLIENTNAME, the password input
        // type masks the displayed name. The id is still kept in the tag and still used for
        // filtering.
        if (PubVarDefine.pbUserPrifield)
            if (!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMCLIENTQUERY2@G1", "CLIENTNAME", true))
                tvClient.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
//        商品查看
        tvGoods = (TextView) findViewById(R.id.tv_goods);
        if (PubVarDefine.pbUserPrifield)
            if (!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", "GOODSNAME", true))
                tvGoods.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tvGoods.setTag(0L);
        tvGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelGoodsActivity.class);
                intent.putExtra("selType", 1);
                // The current goods id is passed so the picker knows the existing choice. The
                // (long) cast needs the tag to hold a Long.
                intent.putExtra("goodsid", (long) tvGoods.getTag());
                startActivityForResult(intent, 30);
            }
        });
        // This is a second privilege check on the goods field, under another form key, and it also
        // masks the name.
        if (PubVarDefine.pbUserPrifield)
            if (!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMCLIENTQUERY2@G1", "GOODSNAME", true))
                tvGoods.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
//        经手人
        tvUser = (TextView) findViewById(R.id.tv_user);
        tvUser.setTag(0L);
        tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ListUserQryActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 40);
            }
        });
        // State tags of 0 mean all states, and btSelect then adds no STATE2 term.
        tvState6 = (TextView) findViewById(R.id.tv_state6);
        tvState6.setTag(0);
        tvState8 = (TextView) findViewById(R.id.tv_state8);
        tvState8.setTag(0);

        tvExeState = (TextView) findViewById(R.id.tv_ExeState);
        // Exe-state uses -1 for all because its picker shifts positions down by one, so 0 is a
        // real filter value.
        tvExeState.setTag(-1);

        layExeState = (LinearLayout) findViewById(R.id.lay_ExeState);
        layImsState6 = (LinearLayout) findViewById(R.id.lay_ImsState6);
        layImsState8 = (LinearLayout) findViewById(R.id.lay_ImsState8);
        tvState8_Caption = (TextView) findViewById(R.id.tv_state8_caption);
        layState = (LinearLayout) findViewById(R.id.lay_state);
        layBillType = (LinearLayout) findViewById(R.id.lay_BillType);

        rgStat = (RadioGroup) findViewById(R.id.rg_stat);
        // The tag holds the id of the checked radio button, and btSelect saves it as the check id.
        // Starting at stat_1 matches wiStat 0.
        rgStat.setTag(R.id.stat_1);

        cbRed = (CheckBox) findViewById(R.id.red);
        // In the IMS app the STATE radio row is hidden, and filtering uses STATE2 and EXESTATE.
        // What is shown depends on whether the bill type is 2.
        if (PubVarDefine.psAppName.equals("IMS")) {
            layState.setVisibility(View.GONE);
            tvState8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SetValue setValue = new SetValue() {
                        @Override
                        public void setValueText(CliType cliType) {
                            tvState8.setText(cliType.getName());
                            // The tag is the item's position in R.array.billstate, so the first
                            // item stores 0 and means no state filter.
                            tvState8.setTag(cliType.getPosition());
                        }
                    };
                    SelValueDialog dialog = new SelValueDialog(mContext, setValue, R.array.billstate);
                    dialog.show();
                }
            });
            // For bill type 2 there is no sub-type or type-6 state row. The exe-state picker and a
            // relabelled type-8 state picker are shown instead.
            if (wiBillType == 2) {
                layBillType.setVisibility(View.GONE);
                layImsState6.setVisibility(View.GONE);
                tvExeState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetValue setValue = new SetValue() {
                            @Override
                            public void setValueText(CliType cliType) {
                                tvExeState.setText(cliType.getName());
                                // Subtracting one maps the first entry to -1, meaning no filter.
                                // For example, position 3 stores EXESTATE value 2.
                                tvExeState.setTag(cliType.getPosition() - 1);
                            }
                        };
                        SelValueDialog dialog = new SelValueDialog(mContext, setValue, R.array.billexestate);
                        dialog.show();
                    }
                });
                tvState8_Caption.setText(getText(R.string.state_caption));
            } else {
                // Otherwise the sub-type picker lists three choices. Position 0 stores 0, which
                // covers types 6 and 8; position 1 stores 6 and position 2 stores 8.
                layExeState.setVisibility(View.GONE);
                tvBillType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetValue setValue = new SetValue() {
                            @Override
                            public void setValueText(CliType cliType) {
                                tvBillType.setText(cliType.getName());
                                switch (cliType.getPosition()) {
                                    case 0:
                                        tvBillType.setTag(0);
                                        break;
                                    case 1:
                                        tvBillType.setTag(6);
                                        break;
                                    case 2:
                                        tvBillType.setTag(8);
                                        break;
                                }

                            }
                        };
                        SelValueDialog dialog = new SelValueDialog(mContext, setValue, R.array.billtype_ims);
                        dialog.show();
                    }
                });

                tvState6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetValue setValue = new SetValue() {
                            @Override
                            public void setValueText(CliType cliType) {
                                tvState6.setText(cliType.getName());
                                // The stored value is not always the position: positions 3 and 4
                                // store 4 and 3. For example, picking the fourth item filters
                                // STATE2 = 4.
                                switch (cliType.getPosition()) {
                                    case 0:
                                        tvState6.setTag(0);
                                        break;
                                    case 1:
                                        tvState6.setTag(1);
                                        break;
                                    case 2:
                                        tvState6.setTag(2);
                                        break;
                                    case 3:
                                        tvState6.setTag(4);
                                        break;
                                    case 4:
                                        tvState6.setTag(3);
                                        break;
                                }
                            }
                        };
                        SelValueDialog dialog = new SelValueDialog(mContext, setValue, R.array.billstate_ims);
                        dialog.show();
                    }
                });
            }
        } else {
            // Outside IMS every IMS-only state row is hidden, and filtering uses the STATE radio
            // group and the red checkbox.
            layExeState.setVisibility(View.GONE);
            layImsState6.setVisibility(View.GONE);
            layImsState8.setVisibility(View.GONE);
            // Outside IMS, types 1 and 2 have no sub-type picker; only 5 and 6 are given an array,
            // so for any other type the field does not open a dialog.
            if (Arrays.asList(1, 2).contains(wiBillType)) {
                layBillType.setVisibility(View.GONE);
            } else {
                // Zero marks "no array", and the click handler checks for it before opening a
                // dialog.
                int billTypeArray = 0;
                if (6 == wiBillType) {
                    billTypeArray = R.array.billtype_6;
                } else if (5 == wiBillType) {
                    billTypeArray = R.array.billtype_5;
                }
                final int finalBillTypeArray = billTypeArray;
                tvBillType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalBillTypeArray == 0) {
                            return;
                        }
                        SetValue setValue = new SetValue() {
                            @Override
                            public void setValueText(CliType cliType) {
                                tvBillType.setText(cliType.getName());
                                // Position 1 keeps the base type and position 2 adds two. For
                                // wiBillType 5 the tags are 0, 5 or 7, and for 6 they are 0, 6 or
                                // 8.
                                switch (cliType.getPosition()) {
                                    case 0:
                                        tvBillType.setTag(0);
                                        break;
                                    case 1:
                                        tvBillType.setTag(wiBillType);
                                        break;
                                    case 2:
                                        tvBillType.setTag(wiBillType + 2);
                                        break;
                                }


                            }
                        };
                        SelValueDialog dialog = new SelValueDialog(mContext, setValue, finalBillTypeArray);
                        dialog.show();
                    }
                });
            }
            // This listener is only attached outside IMS, so in IMS wiStat and the group's tag
            // keep their starting values unless getList changes them.
            rgStat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    rgStat.setTag(checkedId);
                    rgChecked(checkedId);
                }
            });
        }
        // The order here defines the "billDetail" layout used by both getList and btSelect.
        wViews = new View[]{tvBeginD, tvEndD, tvBillType, tvClient, tvUser, tvGoods, etBillNo, rgStat, cbRed, tvState6, tvState8, tvExeState};
    }

    /**
     * Any other id leaves wiStat unchanged.
     */
    private void rgChecked(int checkedId) {
        switch (checkedId) {
            case R.id.stat_1:
                wiStat = 0;
                break;
            case R.id.stat_2:
                wiStat = 1;
                break;
            case R.id.stat_3:
                wiStat = 2;
                break;
        }
    }

    private void getList() {
        // The list is the one btSelect returned earlier. When it is null, as on first open, the
        // defaults from initView stay in place.
        List<QryItem> list = (List<QryItem>) getIntent().getSerializableExtra("billDetail");
        if (list != null) {
            for (int i = 0; i < wViews.length; i++) {
                // The list must have at least wViews.length items, and item i must describe
                // wViews[i].
                QryItem qryItem = list.get(i);
                View v = wViews[i];
                // EditText and CheckBox are subclasses of TextView, so they have to be tested
                // before the plain TextView branch, or they would take that branch.
                if (wViews[i] instanceof RadioGroup) {
                    ((RadioGroup) v).check(qryItem.getCheckId());
                    // rgChecked is called directly because check() fires the change listener only
                    // where one is attached (outside IMS) and only when the id actually changes.
                    rgChecked(qryItem.getCheckId());
                } else if (wViews[i] instanceof EditText) {
                    ((EditText) v).setText(qryItem.getValue().toString());
                } else if (wViews[i] instanceof CheckBox) {
                    ((CheckBox) v).setChecked(qryItem.isChecked());
                    qryItem.setChecked(((CheckBox) v).isChecked());
                } else if (wViews[i] instanceof TextView) {
                    ((TextView) v).setText(qryItem.getValue().toString());
                    // Restoring the tag as well as the text lets btSelect rebuild the same id or
                    // state value without reopening a picker.
                    v.setTag(qryItem.getId());
                }
            }
        }

    }

    public void btSelect(View view) {
        // The begin date is kept as displayed. The end date is moved to the end of its day through
        // dateUntil.getEndDay and then reformatted.
        strBeginD = tvBeginD.getText().toString();
        try {
            strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));

            //判断日期正确性
            if (!format.parse(strEndD).after(format.parse(strBeginD))) {
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            // If either date fails to parse, the method returns quietly without setting a result.
            return;
        }

//        开始组合查询条件
        WhereExpression[] dw = new WhereExpression[7];

        //先设置单据编码，模糊查询
        if (!etBillNo.getText().toString().trim().equals("")) {
            // This is a substring match on the untrimmed text. For example, typing 12 gives the
            // pattern %12%.
            dw[1] = new BinaryExpression(new FieldExpression("B.BILLNO"), new ConstantExpression("%" + etBillNo.getText().toString() + "%", DataType.String), BinaryOperator.Like);
        }
        if (!tvClient.getText().toString().trim().equals("")) {
            // Non-blank text switches the filter on, and the tag supplies the client id that is
            // compared.
            dw[2] = new BinaryExpression(new FieldExpression("B.CLIENTID"), new ConstantExpression(tvClient.getTag(), DataType.LargeInt), BinaryOperator.Equal);
        }
        if (!tvGoods.getText().toString().trim().equals("")) {
            dw[3] = new BinaryExpression(new FieldExpression("BD.GOODSID"), new ConstantExpression(tvGoods.getTag(), DataType.LargeInt), BinaryOperator.Equal);
        }
        if (!tvUser.getText().toString().trim().equals("")) {
            dw[4] = new BinaryExpression(new FieldExpression("B.BUSIUSERID"), new ConstantExpression(tvUser.getTag(), DataType.LargeInt), BinaryOperator.Equal);
        }
        if (PubVarDefine.psAppName.equals("IMS")) {
            WhereExpression dwType1 = null;
            WhereExpression dwState = null;
            // The result is BILLTYPE = 2, And STATE2 = chosen value when a state other than 0 was
            // picked.
            if (wiBillType == 2) {
                dwType1 = new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(2, DataType.Integer), BinaryOperator.Equal);
                if (!tvState8.getTag().equals(0)) {
                    dwState = new BinaryExpression(new FieldExpression("B.STATE2"), new ConstantExpression(tvState8.getTag(), DataType.Integer), BinaryOperator.Equal);
                }
                if (dwState != null) {
                    dw[5] = new BinaryExpression(dwType1, dwState, BinaryOperator.And);
                } else {
                    dw[5] = dwType1;
                }
            } else {
                // With no sub-type chosen, both types are allowed, each with its own optional
                // state. For example, state6 tag 4 and state8 tag 0 give (BILLTYPE=6 And STATE2=4)
                // Or BILLTYPE=8.
                if (tvBillType.getTag().equals(0)) {
                    if (!tvState6.getTag().equals(0)) {
                        dwType1 = new BinaryExpression(new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(6, DataType.Integer), BinaryOperator.Equal), new BinaryExpression(new FieldExpression("B.STATE2"), new ConstantExpression(tvState6.getTag(), DataType.Integer), BinaryOperator.Equal), BinaryOperator.And);
                    } else {
                        dwType1 = new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(6, DataType.Integer), BinaryOperator.Equal);
                    }
                    if (!tvState8.getTag().equals(0)) {
                        dwState = new BinaryExpression(new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(8, DataType.Integer), BinaryOperator.Equal), new BinaryExpression(new FieldExpression("B.STATE2"), new ConstantExpression(tvState8.getTag(), DataType.Integer), BinaryOperator.Equal), BinaryOperator.And);
                    } else {
                        dwState = new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(8, DataType.Integer), BinaryOperator.Equal);
                    }
                    dw[5] = new BinaryExpression(dwType1, dwState, BinaryOperator.Or);
                } else {
                    // Only the state picker that matches the chosen type applies. With tag 8, any
                    // type-6 state value is ignored.
                    dwType1 = new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(tvBillType.getTag(), DataType.Integer), BinaryOperator.Equal);
                    if (tvBillType.getTag().equals(6) && !tvState6.getTag().equals(0)) {
                        dwState = new BinaryExpression(new FieldExpression("B.STATE2"), new ConstantExpression(tvState6.getTag(), DataType.Integer), BinaryOperator.Equal);
                    }
                    if (tvBillType.getTag().equals(8) && !tvState8.getTag().equals(0)) {
                        dwState = new BinaryExpression(new FieldExpression("B.STATE2"), new ConstantExpression(tvState8.getTag(), DataType.Integer), BinaryOperator.Equal);
                    }
                    if (dwState != null) {
                        dw[5] = new BinaryExpression(dwType1, dwState, BinaryOperator.And);
                    } else {
                        dw[5] = dwType1;
                    }
                }

            }
            // The exe-state picker is only wired for IMS bill type 2, so elsewhere this tag stays
            // -1 unless getList restores another value.
            if (!tvExeState.getTag().equals(-1)) {
                dw[6] = new BinaryExpression(new FieldExpression("B.EXESTATE"), new ConstantExpression(tvExeState.getTag(), DataType.Integer), BinaryOperator.Equal);
            }
        } else {
            // The base term is BILLTYPE = wiBillType. For 5 and 6 with no sub-type it widens to
            // include wiBillType+2; for example, 5 becomes BILLTYPE=5 Or BILLTYPE=7. A chosen
            // sub-type replaces it with that exact type.
            WhereExpression dwType1 = new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(wiBillType, DataType.Integer), BinaryOperator.Equal);
            if (Arrays.asList(5, 6).contains(wiBillType)) {
                if (tvBillType.getTag().equals(0)) {
                    dwType1 = new BinaryExpression(dwType1, new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(wiBillType + 2, DataType.Integer), BinaryOperator.Equal), BinaryOperator.Or);

                } else {
                    dwType1 = new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(tvBillType.getTag(), DataType.Integer), BinaryOperator.Equal);
                }
            }
            WhereExpression dwState;
            // A chosen status filters STATE = wiStat. With no status chosen, STATE 5 is excluded
            // when the red box is ticked and STATE 3 is excluded when it is not.
            if (wiStat != 0) {
                dwState = new BinaryExpression(new FieldExpression("B.STATE"), new ConstantExpression(wiStat, DataType.Integer), BinaryOperator.Equal);
            } else {
                if (cbRed.isChecked()) {
                    dwState = new BinaryExpression(new FieldExpression("B.STATE"), new ConstantExpression(5, DataType.Integer), BinaryOperator.NotEqual);
                } else {
                    dwState = new BinaryExpression(new FieldExpression("B.STATE"), new ConstantExpression(3, DataType.Integer), BinaryOperator.NotEqual);
                }
            }
            dw[5] = new BinaryExpression(dwType1, dwState, BinaryOperator.And);
        }
        // Non-null slots are folded in index order into a left-nested And chain. Slot 5 is always
        // filled in both branches, so dw[0] is never null after the loop.
        for (int i = 1; i < dw.length; i++) {
            if (dw[i] != null) {
                if (dw[0] == null) {
                    dw[0] = dw[i];
                } else
                    dw[0] = new BinaryExpression(dw[0], dw[i], BinaryOperator.And);
            }
        }


        // The condition goes to the shared data-access object rather than the intent, so the
        // caller has to read it from there.
        pAppDataAccess.setDw(dw[0]);

        Intent intent = new Intent();
        intent.putExtra("beginD", strBeginD);
        intent.putExtra("endD", strEndD);

        List<QryItem> list = new ArrayList<>();

        // The snapshot walks wViews in the same order getList reads it. The RadioGroup entry
        // stores its Integer tag, which is the checked id.
        for (int i = 0; i < wViews.length; i++) {
            QryItem qryItem = new QryItem();
            View v = wViews[i];
            if (wViews[i] instanceof RadioGroup) {
                qryItem.setCheckId((Integer) v.getTag());
            } else if (wViews[i] instanceof EditText) {
                qryItem.setValue(((TextView) v).getText().toString());
            } else if (wViews[i] instanceof CheckBox) {
                qryItem.setChecked(((CheckBox) v).isChecked());
            } else if (wViews[i] instanceof TextView) {
                qryItem.setValue(((TextView) v).getText().toString());
                qryItem.setId(v.getTag());
            }
            list.add(qryItem);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("billDetail", (Serializable) list);
        intent.putExtras(bundle);
        // The caller tells this result apart by PubVarDefine.resultCode_qrymore rather than a
        // standard result code.
        setResult(PubVarDefine.resultCode_qrymore, intent);
        finish();
    }


    /**
     * Puts every control back to the defaults set in initView, with "所有" shown for the state
     * pickers. Outside IMS, checking stat_1 fires the listener, which resets wiStat to 0.
     */
    public void btnClear(View view) {
        initDate();
        tvBillType.setText("");
        tvBillType.setTag(0);
        tvClient.setText("");
        tvClient.setTag(0L);
        tvUser.setText("");
        tvUser.setTag(0L);
        tvGoods.setText("");
        tvGoods.setTag(0L);
        etBillNo.setText("");
        tvState6.setText("所有");
        tvState6.setTag(0);
        tvState8.setText("所有");
        tvState8.setTag(0);
        tvExeState.setText("所有");
        tvExeState.setTag(-1);
        rgStat.check(R.id.stat_1);
        cbRed.setChecked(false);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker screens leave the selected row in pAppDataAccess.getTypeRow. The switch uses
        // resultCode 20, 30 or 40 rather than requestCode, and any other result changes nothing.
        DataRow drRow = pAppDataAccess.getTypeRow();
        switch (resultCode) {
            case 20:
                tvClient.setText(getValue(drRow, "CLIENTNAME", "").toString());
                tvClient.setTag(drRow.getField("ID"));
                break;
            case 30:
                tvGoods.setText(getValue(drRow, "GOODSNAME", "").toString());
                // The goods tag takes whatever getField returns. The goods click handler later
                // casts it to long, so that value has to be a Long.
                tvGoods.setTag(drRow.getField("GOODSID"));
                break;
            case 40:
                tvUser.setText(getValue(drRow, "USERNAME", "").toString());
                tvUser.setTag(drRow.getField("ID"));
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
