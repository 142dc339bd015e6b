/*
 * Shows one news item. onCreate reads the news id passed in the intent, binds the three text views
 * and the toolbar, then starts one asynchronous fill of the newsitem table filtered to that id.
 * When the fill succeeds, the first returned row's title, content and creation date are copied
 * into the views on the UI thread. An empty result, or a failed or cancelled request, shows a
 * short toast instead. Apart from the id and the view references, no state is kept.
 */
package com.bravafen.yatapp.ui.item;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;

/**
 * @Description: 新闻信息详细界面
 */
public class NewsItemActivity extends BaseActivity {

    /**
     * News id from the "newsid" intent extra. It is 0 when the extra is absent, and the query
     * still runs with ID 0 in that case.
     */
    long wId;
    TextView tvTitle;
    TextView tvContent;
    TextView tvDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsitem);
        wId = getIntent().getLongExtra("newsid", 0);
        // initView must run before getValue so that the view fields are already assigned when the
        // fill callback writes to them.
        initView();
        initToolbar();
        // 获取新闻内容
        getValue();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText("新闻信息");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        // 去除默认Title显示
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.title);
        tvContent = (TextView) findViewById(R.id.content);
        tvDate = (TextView) findViewById(R.id.date);
    }

    private void getValue() {
        // The adapter fills this table in place, so the callback reads the loaded rows through
        // this same final reference.
        final DataTable dt = new DataTable("newsitem");
        // 使用过滤条件
        WhereExpression dw = new BinaryExpression(new FieldExpression("N.ID"), new ConstantExpression(wId, DataType.LargeInt), BinaryOperator.Equal);
        // The filter N.ID = wId is sent as a LargeInt constant. The completed callback may run off
        // the UI thread, so every view or toast change below is posted through runOnUiThread.
        FillRequestTask task = pAppDataAccess.GetDataAdapter_BD().fillAsync(dt, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object state) {
                if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                    final DataTableView dtv = new DataTableView(dt);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dtv.getCount() != 0) {// 返回了数据加载界面
                                // Only the first row is used. Each field falls back to an empty
                                // string when it has no value.
                                DataRow dr = dtv.getRow(0);
                                tvTitle.setText(getValue(dr, "TITLE", "").toString());
                                tvContent.setText(getValue(dr, "CONTENT", "").toString());
                                tvDate.setText(getValue(dr, "CREATEDATE", "").toString());
                            } else {
                                Toast.makeText(mContext, "数据加载失败，请检查后重试！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        task.execute();
    }
}
