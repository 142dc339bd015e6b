/*
 * Adds a begin and end date filter bar to an activity. initDate fills both text views from
 * DateUntils and wires taps: tapping either field sets dateType and opens one shared
 * DatePickerDialog, whose callback writes to the field that dateType names. The spDate icon opens
 * a popup of preset ranges that onMenuItemClick writes into both fields as yyyy-MM-dd text.
 * Subclasses must assign tvBeginD, tvEndD and spDate before calling initDate.
 */
package com.bravafen.yatapp.base;

import android.app.DatePickerDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.utils.DateUntils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class BaseDateActivity extends BaseFormActivity implements PopupMenu.OnMenuItemClickListener {

    protected TextView tvBeginD;
    protected TextView tvEndD;
    /**
     * 1 means the begin field is being edited, 2 the end field; the picker callback reads it.
     */
    protected int dateType;
    protected DatePickerDialog dpDlg;
    protected String strBeginD;
    protected String strEndD;
    protected ImageView spDate;
    protected PopupMenu popListView;
    /**
     * No time zone is set, so dates are shown in the device's local time.
     */
    protected SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the last picked date; it also sets the picker's starting date when the dialog is
     * built.
     */
    protected Calendar cDate = Calendar.getInstance();
    protected DateUntils dateUntil = new DateUntils();

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A fresh calendar per click, so each preset counts from the current moment.
        Calendar calendar = Calendar.getInstance();
        switch (item.getItemId()) {
            case R.id.month:
                tvEndD.setText(format.format(calendar.getTime()));
                // This month: from day 1 through today.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                tvBeginD.setText(format.format(calendar.getTime()));
                break;
            case R.id.yestarday:
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                tvEndD.setText(format.format(calendar.getTime()));
                tvBeginD.setText(format.format(calendar.getTime()));
                break;
            case R.id.today:
                tvEndD.setText(format.format(calendar.getTime()));
                tvBeginD.setText(format.format(calendar.getTime()));
                break;
            case R.id.week:
                tvEndD.setText(format.format(calendar.getTime()));
                // Six days back, so a week ending on day 10 begins on day 4, seven days
                // inclusive.
                calendar.add(Calendar.DAY_OF_MONTH, -6);
                tvBeginD.setText(format.format(calendar.getTime()));
                break;
            case R.id.ultimo:
                // Moving to day 1 and then back one day lands on the last day of the previous
                // month; setting day 1 again gives that month's first day.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                tvEndD.setText(format.format(calendar.getTime()));
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                tvBeginD.setText(format.format(calendar.getTime()));

                break;
        }
        // Returning false lets PopupMenu carry on with its default handling of the click.
        return false;
    }


    protected void initDate() {
        // 初始显示日期要加载DateUntils才能取对应的日期。
        tvEndD.setText(format.format(dateUntil.getEndDate()));
        // Each field is overwritten when a preset is picked or a date is set in the dialog.
        tvBeginD.setText(format.format(dateUntil.getBeginDate()));

        dpDlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day change; the time of day already in cDate stays as it
                // was.
                cDate.set(year, monthOfYear, dayOfMonth);
                switch (dateType) {
                    case 1:
                        tvBeginD.setText(format.format(cDate.getTime()));
                        break;
                    case 2:
                        tvEndD.setText(format.format(cDate.getTime()));
                        break;
                }
            }
        }, cDate.get(Calendar.YEAR), cDate.get(Calendar.MONTH),
                cDate.get(Calendar.DAY_OF_MONTH));

        tvBeginD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateType = 1;
                dpDlg.show();
            }
        });
        tvEndD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateType = 2;
                dpDlg.show();
            }
        });

        spDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popListView = new PopupMenu(mContext, v);
                popListView.getMenuInflater().inflate(R.menu.menu_date, popListView.getMenu());
                // mContext is this activity, so the cast hands the menu clicks to onMenuItemClick.
                popListView.setOnMenuItemClickListener((com.bravafen.yatapp.base.BaseDateActivity) mContext);
                popListView.show();
            }
        });
    }

}
