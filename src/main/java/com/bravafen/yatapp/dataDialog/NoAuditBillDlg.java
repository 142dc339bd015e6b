/*
 * Displays a read-only list of bills from a DataTableView. For each row it shows the date, bill
 * number, bill name and destination. The dialog is built and shown as soon as the object is
 * constructed.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.widgets.WorkDialog;

public class NoAuditBillDlg {

	private ListView wListView;// 列表选项
	private Dialog mDialog;// 对话框dlg
	private Context wContext;// 上下文

	/**
	 * 实时创建对话框
	 * 
	 * @param context
	 *            上下文
	 * @param dataTableView
	 *            DataTableView 设置对话框的数据列表项，必须传入列表参数
	 */
	public NoAuditBillDlg(Context context,
			DataTableView dataTableView) {
		wContext = context;
		initDialog(dataTableView);
	}


	/**
	 * This runs from the constructor, and the class has no other method to reopen or refresh the
	 * dialog.
	 */
	protected void initDialog(DataTableView dataTableView) {
		View view = LayoutInflater.from(wContext).inflate(
				R.layout.dlg_typelist, null);
		mDialog = WorkDialog.getDlg(wContext, view);
		TextView tv = (TextView) view.findViewById(R.id.dlg_type_title);
		tv.setText("未审核单据");

		wListView = (ListView) view.findViewById(R.id.dlg_type_list);

		Button btRetun = (Button) view.findViewById(R.id.dialog_laststep);
		Button btSure = (Button) view.findViewById(R.id.dialog_sure);
		Button btsis = (Button) view.findViewById(R.id.dialog_dismiss);
		// Only the confirm button stays visible, and it just dismisses. No result goes back to the
		// caller.
		btSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		btRetun.setVisibility(View.GONE);
		btsis.setVisibility(View.GONE);
		wListView.setAdapter(new TableListAdapter(wContext, dataTableView) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// fInflater and fTableView come from TableListAdapter. Each row inflates a fresh
				// view and ignores convertView.
				View view = fInflater.inflate(R.layout.listitem_noaudit,
						null);
				TextView tvBillDate = (TextView) view
						.findViewById(R.id.tv_bill_date);
				TextView tvBillNo = (TextView) view
						.findViewById(R.id.tv_billno);
				TextView tvBilltype = (TextView) view
						.findViewById(R.id.tv_bill_type);
				TextView tvStock = (TextView) view.findViewById(R.id.tv_stock);
				DataRow dataRow = fTableView.getRow(position);
				// BILLDATE goes through getRowValueorDate rather than getRowValueAsString, so the
				// base adapter decides its text.
				tvBillDate.setText(getRowValueorDate(dataRow,
						"BILLDATE", ""));
				tvBillNo.setText(getRowValueAsString(dataRow, "BILLNO", ""));
				tvBilltype
						.setText(getRowValueAsString(dataRow, "BILLNAME", ""));
				tvStock.setText(getRowValueAsString(dataRow,
						"DESTSTONAME", ""));
				return view;
			}
		});
		mDialog.show();
	}

}
