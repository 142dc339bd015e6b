/*
 * Collects free text and one of six radio choices, then hands both to SetValue in a CliType when
 * confirmed. Cancelling closes the dialog without a callback.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.bean.CliType;

public class RejectDlg {
	
	/**
	 * Starts at 1, so confirming without touching the radio group reports 1, whichever button the
	 * layout checks initially.
	 */
	int miPosition=1;
	RadioGroup mrb;
	public RejectDlg(Context context,final SetValue setValue ,String title) {
		 
		final Dialog dialog = new Dialog(context,R.style.wait_dlg);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dlg_reject,
				null);
		dialog.setContentView(view);
		final EditText edt=(EditText)view.findViewById(R.id.dlg_edit);
		mrb=(RadioGroup)view.findViewById(R.id.rg_flag);
		TextView textView = (TextView) view.findViewById(R.id.dlg_title);
		textView.setText(title);
		mrb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb_1 to rb_5 map to 1 to 5 and rb_6 maps to 0. Any other id keeps the previous
				// value.
				switch (checkedId) {
				case R.id.rb_1:
					miPosition=1;
					break;
				case R.id.rb_2:
					miPosition=2;
					break;
				case R.id.rb_3:
					miPosition=3;
					break;
				case R.id.rb_4:
					miPosition=4;
					break;
				case R.id.rb_5:
					miPosition=5;
					break;
				case R.id.rb_6:
					miPosition=0;
					break;
				}
			}
		});
		Button sure = (Button) view
				.findViewById(R.id.dialog_sure);
		Button dims = (Button) view
				.findViewById(R.id.dialog_dismiss);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed text and the selected code go back together in one CliType. The dialog
				// closes only after the callback returns.
				CliType cliType=new CliType();
				cliType.setName(edt.getText().toString());
				cliType.setPosition(miPosition);
				setValue.setValueText(cliType);
				dialog.dismiss();
			}
		});
		dims.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
