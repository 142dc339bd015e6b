/*
 * Builds a white, vertically stacked row from an inflated label-plus-switch layout and ties the
 * switch to the ISUSE field of a DataRow. The constructor reads ISUSE once, treating a missing
 * value as "0", and unchecks the switch unless the value is "1". It then attaches a listener that
 * writes 1 or 0 back into the same row on each toggle.
 */
package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;

public class RowSwitchButton extends LinearLayout {
	private Context wContext;
	private DataRow drRow;
	private ChangeDataRow wChangeDataRow;
	private View wView;
	private TextView tvName;
	private String name;
	private UISwitchButton switchButton;
	private String wsFieldName;
	private boolean wbNotNull;

	public RowSwitchButton(Context context, DataRow dataRow,
			ChangeDataRow changeDataRow) {
		super(context);
		wContext = context;
		drRow = dataRow;
		wChangeDataRow = changeDataRow;

		wView = LayoutInflater.from(context).inflate(
				R.layout.rowitem_switchbt, null);
		setViewWidth();
		wView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		tvName = (TextView) wView.findViewById(R.id.tv_name);

		switchButton = (UISwitchButton) wView.findViewById(R.id.switch_btn);

		setBackgroundResource(R.color.White);
		addView(wView);
		// Only a value whose string form is exactly "1" keeps the layout's default state, and any
		// other value unchecks the switch. This runs before the listener is attached, so this
		// initial sync never writes to the row.
		if (getValue(drRow, "ISUSE", "0").toString().equals("1")) {

		} else {
			switchButton.setChecked(false);
		}
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The state is stored as the integer 1 or 0, so a later read through toString()
				// compares equal to "1" again.
				drRow.setField("ISUSE", isChecked ? 1 : 0);
			}
		});
		
	}

	public void setChecked(boolean b) {
		switchButton.setChecked(b);
	}

	/**
	 * 获得指定字段的值
	 */
	private Object getValue(DataRow dr, String fieldName, Object defVlaue) {
		Object o = dr.getField(fieldName);
		if (o != null)
			return o;
		else
			return defVlaue;
	}

	/**
	 * Makes this container span the parent's width and stack its children vertically.
	 */
	private void setViewWidth() {
		LayoutParams lparam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
        
		
		setOrientation(LinearLayout.VERTICAL);

		setLayoutParams(lparam);
	}

	public void setText(String text) {
		tvName.setText(text);
	}
	
}
