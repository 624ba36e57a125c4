/*
 * Keeps a bounded list: an insertion at either end trims the opposite end until the size is at
 * most the limit.
 */
package com.dalmefen.view.floating;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A list that keeps only the last {@code limit} elements added, dropping the oldest
 */
public class LimitedQueue<E> extends LinkedList<E> {
    private static final long serialVersionUID = -6519164413461441137L;
    private final int limit;

    public LimitedQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        // For example, with limit 3 holding a, b, c, adding d removes a, leaving b, c, d.
        while (size() > limit) {
            super.remove();
        }
        return true;
    }

    @Override
    public void addLast(E e) {
        add(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        for (E e : c) {
            add(e);
        }
        return !c.isEmpty();
    }

    @Override
    public void addFirst(E e) {
        super.addFirst(e);
        // Trims from the tail so that the item just put at the front survives.
        while (size() > limit) {
            super.removeLast();
        }
    }
}
