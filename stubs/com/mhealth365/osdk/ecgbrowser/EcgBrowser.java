// Stand-in for the mhealth365 ECG SDK's browser views: the common part. It draws the ECG paper grid
// (1 mm and 5 mm squares) and a trace at the set speed (mm/s) and gain (mm/mV), samples being in
// microvolts; a tap steps the gain 5, 10, 20 mm/mV and reports it.
package com.mhealth365.osdk.ecgbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public abstract class EcgBrowser extends View {
	private final Paint gridPaint = new Paint();
	private final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private EcgBrowserInteractive interactive;
	protected int speed = 25;
	protected int gain = 10;
	protected int sample = 500;
	private int screenDPI;

	public EcgBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenDPI = getDisplayDPI();
		tracePaint.setColor(Color.rgb(30, 30, 30));
		tracePaint.setStrokeWidth(2);
		tracePaint.setStyle(Paint.Style.STROKE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gain = gain >= 20 ? 5 : gain * 2;
				invalidate();
				if (interactive != null) {
					interactive.onChangeGainAndSpeed(gain, speed);
				}
			}
		});
	}

	public void setEcgBrowserInteractive(EcgBrowserInteractive interactive) {
		this.interactive = interactive;
	}

	public void setSpeedAndGain(int speed, int gain) {
		this.speed = speed;
		this.gain = gain;
		postInvalidate();
	}

	public void setSample(int sample) {
		this.sample = sample;
		postInvalidate();
	}

	public int getDisplayDPI() {
		return getResources().getDisplayMetrics().densityDpi;
	}

	public void setScreenDPI(int dpi) {
		this.screenDPI = dpi;
		postInvalidate();
	}

	protected float pixelsPerMm() {
		return screenDPI / 25.4f;
	}

	/** How many samples fit across the view. */
	protected int samplesPerScreen() {
		float pxPerSample = speed * pixelsPerMm() / sample;
		return pxPerSample <= 0 ? 0 : (int) (getWidth() / pxPerSample);
	}

	/** Draws count samples of data from start, left to right. */
	protected void drawTrace(Canvas canvas, int[] data, int start, int count) {
		float mm = pixelsPerMm();
		gridPaint.setColor(Color.rgb(255, 220, 220));
		for (float x = 0; x < getWidth(); x += mm) {
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		}
		for (float y = 0; y < getHeight(); y += mm) {
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		}
		gridPaint.setColor(Color.rgb(240, 150, 150));
		for (float x = 0; x < getWidth(); x += 5 * mm) {
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		}
		for (float y = 0; y < getHeight(); y += 5 * mm) {
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		}
		float pxPerSample = speed * mm / sample;
		float pxPerMicrovolt = gain * mm / 1000f;
		float middle = getHeight() / 2f;
		for (int i = 1; i < count && start + i < data.length; i++) {
			canvas.drawLine((i - 1) * pxPerSample, middle - data[start + i - 1] * pxPerMicrovolt,
					i * pxPerSample, middle - data[start + i] * pxPerMicrovolt, tracePaint);
		}
	}

	public abstract void clearEcg();
}
