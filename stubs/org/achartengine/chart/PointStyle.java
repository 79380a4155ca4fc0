// Stand-in for the AChartEngine chart library: how data points are marked.
package org.achartengine.chart;

/**
 * Only CIRCLE here; the library has more styles.
 */
public enum PointStyle {
	CIRCLE
}
