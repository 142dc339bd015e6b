/*
 * Base for dialogs that pick a node from a parent/child tree held in dtTable, drilling down by
 * filtering dtvTable on PARENTID. Subclasses load the data in getData and bind wAdapter in
 * initAdapter. wListID is a stack of entered node IDs: tapping a row with children pushes its ID,
 * and the back button pops one. A tapped leaf or the confirm button returns drRow through
 * GetData.getDataRow, while popping to an empty stack returns null. The constructor runs
 * initDialog and then getData, and the caller must call show.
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
import com.bravafen.yatapp.adapter.TextAdapter;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.widgets.WaitDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialog {
    GetData setValue;
    protected Context mContext;
    protected ListView wListView;
    protected TextAdapter adapter;
    /**
     * Used as a stack: its last element is the node whose children are currently listed.
     */
    protected List<Long> wListID;      //记录选择的节点ID
    protected CliType rootCT;         //根节点实体
    protected Dialog mDlg;
    protected TextView tvDiaTitle;  //窗体标题
    long wRootId;                   //根节点ID
    protected CliType wType;
    protected DataRow drRow;         //当前table行
    protected DataTable dtTable;     //总数据
    protected DataTableView dtvTable;//总数据View 用于筛选
    TableListAdapter wAdapter;
    WaitDialog mWaitDialog;
    protected int parientID;    //上一级节点ID
    private int flag = -1;

    public BaseDialog(Context context, String title, GetData setValue) {
        this.mContext = context;
        mWaitDialog = new WaitDialog(context);
        this.setValue = setValue;
        wListID = new ArrayList<>();
        initDialog(title);
        // getData runs inside this constructor, before any subclass field initializers have run,
        // so subclass fields are not set yet.
        getData();
    }

    /**
     * 设置过滤方法，按父ID过滤出子节点（不含自身）
     */
    protected void setFilter(final long parentId) {
        // Keeps the children of parentId but drops the row whose own ID equals parentId, such as a
        // root row stored with PARENTID equal to its ID. A missing field reads as -1, so parentId
        // -1 matches rows without a PARENTID.
        dtvTable.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow row) {
                // The casts need PARENTID and ID to be stored as Long values.
                long parientid = (long) getValue(row, "PARENTID", -1L);
                long id = (long) getValue(row, "ID", -1L);

                if (parientid == parentId && id != parentId) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    protected abstract void getData();

    protected abstract void initAdapter();

    protected Object getValue(DataRow dr, String fieldname, Object defVlaue) {
        Object val = dr.getField(fieldname);
        return (val != null) ? val : defVlaue;
    }

    private void initDialog(String title) {
        mDlg = new Dialog(mContext, R.style.wait_dlg);
        mDlg.setCancelable(false);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dlg_typelist, null);
        tvDiaTitle = (TextView) view.findViewById(R.id.dlg_type_title);

        tvDiaTitle.setText(title);
        wListView = (ListView) view.findViewById(R.id.dlg_type_list);

        final Button btRetun = (Button) view.findViewById(R.id.dialog_laststep);
        Button btSure = (Button) view.findViewById(R.id.dialog_sure);
        Button btDis = (Button) view.findViewById(R.id.dialog_dismiss);

        btDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
            }
        });

        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm with nothing selected closes the dialog without calling back.
                if (drRow != null) {
                    setValue.getDataRow(drRow);
                }

                mDlg.dismiss();
            }
        });

        btRetun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drops the current level; the new top of the stack is the level to show.
                wListID.remove(wListID.size() - 1);
                if (wListID.size() == 0) {
                    mDlg.dismiss();
                    setValue.getDataRow(null);
                } else if (wListID.size() == 1) {
                    setFilter(wListID.get(wListID.size() - 1));
                    btRetun.setText("清空");
                    drRow = null;
                } else {

                    setFilter(wListID.get(wListID.size() - 1));
                    // Re-selects the parent node so confirm returns it. For example, stack [0,5,9]
                    // pops to [0,5]; the children of 5 are listed and drRow becomes the row with
                    // ID 5.
                    for (int i = 0; i < new DataTableView(dtTable).getCount(); i++) {
                        DataRow dr = new DataTableView(dtTable).getRow(i);
                        if ((long) dr.getField("ID") == wListID.get(wListID.size() - 1)) {
                            drRow = dr;
                            break;
                        }
                    }
                }
                // The filter has changed, so the adapter must reload its rows before the list
                // redraws.
                wAdapter.refreshItem();
                wAdapter.notifyDataSetChanged();
            }
        });

        mDlg.setContentView(view);
        // The wait indicator opens here, before any data is loaded.
        mWaitDialog.waitDlg("");

        wListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered view, so the row must be read before setFilter
                // changes it.
                drRow = dtvTable.getRow(position);
                setFilter((long) drRow.getField("ID"));

                // No children means a leaf: return it and close.
                if (dtvTable.getCount() == 0) {
                    mDlg.dismiss();
                    setValue.getDataRow(drRow);
                } else {
                    // Has children: push its ID so back can return to this level.
                    wListID.add((long) drRow.getField("ID"));
                    btRetun.setText("返回");
                    wAdapter.refreshItem();
                    wAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void show() {
        mDlg.show();
    }
}
