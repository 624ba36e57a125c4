package com.dalmefen.saolauncher;

/**
 * Receives MMSs; all handling is inherited from {@link SMSReceiver}.
 */
public class MMSReceiver extends SMSReceiver {
    // Do nothing
}
