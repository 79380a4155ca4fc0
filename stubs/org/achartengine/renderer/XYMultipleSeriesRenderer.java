// Stand-in for the AChartEngine chart library: how the whole chart is drawn (colours, texts, axes,
// labels, grid, margins, panning) and one XYSeriesRenderer per series.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's class, this one does not extend DefaultRenderer.
 */
public class XYMultipleSeriesRenderer {

	/**
	 * Only HORIZONTAL here; the library also has VERTICAL.
	 */
	public enum Orientation {
		HORIZONTAL
	}

	public boolean applyBackgroundColor;
	public int backgroundColor = Color.BLACK;
	public int marginsColor = Color.TRANSPARENT;
	public int axesColor = Color.LTGRAY;
	public boolean antialiasing = true;
	public String xTitle = "";
	public String yTitle = "";
	public float axisTitleTextSize = 12;
	public String chartTitle = "";
	public float chartTitleTextSize = 15;
	public float labelsTextSize = 10;
	public int labelsColor = Color.LTGRAY;
	public float legendTextSize = 12;
	public float pointSize = 3;
	public double xAxisMin = Double.NaN;
	public double yAxisMin = Double.NaN;
	public double yAxisMax = Double.NaN;
	public int xLabels = 5;
	public int yLabels = 5;
	public Paint.Align yLabelsAlign = Paint.Align.CENTER;
	public int yLabelsColor = Color.LTGRAY;
	public int xLabelsColor = Color.LTGRAY;
	public int gridColor = Color.argb(75, 200, 200, 200);
	public float gridLineWidth = 1;
	public boolean showGrid;
	public int[] margins = new int[] { 20, 30, 10, 20 };
	public boolean panXEnabled = true;
	public boolean panYEnabled = true;
	public double[] panLimits;
	public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	/**
	 * Empty in this stub, so the orientation is dropped; the library stores it for drawing.
	 */
	public void setOrientation(Orientation orientation) {
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public void setXTitle(String title) {
		this.xTitle = title;
	}

	public void setYTitle(String title) {
		this.yTitle = title;
	}

	public void setAxisTitleTextSize(float size) {
		this.axisTitleTextSize = size;
	}

	public void setChartTitle(String title) {
		this.chartTitle = title;
	}

	public void setChartTitleTextSize(float size) {
		this.chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public void setLegendTextSize(float size) {
		this.legendTextSize = size;
	}

	/**
	 * Empty in this stub, so the flag is dropped; the library stores it.
	 */
	public void setFitLegend(boolean fit) {
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}

	/** About how many labels the x axis shows. */
	public void setXLabels(int count) {
		this.xLabels = count;
	}

	/** About how many labels the y axis shows. */
	public void setYLabels(int count) {
		this.yLabels = count;
	}

	public void setYLabelsAlign(Paint.Align align) {
		this.yLabelsAlign = align;
	}

	/** The chart has one y scale, so scale is 0. */
	public void setYLabelsColor(int scale, int color) {
		// The scale argument is ignored and one colour is kept, whereas the library keeps a colour
		// per scale.
		this.yLabelsColor = color;
	}

	public void setXLabelsColor(int color) {
		this.xLabelsColor = color;
	}

	public void setGridColor(int color) {
		this.gridColor = color;
	}

	public void setGridLineWidth(float width) {
		this.gridLineWidth = width;
	}

	public void setShowGrid(boolean show) {
		this.showGrid = show;
	}

	/** Top, left, bottom and right margins in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setPanEnabled(boolean x, boolean y) {
		this.panXEnabled = x;
		this.panYEnabled = y;
	}

	/** x min, x max, y min, y max that panning may not go beyond. */
	public void setPanLimits(double[] limits) {
		this.panLimits = limits;
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}
}
