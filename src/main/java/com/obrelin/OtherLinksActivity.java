/*
 * Lists outside reading links and opens each in a viewer screen, with the same fling-driven
 * scrolling as the rules page. Every link and the leftward fling first check for an internet
 * connection and show a long toast instead when there is none. Each link passes its address to
 * ViewPDFActivity as the "url" extra, mostly read from string resources. The touch listener
 * swallows every event on the ScrollView, so the page moves only through the three-stop fling
 * handler, whose state lives in two flags.
 */
package com.obrelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollavan.R;
import com.obrelin.util.CommonFunctions;

public class OtherLinksActivity extends Activity {

    /**
     * Assigned in setViews and read by the fling handler and the touch listener, so it must be set
     * before either runs.
     */
    ScrollView scroll;
    TextView txtLinkSenSuggestions, txtLinkStormChasers, txtLinkMoreStormSecrets, txtLinkStormSpotterGuide, txtLinkSecretLowofStorms, txtLinkObreLin;
    TextView txtCriticalToClimate, txtFireStorms, txtLinkMySurf;
    Button btnBack;
    /**
     * Pixel distance a fling must travel on its axis; horizontal flings must also exceed the
     * velocity threshold of 200 pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector detector;
    /**
     * The stop the page is at: middle when only this is true, top when only possitionTop is true,
     * bottom when both are false.
     */
    private boolean possitionMiddle = true;
    private boolean possitionTop;


    /**
     * Horizontal flings are tested before vertical ones and return true; vertical ones scroll and
     * fall through to return false.
     */
    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        //Override onFling Method
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            // A fling 150 pixels left at 300 pixels per second opens the chart; 150 pixels left at
            // 100 pixels per second fails the velocity test and, with no vertical travel over 120,
            // does nothing.
            try {
                //RIGHT LEFT
                if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onRightSwipe();
                    return true; //swipe right to left
                } else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onLeftSwipe();
                    return true; //swipe left to right
                } else if ((e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE)) {
                    //swipe bottom to top
                    if (!possitionMiddle && possitionTop) {
                        // Scrolling by the view's bottom coordinate from the top stop is what this
                        // page counts as its middle stop.
                        scroll.scrollBy(0, scroll.getBottom());
                        possitionTop = false;
                        possitionMiddle = true;
                    } else if (possitionMiddle && !possitionTop) {
                        scroll.fullScroll(View.FOCUS_DOWN);
                        possitionTop = false;
                        possitionMiddle = false;
                    }
                } else if ((e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE)) {
                    // Only one of this branch and the next runs per fling, since this one leaves
                    // the flags at top, which the next test rejects.
                    if (possitionMiddle && !possitionTop) {
                        scroll.fullScroll(View.FOCUS_UP);
                        possitionTop = true;
                        possitionMiddle = false;
                    }
                    if (!possitionMiddle && !possitionTop) {
                        // Back to the middle: the same offset that the fling up from the top
                        // reaches.
                        scroll.scrollTo(0, scroll.getBottom());
                        possitionTop = false;
                        possitionMiddle = true;
                    }
                }

            } catch (Exception e) {
                // Any exception is printed and the fling is reported unhandled rather than
                // crashing the screen.
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.activity_other_links);
        // setViews must run before the touch listener is attached, because it is what assigns
        // scroll.
        setViews();
        detector = new GestureDetector(getContext(), new SwipeGestureDetector());

        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true stops the ScrollView from handling the touch itself, so drag
                // scrolling is off on this page.
                detector.onTouchEvent(event);
                return true;


            }
        });
    }

    //Called when the user swipes the screen from left to right
    private void onLeftSwipe() {

    }

    //Called when the user swipes the screen from right to left
    private void onRightSwipe() {
        // Connectivity is tested on every fling, so the chart opens as soon as a connection is
        // available again.
        if (CommonFunctions.isConnectedToInternet(getContext())) {
            startActivity(new Intent(getContext(), ChartActivity.class));

        } else {
            // The message is a literal in code, unlike the link addresses, which mostly come from
            // resources.
            CommonFunctions.toastLong(getContext(), "No Internet Connection");
        }

    }

    /**
     * Looks up each view and wires its click; every link handler repeats the same
     * check-then-start-or-toast pattern and differs only in the address it sends.
     */
    private void setViews() {
        scroll = (ScrollView) findViewById(R.id.scroll);

        txtLinkMySurf = (TextView) findViewById(R.id.txtLinkMySurf);
        txtLinkMySurf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked on each tap, not once at start, so a link works as soon
                // as a connection returns.
                if (CommonFunctions.isConnectedToInternet(getContext())) {

                    startActivity(new Intent(getContext(), ViewPDFActivity.class).putExtra("url", getString(R.string.link_my_surf)));
                } else {
                    CommonFunctions.toastLong(getContext(), "No Internet Connection");
                }

            }
        });

        txtFireStorms = (TextView) findViewById(R.id.txtFireStorms);
        txtFireStorms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonFunctions.isConnectedToInternet(getContext())) {

                    startActivity(new Intent(getContext(), ViewPDFActivity.class).putExtra("url", getString(R.string.link_firestorm)));
                } else {
                    CommonFunctions.toastLong(getContext(), "No Internet Connection");
                }

            }
        });

        txtCriticalToClimate = (TextView) findViewById(R.id.txtCriticalToClimate);
        txtCriticalToClimate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (CommonFunctions.isConnectedToInternet(getContext())) {
                    startActivity(new Intent(getContext(), ViewPDFActivity.class).putExtra("url", getString(R.string.link_critical_to_climate)));
                } else {
                    CommonFunctions.toastLong(getContext(), "No Internet Connection");
                }
            }
        });

        txtLinkObreLin = (TextView) findViewById(R.id.txtLinkObreLin);
        txtLinkObreLin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonFunctions.isConnectedToInternet(getContext())) {
                    startActivity(new Intent(getContext(), ViewPDFActivity.class).putExtra("url", getString(R.string.link_world_storm_central)));
                } else {
                    CommonFunctions.toastLong(getContext(), "No Internet Connection");
                }

            }
        });


        txtLinkSecretLowofStorms = (TextView) findViewById(R.id.txtLinkSecretLowofStorms);
        txtLinkSecretLowofStorms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (CommonFunctions.isConnectedToInternet(getContext())) {
                    // Unlike the other links, this address is a literal in code rather than a
                    // string resource, so changing it means editing here.
                    startActivity(new Intent(getContext(), ViewPDFActivity.class).putExtra("url", "http://www.barometer-pages.example/law%20of%20storms/secret%20law%20of%20storms.html"));
                } else {
                    CommonFunctions.toastLong(getContext(), "No Internet Connection");
                }
            }
        });

        txtLinkStormSpotterGuide = (TextView) findViewById(R.id.txtLinkStormSpotterGuide);
        txtLinkStormSpotterGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonFunctions.isConnectedToInternet(getContext())) {
                    startActivity(new Intent(getContext(), ViewPDFActivity.class).putExtra("url", getString(R.string.link_storm_spotter_guide)));
                } else {
                    CommonFunctions.toastLong(getContext(), "No Internet Connection");
                }
            }
        });

        txtLinkMoreStormSecrets = (TextView) findViewById(R.id.txtLinkMoreStormSecrets);
        txtLinkMoreStormSecrets.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonFunctions.isConnectedToInternet(getContext())) {
                    startActivity(new Intent(getContext(), ViewPDFActivity.class).putExtra("url", getString(R.string.link_more_storm_secrets)));
                } else {
                    CommonFunctions.toastLong(getContext(), "No Internet Connection");
                }
            }
        });

        txtLinkStormChasers = (TextView) findViewById(R.id.txtLinkStormChasers);
        txtLinkStormChasers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonFunctions.isConnectedToInternet(getContext())) {
                    startActivity(new Intent(getContext(), ViewPDFActivity.class).putExtra("url", getString(R.string.link_storm_chasers)));
                } else {
                    CommonFunctions.toastLong(getContext(), "No Internet Connection");
                }
            }
        });

        txtLinkSenSuggestions = (TextView) findViewById(R.id.txtLinkSenSuggestions);
        txtLinkSenSuggestions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonFunctions.isConnectedToInternet(getContext())) {
                    startActivity(new Intent(getContext(), ViewPDFActivity.class).putExtra("url", getString(R.string.link_send_suggestions)));
                } else {
                    CommonFunctions.toastLong(getContext(), "No Internet Connection");
                }
            }
        });

        // The back button and the hardware Back key both just finish this screen, returning to the
        // previous one in the task.
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        //Back button was pressed, close this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true marks the key handled so the default Back handling does not also run.
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Context getContext() {
        return this;
    }

}
