/*
 * The attachments of one bill (extras "wiBillId" and "wiBillType"): lists the billattach rows of
 * the bill by file name and date. A tap fetches the file from the application server
 * (GetServerFileApp, by its FILEPATH), keeps it in the app's files folder and shows it when it is
 * a picture. The screen answers no result: the bill screen reads result 130 as "source bill
 * chosen".
 */
package com.bravafen.yatapp.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.widgets.ShowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list's positions map directly onto the rows of dtvAttach, and the tap handler depends on
 * that.
 */
public class AttachListActivity extends BaseActivity {

    private long wlBillId;// 单据id
    private int wiBillType;// 单据类型
    private DataTable dtAttach;// 附件表
    private DataTableView dtvAttach;
    private ListView lvAttach;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachlist);
        // Both extras default to 0 when missing, and the query then matches only attachments
        // stored with bill id 0 and type 0.
        wlBillId = getIntent().getLongExtra("wiBillId", 0);
        wiBillType = getIntent().getIntExtra("wiBillType", 0);
        initToolbar();
        lvAttach = (ListView) findViewById(R.id.listview);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        lvAttach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dtvAttach is built together with the adapter in initList, so once a row exists
                // to be tapped, the view is set and position indexes it directly.
                openAttach(dtvAttach.getRow(position));
            }
        });
        openData();
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        txtTitle.setText("附件");
        mToolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    // 读取单据的附件；订单与单据的id各自编号，所以同时按单据类型筛选
    private void openData() {
        // When offline it returns without a message: no wait dialog opens and no list is built.
        if (!NetUtil.checkNetWork(mContext))
            return;
        mWaitDialog.waitDlg("");
        dtAttach = new DataTable("billattach");
        // The constants use LargeInt and Integer, matching the Java types long and int of the two
        // extras.
        WhereExpression dwId = new BinaryExpression(new FieldExpression("BILLID"), new ConstantExpression(wlBillId, DataType.LargeInt),
                BinaryOperator.Equal);
        WhereExpression dwType = new BinaryExpression(new FieldExpression("BILLTYPE"), new ConstantExpression(wiBillType, DataType.Integer),
                BinaryOperator.Equal);
        WhereExpression dw = new BinaryExpression(dwId, dwType, BinaryOperator.And);
        // The wait dialog opened above is closed only in initList, which is handed through
        // fillCallback to run after the fill.
        pAppDataAccess.GetDataAdapter_FD().fillAsync(dtAttach, dw, fillCallback(new Runnable() {
            public void run() {
                initList();
            }
        })).execute();
    }

    private void initList() {
        dtvAttach = new DataTableView(dtAttach);
        // SimpleAdapter needs one map per row, keyed by the names given in its from array; name
        // and date go to the two text lines of the built-in two-line layout.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < dtvAttach.getCount(); i++) {
            DataRow row = dtvAttach.getRow(i);
            Map<String, String> item = new HashMap<String, String>();
            // Each value is made text with toString, so the date shows in whatever form its object
            // prints.
            item.put("name", getValue(row, "FILENAME", "").toString());
            item.put("date", getValue(row, "CREATEDATE", "").toString());
            list.add(item);
        }
        lvAttach.setAdapter(new SimpleAdapter(mContext, list, android.R.layout.simple_list_item_2,
                new String[]{"name", "date"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The empty label shows only when the bill has no attachments.
        tvEmpty.setVisibility(dtvAttach.getCount() == 0 ? View.VISIBLE : View.GONE);
        mWaitDialog.dlgDimss();
    }

    // 从应用中心取附件文件
    private void openAttach(DataRow row) {
        if (!NetUtil.checkNetWork(mContext))
            return;
        // The name is captured in a final local now so the anonymous callback can use it later.
        final String strName = getValue(row, "FILENAME", "").toString();
        mWaitDialog.waitDlg2("正在读取附件，请稍候...");
        pAppDataAccess.GetEntryService().beginGetServerFileApp(getValue(row, "FILEPATH", "").toString(), true,
                new AsyncRequest.IAsyncRequestCallback() {
                    @Override
                    public void completed(AsyncRequest asyncRequest) {
                        // The two ReferenceType holders work as out parameters:
                        // endGetServerFileApp fills the success flag and the message besides
                        // returning the bytes.
                        final ReferenceType<Boolean> bSuccess = new ReferenceType<Boolean>();
                        final ReferenceType<String> strMsg = new ReferenceType<String>();
                        final byte[] data = pAppDataAccess.GetEntryService().endGetServerFileApp(bSuccess, strMsg, asyncRequest);
                        // Dialogs and toasts must be shown on the UI thread, so the result is
                        // handed there before anything is touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWaitDialog.dlgDimss();
                                if (bSuccess.getValue()) {
                                    showAttach(strName, data);
                                } else {
                                    ShowDialog.showMsgDlg(mContext, strMsg.getValue());
                                }
                            }
                        });
                    }

                    @Override
                    public void failed(AsyncRequest asyncRequest, Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWaitDialog.dlgDimss();
                                // A failed request gets a short connection toast, while a request
                                // the server refuses shows the server's own message in a dialog.
                                Toast.makeText(mContext, PubVarDefine.error_connect, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    // 附件存入本程序的文件夹；图片直接显示
    private void showAttach(String name, byte[] data) {
        // The file is stored under its FILENAME in the app's external files folder, so an
        // attachment with the same name overwrites the earlier one.
        File file = new File(getExternalFilesDir(null), name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The inner finally closes the stream even if write fails; either failure reaches the
            // catch, which reports it and returns before anything is shown.
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Toast.makeText(mContext, "附件保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Decoding is tried on every file; a null bitmap means the bytes are not a picture, and
        // the user is told the saved path instead.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            ImageView imageView = new ImageView(mContext);
            // Keeps the picture's proportions when the dialog scales it down.
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(bitmap);
            new AlertDialog.Builder(mContext).setTitle(name).setView(imageView).setPositiveButton("关闭", null).show();
        } else {
            ShowDialog.showMsgDlg(mContext, "附件已保存到：" + file.getAbsolutePath());
        }
    }
}
