/*
 * Draws one blood-pressure marker on a chart whose plot area is bounded by startX/stopX and
 * startY/stopY from MRBaseView, with diastolic on the x axis and systolic on the y axis.
 * setHealthRecord must run before the view draws, because it fills the clamped sbp/dbp values that
 * drawCircle places through getX and getY. onDraw lets the base class draw first, then paints the
 * marker on top.
 */
package com.talmelia.meatureresult.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.talmelia.R;
import com.talmelia.healthreport.bean.HealthRecord;

public class MeatureResultChartView extends MRBaseView
{
    private static final String TAG = "MeatureResultChartView";

    private HealthRecord healthRecord;
    // 限定在图表范围内的高压、低压，记录本身不改
    private int sbp, dbp;

    final Resources resources = getResources();

    private int CIRCLE = resources.getColor(R.color.k_comon_meature_blood_text_color);

    public MeatureResultChartView(Context context)
    {
        super(context);
    }

    public MeatureResultChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MeatureResultChartView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Clamping keeps the point inside the axes: an sbp of 260 becomes 240 and a dbp of 50 becomes
     * 60. A null record throws before any field changes.
     */
    public void setHealthRecord(HealthRecord healthRecord)
    {
        sbp = healthRecord.sbp_value;
        dbp = healthRecord.dbp_value;
        if (sbp > 240)
        {
            sbp = 240;
        }
        else if (sbp < 90)
        {
            sbp = 90;
        }
        
        if (dbp < 60)
        {
            dbp = 60;
        }
        else if (dbp > 130)
        {
            dbp = 130;
        }
        this.healthRecord = healthRecord;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The size is fixed at MeatureW by MeatureH, whatever the parent's measure specs ask for.
        this.setMeasuredDimension((int) MeatureW, (int) MeatureH);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawCircle(canvas);
    }

    private void drawCircle(Canvas canvas)
    {
        float x = getX(dbp);
        float y = getY(sbp);
        float r = COLORSIGN;
        // Two concentric circles share the centre: an opaque core of radius COLORSIGN/2, then a
        // translucent halo (alpha 100 of 255) of the full COLORSIGN radius.
        Paint p = new Paint();
        p.reset();
        p.setAntiAlias(true);
        p.setColor(CIRCLE);
        canvas.drawCircle(x, y, r / 2, p);
        p.reset();
        p.setAntiAlias(true);
        p.setColor(CIRCLE);
        p.setAlpha(100);
        canvas.drawCircle(x, y, r, p);
    }

    /**
     * Maps the range 60..130 linearly onto startX..stopX, so 95 gives startX + width*35/70, the
     * midpoint.
     */
    private float getX(int x)
    {
        float width = (float) (stopX - startX);
        float r = width * (x - 60) / (130 - 60);
        return startX + r;
    }

    /**
     * Maps 90..240 onto stopY..startY, inverted so that higher values sit higher on screen; 165
     * gives stopY - height/2.
     */
    private float getY(int y)
    {
        float hight = (float) (stopY - startY);
        float r = (float) (hight * (y - 90) / (240 - 90));
        return stopY - r;
    }
}
