// Stands in for the Google Voice app's configuration callback (the app is absent here).
package com.google.android.apps.googlevoice;

import android.os.Bundle;

public interface GoogleVoiceConfigurationListener {
    void onFetchGoogleVoiceConfiguration(Bundle extras);
}
