// Stand-in for the mhealth365 ECG SDK's playback view: shows a stored recording from a chosen second
// and reports which seconds are on screen.
package com.mhealth365.osdk.ecgbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class DataSourceEcgBrowser extends EcgBrowser {

	public interface DataSourceIndex {
		void updateIndex(int indexSecond, int startSecond, int endSecond);
	}

	private DataSourceIndex dataSourceIndex;
	private int[] data = new int[0];
	private int offsetSecond;

	public DataSourceEcgBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDataSourceIndex(DataSourceIndex dataSourceIndex) {
		this.dataSourceIndex = dataSourceIndex;
	}

	public void showFps(boolean show) {
	}

	public void setDataSourceReader(EcgDataSourceReader reader) {
		setSample(reader.getSample());
		data = reader.getEcgData();
		offsetSecond = 0;
		invalidate();
	}

	public void setOffsetTimeTo(int second) {
		offsetSecond = Math.max(0, second);
		invalidate();
	}

	@Override
	public void clearEcg() {
		data = new int[0];
		offsetSecond = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int start = Math.min(offsetSecond * sample, data.length);
		int count = samplesPerScreen();
		drawTrace(canvas, data, start, count);
		if (dataSourceIndex != null && sample > 0 && data.length > 0) {
			int endSecond = Math.min(data.length, start + count) / sample;
			dataSourceIndex.updateIndex(offsetSecond, offsetSecond, endSecond);
		}
	}
}
