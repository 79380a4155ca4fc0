// Stand-in for the AChartEngine chart library: the series a chart shows, in order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only TimeSeries, whereas the library holds any XYSeries.
 */
public class XYMultipleSeriesDataset {
	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public synchronized void addSeries(TimeSeries s) {
		series.add(s);
	}

	public synchronized void removeSeries(int index) {
		series.remove(index);
	}

	public synchronized int getSeriesCount() {
		return series.size();
	}

	public synchronized TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
