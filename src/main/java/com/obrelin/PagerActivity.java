/*
 * Hosts content pages in a ViewPager and keeps a radio group in step with it in both directions.
 * Checking a radio button moves the pager to that button's page, and selecting a page by swiping
 * checks the matching button; pages 1 to 5 each have a button, page 0 has none. The Rules button's
 * background switches while the pager sits on page 1. Fragments can ask to jump to the history
 * page through onChange.
 */
package com.obrelin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sollavan.R;
import com.obrelin.adapter.TabsPagerAdapter;
import com.obrelin.util.FragmentChangeListner;

public class PagerActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, FragmentChangeListner {
    private ViewPager viewPager;
    private TabsPagerAdapter mAdapter;
    private RadioButton btnRules, btnGraphs, btnMore, btnHistory, btnWind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // initialize button to switch pages.
        btnGraphs = (RadioButton) findViewById(R.id.radio_pressure_graphs);
        btnMore = (RadioButton) findViewById(R.id.radio_more);
        btnHistory = (RadioButton) findViewById(R.id.radio_history);
        btnWind = (RadioButton) findViewById(R.id.radio_wind);
        btnRules = (RadioButton) findViewById(R.id.radio_rules);
        // Starts with the plain Rules image, since the pager opens on page 0.
        btnRules.setBackgroundResource(R.drawable.rules);

        // set adapter to display the added classes
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        // attach button to switch pages on click
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_grp);
        radioGroup.setOnCheckedChangeListener(this);

        // attach adapter to the the views and display the first view.
        viewPager.setAdapter(mAdapter);
        // Page 0 has no radio button, so opening here leaves the group as the layout sets it.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                // Checking a button here calls onCheckedChanged, which asks the pager for the page
                // it is already on.
                if (arg0 == 1) {
                    btnRules.setChecked(true);
                }

                if (arg0 == 2) {
                    btnGraphs.setChecked(true);
                }

                if (arg0 == 3) {
                    btnHistory.setChecked(true);
                }

                if (arg0 == 4) {
                    btnWind.setChecked(true);
                }

                // Page 0 has no button, so none is checked there. Unchecking a button makes the group
                // report it once more, so the listener is off meanwhile, or it would move back.
                if (arg0 == 5) {
                    btnMore.setChecked(true);
                } else if (arg0 == 0) {
                    radioGroup.setOnCheckedChangeListener(null);
                    radioGroup.clearCheck();
                    radioGroup.setOnCheckedChangeListener(PagerActivity.this);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

                // The position is the leftmost visible page, so the selected image shows while on
                // page 1 or dragging from 1 toward 2; positions 3 and up leave the background as
                // it was.
                if (arg0 == 0 || arg0 == 2) {
                    btnRules.setBackgroundResource(R.drawable.rules);
                } else if (arg0 == 1) {
                    btnRules.setBackgroundResource(R.drawable.rules_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Button ids map to pages 1 to 5; onPageSelected holds the reverse map, so the two must
        // change together.
        if (checkedId == R.id.radio_rules) {

            viewPager.setCurrentItem(1);

        } else if (checkedId == R.id.radio_pressure_graphs) {
            viewPager.setCurrentItem(2);
        } else if (checkedId == R.id.radio_history) {
            viewPager.setCurrentItem(3);
        } else if (checkedId == R.id.radio_wind) {
            viewPager.setCurrentItem(4);
        } else if (checkedId == R.id.radio_more) {
            viewPager.setCurrentItem(5);
        }
    }

    @Override
    public void onChange() {
        // Checking the button already moves the pager to page 3 through onCheckedChanged; the
        // explicit call keeps the move even when the button was already checked, since then no
        // change is reported.
        btnHistory.setChecked(true);
        viewPager.setCurrentItem(3);

    }

}
