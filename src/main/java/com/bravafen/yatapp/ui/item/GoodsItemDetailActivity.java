/*
 * Edits the auxiliary units of one goods item, kept as rows of a DataTableView shared through
 * pAppDataAccess. initValue either picks the existing row at the passed position or appends a new
 * row tagged with GOODSID. initToolbar then starts an asynchronous fill of form property rows, and
 * initLayout builds one field view per property on the UI thread, writing each edit into drRow.
 * chackData and checkUnit check the unit against the base unit, duplicates and the ratio. Leaving
 * hands the table back with setDtv and result code 60 carrying a "change" flag.
 */
package com.bravafen.yatapp.ui.item;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.widgets.RowGoodsDetailItemView;
import com.bravafen.yatapp.widgets.ShowDialog;

import java.util.ArrayList;
import java.util.List;

public class GoodsItemDetailActivity extends BaseActivity {

	/**
	 * View for the property whose upper-cased PROPNAME is "单位"; its callback runs checkUnit before
	 * writing to drRow.
	 */
	private RowGoodsDetailItemView rowGoodsItemView;// 自定义Lay
	private RowGoodsDetailItemView rowGoodsItemViewUnit;// 自定义Lay2
	/**
	 * Written into GOODSID of the appended row when wbAdd is false.
	 */
	private long wiKeyId;// ID

	private DataRow drRow;
	private DataRow drTemp;
	/**
	 * Filled asynchronously; row j of dtv matches view j of wListRowItemView, which the refresh
	 * loops rely on.
	 */
	private DataTable form;
	private DataTableView dtv;// 表单列表控件

	private LinearLayout layBill;
	private LinearLayout ll_show_next;// 显示条数
	private LinearLayout laySelect;

	private boolean wbModify;
	private boolean wbView;
	private boolean wbEdt;
	private boolean wbAdd;
	private boolean wbChang = false;// 是否改过
	/**
	 * Set by every field callback, even a rejected unit; returned as the "change" extra and
	 * decides whether leaving asks for confirmation.
	 */
	private boolean wbChange;
	/**
	 * Index into dtvTable of the row currently shown.
	 */
	private int wiRow;

	private Toolbar toolbar;// 标题栏
	private TextView txtTitle;
	private Button btn_del;// 删除

	private List<RowGoodsDetailItemView> wListRowItemView; // 控件列表
	private List<String> wListFormulaName; // 公式名称字段列表
	private TextView tvList;
	private DataTableView dtvTable;
	/**
	 * Base unit name from the intent; an auxiliary unit equal to it is rejected.
	 */
	private String unitname;
	private List<String> unitlist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsitem_detail);
		initValue();// 初始化,获取数据
		initToolbar();
		initView();// 初始化控件
	}

	// TOOLBAR 初始化
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		txtTitle.setText("添加辅助单位");
		toolbar.setNavigationIcon(R.drawable.tb_back);
		toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.tb_menu2));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Same exit rules as onKeyDown.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wbAdd) {
					if (wbEdt) {
						if (wbChange) {
							ShowDialog.showSelDlg(mContext, "当前数据还未保存，确认退出吗？",
									new ShowDialog.DiaListener() {
										@Override
										public void diaSure() {
											// Confirming leaves only if the row validates;
											// otherwise the screen stays open.
											if (chackData()) {
												CancelSaveData();
												finish();
											}
										}
									});
						} else {
							finish();
						}

					} else {
						finish();
					}
				} else {
					// Drops the row appended in initValue. The later setResult(60) replaces the
					// intent set by CancelSaveData, so the caller receives no "change" extra.
					drRow.delete();
					CancelSaveData();
					setResult(60);
					finish();
				}

			}
		});
		// 加载公式列表名字的参数.
		form = new DataTable("formprop");
		// Property rows where FORMNAME is TFMGOODSITEM@G1, FORMTYPE is "2" and ISDISPLAY is 1.
		WhereExpression dw = getFormDw("TFMGOODSITEM@G1", "2");
		pAppDataAccess.GetDataAdapter_BD().fillAsync(form, dw,
				new FillRequestTask.Callback() {
					@Override
					public void completed(FillRequestTask sender, Object state) {
						// On failure or cancel only a toast is shown and no field views are built.
						if (sender.isFailed() || sender.isCancelled()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext, "连接失败", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									initLayout();
								}
							});

						}
					}
				}).execute();
	}

	/**
	 * 获取参数,创建对应的view,并添加到布局layBill中.
	 */
	private void initLayout() {
		dtv = new DataTableView(form);
		wListRowItemView = new ArrayList<RowGoodsDetailItemView>();
		for (int i = 0; i < dtv.getCount(); i++) {
			DataRow drTemp = dtv.getRow(i);
			// getValue comes from the base class; the upper-cased name is also kept in
			// wListFormulaName, which initView must have created first.
			String strField = getValue(drTemp, "PROPNAME", "").toString().toUpperCase();// 获取字段名称
			wListFormulaName.add(strField);// 保存到集合
			if("单位".equals(strField))
			{
				rowGoodsItemViewUnit = new RowGoodsDetailItemView(mContext, drTemp,new ChangeDataRow() {
					@Override
					public void ChangeData(String AName, Object AValue) {
						if (AValue != null) {
							if (!TextUtils.isEmpty(AValue.toString())) {
								// A rejected unit restores the view from drRow's UNIT, so drRow
								// keeps its previous value.
								if(checkUnit(AValue.toString()))
								{
									drRow.setField(AName, AValue);
								}else{
									rowGoodsItemViewUnit.setText(getRowValueAsString(drRow, "UNIT",""));
								}
							} else {
								Toast.makeText(GoodsItemDetailActivity.this, "请填写基本单位", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(GoodsItemDetailActivity.this, "请填写基本单位", Toast.LENGTH_SHORT).show();
						}
						wbChange = true;
					}
				});

				// Only an existing row is pre-filled; an appended row starts with empty views.
				if (wbAdd) {
					rowGoodsItemViewUnit.setText(getRowValueAsString(drRow, getValue(drTemp, "PROPFIELD", "").toString()
							.toUpperCase(), ""));// strField（即PROPFIELD）的值并显示
				}
				wListRowItemView.add(rowGoodsItemViewUnit);// 保存到集合
				rowGoodsItemViewUnit.setLisetner(true);
				layBill.addView(rowGoodsItemViewUnit);
			
			}else
			{
				rowGoodsItemView = new RowGoodsDetailItemView(mContext, drTemp,new ChangeDataRow() {
					@Override
					public void ChangeData(String AName, Object AValue) {
						drRow.setField(AName, AValue);
						wbChange = true;
					}
				});

				if (wbAdd) {
					rowGoodsItemView.setText(getRowValueAsString(drRow, getValue(drTemp, "PROPFIELD", "").toString()
							.toUpperCase(), ""));// strField（即PROPFIELD）的值并显示
				}
				wListRowItemView.add(rowGoodsItemView);// 保存到集合
				rowGoodsItemView.setLisetner(true);
				layBill.addView(rowGoodsItemView);
			}

			// Runs on each loop pass, reapplying changeLay to the views built so far. Edit mode or
			// an appended row makes the fields editable, and an appended row also hides the
			// navigation bar; otherwise the fields are read-only.
			if (wbEdt) {
				laySelect.setVisibility(View.VISIBLE);
				changeLay(true);

			} else if (!wbAdd) {
				txtTitle.setText("添加辅助单位");
				ll_show_next.setVisibility(View.GONE);
				laySelect.setVisibility(View.VISIBLE);
				changeLay(true);
			} else {
				laySelect.setVisibility(View.GONE);
				changeLay(false);
			}
		}
	}

	/**
	 * 选择上一个或下一个
	 * 
	 * @param view
	 */
	public void ChangeRow(View view) {
		layBill.clearFocus();
		if (view.getId() == R.id.next) {
			// Moves only inside 0..count-1. In edit mode the current row must pass chackData
			// before moving.
			if (wiRow < dtvTable.getCount() - 1) {
				if (wbEdt) {
					if (chackData()){
						wiRow = wiRow + 1;
						ChangeList();
						
					}
				} else {
					wiRow = wiRow + 1;
					ChangeList();
				}

			}

		} else {
			if (wiRow > 0) {
				if (wbEdt) {
					if (chackData()){
						wiRow = wiRow - 1;
						ChangeList();
					}
				} else {
					wiRow = wiRow - 1;
					ChangeList();
				}

			}
		}

	}

	/**
	 * Called after a delete. If the deleted row was the last one, wiRow equals the new count and
	 * steps back, e.g. 3 rows, showing index 2, delete → count 2, wiRow 1.
	 */
	private void setList() {
		if (dtvTable.getCount() == 0)// 没有数据就直接返回
		{
			CancelSaveData();
			finish();
		}
		// Kept separate from the empty case, because finish() does not stop this method.
		if (dtvTable.getCount() != 0) {
			if (wiRow == dtvTable.getCount())
				wiRow = wiRow - 1;
			drRow = dtvTable.getRow(wiRow);
			for (int j = 0; j < wListRowItemView.size(); j++) {
				drTemp = dtv.getRow(j);
				RowGoodsDetailItemView rowGoodsItemView = wListRowItemView.get(j);
				rowGoodsItemView.setText(getRowValueAsString(drRow, getValue(drTemp, "PROPFIELD", "")
						.toString().toUpperCase(), ""));
			}
			tvList.setText("第" + (wiRow + 1) + "个（共" + dtvTable.getCount() + "个)");
		}

	}

	/**
	 * Same refresh as setList, without bounds handling; callers keep wiRow in range.
	 */
	private void ChangeList() {
		drRow = dtvTable.getRow(wiRow);
		for (int j = 0; j < wListRowItemView.size(); j++) {
			drTemp = dtv.getRow(j);
			RowGoodsDetailItemView rowGoodsItemView = wListRowItemView.get(j);
			rowGoodsItemView.setText(getRowValueAsString(drRow, getValue(drTemp, "PROPFIELD", "").toString()
					.toUpperCase(), ""));
		}
		tvList.setText("第" + (wiRow + 1) + "个（共" + dtvTable.getCount() + "个)");
	}

	/**
	 * 根据字段名称获取值
	 * 
	 * @param aRow
	 * @param aColumnName
	 * @param defaultValue
	 * @return
	 */
	protected String getRowValueAsString(DataRow aRow, String aColumnName, String defaultValue) {
		// A missing column or any other exception while reading yields defaultValue, as does a
		// null value.
		try {
			Object val = aRow.getField(aColumnName);// 获取行数据
			if (val != null)
				return val.toString();
			else
				return defaultValue;
		} catch (Exception localException) {
			return defaultValue;
		}
	}

	/*********************************** 数据处理 *******************************/
	private void initValue() {
		dtvTable = pAppDataAccess.getDtv();
		// Registers the view as a listener of its own table so its row count follows deletes and
		// appended rows.
		dtvTable.getTable().addTableChangedListener(dtvTable);
		Intent intent = getIntent();
		wbEdt = intent.getBooleanExtra("modify", false);
		wiRow = intent.getIntExtra("position", 0);
		// Defaults to true, so without extras the screen shows the existing row at "position".
		wbAdd = intent.getBooleanExtra("wbAdd", true);
		unitname = intent.getStringExtra("unitname");
		if (wbAdd == true) {
			drRow = dtvTable.getRow(wiRow);
		} else {
			wiKeyId = intent.getLongExtra("wiKeyId", 0);
			// The new row joins the shared table and is counted by dtvTable.
			drRow = dtvTable.getTable().addNewRow();
			drRow.setField("GOODSID", wiKeyId);
		}
	}

	/**
	 * Validation runs twice: here and again inside saveData.
	 */
	public void setOk(View v) {
		if (v.getId() == R.id.btn_Ok) {
			layBill.clearFocus();
			if (chackData()) {
				saveData();
				finish();
			}
		}
	}

	/**
	 * Sets the result without finishing; callers call finish() themselves.
	 */
	public void CancelSaveData() {
		Intent intent = new Intent();
		pAppDataAccess.setDtv(dtvTable);
		intent.putExtra("change", wbChange);
		setResult(60, intent);
	}

	public void saveData() {
		if (chackData()) {
			Intent intent = new Intent();
			pAppDataAccess.setDtv(dtvTable);
			intent.putExtra("change", wbChange);
			setResult(60, intent);
		}
	}

	/*********************************** 数据处理 *******************************/
	private boolean checkUnit(String unit) {
		// Order of checks: equal to the base unit, duplicate in another row (the row at wiRow is
		// skipped), then blank or "无". Example: unitname "箱", UNIT values [盒, 个], wiRow 0, unit
		// "个" → duplicate at index 1 → false.
		boolean chack = false;
		if (!unit.equals(unitname)) {
			for (int i = 0; i < dtvTable.getCount(); i++) {
				// A row without UNIT reads as "无", so such a row only clashes with an entered "无".
				if (unit.equals(getRowValueAsString(dtvTable.getRow(i), "UNIT", "无"))) {
					if (i == wiRow) {

					} else {
						Toast.makeText(this, "辅助单位不能重复", Toast.LENGTH_SHORT)
								.show();
						return chack;
					}
				}
			}
			if (unit.equals("无") || TextUtils.isEmpty(unit)) {
				Toast.makeText(this, "请填写基本单位", Toast.LENGTH_SHORT).show();
				return chack;
			} else {
				chack = true;
				return chack;
			}
		} else {
			Toast.makeText(this, "辅助单位不能与基本单位一致啥", Toast.LENGTH_SHORT).show();
		}

		return chack;

	}

	private boolean chackData() {
		boolean chack = false;
		String unit;
		String ratio;
		// Existing row path: reads UNIT and RATIO from dtvTable at wiRow, not from drRow.
		if (wbAdd) {
			unit = getRowValueAsString(dtvTable.getRow(wiRow),
					"UNIT", "无");
			ratio = getRowValueAsString(dtvTable.getRow(wiRow),
					"RATIO", "");
			if (unit.equals(unitname)) {
				Toast.makeText(this, "辅助单位不能与基本单位一致啥", Toast.LENGTH_SHORT)
						.show();
				return chack;
			}
			for (int i = 0; i < dtvTable.getCount(); i++) {
				if (unit.equals(getRowValueAsString(dtvTable.getRow(i), "UNIT", "无"))) {
					// The row at wiRow is the one being edited and cannot duplicate itself.
					if (i == wiRow) {
					
						
						
					} else {
						Toast.makeText(this, "辅助单位不能重复", Toast.LENGTH_SHORT).show();
						;
						return chack;
					}
				}
			}
			if (unit.equals("无") || TextUtils.isEmpty(unit)) {
				Toast.makeText(this, "请填写基本单位", Toast.LENGTH_SHORT).show();
				return chack;
			}
		} else {
			unit = getRowValueAsString(drRow, "UNIT", "无");
			ratio = getRowValueAsString(drRow, "RATIO", "");
			if (unit.equals(unitname)) {
				Toast.makeText(this, "辅助单位不能与基本单位一致啥", Toast.LENGTH_SHORT)
						.show();
				return chack;
			}
			if (dtvTable.getCount() != 0) {
				// Stops before the last row, the one appended in initValue, so the new row is not
				// compared with itself. Example: 2 existing rows plus the new one → count 3,
				// indices 0 and 1 checked.
				for (int i = 0; i < dtvTable.getCount() - 1; i++) {
					if (unit.equals(getRowValueAsString(dtvTable.getRow(i), "UNIT", "无"))) {
						Toast.makeText(this, "辅助单位不能重复", Toast.LENGTH_SHORT).show();
						return chack;
					}
				}

				if (unit.equals("无") || TextUtils.isEmpty(unit)) {
					Toast.makeText(this, "请填写基本单位", Toast.LENGTH_SHORT).show();
					;
					return chack;
				}
			}
		}
		// The ratio is compared as text, so only an exact "0.0" counts as zero; "0" or "0.00"
		// passes.
		if (!TextUtils.isEmpty(ratio) && !"0.0".equals(ratio)) {
			chack = true;
		} else {
			Toast.makeText(mContext, "辅助单位不能为空", Toast.LENGTH_SHORT).show();
		}
		return chack;

	}

	/**
	 * @param isEdit
	 *            lay布局是否可编辑
	 **/
	private void changeLay(boolean isEdit) {
		// Toggles both enablement and the change listener, so read-only views neither accept nor
		// report edits.
		for (int i = 0; i < wListRowItemView.size(); i++) {
			RowGoodsDetailItemView row = wListRowItemView.get(i);
			row.setItemEnable(isEdit);
			row.setLisetner(isEdit);
		}
	}

	private void initView() {
		laySelect = (LinearLayout) findViewById(R.id.linear_goods);
		layBill = (LinearLayout) findViewById(R.id.layout);
		tvList = (TextView) findViewById(R.id.tv_list);
		ll_show_next = (LinearLayout) findViewById(R.id.ll_show_next);
		btn_del = (Button) findViewById(R.id.btn_del);
		wListFormulaName = new ArrayList<String>();
		// Shows the position before any field view exists; setList and ChangeList keep it current.
		tvList.setText("第" + (wiRow + 1) + "个（共" + dtvTable.getCount() + "个)");

		// 删除
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Existing row path: the row is removed from the shared table and the next row
				// takes its place, or the screen closes when none remain.
				if (wbAdd) {
					if (dtvTable.getCount() != 0) {
						drRow.delete();
						if (dtvTable.getCount() == 0)// 最后一条了
						{
							CancelSaveData();
							finish();
						} else {
							setList();
							CancelSaveData();
						}
						if (wiRow < 0) {
							wiRow = 0;
							CancelSaveData();
							finish();
						}
					}
				} else {
					// drRow.delete() still runs after finish(), removing the appended row.
					setResult(60);
					finish();
					drRow.delete();
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and false is returned, so the framework does not get the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wbAdd) {
				if (wbEdt) {
					if (wbChange) {
						ShowDialog.showSelDlg(mContext, "当前数据还未保存，确认退出吗？",
								new ShowDialog.DiaListener() {
									@Override
									public void diaSure() {
										if (chackData()) {
											CancelSaveData();
											finish();
										}
									}
								});
					} else {
						finish();
					}

				} else {
					finish();
				}
			} else {
				drRow.delete();
				CancelSaveData();
				setResult(60);
				finish();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 获取相应FormType下的的FormName
	 * 
	 * @param AFormName
	 *            FormName
	 * @param AFormType
	 *            FormType
	 */
	protected WhereExpression getFormDw(String AFormName, String AFormType) {
		// 查找formname字段为AFormName的对象
		BinaryExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME"),
				new ConstantExpression(AFormName, DataType.String), BinaryOperator.Equal);
		// 查找formtype字段为AFormType的对象
		BinaryExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE"),
				new ConstantExpression(AFormType, DataType.String), BinaryOperator.Equal);
		// 查找isdisplay字段为1的对象
		BinaryExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY"),
				new ConstantExpression(Integer.valueOf(1), DataType.Integer), BinaryOperator.Equal);

		// Joins the three equality tests with And.
		WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
		return new BinaryExpression(dw12, dw3, BinaryOperator.And);
	}
/**
 * 接收扫描到的码值
 * @param requestCode
 * @param resultCode
 * @param data
 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Switches on resultCode, not requestCode. Code 120 carries a field name and a scanned
        // value, which are written into drRow.
        switch (resultCode)
        {
            case 120:
                String name = data.getStringExtra("name");
                String barcode = data.getStringExtra("barcode");
                drRow.setField(name, barcode);
                refreshRowValue();
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * 刷新RowView的值.
	 */
	private void refreshRowValue() 
	{
        for (int j = 0; j < wListRowItemView.size(); j++) 
        {
            drTemp = dtv.getRow(j);
            RowGoodsDetailItemView rowGoodsItemView = wListRowItemView.get(j);
            // Missing values show as "0.00" here, whereas setList and ChangeList use "".
            rowGoodsItemView.setText(getRowValueAsString(drRow, getValue(drTemp, "PROPFIELD", "").toString().toUpperCase(), "0.00"));
        }
	}
}
