/*
 * Extends the map fragment so callers can learn when the map is ready and when the user has
 * dragged it. onCreateView wraps the map's own view in a TouchableWrapper, which watches raw touch
 * positions. When the finger lifts, the wrapper calls the drag listener if the finger moved more
 * than about 2dp from where it went down. The fragment keeps the drag listener, so it reaches the
 * wrapper whether it is set before or after the view is created.
 */
package com.dalmefen.saolauncher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class GoogleMapFragment extends SupportMapFragment {
    /**
     * Interface to listen for when the map is ready for use
     */
    public interface OnMapReadyListener {
        public void onMapReady(GoogleMap googleMap);
    }

    private OnMapReadyListener mOnMapReadyListener;
    private TouchableWrapper.OnMapDraggedListener mOnMapDraggedListener;
    private View mOriginalContentView;
    private TouchableWrapper mTouchView;

    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        mOnMapReadyListener = onMapReadyListener;
        if (mOnMapReadyListener != null) {
            // The listener is told through the map's async callback once the map is ready. A null
            // listener registers nothing.
            getMapAsync(mOnMapReadyListener::onMapReady);
        }
    }

    public void setOnMapDraggedListener(TouchableWrapper.OnMapDraggedListener onMapDraggedListener) {
        mOnMapDraggedListener = onMapDraggedListener;
        if (mTouchView != null) {
            mTouchView.setOnMapDraggedListener(onMapDraggedListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, container, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        // Making the map view the wrapper's child routes each touch through the wrapper first.
        mTouchView.addView(mOriginalContentView);
        mTouchView.setOnMapDraggedListener(mOnMapDraggedListener);

        return mTouchView;
    }

    public static class TouchableWrapper extends FrameLayout {
        private static int DRAG_DELTA /* 2dp */;
        private float mOrigX;
        private float mOrigY;
        private boolean mDragged;
        private OnMapDraggedListener mListener;

        public interface OnMapDraggedListener {
            /**
             * Called whenever the map is dragged.
             */
            void onMapDragged();
        }

        public TouchableWrapper(Context context) {
            super(context);
            // Converts 2dp to pixels for this display. The field is static, so each new wrapper
            // overwrites it.
            DRAG_DELTA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mOrigX = event.getRawX();
                    mOrigY = event.getRawY();
                    mDragged = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDragged && mListener != null) {
                        mListener.onMapDragged();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newX = event.getRawX();
                    float newY = event.getRawY();
                    // Once true, mDragged stays true until the next ACTION_DOWN. For example, with
                    // a 4px threshold, a move from x=100 to x=105 sets it.
                    mDragged = mDragged
                            || Math.abs(newX - mOrigX) > DRAG_DELTA
                            || Math.abs(newY - mOrigY) > DRAG_DELTA;
                    break;
                default:
            }
            // Every event is passed on unchanged, so watching for drags never stops the map's own
            // panning.
            return super.dispatchTouchEvent(event);
        }

        public void setOnMapDraggedListener(OnMapDraggedListener listener) {
            mListener = listener;
        }
    }
}
