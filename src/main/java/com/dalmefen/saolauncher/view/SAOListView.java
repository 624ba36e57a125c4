/*
 * Exposes ListView's own touch handling through onSuperTouchEvent, so an OnTouchListener set on
 * the list can inspect an event and still pass it on to normal scrolling and clicks.
 */
package com.dalmefen.saolauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A {@link ListView} whose own touch handling can be reached from its OnTouchListener
 */
public class SAOListView extends ListView {
    public SAOListView(Context context) {
        super(context);
    }

    public SAOListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAOListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean onSuperTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
