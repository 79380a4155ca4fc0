/*
 * Draws the footer a RecyclerView shows when there is no more data to load: an icon with a text
 * label beside it, centred as a pair across the list and vertically centred in a band just below
 * the last visible child. The constructor loads the drawable, colour, sizes and string once, and
 * pre-measures the label's width and line height. onDrawLoadMore then only recomputes positions on
 * each draw. It also stores the footer band height in mLoadMorePadding for the base class.
 */
package com.handmark.pulltorefresh.library.footer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talmelia.R;

/**
 * 没有更多时默认显示的脚布局
 */
public class EndLoadMoreView extends BaseLoadMoreView {
    private Drawable mEndDrawable;
    private String mEndText;
    private Rect mBounds;
    private Paint mPaint;
    private int mEndMargin;
    private float mEndTextWidth;
    private float mEndTextHeight;


    public EndLoadMoreView(Context context, RecyclerView parent) {
        super(context, parent);

        Resources resources = context.getResources();
        int endTextColor;
        // API 23 added theme-aware overloads of getDrawable and getColor; older devices must use
        // the one-argument forms.
        if (Build.VERSION.SDK_INT < 23) {
            mEndDrawable = resources.getDrawable(R.drawable.end);
            endTextColor = resources.getColor(R.color.end_text);
        } else {
            mEndDrawable = resources.getDrawable(R.drawable.end, null);
            endTextColor = resources.getColor(R.color.end_text, null);
        }
        mBounds = new Rect();

        // mEndMargin is the horizontal gap between the icon's right edge and the start of the
        // text.
        mEndMargin = resources.getDimensionPixelSize(R.dimen.loading_margin);
        mLoadMorePadding = resources.getDimensionPixelSize(R.dimen.end_foot_h);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.end_text));
        mPaint.setColor(endTextColor);
        mEndText = resources.getString(R.string.end);
        mEndTextWidth = mPaint.measureText(mEndText);

        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        mPaint.getFontMetrics(fontMetrics);
        // The line height runs from ascent (negative) to descent, rounded up, so it covers the
        // full glyph box and not just the cap height.
        mEndTextHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    protected void onDrawLoadMore(Canvas canvas, RecyclerView parent) {
        super.onDrawLoadMore(canvas, parent);

        int paddingLeft = parent.getPaddingLeft();
        int width = parent.getMeasuredWidth();
        int paddingRight = parent.getPaddingRight();

        // With no children the index is -1, lastChild is null and the footer is laid out from y =
        // 0.
        View lastChild = parent.getChildAt(parent.getChildCount() - 1);
        int itemBottom = 0;
        RecyclerView.LayoutParams layoutParams;
        if (lastChild != null) {
            layoutParams = (RecyclerView.LayoutParams) lastChild.getLayoutParams();
            itemBottom = lastChild.getBottom() + layoutParams.bottomMargin;
        }

        // Centres icon, gap and text together: with width 1080, no padding, text 200, icon 40 and
        // gap 20, left = (1080 - 260) / 2 = 410, right = 450, and the text starts at 470.
        int left = (int) ((width - paddingRight - paddingLeft - mEndTextWidth - mEndDrawable.getIntrinsicWidth() - mEndMargin) * 0.5f);
        int right = left + mEndDrawable.getIntrinsicWidth();
        // Centres the icon inside the footer band: with a band of 100 and an icon of 40, top =
        // itemBottom + 30.
        int top = (int) (itemBottom + (mLoadMorePadding - mEndDrawable.getIntrinsicHeight()) * 0.5f);
        int bottom = top + mEndDrawable.getIntrinsicHeight();
        mBounds.set(left, top, right, bottom);

        mEndDrawable.setBounds(mBounds);
        mEndDrawable.draw(canvas);
        // The y argument is the text baseline: band centre plus half the line height.
        canvas.drawText(mEndText, right + mEndMargin, itemBottom + (mLoadMorePadding + mEndTextHeight) * 0.5f, mPaint);
    }
}
