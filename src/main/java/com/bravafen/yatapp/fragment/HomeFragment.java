/*
 * Builds the home screen: it inflates the layout, wires every view, and then starts several server
 * fills that run at the same time. These are the function menu and favourites (getAllFunc), the
 * user's permissions and parameters (getUserParamData), and, for apps other than IMS and FMS, the
 * top news items. Each fill callback arrives off the UI thread and posts its view work through
 * runOnUiThread on the host activity. The parameter fill publishes formats, role and privilege
 * data into PubVarDefine and the shared AppDataAccess singleton, which other screens read, and
 * then loads the collection cards. The cards are reloaded for the date range held in strBeginD and
 * strEndD whenever a date tab is tapped, the list is pulled to refresh, or the card settings
 * screen returns.
 */
package com.bravafen.yatapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.Bin2DataStreamer;
import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.StreamerInitialization;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;
import com.mitanex.sdk.VariantType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.adapter.CardAdapter;
import com.bravafen.yatapp.adapter.MyFuncAdapter;
import com.bravafen.yatapp.bean.FuncItem;
import com.bravafen.yatapp.tool.DataTools;
import com.bravafen.yatapp.tool.ImageUtils;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.ui.AboutActivity;
import com.bravafen.yatapp.ui.ChangePwdActivity;
import com.bravafen.yatapp.ui.CollectDataSetActivity;
import com.bravafen.yatapp.ui.FuncActivity;
import com.bravafen.yatapp.ui.LoginActivity;
import com.bravafen.yatapp.ui.BravafenActivity;
import com.bravafen.yatapp.ui.item.NewsItemActivity;
import com.bravafen.yatapp.ui.list.ListNewsQryActivity;
import com.bravafen.yatapp.utils.ClientUntils;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;
import com.bravafen.yatapp.widgets.AllFuncGridView;
import com.bravafen.yatapp.widgets.BannerImageLoader;
import com.bravafen.yatapp.widgets.MyFuncGridView;
import com.bravafen.yatapp.widgets.PullScrollView;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.WaitDialog;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HomeFragment extends Fragment {
    /**
     * Inflated once in onCreateView. Every findViewById in initView reads from it, so initView
     * must not run before inflation.
     */
    private View mView; // 缓存Fragment view
    /**
     * The hosting activity. Callbacks cast it to Activity or FragmentActivity to post work to the
     * UI thread, so the host must be a FragmentActivity for those casts to succeed.
     */
    private Context wContext;
    /**
     * Created in initView and shown while the first fills run. Several callbacks dismiss it: the
     * menu and parameter fills once both flags are set, any failure path, and the fund and store
     * list loads.
     */
    private WaitDialog mDialog;
    private MyFuncGridView myfuncGridView;
    /**
     * Favourite functions, sorted by their position in myfunctagList, with a trailing "全部" entry.
     * Grid positions match indexes here, which the item click handler relies on.
     */
    private ArrayList<FuncItem> listMyFunc;
    /**
     * Every menu row whose FUNCKIND is "2". It is cleared and rebuilt on each initXml.
     */
    private ArrayList<FuncItem> listAllFunc;
    private MyFuncAdapter myfuncAdapter;
    /**
     * FUNCTAG values of the user's favourites in the order the server returned them. The index
     * plus one becomes each favourite's order id in initXml.
     */
    private ArrayList<Integer> myfunctagList;
    /**
     * Kept as a field because the UI-thread runnable in getAllFunc reads it after the fill
     * completes. Each getAllFunc call replaces it.
     */
    private DataTable dtDataTable;
    /**
     * Sent with the FuncActivity launch. onActivityResult refreshes favourites only when this code
     * comes back together with result code -1.
     */
    private int request_code_FuncActivity = 100;  //请求码


    /**
     * Set first thing in initView. It provides the data adapter, the BD service and the shared
     * tables and lists that this fragment fills.
     */
    private AppDataAccess pAppDataAccess;

    private Banner wbaBanner;
    /**
     * Click targets for server-supplied banners, kept index-aligned with the images built in
     * initBannner. Empty means the local default images are showing and clicks fall back to the
     * fixed pages.
     */
    private ArrayList<String> wListUrl;

    /**
     * Set only when the parameter fill succeeds. Together with wbDataFunc it decides when the
     * initial wait dialog may be dismissed.
     */
    private Boolean wbDataParam = false;  //参数加载标识
    /**
     * Set only when the menu fill succeeds. Whichever of the two fills finishes second sees both
     * flags true and dismisses the dialog.
     */
    private Boolean wbDataFunc = false;  //菜单加载标识


    private AllFuncGridView wGvBusiness;    //业务单据卡片
    private AllFuncGridView wGvFund;   //资金卡片

    private LinearLayout layCardCollect;   //业务单据收藏
    private LinearLayout layCardFund;   //资金报表收藏
    private TextView tvToday, tvYesDay, tvMonth;
    private TextView tvToday2, tvYesDay2, tvMonth2;

    /**
     * 1 means today, 2 yesterday, 3 month to date. It is passed into each CardAdapter and is
     * shared by both card groups.
     */
    private int wiDataTimeType = 1;

    /**
     * Dates as yyyy-MM-dd strings sent to the collect-data query. For "today", begin is day D and
     * end is D+1. Both card groups and pull-to-refresh share these fields, so they always hold the
     * last range chosen on either group.
     */
    private String strBeginD, strEndD;
    private PullScrollView wScrollView;

    private LinearLayout layNews, layNews1, layNews2, layNews3, layFunc;
    private TextView tvNews1, tvNews2, tvNews3, tvNewsAll;
    private TextView tvNewsDate1, tvNewsDate2, tvNewsDate3;

    private TextView tvSetCollect;

    private TextView tvDemo;   //是否是测试版

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to the container.
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        // Stored before initView because the wait dialog, listeners and date setup all need the
        // context.
        wContext = getActivity();
        // Enables onCreateOptionsMenu and onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        // Must run before the next lines: it creates mDialog and sets pAppDataAccess, which every
        // fill uses.
        initView();
        // The dialog stays up until both the menu and parameter fills succeed, or a failure path
        // dismisses it.
        mDialog.waitDlg2("正在初始化，请稍候...");
        // The two fills are started back to back and run concurrently. Their completion order is
        // not fixed, which is why both flags exist.
        getAllFunc();
        getUserParamData();
        //IMS、FMS无新闻公告
        if (!PubVarDefine.psAppName.equals("IMS") && !PubVarDefine.psAppName.equals("FMS")) {
            getNews();
        } else {
            // No news request is made for these apps, so the news block is hidden.
            layNews.setVisibility(View.GONE);
        }
        return mView;
    }

    /**
     * Fetches the top news rows for the user's department and group and writes them into three
     * fixed slots. The loop fills one slot per row, so it depends on the server returning no more
     * than three rows.
     */
    private void getNews() {
        final DataTable dt = new DataTable("newsitemtop3_app");
        TableRequestInfo tri = new TableRequestInfo();
        // -1 asks for no record limit; the schema is requested so the empty DataTable gets its
        // columns from the response.
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("newstype");
        dataParam.setValue(VariantType.variantWithString("0"));
        dataParam = arrParam.add();
        dataParam.setName("deptid");
        // Reads the logged-in user item, so this needs login data already present in
        // AppDataAccess.
        dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getDeptId().toString()));
        dataParam = arrParam.add();
        dataParam.setName("groupid");
        dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getGroupId().toString()));
        tri.setParameters(arrParam);

        // The callback runs on a background thread, so all view changes below are posted to the UI
        // thread.
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dt, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                    // Built before posting so the runnable works on the filled table.
                    final DataTableView dtv = new DataTableView(dt);
                    ((Activity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView[] tvArray = {tvNews1, tvNews2, tvNews3};
                            LinearLayout[] linArray = {layNews1, layNews2, layNews3};
                            TextView[] dateArray = {tvNewsDate1, tvNewsDate2, tvNewsDate3};
                            for (int i = 0; i < dtv.getCount(); i++) {
                                final DataRow drRow = dtv.getRow(i);
                                tvArray[i].setText(drRow.getField("TITLE").toString());
                                // getValue turns a Date into month-day text in GMT and yields ""
                                // when the field is null.
                                dateArray[i].setText(getValue(drRow,"CREATEDATE","").toString());
                                // The tag holds the row ID. The click handler casts it to long, so
                                // the ID field must be a Long object.
                                linArray[i].setTag(drRow.getField("ID"));
                                linArray[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The whole row is put into AppDataAccess for
                                        // NewsItemActivity, alongside the id passed as an extra.
                                        pAppDataAccess.setTypeRow(drRow);
                                        Intent intent = new Intent(wContext, NewsItemActivity.class);
                                        intent.putExtra("newsid", (long) v.getTag());
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a short toast is shown; there is no retry, and the slots keep
                            // whatever they showed before.
                            Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Fills STAT_collectdata for the current app, user and date range, then rebinds the card
     * grids. state picks which grids to rebuild: a value containing "1" rebuilds the business
     * grid, "2" the fund grid, and "12" both.
     */
    private void getCollectData(String state) {
        final DataTable dtCollect = new DataTable("STAT_collectdata");
        TableRequestInfo tri = new TableRequestInfo();
        tri.setMaxRecords(-1);
        tri.setIncludeSchema(true);
        DataParameterArray arrParam = new DataParameterArray();
        DataParameter dataParam = arrParam.add();
        dataParam.setName("appcode");
        dataParam.setValue(VariantType.variantWithString(PubVarDefine.psAppName));
        dataParam = arrParam.add();
        dataParam.setName("auserid");
        // Uses the same AppDataAccess singleton as pAppDataAccess.
        dataParam.setValue(VariantType.variantWithString(AppDataAccess.getInstance().fUseritem.getValue().getUserId().toString()));
        dataParam = arrParam.add();
        dataParam.setName("abegindate");
        // The range is read when the request is built, so initDate must update strBeginD and
        // strEndD before calling here.
        dataParam.setValue(VariantType.variantWithString(strBeginD));
        dataParam = arrParam.add();
        dataParam.setName("aenddate");
        dataParam.setValue(VariantType.variantWithString(strEndD));
        tri.setParameters(arrParam);
        final int timeType = wiDataTimeType;

        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtCollect, tri, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                    ((Activity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Two views over the same table let each grid apply its own filter
                            // without affecting the other.
                            DataTableView dtv1 = new DataTableView(dtCollect);
                            DataTableView dtv2 = new DataTableView(dtCollect);
                            if (state.contains("2")) {
                                dtv2.setFilter(new DataTableView.Filter() {
                                    @Override
                                    public boolean evaluate(DataRow dataRow) {
                                        // Rows with DATAKIND "1" go to fund cards and all others
                                        // to business cards. For example, rows of kinds 1, 2 and 3
                                        // give one fund card and two business cards.
                                        return dataRow.getField("DATAKIND").toString().equals("1");
                                    }
                                });
                                // The fund grid is rebound even when no rows match; whether
                                // layCardFund is shown is decided in getUserParamData.
                                wGvFund.setAdapter(new CardAdapter(wContext, dtv2, 2, timeType));
                            }
                            if (state.contains("1")) {
                                dtv1.setFilter(new DataTableView.Filter() {
                                    @Override
                                    public boolean evaluate(DataRow dataRow) {
                                        return !dataRow.getField("DATAKIND").toString().equals("1");
                                    }
                                });
                                // The business block is hidden when nothing matches and shown
                                // again on a later load that has rows.
                                if (dtv1.getCount() == 0) {
                                    layCardCollect.setVisibility(View.GONE);
                                } else {
                                    layCardCollect.setVisibility(View.VISIBLE);
                                    wGvBusiness.setAdapter(new CardAdapter(wContext, dtv1, 1, timeType));
                                }
                            }

                            // Ends the pull-to-refresh animation.
                            wScrollView.stopRefresh();
                        }
                    });
                } else {
                    ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            wScrollView.stopRefresh();
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Returns the field's string form, or defaultValue when the field is null or getField throws
     * (for example, for an unknown column).
     */
    protected String getRowValueAsString(DataRow aRow, String aColumnName, String defaultValue){
        String result = defaultValue;
        try{
            Object val = aRow.getField(aColumnName);
            if (val != null)
                result = val.toString();
        }catch(Exception e){ }
        return result;
    }

    private void initView() {
        // Must come first; the channel check, banner and all later fills go through this
        // singleton.
        pAppDataAccess = AppDataAccess.getInstance();
        if (PubVarDefine.pbDemo) {
            mView.findViewById(R.id.demo).setVisibility(View.VISIBLE);
        }

        mDialog = new WaitDialog(wContext);
        listMyFunc = new ArrayList<>();
        listAllFunc = new ArrayList<>();
        myfunctagList = new ArrayList<>();
        // The lists are created here rather than at declaration, but always before any fill is
        // started, so callbacks can append to them safely.
        wListUrl = new ArrayList<String>();

        //我的常用菜单
        myfuncGridView = (MyFuncGridView) mView.findViewById(R.id.myfuncGridView);
        myfuncGridView.setTag("0");

        layFunc = (LinearLayout) mView.findViewById(R.id.func_layout);
        // INVISIBLE rather than GONE keeps the block's space until initXml makes it visible once
        // the menu has loaded.
        layFunc.setVisibility(View.INVISIBLE);

        ClientUntils.CheckClientChannel(wContext, mDialog);

        wScrollView = (PullScrollView) mView.findViewById(R.id.pullScroll);

        // Pull-to-refresh reloads each card group with the range of its own selected tab, plus news
        // for every app except IMS.
        wScrollView.setOnRefreshListener(new PullScrollView.onRefreshListener() {
            @Override
            public void refresh() {
                reloadCards();
                if (!PubVarDefine.psAppName.equals("IMS")) {
                    getNews();
                }

            }
        });


        layNews = (LinearLayout) mView.findViewById(R.id.ll_news);
        layNews1 = (LinearLayout) mView.findViewById(R.id.news_linear1);
        layNews2 = (LinearLayout) mView.findViewById(R.id.news_linear2);
        layNews3 = (LinearLayout) mView.findViewById(R.id.news_linear3);
        tvNews1 = (TextView) mView.findViewById(R.id.news_1);
        tvNews2 = (TextView) mView.findViewById(R.id.news_2);
        tvNews3 = (TextView) mView.findViewById(R.id.news_3);
        tvNewsDate1 = (TextView) mView.findViewById(R.id.news_date1);
        tvNewsDate2 = (TextView) mView.findViewById(R.id.news_date2);
        tvNewsDate3 = (TextView) mView.findViewById(R.id.news_date3);
        tvNewsAll = (TextView) mView.findViewById(R.id.news_all);
        layCardCollect = (LinearLayout) mView.findViewById(R.id.card_collect);
        tvSetCollect = (TextView) mView.findViewById(R.id.tv_collect_set);                      //业务卡片-设置
        tvSetCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(wContext, CollectDataSetActivity.class);
                // The request code is 800, but onActivityResult switches on the result code. The
                // settings screen must therefore return 800 as its result code for the cards to
                // reload.
                startActivityForResult(intent, 800);
            }
        });

        layCardFund = (LinearLayout) mView.findViewById(R.id.card_fund);
        //业务单据时间段
        tvToday = (TextView) mView.findViewById(R.id.today);
        // The "today" tabs start selected, which matches the initial range set at the end of
        // initView and wiDataTimeType 1.
        tvToday.setSelected(true);
        tvYesDay = (TextView) mView.findViewById(R.id.yestarday);
        tvMonth = (TextView) mView.findViewById(R.id.month);

        tvToday2 = (TextView) mView.findViewById(R.id.today2);
        tvToday2.setSelected(true);
        tvYesDay2 = (TextView) mView.findViewById(R.id.yestarday2);
        tvMonth2 = (TextView) mView.findViewById(R.id.month2);

        wbaBanner = (Banner) mView.findViewById(R.id.banner);

        wGvBusiness = (AllFuncGridView) mView.findViewById(R.id.gv_business);
        wGvFund = (AllFuncGridView) mView.findViewById(R.id.gv_fund);


        // The banner is configured only when the flag equals "SB"; otherwise wListUrl stays empty
        // and no banner request is sent.
        if (PubVarDefine.psShowBanner.equals("SB")) {
            initBannner();
        }

        // One listener serves all six tabs; initDate dispatches on the view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDate(v.getId());
            }
        };

        tvToday.setOnClickListener(listener);
        tvYesDay.setOnClickListener(listener);
        tvMonth.setOnClickListener(listener);

        tvToday2.setOnClickListener(listener);
        tvYesDay2.setOnClickListener(listener);
        tvMonth2.setOnClickListener(listener);

        tvNewsAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(wContext, ListNewsQryActivity.class);
                wContext.startActivity(intent);
            }
        });

        // Sets the initial range to today through tomorrow, as local calendar dates.
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        strBeginD = format.format(ca.getTime());
        ca.add(Calendar.DAY_OF_MONTH, 1);
        strEndD = format.format(ca.getTime());
    }

    private void initBannner() {
        wbaBanner.setImageLoader(new BannerImageLoader());
        List<Integer> list = new ArrayList<>();
        // These local drawables form a list that is built here but never handed to the banner;
        // images are set only in the service callback.
        list.add(R.drawable.banner1);
        list.add(R.drawable.banner2);
        WindowManager wm = ((Activity) wContext).getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // Keeps a 685:250 aspect ratio using integer division. For example, a width of 1080 gives
        // 1080*250/685 = 394.
        int height = width * 250 / 685;//图片高等比缩放
        // LinearLayout parameters, so the banner's parent must be a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        wbaBanner.setLayoutParams(params);

        //设置点击监听事件
        wbaBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(wContext, BravafenActivity.class);
                String url = null;
                String name = "";
                // With server banners, the position indexes wListUrl and the name is blank spaces.
                // An empty URL makes the tap do nothing.
                if (wListUrl.size() != 0) {
                    url = wListUrl.get(position);
                    name = "   ";
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                } else {     //本地默认图片
                    // With local images, each of the two positions opens a fixed page. Any other
                    // position leaves url null.
                    switch (position) {
                        case 0:
                            url = "http://m.vendor.example/";
                            name = "示例软件官网";
                            break;
                        case 1:
                            url = "http://m.vendor.example/erp.html";
                            name = "示例RMS";
                            break;
                    }

                }
                intent.putExtra("kdurl", url);
                intent.putExtra("name", name);
                wContext.startActivity(intent);
            }
        });

        // The completion callback runs off the UI thread; only start() is posted back to it.
        pAppDataAccess.GetBDService().beginGetBanner(1, true, new AsyncRequest.IAsyncRequestCallback() {
            @Override
            public void completed(AsyncRequest asyncRequest) {
                ReferenceType<String> strMsg = new ReferenceType<String>();
                byte[] bMays = pAppDataAccess.GetBDService().endGetBanner(strMsg, asyncRequest);
                DataTable dtDataTable = new DataTable();
                Bin2DataStreamer binStreamer = new Bin2DataStreamer();
                try {
                    // Decodes the returned bytes as the table named "table". finalizeStreamer sits
                    // in finally so the streamer is released even if reading throws.
                    binStreamer.initializeStreamer(bMays, StreamerInitialization.ReadFromBeginning);
                    binStreamer.readDataTable("table", dtDataTable, true, true);
                } finally {
                    binStreamer.finalizeStreamer();
                }

                List<Bitmap> list = new ArrayList<>();
                for (int i = 0; i < dtDataTable.getRows().getCount(); i++) {
                    DataRow dr = dtDataTable.getRows().getRow(i);
                    // The image and its URL are appended in the same pass, keeping list positions
                    // aligned with wListUrl. The img column holds a byte array, or null for no picture.
                    list.add(ImageUtils.byteToBitmap((byte[]) getValue(dr, "img", null)));
                    wListUrl.add(getValue(dr, "url", "").toString());
                }
                // When the server returns no rows, the two local drawables are used and wListUrl
                // stays empty, so clicks use the local switch.
                if (list.size() == 0) {
                    list.add(BitmapFactory.decodeResource(wContext.getResources(), R.drawable.banner1));
                    list.add(BitmapFactory.decodeResource(wContext.getResources(), R.drawable.banner2));
                }
                wbaBanner.setImages(list);
                ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // start() is posted to the UI thread after the images are set.
                        wbaBanner.start();
                    }
                });
            }

            @Override
            public void failed(AsyncRequest asyncRequest, Exception e) {

            }
        });
    }

    /**
     * Handles a date-tab tap: it updates the tab selection, wiDataTimeType and the shared range,
     * then reloads one card group. The first three ids reload business cards ("1") and the last
     * three reload fund cards ("2"). All dates are local calendar dates.
     */
    private void initDate(int id) {
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        switch (id) {
            case R.id.today:
                tvToday.setSelected(true);
                tvYesDay.setSelected(false);
                tvMonth.setSelected(false);
                wiDataTimeType = 1;
                strBeginD = format.format(ca.getTime());
                ca.add(Calendar.DAY_OF_MONTH, 1);
                strEndD = format.format(ca.getTime());
                //重新加载
                getCollectData("1");
                break;
            case R.id.yestarday:
                wiDataTimeType = 2;
                tvToday.setSelected(false);
                tvYesDay.setSelected(true);
                tvMonth.setSelected(false);
                // For "yesterday", end is today and begin is one day earlier; on day D the range
                // is D-1 to D.
                strEndD = format.format(ca.getTime());
                ca.add(Calendar.DAY_OF_MONTH, -1);
                strBeginD = format.format(ca.getTime());
                //重新加载
                getCollectData("1");
                break;
            case R.id.month:
                wiDataTimeType = 3;
                tvToday.setSelected(false);
                tvYesDay.setSelected(false);
                tvMonth.setSelected(true);
                // For month to date, end is tomorrow and begin is day 1 of today's month. For
                // example, on the 10th the range runs from the 1st to the 11th.
                ca.add(Calendar.DAY_OF_MONTH, 1);
                strEndD = format.format(ca.getTime());
                //日期初始化为1号
                ca.add(Calendar.DAY_OF_MONTH, -1);
                ca.set(Calendar.DAY_OF_MONTH, 1);
                strBeginD = format.format(ca.getTime());
                //重新加载
                getCollectData("1");
                break;
            case R.id.today2:
                wiDataTimeType = 1;
                tvToday2.setSelected(true);
                tvYesDay2.setSelected(false);
                tvMonth2.setSelected(false);
                strBeginD = format.format(ca.getTime());
                ca.add(Calendar.DAY_OF_MONTH, 1);
                strEndD = format.format(ca.getTime());
                //重新加载
                getCollectData("2");
                break;
            case R.id.yestarday2:
                wiDataTimeType = 2;
                tvToday2.setSelected(false);
                tvYesDay2.setSelected(true);
                tvMonth2.setSelected(false);
                strEndD = format.format(ca.getTime());
                ca.add(Calendar.DAY_OF_MONTH, -1);
                strBeginD = format.format(ca.getTime());
                //重新加载
                getCollectData("2");
                break;
            case R.id.month2:
                wiDataTimeType = 3;
                tvToday2.setSelected(false);
                tvYesDay2.setSelected(false);
                tvMonth2.setSelected(true);
                ca.add(Calendar.DAY_OF_MONTH, 1);
                strEndD = format.format(ca.getTime());
                //日期初始化为1号
                ca.add(Calendar.DAY_OF_MONTH, -1);
                ca.set(Calendar.DAY_OF_MONTH, 1);
                strBeginD = format.format(ca.getTime());
                //重新加载
                getCollectData("2");
                break;
        }
    }


    // Each card group reloads through its selected tab, so it keeps the range that tab shows.
    private void reloadCards() {
        initDate(tvYesDay.isSelected() ? R.id.yestarday : tvMonth.isSelected() ? R.id.month : R.id.today);
        initDate(tvYesDay2.isSelected() ? R.id.yestarday2 : tvMonth2.isSelected() ? R.id.month2 : R.id.today2);
    }

    private void getUserParamData() {
        // The shared filter requires APPCODE equal to the app name and USERID equal to the user's
        // role id.
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("APPCODE"),
                new ConstantExpression(PubVarDefine.psAppName, DataType.String), BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("USERID"),
                new ConstantExpression(pAppDataAccess.fUseritem.getValue().getRoleId(), DataType.Integer), BinaryOperator.Equal);
        WhereExpression dw = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        //动态参数
        WhereExpression dwParam = new BinaryExpression(new FieldExpression("ID"),
                new ConstantExpression(0, DataType.Integer), BinaryOperator.Greater);
        // Selects the single role row whose ID is the user's role id.
        WhereExpression dwRole = new BinaryExpression(new FieldExpression("ID"),
                new ConstantExpression(pAppDataAccess.fUseritem.getValue().getRoleId(), DataType.Integer), BinaryOperator.Equal);


        // Fresh tables replace the singleton's previous ones before the fill, so other readers see
        // empty tables until the fill completes.
        pAppDataAccess.fdtUserPriFunc = new DataTable("userprifunc");
        pAppDataAccess.fdtUserPriOther = new DataTable("userpriother");
        pAppDataAccess.fdtUserPriData = new DataTable("userpridata");
        pAppDataAccess.fdtParam = new DataTable("param");
        final DataTable dtRole = new DataTable("roleitem");

        pAppDataAccess.fdtUserPrifield = new DataTable("userprifield");

        // The two arrays are index-aligned: each table is filled with the filter at the same
        // position. The field-privilege table uses only the USERID filter, without the app code.
        DataTable[] arrDataTable = {pAppDataAccess.fdtUserPriFunc, pAppDataAccess.fdtUserPriOther, pAppDataAccess.fdtUserPriData, pAppDataAccess.fdtParam, dtRole, pAppDataAccess.fdtUserPrifield};

        WhereExpression[] arrDw = {dw, dw, dw, dwParam, dwRole, dw2};

        // A single request fills all six tables.
        pAppDataAccess.GetDataAdapter_BD().fillAsync(arrDataTable, arrDw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                    {
                        // Reset first so that a missing role row leaves an empty code; a found
                        // code is upper-cased.
                        PubVarDefine.psUserRoleCode = "";
                        if (dtRole.getRows().getCount() > 0) {
                            PubVarDefine.psUserRoleCode = getValue(dtRole.getRows().getRow(0), "ROLECODE", "").toString().toUpperCase();
                        }
                        PubVarDefine.psDateDef = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "默认查询日期", "");
                        Log.d("asddsa", "completed: " + PubVarDefine.psDateDef);
                        PubVarDefine.pbUserPrifield = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "启用基础资料数据项权限控制", false);
                        //数量格式
                        PubVarDefine.psFormatNum = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "数量格式", "0.########").replace(",", "");
                        //金额格式
                        PubVarDefine.psFormatMoney = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "金额格式", "0.##").replace(",", "").replace("￥", "");
                        //单价格式
                        PubVarDefine.psFormatPrice = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "单价格式", "0.##").replace(",", "").replace("￥", "");
                        //重量格式
                        PubVarDefine.psFormatWeight = PubDbFunc.getParamValue(pAppDataAccess.fdtParam, "重量格式", "0.########").replace(",", "");
                        PubVarDefine.psUserBillType = PubDbFunc.getBillTypeByUser(pAppDataAccess.fdtUserPriData, 200);

                        // The flag is set on the callback thread and later read inside the UI
                        // runnables of both fills.
                        wbDataParam = true;
                        // The first card load runs only after parameters arrive, using the initial
                        // today range.
                        getCollectData("12");
                        ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fund card is shown for YM builds with these version names
                                // when other-right 77 is granted, and always for FMS.
                                if (PubVarDefine.psAppName.equals("YM") && Arrays.asList(new String[]{"BZ", "ZY", "YT"}).contains(PubVarDefine.psAppVerName)) {
                                    //设为资金卡片显示
                                    if (PubDbFunc.getOtherRightByUser(pAppDataAccess.fdtUserPriOther, 77)) {
                                        layCardFund.setVisibility(View.VISIBLE);
                                    }
                                }
                                //FMS显示资金卡片
                                if (PubVarDefine.psAppName.equals("FMS")) {
                                    layCardFund.setVisibility(View.VISIBLE);
                                }
                                // Dismisses the dialog only if the menu fill has also succeeded;
                                // otherwise getAllFunc's runnable does it.
                                if (wbDataParam && wbDataFunc) {
                                    mDialog.dlgDimss();
                                }
                                // When a privilege flag is on, an empty id list is placed on the
                                // singleton and filled asynchronously. Readers see a partial list
                                // until that load finishes.
                                PubVarDefine.pbPriFund = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "启用资金账户权限控制", false);
                                PubVarDefine.pbPriSto = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "启用仓库权限", false);
                                if (PubVarDefine.pbPriFund) {
                                    pAppDataAccess.pListFundID = new ArrayList<>();
                                    getFdtFundList();
                                }
                                if (PubVarDefine.pbPriSto) {
                                    pAppDataAccess.pListSotID = new ArrayList<>();
                                    getFdtFundSto();
                                }

                            }
                        });

                    }

                } else {
                    ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On failure the dialog is dismissed whatever state the menu fill is
                            // in.
                            mDialog.dlgDimss();
                            Toast.makeText(wContext, "数据加载失败，请检查后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }).execute();

    }

    /**
     * Loads the stores granted to the user: rows with STOKIND 1, USERID equal to the role id, and
     * ACCREDIT 1. Their STOID values are appended to pListSotID.
     */
    private void getFdtFundSto() {
        final DataTable dtUserPriSto = new DataTable("userpristo");
        WhereExpression dw1 = new BinaryExpression(new FieldExpression("STOKIND"),
                new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("USERID"),
                new ConstantExpression(pAppDataAccess.fUseritem.getValue().getRoleId(), DataType.LargeInt), BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ACCREDIT"),
                new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);

        WhereExpression dw = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        WhereExpression dw4 = new BinaryExpression(dw, dw3, BinaryOperator.And);

        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtUserPriSto, dw4, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                    ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < dtUserPriSto.getRows().getCount(); i++) {
                                DataRow dr = dtUserPriSto.getRows().getRow(i);
                                // A null STOID is stored as 0. A non-null value must already be a
                                // Long or the cast throws.
                                pAppDataAccess.pListSotID.add((Long) getValue(dr, "STOID", 0L));
                            }
                            // Dismisses the wait dialog once the store list has loaded.
                            mDialog.dlgDimss();
                        }
                    });
                } else {
                    ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dlgDimss();
                            Toast.makeText(wContext, "数据加载失败，请检查后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).execute();


    }

    /**
     * Loads the fund accounts granted to the user: rows with FUNDKIND 1, USERID equal to the role
     * id, and ACCREDIT 1. Their FUNDID values are appended to pListFundID.
     */
    private void getFdtFundList() {
        final DataTable dtUserPriFund = new DataTable("userprifund");

        WhereExpression dw1 = new BinaryExpression(new FieldExpression("FUNDKIND"),
                new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);
        WhereExpression dw2 = new BinaryExpression(new FieldExpression("USERID"),
                new ConstantExpression(pAppDataAccess.fUseritem.getValue().getRoleId(), DataType.LargeInt), BinaryOperator.Equal);
        WhereExpression dw3 = new BinaryExpression(new FieldExpression("ACCREDIT"),
                new ConstantExpression(1, DataType.Integer), BinaryOperator.Equal);

        WhereExpression dw = new BinaryExpression(dw1, dw2, BinaryOperator.And);
        WhereExpression dw4 = new BinaryExpression(dw, dw3, BinaryOperator.And);
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtUserPriFund, dw4, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object o) {
                if (!fillRequestTask.isFailed() && !fillRequestTask.isCancelled()) {
                    ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < dtUserPriFund.getRows().getCount(); i++) {
                                DataRow dr = dtUserPriFund.getRows().getRow(i);
                                // A null FUNDID becomes 0. A non-null value must be a Long.
                                pAppDataAccess.pListFundID.add((Long) getValue(dr, "FUNDID", 0L));
                            }
                            // Dismisses the wait dialog once the fund list has loaded.
                            mDialog.dlgDimss();
                        }
                    });
                } else {
                    ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dlgDimss();
                            Toast.makeText(wContext, "数据加载失败，请检查后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).execute();


    }

    /**
     * Loads the app's function menu and the user's favourites in one request, then builds the
     * favourites grid on the UI thread. With no network it only shows a message and sends no
     * request.
     */
    private void getAllFunc() {
        //获取菜单东西
        if (!NetUtil.checkNetWork(wContext)) {
            ShowDialog.showMsgDlg(wContext, "网络连接异常，请检查后重试！");
        } else {
            TableRequestInfo tri = new TableRequestInfo();
            tri.setMaxRecords(-1);
            tri.setIncludeSchema(true);
            DataParameterArray arrParam = new DataParameterArray();
            DataParameter dataParam = arrParam.add();
            // The menu query takes a fixed "yatapp" key, the app name, the version name and the
            // user id.
            dataParam.setName("aparam");
            dataParam.setValue(VariantType.variantWithString("yatapp"));
            dataParam = arrParam.add();
            dataParam.setName("aparam2");
            dataParam.setValue(VariantType.variantWithString(PubVarDefine.psAppName));
            dataParam = arrParam.add();
            dataParam.setName("aparam4");
            dataParam.setValue(VariantType.variantWithString(PubVarDefine.psAppVerName));
            dataParam = arrParam.add();
            dataParam.setName("aparam5");
            dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getUserId().toString()));
            tri.setParameters(arrParam);

            TableRequestInfo tri2 = new TableRequestInfo();
            tri2.setMaxRecords(-1);
            tri2.setIncludeSchema(true);
            DataParameterArray arrParam2 = new DataParameterArray();
            // The favourites query is keyed by user id and app code.
            dataParam = arrParam2.add();
            dataParam.setName("userid");
            dataParam.setValue(VariantType.variantWithString(pAppDataAccess.fUseritem.getValue().getUserId().toString()));
            dataParam = arrParam2.add();
            dataParam.setName("appcode");
            dataParam.setValue(VariantType.variantWithString(PubVarDefine.psAppName));
            tri2.setParameters(arrParam2);

            final DataTable dtMyFunc = new DataTable("userworkfunc");
            //APP菜单
            dtDataTable = new DataTable("get_applist");

            DataTable[] arrDataTable = {dtDataTable, dtMyFunc};
            TableRequestInfo[] arrTri = {tri, tri2};
            // The two tables are filled in one request, each paired with the request info at the
            // same index.
            pAppDataAccess.GetDataAdapter_BD().fillAsync(arrDataTable, arrTri, new FillRequestTask.Callback() {
                @Override
                public void completed(FillRequestTask aTask, Object aState) {
                    if (!aTask.isFailed() && !aTask.isCancelled()) {
                        wbDataFunc = true;
                        ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Favourite tags must be loaded before initXml, which matches
                                    // menu rows against myfunctagList.
                                    initMyFuncTagList(dtMyFunc);
                                    initXml(dtDataTable);
                                } catch (Exception e) {
                                    ShowDialog.showMsgDlg(wContext, "数据加载失败，请检查后重试！");
                                    return;
                                } finally {
                                    if (wbDataParam && wbDataFunc) {
                                        mDialog.dlgDimss();
                                    }
                                }
                            }
                        });
                    } else {

                        ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dlgDimss();
                                ShowDialog.showMsgDlg(wContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！");
                            }
                        });
                    }
                }
            }).execute();
        }
    }

    /**
     * Appends each favourite's FUNCTAG parsed as an int. It never clears the list, so
     * refreshMyfunc clears it before reloading.
     */
    private void initMyFuncTagList(DataTable aDatatable) {
        DataTableView dvDataTable = new DataTableView(aDatatable);
        for (int i = 0; i < dvDataTable.getCount(); i++) {
            DataRow drDataRow = dvDataTable.getRow(i);
            myfunctagList.add(Integer.parseInt(drDataRow.getField("FUNCTAG").toString()));
        }
    }

    private void initXml(DataTable aDatatable) {

        DataTableView dvDataTable = new DataTableView(aDatatable);
        // Both lists are cleared first, so rebuilding from a new table does not duplicate entries.
        listMyFunc.clear();
        listAllFunc.clear();
        for (int i = 0; i < dvDataTable.getCount(); i++) {
            DataRow drDataRow = dvDataTable.getRow(i);
            // FUNCKIND must be a String field; only kind "2" rows become function items.
            if (((String) drDataRow.getField("FUNCKIND")).equals("2"))    //功能菜单
            {
                FuncItem funcitem = new FuncItem();
                funcitem.setFuncName(drDataRow.getField("FUNCNAME").toString());
                funcitem.setFuncId((int) drDataRow.getField("ID"));
                funcitem.setParentId((int) drDataRow.getField("PARENTID"));
                funcitem.setFuncTag((int) drDataRow.getField("FUNCTAG"), wContext);
                funcitem.setImgIndex((int) drDataRow.getField("FUNCIMG"));
                funcitem.setOrderId(0);
                funcitem.setImgTag(0);
                //全部功能菜单列表
                listAllFunc.add(funcitem);
                // The order id is the 1-based position in the favourites. If a tag appears twice,
                // the same item is added twice and keeps the later order id.
                for (int j = 0; j < myfunctagList.size(); j++) {
                    if ((int) drDataRow.getField("FUNCTAG") == (int) myfunctagList.get(j)) {
                        funcitem.setOrderId(j + 1);
                        //我的菜单列表
                        listMyFunc.add(funcitem);
                    }
                }
            }
        }
        // Sorts ascending by order id, so favourites follow the favourites table's order. For
        // example, tags [30, 10] give item 30 order 1 and item 10 order 2, so 30 is shown first.
        Collections.sort(listMyFunc, new Comparator<FuncItem>() {
            @Override
            public int compare(final FuncItem item1, final FuncItem item2) {
                int iOrder1 = item1.getOrderId();
                int iOrder2 = item2.getOrderId();
                return (iOrder1 > iOrder2) ? 1 : ((iOrder1 == iOrder2) ? 0 : -1);
            }
        });

        // The "全部" entry is added after sorting so it is always last. Its tag 100 is what the
        // click handler checks to open FuncActivity.
        FuncItem funcitem = new FuncItem();
        funcitem.setFuncName("全部");
        funcitem.setFuncId(-100);
        funcitem.setParentId(0);
        funcitem.setFuncTag(100, wContext);
        funcitem.setOrderId(100);
        funcitem.setImgIndex(100);
        funcitem.setImgTag(0);
        listMyFunc.add(funcitem);

        // Reveals the block hidden in initView now that the grid has data.
        layFunc.setVisibility(View.VISIBLE);
        myfuncAdapter = new MyFuncAdapter(wContext, listMyFunc);
        myfuncGridView.setAdapter(myfuncAdapter);
        myfuncGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FuncItem funcitem = listMyFunc.get(position);
                // Opens the full function list for a result; result code -1 with the matching
                // request code triggers refreshMyfunc.
                if (funcitem.getFuncTag() == 100) {
                    Intent intent = new Intent(wContext, FuncActivity.class);
                    //新开界面
                    startActivityForResult(intent, request_code_FuncActivity);
                } else {

                    // Any other item runs its own action for its tag.
                    funcitem.ExecuteFunc(wContext, funcitem.getFuncTag());
                }
            }
        });


    }

    /**
     * Returns the field value, or defVlaue when it is null. A Date becomes month-day text in GMT.
     */
    private Object getValue(DataRow dr, String fieldname, Object defVlaue) {
        //读取字段值，日期格式化为MM-dd
        Object o = dr.getField(fieldname);
        if (o != null) {
            try {
                // This is an exact class match, so Date subclasses such as java.sql.Timestamp are
                // returned unformatted.
                if (o.getClass() == Date.class) {
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    defVlaue = format.format((Date) o);

                } else {
                    defVlaue = o;
                }

            } catch (Exception e) {
            }
        }
        return defVlaue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //请求码  结果码

        switch (resultCode) {
            // -1 is Activity.RESULT_OK and applies only to the FuncActivity request.
            case -1:
                if (requestCode == request_code_FuncActivity) {
                    refreshMyfunc();
                }
                break;
            // The result code 800 here is returned by the card settings screen.
            case 800:
                reloadCards();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the favourites state and refetches everything through getAllFunc, which re-adds the
     * tags and rebuilds the grid.
     */
    private void refreshMyfunc() {

        myfunctagList.clear();
        listMyFunc.clear();
        getAllFunc();


    }


    /**
     * Asks the BD service for the goods database for this database name and cached version. On
     * success it writes any returned bytes to a file and saves the new version flag to shared
     * preferences under "SysParam"/"goodsver". The callback runs off the UI thread.
     */
    public void getGoodsDb() {
        pAppDataAccess.GetBDService().beginGetGoodsDb_App(PubVarDefine.psDbName, PubVarDefine.psGoodsVer, true, new AsyncRequest.IAsyncRequestCallback() {
            @Override
            public void completed(AsyncRequest asyncRequest) {
                ReferenceType<Boolean> bRefSuccess = new ReferenceType<Boolean>();
                ReferenceType<String> strRefVerFlag = new ReferenceType<String>();
                ReferenceType<String> strRefMsg = new ReferenceType<String>();
                byte[] byteData = pAppDataAccess.GetBDService().endGetGoodsDb_App(strRefVerFlag, bRefSuccess, strRefMsg, asyncRequest);
                if (bRefSuccess.getValue()) {
                    // An empty array writes nothing, but the version is still updated below.
                    if (byteData.length > 0) {
                        //保存到默认路径
                        DataTools.getFileFromBytes(byteData, PubVarDefine.psSqlDbFile);
                    }
                    PubVarDefine.psGoodsVer = strRefVerFlag.getValue();
                    SharedPreferencesUtils mSharedPreferencesUtils = new SharedPreferencesUtils();
                    mSharedPreferencesUtils.saveString(wContext, "SysParam", "goodsver", PubVarDefine.psGoodsVer);
                }
            }

            // Failure only shows a message on the UI thread; the stored version is left unchanged.
            @Override
            public void failed(AsyncRequest asyncRequest, Exception e) {
                ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowDialog.showMsgDlg(wContext, "商品信息更新失败，请检查后重试！");
                    }
                });
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates menu_main into the menu; setHasOptionsMenu in onCreateView makes this get
        // called.
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_changepwd:
                Intent intent = new Intent(wContext, ChangePwdActivity.class);
                startActivity(intent);
                break;
            // Logging out ends the session and clears both service entries before opening
            // LoginActivity and finishing the host.
            case R.id.action_logout:
                Intent intent1 = new Intent(wContext, LoginActivity.class);
                pAppDataAccess.EntryOut();
                pAppDataAccess.ClearEntryService();
                pAppDataAccess.CleareEntryServier_Dyna();
                startActivity(intent1);
                getActivity().finish();
                break;

            case R.id.action_about:
                Intent intent2 = new Intent(wContext, AboutActivity.class);
                startActivity(intent2);
                break;
            case R.id.action_exit:
                // Exit ends the session and finishes the host only after the user confirms.
                ShowDialog.showSelDlg(wContext, "您确定要退出当前应用吗？", new ShowDialog.DiaListener() {
                    @Override
                    public void diaSure() {
                        pAppDataAccess.EntryOut();
                        ((Activity) wContext).finish();
                    }
                });
                break;
        }
        // Every item, handled or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
