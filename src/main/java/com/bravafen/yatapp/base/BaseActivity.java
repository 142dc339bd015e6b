/*
 * Provides the common base for the app's activities: a shared data-access singleton, a wait dialog
 * and helpers for opening activities and formatting row values. The wait dialog is dismissed in
 * both finish and onDestroy, so a screen never closes with it still showing. The value helpers
 * pick a decimal pattern from keywords in the field name (NUM, PRICE, MONEY, WEIGH), or turn dates
 * into yyyy-MM-dd in GMT. CheckClientChannel installs a callback on the service channel that turns
 * a failed request into an error dialog on the UI thread.
 */
package com.bravafen.yatapp.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.sdk.ClientChannel;
import com.mitanex.sdk.HttpClientChannel;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.WaitDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Every activity shares this singleton, so data loaded on one screen can be seen on the
     * others.
     */
    protected AppDataAccess pAppDataAccess = AppDataAccess.getInstance();
    /**
     * Kept for anonymous inner classes, where "this" would refer to the inner object.
     */
    protected Context mContext = this;

    /**
     * Built when the field is set up, so each activity owns one dialog for its whole lifetime.
     */
    protected WaitDialog mWaitDialog = new WaitDialog(this);
    protected boolean mbData = false;
    protected boolean mbForm = false;

    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    /**
     * The bundle is optional; with null the target starts with no extras.
     */
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    protected void openActivity(String pAction) {
        openActivity(pAction, null);
    }

    /**
     * Implicit intent: the system resolves the action string to the activity that handles it.
     */
    protected void openActivity(String pAction, Bundle pBundle) {
        Intent intent = new Intent(pAction);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the dialog does not stay attached to a destroyed window.
        mWaitDialog.dlgDimss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up button simply closes this screen; the event is still passed on to
            // super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected Object getValue(DataRow dr, String fieldname, Object defVlaue) {
        // The lookup is outside the try, so a missing column throws to the caller; only the
        // formatting is guarded.
        Object o = dr.getField(fieldname);
        if (o != null) {
           try {
               if (o instanceof Date) {
                   // A new formatter is built on each call, so nothing is shared across threads.
                   SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                   format.setTimeZone(TimeZone.getTimeZone("GMT"));
                   defVlaue = format.format(o);
               } else
                   defVlaue = o;
           }catch (Exception e){

           }
        }
        return defVlaue;
    }

    // 按默认值类型取数值：字段值经 Number 转为 double/long/int/short
    protected double getValue(DataRow dr, String fieldname, double defVlaue) {
        return ((Number) getValue(dr, fieldname, (Object) defVlaue)).doubleValue();
    }

    protected long getValue(DataRow dr, String fieldname, long defVlaue) {
        return ((Number) getValue(dr, fieldname, (Object) defVlaue)).longValue();
    }

    protected int getValue(DataRow dr, String fieldname, int defVlaue) {
        return ((Number) getValue(dr, fieldname, (Object) defVlaue)).intValue();
    }

    protected short getValue(DataRow dr, String fieldname, short defVlaue) {
        return ((Number) getValue(dr, fieldname, (Object) defVlaue)).shortValue();
    }


    /**
     * The value goes straight to DecimalFormat.format, which throws IllegalArgumentException for
     * null or any non-Number value.
     */
    protected Object setFormatValue(String fieldname, Object value) {
        DecimalFormat decimalFormat;
        Object obj = value;
        // Keyword order decides the pattern: a name containing both NUM and MONEY uses the NUM
        // pattern.
        if (fieldname.toUpperCase().contains("NUM")) {
            decimalFormat = new DecimalFormat(PubVarDefine.psFormatNum);
        } else if (fieldname.toUpperCase().contains("PRICE")) {
            decimalFormat = new DecimalFormat(PubVarDefine.psFormatPrice);
        } else if (fieldname.toUpperCase().contains("MONEY")) {
            decimalFormat = new DecimalFormat(PubVarDefine.psFormatMoney);
        } else if (fieldname.toUpperCase().contains("WEIGH")) {
            decimalFormat = new DecimalFormat(PubVarDefine.psFormatWeight);
        } else {
            decimalFormat = new DecimalFormat("0.########");
        }

        return decimalFormat.format(obj);
    }

    protected Object getFormatValue(DataRow dr, String fieldname, Class datatype, Object defVlaue) {
        if (datatype == Double.class || datatype == Float.class) {
            Object obj = dr.getField(fieldname);
            // A null number keeps the default, unlike the adapter's version, which prints zero.
            if (obj != null) {
                DecimalFormat decimalFormat;
                if (fieldname.toUpperCase().contains("NUM")) {
                    decimalFormat = new DecimalFormat(PubVarDefine.psFormatNum);
                } else if (fieldname.toUpperCase().contains("PRICE")) {
                    decimalFormat = new DecimalFormat(PubVarDefine.psFormatPrice);
                } else if (fieldname.toUpperCase().contains("MONEY")) {
                    decimalFormat = new DecimalFormat(PubVarDefine.psFormatMoney);
                } else if (fieldname.toUpperCase().contains("WEIGH")) {
                    decimalFormat = new DecimalFormat(PubVarDefine.psFormatWeight);
                } else {
                    decimalFormat = new DecimalFormat("0.########");
                }
                defVlaue = decimalFormat.format(obj);
            }
        } else {
            defVlaue = getValue(dr, fieldname, defVlaue);
        }
        return defVlaue;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void CheckClientChannel() {
        ((HttpClientChannel) AppDataAccess.getInstance().GetEntryService().getProxyClientChannel()).setChannelCallback(new ClientChannel.IClientChannelCallback() {
            @Override
            public boolean clientChannelNeedsLogin(Exception arg0) {
                // Returning false means the channel does not retry after a login.
                return false;
            }

            @Override
            public void requestFailWithException(Exception arg0) {
                // Failures arrive on a network thread, so dialog work must be posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        mWaitDialog.dlgDimss();
                        ShowDialog.showMsgDlg(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        // Dismissed here as well as in onDestroy, because finish runs first and the dialog window
        // would otherwise outlive the screen.
        mWaitDialog.dlgDimss();
        super.finish();
    }

    /**
     * A fill's callback: when the fill fails or is cancelled the wait dialog goes and a toast says
     * the application centre isn't reached; otherwise onFilled runs on the UI thread.
     */
    protected FillRequestTask.Callback fillCallback(final Runnable onFilled) {
        return new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask task, Object state) {
                if (task.isCancelled() || task.isFailed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, PubVarDefine.error_connect, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(onFilled);
                }
            }
        };
    }
}
