/*
 * Displays the fixed fragment_wind_static_screen layout and nothing else. It has no fields,
 * listeners or state, and it is not attached to the container at inflate time.
 */
package com.obrelin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollavan.R;

public class WindStaticImageFragment extends Fragment{

	// Empty constructor
	public WindStaticImageFragment(){}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wind_static_screen, container, false);
    }
}
