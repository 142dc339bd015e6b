/*
 * Shows the delivery progress of one parcel. onCreate reads a carrier id and a tracking number
 * from the launching intent, binds the views and calls getData, which asynchronously loads the
 * matching carrier row to get its code and name. A boolean configuration parameter then picks the
 * mode: either initData queries a configured tracking API through the service and parses the JSON
 * into parallel time and content lists that CourierAdapter renders, or the WebView loads a
 * tracking web page. Pull-to-refresh reruns getData, and the wait dialog shown in initView is
 * dismissed when a load path ends.
 */
package com.bravafen.yatapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.FillRequestTask;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.widgets.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressTrack extends BaseActivity implements XListView.IXListViewListener{

    private LinearLayout	ll_expressheader;				//头部
    private TextView		tvExpressname;				    //快递名称
    private TextView		tvExpressno;				   //快递编号
    private XListView 		lvExpress;				       //快递节点
    private WebView 		wWebView;              	        //网页

    private Toolbar  		toolbar;					//标题栏
    private TextView 		tvTitle;					//标题
    private TextView 		tvExpressresult; 		    //查询结果



    /**
     * Times and contents of the tracking entries, kept as parallel lists: entry i of one belongs
     * with entry i of the other, and CourierAdapter reads both by position.
     */
    private List<String> 	wlistTime;			        //时间
    private List<String>	wlistContent;			    //内容

    /**
     * Set from the response's message field in initData.
     */
    private String wstrExpressmsg;			//物流消息
    private String wstrExpressno;		    //快递单号
    /**
     * Key of the carrier row looked up in getData; it is 0 when the intent carries no id extra.
     */
    private long   wlExpressId;			    //快递公司ID

    /**
     * Web-page address built in getData from the carrier code and the trimmed tracking number.
     */
    private String	wstrHtmlExpressUrl;				//快递跳转网址
    //快速初始化
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);

        // Order matters: initValue supplies the id and number that getData reads, and initView
        // must bind the views before getData's callbacks write to them.
        initValue();
        initView();
        getData();
    }

    /**
     * 初始化值
     */
    private void initValue(){
        wlExpressId = getIntent().getLongExtra("id", 0);

        wstrExpressno =  getIntent().getStringExtra("no");
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Shown before any load starts; the load callbacks dismiss it on their success, empty and
        // failure branches.
        mWaitDialog.waitDlg2("加载中");
        // 获取控件id
        wWebView = 	(WebView)this.findViewById(R.id.web_expressstate);//获取控件ID
        wWebView.getSettings ().setJavaScriptEnabled (true);//支持js
        // Keeps link navigation inside this WebView by loading the clicked URL itself and
        // returning true, instead of handing it to another app.
        wWebView.setWebViewClient (new WebViewClient () {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url){
                view.loadUrl (url);
                return true;
            }
        });

        ll_expressheader = 		(LinearLayout)this.findViewById(R.id.ll_expressheader);//获取头部
        tvExpressname =  		(TextView) this.findViewById(R.id.tv_expressname);//获取快递名称
        tvExpressno   = 		(TextView) this.findViewById(R.id.tv_expressno);//获取快递No
        lvExpress = 	        (XListView)this.findViewById(R.id.lv_cier);//获取控件ID
        toolbar = 		        (Toolbar)this.findViewById(R.id.toolbar);//获取标题栏控件
        tvExpressresult =       (TextView) this.findViewById(R.id.tv_express_result);//获取查询结果

        //改变标题
        tvTitle = (TextView) this.findViewById(R.id.toolbar_title);
        tvTitle.setText("物流快递信息");
        //修改返回按钮样式
        toolbar.setNavigationIcon(R.drawable.tb_back);//返回图标

        // 设置在加载
        lvExpress.setPullRefreshEnable(true);
        // Pulling down calls onRefresh; the footer is hidden because onLoadMore has no body.
        lvExpress.setXListViewListener(this);
        lvExpress.hideFooterView();

        //标题栏监听事件
        toolbar.setNavigationOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                finish ();
            }
        });

    }

    //获取查询结果
    private void initData(String apiUrl){

        // New lists on every call, so a refresh replaces the old entries instead of appending to
        // them once they are assigned to the fields.
        final List<String> listTime =	    new ArrayList<String>();
        final List<String> listContent = 	new ArrayList<String> ();

        pAppDataAccess.GetBDService().beginQryExpressNo_App(apiUrl, true, new AsyncRequest.IAsyncRequestCallback(){
            @Override
            public void completed(AsyncRequest asyncRequest){
                final ReferenceType<String> AData = new ReferenceType<String>();
                final ReferenceType<String> AMsg = new ReferenceType<String>();
                // The end call fills AData with the response body and AMsg with a message; all
                // view changes below are posted to the UI thread.
                final boolean  isSuccess = pAppDataAccess.GetBDService().endQryExpressNo_App(AData,AMsg,asyncRequest);
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if(isSuccess){
                            try{
                                String jsonData = (AData.getValue()).toString();
                                if(TextUtils.isEmpty(jsonData)){
                                    Toast.makeText(mContext,"物流快递信息不存在！",Toast.LENGTH_SHORT).show();
                                    mWaitDialog.dlgDimss();
                                }else{
                                    //获取
                                    wstrExpressmsg = new JSONObject(jsonData).getString("message");
                                    // The results are discarded, but getInt throws JSONException
                                    // when status or state is missing or not numeric, which sends
                                    // the response to the failure text in the catch block.
                                    new JSONObject(jsonData).getInt("status");
                                    new JSONObject(jsonData).getInt("state");
                                    // Example: for a body whose data array is
                                    // [{"time":"t1","context":"c1"}], the loop adds t1 to listTime
                                    // and c1 to listContent, keeping both lists the same length.
                                    JSONArray jsonArray = new JSONObject(jsonData).getJSONArray("data");

                                    for(int j = 0;j < jsonArray.length();j++){
                                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                                        listTime.add(jsonObject.getString("time"));
                                        listContent.add(jsonObject.getString("context"));
                                    }
                                    // The fields are replaced only after the whole array has
                                    // parsed, so a JSONException midway leaves the previous lists
                                    // in place.
                                    wlistTime = listTime;
                                    wlistContent = listContent;

                                    //加载适配器
                                    lvExpress.setAdapter(new CourierAdapter());

                                    ll_expressheader.setVisibility(View.VISIBLE);

                                    mWaitDialog.dlgDimss();
                                }

                            }catch(JSONException e){
                                tvExpressresult.setVisibility(View.VISIBLE);
                                tvExpressresult.setText("物流快递信息查询失败！");
                                mWaitDialog.dlgDimss();
                                e.printStackTrace();
                            }

                        }else{
                            tvExpressresult.setVisibility(View.VISIBLE);
                            tvExpressresult.setText("物流快递信息出现异常！");
                            mWaitDialog.dlgDimss();
                        }
                    }
                });
            }

            @Override
            public void failed(AsyncRequest asyncRequest,Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ExpressTrack.this,"请检查网络连接",Toast.LENGTH_LONG).show();
                        mWaitDialog.dlgDimss();
                    }
                });
            }
        });

    }

    private void onLoad(){
        //获取系统时间
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        formatter.format(curDate);

        // Ends the pull-to-refresh animation; onRefresh calls this right after starting getData,
        // so it does not wait for the new data.
        lvExpress.stopRefresh();
    }

    @Override
    public void onRefresh(){
        // getData only starts an asynchronous fill, so onLoad runs before the data arrives.
        getData();
        onLoad();
    }

    @Override
    public void onLoadMore(){
    }

    /*
     * 获取网络数据
     */
    public void getData(){

        // Filter C.ID = wlExpressId, with the id sent as a large-integer constant.
        WhereExpression dw = new BinaryExpression(new FieldExpression("C.ID"),
                new ConstantExpression(wlExpressId, DataType.LargeInt), BinaryOperator.Equal);

        // dtData is filled in place by fillAsync and read in the completed callback.
        final DataTable dtData = new DataTable("clientitem");
        pAppDataAccess.GetDataAdapter_BD().fillAsync(dtData, dw, new FillRequestTask.Callback() {
            @Override
            public void completed(FillRequestTask fillRequestTask, Object result) {
                // A cancelled or failed fill only shows a connection toast and closes the dialog;
                // the views are left unchanged.
                if(fillRequestTask.isCancelled() || fillRequestTask.isFailed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
                            mWaitDialog.dlgDimss();
                        }
                    });
                    return;
                }
                // No matching carrier row: the dialog is closed and nothing is shown.
                if (dtData.getRows().getCount() == 0) {
                    mWaitDialog.dlgDimss();
                    return;
                }
                DataRow dataRow = dtData.getRows().getRow(0);
                // Both the carrier code and the tracking number are needed to build either the API
                // address or the web address.
                if (dataRow.getField("CLIENTCODE") == null || TextUtils.isEmpty(wstrExpressno)) {
                    mWaitDialog.dlgDimss();
                    return;
                } else {
                    final String strExpressCode = (String) dataRow.getField("CLIENTCODE");
                    final String strExpressname = (String) dataRow.getField("CLIENTNAME");

                    // Example: code abc and number " 123 " give type=abc&postid=123, because the
                    // number is trimmed.
                    wstrHtmlExpressUrl = "https://m.kuaidi100.com/index_all.html?type=" + strExpressCode + "&postid=" + wstrExpressno.trim();

                    if (!TextUtils.isEmpty(wstrExpressno)) {//获得当前物流单号
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvExpressno.setText(wstrExpressno);
                                tvExpressname.setText(strExpressname);

                                //判断是否使用授权KEY
                                if (PubDbFunc.getParamBooolean(AppDataAccess.getInstance().fdtParam, "快递100查询授权KEY", false)) {
                                    String strExpresskey = PubDbFunc.getParamValue(AppDataAccess.getInstance().fdtParam, "快递100查询授权KEY", "");
                                    String strApiAdress = PubDbFunc.getParamValue(AppDataAccess.getInstance().fdtParam, "快递100查询地址", "");

                                    // The configured address is a template: its key, carrier-code
                                    // and tracking-number placeholders are replaced in that order,
                                    // and each replace acts on every occurrence.
                                    strApiAdress = strApiAdress.replace("授权KEY", strExpresskey).replace("物流代码", strExpressCode).replace("物流单号", wstrExpressno.trim());

                                    initData(strApiAdress);
                                } else {

                                    // Web mode: the dialog is closed right after loadUrl, without
                                    // waiting for the page to finish loading.
                                    wWebView.setVisibility(View.VISIBLE);
                                    wWebView.loadUrl(wstrHtmlExpressUrl);

                                    mWaitDialog.dlgDimss();
                                }
                            }
                        });
                    }
                }
            }
        }).execute();
    }

    //自定义Adapter
    class CourierAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count comes from the time list alone; initData fills the content list in the
            // same loop, so both have the same length.
            return wlistTime.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than an entry.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Holder pattern: the child views are looked up once per inflated row and reused
            // through the tag when the list recycles convertView.
            if(convertView == null){
                //把转换的View给holder赋值
                convertView = LayoutInflater.from(ExpressTrack.this).inflate(R.layout.activity_express_item, null);
                MyViewHolder holder = new MyViewHolder();
                holder.tv_time = 		(TextView) convertView.findViewById(R.id.tv_courier_time);
                holder.tv_content = 	(TextView) convertView.findViewById(R.id.tv_courier_content);
                holder.vw_expressstate = convertView.findViewById(R.id.rb_expressstate);
                holder.vw_expressstate_true = convertView.findViewById(R.id.rb_expressstate_true);
                holder.tv_none_1 = (TextView)convertView.findViewById(R.id.tv_none_1);
                convertView.setTag(holder);
            }

            MyViewHolder holder = (MyViewHolder) convertView.getTag();
            holder.tv_time.setText(wlistTime.get(i));
            holder.tv_content.setText(wlistContent.get(i));

            //如果是第一条的时候
            if(i == 0){
                holder.vw_expressstate.setVisibility(View.GONE);
                holder.vw_expressstate_true.setVisibility(View.VISIBLE);
                // Color.alpha(255) is 255 >>> 24 = 0, so this sets a fully transparent background
                // and hides this row's connector line.
                holder.tv_none_1.setBackgroundColor(Color.alpha(255));
            }else{
                holder.vw_expressstate.setVisibility(View.VISIBLE);
                holder.vw_expressstate_true.setVisibility(View.GONE);
                //修改线的颜色为灰色
                holder.tv_none_1.setBackgroundColor(ExpressTrack.this.getResources().getColor(R.color.color_line));
            }

            // Clears any click listener a recycled row may carry, so tapping a row does nothing.
            convertView.setOnClickListener(null);

            return convertView;
        }
    }

    //创建holderView
    class MyViewHolder {
        /**
         * Per-row view references, cached in convertView's tag by getView.
         */
        TextView tv_time;
        TextView tv_content;
        View vw_expressstate;
        View vw_expressstate_true;
        //节点连线
        TextView tv_none_1;
    }
}
