/*
 * Lets the user split a bill's payment across the open funds and writes the result back to the
 * host bill screen. The constructor reads the bill id and type from the host, builds and shows the
 * dialog with a wait overlay, then starts two loads at once: funds with STATE 0, and the bill's
 * existing pay rows, which are reused from the host if it already holds them. Each load sets its
 * own flag on the UI thread, and whichever finishes second builds the adapter. Amounts edited in
 * the list go into the fund rows. Confirm rebuilds the pay rows from the non-zero amounts and
 * reports them back.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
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
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.widgets.WaitDialog;

import java.text.DecimalFormat;

public class FundMoneyDlg {
	private Context mContext;
	private Dialog mDlg;

	private ListView wListView;
	private TextView tvTotal;

	private SetText wSetText;

	private WaitDialog mWaitDialog;

	/**
	 * dtFund holds the editable fund list, whose PAYMONEY column carries the amounts being
	 * entered. dtBillpay holds the bill's pay rows, which are rebuilt on confirm.
	 */
	private DataTable dtFund, dtBillpay;
	private DataTableView dtvFund, dtvPay;

	private TableListAdapter wAdapter;

	private int billtype;
	private long id;

	/**
	 * Both flags are read and set only inside UI-thread runnables, so the check-then-build in each
	 * callback cannot interleave. That guarantees initAdapter runs once, after both tables are
	 * present.
	 */
	private boolean bPay = false;
	private boolean bFund = false;

	public FundMoneyDlg(Context context, SetText aSetText) {
		this.mContext = context;
		this.wSetText = aSetText;
		mWaitDialog = new WaitDialog(mContext);
		// The context must be a BillItemActivity; these casts and later ones throw for any other
		// host.
		this.id = ((BillItemActivity) mContext).getBillId();
		this.billtype = ((BillItemActivity) mContext).getBillType();
		initDlg();
		// initDlg has to run first, because initAdapter and setTotal use wListView and tvTotal,
		// and the wait overlay must be up before a callback dismisses it.
		getData();
		getData2();
	}

	private void getData2() {
		// A pay table the host already holds is reused, so amounts entered in an earlier session
		// of this dialog are shown again.
		dtBillpay = ((BillItemActivity) mContext).getDtBillPay();
		if (dtBillpay == null) {
			dtBillpay = new DataTable("billpay");
			// Loads only the pay rows whose BILLID equals this bill's id.
			WhereExpression dw = new BinaryExpression(new FieldExpression(
					"BILLID"), new ConstantExpression(id, DataType.LargeInt),
					BinaryOperator.Equal);
			AppDataAccess.getInstance().GetDataAdapter_FD()
					.fillAsync(dtBillpay, dw, new FillRequestTask.Callback() {

						@Override
						public void completed(FillRequestTask arg0, Object arg1) {
							// On failure or cancel the flag stays false, so the adapter is never
							// built and the list stays empty.
							if (arg0.isFailed() || arg0.isCancelled()) {
								((Activity) mContext)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												mWaitDialog.dlgDimss();
												Toast.makeText(
														mContext,
														"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
								return;
							} else {
								((Activity) mContext)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												bPay = true;
												if (bFund) {
													mWaitDialog.dlgDimss();
													initAdapter();
												}
											}
										});
							}
						}
					}).execute();
		} else {
			// This path runs synchronously while the fund load is still pending, so normally bFund
			// is false here. The fund callback then sees bPay true, dismisses the overlay and
			// builds the adapter.
			bPay = true;
			if (bFund) {
				initAdapter();
			}
		}
	}

	private void getData() {
		dtFund = new DataTable("billpayfund");
		// Only funds with STATE equal to 0 are loaded.
		WhereExpression dw = new BinaryExpression(new FieldExpression("STATE"),
				new ConstantExpression(0, DataType.Integer),
				BinaryOperator.Equal);
		AppDataAccess.getInstance()
				.GetDataAdapter_FD()
				.fillAsync(dtFund, dw, new FillRequestTask.Callback() {
					@Override
					public void completed(FillRequestTask arg0, Object arg1) {
						if (arg0.isFailed() || arg0.isCancelled()) {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mWaitDialog.dlgDimss();
									Toast.makeText(
											mContext,
											"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",
											Toast.LENGTH_SHORT).show();
								}
							});
							return;
						} else {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									bFund = true;
									if (bPay) {
										mWaitDialog.dlgDimss();
										initAdapter();
									}
								}
							});
						}
					}
				}).execute();
	}

	private void removePayListener() {
		try {
			if (dtvPay != null) {
				dtBillpay.removeTableChangedListener(dtvPay);
			}
		} catch (Exception e) {
		}
	}

	private void initAdapter() {
		dtvFund = new DataTableView(dtFund);
		dtvPay = new DataTableView(dtBillpay);
		// The view is registered as a listener on dtBillpay so it follows the deletes and
		// additions made later in getString.
		dtBillpay.addTableChangedListener(dtvPay);
		// non-admin users only see the funds they are allowed to use
		if (!PubVarDefine.psUserRoleCode.equals("ADMIN")
				&& PubVarDefine.pbPriFund) {
			dtvFund.setFilter(new DataTableView.Filter() {
				@Override
				public boolean evaluate(DataRow dr) {
					// getValue falls back to 0L only if reading the field throws.
					long wlFundId = (Long) getValue(dr, "FUNDID", 0L);
					return (AppDataAccess.getInstance().pListFundID
							.contains(wlFundId));
				}
			});
		}
		// Copies the saved amounts into the matching fund rows by FUNDID. If two pay rows share a
		// FUNDID, the later one wins: rows holding 30 and then 50 leave 50.
		for (int i = 0; i < dtvFund.getCount(); i++) {
			DataRow dr = dtvFund.getRow(i);
			for (int j = 0; j < dtvPay.getCount(); j++) {
				DataRow dr2 = dtvPay.getRow(j);
				if (dr2.getField("FUNDID").equals(dr.getField("FUNDID"))) {
					dr.setField("PAYMONEY", dr2.getField("PAYMONEY"));
				}
			}
		}

		wAdapter = new TableListAdapter(mContext, dtvFund) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Each call inflates a fresh row view and attaches a new watcher, so no watcher is
				// carried over to another position through convertView.
				View view = LayoutInflater.from(fContext).inflate(
						R.layout.listitem_fundmoney, null);
				final DataRow dr = fTableView.getRow(position);
				TextView tv = (TextView) view.findViewById(R.id.tv_item);
				final EditText edt = (EditText) view
						.findViewById(R.id.edt_item);
				tv.setText(getRowValueAsString(dr, "FUNDNAME", ""));
				// A zero amount leaves the box empty instead of showing 0.
				if ((Double) getValue(dr, "PAYMONEY", 0.0) != 0) {
					edt.setText(""
							+ getFormatValue(dr, "PAYMONEY", double.class, 0));
				}
				edt.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// An empty box or a lone "." is stored as 0.0. For example
						// ".5" becomes 0.5, while "12.5" becomes 12.5.
						if (s.toString().equals("")
								|| s.toString().equals(".")) {
							dr.setField("PAYMONEY", 0.0);
							setTotal();
						} else {
							dr.setField("PAYMONEY",
									Double.valueOf(s.toString()));
							setTotal();
						}

					}
				});
				return view;
			}
		};
		wListView.setAdapter(wAdapter);
		setTotal();
	}

	private void setTotal() {
		double money = 0;
		for (int i = 0; i < dtvFund.getCount(); i++) {
			// Sums only the rows the filter lets through, so funds hidden from the user never
			// count toward the total.
			money += (Double) dtvFund.getRow(i).getField("PAYMONEY");
		}

		DecimalFormat decimalFormat = new DecimalFormat(
				PubVarDefine.psFormatMoney);
		tvTotal.setText("合计金额：" + decimalFormat.format(money));
	}

	private void initDlg() {
		// Cancelling is disabled, so the dialog can only close through its two buttons.
		mDlg = new Dialog(mContext, R.style.wait_dlg);
		mDlg.setCancelable(false);
		View v = LayoutInflater.from(mContext).inflate(R.layout.dlg_fundmoney,
				null);
		TextView tvDiaTitle = (TextView) v.findViewById(R.id.dlg_type_title);
		tvTotal = (TextView) v.findViewById(R.id.total);
		String title = "请输入金额";
		// Only bill types 1, 2 and 5 to 8 get a specific title; any other type keeps the default
		// prompt.
		switch (billtype) {
		case 5:
			title = "付款金额";
			break;
		case 6:
			title = "收款金额";
			break;
		case 7:
			title = "退款金额";
			break;
		case 8:
			title = "退款金额";
			break;
		case 1:
			title = "预付金额";
			break;
		case 2:
			title = "预收金额";
			break;
		default:
			break;
		}
		tvDiaTitle.setText(title);
		wListView = (ListView) v.findViewById(R.id.dlg_type_list);

		Button btSure = (Button) v.findViewById(R.id.dialog_sure);
		Button btDis = (Button) v.findViewById(R.id.dialog_dismiss);
		btDis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing this way leaves the pay table and the host untouched.
				removePayListener();
				mDlg.dismiss();
			}
		});

		btSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getString rewrites the pay table and pushes it to the host before the summary
				// text reaches the callback.
				wSetText.setText(getString());
				removePayListener();
				mDlg.dismiss();
			}
		});

		mDlg.setContentView(v);
		mDlg.show();
		// The overlay stays up until both loads succeed; on failure the callbacks dismiss it.
		mWaitDialog.waitDlg("");
	}

	/**
	 * The default is returned only when getField throws. A field that exists but holds null is
	 * returned as null.
	 */
	private Object getValue(DataRow dr, String fieldname, Object defVlaue) {
		{
			Object o;
			try {
				o = dr.getField(fieldname);
			} catch (Exception e) {
				o = defVlaue;
			}
			return o;
		}
	}

	private String getString() {
		// Deletes from the end so the indexes still to be visited are not shifted by each delete.
		for (int i = dtvPay.getCount() - 1; i > -1; i--) {
			dtvPay.getRow(i).delete();
		}
		dtvPay.refresh();

		StringBuilder sb = new StringBuilder("");
		double money = 0;
		for (int i = 0; i < dtvFund.getCount(); i++) {
			DataRow dr = dtvFund.getRow(i);
			// Funds whose amount is exactly 0.0 produce no pay row and are left out of the
			// summary.
			if (!dr.getField("PAYMONEY").equals(0.0)) {
				DataRow dr2 = dtBillpay.addNewRow();
				dr2.setField("BILLID", id);
				dr2.setField("BILLTYPE", billtype);
				dr2.setField("FUNDID", dr.getField("FUNDID"));
				dr2.setField("PAYMONEY", dr.getField("PAYMONEY"));
				// Builds "name amount;" for each row, so two funds give "A 100.0;B 50.0;" before
				// the trailing separator is trimmed below.
				sb.append(dr.getField("FUNDNAME").toString() + " "
						+ dr.getField("PAYMONEY") + ";");
				money += (Double) dr.getField("PAYMONEY");
			}
		}
		if (sb.length() != 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		((BillItemActivity) mContext).setDtBillPay(dtBillpay, money);

		// Before returning, the rebuilt table and its sum, 150.0 in the example above, have
		// already been handed to the host.
		return sb.toString();
	}
}
