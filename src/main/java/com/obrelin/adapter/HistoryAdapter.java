/*
 * Turns stored air-pressure readings into list rows, each showing the reading converted from inHg
 * to millibars beside its time as day, month, year and clock. getCount and getView both read the
 * one list held in data, which the constructor or add supplies, and add's change notification is
 * what makes the rows rebind. Recycled rows keep their two TextViews in a ViewHolder stored as the
 * view's tag.
 */
package com.obrelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollavan.R;
import com.obrelin.util.AirPressureClass;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryAdapter extends BaseAdapter {
    private ArrayList <AirPressureClass > data = null;
    private LayoutInflater mInflater;
    private Context mcontext;

    /**
     * Holds a reference to the caller's list rather than a copy, so the rows show whatever that
     * list holds when getView next runs.
     */
    public HistoryAdapter(Context c, ArrayList < AirPressureClass > d, String topten) {

        mInflater = LayoutInflater.from(c);
        data = d;
        mcontext = c;
    }

    /**
     * Replaces the whole list rather than appending to it, then asks the ListView to rebind every
     * row.
     */
    public void add(ArrayList < AirPressureClass > d) {
        data = d;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No list set means no rows.
        if (data == null)
            return 0;
        else
            return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_history_list, null);
            holder = new ViewHolder();
            holder.textValue = (TextView) convertView.findViewById(R.id.textValue);
            holder.textDateTime = (TextView) convertView.findViewById(R.id.textTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The stored value is in inHg, and 1 inHg = 33.8637526 mb. For example, 29.92 becomes
            // about 1013.20 mb. A value that fails to parse is caught below, and the row shows no
            // value rather than a recycled row's.
            Double valueConverted = Double.parseDouble(data.get(position).getAirPressureValue()) * 33.8637526;
            // Rounds up to hundredths before the half-up rounding below, so 1013.2035 becomes
            // 1013.21.
            valueConverted = Math.ceil(valueConverted * 100) / 100;
            // round returns the value through a double, so trailing zeros drop and 1013.20 would
            // show as 1013.2.
            String str = round(valueConverted, 2, BigDecimal.ROUND_HALF_UP);
            holder.textValue.setText(str);
        } catch (Exception e) {
            holder.textValue.setText("");
            e.printStackTrace();
        }

        try {
            // DateTime holds epoch milliseconds as text, the form the dashboard's inserts write;
            // if it fails to parse, the date text keeps whatever it showed before.
            Date date = new Date(Long.parseLong(data.get(position).getDateTime()));
            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String dateFormatted = formatter.format(date);
            holder.textDateTime.setText(dateFormatted);
        } catch (Exception e) {
            e.printStackTrace();
        }


        convertView.setPadding(0, 0, 0, 0);

        return convertView;
    }

    /**
     * new BigDecimal(double) takes the exact binary value, so half-up acts on that expansion, and
     * the result comes back as a double's string, not the scaled BigDecimal's.
     */
    public static String round(double value, int places, int roundingMode) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, roundingMode);
        return String.valueOf(bd.doubleValue());
    }


    static class ViewHolder {
        TextView textDateTime, textValue;
    }
}
