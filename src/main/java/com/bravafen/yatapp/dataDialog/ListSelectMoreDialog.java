/*
 * Shows a dialog listing rows the caller has already chosen, with a delete icon on each row, and
 * reports actions back through a GetData callback. The constructor keeps the caller's list and
 * callback, builds the dialog, and then attaches an adapter whose row layout depends on type. Row
 * deletes and the return button call back with individual rows. The confirm button calls back with
 * null. Display and callback share one list, so rows the callback removes vanish on the next
 * notifyDataSetChanged.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.ListRowAdapter;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.WorkDialog;

import java.util.ArrayList;
import java.util.List;

public class ListSelectMoreDialog {

	private Context wContext;// 上下文
	private Dialog mDialog;// 对话框dlg
	/**
	 * This holds the caller's own list by reference, not a copy, so changes the callback makes to
	 * that list reach the adapter.
	 */
	private List<DataRow> wList;// 列表选项
	private List<Double> wNumList;// 填写数量
	private GetData wGetData;// 选定后方法
	private ListView wListView;
	private ListRowAdapter wAdapter;
	/**
	 * Type 0 shows goods name and code, while 1 and 2 show client name and code under different
	 * privilege keys. Any other value leaves both text views empty.
	 */
	private int type;// 来源列表类型

	 /**
	 * 实时创建对话框
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            DataRow 设置对话框的数据列表项，必须传入列表参数
	 */
	public ListSelectMoreDialog(Context context, List<DataRow> list,
			GetData getData, int type) {
		wContext = context;
		wList = list;
		this.type = type;
		wGetData = getData;
		wNumList = new ArrayList<Double>();
		// getDialog must run first because it assigns wListView, which initAdapter uses when
		// attaching the adapter.
		getDialog();
		initAdapter();
	}

	/**
	 * 初始化adapter，按类型区分显示内容
	 */
	private void initAdapter() {
		for (int i = 0; i < wList.size(); i++) {
		}
		wAdapter = new ListRowAdapter(wContext, wList) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every call inflates a new row view and ignores convertView, so each delete
				// listener is bound to the current row.
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_listselectmoredlg, null);
				final DataRow dr = wList.get(position);
				TextView tv = (TextView) view.findViewById(R.id.tv_name);
				TextView code = (TextView) view.findViewById(R.id.tv_code);
				switch (type) {
				case 0:
					// When field privileges are on and the check returns false, the password input
					// type masks the text. The view itself stays visible.
					if (PubVarDefine.pbUserPrifield
							&& !PubDbFunc.getUserPrifield(AppDataAccess
									.getInstance().fdtUserPrifield,
									"TFMGOODSQUERY@G1", "GOODSNAME", true)) {
						tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					if (PubVarDefine.pbUserPrifield
							&& !PubDbFunc.getUserPrifield(AppDataAccess
									.getInstance().fdtUserPrifield,
									"TFMGOODSQUERY@G1", "GOODSCODE", true)) {
						code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					tv.setText(getRowValueAsString(dr, "GOODSNAME", ""));
					code.setText(getRowValueAsString(dr, "GOODSCODE", ""));
					break;
				case 1:
					if (PubVarDefine.pbUserPrifield
							&& !PubDbFunc.getUserPrifield(AppDataAccess
									.getInstance().fdtUserPrifield,
									"TFMCLIENTQUERY1@G1", "CLIENTNAME", true)) {
						tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					if (PubVarDefine.pbUserPrifield
							&& !PubDbFunc.getUserPrifield(AppDataAccess
									.getInstance().fdtUserPrifield,
									"TFMCLIENTQUERY1@G1", "CLIENTCODE", true)) {
						code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					tv.setText(getRowValueAsString(dr, "CLIENTNAME", ""));
					code.setText(getRowValueAsString(dr, "CLIENTCODE", ""));
					break;
				case 2:
					if (PubVarDefine.pbUserPrifield
							&& !PubDbFunc.getUserPrifield(AppDataAccess
									.getInstance().fdtUserPrifield,
									"TFMCLIENTQUERY2@G1", "CLIENTNAME", true)) {
						tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					if (PubVarDefine.pbUserPrifield
							&& !PubDbFunc.getUserPrifield(AppDataAccess
									.getInstance().fdtUserPrifield,
									"TFMCLIENTQUERY2@G1", "CLIENTCODE", true)) {
						code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					tv.setText(getRowValueAsString(dr, "CLIENTNAME", ""));
					code.setText(getRowValueAsString(dr, "CLIENTCODE", ""));
					break;
				}
				// The delete icon hands the row to the callback and then refreshes. It does not
				// touch wList itself.
				ImageView del = (ImageView) view.findViewById(R.id.del);
				del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						wGetData.getDataRow(dr);
						wAdapter.notifyDataSetChanged();
					}
				});
				return view;
			}
		};
		wListView.setAdapter(wAdapter);
	}

	/**
	 * 初始化对话框
	 */
	private void getDialog() {
		View view = LayoutInflater.from(wContext).inflate(
				R.layout.dlg_typelist, null);
		mDialog = WorkDialog.getDlg(wContext, view);
		TextView tv = (TextView) view.findViewById(R.id.dlg_type_title);
		tv.setText("已选择商品");

		wListView = (ListView) view.findViewById(R.id.dlg_type_list);
		Button btRetun = (Button) view.findViewById(R.id.dialog_laststep);
		Button btSure = (Button) view.findViewById(R.id.dialog_sure);
		Button btsis = (Button) view.findViewById(R.id.dialog_dismiss);
		btsis.setVisibility(View.GONE);

		btRetun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Walking from the last index down keeps the remaining indices valid if each
				// callback call removes its row from the shared list.
				for (int i = wList.size() - 1; i > -1; i--) {
					DataRow dr = wList.get(i);
					wGetData.getDataRow(dr);
				}
				wAdapter.notifyDataSetChanged();
				mDialog.dismiss();
				wListView.clearFocus();
			}
		});

		btSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming passes null instead of a row, so GetData implementations must accept
				// null.
				wGetData.getDataRow(null);
				mDialog.dismiss();
			}
		});

		mDialog.setContentView(view);
	}

	/**
	 * 对外方法，调起对话框
	 */
	public void show() {
		mDialog.show();
	}

	/**
	 * Returns defaultValue both when the field is null and when getField throws, for example for a
	 * column the row lacks.
	 */
	protected String getRowValueAsString(DataRow aRow, String aColumnName,
			String defaultValue) {
		try {
			Object val = aRow.getField(aColumnName);
			return val != null ? val.toString() : defaultValue;
		} catch (Exception ex) {
			return defaultValue;
		}
	}
}
