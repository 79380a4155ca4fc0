/*
 * Base chart view that lays out a data rectangle and draws a horizontal and vertical grid, the
 * axes, tick labels, a track text line and a red touch cross. Subclasses plug in through drawData,
 * drawAxisXTitles, getLatitudeTitle, getCrossX and getTrackText, which onDraw calls in a fixed
 * layer order. A touch inside the data area stores touchPoint, turns on the cross and pushes this
 * chart to every registered ITouchEventResponse. Each receiver then copies only the x position and
 * redraws its own vertical cursor. Layout depends on the text paint size, so margins follow the
 * user's font scale.
 */
package com.talmelia.healthreport.kline.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talmelia.healthreport.kline.event.ITouchEventNotify;
import com.talmelia.healthreport.kline.event.ITouchEventResponse;

/**
 * 网格图表：画坐标轴、经线（竖线）、纬线（横线）、刻度文字和触摸十字光标。
 * 触摸时把事件通知给登记的图表（addNotify），让联动的图表在同一位置画出光标。
 */
public class GridChart extends View implements ITouchEventNotify, ITouchEventResponse {

	private int axisXColor = Color.LTGRAY;
	private int axisYColor = Color.LTGRAY;
	private int latitudeColor = Color.GRAY;
	private int longitudeColor = Color.GRAY;
	private int latitudeFontColor = Color.BLACK;
	private int longitudeFontColor = Color.BLACK;
	/**
	 * Left edge of the data area. Latitude labels are drawn right-aligned 4 px to the left of it,
	 * so this margin must be wide enough to hold them.
	 */
	private float axisMarginLeft = 40f;
	private float axisMarginRight = 0f;
	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;
	/**
	 * Number of horizontal bands. latitudeNum + 1 lines are drawn, and 0 or less turns the
	 * latitude grid and its labels off.
	 */
	private int latitudeNum = 4;
	private int longitudeNum = 4;
	/**
	 * Turned on by a touch inside the data area, and turned off only through setDrawFingerCross or
	 * by a notifying chart whose flag is off.
	 */
	private boolean drawFingerCross = false;
	private String trackText = "";

	// 十字光标的位置（控件坐标）
	protected PointF touchPoint;

	/**
	 * Charts that follow this chart's cursor. addNotify rejects null and duplicates, so each one
	 * is notified once per touch event.
	 */
	private List<ITouchEventResponse> notifyList = new ArrayList<ITouchEventResponse>();

	protected Paint textPaint;
	protected Paint linePaint;

	public GridChart(Context context) {
		super(context);
		init();
	}

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 10 scaled pixels, so every height below that is derived from text size grows with the
		// system font scale.
		textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(1f);
	}

	/** 顶部标题区高度 */
	protected float getTitleHeight() {
		// Example: at scaledDensity 3 the text size is 30 px, which gives a title band 48 px high.
		return textPaint.getTextSize() * 1.6f;
	}

	/** 底部X轴刻度区高度 */
	protected float getAxisXHeight() {
		// With X titles hidden, 1 px is kept so the bottom axis line drawn at getDataBottom stays
		// inside the view.
		return displayAxisXTitle ? textPaint.getTextSize() * 1.8f : 1f;
	}

	protected float getDataLeft() {
		return axisMarginLeft;
	}

	protected float getDataRight() {
		// Minus 1 so the right axis line lands on the last visible pixel column instead of just
		// outside the view.
		return getWidth() - axisMarginRight - 1;
	}

	protected float getDataTop() {
		return getTitleHeight();
	}

	protected float getDataBottom() {
		return getHeight() - getAxisXHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layer order matters: the grid goes under the data, the axes over it, and the track text
		// and cross on top of everything.
		super.onDraw(canvas);
		drawGrid(canvas);
		drawData(canvas);
		drawAxis(canvas);
		drawTrackText(canvas);
		drawCross(canvas);
	}

	private void drawGrid(Canvas canvas) {
		float left = getDataLeft(), right = getDataRight();
		float top = getDataTop(), bottom = getDataBottom();
		if (displayLatitude && latitudeNum > 0) {
			linePaint.setColor(latitudeColor);
			textPaint.setColor(latitudeFontColor);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			// Example: with top 48, bottom 346 and 4 bands, the step is 74.5 px and lines fall at
			// 346, 271.5, 197, 122.5 and 48.
			float step = (bottom - top) / latitudeNum;
			for (int i = 0; i <= latitudeNum; i++) {
				float y = bottom - step * i;
				canvas.drawLine(left, y, right, y, linePaint);
				if (displayAxisYTitle) {
					String title = getLatitudeTitle(i, latitudeNum);
					if (title != null) {
						// Adding a third of the text size to y roughly centres the label on its
						// grid line.
						canvas.drawText(title, left - 4, y + textPaint.getTextSize() / 3, textPaint);
					}
				}
			}
		}
		if (displayLongitude && longitudeNum > 0) {
			linePaint.setColor(longitudeColor);
			float step = (right - left) / longitudeNum;
			// Only interior lines are drawn, because drawAxis already draws both edge lines.
			for (int i = 1; i < longitudeNum; i++) {
				float x = left + step * i;
				canvas.drawLine(x, top, x, bottom, linePaint);
			}
		}
		if (displayAxisXTitle) {
			textPaint.setColor(longitudeFontColor);
			textPaint.setTextAlign(Paint.Align.CENTER);
			// Baseline is 1.3 text sizes below the data bottom, inside the 1.8-text-size band
			// reserved by getAxisXHeight.
			drawAxisXTitles(canvas, bottom + textPaint.getTextSize() * 1.3f);
		}
	}

	private void drawAxis(Canvas canvas) {
		float left = getDataLeft(), right = getDataRight();
		float top = getDataTop(), bottom = getDataBottom();
		linePaint.setColor(axisXColor);
		canvas.drawLine(left, bottom, right, bottom, linePaint);
		linePaint.setColor(axisYColor);
		canvas.drawLine(left, top, left, bottom, linePaint);
		canvas.drawLine(right, top, right, bottom, linePaint);
	}

	private void drawTrackText(Canvas canvas) {
		String text = getTrackText();
		if (text == null || text.length() == 0) {
			return;
		}
		textPaint.setColor(latitudeFontColor);
		textPaint.setTextAlign(Paint.Align.LEFT);
		// Baseline at 1.2 text sizes falls inside the 1.6-text-size title band above getDataTop.
		canvas.drawText(text, getDataLeft() + 4, textPaint.getTextSize() * 1.2f, textPaint);
	}

	private void drawCross(Canvas canvas) {
		if (!drawFingerCross || touchPoint == null) {
			return;
		}
		float x = getCrossX(touchPoint.x);
		// y is clamped to the data area so the horizontal line never crosses the title or the X
		// labels.
		float y = Math.max(getDataTop(), Math.min(getDataBottom(), touchPoint.y));
		linePaint.setColor(Color.RED);
		canvas.drawLine(x, getDataTop(), x, getDataBottom(), linePaint);
		// Followers get y set to -1 in notifyEvent, so they draw only the vertical line.
		if (touchPoint.y >= 0) {
			canvas.drawLine(getDataLeft(), y, getDataRight(), y, linePaint);
		}
	}

	/** 子类画数据 */
	protected void drawData(Canvas canvas) {
	}

	/** 子类画X轴刻度文字 */
	protected void drawAxisXTitles(Canvas canvas, float baseline) {
	}

	/** 第index条纬线的刻度文字，子类给出 */
	protected String getLatitudeTitle(int index, int num) {
		return null;
	}

	/** 光标竖线的X坐标，子类可对齐到数据点 */
	protected float getCrossX(float x) {
		return Math.max(getDataLeft(), Math.min(getDataRight(), x));
	}

	/** 显示在顶部的跟踪文字，子类可加上光标处的数值 */
	protected String getTrackText() {
		return trackText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches in the left or right margin go to default View handling and leave the cross
		// where it was.
		if (event.getX() < getDataLeft() || event.getX() > getDataRight()) {
			return super.onTouchEvent(event);
		}
		// Up and cancel are not handled, so the cross stays visible after the finger lifts.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touchPoint = new PointF(event.getX(), event.getY());
			drawFingerCross = true;
			// Followers are told before this chart invalidates, and each of them schedules its own
			// redraw in notifyEvent.
			notifyEventAll(this);
			postInvalidate();
			break;
		}
		return true;
	}

	/** 联动图表通知：在同一X位置画光标，Y方向不画 */
	@Override
	public void notifyEvent(GridChart gridChart) {
		PointF p = gridChart.touchPoint;
		// Only x is copied, and y is set to -1 so drawCross skips the horizontal line. A null
		// source point clears the cursor.
		touchPoint = p == null ? null : new PointF(p.x, -1);
		// The source's flag is mirrored, so turning the cross off in the source hides it in
		// followers on the next notification.
		drawFingerCross = gridChart.drawFingerCross;
		postInvalidate();
	}

	@Override
	public void addNotify(ITouchEventResponse iTouchEventResponse) {
		if (iTouchEventResponse != null && !notifyList.contains(iTouchEventResponse)) {
			notifyList.add(iTouchEventResponse);
		}
	}

	@Override
	public void removeNotify(int position) {
		// Out-of-range positions are ignored instead of throwing.
		if (position >= 0 && position < notifyList.size()) {
			notifyList.remove(position);
		}
	}

	@Override
	public void removeAllNotify() {
		notifyList.clear();
	}

	@Override
	public void notifyEventAll(GridChart gridChart) {
		for (ITouchEventResponse response : notifyList) {
			response.notifyEvent(gridChart);
		}
	}

	/** 重绘本图表和联动的图表 */
	public void invalidateAll() {
		postInvalidate();
		for (ITouchEventResponse response : notifyList) {
			// Only responses that are Views can be redrawn here. Other listeners are skipped.
			if (response instanceof View) {
				((View) response).postInvalidate();
			}
		}
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
	}

	public void setAxisMarginLeft(float axisMarginLeft) {
		this.axisMarginLeft = axisMarginLeft;
	}

	public void setAxisMarginRight(float axisMarginRight) {
		this.axisMarginRight = axisMarginRight;
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	public int getLongitudeNum() {
		return longitudeNum;
	}

	public void setLongitudeNum(int longitudeNum) {
		this.longitudeNum = longitudeNum;
	}

	public boolean isDrawFingerCross() {
		return drawFingerCross;
	}

	public void setDrawFingerCross(boolean drawFingerCross) {
		this.drawFingerCross = drawFingerCross;
	}

	public void setTrackText(String trackText) {
		this.trackText = trackText;
	}
}
