/*
 * Shows a list of tappable text links. Each link opens a web address in ViewPDFActivity by passing
 * it under the "url" extra. onCreateView inflates the layout, and initializeComponent registers
 * this fragment as the click listener on every link. onClick chooses the address by the id of the
 * tapped view. Before starting the activity, each branch checks the connection with
 * CommonFunctions.isConnectedToInternet, and with no connection it only shows a long "No Internet
 * Connection" toast. The back button is found but hidden.
 */
package com.obrelin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollavan.R;
import com.obrelin.ViewPDFActivity;
import com.obrelin.util.CommonFunctions;

/**
 * this class is contains various links about storms and all
 * 
 */
public class StormyWeatherFragment extends Fragment implements View.OnClickListener 
{

	/**
	 * The nine link views, each wired to this fragment's onClick in initializeComponent.
	 */
	TextView 	txtLinkMySurf,
			 	txtFireStorms,
				txtCriticalToClimate,
				txtLinkObreLin,
				txtLinkSecretLowofStorms, 
				txtLinkStormSpotterGuide,
				txtLinkMoreStormSecrets, 
				txtLinkStormChasers,
				txtLinkSenSuggestions; 
	
	Button btnBack; 
	
	public StormyWeatherFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_other_links,
				container, false);
		
		initializeComponent(rootView);
		return rootView;
	}

	/**
	 * Every id looked up here has to exist in activity_other_links, or the setOnClickListener call
	 * right after it throws.
	 */
	private void initializeComponent(View view) {
		
		txtLinkMySurf = (TextView) view.findViewById(R.id.txtLinkMySurf);
		txtLinkMySurf.setOnClickListener(this);
		
		txtFireStorms = (TextView) view.findViewById(R.id.txtFireStorms);
		txtFireStorms.setOnClickListener(this);
		
		txtCriticalToClimate = (TextView) view.findViewById(R.id.txtCriticalToClimate);
		txtCriticalToClimate.setOnClickListener(this);
		
		txtLinkObreLin = (TextView) view.findViewById(R.id.txtLinkObreLin);
		txtLinkObreLin.setOnClickListener(this);

		txtLinkSecretLowofStorms = (TextView) view.findViewById(R.id.txtLinkSecretLowofStorms);
		txtLinkSecretLowofStorms.setOnClickListener(this);
		
		txtLinkStormSpotterGuide = (TextView) view.findViewById(R.id.txtLinkStormSpotterGuide);
		txtLinkStormSpotterGuide.setOnClickListener(this);
		
		txtLinkMoreStormSecrets = (TextView) view.findViewById(R.id.txtLinkMoreStormSecrets);
		txtLinkMoreStormSecrets.setOnClickListener(this);
		
		txtLinkStormChasers = (TextView) view.findViewById(R.id.txtLinkStormChasers);
		txtLinkStormChasers.setOnClickListener(this);
		
		txtLinkSenSuggestions = (TextView) view.findViewById(R.id.txtLinkSenSuggestions);
		txtLinkSenSuggestions.setOnClickListener(this);

		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.GONE);
		
		
	}


	/**
	 * Every link branch follows the same steps: check the connection, put the address under the
	 * "url" key, then start ViewPDFActivity. Most addresses come from string resources. An id that
	 * matches no branch does nothing.
	 */
	@Override
	public void onClick(View v) 
	{
		
		int id = v.getId();

		if(id == R.id.btnBack)
		{
			
			// Closes the hosting activity, not just this fragment.
			getActivity().finish();
		}
		else if(id == R.id.txtLinkMySurf) // To view MY SURFDay facts online
		{
			// The connection is checked before the intent is built, so with no network no activity
			// starts and only the toast appears.
			if (CommonFunctions.isConnectedToInternet(getFragmentContext())) 
			{
				Intent intent = new Intent(this.getFragmentContext(),
						ViewPDFActivity.class);

				// The address goes under the key "url", and every branch uses the same key.
				intent.putExtra("url", getString(R.string.link_my_surf));

				startActivity(intent);
			} 
			else
				CommonFunctions.toastLong(getFragmentContext(), "No Internet Connection");
		
		}		 
		else if(id == R.id.txtFireStorms)
		{
			if (CommonFunctions.isConnectedToInternet(getFragmentContext())) 
			{
				Intent intent = new Intent(this.getFragmentContext(),
						ViewPDFActivity.class);

				intent.putExtra("url", getString(R.string.link_firestorm));

				startActivity(intent);
			} 
			else
				CommonFunctions.toastLong(getFragmentContext(), "No Internet Connection");
		
		} 
		else if(id == R.id.txtCriticalToClimate) // To view our online web	link
		{
			if (CommonFunctions.isConnectedToInternet(getFragmentContext())) 
			{
				Intent intent = new Intent(this.getFragmentContext(),
						ViewPDFActivity.class);

				intent.putExtra("url", getString(R.string.link_critical_to_climate));

				startActivity(intent);
			} 
			else
				CommonFunctions.toastLong(getFragmentContext(), "No Internet Connection");
		
		} 
		else if(id == R.id.txtLinkObreLin) // To view our online web	link
		{
			if (CommonFunctions.isConnectedToInternet(getFragmentContext())) 
			{
				Intent intent = new Intent(this.getFragmentContext(),
						ViewPDFActivity.class);

				intent.putExtra("url", getString(R.string.link_world_storm_central));

				startActivity(intent);
			} 
			else
				CommonFunctions.toastLong(getFragmentContext(), "No Internet Connection");
		} 
		else if(id == R.id.txtLinkSecretLowofStorms) // To view our online web	link
		{
			 		
			if (CommonFunctions.isConnectedToInternet(getFragmentContext())) 
			{
				Intent intent = new Intent(this.getFragmentContext(),
						ViewPDFActivity.class);

				// This branch gives its address as a literal string rather than a string resource.
				intent.putExtra("url", "http://www.weatherlinks.example/law%20of%20storms/secret%20law%20of%20storms.html");

				startActivity(intent);
			} 
			else
				CommonFunctions.toastLong(getFragmentContext(), "No Internet Connection");
		}
		else if(id == R.id.txtLinkStormSpotterGuide) // To view our online	 link

		{
			if (CommonFunctions.isConnectedToInternet(getFragmentContext())) 
			{
				Intent intent = new Intent(this.getFragmentContext(),
						ViewPDFActivity.class);

				intent.putExtra("url", getString(R.string.link_storm_spotter_guide));

				startActivity(intent);
			} 
			else
				CommonFunctions.toastLong(getFragmentContext(), "No Internet Connection");
		}
		else if(id == R.id.txtLinkMoreStormSecrets) // To view online link 
		{
			if (CommonFunctions.isConnectedToInternet(getFragmentContext())) 
			{
				Intent intent = new Intent(this.getFragmentContext(),
						ViewPDFActivity.class);

				intent.putExtra("url", getString(R.string.link_more_storm_secrets));

				startActivity(intent);
			} 
			else
				CommonFunctions.toastLong(getFragmentContext(), "No Internet Connection");
		}
		else if(id == R.id.txtLinkStormChasers) // To view	 our online link 
		{
			if (CommonFunctions.isConnectedToInternet(getFragmentContext())) 
			{
				Intent intent = new Intent(this.getFragmentContext(),
						ViewPDFActivity.class);

				intent.putExtra("url", getString(R.string.link_storm_chasers));

				startActivity(intent);
			} 
			else
				CommonFunctions.toastLong(getFragmentContext(), "No Internet Connection");
		}
		else if(id == R.id.txtLinkSenSuggestions) // To view our online link 
		{
						
			if (CommonFunctions.isConnectedToInternet(getFragmentContext())) 
			{
				Intent intent = new Intent(this.getFragmentContext(),
						ViewPDFActivity.class);

				intent.putExtra("url", getString(R.string.link_send_suggestions));

				startActivity(intent);
			} 
			else
				CommonFunctions.toastLong(getFragmentContext(), "No Internet Connection");
		}

	}
			 
	
	/**
	 * Returns the hosting activity. This is null while the fragment is not attached, so the clicks
	 * above rely on it being attached.
	 */
	private Context getFragmentContext() {

		return getActivity();
	}
}
