/*
 * Lists goods page by page and lets the user edit two limit fields, LIMINHNUM and LIMITLNUM,
 * either on the goods record or on a per-warehouse stocklimit row. On start, the layout
 * configuration (dtForm) and the first data page load at the same time; the inherited mbForm and
 * mbData flags make whichever request finishes second call getList. Paging works like this: setTri
 * sends wiLastOrder and wiPageSize, and getList moves them forward. Choosing a warehouse sets
 * isOtherSto and fills mListGoodsId and mMapRow, which getView reads to show and save
 * per-warehouse values. A row click opens StoLimitSetDlg, and its confirmation saves through
 * putUpDataGoods or putUpDataStock.
 */
package com.bravafen.yatapp.ui.item;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.UpdateRequestTask;
import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.base.BaseFormActivity;
import com.bravafen.yatapp.dataDialog.DeststoDialog;
import com.bravafen.yatapp.dataDialog.DlgSure;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.StoLimitSetDlg;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.widgets.CustomSearchView;
import com.bravafen.yatapp.widgets.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the paging cursor, the current warehouse filter and the per-warehouse limit index as
 * shared state for every callback below. All callbacks touch views only inside runOnUiThread.
 */
public class StockLimitSetActivtiy extends BaseFormActivity{


	private LinearLayout ll_show;
	private TextView tv_stoname;
	private CustomSearchView searchView;
	private TextView txtTitle;
	private XListView lvListView;

	/**
	 * dtDataTableTmp receives each fetched page, dtForm holds the field layout rows, and
	 * dtDataTable collects all rows shown so far.
	 */
	private DataTable dtDataTableTmp, dtForm, dtDataTable;
	private DataTable dtDataStock, dtDataGoods;
	private CustAdapter wAdapter;
	/**
	 * Goods ids that have a stocklimit row for the chosen warehouse, filled by getDataForStock and
	 * cleared whenever a warehouse is picked.
	 */
	private List mListGoodsId;
	/**
	 * Maps a goods id to the index of its row in dtDataStock, so getView and the click handler can
	 * reach that row directly.
	 */
	private Map mMapRow;
	private DataTableView dtvDataStock;
	private DataRow dataRowGoods;

	private int wiPageNum, wiPageSize;
	/**
	 * DISPORDER value the next page starts from: 0 means start at the beginning, and -1 means no
	 * further pages exist, which getData checks before fetching.
	 */
	private long wiLastOrder;
	private int wiStoId, wiChildType;
	private long wiGoodsTypeId;
	private String wsKeyType;
	private String wsWhere;
	/**
	 * True while one specific warehouse is chosen. getView and the click handler then read and
	 * write dtDataStock instead of the goods record.
	 */
	private boolean isOtherSto = false;




	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_limitset);

		initView();
		initToolbar();
		// initValue must run before both loads, because they use dtForm, dtDataTableTmp and the
		// paging values it creates. The two loads are not ordered against each other.
		initValue();
		openData_Form();
		getData();
	}

	/**
	 * Without a network connection nothing is requested, so mbForm stays false and no data page
	 * ever reaches getList.
	 */
	private void openData_Form() {
		if (NetUtil.checkNetWork(mContext)) {
			WhereExpression dw = initDw("TFMSTOCKLIMIT@G1", "2");
			pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw, new FillRequestTask.Callback() {

				public void completed(FillRequestTask fillRequestTask, Object state) {
					if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Marking the form as loaded and then checking mbData means
								// getList runs exactly once per pair, whether the form or the data
								// arrives last.
								mbForm = true;
								if (dtForm.getRows().getCount() == 0) {
									Toast.makeText(mContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
								}
								if (mbData) {
									getList(dtDataTableTmp);
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								lvListView.stopLoadMore();
								mWaitDialog.dlgDimss();
								Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
							}
						});

					}
				}
			}).execute();
		}
	}

	/**
	 * Builds FORMNAME = AFormName AND FORMTYPE = AFormType AND ISDISPLAY2 = 1, so only the fields
	 * marked for this display are returned.
	 */
	private WhereExpression initDw(String AFormName, String AFormType) {
		WhereExpression dw1 = new BinaryExpression(
				new FieldExpression("FORMNAME"),
				new ConstantExpression(AFormName, DataType.String),
				BinaryOperator.Equal);
		WhereExpression dw2 = new BinaryExpression(
				new FieldExpression("FORMTYPE"),
				new ConstantExpression(AFormType, DataType.Integer),
				BinaryOperator.Equal);
		WhereExpression dw3 = new BinaryExpression(
				new FieldExpression("ISDISPLAY2"),
				new ConstantExpression(1, DataType.Integer),
				BinaryOperator.Equal);
		WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
		return new BinaryExpression(dw12, dw3, BinaryOperator.And);
	}

	private void ChangeStoData() {
		// Precondition: the tag must already hold the numeric warehouse ID string, which the
		// warehouse picker stores before calling getDataForStock. The new wiStoId is then sent as
		// astoid by setTri, from the first page on.
		wiStoId = Integer.parseInt((String) tv_stoname.getTag());
		wiPageNum = 1;
		wiLastOrder = 0;
		getData();
		if (wAdapter != null) {
			wAdapter.refreshItem();
			wAdapter.notifyDataSetChanged();
		}
	}

	private void initValue() {
		// wiStoId 0 and wiGoodsTypeId -1 are the start values sent as astoid and agoodstype until
		// a warehouse is picked or a search resets them.
		wiStoId = 0;
		wiGoodsTypeId = -1;
		wiChildType = 1;
		wsKeyType = "";
		wiPageNum = 1;
		// Page size 100 is sent as afirstcount, and getList treats any page shorter than this as
		// the last one.
		wiPageSize = 100;
		wiLastOrder = 0;
		wsWhere = "";

		dtDataTableTmp = new DataTable("get_goods_pageqry");
		dtForm = new DataTable("formprop");

		mListGoodsId = new ArrayList();
		mMapRow = new HashMap<>();
	}

	private void initToolbar() {
		//初始化ToolBar标题栏
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		txtTitle.setText("库存上下限设置");//窗口标题
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.tb_back); // 左上角的返回箭头显示
		getSupportActionBar().setDisplayShowTitleEnabled(false);//不显示标题
	}

	private void initView() {
		searchView = (CustomSearchView) findViewById(R.id.qry_edt);
		searchView.setEtHind("输入名称、编码、型号搜索");

		tv_stoname = (TextView) findViewById(R.id.tv_textsto);

		lvListView = (XListView) findViewById(R.id.lv_ListView);//列表控件
		lvListView.setPullRefreshEnable(false);//不支持下拉
		lvListView.setPullLoadEnable(true);//支持加载更多

		ll_show = (LinearLayout) findViewById(R.id.ll_show);
		ll_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DeststoDialog(mContext, new GetData() {
					@Override
					public void getDataRow(DataRow row) {
						// Old warehouse entries are dropped first, so matches from a previous
						// warehouse never leak into the new view.
						mListGoodsId.clear();
						mMapRow.clear();
						// A null row means "all warehouses": the data are reloaded from the first
						// page and limits are edited on the goods record again.
						if (row == null) {
							tv_stoname.setText("所有仓库");
							wiStoId = 0;
							wiPageNum = 1;
							wiLastOrder = 0;
							getData();
							isOtherSto = false;
						} else {
							tv_stoname.setText(row.getField("STONAME").toString());
							tv_stoname.setTag(row.getField("ID").toString());
							// The ID is stored as text in the tag for ChangeStoData but passed as
							// a long here. getDataForStock calls ChangeStoData only after its fill
							// succeeds and returns rows.
							getDataForStock((long) row.getField("ID"));
							isOtherSto = true;
						}
					}
				}, 1);
			}
		});
		initListener();
	}

	private void initListener(){
		lvListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				getData();
			}
		});
	}

	public void qry(View v) {
		// Resets the filters and the paging cursor to the first page. The keyword itself is read
		// from searchView later, inside setTri.
		lvListView.setFooterText("加载更多");
		wiGoodsTypeId = -1;
		wiChildType = 1;
		wsKeyType = "";
		wiPageNum = 1;
		wsWhere = "";
		wiLastOrder = 0;
		getData();
		if (wAdapter != null) {
			wAdapter.refreshItem();
			wAdapter.notifyDataSetChanged();
		}
	}

	public void getData() {
		if(!NetUtil.checkNetWork(mContext)){
			lvListView.stopLoadMore();
			Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The -1 cursor set by getList stops requests once the last page is reached. A list count
		// of 2 picks the empty-list footer text, and any other count picks the end-of-list text.
		if (wiLastOrder == -1) {
			lvListView.stopLoadMore();
			if (lvListView.getCount() == 2) {
				lvListView.setFooterText(getString(R.string.footerview_null));
			} else {
				lvListView.setFooterText(getString(R.string.footerview_over));
			}
			return;
		}

		TableRequestInfo tri = new TableRequestInfo();
		setTri(tri);
		mWaitDialog.waitDlg2(getString(R.string.loading));

		pAppDataAccess.GetDataAdapter_SD().fillAsync(dtDataTableTmp, tri, new FillRequestTask.Callback() {

			public void completed(FillRequestTask aTask, Object aState) {
				if (!aTask.isFailed() && !aTask.isCancelled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Mirrors the form callback: the list is built only when the layout
							// rows are already present, otherwise openData_Form builds it later.
							mbData = true;
							if (mbForm) {
								getList(dtDataTableTmp);
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							lvListView.stopLoadMore();
							mWaitDialog.dlgDimss();
							Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).execute();
	}

	/**
	 * arg1 is written to LIMINHNUM and arg2 to LIMITLNUM, so callers must pass them in that order.
	 */
	private void getDataForGoods(long goodsid, final Object arg1, final Object arg2) {
		dtDataGoods = new DataTable("goodsitem");
		WhereExpression dw1 = new BinaryExpression(new FieldExpression("G.ID"), new ConstantExpression(goodsid, DataType.LargeInt), BinaryOperator.Equal);
		pAppDataAccess.GetDataAdapter_BD().fillAsync(dtDataGoods, dw1, new FillRequestTask.Callback() {

			@Override
			public void completed(FillRequestTask fillRequestTask, Object state) {
				if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DataTableView dt = new DataTableView(dtDataGoods);
							// Assumes the filter on G.ID returned at least one row and edits the
							// first one.
							dataRowGoods = dt.getRow(0);
							// Changing the fields marks the row as modified, which
							// applyChangesAsync in putUpDataGoods then sends.
							dataRowGoods.setField("LIMINHNUM", arg1);
							dataRowGoods.setField("LIMITLNUM", arg2);
							putUpDataGoods();
						}
					});

				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWaitDialog.dlgDimss();
							Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}).execute();
	}

	private void putUpDataGoods() {
		// Sends the modified goods row, then redraws the list so the new limits appear.
		pAppDataAccess.GetDataAdapter_BD().applyChangesAsync(dtDataGoods, new UpdateRequestTask.Callback() {

			public void completed(UpdateRequestTask updateRequestTask, Object state) {
				if (!updateRequestTask.isFailed() && !updateRequestTask.isCancelled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							wAdapter.refreshItem();
							wAdapter.notifyDataSetChanged();
							Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "修改数据失败，请重新打开本页面", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).execute();
	}

	private void getDataForStock(final long stoid) {
		dtDataStock = new DataTable("stocklimit");
		// Fetches the whole stocklimit table with no filter. Rows for the chosen warehouse are
		// picked out on the client below.
		pAppDataAccess.GetDataAdapter_FD().fillAsync(dtDataStock, new FillRequestTask.Callback() {
			@Override
			public void completed(FillRequestTask fillRequestTask, Object state) {
				if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dtvDataStock = new DataTableView(dtDataStock);
							if (dtvDataStock.getCount() != 0) {
								for (int i = 0; i < dtvDataStock.getCount(); i++) {
									DataRow dr = dtvDataStock.getRow(i);
									// Rows with GOODSID 0 are skipped. Example: rows (STOID 3,
									// GOODSID 10), (STOID 5, GOODSID 11) and (STOID 3, GOODSID 0)
									// with stoid 3 give mListGoodsId [10] and mMapRow {10 → 0}.
									if(getValue(dr,"GOODSID",(long)0) != 0l) {
										if ((long) getValue(dr, "STOID", "") == stoid) {
											mListGoodsId.add(getValue(dtvDataStock.getRow(i), "GOODSID", ""));
											mMapRow.put(getValue(dtvDataStock.getRow(i), "GOODSID", ""), i);
										}
									}
								}
							}
							// Runs with an empty stocklimit table too, so the list reloads for
							// the chosen warehouse.
							ChangeStoData();
						}
					});

				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWaitDialog.dlgDimss();
							Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}).execute();
	}

	public void setAdapter(DataTable ADataTable) {
		// Builds the adapter over the accumulated rows, with dtForm as the source of field layout
		// rows.
		wAdapter = new CustAdapter(mContext, new DataTableView(ADataTable), new DataTableView(dtForm)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = fInflater.inflate(R.layout.listitem_stolimit_set, parent, false);
					// A row view's field layout is built only when it is first inflated. Recycled
					// views reuse their TextViews and only get new text below.
					mList.clear();
					LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linelayout);
					TextView tvName = ViewHolder.get(convertView, R.id.tv_Text);
					final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

					LinearLayout layout = null;

					for (int i=0; i<mDtvBody.getCount(); i++) {
						DataRow drBody = mDtvBody.getRow(i);
						String wsname = drBody.getField("PROPFIELD").toString().toUpperCase();
						String val = "";
						if (wsname.equals("GOODSNAME")) {
							// When ISDISPCAP2 is not 1, the caption is PROPNAME (or PROPNAMEDEF if
							// that is absent) plus a colon. Otherwise the caption stays empty.
							if (!getValue(drBody, "ISDISPCAP2", 0).equals(1)) {
								val = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) + "：";
							}
							tvName.setTag(R.id.propName, val);
						} else if (!Arrays.asList(new String[]{"ISAUTOBATCH", "ISVALIDDATE", "ISSTATION", "ISSEQUENCE"
								, "ISWEIGHT", "DEFINUNIT", "DERFOUTUNIT", "DEFPOSUNIT", "DEFHELPUNIT"
								, "DEFSTOHELPUNIT", "ISSTOP", "ID"}).contains(wsname)) {
							// A new horizontal line starts for the first field, for any field
							// whose ISNEXTROW2 is not "1", or when the current line already holds
							// two. Example: A(0), B(1), C(1) puts A and B together, and C starts a
							// new line.
							if (layout == null || !getRowValueAsString(drBody, "ISNEXTROW2", "").equals("1") || layout.getChildCount() == 2) {
								layout = new LinearLayout(fContext);
								layout.setOrientation(LinearLayout.HORIZONTAL);
								linearLayout.addView(layout);
							}

							TextView textView = new TextView(fContext);
							textView.setId(getTvID(wsname));
							textView.setTag(R.id.propField, wsname);
							if (!getValue(drBody, "ISDISPCAP2", 0).equals(1)) {
								val = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) + "：";
							}
							textView.setTag(R.id.propName, val);
							// mList keeps each field TextView id so the binding loop can find them
							// without walking the layout again.
							mList.add(textView.getId());
							textView.setLayoutParams(params);
							layout.addView(textView);
							ViewHolder.get(convertView, textView.getId());
						}
					}
				}
				DataRow drRow = fTableView.getRow(position);
				TextView tvName = ViewHolder.get(convertView, R.id.tv_Text);
				// The tag is null only when GOODSNAME is not among the form rows, and then the
				// name is shown with no caption.
				if (tvName.getTag(R.id.propName) == null) {
					tvName.setText(getRowValueAsString(drRow, "GOODSNAME", ""));
				} else {
					tvName.setText(tvName.getTag(R.id.propName) + getRowValueAsString(drRow, "GOODSNAME", ""));
				}

				for (int i=0; i<mList.size(); i++) {
					TextView tvValue = ViewHolder.get(convertView,mList.get(i));
					String wsName = tvValue.getTag(R.id.propField).toString();
					Object o = dataColumns.getColumn(wsName);
					String text = "";
					// GOODSKIND codes 1 to 4 and ISBATCH codes 0 and 1 are shown as text labels
					// instead of raw numbers.
					if(wsName.equals("GOODSKIND")){
						switch (getValue(drRow,"GOODSKIND","0").toString()) {
							case "1":
								text = " 商品";
								break;
							case "2":
								text = " 原材料";
								break;
							case "3":
								text = " 包材料";
								break;
							case "4":
								text = " 服务及费用";
								break;
						}
					}else if(wsName.equals("ISBATCH")){
						switch (getValue(drRow,"ISBATCH","0").toString()) {
							case "0":
								text = " 未启用";
								break;
							case "1":
								text = " 已启用";
								break;
						}
					}else if(Arrays.asList(new String[]{"LIMITLNUM", "LIMINHNUM"}).contains(wsName)){
						// In warehouse mode, limits come from the matching stocklimit row rather
						// than from the goods page. A goods item without such a row keeps no text.
						if(isOtherSto){
							if (!mListGoodsId.isEmpty()) {
								for (int j = 0; j < mListGoodsId.size(); j++) {
									if ((long) mListGoodsId.get(j) == (long) getValue(drRow, "GOODSID", "")) {
										DataRow dataRow = dtDataStock.getRows().getRow((Integer) mMapRow.get(getValue(drRow, "GOODSID", "")));
										Object o1 = dtvDataStock.getTable().getColumns().getColumn(wsName);
										if (o1 == null) {
											text = getRowValueorDate(dataRow, wsName, "");
										} else {
											text = getFormatValue(dataRow, wsName, ((DataColumn) o).getDataType(), "") + "";
										}
										// Copies the warehouse value into the list row, so
										// StoLimitSetDlg opens with the warehouse limit and not
										// the goods-level one.
										drRow.setField(wsName,getValue(dataRow,wsName,""));
									}
								}
							} else {
								text = "";
							}
						}else {
							// Columns absent from dataColumns fall back to getRowValueorDate.
							// Known columns are formatted by type through getFormatValue1.
							if (o == null) {
								text = getRowValueorDate(drRow, wsName, "");
							} else {
								text = StockLimitSetActivtiy.this.getFormatValue1(drRow, wsName, (dataColumns.getColumn(wsName).getDataType()), "") + "";
							}
						}
					} else {
						if(o==null) {
							text = getRowValueorDate(drRow, wsName, "");
						}else{
							text = StockLimitSetActivtiy.this.getFormatValue1(drRow, wsName, ((DataColumn) o).getDataType(), "") + "";
						}
					}
					tvValue.setText(tvValue.getTag(R.id.propName) + text);
				}

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The two modes save to different tables: the goods record through
						// getDataForGoods, or a stocklimit row through putUpDataStock.
						if(!isOtherSto){
							new StoLimitSetDlg(mContext, drRow, new DlgSure() {
								@Override
								public void selectSure() {
									// The limit values are read from drRow when the dialog
									// confirms and are passed in the LIMINHNUM, LIMITLNUM order
									// that getDataForGoods expects.
									getDataForGoods((long) getValue(drRow, "GOODSID", ""),getValue(drRow,"LIMINHNUM",""),getValue(drRow,"LIMITLNUM",""));
								}
							});
						}else{
							new StoLimitSetDlg(mContext, drRow, new DlgSure() {
								@Override
								public void selectSure() {
									DataRow dataRow = null;
									// Looks up this goods item's existing stocklimit row through
									// the index recorded by getDataForStock.
									for (int i = 0; i < mListGoodsId.size(); i++) {
										if ((long) mListGoodsId.get(i) == (long) getValue(drRow, "GOODSID", "")) {
											dataRow = dtDataStock.getRows().getRow((Integer) mMapRow.get(getValue(drRow, "GOODSID", "")));
										}
									}
									// With no existing row, a new one is added carrying STOID and
									// GOODSID from the list row, so the save inserts instead of
									// updates; it is indexed like the loaded ones.
									if (dataRow == null) {
										dataRow = dtDataStock.addNewRow();
										dataRow.setField("STOID",getValue(drRow,"STOID",""));
										dataRow.setField("GOODSID",getValue(drRow,"GOODSID",""));
										mListGoodsId.add(getValue(drRow, "GOODSID", ""));
										mMapRow.put(getValue(drRow, "GOODSID", ""), dtDataStock.getRows().getCount() - 1);
									}
									dataRow.setField("LIMINHNUM",getValue(drRow,"LIMINHNUM",""));
									dataRow.setField("LIMITLNUM",getValue(drRow,"LIMITLNUM",""));
									putUpDataStock();
								}
							});
						}
					}
				});

				return convertView;
			}
		};

		lvListView.setAdapter(wAdapter);
	}

	private void putUpDataStock() {
		// Sends the inserted or modified stocklimit rows through the FD adapter, which also loaded
		// them, then redraws the list.
		pAppDataAccess.GetDataAdapter_FD().applyChangesAsync(dtDataStock, new UpdateRequestTask.Callback() {

			@Override
			public void completed(UpdateRequestTask updateRequestTask, Object state) {
				if (!updateRequestTask.isFailed() && !updateRequestTask.isCancelled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							wAdapter.refreshItem();
							wAdapter.notifyDataSetChanged();
							Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "修改数据失败，请重新打开本页面", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).execute();
	}
	public Object getFormatValue1(DataRow dr,String fieldname, Class datatype, Object defVlaue){
		Object value;
		// Only Double and Float columns are reformatted. Every other type goes through getValue
		// with the given default.
		if(datatype == Double.class||datatype == Float.class){
			Object obj = dr.getField(fieldname);
			// A null or empty value is shown as 0 instead of failing in the formatter.
			if(obj == null || obj == ""){
				obj = 0;
			}
			DecimalFormat decimalFormat;
			// The pattern is chosen by the first match in the order NUM, PRICE, MONEY, WEIGH. For
			// example, LIMITLNUM contains NUM and uses psFormatNum.
			if(fieldname.toUpperCase().contains("NUM")){
				decimalFormat=new DecimalFormat(PubVarDefine.psFormatNum);
			}else if(fieldname.toUpperCase().contains("PRICE")){
				decimalFormat=new DecimalFormat(PubVarDefine.psFormatPrice);
			}else if(fieldname.toUpperCase().contains("MONEY")){
				decimalFormat=new DecimalFormat(PubVarDefine.psFormatMoney);
			}else if(fieldname.toUpperCase().contains("WEIGH")){
				decimalFormat=new DecimalFormat(PubVarDefine.psFormatWeight);
			}else{
				// The fallback keeps up to eight decimals and drops trailing zeros, so 2.50
				// becomes "2.5".
				decimalFormat=new DecimalFormat("0.########");
			}
			value = decimalFormat.format(obj);
		}else{
			value = getValue(dr,fieldname,defVlaue);
		}
		return value;
	}



	private void setTri(TableRequestInfo tri) {
		// The request sets no record cap of its own. Page length is controlled by the afirstcount
		// parameter below.
		tri.setMaxRecords(-1);
		tri.setIncludeSchema(true);
		DataParameterArray arrParam = new DataParameterArray();
		DataParameter dataParam;
		dataParam = arrParam.add();
		dataParam.setName("astoid");
		// Every parameter is sent as a string, including numeric ones such as the warehouse id and
		// the paging values.
		dataParam.setValue(VariantType.variantWithString(String.valueOf(wiStoId)));
		dataParam = arrParam.add();
		dataParam.setName("agoodstype");
		dataParam.setValue(VariantType.variantWithString(String.valueOf(wiGoodsTypeId)));
		dataParam = arrParam.add();
		dataParam.setName("achildtype");
		dataParam.setValue(VariantType.variantWithString(String.valueOf(wiChildType)));
		dataParam = arrParam.add();
		dataParam.setName("aunittype");
		dataParam.setValue(VariantType.variantWithString("0"));
		dataParam = arrParam.add();
		dataParam.setName("astocknum");
		dataParam.setValue(VariantType.variantWithString(String.valueOf("0")));
		dataParam = arrParam.add();
		dataParam.setName("avirtualnum");
		dataParam.setValue(VariantType.variantWithString(String.valueOf("0")));
		dataParam = arrParam.add();
		dataParam.setName("acolorsize");
		dataParam.setValue(VariantType.variantWithString("0"));
		dataParam = arrParam.add();
		dataParam.setName("afindtype");
		dataParam.setValue(VariantType.variantWithString("0"));
		dataParam = arrParam.add();
		dataParam.setName("akeystr");
		dataParam.setValue(VariantType.variantWithString(searchView.getEtText().trim()));
		dataParam = arrParam.add();
		dataParam.setName("akeytype");
		dataParam.setValue(VariantType.variantWithString(wsKeyType));
		dataParam = arrParam.add();
		dataParam.setName("awhere");
		dataParam.setValue(VariantType.variantWithString(wsWhere));
		dataParam = arrParam.add();
		// abeginorder and afirstcount form the paging cursor: the server returns up to wiPageSize
		// rows after DISPORDER wiLastOrder.
		dataParam.setName("abeginorder");
		dataParam.setValue(VariantType.variantWithString(String.valueOf(wiLastOrder)));
		dataParam = arrParam.add();
		dataParam.setName("afirstcount");
		dataParam.setValue(VariantType.variantWithString(String.valueOf(wiPageSize)));
		dataParam = arrParam.add();
		dataParam.setName("aclientid");
		dataParam.setValue(VariantType.variantWithString(String.valueOf("0")));
		dataParam = arrParam.add();
		dataParam.setName("abilltype");
		dataParam.setValue(VariantType.variantWithString(String.valueOf("0")));
		dataParam = arrParam.add();
		dataParam.setName("aclitrackprice");
		dataParam.setValue(VariantType.variantWithString(String.valueOf("0")));

		tri.setParameters(arrParam);
	}

	private void getList(DataTable dtDataTableTmp) {
		DataTableView dvDataTable = new DataTableView(dtDataTableTmp);
		if (dvDataTable.getCount() != 0) {
			// The last row's DISPORDER becomes the start of the next page. A null DISPORDER sets
			// -1 and stops paging.
			Object obj = dvDataTable.getRow(dvDataTable.getCount() - 1).getField("DISPORDER");
			wiLastOrder = Integer.parseInt(obj==null? "-1" : obj.toString());
		}
		// The first page replaces the shown table, while later pages append copies of each row's
		// field array to it.
		if (wiPageNum == 1) {
			dtDataTable = dtDataTableTmp.copy();
		} else {
			for (int i = 0; i < dvDataTable.getCount(); i++) {
				DataRow drRow = dvDataTable.getRow(i);
				Object[] obj = drRow.getFieldArray();
				DataRow drRowNew = dtDataTable.addNewRow();
				drRowNew.setFieldArray(obj);
			}
		}

		lvListView.stopLoadMore();
		mWaitDialog.dlgDimss();
		// The first page creates a new adapter, while later pages only refresh the existing one
		// over the grown table.
		if(wiPageNum==1){
			setAdapter(dtDataTable);
		}else{
			wAdapter.refreshItem();
			wAdapter.notifyDataSetChanged();
		}

		// A short page ends paging. Example: 37 rows with page size 100 shows the end footer and
		// sets wiLastOrder to -1.
		if (dvDataTable.getCount() < wiPageSize) {
			lvListView.setFooterText(getString(R.string.footerview_over));
			wiLastOrder = -1;
		}
		// An empty first page shows the empty-list footer instead of the end footer set just
		// above.
		if (wiPageNum == 1) {
			if (dvDataTable.getCount() == 0) {
				lvListView.setFooterText(getResources().getString(R.string.footerview_null));
				wiLastOrder = -1;
			}
		}
		// Counts every loaded page, so only the next qry reset brings the page number back to 1.
		wiPageNum++;
	}


}
