/*
 * Draws a ring in the largest square that fits the view. It paints a light grey full circle, then
 * a green arc for the step count's share of PedometerCircle.GOAL_STEPS, capped at a full turn, and
 * finally the count as centred text. setPedometerCircle stores the data and calls invalidate so
 * onDraw repaints; with no data the count shows 0.
 */
package com.talmelia.pcalculate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talmelia.pcalculate.bean.PedometerCircle;

/**
 * Step ring: a grey full circle with a coloured arc for steps / goal (full at the goal) and the
 * step count in the middle.
 */
public class PedometerCircleView extends View {

	private PedometerCircle pedometerCircle;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PedometerCircleView(Context context) {
		this(context, null);
	}

	public PedometerCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
	}

	public void setPedometerCircle(PedometerCircle pedometerCircle) {
		this.pedometerCircle = pedometerCircle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		// The stroke is a twelfth of the square's side, and the oval is inset by half a stroke so
		// the thick line stays inside the view: a 240 px square gives a 20 px stroke and an oval
		// 10 px in from each edge.
		float stroke = size / 12f;
		ringPaint.setStrokeWidth(stroke);
		float left = (getWidth() - size) / 2f + stroke / 2;
		float top = (getHeight() - size) / 2f + stroke / 2;
		oval.set(left, top, left + size - stroke, top + size - stroke);

		ringPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
		canvas.drawArc(oval, 0, 360, false, ringPaint);

		int steps = pedometerCircle == null ? 0 : pedometerCircle.getViewSteps();
		// Steps above the goal are clamped, so the sweep never passes 360 degrees; the arc starts
		// at -90, the top, and runs clockwise, so with a goal of 10000, 2500 steps would give 90
		// degrees.
		float sweep = 360f * Math.min(steps, PedometerCircle.GOAL_STEPS) / PedometerCircle.GOAL_STEPS;
		ringPaint.setColor(Color.rgb(0x43, 0xA0, 0x47));
		canvas.drawArc(oval, -90, sweep, false, ringPaint);

		textPaint.setTextSize(size / 6f);
		canvas.drawText(String.valueOf(steps), getWidth() / 2f, getHeight() / 2f + size / 18f, textPaint);
	}
}
