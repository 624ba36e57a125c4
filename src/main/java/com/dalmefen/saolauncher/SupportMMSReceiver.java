/*
 * Adds nothing to SMSReceiver; every behaviour is inherited from it.
 */
package com.dalmefen.saolauncher;

public class SupportMMSReceiver extends SMSReceiver {

}
