package com.bravafen.yatapp.widgets.Charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bravafen.yatapp.tool.DataTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart drawn on the view's canvas: one bar per value, its label underneath and its value
 * above it, the highest value reaching the top. showNum bars share the width; with more values the
 * chart scrolls sideways under the finger. A null value is drawn as 0.
 */
public class BarChartView extends View {
    private List<Double> mValues = new ArrayList<>();
    private List<String> mLabels = new ArrayList<>();
    private int mShowNum = 12;
    private boolean mCanClickAnimation;
    /**
     * How far the bars are scrolled to the left, in pixels.
     */
    private float mOffset;
    private float mDownX, mLastX;
    /**
     * The tapped bar, which grows again from 0 while mProgress runs up to 1.
     */
    private int mSelected = -1;
    private float mProgress = 1;
    private Paint mBarPaint, mTextPaint;
    private DecimalFormat mFormat = new DecimalFormat("0.##");

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setColor(Color.parseColor("#1E88E5"));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(DataTools.dip2px(context, 12));
    }

    /**
     * Number of bars that fit the width at once.
     */
    public void setShowNum(int showNum) {
        mShowNum = showNum;
        invalidate();
    }

    /**
     * Whether a tapped bar grows again from 0.
     */
    public void setCanClickAnimation(boolean canClickAnimation) {
        mCanClickAnimation = canClickAnimation;
    }

    /**
     * Draws the values with their labels from the first bar on.
     */
    public void setDatas(List<Double> values, List<String> labels) {
        mValues = values;
        mLabels = labels;
        mOffset = 0;
        mSelected = -1;
        invalidate();
    }

    private float getBarSpace() {
        return (float) getWidth() / mShowNum;
    }

    private double getValue(int i) {
        Double value = mValues.get(i);
        return value == null ? 0 : value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float space = getBarSpace();
        float textHeight = mTextPaint.getTextSize();
        float bottom = getHeight() - textHeight * 2;
        float top = textHeight * 2;
        double max = 0;
        for (int i = 0; i < mValues.size(); i++) {
            max = Math.max(max, getValue(i));
        }
        for (int i = 0; i < mValues.size(); i++) {
            double value = getValue(i);
            float height = max > 0 ? (float) (value / max * (bottom - top)) : 0;
            if (i == mSelected) {
                height = height * mProgress;
            }
            float center = space * i + space / 2 - mOffset;
            if (height > 0) {
                canvas.drawRect(center - space / 4, bottom - height, center + space / 4, bottom, mBarPaint);
            }
            canvas.drawText(mFormat.format(value), center, bottom - height - textHeight / 2, mTextPaint);
            if (i < mLabels.size()) {
                canvas.drawText(mLabels.get(i), center, bottom + textHeight * 3 / 2, mTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastX = mDownX;
                return true;
            case MotionEvent.ACTION_MOVE:
                float maxOffset = Math.max(0, getBarSpace() * mValues.size() - getWidth());
                mOffset = Math.max(0, Math.min(maxOffset, mOffset + mLastX - event.getX()));
                mLastX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (mCanClickAnimation && Math.abs(event.getX() - mDownX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mSelected = (int) ((event.getX() + mOffset) / getBarSpace());
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mProgress = (float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                    animator.start();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
