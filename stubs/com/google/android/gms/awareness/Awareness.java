// Stands in for Google's Awareness API (com.google.android.gms:play-services-awareness), which no registry
// here serves: only the entry point the weather service calls.
package com.google.android.gms.awareness;

import android.content.Context;

public final class Awareness {
    private Awareness() {
    }

    /**
     * The context is ignored here.
     */
    public static SnapshotClient getSnapshotClient(Context context) {
        return new SnapshotClient();
    }
}
