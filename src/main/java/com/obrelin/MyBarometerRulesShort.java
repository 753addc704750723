/*
 * Shows a scrolling rules page driven by fling gestures instead of ordinary scrolling. A touch
 * listener feeds every event to a GestureDetector and consumes it, so the ScrollView moves only
 * when the fling handler moves it. A leftward fling opens the links screen, while a rightward
 * fling or Back closes this one. Vertical flings step the view among three stops tracked by two
 * flags: middle at the start, then top and bottom.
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
import android.widget.ScrollView;

import com.sollavan.R;

public class MyBarometerRulesShort extends Activity {

    /**
     * Minimum travel in pixels along the fling's axis; vertical flings need only this, horizontal
     * ones also need the velocity threshold below, in pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    ScrollView scroll;
    private GestureDetector detector;
    /**
     * Both flags false means the bottom stop; both true is never set.
     */
    private boolean possitionMiddle = true;
    private boolean possitionTop;

    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        //Override onFling Method
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            // Horizontal tests come first, so a diagonal fling that passes both a horizontal and a
            // vertical test counts as horizontal; any exception is printed and the fling reported
            // unhandled.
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
                        // From the top, scrolling down by the view's bottom coordinate is what
                        // this page counts as its middle stop, not the end.
                        scroll.scrollBy(0, scroll.getBottom());
                        possitionTop = false;
                        possitionMiddle = true;
                    } else if (possitionMiddle && !possitionTop) {
                        scroll.fullScroll(View.FOCUS_DOWN);
                        possitionTop = false;
                        possitionMiddle = false;
                    }
                } else if ((e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE)) {
                    if (possitionMiddle && !possitionTop) {
                        scroll.fullScroll(View.FOCUS_UP);
                        possitionTop = true;
                        possitionMiddle = false;
                    }
                    // After the branch above moves to the top this test is false, so one downward
                    // fling moves at most one stop.
                    if (!possitionMiddle && !possitionTop) {
                        // Back to the middle: the same offset that the fling up from the top
                        // reaches.
                        scroll.scrollTo(0, scroll.getBottom());
                        possitionTop = false;
                        possitionMiddle = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Vertical flings return false even when they scroll the page.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_barometer_rules);
        scroll = (ScrollView) findViewById(R.id.scroll);
        detector = new GestureDetector(getContext(), new SwipeGestureDetector());

        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Returning true keeps the ScrollView's own touch handling from running, so drag
                // scrolling never happens here.
                detector.onTouchEvent(event);
                return true;
            }
        });

    }

    //Called when the user swipes the screen from left to right
    private void onLeftSwipe() {

        finish();

    }

    //Called when the user swipes the screen from right to left
    private void onRightSwipe() {
        startActivity(new Intent(getContext(), OtherLinksActivity.class));


    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        //Back button was pressed, close this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Context getContext() {
        return this;
    }
}
