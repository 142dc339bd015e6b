/*
 * Loads the list of app functions from the server and shows it in a non-refreshing list whose
 * entries can be tapped to run. onCreateView calls initView to set up the list and wait dialog,
 * then getAllQry sends an asynchronous fill request with four named string parameters into
 * dtDataTable. When the request succeeds, initXml runs on the UI thread, turns each row into a
 * FuncItem, skips kind "3" rows at either end, and hands the list to showView, which binds the
 * adapter and the tap handler. When it fails or is cancelled, a toast is shown instead. reLoad
 * repeats the query only while listAllFunc is still empty.
 */
package com.bravafen.yatapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.StatFragmentAdapter;
import com.bravafen.yatapp.bean.FuncItem;
import com.bravafen.yatapp.utils.ClientUntils;
import com.bravafen.yatapp.widgets.WaitDialog;
import com.bravafen.yatapp.widgets.XListView;

import java.util.ArrayList;

public class StatFragment extends Fragment {

    private View wView;
    private Context wContext;
    private XListView lvStat;
    /**
     * Filled in the background by fillAsync and read later by the completion callback, so it must
     * stay assigned until that callback runs.
     */
    private DataTable dtDataTable;

    /**
     * Created in initView and appended to by initXml; adapter positions map to this list shifted
     * by one for the list header.
     */
    private ArrayList<FuncItem> listAllFunc;

    private AppDataAccess pAppDataAccess;

    private WaitDialog mDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        wView = inflater.inflate(R.layout.fragment_stat, container, false);
        wContext = getActivity();
        pAppDataAccess = AppDataAccess.getInstance();
        initView();
        getAllQry();
        return wView;
    }

    private void showView() {
        StatFragmentAdapter adapter = new StatFragmentAdapter(listAllFunc, wContext);
        lvStat.setAdapter(adapter);
        lvStat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list header
                FuncItem funcItem = listAllFunc.get(position - 1);
                String funKind = funcItem.getFunKind();
                // Only kind "2" items run a function on tap; taps on items of any other kind do
                // nothing.
                if (funKind.equals("2")) {
                    int wFuncTag = funcItem.getFuncTag();
                    funcItem.ExecuteFunc(wContext, wFuncTag);
                }
            }
        });
    }

    private void initView() {
        listAllFunc = new ArrayList<>();
        lvStat = (XListView) wView.findViewById(R.id.list);
        // Both pull gestures are off, so the list only changes through a new query.
        lvStat.setPullRefreshEnable(false);
        lvStat.setPullLoadEnable(false);
        mDialog = new WaitDialog(wContext);
        ClientUntils.CheckClientChannel(wContext, mDialog);
    }

    private void getAllQry() {
        TableRequestInfo tri = new TableRequestInfo();
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);

        DataParameterArray arrParam = new DataParameterArray();
        // The request carries a fixed query keyword, the app name, the app version name and the
        // current user's id, each sent as a string variant under its parameter name.
        DataParameter dataParam = arrParam.add();
        dataParam.setName("aparam");
        dataParam.setValue(VariantType.variantWithString("appqry"));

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

        // The fill targets a table named get_applist, and the same field is passed to initXml on
        // success.
        dtDataTable = new DataTable("get_applist");
        pAppDataAccess.GetDataAdapter_BD()
                .fillAsync(dtDataTable, tri, new FillRequestTask.Callback() {
                    public void completed(FillRequestTask aTask, Object aState) {
                        // A cancelled request is handled like a failed one. UI work is posted with
                        // runOnUiThread, which assumes the host activity is a FragmentActivity.
                        if (aTask.isFailed() || aTask.isCancelled()) {
                            ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                                public void run() {

                                    Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    initXml(dtDataTable);
                                }
                            });
                        }
                    }

                }).execute();
    }

    /**
     * Walks the rows in view order and maps each one's FUNCKIND, FUNCNAME, ID, PARENTID, FUNCTAG,
     * DISPORDER and FUNCIMG fields onto a new FuncItem. It appends to listAllFunc without clearing
     * it first.
     */
    private void initXml(DataTable dtDataTable) {
        DataTableView dvDataTable = new DataTableView(dtDataTable);
        for (int i = 0; i < dvDataTable.getCount(); i++) {
            DataRow drDataRow = dvDataTable.getRow(i);
            String strFuncKind = (String) drDataRow.getField("FUNCKIND");
            FuncItem funcitem = new FuncItem();
            String name = drDataRow.getField("FUNCNAME").toString();
            // Only for the IMS app, one fixed term in each function name is replaced with another
            // before display.
            if (PubVarDefine.psAppName.equals("IMS")) {
                name = name.replace("销售", "送货");
            }
            funcitem.setFuncName(name);
            funcitem.setFuncId((Integer) drDataRow.getField("ID"));
            funcitem.setParentId((Integer) drDataRow.getField("PARENTID"));
            funcitem.setFuncTag((Integer) drDataRow.getField("FUNCTAG"), wContext);
            funcitem.setOrderId((Integer) drDataRow.getField("DISPORDER"));
            funcitem.setImgIndex((Integer) drDataRow.getField("FUNCIMG"));
            // Every item loaded here starts with image tag 0.
            funcitem.setImgTag(0);
            funcitem.setFunKind(strFuncKind);
            // kind "3" items are skipped when they are the first or last row
            if ((i != 0 || !strFuncKind.equals("3")) &&
                    (i != dvDataTable.getCount() - 1 || !strFuncKind.equals("3"))) {
                // Example with four rows of kinds 3, 2, 3, 3: row 0 fails the first test and row 3
                // fails the second, so only rows 1 and 2 are added.
                listAllFunc.add(funcitem);
            }
        }
        // Builds a fresh adapter over the whole list after every load.
        showView();
    }

    public void reLoad(){
        // The guard keeps a loaded list from being queried again, which would append duplicate
        // items because initXml never clears listAllFunc.
        if(listAllFunc.size() == 0){
            getAllQry();
        }
    }
}
