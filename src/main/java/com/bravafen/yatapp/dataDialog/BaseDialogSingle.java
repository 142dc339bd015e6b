/*
 * Base for flat single-choice list dialogs. The constructor builds the dialog through WorkDialog,
 * shows it, starts the wait indicator and then calls the subclass's getData, which is expected to
 * fill dtTable and dtvTable and bind wAdapter through initAdapter. Tapping a row returns that row
 * of dtvTable through GetData.getDataRow and closes the dialog; back returns null; cancel closes
 * without calling back. The four-argument constructor also keeps an extra value in wVlaue for
 * subclasses.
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

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.TableListAdapter;
import com.bravafen.yatapp.widgets.WaitDialog;
import com.bravafen.yatapp.widgets.WorkDialog;

/**
 * 这是一个基类
 *
 */
public abstract class BaseDialogSingle {

    ListView wListView;
    TableListAdapter wAdapter;
    DataTable dtTable;     //总数据
    DataTableView dtvTable;//总数据View 用于筛选

    Dialog mDialog;

    Context wContext;
    WaitDialog mWaitDialog;
    String wTitle;
    /**
     * Set only by the four-argument constructor, otherwise null.
     */
    Object wVlaue;

    GetData wGetData;

    public BaseDialogSingle(Context context,GetData getdata,String title){
        this.wContext = context;
        this.wGetData = getdata;
        this.mWaitDialog = new WaitDialog(context);
        this.wTitle = title;
        initDialog();
        getData();

    }

    public BaseDialogSingle(Context context,GetData getdata,String title,Object other){
        this.wContext = context;
        this.wGetData = getdata;
        this.mWaitDialog = new WaitDialog(context);
        this.wTitle = title;
        this.wVlaue = other;
        initDialog();
        // getData runs inside this constructor, before subclass field initializers have run.
        getData();

    }

    protected void initDialog() {
        View view = LayoutInflater.from(wContext).inflate(R.layout.dlg_typelist, null);
        mDialog = WorkDialog.getDlg(wContext,view);
        TextView diaTitle = (TextView) view.findViewById(R.id.dlg_type_title);
        diaTitle.setText(wTitle);

        wListView = (ListView) view.findViewById(R.id.dlg_type_list);

        Button btRetun = (Button) view.findViewById(R.id.dialog_laststep);
        Button btSure = (Button) view.findViewById(R.id.dialog_sure);
        Button btDis = (Button) view.findViewById(R.id.dialog_dismiss);

        btDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // A row tap already selects and closes, so confirm is hidden.
        btSure.setVisibility(View.GONE);

        btRetun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports null so the caller can clear its current choice.
                wGetData.getDataRow(null);
                mDialog.dismiss();
            }
        });

        wListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered view, not dtTable.
                wGetData.getDataRow(dtvTable.getRow(position));
                mDialog.dismiss();
            }
        });

        // Shown straight away, unlike BaseDialog, which waits for show().
        mDialog.show();
        mWaitDialog.waitDlg("");
    }

    protected Object getValue(DataRow dr, String fieldname, Object defVlaue) {
        try {
            Object val = dr.getField(fieldname);
            defVlaue = (val != null) ? val : defVlaue;
        }catch (Exception e){}

        return defVlaue;
    }

  protected  abstract void getData();

    protected  abstract void initAdapter();
}
