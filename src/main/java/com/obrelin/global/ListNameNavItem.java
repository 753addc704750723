/*
 * Holds a table name, used as spinner text and query target, with a description, plus one fixed
 * marker color shared by every item.
 */
package com.obrelin.global;

import android.graphics.Color;

public class ListNameNavItem {
    private String strName;
    private String strDescName;

    public ListNameNavItem(String strName, String strDescName) {
        this.strName = strName;
        this.strDescName = strDescName;
    }
    public int getColor(){
        return Color.parseColor("#0277BD");
    }
    public String getStrName() {
        return strName;
    }
    public String getStrDescName() {
        return strDescName;
    }
}
