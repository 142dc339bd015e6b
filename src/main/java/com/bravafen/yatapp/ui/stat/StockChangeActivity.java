/*
 * Shows one product's stock movements over a date range: opening and closing quantity and value in
 * a header, then one list row per movement. onCreate reads the product and warehouse from the
 * Intent, then starts two server fills side by side: the form layout (openData_Form) and the
 * movement data (openData). Each callback sets its own flag and calls initList only when the other
 * flag is already set, so the list is built once both tables are in. Price and field privileges
 * can mask values with asterisks. Picking a warehouse and calling selectWhere refetches only the
 * data.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.dataDialog.DeststoDialog;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.XListView;

import java.text.ParseException;
import java.util.Arrays;

public class StockChangeActivity extends BaseDateActivity {

	/**
	 * Pull-to-refresh and load-more are both turned off in initView, so the list is filled in one
	 * pass from the adapter.
	 */
	private XListView lvStockDetail;
	private DataTable dtStockDetail, dtForm;
	private DataTableView dtvStockDetail, dtvForm;
	/**
	 * wlStoId of 0 means all warehouses: it is the Intent default and what the warehouse dialog
	 * sets when the user clears the choice.
	 */
	private long wlGoodsId, wlStoId;
	/**
	 * Filled from other-right 51 of the current user; when false, money and price fields are shown
	 * as asterisks in the header and the rows.
	 */
	private boolean wbStoPrice;
	private CustomAdapter adpStockDetail;
	private LinearLayout layQry, layDate;
	private TextView tvBeginNum, tvEndNum, tvBeginMoney, tvEndMoney,
			tvQryStock, tvStock, tvGoodsName;
	/**
	 * Kept from onCreateOptionsMenu so selectWhere can show the warehouse item again; selectWhere
	 * needs the menu to have been created first.
	 */
	private Menu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_change);
		initToolbar();
		initView();
		initValue();
		initDate();
		initDateStr();

		// Without a network neither fill starts, so the flags stay false and the list stays empty.
		if (!NetUtil.checkNetWork(this.mContext)) {
			Toast.makeText(this.mContext, "网络连接异常，请检查后重试！",
					Toast.LENGTH_SHORT).show();
		} else {
			// The wait dialog is closed by initList on success, or by either fill's failure
			// callback.
			mWaitDialog.waitDlg2("正在加载数据..");
			openData_Form();
			openData();

		}
	}

	private void initValue() {
		Intent it = getIntent();

		wlGoodsId = it.getLongExtra("goodsid", -1);
		wlStoId = it.getLongExtra("stoid", 0);
		// The goods name is hidden when field privileges are on and the user lacks the GOODSNAME
		// field on the goods query form.
		if (PubVarDefine.pbUserPrifield
				&& !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield,
						"TFMGOODSQUERY@G1", "GOODSNAME", true))
			tvGoodsName.setText("名称：*****");
		else
			tvGoodsName.setText("名称：" + it.getStringExtra("goodsname"));
		tvStock.setText("仓库：" + it.getStringExtra("stockname"));
		tvQryStock.setText(it.getStringExtra("stockname"));

		wbStoPrice = PubDbFunc.getOtherRightByUser(
				pAppDataAccess.fdtUserPriOther, 51);

	}

	private void openData() {

		// A new table is made on every call, so a refetch from selectWhere never mixes in rows
		// from an earlier query.
		dtStockDetail = new DataTable("QUERY_STOCK_DETAIL");
		TableRequestInfo tri = setTri();
		pAppDataAccess.GetDataAdapter_FD().fillAsync(dtStockDetail, tri,
				new FillRequestTask.Callback() {

					@Override
					public void completed(FillRequestTask task, Object result) {

						if (!task.isFailed() && !task.isCancelled()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// mbData and mbForm form a join: whichever fill finishes
									// second calls initList. Both flags are set on the UI thread,
									// so the check and the set cannot interleave.
									mbData = true;
									dtvStockDetail = new DataTableView(
											dtStockDetail);
									if (mbForm)
										initList();
								}
							});

						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mWaitDialog.dlgDimss();
									Toast.makeText(
											mContext,
											"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

				}).execute();

	}

	private TableRequestInfo setTri() {
		TableRequestInfo tri = new TableRequestInfo();

		// -1 is passed so no fixed record limit is set on the query.
		tri.setMaxRecords(-1);
		tri.setIncludeSchema(true);

		DataParameterArray arrParam = new DataParameterArray();

		DataParameter dataParam = arrParam.add();
		dataParam.setName("agoodsid");
		// All parameters go as strings, ids as decimal text; for example goods id 15 and warehouse
		// 0 are sent as "15" and "0".
		dataParam.setValue(VariantType.variantWithString(String
				.valueOf(wlGoodsId)));

		dataParam = arrParam.add();
		dataParam.setName("astoid");
		dataParam.setValue(VariantType.variantWithString(String
				.valueOf(wlStoId)));

		dataParam = arrParam.add();
		dataParam.setName("adt1");
		dataParam.setValue(VariantType.variantWithString(strBeginD));

		dataParam = arrParam.add();
		dataParam.setName("adt2");
		dataParam.setValue(VariantType.variantWithString(strEndD));

		dataParam = arrParam.add();
		dataParam.setName("asqlwhere");
		// An empty extra filter, so only goods, warehouse and date range narrow the query.
		dataParam.setValue(VariantType.variantWithString(""));

		tri.setParameters(arrParam);

		return tri;
	}

	/*
	 * 获取日期Str
	 */
	private void initDateStr() {
		// The end string is moved to the end of its day through dateUntil.getEndDay, so movements
		// made during the chosen last day are still included.
		strBeginD = tvBeginD.getText().toString();
		try {
			strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD
					.getText().toString())));

			// A bad range only shows a toast; the dates are still used. On a ParseException
			// strEndD keeps its earlier value.
			if (!format.parse(strEndD).after(format.parse(strBeginD))) {
				Toast.makeText(
						this,
						getResources().getText(
								R.string.date_error), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (ParseException e) {

		}
	}

	private void openData_Form() {
		dtForm = new DataTable("formprop_app");
		// Loads the visible field layout rows for form TFMQRYSTOCKDETAIL@G1, form type "2".
		WhereExpression dw = initDw("TFMQRYSTOCKDETAIL@G1", "2");

		pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw,
				new FillRequestTask.Callback() {

					@Override
					public void completed(FillRequestTask task, Object result) {
						if (!task.isFailed() && !task.isCancelled()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mbForm = true;
									// An empty layout only shows a warning; the list is still
									// built, and each item then has no fields.
									if (dtForm.getRows().getCount() == 0)
										Toast.makeText(mContext,
												"界面布局配置为空，请与管理员联系",
												Toast.LENGTH_SHORT).show();
									dtvForm = new DataTableView(dtForm);
									if (mbData)
										initList();
								}
							});

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mWaitDialog.dlgDimss();
									Toast.makeText(
											mContext,
											"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！",
											Toast.LENGTH_SHORT).show();
								}
							});
						}

					}
				}).execute();
	}

	/**
	 * Row 0 of the result holds the period totals, not a movement; setBody must run before
	 * initList deletes that row.
	 */
	private void setBody() {

		DataRow dataRow = dtvStockDetail.getRow(0);

		tvBeginNum.setText("期初库存："
				+ getFormatValue(dataRow, "BEGINNUM", double.class, 0));
		tvEndNum.setText("期末库存："
				+ getFormatValue(dataRow, "ENDNUM", double.class, 0));

		if (wbStoPrice) {
			tvBeginMoney.setText("期初余额："
					+ getFormatValue(dataRow, "BEGINMONEY", double.class, 0));
			tvEndMoney.setText("期末余额："
					+ getFormatValue(dataRow, "ENDMONEY", double.class, 0));
		} else {
			tvBeginMoney.setText("期初余额：****");
			tvEndMoney.setText("期末余额：****");
		}
	}

	private void initList() {

		setBody();

		// The view is registered as a listener before the delete so it drops row 0 too; list
		// positions then start at the first movement.
		dtStockDetail.addTableChangedListener(dtvStockDetail);
		dtvStockDetail.getRow(0).delete();

		mWaitDialog.dlgDimss();

		// The footer is picked from the count after the totals row is gone, so a result with only
		// the totals row shows the empty text.
		if (dtvStockDetail.getCount() == 0)
			this.lvStockDetail.setFooterText(this
					.getString(R.string.footerview_null));
		else
			this.lvStockDetail.setFooterText(this
					.getString(R.string.footerview_over));

		adpStockDetail = new CustomAdapter(mContext, dtvStockDetail, dtvForm) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh item view is inflated every time and convertView is ignored, because
				// each item's cell layout is rebuilt from the layout rows.
				final View view = fInflater.inflate(R.layout.listitem_linear,
						parent, false);
				final DataRow drRow = fTableView.getRow(position);
				String titTex = "";
				TextView tv1 = (TextView) view.findViewById(R.id.name);

				LinearLayout linearLayout = (LinearLayout) view
						.findViewById(R.id.layout);
				LinearLayout layout = new LinearLayout(fContext);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				// Width 0 with weight 1 makes the cells in one horizontal row share its width
				// equally.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

				for (int i = 0; i < body.getCount(); i++) {
					String text = "";

					DataRow dr = body.getRow(i);
					String value = dr.getField("PROPFIELD").toString()
							.toUpperCase();

					// The ISVALID layout entry is never drawn.
					if (value.equals("ISVALID"))
						continue;

					// The first layout entry is the item title in R.id.name, not a cell. Masking
					// is applied in order: price mask, then the caption, then the field privilege,
					// which replaces the whole title, caption included.
					if (i == 0) {
						if (!StockChangeActivity.this.wbStoPrice
								&& Arrays.asList(
										new String[] { "STOMONEY", "STOPRICE",
												"TAXPRICE", "SUMMONEY",
												"COSTMONEYEND" }).contains(
										value)) {
							titTex = "****";
						} else
							titTex = getRowValueorDate(drRow, value, "");
						// 是否显示问题
						if (!getValue(dr, "ISDISPCAP2", 0).equals(1))
							titTex = getRowValueAsString(dr, "PROPNAME", dr
									.getField("PROPNAMEDEF").toString())
									+ "：" + titTex;

						if (PubVarDefine.pbUserPrifield
								&& !PubDbFunc
										.getUserPrifieldStat(
												StockChangeActivity.this.pAppDataAccess.fdtUserPrifield,
												"TFMGOODSQUERY@G1", value, true))
							titTex = "*****";

						tv1.setText(titTex);
					} else {
						// A new row starts unless ISNEXTROW2 is "1" and the current row has fewer
						// than two cells. For example, entries A(0), B(1), C(1) give A and B side
						// by side and C on a new row, because the row is full.
						if (!getRowValueAsString(dr, "ISNEXTROW2", "").equals(
								"1")
								|| layout.getChildCount() == 2
								|| layout.getParent() == null) {
							layout = new LinearLayout(fContext);
							layout.setOrientation(LinearLayout.HORIZONTAL);
							linearLayout.addView(layout);
						}
						TextView tv = new TextView(fContext);
						tv.setEllipsize(TextUtils.TruncateAt.END);

						// Only the first cell in a row may wrap to two lines; the second stays on
						// one line, and both are cut with an ellipsis.
						if (layout.getChildCount() == 0) {
							tv.setMaxLines(2);
						} else {
							tv.setSingleLine(true);
						}

						// Fields found in the data columns are formatted by their column type;
						// other fields are read through getRowValueorDate.
						if (dataColumns.getColumn(value) != null) {

							if (!StockChangeActivity.this.wbStoPrice
									&& Arrays.asList(
											new String[] { "STOMONEY",
													"STOPRICE", "TAXPRICE",
													"SUMMONEY", "COSTMONEYEND" })
											.contains(value)) {
								text = "****";
							}

							else
								text += getFormatValue(drRow, value,
										dataColumns.getColumn(value)
												.getDataType(), "");

						} else
							text = getRowValueorDate(drRow, value, "");

						if (PubVarDefine.pbUserPrifield
								&& !PubDbFunc
										.getUserPrifieldStat(
												StockChangeActivity.this.pAppDataAccess.fdtUserPrifield,
												"TFMGOODSQUERY@G1", value, true))
							text = "*****";

						// 是否显示问题
						if (!getValue(dr, "ISDISPCAP2", 0).equals(1))
							text = getRowValueAsString(dr, "PROPNAME", dr
									.getField("PROPNAMEDEF").toString())
									+ "：" + text;

						tv.setText(text);
						tv.setLayoutParams(params);
						layout.addView(tv);

					}
				}

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// A non-empty message from getFuncRightByUser means the user may not open
						// this bill type; the message is shown and nothing opens.
						String strMsg = PubDbFunc.getFuncRightByUser(
								StockChangeActivity.this.pAppDataAccess.fdtUserPriFunc,
								((Integer) drRow.getField("BILLTYPE")).intValue());
						if (!strMsg.equals("")) {
							Toast.makeText(StockChangeActivity.this.mContext, strMsg, Toast.LENGTH_SHORT)
									.show();
						} else {
							Intent intent = new Intent(StockChangeActivity.this.mContext,
									BillItemActivity.class);
							// BILLTYPE must come back as an Integer and BILLID as a Long, or these
							// casts throw.
							intent.putExtra("billtype",
									((Integer) drRow.getField("BILLTYPE")).intValue());
							intent.putExtra("billid",
									((Long) drRow.getField("BILLID")).longValue());
							intent.putExtra("isOrder", false);
							StockChangeActivity.this.startActivity(intent);
						}
					}
				});
				return view;
			}
		};
		lvStockDetail.setAdapter(adpStockDetail);
	}

	// 针对formname，formtype，isdisplay2构造Where
	private WhereExpression initDw(String AFormName, String AFormType) {
		WhereExpression dw1 = new BinaryExpression(
				new FieldExpression("FORMNAME"), new ConstantExpression(
						AFormName, DataType.String), BinaryOperator.Equal);
		WhereExpression dw2 = new BinaryExpression(
				new FieldExpression("FORMTYPE"), new ConstantExpression(
						AFormType, DataType.String), BinaryOperator.Equal);
		WhereExpression dw3 = new BinaryExpression(
				new FieldExpression("ISDISPLAY2"), new ConstantExpression(1,
						DataType.Integer), BinaryOperator.Equal);
		WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
		WhereExpression dw = new BinaryExpression(dw12, dw3, BinaryOperator.And);

		return dw;
	}

	private void initView() {
		lvStockDetail = (XListView) findViewById(R.id.list);
		lvStockDetail.setPullLoadEnable(false);
		lvStockDetail.setPullRefreshEnable(false);

		tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
		tvEndD = (TextView) findViewById(R.id.tv_EndDate);

		layQry = (LinearLayout) findViewById(R.id.linear_qry);
		layDate = (LinearLayout) findViewById(R.id.linear_data);

		tvBeginNum = (TextView) findViewById(R.id.begin_num);
		tvBeginMoney = (TextView) findViewById(R.id.begin_money);
		tvEndNum = (TextView) findViewById(R.id.end_num);
		tvEndMoney = (TextView) findViewById(R.id.end_money);
		tvGoodsName = (TextView) findViewById(R.id.goods_name);
		tvStock = (TextView) findViewById(R.id.stock);

		tvQryStock = (TextView) findViewById(R.id.tv_stock);
		tvQryStock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picking a warehouse only updates the labels and wlStoId; nothing is refetched
				// until selectWhere runs.
				new DeststoDialog(mContext, new GetData() {

					@Override
					public void getDataRow(DataRow drRow) {
						if (drRow == null) {
							tvQryStock.setText("所有仓库");
							tvStock.setText("所有仓库");
							wlStoId = 0;
						} else {
							tvQryStock.setText(drRow.getField("STONAME")
									.toString());
							tvStock.setText(drRow.getField("STONAME")
									.toString());
							wlStoId = (Long) drRow.getField("ID");
						}
					}
				}, 1);
			}
		});

		spDate = (ImageView) findViewById(R.id.date_select);
		spDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popListView = new PopupMenu(mContext, v);
				popListView.getMenuInflater().inflate(R.menu.menu_date,
						popListView.getMenu());
				// The listener cast works only while mContext is this activity, because
				// BaseDateActivity handles the date menu clicks.
				popListView.setOnMenuItemClickListener((BaseDateActivity) mContext);
				popListView.show();
			}
		});
	}

	// 初始化ToolBar
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView txtTitle = (TextView) toolbar
				.findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		txtTitle.setText("库存变动明细");

		toolbar.setNavigationIcon(R.drawable.tb_back);

		// The default title is hidden so only the centred R.id.toolbar_title text shows.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_stock, menu);
		mMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Swaps the date bar for the warehouse query panel and hides this item until selectWhere
		// puts it back.
		case R.id.item_stock:
			layDate.setVisibility(View.GONE);
			layQry.setVisibility(View.VISIBLE);
			item.setVisible(false);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts no wait dialog, but initList still dismisses it. The dates shown are read again, and
	 * with mbForm already true, initList runs as soon as the new data arrives, reads the totals
	 * from row 0 again and rebuilds the adapter.
	 */
	public void selectWhere(View v) {
		mMenu.findItem(R.id.item_stock).setVisible(true);
		layDate.setVisibility(View.VISIBLE);
		layQry.setVisibility(View.GONE);
		initDateStr();
		openData();
	}
}
