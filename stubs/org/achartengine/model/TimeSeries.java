// Stand-in for the AChartEngine chart library: a titled series of (time, value) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Unlike the library's TimeSeries, this one does not extend XYSeries and keeps no minimum or
 * maximum.
 */
public class TimeSeries {
	private final String title;
	private final List<Double> xs = new ArrayList<Double>();
	private final List<Double> ys = new ArrayList<Double>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public synchronized void add(Date x, double y) {
		xs.add((double) x.getTime());
		ys.add(y);
	}

	public String getTitle() {
		return title;
	}

	public synchronized int getItemCount() {
		return xs.size();
	}

	public synchronized double getX(int index) {
		return xs.get(index);
	}

	public synchronized double getY(int index) {
		return ys.get(index);
	}
}
