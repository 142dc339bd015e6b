/*
 * Shows a goods header (name, code, spec) above a list of stock rows from dtvData, with each list
 * item laid out at runtime from the field rows of dtvForm. The constructor builds the dialog
 * immediately. With no rows in dtvForm it is dismissed without ever being shown; otherwise the
 * adapter is attached and the dialog is shown. Header and cell values go through user
 * field-permission checks and are masked when a field is not allowed. The confirm button calls
 * DlgSure.selectSure and then closes the dialog.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.RowFundItemView;
import com.bravafen.yatapp.widgets.WorkDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class StoQryDlg {

	private Context mContext;
	private Dialog mDialog;
	private DlgSure mDlgSure;
	private CustAdapter mAdapter;
	private TextView tv_num;
	private ListView listview;
	private int position;
	private DataRow row;
	/**
	 * One row per list item, also used to decide the window height.
	 */
	private DataTableView dtvData;
	/**
	 * Layout rows: each names a field in PROPFIELD and carries its caption and line-break
	 * settings.
	 */
	private DataTableView dtvForm;
	private List<RowFundItemView> list;

	public StoQryDlg(Context context, DataTableView dtvData,
			DataTableView dtvForm, DataRow dr, DlgSure dlgSure) {
		mContext = context;
		this.dtvData = dtvData;
		mDlgSure = dlgSure;
		this.dtvForm = dtvForm;
		row = dr;
		initDlg1();
	}

	private void initDlg1() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dlg_stoqry,
				null);
		mDialog = WorkDialog.getDlg(mContext, view);
		list = new ArrayList<RowFundItemView>();

		// 初始化
		TextView diaTitle = (TextView) view.findViewById(R.id.dlg_type_title);
		TextView tvNmae = (TextView) view.findViewById(R.id.goods_name);
		TextView tvCode = (TextView) view.findViewById(R.id.goods_code);
		TextView tvSpec = (TextView) view.findViewById(R.id.goods_spec);
		listview = (ListView) view.findViewById(R.id.listview);
		tv_num = (TextView) view.findViewById(R.id.tv_list);
		diaTitle.setText("商品分仓库存");
		if (dtvForm.getCount() == 0) {
			mDialog.dismiss();
		} else {
			if (row != null) {
				// A header field the user may not see gets a password input type, so its text is
				// drawn masked instead of in plain form.
				if (PubVarDefine.pbUserPrifield
						&& !PubDbFunc
								.getUserPrifield(
										AppDataAccess.getInstance().fdtUserPrifield,
										"TFMGOODSQUERY@G1", "GOODSNAME", true)) {
					tvNmae.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				if (PubVarDefine.pbUserPrifield
						&& !PubDbFunc
								.getUserPrifield(
										AppDataAccess.getInstance().fdtUserPrifield,
										"TFMGOODSQUERY@G1", "GOODSCODE", true)) {
					tvCode.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				if (PubVarDefine.pbUserPrifield
						&& !PubDbFunc
								.getUserPrifield(
										AppDataAccess.getInstance().fdtUserPrifield,
										"TFMGOODSQUERY@G1", "GOODSSPEC", true)) {
					tvSpec.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				tvNmae.setText(getValue(row, "GOODSNAME", "").toString());
				tvCode.setText(getValue(row, "GOODSCODE", "").toString());
				tvSpec.setText(getValue(row, "GOODSSPEC", "").toString());
			}
			// With any data rows, the dialog is set to 80% of the display height so the list has
			// room. For example, a 1920-pixel-high display gives 1536 pixels.
			if (dtvData.getCount() != 0) {
				Window dialogWindow = mDialog.getWindow();
				WindowManager windowManager = mDialog.getWindow()
						.getWindowManager();
				@SuppressWarnings("deprecation")
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams windowParams = dialogWindow
						.getAttributes();
				windowParams.height = (int) (display.getHeight() * 0.8);
				dialogWindow.setAttributes(windowParams);
			}
			setAdapter();
			Button btSure = (Button) view.findViewById(R.id.dialog_sure);
			btSure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDlgSure.selectSure();
					mDialog.dismiss();
				}
			});
			mDialog.show();
		}
	}

	private void setAdapter() {
		mAdapter = new CustAdapter(mContext, dtvData, dtvForm) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Cells are built only when a fresh item view is inflated. Recycled views keep
				// their cells and only have their text rebound below.
				if (convertView == null) {
					convertView = fInflater.inflate(R.layout.listitem_bill,
							parent, false);
					// mList is cleared and refilled with the cell ids on each inflation, and the
					// binding loop below reads the cells back through it in the same order.
					mList.clear();
					LinearLayout layOut = (LinearLayout) convertView
							.findViewById(R.id.linelayout);
					LinearLayout lay = new LinearLayout(fContext);
					lay.setOrientation(LinearLayout.HORIZONTAL);
					// One shared params object is used: zero width with weight 1 makes the cells
					// on a line split its width equally, so two cells each take half.
					LayoutParams lp = new LayoutParams(0,
							LayoutParams.MATCH_PARENT, 1);
					for (int i = 0; i < mDtvBody.getCount(); i++) {
						DataRow drBody = mDtvBody.getRow(i);
						String wsname = drBody.getField("PROPFIELD").toString()
								.toUpperCase();
						// Key and state fields get no cell; STATE is shown through tv_State
						// instead.
						if (Arrays.asList(
								new String[] { "GOODSID", "STATE", "GOODSID",
										"STOID" }).contains(wsname)) {
							continue;
						}
						// 控制排版的布局
						String isNextRow = getRowValueAsString(drBody,
								"ISNEXTROW2", "");
						// A new horizontal line starts for the first cell, and for a later one unless
						// ISNEXTROW2 is "1"; a line never holds more than two cells.
						if (lay.getParent() == null || !isNextRow.equals("1") || lay.getChildCount() == 2) {
							lay = new LinearLayout(fContext);
							lay.setOrientation(LinearLayout.HORIZONTAL);
							layOut.addView(lay);
						}

						TextView tv = new TextView(fContext);
						tv.setId(getTvID(wsname));
						// The field name and caption are stored as tags so binding can rebuild the
						// text from any recycled view.
						tv.setTag(R.id.name, wsname); // 把内容的名字存下

						Object isDisPropName = getValue(drBody, "ISDISPCAP2", 0);
						String propname = "";
						// A caption is added unless ISDISPCAP2 equals Integer 1. It comes from
						// PROPNAME, falls back to PROPNAMEDEF, and ends with a full-width colon.
						if (!isDisPropName.equals(1)) { // 是否显示字段名
							propname = getRowValueAsString(
									drBody,
									"PROPNAME",
									drBody.getField("PROPNAMEDEF").toString())
									+ "：";
						}
						tv.setTag(R.id.propName, propname); // 名字

						// 添加进list
						mList.add(tv.getId());

						// 设置tv的宽度,均分布局
						// adapter隐患点,多次添加
						tv.setLayoutParams(lp);
						lay.addView(tv);

						// 动态添加的View直接用viewholder提高速度
						// 是否有更好方法动态查找id
						ViewHolder.get(convertView, tv.getId());
					}
				}

				DataRow dr = StoQryDlg.this.dtvData.getRow(position);
				TextView tv_State = (TextView) ViewHolder.get(convertView,
						R.id.tv_State);
				for (int i = 0; i < mList.size(); i++) {
					TextView tv = (TextView) ViewHolder.get(convertView,
							mList.get(i));
					// Only the first cell is emphasised, and it also drives the state label. STATE
					// 1 and 2 show text, while 3 and any other value hide it; a null STATE counts
					// as 0.
					if (i == 0) {
						tv.setTextColor(Color.BLACK);
						tv.setTextSize(16);
						int state = (Integer) getValue(dr, "STATE", (Integer) 0);
						// 根据状态显示审核状态
						tv_State.setVisibility(View.VISIBLE);
						switch (state) {
						case 1:
							tv_State.setText("待审核");
							break;
						case 2:
							tv_State.setText("已审核");
							break;
						case 3:
							tv_State.setText("已红冲");
							tv_State.setVisibility(View.GONE);
							break;
						default:
							tv_State.setVisibility(View.GONE);
							break;
						}
					}

					// 需要用到这个数据去获取字段,id会变,用tag标识
					String fieldname = tv.getTag(R.id.name).toString();

					String strValue = "";
					DataColumn dtColumn = dataColumns.getColumn(fieldname);
					// A field the user may not see shows five asterisks. Otherwise a column known
					// to the data is formatted by its type, and an unknown one is shown raw.
					if (PubVarDefine.pbUserPrifield
							&& !PubDbFunc
									.getUserPrifieldStat(
											AppDataAccess.getInstance().fdtUserPrifield,
											"TFMGOODSQUERY@G1", fieldname, true)) {
						strValue = "*****";
					} else if (dtColumn != null) {
						strValue += getFormatValue(dr, fieldname,
								dtColumn.getDataType(), "");
					} else {
						strValue += getValue(dr, fieldname, "");
					}

					// 字段名
					strValue = tv.getTag(R.id.propName).toString() + strValue;

					tv.setText(strValue);
				}
				return convertView;
			}
		};
		listview.setAdapter(mAdapter);
	}

	private void initList() {
		if (position >= dtvData.getCount()) {
			position = dtvData.getCount() - 1;
		} else if (position < 0) {
			position = 0;
		} else {
			DataRow dataRow = dtvData.getRow(position);
			for (int i = 0; i < list.size(); i++) {
				String str = dtvForm.getRow(i).getField("PROPFIELD").toString()
						.toUpperCase();
				RowFundItemView itemView = list.get(i);
				DataColumn dtColumn = null;
				dtColumn = dtvData.getTable().getColumns().getColumn(str);
				if (dtColumn != null) {
					itemView.setText("" + getFormatValue(dataRow, str, dtColumn.getDataType(), ""));
				} else {
					itemView.setText(dataRow.getField(str).toString());
				}
			}
			tv_num.setText("第" + (position + 1) + "个（共" + dtvData.getCount() + "个)");
		}
	}

	/**
	 * Double and Float fields get a pattern picked by the first matching substring of the
	 * upper-cased field name, checked in the order NUM, PRICE, MONEY, WEIGH. So UNITPRICE uses the
	 * price pattern, but PRICENUM uses the number pattern. A null value is formatted as 0. Any
	 * other name falls back to 0.########, which keeps up to eight decimals and drops trailing
	 * zeros, so 2.50 shows as 2.5. Non-floating types go through getValue.
	 */
	protected Object getFormatValue(DataRow dr, String fieldname,
			Class datatype, Object defVlaue) {
		Object ret = defVlaue;
		if (datatype == Double.class || datatype == Float.class) {
			Object o = dr.getField(fieldname);
			o = o == null ? 0 : o;
			DecimalFormat decimalFormat = null;
			if (fieldname.toUpperCase().contains("NUM")) {
				decimalFormat = new DecimalFormat(PubVarDefine.psFormatNum);
				ret = decimalFormat.format(o);
			} else if (fieldname.toUpperCase().contains("PRICE")) {
				decimalFormat = new DecimalFormat(PubVarDefine.psFormatPrice);
				ret = decimalFormat.format(o);
			} else if (fieldname.toUpperCase().contains("MONEY")) {
				decimalFormat = new DecimalFormat(PubVarDefine.psFormatMoney);
				ret = decimalFormat.format(o);
			} else if (fieldname.toUpperCase().contains("WEIGH")) {
				decimalFormat = new DecimalFormat(PubVarDefine.psFormatWeight);
				ret = decimalFormat.format(o);
			} else {
				decimalFormat = new DecimalFormat("0.########");
				ret = decimalFormat.format(o);
			}

		} else {
			ret = getValue(dr, fieldname, defVlaue);
		}
		return ret;
	}

	/**
	 * A null field returns defVlaue. Date values become yyyy-MM-dd text in GMT, so the calendar
	 * day shown is the one in GMT, not the device zone. Other objects are returned unchanged.
	 */
	protected Object getValue(DataRow dr, String fieldname, Object defVlaue) {
		Object ret = defVlaue;
		Object o = dr.getField(fieldname);
		if (o == null)
			return ret;
		try {
			if (o instanceof Date) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				ret = simpleDateFormat.format(o);
			} else {
				ret = o;
			}
		} catch (Exception e) {

		}
		return ret;
	}

}
