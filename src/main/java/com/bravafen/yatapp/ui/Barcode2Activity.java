/*
 * Scans codes continuously and builds a list of goods rows with quantities, which finish hands to
 * pAppDataAccess with result code 30. Each scan is parsed in one of two modes, chosen by a radio
 * group and kept in shared preferences: barcode mode splits the text into key type, key string and
 * quantity, while QR mode checks for labelled items and turns them into an extra where condition.
 * The parsed values feed a stored query run asynchronously; on the UI thread a single match is
 * added or merged into the list, and the preview restarts after one second.
 */
package com.bravafen.yatapp.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerView;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.dataDialog.BarcodeDlg;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.ListDialog;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.tool.PermissionsChecker;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;
import com.bravafen.yatapp.widgets.ShowDialog;

import java.util.ArrayList;
import java.util.List;

public class Barcode2Activity extends BaseActivity {
    private ScannerView mScannerView;
    /**
     * true selects barcode parsing and false QR parsing; it decides which parameter pair
     * setbarcodeStyle loads and which branch getBarcodeGoods takes.
     */
    private boolean wbBarCode;
    private RadioGroup rgBarcodeStyle;
    private String wsStartName;
    /**
     * Goods chosen so far, each with its quantity in NUM; shown as a count in tvNum and edited
     * through ListDialog.
     */
    private List<DataRow> wListRow;
    private String wsBarcode;
    private DataRow drBill;
    private Switch wSwitch;
    /**
     * For each scan only one of wsWhere and the wsAkeystr/wsAkeytype pair carries data; the other
     * is set to empty strings.
     */
    private String wsWhere;
    private String wsBarCodeStyle;
    private String wsBarCodeSeprate;
    private TextView tvNum;
    private String wsAkeystr,wsAkeytype;
    private SharedPreferencesUtils mSharedPreferencesUtils;
    /**
     * In QR mode the labels that must appear in the scan; in barcode mode the split barcode, whose
     * element 4 the query callback reads as the quantity.
     */
    private String[] arrBarCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barcode2);
        initView();

        mScannerView = (ScannerView) findViewById(R.id.scanner_view);
        PermissionsChecker mPermissionsChecker = new PermissionsChecker(this); // 权限检测器

        // Only warns; the permission is not requested and setup continues.
        if (mPermissionsChecker.lacksPermissions(Manifest.permission.CAMERA)){
            Toast.makeText(this, "请开启相机权限后重新打开本页面", Toast.LENGTH_SHORT).show();
        }

        mScannerView.setOnScannerCompletionListener(new OnScannerCompletionListener() {
            @Override
            public void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                // Kept in a field because the QR-mode dialog in the query callback receives the
                // raw scan text.
                wsBarcode = rawResult.getText();

                getBarcodeGoods(wsBarcode);
            }
        });
    }

    @Override
    protected void onResume() {
        // The scanner preview is tied to the activity, started in onResume and stopped in onPause.
        mScannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mScannerView.onPause();
        super.onPause();
    }

    private void initView() {
        // drBill supplies DESTSTOID, the target store sent with every goods query, so it must be
        // set before any scan.
        drBill = pAppDataAccess.getTypeRow();
        wListRow = new ArrayList<>();

        mSharedPreferencesUtils = new SharedPreferencesUtils();
        // Defaults to barcode mode when nothing was saved.
        wbBarCode = mSharedPreferencesUtils.getBoolean(mContext,"barcode","isBarcode",true);

        // Loads the format parameters before the radio check below, which fires the listener only
        // if it changes the selection.
        setbarcodeStyle();

        rgBarcodeStyle = (RadioGroup) findViewById(R.id.rg_barcode);
        rgBarcodeStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_barcode:
                        wbBarCode = true;
                        break;

                    case R.id.rb_barcode2:
                        wbBarCode = false;
                        break;
                }

                setbarcodeStyle();

                // Saving on every change makes the chosen mode the starting mode next time.
                mSharedPreferencesUtils.saveBoolean(mContext,"barcode","isBarcode",wbBarCode);
            }
        });

        if (wbBarCode){
            rgBarcodeStyle.check(R.id.rb_barcode);
        }else {
            rgBarcodeStyle.check(R.id.rb_barcode2);
        }

        tvNum = (TextView) findViewById(R.id.tv_goods);
        GetData getData = new GetData() {
            @Override
            public void getDataRow(DataRow mRow) {
                // A null row only refreshes the count; a non-null row is first removed from
                // wListRow using DataRow equality.
                if(mRow == null){
                    tvNum.setText("已选择" + wListRow.size() + "个");
                }else {
                    wListRow.remove(mRow);
                    tvNum.setText("已选择" + wListRow.size() + "个");
                }
            }
        };
        tvNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListDialog wDialog = new ListDialog(mContext, wListRow, getData);
                wDialog.show();
            }
        });
    }

    /**
     * Each mode reads its own format and separator entries from fdtParam, passing a default for
     * each.
     */
    private void setbarcodeStyle() {
        if (wbBarCode) {
            wsBarCodeStyle = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "商品条码格式", "1");
            wsBarCodeSeprate = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "商品条码分隔符", "-");
        } else {
            wsBarCodeStyle = PubDbFunc.getParamValue(pAppDataAccess.fdtParam,  "QrCodeParam_GoodsRule", "按商品名称");
            wsBarCodeSeprate = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "QrCodeParam_SplitStr", "换行");
        }
    }

    private void getBarcodeGoods(String text) {

        try {
            if(!wbBarCode){

                // ASCII colons are made full-width so both forms match the label plus "：" test
                // below.
                text = text.replaceAll(":", "：");
                // The first character of the style is dropped and the rest split on +: the default
                // 按商品名称 yields one label, 商品名称, so the scan must contain 商品名称：.
                arrBarCode = wsBarCodeStyle.substring(1).split("\\+");

                for (int i = 0;i < arrBarCode.length;i ++){
                    // Any missing label stops the scan with a message and no query; the preview
                    // restarts after 1000 ms.
                    if(!text.contains(arrBarCode[i] + "：")){
                        ShowDialog.showMsgDlg(mContext,"二维码信息中未解析出【" + arrBarCode[i] + "】数据项");
                        mScannerView.restartPreviewAfterDelay(1000);
                        return;
                    }
                }

                // The generated condition, prefixed with " and ", is sent as awhere, while akeystr
                // and akeytype go empty.
                wsWhere = " and " + PubDbFunc.getBarCodeFormat2(text ,wsBarCodeStyle,wsBarCodeSeprate) ;
                wsAkeystr = "";wsAkeytype = "";
            }else {
                arrBarCode = PubDbFunc.getBarCodeFormat(text ,wsBarCodeStyle,wsBarCodeSeprate);
                // Element 0 becomes the key type, element 1 the search text, and element 4 is read
                // later as the quantity; awhere stays empty.
                wsAkeystr = arrBarCode[1];wsAkeytype = arrBarCode[0];wsWhere = "";
            }
        }catch (Exception e){
            // Any parsing exception, such as a barcode split into too few parts, shows the raw
            // text and skips the query.
            ShowDialog.showMsgDlg(mContext, "条码解析异常\n条码信息\n" + text);
            mScannerView.restartPreviewAfterDelay(1000);
            return;
        }

        // The sixteen parameters below, added in the numbered order, are sent with the
        // get_goods_pageqry request.
        final DataTable dtGoods = new DataTable("get_goods_pageqry");
        final TableRequestInfo tri = new TableRequestInfo();
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        final DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam;
        // 0 目标仓库
        dataParam = arrParam.add();
        dataParam.setName("astoid");
        dataParam.setValue(VariantType.variantWithString(drBill.getField("DESTSTOID").toString()));
        // 1 所有商品
        dataParam = arrParam.add();
        dataParam.setName("agoodstype");
        dataParam.setValue(VariantType.variantWithString("-1"));
        // 2 只取最末子商品
        dataParam = arrParam.add();
        dataParam.setName("achildtype");
        dataParam.setValue(VariantType.variantWithString("1"));
        // 3 最小单位
        dataParam = arrParam.add();
        dataParam.setName("aunittype");
        dataParam.setValue(VariantType.variantWithString("0"));
        /**
         库存数量类型 0不显示 1显示库存数量
         */

        dataParam = arrParam.add();
        dataParam.setName("astocknum");
        dataParam.setValue(VariantType.variantWithString("1"));
        // 5 不显示虚拟数量
        dataParam = arrParam.add();
        dataParam.setName("avirtualnum");
        dataParam.setValue(VariantType.variantWithString("0"));

        /**
         显示颜色尺码 0不显示 1显示
         */

        dataParam = arrParam.add();
        dataParam.setName("acolorsize");
        dataParam.setValue(VariantType.variantWithString("0"));
        // 7 按条码类型
        dataParam = arrParam.add();
        dataParam.setName("afindtype");
        dataParam.setValue(VariantType.variantWithString("1"));
        // 8 搜索条码，如果有WHERE不用管此参数，随便填就可以了
        dataParam = arrParam.add();
        dataParam.setName("akeystr");
        dataParam.setValue(VariantType.variantWithString(wsAkeystr));
        // 9 搜索条码类型,如果有WHERE不用管此参数，随便填就可以了
        dataParam = arrParam.add();
        dataParam.setName("akeytype");
        dataParam.setValue(VariantType.variantWithString(wsAkeytype));

        /**
         搜索条件
         */
        // 10
        dataParam = arrParam.add();
        dataParam.setName("awhere");
        dataParam.setValue(VariantType.variantWithString(wsWhere));

        /**
         起始页号
         */
        // 11
        dataParam = arrParam.add();
        dataParam.setName("abeginorder");
        // Per the comments, paging starts at 0 with 100 rows per page; the callback still accepts
        // only a single match.
        dataParam.setValue(VariantType.variantWithString(String.valueOf(0)));

        /**
         每页记录数
         */
        // 12
        dataParam = arrParam.add();
        dataParam.setName("afirstcount");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(100)));

        /**
         客户ID
         */
        // 13
        dataParam = arrParam.add();
        dataParam.setName("aclientid");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(0)));

        /**
         提单类型
         */
        // 14
        dataParam = arrParam.add();
        dataParam.setName("abilltype");
        dataParam.setValue(VariantType.variantWithString(String.valueOf(18)));

        /**
         查净价
         */
        // 15
        dataParam = arrParam.add();
        dataParam.setName("aclitrackprice");
        dataParam.setValue(VariantType.variantWithString(String.valueOf("1")));

        tri.setParameters(arrParam);
        // The wait dialog is dismissed in both callback branches.
        mWaitDialog.waitDlg2("正在查询..");
        FillRequestTask task = pAppDataAccess.GetDataAdapter_SD().fillAsync(dtGoods, tri,
                new FillRequestTask.Callback() {

                    @Override
                    public void completed(FillRequestTask aTask, final Object aState) {
                        // The callback may run off the UI thread, so the dialog, toast and scanner
                        // calls are posted with runOnUiThread.
                        if (aTask.isFailed() || aTask.isCancelled()) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mWaitDialog.dlgDimss();
                                    Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                                    mScannerView.restartPreviewAfterDelay(1000);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mWaitDialog.dlgDimss();
                                    // Zero or several matches only show a toast; exactly one is
                                    // added, so a code must identify a single goods item.
                                    if (dtGoods.getRows().getCount() == 0) {
                                        Toast.makeText(mContext,"没找到符合条件的商品", Toast.LENGTH_SHORT).show();
                                    }else if (dtGoods.getRows().getCount() == 1) {
                                        final DataRow rowGoods = dtGoods.getRows().getRow(0);

                                        if (!wbBarCode){
                                            // QR mode asks for a quantity through BarcodeDlg:
                                            // empty text appends the row without setting NUM and
                                            // without merging, other text is parsed as a double
                                            // and merged by addRow.
                                            BarcodeDlg wDialog = new BarcodeDlg(mContext, new SetText() {
                                                @Override
                                                public void setText(String mText) {
                                                    if (mText.equals("")){
                                                        wListRow.add(rowGoods);
                                                    }else {
                                                        addRow(rowGoods,Double.valueOf(mText));
                                                    }
                                                    tvNum.setText("已选择" + wListRow.size() + "个");

                                                }
                                            }, rowGoods, wsBarcode);
                                        }else {
                                            // Barcode mode takes the quantity from part 4 of the
                                            // barcode split before the query.
                                            addRow(rowGoods,Double.valueOf(arrBarCode[4]));
                                        }

                                    }else {
                                        Toast.makeText(mContext,"商品不唯一", Toast.LENGTH_SHORT).show();
                                    }

                                    // Runs for every outcome of a successful fetch, re-arming the
                                    // scanner for the next code.
                                    mScannerView.restartPreviewAfterDelay(1000);
                                }
                            });
                        }
                    }
                });

        task.execute();

    }

    /**
     * Merges by GOODSID: the quantity is added to NUM of every stored row with the same id, so NUM
     * 2 plus a scan of 3 gives 5; if none matches, NUM is set on the new row and it is appended.
     */
    private void addRow(DataRow rowGoods,double wdNum) {

        boolean flg = false;

        for (int j = 0;j < wListRow.size();j ++){
            DataRow toBeStored = wListRow.get(j);
            if (toBeStored.getField("GOODSID").equals(rowGoods
                    .getField("GOODSID"))) {
                // The cast requires NUM to hold a Double in the stored row.
                toBeStored.setField("NUM",(double) toBeStored.getField("NUM") + wdNum);
                flg = true;
            }
        }

        if (!flg){
            rowGoods.setField("NUM",wdNum);
            wListRow.add(rowGoods);
        }
    }

    @Override
    public void finish() {
        // Every exit through finish, including back navigation, publishes the list; the caller
        // gets code 30 without an intent and reads the rows from pAppDataAccess.
        pAppDataAccess.setListRow(wListRow);
        setResult(30);

        super.finish();
    }
}
