/*
 * Fetches JSON from the URL given as the first parameter on a background thread and reads
 * temperature and pressure from its main object. It saves the temperature to AppPreferences and
 * returns the pressure, converted from millibars to inches of mercury, as a string. A missing
 * response or a JSON error gives null. onPostExecute does nothing with the result.
 */
package com.obrelin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obrelin.util.AppPreferences;
import com.obrelin.util.ServiceHandler;

import org.json.JSONException;
import org.json.JSONObject;

class GetDataFromLatLong extends AsyncTask<String, Void, String> {
	private Context mContext;

	private AppPreferences appPref;

	public GetDataFromLatLong(Context context) {
		mContext = context;

		appPref = new AppPreferences(context);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		// Making a request to url and getting response
		String jsonStr = new ServiceHandler().makeServiceCall(params[0], 1);
		double lastPressure = 0.0;

		if (jsonStr != null) {
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);

				// Get main object node
				JSONObject main = jsonObj.getJSONObject("main");
				// get temperature
				double temp = Double.parseDouble(main.getString("temp"));
				// Converts kelvin by subtracting 273.15 and rounding to a whole degree. Example:
				// 293.75 becomes 20.6, which rounds to 21.0.
				temp = Math.round(temp - 273.15) * 100.0 / 100;

				String pre_temp = "";
				// Falls back to Sea_pressure when pressure is missing; if both are missing, the
				// JSONException reaches the outer catch and null is returned.
				try {

					pre_temp = main.getString("pressure");
				} catch (Exception ex) {
					pre_temp = main.getString("Sea_pressure");
				}

				// Example: 1013.25 mb / 33.8637526 ≈ 29.921 inches of mercury.
				lastPressure = (Double.parseDouble(pre_temp) / 33.8637526);
				lastPressure = Math.abs(lastPressure);

				// Stored as text such as 21.0, the string DashBoardActivity shows next to its
				// temperature label.
				appPref.setLastTemprature(temp + "");

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			Log.e("ServiceHandler", "Couldn't get any data from the url");
			return null;

		}
		return lastPressure + "";
	}

	@Override
	protected void onPostExecute(String results) {
		super.onPostExecute(results);

	}
}
