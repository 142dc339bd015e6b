/*
 * Lets the user walk down a tree of CliType records in a list dialog and confirm one. listDlg must
 * run before dlgShow: it stores the full list, the level to show first and a root id, builds the
 * dialog and wires three buttons. Tapping a row selects it, puts its name in the title and
 * replaces the list with its children when it has any. Back climbs one level, and sure passes the
 * current selection to TypeSure. The fields hold the displayed level and the selection, and all
 * the listeners share them.
 */
package com.bravafen.yatapp.widgets;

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

import java.util.ArrayList;
import java.util.List;

public class WorkDialog {
    List<CliType> wListAll;
    List<CliType> wListShow;
    ListView wListView;
    private Dialog wDlg;
    CliType wType;
    /**
     * Root id: back closes the dialog instead of climbing once the selection has this id.
     */
    int parientID;
    TextView tvDiaTitle;
    /**
     * Wraps any view in a non-cancelable wait_dlg dialog without showing it.
     */
    public static Dialog getDlg(Context context,View view){
        Dialog dialog= new Dialog(context, R.style.wait_dlg);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        return  dialog;
    }
    /**
     * wDlg is set only in listDlg, so calling this first throws a NullPointerException.
     */
    public void dlgShow(){
        wDlg.show();
    }


    //父类要可选
    public void listDlg(final Context context, final String title, final TypeSure typeSure, final List<CliType> listAll,
                        final List<CliType>listShow, final int parientID){
        wListAll = listAll;
        wListShow = listShow;
        this.parientID = parientID;

        View v = LayoutInflater.from(context).inflate(R.layout.dlg_typelist, null);
        wDlg = WorkDialog.getDlg(context,v);
        tvDiaTitle=(TextView)v.findViewById(R.id.dlg_type_title);
        tvDiaTitle.setText(title);
        wListView = (ListView)v.findViewById(R.id.dlg_type_list);
        lvListener(context);

        Button btRetun = (Button)v.findViewById(R.id.dialog_laststep);
        Button btSure = (Button)v.findViewById(R.id.dialog_sure);
        Button btDis = (Button)v.findViewById(R.id.dialog_dismiss);

        btDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wDlg.dismiss();
            }
        });

        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sure with no row tapped just closes the dialog, and makeSure is not called.
                if(wType!=null){
                    typeSure.makeSure(wType);
                }
                wDlg.dismiss();
            }
        });
        btRetun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with root 0: tap A (id 5, parent 0), then B (id 9, parent 5), so wType
                // is B. Back lists the children of 5, and setTypeNow picks the entry with id 5, so
                // the selection and title become A.
                if(wType==null||wType.getID()==parientID){
                    wDlg.dismiss();
                }else {
                    wListShow = getShowList(wType.getParientID());
                    setTypeNow();
                    tvDiaTitle.setText(wType.getName());
                    lvListener(context);
                }
            }
        });
    }

    private void lvListener(final Context context){
        TextAdapter adapter;
        // A new TextAdapter is built for each level rather than updating the old one.
        adapter = new TextAdapter(wListShow,context);
        wListView.setAdapter(adapter);
        wListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If the tapped row has no children, getShowList keeps the current list, so the
                // row stays selected and the list does not change.
                wType = wListShow.get(position);
                tvDiaTitle.setText(wType.getName());
                wListShow = getShowList(wListShow.get(position).getID());
                lvListener(context);
            }
        });
    }

    private void setTypeNow() {
        // There is no break, so if ids repeat the last match wins; reading get(0) requires the
        // displayed list to be non-empty.
        for(int i =0;i<wListAll.size();i++){
            if(wListAll.get(i).getID()==wListShow.get(0).getParientID()){
                wType = wListAll.get(i);
            }
        }
    }

    private List<CliType> getShowList(Long parientId){
        List<CliType> linshi = new ArrayList<>();
        for(int i =0;i<wListAll.size();i++){
            // Entries whose parent id equals the given id form the new level, compared as long
            // values.
            if(wListAll.get(i).getParientID()==parientId.longValue()){
                linshi.add(wListAll.get(i));
            }
        }
        // The old list is cleared only when children were found. Because wListShow starts as the
        // caller's listShow object, the first replacement empties that caller-owned list.
        if(linshi.size()>0){
            wListShow.clear();
            wListShow = linshi;
        }
        return wListShow;
    }

    //回调
    public interface  TypeSure{
        /**
         * Receives the selected CliType, and only when a row has been tapped.
         */
        void makeSure(CliType type);
    }


}
