// Stand-in for the CircleProgress library's DonutProgress: a View drawing a ring whose coloured part
// shows progress out of max (100 unless the layout sets donut_max), with a text in the middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talmelia.R;

public class DonutProgress extends View {
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();
	private int max = 100;
	private int progress;
	private String text;
	private int finishedStrokeColor = Color.rgb(66, 145, 241);
	private final int unfinishedStrokeColor = Color.rgb(204, 204, 204);
	private final float strokeWidth;

	public DonutProgress(Context context) {
		this(context, null);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float dp = getResources().getDisplayMetrics().density;
		strokeWidth = 6 * dp;
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		int textColor = Color.rgb(66, 145, 241);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DonutProgress, defStyleAttr, 0);
			max = a.getInt(R.styleable.DonutProgress_donut_max, max);
			finishedStrokeColor = a.getColor(R.styleable.DonutProgress_donut_finished_color, finishedStrokeColor);
			textColor = a.getColor(R.styleable.DonutProgress_donut_text_color, textColor);
			textSize = a.getDimension(R.styleable.DonutProgress_donut_text_size, textSize);
			a.recycle();
		}
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setFinishedStrokeColor(int color) {
		this.finishedStrokeColor = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (100 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = strokeWidth / 2;
		float side = Math.min(getWidth(), getHeight());
		float left = (getWidth() - side) / 2;
		float top = (getHeight() - side) / 2;
		ring.set(left + half, top + half, left + side - half, top + side - half);
		ringPaint.setColor(unfinishedStrokeColor);
		canvas.drawArc(ring, 0, 360, false, ringPaint);
		ringPaint.setColor(finishedStrokeColor);
		canvas.drawArc(ring, -90, 360f * progress / max, false, ringPaint);
		// With no text set, this stub draws nothing in the centre, while the library's
		// DonutProgress then shows the progress value with its prefix and suffix.
		if (text != null) {
			float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
		}
	}
}
