/*
 * Setup screen with three buttons: one asks the system to make this package the default SMS app,
 * one has ApnUtils set up default APNs and then shows the stored "mms_name", and one opens
 * MainActivity and closes this screen. The default-SMS row is hidden before KitKat. Both onCreate
 * and onResume disable its button while this app already holds that role, so the state is checked
 * again when the user comes back from the system dialog.
 */
package com.dalmefen.saolauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.view.View;
import android.widget.Button;

import com.klinker.android.send_message.ApnUtils;

/**
 * Allows custom initilization of some telephony settings
 */
public class TelephonyActivity extends Activity {
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telephony);
		
		// Set default messaging app
		View defaultSMSLayout = findViewById(R.id.default_sms_selector);
		Button defaultSMS = (Button) findViewById(R.id.default_sms);
		defaultSMS.setEnabled(!SAOSettings.isDefaultSMSApp(getContext()));
		defaultSMS.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
		        // This class has no onActivityResult, so the user's choice is seen only through
		        // the check in onResume.
		        startActivityForResult(intent, 10001);
			}
		});
		// The listener is still attached, but the row cannot be reached once hidden.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			defaultSMSLayout.setVisibility(View.GONE);
		}
		
		// Set default apn
		final Button defaultAPN = (Button) findViewById(R.id.default_apn);
		defaultAPN.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("has_seen_select_apns_warning", true).commit();
				ApnUtils.initDefaultApns(getContext(), new ApnUtils.OnApnFinishedListener(){
					@Override
					public void onFinished() {
						// The label changes only when a name has been stored; a null keeps the
						// current text.
						String apnName = PreferenceManager.getDefaultSharedPreferences(getContext()).getString( "mms_name", null);
						if (apnName != null) {
							defaultAPN.setText(apnName);
						}
					}
				});
			}
		});
		String apnName = PreferenceManager.getDefaultSharedPreferences(getContext()).getString( "mms_name", null);
		if (apnName != null) {
			defaultAPN.setText(apnName);
		}
		
		// Launch the SAO Launcher
		Button launchSAO = (Button) findViewById(R.id.launch_sao);
		launchSAO.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), MainActivity.class));
				// Finishing means Back from MainActivity does not come back to this screen.
				finish();
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Verify default messaging app
		Button defaultSMS = (Button) findViewById(R.id.default_sms);
		defaultSMS.setEnabled(!SAOSettings.isDefaultSMSApp(getContext()));
	}
	
	/**
	 * Returns the activity itself, so the anonymous listeners can reach a Context without naming
	 * the outer class.
	 */
	private Context getContext(){
		return this;
	}
}
