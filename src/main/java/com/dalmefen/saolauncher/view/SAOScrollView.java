/*
 * Passes each vertical scroll change to one optional listener; a later setOnScrollListener
 * replaces the earlier one, and null turns reporting off.
 */
package com.dalmefen.saolauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A {@link ScrollView} that tells a listener where it scrolled to
 */
public class SAOScrollView extends ScrollView {
    public interface OnScrollListener {
        void onScroll(int position);
    }

    private OnScrollListener mOnScrollListener;

    public SAOScrollView(Context context) {
        super(context);
    }

    public SAOScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAOScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new top offset t is reported; horizontal movement and the old offsets are
        // dropped, and the view has already scrolled when the listener runs.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(t);
        }
    }
}
