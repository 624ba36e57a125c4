/*
 * Lists the store types; getCurrentStoreType returns PLAY_STORE, so isAmazonAppStore is false.
 */
package com.dalmefen.saolauncher;

public enum StoreType {
    PLAY_STORE,
    AMAZON;

    public static StoreType getCurrentStoreType() {
        return PLAY_STORE;
    }
}
