// Stand-in for the AChartEngine chart library, which no registry serves: how one series is drawn.
// The stand-in draws a plain line in the series colour; the other settings are taken and not drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import java.text.NumberFormat;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	private int color = Color.BLUE;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setPointStyle(PointStyle style) {
	}

	public void setFillPoints(boolean fill) {
	}

	public void setDisplayChartValues(boolean display) {
	}

	public void setChartValuesTextSize(float size) {
	}

	public void setChartValuesFormat(NumberFormat format) {
	}
}
