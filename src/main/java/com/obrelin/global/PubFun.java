/*
 * Builds display support for a history table view. getSQLTableName turns a fixed list of table
 * names into a spinner adapter and stores the same array in the static SQLTableName, while
 * getCSSForTable returns a fixed style block for rendering tabular HTML. Both methods are static
 * and catch every exception, printing the stack trace and returning null or the string built so
 * far. getSQLTableName reads PubVar.AppContext, so that context must be set before the call.
 */
package com.obrelin.global;

import java.util.ArrayList;
import java.util.Arrays;

public class PubFun {

    /**
     * Fixed tag passed to the ClassSpinnerListView constructor for the table-name list.
     */
    public static final String SPINNER_SQL_TABLE = "SQL_TABLE";
    /**
     * Null until the first getSQLTableName call, then replaced on every call. It holds the names
     * in the same order as the adapter's items, so a spinner position indexes the same name here.
     */
    public static String[] SQLTableName;

    /**
     * Returns null if building the item list or the adapter throws, so callers must check before
     * attaching the result.
     */
    public static ClassSpinnerListView getSQLTableName() {
        ClassSpinnerListView PUB_spinnerArrayAdapter = null;

        try {
            ArrayList<ListNameNavItem> items = new ArrayList<ListNameNavItem>();

            String[] sTableNames = {"TableHistory"};
            // Sorting keeps the adapter items and SQLTableName in one alphabetical order; with the
            // single name here the order is unchanged.
            Arrays.sort(sTableNames);
            // The array is stored by reference, not copied, so SQLTableName and the loop below
            // share the same sorted array.
            SQLTableName = sTableNames;

            // Each name becomes one item with an empty second field; the bound l <= length - 1 is
            // the same as l < length.
            for (int l = 0; l <= sTableNames.length - 1; l++) {
                items.add(new ListNameNavItem(sTableNames[l], ""));
            }

            PUB_spinnerArrayAdapter = new ClassSpinnerListView(PubVar.AppContext, items, SPINNER_SQL_TABLE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return PUB_spinnerArrayAdapter;
    }


    /**
     * Returns a complete <style> element for any element with class TableStyle and the table
     * inside it, meant to precede the table markup in the HTML.
     */
    public static String getCSSForTable() {
        String Table_CSS_Style = "";

        try {

 /*StartCSS*/

            Table_CSS_Style = "<style>";

            // Rows alternate between white (odd) and a light tint (even). The first row is styled
            // as a header (uppercase, centered, bold, 18px) and keeps its color on hover. Inner
            // cell borders are removed on the last row and last column, so only the outer 1px
            // border shows at those edges. Every corner radius is 0.
            Table_CSS_Style += ".TableStyle {margin:0px;padding:0px;width:100%;" +
                    "box-shadow: 10px 10px 5px #D8D7E9;" +
                    "border:1px solid #07214f;" +

                    "-moz-border-radius-bottomleft:0px;" +
                    "-webkit-border-bottom-left-radius:0px;" +
                    "border-bottom-left-radius:0px;" +

                    "-moz-border-radius-bottomright:0px;" +
                    "-webkit-border-bottom-right-radius:0px;" +
                    "border-bottom-right-radius:0px;" +

                    "-moz-border-radius-topright:0px;" +
                    "-webkit-border-top-right-radius:0px;" +
                    "border-top-right-radius:0px;" +

                    "-moz-border-radius-topleft:0px;" +
                    "-webkit-border-top-left-radius:0px;" +
                    "border-top-left-radius:0px;" +
                    "}" +

                    ".TableStyle table{" +
                    "border-collapse: collapse;" +
                    "border-spacing: 0;" +
                    "width:100%;" +
                    "height:auto;" +
                    "margin:0 !important;" +
                    "padding:0!important;" +
                    "}" +

                    ".TableStyle tr:last-child td:last-child {" +
                    "-moz-border-radius-bottomright:0px;" +
                    "-webkit-border-bottom-right-radius:0px;" +
                    "border-bottom-right-radius:0px;" +
                    "}" +

                    ".TableStyle table tr:first-child td:first-child {" +
                    "-moz-border-radius-topleft:0px;" +
                    "-webkit-border-top-left-radius:0px;" +
                    "border-top-left-radius:0px;" +
                    "}" +

                    ".TableStyle table tr:first-child td:last-child {" +
                    "-moz-border-radius-topright:0px;" +
                    "-webkit-border-top-right-radius:0px;" +
                    "border-top-right-radius:0px;" +
                    "}.TableStyle tr:last-child td:first-child{" +
                    "-moz-border-radius-bottomleft:0px;" +
                    "-webkit-border-bottom-left-radius:0px;" +
                    "border-bottom-left-radius:0px;" +
                    "}.TableStyle tr:hover td{}" +

                    ".TableStyle tr:nth-child(odd){ background-color:#ffffff; }" +

                    ".TableStyle tr:nth-child(even){ background-color:#D2D1DC; }" +

                    ".TableStyle td{" +
                    "vertical-align:middle;" +
                    "border:1px solid #231F60;" +
                    "border-width:0px 1px 1px 0px;" +
                    "text-align:left;" +
                    "padding:10px 5px;" +
                    "font-size:17px;" +
                    "font-family:Arial;" +
                    "font-weight:normal;" +
                    "color:#231F60;" +
                    "white-space:nowrap;" +
                    "}" +
                    ".TableStyle tr:last-child td{" +
                    "border-width:0px 1px 0px 0px;" +
                    "}.TableStyle tr td:last-child{" +
                    "border-width:0px 0px 1px 0px;" +
                    "}.TableStyle tr:last-child td:last-child{" +
                    "border-width:0px 0px 0px 0px;" +
                    "}.TableStyle tr:first-child td{" +
                    "text-transform: uppercase;" +
                    "background:-o-linear-gradient(bottom, #D1C4E9 5%, #D1C4E9 100%);   background:-webkit-gradient( linear, left top, left bottom, color-stop(0.05, #D1C4E9), color-stop(1, #D1C4E9) );" +
                    "background:-moz-linear-gradient( center top, #D1C4E9 5%, #D1C4E9 100% );" +
                    "filter:progid:DXImageTransform.Microsoft.gradient(startColorstr=\"#D1C4E9\", endColorstr=\"#D1C4E9\"); background: -o-linear-gradient(top,#D1C4E9,D1C4E9);background-color:#D1C4E9;border:0px solid #231F60;text-align:center;border-width:0px 0px 1px 1px;font-size:18px;font-family:Arial;font-weight:bold;color:#231F60;}" +
                    ".TableStyle tr:first-child:hover td{" +
                    "background:-o-linear-gradient(bottom, #D1C4E9 5%, #D1C4E9 100%);   background:-webkit-gradient( linear, left top, left bottom, color-stop(0.05, #D1C4E9), color-stop(1, #D1C4E9) );" +
                    "background:-moz-linear-gradient( center top, #D1C4E9 5%, #D1C4E9 100% );" +
                    "filter:progid:DXImageTransform.Microsoft.gradient(startColorstr=\"#D1C4E9\", endColorstr=\"#D1C4E9\"); background: -o-linear-gradient(top,#D1C4E9,D1C4E9);background-color:#D1C4E9;}" +

                    ".TableStyle tr:first-child td:first-child{" +
                    "border-width:0px 0px 1px 0px;" +
                    "}.TableStyle tr:first-child td:last-child{" +
                    "border-width:0px 0px 1px 1px;" +
                    "}.TableStyle td.shrink {" +
                    "white-space:nowrap" +
                    "}" +
                    "</style>";

 /*END CSS*/

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Table_CSS_Style;
    }
}
