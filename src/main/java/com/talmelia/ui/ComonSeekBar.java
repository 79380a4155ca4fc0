/*
 * Draws a six-level graded bar: a text label above each colored segment, and an arrow bitmap below
 * that marks pointY on a 0–120 scale of twenty units per segment. setPoint stores the value and
 * invalidates the view. onDraw recomputes every position from the current width, padding and
 * height, so no geometry is cached between draws. The label array and the color array are
 * index-aligned: the loop walks the colors and reads the label at the same index.
 */
package com.talmelia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talmelia.R;
import com.talmelia.base.KApplication;

/**
 * 分级指示条，箭头标出当前值所在的位置
 *
 */
public class ComonSeekBar extends View {
	private String TAG = ComonSeekBar.class.getSimpleName();
	private Paint paint = new Paint();
	//0 - 120
	private int pointY = 0;
	private String[] testArray = new String[] {
			"偏低", "正常", "正常高值", "轻度", "中度", "重度"
	};

	/**
	 * Field initializers run after the View constructor, so getResources() already works here.
	 * Each color is resolved once per instance.
	 */
	final Resources resources = getResources();
	int blue = resources.getColor(R.color.blue_circle); //蓝色
	int green = resources.getColor(R.color.green_circle); //绿色
	int yellowLight = resources.getColor(R.color.yellow_light_circle); //浅黄色
	int yellow = resources.getColor(R.color.yellow_circle); //黄色
	int yellowDeep = resources.getColor(R.color.yellow_deep_circle); //深黄色
	int red = resources.getColor(R.color.red_circle); //红色
	
	/**
	 * Must keep the same length and order as testArray, one color per label.
	 */
	int[] testColorArray = new int[]{
			blue, green, yellowLight, yellow, yellowDeep, red
	};

	public void setPoint(int y) {
		this.pointY = y;
		invalidate();
	}
	
	
	public ComonSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ComonSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComonSeekBar(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored: the bar always takes the full screen width and one sixth
		// of the screen height.
		int width = KApplication.screen_width;
		int height = KApplication.screen_height/6;
		setMeasuredDimension(width, height);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The arrow bitmap is decoded again on each draw. Its width is used to center the arrow on
		// the computed x position.
		Bitmap bmpArr=BitmapFactory.decodeResource(getResources(), R.drawable.k_arrows);
		float bmpWidth=bmpArr.getWidth();
        
        //取得宽度
		float width = this.getWidth();
        //左边距
        float padding = this.getPaddingLeft();
        //取得最大高度
        float height = this.getHeight();
        //线宽
        float lineHeight = 1*height/4;
        //每一阶段的距离
        float column = 0;
        // The 40 pixels reserve room for the five 8-pixel gaps between the six segments, so
        // segments plus gaps span exactly width minus both paddings. For example, width 1080 and
        // padding 0 give column = 1040 / 6 ≈ 173.3.
        column = (width-2*padding-40)/6;
        float startPointY = 1*height/3;
        float startPointX = 0;
        float startPointXEnd = 0;

        startPointX = padding;
        for(int i=0; i<testColorArray.length; i++) {

        	paint.reset();
        	paint.setAntiAlias(true);
        	
        	startPointXEnd = startPointX+column;
        	
        	//设置文字
        	String str = testArray[i];
        	
        	paint.setStrokeWidth(30);
        	paint.setTextSize(KApplication.screen_width/30);
        	
        	Paint.FontMetrics fm = paint.getFontMetrics();
        	// Height of one line of text from the font metrics. It is used only to drop the color
        	// bar 1.5 lines below the label baseline.
        	int textHeight = (int)(Math.ceil(fm.descent - fm.top) + 2);
        	float textWidth = paint.measureText(str);
        	
        	paint.setColor(resources.getColor(R.color.black));

        	//文字在本段内水平居中
        	canvas.drawText(str, startPointX+(column-textWidth)/2, startPointY, paint);
        	
            //画色条
            paint.setAntiAlias(true); //消除锯齿 
            paint.setStrokeWidth(lineHeight); //线宽
            paint.setColor(testColorArray[i]);
            // The thick stroke (a quarter of the view height) is centered on this y. The bar
            // therefore extends half of lineHeight above and below it.
            canvas.drawLine(startPointX, (float)(startPointY+1.5*textHeight), startPointXEnd, (float)(startPointY+1.5*textHeight), paint);

            // Advances by the segment width plus the same 8-pixel gap that blockWidth uses below.
            startPointX = startPointXEnd+8;
        }
        
        //箭头要分段来画，因为，阶级curry不同
        int blockWidth = 8;
        // Each branch offsets x by the segments and gaps before it, then scales the remainder
        // across one column. For example, pointY 25 gives lengthTmp 5 and x = 173.3 + 8 + 5 *
        // 173.3 / 19 ≈ 226.9. Dividing by 19 puts a value of 19 at the right end of its segment.
        if(this.pointY>=0 && this.pointY<20) { //第一阶级
        	int lengthTmp = this.pointY;
        	float leftMargin = padding+lengthTmp*column/(20-1);
        	// The left edge is moved back half the bitmap width so the arrow centers on x. Its top
        	// sits at two thirds of the view height.
        	canvas.drawBitmap(bmpArr, leftMargin-bmpWidth/2, 2*startPointY, paint);
			
		} else if(this.pointY>=20 && this.pointY<40) {//第二阶级
        	int lengthTmp = this.pointY-20;
        	float leftMargin = padding+column+blockWidth+lengthTmp*column/(20-1);
        	canvas.drawBitmap(bmpArr, leftMargin-bmpWidth/2, 2*startPointY, paint);
		} else if(this.pointY>=40 && this.pointY<60) {
			int lengthTmp = this.pointY-40;
        	float leftMargin = padding+column*2+blockWidth*2+lengthTmp*column/(20-1);
        	canvas.drawBitmap(bmpArr, leftMargin-bmpWidth/2, 2*startPointY, paint);
		} else if(this.pointY>=60 && this.pointY<80) {
			int lengthTmp = this.pointY-60;
        	float leftMargin = padding+column*3+blockWidth*3+lengthTmp*column/(20-1);
        	canvas.drawBitmap(bmpArr, leftMargin-bmpWidth/2, 2*startPointY, paint);
		} else if(this.pointY>=80 && this.pointY<100) {
			int lengthTmp = this.pointY-80;
        	float leftMargin = padding+column*4+blockWidth*4+lengthTmp*column/(20-1);
        	canvas.drawBitmap(bmpArr, leftMargin-bmpWidth/2, 2*startPointY, paint);
		} else if(this.pointY>=100 && this.pointY<=120) {
			int lengthTmp = this.pointY-100;
        	// This branch divides by 20 and includes 120, so 120 lands at padding + 6 * column +
        	// 40, the right end of the last bar.
        	float leftMargin = padding+column*5+blockWidth*5+lengthTmp*column/(20-0);
        	canvas.drawBitmap(bmpArr, leftMargin-bmpWidth/2, 2*startPointY, paint);
		}
        
	}
}
