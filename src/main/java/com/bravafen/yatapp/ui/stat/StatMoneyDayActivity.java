/*
 * Shows a per-account money report for one chosen day or one chosen month. onCreate sets the
 * defaults (current date, day mode) and binds the views. setDate then turns the selected date and
 * mode into begin and end date strings, and getData sends them as parameters in an asynchronous
 * fill of the STAT_MONEYDAY table. When the fill completes, the UI thread rebuilds the list
 * adapter and the summary totals. Every change of mode or date reruns setDate before getData, so
 * each request carries a freshly computed range; each row's detail link opens QryMoneyActivity
 * with that same range and the row's fund id.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataRowCollection;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.dataDialog.DateYMDlg;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.dataDialog.TimeDlg;
import com.bravafen.yatapp.ui.qry.QryMoneyActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StatMoneyDayActivity extends BaseActivity {

    /**
     * The single table is refilled by every request, and the list adapter and totals both read it
     * after each fill completes.
     */
    private DataTable dtMoenyDay;
    private ListView lvMoneyDay;

    private TextView tvDate,tvDay,tvMonth,tvInMoney,tvOutMoney,tvYesMoney,tvToMoney;
    private SimpleDateFormat formatYMD,formatYM;

    /**
     * Anchor date for the report range; setDate reads it, so it must never be null when setDate
     * runs.
     */
    private Date dateSelect;
    //状态 1：日报表  2：月报表
    private int miState;

    /**
     * Range strings in yyyy-MM-dd form, written only by setDate and read by getTri and the detail
     * click handler.
     */
    private String strBeginDate,strEndDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_day);
        // initValue must come before setDate so dateSelect and miState exist, and initView must
        // come before it so formatYMD and tvDate are set.
        initValue();
        initView();
        initToolbar();
        initListener();
        setDate();
        getData();
    }
    private void initToolbar(){
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        txtTitle.setText("资金日（月）报表");
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    /**
     * Tapping the date text opens a day picker in day mode and a year-month picker in month mode;
     * both pickers end by recomputing the range and reloading.
     */
    private void initListener() {
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(miState==1) {
                    new TimeDlg(mContext, new SetText() {
                        @Override
                        public void setText(String str) {
                            try {
                                // If parsing fails, dateSelect keeps its previous value and the
                                // reload uses the old date.
                                dateSelect = formatYMD.parse(str);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (miState == 1)
                                tvDate.setText(str);
                            else
                                tvDate.setText(str.substring(0, 7));
                            // setDate rewrites tvDate from dateSelect, so the displayed text ends
                            // up in the formatter's layout rather than the raw picker string.
                            setDate();
                            getData();
                        }
                    });
                }
                else{
                    new DateYMDlg(mContext, new DateYMDlg.setDate() {
                        @Override
                        public void setDateYm(int mYear, int mMonth) {
                            try {
                                dateSelect = formatYMD.parse(mYear+"-"+mMonth+"-01");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            tvDate.setText(mYear+"-"+(mMonth+1));
                            setDate();
                            getData();
                        }
                    });
                }
            }
        });

    }

    private void initView() {
        lvMoneyDay = (ListView) findViewById(R.id.lv_money);
        tvDate = (TextView) findViewById(R.id.date);
        tvDay = (TextView) findViewById(R.id.day);
        tvMonth = (TextView) findViewById(R.id.month);
        tvDay.setSelected(true);
        formatYMD = new SimpleDateFormat("yyyy-MM-dd");
        formatYM = new SimpleDateFormat("yyyy-MM");

        View.OnClickListener tv_Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day and month tabs share this listener, and the clicked view's id decides
                // the mode. Exactly one tab stays selected, and the range is recomputed before
                // reloading.
                boolean bTag=(v.getId() == R.id.day);
                tvDay.setSelected(bTag);
                tvMonth.setSelected(!bTag);
                miState = bTag?1:2;
                setDate();
                getData();
            }
        };
        tvDay.setOnClickListener(tv_Listener);
        tvMonth.setOnClickListener(tv_Listener);

        tvInMoney = (TextView)findViewById(R.id.in_money);
        tvOutMoney = (TextView)findViewById(R.id.out_money);
        tvYesMoney = (TextView)findViewById(R.id.yes_money);
        tvToMoney = (TextView)findViewById(R.id.to_money);
    }
    /**
     * Sums the counts and amounts over every row of the filled table and writes the four summary
     * texts. With no rows, every total shows as zero. For example, two rows with INMONEY 100 and
     * 50 and INCOUNT 2 and 1 show the sum 150 in the psFormatMoney pattern, followed by (3笔).
     */
    private void initTotal(){
        DecimalFormat df = new DecimalFormat(PubVarDefine.psFormatMoney);
        DataRowCollection rows = dtMoenyDay.getRows();
        int inCount = 0, outCount = 0;
        double inTotal = 0.00, outTotal = 0.00,yesTotal =0.00,toTotal=0.00;
        for(int i=0;i<rows.getCount();i++){
            DataRow dataRow = rows.getRow(i);
            // The fallback passed in is an int for counts and a double for amounts, matching the
            // type of each accumulator.
            inCount += getValue(dataRow,"INCOUNT",0);
            outCount += getValue(dataRow,"OUTCOUNT",0);
            inTotal += getValue(dataRow,"INMONEY",0.0);
            outTotal += getValue(dataRow,"OUTMONEY",0.0);
            yesTotal += getValue(dataRow,"BEGINMONEY",0.0);
            toTotal += getValue(dataRow,"ENDMONEY",0.0);
        }
        tvInMoney.setText(df.format(inTotal)+"("+inCount+"笔)");
        tvOutMoney.setText(df.format(outTotal)+"("+outCount+"笔)");
        tvYesMoney.setText("上期余额："+df.format(yesTotal));
        tvToMoney.setText("本期余额："+df.format(toTotal));
    }
    /**
     * Builds a range whose end date is the day after the last included day, so the end is
     * excluded.
     */
    private void setDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateSelect);
        if(miState==1){
            tvDate.setText(formatYMD.format(calendar.getTime()));
            strBeginDate = formatYMD.format(dateSelect);
            // Day mode: a selected day D gives begin D and end D+1; Calendar.add carries month and
            // year ends over, so the last day of a month ends on the 1st of the next month.
            calendar.add(Calendar.DATE,1);
            strEndDate = formatYMD.format(calendar.getTime());
        }
        else{
            tvDate.setText(formatYM.format(calendar.getTime()));
            // Month mode: moving to the 1st and then adding one month gives the 1st of the
            // following month, so the 15th of December yields the 1st of December to the 1st of
            // January of the next year.
            calendar.set(Calendar.DATE,1);
            strBeginDate = formatYMD.format(calendar.getTime());
            calendar.add(Calendar.MONTH,1);
            strEndDate =  formatYMD.format(calendar.getTime());
        }
    }

    private void initValue() {
        dtMoenyDay = new DataTable("STAT_MONEYDAY");
        dateSelect = new Date();
        miState = 1;
    }
    /**
     * Shows the wait dialog, builds the request from the current range and starts the fill. The
     * callback is not assumed to run on the UI thread, so every view update is posted through
     * runOnUiThread.
     */
    private void getData() {
        mWaitDialog.waitDlg2("正在加载数据");
        TableRequestInfo tri = getTri();
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtMoenyDay, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // On failure or cancellation, only the dialog is dismissed and a toast is shown,
                // so the list and totals keep the previous request's data.
                if(fillRequestTask.isFailed()||fillRequestTask.isCancelled()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after a successful fill, so the adapter and totals both see
                        // the newly loaded rows.
                        setAdapter();
                        initTotal();
                        mWaitDialog.dlgDimss();
                    }
                });
            }
        }).execute();

    }

    /**
     * Packs the current strBeginDate and strEndDate into the request, so setDate must have run
     * first for the range to match the selected date and mode.
     */
    private TableRequestInfo getTri(){
        TableRequestInfo tri = new TableRequestInfo();
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        DataParameterArray arrpRaram = new DataParameterArray();

        // Each add() appends a new parameter that is then named and given a string value.
        DataParameter dataParam = arrpRaram.add();
        dataParam.setName("aBeginDate");
        dataParam.setValue(VariantType.variantWithString(strBeginDate));

        dataParam = arrpRaram.add();
        dataParam.setName("aEndDate");
        dataParam.setValue(VariantType.variantWithString(strEndDate));

        dataParam = arrpRaram.add();
        dataParam.setName("aWhere");
        dataParam.setValue(VariantType.variantWithString(""));
        tri.setParameters(arrpRaram);
        return tri;
    }

    private void setAdapter() {
        // A new adapter over a fresh view of the table is installed after each fill, replacing the
        // previous one.
        lvMoneyDay.setAdapter(new TableListAdapter(mContext,new DataTableView(dtMoenyDay)){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row view is reused and the layout is inflated only when none is
                // offered; every field is reset below, so old values do not carry over.
                if(convertView ==null){
                    convertView = fInflater.inflate(R.layout.listitem_moneyday,null);
                }
                TextView name = (TextView) convertView.findViewById(R.id.fund_name);
                TextView yestarday = (TextView) convertView.findViewById(R.id.yestarday);
                TextView today = (TextView) convertView.findViewById(R.id.today);
                TextView yesadyMoney = (TextView) convertView.findViewById(R.id.yes_money);
                TextView toMoneyIn = (TextView) convertView.findViewById(R.id.in_money);
                TextView toMoneyOut = (TextView) convertView.findViewById(R.id.out_money);
                TextView toMoneyEnd = (TextView) convertView.findViewById(R.id.end_money);
                TextView inNum = (TextView) convertView.findViewById(R.id.in_num);
                TextView outNum = (TextView) convertView.findViewById(R.id.out_num);
                TextView tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);
                 final DataRow dataRow = fTableView.getRow(position);
                name.setText(getRowValueAsString(dataRow,"FUNDNAME","账户名称为空"));
                String yesDate = "昨日余额";
                String toDate = "今日余额";
                // The balance labels follow the mode at draw time, so a mode switch relabels rows
                // drawn after the switch.
                if(miState==1){
                    yesDate = "昨日余额";
                    toDate = "今日余额";
                }
                else{
                    yesDate = "上月余额";
                    toDate = "本月余额";
                }
                yestarday.setText(yesDate+"("+dataRow.getField("BEGINIOTYPE").toString()+")");
                today.setText(toDate+"("+dataRow.getField("ENDIOTYPE").toString()+")");
                yesadyMoney.setText(getFormatValue(dataRow,"BEGINMONEY",Double.class,0).toString());
                toMoneyIn.setText(getFormatValue(dataRow,"INMONEY",Double.class,0).toString());
                toMoneyOut.setText(getFormatValue(dataRow,"OUTMONEY",Double.class,0).toString());
                toMoneyEnd.setText(getFormatValue(dataRow,"ENDMONEY",Double.class,0).toString());
                inNum.setText(getValue(dataRow,"INCOUNT",0).toString());
                outNum.setText(getValue(dataRow,"OUTCOUNT",0).toString());

                // The listener is reattached on each getView so a recycled view opens the row now
                // at this position, captured through the final dataRow.
                tvDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,QryMoneyActivity.class);
                        // The range fields are read when the tap happens, so the detail screen
                        // receives the range currently set, together with the row's FUNDID as a
                        // long.
                        intent.putExtra("beginDate",strBeginDate);
                        intent.putExtra("endDate",strEndDate);
                        intent.putExtra("moneyDay",true);
                        intent.putExtra("fundId",(long)getValue(dataRow,"FUNDID", 0L));
                        startActivity(intent);
                    }
                });
                return convertView;
            }
        });
    }
}
