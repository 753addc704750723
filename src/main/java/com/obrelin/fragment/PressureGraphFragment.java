/*
 * Shows a time chart of stored air pressure readings from a recent time window, along with text
 * for the chart unit, the time of the last reading and the last pressure in millibar. onCreateView
 * creates the preference, database and chart objects and looks up the views. Each onResume works
 * out the window from the history hours and minutes preferences, loads rows for it, fills the
 * texts, then clears and rebuilds the chart. The dataset, series and renderers are created once
 * and reused, so clearChart has to run before setGraphContent on every rebuild. Errors are printed
 * and leave the screen partly filled.
 */
package com.obrelin.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PressureGraphFragment  extends Fragment{


	AppPreferences						appPref;

	private GraphicalView				mChart;
	LinearLayout						chartContainer;
	XYMultipleSeriesRenderer			multiRenderer;
	XYSeriesRenderer					viewsRenderer;
	XYMultipleSeriesDataset				dataset;
	/**
	 * The one series reused on every resume; clearChart empties it before it is filled again.
	 */
	TimeSeries							viewsSeries;
	Button								btnBack;
	DataBase							objDB;
	ArrayList<AirPressureClass>			list;
	TextView							txtCurrentUnit, txtTime, txtPressure, txtTemprature;

	public PressureGraphFragment() {

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_chart, container,
				false);
		basicInitialization();
		initializeComponents(rootView);
		return rootView;
	}
	@SuppressLint("SetTextI18n")
	@Override
	public void onResume() {
		super.onResume();
		try {
			long fromTime = 0;
			long toTime = Calendar.getInstance().getTimeInMillis();
			// Example: hours "2" and minutes "30" give 2*3,600,000 + 30*60,000 = 9,000,000 ms. A
			// non-numeric preference throws here, and the outer catch then skips everything below.
			long historyTime = (Long.parseLong(appPref.getHistoryHours()) * 60 * 60 * 1000)
					+ (Long.parseLong(appPref.getHistoryMinute()) * 60 * 1000);
			fromTime = toTime - historyTime;
			list = objDB.getAllDataFromTableName(fromTime);
			
			
			txtCurrentUnit.setText("- " + appPref.getSelectedChartMeasureUnit());
			txtTime.setText("At : " + appPref.getLastAirPressureTime());
			// inHg to millibar
			double temp =Double.parseDouble(objDB.getLastAddedPressureValue()) * 33.8637526;
			// Rounds up to hundredths before the half-up rounding. Example: 29.92 inHg *
			// 33.8637526 = 1013.2034..., ceil(101320.34...)/100 = 1013.21.
			temp=Math.ceil(temp*100)/100;
			txtPressure.setText("Pressure : " +
					round(temp, 2, BigDecimal.ROUND_HALF_UP)+ "(millibar)");

			// Without clearing first, the same series and renderer would be added to the dataset a
			// second time.
			clearChart();
			setGraphContent();

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A row that fails to parse keeps a null date and a 0 value in the arrays, and setChartData
	 * skips that point.
	 */
	private void setGraphContent() {
		try {
			// Both arrays share the list's indexes, so a point's time and value stay paired. A
			// null list throws here and is caught below.
			Date[] xv = new Date[list.size()];
			double[] yv = new double[list.size()];

			for (int i = 0; i < list.size(); i++)
			{
				try {
					// The stored date-time is read as epoch milliseconds.
					xv[i] = new Date(Long.parseLong(list.get(i).getDateTime()));
					double temp = Double.parseDouble(list.get(i).getAirPressureValue()) * 33.8637526;
					temp=Math.ceil(temp*100)/100;
					yv[i] = round(temp, 2, BigDecimal.ROUND_HALF_UP); 
				} catch (Exception e) {
					xv[i] = null;
					e.printStackTrace();
				}
			}

			setChartData(yv, xv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The BigDecimal is built from the exact binary value of the double, and setScale then applies
	 * the given BigDecimal rounding mode to that many decimal places.
	 */
	public static double round(double unrounded, int precision, int roundingMode) {
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, roundingMode);
		return rounded.doubleValue();
	}

	protected void clearChart() {
		try {
			// The count is read once because each removal shrinks the dataset, so index 0 is
			// removed count times.
			int count = dataset.getSeriesCount();
			for (int i = 0; i < count; i++) {
				dataset.removeSeries(0);
			}
			viewsSeries.clear();
			multiRenderer.removeAllRenderers();
			multiRenderer.removeSeriesRenderer(viewsRenderer);
			// The old chart view is dropped so that setChartData can add a fresh one to the empty
			// container.
			mChart = null;
			chartContainer.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setChartData(double[] yv, Date[] xv) {
		try {
			viewsSeries.setTitle("Barograph (pressure mb(millibar) Vs time elapsed (hours))");
			
			// Rows that failed to parse have a null date and are left out here, together with
			// their unused 0 value.
			for (int i = 0; i < xv.length; i++) {
				if (xv[i] != null) {
					viewsSeries.add(xv[i], yv[i]);
				}
			}
			dataset.addSeries(viewsSeries);
			
			viewsRenderer.setColor(Color.parseColor("#2f2339"));
			viewsRenderer.setPointStyle(PointStyle.CIRCLE);
			viewsRenderer.setFillPoints(true);
			viewsRenderer.setDisplayChartValues(true);
			viewsRenderer.setChartValuesTextSize(30);
			multiRenderer.setZoomButtonsVisible(false);
			NumberFormat formatter = NumberFormat.getNumberInstance();
			// Axis labels and point values show at most one decimal place, so 1013.21 is drawn as
			// 1013.2.
			formatter.setMaximumFractionDigits(1);
			multiRenderer.setLabelFormat(formatter);
			viewsRenderer.setChartValuesFormat(formatter);
			multiRenderer.setBackgroundColor(Color.WHITE);
			multiRenderer.setGridColor(Color.GRAY);
			multiRenderer.setMarginsColor(Color.WHITE);
			multiRenderer.setMargins(new int[] { 20, 50, 50, 20 });
			multiRenderer.setZoomEnabled(true);
			multiRenderer.setChartTitleTextSize(30);
			multiRenderer.setLabelsTextSize(30);
			multiRenderer.setLegendTextSize(30);
			multiRenderer.setXLabelsColor(Color.parseColor("#2f2339"));
			multiRenderer.setYLabelsColor(0, Color.parseColor("#2f2339"));
			multiRenderer.setFitLegend(true);
			multiRenderer.addSeriesRenderer(viewsRenderer);

			// Builds a time chart from the filled dataset and renderer, with x labels formatted as
			// hours and minutes.
			mChart = ChartFactory.getTimeChartView(getActivity(), dataset,
					multiRenderer, "HH:mm");

			chartContainer.addView(mChart);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before onResume, which uses every object created here.
	 */
	private void basicInitialization() 
	{
		appPref = new AppPreferences(getActivity());
		objDB = new DataBase(getActivity());

		viewsSeries = new TimeSeries("");
		dataset = new XYMultipleSeriesDataset();
		multiRenderer = new XYMultipleSeriesRenderer();
		viewsRenderer = new XYSeriesRenderer();

	}

	private void initializeComponents(View rootView) 
	{

		btnBack = (Button) rootView.findViewById(R.id.btnBack);
		// The back button is kept in the shared layout but hidden on this screen.
		btnBack.setVisibility(View.GONE);

		chartContainer = (LinearLayout) rootView
				.findViewById(R.id.layoutLineChart);

		txtCurrentUnit = (TextView) rootView.findViewById(R.id.txtCurrentUnit);
		txtTime = (TextView) rootView.findViewById(R.id.txtTime);
		txtPressure = (TextView) rootView.findViewById(R.id.txtPressure);
		txtTemprature = (TextView) rootView.findViewById(R.id.txtTemprature);

	}
}
