// Stand-in for the mhealth365 ECG SDK's live view: shows the latest samples handed to ecgPackage,
// newest on the right.
package com.mhealth365.osdk.ecgbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class RealTimeEcgBrowser extends EcgBrowser {
	private int[] buffer = new int[0];
	private int length;

	public RealTimeEcgBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public synchronized void clearEcg() {
		length = 0;
		postInvalidate();
	}

	/** Adds samples from the device; may be called from any thread. */
	public synchronized void ecgPackage(int[] values) {
		if (length + values.length > buffer.length) {
			int[] grown = new int[Math.max(buffer.length * 2, length + values.length)];
			System.arraycopy(buffer, 0, grown, 0, length);
			buffer = grown;
		}
		System.arraycopy(values, 0, buffer, length, values.length);
		length += values.length;
		int keep = Math.max(samplesPerScreen(), sample * 10);
		if (length > keep * 2) {
			System.arraycopy(buffer, length - keep, buffer, 0, keep);
			length = keep;
		}
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int count = Math.min(length, samplesPerScreen());
		drawTrace(canvas, buffer, length - count, count);
	}
}
