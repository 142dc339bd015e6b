/*
 * Collects extra filter choices for a bill list and returns them as SQL where-clause fragments
 * plus a saved copy of the fields. onCreate reads the bill type and mode extras, initView sets up
 * each field for either the "IMS" app variant or the other variant, and getList refills the fields
 * from an earlier "bill" list. Each chosen value lives in its view's tag (Long for ids and bill
 * types, Integer for states), and btnQryClick reads the tags back to build the clauses and a
 * QryItem snapshot in wViews order. Client, goods and user picks arrive through onActivityResult,
 * and btnClear puts every tag back to its starting value.
 */
package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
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
import com.bravafen.yatapp.ui.sel.SelGoodsActivity;
import com.bravafen.yatapp.utils.PubDbFunc;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Date fields, the date format, the popup menu, mContext, pAppDataAccess, dateUntil, getValue and
 * initDate are not declared here, so they come from BaseDateActivity or its ancestors.
 */
public class ListBillQryActivityMore extends BaseDateActivity {
    private TextView tvClient, tvGoods, tvBillType, tvState6, tvState8, tvUser, tvState8_Caption,tvExeState;
    private EditText etBillNo;
    private CheckBox chkRed;
    private RadioGroup rgState;
    private LinearLayout layState, layBillType, layImsState6, layImsState8,layExeState;
    /**
     * wiState holds 0, 1 or 2, set only by rbChecked, and drives the non-IMS state filter;
     * wiSelType comes from the "seltype" extra, and a value of 0 caps the date span at 32 days.
     */
    private int wiState, wiSelType;
    /**
     * wiBillType, from the "billtype" extra, decides which pickers are shown and which detail
     * table the goods filter uses; wiClientType is derived from it in onCreate and passed to the
     * client picker.
     */
    private int wiBillType,wiClientType;
    /**
     * When true, the bill-type row is hidden and the state is forced to the rbn_State2 option,
     * which makes wiState 2.
     */
    private boolean wbSelBillQry;

    /**
     * Assigned near the end of initView, after the BillTypeDialog click listener is attached; that
     * works because the listener reads this field only when it is clicked.
     */
    private GetData wGetData;
    /**
     * Fields that are saved and restored as QryItem lists; getList and btnQryClick both walk this
     * array by index, so its order must not change, and its length differs by variant (10 views
     * for IMS, 11 otherwise).
     */
    private View[] wViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_billqry_more);
        Intent intent = getIntent();
        wiBillType = intent.getIntExtra("billtype", 0);
        wbSelBillQry = intent.getBooleanExtra("selbillqry", false);
        wiSelType = intent.getIntExtra("seltype", -1);
        // Bill type 0 gives client type 0, types 1, 5 and 7 give 1, and any other type gives 2;
        // for example billtype 6 gives 2.
        if (wiBillType==0){
            wiClientType=0;
        }else if (Arrays.asList(1,5,7).contains(wiBillType)){
            wiClientType=1;
        }else {
            wiClientType=2;
        }
        // initView must run before getList because it creates wViews and the default tags that
        // getList overwrites; initDate also runs first, so restored dates replace the defaults.
        initToolbar();
        initView();
        initDate();
        getList();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(getString(R.string.qry_more_name));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
        tvEndD = (TextView) findViewById(R.id.tv_EndDate);
        tvBillType = (TextView) findViewById(R.id.tv_BillType);
        // Id-style tags start as Long 0, meaning no filter; btnQryClick casts them with (long),
        // which unboxes only a Long, so an Integer stored here would throw ClassCastException.
        tvBillType.setTag(0l);
        tvClient = (TextView) findViewById(R.id.tv_Client);
        if (PubVarDefine.pbUserPrifield) {
            // With field privileges on, a false result from PubDbFunc.getUserPrifield for the
            // client-name entry switches the field to a password input type, so the chosen name is
            // masked.
            if (!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMCLIENTQUERY2@G1", "CLIENTNAME", true)) {
                tvClient.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
        tvClient.setTag(0l);
        tvGoods = (TextView) findViewById(R.id.tv_Goods);
        if (PubVarDefine.pbUserPrifield) {
            // Same privilege check for the goods-name entry.
            if (!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", "GOODSNAME", true)) {
                tvGoods.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
        tvGoods.setTag(0l);
        etBillNo = (EditText) findViewById(R.id.edt_billno);
        spDate = (ImageView) findViewById(R.id.date_select);
        layBillType = (LinearLayout) findViewById(R.id.lay_BillType);
        tvState6 = (TextView)findViewById(R.id.tv_state6);
        // State tags are Integer 0 (all) because btnQryClick casts them with (int).
        tvState6.setTag(0);
        tvState8 = (TextView)findViewById(R.id.tv_state8);
        tvState8.setTag(0);
        tvState8_Caption=(TextView)findViewById(R.id.tv_state8_caption);
        tvExeState =(TextView)findViewById(R.id.tv_ExeState);
        // -1 means no execution-state filter: no case in btnQryClick matches it.
        tvExeState.setTag(-1);
        layState = (LinearLayout) findViewById(R.id.lay_State);
        layImsState6=(LinearLayout)findViewById(R.id.lay_ImsState6);
        layImsState8=(LinearLayout)findViewById(R.id.lay_ImsState8);
        layExeState=(LinearLayout)findViewById(R.id.lay_ExeState);
        chkRed = (CheckBox) findViewById(R.id.chk_State3);
        rgState = (RadioGroup) findViewById(R.id.rg_State);
        tvUser = (TextView) findViewById(R.id.tv_user);
        tvUser.setTag(0l);

        // The IMS variant uses pop-up pickers for states, so the radio group and the checkbox are
        // left out of wViews and the radio layout is hidden.
        if (PubVarDefine.psAppName.equals("IMS")) {
            wViews = new View[]{tvBeginD, tvEndD, tvBillType, tvClient, tvGoods, etBillNo, tvState6,tvState8, tvUser,tvExeState};
            layState.setVisibility(View.GONE);
            if (wiBillType == 6){
                tvBillType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelValueDialog selValueDialog = new SelValueDialog(mContext, new SetValue() {
                            @Override
                            public void setValueText(CliType item) {
                                tvBillType.setText(item.getName());
                                // Picker positions map to bill-type tags: 0 is all (0L), 1 is type
                                // 6 and 2 is type 8; an unknown position changes the text but
                                // keeps the old tag.
                                switch (item.getPosition()){
                                    case 0:
                                        tvBillType.setTag(0l);
                                        break;
                                    case 1:
                                        tvBillType.setTag(6l);
                                        break;
                                    case 2:
                                        tvBillType.setTag(8l);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, R.array.billtype_ims);
                        selValueDialog.show();
                    }
                });
                tvState6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelValueDialog selValueDialog = new SelValueDialog(mContext, new SetValue() {
                            @Override
                            public void setValueText(CliType Item) {
                                tvState6.setText(Item.getName());
                                // Positions 3 and 4 store tags 4 and 3, so the list order of
                                // billstate_ims differs from the stored value; choosing position 3
                                // filters on state2 = 4.
                                switch (Item.getPosition()){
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
                                    default:
                                        break;
                                }
                            }
                        }, R.array.billstate_ims);
                        selValueDialog.show();
                    }
                });
            }else {
                // For IMS bill types other than 6, the bill-type and type-6 state rows are hidden,
                // so the bill-type tag stays 0 and btnQryClick takes its combined 6-or-8 branch
                // unless the type is 2.
                layBillType.setVisibility(View.GONE);
                layImsState6.setVisibility(View.GONE);
                // For bill type 2 the state row gets a different caption and the execution-state
                // picker is shown.
                if (wiBillType == 2){
                    tvState8_Caption.setText(getText(R.string.state_caption));
                    layExeState.setVisibility(View.VISIBLE);
                    tvExeState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SelValueDialog selValueDialog = new SelValueDialog(mContext, new SetValue() {
                                @Override
                                public void setValueText(CliType item) {
                                    tvExeState.setText(item.getName());
                                    // Stores the position minus one, so the first entry gives -1
                                    // (no filter) and position 2 gives exestate 1.
                                    tvExeState.setTag(item.getPosition() - 1 );
                                }
                            }, R.array.billexestate);
                            selValueDialog.show();
                        }
                    });
                }
            }
            tvState8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelValueDialog selValueDialog = new SelValueDialog(mContext, new SetValue() {
                        @Override
                        public void setValueText(CliType Item) {
                            tvState8.setText(Item.getName());
                            // The position is stored as is, with 0 meaning all states.
                            tvState8.setTag(Item.getPosition());
                        }
                    }, R.array.billstate);
                    selValueDialog.show();
                }
            });
        } else {
            // The non-IMS variant adds rgState and chkRed after etBillNo, so saved lists from one
            // variant do not line up with the other.
            wViews = new View[]{tvBeginD, tvEndD, tvBillType, tvClient, tvGoods, etBillNo, rgState, chkRed,tvState6, tvState8,  tvUser};
            layImsState6.setVisibility(View.GONE);
            layImsState8.setVisibility(View.GONE);

            // No listener is attached yet, so check() here cannot update the tag; the tag is set
            // by hand on the next line.
            rgState.check(R.id.rbn_State);
            rgState.setTag(R.id.rbn_State);
            rgState.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The tag mirrors the checked id so btnQryClick can save it without asking the
                    // group.
                    rgState.setTag(checkedId);
                    rbChecked(checkedId);
                }
            });
            if (wiBillType == 0) {
                tvBillType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog reports its choice through wGetData, which stores the row's
                        // ID as the tag.
                        new BillTypeDialog(mContext, wGetData);
                    }
                });
            } else if (wiBillType == 5) {
                tvBillType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelValueDialog selValueDialog = new SelValueDialog(mContext, new SetValue() {
                            @Override
                            public void setValueText(CliType Item) {
                                tvBillType.setText(Item.getName());
                                // Positions map to 0L (all), 5L and 7L.
                                switch (Item.getPosition()){
                                    case 0:
                                        tvBillType.setTag(0l);
                                        break;
                                    case 1:
                                        tvBillType.setTag(5l);
                                        break;
                                    case 2:
                                        tvBillType.setTag(7l);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, R.array.billtype_5);
                        selValueDialog.show();
                    }
                });
            } else if (wiBillType == 6) {
                tvBillType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelValueDialog selValueDialog = new SelValueDialog(mContext, new SetValue() {
                            @Override
                            public void setValueText(CliType Item) {
                                tvBillType.setText(Item.getName());
                                // Same mapping as the IMS type-6 picker, but read from the
                                // billtype_6 array.
                                switch (Item.getPosition()){
                                    case 0:
                                        tvBillType.setTag(0l);
                                        break;
                                    case 1:
                                        tvBillType.setTag(6l);
                                        break;
                                    case 2:
                                        tvBillType.setTag(8l);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, R.array.billtype_6);
                        selValueDialog.show();
                    }
                });
            } else if (wiBillType == 2 || wiBillType == 1) {
                // Types 1 and 2 get no bill-type picker, so the tag stays 0 and no billtype
                // condition is added in the non-IMS branch.
                layBillType.setVisibility(View.GONE);
            }
        }

        if (wbSelBillQry) {
            layBillType.setVisibility(View.GONE);
            // rbChecked is also called directly because the IMS variant attaches no change
            // listener, so check() alone would not set wiState.
            rgState.check(R.id.rbn_State2);
            rbChecked(R.id.rbn_State2);
            if (PubVarDefine.psAppName.equals("IMS")) {
                if (wiBillType == 6) {
                    // In IMS selection mode for type 6 the type-8 state row is hidden as well.
                    layImsState8.setVisibility(View.GONE);
                }
            }
        }


        tvClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelClientActivity.class);
                // The client type derived in onCreate and the current client id are passed to the
                // picker; its reply is handled in onActivityResult under 20.
                intent.putExtra("ctype", wiClientType);
                intent.putExtra("clientId", ((Long) tvClient.getTag()).longValue());
                startActivityForResult(intent, 20);
            }
        });
        tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user picker is opened with type 1 and handled under 40.
                Intent intent = new Intent(mContext, ListUserQryActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 40);
            }
        });
        tvGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelGoodsActivity.class);
                intent.putExtra("selType", 1);
                // The current goods id is passed along; the reply is handled under 30.
                intent.putExtra("goodsid", ((Long) tvGoods.getTag()).longValue());
                startActivityForResult(intent, 30);
            }
        });

        wGetData = new GetData() {
            @Override
            public void getDataRow(DataRow drRow) {
                // A null row clears the choice back to Long 0; otherwise the row's ID field
                // becomes the tag, which btnQryClick later casts to long.
                if (drRow == null) {
                    tvBillType.setText("");
                    tvBillType.setTag(0l);
                } else {
                    tvBillType.setText(drRow.getField("BILLNAME").toString());
                    tvBillType.setTag(drRow.getField("ID"));
                }
            }

        };

        spDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popListView = new PopupMenu(mContext, v);
                popListView.getMenuInflater().inflate(R.menu.menu_date, popListView.getMenu());
                // Menu clicks are sent to this activity through the listener that BaseDateActivity
                // implements.
                popListView.setOnMenuItemClickListener((BaseDateActivity) mContext);
                popListView.show();
            }
        });
    }

    private void getList() {
        // The list is one built by btnQryClick; it must hold at least wViews.length items in the
        // same order and from the same app variant, or get() or the casts below fail.
        List<QryItem> list = (List<QryItem>) getIntent().getSerializableExtra("bill");
        if (list != null) {
            for (int i = 0; i < wViews.length; i++) {
                QryItem qryItem = list.get(i);
                View v = wViews[i];
                // EditText and CheckBox extend TextView, so they are tested before the plain
                // TextView branch, which also restores the tag.
                if (wViews[i] instanceof RadioGroup) {
                    ((RadioGroup) v).check(qryItem.getCheckId());
                    // Calling rbChecked keeps wiState in step even where no change listener is
                    // attached.
                    rbChecked(qryItem.getCheckId());
                } else if (wViews[i] instanceof EditText) {
                    ((EditText) v).setText(qryItem.getValue().toString());
                } else if (wViews[i] instanceof CheckBox) {
                    ((CheckBox) v).setChecked(qryItem.isChecked());
                    qryItem.setChecked(((CheckBox) v).isChecked());
                } else if (wViews[i] instanceof TextView) {
                    ((TextView) v).setText(qryItem.getValue().toString());
                    // The saved id keeps its boxed type, Long for ids and Integer for state
                    // pickers, so later casts still match.
                    v.setTag(qryItem.getId());
                }
                list.add(qryItem);
            }
        }
    }

    private void rbChecked(int Id) {
        // Ids that are not listed leave wiState unchanged.
        switch (Id) {
            case R.id.rbn_State:
                wiState = 0;
                break;
            case R.id.rbn_State1:
                wiState = 1;
                break;
            case R.id.rbn_State2:
                wiState = 2;
                break;
            default:
                break;
        }
    }

    public void btnQryClick(View view) {
        strBeginD = tvBeginD.getText().toString();
        try {
            // The end text goes through dateUntil.getEndDay and is formatted again; the query then
            // needs this end to fall after the begin date, or a toast is shown and nothing is
            // returned.
            strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
            if (!format.parse(strEndD).after(format.parse(strBeginD))) {
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // Millisecond subtraction and division are done in long, so the day count is truncated
            // before it becomes a double; a 33-day span gives 2,851,200,000 / 86,400,000 = 33,
            // which is over 32 when wiSelType is 0.
            double db = ((format.parse(strEndD).getTime() - format.parse(strBeginD).getTime()) / (60 * 60 * 24 * 1000));
            if (wiSelType == 0 && db > 32) {
                Toast.makeText(this, getResources().getText(R.string.date_over), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            // An unparsable date ends the method with no message and no result.
            return;
        }
        // Begin is inclusive and end exclusive; this date part alone is also returned as
        // "wheredate".
        String strDate="where b.billdate>='" + strBeginD + "' and b.billdate<'" + strEndD + "'";
        StringBuilder sbWhere = new StringBuilder(strDate);

        if (PubVarDefine.psAppName.equals("IMS")) {
            if (wiBillType == 2) {
                // In IMS type 2, the order state and the execution state add separate conditions;
                // a state tag outside 0 to 3 adds nothing, not even the billtype condition.
                switch ((int) tvState8.getTag()) {
                    case 0:
                        //用户选择所有订单状态
                        sbWhere.append(" and  b.billtype=2 ");
                        break;
                    case 1:
                        //未处理
                        sbWhere.append(" and (b.billtype=2 and b.state =1)");
                        break;
                    case 2:
                        //差异
                        sbWhere.append(" and (b.billtype=2 and b.state =2)");
                        break;
                    case 3:
                        //结案
                        sbWhere.append(" and (b.billtype=2 and b.state =3)");
                        break;
                }
                switch ((int) tvExeState.getTag()) {
                    case 0:
                        //未执行
                        sbWhere.append(" and  b.exestate=0 ");
                        break;
                    case 1:
                        //执行
                        sbWhere.append(" and  b.exestate=1 ");
                        break;
                    case 2:
                        //作废
                        sbWhere.append(" and  b.exestate=2 ");
                        break;
                    case 3:
                        //完成
                        sbWhere.append(" and  b.exestate=3 ");
                        break;
                }
            } else if ((long) tvBillType.getTag() == 6l) {
                switch ((int) tvState6.getTag()) {
                    case 0:
                        sbWhere.append(" and b.billtype=6");
                        break;
                    case 1:
                        sbWhere.append(" and (b.billtype=6 and b.state2 =1 )");
                        break;
                    case 2:
                        sbWhere.append(" and (b.billtype=6 and b.state2 =2 )");
                        break;
                    case 3:
                        sbWhere.append(" and (b.billtype=6 and b.state2 =3 )");
                        break;
                    case 4:
                        sbWhere.append(" and (b.billtype=6 and b.state2 =4 )");
                        break;
                    default:
                        break;
                }
            } else if ((long) tvBillType.getTag() == 8l) {
                switch ((int) tvState8.getTag()) {
                    case 0:
                        sbWhere.append(" and  b.billtype=8");
                        break;
                    case 1:
                        //未处理
                        sbWhere.append(" and (b.billtype=8 and b.state2 =1)");
                        break;
                    case 2:
                        sbWhere.append(" and (b.billtype=8 and b.state2 =2)");
                        break;
                    case 3:
                        //结案
                        sbWhere.append(" and (b.billtype=8 and b.state2 =3)");
                        break;
                    default:
                        break;
                }
            } else {
                // With bill-type tag 0, both types are joined: the first switch opens a double
                // parenthesis and the second closes it, so state6 tag 2 with state8 tag 0 gives "
                // and  ((b.billtype=6 and b.state2 =2) or b.billtype=8)".
                sbWhere.append(" and ");
                switch ((int) tvState6.getTag()) {
                    case 0:
                        sbWhere.append(" (b.billtype=6");
                        break;
                    case 1:
                        sbWhere.append(" ((b.billtype=6 and b.state2 =1)");
                        break;
                    case 2:
                        sbWhere.append(" ((b.billtype=6 and b.state2 =2)");
                        break;
                    case 3:
                        sbWhere.append(" ((b.billtype=6 and b.state2 =3)");
                        break;
                    case 4:
                        sbWhere.append(" ((b.billtype=6 and b.state2 =4)");
                        break;
                    default:
                        break;
                }
                switch ((int) tvState8.getTag()) {
                    case 0:
                        sbWhere.append(" or b.billtype=8)");
                        break;
                    case 1:
                        //未处理
                        sbWhere.append(" or(b.billtype=8 and b.state2=1)) ");
                        break;
                    case 2:
                        sbWhere.append(" or(b.billtype=8 and b.state2=2)) ");
                        break;
                    case 3:
                        //结案
                        sbWhere.append(" or(b.billtype=8 and b.state2=3)) ");
                        break;
                    default:
                        break;
                }
            }
        } else {
            // In the non-IMS variant a non-zero bill-type tag is appended as a number.
            if ((long) tvBillType.getTag() != 0l) {
                sbWhere.append(" and b.billtype =" + tvBillType.getTag());
            }
            if (wiState == 1) {
                sbWhere.append(" and b.state = 1");
            } else if (wiState == 2) {
                sbWhere.append(" and b.state = 2 ");
            } else {
                // With the all option (wiState 0), state 3 is excluded unless chk_State3 is
                // checked; then state 5 is excluded instead.
                if (!chkRed.isChecked()) {
                    sbWhere.append(" and b.state<>3 ");
                } else {
                    sbWhere.append(" and b.state<>5 ");
                }
            }
        }
        String stBillNo = etBillNo.getText().toString();
        if (!TextUtils.isEmpty(stBillNo)) {
            // escape quotes so the bill number stays inside the SQL literal
            String stBillNoSql = stBillNo.replace("'", "''");
            // Matches the text as a substring of either the bill number or the custom number.
            sbWhere.append(" and (b.billno like '%" + stBillNoSql + "%' or b.customno like '%" + stBillNoSql + "%')");
        }
        //用户选择客户
        if ((long) tvClient.getTag() != 0l) {
            // The Long tag is appended as a plain number; 0 means no client filter.
            sbWhere.append(" and b.clientid =" + tvClient.getTag());
        }
        //用户选择业务员
        if ((long) tvUser.getTag() != 0l) {
            sbWhere.append(" and b.busiuserid =" + tvUser.getTag());
        }
        // where2 and where3 copy the clause before any goods condition; later only sbWhere, and
        // sbWhere2 for non-IMS type 0, get one, so where3 never filters by goods.
        StringBuilder sbWhere2 = new StringBuilder(sbWhere.toString());
        StringBuilder sbWhere3 = new StringBuilder(sbWhere.toString());
        if ((long) tvGoods.getTag() != 0l) {
            // The goods filter is an EXISTS subquery on a detail table: in IMS, type 6 uses
            // billdetail and type 2 uses orderdetail, and other IMS types get no goods condition.
            if (PubVarDefine.psAppName.equals("IMS")) {
                if (wiBillType == 6) {
                    sbWhere.append("and exists( select bd.id from billdetail bd where bd.billid=b.id and bd.goodsid=" + tvGoods.getTag() + ")");
                } else if (wiBillType == 2) {
                    sbWhere.append("and exists( select bd.id from orderdetail bd where bd.billid=b.id and bd.goodsid=" + tvGoods.getTag() + ")");
                }
            } else {
                if (wiBillType == 0) {
                    // Non-IMS type 0 covers both kinds of bill, so the orderdetail version goes
                    // into where and the billdetail version into where2.
                    sbWhere.append("and exists( select bd.id from orderdetail bd where bd.billid=b.id and bd.goodsid=" + tvGoods.getTag() + ")");
                    sbWhere2.append("and exists( select bd.id from billdetail bd where bd.billid=b.id and bd.goodsid=" + tvGoods.getTag() + ")");
                } else {
                    // Types 5 to 8 check billdetail and 1 to 4 check orderdetail; for example type
                    // 7 checks billdetail, and other types add nothing.
                    if (Arrays.asList(5,6,7,8).contains(wiBillType)) {
                        sbWhere.append("and exists( select bd.id from billdetail bd where bd.billid=b.id and bd.goodsid=" + tvGoods.getTag() + ")");
                    } else if (Arrays.asList(1,2,3,4).contains(wiBillType) ) {
                        sbWhere.append("and exists( select bd.id from orderdetail bd where bd.billid=b.id and bd.goodsid=" + tvGoods.getTag()+ ")");
                    }
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("where", sbWhere.toString());
        intent.putExtra("where2", sbWhere2.toString());
        intent.putExtra("where3", sbWhere3.toString());
        intent.putExtra("wheredate", strDate);
        // The snapshot follows wViews order so getList can restore it when the screen is opened
        // again with this list as the "bill" extra.
        List<QryItem> list = new ArrayList<QryItem>();
        for (int i = 0; i < wViews.length; i++) {
            QryItem qryItem = new QryItem();
            View v = wViews[i];
            if (wViews[i] instanceof RadioGroup) {
                // The radio group's tag holds the checked id, set at start or by the change
                // listener.
                qryItem.setCheckId((int) v.getTag());
            } else if (wViews[i] instanceof EditText) {
                qryItem.setValue(((TextView) v).getText().toString());
            } else if (wViews[i] instanceof CheckBox) {
                qryItem.setChecked(((CheckBox) v).isChecked());
            } else if (wViews[i] instanceof TextView) {
                qryItem.setValue(((TextView) v).getText().toString());
                // The tag is stored as is, Long for id fields and Integer for state pickers.
                qryItem.setId(v.getTag());
            }
            list.add(qryItem);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("bill", (Serializable) list);
        intent.putExtras(bundle);
        // The caller gets the clauses and the snapshot under resultCode_qrymore.
        setResult(PubVarDefine.resultCode_qrymore, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen row comes from pAppDataAccess.getTypeRow(), not from data, and the switch
        // uses resultCode, so each picker must return 20, 30 or 40, matching the request codes
        // used above.
        DataRow drRow = pAppDataAccess.getTypeRow();
        switch (resultCode) {
            case 20:
                tvClient.setText(getValue(drRow, "CLIENTNAME", "").toString());
                // The row's ID field becomes the tag that btnQryClick casts to long and adds to
                // the clause.
                tvClient.setTag(drRow.getField("ID"));
                break;
            case 30:
                tvGoods.setText(getValue(drRow, "GOODSNAME", "").toString());
                // Goods rows give their id in the GOODSID field.
                tvGoods.setTag(drRow.getField("GOODSID"));
                break;
            case 40:
                tvUser.setText(getValue(drRow, "USERNAME", "").toString());
                tvUser.setTag(drRow.getField("ID"));
                break;
        }
        // The base class handles the result after the fields are set.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void btnClear(View v) {
        // Dates are reset by initDate, and each tag goes back to the value and boxed type set in
        // initView, so the casts in btnQryClick still hold.
        initDate();
        tvBillType.setText("");
        tvBillType.setTag(0l);
        tvClient.setText("");
        tvClient.setTag(0l);
        tvGoods.setText("");
        tvGoods.setTag(0l);
        etBillNo.setText("");
        rgState.check(R.id.rbn_State);
        rbChecked(R.id.rbn_State);
        chkRed.setChecked(false);
        tvUser.setText("");
        tvUser.setTag(0l);
        // State labels get back their fixed text with Integer tag 0, and the execution state gets
        // -1, matching their starting values.
        tvState6.setText("所有");
        tvState6.setTag(0);
        tvState8.setText("所有");
        tvState8.setTag(0);
        tvExeState.setText("所有");
        tvExeState.setTag(-1);
    }
}
