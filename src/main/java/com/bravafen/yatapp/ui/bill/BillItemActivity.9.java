/*
 * Handles the results returned to the bill-editing screen and looks up goods by scanned barcode,
 * writing the chosen values into the bill header row and its detail table. Each returned selection
 * is dispatched first by request code and then by result code; it updates drBill or adds, merges
 * or deletes rows of dtDetail, then refreshes the adapter, enables saving and recomputes the bill
 * totals. The barcode and unaudited-bill checks run asynchronous server queries whose callbacks
 * return to the UI thread before touching views or rows.
 */
package com.bravafen.yatapp.ui.bill;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.widget.Toast;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataRowCollection;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.dataDialog.NoAuditBillDlg;
import com.bravafen.yatapp.ui.sel.SelGoodsActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.RowItemView;
import com.bravafen.yatapp.widgets.ShowDialog;
import java.text.SimpleDateFormat;
import java.util.List;

/*
 * 单据主界面
 */
public class BillItemActivity extends BillBaseActivity implements PopupMenu.OnMenuItemClickListener {

	/**
	 * Formats BILLDATE into the date string sent by the unaudited-bill check.
	 */
	private SimpleDateFormat mTimeFormat2;

	private CustomAdapter adtDetail;
	/**
	 * Header row of the bill being edited; every callback writes its selected values here.
	 */
	private DataRow drBill;
	private DataTable dtBill;
	private DataTable dtDetail;
	/**
	 * View over dtDetail; the delete branch filters it temporarily and the barcode lookup scans it
	 * to find an existing line for the same goods.
	 */
	private DataTableView dvDetail;
	/**
	 * Header field widgets, matched to a callback by the "fieldname" extra so their displayed text
	 * can follow the row value.
	 */
	private List<RowItemView> wListRowItemView;
	private int wiBillType;					// 单据类型
	private String wsBarCodeSeprate="";
	private String wsBarCodeStyle;			// 条码组成格式
	private boolean wbModify;				// 是否修改单据
	/**
	 * Comma-separated list of fields to copy from the selected client into the bill, each either
	 * "dest=src" or a bare name.
	 */
	private String wsCopyClientExt2 = "";
	private boolean wbSameGoodsMulti = true;	// 相同商品是否允许录入多条明细，为否时合并到一条记录上
	/**
	 * Used only when modifying an existing bill; each deleted detail ID is passed to
	 * updateTmpDetail together with views over these tables.
	 */
	private DataTable dtOldDetail,dtTmpDetail;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on request code first; codes without their own case fall to the result-code
		// switch in default.
		switch (requestCode) {
			case 152: {	// 选择业务往来单位（带出业务往来单位扩展字段值）
				DataRow drRowClient = (DataRow)pAppDataAccess.getTypeRow();
				drBill.setField("CLIENTID2", drRowClient.getField("ID"));
				drBill.setField("CLIENTNAME2",drRowClient.getField("CLIENTNAME"));
				// Example: "3,extnum5,EXT1=extnum2" copies EXTNUM3 to EXTNUM3, EXTNUM5 to EXTNUM5
				// and EXTNUM2 to EXT1; bare names without "extnum" get that prefix, and all names
				// are upper-cased.
				if (!wsCopyClientExt2.equals("")) {
					String[] arrExtField = wsCopyClientExt2.split(",");
					for (String strItem: arrExtField) {
						String strDesc;
						String strSrc;
						int iIndex = strItem.indexOf("=");
						if (iIndex == -1) {
							if (strItem.indexOf("extnum") == -1) {
								strDesc = "extnum" + strItem;
								strSrc = "extnum" + strItem;
							} else {
								strDesc = strItem;
								strSrc = strItem;
							}
						} else {
							strDesc = strItem.substring(0, iIndex);
							strSrc = strItem.substring(iIndex + 1);
						}
						// Only columns that exist in the header table are written; a failing copy
						// is ignored so one bad entry does not stop the rest.
						if (dtBill.getColumns().getColumn(strDesc.toUpperCase()) != null) {
							try {
								drBill.setField(strDesc.toUpperCase(),drRowClient.getField(strSrc.toUpperCase()));
							}catch(Exception e){
							}
						}
					}
				}
				// This branch breaks without calling super, so the base class never sees request
				// 152.
				initBillValue(drBill);
				break;
			}
			case 100:
				// A non-zero result stores the picked value under the field named in the extras; a
				// zero result falls through to the result-code handling below.
				if (resultCode != 0) {
					DataRow drRegion = pAppDataAccess.getTypeRow();
					drBill.setField(data.getStringExtra("fieldname").toUpperCase(),drRegion.getField(data.getStringExtra("valefield").toUpperCase()));
					for (RowItemView rowitem:wListRowItemView) {
						if (rowitem.getFieldName().equals(data.getStringExtra("fieldname"))) {
							rowitem.setText((String)drRegion.getField(data.getStringExtra("valefield").toUpperCase()));
							break;
						}
					}
					setSaveEnable(true);
					break;
				}
				// 未选择时按返回结果码处理
			default:
				switch (resultCode) {
					case 30:	//选择商品回调
						List<DataRow> list= (List<DataRow>)pAppDataAccess.getListRow();

						// Bill type 18 always merges and adds the quantity to NUM3; other types
						// merge only when wbSameGoodsMulti is off and add to NUM, then rerun the
						// client formula.
						if (!wbSameGoodsMulti || wiBillType == 18) {
							//合并相同商品
							for (int i = list.size()-1; i >-1; i--) {
								DataRow dr = list.get(i);
								for ( int j = 0; j < adtDetail.getCount(); j++) {
									DataRow row = (DataRow) adtDetail.getItem(j);
									if (dr.getField("GOODSID").equals(row.getField("GOODSID"))) {

										if (wiBillType == 18) {
											Double dNum;
											// An empty NUM3 takes the selected quantity as-is,
											// because adding to null would fail on unboxing.
											if (row.getField("NUM3") == null) {
												row.setField("NUM3",dr.getField("NUM"));
											} else if (dr.getField("NUM") != null) {
												dNum = (Double)row.getField("NUM3") + (Double)dr.getField("NUM");
												row.setField("NUM3",dNum);
											}
											refreshField(row,wiBillType,"NUM3");
										} else {
											Double dNum = (Double)row.getField("NUM") + (Double)dr.getField("NUM");
											row.setField("NUM",dNum);
											refreshField(row,wiBillType,"NUM");
											clientFormual(row);
										}
										list.remove(i);
									}
								}
							}
						}
						// Whatever was not merged becomes a new detail row, initialised with
						// defaults before the goods values are copied in.
						for(DataRow dr:list){
							DataRow drRow = dtDetail.addNewRow();
							initDetailOnNewRow(drRow);
							getSelGoodsData(drRow,dr);
						}
						adtDetail.refreshItem();
						adtDetail.notifyDataSetChanged();
						setSaveEnable(true);
						sumBillMoney();
						break;
					case 130:   // 选择单据回调
						long iBillId = data.getLongExtra("billid",0);
						int iBillType = data.getIntExtra("billtype",0);
						int iBillType2 = data.getIntExtra("billtype2",0);
						getSelBillData(iBillId,iBillType,iBillType2);
						break;
					case 40:// 业务员回调
						DataRow drUser = (DataRow)pAppDataAccess.getTypeRow();
						drBill.setField("BUSIUSERID",drUser.getField("ID"));
						drBill.setField("BUSIUSERNAME",drUser.getField("USERNAME"));
						drBill.setField("DEPTID",drUser.getField("DEPTID"));
						drBill.setField("DEPTNAME",drUser.getField("DEPTNAME"));
						for (RowItemView rowitem:wListRowItemView) {
							if (rowitem.getFieldName().equals(data.getStringExtra("fieldname"))) {
								rowitem.setText((String)drUser.getField("USERNAME"));
								break;
							}
						}
						setSaveEnable(true);
						break;
					case 20:	// 往来单位、物流公司回调
						DataRow drRowClient = (DataRow)pAppDataAccess.getTypeRow();

						// Result 20 serves two pickers: request 20 fills the client, request 50
						// fills the express company.
						if  (requestCode == 20) {
							getSelClientData(drRowClient);
						} else if(requestCode == 50) {
							drBill.setField("EXPRESSID", drRowClient.getField("ID"));
							drBill.setField("EXPRESSNAME", drRowClient.getField("CLIENTNAME"));
							for (RowItemView rowitem : wListRowItemView) {
								if (rowitem.getFieldName().equals(data.getStringExtra("fieldname"))) {
									rowitem.setText((String) drRowClient.getField("CLIENTNAME"));
									break;
								}
							}
						}

						setSaveEnable(true);
						break;
					case 60: // 删除明细
						// Returns early, without totals refresh or the super call, when the delete
						// screen reports no change; a null intent still proceeds.
						if (data != null && !data.getBooleanExtra("change",true)){
							return;
						}

						try {
							// Rows marked for deletion carry IS_SELECT equal to 2; the filter
							// narrows the view to them.
							dvDetail.setFilter(new DataTableView.Filter() {
								@Override
								public boolean evaluate(DataRow dataRow) {
									return getValue(dataRow,"IS_SELECT",0).equals(2);
								}
							});
							// Deletes backwards because each deleted row leaves the filtered view
							// and would shift later indexes.
							for (int i = dvDetail.getCount() - 1; i > -1; i--) {
								DataRow rowDet = dvDetail.getRow(i);

								if (wbModify) {
									updateTmpDetail(new DataTableView(dtOldDetail),new DataTableView(dtTmpDetail),(Long)getValue(rowDet,"ID",0l));
								}
								delRela(rowDet);
								dvDetail.getRow(i).delete();
							}
						} finally {
							// The filter is cleared in finally so the adapter and totals always
							// see the full detail set again, even if a delete throws.
							dvDetail.setFilter(null);
							adtDetail.refreshItem();
							adtDetail.notifyDataSetChanged();
							sumBillMoney();
							setSaveEnable(true);
						}
						break;
					case 120://条码返回
						getBarcodeGoods(data.getStringExtra("barcode"));
						break;
					default:
						break;
				}
				// Every result-code branch except the early return in 60 also passes the result to
				// the base class.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	// 获取条码商品数据
	private void getBarcodeGoods(final String text) {
		// The parsed parts are used as: 0 key type, 1 key text, 2 batch number, 3 EXT6 value, 4
		// quantity.
		final String[] arrBarCode = PubDbFunc.getBarCodeFormat(text,wsBarCodeStyle,wsBarCodeSeprate);
		final DataTable dtGoods = new DataTable("get_goods_pageqry");
		TableRequestInfo tri = new TableRequestInfo();
		tri.setMaxRecords(-1);
		tri.setIncludeSchema(true);
		DataParameterArray arrParam = new DataParameterArray();
		DataParameter dataParam = arrParam.add();
		dataParam.setName("astoid");
		// Goods are looked up against the bill's DESTSTOID store, or 0 when it is unset.
		dataParam.setValue(VariantType.variantWithString(String.valueOf(getValue(drBill,"DESTSTOID",(long)0))));
		dataParam = arrParam.add();
		dataParam.setName("agoodstype");
		dataParam.setValue(VariantType.variantWithString("-1"));
		dataParam = arrParam.add();
		dataParam.setName("achildtype");
		dataParam.setValue(VariantType.variantWithString("1"));
		dataParam = arrParam.add();
		dataParam.setName("aunittype");
		dataParam.setValue(VariantType.variantWithString("0"));
		dataParam = arrParam.add();
		dataParam.setName("astocknum");
		dataParam.setValue(VariantType.variantWithString("1"));
		dataParam = arrParam.add();
		dataParam.setName("avirtualnum");
		dataParam.setValue(VariantType.variantWithString("0"));
		dataParam = arrParam.add();
		dataParam.setName("acolorsize");
		dataParam.setValue(VariantType.variantWithString("0"));
		dataParam = arrParam.add();
		dataParam.setName("afindtype");
		dataParam.setValue(VariantType.variantWithString("1"));
		dataParam = arrParam.add();
		dataParam.setName("akeystr");
		dataParam.setValue(VariantType.variantWithString(arrBarCode[1]));
		dataParam = arrParam.add();
		dataParam.setName("akeytype");
		dataParam.setValue(VariantType.variantWithString(arrBarCode[0]));
		dataParam = arrParam.add();
		dataParam.setName("awhere");
		dataParam.setValue(VariantType.variantWithString(""));
		dataParam = arrParam.add();
		dataParam.setName("abeginorder");
		// Fetches the first page of up to 100 matches starting at position 0.
		dataParam.setValue(VariantType.variantWithString(String.valueOf(0)));
		dataParam = arrParam.add();
		dataParam.setName("afirstcount");
		dataParam.setValue(VariantType.variantWithString(String.valueOf(100)));
		dataParam = arrParam.add();
		dataParam.setName("aclientid");
		dataParam.setValue(VariantType.variantWithString(String.valueOf(getValue(drBill,"CLIENTID",(long)0))));
		dataParam = arrParam.add();
		dataParam.setName("abilltype");
		dataParam.setValue(VariantType.variantWithString(String.valueOf(wiBillType)));
		dataParam = arrParam.add();
		dataParam.setName("aclitrackprice");
		dataParam.setValue(VariantType.variantWithString(String.valueOf("1")));
		tri.setParameters(arrParam);

		this.mWaitDialog.waitDlg2("正在查询..");
		pAppDataAccess.GetDataAdapter_SD().fillAsync(dtGoods, tri, new FillRequestTask.Callback() {
			@Override
			public void completed(FillRequestTask fillRequestTask, Object o) {
				// On a failed or cancelled fill the connection-error path is taken and no rows are
				// examined.
				if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
					connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
					return;
				}
				// Rows and views are touched only inside runOnUiThread, because the callback may
				// arrive on a worker thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWaitDialog.dlgDimss();
						DataRowCollection dataRows = dtGoods.getRows();
						// Zero matches show a message, exactly one is added or merged directly,
						// and several open the goods picker.
						if (dataRows.getCount() == 0) {
							Toast.makeText(mContext,"没找到符合条件的商品",Toast.LENGTH_SHORT).show();
						} else if (dataRows.getCount() == 1){
							//更新单据明细
							DataRow drGoods = dataRows.getRow(0);
							// Stopped goods (ISSTOP equal to 1) are refused before any detail row
							// is changed.
							if (getValue(drGoods,"ISSTOP",(short)0).equals((short)1)) {
								ShowDialog.showMsgDlg(mContext,"当前检索到的商品已停用，不能开单！");
								return ;
							}
							boolean have = false;
							for (int i=0;i<dvDetail.getCount();i++) {
								DataRow row = dvDetail.getRow(i);
								// An existing line for the same GOODSID has the scanned quantity
								// added, so scanning an item with quantity 2 twice gives NUM 4 on
								// one line.
								if (row.getField("GOODSID").equals(drGoods.getField("GOODSID"))) {
									row.setField("NUM",(Double)row.getField("NUM") +Double.valueOf(arrBarCode[4]));
									refreshField(row,wiBillType,"NUM");
									clientFormual(row);
									have = true;
									break;
								}
							}
							if (!have) {
								DataRow drRow = dtDetail.addNewRow();
								initDetailOnNewRow(drRow);
								getSelGoodsData(drRow,dtGoods.getRows().getRow(0));
								// 设置条码信息
								if (!arrBarCode[2].equals("")) {
									drRow.setField("BATCHNUM",arrBarCode[2]);                    // 批号
								}
								// 设置条码信息
								if (!arrBarCode[3].equals("")) {
									drRow.setField("EXT6",arrBarCode[3]);
								}
								// 设置条码信息
								if (!arrBarCode[4].equals("")) {
									// If the quantity part does not parse, the exception is
									// swallowed and the row keeps the NUM set by getSelGoodsData.
									try {
										drRow.setField("NUM", Double.valueOf(arrBarCode[4]));
										refreshField(drRow,wiBillType,"NUM");
										clientFormual(drRow);
									}catch (Exception e){}// 数量

								}
							}
							//刷新界面
							adtDetail.refreshItem();
							adtDetail.notifyDataSetChanged();
							setSaveEnable(true);
							sumBillMoney();

						} else {
							Intent intent = new Intent(mContext, SelGoodsActivity.class);
							intent.putExtra("stoid",(long)getValue(drBill,"DESTSTOID",(long)0));
							intent.putExtra("billtype", wiBillType);
							intent.putExtra("clientid",(long)getValue(drBill,"CLIENTID",(long)0));
							intent.putExtra("barcodetext", text);
							intent.putExtra("keytype", arrBarCode[0]);
							intent.putExtra("defnum", arrBarCode[4]);
							// The picker's choice comes back as result 30 and is handled by the
							// merge logic in onActivityResult.
							startActivityForResult(intent, 30);
						}
					}
				});
			}
		}).execute();
	}

	// 校验
	private void checkNoAuditBill() {
		// Asks the server for bills still unaudited for the bill's store and date before auditing
		// this one.
		final DataTable dtAuditTiemBill = new DataTable("get_bill_noaudit");
		TableRequestInfo tri = new TableRequestInfo();
		tri.setMaxRecords(-1);
		tri.setIncludeSchema(true);
		DataParameterArray arrParam = new DataParameterArray();
		DataParameter dataParam = arrParam.add();
		dataParam.setName("astoid");
		dataParam.setValue(VariantType.variantWithString(String.valueOf(drBill.getField("DESTSTOID"))));
		dataParam = arrParam.add();
		dataParam.setName("abilldate");
		// BILLDATE is formatted with mTimeFormat2, so the server receives only the pattern that
		// formatter defines.
		dataParam.setValue(VariantType.variantWithString(String.valueOf(mTimeFormat2.format(drBill.getField("BILLDATE")))));
		dataParam = arrParam.add();
		dataParam.setName("aflag");
		dataParam.setValue(VariantType.variantWithString(String.valueOf(0)));
		tri.setParameters(arrParam);

		pAppDataAccess.GetDataAdapter_FD().fillAsync(dtAuditTiemBill, tri,new FillRequestTask.Callback() {
			@Override
			public void completed(FillRequestTask fillRequestTask, Object o) {
				// On failure the wait dialog is closed on the UI thread and the audit does not
				// proceed.
				if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWaitDialog.dlgDimss();
							Toast.makeText(mContext,"检查未审核的单据 异常，请重新再试。",Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWaitDialog.dlgDimss();
						// With no unaudited bills the audit goes ahead through checkAndAudit(2);
						// otherwise the pending bills are listed in a dialog and this audit stops
						// there.
						if (dtAuditTiemBill.getRows().getCount() == 0) {	// 没有未审核的单据
							checkAndAudit(2);
						} else {
							new NoAuditBillDlg(mContext,new DataTableView(dtAuditTiemBill));
						}
					}
				});
			}
		}).execute();
	}
}
