// Stand-in for the AChartEngine chart library: how one series is drawn (line, points, values, fill).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {

	/** A filled area between the series line and the chart's edge. */
	public static class FillOutsideLine {
		/**
		 * Only BELOW here; the library has more fill types.
		 */
		public enum Type {
			BELOW
		}

		public int color = Color.argb(125, 0, 0, 200);

		/**
		 * The type is ignored in this stub; the library stores it to decide which area is filled.
		 */
		public FillOutsideLine(Type type) {
		}

		public void setColor(int color) {
			this.color = color;
		}
	}

	public int color = Color.BLUE;
	public float lineWidth = 1;
	public PointStyle pointStyle;
	public boolean fillPoints;
	public boolean displayChartValues;
	public int displayChartValuesDistance = 100;
	public float chartValuesTextSize = 10;
	public float chartValuesSpacing = 5;
	public Paint.Align chartValuesTextAlign = Paint.Align.CENTER;
	public final List<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}

	/** Smallest distance in pixels between two shown values; closer ones are skipped. */
	public void setDisplayChartValuesDistance(int distance) {
		this.displayChartValuesDistance = distance;
	}

	public void setChartValuesTextSize(float size) {
		this.chartValuesTextSize = size;
	}

	public void setChartValuesSpacing(float spacing) {
		this.chartValuesSpacing = spacing;
	}

	public void setChartValuesTextAlign(Paint.Align align) {
		this.chartValuesTextAlign = align;
	}

	public void addFillOutsideLine(FillOutsideLine fill) {
		fills.add(fill);
	}
}
