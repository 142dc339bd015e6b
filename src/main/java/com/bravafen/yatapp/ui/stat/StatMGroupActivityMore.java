/*
 * Collects extra filters for a money group statistics query and hands them back to the screen that
 * opened it, instead of starting a new one. Fund, department and handler are chosen in dialogs
 * whose callbacks store the choice's id in the view's tag. The ctype picker stores the option
 * position, and its row is visible only when the "type" extra is 1. btnQry checks the dates, joins
 * the set filters into one " and ..." string, and returns it with both dates through setResult
 * before finishing.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.dataDialog.DeptItem;
import com.bravafen.yatapp.dataDialog.FundDlg;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.dataDialog.UserDialog;

import java.text.ParseException;

public class StatMGroupActivityMore extends BaseDateActivity {
    private LinearLayout mLayCtype;
    private TextView tvFundName, tvGroup, tvUser, tvCType;
    /**
     * Set to 0 when the launching intent has no "type" extra.
     */
    private int wiType;
    /**
     * Reset to "" in initValue; btnQry builds the returned condition in it.
     */
    private String strWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat_mgroup_more);
        initValue();
        // initValue comes first because initView reads wiType, and initView must come before
        // initListener, since every listener is attached to a view bound there.
        initToolBar();
        initView();
        initDate();
        initListener();
    }

    /**
     * @功能:初始化标题栏
     */
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        txtTitle.setText("更多查询");
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initValue() {
        strWhere = "";
        wiType = getIntent().getIntExtra("type", 0);
    }

    private void initListener() {
        spDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popListView = new PopupMenu(mContext, v);
                popListView.getMenuInflater().inflate(R.menu.menu_date, popListView.getMenu());
                // Menu choices are handled by BaseDateActivity's item listener; the cast needs
                // mContext to be a BaseDateActivity.
                popListView.setOnMenuItemClickListener((BaseDateActivity) mContext);
                popListView.show();
            }
        });
        tvFundName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FundDlg fundDlg = new FundDlg(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dr) {
                        // A null row clears the fund filter; otherwise the ID field is kept as the
                        // tag used for m.fundid.
                        if (dr == null) {
                            tvFundName.setTag(null);
                            tvFundName.setText("");
                        } else {
                            tvFundName.setTag(dr.getField("ID"));
                            tvFundName.setText(dr.getField("FUNDNAME").toString());
                        }
                    }
                });
            }
        });
        tvGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeptItem cliGroupName = new DeptItem(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dr) {
                        if (dr == null) {
                            tvGroup.setTag(null);
                            tvGroup.setText("");
                        } else {
                            tvGroup.setText(dr.getField("DEPTNAME").toString());
                            tvGroup.setTag(dr.getField("ID"));
                        }
                    }
                });
                cliGroupName.show();
            }
        });
        tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDialog userDialog = new UserDialog(mContext, new SetValue() {
                    @Override
                    public void setValueText(CliType cliType) {
                        tvUser.setText(cliType.getName());
                        // The chosen entry's id becomes the tag used for m.busiuserid.
                        tvUser.setTag(cliType.getID());
                    }
                }, "经手人");
                userDialog.show();
            }
        });
        tvCType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelValueDialog dialog = new SelValueDialog(mContext, new SetValue() {
                    @Override
                    public void setValueText(CliType cliType) {
                        tvCType.setText(cliType.getName());
                        // Stores the option's position; position 0 is treated as no customer type
                        // filter in btnQry.
                        tvCType.setTag(cliType.getPosition());
                    }
                }, R.array.ctype);
                dialog.show();
            }
        });
    }

    private void initView() {
        tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
        tvEndD = (TextView) findViewById(R.id.tv_EndDate);
        spDate = (ImageView) findViewById(R.id.date_select);
        tvFundName = (TextView) findViewById(R.id.tv_fundname);
        tvGroup = (TextView) findViewById(R.id.tv_group);
        tvUser = (TextView) findViewById(R.id.tv_user);
        tvCType = (TextView) findViewById(R.id.tv_ctype);
        // Starting at 0 keeps btnQry's equals call from meeting a null tag, and means no ctype
        // filter while the row is hidden.
        tvCType.setTag(0);
        mLayCtype = (LinearLayout) findViewById(R.id.lay_ctype);
        if (wiType != 1)
            mLayCtype.setVisibility(View.GONE);
    }

    public void btnQry(View view) {
        strBeginD = tvBeginD.getText().toString();
        try {
            strEndD = tvEndD.getText().toString();
            // Only a begin date after the end date is rejected, so equal dates pass; a date that
            // fails to parse returns without a message.
            if (format.parse(strBeginD).after(format.parse(strEndD))) {
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            return;
        }
        // This intent is never started; it only carries the result back to the caller through
        // setResult.
        Intent intent = new Intent(mContext, StatMoneyGroupActivity.class);
        intent.putExtra("begindate", strBeginD);
        intent.putExtra("enddate", strEndD);
        if (tvFundName.getTag() != null) {
            // The fund clause assigns rather than appends, and it is the first one, so strWhere
            // starts from it. Values are unquoted, so fund 5 and handler 7 give " and m.fundid = 5
            // and m.busiuserid = 7".
            strWhere = " and m.fundid = " + tvFundName.getTag();
        }
        if (tvGroup.getTag() != null) {
            strWhere += " and m.deptid = " + tvGroup.getTag();
        }
        if (tvUser.getTag() != null) {
            strWhere += " and m.busiuserid = " + tvUser.getTag();
        }
        // equals(0) compares with the Integer 0 set in initView, so only a non-zero position adds
        // " and c.ctype = n".
        if (!tvCType.getTag().equals(0)) {
            strWhere += " and c.ctype = " + tvCType.getTag();
        }
        intent.putExtra("where", strWhere);
        // The caller gets the where string and both dates in its onActivityResult with
        // resultCode_qrymore.
        setResult(PubVarDefine.resultCode_qrymore, intent);
        finish();
    }


}
