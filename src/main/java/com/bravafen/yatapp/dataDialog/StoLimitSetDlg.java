/*
 * Shows a dialog for editing the lower and upper stock limits (LIMITLNUM and LIMINHNUM) of one
 * goods row, with both boxes prefilled from the row in the number format. On confirm, the typed
 * text is parsed and the lower limit is checked against the upper. The values are then written
 * back into the same DataRow, the DlgSure callback runs and the dialog closes. The constructor
 * builds and shows the dialog at once, so the row and callback must be ready before it is called.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.widgets.WorkDialog;

import java.text.DecimalFormat;

public class StoLimitSetDlg {

	private DlgSure mDlgSure;
	private Dialog mDialog;
	private Context mContext;
	private EditText edtPrict1;
	private EditText edtPrict2;
	/**
	 * Kept by reference, and changeRow writes the new limits straight into it.
	 */
	private DataRow row;

	public StoLimitSetDlg(Context context, DataRow dr, DlgSure dlgSure) {
		mContext = context;
		row = dr;
		mDlgSure = dlgSure;
		initDlg();
	}

	private void initDlg() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dlg_stolimit,
				null);
		mDialog = WorkDialog.getDlg(mContext, view);

		// 初始化
		TextView diaTitle = (TextView) view.findViewById(R.id.dlg_type_title);
		diaTitle.setText("商品上下限设置");
		edtPrict1 = (EditText) view.findViewById(R.id.edt_price1);
		edtPrict2 = (EditText) view.findViewById(R.id.edt_price2);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_goodsName);
		TextView tv_spec = (TextView) view.findViewById(R.id.tv_spec);
		tv_name.setText(getValue(row, "GOODSNAME", "").toString());
		tv_spec.setText(getValue(row, "GOODSCODE", "").toString());
		Button btSure = (Button) view.findViewById(R.id.dialog_sure);
		Button btDis = (Button) view.findViewById(R.id.dialog_dismiss);
		// 默认值
		edtPrict1.setText(getRowValueAsString(row, "LIMITLNUM", "", 2));
		edtPrict2.setText(getRowValueAsString(row, "LIMINHNUM", "", 2));

		// 按钮监听
		btSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With both boxes empty, the dialog just closes and selectSure is not called. If
				// changeRow rejects the input, the dialog stays open so the user can correct it.
				if (TextUtils.isEmpty(edtPrict1.getText().toString())
						&& TextUtils.isEmpty(edtPrict2.getText().toString())) {
					mDialog.dismiss();
				} else if (changeRow()) {
					mDlgSure.selectSure();
					mDialog.dismiss();
				}
			}
		});

		btDis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss(); // 关闭dialog
			}
		});
		mDialog.show();
	}

	private boolean changeRow() {
		boolean ret = false;
		Double price1 = getText(edtPrict1.getText().toString());
		Double price2 = getText(edtPrict2.getText().toString());
		// When one field is empty, only the typed limit is written and the other keeps its value;
		// the range check is skipped.
		if (TextUtils.isEmpty(edtPrict1.getText().toString())
				|| TextUtils.isEmpty(edtPrict2.getText().toString())) {
			if (price1 != null) {
				row.setField("LIMITLNUM", price1);
			}
			if (price2 != null) {
				row.setField("LIMINHNUM", price2);
			}
			ret = true;
		} else if (price1 > price2) {
			Toast.makeText(mContext, "库存下限不能大于上限", Toast.LENGTH_SHORT).show();
		} else {
			row.setField("LIMITLNUM", price1);
			row.setField("LIMINHNUM", price2);
			ret = true;
		}
		return ret;
	}

	/**
	 * Type 1 uses the money pattern and type 2 the number pattern. Any other type leaves the
	 * formatter null, and that failure, like a value the formatter rejects, is swallowed inside
	 * the try, so defaultValue comes back. A null field also returns defaultValue.
	 */
	private String getRowValueAsString(DataRow aRow, String aColumnName,
			String defaultValue, int type) {
		Object val = aRow.getField(aColumnName);
		if (val != null) {
			DecimalFormat decimalFormat = null;
			switch (type) {
			case 1:
				decimalFormat = new DecimalFormat(PubVarDefine.psFormatMoney);
				break;
			case 2:
				decimalFormat = new DecimalFormat(PubVarDefine.psFormatNum);
				break;
			}
			try {
				defaultValue = decimalFormat.format(val);
			} catch (Exception e) {

			}
		}
		return defaultValue;
	}

	/**
	 * Gives defVlaue when the field is null or reading it throws.
	 */
	protected Object getValue(DataRow dr, String fieldname, Object defVlaue) {
		Object ret = defVlaue;
		try {
			Object o = dr.getField(fieldname);
			if (o != null)
				ret = o;
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * A leading dot gets a zero prefixed, so ".5" becomes 0.5, and empty text gives null so
	 * changeRow can tell an untouched box.
	 */
	private Double getText(String text) {
		if (text.startsWith(".")) {
			return Double.valueOf("0" + text);
		} else if (text.equals("")) {
			return null;
		} else {
			return Double.valueOf(text);
		}
	}

}
