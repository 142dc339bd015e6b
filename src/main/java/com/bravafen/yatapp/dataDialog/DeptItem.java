/*
 * Fetches department rows that match a filter expression and lists their names in a dialog built
 * on BaseDialog. getData builds the filter and starts an asynchronous fill. On success the
 * callback runs on the UI thread, where it records the first row's ID in wRootId and wListID,
 * binds the adapter and closes the wait dialog. Tapping a row closes the dialog and passes that
 * row to setValue.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 部门
 * 
 * @Class：DeptItem.java
 * @Package：com.bravafen.yatapp.dataDialog
 */
public class DeptItem extends BaseDialog {

	public DeptItem(Context context, GetData listener) {
		super(context, "选择部门", listener);
	}

	@Override
	protected void getData() {
		dtTable = new DataTable("deptitem");
		// The base filter keeps only rows where D.DATAKIND is 0.
		WhereExpression dw = new BinaryExpression(new FieldExpression("D.DATAKIND"), new ConstantExpression(0, DataType.Integer), BinaryOperator.Equal);
		// Without "108" in arrExtraList the filter becomes DATAKIND = 0 AND GROUPID = 1; with it,
		// rows with DATAKIND 0 from any group are returned.
		if (!PubVarDefine.arrExtraList.contains("108")) {
			dw = new BinaryExpression(new BinaryExpression(new FieldExpression("D.DATAKIND"), new ConstantExpression(0, DataType.Integer), BinaryOperator.Equal),
					new BinaryExpression(new FieldExpression("D.GROUPID"), new ConstantExpression(1, DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And);
		}

		AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtTable, dw, new FillRequestTask.Callback() {

			@Override
			public void completed(FillRequestTask fillRequestTask, Object userData) {
				if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
					dtvTable = new DataTableView(dtTable);
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// the first row is the root department
							if (dtvTable.getCount() > 0) {
								DataRow dr = dtvTable.getRow(0);
								// The ID field is cast to Long, so it must hold a Long value.
								wRootId = (Long) dr.getField("ID");
								wListID.add(wRootId);
							}
							initAdapter();
							mWaitDialog.dlgDimss();
						}
					});
				} else {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWaitDialog.dlgDimss();
							Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).execute();
	}

	@Override
	protected void initAdapter() {
		wAdapter = new TableListAdapter(mContext, dtvTable) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(fContext).inflate(R.layout.dlg_selectdb_item, null);
				}
				TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
				tv.setText(getRowValueAsString(fTableView.getRow(position), "DEPTNAME", ""));
				// The listener is set again on every bind because a recycled view still carries
				// the previous position's listener; position is final so the listener can capture
				// it.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the row is handed on, so the receiver
						// runs after it has closed.
						mDlg.dismiss();
						setValue.getDataRow(fTableView.getRow(position));
					}
				});
				return convertView;
			}
		};
		wListView.setAdapter(wAdapter);
		// Clearing the list's item listener leaves the per-row listener set in getView as the only
		// way to pick a department.
		wListView.setOnItemClickListener(null);
	}

}
