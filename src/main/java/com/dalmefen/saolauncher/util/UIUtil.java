/*
 * Static helpers for views: mirroring a layout's child order and background, reading screen and
 * status bar sizes, measuring a view before it is drawn, turning a drawable into a bitmap and
 * resolving theme drawables. getWindowWidth and getWindowHeight share getWindowSize, and
 * measureView uses the window width as its limit. FlippedDrawable is the wrapper that
 * flipBackground adds and removes.
 */
package com.dalmefen.saolauncher.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.AttrRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class UIUtil {

    // Puts the children of the layout in reverse order, to mirror it for the right side
    public static void reverseLayout(ViewGroup layout) {
        List<View> children = new ArrayList<>();
        // Children are collected last to first before removal, e.g. A, B, C are re-added as C, B,
        // A, each keeping its own layout params.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            children.add(layout.getChildAt(i));
        }
        layout.removeAllViews();
        for (View child : children) {
            layout.addView(child);
        }
    }

    // Mirrors the view's background horizontally; flipping twice restores it
    public static void flipBackground(View view) {
        Drawable background = view.getBackground();
        if (background == null) {
            return;
        }
        if (background instanceof FlippedDrawable) {
            // A FlippedDrawable holds the first background as its only layer, so unwrapping gives
            // it back instead of wrapping a wrapper.
            view.setBackground(((FlippedDrawable) background).getDrawable(0));
        } else {
            view.setBackground(new FlippedDrawable(background));
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform defines no status_bar_height dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int getWindowHeight(Context context) {
        return getWindowSize(context).y;
    }

    public static int getWindowWidth(Context context) {
        return getWindowSize(context).x;
    }

    private static Point getWindowSize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(size);
        } else {
            // Falls back to the display metrics when no WindowManager service is returned.
            size.set(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
        }
        return size;
    }

    // Measures and lays out the view at its wanted size, so its width and height can be read before it is drawn
    public static void measureView(View view) {
        // Width may grow up to the window width; height is unbounded so the view takes all it
        // needs.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getWindowWidth(view.getContext()), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(view.getLeft(), view.getTop(),
                view.getLeft() + view.getMeasuredWidth(), view.getTop() + view.getMeasuredHeight());
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Uses the bitmap the drawable already holds, without drawing.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a plain color, report -1, so the bitmap is at
        // least 1x1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // The drawable a theme attribute of the context points at, or null
    public static Drawable getDrawable(Context context, @AttrRes int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        // 0 when the theme does not set the attribute, which leads to the null result.
        int resourceId = a.getResourceId(0, 0);
        a.recycle();
        return resourceId != 0 ? ContextCompat.getDrawable(context, resourceId) : null;
    }

    private static class FlippedDrawable extends LayerDrawable {
        FlippedDrawable(Drawable drawable) {
            super(new Drawable[]{drawable});
        }

        @Override
        public void draw(Canvas canvas) {
            int save = canvas.save();
            // Scaling x by -1 about the bounds' center mirrors left and right while keeping the
            // drawable in place; restoreToCount undoes it for later drawing.
            canvas.scale(-1, 1, getBounds().exactCenterX(), getBounds().exactCenterY());
            super.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
