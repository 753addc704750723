/*
 * Plots the stored air-pressure history as a millibar time chart and shows the latest reading, its
 * time and the chosen unit above it. Everything is rebuilt in onResume: it works out a cutoff from
 * the stored history hours and minutes, loads rows from the database, fills the labels, then calls
 * clearChart and setGraphContent. The dataset, series and renderers are created once in onCreate
 * and reused. clearChart must therefore empty them before setChartData adds the series, renderer
 * and view again.
 */
package com.obrelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavan.R;
import com.obrelin.util.AirPressureClass;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.DataBase;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartActivity extends Activity {

	LinearLayout chartContainer;
	Button btnBack;
	XYMultipleSeriesDataset dataset;
	XYMultipleSeriesRenderer multiRenderer;
	TimeSeries viewsSeries;
	XYSeriesRenderer viewsRenderer;
	private GraphicalView mChart;
	AppPreferences appPref;
	DataBase objDB;
	ArrayList<AirPressureClass> list;
	TextView txtCurrentUnit, txtPressure, txtTemprature, txtTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);

		appPref = new AppPreferences(getContext());
		objDB = new DataBase(getContext());

		viewsSeries = new TimeSeries("");
		dataset = new XYMultipleSeriesDataset();
		multiRenderer = new XYMultipleSeriesRenderer();
		viewsRenderer = new XYSeriesRenderer();

		setViews();
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onResume() {
		super.onResume();
		try {
			long currentDateTimeMillis = Calendar.getInstance()
					.getTimeInMillis();
			// Example: 2 hours and 30 minutes give 7,200,000 + 1,800,000 = 9,000,000 ms, so the
			// cutoff is 2.5 hours before now.
			long milliSeconds = (Long.parseLong(appPref.getHistoryHours()) * 60 * 60 * 1000)
					+ (Long.parseLong(appPref.getHistoryMinute()) * 60 * 1000);
			list = objDB
					.getAllDataFromTableName(currentDateTimeMillis
							- milliSeconds);

			txtCurrentUnit.setText("- "
					+ appPref.getSelectedChartMeasureUnit());
			txtTime.setText("At : " + appPref.getLastAirPressureTime());
			double p = Double
					.parseDouble(objDB.getLastAddedPressureValue());
			// Example: p = 29.92 gives 1013.2035; × 100 = 101320.35, ceil = 101321, so 1013.21.
			// The ceiling always rounds up, and round then fixes the result at two places.
			double ll = Math.ceil((p * 33.8637526) * 100) / 100;
			double val = round(ll, 2, BigDecimal.ROUND_HALF_UP);
			txtPressure.setText("Pressure : " + String.valueOf(val)
					+ "(millibar)");

			// Any exception earlier in this block skips these two calls, so the chart from the
			// last resume stays on screen.
			clearChart();
			setGraphContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();
			}
		});

		chartContainer = (LinearLayout) findViewById(R.id.layoutLineChart);
		txtCurrentUnit = (TextView) findViewById(R.id.txtCurrentUnit);
		txtTime = (TextView) findViewById(R.id.txtTime);
		txtPressure = (TextView) findViewById(R.id.txtPressure);
		txtTemprature = (TextView) findViewById(R.id.txtTemprature);
	}

	/**
	 * Series are always removed at index 0 because each removal shifts the rest down; the count is
	 * read first so the loop runs once per series. Removing the container's views keeps a new
	 * chart from stacking under the old one.
	 */
	protected void clearChart() {
		try {
			int itemCount = dataset.getSeriesCount();
			for (int i = 0; i < itemCount; i++) {
				dataset.removeSeries(0);
			}
			viewsSeries.clear();
			multiRenderer.removeAllRenderers();
			multiRenderer.removeSeriesRenderer(viewsRenderer);
			mChart = null;
			chartContainer.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setGraphContent() {
		try {
			// dates and values are parallel arrays indexed like the list; an empty list gives
			// empty arrays and an empty chart.
			Date[] dates = new Date[list.size()];
			double[] values = new double[list.size()];

			for (int i = 0; i < list.size(); i++) {
				// A bad row is left with a null date, which setChartData skips, and value 0.
				try {
					// The stored time is epoch milliseconds held as a string.
					dates[i] = new Date(Long.parseLong(list.get(i)
							.getDateTime()));
					double v = Double.parseDouble(list.get(i)
							.getAirPressureValue());
					double l = Math.ceil((v * 33.8637526) * 100) / 100;
					double val = round(l, 2, BigDecimal.ROUND_HALF_UP);
					values[i] = val;
				} catch (Exception e) {
					dates[i] = null;
					e.printStackTrace();
				}
			}

			setChartData(values, dates);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * new BigDecimal(double) takes the exact binary value, so 1.005, stored as 1.00499…, rounds
	 * half-up to 1.0 at two places. A NaN or infinite input throws NumberFormatException.
	 */
	public static double round(double value, int places, int roundType) {
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, roundType);
		return bd.doubleValue();
	}

	private void setChartData(double[] values, Date[] dates) {
		try {
			String title = "Barograph (pressure mb(millibar) Vs time elapsed (hours))";
			viewsSeries.setTitle(title);
			for (int i = 0; i < dates.length; i++) {
				// Rows whose parse failed have null dates and are left out of the plot along with
				// their values.
				if (dates[i] != null) {
					viewsSeries.add(dates[i], values[i]);
				}
			}

			dataset.addSeries(viewsSeries);

			viewsRenderer.setColor(Color.parseColor("#2f2339"));
			viewsRenderer.setPointStyle(PointStyle.CIRCLE);
			viewsRenderer.setFillPoints(true);
			viewsRenderer.setDisplayChartValues(true);
			viewsRenderer.setChartValuesTextSize(30);

			multiRenderer.setZoomButtonsVisible(false);

			NumberFormat nf = NumberFormat.getNumberInstance();
			// Axis labels and point labels show at most one decimal, so 1013.21 is displayed as
			// 1013.2.
			nf.setMaximumFractionDigits(1);

			multiRenderer.setLabelFormat(nf);
			viewsRenderer.setChartValuesFormat(nf);

			multiRenderer.setBackgroundColor(Color.WHITE);
			multiRenderer.setGridColor(Color.GRAY);
			multiRenderer.setMarginsColor(Color.WHITE);

			// AChartEngine margins are top, left, bottom, right in pixels.
			multiRenderer.setMargins(new int[] { 20, 50, 50, 20 });

			multiRenderer.setZoomEnabled(true);

			multiRenderer.setChartTitleTextSize(30);
			multiRenderer.setLabelsTextSize(30);
			multiRenderer.setLegendTextSize(30);

			multiRenderer.setXLabelsColor(Color.parseColor("#2f2339"));
			multiRenderer.setYLabelsColor(0, Color.parseColor("#2f2339"));
			multiRenderer.setFitLegend(true);

			multiRenderer.addSeriesRenderer(viewsRenderer);
			// The x axis is formatted as HH:mm, so readings from different days show only their
			// clock time.
			mChart = ChartFactory.getTimeChartView(getBaseContext(), dataset,
					multiRenderer, "HH:mm");
			chartContainer.addView(mChart);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through quit and returns true, so the event is not handled twice.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void quit() {
		finish();
	}

	private Context getContext() {
		return this;
	}
}
