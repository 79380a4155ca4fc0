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

    public void setHealthRecord(HealthRecord healthRecord)
    {
        if (healthRecord.sbp_value > 240)
        {
            healthRecord.sbp_value = 240;
        }
        else if (healthRecord.sbp_value < 90)
        {
            healthRecord.sbp_value = 90;
        }
        
        if (healthRecord.dbp_value < 60)
        {
            healthRecord.dbp_value = 60;
        }
        else if (healthRecord.dbp_value > 130)
        {
            healthRecord.dbp_value = 130;
        }
        this.healthRecord = healthRecord;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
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
        float x = getX(healthRecord.dbp_value);
        float y = getY(healthRecord.sbp_value);
        float r = COLORSIGN;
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

    private float getX(int x)
    {
        float width = (float) (stopX - startX);
        float r = width * (x - 60) / (130 - 60);
        return startX + r;
    }

    private float getY(int y)
    {
        float hight = (float) (stopY - startY);
        float r = (float) (hight * (y - 90) / (240 - 90));
        return stopY - r;
    }
}
