// Stands in for the Google Voice app's configuration API. The Google Voice app is absent here, so a request
// for its configuration never answers.
package com.google.android.apps.googlevoice;

import android.content.Context;

public class GoogleVoiceConfigurationAPI {
    public void fetchConfiguration(Context context, GoogleVoiceConfigurationListener listener) {
    }
}
