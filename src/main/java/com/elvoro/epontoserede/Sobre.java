/*
 * Shows a back button and the app's version name, read from the PackageManager for this package.
 */
package com.elvoro.epontoserede;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Sobre extends BaseActivity {

	private Button mBackButton;
	private TextView mtextVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sobre);

		mBackButton = (Button) findViewById(R.id.button_voltar);

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavUtils.navigateUpFromSameTask(Sobre.this);
			}
		});

		String version = "";

		try {
			// Any failure here leaves the version blank and does not stop the screen.
			PackageInfo pInfo = getApplicationContext()
					.getPackageManager().getPackageInfo(
							getApplicationContext()
									.getPackageName(), 0);
			// versionName is the readable version string, not the numeric version code.
			version = pInfo.versionName;
		} catch (Exception e) {

		}

		mtextVersion = (TextView) findViewById(R.id.textVersion);
		mtextVersion.setText(version);

	}

}
