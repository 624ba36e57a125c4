package com.dalmefen.textmanager.text;

/**
 * A result that is looked up when asked for
 */
public interface Future<T> {
    T get();
}
