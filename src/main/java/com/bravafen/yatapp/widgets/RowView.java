/*
 * Builds a row that shows a property label next to an editable value, both taken from a DataRow
 * that describes the property. The field name comes from PROPFIELD upper-cased, or is "" when that
 * field is absent. setValue only fills the text box.
 */
package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.R;

public class RowView extends LinearLayout {
	TextView tvName;
	EditText edtValue;
	Context mContext;
	DataRow dr;
	String msFieldName;

	public RowView(Context context, DataRow dr) {
		super(context);
		this.dr = dr;
		this.mContext = context;
		msFieldName = getValue(dr, "PROPFIELD", "").toString().toUpperCase();

		View mView = LayoutInflater.from(context).inflate(
				R.layout.rowitem_custom, null);
		mView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		tvName = (TextView) mView.findViewById(R.id.name);
		edtValue = (EditText) mView.findViewById(R.id.value);

		// PROPNAMEDEF is read even when PROPNAME is present, so the row must hold a non-null
		// PROPNAMEDEF. A PROPNAME value must also be a String to pass the cast.
		tvName.setText((String) getValue(dr, "PROPNAME",
				dr.getField("PROPNAMEDEF").toString()));
		addView(mView);
	}

	/**
	 * 获得指定字段的值
	 */
	protected Object getValue(DataRow dr, String fieldName, Object defVlaue) {
		Object o = dr.getField(fieldName);
		if (o != null)
			return o;
		else
			return defVlaue;
	}

	public void setValue(String value) {
		edtValue.setText(value);
	}
}
