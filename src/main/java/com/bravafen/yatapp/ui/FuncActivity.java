/*
 * Shows the user's chosen shortcut functions above a catalog of all functions grouped by category,
 * and lets the user edit the chosen set. On creation it fetches two tables asynchronously: the
 * catalog and the user's saved function tags. It then builds the chosen list in saved order and
 * one four-column grid for each non-empty group. The toolbar item toggles edit mode, where taps
 * move items between the chosen grid and the group grids with a bitmap flight animation. Finishing
 * the edit sends the ordered tag list to the server. The isMove flag blocks taps during a flight,
 * and mySavedFuncList keeps the last loaded or saved state so backing out of edit mode discards
 * unsaved changes.
 */
package com.bravafen.yatapp.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.AllFuncAdapter;
import com.bravafen.yatapp.adapter.MyFuncAdapter;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.bean.FuncItem;
import com.bravafen.yatapp.tool.DataTools;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.widgets.AllFuncGridView;
import com.bravafen.yatapp.widgets.MyFuncGridView;
import com.bravafen.yatapp.widgets.ShowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 
  * @ClassName: FuncActivity
  * @Description: 功能列表
 */
public class FuncActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private LinearLayout funcLayout;				//功能布局
	private LinearLayout nofuncLayout;
	private MyFuncGridView myfuncGridView;			//自定义功能列表控件
	/**
	 * Chosen functions in display order. The entries are the same FuncItem objects held in
	 * allfuncList, so an imgTag set here also shows in the group grids.
	 */
	private ArrayList<FuncItem> myfuncList;			//自定义功能信息
	private ArrayList<FuncItem> allfuncList;		//所有功能
	private ArrayList<FuncItem> allgroupList;		//所有功能分组
	/**
	 * Child lists for the non-empty groups. This list, allfuncAdapterList and allfuncGridViewList
	 * stay index-aligned: entry i of each belongs to the same group, because showView adds to all
	 * three together.
	 */
	private ArrayList<ArrayList<FuncItem>> allfuncList2;
	private ArrayList<AllFuncAdapter> allfuncAdapterList;
	private ArrayList<AllFuncGridView> allfuncGridViewList;
	/**
	 * Group adapter and grid involved in the current move. They are assigned in onItemClick and
	 * read later inside its delayed runnable and in MoveAnim.
	 */
	private AllFuncAdapter allfuncadapgter;
	private AllFuncGridView allfuncgridview;
	private MyFuncAdapter myfuncAdapter;
	/**
	 * Set in onAnimationStart and cleared in onAnimationEnd of MoveAnim; onItemClick ignores
	 * edit-mode taps while it is true.
	 */
	private boolean isMove = false;			//点击功能时是否正在移动 true正在移动，false移动完成
	/**
	 * True in edit mode. It decides whether a tap runs a function or moves it, and whether back or
	 * home discards changes instead of closing.
	 */
	private boolean bEdt = false;
	private boolean bSuccess = false;
	/**
	 * Set only by the save success callback; once true, leaving the screen reports RESULT_OK to
	 * the caller.
	 */
	private boolean bSaved = false;			//保存自定义功能标志
	private MenuItem mnSetMyFunc;
	private TextView tvMyGroupMsg;
	private RelativeLayout titleLayout;
	/**
	 * Saved function tags in stored order. A tag's index plus one becomes the matching item's
	 * orderId in initXml.
	 */
	private ArrayList<Integer> myfunctagList;
	private DataTable dtDataTable;
	/**
	 * Copy of myfuncList as last loaded or saved; cancelMyFuncChange rebuilds the chosen list from
	 * it.
	 */
	private ArrayList<FuncItem> mySavedFuncList = new ArrayList<FuncItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before getAllFunc, because the load callback fills the lists and
		// layouts that initView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_func);
		initToolBar();
		initView();
		getAllFunc();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_func, menu);
		// Kept so cancelMyFuncChange, which is reached from a back press, can reset this item's
		// icon and title.
		mnSetMyFunc = menu.findItem(R.id.itemSetMyfunc);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	  * 取消自定义功能列表更改回到初识状态
	 */
	public void cancelMyFuncChange() {
		mnSetMyFunc.setIcon(R.drawable.tb_menu_edt);
		mnSetMyFunc.setTitle("编辑");
		myfuncGridView.setTag("0");
		bEdt = false;
		tvMyGroupMsg.setVisibility(mnSetMyFunc.getActionView().GONE);
		// Drops unsaved edits by refilling from the snapshot and then re-sorting by orderId.
		myfuncList.clear();
		myfuncList.addAll(mySavedFuncList);
		// Ascending orderId. For example, orders 3 and 1 compare as 1, so the item with order 1
		// comes first.
		Collections.sort(myfuncList,new Comparator<FuncItem>() {
			@Override
			public int compare(FuncItem funcItem1, FuncItem funcItem2) {
				int iOrder1 = funcItem1.getOrderId();
				int iOrder2 = funcItem2.getOrderId();
				return (iOrder1>iOrder2)?1:((iOrder1==iOrder2)?0:-1);
			}
		});
		// With bEdt now false, every catalog item gets imgTag 0 and all grids redraw.
		setImagTag();
		nofuncLayout.setVisibility(myfuncList.size() == 0 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Home behaves like back. In edit mode it only leaves edit mode without saving; otherwise
		// it closes, returning RESULT_OK if a save succeeded.
		if (item.getItemId() == android.R.id.home) {		//返回按钮
			if (bEdt)
				cancelMyFuncChange();
			else {
				if (bSaved)
					setResult(RESULT_OK);
				finish();
				
			}
		} else {						/*编辑功能*/
			// Every other menu item acts as the edit toggle. It enters edit mode, or saves and
			// leaves edit mode if already editing.
			if (!bEdt) {
				item.setIcon(R.drawable.tb_menu_finish);
				item.setTitle("完成");
				myfuncGridView.setTag("1");
				bEdt = true;
				tvMyGroupMsg.setVisibility(item.getActionView().VISIBLE);
				setImagTag();
			} else if (bEdt) {		/*完成功能*/
				// The save runs before bEdt is cleared, so the setImagTag call below already sees
				// view mode and clears the badges.
				saveMyFunc();
				item.setIcon(R.drawable.tb_menu_edt);
				item.setTitle("编辑");
				myfuncGridView.setTag("0");
				bEdt = false;
				tvMyGroupMsg.setVisibility(item.getActionView().GONE);
				setImagTag();
			}
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	  * 编辑功能列表时功能显示信息，主要显示编辑按钮
	 */
	public void setImagTag() {
		// In edit mode each catalog item gets imgTag 2 if it is chosen and 1 if not; outside edit
		// mode every item gets 0. For example, chosen {A} with catalog {A, B} gives A=2 and B=1.
		for (int i = 0; i < allfuncList.size(); i++) {
			if (bEdt) {
				if (myfuncList.indexOf(allfuncList.get(i)) != -1)
					allfuncList.get(i).setImgTag(2);
				else
					allfuncList.get(i).setImgTag(1);
			} else
				allfuncList.get(i).setImgTag(0);
		}
		
		// The adapters exist only after showView, so before the data arrives only the tags change.
		if(myfuncAdapter!=null){
			myfuncAdapter.notifyDataSetChanged();
			for(int i = 0;i<allfuncAdapterList.size();i++){
				allfuncAdapterList.get(i).notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back in edit mode discards the edits and stays on the screen; it closes the screen only
		// in view mode.
		if (bEdt)
			cancelMyFuncChange();
		else {
			if (bSaved)
				setResult(RESULT_OK);
			super.onBackPressed();
		}
	}
	
	/**
	  * 初始化Toobar菜单
	 */
	public void initToolBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView title = (TextView)toolbar.findViewById(R.id.toolbar_title);
		title.setText("功能");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.tb_back);
		//隐藏标题栏文本
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	  * 初始化界面控件
	 */
	public void initView() {
		// The lists are created here, before the asynchronous load, so the menu handlers and the
		// load callback never see null lists.
		myfuncList = new ArrayList<FuncItem>();
		allfuncList = new ArrayList<FuncItem>();
		allgroupList = new ArrayList<FuncItem>();
		allfuncList2 = new ArrayList<ArrayList<FuncItem>>();
		myfunctagList = new ArrayList<Integer>();
		
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		funcLayout = (LinearLayout) findViewById(R.id.func_layout);		
		nofuncLayout = (LinearLayout) findViewById(R.id.nofunc_layout);
		nofuncLayout.setVisibility(View.GONE);
		
		myfuncGridView = (MyFuncGridView) findViewById(R.id.myfuncGridView);

		// Tag "0" marks view mode and "1" marks edit mode. The menu handler and cancelMyFuncChange
		// keep this tag in step with bEdt.
		myfuncGridView.setTag("0");
		myfuncGridView.setOnItemClickListener(this);
				
		allfuncGridViewList = new ArrayList<AllFuncGridView>();
		allfuncAdapterList = new ArrayList<AllFuncAdapter>();
		
		// The layout stays invisible until showView has built the grids.
		funcLayout.setVisibility(View.INVISIBLE);
		tvMyGroupMsg = (TextView) findViewById(R.id.tv_MyGroupName_Msg);
	}
	
	/**
	  * 获取所有应用功能信息，从YatAppCenter（应用中心）获取功能列表信息
	 */
	public void getAllFunc() {
		
		// Without a network connection it shows a message and returns, so the lists stay empty and
		// no grids are built.
		if(!NetUtil.checkNetWork(this)){
			ShowDialog.showMsgDlg(mContext, "网络连接异常，请检查后重试！");
			return;
		}
		
		// The first request reads the function catalog, parameterised by the app name, version
		// name and current user id.
		TableRequestInfo tri = new TableRequestInfo();

		tri.setMaxRecords(-1);
		tri.setIncludeSchema(true);
		DataParameterArray arrParam = new DataParameterArray();
		DataParameter dataParam = arrParam.add();
		dataParam.setName("aparam");
		dataParam.setValue(VariantType.variantWithString("yatapp"));
		
		dataParam = arrParam.add();
		dataParam.setName("aparam2");
		dataParam.setValue(VariantType.variantWithString(PubVarDefine.psAppName));
		
		dataParam = arrParam.add();
		dataParam.setName("aparam4");
		dataParam.setValue(VariantType.variantWithString(PubVarDefine.psAppVerName));
		
		dataParam = arrParam.add();
		dataParam.setName("aparam5");
		dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getUserId().toString()));
		tri.setParameters(arrParam);
		
		// The second request reads the saved function tags for this user and app code.
		TableRequestInfo tri2 = new TableRequestInfo();
		
		tri2.setMaxRecords(-1);
		tri2.setIncludeSchema(true);
		DataParameterArray arrParam2 = new DataParameterArray();
		dataParam = arrParam2.add();
		dataParam.setName("userid");
		dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getUserId().toString()));
		
		dataParam = arrParam2.add();
		dataParam.setName("appcode");
		dataParam.setValue(VariantType.variantWithString(PubVarDefine.psAppName));
		tri2.setParameters(arrParam2);
		
		final DataTable dtMyFunc = new DataTable("userworkfunc");
		dtDataTable = new DataTable("get_applist");
		// The tables and the request infos are passed as parallel arrays, so element i of one
		// pairs with element i of the other.
		final DataTable[] arrDataTable = {dtDataTable,dtMyFunc};
		final TableRequestInfo[] arrTri = {tri,tri2};
		mWaitDialog.waitDlg2("正在加载...");
		
		pAppDataAccess.GetDataAdapter_BD().fillAsync(arrDataTable, arrTri, new FillRequestTask.Callback() {

			@Override
			public void completed(FillRequestTask aTask, Object aState) {
				// Both branches post to the UI thread before touching dialogs or views, and both
				// dismiss the wait dialog.
				if (aTask.isFailed() || aTask.isCancelled()) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mWaitDialog.dlgDimss();
							ShowDialog.showMsgDlg(mContext,"连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
						}						
					});			
					return;
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// Tags must be loaded first, because initXml uses myfunctagList to
								// pick and order the chosen items.
								initMyFuncTagList(dtMyFunc);
								initXml(dtDataTable);
							} catch (Exception e) {
								ShowDialog.showMsgDlg(mContext,"数据加载失败，请检查后重试！");
							} finally {
								mWaitDialog.dlgDimss();
							}
						}
						
					});					
				}
			}
		}).execute();
	}
	
	/**
	  * 保存自定义功能，包括功能所属用户编号、所属应用编号、功能标识以及功能的位置编号（OrderId）
	 */
	public void saveMyFunc() {
		// Joins the tags in the current display order and renumbers orderId from 1. For example,
		// tags 12 then 7 give "12,7" with orders 1 and 2; an empty list sends "".
		String strFuncList = "";
		for (int i = 0; i < myfuncList.size(); i++) {
			if (TextUtils.isEmpty(strFuncList))
				strFuncList = myfuncList.get(i).getFuncTag().toString();
			else
				strFuncList = strFuncList + "," + myfuncList.get(i).getFuncTag().toString();
				
			myfuncList.get(i).setOrderId(i + 1);
		}
		// The snapshot is taken right away, not in the success callback.
		mySavedFuncList.clear();
		mySavedFuncList.addAll(myfuncList);
		
		pAppDataAccess.GetBDService().beginSaveAppList(pAppDataAccess.fUseritem.getValue().getUserId(), PubVarDefine.psAppName, strFuncList, 
				true, new AsyncRequest.IAsyncRequestCallback() {

			@Override
			public void completed(AsyncRequest request) {
				// Only the flag is set here, with no UI work, so this callback does not switch to
				// the UI thread.
				pAppDataAccess.GetBDService().endSaveAppList(request);
				//设置保存标志
				if (!bSaved)
					bSaved = true;
			}
			
			@Override
			public void failed(AsyncRequest request, Exception exception) {
				// On failure bSaved is left unchanged and only a message is shown.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ShowDialog.showMsgDlg(mContext,"保存失败，请检查后重试！");
					}
				});
			}
		});
	}

	/**
	 * Refills myfunctagList from the FUNCTAG column in row order, clearing it first so a reload
	 * does not append. A non-numeric tag makes parseInt throw, which the load callback catches.
	 */
	public void initMyFuncTagList(DataTable aDatatable) {
		myfunctagList.clear();

		DataTableView dvDataTable = new DataTableView(aDatatable);
		for (int i = 0; i < dvDataTable.getCount(); i++) {
			DataRow drDataRow = dvDataTable.getRow(i);
			myfunctagList.add(Integer.parseInt(drDataRow.getField("FUNCTAG").toString()));
		}
	}

	/**
	  * 解析功能数据并显示
	 */
	public void initXml(DataTable aDatatable) {
	   DataTableView dvDataTable = new DataTableView(aDatatable);
		 
		for (int i = 0; i< dvDataTable.getCount(); i++) {
			DataRow drDataRow = dvDataTable.getRow(i);
			String strFuncKind = (String)drDataRow.getField("FUNCKIND");
			// Only FUNCKIND "1" rows (groups) and "2" rows (functions) become items; other kinds
			// are skipped.
			if (strFuncKind.equals("1") || strFuncKind.equals("2")) {
				FuncItem funcitem = new FuncItem();
				funcitem.setFuncName(drDataRow.getField("FUNCNAME").toString());
				funcitem.setFuncId((Integer)drDataRow.getField("ID"));
				funcitem.setParentId((Integer)drDataRow.getField("PARENTID"));
				funcitem.setFuncTag((Integer)drDataRow.getField("FUNCTAG"), mContext);
				funcitem.setImgIndex((Integer)drDataRow.getField("FUNCIMG"));
				// Defaults. orderId stays 0 unless the tag is found among the saved tags below.
				funcitem.setOrderId(0);
				funcitem.setImgTag(0);

				if (strFuncKind.equals("1"))
					allgroupList.add(funcitem);
				else if (strFuncKind.equals("2")) {
					allfuncList.add(funcitem);
					// Checks against every saved tag. A match at index j gives orderId j+1; for
					// example, saved tags [5, 9, 3] give the tag-9 item order 2. A tag saved twice
					// adds the item twice, keeping the last orderId.
					for (int j = 0;j< myfunctagList.size();j++) {
						if (((Integer)drDataRow.getField("FUNCTAG")).intValue() == myfunctagList.get(j).intValue()) {
							funcitem.setOrderId(j + 1);
							myfuncList.add(funcitem);
						}
					}
				}
			}
		}
		//自定义功能按位置编号排序
		Collections.sort(myfuncList,new Comparator<FuncItem>() {
			@Override
			public int compare(FuncItem funcItem1, FuncItem funcItem2) {
				int iOrder1 = funcItem1.getOrderId();
				int iOrder2 = funcItem2.getOrderId();
				return (iOrder1>iOrder2)?1:((iOrder1==iOrder2)?0:-1);
			}
		});
		// Snapshot of the loaded state for cancelMyFuncChange.
		mySavedFuncList.clear();
		mySavedFuncList.addAll(myfuncList);
		showView();
	}
	
	/**
	  * 功能列表显示
	 */
	public void showView() {
		funcLayout.setVisibility(View.VISIBLE);
		myfuncAdapter = new MyFuncAdapter(this, myfuncList);
		myfuncGridView.setAdapter(myfuncAdapter);
		// Shows the empty-state layout when the user has no chosen functions.
		if (myfuncList.size() == 0) {
			nofuncLayout.setVisibility(View.VISIBLE);
		}
		// For each group, collects the functions whose parentId equals the group's funcId. Groups
		// with no children get no views and no entry in the parallel lists.
		for (int i = 0;i<allgroupList.size(); i++) {
			ArrayList<FuncItem> childList = new ArrayList<FuncItem>();
			for (int j = 0;j<allfuncList.size(); j++) {
				if (allfuncList.get(j).getParentId().equals(
						allgroupList.get(i).getFuncId())) {
					childList.add(allfuncList.get(j));
				}
			}
	
			if (childList.size() > 0) {
				// Each non-empty group appends a 1 px divider, a title row as tall as titleLayout,
				// another divider and its grid to funcLayout, in that order.
				View layoutLineTop = new View(this);
				layoutLineTop.setBackgroundResource(R.color.line);
				LinearLayout.LayoutParams lparamTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutLineTop.setLayoutParams(lparamTop);
				funcLayout.addView(layoutLineTop);
				
				RelativeLayout layoutTitle = new RelativeLayout(this);
				RelativeLayout.LayoutParams lparamTitle = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, titleLayout.getHeight());

				layoutTitle.setLayoutParams(lparamTitle);
				funcLayout.addView(layoutTitle);

				TextView txtTitle = new TextView(this);
				txtTitle.setText(allgroupList.get(i).getFuncName());
				txtTitle.setTextAppearance(getApplicationContext(), R.style.FuncGroupName_text);
				txtTitle.setPadding(DataTools.dip2px(this, 6), 0, 0, 0);
				
				RelativeLayout.LayoutParams lparamTitleText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lparamTitleText.addRule(RelativeLayout.CENTER_VERTICAL);
				txtTitle.setLayoutParams(lparamTitleText);
				layoutTitle.addView(txtTitle);

				View layoutLineBottom = new View(this);
				layoutLineBottom.setBackgroundResource(R.color.line);
				LinearLayout.LayoutParams lparamBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutLineBottom.setLayoutParams(lparamBottom);
				funcLayout.addView(layoutLineBottom);

				AllFuncGridView allfuncGridView = new AllFuncGridView(this);
				allfuncGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				allfuncGridView.setPadding(0, DataTools.dip2px(this, 2), 0,DataTools.dip2px(this, 2));
				allfuncGridView.setNumColumns(4);
				allfuncGridView.setVerticalSpacing(DataTools.dip2px(this, 2));
				allfuncGridView.setHorizontalSpacing(DataTools.dip2px(this, 2));
				allfuncGridView.setVerticalScrollBarEnabled(false);
				allfuncGridView.setHorizontalScrollBarEnabled(false);
				allfuncGridView.setSelected(false);
				allfuncGridView.setOnItemClickListener(this);
	
				AllFuncAdapter adapter = new AllFuncAdapter(this,childList);
				// The three adds happen together so index i keeps pointing to the same group in
				// every list.
				allfuncList2.add(childList);
				allfuncAdapterList.add(adapter);
				allfuncGridViewList.add(allfuncGridView);
				allfuncGridView.setAdapter(adapter);
				funcLayout.addView(allfuncGridView);
			}
		}
		// A closing divider goes below the last group.
		View line = new View(this);
		line.setBackgroundResource(R.color.line);
		LinearLayout.LayoutParams lparamBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		line.setLayoutParams(lparamBottom);
		funcLayout.addView(line);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
		// In view mode a tap runs the item's function through its own ExecuteFunc with its tag,
		// whichever grid was tapped.
		if (!bEdt) {						//功能执行
			if (parent.getId() == R.id.myfuncGridView) {		//自定义功能列表某项功能执行
				FuncItem funcitem = ((MyFuncAdapter) parent.getAdapter())
						.getItem(position);
				funcitem.ExecuteFunc(this, funcitem.getFuncTag());
			} else {											//所有功能列表某项功能执行
				FuncItem funcitem = ((AllFuncAdapter) parent.getAdapter())
						.getItem(position);
				funcitem.ExecuteFunc(this, funcitem.getFuncTag());
			}
		} else {
			if (isMove)
				return;
			if (parent.getId() == R.id.myfuncGridView) {		//自定义功能列表移除某项功能
				// What flies is a bitmap copy of the tapped cell, while the real change goes
				// through the adapters.
				final ImageView moveImageView = getView(view);
				if (moveImageView != null) {
					TextView newTextView = (TextView) view
							.findViewById(R.id.text_item);
					final int[] startLocation = new int[2];
					newTextView.getLocationInWindow(startLocation);
					final FuncItem funcitem = ((MyFuncAdapter) parent.getAdapter()).getItem(position);
					allfuncadapgter = null;
					allfuncgridview = null;
					// Finds the group whose first child shares the item's parentId. Every stored
					// child list has at least one item, since empty groups were never added.
					for (int i = 0; i < allfuncList2.size(); i++) {
						if (allfuncList2.get(i).get(0).getParentId().equals(funcitem.getParentId())) {
							allfuncadapgter = allfuncAdapterList.get(i);
							allfuncgridview = allfuncGridViewList.get(i);
							break;
						}
					}
					
					if (allfuncgridview != null) {
						// Group adapters are shown again by MoveAnim's end handler, which calls
						// setVisible(true) on every one.
						allfuncadapgter.setVisible(false);
					}
					// The target position and the removal are handled 50 ms later, after this
					// click handler has returned.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								int[] endLocation = new int[2];
								// 获取终点控件的位置
								if (allfuncgridview != null) {
									if (allfuncadapgter.getFuncList().indexOf(funcitem) != -1) {
										// The target cell is the grid child at the item's index in
										// that group's list.
										View mEndView = allfuncgridview.getChildAt(allfuncadapgter.getFuncList().indexOf(funcitem));
										mEndView.getLocationInWindow(endLocation);
										// 移动动画
										MoveAnim(moveImageView, startLocation,endLocation, funcitem, myfuncGridView);
									}
								}
								// The adapter's remove() call that completes this removal is made
								// from MoveAnim's end handler.
								myfuncAdapter.setRemove(position);
								funcitem.setImgTag(1);
								
							} catch (Exception localException) {
							}
						}
					}, 50L);
				}
			} else {											//自定义功能列表增加某项功能
				final ImageView moveImageView = getView(view);
				if (moveImageView != null) {

					TextView newTextView = (TextView) view.findViewById(R.id.text_item);
					final int[] startLocation = new int[2];
					newTextView.getLocationInWindow(startLocation);
					final FuncItem funcitem = ((AllFuncAdapter) parent.getAdapter()).getItem(position);
					// An item that is already chosen is ignored, so taps cannot add it twice.
					if (myfuncList.indexOf(funcitem) == -1) {
						// The chosen grid is hidden until MoveAnim's end handler shows it again.
						myfuncAdapter.setVisible(false);
						allfuncgridview = (AllFuncGridView) parent;
						allfuncadapgter = (AllFuncAdapter) parent.getAdapter();
						// The item is added before the delay, so a cell for it can exist when the
						// target position is read.
						myfuncAdapter.addItem(funcitem);
						funcitem.setImgTag(2);
						
						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									int[] endLocation = new int[2];
									// 获取终点控件的位置
									View mEndView = myfuncGridView.getChildAt(myfuncGridView.getLastVisiblePosition());
									if (mEndView != null) {
										mEndView.getLocationInWindow(endLocation);
										// 移动动画
										MoveAnim(moveImageView, startLocation,endLocation, funcitem,allfuncgridview);
										
										// Redraws the group grid so the moved item shows its new
										// imgTag 2.
										allfuncadapgter.notifyDataSetChanged();
									}
								} catch (Exception localException) {
								}
							}
						}, 50L);
					}
				}
			}
		}
	}
	
	/**
	  * 功能切换时进行动画，以动画形式展现移动轨迹
	 * @param moveView	移动动画显示控件
	 * @param startLocation	移动开始位置
	 * @param endLocation	移动结束位置
	 * @param moveFuncitem	移动的功能项
	 * @param clickGridView	点击的Gridview
	 */
	private void MoveAnim(View moveView, int[] startLocation,
			int[] endLocation, final FuncItem moveFuncitem,
			final GridView clickGridView) {
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW的坐标
		moveView.getLocationInWindow(initLocation);
		
		// The overlay is a full-screen LinearLayout added to the window's decor view, so the
		// bitmap can pass over both grids.
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);

		// Arguments are from-x, to-x, from-y, to-y, here the window coordinates of the start and
		// end cells, applied as offsets to the overlay view.
		TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
		moveAnimation.setDuration(300L);
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				isMove = true;
			}

			public void onAnimationRepeat(Animation animation) {

			}

			// Removes the bitmap and then its overlay from the decor view, leaving no trace of the
			// flight.
			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);
				((ViewGroup) getWindow().getDecorView()).removeView(moveViewGroup);

				// A start from MyFuncGridView means a removal, so every group adapter is shown
				// again and the pending removal is applied. Otherwise it was an add, and the
				// chosen grid is shown again.
				if (clickGridView instanceof MyFuncGridView) {
					for (int i = 0; i < allfuncAdapterList.size(); i++) {
						allfuncAdapterList.get(i).setVisible(true);
						allfuncAdapterList.get(i).notifyDataSetChanged();
					}
					myfuncAdapter.remove();
				} else {
					myfuncAdapter.setVisible(true);
					myfuncAdapter.notifyDataSetChanged();
				}
				isMove = false;
				// The empty-state layout follows the list size after the change.
				if(myfuncList.size() == 0){
					nofuncLayout.setVisibility(View.VISIBLE);
				}else{
					nofuncLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	  * 创建移动的VIEW
	 * @param viewGroup
	 * @param view
	 * @param initLocation
	 * @return
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		// 获取绝对坐标
		int x = initLocation[0];
		// The view is placed in the overlay by margins. For example, (120, 340) puts its top-left
		// corner 120 px right of and 340 px below the overlay's corner.
		int y = initLocation[1];
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}
	
	/**
	  * 创建移动VIEW容器，用于存放VIEW
	 * @return
	 */
	private ViewGroup getMoveViewGroup() {
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}
	
	/**
	  * 获取控件的VIEW形式，使控件能够动画显示
	 * @param view
	 * @return
	 */
	private ImageView getView(View view) {
		// Destroying and then re-enabling the cache forces a fresh capture of the current look.
		// createBitmap copies it so the ImageView does not rely on the cache, which is turned off
		// right after.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}
}
