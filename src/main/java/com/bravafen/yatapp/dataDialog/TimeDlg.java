/*
 * Three date-picker dialogs, chosen by constructor, and each constructor shows its dialog at once.
 * The (Context, SetText) form returns the picked date as text in the "yyyy-MM-dd  HH:mm" pattern,
 * with the current time of day. The (Context, SetText, String) form adds a 24-hour time picker and
 * returns the same text pattern. The (Context, setTime) form returns a Date. Every dialog is
 * non-cancelable and closes only through its confirm or dismiss button.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bravafen.yatapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeDlg {
    private Dialog mDlg;
    private SetText mSetText;
    private setTime mSetTime;
    private Context mContext;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    /**
     * -1 means the user has not touched the time picker; only the time-change listener in initDlg3
     * sets real values.
     */
    private int wiHour = -1, wiMinute = -1;

    public TimeDlg(Context context, SetText setText) {
        mContext = context;
        mSetText = setText;
        initDlg();
        mDlg.show();
    }

    public TimeDlg(Context context, SetText setText, String title) {
        mContext = context;
        mSetText = setText;
        initDlg3();
        mDlg.show();
    }

    public TimeDlg(Context context, setTime ssetTime) {
        mContext = context;
        mSetTime = ssetTime;
        initDlg2();
        mDlg.show();

    }

    private void initDlg3() {
        mDlg = new Dialog(mContext, R.style.wait_dlg);
        // The back key cannot close the dialog, so only the two buttons close it.
        mDlg.setCancelable(false);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dlg_time, null);
        final TextView Date = (TextView) v.findViewById(R.id.dlg_type_title);
        Date.setText("选择日期");
        mDatePicker = (DatePicker) v.findViewById(R.id.date_picker);
        mTimePicker = (TimePicker) v.findViewById(R.id.time_pick);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                wiHour = hourOfDay;
                wiMinute = minute;
            }
        });
        Button btSure = (Button) v.findViewById(R.id.dialog_sure);
        Button btDis = (Button) v.findViewById(R.id.dialog_dismiss);
        Button btRetun = (Button) v.findViewById(R.id.dialog_laststep);
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance();
                // The pattern has two spaces between date and time, so the output looks like
                // "yyyy-MM-dd  14:05".
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                // If the time was never changed, the current hour and minute are used. For
                // example, opening the dialog at 14:05 and confirming without touching the picker
                // gives "14:05".
                if (wiHour == -1) {
                    wiHour = calendar.get(Calendar.HOUR_OF_DAY);
                }
                if (wiMinute == -1) {
                    wiMinute = calendar.get(Calendar.MINUTE);
                }
                // DatePicker months are zero-based like Calendar's, so they pass straight through.
                // Seconds keep their current value, and the pattern drops them.
                calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), wiHour, wiMinute);
                mSetText.setText(format2.format(calendar.getTime()));
                mDlg.dismiss();

            }
        });
        btDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
            }
        });
        btRetun.setVisibility(View.GONE);
        mDlg.setContentView(v);
    }


    private void initDlg2() {
        mDlg = new Dialog(mContext, R.style.wait_dlg);
        mDlg.setCancelable(false);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dlg_date, null);
        final TextView Date = (TextView) v.findViewById(R.id.dlg_type_title);
        Date.setText("选择日期");
        mDatePicker = (DatePicker) v.findViewById(R.id.date_picker);
        Button btSure = (Button) v.findViewById(R.id.dialog_sure);
        Button btDis = (Button) v.findViewById(R.id.dialog_dismiss);
        Button btRetun = (Button) v.findViewById(R.id.dialog_laststep);
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // set with only year, month and day keeps the current time of day from
                // getInstance, so the returned Date carries the current hour, minute and second.
                calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                mSetTime.setTime(calendar.getTime());
                mDlg.dismiss();
            }
        });
        btDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
            }
        });
        btRetun.setVisibility(View.GONE);
        mDlg.setContentView(v);
    }

    private void initDlg() {
        mDlg = new Dialog(mContext, R.style.wait_dlg);
        mDlg.setCancelable(false);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dlg_date, null);
        final TextView Date = (TextView) v.findViewById(R.id.dlg_type_title);
        Date.setText("选择日期");
        mDatePicker = (DatePicker) v.findViewById(R.id.date_picker);
        Button btSure = (Button) v.findViewById(R.id.dialog_sure);
        Button btDis = (Button) v.findViewById(R.id.dialog_dismiss);
        Button btRetun = (Button) v.findViewById(R.id.dialog_laststep);
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                // As above, only the date is replaced, so the text ends with the hour and minute
                // at the moment of the click.
                calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                mSetText.setText(format2.format(calendar.getTime()));
                mDlg.dismiss();
            }
        });
        btDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
            }
        });
        btRetun.setVisibility(View.GONE);
        mDlg.setContentView(v);
    }

    /**
     * Callback for the date-only constructor. It receives a Date instead of formatted text.
     */
    public interface setTime {
        void setTime(Date date);
    }
}
