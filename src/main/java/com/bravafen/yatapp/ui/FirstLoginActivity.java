/*
 * A four-page first-run guide. initView inflates the page layouts and fills in their text
 * according to PubVarDefine.psAppName, then hands the pages to a ViewPager through the inner
 * adapter. A page-change listener keeps the bottom-bar highlights and the dot indicators matched
 * to the current page, and shows the start button only on the last page. Pressing that button
 * writes the "isFirst" flag to the "test" preferences and closes the activity.
 */
package com.bravafen.yatapp.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class FirstLoginActivity extends AppCompatActivity {
    private ViewPager vp_guide;
    private List<View> view_list;
    private LinearLayout ll_demo1, ll_demo2, ll_demo3, ll_demo4;
    private Button btn_begin;
    private TextView tv_page1_title, tv_page1_content1, tv_page1_content2, tv_page2_title, tv_page2_content1,
            tv_page2_content2, tv_page3_title, tv_page3_content1, tv_page3_content2, tv_page4_title,
            tv_page4_content1, tv_page4_content2, tv_NavList, tv_page2_title1;
    /**
     * Bottom-bar items and dot indicators are kept in two lists. Each is indexed by page number 0
     * to 3, in the same order as view_list, so the listener can address a page's item and dot by
     * position alone.
     */
    private List<LinearLayout> ll_btn_list;
    private List<LinearLayout> ll_point_list;
    private LinearLayout ll_point_1, ll_point_2, ll_point_3, ll_point_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login);

        // initView has to run after setContentView, because its findViewById calls search the
        // content view that setContentView installs.
        initView();
    }
    private void initView() {
        vp_guide = (ViewPager)findViewById(R.id.vp_guide11);
        ll_demo1 = (LinearLayout)findViewById(R.id.imgHome);
        ll_demo2 = (LinearLayout)findViewById(R.id.imgList);
        ll_demo3 = (LinearLayout)findViewById(R.id.imgStat);
        ll_demo4 = (LinearLayout)findViewById(R.id.imgUser);
        ll_point_1 = (LinearLayout)findViewById(R.id.ll_point_1);
        ll_point_2 = (LinearLayout)findViewById(R.id.ll_point_2);
        ll_point_3 = (LinearLayout)findViewById(R.id.ll_point_3);
        ll_point_4 = (LinearLayout)findViewById(R.id.ll_point_4);
        btn_begin = (Button)findViewById(R.id.btn_begin);
        tv_NavList = (TextView)findViewById(R.id.tv_NavList);

        LayoutInflater inflater = LayoutInflater.from(this);
        view_list = new ArrayList<>();
        ll_btn_list = new ArrayList<>();
        ll_point_list = new ArrayList<>();

        // Each page is inflated without a parent. The adapter attaches it to the pager container
        // later, so the layout's root layout params are not applied here.
        View view1 = inflater.inflate(R.layout.activity_first_login1, null);
        tv_page1_title = (TextView)view1.findViewById(R.id.tv_page1_title);
        tv_page1_content1 = (TextView)view1.findViewById(R.id.tv_page1_content_1);
        tv_page1_content2 = (TextView)view1.findViewById(R.id.tv_page1_content_2);

        View view2 = inflater.inflate(R.layout.activity_first_login2, null);
        tv_page2_title = (TextView)view2.findViewById(R.id.tv_page2_title);
        tv_page2_content1 = (TextView)view2.findViewById(R.id.tv_page2_content_1);
        tv_page2_content2 = (TextView)view2.findViewById(R.id.tv_page2_content_2);
        tv_page2_title1 = (TextView)view2.findViewById(R.id.tv_page2_title1);

        View view3 = inflater.inflate(R.layout.activity_first_login3, null);
        tv_page3_title = (TextView)view3.findViewById(R.id.tv_page3_title);
        tv_page3_content1 = (TextView)view3.findViewById(R.id.tv_page3_content_1);
        tv_page3_content2 = (TextView)view3.findViewById(R.id.tv_page3_content_2);

        View view4 = inflater.inflate(R.layout.activity_first_login4, null);
        tv_page4_title = (TextView)view4.findViewById(R.id.tv_page4_title);
        tv_page4_content1 = (TextView)view4.findViewById(R.id.tv_page4_content_1);
        tv_page4_content2 = (TextView)view4.findViewById(R.id.tv_page4_content_2);

        // Only the "IMS" and "FMS" names change the text. For any other name, and for page 1's
        // content lines and all of page 4, the text comes from the layouts.
        if (PubVarDefine.psAppName.equals("IMS")){
            tv_page1_title.setText("\n　　程序的入口，您可以在这里配置您常用的功能，如开送货单，查询基础资料，也可以在这里获取公司的最新经营状况。");
            tv_page2_title.setText("\n　　送货单界面是所有送货单及退货单单据的汇总。");
            tv_page3_title.setText("\n　　查询统计里包含了单据明细信息、应收款信息和经营情况表。");
            tv_page2_content1.setText("1、可以快捷查询今日、昨日、近一周和本月的送货单据，支持导出为电子表单。");
            tv_page2_content2.setText("2、可根据往来单位、业务员及商品名称等更多条件查询单据。");
            tv_page3_content1.setText("1、可根据往来单位、商品名称、送货单状态等条件查询送货记录。");
            tv_page3_content2.setText("2、经营情况表查询可以让您清楚的了解公司的经营状况及盈利情况。");
            tv_NavList.setText("送货单");
            tv_page2_title1.setText("送货单");
        }else if ("FMS".equals(PubVarDefine.psAppName)){
            tv_page1_title.setText("\n　　程序的入口，您可以在这里配置您常用的功能，如管理银行日记账，现金日记账，查询基础资料，也可以在这里获取公司的最新资金状况。");
            tv_page2_title.setText("\n　　日记账明细界面是所有日记账的汇总。");
            tv_page3_title.setText("\n　　查询统计里包含了日记账明细信息、应收款信息和资金日（月）报表。");
            tv_page2_content1.setText("1、可以快捷查询今日、昨日、近一周和本月的日记账。");
            tv_page2_content2.setText("2、可根据收支类别、流向及摘要等更多条件查询日记账。");
            tv_page3_content1.setText("1、可根据账户名称、账户类型、摘要等条件查询日记账记录。");
            tv_page3_content2.setText("2、资金日（月）报表查询可以让您清楚的了解公司的收支状况。");
            tv_NavList.setText("出纳日记账");
            tv_page2_title1.setText("出纳日记账");
        }

        view_list.add(view1);
        view_list.add(view2);
        view_list.add(view3);
        view_list.add(view4);

        ll_btn_list.add(ll_demo1);
        ll_btn_list.add(ll_demo2);
        ll_btn_list.add(ll_demo3);
        ll_btn_list.add(ll_demo4);

        ll_point_list.add(ll_point_1);
        ll_point_list.add(ll_point_2);
        ll_point_list.add(ll_point_3);
        ll_point_list.add(ll_point_4);

        // The adapter keeps a reference to view_list itself, so the views it serves are the same
        // instances whose text was set above.
        vp_guide.setAdapter(new mYAdapter(view_list));

        vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Position 3 is the last of the four pages, so the start button appears only
                // there.
                if (position == 3){
                    btn_begin.setVisibility(View.VISIBLE);
                }else
                    btn_begin.setVisibility(View.GONE);

                // The bound 4 matches the sizes of both lists. For example, selecting position 1
                // shows ll_point_2 and ll_demo2 and sets the nav background on ll_demo2, while the
                // other three items and dots become INVISIBLE. INVISIBLE rather than GONE keeps
                // them in the layout, so the bar does not shift. The listener reacts only to
                // changes, so before any swipe the state on page 0 comes from the layout.
                for (int i = 0; i< 4; i++){
                    if (i == position){
                        ll_point_list.get(i).setVisibility(View.VISIBLE);
                        ll_btn_list.get(i).setVisibility(View.VISIBLE);
                        ll_btn_list.get(i).setBackgroundColor(getResources().getColor(R.color.color_nav_bg));
                    }else {
                        ll_btn_list.get(i).setVisibility(View.INVISIBLE);
                        ll_point_list.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btn_begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SharedPreferencesUtils();
                // The flag goes into the private "test" file. commit writes it synchronously, so
                // it is stored before finish closes the activity.
                FirstLoginActivity.this.getSharedPreferences("test",MODE_PRIVATE).edit().putBoolean("isFirst",true).commit();
                finish();
            }
        });
    }

    /**
     * Serves the prebuilt page views instead of inflating them on demand. When a page goes out of
     * range it is removed from the container, and the same view is added back when that page
     * returns.
     */
    class mYAdapter extends PagerAdapter{
        List<View> list = new ArrayList<>();

        public mYAdapter(List<View> viewlist1){
            list = viewlist1;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view at this position rather than the passed object. This works because
            // both refer to the same instance in list.
            container.removeView(list.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }
}
