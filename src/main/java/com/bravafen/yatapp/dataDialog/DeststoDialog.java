/*
 * Lists storage rows by name in a single-choice dialog, limited to the stores the user may use
 * when store rights are on. getData reads the store-rights parameter and starts an asynchronous
 * fill of storageitem. On success the callback builds dtvTable, then calls initAdapter on the UI
 * thread and closes the wait dialog. initAdapter sets the rights filter on the view before handing
 * it to the adapter.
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
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.utils.PubDbFunc;

/**
 * 仓库选择
 * 
 * @Class：DeststoDialog.java
 * @Package：com.bravafen.yatapp.dataDialog
 */
public class DeststoDialog extends BaseDialogSingle {

	/**
	 * This flag is read from the "启用仓库权限" parameter on each fetch; with it on, a non-admin user
	 * sees only the stores in pListSotID. No initializer: super() has already set it via getData.
	 */
	boolean wbUseStoRight;// 是否使用仓库权限管理

	public DeststoDialog(Context context, GetData getData, int type) {
		super(context, getData, "选择仓库", type);
	}

	@Override
	protected void getData() {
		dtTable = new DataTable("storageitem");
		// The setting is read before the fill starts, so initAdapter uses the value that was in
		// force for this fetch; a missing parameter counts as false.
		wbUseStoRight = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "启用仓库权限", false);
		AppDataAccess.getInstance().GetDataAdapter_BD().fillAsync(dtTable, new FillRequestTask.Callback() {

			@Override
			public void completed(FillRequestTask fillRequestTask, Object userData) {
				if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
					dtvTable = new DataTableView(dtTable);
					((Activity) wContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initAdapter();
							mWaitDialog.dlgDimss();
						}
					});
				} else {
					((Activity) wContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWaitDialog.dlgDimss();
							Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).execute();

	}

	@Override
	protected void initAdapter() {
		// The filter applies only when rights are on and the role code is not exactly "ADMIN";
		// otherwise every row is listed.
		if (!PubVarDefine.psUserRoleCode.equals("ADMIN") && wbUseStoRight)
			dtvTable.setFilter(new DataTableView.Filter() {
				@Override
				public boolean evaluate(DataRow dataRow) {
					// A row without an ID is checked as 0L. If pListSotID holds 3 and 7, only the
					// stores with ID 3 and 7 stay in the list.
					return AppDataAccess.getInstance().pListSotID.contains((Long) getValue(dataRow, "ID", 0L));
				}
			});
		wAdapter = new TableListAdapter(wContext, dtvTable) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(fContext).inflate(R.layout.dlg_selectdb_item, null);
				}
				DataRow dr = fTableView.getRow(position);
				TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
				tv.setText(getRowValueAsString(dr, "STONAME", ""));
				return convertView;
			}
		};
		wListView.setAdapter(wAdapter);
	}
}
