/*
 * Shows money in/out records for a chosen date range as a list whose row layout comes from form
 * property rows. Two asynchronous fills start from onCreateView: one loads the property rows into
 * dtForm and one loads records into dtData under the date filter dwData. Each success callback
 * sets its flag on the UI thread, and whichever finishes with the other flag already set builds
 * the adapter. Date tabs, the refresh menu item and results returned from the query and detail
 * screens rebuild or reuse the filter and reload. Tapping a row opens the record in
 * MoneyItemActivity.
 */
package com.bravafen.yatapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.ui.item.MoneyItemActivity;
import com.bravafen.yatapp.ui.qry.QryMoneyActivityMore;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.WaitDialog;
import com.bravafen.yatapp.widgets.XListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class MoneyFragment extends Fragment {

	private Context wContext;
	private SimpleDateFormat formatYMD;
	/**
	 * Each flag turns true after its fill first succeeds and is never reset, so later data loads
	 * rebuild the adapter right away.
	 */
	private boolean wbData, wbForm;
	private String wsFormName;
	private WaitDialog wWaitDialog;
	private XListView lvMoneyData;
	private TextView tvToday, tvYestarday, tvWeek, tvMonth, tvCustom;
	private CustAdapter wAdapter;
	/**
	 * Date strings in yyyy-MM-dd form: the begin date is inclusive and the end date exclusive once
	 * setDwData turns them into the filter.
	 */
	private String strBeginDate, strEndDate;
	/**
	 * View over dtData that may carry the fund filter; it is rebuilt on every successful load and
	 * is the adapter's data source.
	 */
	private DataTableView dtvData;

	private DataTable dtData, dtForm;
	/**
	 * Current record filter: built from the dates by setDwData, or replaced whole by the query
	 * screen's result in onActivityResult.
	 */
	private WhereExpression dwData;

	private View wView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// initView needs wView and wContext, which creates the wait dialog, so both are set before
		// it runs. initView must precede both fills because it creates the tables they fill.
		wView = inflater.inflate(R.layout.fragment_list, container, false);
		wContext = getActivity();
		setHasOptionsMenu(true);
		initView();
		openData_FormProp();

		// Dates must be set before setDwData reads them; tab 1 (today) is the initial range.
		initDate(1);
		setDwData();
		openData(true);

		return wView;
	}

	/**
	 * Reads strBeginDate and strEndDate at call time, so every change of dates needs another call
	 * before openData.
	 */
	private void setDwData() {
		// The begin bound is inclusive and the end bound exclusive, compared as yyyy-MM-dd strings,
		// which order the same as dates.
		WhereExpression dw1 = new BinaryExpression(new FieldExpression(
				"M.INOUTDATE"), new ConstantExpression(strEndDate,
				DataType.String), BinaryOperator.Less);
		WhereExpression dw2 = new BinaryExpression(new FieldExpression(
				"M.INOUTDATE"), new ConstantExpression(strBeginDate,
				DataType.String), BinaryOperator.GreaterOrEqual);
		dwData = new BinaryExpression(dw1, dw2, BinaryOperator.And);
	}

	/**
	 * Shows the wait dialog and fills dtData using whatever dwData holds now. All UI work in the
	 * callback is posted with runOnUiThread. On failure or cancel the dialog is closed and a
	 * connection error toast is shown, and the adapter is left as it was.
	 */
	private void openData(final boolean isFirst) {
		wWaitDialog.waitDlg("");
		AppDataAccess.getInstance().GetDataAdapter_FD()
				.fillAsync(dtData, dwData, new FillRequestTask.Callback() {
					@Override
					public void completed(FillRequestTask fillRequestTask, Object o) {
						if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
							((FragmentActivity) wContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									wbData = true;
									// A fresh view is built on every load so the fund filter is
									// applied to the newly filled rows; the adapter shows this view.
									dtvData = new DataTableView(dtData);
									addFundPriList(dtvData,"FUNDID");
									wWaitDialog.dlgDimss();
									// On a reload an existing adapter must refresh its rows; it
									// does not exist yet on the first load or while the form
									// properties are missing, so it is only touched when built.
									if (!isFirst && wAdapter != null) {
										wAdapter.refreshItem();
										wAdapter.notifyDataSetChanged();
									}
									// On the first load, if the form fill is still pending, its
									// own callback builds the adapter instead.
									if (wbForm) {
										initAdapter();
									}
								}
							});
						} else {
							((FragmentActivity) wContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									wWaitDialog.dlgDimss();
									Toast.makeText(
											wContext,
											"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).execute();
	}

	/**
	 * For users whose role code is not ADMIN, and only while fund privilege checking is on, the
	 * view keeps just the rows whose fund id is in pListFundID. ADMIN users, or anyone while the
	 * flag is off, see every row.
	 */
	protected void addFundPriList(DataTableView dataTableView,String fieldname){
		if(!PubVarDefine.psUserRoleCode.equals("ADMIN") && PubVarDefine.pbPriFund){
			dataTableView.setFilter(new DataTableView.Filter() {
				@Override
				public boolean evaluate(DataRow dataRow) {
					Object o= dataRow.getField(fieldname);
					long wlFundId= 0L;
					// A null fund field counts as 0L, so such a row stays only if 0 is in the
					// list; a non-null value must be a Long or the cast throws.
					if(o != null) wlFundId= (Long)o;
					return AppDataAccess.getInstance().pListFundID.contains(wlFundId);
				}
			});
		}
	}

	/**
	 * Loads the display properties for form type "2" whose ISDISPLAY2 is 1. Unlike openData it
	 * shows no wait dialog.
	 */
	private void openData_FormProp() {
		WhereExpression dw = getFormDw("TFMMONEYDETAILQRY@G1", "2");
		AppDataAccess.getInstance().GetDataAdapter_BD()
				.fillAsync(dtForm, dw, new FillRequestTask.Callback() {
					@Override
					public void completed(FillRequestTask fillRequestTask, Object o) {
						if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
							((FragmentActivity) wContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Set even when no property rows come back, so the adapter is
									// still built, just with no configurable fields.
									wbForm = true;
									if (dtForm.getRows().getCount() == 0) {
										// 获取窗体属性失败
										Toast.makeText(wContext,
												getString(R.string.error_form),
												Toast.LENGTH_SHORT).show();
									}
									if (wbData) {
										initAdapter();
									}
								}
							});
						} else {
							((FragmentActivity) wContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											wContext,
											"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).execute();
	}

	/**
	 * Each call creates a fresh adapter over the current dtvData and a new view of dtForm,
	 * replacing the list's previous adapter.
	 */
	private void initAdapter() {
		wAdapter = new CustAdapter(wContext, dtvData,
				new DataTableView(dtForm)) {
			@Override
			public View getView(final int position, View convertView,
								ViewGroup parent) {
				// The field layout is built only when a view is inflated; recycled views keep
				// their TextViews and only have values bound below. mList is cleared and refilled
				// here with the TextView ids in property order.
				if (convertView == null) {
					convertView = fInflater.inflate(R.layout.listitem_money_qry,
							parent, false);
					mList.clear(); // 清空显示属性列表
					LinearLayout wlinelayout = (LinearLayout) convertView
							.findViewById(R.id.linelayout);
					LinearLayout wlinelayout2 = new LinearLayout(fContext);
					wlinelayout2.setOrientation(LinearLayout.HORIZONTAL);
					// Zero width with weight 1 makes fields sharing a row split its width equally;
					// this one params object is reused for every TextView.
					LinearLayout.LayoutParams wl = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT, 1f);
					for (int i = 0; i < mDtvBody.getCount(); i++) {
						DataRow dr = (DataRow) mDtvBody.getRow(i);

						String wsname = dr.getField("PROPFIELD").toString()
								.toUpperCase();
						// These fields are not given property TextViews because the fixed views
						// show them or they only steer other output. STATE feeds tv_state, the
						// money fields feed tv_money and the icon, SIGNFLAG picks the SIGNNOTE
						// flag, and ID is read on click.
						if (Arrays.asList("ID", "STATE", "INMONEY", "OUTMONEY",
								"SIGNFLAG").contains(wsname))
							continue;

						// A field joins the current row only if its ISNEXTROW2 is "1", the row
						// holds fewer than two views and the row is already attached. The first
						// field always starts a row, since the initial layout has no parent. For
						// example, fields A(0), B(1), C(1) give A and B on one row and C on the
						// next.
						if (!getRowValueAsString(dr, "ISNEXTROW2", "").equals(
								"1") || wlinelayout2.getChildCount() == 2 || wlinelayout2.getParent() == null) {
							wlinelayout2 = new LinearLayout(fContext);
							wlinelayout2.setOrientation(LinearLayout.HORIZONTAL);
							wlinelayout.addView(wlinelayout2);
						}
						TextView textView = new TextView(fContext);
						textView.setId(getTvID(wsname));
						textView.setTag(R.id.name, wsname);
						String propName = "";
						// When ISDISPCAP2 is 1 the caption is left out. Otherwise it is PROPNAME,
						// falling back to PROPNAMEDEF, followed by a full-width colon.
						if (!getValue(dr, "ISDISPCAP2", 0).equals(1)) {
							propName = getRowValueAsString(dr, "PROPNAME",
									dr.getField("PROPNAMEDEF").toString())
									+ "：";
						}
						textView.setTag(R.id.propName, propName);
						mList.add(textView.getId());
						textView.setLayoutParams(wl);
						wlinelayout2.addView(textView);
						ViewHolder.get(convertView, textView.getId());

					}
				} // end create Item

				TextView f = ViewHolder.get(convertView, R.id.tv_state);
				TextView f2 = ViewHolder.get(convertView, R.id.tv_money);
				ImageView iv= ViewHolder.get(convertView,R.id.iotype);
				DataRow dr = fTableView.getRow(position);
				// State "1" and "2" get their labels; "0" hides the label below, and any other
				// value keeps the label visible with its previous text.
				String strState = getValue(dr, "STATE", "0").toString();
				switch (strState) {
					case "1":
						f.setText("已审核");
						break;
					case "2":
						f.setText("已红冲");
						break;
				}
				if (getValue(dr, "STATE", "0").toString().equals("0")) {
					f.setVisibility(View.GONE);
				} else {
					f.setVisibility(View.VISIBLE);
				}
				// A non-zero INMONEY marks the row as income with a green amount; otherwise it
				// shows as a payment with OUTMONEY in red. The field must hold a Double for the
				// cast.
				if ((Double) getValue(dr, "INMONEY", 0.00) != 0.00) {
					iv.setImageDrawable(ContextCompat.getDrawable(wContext,R.drawable.rec));
					f2.setTextColor(ContextCompat.getColor(wContext,R.color.lightgrean));
					f2.setText(getFormatValue(dr, "INMONEY", Double.class, 0)
							.toString());
				} else {
					iv.setImageDrawable(ContextCompat.getDrawable(wContext,R.drawable.pay));
					f2.setTextColor(ContextCompat.getColor(wContext,R.color.Red));
					f2.setText(getFormatValue(dr, "OUTMONEY", Double.class, 0)
							.toString());
				}
				// 列表显示数据
				for (int i = 0; i < mList.size(); i++) {
					TextView textView = ViewHolder.get(convertView, mList.get(i));
					// The first displayed field is styled as the row's heading in black 16sp text.
					if (i == 0) {
						textView.setTextColor(Color.BLACK);
						textView.setTextSize(16);
					}
					String fieldname = textView.getTag(R.id.name).toString();
					// IOTYPE codes 0, 1 and 2 map to fixed labels, and continue skips the generic
					// formatting below.
					if (fieldname.equals("IOTYPE")) {
						String io = getValue(dr, "IOTYPE", "0").toString();
						switch (io) {
							case "0":
								textView.setText(textView.getTag(R.id.propName)
										.toString() + "平");
								break;
							case "1":
								textView.setText(textView.getTag(R.id.propName)
										.toString() + "借");
								break;
							case "2":
								textView.setText(textView.getTag(R.id.propName)
										.toString() + "贷");
								break;
						}
						continue;
					}
					// SIGNFLAG 1 to 5 picks one of five left icons, and any other value clears it.
					// With no continue, the text set here is set again by the generic path below.
					if (fieldname.equals("SIGNNOTE")) {
						switch((Integer) getValue(dr, "SIGNFLAG", 0) ){
							case 1:
								textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(wContext,R.drawable.flag0), null, null, null);
								break;
							case 2:
								textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(wContext,R.drawable.flag1), null, null, null);
								break;
							case 3:
								textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(wContext,R.drawable.flag2), null, null, null);
								break;
							case 4:
								textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(wContext,R.drawable.flag3), null, null, null);
								break;
							case 5:
								textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(wContext,R.drawable.flag4), null, null, null);
								break;
							default:
								textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
								break;
						}
						textView.setText(textView.getTag(R.id.propName).toString()+getValue(dr, fieldname, ""));
					}
					// Fields that are not columns of the data table are read as raw or date text;
					// columns are formatted by their data type.
					DataColumn wdc = dataColumns.getColumn(fieldname);
					String wsValue;
					// With per-user field privileges on, a field the user may not see under that
					// form key shows as asterisks instead of its value.
					if (PubVarDefine.pbUserPrifield) {
						String wsGUID = "TFMCLIENTQUERY2@G1";
						if (!PubDbFunc.getUserPrifield(
								AppDataAccess.getInstance().fdtUserPrifield,
								wsGUID, fieldname, true))
							wsValue = "*****";
						else if (wdc == null)
							wsValue = getRowValueorDate(dr, fieldname, "");
						else
							wsValue = "" + getFormatValue(dr, fieldname,
									wdc.getDataType(), "");
					} else {
						if (wdc == null)
							wsValue = getRowValueorDate(dr, fieldname, "");
						else
							wsValue = "" + getFormatValue(dr, fieldname,
									wdc.getDataType(), "");
					}
					textView.setText(textView.getTag(R.id.propName).toString()
							+ wsValue);
				}
				// The listener is set on every bind so it captures the row now at this position.
				// ISBANK equal to 1 opens the editor as type 2, otherwise type 1, and the ID field
				// must hold a Long.
				convertView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(wContext, MoneyItemActivity.class);
						int wiMoneyType;
						if(getValue(dr, "ISBANK", 0).equals(1)){
							wiMoneyType=2;
						}else{
							wiMoneyType=1;
						}
						intent.putExtra("MoneyType", wiMoneyType);
						intent.putExtra("MoneyId", ((Long) dr.getField("ID")).longValue());
						startActivityForResult(intent, 150);
					}
				});
				return convertView;
			}

		};
		lvMoneyData.setAdapter(wAdapter);
		// Run after setAdapter so the footer reflects the new row count.
		setFooterText();
	}

	/**
	 * An empty list shows the no-data text in the footer; otherwise the footer is hidden.
	 */
	private void setFooterText() {
		if (wAdapter.getCount() == 0) {
			lvMoneyData.setFooterText(getString(R.string.qry_nodata));
		} else {
			lvMoneyData.hideFooterView();
		}
	}

	/**
	 * Codes 1 to 4 deselect all four tabs, set both dates and select one tab. Code 5 also
	 * deselects the tabs but only shows the custom label, leaving the dates as they were. The tab
	 * views' tags must parse to these codes, because the click listener passes the tag here.
	 */
	private void initDate(int indate) {
		Calendar c = Calendar.getInstance();
		tvToday.setSelected(false);
		tvYestarday.setSelected(false);
		tvWeek.setSelected(false);
		tvMonth.setSelected(false);
		switch (indate) {
			case 1:
				// begin date
				strBeginDate = formatYMD.format(c.getTime());
				// Today's range: from today up to tomorrow, exclusive, e.g. today the 10th gives
				// the 10th to the 11th.
				c.add(Calendar.DATE, 1);
				strEndDate = formatYMD.format(c.getTime());
				tvToday.setSelected(true);
				tvCustom.setVisibility(View.GONE);
				break;
			case 2:
				// end date
				strEndDate = formatYMD.format(c.getTime());
				// Yesterday's range runs from yesterday to today, today excluded.
				c.add(Calendar.DATE, -1);
				strBeginDate = formatYMD.format(c.getTime());
				tvYestarday.setSelected(true);
				tvCustom.setVisibility(View.GONE);
				break;
			case 3:
				c.add(Calendar.DATE, 1);
				strEndDate = formatYMD.format(c.getTime());
				// After moving to tomorrow, -8 lands a week before today; e.g. today the 10th
				// gives the 3rd up to the 11th, exclusive.
				c.add(Calendar.DATE, -8);
				strBeginDate = formatYMD.format(c.getTime());
				tvWeek.setSelected(true);
				tvCustom.setVisibility(View.GONE);
				break;
			case 4:
				// First day of the current month to first day of the next, e.g. 2024-05-01 to
				// 2024-06-01, exclusive.
				c.set(Calendar.DATE, 1);
				strBeginDate = formatYMD.format(c.getTime());
				c.add(Calendar.MONTH, 1);
				strEndDate = formatYMD.format(c.getTime());
				tvMonth.setSelected(true);
				tvCustom.setVisibility(View.GONE);
				break;
			case 5:
				tvCustom.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Matches property rows with FORMNAME equal to AFormName, FORMTYPE equal to AFormType and
	 * ISDISPLAY2 equal to 1.
	 */
	private WhereExpression getFormDw(String AFormName, String AFormType) {
		WhereExpression dw1 = new BinaryExpression(new FieldExpression(
				"FORMNAME"), new ConstantExpression(AFormName, DataType.String),
				BinaryOperator.Equal);
		WhereExpression dw2 = new BinaryExpression(new FieldExpression(
				"FORMTYPE"), new ConstantExpression(AFormType, DataType.String),
				BinaryOperator.Equal);
		WhereExpression dw3 = new BinaryExpression(new FieldExpression(
				"ISDISPLAY2"),
				new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);
		WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
		return new BinaryExpression(dw12, dw3, BinaryOperator.And);
	}

	// 初始化界面
	private void initView() {
		dtData = new DataTable("moneyitem");
		dtForm = new DataTable("formprop_app");

		formatYMD = new SimpleDateFormat("yyyy-MM-dd");
		wWaitDialog = new WaitDialog(wContext);

		// 列表数据
		lvMoneyData = (XListView) wView.findViewById(R.id.bill_list);
		// Pull gestures are off, so reloads come only from the tabs, the menu and returned
		// results.
		lvMoneyData.setPullRefreshEnable(false);
		lvMoneyData.setPullLoadEnable(false);
		tvToday = (TextView) wView.findViewById(R.id.today);
		tvYestarday = (TextView) wView.findViewById(R.id.yestarday);
		tvWeek = (TextView) wView.findViewById(R.id.week);
		tvMonth = (TextView) wView.findViewById(R.id.month);
		tvCustom = (TextView) wView.findViewById(R.id.custom);

		// Clears dtData so the next fill starts from an empty table, then applies the tab's range.
		// A non-numeric tag would make Integer.valueOf throw.
		View.OnClickListener wClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dtData.clear();
				initDate(Integer.valueOf(view.getTag().toString()));
				setDwData();
				openData(false);
			}
		};
		tvToday.setOnClickListener(wClickListener);
		tvYestarday.setOnClickListener(wClickListener);
		tvWeek.setOnClickListener(wClickListener);
		tvMonth.setOnClickListener(wClickListener);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.menu_money, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.itemQry:
				Intent qryIntent = new Intent(wContext, QryMoneyActivityMore.class);
				startActivityForResult(qryIntent, PubVarDefine.requestCode_qrymore);
				return true;
			case R.id.itemRefresh:
				// Reloads with the current dwData, which may be a filter returned by the query
				// screen rather than a tab range.
				openData(false);
				return super.onOptionsItemSelected(item);
			case R.id.itemAddMoney:
				// Each add item checks the user's NEWIN right for its own function code. With the
				// right it opens the editor as type 1 or 2 under request 140; otherwise a message
				// dialog appears instead.
				if (PubDbFunc.getFuncRightByUser(
						AppDataAccess.getInstance().fdtUserPriFunc,
						"NEWIN", 6101)) {
					Intent intent1 = new Intent(wContext, MoneyItemActivity.class);
					intent1.putExtra("MoneyType", 1);
					startActivityForResult(intent1, 140);

				}else{
					ShowDialog.showMsgDlg(wContext, "您没有新增权限，请与系统管理员联系！");
				}
				return  true;
			case R.id.itemAddFund:
				if (PubDbFunc.getFuncRightByUser(
						AppDataAccess.getInstance().fdtUserPriFunc,
						"NEWIN", 6102)) {
					Intent intent2 = new Intent(wContext, MoneyItemActivity.class);
					intent2.putExtra("MoneyType", 2);
					startActivityForResult(intent2, 140);

				}else{
					ShowDialog.showMsgDlg(wContext, "您没有新增权限，请与系统管理员联系！");
				}
				return  true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the result code, not the request code. For 80 it takes the query screen's
		// filter from AppDataAccess, and initDate(5) deselects the tabs and shows the custom label
		// without touching the dates. For 150 it reloads with the current filter, and any other
		// result is ignored.
		switch (resultCode) {
			case 80:
				dwData = AppDataAccess.getInstance().getDw();
				initDate(5);
				openData(false);
				break;
			case 150:
				openData(false);
				break;
		}
	}

}
