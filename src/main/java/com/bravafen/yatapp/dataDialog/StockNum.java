/*
 * Shows a dialog with the stock rows of one goods record, loaded from two server requests that run
 * at the same time: the stock rows for the goods id, and a form layout that tells the list how to
 * display them. The constructor builds and shows the dialog and a wait indicator, then starts both
 * fills. Each success callback sets its own flag on the UI thread, and whichever finishes second
 * builds the list adapter. A failed or cancelled fill closes the wait indicator and shows a
 * connection-error toast, and the list stays empty.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.QryCustomAdapter;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.WaitDialog;
import com.bravafen.yatapp.widgets.WorkDialog;
import com.bravafen.yatapp.widgets.XListView;

public class StockNum {

    private Context wContext;
    private WaitDialog mWaitDialog;
    private Dialog mDialog;
    private XListView wListView;
    private TextView tvName, tvCode, tvSpec;
    /**
     * dtTable receives the stock rows and dtForm receives the layout rows; both are read only in
     * initAdapter, after both fills have succeeded.
     */
    private DataTable dtTable, dtForm;
    /**
     * Completion flags for the two fills; both are set on the UI thread, so the callbacks run one
     * after the other and only the second one sees both flags true.
     */
    private boolean wbData, wbForm;
    private DataTableView dtvTable;
    private TableListAdapter wAdapter;
    /**
     * Set in initDlg, which the constructor runs before openData, so the value is in place when
     * the stock query's where clause is built.
     */
    private boolean wbUseStoRight = false; //启用仓库权限

    /**
     * The row must carry GOODSID as a Long, because of the cast, plus GOODSNAME, GOODSCODE and
     * GOODSSPEC for the header. initDlg must run first: it creates wListView and sets
     * wbUseStoRight, and both are used once the fills start.
     */
    public StockNum(Context context, DataRow adr) {
        wContext = context;
        mWaitDialog = new WaitDialog(wContext);
        initDlg(adr);
        openData((Long) adr.getField("GOODSID"));
        openDataForm();
    }

    /**
     * Fetches the display layout for the stock list from the BD adapter; the filter comes from
     * initDw.
     */
    private void openDataForm() {
        dtForm = new DataTable("formprop_app_detail");
        WhereExpression dw = initDw("TFMQRYSTOCKEVERY@G1", "2");
        AppDataAccess.getInstance().GetDataAdapter_BD()
                .fillAsync(dtForm, dw, new FillRequestTask.Callback() {
                    @Override
                    public void completed(FillRequestTask fillRequestTask, Object o) {
                        if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                            ((Activity) wContext).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // An empty layout only warns; wbForm is still set, so the list
                                    // is still built over an empty layout.
                                    if (dtForm.getRows().getCount() == 0) {
                                        Toast.makeText(wContext, "界面布局配置为空，请与管理员联系", Toast.LENGTH_SHORT).show();
                                    }
                                    wbForm = true;
                                    // The layout arrived second, so the stock rows are already
                                    // loaded and the adapter can be built now.
                                    if (wbData) {
                                        initAdapter();
                                    }
                                }
                            });
                        } else {
                            ((Activity) wContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the flag is never set, so initAdapter never runs;
                                    // closing the wait indicator here is the only thing that
                                    // removes it.
                                    mWaitDialog.dlgDimss();
                                    Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                    }
                }).execute();
    }

    /**
     * Loads the stock rows for one goods id through the FD adapter, passing two named parameters
     * to the server request: aGoodsId and aSqlWhere.
     */
    private void openData(Long fGoodsid) {
        dtTable = new DataTable("query_stock_every");
        TableRequestInfo tri = new TableRequestInfo();
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("aGoodsId");
        // The id is sent as a string variant, so a goods id of 1024 goes over as "1024".
        dataParam.setValue(VariantType.variantWithString(String.valueOf(fGoodsid)));
        // dataParam now refers to the second parameter; aSqlWhere stays an empty string unless the
        // branch below replaces it.
        dataParam = arrParam.add();
        dataParam.setName("aSqlWhere");
        dataParam.setValue(VariantType.variantWithString(""));
        // The extra clause is added only for users whose role code is not ADMIN, and only when
        // warehouse rights are on. For example, a role id of 7 gives " and s.stoid in (select
        // stoid from userpristo where accredit=1  and stokind in(1,3) and userid=7) ".
        if (!PubVarDefine.psUserRoleCode.equals("ADMIN") && wbUseStoRight) {
            String strWhere = " and s.stoid in (select stoid from userpristo where accredit=1  and stokind in(1,3) and userid="
                    + AppDataAccess.getInstance().fUseritem.getValue().getRoleId().toString()
                    + ") ";
            dataParam.setValue(VariantType.variantWithString(strWhere));
        }
        tri.setParameters(arrParam);
        AppDataAccess.getInstance().GetDataAdapter_FD()
                .fillAsync(dtTable, tri, new FillRequestTask.Callback() {

                    @Override
                    public void completed(FillRequestTask fillRequestTask, Object o) {
                        if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                            ((Activity) wContext).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Mirrors the layout callback: whichever of the two fills
                                    // completes second builds the adapter, so initAdapter runs
                                    // once.
                                    wbData = true;
                                    if (wbForm) {
                                        initAdapter();
                                    }
                                }
                            });
                        } else {
                            ((Activity) wContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWaitDialog.dlgDimss();
                                    Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).execute();
    }

    /**
     * Runs only after both tables are loaded. It closes the wait indicator, then wraps each table
     * in its own DataTableView for QryCustomAdapter, with the stock rows as data and the layout
     * rows as column description.
     */
    private void initAdapter() {
        mWaitDialog.dlgDimss();
        wAdapter = new QryCustomAdapter(wContext, new DataTableView(dtTable), new DataTableView(dtForm), false);
        wListView.setAdapter(wAdapter);
        // With no stock rows, the footer text is the only sign that the query ran.
        if (wAdapter.getCount() == 0) {
            wListView.setFooterText("该商品没有库存信息");
        }
    }

    /**
     * Builds the combined filter (FORMNAME = AFormName AND FORMTYPE = AFormType) AND ISDISPLAY2 =
     * 1. For example, the arguments "TFMQRYSTOCKEVERY@G1" and "2" select only the layout rows of
     * that form and type that are marked for display.
     */
    private WhereExpression initDw(String AFormName, String AFormType) {
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FORMNAME"), new ConstantExpression(AFormName, DataType.String),
                BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("FORMTYPE"), new ConstantExpression(AFormType, DataType.String),
                BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ISDISPLAY2"), new ConstantExpression(Integer.valueOf(1), DataType.Integer),
                BinaryOperator.Equal);
        WhereExpression dw12 = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        return new BinaryExpression(dw12, dw3, BinaryOperator.And);
    }


    /**
     * Inflates the dialog, fills the goods header from the row, applies field privileges, reads
     * the warehouse-rights parameter and shows the dialog. Pull-to-load and pull-to-refresh are
     * turned off because the list is filled once.
     */
    private void initDlg(DataRow adr) {
        View view = LayoutInflater.from(wContext).inflate(R.layout.dlg_stock_num, null);
        mDialog = WorkDialog.getDlg(wContext, view);

        TextView tvTitle = (TextView) view.findViewById(R.id.dlg_type_title);
        tvTitle.setText("商品库存信息");

        wListView = (XListView) view.findViewById(R.id.dlg_type_list);
        wListView.setPullLoadEnable(false);
        wListView.setPullRefreshEnable(false);

        Button btSure = (Button) view.findViewById(R.id.dialog_sure);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvCode = (TextView) view.findViewById(R.id.tv_code);
        tvSpec = (TextView) view.findViewById(R.id.tv_spec);

        // When field privileges are on and the user lacks the right to a field of
        // TFMGOODSQUERY@G1, that TextView gets a password input type, so its text is shown masked.
        // The same check repeats for the code and spec fields below.
        if (PubVarDefine.pbUserPrifield) {
            if (!PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield, "TFMGOODSQUERY@G1", "GOODSNAME", true)) {
                tvName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        if (PubVarDefine.pbUserPrifield) {
            if (!PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield, "TFMGOODSQUERY@G1", "GOODSCODE", true)) {
                tvCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        if (PubVarDefine.pbUserPrifield) {
            if (!PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield, "TFMGOODSQUERY@G1", "GOODSSPEC", true)) {
                tvSpec.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        // Each label is a prefix joined with the field value; a null value becomes the text "null"
        // through string concatenation.
        tvName.setText("商品名称：" + adr.getField("GOODSNAME"));
        tvCode.setText("商品编码：" + adr.getField("GOODSCODE"));
        tvSpec.setText("规格：" + adr.getField("GOODSSPEC"));

        // Must stay ahead of openData, which the constructor calls next, because openData reads
        // this flag when it builds the query.
        wbUseStoRight = PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "启用仓库权限", false);

        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // The wait indicator is shown over the dialog; initAdapter or a failure callback closes
        // it.
        mDialog.show();
        mWaitDialog.waitDlg("");
    }
}
