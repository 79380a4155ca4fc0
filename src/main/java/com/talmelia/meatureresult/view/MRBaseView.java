/*
 * Draws a fixed-size blood-pressure chart. At the top is a legend row of five colour swatches with
 * labels; below it is a grid filled with five nested coloured rectangles, tick labels along both
 * axes and the two axis lines. Every size is scaled from the screen width and height held in
 * KApplication against a 720 by 1280 reference. All three constructors compute the same layout, so
 * a change has to be made in each. onMeasure reports that computed size whatever the parent
 * offers, and onDraw runs the drawing steps in an order where later steps paint over earlier ones.
 * The public startX, stopX, startY and stopY carry the grid bounds.
 */
package com.talmelia.meatureresult.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talmelia.R;
import com.talmelia.base.KApplication;

public class MRBaseView extends View {

    private static final String TAG = "MRBaseView";
    /**
     * The field initialisers below read resources, so this field has to be declared before them;
     * fields initialise in declaration order.
     */
    final Resources resources = getResources();
    private int TAG_COCLOR_ONE = resources
            .getColor(R.color.k_comon_meature_blood_tag_color_one);
    private int TAG_COCLOR_TWO = resources
            .getColor(R.color.k_comon_meature_blood_tag_color_two);
    private int TAG_COCLOR_THREE = resources
            .getColor(R.color.k_comon_meature_blood_tag_color_three);
    private int TAG_COCLOR_FOUR = resources
            .getColor(R.color.k_comon_meature_blood_tag_color_four);
    private int TAG_COCLOR_FIVE = resources
            .getColor(R.color.k_comon_meature_blood_tag_color_five);
    private int BACK_LINE = resources.getColor(R.color.k_comon_meature_blood_color_back_gege_line);
    private int KK_LINE_COLOR = resources.getColor(R.color.k_comon_meature_blood_colorwai_line);
    private int BLOOD_TEXT_COLOR = resources.getColor(R.color.k_comon_meature_blood_text_color);
    private String sdpString = resources.getString(R.string.k_meature_result_h_sdp);
    private String sdp1String = resources.getString(R.string.k_meature_result_h_sdp1);
    private String dbpString = resources.getString(R.string.k_meature_result_l_dbp);
    private String dbp1String = resources.getString(R.string.k_meature_result_l_dbp1);
    private String textOne = resources.getString(R.string.k_meature_result_l_one);
    private String textTwo = resources.getString(R.string.k_meature_result_l_two);
    private String textThree = resources.getString(R.string.k_meature_result_l_three);
    private String textFour = resources.getString(R.string.k_meature_result_l_four);
    private String textFive = resources.getString(R.string.k_meature_result_l_five);
    /**
     * The screen size is read once, at construction. If it is zero, every layout value derived
     * from it is zero too.
     */
    private float APPH = KApplication.screen_height;
    private float APPW = KApplication.screen_width;

    // Data_text
    private float paddingTop_ONE; // 高压text文字PaddinhTop
    private float paddingTop_TWO; // 色标高度
    private float paddingTagColorLeft; // 色标PadginLeft
    /**
     * Swatch size. It is used both as the stroke width, which sets the legend line's thickness,
     * and as the line's length; at a width of 720 it is 18 px.
     */
    public float COLORSIGN; // 色标高度
    private float paddingLeftGridChart; // Grid左侧PaddingLeft
    private float tagTextSize;
    private float chartSpaceY;  // GridY轴的间隔
    private float chartSpaceX;  // GridX轴的间隔
    private float paddingLeft;
    private float paddingLeftTWO;
    private float PADDING_TOP_Y; // grid顶部paddingtop


    // bp view宽度
    public float MeatureW;
    // bp view高度
    public float MeatureH;

    public float startX; // x轴起点
    public float stopX; // x轴尽点
    public float startY; // y轴起点
    public float stopY; // y轴尽点

    public MRBaseView(Context context) {
        super(context);

        // bp view 宽度固定
        MeatureW = APPW;
        // bp view 高度自适应
        MeatureH = 580 * APPH / 1280f;

        // Horizontal sizes scale with the width and the grid's vertical sizes with the height. On
        // a 1080 by 1920 screen, chartSpaceX is 90 * 1080 / 720 = 135 and chartSpaceY is 76 * 1920
        // / 1280 = 114.
        paddingTop_ONE = 44f * APPW / 720;
        paddingTop_TWO = 7f * APPW / 144;
        paddingTagColorLeft = 160f * APPW / 720;
        COLORSIGN = 18f * APPW / 720;
        paddingLeftGridChart = 80f * APPW / 720;
        tagTextSize = 30f * APPW / 720;
        chartSpaceY = 76f * APPH / 1280f;
        chartSpaceX = 90f * APPW / 720;
        paddingLeft = 20f * APPW / 720;
        paddingLeftTWO = 46f * APPW / 720;
        PADDING_TOP_Y = 90f * APPH / 1280f;

        // The grid spans seven X steps and five Y steps from its top-left corner; at 720 by 1280
        // that is x 80 to 710 and y 90 to 470.
        startX = paddingLeftGridChart;
        stopX = paddingLeftGridChart + 7 * chartSpaceX;
        startY = PADDING_TOP_Y;
        stopY = PADDING_TOP_Y + 5 * chartSpaceY;

    }

    public MRBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // bp view 宽度固定
        MeatureW = APPW;
        // bp view 高度自适应
        MeatureH = 580 * APPH / 1280f;

        paddingTop_ONE = 44f * APPW / 720;
        paddingTop_TWO = 7f * APPW / 144;
        paddingTagColorLeft = 160f * APPW / 720;
        COLORSIGN = 18f * APPW / 720;
        paddingLeftGridChart = 80f * APPW / 720;
        tagTextSize = 30f * APPW / 720;
        chartSpaceY = 76f * APPH / 1280f;
        chartSpaceX = 90f * APPW / 720;
        paddingLeft = 20f * APPW / 720;
        paddingLeftTWO = 46f * APPW / 720;
        PADDING_TOP_Y = 90f * APPH / 1280f;

        startX = paddingLeftGridChart;
        stopX = paddingLeftGridChart + 7 * chartSpaceX;
        startY = PADDING_TOP_Y;
        stopY = PADDING_TOP_Y + 5 * chartSpaceY;

    }

    public MRBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // bp view 宽度固定
        MeatureW = APPW;
        // bp view 高度自适应
        MeatureH = 580 * APPH / 1280f;

        paddingTop_ONE = 44f * APPW / 720;
        paddingTop_TWO = 7f * APPW / 144;
        paddingTagColorLeft = 160f * APPW / 720;
        COLORSIGN = 18f * APPW / 720;
        paddingLeftGridChart = 80f * APPW / 720;
        tagTextSize = 30f * APPW / 720;
        chartSpaceY = 76f * APPH / 1280f;
        chartSpaceX = 90f * APPW / 720;
        paddingLeft = 20f * APPW / 720;
        paddingLeftTWO = 46f * APPW / 720;
        PADDING_TOP_Y = 90f * APPH / 1280f;

        startX = paddingLeftGridChart;
        stopX = paddingLeftGridChart + 7 * chartSpaceX;
        startY = PADDING_TOP_Y;
        stopY = PADDING_TOP_Y + 5 * chartSpaceY;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so wrap_content or match_parent do not change the size;
        // the float sizes are truncated to int.
        setMeasuredDimension((int) MeatureW, (int) MeatureH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: the legend and the background come first, the tick labels next, and the
        // axis lines last, so the lines sit on top of the filled rectangles.
        onTextTag(canvas);
        ondrawBackColor(canvas); // grid background color draw
        ondrawX(canvas); // X轴坐标
        ondrawY(canvas); // Y轴坐标
        ondrawXY(canvas); // XY轴的实线 轮廓

    }

    /**
     * @param canvas canvas 绘制颜色
     */
    private void ondrawBackColor(Canvas canvas) {
        // Paints five rectangles that all share the grid's left and bottom edges, from largest to
        // smallest, so each smaller one covers the lower-left corner of the previous one and the
        // result is a stepped set of bands. At 720 by 1280 the first spans x 80 to 620 and y 166
        // to 470, and the last spans x 80 to 305 and y about 371 to 470.
        float startX = paddingLeftGridChart;
        float startY = PADDING_TOP_Y;
        float endtY = 5 * chartSpaceY;
        Paint painte = new Paint();
        painte.reset();
        painte.setAntiAlias(true);

        // 非最底部锯齿
        painte.setColor(TAG_COCLOR_FIVE);
        float start_X = startX;
        float start_Y = startY + chartSpaceY;
        float end_X = startX + 6 * chartSpaceX;
        float end_Y = startY + endtY;
        canvas.drawRect(start_X, start_Y, end_X, end_Y, painte);

        painte.setColor(TAG_COCLOR_FOUR);
        start_X = startX;
        // The extra chartSpaceY / 30 and chartSpaceX / 10 move an inner rectangle's top down and
        // its right edge left of the nearest grid step; with chartSpaceY at 76, the top moves
        // about 2.5 px.
        start_Y = startY + chartSpaceY * 2 + chartSpaceY / 30f;
        end_X = startX + 5 * chartSpaceX - chartSpaceX / 10f;
        end_Y = startY + endtY;
        canvas.drawRect(start_X, start_Y, end_X, end_Y, painte);

        painte.setColor(TAG_COCLOR_THREE);
        start_X = startX;
        start_Y = startY + 8f / 3 * chartSpaceY + chartSpaceY / 30f;
        end_X = startX + 4 * chartSpaceX - chartSpaceX / 10f;
        end_Y = startY + endtY;
        canvas.drawRect(start_X, start_Y, end_X, end_Y, painte);

        painte.setColor(TAG_COCLOR_TWO);
        start_X = startX;
        start_Y = startY + 10f / 3 * chartSpaceY + chartSpaceY / 30f;
        end_X = startX + 3 * chartSpaceX - chartSpaceX / 10f;
        end_Y = startY + endtY;
        canvas.drawRect(start_X, start_Y, end_X, end_Y, painte);

        painte.setColor(TAG_COCLOR_ONE);
        start_X = startX;
        start_Y = startY + 11f / 3 * chartSpaceY + chartSpaceY / 30f;
        end_X = startX + 5f / 2 * chartSpaceX;
        end_Y = startY + endtY;
        canvas.drawRect(start_X, start_Y, end_X, end_Y, painte);
    }

    /**
     * Draws the bottom axis and the left axis. The bottom line's length is 10 * chartSpaceY, a
     * vertical step, so its end follows the screen height rather than the X grid; at 720 by 1280
     * it runs from x 80 to 840.
     */
    private void ondrawXY(Canvas canvas) {
        float startX = paddingLeftGridChart;
        float startY = PADDING_TOP_Y + 5 * chartSpaceY;
        float startY_top = PADDING_TOP_Y;
        Paint paint = new Paint();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setColor(KK_LINE_COLOR);
        canvas.drawLine(startX, startY, startX + 10 * chartSpaceY, startY,
                paint);
        canvas.drawLine(startX, startY_top, startX, startY, paint);
    }


    /**
     * Writes the Y labels 210, 180, 150, 120 and 90 on successive grid lines, starting one step
     * below the top. The counter starts at 240, which is not drawn when i is 0, and drops by 30 on
     * each pass. After the loop, startY is six steps down (546 at a height of 1280), and the axis
     * title is drawn there, right-aligned to the view width.
     */
    private void ondrawY(Canvas canvas) {
        Paint paint = new Paint();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setTextSize(tagTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float frimonHight = fm.bottom - fm.top;
        int xNumber = 240;
        String shumuY = String.valueOf(xNumber);
        int shuY = getTextWidth(paint, shumuY);
        float startY = PADDING_TOP_Y;

        float startX = paddingLeftGridChart;

        float yNumberRect = chartSpaceY;
        for (int i = 0; i < 6; i++) {
            int shuY2 = getTextWidth(paint, shumuY);
            paint.setColor(BLOOD_TEXT_COLOR);
            if (i > 0) {
                // A two-digit label such as 90 measures narrower than 240, so it is moved right by
                // a third of 240's width, using integer division.
                if (shuY2 < shuY) {
                    canvas.drawText(shumuY, paddingLeft + shuY / 3, frimonHight / 4f
                            + startY, paint);
                } else {
                    canvas.drawText(shumuY, paddingLeft, frimonHight / 4f
                            + startY, paint);
                }
                paint.setColor(BACK_LINE);
            }
            xNumber = xNumber - 30;
            shumuY = String.valueOf(xNumber);
            startY = startY + chartSpaceY;
        }

        String startYtitle = dbpString + dbp1String;
        paint.setTextSize(tagTextSize);
        paint.setColor(BLOOD_TEXT_COLOR);
        Paint.FontMetrics fm1 = paint.getFontMetrics();
        float textHeight1 = fm1.bottom - fm1.top;
        float textLength1 = paint.measureText(startYtitle);
        canvas.drawText(startYtitle,
                getWidth() - textLength1, startY, paint);
    }

    /**
     * Writes the X labels 70 to 120 in steps of 10 under the bottom axis, each centred on one of
     * grid lines one to six. The 60 at the origin is skipped when i is 0. Each baseline sits
     * tagTextSize below the axis; at 720 by 1280 that is y 500, inside the 580 px view height.
     */
    private void ondrawX(Canvas canvas) {
        Paint paint1 = new Paint();
        paint1.reset();
        paint1.setAntiAlias(true);
        paint1.setColor(BLOOD_TEXT_COLOR);
        paint1.setStrokeWidth(1);
        paint1.setTextSize(tagTextSize);

        int yNumber = 60;
        String shumuY = String.valueOf(yNumber);
        float startX = paddingLeftGridChart;

        float startY = PADDING_TOP_Y + 5 * chartSpaceY;

        for (int i = 0; i < 7; i++) {
            paint1.setColor(BLOOD_TEXT_COLOR);
            int shuY = getTextWidth(paint1, shumuY);
            if (i != 0 && i != 7) {
                canvas.drawText(shumuY, startX - shuY / 2, startY + tagTextSize,
                        paint1);
            }
            paint1.setColor(BACK_LINE);
            yNumber = yNumber + 10;
            shumuY = String.valueOf(yNumber);
            startX = startX + chartSpaceX;
        }
    }

    /**
     * Draws two title lines at the top left, the second one font-height below the first, then a
     * row of five legend entries. Each entry is a swatch line in its colour followed by its label.
     * An entry's start is derived from the previous one: the previous swatch end plus the label
     * width plus 6/5 of COLORSIGN, so a long label pushes later swatches to the right.
     */
    private void onTextTag(Canvas canvas) {
        Paint p = new Paint();
        float startX = paddingTagColorLeft;
        float stopX = startX + COLORSIGN;
        float startY = paddingTop_ONE; // 色标按的高度

        p.reset();
        p.setAntiAlias(true);
        p.setColor(TAG_COCLOR_ONE);
        p.setStrokeWidth(COLORSIGN);
        p.setColor(BLOOD_TEXT_COLOR);
        p.setTextSize(tagTextSize);
        Paint.FontMetrics fm1 = p.getFontMetrics();// bp
        float textHeight1 = fm1.bottom - fm1.top;
        canvas.drawText(sdpString, paddingLeftTWO, paddingTop_ONE, p); // bp

        p.reset();
        p.setAntiAlias(true);
        p.setColor(TAG_COCLOR_ONE);
        p.setStrokeWidth(COLORSIGN);
        p.setColor(BLOOD_TEXT_COLOR);
        p.setTextSize(tagTextSize);
        canvas.drawText(sdp1String, paddingLeft, paddingTop_ONE + textHeight1,
                p); // sdp

        for (int i = 0; i < 5; i++) {
            p.reset();
            p.setAntiAlias(true);
            p.setColor(color(i));
            p.setStrokeWidth(COLORSIGN);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            // At a width of 720, the 18 px stroke centred on y 35 covers y 26 to 44 and ends on
            // the labels' baseline at 44.
            canvas.drawLine(startX, paddingTop_TWO, stopX, paddingTop_TWO, p);
            // The label starts this far to the right of the swatch's left edge, just past its
            // length; at a width of 720 that is 21.6 px against an 18 px swatch.
            float textpaddingTop = 6f * COLORSIGN / 5;
            p.reset();
            p.setAntiAlias(true);
            p.setColor(TAG_COCLOR_ONE);
            p.setStrokeWidth(COLORSIGN);
            p.setColor(BLOOD_TEXT_COLOR);
            p.setTextSize(tagTextSize);
            String string = string(i);
            int length1 = getTextWidth(p, string);
            canvas.drawText(string, startX + textpaddingTop, startY, p);
            startX = stopX + length1 + textpaddingTop;
            stopX = startX + COLORSIGN;
        }
    }

    // 根据情况获取颜色
    private int color(int index) {
        // Maps legend index 0 to 4 to the five tag colours in order; any other index returns -1.
        int monitorstatusCol;
        switch (index) {
            case 0:
                monitorstatusCol = TAG_COCLOR_ONE;
                break;

            case 1:
                monitorstatusCol = TAG_COCLOR_TWO;
                break;

            case 2:
                monitorstatusCol = TAG_COCLOR_THREE;
                break;

            case 3:
                monitorstatusCol = TAG_COCLOR_FOUR;
                break;

            case 4:
                monitorstatusCol = TAG_COCLOR_FIVE;
                break;

            default:
                monitorstatusCol = -1;
                break;
        }
        return monitorstatusCol;
    }

    /**
     * Uses the same index order as color, so entry i pairs the i-th colour with the i-th label. An
     * index outside 0 to 4 gives null, which getTextWidth treats as zero width.
     */
    private String string(int index) {
        String string_;
        switch (index) {
            case 0:
                string_ = textOne;
                break;

            case 1:
                string_ = textTwo;
                break;

            case 2:
                string_ = textThree;
                break;

            case 3:
                string_ = textFour;
                break;

            case 4:
                string_ = textFive;
                break;

            default:
                string_ = null;
                break;
        }
        return string_;
    }

    /**
     * Adds up the per-character widths, rounding each one up, so the total is at least the raw sum
     * and less than that sum plus one pixel per character. A null or empty string returns 0.
     */
    private static int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

}
