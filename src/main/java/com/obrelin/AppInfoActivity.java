/*
 * Shows the app's version name taken from the package manager, with a back button that finishes
 * the screen.
 */
package com.obrelin;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollavan.R;

public class AppInfoActivity extends Activity {

	TextView txtVersionName;
	Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appinfo);

		// Must run before the version lookup, because it assigns txtVersionName.
		setViews();

		// If the package lookup throws, the exception is printed and the version text stays as the
		// layout set it.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			txtVersionName.setText("Version " + pinfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		txtVersionName = (TextView) findViewById(R.id.txtVersionName);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
