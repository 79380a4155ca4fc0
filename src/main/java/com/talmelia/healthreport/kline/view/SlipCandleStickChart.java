/*
 * Scrollable, pinch-zoomable blood-pressure chart built on GridChart. displayFrom and
 * displayNumber choose a window of BPEntity items, one slot each, across the data width. Values
 * are mapped linearly from minValue to maxValue onto the height. Horizontal drags shift
 * displayFrom by whole slots, and two-finger pinches change displayNumber around a chosen base
 * line. Both results are clamped by clampFrom, and each change is reported through cursorChanged.
 * The same slot mapping drives the cursor snapping, the X labels and the track text, so they
 * always refer to the same item.
 */
package com.talmelia.healthreport.kline.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talmelia.healthreport.kline.entity.BPEntity;
import com.talmelia.healthreport.kline.event.IDisplayCursorListener;

/**
 * 可滑动、可缩放的血压K线图。
 * 每个位置画一根蜡烛：从最低值到最高值的竖线，平均值处画一个点。
 * showBP时画高压和低压两根，否则按showPP画脉压或脉率。
 * cycleZero（单次测量）时最高、最低、平均相同，各点用折线相连。
 * displayFrom可以为负数：前面的位置空着，数据靠右显示。
 */
public class SlipCandleStickChart extends GridChart {

	/** 缩放基准：0 居中，1 左侧，2 右侧 */
	public static final int ZOOM_BASE_LINE_CENTER = 0;
	public static final int ZOOM_BASE_LINE_LEFT = 1;
	public static final int ZOOM_BASE_LINE_RIGHT = 2;

	private static final int SBP_COLOR = Color.rgb(0xE8, 0x5A, 0x4F);
	private static final int DBP_COLOR = Color.rgb(0x3C, 0x8D, 0xDC);
	private static final int PP_COLOR = Color.rgb(0xF0, 0x9A, 0x2B);
	private static final int PULSE_COLOR = Color.rgb(0x4C, 0xAF, 0x50);

	/**
	 * Replaced by the caller's list in setOHLCData. A null or empty list draws no data or labels.
	 */
	private List<BPEntity> OHLCData = new ArrayList<BPEntity>();
	/**
	 * Index of the item in the leftmost slot. A negative value leaves that many leading slots
	 * empty.
	 */
	private int displayFrom = 0;
	private int displayNumber = 12;
	private int minDisplayNumber = 3;
	private int zoomBaseLine = ZOOM_BASE_LINE_CENTER;
	/**
	 * Values outside minValue to maxValue are pinned to the top or bottom edge by valueToY.
	 */
	private int maxValue = 270;
	private int minValue = 30;
	private boolean showBP = true;
	private boolean showPP = false;
	private boolean cycleZero = true;

	private IDisplayCursorListener onDisplayCursorListener;

	private Paint dataPaint;

	// 触摸状态
	private float lastX;
	/**
	 * Horizontal spacing of the two fingers when the second one went down. It is the reference for
	 * the zoom ratio.
	 */
	private float startDistance;
	private int startDisplayNumber;
	private boolean zooming;

	public SlipCandleStickChart(Context context) {
		super(context);
		init();
	}

	public SlipCandleStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipCandleStickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dataPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	private float getSlotWidth() {
		// Math.max(1, ...) prevents division by zero when displayNumber is 0 or negative.
		return (getDataRight() - getDataLeft()) / Math.max(1, displayNumber);
	}

	private float getSlotCenter(int slot) {
		return getDataLeft() + getSlotWidth() * (slot + 0.5f);
	}

	private float valueToY(int value) {
		float top = getDataTop(), bottom = getDataBottom();
		// Equal bounds would divide by zero below, so everything is drawn on the bottom line
		// instead.
		if (maxValue == minValue) {
			return bottom;
		}
		float v = Math.max(minValue, Math.min(maxValue, value));
		// Example: value 150 in 30 to 270, with top 48 and bottom 346, gives 346 - 120 * 298 / 240
		// = 197.
		return bottom - (v - minValue) * (bottom - top) / (maxValue - minValue);
	}

	/** 某个显示位置对应的数据，没有时为null */
	private BPEntity getEntityAt(int slot) {
		// Example: displayFrom -7 with slot 3 gives index -4, so the slot is empty and null is
		// returned.
		int index = displayFrom + slot;
		if (OHLCData == null || index < 0 || index >= OHLCData.size()) {
			return null;
		}
		return OHLCData.get(index);
	}

	@Override
	protected void drawData(Canvas canvas) {
		if (OHLCData == null || OHLCData.isEmpty()) {
			return;
		}
		if (showBP) {
			drawSeries(canvas, 0, SBP_COLOR);
			drawSeries(canvas, 1, DBP_COLOR);
		} else if (showPP) {
			drawSeries(canvas, 2, PP_COLOR);
		} else {
			drawSeries(canvas, 3, PULSE_COLOR);
		}
	}

	/** kind: 0 高压, 1 低压, 2 脉压, 3 脉率；返回 {high, low, avg} */
	private int[] values(BPEntity e, int kind) {
		switch (kind) {
		case 0:
			return new int[] { e.getS_high(), e.getS_low(), e.getS_avg() };
		case 1:
			return new int[] { e.getD_high(), e.getD_low(), e.getD_avg() };
		case 2:
			return new int[] { e.getPpMax(), e.getPpMin(), e.getPpAvg() };
		default:
			return new int[] { e.getMaxPulse(), e.getMinPulse(), e.getAvgPulse() };
		}
	}

	private void drawSeries(Canvas canvas, int kind, int color) {
		dataPaint.setColor(color);
		float slotWidth = getSlotWidth();
		// Example: slot width 50 at density 3 gives min(10, 24) = 10, so the radius is 10. It is
		// never smaller than 3 px.
		float radius = Math.max(3f, Math.min(slotWidth / 5, 8f * getResources().getDisplayMetrics().density));
		float prevX = -1, prevY = -1;
		for (int slot = 0; slot < displayNumber; slot++) {
			BPEntity e = getEntityAt(slot);
			if (e == null) {
				continue;
			}
			int[] v = values(e, kind);
			float x = getSlotCenter(slot);
			float yAvg = valueToY(v[2]);
			// In single-measurement mode each average is joined to the previous drawn point. Empty
			// slots are skipped, so the line bridges gaps.
			if (cycleZero) {
				if (prevX >= 0) {
					canvas.drawLine(prevX, prevY, x, yAvg, dataPaint);
				}
				prevX = x;
				prevY = yAvg;
			} else {
				float yHigh = valueToY(v[0]);
				float yLow = valueToY(v[1]);
				// A vertical bar runs from high to low, with horizontal caps radius wide at each
				// end.
				canvas.drawLine(x, yHigh, x, yLow, dataPaint);
				canvas.drawLine(x - radius, yHigh, x + radius, yHigh, dataPaint);
				canvas.drawLine(x - radius, yLow, x + radius, yLow, dataPaint);
			}
			canvas.drawCircle(x, yAvg, radius, dataPaint);
		}
	}

	@Override
	protected void drawAxisXTitles(Canvas canvas, float baseline) {
		if (OHLCData == null || OHLCData.isEmpty()) {
			return;
		}
		float slotWidth = getSlotWidth();
		// Label spacing is sized from a template string, plus 20 %, for the longest label the
		// current mode produces.
		float labelWidth = textPaint.measureText(cycleZero ? "00-00 00:00" : "0000-00") * 1.2f;
		int step = Math.max(1, (int) Math.ceil(labelWidth / slotWidth));
		// Labels start from the rightmost slot, so the newest visible item always gets a label.
		// Example: label width 120 and slot 50 give step 3, so slots 11, 8, 5 and 2 are labelled.
		for (int slot = displayNumber - 1; slot >= 0; slot -= step) {
			BPEntity e = getEntityAt(slot);
			if (e == null || e.getTime() == null) {
				continue;
			}
			canvas.drawText(getTimeLabel(e.getTime()), getSlotCenter(slot), baseline, textPaint);
		}
	}

	/** 去掉年份：单次测量显示"MM-dd HH:mm"，其他周期显示日期的后半部分 */
	private String getTimeLabel(String time) {
		String label = time;
		if (cycleZero && label.length() >= 16) {
			// For a "yyyy-MM-dd HH:mm..." string this keeps characters 5 to 15, which is "MM-dd
			// HH:mm".
			return label.substring(5, 16);
		}
		if (label.length() > 10) {
			label = label.substring(0, 10);
		}
		// The year is dropped only when character 4 is a dash. "yyyy-MM-dd" becomes "MM-dd" and
		// "yyyy-MM" becomes "MM".
		if (label.length() > 5 && label.charAt(4) == '-') {
			label = label.substring(5);
		}
		return label;
	}

	@Override
	protected String getLatitudeTitle(int index, int num) {
		// Integer arithmetic. Example: the default range with 4 bands gives labels 30, 90, 150,
		// 210 and 270.
		return String.valueOf(minValue + (maxValue - minValue) * index / num);
	}

	/** 光标对齐到所在位置的中心 */
	@Override
	protected float getCrossX(float x) {
		return getSlotCenter(getSlotAt(x));
	}

	private int getSlotAt(float x) {
		// Truncation plus clamping maps any x, including positions in the margins, to a slot from
		// 0 to displayNumber - 1.
		int slot = (int) ((x - getDataLeft()) / getSlotWidth());
		return Math.max(0, Math.min(displayNumber - 1, slot));
	}

	/** 跟踪文字后面加上光标处的时间和数值 */
	@Override
	protected String getTrackText() {
		String text = super.getTrackText();
		if (!isDrawFingerCross() || touchPoint == null) {
			return text;
		}
		BPEntity e = getEntityAt(getSlotAt(touchPoint.x));
		if (e == null) {
			return text;
		}
		// Starts from the plain track text and appends the cursor item's time and values, for
		// example "120/80".
		StringBuilder sb = new StringBuilder(text == null ? "" : text);
		sb.append("  ").append(e.getTime() == null ? "" : getTimeLabel(e.getTime())).append("  ");
		if (showBP) {
			sb.append(valueText(values(e, 0))).append("/").append(valueText(values(e, 1)));
		} else if (showPP) {
			sb.append(valueText(values(e, 2)));
		} else {
			sb.append(valueText(values(e, 3)));
		}
		return sb.toString();
	}

	private String valueText(int[] v) {
		// Prints "low~high(avg)", for example 110~140(125). Only the average is shown when high
		// equals low or in single-measurement mode.
		if (cycleZero || v[0] == v[1]) {
			return String.valueOf(v[2]);
		}
		return v[1] + "~" + v[0] + "(" + v[2] + ")";
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Slide and zoom are handled first. Down and move events then fall through to GridChart so
		// the cursor follows the finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			zooming = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				startDistance = Math.abs(event.getX(0) - event.getX(1));
				startDisplayNumber = displayNumber;
				// Zoom starts only when the fingers are more than 10 px apart, which keeps the
				// ratio from exploding.
				zooming = startDistance > 10f;
			}
			// Returning early keeps GridChart from moving the cursor on a second-finger touch.
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			zooming = false;
			// Sliding continues from the finger that is still down, so the chart does not jump
			// when one finger lifts.
			lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				float distance = Math.abs(event.getX(0) - event.getX(1));
				if (distance > 10f) {
					// Example: 12 slots at 200 px that spread to 300 px gives round(8) = 8, so
					// spreading the fingers shows fewer, wider slots.
					zoomTo(Math.round(startDisplayNumber * startDistance / distance));
				}
				return true;
			}
			// Truncated to whole slots. Dragging left moves toward later items. Example: slot 50,
			// lastX 300 and x 180 give moved 2.
			int moved = (int) ((lastX - event.getX()) / getSlotWidth());
			if (moved != 0) {
				slipTo(displayFrom + moved);
				// Only the consumed distance is subtracted, so the 20 px left over in the example
				// carries into the next move.
				lastX -= moved * getSlotWidth();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/** 滑动：最多滑到第一条或最后一条数据仍在显示区内 */
	private void slipTo(int from) {
		int newFrom = clampFrom(from);
		if (newFrom != displayFrom) {
			displayFrom = newFrom;
			cursorChanged();
		}
	}

	private int clampFrom(int from) {
		int size = OHLCData == null ? 0 : OHLCData.size();
		// Example: 5 items and 12 slots give min = max = -7, so the data is pinned to the right.
		// 20 items give a range of 0 to 8.
		int min = Math.min(0, size - displayNumber);
		int max = Math.max(min, size - displayNumber);
		return Math.max(min, Math.min(max, from));
	}

	/** 缩放：显示个数在minDisplayNumber和数据个数（至少经线个数）之间 */
	private void zoomTo(int number) {
		int size = OHLCData == null ? 0 : OHLCData.size();
		// The upper bound is the data size, but never less than minDisplayNumber or the number of
		// longitude bands.
		int max = Math.max(size, Math.max(minDisplayNumber, getLongitudeNum()));
		int newNumber = Math.max(minDisplayNumber, Math.min(max, number));
		if (newNumber == displayNumber) {
			return;
		}
		// Example: going from 12 to 8 slots gives diff 4. The centre base line shifts the start by
		// 2, the right base line by 4, and the left by 0.
		int diff = displayNumber - newNumber;
		if (zoomBaseLine == ZOOM_BASE_LINE_CENTER) {
			displayFrom += diff / 2;
		} else if (zoomBaseLine == ZOOM_BASE_LINE_RIGHT) {
			displayFrom += diff;
		}
		displayNumber = newNumber;
		// The window is clamped again because the shift or the new width can push it past the
		// data.
		displayFrom = clampFrom(displayFrom);
		cursorChanged();
	}

	private void cursorChanged() {
		if (onDisplayCursorListener != null) {
			onDisplayCursorListener.onCursorChanged(displayFrom, displayNumber, true);
		}
		postInvalidate();
	}

	public void setOHLCData(List<BPEntity> OHLCData) {
		this.OHLCData = OHLCData;
		// New data clears the cursor, so it cannot point at an item from the old list.
		setDrawFingerCross(false);
		touchPoint = null;
		postInvalidate();
	}

	public void setDisplayFrom(int displayFrom) {
		// Stored as given. It is clamped only by the next slide or zoom.
		this.displayFrom = displayFrom;
	}

	public void setDisplayNumber(int displayNumber) {
		this.displayNumber = displayNumber;
	}

	public void setMinDisplayNumber(int minDisplayNumber) {
		this.minDisplayNumber = minDisplayNumber;
	}

	public void setZoomBaseLine(int zoomBaseLine) {
		this.zoomBaseLine = zoomBaseLine;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setShowBP(boolean showBP) {
		this.showBP = showBP;
	}

	public void setShowPP(boolean showPP) {
		this.showPP = showPP;
	}

	public void setCycleZero(boolean cycleZero) {
		this.cycleZero = cycleZero;
	}

	public void setOnDisplayCursorListener(IDisplayCursorListener onDisplayCursorListener) {
		this.onDisplayCursorListener = onDisplayCursorListener;
	}
}
