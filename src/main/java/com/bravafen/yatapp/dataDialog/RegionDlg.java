/*
 * Asynchronously loads data items whose DATATYPE equals the given title and whose PARENTID equals
 * the given id, then lets the user pick one. A wait indicator covers the load. When id is 0, the
 * first top-level row's ID is used to load its children, and only that second result is listed. A
 * tapped row, or null from the return button, is passed to GetData and closes the dialog.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.widgets.WaitDialog;
import com.bravafen.yatapp.widgets.WorkDialog;

public class RegionDlg {

	Context wContext;// 上下文
	Dialog mDialog;// 对话框dlg
	TableListAdapter wAdapter;
	ListView wListView;// 列表选项
	GetData wGetData;
	WaitDialog mWaitDialog;
	DataTableView dtvTable;
	DataTable dtTable;
	/**
	 * This is used only as the DATATYPE filter value. The visible title is fixed in initDialog.
	 */
	String wTitle;
	
	public RegionDlg(Context context, GetData getdata,String title,long id) {
		wContext = context;
		wGetData=getdata;
		mWaitDialog=new WaitDialog(wContext);
		wTitle=title;
		// initDialog shows the dialog and the wait indicator before getData starts the load, and
		// the load callback dismisses the indicator.
		initDialog();
		getData(id);
	}
	
	private void getData(final long id){
		// Each call, including the recursive one, replaces dtTable with a new table.
		dtTable=new DataTable("dataitem");
		WhereExpression dw1 = new BinaryExpression(new FieldExpression("D.DATATYPE"),
				new ConstantExpression(wTitle, DataType.String), BinaryOperator.Equal);
		WhereExpression dw2 = new BinaryExpression(new FieldExpression("D.PARENTID"),
				new ConstantExpression(id, DataType.LargeInt), BinaryOperator.Equal);
		WhereExpression dw = new BinaryExpression(dw1, dw2, BinaryOperator.And);
		AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtTable, dw,
				new FillRequestTask.Callback() {
					
					@Override
					public void completed(FillRequestTask fillRequestTask, Object o) {
						// UI work is posted via runOnUiThread, which needs wContext cast to
						// Activity. On failure or cancellation, a toast appears and the dialog
						// stays open with no adapter.
						if (fillRequestTask.isFailed()
								|| fillRequestTask.isCancelled()) {
							((Activity) wContext).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mWaitDialog.dlgDimss();
									Toast.makeText(
											wContext,
											"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",
											Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						// For example, getData(0) loads top-level rows. If the first row has ID 7,
						// getData(7) reloads with PARENTID 7. The ID field must be a Long for that
						// cast. An empty top-level result goes straight to display.
						dtvTable = new DataTableView(dtTable);
						((Activity) wContext).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// 顶级查询时取第一条记录的ID继续查询下级
								if(id==0 && dtTable.getRows().getCount()>0) getData((Long)dtTable.getRows().getRow(0).getField("ID"));
								else{
									// The adapter is only attached after the second-level load;
									// for id 0 a non-empty first result set is never displayed.
									initAdapter();
									mWaitDialog.dlgDimss();
								}
							}
						});
					}
				}).execute();
	}
	
	private void initAdapter() {
		wAdapter = new TableListAdapter(wContext, dtvTable) {

			@Override
			public View getView(int i, View view, ViewGroup parent) {
				// Recycles convertView when present and shows only the DATA2 column of each row.
				if (view == null) {
					view = LayoutInflater.from(fContext).inflate(
							R.layout.dlg_selectdb_item, null);
				}
				TextView tv = (TextView) view.findViewById(R.id.tv_item);
				tv.setText(getRowValueAsString(fTableView.getRow(i), "DATA2", ""));
				return view;
			}
		};
		wListView.setAdapter(wAdapter);
	}

	protected void initDialog() {
		View view = LayoutInflater.from(wContext).inflate(
				R.layout.dlg_typelist, null);
		mDialog = WorkDialog.getDlg(wContext, view);

		TextView tv = (TextView) view.findViewById(R.id.dlg_type_title);
		tv.setText("选择地址");

		wListView = (ListView) view.findViewById(R.id.dlg_type_list);

		Button btRetun = (Button) view.findViewById(R.id.dialog_laststep);
		Button btSure = (Button) view.findViewById(R.id.dialog_sure);
		Button btDis = (Button) view.findViewById(R.id.dialog_dismiss);
		// Dismiss closes the dialog without a callback, while the return button calls back with
		// null.
		btDis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		btSure.setVisibility(View.GONE);
		btRetun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wGetData.getDataRow(null);
				mDialog.dismiss();
			}
		});
		wListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long rowId) {
				// The adapter is attached only after a successful load, so dtvTable is set
				// whenever a row can be tapped.
				wGetData.getDataRow(dtvTable.getRow(position));
				mDialog.dismiss();
			}
		});
		mDialog.show();
		mWaitDialog.waitDlg("");
	}

}
