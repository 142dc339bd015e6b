/*
 * Shows a list of news entries loaded from a remote data service, filtered by news type "0" and
 * the signed-in user's department and group ids. onCreate sets the layout, binds the list,
 * configures the toolbar and then starts an asynchronous table fill. On success the callback wraps
 * the table in a view and builds the list adapter on the UI thread; on failure or cancellation it
 * shows a toast instead. Tapping an entry opens the news detail screen.
 */
package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.ui.item.NewsItemActivity;
import com.bravafen.yatapp.widgets.XListView;

/**
 * 界面类-新闻公告查询列表
 */
public class ListNewsQryActivity extends BaseActivity {

	private XListView wListView;
	private TableListAdapter wAdapter;
	private TextView tvNone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.activity_list_newsqry);
		// 初始化界面控件
		inivView();
		// 初始化工具栏
		initToolBar();
		// 获取数据
		getData();
	}

	// 初始化工具栏
	private void initToolBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		tvTitle.setText("新闻公告");
		setSupportActionBar(toolbar);
		// 设置箭头
		toolbar.setNavigationIcon(R.drawable.tb_back);
		// 设置该value为false则不显示标题！
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	// 初始化界面控件
	private void inivView() {
		wListView = (XListView) findViewById(R.id.listview);
		// Pull-to-refresh and load-more are both off, so the list is filled once per activity
		// creation by getData.
		wListView.setPullRefreshEnable(false);
		wListView.setPullLoadEnable(false);
		tvNone = (TextView) findViewById(R.id.none);

	}

	private void getData() {
		final DataTable dt = new DataTable("newsitem_app");
		TableRequestInfo tri = new TableRequestInfo();
		tri.setMaxRecords(-1);
		// The table is created with only a name, so the schema is requested along with the rows.
		tri.setIncludeSchema(true);
		DataParameterArray arrParam = new DataParameterArray();
		DataParameter dataParam = arrParam.add();
		dataParam.setName("newstype");
		dataParam.setValue(VariantType.variantWithString("0"));
		dataParam = arrParam.add();
		dataParam.setName("deptid");
		// The user item must already hold non-null department and group ids, or toString throws
		// before any request is sent.
		dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getDeptId().toString()));
		dataParam = arrParam.add();
		dataParam.setName("groupid");
		dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getGroupId().toString()));
		tri.setParameters(arrParam);
		// Both branches of the callback post their UI work through runOnUiThread rather than
		// touching views directly.
		pAppDataAccess.GetDataAdapter_BD().fillAsync(dt, tri, new com.mitanex.dataabstract.FillRequestTask.Callback() {
			@Override
			public void completed(FillRequestTask fillRequestTask, Object o) {
				// On failure or cancel no adapter is set, so the list stays empty and only the
				// toast appears.
				if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {

					((FragmentActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				final DataTableView dtv = new DataTableView(dt);
				ListNewsQryActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initAdapter(dtv); // 初始化列表数据
					}
				});
			}
		}).execute();
	}

	// 初始化列表数据
	private void initAdapter(final DataTableView dtv) {
		wAdapter = new TableListAdapter(mContext, dtv) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call; convertView is not reused.
				View view = LayoutInflater.from(fContext).inflate(R.layout.listitem_news, null);
				TextView tv = (TextView) view.findViewById(R.id.news_title);
				TextView tvDate = (TextView) view.findViewById(R.id.news_date);
				// A missing TITLE value falls back to an empty string.
				tv.setText(getRowValueAsString(fTableView.getRow(position), "TITLE", ""));
				tvDate.setText(getValue(fTableView.getRow(position), "CREATEDATE", "").toString());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, NewsItemActivity.class);
						// The row's record id is cast to long and passed as the "newsid" extra for
						// the detail screen.
						intent.putExtra("newsid", (long) getRecordId(position));
						startActivity(intent);
					}
				});

				return view;
			}
		};
		wListView.setAdapter(wAdapter);
		wListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表点击事件
				//设置当前点击的数据行
				pAppDataAccess.setTypeRow(dtv.getRow(position));
				//跳转到新闻详情页
				Intent intent = new Intent(mContext, NewsItemActivity.class);
				startActivity(intent);
			}
		});
		// With zero rows, the footer text is the only sign that the query returned nothing.
		if (dtv.getCount() == 0) {
			wListView.setFooterText(getString(R.string.qry_nodata));
		}
	}

}
