/*
 * Shows a fixed list of strings, taken from a string-array resource or a given List, in a pick
 * dialog, and hands the tapped entry back through SetValue. Each constructor builds the CliType
 * list, then the dialog, then the adapter. That order matters because the adapter needs both wList
 * and wListView. The dialog appears only when show() is called. Each CliType keeps its text and
 * its index.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TextAdapter;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.widgets.WorkDialog;

import java.util.ArrayList;
import java.util.List;

public class SelValueDialog {

    Context wContext;

    ListView wListView;

    SetValue wSetValue;

    TextAdapter wAdapter;

    List<CliType> wList;
    Dialog wDialog;
    GetData wGetData;

    public SelValueDialog(Context context, SetValue setValue, int ID) {
        wContext = context;
        wSetValue = setValue;
        initList(ID);
        initDlg();
        initAdapter();
    }
    public SelValueDialog(Context context, SetValue setValue, List list) {
        wContext = context;
        wSetValue = setValue;
        initList(list);
        initDlg();
        initAdapter();
    }

    private void initAdapter() {
        wAdapter = new TextAdapter(wList, wContext);
        wListView.setAdapter(wAdapter);
    }

    /**
     * Each element is cast to String, so a list holding any other type fails here with
     * ClassCastException. The stored position is the index; for example, the third element gets 2.
     */
    private void initList(List list) {
        wList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CliType cliType = new CliType();
            cliType.setName((String) list.get(i));
            cliType.setPosition(i);
            wList.add(cliType);
        }
    }
    private void initList(int ID) {
        wList = new ArrayList<>();
        // ID must name a string-array resource; an empty array gives an empty list.
        String[] array = wContext.getResources().getStringArray(ID);
        for (int i = 0; i < array.length; i++) {
            CliType cliType = new CliType();
            cliType.setName(array[i]);
            cliType.setPosition(i);
            wList.add(cliType);
        }
    }

    private void initDlg() {
        View view = LayoutInflater.from(wContext).inflate(R.layout.dlg_datalist, null);
        wDialog = WorkDialog.getDlg(wContext, view);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("请选择");
        wListView = (ListView) view.findViewById(R.id.lv_data);
        Button btnClear = (Button) view.findViewById(R.id.btn_clear);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wDialog.dismiss();
            }
        });
        // Only cancel stays visible, and it closes without calling wSetValue.
        btn_ok.setVisibility(View.GONE);
        btnClear.setVisibility(View.GONE);
        wListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes wList directly, because the adapter is built over the same
                // list.
                wSetValue.setValueText(wList.get(position));
                wDialog.dismiss();
            }
        });
    }

    public void show() {
        wDialog.show();
    }
}
