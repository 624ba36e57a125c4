/*
 * After the base inflater finishes, finds the view with id list inside the replacement view and
 * passes it to an optional load listener. The listener must be set before the post-execute step
 * runs, or nothing is delivered.
 */
package com.dalmefen.saolauncher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ListStubInflater extends StubInflater {

    @SuppressWarnings("UnusedDeclaration")
    public interface OnLoadListener {
        /**
         * Receives the list found in the replacement view, once per completed inflation.
         */
        public void onLoad(ListView listview);
    }

    OnLoadListener mOnLoadListener;

    ListStubInflater(ViewGroup layout, int stubId, MainActivity.Side side) {
        super(layout, stubId, side);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mReplacement != null) {
            View v = mReplacement.findViewById(R.id.list);
            if (v != null) {
                ListView listView = (ListView) v;
                if (mOnLoadListener != null) {
                    mOnLoadListener.onLoad(listView);
                    // Runs only after a listener was called, and is skipped when no listener is
                    // set.
                    listView.layout(0, 0, 0, 0);
                }
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }
}
