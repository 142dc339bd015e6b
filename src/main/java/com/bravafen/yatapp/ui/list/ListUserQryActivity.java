/*
 * Lists employees in a searchable list whose row layout is driven by form property rows. onCreate
 * reads the launch extras, then starts two independent async fills: one for the form layout table
 * and one for the employee table. Each callback sets its own ready flag on the UI thread, and
 * whichever finishes second calls setAdapter, so the adapter is built only once both tables exist.
 * Quick search (qry) and the advanced search result (onActivityResult) both replace the view
 * filter and refresh the list. Tapping a row either returns it to the caller in selection mode or
 * opens the employee detail screen.
 */
package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataColumn;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustAdapter;
import com.bravafen.yatapp.base.BaseQryActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.ViewHolder;
import com.bravafen.yatapp.ui.item.UserItemActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.CustomSearchView;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.XListView;

import java.util.Arrays;

public class ListUserQryActivity extends BaseQryActivity
{
	private CustomSearchView svQryValue;		//输入框
	private XListView        lvUser;			//列表
	private CustAdapter      adpUser;			//列表适配器
	private DataTable        dtUser;			//用户数据表
	/**
	 * Form property rows (PROPFIELD, PROPNAME, ISDISPCAP2, ISNEXTROW2) that decide which employee
	 * fields each list row shows and how they are laid out.
	 */
	private DataTable        dtForm;
	/**
	 * Filtered view over dtUser that the adapter reads; every filter placed on it also drops rows
	 * that match ISDIMISSION "1".
	 */
	private DataTableView    dtvUser;
	/**
	 * When true in selection mode, employees whose ISDIMISSION is 1 cannot be picked.
	 */
	private boolean          wbSel  = false ;
	/**
	 * A value of 1 turns on selection mode, where a tap returns the row; any other value,
	 * including the default 0, makes a tap open the detail screen.
	 */
	private int              wiType;
	/**
	 * Passed back unchanged in the result intent, together with strValeField.
	 */
	private String           strFieldName;
	private String           strValeField;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_userqry);

		Intent it = getIntent();
		wiType       = it.getIntExtra("type", 0);
		strFieldName = it.getStringExtra("fieldname");
		strValeField = it.getStringExtra("valefield");
		wbSel        = it.getBooleanExtra("sel",false)  ;

		initToolbar();
		initView();

		// Without a network neither load starts, so dtvUser and adpUser stay null.
		if (NetUtil.checkNetWork(this))
		{
			// The two fills run concurrently and may finish in either order, which is why each
			// callback checks the other's flag.
			openDataForm();
			openData();
		}
		else
		Toast.makeText(mContext, "网络连接异常，请检查后重试！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_clientqry, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 初始化ToolBar
	 * 
	 */
	private void initToolbar()
	{
		Toolbar wToolbar = findViewById(R.id.toolbar);
		TextView title   = findViewById(R.id.toolbar_title);
		title.setText("员工信息");
		setSupportActionBar(wToolbar);
		wToolbar.setNavigationIcon(R.drawable.tb_back);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView()
	{
		svQryValue = findViewById(R.id.edt_Value);
		svQryValue.setEtHind("输入姓名、编码、电话搜索");
		lvUser  = findViewById(R.id.lv_ListView);
		lvUser.setPullRefreshEnable(false);
		lvUser.setPullLoadEnable(false);
		lvUser.getFooterView().setOnClickListener(null);
	}
	
	private void openDataForm()
	{ 
		dtForm = new DataTable("formprop_app") ;
		WhereExpression dw =getFormDw("TFMUSERQUERY@G1", "2")  ;
		pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm,dw, new FillRequestTask.Callback()
		{

			@Override
			public void completed(FillRequestTask aTask,Object aState) {
				// A failed or cancelled form load only dismisses the dialog and shows a toast;
				// mbForm stays false, so setAdapter never runs.
				if(aTask.isFailed() || aTask.isCancelled())
				{
					// 打开数据错误
					runOnUiThread(new Runnable() {
						public void run() { 
							mWaitDialog.dlgDimss();
							Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
						}
					});
					
				} 
				else
				{
					// The flags are set inside runOnUiThread, so both callbacks touch mbForm and
					// mbData on one thread and only the second to finish sees both true.
					runOnUiThread(new Runnable() {
						public void run() 
						{ 
							mbForm = true ;
							if(mbData)
							{
								setAdapter();
							} 
						}
					});
				}
			}}).execute();
	}

	/**
	 * 加载数据
	 * 
	 */
	private void openData()
	{
		dtUser  = new DataTable("useritem");
		// The dialog is dismissed in the failure branch of either load, or in setAdapter.
		mWaitDialog.waitDlg("正在加载...");
		
		pAppDataAccess.GetDataAdapter_BD().fillAsync(dtUser,new FillRequestTask.Callback()
		{
		 	public void completed(FillRequestTask fillRequestTask, Object aState)
		 	{
				if (fillRequestTask.isFailed() || (fillRequestTask.isCancelled()))
				{
					// 打开数据错误
					 runOnUiThread(new Runnable()
					 {
						public void run()
						{
							mWaitDialog.dlgDimss();
							 Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
						}
					});
				} 
				else
				{
					runOnUiThread(new Runnable()
					{
						 public void run()
						 {
						 	//设置表视图数据，过滤“离职”员工。
							dtvUser = new DataTableView(dtUser);
							dtvUser.setFilter(new DataTableView.Filter()
							{
								
								@Override
								public boolean evaluate(DataRow dataRow)
								{
									boolean b1 = findData(dataRow,"ISDIMISSION", "1");
									return !b1;
								}
							});
							// When openData runs again after the detail screen, mbForm is already
							// true, so the adapter is rebuilt at once over the new view.
							mbData = true ;
							if(mbForm)
							{
								setAdapter();
							} 
						 }
					 });
				} 
		 	}
		}).execute();
	}

	/**
	 * 设置列表适配器
	 * 
	 */
	private void setAdapter()
	{ 
		mWaitDialog.dlgDimss();
		// The adapter gets the filtered user view plus a fresh view over the form table. Inside
		// getView the form rows are read as mDtvBody and the user rows as fTableView.
		adpUser = new CustAdapter(mContext, dtvUser,new DataTableView(dtForm)) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Field TextViews are created only when a new row view is inflated. Recycled views
				// keep them and are only rebound below.
				if(convertView==null)
				{
					convertView = fInflater.inflate(R.layout.listitem_billqry, parent,
							false);
					// mList holds the ids of the dynamic TextViews and is rebuilt on every
					// inflation. The form rows do not change, so every inflation yields the same
					// id list, which therefore also fits recycled views.
					mList.clear();
					
					LinearLayout infoLayout       = convertView.findViewById(R.id.linelayout);
					TextView    tvName            = ViewHolder.get(convertView, R.id.tv_Text);
					TextView    tvStat            = ViewHolder.get(convertView, R.id.tv_State);

					// One LayoutParams object is shared by every value TextView: zero width with
					// weight 1 splits each line equally among its views.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 
					                                                                 ViewGroup.LayoutParams.MATCH_PARENT, 
					                                                                 1.0f);
					LinearLayout lineLayout = null;
					
					for(int i = 0;i<mDtvBody.getCount();i++)
					{
						DataRow drBody = mDtvBody.getRow(i);
						
						String wsname   = drBody.getField("PROPFIELD").toString().toUpperCase();
						String lstname  = "" ;
						
						// USERNAME gets no TextView of its own; its caption goes as a tag on the
						// fixed tv_Text view. The tag is set even when the caption is empty, so it
						// stays null only when no form row names USERNAME.
						if(wsname.equals("USERNAME"))
						{
							// The caption is PROPNAME, falling back to PROPNAMEDEF, followed by a
							// full-width colon, unless ISDISPCAP2 equals 1, in which case it stays
							// empty.
							Object wiData = getValue(drBody,"ISDISPCAP2",0);
							if(!wiData.equals(1))
							{
								lstname = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) ;
								lstname +="：";
							}
							tvName.setTag(R.id.propName,lstname);
						}
						else
						{
							// These fields are never shown as values. ISDIMISSION and ISOPERATOR
							// feed the filters and the status label instead.
							if(Arrays.asList(new String[]{"ISDIMISSION", "ISOPERATOR", "ID", "DISPORDER", "ISWXUSER"}).contains(wsname))
							{
								continue;
							}
							
							// A new horizontal line starts for the first field, for any field
							// whose ISNEXTROW2 is not "1", and when the current line already holds
							// two views. Example: fields A, B and C with ISNEXTROW2 "0", "1" and
							// "1" put A and B on one line and C on a second line.
							if (lineLayout == null ||
								   !getRowValueAsString(drBody, "ISNEXTROW2","").equals("1") || lineLayout.getChildCount() == 2) 
							{
								lineLayout = new LinearLayout(fContext);
								lineLayout.setOrientation(LinearLayout.HORIZONTAL);
								infoLayout.addView(lineLayout);
							}
							
							TextView tvValue = new TextView(fContext);
							// The field name is also stored as a tag so the bind loop can look up
							// its column and rights.
							tvValue.setId(getTvID(wsname));
							tvValue.setTag(R.id.propField, wsname);
                            
							Object wiData = getValue(drBody,"ISDISPCAP2",0);
							if(!wiData.equals(1))
							{							    
							    lstname = getRowValueAsString(drBody, "PROPNAME", drBody.getField("PROPNAMEDEF").toString()) ; 
								lstname +="：";
							}
							tvValue.setTag(R.id.propName, lstname);
							mList.add(tvValue.getId());
							
							tvValue.setLayoutParams(params);
							lineLayout.addView(tvValue);
							
							// 将新建的TextView登记到ViewHolder
							ViewHolder.get(convertView, tvValue.getId());
						}
					}
				}
				
				// Binding runs on every call, for new and recycled views alike.
				final DataRow drRow = fTableView.getRow(position);
				TextView tvName     = ViewHolder.get(convertView, R.id.tv_Text);
				TextView tvStat     = ViewHolder.get(convertView, R.id.tv_State);
				
				//显示获取并显示员工姓名
				if(PubVarDefine.pbUserPrifield)
				{
					// When pbUserPrifield is set, a field without the right for form
					// "TFMUSERQUERY@G1" shows "*****" after its caption in place of the value.
					boolean wbAccess = PubDbFunc.getUserPrifield(ListUserQryActivity.this.pAppDataAccess.fdtUserPrifield,
																 "TFMUSERQUERY@G1", 
						                                         "USERNAME", 
						                                          true);
					if(!wbAccess)	
					{
						if(tvName.getTag(R.id.propName)==null)
							tvName.setText("*****");
						else
							tvName.setText(tvName.getTag(R.id.propName) + "*****");
					}
					else
					{
						if(tvName.getTag(R.id.propName)==null)
							tvName.setText(getRowValueAsString(drRow, "USERNAME", ""));
						else
							tvName.setText(tvName.getTag(R.id.propName) + getRowValueAsString(drRow, "USERNAME", ""));
					}
				}
				else
				{
						if(tvName.getTag(R.id.propName)==null)
							tvName.setText(getRowValueAsString(drRow, "USERNAME", ""));
						else
							tvName.setText(tvName.getTag(R.id.propName) + getRowValueAsString(drRow, "USERNAME", ""));
				}
				//显示是否可登录标志
				if(getRowValueAsString(drRow, "ISOPERATOR","").equals("1"))
				{
					tvStat.setText("可登录");
				}
				else
				{
					tvStat.setText("");
				}
				
				for(int i=0;i<mList.size();i++)
				{
					// 通过id号获取相应的TextView
					final TextView tv    = ViewHolder.get(convertView, mList.get(i));
					Object wsName        = tv.getTag(R.id.propField);
					
					
					// If dataColumns has no such column the value is read through
					// getRowValueorDate; otherwise it is formatted by the column's data type.
					DataColumn dc        = dataColumns.getColumn(wsName.toString());
					String wsText        = "";
					
					if(PubVarDefine.pbUserPrifield)
					{
						boolean  wbAccess = PubDbFunc.getUserPrifield(ListUserQryActivity.this.pAppDataAccess.fdtUserPrifield,
								"TFMUSERQUERY@G1", 
								(String)wsName, 
								true);
						if(!wbAccess)	
						{
							wsText = "*****";
						}
						else
						{
							if(dc == null)
								wsText=getRowValueorDate(drRow, (String)wsName, "");
							else
								wsText= "" + getFormatValue(drRow, (String)wsName,
						                                            dc.getDataType(),"");	
						}
					}
					else
					{
						if(dc ==null)
							wsText=getRowValueorDate(drRow, (String)wsName, "");
						else
							wsText= "" + getFormatValue(drRow, (String)wsName,
					                                            dc.getDataType(),"");		
					}
					
					// The caption tag is always a String, possibly empty, set when the view was
					// built, so the text is the caption followed by the value.
					tv.setText(tv.getTag(R.id.propName)+ wsText);
				}

				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// In selection mode the row is not put in the intent but stored through
						// setTypeRow; the intent carries only fieldname and valefield, with result
						// code 40.
						if(wiType == 1)
						{
							if(ListUserQryActivity.this.wbSel)
							{	
								// ISDIMISSION is compared as a short, so the check matches only
								// when the field holds a Short.
								boolean wbDim = getValue(drRow, "ISDIMISSION", (short)0).equals((short)1) ;
								if(wbDim)
								{
									ShowDialog.showMsgDlg(ListUserQryActivity.this.mContext, "当前员工处于“离职”状态,不能选择！");
									return ;
								}
							}
							ListUserQryActivity.this.pAppDataAccess.setTypeRow(drRow);
							Intent itRtn = new Intent();
							itRtn.putExtra("fieldname", ListUserQryActivity.this.strFieldName);
							itRtn.putExtra("valefield", ListUserQryActivity.this.strValeField);
							ListUserQryActivity.this.setResult(40,itRtn);
							ListUserQryActivity.this.finish();	
						}
						else
						{
							// Opening the detail screen needs the "ACCREDIT" right for function
							// 1002; it uses request code 41, and the cast below requires ID to
							// hold a Long.
							if(PubDbFunc.getFuncRightByUser(ListUserQryActivity.this.pAppDataAccess.fdtUserPriFunc,
														    "ACCREDIT",
														     1002))
							{
								Intent it = new Intent(ListUserQryActivity.this.mContext,UserItemActivity.class);
								it.putExtra("userid", (long)drRow.getField("ID"));
								ListUserQryActivity.this.startActivityForResult(it, 41);
							}
							else
							{
								Toast.makeText(ListUserQryActivity.this.mContext, "您没有查看权限！", Toast.LENGTH_SHORT).show();
							}
						}
						
					}
				});
				
				return convertView;
			}
		};

		lvUser.setAdapter(adpUser);
		lvUser.setFooterText(getString(R.string.footerview_over));
	}

	/**
	 * 查询按钮点击事件
	 * 
	 */
	public void qry(View v)
	{
		final String value = svQryValue.getEtText() ;
		if(dtvUser == null || adpUser == null)
		{
			return;
		}
		setFilter(value);
		// The footer tells whether the filter left any rows.
		int count = dtvUser.getCount();
		if(count==0)
		{
			lvUser.setFooterText(this.getResources().getString(R.string.footerview_null));
		}
		else
		{
			lvUser.setFooterText(this.getResources().getString(R.string.footerview_over));
		}
		adpUser.notifyDataSetChanged();
	}

	private void setFilter(final String value)
	{
		dtvUser.setFilter(new DataTableView.Filter()
		{
			@Override
			public boolean evaluate(DataRow dataRow)
			{
				// The non-short-circuit & and | run all five lookups for each row. A row passes
				// when the text matches any of the four columns and it does not match ISDIMISSION
				// "1".
				boolean  b1 = findData(dataRow,"USERNAME"   , value);
				boolean  b2 = findData(dataRow,"LINKPHONE"  , value);
				boolean  b3 = findData(dataRow,"USERPYM"    , value);
				boolean  b4 = findData(dataRow,"USERNO"     , value);
				boolean  b5 = findData(dataRow,"ISDIMISSION", "1");
				
				return !b5 & (b1 | b2 | b3 | b4);
			}
		});
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Adding needs the "NEWIN" right for function 1002 and passes userid 0 in place of an
			// existing ID. After this branch the switch breaks and the call falls through to the
			// superclass.
			case R.id.itemAdd:
				if(PubDbFunc.getFuncRightByUser(pAppDataAccess.fdtUserPriFunc,
												 "NEWIN",
												 1002))
				{
					Intent it = new Intent(mContext,UserItemActivity.class);
					it.putExtra("userid", 0l);
					startActivityForResult(it, 21);	
				}
				else
				{
					ShowDialog.showMsgDlg(mContext, "您没有新增权限，请与系统管理员联系！");
				}
				break;
			// The advanced search screen answers with result code 40, handled in onActivityResult.
			case R.id.itemQry:
				Intent intent = new Intent(this, ListUserQryActivityMore.class);
				this.startActivityForResult(intent, 40);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The switch tests the result code, not the request code: 40 carries advanced search
		// criteria and 41 reloads the table.
		switch(resultCode)
		{
			case 40:
				final String name = data.getStringExtra("name");
				final String no   = data.getStringExtra("no");
				final long   id   = data.getLongExtra("deptid",-1);
				final String phone= data.getStringExtra("phone");
				if(dtvUser == null || adpUser == null)
				{
					break;
				}
				
				dtvUser.setFilter(new DataTableView.Filter()
				{
					@Override
					public boolean evaluate(DataRow dataRow)
					{
						boolean b1 = findData(dataRow, "USERNAME"   , name);
						boolean b2 = findData(dataRow, "USERNO"     , no);
						boolean b3 = findData(dataRow, "LINKPHONE"  , phone);
						boolean b5 = findData(dataRow, "ISDIMISSION", "1");
						
						// A deptid of -1 is the search screen's "no department chosen" value, so
						// the department is ignored. Otherwise DEPTID must equal the Long id.
						// Unlike quick search, every criterion must match at once.
						if(id ==  -1)
						{
							return !b5&(b1 & b2 & b3 );
						}
						else
						{
							boolean b4 = dataRow.getField("DEPTID").equals(id);
							return !b5&(b1 & b2 & b3 & b4);
						}
					}
				});
				
				adpUser.refreshItem();
				adpUser.notifyDataSetChanged();
				int count = dtvUser.getCount();
				if(count==0)
				{
					lvUser.setFooterText(this.getResources().getString(R.string.footerview_null));
				}
				else
				lvUser.setFooterText(this.getResources().getString(R.string.footerview_over));
				break;
			case 41:
				// openData builds a new table and view, and its callback rebuilds the adapter
				// because mbForm is already true.
				openData();
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
