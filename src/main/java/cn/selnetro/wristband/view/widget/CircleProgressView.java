/*
 * Draws a circular progress ring: a thin gray full circle as the track, then a thicker gradient
 * arc with rounded ends whose sweep is mProgress / mMaxProgress of 360 degrees, starting at the
 * top. setProgress stores the value and invalidates so onDraw repaints, while setMaxProgress does
 * not invalidate, so a new maximum shows only at the next redraw. Both stroke widths come from
 * dimension resources read in the constructor.
 */
package cn.selnetro.wristband.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talmelia.R;

public class CircleProgressView extends View {
    private int mMaxProgress = 100;

    private int mProgress = 0;

    private final Context mContext;

    private final RectF mRectF;

    private final Paint mPaint;

    /**
     * Thin track stroke; the default is replaced by a resource value in the constructor.
     */
    private int mCircleLineStrokeWidth = 5;

    /**
     * Thick progress stroke, also used as the inset of the drawing rectangle.
     */
    private int mCircleLineStrokeWidth2 = 20;

    /**
     * Built lazily on the first draw and then reused; it spans a fixed resource size, not the
     * view's size.
     */
    private LinearGradient lg;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mRectF = new RectF();
        mPaint = new Paint();
        mCircleLineStrokeWidth = mContext.getResources().getDimensionPixelOffset(
                R.dimen.testing_circle_stroke_samll);
        mCircleLineStrokeWidth2 = mContext.getResources().getDimensionPixelOffset(
                R.dimen.testing_circle_stroke_big);

    }

    int width;

    int height;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        width = this.getWidth();
        height = this.getHeight();
        // Uses the smaller side for both, so the arc stays circular in a non-square view, anchored
        // at the top-left.
        if (width != height) {
            int min = Math.min(width, height);
            width = height = min;
        }
        if (lg == null) {
            int shaderWidth = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.testing_circle);
            lg = new LinearGradient(0, 0, shaderWidth, shaderWidth, Color.parseColor("#3BD4DE"),
                    Color.parseColor("#0086DC"), Shader.TileMode.MIRROR);
        }
        mPaint.setAntiAlias(true);

        canvas.drawColor(Color.TRANSPARENT);

        mPaint.setStrokeWidth(mCircleLineStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        // Insets by the thick stroke width so the wide progress arc is not clipped; e.g. a 200 px
        // view with a 20 px inset draws within 20 to 180.
        mRectF.left = mCircleLineStrokeWidth2;
        mRectF.top = mCircleLineStrokeWidth2;
        mRectF.right = width - mCircleLineStrokeWidth2;
        mRectF.bottom = height - mCircleLineStrokeWidth2;
        mPaint.setColor(Color.parseColor("#d7d7d7"));

        mPaint.setShader(null);

        canvas.drawArc(mRectF, -90, 360, false, mPaint);

        // Draws the progress sweep in gray at the thin width; with mProgress 25 and maximum 100
        // the sweep is 90 degrees.
        canvas.drawArc(mRectF, -90, 360 * ((float)mProgress / mMaxProgress), false, mPaint);

        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mCircleLineStrokeWidth2);
        mPaint.setShader(lg);

        // Draws the same sweep again with the thick gradient stroke on top, covering the gray one
        // beneath.
        canvas.drawArc(mRectF, -90, 360 * ((float)mProgress / mMaxProgress), false, mPaint);
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int mMaxProgress) {
        this.mMaxProgress = mMaxProgress;
    }

    public void setProgress(int mProgress) {
        this.mProgress = mProgress;

        // Schedules a redraw so the new sweep appears.
        this.invalidate();
    }
}
