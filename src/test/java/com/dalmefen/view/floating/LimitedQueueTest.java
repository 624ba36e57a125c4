/*
 * Adding 1 to 5 into a capacity-3 queue must leave 3, 4, 5 in order; equality with Arrays.asList
 * needs the queue to be a List.
 */
package com.dalmefen.view.floating;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class LimitedQueueTest {
    @Test
    public void keepsOnlyTheLastElements() {
        LimitedQueue<Float> deltas = new LimitedQueue<>(3);
        for (float delta = 1; delta <= 5; delta++) {
            deltas.add(delta);
        }
        assertEquals(Arrays.asList(3f, 4f, 5f), deltas);
    }
}
