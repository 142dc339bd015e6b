/*
 * Shows fund account information in a dialog with two modes picked by the id passed in: id 0 lists
 * the accounts of the given kind with name and end balance, any other id shows the detail fields
 * of that one account. The constructor stores id in fundid, builds and shows the dialog with the
 * matching layout, then starts an asynchronous fill of FUNDITEM; the callback builds dtv and, on
 * the UI thread, initAdapter fills either the list or the text views. The mode test on fundid is
 * repeated in each step, so the views found in initDlg are the ones initAdapter writes to.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.tool.Utils;
import com.bravafen.yatapp.utils.DataTableUtils;
import com.bravafen.yatapp.utils.PubDbFunc;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FundDetailDlg {
    private Context mContext;
    private ListView mListView;
    private Dialog mDlg;
    /**
     * Filtered view of the loaded table; null until a fill succeeds.
     */
    private DataTableView dtv;

    private TextView tvName;
    private TextView tvDate;
    private TextView tvState;
    private TextView tvMoneyKind;
    private TextView tvInoutDate;
    private TextView tvBeginMoney;
    private TextView tvEndMoney;

    /**
     * Set only in list mode from the parameter table; true adds a STATE not equal 1 condition.
     */
    private boolean wbShowStopFund;
    /**
     * 0 selects list mode; any other value is the F.ID of the account to show.
     */
    private long fundid;

    public FundDetailDlg(Context context, long id, int kind){
        fundid = id;
        mContext = context;
        // initDlg must run first: it assigns mListView or the text views that initAdapter later
        // uses from the fill callback.
        initDlg(id);
        initData(id, kind);
    }

    private void initDlg(long id){
        mDlg = new Dialog(mContext, R.style.wait_dlg);
        // Not cancelable, so back presses and outside touches do not close it; only the close
        // button dismisses it.
        mDlg.setCancelable(false);
        View v;
        // List mode reuses the type-list layout and hides its previous-step and confirm buttons,
        // leaving only close.
        if( fundid == 0 ){
            v = LayoutInflater.from(mContext).inflate(R.layout.dlg_typelist, null);
            mListView = (ListView)v.findViewById(R.id.dlg_type_list);
            v.findViewById(R.id.dialog_laststep).setVisibility(View.GONE);
            v.findViewById(R.id.dialog_sure).setVisibility(View.GONE);
            ((TextView)v.findViewById(R.id.dlg_type_title)).setText("账户详情");
        }else{
            v = LayoutInflater.from(mContext).inflate(R.layout.dlg_funddetail, null);
            tvName = (TextView)v.findViewById(R.id.tv_name);
            tvDate = (TextView)v.findViewById(R.id.tv_date);
            tvState = (TextView)v.findViewById(R.id.tv_state);
            tvMoneyKind = (TextView)v.findViewById(R.id.tv_kind);
            tvInoutDate = (TextView)v.findViewById(R.id.tv_inoutdate);
            tvBeginMoney = (TextView)v.findViewById(R.id.tv_beginmoney);
            tvEndMoney = (TextView)v.findViewById(R.id.tv_endmoney);
        }
        Button button = (Button)v.findViewById(R.id.dialog_dismiss);
        button.setText("关闭");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
            }
        });
        mDlg.setContentView(v);
        mDlg.show();
    }

    private void initData(long id, int kind){
        final DataTable dt = new DataTable("FUNDITEM");
        // kind is matched against F.ISBANK as a short integer in both modes, e.g. id 7 and kind 1
        // give ISBANK = 1 AND ID = 7.
        WhereExpression dw = new BinaryExpression(new FieldExpression("F.ISBANK"), new ConstantExpression(kind, DataType.ShortInt), BinaryOperator.Equal);
        if( fundid != 0 ){
            WhereExpression dw2 = new BinaryExpression(new FieldExpression("F.ID"), new ConstantExpression(id, DataType.LargeInt), BinaryOperator.Equal);
            dw = new BinaryExpression(dw, dw2, BinaryOperator.And);
        }else {
            // false is passed as the fallback for this parameter lookup.
            wbShowStopFund = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "停用资金账户不显示", false);
            if (wbShowStopFund) {
                final WhereExpression dwStop = new BinaryExpression(new FieldExpression("F.STATE"), new ConstantExpression(1, DataType.Integer), BinaryOperator.NotEqual);
                dw = new BinaryExpression(dw, dwStop, BinaryOperator.And);
            }
        }
        AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync( dt, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // On failure only a toast is shown; the dialog stays open with no data and the
                // close button still works.
                if(fillRequestTask.isFailed() || fillRequestTask.isCancelled()){
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // dtv is assigned before initAdapter is posted, so it is set when initAdapter
                // reads it.
                dtv = new DataTableView(dt);
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initAdapter();
                    }
                });
            }
        }).execute();
    }

    private void initAdapter(){
        if( fundid == 0 ) {
            // Non-admin users with pbPriFund set see only accounts whose ID is in pListFundID;
            // admins and users without that flag see every loaded row.
            if (!PubVarDefine.psUserRoleCode.equals("ADMIN") && PubVarDefine.pbPriFund)
                dtv.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow dataRow) {
                        // A row without ID reads as 0L, so it is kept only if the allowed list
                        // contains 0.
                        long wlFundId = (Long) DataTableUtils.getValue(dataRow, "ID", 0L);
                        return AppDataAccess.getInstance().pListFundID.contains(wlFundId);
                    }
                });
            mListView.setAdapter(new TableListAdapter(mContext, dtv) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = fInflater.inflate(R.layout.listitem_rowitem, parent, false);
                    }
                    TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    TextView tvValue = (TextView) convertView.findViewById(R.id.tv_value);
                    final DataRow dataRow = fTableView.getRow(position);
                    tvName.setText(getRowValueAsString(dataRow, "FUNDNAME", ""));
                    // 0.00 is passed as the default for rows lacking ENDMONEY.
                    tvValue.setText(getFormatValue(dataRow, "ENDMONEY", Double.class, 0.00).toString());
                    return convertView;
                }
            });
        }else{
            // Only the first row is shown, since the ID condition selects a single account; no
            // rows gives a data-error toast and the fields keep the layout's text.
            if(dtv.getCount() != 0) {
                DataRow dr = dtv.getRow((0));
                tvName.setText(getRowValueAsString(dr, "FUNDNAME", ""));
                tvDate.setText(getRowValueAsString(dr, "BEGINDATE", ""));
                // STATE is compared as text: "1" shows the stopped label, any other value,
                // including a missing one, shows the valid label.
                if(getRowValueAsString(dr, "STATE", "").equals("1")){
                    tvState.setText("停用");
                }else{
                    tvState.setText("有效");
                }
                tvMoneyKind.setText(getRowValueAsString(dr, "CURRENCYNAME", ""));
                // CURYEAR and CURMONTH are read with getField and joined as raw values around the
                // year and month characters, without the formatting of getRowValueAsString.
                tvInoutDate.setText(dr.getField("CURYEAR")+"年"+dr.getField("CURMONTH")+"月");
                tvBeginMoney.setText(getRowValueAsString(dr, "BEGINMONEY", ""));
                tvEndMoney.setText(getRowValueAsString(dr, "ENDMONEY", ""));
            }else{
                Utils.showShortToast(mContext, "数据异常");
            }
        }
    }

    /**
     * Formats a cell for display: a Date becomes yyyy-MM-dd in GMT, so the date part is not
     * shifted by the device time zone; a Double uses the money pattern in
     * PubVarDefine.psFormatMoney; any other non-null value uses toString. A null value or any
     * exception during lookup or formatting returns defaultValue unchanged.
     */
    protected String getRowValueAsString(DataRow aRow, String aColumnName, String defaultValue){
        try {
            Object val = aRow.getField(aColumnName);
            if (val instanceof Date) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                defaultValue = formatter.format(val);
            }else if(val instanceof Double){
                DecimalFormat dmf = new DecimalFormat(PubVarDefine.psFormatMoney);
                if( val == null ) val = 0;
                defaultValue = dmf.format(val);
            } else if (val != null) defaultValue = val.toString();
        }catch(Exception err){
        }
        return defaultValue;
    }
}
