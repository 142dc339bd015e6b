/*
 * Shows a text-entry dialog built from the dlg_edit layout and the wait_dlg style, with a title,
 * an edit box and two buttons. Each of the three constructors builds, wires and shows the dialog
 * at once, so creating an EdtDlg is the whole call and no state is kept afterwards. Confirming
 * passes the edit box text to the caller's SetText callback and then closes; dismissing closes
 * without calling it.
 */
package com.bravafen.yatapp.dataDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravafen.yatapp.R;

public class EdtDlg {

    /**
     * Blank variant: the edit box starts with the layout's own initial text, so an untouched
     * confirm returns that text.
     */
    public EdtDlg(Context context, final SetText setText, String title){
        final Dialog dialog = new Dialog(context, R.style.wait_dlg);
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_edit, null);
        dialog.setContentView(view);
        final EditText edt = (EditText)view.findViewById(R.id.dlg_edit);
        TextView textView = (TextView)view.findViewById(R.id.dlg_title);
        textView.setText(title);
        Button sure = (Button)view.findViewById(R.id.dialog_sure);
        Button dims = (Button)view.findViewById(R.id.dialog_dismiss);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, inside the click handler, and receives the
                // text as a String; the dismiss button never calls it.
                setText.setText(edt.getText().toString());
                dialog.dismiss();
            }
        });
        dims.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Pre-fills the box with value; value must be non-null because its length is read to place the
     * cursor.
     */
    public EdtDlg(Context context, final SetText setText, String title, String value){
        final Dialog dialog = new Dialog(context, R.style.wait_dlg);
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_edit, null);
        dialog.setContentView(view);
        final EditText edt = (EditText)view.findViewById(R.id.dlg_edit);
        Button sure = (Button)view.findViewById(R.id.dialog_sure);
        Button dims = (Button)view.findViewById(R.id.dialog_dismiss);
        TextView textView = (TextView)view.findViewById(R.id.dlg_title);
        textView.setText(title);
        edt.setText(value);
        // Puts the cursor after the last character, e.g. value "abc" gives selection index 3, so
        // typing appends rather than inserting at the start.
        edt.setSelection(value.length());
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setText.setText(edt.getText().toString());
                dialog.dismiss();
            }
        });
        dims.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public EdtDlg(Context context, final SetText setText, String title, String value, int valueType){
        final Dialog dialog = new Dialog(context, R.style.wait_dlg);
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_edit, null);
        dialog.setContentView(view);
        final EditText edt = (EditText)view.findViewById(R.id.dlg_edit);
        Button sure = (Button)view.findViewById(R.id.dialog_sure);
        Button dims = (Button)view.findViewById(R.id.dialog_dismiss);
        TextView textView = (TextView)view.findViewById(R.id.dlg_title);
        textView.setText(title);
        // valueType is passed straight to setInputType as an InputType flag set, such as a number
        // class, and is applied before the pre-filled text is set.
        edt.setInputType(valueType);
        edt.setText(value);
        edt.setSelection(value.length());
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setText.setText(edt.getText().toString());
                dialog.dismiss();
            }
        });
        dims.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
