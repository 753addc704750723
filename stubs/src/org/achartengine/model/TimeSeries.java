// Stand-in for the AChartEngine chart library, which no registry serves: a titled series of
// (time, value) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
	private String title;
	private final List<Date> times = new ArrayList<>();
	private final List<Double> values = new ArrayList<>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void add(Date time, double value) {
		times.add(time);
		values.add(value);
	}

	public void clear() {
		times.clear();
		values.clear();
	}

	public int getItemCount() {
		return values.size();
	}

	public double getX(int index) {
		// A null time reads as 0 here; the library throws when one is added.
		return times.get(index) == null ? 0 : times.get(index).getTime();
	}

	public double getY(int index) {
		return values.get(index);
	}
}
