/*
 * Builds and at once shows a non-cancelable list of years, highlights the row whose label equals
 * the passed text, and hands the chosen item's id to a SetText callback as a string. The dialog
 * closes only through a row tap or the dismiss button.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.YearAdapter;

import java.util.Calendar;

public class YearDlg {

    private Dialog mDlg;
    private Context mContext;


    private SetText mSetText;

    public YearDlg(Context mContext, SetText mSetText, String mOK) {
        this.mContext = mContext;
        this.mSetText = mSetText;
        initDlg(mOK);
        mDlg.show();
    }


    private void initDlg(final String text) {
        mDlg = new Dialog(mContext, R.style.wait_dlg);
        // Back presses and outside taps cannot close it, so the dismiss button is the only way out
        // without picking.
        mDlg.setCancelable(false);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dlg_selectdb, null);

        TextView tv = (TextView) v.findViewById(R.id.dia_title);
        tv.setBackgroundResource(R.color.title_bg);
        tv.setText("选择年份");


        ListView lv = (ListView) v.findViewById(R.id.dia_list);
        // The current calendar year is passed to YearAdapter, and each row's label is mIYear plus
        // its position.
        lv.setAdapter(new YearAdapter(mContext, Calendar.getInstance().get(Calendar.YEAR)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row view is inflated on every call; convertView is not reused.
                View view = mInflater.inflate(R.layout.dlg_selectdb_item, null);
                TextView tv = (TextView) view.findViewById(R.id.tv_item);
                // The int sum is computed before the string concatenation, so mIYear 2000 at
                // position 5 reads "2005", not "20005".
                tv.setText(mIYear + position + "");
                // Highlights the row whose label exactly matches the text given to the
                // constructor.
                if (text.equals(tv.getText().toString())) {
                    tv.setBackgroundResource(R.color.color_button_press);
                }
                return view;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismisses first, then passes the clicked item's id l from the adapter, converted
                // to a string, rather than its position.
                mDlg.dismiss();
                mSetText.setText(l + "");
            }
        });
        lv.setSelection(22);

        Button dis = (Button) v.findViewById(R.id.dialog_dismiss);
        dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDlg.dismiss();
            }
        });


        mDlg.setContentView(v);

    }
}
