/*
 * Lists the stored pressure readings newer than now minus a user-set hours-and-minutes window,
 * through HistoryAdapter, or a single "No History Available" row when the query finds none. The
 * list is loaded once, when the view is created, and the back button finishes the whole host
 * activity.
 */
package com.obrelin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.sollavan.R;
import com.obrelin.adapter.HistoryAdapter;
import com.obrelin.util.AirPressureClass;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.Constants;
import com.obrelin.util.DataBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class HistoryFragment extends Fragment {

    ArrayList < AirPressureClass > list, listConverted;
    ListView listHistory;
    DataBase objDB;
    AppPreferences appPref;
    Button btnBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_history, container,
                false);

        objDB = new DataBase(getActivity());
        appPref = new AppPreferences(getActivity());

        listConverted = new ArrayList < > ();
        listHistory = (ListView) view.findViewById(R.id.listHistory);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(view1 -> getActivity().finish());
        setListData();

        return view;
    }

    private void setListData() {
        Long millis = Calendar.getInstance().getTimeInMillis();
        // The window adds both preference strings as numbers: hours "3" and minutes "30" give 3 ×
        // HOUR_MILLISECONDS + 30 × MINUTE_MILLISECONDS, and a non-numeric string throws
        // NumberFormatException, which nothing here catches.
        long milisOfHourInter = Long.parseLong(appPref.getHistoryHours()) * Constants.HOUR_MILLISECONDS + Long.parseLong(appPref.getHistoryMinute()) * Constants.MINUTE_MILLISECONDS;
        list = objDB.getAllDataFromTableName(millis - milisOfHourInter);
        if (list.size() > 0) {
            HistoryAdapter ra = new HistoryAdapter(getActivity(), list, "");
            listHistory.setAdapter(ra);
            ra.notifyDataSetChanged();
        } else {
            // The placeholder adapter, zero cache hint, cleared click listener and transparent
            // selector keep the lone message row from looking or acting like a selectable item.
            listHistory.setAdapter(new ArrayAdapter < String > (getActivity(), R.layout.template_text, new String[]{"No History Available"}));
            listHistory.setCacheColorHint(0);
            listHistory.setOnItemClickListener(null);
            listHistory.setSelector(android.R.color.transparent);
        }
    }

    /**
     * Same as HistoryAdapter.round: half-up rounding of the exact binary value, returned through a
     * double's string.
     */
    public static String round(double value, int places, int roundingMode) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, roundingMode);
        return String.valueOf(bd.doubleValue());
    }
}
