/*
 * Stands in for the in-app billing helper activity (com.android.vending.billing.util) that the launcher's
 * purchase screens extend. No billing service is reachable here: every purchase answers unpaid, and
 * the user is told so.
 */
package com.android.vending.billing.util;

import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PurchaseActivity extends AppCompatActivity {
    private static final String TAG = "PurchaseActivity";

    public void purchaseItem(String sku) {
        Log.w(TAG, "Billing unavailable, " + sku + " was not purchased");
        Toast.makeText(this, "In-app billing is unavailable", Toast.LENGTH_LONG).show();
    }
}
