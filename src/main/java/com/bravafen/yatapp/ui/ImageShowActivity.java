/*
 * Shows a large goods picture. The id from the intent selects one row of the picture content
 * table, which is fetched asynchronously, and its CONTENT bytes are decoded into the image view
 * once the fill returns. The toolbar carries only a title and a back icon.
 */
package com.bravafen.yatapp.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.tool.ImageUtils;

/**
 * 商品大图显示：extra "id" 为商品图片行（GOODSPIC）的ID，显示其图片内容（GOODSPIC_CONTENT）
 */
public class ImageShowActivity extends BaseActivity {

    private ImageView ivShow;
    private DataTable dtContent;//图片内容表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        initToolbar();
        ivShow = (ImageView) findViewById(R.id.iv_show);
        // A missing id extra becomes 0, and that id is still queried.
        getData(getIntent().getLongExtra("id", 0));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv.setText("商品图片");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void getData(long id) {
        // Only the row whose ID equals the given id is asked for, through the where expression
        // built below.
        dtContent = new DataTable("GOODSPIC_CONTENT");
        WhereExpression dw = new BinaryExpression(new FieldExpression("ID"), new ConstantExpression(id, DataType.LargeInt), BinaryOperator.Equal);
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtContent, dw, fillCallback(new Runnable() {
            @Override
            public void run() {
                // With no matching row the image view keeps what the layout gave it; otherwise
                // only the first row is used, and empty or undecodable CONTENT yields a null
                // bitmap, which clears the view.
                if (dtContent.getRows().getCount() != 0)
                    ivShow.setImageBitmap(ImageUtils.byteToBitmap((byte[]) dtContent.getRows().getRow(0).getField("CONTENT")));
            }
        })).execute();
    }
}
