/*
 * Drives the pull gestures in onTouchEvent. It tracks the finger's raw Y in mLastY and grows the
 * header's content height or the footer's bottom padding by the distance divided by OFFSET_RADIO.
 * When the finger lifts, a header taller than mHeaderHeight calls startRefresh and a footer pulled
 * past mPullLoadDelta calls startLoadMore; anything shorter snaps back. mPullRefreshing and
 * mPullLoading block a second start until stopRefresh or stopLoadMore clears them, so a caller
 * must call these when its listener's work ends.
 */
package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.tool.DataTools;

/**
 * A ListView with pull-down refresh and load-more. One header and one footer are always part of
 * the list, so with an adapter set getCount() is the number of data rows + 2 and a click position
 * is one more than the row index. Neither of them is a selectable item.
 * Header: pulling down at the top shows it; released beyond its height it starts onRefresh
 * (when pull refresh is enabled) until stopRefresh.
 * Footer: a text line. Clicking it starts onLoadMore; pulling up at the end of the list does the
 * same when pull load is enabled; stopLoadMore ends the loading state and shows the last footer text
 * again. setPullLoadEnable(false) and hideFooterView hide its text, setFooterText shows it again.
 */
public class XListView extends ListView {
    /**
     * Dividing by 1.8 means a 90-pixel drag changes the header height or footer padding by 50
     * pixels.
     */
    private final static float OFFSET_RADIO = 1.8f; // 拉动距离与显示高度之比

    private IXListViewListener mListViewListener;
    /**
     * -1 means no gesture is being tracked; the first event seen then sets the last Y, so a
     * gesture whose ACTION_DOWN did not arrive here does not jump.
     */
    private float mLastY = -1;

    // header
    private View mHeaderView;
    /**
     * Its layout height is the header's visible height; 0 hides the header while it stays in the
     * list.
     */
    private LinearLayout mHeaderContent;
    private TextView tvHeaderHint;
    private ProgressBar pbHeader;
    private int mHeaderHeight;             // 达到此高度松开即刷新
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // footer
    private View mFooterView;
    private View mFooterContent;
    private TextView tvFooterHint;
    private ProgressBar pbFooter;
    /**
     * Last text given to setFooterText; footer hints go back to it after a pull or a load.
     */
    private String mFooterText = "加载更多";
    private int mFooterPull;               // 上拉距离
    private int mPullLoadDelta;            // 上拉超过此距离松开即加载
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = DataTools.dip2px(context, 60);
        mPullLoadDelta = DataTools.dip2px(context, 50);

        mHeaderView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        mHeaderContent = (LinearLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        tvHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        pbHeader = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        // Passing false makes the header unselectable; it takes adapter position 0.
        addHeaderView(mHeaderView, null, false);

        mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        tvFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        pbFooter = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        // The footer stays in the list, but its text starts hidden until setPullLoadEnable(true)
        // or setFooterText shows it.
        mFooterContent.setVisibility(View.GONE);
        addFooterView(mFooterView, null, false);
        // Callers that do not page cancel this with getFooterView().setOnClickListener(null).
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    /**
     * 下拉刷新是否可用
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses any header a pull had opened.
            setHeaderHeight(0);
        }
    }

    /**
     * 上拉加载是否可用；不可用时隐藏底部文字，setFooterText 可再显示
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            showFooterText(mFooterText);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * 停止刷新，收起头部
     */
    public void stopRefresh() {
        // Does nothing unless a refresh is running, so a stray call leaves the header as it is.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            pbHeader.setVisibility(View.GONE);
            setHeaderHeight(0);
        }
    }

    /**
     * 停止加载，底部恢复为最后设置的文字
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            showFooterText(mFooterText);
        }
    }

    /**
     * 设置底部文字并显示底部
     */
    public void setFooterText(String text) {
        mFooterText = text;
        showFooterText(text);
    }

    /**
     * 隐藏底部文字（底部仍在列表中）
     */
    public void hideFooterView() {
        mFooterContent.setVisibility(View.GONE);
    }

    public View getFooterView() {
        return mFooterView;
    }

    private void showFooterText(String text) {
        pbFooter.setVisibility(View.GONE);
        tvFooterHint.setText(text);
        mFooterContent.setVisibility(View.VISIBLE);
    }

    private void startLoadMore() {
        // Prevents a second onLoadMore while one is running, for example a footer click during a
        // pull-up load; without a listener nothing starts.
        if (mPullLoading || mListViewListener == null) {
            return;
        }
        mPullLoading = true;
        pbFooter.setVisibility(View.VISIBLE);
        tvFooterHint.setText("正在加载...");
        mFooterContent.setVisibility(View.VISIBLE);
        mListViewListener.onLoadMore();
    }

    private void startRefresh() {
        // Set before setHeaderHeight so that call skips its pull hint and the refreshing text
        // below stays.
        mPullRefreshing = true;
        setHeaderHeight(mHeaderHeight);
        pbHeader.setVisibility(View.VISIBLE);
        tvHeaderHint.setText("正在刷新...");
        // Without a listener the header stays open until stopRefresh.
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void setHeaderHeight(int height) {
        // A drag back up can ask for a negative height, which is held at 0.
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        lp.height = height;
        mHeaderContent.setLayoutParams(lp);
        if (!mPullRefreshing) {
            // While refreshing, the hint is left as startRefresh set it.
            tvHeaderHint.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    private void setFooterPull(int pull) {
        mFooterPull = pull < 0 ? 0 : pull;
        // The pull shows as bottom padding on the footer view, which lengthens the end of the
        // list.
        mFooterView.setPadding(0, 0, 0, mFooterPull);
        if (!mPullLoading) {
            tvFooterHint.setText(mFooterPull > mPullLoadDelta ? "松开载入更多" : mFooterText);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down. In the footer branch, getCount() - 1 is the
                // footer's own position, so that branch needs the footer on screen and an upward
                // move, which adds to mFooterPull.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows only while position 0 (the header) is visible and the header is
                // already open or the finger moves down; once it is open, moving up shrinks it
                // through the same sum.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderContent.getLayoutParams().height > 0 || deltaY > 0)) {
                    // 第一项显示时下拉：展开头部
                    setHeaderHeight(mHeaderContent.getLayoutParams().height + (int) (deltaY / OFFSET_RADIO));
                    // Keeps the list at its top so the growing header stays in view.
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (mFooterPull > 0 || deltaY < 0)) {
                    // 最后一项显示时上拉：拉高底部
                    setFooterPull(mFooterPull - (int) (deltaY / OFFSET_RADIO));
                }
                break;
            default:
                // Every other action, UP and CANCEL among them, ends the gesture and resets the
                // tracking.
                mLastY = -1;
                if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > 0) {
                    // With pull refresh on, a release past mHeaderHeight starts the refresh, which
                    // holds the header at exactly mHeaderHeight; 70 dp released against a 60 dp
                    // threshold refreshes, and 50 dp collapses.
                    if (mEnablePullRefresh && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (mFooterPull > 0) {
                    // bLoad is read before setFooterPull(0) zeroes mFooterPull, so the decision
                    // uses the distance at release.
                    boolean bLoad = mEnablePullLoad && mFooterPull > mPullLoadDelta;
                    setFooterPull(0);
                    if (bLoad) {
                        startLoadMore();
                    }
                }
                break;
        }
        // The event still goes on to ListView, so normal scrolling and clicks keep working
        // alongside the pull handling.
        return super.onTouchEvent(ev);
    }

    /**
     * 下拉刷新、加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
