/*
 * Adapter that shows ListNameNavItem names in the table spinner, in two looks: the closed spinner
 * row has transparent backgrounds, while each dropdown row is white with a colored marker taken
 * from the item. Both views inflate the same row layout and reuse convertView when Android passes
 * one. The TextView and layout fields only hold the views of the row most recently bound and are
 * overwritten on every call.
 */
package com.obrelin.global;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavan.R;

import java.util.ArrayList;

public class ClassSpinnerListView extends BaseAdapter {

    private Context context;
    private ArrayList<ListNameNavItem> sqlTableNameNavItems;
    /**
     * Stored from the constructor but not read by any method here.
     */
    private String strSpinnerName="";
    private TextView txtSQLTableName,txtSQLTableSelected;
    private LinearLayout mainLayout;

    /**
     * Keeps the caller's list itself, so later changes to that list show up through getCount and
     * getItem.
     */
    public ClassSpinnerListView(Context context,
                                ArrayList<ListNameNavItem> sqlRowItemRows,String spinnerName) {
        this.sqlTableNameNavItems = sqlRowItemRows;
        this.context = context;
        strSpinnerName=spinnerName;
    }

    @Override
    public int getCount() {
        return sqlTableNameNavItems.size();
    }

    @Override
    public Object getItem(int position) {
        return sqlTableNameNavItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since items carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A recycled row already has the inflated layout, so inflation runs only for new rows.
            if (convertView == null) {
                LayoutInflater linearInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = linearInflater.inflate(R.layout.activity_list_sql_name, null);
            }

            txtSQLTableName = (TextView) convertView.findViewById(R.id.txtMonthName);
            txtSQLTableSelected = (TextView) convertView.findViewById(R.id.txtMonthSelected);
            mainLayout = (LinearLayout) convertView.findViewById(R.id.MainLayout);
            // Each child of the row is cleared to transparent (0) so a recycled dropdown row does
            // not keep its white background.
            for(int i=0;i<mainLayout.getChildCount();i++){
                View vChild  = mainLayout.getChildAt(i);
                vChild.setBackgroundColor(0);
            }
            mainLayout.setBackgroundColor(0);
            txtSQLTableName.setText(sqlTableNameNavItems.get(position).getStrName());
            txtSQLTableSelected.setBackgroundColor(0);
            return convertView;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any failure while binding returns null instead of a row view.
        return null;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater linearInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = linearInflater.inflate(R.layout.activity_list_sql_name, null);
            }
            txtSQLTableName = (TextView) convertView.findViewById(R.id.txtMonthName);
            txtSQLTableSelected = (TextView) convertView.findViewById(R.id.txtMonthSelected);
            mainLayout = (LinearLayout) convertView.findViewById(R.id.MainLayout);
            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                View vChild = mainLayout.getChildAt(i);
                // Dropdown rows are painted white, overriding the transparent look that getView
                // may have left on a recycled row.
                vChild.setBackgroundColor(Color.WHITE);
            }
            mainLayout.setBackgroundColor(Color.WHITE);
            txtSQLTableName.setText(sqlTableNameNavItems.get(position).getStrName());
            // The marker view takes the item's color, so the marker shows in dropdown rows only.
            txtSQLTableSelected.setBackgroundColor(sqlTableNameNavItems.get(position).getColor());
            return convertView;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
