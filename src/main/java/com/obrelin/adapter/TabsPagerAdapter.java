/*
 * Builds a new fragment for each of the six pager positions in getItem, chosen by index, and
 * getCount sets how many positions the pager asks for.
 */
package com.obrelin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obrelin.fragment.DashboardFragment;
import com.obrelin.fragment.HistoryFragment;
import com.obrelin.fragment.MyBarometerRulesFragment;
import com.obrelin.fragment.PressureGraphFragment;
import com.obrelin.fragment.StormyWeatherFragment;
import com.obrelin.fragment.WindStaticImageFragment;

/**
 * The six pages of PagerActivity; the page numbers match its radio buttons (rules 1 to more 5).
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 1:
			return new MyBarometerRulesFragment();
		case 2:
			return new PressureGraphFragment();
		case 3:
			return new HistoryFragment();
		case 4:
			return new WindStaticImageFragment();
		case 5:
			return new StormyWeatherFragment();
		// Index 0 ends up here, and so would any index outside 1 to 5, which makes the dashboard
		// the first page.
		default:
			return new DashboardFragment();
		}
	}

	@Override
	public int getCount() {
		// This must match the number of distinct pages in getItem, because raising it alone would
		// only add more dashboards.
		return 6;
	}
}
