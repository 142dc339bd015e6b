/*
 * Wraps an inflated search layout with a text field and a clear icon. Tapping the icon empties the
 * field, and a text watcher shows the icon only while the field has text. Callers read the text
 * through getEtText and set the text and the hint through the two setters.
 */
package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravafen.yatapp.R;

public class CustomSearchView extends LinearLayout{

    EditText et;
    ImageView iv;

    public CustomSearchView(Context context) {
        super(context);
        initView(context);
    }

    public CustomSearchView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        initView(context);
    }

    /**
     * Both constructors route here. The layout is inflated without a parent, so its root's XML
     * layout params are not applied when it is added.
     */
    private void initView(Context context){
        setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.view_search,null);
        et = (EditText)view.findViewById(R.id.search_et);
        iv = (ImageView)view.findViewById(R.id.search_del);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setText("");
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility changes only after an edit, so before the first change the icon keeps
                // the layout's setting. INVISIBLE keeps the icon's space, so the field does not
                // shift.
                if(et.getText().toString().equals("")){
                    iv.setVisibility(INVISIBLE);
                }else {
                    iv.setVisibility(VISIBLE);
                }
            }
        });
        addView(view);
    }

    public String getEtText(){
        return et.getText().toString();
    }

    public void setEtText(String text){
        et.setText(text);
    }

    public void setEtHind(String text){
        et.setHint(text);
    }
}
