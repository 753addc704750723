/*
 * Shows stored pressure readings from a recent time window in a list, where the window length
 * comes from hour and minute preferences. onCreate builds the database and preference helpers,
 * binds the list and back button, then queries and fills the list once; nothing in this class
 * refreshes it while the screen stays open. An empty result swaps in a one-row placeholder adapter
 * instead of the history adapter.
 */
package com.obrelin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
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

public class HistoryActivity extends Activity {


    Button btnBack;
    DataBase objDB;
    ArrayList<AirPressureClass> list;
    ListView listHistory;
    AppPreferences appPref;
    ArrayList<AirPressureClass> listConverted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        objDB = new DataBase(getContext());
        appPref = new AppPreferences(getContext());
        listConverted = new ArrayList<>();
        setViews();
        // Must follow setViews, because setListData writes into listHistory, which is null until
        // setViews looks it up.
        setListData();

    }

    private void setListData() {
        Calendar c = Calendar.getInstance();

        long endTime = c.getTimeInMillis();
        // The history window: hours and minutes from preferences in
        // milliseconds, e.g. 2 h 30 min = 7200000 + 1800000 = 9000000 ms. Non-numeric preference
        // text throws NumberFormatException here.
        long historyWindow = (Long.parseLong(appPref.getHistoryHours()) * Constants.HOUR_MILLISECONDS) + (Long.parseLong(appPref.getHistoryMinute()) * Constants.MINUTE_MILLISECONDS);

        // The argument is the cutoff time, now minus the window; a 9000000 ms window queried at
        // 10:00 gives a cutoff of 07:30 the same day.
        list = objDB.getAllDataFromTableName(endTime - historyWindow);

        if (list.size() > 0) {
            HistoryAdapter histAdapter = new HistoryAdapter(getContext(), list, "");
            listHistory.setAdapter(histAdapter);
            histAdapter.notifyDataSetChanged();

        } else {
            // The placeholder row also drops the click listener and hides the selector highlight,
            // so the message does not look tappable.
            listHistory.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.template_text, new String[]{"No History Available"}));
            listHistory.setCacheColorHint(0);
            listHistory.setOnItemClickListener(null);
            listHistory.setSelector(android.R.color.transparent);
        }
    }

    /**
     * Rounds an exact BigDecimal copy of d and returns the double's string form, so trailing zeros
     * drop: round(2.5, 2, BigDecimal.ROUND_HALF_UP) gives "2.5", and round(3.14159, 2,
     * BigDecimal.ROUND_HALF_UP) gives "3.14".
     */
    public static String round(double d, int decimalPlace, int roundingMode) {
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(decimalPlace, roundingMode);
        d = bd.doubleValue();
        return String.valueOf(d);
    }

    private void setViews() {
        listHistory = (ListView) findViewById(R.id.listHistory);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Context getContext() {
        return this;
    }

}
