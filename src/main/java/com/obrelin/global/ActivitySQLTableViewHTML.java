/*
 * Shows the rows of a chosen database table as paged HTML tables in a WebView, twenty rows per
 * page. Picking a table in the spinner closes the old cursor, clears the counters and page
 * buttons, and calls ShowReport. ShowReport runs a SELECT on that table, builds one numbered
 * button per page and draws a page through loadReport. loadReport rebuilds the whole page string
 * on each call from the shared cursor, moving its position, so rows, cols and TOTAL_LIST_ITEMS
 * must be set first. PubVar.lastScrollIndexSQL holds the current page index and is reset on each
 * new table and on back.
 */
package com.obrelin.global;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollavan.R;
import com.obrelin.PagerActivity;
import com.obrelin.util.DataBase;

public class ActivitySQLTableViewHTML extends Activity {

    private Spinner cmbBoxSQLTableName;
    private int TOTAL_LIST_ITEMS=0;
    /**
     * Rows per page; both the button count and each page's row range derive from it.
     */
    private int NUM_ITEMS_PAGE = 20;
    private LinearLayout btnLinearLayout;
    private int noOfBtns;
    private Button[] btns;
    private Cursor curViewTable;
    private WebView webViewSQL;
    private String sqlquery;
    private int rows,cols;
    private DataBase sqlDB;
    private TextView pageTitle;
    private HorizontalScrollView horizontalScrollViewSQL;
    /**
     * Together with pCol, chooses whether one column's cells are written as anchors; both stay at
     * their defaults here.
     */
    private Boolean isShowLink=false;
    private int pCol=0;
    private String strFinalHTML="";
    /**
     * The footer closes the table as well as the page, so loadReport must open a table inside the
     * body.
     */
    private String strHeader="<html>",strFooter="</table></body></html>";
    private String strBody="";
    private String strHead="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqltableview_html);
        try {
            sqlquery = "";
            sqlDB = new DataBase(PubVar.AppContext);
            webViewSQL = findViewById(R.id.webViewSQLReport);
            btnLinearLayout = findViewById(R.id.btnLaySQL);
            pageTitle = findViewById(R.id.titleReportSQL);
            horizontalScrollViewSQL = findViewById(R.id.horizontalScrollViewSQL);
            cmbBoxSQLTableName = findViewById(R.id.cmbBoxSQLTableName);
            // Android spinners also report their initial selection, so the first table is shown
            // without a tap.
            cmbBoxSQLTableName.setAdapter(PubFun.getSQLTableName());
            cmbBoxSQLTableName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
                    // Stores the chosen index in shared state so other screens can see which table
                    // was last picked.
                    PubVar.sqlTableIndex = index;
                    ListNameNavItem navName = (ListNameNavItem) cmbBoxSQLTableName.getItemAtPosition(index);
                    // The previous table's cursor is closed before ShowReport replaces it.
                    if (curViewTable !=null){
                        curViewTable.close();
                    }
                    noOfBtns = 0;
                    TOTAL_LIST_ITEMS=0;
                    rows=0; cols = 0;
                    PubVar.lastScrollIndexSQL=0;
                    // Old page buttons are removed; without this the new table's buttons would be
                    // appended after them.
                    btnLinearLayout.removeAllViews();
                    ShowReport(navName.getStrName());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            PubVar.lastScrollIndexSQL = 0;
            if (curViewTable != null) {
                curViewTable.close();
            }
            // Going back opens PagerActivity explicitly and finishes this screen rather than
            // relying on the back stack.
            startActivity(new Intent(PubVar.AppContext, PagerActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // However the screen ends, its cursor is released.
        if (curViewTable != null) {
            curViewTable.close();
        }
        super.onDestroy();
    }

    private void ShowReport(String strName){
        try {
            if (sqlDB != null) {
                // The table name comes from the spinner item and is joined straight into the query
                // text.
                sqlquery = "SELECT * FROM " + strName;
                curViewTable = sqlDB.FireQuery(sqlquery);
                // A missing cursor or an empty table falls to the waiting message instead of
                // drawing an empty grid.
                if (curViewTable != null && curViewTable.getCount() > 0) {
                    if (curViewTable.moveToFirst()) {
                        pageTitle.setVisibility(View.VISIBLE);
                        rows = curViewTable.getCount();
                        cols = curViewTable.getColumnCount();
                        TOTAL_LIST_ITEMS = rows;
                        // Buttons are built before a page is drawn, because CheckBtnBackground
                        // indexes into btns.
                        btnFooterButtons();
                        if (PubVar.lastScrollIndexSQL == 0) {
                            loadReport(0, isShowLink, pCol);
                            CheckBtnBackground(0);
                        } else {
                            loadReport(PubVar.lastScrollIndexSQL, isShowLink, pCol);
                            CheckBtnBackground(PubVar.lastScrollIndex);
                            // The 100 ms delay gives the new buttons time to be laid out, since
                            // their positions stay zero until then.
                            horizontalScrollViewSQL.postDelayed(() -> horizontalScrollViewSQL.scrollTo(btns[PubVar.lastScrollIndexSQL].getLeft(), btns[PubVar.lastScrollIndexSQL].getTop()), 100L);
                        }
                    }
                }else{
                    pageTitle.setVisibility(View.GONE);
                    strFinalHTML = "<html><body><center>Please wait while data is being synced...</center></body></html>";
                    webViewSQL.loadDataWithBaseURL(null, strFinalHTML, "text/html", "utf-8", null);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one numbered button per page and wires each to draw its page and remember its index.
     */
    private void btnFooterButtons() {
        try {
            // one extra page for the remaining rows if they don't fill a whole page
            int val = (TOTAL_LIST_ITEMS % NUM_ITEMS_PAGE == 0) ? 0 : 1;
            // the number of pages determines how many buttons we will create
            noOfBtns = TOTAL_LIST_ITEMS / NUM_ITEMS_PAGE + val;
            // create an array of dynamic buttons
            btns = new Button[noOfBtns];
            // create buttons inside the for loop
            for (int i = 0; i < noOfBtns; i++) {
                // dynamically create new button
                btns[i] = new Button(this);
                // set transparent background color
                btns[i].setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
                // set the button titles starting from 1
                btns[i].setText("" + (i + 1));
                // set the layout of the buttons
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // add buttons to the linear layout (LL)
                btnLinearLayout.addView(btns[i], params);

                // A final copy of i lets each click listener keep its own page index.
                final int j = i;
                // set click event listener to the buttons
                btns[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // when a button is clicked, load that page
                        // of the table into the web view
                        loadReport(j,isShowLink,pCol);
                        // when button is clicked, the background of the button changes
                        CheckBtnBackground(j);
                        PubVar.lastScrollIndexSQL=j;
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the "Page n of m" title and highlights only the button at index; with 3 pages and index
     * 2 the title reads "Page 3 of 3".
     */
    private void CheckBtnBackground(int index) {
        try {
            pageTitle.setText("Page " + (index + 1) + " of " + noOfBtns);
            // set the color of the currently clicked buttons
            for (int i = 0; i < noOfBtns; i++) {
                if (i == index) {
                    // set background color on the currently clicked button
                    btns[i].setBackgroundColor(Color
                            .parseColor("#65A8D7"));
                    btns[i].setTextColor(getResources().getColor(
                            android.R.color.white));
                } else {
                    // change the background color for unselected buttons
                    btns[i].setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));
                    btns[i].setTextColor(getResources().getColor(
                            android.R.color.black));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // escapes a cell value for the HTML page; null shows as "null"
    private static String escapeHtml(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Writes a header row of column names, then up to NUM_ITEMS_PAGE data rows starting at row num
     * * NUM_ITEMS_PAGE.
     */
    private void loadReport(int num,boolean isShowLink,int pCol) {
        try{
            strFinalHTML = "";
            strHead = "<head>"+PubFun.getCSSForTable()+"</head>";
            strBody = "<body><table class=\"TableStyle\">";
            strBody = strBody + "<tr>";
            for(int k=0;k<cols;k++){
                strBody=strBody+"<td>"+curViewTable.getColumnName(k)+"</td>";
                curViewTable.moveToNext();
            }
            strBody=strBody+"</tr>";
            // With num 2, start is 40 and the loop covers rows 40 to 59; for 45 rows the bounds
            // check stops after row 44.
            int start=(NUM_ITEMS_PAGE * num);
            if(num==0){
                curViewTable.moveToPosition(0);
            }else{
                curViewTable.moveToPosition(start);
            }
            // The cursor is advanced once per written row, so cells always come from row i.
            for (int i=start;i<start+NUM_ITEMS_PAGE;i++) {
                if (i < TOTAL_LIST_ITEMS) {
                    strBody = strBody + "<tr>";
                    for (int j = 0; j < cols; j++) {
                        if(isShowLink){
                            // When links are on, only the cell in column pCol becomes an anchor;
                            // the other cells stay plain text.
                            if(j==pCol){
                                strBody = strBody + "<td><a href = assetsno:\""+escapeHtml(curViewTable.getString(j))+"\">"+escapeHtml(curViewTable.getString(j))+"</td>";
                            }else{
                                strBody = strBody + "<td>" + escapeHtml(curViewTable.getString(j)) + "</td>";
                            }
                        }else{
                            strBody = strBody + "<td>" + escapeHtml(curViewTable.getString(j)) + "</td>";
                        }
                    }
                    curViewTable.moveToNext();
                    strBody = strBody + "</tr>";
                }
            }
            // The page is assembled as header, head with table CSS, body, then footer.
            strFinalHTML = strHeader+strHead+strBody+strFooter;
            webViewSQL.getSettings().setJavaScriptEnabled(true);
            webViewSQL.getSettings().setBuiltInZoomControls(false);
            // The page is loaded as data with no base URL, replacing whatever page was shown
            // before.
            webViewSQL.loadDataWithBaseURL(null, strFinalHTML, "text/html", "utf-8", null);

        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
