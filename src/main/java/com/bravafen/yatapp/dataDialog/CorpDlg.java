/*
 * Loads the corpitem table in the background and lists each row's company name, contact, phone
 * numbers and address in a single-choice dialog built on BaseDialogSingle. getData starts the
 * fetch. On success its callback builds dtvTable and then calls initAdapter on the UI thread, so
 * initAdapter relies on dtvTable already being set.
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
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;

public class CorpDlg extends BaseDialogSingle {

	public CorpDlg(Context context, GetData getData) {
		super(context, getData, "发货地址");
	}

	@Override
	protected void getData() {
		// A new table is made on each fetch, so a repeat fetch replaces the earlier rows instead
		// of adding to them.
		dtTable = new DataTable("corpitem");
		AppDataAccess.getInstance().GetDataAdapter_BD()
				.fillAsync(dtTable, new FillRequestTask.Callback() {					
					@Override
					public void completed(FillRequestTask fillRequestTask, Object userData) {
						// A failed or cancelled fetch takes the else branch: a toast, the wait
						// dialog closed, and no adapter set.
						if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
							dtvTable = new DataTableView(dtTable);
							((Activity) wContext).runOnUiThread(new Runnable() {
								public void run() {
									initAdapter();
									mWaitDialog.dlgDimss();
								}
							});
						} else {
							((Activity) wContext).runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",Toast.LENGTH_SHORT).show();
									mWaitDialog.dlgDimss();
								}
							});
						}
					}
				}).execute();
	}

	@Override
	protected void initAdapter() {
		wAdapter = new TableListAdapter(wContext, dtvTable) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// A layout is inflated only when there is no recycled view; a recycled row is
					// refilled below, so no stale text is left.
					convertView = LayoutInflater.from(fContext).inflate(R.layout.dlg_item_crop, null);
				}
				TextView title = (TextView) convertView.findViewById(R.id.tv_item);
				TextView man = (TextView) convertView.findViewById(R.id.linkman);
				TextView telephone = (TextView) convertView.findViewById(R.id.telephone);
				TextView address = (TextView) convertView.findViewById(R.id.address);
				title.setText(getRowValueAsString(fTableView.getRow(position), "CORPNAME", ""));
				man.setText(getRowValueAsString(fTableView.getRow(position), "LINKMAN", ""));
				// Both numbers share one line, and a missing field becomes an empty string: no
				// MOBILEPHONE and TELEPHONE "123" gives "手机：  电话：123".
				telephone.setText("手机："+ getRowValueAsString(fTableView.getRow(position), "MOBILEPHONE", "") 
						+ "  电话："+getRowValueAsString(fTableView.getRow(position), "TELEPHONE", ""));
				address.setText(getRowValueAsString(fTableView.getRow(position), "ADDRESS", ""));

				return convertView;
			}
		};
		wListView.setAdapter(wAdapter);
	}
}
