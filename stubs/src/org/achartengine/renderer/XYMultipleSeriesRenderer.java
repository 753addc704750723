// Stand-in for the AChartEngine chart library, which no registry serves: how a whole chart is
// drawn. The stand-in draws the background colour and one renderer a series; the other settings
// are taken and not drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<>();
	private int backgroundColor = Color.WHITE;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void removeSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.remove(renderer);
	}

	public void removeAllRenderers() {
		renderers.clear();
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setLabelFormat(NumberFormat format) {
	}

	public void setGridColor(int color) {
	}

	public void setMarginsColor(int color) {
	}

	public void setMargins(int[] margins) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabelsColor(int axis, int color) {
	}

	public void setFitLegend(boolean fit) {
	}
}
