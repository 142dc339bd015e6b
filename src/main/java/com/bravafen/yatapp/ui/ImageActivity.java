/*
 * Shows and edits the pictures of one product, identified by the "id" intent extra. onCreate reads
 * the id, sets up the toolbar and add button, and works out the amend right. It then fills the
 * GOODSPIC table asynchronously and, on the UI thread, adds one GoodPicView per row to the grid,
 * ahead of the add button. The toolbar item toggles edit mode, in which tapping a picture makes it
 * the main one. In edit mode the add button also leads through gallery or camera to the crop
 * activity, and each cropped result becomes a new row saved by updataTable, after which execSql
 * and updataContent store its content. When a non-add change was saved, finish returns the main
 * bitmap with result code 999.
 */
package com.bravafen.yatapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.UpdateRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.tool.ImageUtils;
import com.bravafen.yatapp.widgets.GoodPicView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品图片管理界面
 */
public class ImageActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Toggled by the toolbar item, set true when the loaded table is empty, and forced false when
     * the amend right is missing.
     */
    private boolean wbEdt = false;//标记图片是修改状态
    /**
     * Set only when a save that is not an add succeeds; finish reads it to decide whether to
     * return a result.
     */
    private boolean wbChange = false;//图片更新标记
    /**
     * Cleared by getPrivlege; getData and onOptionsItemSelected read it to hide or refuse editing.
     */
    private boolean wbPriAmend = true;//修改权限，默认有权限
    /**
     * Zero when the intent has no "id" extra; used as the GOODSID filter and written into every
     * new row.
     */
    private long wlId;//商品ID
    /**
     * Children are the picture views followed by the add button as the last child; several loops
     * rely on child index i matching dtv row i.
     */
    private GridLayout mGridLayout;//gridlayout布局
    private PopupMenu popListView;//PopupMenu控件
    private List<GoodPicView> wListImage; //商品图片集合
    private ImageView wIvAdd;//添加按钮
    /**
     * Rows filled by getData; new rows are added here and its pending changes are sent by
     * updataTable.
     */
    private DataTable dt;//图片表
    /**
     * Recreated and refilled by execSql each time a picture is added.
     */
    private DataTable dtContent;//图片内容表
    /**
     * Null until getData's fill succeeds; its row order is what DISPORDER is renumbered to and
     * what setMain pairs with grid children.
     */
    private DataTableView dtv;//图片表
    private DataRow drRow;//添加的表行数据
    /**
     * Latest cropped bitmap; shown in the new view and written into the CONTENT field.
     */
    private Bitmap mBitmap;//拍摄或选择的图片
    /**
     * Bitmap of the row marked ISDEFAULT 1; finish returns it under the "draw" extra.
     */
    private Bitmap mMainMap;//主图的图片
    /**
     * getData's callback changes this menu's title or hides its item, so the menu must exist
     * before that callback runs.
     */
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // Must run before getData, which filters on wlId.
        initValue();//接受商品ID
        initToolbar();//初始化标题
        // Must run before getData, whose callback sets the visibility of wIvAdd.
        initView();//初始化控件
        // Must run before getData, whose callback reads wbPriAmend.
        getPrivlege();//获取图片修改权限
        getData();//获取图片集合
    }

    /**
     * 获取服务器传送的表
     */
    private void getData() {
        // A new table on each load; the filter below keeps only rows whose GOODSID equals wlId,
        // sent as LargeInt.
        dt = new DataTable("GOODSPIC");
        //查询条件
        WhereExpression dw = new BinaryExpression(new FieldExpression("GOODSID"), new ConstantExpression(wlId, DataType.LargeInt), BinaryOperator.Equal);
        // The callback runs off the UI thread, so each branch posts a Runnable through
        // runOnUiThread before touching views or showing a toast.
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dt, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                // Failure and cancellation are treated alike: only a toast, and dtv stays null.
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // 连接成功后进行界面修改
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dtv = new DataTableView(dt);
                            // The listener keeps dtv in step with later changes to dt, such as
                            // addNewRow and delete.
                            dt.addTableChangedListener(dtv);
                            // With no pictures, edit mode starts at once so the first picture can
                            // be added without pressing the toolbar item.
                            if (dtv.getCount() == 0) {//没有图片 直接进入编辑状态
                                wIvAdd.setVisibility(View.VISIBLE);//显示添加按钮
                                mMenu.findItem(R.id.updata).setTitle("保存");//标题改为保存
                                wbEdt = true;
                            } else//有图片，非编辑状态
                            {
                                wIvAdd.setVisibility(View.GONE);//隐藏添加按钮
                            }
                            //从数据库获取数据 设置排序并添加图片视图
                            for (int i = 0; i < dtv.getCount(); i++) {
                                // Renumbers DISPORDER to the view position plus one; e.g. stored
                                // values 3 and 5 become 1 and 2. Only rows that differ are
                                // written.
                                DataRow row = dtv.getRow(i);
                                if (!getValue(row, "DISPORDER", (Object) 0).equals(i + 1))
                                    row.setField("DISPORDER", i + 1);
                                // SMALL holds the thumbnail bytes, which are turned into the
                                // bitmap for the tile.
                                addImageView(ImageUtils.byteToBitmap((byte[]) row.getField("SMALL")), row);
                            }
                            // Without the amend right, the save item is hidden, the add button
                            // loses its listener and edit mode is cleared, even when the table was
                            // empty.
                            if (!wbPriAmend) {
                                mMenu.findItem(R.id.updata).setVisible(false);
                                wIvAdd.setOnClickListener(null);
                                wbEdt = false;
                            }
                        }
                    });
                }
            }
        }).execute();

    }

    /**
     * 获取intent数据
     */
    private void initValue() {
        // Falls back to 0 when the extra is absent.
        wlId = getIntent().getLongExtra("id", 0);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        wListImage = new ArrayList<GoodPicView>();
        mGridLayout = (GridLayout) findViewById(R.id.gridlayout);//找到gridlayout布局
        wIvAdd = (ImageView) findViewById(R.id.img_add);//找到添加按钮
        WindowManager wm1 = this.getWindowManager();
        int width = wm1.getDefaultDisplay().getWidth();
        // The add button is a square one third of the display width, matching the picture tiles;
        // e.g. a 1080 px wide display gives 360 px tiles.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 3, width / 3);
        wIvAdd.setLayoutParams(layoutParams);
        wIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popListView = new PopupMenu(mContext, v, Gravity.CENTER);
                popListView.getMenuInflater().inflate(R.menu.menu_image, popListView.getMenu());
                // The cast requires mContext to be this activity, so that onMenuItemClick receives
                // the chosen item.
                popListView.setOnMenuItemClickListener((PopupMenu.OnMenuItemClickListener) mContext);
                popListView.show();
            }
        });
    }


    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv.setText("商品图片");//设置标题文字
        setSupportActionBar(toolbar);
        // The back icon is only set here; what tapping it does is left to the base class or
        // toolbar default.
        toolbar.setNavigationIcon(R.drawable.tb_back);//设置返回图标
        // 取消默认显示的ActionBar标题
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    /**
     * 排序号改变
     */
    private void setDisporder() {
        // The same renumbering as in getData, rerun after a delete so DISPORDER stays 1..n in dtv
        // order.
        for (int i = 0; i < dtv.getCount(); i++) {
            DataRow row = dtv.getRow(i);
            if (!getValue(row, "DISPORDER", (Object) 0).equals(i + 1))
                row.setField("DISPORDER", i + 1);
        }
    }

    /**
     * 添加ImageView
     *
     * @param bitmap 图片
     * @param row    记录行
     */
    private void addImageView(Bitmap bitmap, DataRow row) {
        WindowManager wm1 = this.getWindowManager();
        // Tile size is one third of the display width, passed to GoodPicView below.
        int width = wm1.getDefaultDisplay().getWidth();
        final GoodPicView iv = new GoodPicView(mContext, new GoodPicView.delImg() {
            @Override
            public void del(GoodPicView goodPicView) {//删除图片
                // The view goes first; rows are then scanned from the end, so deleting one does
                // not shift the indices still to be visited.
                mGridLayout.removeView(goodPicView);//移除此图片视图
                for (int i = dtv.getCount() - 1; i > -1; i--) {
                    DataRow dr = dtv.getRow(i);
                    // Views and rows are matched by the row ID given to the view when it was
                    // built.
                    if (dr.getField("ID").equals(goodPicView.getRowId())) {
                        //图片删除时 如果本行是主图片 会把第一张图片设置为主图片
                        if (getValue(dr, "ISDEFAULT", (Object) 0).equals(1)) {
                            // If the deleted row was the main one, the first remaining row becomes
                            // main and the changes are saved at once; a non-main delete is saved
                            // when edit mode is left with "保存".
                            dr.delete();//删除被点击的图片
                            if (dtv.getCount() > 0)
                                setMain((Long) dtv.getRow(0).getField("ID"));//设置索引第一个图片为主图片
                            updataTable(false);//更新表
                        } else
                            dr.delete();
                        // 删除后检查图片数量是否超过五张 超过隐藏添加按钮 没超过则显示
                        if (dtv.getCount() < 5) {
                            // Fewer than five rows lets the button follow edit mode; five or more
                            // keeps it hidden, which caps the product at five pictures.
                            wIvAdd.setVisibility(wbEdt ? View.VISIBLE : View.GONE);
                        } else {
                            wIvAdd.setVisibility(View.GONE);
                        }
                    }
                }
                //删除后重置行顺序
                setDisporder();
            }

        }, (Long) row.getField("ID"), width / 3);
        iv.setImage(bitmap);
        // A new tile starts in the current edit state, so its delete control matches the others.
        iv.setEdt(wbEdt);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a tap marks this picture as main and saves at once; outside edit
                // mode it opens ImageShowActivity.
                if (wbEdt) {//编辑状态设置被点击的为主图
                    setMain(((GoodPicView) v).getRowId());
                    updataTable(false);
                } else {//非编辑状态大图显示
                    Intent intent = new Intent(mContext, ImageShowActivity.class);
                    intent.putExtra("id", ((GoodPicView) v).getRowId());
                    startActivity(intent);
                }
            }
        });
        // 设置主图相关
        if (getValue(row, "ISDEFAULT", (Object) 0).equals(1)) {
            ((GoodPicView) iv).setMian(true);
            // The row flagged ISDEFAULT 1 also becomes the bitmap returned by finish.
            mMainMap = bitmap;
        }
        //添加该图片到视图
        mGridLayout.addView(iv, mGridLayout.getChildCount() - 1);
        // 超过五张隐藏添加按钮
        if (mGridLayout.getChildCount() > 5) {
            // Each tile is inserted just before the last child, so the add button stays at the
            // end. The count includes that button, so more than five children means five pictures.
            wIvAdd.setVisibility(View.GONE);
        }
    }

    /**
     * 获取图片修改权限
     */
    private void getPrivlege() {
        // ADMIN skips the lookup and keeps the default right.
        if (!PubVarDefine.psUserRoleCode.equals("ADMIN")) {
            DataTableView dvDataTable = new DataTableView(pAppDataAccess.fdtUserPriFunc);
            dvDataTable.setFilter(new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow row) {

                    // Keeps only the user function rows whose ITEMTAG is 1014.
                    return row.getField("ITEMTAG").toString().equals(String.valueOf(1014));

                }
            });
            // The first matching row decides: an AMEND value other than "1" removes the right.
            // With no match the default true stays.
            if (dvDataTable.getCount() > 0) {
                if (!dvDataTable.getRow(0).getField("AMEND").toString().equals("1")) {
                    wbPriAmend = false;
                }
            }
        }
    }

    /**
     * 查询图片内容表
     */
    private void execSql(long id) {
        // Filtered below on the ID of the last dtv row, which after a successful add is the new
        // row.
        dtContent = new DataTable("GOODSPIC_CONTENT");
        //查询条件
        WhereExpression dw = new BinaryExpression(new FieldExpression("ID"), new ConstantExpression(dtv.getRow(dtv.getCount() - 1).getField("ID"), DataType.LargeInt), BinaryOperator.Equal);
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtContent, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (fillRequestTask.isFailed() || fillRequestTask.isCancelled()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // 连接成功后进行界面修改
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // CONTENT is filled with the bytes of mBitmap and saved only when the
                            // content row exists; an empty result does nothing.
                            if (dtContent.getRows().getCount() != 0) {
                                dtContent.getRows().getRow(0).setField("CONTENT", ImageUtils.bitmapToBytes(mBitmap));
                                updataContent();
                            }
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * 更新图片内容表
     */
    private void updataContent() {
        // Sends the changed CONTENT of dtContent; the toast reports the outcome.
        pAppDataAccess.GetDataAdapter_BD().applyChangesAsync(dtContent, new UpdateRequestTask.Callback() {
            @Override
            public void completed(UpdateRequestTask updateRequestTask, Object o) {
                if (updateRequestTask.isFailed() || updateRequestTask.isCancelled()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "保存失败，请检查后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // 连接成功后进行界面修改
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * 主图设置
     *
     * @param ivId 数据Id
     */
    private void setMain(long ivId) {
        // Walks dtv rows and grid children in step by index, never reaching the add button.
        // Exactly the row whose ID equals ivId gets ISDEFAULT 1 and the main mark; every other row
        // gets 0. mMainMap is rebuilt from that row's SMALL bytes. Rows are only changed here;
        // saving is up to the caller.
        for (int i = 0; i < dtv.getCount(); i++) {
            DataRow dr = dtv.getRow(i);
            GoodPicView iv = (GoodPicView) mGridLayout.getChildAt(i);
            if (dr.getField("ID").equals(ivId)) {
                dr.setField("ISDEFAULT", 1);
                iv.setMian(true);
                mMainMap = ImageUtils.byteToBitmap((byte[]) dr.getField("SMALL"));

            } else {
                dr.setField("ISDEFAULT", 0);
                iv.setMian(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_updata, menu);
        // Kept so getData's callback can retitle or hide the save item.
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * 图片表作修改操作
     */
    private void updataTable(final boolean add) {
        // With no changed rows nothing is sent, so no callback and no toast follow.
        if (!dt.getChangedRows().isEmpty())//判断是否有改变
        {
            drRow = dt.getChanges().getRows().getRow(0);
            pAppDataAccess.GetDataAdapter_BD().applyChangesAsync(dt, new UpdateRequestTask.Callback() {
                @Override
                public void completed(UpdateRequestTask updateRequestTask, Object o) {
                    if (updateRequestTask.isFailed() || updateRequestTask.isCancelled()) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "保存失败，请检查后重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // 连接成功后进行界面修改
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For an add, the last dtv row is taken as the new one; its tile
                                // is built from mBitmap and its content row is then filled. Other
                                // saves only set wbChange.
                                if (add) {
                                    DataRow dr = dtv.getRow(dtv.getCount() - 1);
                                    addImageView(mBitmap, dr);
                                    execSql((Long) dr.getField("ID"));
                                } else {
                                    wbChange = true;
                                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }).execute();
        }

    }

    /**
     * 状态更改
     *
     * @param edt 是否编辑状态
     */
    private void changeState(boolean edt) {
        // The same five-picture cap as after a delete.
        if (dtv.getCount() < 5) {
            wIvAdd.setVisibility(edt ? View.VISIBLE : View.GONE);//显示隐藏添加按钮
        } else {
            wIvAdd.setVisibility(View.GONE);//隐藏添加按钮
        }
        // Stops before the last child, which is the add button.
        for (int i = 0; i < mGridLayout.getChildCount() - 1; i++) {
            GoodPicView iv = (GoodPicView) mGridLayout.getChildAt(i);
            iv.setEdt(edt);
            // In edit mode a tap only moves the main mark without saving; outside edit mode a
            // tap opens ImageShowActivity.
            if (edt)
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setMain(((GoodPicView) v).getRowId());
                    }
                });
            else
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ImageShowActivity.class);
                        intent.putExtra("id", ((GoodPicView) v).getRowId());
                        startActivity(intent);
                    }
                });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.updata://修改
                // 权限控制
                if (!wbPriAmend){
                    Toast.makeText(mContext,"您没有修改的权限！",Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Leaving edit mode ("保存") saves what was changed in it: deletes, the main
                // picture and the order.
                wbEdt = !wbEdt;
                item.setTitle(wbEdt ? "保存" : "修改");
                changeState(wbEdt);
                if (!wbEdt)
                    updataTable(false);
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void finish() {
        // The result is set only after a saved change; otherwise the caller gets the default
        // result.
        if (wbChange) {//图片更新过
            Intent intent = new Intent();
            intent.putExtra("draw", mMainMap);
            setResult(999, intent);
        }
        super.finish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {//Popmenu监听
        switch (item.getItemId()) {
            case R.id.itemPhoto://相册
                // The gallery pick returns with code 200 and the camera with 100; both lead to
                // cropping.
                Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent1, 200);
                break;
            case R.id.itemCamera://拍照
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri()).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, 100);
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100://拍照返回
                // 截取拍摄的照片
                // 获取到照片名称后进行裁剪
                if (resultCode == RESULT_OK) {
                    // When the camera returns OK, cropping starts on superspace.jpg in the
                    // app's external files folder, where the camera wrote the photo.
                    startPhotoZoom(getPhotoUri());
                }
                break;
            case 200://开相册
                // The picked image's URI goes straight to cropping; a null intent is ignored.
                if (data != null) {
                    //获取照片名称 返回照片路径URI
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            case 888://返回处理事件
                // The crop result, code 888, becomes a new row; a null intent is ignored.
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }
    }

    // superspace.jpg in the app's external files folder, handed to the camera and the crop
    // through the app's FileProvider.
    private Uri getPhotoUri() {
        return FileProvider.getUriForFile(this, "com.bravafen.yatapp.fileprovider",
                new File(getExternalFilesDir(null), "superspace.jpg"));
    }

    /**
     * 裁剪照片
     *
     * @param uri 相片路径
     */
    private void startPhotoZoom(Uri uri) {
        // Asks for a 1:1 crop at 200 by 200 pixels, with return-data true, so the bitmap comes
        // back in the "data" extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY :要保存的位图的宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 888);
    }

    /**
     * 保存图片到表
     *
     * @param data 裁剪返回的数据
     */
    private void setPicToView(Intent data) {
        // 取出返回的数据
        Bundle extras = data.getExtras();
        // 取得返回的压缩图像后保存
        if (extras != null) {
            Bitmap photo = (Bitmap) extras.get("data");
            mBitmap = photo;
            //设置表字段
            DataRow dataRow = dt.addNewRow();
            dataRow.setField("GOODSID", wlId);
            dataRow.setField("DISPORDER", dtv.getCount());
            if (dtv.getCount() == 1)
                dataRow.setField("ISDEFAULT", 1);
            //图片大小限制
            byte[] resultByte = ImageUtils.bitmapToBytes(photo);
            if (resultByte.length > 10240) {
                // The ratio scales both sides, so the pixel area shrinks by its square; e.g. 40960
                // bytes gives sqrt(10240 / 40960) = 0.5, halving width and height.
                float ratio = (float) Math.sqrt(10240 / Double.valueOf(resultByte.length));
                Matrix matrix = new Matrix();
                matrix.setScale(ratio, ratio);
                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                mBitmap = photo;

            }
            //更新图片表
            updataTable(true);


        } else {
            // A crop result without extras adds no row.
            Toast.makeText(mContext, "图片加载异常请重新选择", Toast.LENGTH_SHORT).show();
        }
    }
}
