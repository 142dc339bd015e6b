/*
 * Edits the detail rows of a money voucher one row at a time, showing the row at position through
 * item views built from a form layout. The shared detail view from pAppDataAccess is copied at
 * start, and all editing happens on drValue, a row of that copy; save() writes its field array
 * back into the shared table. getForm() fetches the form layout asynchronously, and initLayout()
 * builds one RowMoneyDetailItemView per form row, linking price, quantity and amount so that
 * editing one recomputes another. Closing returns result code 70, and the two totals menu items
 * also pass back a type and the sum of SUMMONEY.
 */
package com.bravafen.yatapp.ui.item;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.bravafen.yatapp.base.BaseFormActivity;
import com.bravafen.yatapp.tool.Utils;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.widgets.RowMoneyDetailItemView;
import com.bravafen.yatapp.widgets.ShowDialog;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MoneyDetailItemActivity extends BaseFormActivity {
    /**
     * Index of the displayed row in dtvDataCopy. In add mode it is set to the row count before the
     * new row is appended, so it points at that appended row.
     */
    private int position;
    private LinearLayout ll_detail, ll_title;
    private TextView tvList;
    private Button btSave, btDelte;
    /**
     * wbAdd means drValue is a new row that is not yet in the shared table. wbEdt marks an
     * existing row opened for editing. wbChange records that the shared table was altered, so
     * finish() reports result 70.
     */
    private boolean wbEdt, wbAdd, wbChange;
    /**
     * Maps UNITPRICE, NUM and SUMMONEY to their child index in ll_detail. initLayout fills it, and
     * the recalculation reads it to update the matching view.
     */
    private Map key;
    /**
     * Working copy of the shared detail table. Its rows reach the shared table only through save()
     * or the save choice in the finish() dialog.
     */
    private DataTable dtDataCopy, dtForm;//设置界面数组,主单界面子单界面显示;
    private DataTableView dtvData, dtvForm, dtvDataCopy;
    /**
     * Always a row of dtDataCopy, never of the shared table, so edits can be dropped without
     * affecting the caller's data.
     */
    private DataRow drValue;//当前—对象
    private LinearLayout linear_goods;
    private long mlMoneyId;
    /**
     * This also decides which totals menu item is refused: 2 blocks itemInMoney and 1 blocks
     * itemOutMoney.
     */
    private int miInOutType; //收1   付2
    /**
     * Built from the PubVarDefine patterns and used only to show values produced by the price,
     * quantity and amount recalculation.
     */
    private DecimalFormat formatNum, formatPrice, formatMoney;
    private Menu mMenu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before initValue, because initValue writes the counter into tvList.
        // initView also opens the wait dialog that getForm's callbacks or initLayout later close.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_statmoneyadd);
        initView();
        initToolBar();
        initValue();
        getForm();
    }


    /**
     * Reads the mode, row index, voucher id and in/out type from the intent and picks the row to
     * edit from a fresh copy of the shared table.
     */
    private void initValue() {
        wbEdt = getIntent().getBooleanExtra("wbEdt", false);
        wbAdd = getIntent().getBooleanExtra("wbAdd", false);
        position = getIntent().getIntExtra("position", 0);
        mlMoneyId = getIntent().getLongExtra("moneyid", -1);
        miInOutType = getIntent().getIntExtra("InoutType", 0);
        key = new HashMap();
        wbChange = false;
        dtvData = pAppDataAccess.getDtv();
        dtDataCopy = dtvData.getTable().copy();
        dtvDataCopy = new DataTableView(dtDataCopy);
        // The new row is stamped with MONEYID, and the view is not refreshed yet, so its count
        // excludes that row. Example: with 3 rows, position becomes 3 and the label reads
        // "第4个(共4个)".
        if (wbAdd) {
            position = dtvDataCopy.getCount();
            drValue = dtDataCopy.addNewRow();
            drValue.setField("MONEYID", mlMoneyId);
            tvList.setText("第" + (position + 1) + "个" + "(共" + (dtvDataCopy.getCount() + 1) + "个)");
        } else {
            if (wbEdt) {
                drValue = dtvDataCopy.getRow(position);
            } else {
                drValue = dtvDataCopy.getRow(position);
            }
            tvList.setText("第" + (position + 1) + "个" + "(共" + dtvDataCopy.getCount() + "个)");
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText("凭证明细");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.tb_menu2));
    }

    private void initView() {
        mWaitDialog.waitDlg2("正在加载");
        ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        tvList = (TextView) findViewById(R.id.tv_list);
        linear_goods = (LinearLayout) findViewById(R.id.linear_goods);
        btSave = (Button) findViewById(R.id.btn_save);
        btDelte = (Button) findViewById(R.id.btn_del);
        formatNum = new DecimalFormat(PubVarDefine.psFormatNum);
        formatPrice = new DecimalFormat(PubVarDefine.psFormatPrice);
        formatMoney = new DecimalFormat(PubVarDefine.psFormatMoney);
    }

    /**
     * Copies drValue's whole field array into the shared table. When adding, it is appended as a
     * new row; otherwise it overwrites the row at position. Afterwards the row counts as an
     * existing one, so later saves overwrite it instead of appending again.
     */
    public void save(View v) {
        // Focus is cleared first, so the field being typed in loses focus before the values are
        // copied.
        ll_detail.clearFocus();
        if (wbAdd) {
            dtvData.getTable().addNewRow().setFieldArray(drValue.getFieldArray());
        } else {
            dtvData.getRow(position).setFieldArray(drValue.getFieldArray());
        }
        dtvData.refresh();
        dtvDataCopy.refresh();
        wbChange = true;
        Utils.showShortToast(mContext, "保存成功");
        mWaitDialog.dlgDimss();
        wbAdd = false;
        wbEdt = true;
        // Save stays disabled until an item's TextWatcher sees another edit.
        btSave.setEnabled(false);
        btDelte.setEnabled(true);
    }

    /**
     * Removes the current row from the copy, and also from the shared table when it was already
     * saved. It then shows the previous row, or the same index if the deleted row was first.
     * Example: with 3 rows and position 2, two rows remain and position becomes 1.
     */
    public void del(View v) {
        drValue.delete();
        // An unsaved new row with nothing in the shared table leaves nothing to show, so the
        // screen closes.
        if (wbAdd && (dtvData.getCount() == 0)) {
            btSave.setEnabled(false);
            finish();
        } else {
            if (!wbAdd) {
                dtvData.getRow(position).delete();
            }
            wbChange = true;
            //设置replace和拷贝方式需要后接受改变
            dtvData.refresh();
            // acceptChanges clears the deletion from the copy before its view is refreshed, so the
            // count and indexes used below no longer include the deleted row.
            dtDataCopy.acceptChanges();
            dtvDataCopy.refresh();
            // When no rows remain, the screen closes through finish().
            if (dtvDataCopy.getCount() > 0) {
                if (position > 0) {
                    position--;
                }
                drValue = dtvDataCopy.getRow(position);
                refershLayout();
                wbAdd = false;
                btDelte.setEnabled(true);
                btSave.setEnabled(false);
            } else {
                finish();
            }
        }
    }


    /*
     * 设置表单
     */
    private void getForm() {
        // Fetches the TFMMONEYITEM@G1 field layout into dtForm asynchronously. The callback runs
        // off the UI thread, so both outcomes switch back with runOnUiThread before they touch
        // views or the wait dialog.
        dtForm = new DataTable("formprop");
        //GetDataAdapter_BD() 基础数据
        WhereExpression dw = getFormDw("TFMMONEYITEM@G1", "2", "");
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtForm, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask task, Object userState) {
                if (task.isCancelled() || task.isFailed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitDialog.dlgDimss();
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A form with no rows gives no fields to build, so the dialog is
                            // closed and layout stops here.
                            if (dtForm.getRows().getCount() == 0) {
                                mWaitDialog.dlgDimss();
                                Toast.makeText(mContext, getString(R.string.error_form), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            initLayout();
                        }
                    });
                }
            }
        }).execute();
    }

    //激活下一条
    private boolean isChange(View v) {
        // Returns true when the row has unsaved edits, after showing a dialog; the caller must
        // then stop, because navigation continues from the dialog callbacks. Choosing to save
        // calls save(), which disables btSave, so the repeated nextRow passes this check. Choosing
        // to discard either drops an unsaved new row or restores the saved values of an existing
        // row.
        if (drValue.isChanged() && btSave.isEnabled()) {
            ShowDialog.showSelDlg(mContext, "当前条目尚未保存，是否保存？", new ShowDialog.DiaListener() {
                @Override
                public void diaSure() {
                    save(btSave);
                    nextRow(v);
                }
            }, new ShowDialog.DiaListener() {
                @Override
                public void diaSure() {
                    // The unsaved new row is the last row of the copy. Removing it makes the last
                    // remaining row the one to show.
                    if (wbAdd) {
                        drValue.delete();
                        dtvDataCopy.refresh();
                        position--;
                        drValue = dtvDataCopy.getRow(dtvDataCopy.getCount() - 1);
                        wbAdd = false;
                        refershLayout();
                        btSave.setEnabled(false);
                        btDelte.setEnabled(true);
                    } else {
                        drValue.setFieldArray(dtvData.getRow(position).getFieldArray());
                        btSave.setEnabled(false);
                        nextRow(v);
                    }
                }
            });
            return true;
        }
        return false;
    }

    //上一条/下一条
    public void nextRow(View v) {
        // The clicked view's id sets the direction: R.id.next moves forward, and any other id
        // moves back. Navigation stops silently at either end, forward at the last index and
        // backward at 0.
        if (v.getId() == R.id.next) {
            if (position >= dtvDataCopy.getCount() - 1) {
                return;
            }
        } else {
            if (position == 0) {
                return;
            }
        }
        // Focus is cleared before the unsaved check, so an edit in the focused field is counted.
        ll_detail.clearFocus();
        if (isChange(v)) {
            return;
        }
        if (v.getId() == R.id.next) {
            position++;
        } else {
            position--;
        }
        drValue = dtvDataCopy.getRow(position);
        refershLayout();
        btSave.setEnabled(false);
        btDelte.setEnabled(true);
    }

    /**
     * Redraws the counter label and every item view from drValue. A field that is a column of
     * drValue's table is formatted by its data type; any other field is read by getValue without
     * formatting.
     */
    private void refershLayout() {
        dtvDataCopy.refresh();
        tvList.setText("第" + (position + 1) + "个" + "(共" + dtvDataCopy.getCount() + "个)");
        for (int i = 0; i < ll_detail.getChildCount(); i++) {
            RowMoneyDetailItemView itemView = (RowMoneyDetailItemView) ll_detail.getChildAt(i);
            String wsname = itemView.getFieldName();
            DataColumn dtColumn = drValue.getTable().getColumns().getColumn(wsname);
            if (dtColumn != null) {// 判断是否含有此字段
                itemView.setText((String) getFormatValue(drValue, wsname, dtColumn.getDataType(), ""));
            } else {
                itemView.setText((String) getValue(drValue, wsname, ""));
            }
        }
    }

    /**
     * Passes the same flag to each item's setItemEnable and setLisetner. initLayout passes true in
     * add or edit mode and false otherwise.
     */
    private void readOnly(boolean isRead) {
        for (int i = 0; i < ll_detail.getChildCount(); i++) {
            RowMoneyDetailItemView itemView = (RowMoneyDetailItemView) ll_detail.getChildAt(i);
            itemView.setItemEnable(isRead);
            itemView.setLisetner(isRead);
        }
    }

    private void initLayout() {
        // An empty shared view outside add mode leaves no row to show, so no fields are built.
        if (dtvData.getCount() == 0 && !wbAdd) {//如果提取的值为空，并不是新增
            Toast.makeText(mContext, "数据加载异常，请重新尝试", Toast.LENGTH_SHORT).show();
        } else {
            dtvForm = new DataTableView(dtForm);
            // Add mode enables both buttons, so the blank row can be saved at once. Edit mode
            // keeps save disabled until a field changes.
            if (wbAdd) {
                linear_goods.setVisibility(View.VISIBLE);
                btDelte.setEnabled(true);
                btSave.setEnabled(true);
            } else if (wbEdt) {
                linear_goods.setVisibility(View.VISIBLE);
                btDelte.setEnabled(true);
                btSave.setEnabled(false);
            }
            ChangeDataRow changeDataRow = new ChangeDataRow() {
                @Override
                public void ChangeData(String AName, Object AValue) {
                    // Called by an item view when its field changes. The value is stored in
                    // drValue, and then the edited field and one other filled field give the
                    // third. When both are filled, NUM is used for price or amount edits and
                    // UNITPRICE for quantity edits. Example: NUM 4 and a new UNITPRICE 2.5 give
                    // SUMMONEY 10; if NUM is empty and SUMMONEY is 10, NUM becomes 10 / 2.5 = 4.
                    drValue.setField(AName, AValue);
                    wbChange = true;
                    //进行存货单价、数量、金额的联动自动计算!
                    if (AName.equals("UNITPRICE")) {
                        if (!TextUtils.isEmpty(getValue(drValue, "NUM", "").toString())) {//如果数量不为空
                            double a = Double.parseDouble(getValue(drValue, "NUM", "").toString());
                            double b = Double.parseDouble(String.valueOf(AValue));
                            double c = a * b;
                            drValue.setField("SUMMONEY", c);
                            ((RowMoneyDetailItemView) ll_detail.getChildAt((int) key.get("SUMMONEY"))).setText(formatMoney.format(c));
                        } else if (!TextUtils.isEmpty(getValue(drValue, "SUMMONEY", "").toString())) {//若存货金额不为空
                            double a = Double.parseDouble(getValue(drValue, "SUMMONEY", "").toString());
                            double b = Double.parseDouble(String.valueOf(AValue));
                            double c = a / b;
                            drValue.setField("NUM", c);
                            ((RowMoneyDetailItemView) ll_detail.getChildAt((int) key.get("NUM"))).setText(formatNum.format(c));
                        }
                    } else if (AName.equals("SUMMONEY")) {
                        if (!TextUtils.isEmpty(getValue(drValue, "NUM", "").toString())) {//如果数量不为空
                            double a = Double.parseDouble(getValue(drValue, "NUM", "").toString());
                            double b = Double.parseDouble(String.valueOf(AValue));
                            double c = b / a;
                            drValue.setField("UNITPRICE", c);
                            ((RowMoneyDetailItemView) ll_detail.getChildAt((int) key.get("UNITPRICE"))).setText(formatPrice.format(c));
                        } else if (!TextUtils.isEmpty(getValue(drValue, "UNITPRICE", "").toString())) {//若存货单价不为空
                            double a = Double.parseDouble(getValue(drValue, "UNITPRICE", "").toString());
                            double b = Double.parseDouble(String.valueOf(AValue));
                            double c = b / a;
                            drValue.setField("NUM", c);
                            ((RowMoneyDetailItemView) ll_detail.getChildAt((int) key.get("NUM"))).setText(formatNum.format(c));
                        }
                    } else if (AName.equals("NUM")) {
                        if (!TextUtils.isEmpty(getValue(drValue, "UNITPRICE", "").toString())) {//如果单价不为空
                            double a = Double.parseDouble(getValue(drValue, "UNITPRICE", "").toString());
                            double b = Double.parseDouble(String.valueOf(AValue));
                            double c = a * b;
                            drValue.setField("SUMMONEY", c);
                            ((RowMoneyDetailItemView) ll_detail.getChildAt((int) key.get("SUMMONEY"))).setText(formatMoney.format(c));
                        } else if (!TextUtils.isEmpty(getValue(drValue, "SUMMONEY", "").toString())) {//若存货金额不为空
                            double a = Double.parseDouble(getValue(drValue, "SUMMONEY", "").toString());
                            double b = Double.parseDouble(String.valueOf(AValue));
                            double c = a / b;
                            drValue.setField("UNITPRICE", c);
                            ((RowMoneyDetailItemView) ll_detail.getChildAt((int) key.get("UNITPRICE"))).setText(formatPrice.format(c));
                        }
                    }
                }
            };
            // Item views are added in form order, so child i of ll_detail is form row i. The
            // indexes stored in key depend on this.
            for (int i = 0; i < dtvForm.getCount(); i++) {
                DataRow drTemp = dtvForm.getRow(i);
                String wsname = drTemp.getField("PROPFIELD").toString().toUpperCase();
                // Only these three names are recorded, because only they are recomputed by
                // changeDataRow.
                if (Arrays.asList(new String[]{"UNITPRICE", "NUM", "SUMMONEY"}).contains(wsname)) {
                    key.put(wsname, i);
                }
                RowMoneyDetailItemView rowItemView = new RowMoneyDetailItemView(mContext, drTemp, changeDataRow);
                DataColumn dtColumn = drValue.getTable().getColumns().getColumn(wsname);
                if (dtColumn != null) {// 判断是否含有此字段
                    rowItemView.setText((String) getFormatValue(drValue, wsname, dtColumn.getDataType(), ""));
                } else {
                    rowItemView.setText((String) getValue(drValue, wsname, ""));
                }
                rowItemView.setLisetner(true);
                // The watcher is attached after the initial setText, so only later text changes
                // enable save.
                rowItemView.addWatch(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        btSave.setEnabled(true);
                    }
                });
                ll_detail.addView(rowItemView);
            }
            if (wbAdd || wbEdt)
                readOnly(true);
            else
                readOnly(false);

            // Closes the wait dialog opened in initView once every field is built.
            mWaitDialog.dlgDimss();
        }
    }

    //获取现金明细合计金额
    private double getMoney() {
        // Sums SUMMONEY over the shared view, not the copy, so only saved rows count, and a row
        // with no value adds 0.0. Example: saved amounts of 10 and 2.5 give 12.5.
        double money = 0;
        for (int i = 0; i < dtvData.getCount(); i++) {
            DataRow dr = dtvData.getRow(i);
            money += getValue(dr, "SUMMONEY", 0.0);
        }
        return money;
    }

    @Override
    public void finish() {
        // Asks before closing when the row has unsaved edits. Saving copies the row into the
        // shared table the same way save() does, and either answer returns result 70.
        // MoneyDetailItemActivity.super.finish() is called inside the listeners so this prompt is
        // not shown again.
        ll_detail.clearFocus();
        if (drValue.isChanged() && btSave.isEnabled()) {
            ShowDialog.showSelDlg(mContext, "当前条目尚未保存，是否保存？", new ShowDialog.DiaListener() {
                @Override
                public void diaSure() {
                    if (wbAdd) {
                        dtvData.getTable().addNewRow().setFieldArray(drValue.getFieldArray());
                    } else {
                        dtvData.getRow(position).setFieldArray(drValue.getFieldArray());
                    }
                    setResult(70);
                    MoneyDetailItemActivity.super.finish();
                }
            }, new ShowDialog.DiaListener() {
                @Override
                public void diaSure() {
                    setResult(70);
                    MoneyDetailItemActivity.super.finish();
                }
            });
        } else {
            // With no pending edits, 70 is returned only if something was saved or deleted.
            if (wbChange)
                setResult(70);
            super.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add and totals menu exists only in add or edit mode, and the read-only view gets no
        // menu.
        if (wbAdd|| wbEdt) {
            getMenuInflater().inflate(R.menu.menu_moneydetail, menu);
            mMenu = menu;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemAdd:
                // Starts a new row in the copy, stamped with MONEYID. With unsaved edits the user
                // chooses first: saving appends or overwrites them in the shared table before the
                // new row is created, and discarding deletes an unsaved new row or restores the
                // saved values.
                if (drValue.isChanged() && btSave.isEnabled()) {
                    ShowDialog.showSelDlg(mContext, "当前信息尚未保存，是否保存？", new ShowDialog.DiaListener() {
                        @Override
                        public void diaSure() {
                            save(btSave);
                            wbAdd = true;
                            wbEdt = false;
                            // After save() the shared table includes the saved row, so its count
                            // is the index the new row takes.
                            position = dtvData.getCount();
                            drValue = dtDataCopy.addNewRow();
                            drValue.setField("MONEYID", mlMoneyId);
                            refershLayout();
                        }
                    }, new ShowDialog.DiaListener() {
                        @Override
                        public void diaSure() {
                            if (wbAdd) {
                                drValue.delete();
                            } else {
                                drValue.setFieldArray(dtvData.getRow(position).getFieldArray());
                                position = dtvDataCopy.getCount();
                            }
                            wbAdd = true;
                            wbEdt = false;
                            drValue = dtDataCopy.addNewRow();
                            drValue.setField("MONEYID", mlMoneyId);
                            refershLayout();
                        }
                    });
                } else {
                    wbAdd = true;
                    wbEdt = false;
                    position = dtvDataCopy.getCount();
                    drValue = dtDataCopy.addNewRow();
                    drValue.setField("MONEYID", mlMoneyId);
                    refershLayout();
                }
                break;
            case R.id.itemInMoney:
                // Returns the total of saved rows with type 1, and is refused when miInOutType is
                // 2. Pending edits are saved first so they count in the total.
                if (miInOutType == 2) {
                    ShowDialog.showMsgDlg(mContext, "当前凭证字为付/现付，无法将明细合计设为借方金额！");
                } else {
                    if (btSave.isEnabled()) {
                        save(btSave);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.putExtra("money", getMoney());
                    setResult(70, intent);
                    // super.finish() skips the overridden prompt, and no edits are pending after
                    // the save above.
                    super.finish();
                }
                break;
            case R.id.itemOutMoney:
                // The counterpart of itemInMoney: it returns the total with type 2 and is refused
                // when miInOutType is 1.
                if (miInOutType == 1) {
                    ShowDialog.showMsgDlg(mContext, "当前凭证字为收/现收，无法将明细合计设为贷方金额！");
                } else {
                    if (btSave.isEnabled()) {
                        save(btSave);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("type", 2);
                    intent.putExtra("money", getMoney());
                    setResult(70, intent);
                    super.finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
