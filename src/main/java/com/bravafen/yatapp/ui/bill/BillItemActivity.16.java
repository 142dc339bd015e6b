/*
 * Runs the bill detail screen. The options menu does several jobs: it opens a bill-selection
 * screen for related bill types, saves, adds, copies, modifies, audits, deletes or red-reverses
 * the current bill, builds a long-screenshot preview, sets the IMS state, and filters the detail
 * list by checked quantity against stock. A popup menu over a single detail row uses the position
 * kept in wiListViewPos to show stock, open the goods item, or delete the row along with its
 * relation rows. onCreateOptionsMenu keeps the menu in mnBill, so setMenuState only works after
 * the menu exists. An enabled save button marks unsaved work, and adding, copying and finishing
 * all ask for confirmation while it is enabled.
 */
package com.bravafen.yatapp.ui.bill;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CustomAdapter;
import com.bravafen.yatapp.base.BillBaseActivity;
import com.bravafen.yatapp.dataDialog.EdtDlg;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.dataDialog.StockNum;
import com.bravafen.yatapp.ui.AttachListActivity;
import com.bravafen.yatapp.ui.PreBillItemActivity;
import com.bravafen.yatapp.ui.item.GoodsItemActivity;
import com.bravafen.yatapp.ui.sel.SelBillActivity;
import com.bravafen.yatapp.utils.ScreenShoot;
import com.bravafen.yatapp.widgets.ShowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BillItemActivity extends BillBaseActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Filtered view of the detail rows behind the list; popup actions index this view with
     * wiListViewPos, so a position refers to the current filter, not to the underlying table.
     */
    private DataTableView dvDetail;
    private DataRow drBill;
    /**
     * Relation rows tied to detail rows through DETAILID; delRela removes the ones matching a
     * deleted detail row.
     */
    private DataTable dtBillRela;
    /**
     * Passed with dtTmpDetail to updateTmpDetail when a detail row is deleted while the bill is
     * being modified.
     */
    private DataTable dtOldDetail;
    private DataTable dtTmpDetail;

    private long wiBillId;
    private int wiBillType;
    /**
     * Row position in dvDetail that every popup menu action reads.
     */
    private int wiListViewPos;
    private Button btnSave;
    private CustomAdapter adtDetail;

    /**
     * When true, detail deletion is refused with a toast.
     */
    private boolean wbView;
    /**
     * In modify mode, deletion checks EXECNUM for bill types 1 and 2 and syncs the temporary
     * table, and finish calls lockBill(2, false) on every exit path.
     */
    private boolean wbModify;
    /**
     * Read by finish, which reports result 70 to the caller when it is set.
     */
    private boolean wbSaved = false;    // 是否保存过的标记
    /**
     * Null until onCreateOptionsMenu runs.
     */
    private Menu mnBill;
    private String wsTrunc = "";


    /**
     * Written on the share worker thread; strPath is then read on the UI thread inside the
     * runOnUiThread callback that the worker posts after writing it.
     */
    private Bitmap prebitmap;
    private String strPath;

    /**
     * Dispatches every options item and always falls through to super, so the return value never
     * marks an item as consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // 以下为单据间选单事件

            case R.id.itemSelBill2:
                // Each selection case opens SelBillActivity with the source type in "billtype" and
                // the current type in "billtype2". All of them, and the attachment list, use
                // request code 130, so the code alone does not tell which screen returned.
                Intent selbill = new Intent(mContext, SelBillActivity.class);
                selbill.putExtra("billtype", 2);
                selbill.putExtra("billtype2", wiBillType);
                startActivityForResult(selbill, 130);
                break;
            case R.id.itemSelBill6:
                Intent selbill6 = new Intent(mContext, SelBillActivity.class);
                selbill6.putExtra("billtype", 6);
                selbill6.putExtra("billtype2", wiBillType);
                startActivityForResult(selbill6, 130);
                break;
            case R.id.itemSelBill8:
                Intent selbill8 = new Intent(mContext, SelBillActivity.class);
                selbill8.putExtra("billtype", 8);
                selbill8.putExtra("billtype2", wiBillType);
                startActivityForResult(selbill8, 130);
                break;
            case R.id.itemSelBill1:
                Intent selbill1 = new Intent(mContext, SelBillActivity.class);
                selbill1.putExtra("billtype", 1);
                selbill1.putExtra("billtype2", wiBillType);
                startActivityForResult(selbill1, 130);
                break;
            case R.id.itemSelBill5:
                Intent selbill5 = new Intent(mContext, SelBillActivity.class);
                selbill5.putExtra("billtype", 5);
                selbill5.putExtra("billtype2", wiBillType);
                startActivityForResult(selbill5, 130);
                break;
            case R.id.itemSelBill7:
                Intent selbill7 = new Intent(mContext, SelBillActivity.class);
                selbill7.putExtra("billtype", 7);
                selbill7.putExtra("billtype2", wiBillType);
                startActivityForResult(selbill7, 130);
                break;

            // 以下为菜单项事件

            case R.id.itemSave:
                saveData(1);
                break;
            case R.id.itemAdd:
                // An enabled save button means edits are unsaved, so the user confirms before they
                // are discarded; the first newBill argument is true only in the copy branch below.
                final boolean btn = this.btnSave.isEnabled();
                if (btn) {
                    ShowDialog.showSelDlg(mContext, "当前单据还未保存，确定新增单据吗？", new ShowDialog.DiaListener() {
                        @Override
                        public void diaSure() {
                            newBill(false, true);
                        }
                    });
                } else
                    newBill(false, true);
                break;
            case R.id.itemModify:
                modifyBill();
                break;
            case R.id.itemAudit:
                auditBill(null);
                break;
            case R.id.itemCopy:
                final boolean btn1 = this.btnSave.isEnabled();
                if (btn1) {
                    ShowDialog.showSelDlg(mContext, "当前单据还未保存，确定要复制新增单据吗？", new ShowDialog.DiaListener() {
                        @Override
                        public void diaSure() {
                            newBill(true, true);
                        }
                    });
                } else
                    newBill(true, true);
                break;

            // 删除单据
            case R.id.itemDel:
                ShowDialog.showSelDlg(mContext, "确定删除当前单据吗？", new ShowDialog.DiaListener() {
                    @Override
                    public void diaSure() {
                        // An IMS bill of type 6 or 8 is deleted through delIms; every other bill
                        // goes through chkBillState with 4, while red reversal below uses 3.
                        if (PubVarDefine.psAppName.equals("IMS") && (wiBillType == 6 || wiBillType == 8))
                            delIms();
                        else
                            chkBillState(4);
                    }
                });
                break;
            // 以下为红冲设置事件
            case R.id.itemRed:
                ShowDialog.showSelDlg(mContext, "确定红冲当前单据吗？", new ShowDialog.DiaListener() {
                    @Override
                    public void diaSure() {
                        chkBillState(3);
                    }
                });
                break;
            // 以下为生成预览图事件
            case R.id.itemShare:
                LinearLayout linearLayout = null;
                ScrollView scrollView = null;
                mWaitDialog.waitDlg("请稍等");
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断SD卡是否可用
                    File path = Environment.getExternalStorageDirectory();
                    StatFs sf = new StatFs(path.getPath());
                    long blockSize = sf.getBlockSize();
                    long availableBlocks = sf.getAvailableBlocks();
                    // Free space in KB: for example, 2 available blocks of 4096 bytes give 8192 /
                    // 1024 = 8, which is below 10, so the low-space toast is shown and no preview
                    // is made.
                    long i = availableBlocks * blockSize / 1024;
                    if (i < 10) {
                        Toast.makeText(mContext, "SD卡空间不足", Toast.LENGTH_SHORT).show();
                    } else {
                        linearLayout = (LinearLayout) findViewById(R.id.test_ll);
                        scrollView = (ScrollView) findViewById(R.id.test_sl);

                        // Both captures draw live views, so they are taken on the UI thread;
                        // merging, encoding and saving then run on a worker thread so the screen
                        // does not block.
                        final Bitmap bitmap1 = ScreenShoot.shotScrollView(scrollView);
                        final Bitmap bitmap2 = ScreenShoot.shotLinear(linearLayout);

                        ExecutorService executorService = Executors.newCachedThreadPool();

                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                prebitmap = ScreenShoot.mergeBitmap_TB(bitmap1, bitmap2, true);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality value 100 has no effect; the
                                // bitmap is encoded and decoded again, and the decoded copy is the
                                // one saved.
                                prebitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] bitmapByte = baos.toByteArray();
                                Bitmap bitmap3 = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
                                try {
                                    strPath = ScreenShoot.saveBitmap(bitmap3);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The preview activity must be started on the UI thread, and it
                                // gets the saved file path in the "bitmap" extra rather than the
                                // image itself.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(BillItemActivity.this, PreBillItemActivity.class);
                                        intent.putExtra("bitmap", strPath);
                                        mWaitDialog.dlgDimss();
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    Toast.makeText(mContext, "SD卡异常", Toast.LENGTH_SHORT).show();
                }
                break;

            // 以下为IMS状态选择事件
            case R.id.itemState_1:
            // Both state menus map their first two entries to the same setImsState2 values; only
            // the first menu has state 4.
            case R.id.itemState2_1:
                setImsState2(1);
                break;
            case R.id.itemState_2:
            case R.id.itemState2_2:
                setImsState2(2);
                break;
            case R.id.itemState_4:
                setImsState2(4);
                break;

            // 以下为明细表记录过滤事件

            case R.id.itemShowAll:
                // A null filter shows every row. Each filter branch then refreshes the adapter,
                // notifies the list, and recounts through setGoodsCount in that order, so the
                // count matches the rows shown.
                dvDetail.setFilter(null);
                adtDetail.refreshItem();
                adtDetail.notifyDataSetChanged();
                setGoodsCount();
                break;
            case R.id.itemShowEarn:
                dvDetail.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow dataRow) {
                        // Keeps rows whose NUM3 is set and greater than STOCKNUM, with a missing
                        // STOCKNUM read as 0: NUM3 12 against STOCKNUM 10 is shown here, while
                        // NUM3 8 would be shown under itemShowDeficit.
                        return !(dataRow.getField("NUM3") == null) && (double) getValue(dataRow, "NUM3", 0) > (double) getValue(dataRow, "STOCKNUM", 0);
                    }
                });
                adtDetail.refreshItem();
                adtDetail.notifyDataSetChanged();
                setGoodsCount();
                break;
            case R.id.itemShowDeficit:
                dvDetail.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow dataRow) {
                        return !(dataRow.getField("NUM3") == null) && (double) getValue(dataRow, "NUM3", 0) < (double) getValue(dataRow, "STOCKNUM", 0);
                    }
                });
                adtDetail.refreshItem();
                adtDetail.notifyDataSetChanged();
                setGoodsCount();
                break;
            case R.id.itemShowNot:
                dvDetail.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow dataRow) {
                        // Compares the two field objects with equals rather than as numbers, so a
                        // row with a null STOCKNUM never matches.
                        return dataRow.getField("NUM3") == null ? false : dataRow.getField("NUM3").equals(dataRow.getField("STOCKNUM"));
                    }
                });
                adtDetail.refreshItem();
                adtDetail.notifyDataSetChanged();
                setGoodsCount();
                break;
            case R.id.itemShowCheck:
                dvDetail.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow dataRow) {
                        // Rows that have a checked quantity; the next filter shows exactly the
                        // complement.
                        return !(dataRow.getField("NUM3") == null);
                    }
                });
                adtDetail.refreshItem();
                adtDetail.notifyDataSetChanged();
                setGoodsCount();
                break;
            case R.id.itemShowNotCheck:
                dvDetail.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow dataRow) {
                        return dataRow.getField("NUM3") == null;
                    }
                });
                adtDetail.refreshItem();
                adtDetail.notifyDataSetChanged();
                setGoodsCount();
                break;
            case R.id.itemattach:
                // The attachment list receives the bill id and type so it can load that bill's
                // attachments.
                Intent attach = new Intent(mContext, AttachListActivity.class);
                attach.putExtra("wiBillId", wiBillId);
                attach.putExtra("wiBillType", wiBillType);
                startActivityForResult(attach, 130);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the menu for later enable and disable calls, then adjusts visibility and titles by
     * app name and bill type before handing it to super.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_billitem, menu);
        mnBill = menu;
        if (PubVarDefine.psAppName.equals("IMS")) {
            // In IMS, types 6 and 8 get renamed modify, save and selection items, a hidden audit
            // item and a visible state submenu; type 6 hides the second state group and type 8
            // hides the first.
            if (wiBillType == 6 || wiBillType == 8) {
                mnBill.findItem(R.id.itemModify).setTitle("修改单据");
                mnBill.findItem(R.id.itemAudit).setVisible(false);
                mnBill.findItem(R.id.itemSave).setTitle("确认开单");
                mnBill.findItem(R.id.itemSetState2).setVisible(true);
                mnBill.findItem(R.id.itemSelBill2).setTitle("订单");
                mnBill.findItem(R.id.itemSelBill8).setTitle("退货单");
                mnBill.findItem(R.id.itemSelBill6).setTitle("送货单");
                if (wiBillType == 6) {
                    mnBill.findItem(R.id.itemState2_1).setVisible(false);
                    mnBill.findItem(R.id.itemState2_2).setVisible(false);
                    mnBill.findItem(R.id.itemSelBill2).setVisible(true);
                    mnBill.findItem(R.id.itemSelBill8).setVisible(true);
                } else {
                    mnBill.findItem(R.id.itemState_1).setVisible(false);
                    mnBill.findItem(R.id.itemState_2).setVisible(false);
                    mnBill.findItem(R.id.itemState_4).setVisible(false);
                    mnBill.findItem(R.id.itemSelBill6).setVisible(true);
                }
            }
        } else {
            // Outside IMS each type shows only its own source selections: 5 shows 1 and 7, 7 shows
            // 5, 6 shows 2 and 8, 8 shows 6, and 18 shows the stock check item.
            if (wiBillType == 5) {
                mnBill.findItem(R.id.itemSelBill1).setVisible(true);
                mnBill.findItem(R.id.itemSelBill7).setVisible(true);
            } else if (wiBillType == 7) {
                mnBill.findItem(R.id.itemSelBill5).setVisible(true);
            } else if (wiBillType == 6) {
                mnBill.findItem(R.id.itemSelBill2).setVisible(true);
                mnBill.findItem(R.id.itemSelBill8).setVisible(true);
            } else if (wiBillType == 8) {
                mnBill.findItem(R.id.itemSelBill6).setVisible(true);
            } else if (wiBillType == 18) {
                mnBill.findItem(R.id.itemCheckStock).setVisible(true);
            }
        }
        // For types 1, 2 and 18 the whole selection entry is hidden in both app modes, which
        // overrides any sub-item made visible above.
        if (Arrays.asList(1, 2, 18).contains(wiBillType))
            mnBill.findItem(R.id.itemSelBill).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * mnBill must already be set by onCreateOptionsMenu, or findItem fails on null.
     */
    private void setMenuState(int menunid, final boolean enabled) {
        mnBill.findItem(menunid).setEnabled(enabled);
    }

    /**
     * Matches relation rows whose DETAILID equals the detail row's ID, reading missing values as
     * 0. Deleting from the last index down keeps the remaining indexes valid if a deleted row
     * leaves the filtered view.
     */
    public void delRela(final DataRow drRow) {
        DataTableView dvBillRela = new DataTableView(dtBillRela);
        dvBillRela.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow row) {
                return (long) getValue(row, "DETAILID", 0L) == (long) getValue(drRow, "ID", 0L);
            }
        });
        for (int i = (dvBillRela.getCount() - 1); i > -1; --i) {
            dvBillRela.getRow(i).delete();
        }
    }


    /**
     * Acts on the detail row at wiListViewPos and returns false on every path except a refused
     * deletion.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.itemAgio1:
                Double moeny = (Double) getValue(drBill, "SUMMONEY", 0.0);
                BigDecimal b = new BigDecimal(moeny);
                switch (wsTrunc) {
                    case "元":
                        b.setScale(0);
                        break;
                    case "角":
                        b.setScale(1);
                        break;
                    case "分":
                        b.setScale(2);
                        break;
                }
                drBill.setField("", moeny - b.doubleValue());
                break;

            case R.id.itemAgio2:
                ((Double) getValue(drBill, "SUMMONEY", 0.0)).doubleValue();
                new EdtDlg(mContext, new SetText() {
                    @Override
                    public void setText(String onText) {
                        try {
                            Double.valueOf(onText);
                        } catch (Exception e) {
                            Toast.makeText(mContext, "输入不符合规范", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, "请输入折扣");
                break;

            case R.id.itemViewStockNum:
                // Opens the stock-quantity dialog for the selected detail row.
                new StockNum(mContext, dvDetail.getRow(wiListViewPos));
                break;
            case R.id.itemViewGoods:
                Intent intent = new Intent(mContext, GoodsItemActivity.class);
                // The goods screen is opened in read-only mode for the row's GOODSID.
                intent.putExtra("goodsid", (long) dvDetail.getRow(wiListViewPos).getField("GOODSID"));
                intent.putExtra("read", true);
                startActivity(intent);
                break;
            case R.id.itemDelDetail:
                // The order matters. The view-mode check comes first. In modify mode an executed
                // line of type 1 or 2 is refused, and the temporary table is synced with the row's
                // ID before the row goes away. Relation rows are removed before the detail row,
                // because delRela reads that row's ID. Then the list refreshes, the total is
                // recomputed and the save button is enabled.
                if (!wbView) {
                    if (wbModify) {// 已执行总量不为0，则不能删除
                        if (wiBillType == 1 || wiBillType == 2) {
                            DataRow dataRow = dvDetail.getRow(wiListViewPos);
                            double ds = (double) getValue(dataRow, "EXECNUM", 0.0);
                            if (ds != 0) {
                                ShowDialog.showMsgDlg(mContext, "该商品已被执行，不能被删除");
                                // Returns true so the refused click is reported as handled.
                                return true;
                            }
                        }
                        // 修改时，要同步到临时表中
                        updateTmpDetail(new DataTableView(dtOldDetail), new DataTableView(dtTmpDetail), (long) getValue(dvDetail.getRow(wiListViewPos), "ID", 0L));
                    }
                    delRela(dvDetail.getRow(wiListViewPos));
                    dvDetail.getRow(wiListViewPos).delete();
                    adtDetail.refreshItem();
                    adtDetail.notifyDataSetChanged();
                    sumBillMoney();
                    setSaveEnable(true);
                } else
                    Toast.makeText(mContext, "该状态下单据不可修改", Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    /**
     * With unsaved edits, the real finish runs only from the confirmation callback, through
     * BillItemActivity.super because a plain super there would mean the listener; declining leaves
     * the screen open. Both paths do the same lock call and result before finishing.
     */
    @Override
    public void finish() {
        if (btnSave.isEnabled()) {
            ShowDialog.showSelDlg(mContext, "当前单据还未保存，确定退出吗？", new ShowDialog.DiaListener() {
                @Override
                public void diaSure() {
                    if (wbModify)
                        lockBill(2, false);
                    if (wbSaved)
                        setResult(70);
                    BillItemActivity.super.finish();
                }
            });
        } else {
            if (wbModify)
                lockBill(2, false);
            if (wbSaved)
                setResult(70);
            super.finish();
        }
    }

}
