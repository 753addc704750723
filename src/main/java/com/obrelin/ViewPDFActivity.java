/*
 * Loads the URL passed in the "url" extra into a WebView when the device is online, with a
 * progress dialog that closes when the page finishes. When a "home" extra is present, every touch
 * on the WebView goes to a swipe detector, and a left-to-right fling replaces this screen with
 * DashBoardActivity. The back button and the back key both just finish the activity. Offline,
 * nothing loads and a toast is shown.
 */
package com.obrelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sollavan.R;
import com.obrelin.util.CommonFunctions;

public class ViewPDFActivity extends Activity {

	String url = "";
	boolean isFromHome = false;
	private WebView mWebView;
	Button btnBack;
	private GestureDetector detector;
	/**
	 * A fling counts only if it moves more than 120 px horizontally at a horizontal speed above
	 * 200 px/s.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pdf);
		setViews();
		// url stays empty when the extra is missing.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("url")) {
				url = getIntent().getExtras().getString("url");
			}
		}
		try {
			// Null extras throw here, and the catch leaves isFromHome false.
			if (getIntent().getExtras().containsKey("home")) {
				isFromHome = true;
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		if (isFromHome) {
			detector = new GestureDetector(getContext(),new SwipeGestureDetector());
			// Returning true consumes every event, so the WebView's own touch handling doesn't
			// run; only the detector sees the touches.
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					detector.onTouchEvent(event);
					return true;
				}
			});
		}

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		};
		if (CommonFunctions.isConnectedToInternet(getContext())) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setWebViewClient(webViewClient);
			// Cached content is cleared before loading, so the page is fetched again.
			mWebView.clearCache(true);
			mWebView.loadUrl(url);

			// progress dialog
			pDialog = new ProgressDialog(getContext());
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			// Back can cancel the dialog, but a touch outside it can't.
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();


			mWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// The dialog is dismissed once the page reaches 100%
					   pDialog.setProgress(progress * 100);
					   if (progress == 100) {
					   pDialog.dismiss();

					              }
				}
			});

			mWebView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url != null && url.startsWith("http://")) {
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
						return true;
					} else {
						return false;
					}
				}
			});
		} else {
			CommonFunctions.toastLong(getContext(), "No Internet Connection");
		}
	}

	/**
	 * The viewer is finished and DashBoardActivity is opened in its place.
	 */
	private void onLeftSwipe() {
		this.finish();
		startActivity(new Intent(getContext(),DashBoardActivity.class));
	}

	private void onRightSwipe() {
	}

	private void setViews() {
		mWebView = (WebView) findViewById(R.id.webView1);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPDFActivity.this.finish();
			}
		});
	}

	class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			try {
				// e1 is the down event and e2 the up: down at x=400 and up at x=250 gives 150 >
				// 120, a right-to-left fling if the speed is also above 200.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Right to Left swipe
					onRightSwipe();
					return true;
				}
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Left to Right swipe
					onLeftSwipe();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity directly and reports the event as handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mWebView.clearCache(true);
		// A page still loading leaves the dialog up; it goes with the screen.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	private Context getContext() {
		return this;
	}
}
