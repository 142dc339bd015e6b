/*
 * Shows a list of selected goods rows in a dialog, with an editable quantity box for each row.
 * Quantities live in wNumList, a list parallel to wList that is seeded from each row's NUM field.
 * Edits change only that list until Sure is pressed, which writes every value back into NUM and
 * signals the caller with a null row. The delete icon and the return button hand rows back through
 * GetData, and the caller must call show().
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.ListRowAdapter;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.WorkDialog;

import java.util.ArrayList;
import java.util.List;

public class ListDialog {
    private Context wContext;
    private Dialog mDialog;
    private ListRowAdapter wAdapter;
    private ListView wListView;
    private List<DataRow> wList;
    /**
     * The entry at index i is the pending quantity for wList row i, so both lists have to stay the
     * same length and order.
     */
    private List<Object> wNumList;
    private GetData wGetData;

    public ListDialog(Context context, List<DataRow> aList, GetData aGetData) {
        wContext = context;
        wList = aList;
        wGetData = aGetData;
        wNumList = new ArrayList<Object>();
        // getDialog must run first because initAdapter attaches the adapter to the wListView it
        // creates.
        getDialog();
        initAdapter();
    }

    private void initAdapter() {
        for (int i = 0; i < wList.size(); i++) {
            wNumList.add(wList.get(i).getField("NUM"));
        }
        wAdapter = new ListRowAdapter(wContext, wList) {
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                // A new view is inflated for every call, so each row gets exactly one watcher
                // bound to its own position.
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_listdlg, null);

                final DataRow dr = wList.get(position);
                TextView tv = (TextView) view.findViewById(R.id.tv_name);
                final EditText et = (EditText) view.findViewById(R.id.et_sum);
                // A row whose NUM is null shows an empty box.
                if (wNumList.get(position) != null) {
                    et.setText(String.valueOf(wNumList.get(position).toString()));
                }

                TextView code = (TextView) view.findViewById(R.id.tv_code);
                // When field privileges are enabled and the user lacks rights to the name or code
                // column, that TextView's input type is changed.
                if (PubVarDefine.pbUserPrifield
                        && !PubDbFunc.getUserPrifield(
                        AppDataAccess.getInstance().fdtUserPrifield,
                        "TFMGOODSQUERY@G1", "GOODSNAME", true)) {
                    tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                if (PubVarDefine.pbUserPrifield
                        && !PubDbFunc.getUserPrifield(
                        AppDataAccess.getInstance().fdtUserPrifield,
                        "TFMGOODSQUERY@G1", "GOODSCODE", true)) {
                    code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                tv.setText(getRowValueAsString(dr, "GOODSNAME", ""));
                code.setText(getRowValueAsString(dr, "GOODSCODE", ""));

                ImageView del = (ImageView) view.findViewById(R.id.del);
                del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        wGetData.getDataRow(dr);
                        // The two lists stay aligned only if the callback removes the same row
                        // from wList.
                        wNumList.remove(position);
                        wAdapter.notifyDataSetChanged();
                    }
                });
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Blank input counts as 0. Input with a leading dot gets a "0" prefix, so
                        // ".5" is stored as 0.5.
                        if (s.toString().trim().equals("")) {
                            wNumList.set(position, 0D);
                        } else if (s.toString().trim().startsWith(".")) {
                            wNumList.set(position, Double.valueOf("0"
                                    + s.toString().trim()));
                        } else {
                            wNumList.set(position,
                                    Double.valueOf(s.toString().trim()));
                        }
                    }
                });
                return view;
            }
        };
        wListView.setAdapter(wAdapter);
    }

    private void getDialog() {
        View view = LayoutInflater.from(wContext).inflate(
                R.layout.dlg_typelist, null);
        mDialog = WorkDialog.getDlg(wContext, view);

        TextView tvDiaTitle = (TextView) view.findViewById(R.id.dlg_type_title);
        tvDiaTitle.setText("已选择商品");
        wListView = (ListView) view.findViewById(R.id.dlg_type_list);

        Button btReturn = (Button) view.findViewById(R.id.dialog_laststep);
        Button btSure = (Button) view.findViewById(R.id.dialog_sure);
        Button btCancel = (Button) view.findViewById(R.id.dialog_dismiss);
        btCancel.setVisibility(View.GONE);
        // hand every selected row back before closing
        btReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks from the end, which keeps indexes valid if the callback removes rows from
                // wList.
                for (int i = wList.size() - 1; i > -1; i--) {
                    DataRow dr = wList.get(i);
                    wGetData.getDataRow(dr);
                }
                wAdapter.notifyDataSetChanged();
                mDialog.dismiss();
                wListView.clearFocus();
            }
        });
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < wList.size(); i++) {
                    // NUM is written only here, so closing any other way discards the edited
                    // quantities.
                    wList.get(i).setField("NUM", wNumList.get(i));
                }
                wGetData.getDataRow(null);
                mDialog.dismiss();
            }
        });

        mDialog.setContentView(view);
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Returns the default when the field read throws or the value is null; otherwise it returns
     * the value's toString.
     */
    protected String getRowValueAsString(DataRow aRow, String aColumnName,
                                         String defaultValue) {
        try {
            Object val = aRow.getField(aColumnName);
            if (val != null)
                defaultValue = val.toString();
        } catch (Exception e) {
        }
        return defaultValue;
    }
}
