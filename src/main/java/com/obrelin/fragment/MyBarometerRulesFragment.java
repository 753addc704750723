/*
 * Shows a fixed screen by inflating one layout and nothing else; it keeps no state and sets no
 * listeners.
 */
package com.obrelin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollavan.R;

public class MyBarometerRulesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_my_barometer_rules,
                container, false);
    }

}
