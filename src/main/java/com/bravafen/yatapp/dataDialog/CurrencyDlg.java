/*
 * Edits one currency row in a modal dialog that the constructor builds and shows at once. For a
 * row in any state other than Added, it pre-fills the name, base rate and symbol from the row. On
 * confirm it checks the input, copies it back into the row and then tells the DlgSure listener.
 * Cancel drops a row still in Added state. The remaining methods read or format row fields,
 * falling back to a default.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataRowState;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.widgets.WorkDialog;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class CurrencyDlg {

	private Context mContext;
	private DataRow row;
	private Dialog mDialog;
	private EditText edtPrict1, edtPrict2, edtPrict3;
	private DlgSure mDlgSure;
	private DataTable dtTable;
	private DataTableView dtvTable;

	public CurrencyDlg(Context context, DataRow dr, DlgSure dlgSure) {
		mContext = context;
		row = dr;
		mDlgSure = dlgSure;
		initDlg();
	}

	private void initDlg() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dlg_currency, null);
		mDialog = WorkDialog.getDlg(mContext, view);
		((TextView) view.findViewById(R.id.dlg_type_title)).setText("币种维护");
		edtPrict1 = (EditText) view.findViewById(R.id.edt_1);
		edtPrict2 = (EditText) view.findViewById(R.id.edt_2);
		edtPrict3 = (EditText) view.findViewById(R.id.edt_3);
		// An Added row is new and has no stored values, so its fields start empty.
		if (!row.getRowState().equals(DataRowState.Added)) {
			// getValue returns "" when the field is null or the read throws, so toString is never
			// called on null.
			edtPrict1.setText(getValue(row, "CURRENCYNAME", "").toString());
			edtPrict2.setText(getValue(row, "RATE_BASE", "").toString());
			edtPrict3.setText(getValue(row, "CURRENCYSYMBOL", "").toString());
		}

		Button btSure = (Button) view.findViewById(R.id.dialog_sure);
		Button btDis = (Button) view.findViewById(R.id.dialog_dismiss);
		btSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setData runs before selectSure, so the listener sees the updated row; an empty
				// name stops here and nothing is saved.
				if (!setData(row)) return;
				mDlgSure.selectSure();
				mDialog.dismiss();
			}
		});
		btDis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new row left without confirming is dropped, so it is not saved later.
				if (row.getRowState().equals(DataRowState.Added)) row.delete();
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * Returns true only when the row has been updated. Both checks run before anything is written,
	 * so a bad rate or an empty name leaves every field of the row as it was.
	 */
	private boolean setData(DataRow drRow) {
		Double dRate = null;
		if (!TextUtils.isEmpty(edtPrict2.getText().toString().trim())) {
			// Text such as "1.2.3", "abc" or "." is no number: a toast asks again and the row is
			// left as it was.
			try {
				dRate = Double.valueOf(edtPrict2.getText().toString().trim());
			} catch (NumberFormatException e) {
				Toast.makeText(mContext, "请填写正确的汇率", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		// An empty name shows a toast and stops the save, leaving the row as it was.
		if (!TextUtils.isEmpty(edtPrict1.getText().toString().trim())) {
			drRow.setField("CURRENCYNAME", edtPrict1.getText().toString().trim());
		} else {
			Toast.makeText(mContext, "请填写币种名称", Toast.LENGTH_SHORT).show();
			return false;
		}
		// An empty symbol or rate keeps the value already stored rather than clearing it.
		if (!TextUtils.isEmpty(edtPrict3.getText().toString().trim())) {
			drRow.setField("CURRENCYSYMBOL", edtPrict3.getText().toString().trim());
		}
		if (dRate != null) {
			// The rate is stored as a Double, so "6.5" in the field becomes 6.5.
			drRow.setField("RATE_BASE", dRate);
		}
		return true;
	}

	/**
	 * 获取当前时间加8小时
	 */
	private Date getDate() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, 8);
		return c.getTime();
	}

	private Double getText(String text) {

		// ".5" is parsed as "0.5", giving 0.5, and "" gives null; any other text that is not a
		// number throws NumberFormatException.
		if (text.startsWith(".")) {
			return Double.valueOf("0" + text);
		} else {
			return text.equals("") ? null : Double.valueOf(text);
		}

	}

	/**
	 * 得到一个字段的值
	 * 
	 * @param aRow
	 * @param aColumnName
	 * @param defaultValue
	 * @return
	 */
	private String getRowValueAsString(DataRow aRow, String aColumnName,String defaultValue, int type) {
		Object val = aRow.getField(aColumnName);
		if (val != null) {
			DecimalFormat decimalFormat = null;
			// Type 1 uses the money pattern and type 2 the number pattern. A null field, or any
			// exception thrown while formatting, returns defaultValue unchanged.
			switch (type) {
			case 1:
				decimalFormat = new DecimalFormat(PubVarDefine.psFormatMoney);
				break;
			case 2:
				decimalFormat = new DecimalFormat(PubVarDefine.psFormatNum);
				break;
			default:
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
	 * Returns defVlaue when the field is null or reading it throws; otherwise returns the stored
	 * object as is.
	 */
	protected Object getValue(DataRow dr, String fieldname, Object defVlaue) {
		Object o;
		try {
			o = dr.getField(fieldname);

			if (o != null)
				defVlaue = o;
		} catch (Exception e) {
		}
		return defVlaue;
	}
}
