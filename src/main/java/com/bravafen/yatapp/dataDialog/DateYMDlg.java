/*
 * Lets the user step a year and a month with plus and minus images, starting from the current year
 * and month, and reports the pair through setDate on confirm. One shared click listener changes
 * miYear and miMonth and copies them into the text views. The constructor shows the dialog at once
 * through initDlg.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.yatapp.R;

import java.util.Calendar;
import java.util.Date;

public class DateYMDlg{
	private Dialog wDlg;
	private setDate wSetDate;
	private ImageView wivAddY,wivAddM,wivMinY,wivMinM;
	private TextView tvYear,tvMonth;
	private int miYear,miMonth;
	private Context wContext;
	public DateYMDlg(Context context,setDate setdate){
		wContext=context;
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(new Date());
		miYear=calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 keeps miMonth in 1..12, the range later sent
		// to setDateYm.
		miMonth=calendar.get(Calendar.MONTH)+1;
		wSetDate=setdate;
		initDlg();
	}
	
	private void initDlg(){
		wDlg = new Dialog(wContext, R.style.wait_dlg);
		wDlg.setCancelable(false);
		View v=LayoutInflater.from(wContext).inflate(R.layout.dlg_date_ym, null);
		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_addy:
					// The year stays within 1901..3018: at 3018 a plus tap does nothing, and at
					// 1901 a minus tap does nothing.
					if(miYear<3018){
						miYear++;
						tvYear.setText(Integer.toString(miYear));
					}
					break;
				case R.id.iv_miny:
					if(miYear>1901){
						miYear--;
						tvYear.setText(Integer.toString(miYear));
					}
					break;
				case R.id.iv_addm:
					// Months do not wrap: plus at 12 or minus at 1 does nothing, and the year is
					// never carried.
					if(miMonth<12){
						miMonth++;
						tvMonth.setText(Integer.toString(miMonth));
					}
					break;
				case R.id.iv_minm:
					if(miMonth>1){
						miMonth--;
						tvMonth.setText(Integer.toString(miMonth));
					}
					break;

				default:
					break;
				}
			}
		};
		((TextView)v.findViewById(R.id.dlg_type_title)).setText("选择月份");
		wivAddY=(ImageView) v.findViewById(R.id.iv_addy);
		wivAddY.setOnClickListener(listener);
		wivAddM=(ImageView) v.findViewById(R.id.iv_addm);
		wivAddM.setOnClickListener(listener);
		wivMinY=(ImageView) v.findViewById(R.id.iv_miny);
		wivMinY.setOnClickListener(listener);
		wivMinM=(ImageView) v.findViewById(R.id.iv_minm);
		wivMinM.setOnClickListener(listener);
		tvYear=(TextView) v.findViewById(R.id.tv_year);
		// The text views start from the values set in the constructor; after that the listener
		// updates them on each change.
		tvYear.setText(Integer.toString(miYear));
		tvMonth=(TextView) v.findViewById(R.id.tv_month);
		tvMonth.setText(Integer.toString(miMonth));
		Button btSure=(Button) v.findViewById(R.id.dialog_sure);
		Button btDis=(Button) v.findViewById(R.id.dialog_dismiss);
		btSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The values sent are those last shown: two minus taps starting from month 3 send
				// month 1.
				wSetDate.setDateYm(miYear, miMonth);
				wDlg.dismiss();
			}
		});
		btDis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss closes without calling setDateYm.
				wDlg.dismiss();
			}
		});
		wDlg.setContentView(v);
		wDlg.show();
	}
	public interface setDate{
		public void setDateYm(int year,int month);
	}
}
