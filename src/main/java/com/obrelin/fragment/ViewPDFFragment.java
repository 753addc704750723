package com.obrelin.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sollavan.R;
import com.obrelin.util.CommonFunctions;

@SuppressLint("SetJavaScriptEnabled") public class ViewPDFFragment  extends Fragment {
	Button btnBack;
	private WebView mWebView;
	private ProgressDialog pDialog;
	String url = "";

	public ViewPDFFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_view_pdf, container,
				false);
		

		initializeComponent(rootView);
		basicIntialization();

		return rootView;
	}

	private void basicIntialization() {

		url =getString(R.string.link_my_barometer);
		
			WebViewClient client = new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
				
			};
			// Settings, clients and the dialog are only set up when a connection is reported.
			// Otherwise the WebView stays blank.
			if (CommonFunctions.isConnectedToInternet(getContext())) {
    			mWebView.getSettings().setJavaScriptEnabled(true);
    			mWebView.getSettings().setSupportZoom(true);
    			mWebView.getSettings().setBuiltInZoomControls(true);
    			mWebView.setWebViewClient(client);
    			
    	        mWebView.clearCache(true);
			mWebView.loadUrl(url);
			pDialog = new ProgressDialog(getContext());
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			pDialog.setCanceledOnTouchOutside(false);

			pDialog.show();

			mWebView.setWebChromeClient(new WebChromeClient() {
				// WebView reports progress from 0 to 100, and the dialog closes only when it
				// reaches 100.
				public void onProgressChanged(WebView view, int progress) {
					pDialog.setProgress(progress * 100);
					if (progress == 100)
						pDialog.dismiss();
				}
			});

			// plain http links open in the external browser
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Any other scheme, such as https, returns false, so the WebView loads it
					// itself.
					if (url != null && url.startsWith("http://")) {
						view.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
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

	@Override
	public void onDestroy() {
		// Runs even when no page was loaded. pDialog is null in that case, which the check below
		// handles.
		mWebView.clearCache(true);
		// A page still loading leaves the dialog up; it goes with the screen.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initializeComponent(View view) {

		mWebView = (WebView) view.findViewById(R.id.webView1);
	

		btnBack = (Button) view.findViewById(R.id.btnBack);
		// The back button closes the hosting activity.
		btnBack.setOnClickListener(v -> getActivity().finish());
	}

	@Override
	public Context getContext() {
		return getActivity();
	}
	
	
}
