package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.bravafen.yatapp.tool.DataTools;

/**
 * A ScrollView with pull-down refresh. Pulled down at its top, its content follows the finger by
 * half the distance and a hint shows in the gap; released beyond the refresh height it calls
 * refresh() on its listener and keeps the gap open until stopRefresh.
 */
public class PullScrollView extends ScrollView {

    public interface onRefreshListener {
        void refresh();
    }

    private onRefreshListener mListener;
    private final int mRefreshHeight;      // 达到此高度松开即刷新
    private final int mTouchSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mStartY;
    private float mPull;                   // 内容下移的距离
    private boolean mPulling = false;
    private boolean mRefreshing = false;

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = DataTools.dip2px(context, 60);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(DataTools.dip2px(context, 14));
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(onRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Ends the refresh: the content goes back to the top.
     */
    public void stopRefresh() {
        mRefreshing = false;
        setPull(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A pull down at the top is taken from the children, also when the content is too short to
     * scroll (ScrollView then takes nothing).
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing && getScrollY() == 0 && ev.getY() - mStartY > mTouchSlop) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && getScrollY() == 0 && (mPulling || ev.getY() > mStartY)) {
                    mPulling = true;
                    setPull(Math.max(0, ev.getY() - mStartY) / 2);
                    return true;
                }
                // 未到顶部时，起点随手指移动
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (mPull >= mRefreshHeight && mListener != null) {
                        mRefreshing = true;
                        setPull(mRefreshHeight);
                        mListener.refresh();
                    } else {
                        setPull(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setPull(float pull) {
        mPull = pull;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(pull);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPull > 0) {
            String hint = mRefreshing ? "正在刷新..." : mPull >= mRefreshHeight ? "松开刷新" : "下拉刷新";
            canvas.drawText(hint, getWidth() / 2f, getScrollY() + mPull / 2 + mPaint.getTextSize() / 2, mPaint);
        }
    }
}
