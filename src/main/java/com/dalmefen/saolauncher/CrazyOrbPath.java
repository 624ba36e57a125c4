/*
 * Moves a view round a circle centred in the window as an animator evaluator; each evaluate call
 * places the view for the given fraction and ignores the start and end values. The centre is the
 * top-left position that centres a 65 dp ball, and the radius is half the window width.
 */
package com.dalmefen.saolauncher;

import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;

import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.view.ViewHelper;

public class CrazyOrbPath implements TypeEvaluator<View> {
	private final View mView;
	private final int windowWidth;
	private final int radius;
	private final Point center;
	
	public CrazyOrbPath(View view, int windowHeight, int windowWidth) {
		mView = view;
		this.windowWidth = windowWidth;
		radius = this.windowWidth / 2;
		center = new Point(windowWidth / 2 - getBallSize() / 2, windowHeight / 2 - getBallSize() / 2);
	}

	@Override
	public View evaluate(float fraction, View startValue, View endValue) {
		mView.setVisibility(View.VISIBLE);
        float angle = (float) (2 * Math.PI * fraction);
        int flip = angle > Math.PI ? -1 : 1;

        float offsetX = Double.valueOf(radius * Math.sin(angle)).floatValue();
        float offsetY = Double.valueOf(radius * Math.cos(angle)).floatValue();

        // In the second half the two mirror steps cancel up to integer rounding, giving one
        // circle: top at 0, leftmost at 0.25, bottom at 0.5, rightmost at 0.75. Width 1080, ball
        // 180 px, fraction 0.75: offsetX -540, flipped 540, x -90, mirrored 990, which equals 450
        // + 540.
        offsetX = flip == -1 ? (-windowWidth / 2 + radius - offsetX) : offsetX;

        float x = center.x - offsetX;
        float y = center.y - offsetY;

        x = flip == -1 ? (windowWidth - (getBallSize()) - x) : x;

        ViewHelper.setTranslationX(mView, x);
        ViewHelper.setTranslationY(mView, y);
		
		return mView;
	}
	
	private int getBallSize() {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, mView.getResources().getDisplayMetrics());
	}
}
