// Stand-in for the AChartEngine chart library, which no registry serves: point styles (the
// stand-in draws every point as a dot).
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * Only CIRCLE here; the library's enum has more styles.
	 */
	CIRCLE
}
