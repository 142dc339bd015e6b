/*
 * Gathers search criteria for records filtered on M.INOUTDATE and a set of other M.* columns, then
 * returns them to the calling screen. initView binds the date labels and filter fields and masks
 * the client field when the privilege check fails. It then calls initListener, which starts the
 * inherited date handling and wires each field to a picker dialog or activity. Picked IDs are kept
 * in view tags and picked names in view text; a null tag or empty text means no filter.
 * btnQryClick folds every set criterion into one WhereExpression, stores it through
 * pAppDataAccess.setDw and returns the date range in the result Intent.
 */
package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.bravafen.yatapp.dataDialog.DeptItem;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelDataDialog;
import com.bravafen.yatapp.dataDialog.SetValue;
import com.bravafen.yatapp.dataDialog.SubjectTypeDlg;
import com.bravafen.yatapp.dataDialog.UserDialog;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.utils.PubDbFunc;

import java.text.ParseException;
import java.util.TimeZone;

public class ListMoneyQryActivityMore extends BaseDateActivity {

    /**
     * Its tag carries the state to filter on: null for no filter, otherwise the Integer 0 or 1 set
     * by the check-change listener.
     */
    private RadioGroup rgState;

    private TextView tvCredence;

    /**
     * tvDept, tvSubjectType, tvBusiuser and tvClient keep the picked row's ID in their tag, and
     * btnQryClick adds an equality on that ID whenever the tag is non-null.
     */
    private TextView tvDept;

    private TextView tvClient;

    private TextView tvPayType;

    private EditText edtCustomno;

    private EditText edtNote;

    private TextView tvSubjectType;

    private TextView tvBusiuser;

    private TextView tvProject;

    private EditText edtSummary;

    private EditText edtCredenceNo;

    private ImageView ivSummary;//常用摘要

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_money_qry_more);
        initToolBar();
        initView();
    }

    private void initView() {
        // After this, both parsing and formatting through the inherited format use GMT rather than
        // the device time zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        // These inherited fields are bound here, before initListener calls initDate.
        tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
        tvEndD = (TextView) findViewById(R.id.tv_EndDate);

        spDate = (ImageView) findViewById(R.id.date_select);
        tvCredence = (TextView) findViewById(R.id.tv_credenceword);
        tvSubjectType = (TextView) findViewById(R.id.tv_subjectType);
        tvDept = (TextView) findViewById(R.id.tv_dept);
        tvBusiuser = (TextView) findViewById(R.id.tv_busiuser);
        tvClient = (TextView) findViewById(R.id.tv_client);
        //客户隐私权限
        if (PubVarDefine.pbUserPrifield
                && !PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield,
                "TFMGOODSQUERY@G1", "CLIENTNAME", true)) {
            // When pbUserPrifield is set and the CLIENTNAME check for TFMGOODSQUERY@G1 returns
            // false, the client text is shown as a password field so the picked name stays masked.
            tvClient.setInputType(EditorInfo.TYPE_CLASS_TEXT
                    | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        }
        tvProject = (TextView) findViewById(R.id.tv_project);
        tvPayType = (TextView) findViewById(R.id.tv_paytype);

        edtCredenceNo = (EditText) findViewById(R.id.et_credenceno);
        edtSummary = (EditText) findViewById(R.id.et_summary);
        edtCustomno = (EditText) findViewById(R.id.et_customno);
        edtNote = (EditText) findViewById(R.id.et_note);

        rgState = (RadioGroup) findViewById(R.id.rg_state);


        ivSummary = (ImageView) findViewById(R.id.iv_summary);

        // initListener runs last because its listeners and initDate use the views bound above.
        initListener();
    }

    private void initListener() {
        initDate();
        ivSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelDataDialog(mContext, "常用摘要", new GetData() {
                    @Override
                    public void getDataRow(DataRow selRow) {
                        // A null row clears the summary, which drops the M.SUMMARY condition in
                        // btnQryClick.
                        if (selRow == null) {
                            edtSummary.setText("");
                        } else {
                            edtSummary.setText(getValue(selRow, "DATA2", "").toString());
                        }
                    }
                });
            }
        });

        tvCredence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelDataDialog(mContext, "凭证字", new GetData() {
                    @Override
                    public void getDataRow(DataRow selRow) {
                        if (selRow == null) {
                            tvCredence.setText("");
                        } else {
                            tvCredence.setText(selRow.getField("DATA2").toString());
                        }
                    }
                });
            }
        });

        tvSubjectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SubjectTypeDlg(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dataRow) {
                        // Clearing both text and tag matters here. btnQryClick tests the tag, so a
                        // stale ID would keep filtering after the label is emptied.
                        if (dataRow == null) {
                            tvSubjectType.setText("");
                            tvSubjectType.setTag(null);
                        } else {
                            tvSubjectType.setText(dataRow.getField("SUBJECTTYPENAME").toString());
                            tvSubjectType.setTag(dataRow.getField("ID"));
                        }
                    }
                }).show();
            }
        });

        tvDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeptItem(mContext, new GetData() {
                    @Override
                    public void getDataRow(DataRow dataRow) {
                        if (dataRow == null) {
                            tvDept.setText("");
                            tvDept.setTag(null);
                        } else {
                            tvDept.setText(dataRow.getField("DEPTNAME").toString());
                            tvDept.setTag(dataRow.getField("ID"));
                        }
                    }
                }).show();
            }
        });

        tvBusiuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UserDialog(mContext, new SetValue() {
                    @Override
                    public void setValueText(CliType data) {
                        // The ID is boxed as a Long so btnQryClick can pass the tag straight into
                        // a LargeInt constant.
                        tvBusiuser.setText(data.getName());
                        tvBusiuser.setTag(Long.valueOf(data.getID()));
                    }
                }, "选择经手人").show();
            }
        });

        tvClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelClientActivity.class);
                // The selected client comes back through onActivityResult, not through this
                // listener.
                intent.putExtra("ctype", 4);
                startActivityForResult(intent, PubVarDefine.requestCode_client);
            }
        });

        tvProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelDataDialog(mContext, "核算项目", new GetData() {
                    @Override
                    public void getDataRow(DataRow selRow) {
                        if (selRow == null) {
                            tvProject.setText("");
                        } else {
                            tvProject.setText(selRow.getField("DATA2").toString());
                        }
                    }
                });
            }
        });

        tvPayType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelDataDialog(mContext, "结算方式", new GetData() {
                    @Override
                    public void getDataRow(DataRow selRow) {
                        if (selRow == null) {
                            tvPayType.setText("");
                        } else {
                            tvPayType.setText(selRow.getField("DATA2").toString());
                        }
                    }
                });
            }
        });

        rgState.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // state_0 means no state filter, while state_1 and state_2 store the Integer 0 and
                // 1 that are compared against M.STATE. Any other id leaves the previous tag
                // unchanged.
                switch (checkedId) {
                    case R.id.state_0:
                        group.setTag(null);
                        break;
                    case R.id.state_1:
                        group.setTag(0);
                        break;
                    case R.id.state_2:
                        group.setTag(1);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 0x14 is handled. The chosen client row is fetched from pAppDataAccess
        // rather than the returned Intent, and its ID goes into the tag that drives the M.CLIENTID
        // filter.
        switch (resultCode) {
            case 0x14:
                DataRow drRow = pAppDataAccess.getTypeRow();
                tvClient.setText(getValue(drRow, "CLIENTNAME", "").toString());
                tvClient.setTag(drRow.getField("ID"));
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initToolBar() {
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("更多查询");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back); // 设置返回键图标
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.tb_menu2)); // 设置更多图标
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Date checks run first. On a parse failure the method returns silently; on an invalid range
     * it shows R.string.date_error and returns. In both cases no result is set and the screen
     * stays open.
     */
    public void btnQryClick(View view) {
        strBeginD = tvBeginD.getText().toString();
        WhereExpression dw, dwBeginD, dwEndD;
        try {
            // The end label's date is passed through dateUntil.getEndDay and reformatted into
            // strEndD. The range below is then begin inclusive (GreaterOrEqual) up to that end
            // exclusive (Less).
            strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
            dwBeginD = new BinaryExpression(
                    new FieldExpression("M.INOUTDATE"),
                    new ConstantExpression(format.parse(strBeginD), DataType.DateTime),
                    BinaryOperator.GreaterOrEqual);
            dwEndD = new BinaryExpression(
                    new FieldExpression("M.INOUTDATE"),
                    new ConstantExpression(format.parse(strEndD), DataType.DateTime),
                    BinaryOperator.Less);
            dw = new BinaryExpression(dwBeginD, dwEndD, BinaryOperator.And);
            // The adjusted end must be strictly after the begin date; otherwise the query is
            // refused even though dw has already been built.
            if (!(format.parse(strEndD)).after(format.parse(strBeginD))) {
                Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            return;
        }

        // From here on, each non-empty text or non-null tag wraps dw in a new And node, giving a
        // left-nested tree such as ((date And credence) And dept). Blank fields add nothing.
        String value = tvCredence.getText().toString();
        if (!value.equals("")) {
            // Credence word, credence number, summary, project and pay type are matched exactly
            // against the displayed text.
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("M.CREDENCEWORD"),
                            new ConstantExpression(value,
                                    DataType.String), BinaryOperator.Equal), BinaryOperator.And);
        }
        value = edtCredenceNo.getText().toString();
        if (!value.equals("")) {
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("M.CREDENCENO"),
                            new ConstantExpression(value,
                                    DataType.String), BinaryOperator.Equal), BinaryOperator.And);
        }
        if (tvSubjectType.getTag() != null) {
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("M.SUBJECTTYPEID"),
                            new ConstantExpression(tvSubjectType.getTag(),
                                    DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
        }
        value = edtSummary.getText().toString();
        if (!value.equals("")) {
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("M.SUMMARY"),
                            new ConstantExpression(value,
                                    DataType.String), BinaryOperator.Equal), BinaryOperator.And);
        }
        value = edtCustomno.getText().toString();
        if (!value.equals("")) {
            // Custom number and note use Like with % on both sides, so typing 12 matches any value
            // that contains 12.
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("M.CUSTOMNO"),
                            new ConstantExpression("%" + value + "%",
                                    DataType.String), BinaryOperator.Like), BinaryOperator.And);
        }
        if (tvDept.getTag() != null) {
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("M.DEPTID"),
                            new ConstantExpression(tvDept.getTag(),
                                    DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
        }
        if (tvBusiuser.getTag() != null) {
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("M.BUSIUSERID"),
                            new ConstantExpression(tvBusiuser.getTag(),
                                    DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
        }
        // The client tag is set only by onActivityResult, so it stays null until a client is
        // picked.
        if (tvClient.getTag() != null) {
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("M.CLIENTID"),
                            new ConstantExpression(tvClient.getTag(),
                                    DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
        }
        value = tvProject.getText().toString();
        if (!value.equals("")) {
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("M.PROJECTNAME"),
                            new ConstantExpression(value,
                                    DataType.String), BinaryOperator.Equal), BinaryOperator.And);
        }
        value = tvPayType.getText().toString();
        if (!value.equals("")) {
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("M.PAYTYPE"),
                            new ConstantExpression(value,
                                    DataType.String), BinaryOperator.Equal), BinaryOperator.And);
        }
        value = edtNote.getText().toString();
        if (!value.equals("")) {
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("M.NOTE"),
                            new ConstantExpression("%" + value + "%",
                                    DataType.String), BinaryOperator.Like), BinaryOperator.And);
        }
        // The tag is the Integer stored by the radio listener, which matches DataType.Integer
        // here.
        if (rgState.getTag() != null) {
            dw = new BinaryExpression(dw,
                    new BinaryExpression(new FieldExpression("M.STATE"),
                            new ConstantExpression(rgState.getTag(),
                                    DataType.Integer), BinaryOperator.Equal), BinaryOperator.And);
        }

        Intent intent = new Intent();
        intent.putExtra("beginDate", strBeginD);
        // endDate carries the end label text as shown, not the adjusted strEndD used in the
        // expression.
        intent.putExtra("endDate", tvEndD.getText().toString());
        // The expression does not travel in the Intent; the caller has to read it from
        // pAppDataAccess after receiving resultCode_qrymore.
        pAppDataAccess.setDw(dw);
        setResult(PubVarDefine.resultCode_qrymore, intent);
        finish();

    }
}
