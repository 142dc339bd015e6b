/*
 * A row view for one entry in a parent/child list. The four-argument constructor inflates
 * view_typeitem, writes the name into tv_name, keeps the given id and parent id, and adds the row
 * to this LinearLayout. The caller then attaches separate click handlers to the name and to
 * tv_next.
 */
package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.yatapp.R;

public class TypeItemView extends LinearLayout{
    /**
     * The XML constructor fills none of the fields, so tvName and tvNext stay null and the
     * listener setters would throw on an instance built this way.
     */
    public TypeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    Context wContext;
    View wView;
    TextView tvName;
    long wlId;
    long wlParentId;
    TextView tvNext;
    public TypeItemView(Context context, String name,long id,long parentid) {
        super(context);
        wContext = context;
        wView = LayoutInflater.from(context).inflate(R.layout.view_typeitem, null);
        // The width is set in code because inflating with a null parent drops the layout's own
        // params; MATCH_PARENT lets the row span its container.
        wView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        tvName = (TextView)wView.findViewById(R.id.tv_name);
        tvName.setText(name);
        wlId = id;
        wlParentId = parentid;
        tvNext = (TextView)wView.findViewById(R.id.tv_next);
        addView(wView);
    }

    public void setNameListener(OnClickListener listener){
        tvName.setOnClickListener(listener);
    }
    public void setNextListener(OnClickListener listener){
        tvNext.setOnClickListener(listener);
    }
}
