/*
 * Shows a date picker dialog that cannot be cancelled and reports the choice as text through
 * SetText. Confirm sends year-month-day, and the clear button sends an empty string; the clear
 * button is hidden when type is 2. The dismiss button closes without a callback. Both constructors
 * build the views in initDlg and show the dialog; the four-argument one also forbids dates after
 * the current moment.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bravafen.yatapp.R;

import java.util.Calendar;

public class DateDlg {
	private Context mContext;
	private Dialog mDlg;
	private SetText mSetText;
	private DatePicker mDatePicker;
	private int type;
	public DateDlg(Context context,SetText setText,int type){
		mContext=context;
		mSetText=setText;
		this.type = type;
		initDlg();
		mDlg.show();
	}

	public DateDlg(Context context, SetText setText, int type, String begin) {
		mContext = context;
		mSetText = setText;
		this.type = type;
		initDlg();
		// This must follow initDlg, because mDatePicker is only assigned there.
		mDatePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
		mDlg.show();
	}

	private void initDlg(){
		mDlg = new Dialog(mContext, R.style.wait_dlg);
		// Back presses do not close it, so every exit goes through one of the buttons.
		mDlg.setCancelable(false);
		View v=LayoutInflater.from(mContext).inflate(R.layout.dlg_date, null);
		((TextView)v.findViewById(R.id.dlg_type_title)).setText("选择日期");
		mDatePicker=(DatePicker)v.findViewById(R.id.date_picker);
		Button btSure=(Button) v.findViewById(R.id.dialog_sure);
		Button btDis=(Button) v.findViewById(R.id.dialog_dismiss);
		Button btRetun=(Button) v.findViewById(R.id.dialog_laststep);
		btSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMonth is zero-based. Months below 10 get a leading zero but the day does not,
				// so the third month, day 5, gives "-03-5" after the year.
				if ((mDatePicker.getMonth() + 1) < 10)
					mSetText.setText(mDatePicker.getYear() + "-0" + (mDatePicker.getMonth() + 1) + "-" + mDatePicker.getDayOfMonth());
				else
					mSetText.setText(mDatePicker.getYear() + "-" + (mDatePicker.getMonth() + 1) + "-" + mDatePicker.getDayOfMonth());
				mDlg.dismiss();
			}
		});
		btDis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDlg.dismiss();
			}
		});
		// With type 2 there is no clear button, so the callback only ever receives a full date.
		if (type == 2) {
			btRetun.setVisibility(View.GONE);
		} else {
			btRetun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSetText.setText("");
					mDlg.dismiss();
				}
			});
		}
		mDlg.setContentView(v);
	}
}
