/*
 * Immutable pair of a thread id and its newest Text, made by TextManager.getThreads; within this
 * package the name hides java.lang.Thread.
 */
package com.dalmefen.textmanager.text;

import androidx.annotation.NonNull;

/**
 * A conversation, with its newest text
 */
public final class Thread {
    private final long id;
    @NonNull
    private final Text latestMessage;

    Thread(long id, @NonNull Text latestMessage) {
        this.id = id;
        this.latestMessage = latestMessage;
    }

    public long getId() {
        return id;
    }

    @NonNull
    public Text getLatestMessage() {
        return latestMessage;
    }
}
