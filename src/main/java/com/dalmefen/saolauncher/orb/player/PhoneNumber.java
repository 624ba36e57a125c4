/*
 * Reads the device's line-one number and asks Google Voice for its subscriber number, joining the
 * two with a newline when both exist. The listener form returns the formatted device number at
 * once and passes the joined value to the callback. The single-argument form stores that value in
 * a shared static field and returns it when it begins with the device number. Both numbers go
 * through formatNumber, which turns null into an empty string and drops a leading plus sign.
 */
package com.dalmefen.saolauncher.orb.player;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.google.android.apps.googlevoice.GoogleVoiceConfigurationAPI;
import com.google.android.apps.googlevoice.GoogleVoiceConfigurationListener;

public class PhoneNumber {
	/**
	 * Last joined value from Google Voice, shared by all callers; null until a callback has run.
	 */
	private static String sUpdatedNumber;
    
	public interface OnUpdateListener {
		public void onUpdate(String updatedNumber);
	}

	// The device's number, with the Google Voice number once Google Voice has answered
	public static String getPhoneNumber(Context context) {
		String number = getPhoneNumber(context, new OnUpdateListener() {
			@Override
			public void onUpdate(String updatedNumber) {
				sUpdatedNumber = updatedNumber;
			}
		});
		// Joined values always begin with the device number, so the prefix check rejects a stored
		// value built from a different device number; an empty device number lets any stored value
		// through.
		return sUpdatedNumber != null && sUpdatedNumber.startsWith(number) ? sUpdatedNumber : number;
	}

	public static String getPhoneNumber(Context context, final OnUpdateListener updateListener) {
		TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String number = formatNumber(phoneManager.getLine1Number());

		final GoogleVoiceConfigurationListener configurationListener = new GoogleVoiceConfigurationListener() {
			@Override
			public void onFetchGoogleVoiceConfiguration(Bundle extras) {
				String googleVoiceNumber = formatNumber(extras.getString("subscriberNumber"));
				// The listener is called only when Google Voice gives a number; the device number
				// 5551234 and the Google Voice number 5559876 give "5551234\n5559876".
				if (!googleVoiceNumber.isEmpty()) {
					if (!number.isEmpty()) {
						googleVoiceNumber = "\n" + googleVoiceNumber;
					}
					updateListener.onUpdate(number + googleVoiceNumber);
				}
			}
		};

		GoogleVoiceConfigurationAPI googleVoiceConfigurationAPI = new GoogleVoiceConfigurationAPI();
		try {
			googleVoiceConfigurationAPI.fetchConfiguration(context, configurationListener);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return number;
	}

	private static String formatNumber(String number) {
		if (number == null || number.isEmpty()) {
			number = "";
		}

		try {
			number = PhoneNumberUtils.formatNumber(number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number.startsWith("+") ? number.substring(1) : number;
	}
}
