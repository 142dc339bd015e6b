/*
 * Preview of a bill as one long picture: the bill screen saves its long screenshot as a PNG and
 * passes the file path in the "bitmap" extra; this screen shows it full width in a scroll view.
 */
package com.bravafen.yatapp.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;

public class PreBillItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prebillitem);
        initToolbar();
        // The path is null when the bill screen could not save the picture.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("bitmap"));
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.iv_bill)).setImageBitmap(bitmap);
        } else {
            Toast.makeText(mContext, "预览图读取失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        txtTitle.setText("单据预览");
        mToolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
