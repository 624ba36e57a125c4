/*
 * Base for menus that open from a ball. It holds the context, listener, side and sound player and
 * finds the two menu containers R.id.menu and R.id.menu2, so the context must be an Activity whose
 * layout contains them. Subclasses implement open, and helpers inflate view stubs once, reset
 * arrow drawables, read themed dimensions, give view positions measured below the status bar, play
 * the confirm sound and start activities, showing a toast when none matches. close hides every
 * child of both containers except those tagged "dummy".
 */
package com.dalmefen.saolauncher.orb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.RawRes;
import androidx.annotation.UiThread;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedView;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.OrbListener;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.audio.SoundPoolPlayer;
import com.dalmefen.saolauncher.util.UIUtil;

// Base class for an Orb that expands from the ball
public abstract class Orb {
    /**
     * Package-visible containers that hold each subclass's column stubs; enableStub and
     * findViewById calls in subclasses search inside them.
     */
    final ViewGroup mFirstMenu;
    final ViewGroup mSecondMenu;

    /**
     * Reused buffer: getViewPosition returns this same array, so a caller must read it before the
     * next call.
     */
    private final int[] mLocationOnScreen = new int[2];
    private final Context mContext;
    private final OrbListener mListener;
    private final SoundPoolPlayer mSoundPlayer;
    private final MainActivity.Side mSide;

    /**
     * Base default asks for no permissions; subclasses declare their own static version.
     */
    public static String[] getPermissions() {
        return new String[0];
    }

    public Orb(Context context, OrbListener listener, MainActivity.Side side) {
        this.mContext = context;
        this.mListener = listener;
        this.mSide = side;
        mSoundPlayer = SoundPoolPlayer.getDefault(context);
        mFirstMenu = ((Activity) context).findViewById(R.id.menu);
        mSecondMenu = ((Activity) context).findViewById(R.id.menu2);
    }

    protected Context getContext() {
        return mContext;
    }

    protected MainActivity.Side getSide() {
        return mSide;
    }

    // Hides every menu child except the dummy placeholders
    @CallSuper
    @UiThread
    public void close() {
        for (int i = 0; i < mFirstMenu.getChildCount(); i++) {
            View view = mFirstMenu.getChildAt(i);
            // Children tagged "dummy" keep their state, and every other child goes GONE, including
            // layouts inflated by open.
            if ("dummy".equals(view.getTag())) {
                continue;
            }
            view.setVisibility(View.GONE);
        }
        for (int i = 0; i < mSecondMenu.getChildCount(); i++) {
            View view = mSecondMenu.getChildAt(i);
            if ("dummy".equals(view.getTag())) {
                continue;
            }
            view.setVisibility(View.GONE);
        }
    }

    // Inflates the stub if not yet inflated, mirroring it on the right side
    @UiThread
    protected void enableStub(View parent, @IdRes int id) {
        // Before inflation the id resolves to the ViewStub; inflate swaps the stub out of its
        // parent, so later calls no longer find a stub and the right-side reversal is not
        // repeated.
        View view = parent.findViewById(id);
        if (view != null) {
            view = ((ViewStub) view).inflate();
            if (mSide.equals(MainActivity.Side.Right)) {
                UIUtil.reverseLayout((ViewGroup) view);
            }
        }
    }

    // Updates the menu arrows
    protected void menuUnselected(View orb) {
        // Layouts with top and bottom pieces get the three-part arrow drawables, while layouts
        // without them get only the off triangle on the centre arrow. The centre arrow must exist
        // in either case.
        ThemedView arrow_top = (ThemedView) orb.findViewById(R.id.arrow_top);
        ThemedView arrow_bottom = (ThemedView) orb.findViewById(R.id.arrow_bottom);
        ThemedView arrow = (ThemedView) orb.findViewById(R.id.arrow);

        if (arrow_top != null && arrow_bottom != null) {
            arrow_top.setVisibility(View.VISIBLE);
            arrow_bottom.setVisibility(View.VISIBLE);
            arrow_top.setBackground(
                    Theme.get(getContext(), R.drawable.arrow_top));
            arrow.setBackground(
                    Theme.get(getContext(), R.drawable.arrow));
            arrow_bottom.setBackground(Theme.get(getContext(),
                    R.drawable.arrow_bottom));
        } else {
            arrow.setBackground(
                    Theme.get(getContext(), R.drawable.triangle_off));
        }
        arrow.setVisibility(View.VISIBLE);
    }

    protected void startActivity(Intent i) {
        // Only ActivityNotFoundException is caught, so the user sees error_app_not_found instead
        // of a crash; other exceptions still propagate.
        try {
            mContext.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getContext(),
                    R.string.error_app_not_found, Toast.LENGTH_LONG).show();
        }
    }

    protected int getDimensionPixelSize(int id) {
        return mContext.getResources().getDimensionPixelSize(id);
    }

    protected int getArrowSize() {
        return getDimensionPixelSize(R.dimen.arrow_size);
    }

    public static int getBallWidth(Context context) {
        // The full width is the ball width plus a horizontal margin on each side.
        return (int) (Theme.getDimen(context, R.dimen.ball_width)
                + (Theme.getDimen(context, R.dimen.ball_margin_horz) * 2));
    }

    @SuppressWarnings("unused")
    public static int getBallHeight(Context context) {
        return (int) (Theme.getDimen(context, R.dimen.ball_height)
                + (Theme.getDimen(context, R.dimen.ball_margin_vert) * 2));
    }

    public OrbListener getOrbListener() {
        return mListener;
    }

    public int getBallSize() {
        // This is the height alone, without margins; loadMenu adds half of it to the parent's top
        // to get the centre line.
        return Theme.getDimen(getContext(), R.dimen.ball_height).intValue();
    }

    public int getBallScrollViewWidth() {
        return Theme.getDimen(getContext(), R.dimen.ball_scrollview_width).intValue();
    }

    protected int getMarginHorz() {
        return getDimensionPixelSize(R.dimen.margin_horz);
    }

    protected int getViewYPosition(View view) {
        return getViewPosition(view)[1];
    }

    @SuppressWarnings("unused")
    protected int getViewXPosition(View view) {
        return getViewPosition(view)[0];
    }

    protected int[] getViewPosition(View view) {
        view.getLocationOnScreen(mLocationOnScreen);
        // The status bar height is subtracted so Y is counted from below the status bar, which is
        // the frame loadMenu uses for CENTER and startY.
        mLocationOnScreen[1] -= UIUtil.getStatusBarHeight(view.getContext());
        return mLocationOnScreen;
    }

    protected void playConfirm() {
        playAudio(R.raw.confirm);
    }

    private void playAudio(@RawRes int resId) {
        mSoundPlayer.playShortResource(resId);
    }

    protected void resetMenus() {
        mListener.resetMenus();
    }

    // Called to open the menu
    @UiThread
    public abstract void open(View parent);
}
