/*
 * Loads, shows and edits one bill or order: header fields are built from form-layout rows fetched
 * from the server, and the line items appear in a list below them. initView creates the empty
 * DataTable holders and wires the widgets. openData_FormProp then fills the header layout, detail
 * layout and formula tables in one async request, and on the UI thread builds the sorted formula
 * list and one RowItemView per header row. Every header edit goes through changeDataRow into
 * drBill, may be copied into the detail rows or trigger a recalculation, and re-enables saving.
 * initView must run before openData_FormProp, because it creates the dtFormProp and
 * dtFormPropDetail tables that the fill writes into.
 */
package com.bravafen.yatapp.ui.bill;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataRowCollection;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.dataDialog.CarryDlg;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.dataDialog.TimeDlg;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.CustomListView;
import com.bravafen.yatapp.widgets.RowItemView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BillItemActivity extends BillBaseActivity implements PopupMenu.OnMenuItemClickListener {

	private CustomAdapter adtDetail;   //自定义适配器

	private DataTable dtBill;          //主表数据
	private DataTable dtDetail;        //明细表数据
	/**
	 * dvDetail is the view over the detail rows that changeDataRow and invoicetype loop over;
	 * drBill is the single header row that every header edit writes to.
	 */
	private DataTable dtBillRela;
	private DataTable dtTmpDetail;
	private DataTable dtTmpGoods;
	private DataTableView dvDetail;
	private DataRow drBill;

	private DataTable dtFormProp;         //主表界面配置
	private DataTable dtFormPropDetail;   //明细表界面配置
	private DataTable dtFormula;          //计算公式配置
	private DataTable dtGetGoodsPrice;    //价格政策

	private List<RowItemView> wListRowItemView;   //动态添加的基础控件类集合
	/**
	 * Each entry is {PROPFIELD, DATACALC, CALCORDER}, with the first two upper-cased; initFormula
	 * keeps the list sorted by ascending CALCORDER.
	 */
	private List<String[]> wListFormula;          //取得计算公式列表

	/**
	 * Handed to every RowItemView, so that header edits reach drBill through one place.
	 */
	private ChangeDataRow changeDataRow;   //数据改变接口回调

	private Button btnAudit;
	private Button btnSave;
	private EditText edtDerateMoney;
	private ImageView ivAgio;
	private ImageView ivBillState;
	private ImageView ivCarry;
	private ImageView ivScan;
	private LinearLayout layBill;
	private LinearLayout layDelivery;
	private LinearLayout laySumMoney;
	private LinearLayout laySumMoney2;
	private CustomListView lvListView;
	private TextView tvAddGoods;
	private TextView tvBillDate;
	private TextView tvBillNo;
	private TextView tvBillState2;
	private TextView tvCreateDate;
	private TextView tvDeDate;
	private TextView tvGoodsCount;
	private TextView tvOughtMoney;
	private TextView tvSumMoney;

	private SimpleDateFormat mTimeFormat;
	private String wsClassName;        //单据窗体名称
	private String wsFormName;
	private boolean wbView;           //权限：查看单据
	/**
	 * Drives layout choices: types 1 and 2 show a delivery date, 5 and 6 can show carry info, 6
	 * tracks an excluded fee field, 6 and 8 relabel buttons under IMS, and 18 hides the money
	 * totals.
	 */
	private int wiBillType;
	/**
	 * Rates that invoicetype copies into TAXRATE for invoice type codes "2" (wiTaxrate) and "3"
	 * (wiTaxrateAdded).
	 */
	private double wiTaxrate;
	private double wiTaxrateAdded;
	/**
	 * Chooses the app_order/orderdetail tables over app_bill/billdetail, so it must be set before
	 * initView runs.
	 */
	private boolean wbOrder = false;
	private String wsCaptionClient = "";
	private String wsCaptionCarryMoney = "";
	private String wsCaptionOtherMoney = "";
	private String wsCaptionOtherMoney2 = "";
	private String wsCaptionOtherMoney3 = "";
	private String wsFieldFee = "";
	private boolean wbFeeNoInPay = false;
	/**
	 * Privilege flags start as granted; only getPrivlege clears them.
	 */
	private boolean wbPriNew = true;
	private boolean wbPriDel = true;
	private boolean wbPriAudit = true;
	private boolean wbPriRed = true;
	private boolean wbPriPrn = true;
	private boolean wbPriModify = true;

	private PopupMenu popAgioView;
	private PopupMenu popListView;

	/**
	 * ADMIN users keep every flag; other users' privilege rows are matched by the function tag for
	 * wiBillType.
	 */
	private void getPrivlege(){   //读取单据权限
		if(!PubVarDefine.psUserRoleCode.equals("ADMIN")){  //如果不是超级管理员权限
			int iFuncTag2 = PubDbFunc.getFuncTagByBillType(wiBillType);
			DataTableView dvDataTable = new DataTableView(pAppDataAccess.fdtUserPriFunc);  //权限表-fdtUserPriFunc
			dvDataTable.setFilter(new DataTableView.Filter() {
				@Override
				public boolean evaluate(DataRow row) {
					// ITEMTAG is compared as text, so a tag of 3 matches only a field whose string
					// form is "3".
					return row.getField("ITEMTAG").toString().equals(String.valueOf(iFuncTag2));
				}
			});

			// Only the first matching row counts, and with no match every flag stays true. Each
			// column other than "1" clears its flag, with "0" passed as the fallback. For example,
			// AUDIT=1 and DELOUT=0 keep wbPriAudit but clear wbPriDel. NOAUDIT drives wbPriModify
			// and CANCEL drives wbPriRed.
			if (dvDataTable.getCount() > 0) {  //有权限记录
				if(!getValue(dvDataTable.getRow(0),"AUDIT","0").toString().equals("1")){
					wbPriAudit = false;
				}
				if(!getValue(dvDataTable.getRow(0),"DELOUT","0").toString().equals("1")){
					wbPriDel = false;
				}
				if(!getValue(dvDataTable.getRow(0),"CANCEL","0").toString().equals("1")){
					wbPriRed = false;
				}
				if(!getValue(dvDataTable.getRow(0),"NOAUDIT","0").toString().equals("1")){
					wbPriModify = false;
				}
				if(!getValue(dvDataTable.getRow(0),"PRNOUT","0").toString().equals("1")){
					wbPriPrn = false;
				}
				if(!getValue(dvDataTable.getRow(0),"NEWIN","0").toString().equals("1")){
					wbPriNew = false;
				}
			}
		}
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(wsFormName);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.tb_back);   //设置左侧按钮返回图标
		toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.tb_menu2));  //设置右侧不固定按钮图标
		// The built-in title is turned off so only the custom toolbar_title text, set to
		// wsFormName, is shown.
		getSupportActionBar().setDisplayShowTitleEnabled(false);   //关闭title 的显示
	}

	private void initView() {
		dtFormProp = new DataTable("formprop_app");
		dtFormPropDetail = new DataTable("formprop_app2");
		if(wbOrder) {
			dtBill = new DataTable("app_order");
			dtDetail = new DataTable("orderdetail");
		}else{
			dtBill = new DataTable("app_bill");
			dtDetail = new DataTable("billdetail");
		}
		dtBillRela = new DataTable("app_rela");
		dtTmpDetail = new DataTable("tmpbilldetail");
		dtTmpGoods = new DataTable("tmpgoodsid");
		dtGetGoodsPrice = new DataTable("get_goods_price");

		wListRowItemView = new ArrayList<>();           //单据首信息集合

		layBill = (LinearLayout)findViewById(R.id.bill_body);            //单据首信息界面
		lvListView = (CustomListView)findViewById(R.id.list_goods);     //ListView

		tvCreateDate = (TextView)findViewById(R.id.tv_Createdate);
		tvBillDate = (TextView)findViewById(R.id.tv_BillDate);
		tvBillNo = (TextView)findViewById(R.id.tv_BillNo);
		tvGoodsCount = (TextView)findViewById(R.id.tv_GoodsCount);
		tvSumMoney = (TextView)findViewById(R.id.tv_SumMoney);
		tvOughtMoney = (TextView)findViewById(R.id.tv_OughtMoney);

		ivBillState = (ImageView)findViewById(R.id.iv_State);        //单据状态
		tvBillState2 = (TextView)findViewById(R.id.tv_State2);

		btnSave = (Button)findViewById(R.id.btn_save);
		btnAudit = (Button)findViewById(R.id.btn_audit);
		ivScan = (ImageView)findViewById(R.id.img_scan);

		laySumMoney = (LinearLayout)findViewById(R.id.lay_sumMoney);
		laySumMoney2 = (LinearLayout)findViewById(R.id.lay_sumMoney2);

		// Type 18 hides both money summary layouts.
		if(wiBillType == 18){   //单据类型18时隐藏金额
			laySumMoney.setVisibility(View.GONE);
			laySumMoney2.setVisibility(View.GONE);
		}
		if (PubVarDefine.psAppName.equals("IMS")) {  //如果是IMS应用
			// Under IMS, types 6 and 8 relabel the save and audit buttons and tag the audit button
			// with 200.
			if(wiBillType == 6 || wiBillType == 8) {
				btnSave.setText("确认开单");
				btnAudit.setText("修改单据");
				btnAudit.setTag(200);
			}
		}

		edtDerateMoney = (EditText)findViewById(R.id.edt_DerateMoney);

		tvAddGoods = (TextView)findViewById(R.id.tv_addgoods);

		layDelivery = (LinearLayout)findViewById(R.id.lay_delivery);   //送货日期
		ivCarry = (ImageView)findViewById(R.id.carry);  //搬运信息

		ivAgio = (ImageView) findViewById(R.id.iv_agio);
		// The popup is rebuilt on every click and routes item clicks back to this activity, so
		// mContext must be this activity for the cast to hold. Deleting a detail row is disabled
		// in view mode.
		ivAgio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popAgioView = new PopupMenu(mContext, view);
				popAgioView.getMenuInflater().inflate(R.menu.menu_billdetailitem, popAgioView.getMenu());
				popAgioView.setOnMenuItemClickListener((BillItemActivity)mContext);
				popAgioView.show();
				popAgioView.getMenu().findItem(R.id.itemDelDetail).setEnabled(!wbView);
			}
		});

		// tvDeDate is looked up only for types 1 and 2, so it stays null for every other type.
		if(wiBillType == 1 || wiBillType == 2){ //显示送货日期
			layDelivery.setVisibility(View.VISIBLE);
			tvDeDate = (TextView)findViewById(R.id.tv_delivery_date);    //送货日期
			tvDeDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new TimeDlg(mContext, new SetText() {
						@Override
						public void setText(String result) {
							// A null result means the picker was cancelled, which clears both the
							// label and PLANDATE.
							if(result == null){     //取消
								tvDeDate.setText("");
								drBill.setField("PLANDATE",null);   //置空
							}else {
								tvDeDate.setText(result);
								try {
									// If parsing fails, PLANDATE keeps its old value, but saving
									// is still enabled below.
									drBill.setField("PLANDATE",mTimeFormat.parse(tvDeDate.getText().toString()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							setSaveEnable(true);
						}
					},"");
				}
			});
		}

		edtDerateMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every keystroke in the derate amount recomputes the amount owed.
				setOughtMoney(); //应收，每次变化重算金额
				setSaveEnable(true);
			}
		});

		initBillDate();   //初始化日期
		changeDataRow = new ChangeDataRow() {
			@Override
			public void ChangeData(String AName, Object AValue) {
				// The value is written to the header row first, for every field name, before any
				// field-specific follow-up below.
				drBill.setField(AName,AValue);   //表头赋值

				// The warehouse chosen in the header is copied into every detail row so the lines
				// match it.
				if(AName.equals("DESTSTOID")){ //判断是否是来自单据主表的仓库信息
					for(int i = 0; i < dvDetail.getCount();i ++){   //表体的仓库也做赋值
						DataRow drTemp = dvDetail.getRow(i);
						drTemp.setField("DESTSTOID",AValue);
					}
					if(wiBillType == 18){  //取得商品3级单位库存
						getGoodsNum3ByStoChange();
					}
				}else if(AName.equals("INVOICETYPE")){ //发票类型，需要根据发票类型设定开票的税率
					// Tax rates change per line, then the adapter is refreshed and the bill total
					// is summed again so the list and totals show the new rates.
					invoicetype(AValue.toString());

					adtDetail.refreshItem();
					adtDetail.notifyDataSetChanged();

					sumBillMoney();
				}else if(AName.equals("ADDRESS")){
					// A new address re-runs initBillValue on the header row.
					initBillValue(drBill);
				}

				setSaveEnable(true);
			}
		};

		// Needs extra option "112" and bill type 5 or 6; the boxed int compares equal to the
		// Integer items in the list. CarryDlg is editable only outside view mode.
		if(PubVarDefine.arrExtraList.contains("112") && Arrays.asList(5,6).contains(wiBillType)){  //显示搬运信息
			ivCarry.setVisibility(View.VISIBLE);
			ivCarry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new CarryDlg(mContext, drBill, !wbView);
				}
			});
		}
	}


	/**
	 * Codes "0" and "1" set TAXRATE to 0, "2" to wiTaxrate and "3" to wiTaxrateAdded. Any other
	 * code leaves TAXRATE as it was, yet refreshField still runs for every line. For example, av
	 * "3" gives every detail row wiTaxrateAdded.
	 */
	private void invoicetype(String av){  //根据发票类型做税率的处理
		for(int i = 0; i < dvDetail.getCount(); i++){
			DataRow dr = dvDetail.getRow(i);

			switch (av){
				case "0":
					dr.setField("TAXRATE",0);
					break;
				case "1":
					dr.setField("TAXRATE",0);
					break;
				case "2":
					dr.setField("TAXRATE",wiTaxrate);
					break;
				case "3":
					dr.setField("TAXRATE",wiTaxrateAdded);
					break;
			}

			refreshField(dr,wiBillType,"TAXRATE");  //经过计算
		}
	}

	/**
	 * On a parse failure, BILLDATE stays unchanged and saving is not enabled, but the label
	 * already shows the new text.
	 */
	private void initBillDate() {
		tvBillDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new TimeDlg(mContext, new SetText() {
					@Override
					public void setText(String result) {

						tvBillDate.setText(result);
						try {
							drBill.setField("BILLDATE",mTimeFormat.parse(result));
							setSaveEnable(true);
						} catch (ParseException e) {
							Toast.makeText(mContext,"出现异常，请重新选择",Toast.LENGTH_SHORT).show();
						}

						// For type 18, stock is refreshed whether or not the date parsed.
						if(wiBillType == 18){  //取得商品3级单位库存
							refreshStockNum();
						}
					}
				});
			}
		});
	}

	/**
	 * Fill callbacks may arrive off the UI thread, so the dialog dismissal and the toast are
	 * posted to it.
	 */
	private void connectError(final String error) {
		runOnUiThread(new Runnable() {
			public void run() {
				mWaitDialog.dlgDimss();
				Toast.makeText(BillItemActivity.this.mContext, error, Toast.LENGTH_SHORT).show();
			}
		});
	}


	//打开数据集
	private void openData_FormProp(){  //打开主表头，打开表体
		// The header layout rows are keyed by wsClassName + "@F" with type "1", and the detail
		// rows by wsClassName + "@G1" with type "2".
		WhereExpression dwFormProp = initDw(wsClassName + "@F","1");  //主表信息
		WhereExpression dwFormPropDetail = initDw(wsClassName + "@G1","2");  //明细信息
		dtFormula = new DataTable("formprop_app_detail");
		DataTable[] arrDataTable = new DataTable[]{dtFormProp,dtFormPropDetail,dtFormula};
		WhereExpression dwFormula = dwFormula();
		// Tables and filters are paired by index, so both arrays must stay in the same order.
		WhereExpression[] arrDw = new WhereExpression[]{dwFormProp,dwFormPropDetail,dwFormula};
		pAppDataAccess.GetDataAdapter_BD().fillAsync(arrDataTable, arrDw, new FillRequestTask.Callback() {

			@Override
			public void completed(FillRequestTask task, final Object result) {
				if (task.isFailed() || task.isCancelled()) {
					connectError("连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							// mbForm records that the layout has loaded.
							mbForm = true;

							// An empty layout only shows a warning; building the form still goes
							// ahead with no rows.
							if(dtFormProp.getRows().getCount() == 0){
								Toast.makeText(mContext,"单据主体界面布局配置为空，请与管理员联系",Toast.LENGTH_SHORT).show();
							}
							if(dtFormPropDetail.getRows().getCount() == 0){
								Toast.makeText(mContext,"单据明细界面布局配置为空，请与管理员联系",Toast.LENGTH_SHORT).show();
							}

							// The detail list is filled here only when mbData is already set;
							// otherwise just the formulas and the header are built.
							if(mbData){
								initFormula(dtFormula);  //公式列表
								initDataForm();   //初始化数据显示
								initTableData(); //初始化列表数据
							}else {
								initFormula(dtFormula);  //公式列表
								initDataForm();   //初始化数据显示
							}
						}
					});
				}
			}
		}).execute();
	}

	/**
	 * Builds (FORMNAME = formname AND FORMTYPE = formtype) AND ISDISPLAY2 = 1, so rows hidden from
	 * the display are never fetched.
	 */
	private WhereExpression initDw(String formname,String formtype){
		WhereExpression dwName = new BinaryExpression(new FieldExpression("FORMNAME"), new ConstantExpression(formname, DataType.String), BinaryOperator.Equal);
		WhereExpression dwType = new BinaryExpression(new FieldExpression("FORMTYPE"), new ConstantExpression(formtype, DataType.String), BinaryOperator.Equal);
		WhereExpression dwIllis = new BinaryExpression(new FieldExpression("ISDISPLAY2"), new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);   //是否显示
		WhereExpression tempdw = new BinaryExpression(dwName,dwType,BinaryOperator.And);
		WhereExpression dwFormProp = new BinaryExpression(tempdw,dwIllis,BinaryOperator.And);
		return dwFormProp;
	}

	/**
	 * New entries are appended to wListFormula rather than replacing it. A missing CALCORDER
	 * becomes "0", and every order must parse as an integer or the comparator throws.
	 */
	private void initFormula(DataTable dtFormula){   //组建成一个多维数组，根据计算顺序排序
		DataRowCollection rows = dtFormula.getRows();

		for(int i = 0; i < rows.getCount(); i++){
			DataRow drTemp = rows.getRow(i);
			String strField = getValue(drTemp,"PROPFIELD","").toString().toUpperCase();
			String strValue = getValue(drTemp,"DATACALC","").toString().toUpperCase();
			String strOrder = getValue(drTemp,"CALCORDER",0).toString();
			String[] arrMath = new String[]{strField,strValue,strOrder};
			wListFormula.add(arrMath);
		}

		// The sort is stable, so orders "3", "1", "1" become 1, 1, 3, and the two 1s keep their
		// table order.
		Collections.sort(wListFormula, new Comparator<String[]>() {
			@Override
			public int compare(String[] arr1, String[] arr2) {
				int iOrder1 = Integer.valueOf(arr1[2]);
				int iOrder2 = Integer.valueOf(arr2[2]);
				return iOrder1 > iOrder2 ? 1 : iOrder1 == iOrder2 ? 0 : -1;
			}
		});
	}

	private void initDataForm(){   //初始化数据显示
		DataRowCollection rows = dtFormProp.getRows();

		// One RowItemView is made per layout row, in table order. Each is added to layBill and
		// kept in wListRowItemView so its value can be read back later.
		for(int i = 0; i < rows.getCount(); i++){
			DataRow drDataRow = rows.getRow(i);
			RowItemView rowitemView = new RowItemView(mContext,drDataRow,changeDataRow,wiBillType);   //生成的View控件：名称 内容

			// Only the carry-money field recomputes the bill totals as it is typed; the other
			// fields just enable saving.
			if(rowitemView.getFieldName().equals("CARRYMONEY")){
				rowitemView.addWatcher(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					}

					@Override
					public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

					}

					@Override
					public void afterTextChanged(Editable editable) {
						showBillSum();
						setSaveEnable(true);
					}
				});
			}else{
				rowitemView.addWatcher(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					}

					@Override
					public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

					}

					@Override
					public void afterTextChanged(Editable editable) {
						setSaveEnable(true);
					}
				});
			}

			//通用：获取客户、搬运费、其他费用的名称
			switch (rowitemView.getFieldName()){
				case "CLIENTNAME":
					wsCaptionClient = rowitemView.getName();
					break;
				case "CARRYMONEY":
					wsCaptionCarryMoney = rowitemView.getName();
					break;
				case "OTHERMONEY":
					wsCaptionOtherMoney = rowitemView.getName();
					break;
				case "OTHERMONEY2":
					wsCaptionOtherMoney2 = rowitemView.getName();
					break;
				case "OTHERMONEY3":
					wsCaptionOtherMoney3 = rowitemView.getName();
					break;
			}

			//单据类型6时，记录合计中不含的费用字段
			if(wiBillType == 6 ){
				if(wbFeeNoInPay) {
					if (drDataRow.getField("VALUEMONEY").toString().equals("6")) {
						wsFieldFee = getValue(drDataRow, "PROPFIELD", "").toString().toUpperCase();
					}
				}
			}

			layBill.addView(rowitemView);
			wListRowItemView.add(rowitemView);       //将控件集合存在在内存中，便于后期的数据提取
			// The scan button appears once at least one header row exists, so it stays hidden when
			// the layout is empty.
			if(ivScan.getVisibility() != View.VISIBLE){
				ivScan.setVisibility(View.VISIBLE);    //显示隐藏的扫描按钮
			}
		}
	}
}
