package com.bravafen.yatapp.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.mitanex.dataabstract.data.DataTableView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a second body table, equal-weight layout params and an integer list for subclasses to use.
 */
public abstract class CustAdapter extends TableListAdapter {

    protected DataTableView mDtvBody;

    /**
     * A width of 0 with weight 1 lets children share a row's width equally.
     */
    protected LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        (0,
        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

    protected List<Integer> mList;

    public CustAdapter(Context aContext, DataTableView aTableView,DataTableView dtvBody) {
        super(aContext, aTableView);
        mDtvBody = dtvBody;
        mList=new ArrayList<>();
    }

    protected int getTvID(String name){
        // Looks up a view id by resource name at runtime; an unknown name yields 0.
        int idd =  fContext.getResources().getIdentifier(name, "id", fContext.getPackageName());
        return idd;
    }
}
