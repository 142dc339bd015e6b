/*
 * Collects extra filters for a sales discount query and returns them to the calling screen as a
 * result Intent. onCreate builds the views, then getList restores an earlier filter state from the
 * "sale" extra by matching each saved QryItem to mViews by position. Client, goods and user are
 * picked in other activities, and their choice comes back through onActivityResult. The store is
 * picked in a DeststoDialog, and each picker keeps the chosen row's id as the view's tag.
 * btnQryClick turns the dates, tags and bill-type boxes into a SQL where fragment plus separate
 * ids, saves every view's state into the same positional QryItem list, and finishes with
 * PubVarDefine.resultCode_qrymore.
 */
package com.bravafen.yatapp.ui.stat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseDateActivity;
import com.bravafen.yatapp.bean.QryItem;
import com.bravafen.yatapp.dataDialog.DeststoDialog;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.SelGoodsActivity;
import com.bravafen.yatapp.utils.PubDbFunc;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class StatSaleDerateQryActivityMore extends BaseDateActivity
{

	private TextView tvBeginDate;
	private TextView tvEndDate;
	private TextView tvClient;
	private TextView tvUser;
	private TextView tvGoods;
	private CheckBox chkState1;
	private CheckBox chkState2;
	private CheckBox chkState3;
	private CheckBox chkState4;
	private TextView tvExeState;
	private TextView tvSto;
	private LinearLayout layExeState;
	private ImageView ivSelect;

	/**
	 * Views whose state is saved and restored by position. Both btnQryClick and getList walk this
	 * array, so reordering it changes what each saved item maps to.
	 */
	private View[] mViews;
	private int wiActivityInfo;
	/**
	 * Bill-type codes sent back as billtype1 and billtype2. A value of 0 or -1 means that type was
	 * not chosen, and both are reset on every query.
	 */
	private int wiBillType1;
	/**
	 * One condition each: 1 is the client, 2 is the goods id as plain text that never enters the
	 * where clause, 3 is the user, 4 is the bill type and 5 is the store.
	 */
	private String wsSqlWhere1 = "";
	private int wiBillType2 = -1;
	private String wsSqlWhere2 = "";
	private String wsSqlWhere3 = "";
	private String wsSqlWhere4 = "";
	private String wsSqlWhere5 = "";
	/**
	 * Holds "1" when chkState2 is checked and "0" otherwise, and is sent back as aShowZero.
	 */
	private String wsShowZero = "";

	/**
	 * A value of -1 means no filter on that id. These ids are returned as separate long extras
	 * beside the where string.
	 */
	private long wlClientID = -1;
	private long wlBusID = -1;
	private long wlStoId = -1;
	private long wlGoodsId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stat_salederate_more);
		// initValue must run before initView, whose switch reads wiActivityInfo. getList runs last
		// because it needs mViews, and its restored values are written after initDate.
		initValue();
		initToolbar();
		initView();
		initDate();
		getList();
	}

	private void initValue()
	{
		// The default of 0 leaves chkState2 with its layout label.
		wiActivityInfo = this.getIntent().getIntExtra("mactivityinfo", 0);
	}

	private void initToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		txtTitle.setText(getString(R.string.qry_more_name));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.tb_back); // 改变返回图标
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@SuppressWarnings("unchecked")
	private void getList()
	{
		// This extra is absent on a first visit, and then the views keep the values set by
		// initDate and the layout.
		List<QryItem> list = (List<QryItem>) this.getIntent().getSerializableExtra("sale");
		if (list != null)
		{
			// Assumes the saved list holds at least mViews.length items in the order btnQryClick
			// wrote them. A shorter list throws IndexOutOfBoundsException.
			for (int i = 0; i < mViews.length; i++)
			{
				QryItem qryItem = (QryItem) list.get(i);
				View v = mViews[i];
				// CheckBox is tested first because it is itself a TextView. The ImageView and
				// LinearLayout entries match neither branch and are left alone.
				if (mViews[i] instanceof CheckBox)
				{
					((CheckBox) v).setChecked(qryItem.isChecked());
					qryItem.setChecked(((CheckBox) v).isChecked());
				} else if (mViews[i] instanceof TextView)
				{
					((TextView) v).setText(qryItem.getValue().toString());
					// The tag has to be restored along with the text, since btnQryClick builds its
					// filters from the tags.
					v.setTag(qryItem.getId());
				}
				list.add(qryItem);
			}
		}
	}

	private void initView()
	{
		tvBeginD = (TextView) findViewById(R.id.tv_BeginDate);
		spDate = (ImageView) findViewById(R.id.date_select);
		tvEndD = (TextView) findViewById(R.id.tv_EndDate);
		tvClient = (TextView) findViewById(R.id.tv_Client);
		// Mask the field when the user has no right to see it
		if (PubVarDefine.pbUserPrifield)
		{
			if (!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMGOODSQUERY@G1", "CLIENTNAME", true))
			{
				this.tvClient.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
		}
		tvUser = (TextView) findViewById(R.id.tv_user);
		tvGoods = (TextView) findViewById(R.id.tv_Goods);
		if (PubVarDefine.pbUserPrifield)
		{
			if (!PubDbFunc.getUserPrifield(pAppDataAccess.fdtUserPrifield, "TFMCLIENTQUERY2@G1", "GOODSNAME", true))
			{
				this.tvGoods.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
		}
		chkState1 = (CheckBox) findViewById(R.id.chk_State1);
		chkState2 = (CheckBox) findViewById(R.id.chk_State2);
		chkState3 = (CheckBox) findViewById(R.id.chk_State3);
		chkState4 = (CheckBox) findViewById(R.id.chk_State4);
		layExeState = (LinearLayout) findViewById(R.id.lay_ExeState);
		tvExeState = (TextView) findViewById(R.id.tv_ExeState);
		tvSto = (TextView) findViewById(R.id.tv_Stos);
		mViews = new View[]
		{ tvBeginD, spDate, tvEndD, tvClient, tvUser, tvGoods, chkState1, chkState2, chkState3, chkState4, layExeState, tvExeState, tvSto };
		// Only mode 1 relabels chkState2.
		switch (wiActivityInfo)
		{
		case 1:
			chkState2.setText("显示优惠为0的记录");
			break;
		}
		tvSto.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				GetData wGetData = new GetData()
				{
					@Override
					public void getDataRow(DataRow wDataRow)
					{
						// A null row clears the store filter, so btnQryClick adds no store
						// condition.
						if (wDataRow == null)
						{
							tvSto.setText("");
							tvSto.setTag(null);
							return;
						}
						tvSto.setText(wDataRow.getField("STONAME").toString());
						tvSto.setTag(wDataRow.getField("ID"));
					}
				};
				new DeststoDialog(mContext, wGetData, 1);
			}
		});

		tvClient.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, SelClientActivity.class);
				intent.putExtra("ctype", 2);
				// The request codes 20, 30 and 40 are the same values handled in onActivityResult.
				startActivityForResult(intent, 20);
			}
		});

		tvUser.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, ListUserQryActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 40);
			}
		});

		tvGoods.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, SelGoodsActivity.class);
				intent.putExtra("selType", 1);
				startActivityForResult(intent, 30);
			}
		});

		spDate.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				popListView = new PopupMenu(mContext, v);
				popListView.getMenuInflater().inflate(R.menu.menu_date, popListView.getMenu());
				// The cast requires mContext to be a BaseDateActivity, whose listener handles the
				// date menu choices.
				popListView.setOnMenuItemClickListener((BaseDateActivity) mContext);
				popListView.show();
			}
		});
	}

	public void btnQryClick(View view)
	{
		Intent intent = new Intent();
		String strDate = "";
		strBeginD = tvBeginD.getText().toString();
		long l;
		try
		{
			// strEndD is the formatted result of dateUntil.getEndDay on the chosen end date, and
			// it serves as an exclusive upper bound. If it is not strictly after the begin date, a
			// toast is shown and nothing is returned.
			strEndD = format.format(dateUntil.getEndDay(format.parse(tvEndD.getText().toString())));
			if (format.parse(strEndD).after(format.parse(strBeginD)))
			{
				strDate = "where b.billdate>='" + strBeginD + "' and b.billdate<'" + strEndD + "'";
			} else
			{
				Toast.makeText(this, getResources().getText(R.string.date_error), Toast.LENGTH_SHORT).show();
				return;
			}
			l = (format.parse(strEndD).getTime() - format.parse(strBeginD).getTime()) / (1000 * 60 * 60 * 24);
		} catch (ParseException e)
		{

			return;
		}

		@SuppressWarnings("unused")
		double d = l;
		StringBuilder sbWhere = new StringBuilder(strDate);
		// Every filter field is reset first, so a condition cleared since the last query is not
		// carried over.
		wsSqlWhere1 = "";
		wsSqlWhere2 = "";
		wsSqlWhere3 = "";
		wsSqlWhere4 = "";
		wsSqlWhere5 = "";
		wlClientID = -1;
		wlBusID = -1;
		wlStoId = -1;
		wlGoodsId = -1;
		wiBillType1 = 0;
		wiBillType2 = -1;
		if (tvClient.getTag() != null)
		{
			wsSqlWhere1 = " and b.clientid=" + tvClient.getTag();
			// The tag is cast to Long, so every picker must store a Long id. A tag of any other
			// type throws ClassCastException.
			wlClientID = (Long) tvClient.getTag();
		}
		if (tvUser.getTag() != null)
		{
			wsSqlWhere3 = " and b.busiuserid=" + tvUser.getTag();
			wlBusID = (Long) tvUser.getTag();
		}

		if (tvSto.getTag() != null)
		{
			wsSqlWhere5 = " and b.deststoid=" + tvSto.getTag();
			wlStoId = (Long) tvSto.getTag();
		}

		// With both boxes checked the result is "in (6,8)" with the types 6 and 8. With only
		// chkState4 checked it is "=8", billtype1 stays 0 and billtype2 is 8.
		if (chkState3.isChecked() && chkState4.isChecked())
		{
			wsSqlWhere4 = "and b.billtype in (6,8)";
			wiBillType1 = 6;
			wiBillType2 = 8;
		} else
		{
			if (chkState3.isChecked())
			{
				wsSqlWhere4 = " and b.billtype=6";
				wiBillType1 = 6;
			}
			if (chkState4.isChecked())
			{
				wsSqlWhere4 = " and b.billtype=8";
				wiBillType2 = 8;
			}
		}

		if (tvGoods.getTag() != null)
		{
			wlGoodsId = (Long) tvGoods.getTag();
			// The goods id is returned only as the "goodsid" text and "longgoodid", never inside
			// the where string.
			wsSqlWhere2 = tvGoods.getTag().toString();
		}
		if (chkState2.isChecked())
		{
			wsShowZero = "1";
		} else
		{
			wsShowZero = "0";
		}
		// This check comes after the fields are filled, so a rejected query still leaves them
		// updated while the screen stays open.
		if (!(chkState3.isChecked() || chkState4.isChecked()))
		{
			Toast.makeText(mContext, "请选择单据类型", Toast.LENGTH_SHORT).show();
			return;
		}
		// Example with client 5 and both types: "where b.billdate>='B' and b.billdate<'E'and
		// b.billtype in (6,8) and b.clientid=5 and b.state=2 ".
		intent.putExtra("where", sbWhere.append(wsSqlWhere4).append(wsSqlWhere1).append(wsSqlWhere3).append(wsSqlWhere5).append(" and b.state=2 ").toString());
		intent.putExtra("aShowZero", wsShowZero);

		intent.putExtra("billtype1", wiBillType1).putExtra("billtype2", wiBillType2);
		intent.putExtra("goodsid", wsSqlWhere2);
		intent.putExtra("clientid", wlClientID).putExtra("deststoid", wlStoId).putExtra("busiuserid", wlBusID).putExtra("longgoodid", wlGoodsId);

		// One item per view in mViews order. getList reads this same list back when the screen is
		// reopened with it.
		List<QryItem> list = new ArrayList<QryItem>();
		for (int i = 0; i < mViews.length; i++)
		{
			QryItem qryItem = new QryItem();
			View v = mViews[i];
			if (mViews[i] instanceof CheckBox)
			{
				qryItem.setChecked(((CheckBox) v).isChecked());
			} else if (mViews[i] instanceof TextView)
			{
				qryItem.setValue(((TextView) v).getText().toString());
				qryItem.setId(v.getTag());
			}
			list.add(qryItem);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("sale", (Serializable) list);
		intent.putExtras(bundle);
		setResult(PubVarDefine.resultCode_qrymore, intent);
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The chosen row comes from pAppDataAccess and not from data. The result code decides
		// which field the row fills.
		DataRow drRow = pAppDataAccess.getTypeRow();
		switch (resultCode)
		{
		case 20:
			tvClient.setText(getValue(drRow, "CLIENTNAME", "").toString());
			// The client and user tags take the row's ID field, while goods takes GOODSID.
			tvClient.setTag(drRow.getField("ID"));
			break;
		case 30:
			tvGoods.setText(getValue(drRow, "GOODSNAME", "").toString());
			tvGoods.setTag(drRow.getField("GOODSID"));
			break;
		case 40:
			tvUser.setText(getValue(drRow, "USERNAME", "").toString());
			tvUser.setTag(drRow.getField("ID"));
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resets the filters. Both bill types are checked so a query can be run immediately. Id tags
	 * become null, so no id condition is added.
	 */
	public void btnClear(View v)
	{
		initDate();
		tvClient.setText("");
		tvClient.setTag(null);
		tvGoods.setText("");
		tvGoods.setTag(null);
		tvUser.setText("");
		tvUser.setTag(null);
		tvSto.setText("");
		tvSto.setTag(null);
		tvExeState.setText("所有");
		tvExeState.setTag(-1);
		// With chkState2 cleared, the next query sends aShowZero as "0".
		chkState1.setChecked(false);
		chkState2.setChecked(false);
		chkState3.setChecked(true);
		chkState4.setChecked(true);
	}
}
