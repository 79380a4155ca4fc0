// Stand-in for the AChartEngine chart library's chart view: a View that draws the dataset as a time
// chart on a Canvas (grid, axes, time and value labels, titles, legend, series lines with points,
// values and fills) and pans with a drag within the renderer's pan limits.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GraphicalView extends View {
	private static final long MINUTE = 60 * 1000L;
	private static final long[] TIME_STEPS = { 1, 5, 10, 15, 30, 60, 120, 180, 240, 360, 720, 1440 };

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final SimpleDateFormat format;
	private final Paint paint = new Paint();
	private final RectF plot = new RectF();
	private double panX, panY;
	private float lastX, lastY;
	private double minX, maxX, minY, maxY;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.format = new SimpleDateFormat(format, Locale.getDefault());
	}

	/** Draws the chart again with the dataset's current series. */
	public void repaint() {
		postInvalidate();
	}

	private void computeRanges() {
		double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE;
		double dataMinY = Double.MAX_VALUE, dataMaxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dataMinX = Math.min(dataMinX, series.getX(i));
				dataMaxX = Math.max(dataMaxX, series.getX(i));
				dataMinY = Math.min(dataMinY, series.getY(i));
				dataMaxY = Math.max(dataMaxY, series.getY(i));
			}
		}
		if (dataMinX > dataMaxX) {
			dataMinX = System.currentTimeMillis();
			dataMaxX = dataMinX;
			dataMinY = 0;
			dataMaxY = 1;
		}
		minX = Double.isNaN(renderer.xAxisMin) ? dataMinX : renderer.xAxisMin;
		maxX = Math.max(dataMaxX, minX);
		if (maxX - minX < 60 * MINUTE) {
			maxX = minX + 60 * MINUTE;
		}
		minY = Double.isNaN(renderer.yAxisMin) ? dataMinY : renderer.yAxisMin;
		maxY = Double.isNaN(renderer.yAxisMax) ? dataMaxY : renderer.yAxisMax;
		if (maxY <= minY) {
			maxY = minY + 1;
		}
		minX += panX;
		maxX += panX;
		minY += panY;
		maxY += panY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		// Only one-finger panning is handled, so unlike AChartEngine a pinch never zooms the
		// chart.
		case MotionEvent.ACTION_MOVE:
			if (plot.width() > 0 && plot.height() > 0) {
				double[] limits = renderer.panLimits;
				if (renderer.panXEnabled) {
					double dx = -(event.getX() - lastX) * (maxX - minX) / plot.width();
					if (limits != null) {
						dx = Math.max(limits[0] - minX, Math.min(limits[1] - maxX, dx));
					}
					panX += dx;
				}
				if (renderer.panYEnabled) {
					double dy = (event.getY() - lastY) * (maxY - minY) / plot.height();
					if (limits != null) {
						dy = Math.max(limits[2] - minY, Math.min(limits[3] - maxY, dy));
					}
					panY += dy;
				}
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private float toX(double x) {
		return (float) (plot.left + (x - minX) * plot.width() / (maxX - minX));
	}

	private float toY(double y) {
		return (float) (plot.bottom - (y - minY) * plot.height() / (maxY - minY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		computeRanges();
		paint.setAntiAlias(renderer.antialiasing);
		int[] m = renderer.margins;
		float titleHeight = renderer.chartTitle.length() > 0 ? renderer.chartTitleTextSize * 1.5f : 0;
		float legendHeight = renderer.legendTextSize * 1.5f;
		plot.set(m[1], m[0] + titleHeight, getWidth() - m[3], getHeight() - m[2] - legendHeight);
		if (renderer.applyBackgroundColor) {
			canvas.drawColor(renderer.marginsColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.backgroundColor);
			canvas.drawRect(plot, paint);
		}
		if (plot.width() <= 0 || plot.height() <= 0) {
			return;
		}
		drawGridAndLabels(canvas);
		canvas.save();
		canvas.clipRect(plot);
		for (int s = 0; s < dataset.getSeriesCount() && s < renderer.seriesRenderers.size(); s++) {
			drawSeries(canvas, dataset.getSeriesAt(s), renderer.seriesRenderers.get(s));
		}
		canvas.restore();
		drawTitlesAndLegend(canvas, titleHeight);
	}

	private void drawGridAndLabels(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(renderer.labelsTextSize);
		long step = TIME_STEPS[TIME_STEPS.length - 1] * MINUTE;
		for (long candidate : TIME_STEPS) {
			if (candidate * MINUTE * Math.max(1, renderer.xLabels) >= maxX - minX) {
				step = candidate * MINUTE;
				break;
			}
		}
		long offset = TimeZone.getDefault().getOffset((long) minX);
		long first = (long) Math.ceil((minX + offset) / step) * step - offset;
		for (long x = first; x <= maxX; x += step) {
			float px = toX(x);
			if (renderer.showGrid) {
				paint.setColor(renderer.gridColor);
				paint.setStrokeWidth(renderer.gridLineWidth);
				canvas.drawLine(px, plot.top, px, plot.bottom, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.xLabelsColor);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(format.format(new Date(x)), px, plot.bottom + renderer.labelsTextSize * 1.2f, paint);
			paint.setStyle(Paint.Style.STROKE);
		}
		double yStep = niceStep((maxY - minY) / Math.max(1, renderer.yLabels));
		for (double y = Math.ceil(minY / yStep) * yStep; y <= maxY; y += yStep) {
			float py = toY(y);
			if (renderer.showGrid) {
				paint.setColor(renderer.gridColor);
				paint.setStrokeWidth(renderer.gridLineWidth);
				canvas.drawLine(plot.left, py, plot.right, py, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.yLabelsColor);
			paint.setTextAlign(renderer.yLabelsAlign);
			float tx = renderer.yLabelsAlign == Paint.Align.RIGHT ? plot.left - 4
					: renderer.yLabelsAlign == Paint.Align.LEFT ? 4 : plot.left / 2;
			canvas.drawText(valueText(y), tx, py + renderer.labelsTextSize / 3, paint);
			paint.setStyle(Paint.Style.STROKE);
		}
		paint.setColor(renderer.axesColor);
		paint.setStrokeWidth(1);
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
	}

	private void drawSeries(Canvas canvas, TimeSeries series, XYSeriesRenderer r) {
		int count = series.getItemCount();
		if (count == 0) {
			return;
		}
		// Every fill runs down to the plot's bottom edge whatever its type, unlike AChartEngine,
		// where the fill type picks below, above or bounded areas.
		for (XYSeriesRenderer.FillOutsideLine fill : r.fills) {
			Path path = new Path();
			path.moveTo(toX(series.getX(0)), plot.bottom);
			for (int i = 0; i < count; i++) {
				path.lineTo(toX(series.getX(i)), toY(series.getY(i)));
			}
			path.lineTo(toX(series.getX(count - 1)), plot.bottom);
			path.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fill.color);
			canvas.drawPath(path, paint);
		}
		paint.setColor(r.color);
		if (r.lineWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(r.lineWidth);
			for (int i = 1; i < count; i++) {
				canvas.drawLine(toX(series.getX(i - 1)), toY(series.getY(i - 1)), toX(series.getX(i)), toY(series.getY(i)), paint);
			}
		}
		float lastValueX = -Float.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			float px = toX(series.getX(i));
			float py = toY(series.getY(i));
			// Only circle points are drawn, unlike AChartEngine, which also draws the other point
			// styles, such as squares, triangles and diamonds.
			if (r.pointStyle == PointStyle.CIRCLE) {
				paint.setStyle(r.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				canvas.drawCircle(px, py, renderer.pointSize, paint);
			}
			if (r.displayChartValues && px - lastValueX >= r.displayChartValuesDistance) {
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(r.chartValuesTextSize);
				paint.setTextAlign(r.chartValuesTextAlign);
				canvas.drawText(valueText(series.getY(i)), px, py - r.chartValuesSpacing - renderer.pointSize, paint);
				lastValueX = px;
			}
		}
	}

	private void drawTitlesAndLegend(Canvas canvas, float titleHeight) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.labelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		if (titleHeight > 0) {
			paint.setTextSize(renderer.chartTitleTextSize);
			canvas.drawText(renderer.chartTitle, getWidth() / 2f, renderer.margins[0] + renderer.chartTitleTextSize, paint);
		}
		paint.setTextSize(renderer.axisTitleTextSize);
		canvas.drawText(renderer.xTitle, plot.centerX(), plot.bottom + renderer.labelsTextSize * 1.4f + renderer.axisTitleTextSize, paint);
		canvas.save();
		canvas.rotate(-90, renderer.axisTitleTextSize, plot.centerY());
		canvas.drawText(renderer.yTitle, renderer.axisTitleTextSize, plot.centerY(), paint);
		canvas.restore();
		paint.setTextSize(renderer.legendTextSize);
		paint.setTextAlign(Paint.Align.LEFT);
		float x = plot.left;
		float y = getHeight() - renderer.legendTextSize * 0.5f;
		for (int s = 0; s < dataset.getSeriesCount() && s < renderer.seriesRenderers.size(); s++) {
			String title = dataset.getSeriesAt(s).getTitle();
			title = title == null ? "" : title;
			paint.setColor(renderer.seriesRenderers.get(s).color);
			canvas.drawRect(x, y - renderer.legendTextSize * 0.6f, x + renderer.legendTextSize, y - renderer.legendTextSize * 0.2f, paint);
			paint.setColor(renderer.labelsColor);
			canvas.drawText(title, x + renderer.legendTextSize * 1.3f, y, paint);
			x += renderer.legendTextSize * 2.5f + paint.measureText(title);
		}
	}

	private static double niceStep(double raw) {
		if (raw <= 0) {
			return 1;
		}
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		double[] nice = { 1, 2, 5, 10 };
		for (double n : nice) {
			if (n * magnitude >= raw) {
				return n * magnitude;
			}
		}
		return 10 * magnitude;
	}

	private static String valueText(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
