/*
 * Shows a list of strings in a dialog and hands the tapped string back through SetText. The
 * constructor stores its arguments and builds the dialog but does not show it; the caller must
 * call show(). The confirm and back buttons are hidden, so the dialog closes only through the
 * dismiss button or a tap on an item.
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
import com.bravafen.yatapp.adapter.TextListAdapter;
import com.bravafen.yatapp.widgets.WorkDialog;

import java.util.List;

public class TextDlg {
    private Context wContext;
    private List<String> wList;
    private Dialog mDialog;
    private SetText wSetText;
    private ListView wListView;
    private String wTitle;

    public TextDlg(Context context, SetText setText, String title, List<String> list) {
        wContext = context;
        wList = list;
        wSetText = setText;
        wTitle = title;
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(wContext).inflate(R.layout.dlg_typelist, null);
        mDialog = WorkDialog.getDlg(wContext, view);

        TextView diaTitle = (TextView) view.findViewById(R.id.dlg_type_title);
        diaTitle.setText(wTitle);
        wListView = (ListView) view.findViewById(R.id.dlg_type_list);
        final Button btRetun = (Button) view.findViewById(R.id.dialog_laststep);
        final Button btSure = (Button) view.findViewById(R.id.dialog_sure);
        Button btDis = (Button) view.findViewById(R.id.dialog_dismiss);
        btDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btSure.setVisibility(View.GONE);
        btRetun.setVisibility(View.GONE);

        wListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the value is handed back. position indexes wList
                // directly, because the adapter is built over that same list.
                mDialog.dismiss();
                wSetText.setText(wList.get(position));
            }

        });

        wListView.setAdapter(new TextListAdapter(wList, wContext));
    }

    public void show() {
        mDialog.show();
    }
}
