/*
 * Hosts a full-screen, dimmed editor where the HUD handles are arranged: it hides and stops the
 * HUD service, rebuilds one draggable frame per saved position, and restarts the HUD when
 * destroyed. Touch events on any frame make it the current icon (mDraggableIcon), which most
 * helpers then read or move, and they show a delete box at the bottom of the screen. Dragging
 * follows the finger. Entering the box snaps the icon into it, and releasing either flings the
 * icon to a screen edge through AnimationTask or animates it into the box and removes it. Save
 * packs each icon's side and vertical offset into one signed int.
 */
package com.dalmefen.saolauncher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.dalmefen.engine.theme.Theme;
import com.dalmefen.saolauncher.HUD;
import com.dalmefen.saolauncher.HUDView;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.SupportAnimationFinishedListener;
import com.dalmefen.view.floating.LimitedQueue;

import java.util.ArrayList;

/**
 * The main controller class for the HUD view. Takes
 * care of adding/removing views -- as well as translation
 * animations and deletion when a view is dropped.
 */
@SuppressWarnings("deprecation")
public class HUDEditMode extends Activity implements View.OnTouchListener{
    /**
     * Every frame currently on screen, in the order they were added. The save handler writes
     * positions in this order.
     */
    private ArrayList<ViewGroup> mDraggableIcons = new ArrayList<>();
    /**
     * The icon being acted on. It is reassigned on every touch and while the configuration
     * receiver loops, and close, AnimationTask and updateIconPosition all work on whatever it
     * holds at call time.
     */
    private ViewGroup mDraggableIcon;
    private ViewGroup mRootView;
    private ViewGroup mDeleteView;
    private View mDeleteBoxView;
    private View mDeleteIcon;
    private View mDeleteIconHolder;
    private boolean mDeleteBoxVisible = false;
    /**
     * The task whose animation is currently driving the current icon. It is cancelled before a new
     * one is made so that two property animations do not fight.
     */
    private AnimationTask mAnimationTask;
    /**
     * Offset pulling the delete icon toward the finger, recomputed by calculateWiggle on each
     * move. It is also added to the snap target so a captured icon shifts with the delete icon.
     */
    private Point mWiggle;
    /**
     * Recent per-move finger deltas, recreated with capacity 5 on each ACTION_DOWN and read by the
     * velocity helpers.
     */
    private LimitedQueue<Float> mDeltaXArray;
    private LimitedQueue<Float> mDeltaYArray;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Set in onDestroy so that later position updates only record coordinates and no longer move
     * views.
     */
    private boolean mIsDestroyed = false;
    /**
     * Guards close against running twice for the same drop. It is cleared when the removal
     * completes.
     */
    private boolean mIsBeingDestroyed = false;
    float mPrevDragX;
    float mPrevDragY;
    /**
     * Last position applied through updateIconPosition or chosen as a fling destination. It is -1
     * until first set and is read by isDeleteMode() and the fling calculations.
     */
    private int mCurrentPosX = -1;
    private int mCurrentPosY = -1;
    private boolean mAnimateWiggle = false;
    private boolean mWiggleAnimating = false;
    private boolean mEnableWiggle = false;
    /**
     * True while the icon is captured by the delete box. It is set by animateToDeleteBoxCenter and
     * decides on release whether the icon is deleted.
     */
    private boolean mIsInDeleteMode = false;
    /**
     * True while a short return-to-finger animation runs. AnimationTask.setup throws if a task is
     * built while it is set.
     */
    private boolean mIsAnimationLocked = false;
    /**
     * Suppresses repeat vibration once a snap animation has completed. It is cleared when the icon
     * follows the finger again.
     */
    private boolean mDontVibrate = false;

    /** The distance the delete icon slides in and out by. */
    private static int CLOSE_ANIMATION_DISTANCE;

    /** Additional offset the delete icon rises by when showing the delete box. */
    private static int CLOSE_OFFSET;

    /** Width of the delete box in px. */
    private static int DELETE_BOX_WIDTH;

    /** Height of the delete box in px. */
    private static int DELETE_BOX_HEIGHT;

    /**
     * Extra dp, converted to px in onCreate, added to the Y of the delete-box center target, both
     * when snapping and when the captured icon follows the wiggle.
     */
    private static int MAGIC_OFFSET;

    /**
     * Builds the translucent root layout and the save/add buttons. It runs before any icon is
     * added, because the icons are children of mRootView.
     */
    private void addView() {
        mRootView = new RelativeLayout(getContext());
        mRootView.setBackgroundColor(0x60000000);
        setContentView(mRootView);

        View.inflate(getContext(), R.layout.view_edit_mode_buttons, mRootView);
        mRootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each icon becomes one int: the magnitude is its Y translation and the sign is
                // its side. An icon on the right at Y 0 becomes max(1, 0) = 1, then -1. The floor
                // of 1 keeps the sign meaningful at the top, and onCreate reads a magnitude of 1
                // back as 0.
                int[] pos = new int[mDraggableIcons.size()];
                for(int i = 0; i < mDraggableIcons.size(); i++) {
                    // Only a translation of exactly 0 counts as left. Right-edge icons sit at
                    // screenWidth minus their width.
                    int isLeft = ViewHelper.getTranslationX(mDraggableIcons.get(i)) == 0 ? 1 : -1;
                    pos[i] = (int) ViewHelper.getTranslationY(mDraggableIcons.get(i));
                    pos[i] = Math.max(1, pos[i]);
                    pos[i] *= isLeft;
                }
                SAOSettings.setHUDViews(getContext(), pos);
                finish();
            }
        });
        mRootView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without pro, only the first icon may be added. Once one exists, further adds
                // just show a toast.
                if(mDraggableIcons.size() != 0 && !SAOSettings.isPro(getContext())) {
                    Toast.makeText(getContext(), R.string.feature_locked, Toast.LENGTH_LONG).show();
                } else {
                    // The new frame becomes the current icon but gets no translation, so it
                    // appears at the layout origin until dragged.
                    mDraggableIcon = new FrameLayout(getContext());
                    mDraggableIcons.add(mDraggableIcon);
                    mDraggableIcon.setOnTouchListener(HUDEditMode.this);

                    View icon = inflateButton();

                    // The frame size comes from the stored swipe width and height in dp, converted
                    // to px by getWidth and getHeight.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
                    mDraggableIcon.addView(icon, params);

                    mRootView.addView(mDraggableIcon);
                }
            }
        });
    }

    /**
     * Produces the visual for one handle: a HUDView with the themed rectangle background. It is
     * protected, so the look of every added icon can be changed in one place.
     */
    protected View inflateButton() {
        HUDView v = new HUDView(this);
        v.setBackground(Theme.get(R.drawable.rectangles_on));
        return v;
    }

    /**
     * Records the position before the destroyed check, so the fling and delete-zone logic still
     * see current coordinates after teardown.
     */
    private void updateIconPosition(int x, int y) {
        mCurrentPosX = x;
        mCurrentPosY = y;

        if(mIsDestroyed) {
            // Being destroyed. Do not set positions.
            return;
        }

        ViewHelper.setTranslationX(mDraggableIcon, mCurrentPosX);
        ViewHelper.setTranslationY(mDraggableIcon, mCurrentPosY);
    }

    /**
     * Checks if the user is trying to delete the icon.
     * @return true if will be deleted if dropped.
     */
    private boolean isDeleteMode() {
        return isDeleteMode(mCurrentPosX, mCurrentPosY);
    }

    /**
     * True when the icon's horizontal span overlaps the centered box and its bottom edge is inside
     * the box height. With a screen 1080 wide, a box 300 wide and an icon 100 wide, the box spans
     * 390 to 690, so x = 300 qualifies because 300 + 100 > 390 and 300 < 690.
     */
    private boolean isDeleteMode(int x, int y) {
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();

        int boxWidth = DELETE_BOX_WIDTH;
        int boxHeight = DELETE_BOX_HEIGHT;

        int viewW = mDraggableIcon == null ? 0 : mDraggableIcon.getWidth();
        int viewH = mDraggableIcon == null ? 0 : mDraggableIcon.getHeight();
        boolean horz = x + viewW > ((screenWidth / 2)) - boxWidth / 2 && x < ((screenWidth / 2)) + boxWidth / 2;
        boolean vert = y + viewH > screenHeight - boxHeight;
        return horz && vert;
    }

    /**
     * Shows the "Drag here to delete" sign. Recycles the view
     * if it already exists, otherwise inflates it.
     */
    @SuppressWarnings("deprecation")
    private void showDeleteBox() {
        // Showing the box repeatedly is a no-op while it is visible, which is why onTouch can call
        // this on every event.
        if(!mDeleteBoxVisible) {
            mDeleteBoxVisible = true;

            if(mDeleteView == null) {
                mDeleteView = new FrameLayout(getContext());
                View.inflate(getContext(), R.layout.floating_delete_box, mDeleteView);
                mDeleteIcon = mDeleteView.findViewById(R.id.delete_icon);
                mDeleteIconHolder = mDeleteView.findViewById(R.id.delete_icon_holder);
                mDeleteBoxView = mDeleteView.findViewById(R.id.box);

                // The layout params only exist after addView, so the bottom rule is added
                // afterwards.
                mRootView.addView(mDeleteView);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mDeleteView.getLayoutParams();
                p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                mDeleteView.setVisibility(View.VISIBLE);
            }

            // Wiggle stays off until the rise animation below finishes, so a move does not yank
            // the icon holder mid-entrance.
            mEnableWiggle = false;

            // Resets any wiggle offset and the 0.3 scale left by a previous delete before the
            // entrance animation starts.
            ViewHelper.setTranslationX(mDeleteIconHolder, 0);
            ViewHelper.setTranslationY(mDeleteIconHolder, 0);
            ViewHelper.setScaleX(mDeleteIconHolder, 1);
            ViewHelper.setScaleY(mDeleteIconHolder, 1);
            ViewHelper.setAlpha(mDeleteBoxView, 0);

            ViewPropertyAnimator.animate(mDeleteBoxView).alpha(1);
            // The holder starts CLOSE_ANIMATION_DISTANCE below its rest place and rises by that
            // distance plus CLOSE_OFFSET, ending CLOSE_OFFSET above rest.
            ViewHelper.setTranslationY(mDeleteIconHolder, CLOSE_ANIMATION_DISTANCE);
            ViewPropertyAnimator.animate(mDeleteIconHolder).translationYBy((CLOSE_ANIMATION_DISTANCE + CLOSE_OFFSET) * -1).setListener(new SupportAnimationFinishedListener() {
                public void onAnimationFinished() {
                    mEnableWiggle = true;
                    mAnimateWiggle = true;
                }
            });

            View child = mDeleteView.getChildAt(0);
            // Stretches the box background to the full screen width.
            child.findViewById(R.id.box).getLayoutParams().width = getScreenWidth();
        }
    }

    /**
     * Reverses the entrance: the holder slides down by CLOSE_ANIMATION_DISTANCE and the box fades
     * out. The whole view is marked GONE only after the slide finishes, so the exit stays visible.
     */
    public void hideDeleteBox() {
        if(mDeleteBoxVisible) {
            mDeleteBoxVisible = false;

            if (mDeleteView != null) {
                ViewPropertyAnimator.animate(mDeleteBoxView).alpha(0);
                ViewPropertyAnimator.animate(mDeleteIconHolder).translationYBy(CLOSE_ANIMATION_DISTANCE).setListener(new SupportAnimationFinishedListener() {
                    public void onAnimationFinished() {
                        if (mDeleteView != null) {
                            mDeleteView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @SuppressLint("NewApi")
    private void vibrate() {
        if(!mDontVibrate) {
        Vibrator vi = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // hasVibrator exists only from Honeycomb on, so older versions vibrate without the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || vi.hasVibrator()) {
            vi.vibrate(25);
        }}
    }

    /**
     * Removes the dragged icon. Animates it into the delete box, unless animate is set to false.
     * @param animate will play the animation if true.
     */
    private void close(boolean animate) {
        // A second drop while a removal animation is still running is ignored.
        if(mIsBeingDestroyed) {
            return; // We're already being destroyed
        }

        mIsBeingDestroyed = true;
        // The icon is captured in a local, because mDraggableIcon can point at another frame by
        // the time the nested animations finish.
        final ViewGroup draggableIcon = mDraggableIcon;
        if (animate) {
            // There are two stages: first the icon snaps to the box center, then the box hides
            // while both the icon and the delete icon shrink to 0.3. The icon also slides down
            // with the holder, using the holder's duration, and is removed from the layout and the
            // list only at the end.
            animateToDeleteBoxCenter(new SupportAnimationFinishedListener() {
                @Override
                public void onAnimationFinished() {
                    hideDeleteBox();
                    ViewPropertyAnimator.animate(mDeleteIconHolder).scaleX(0.3f).scaleY(0.3f);
                    ViewPropertyAnimator.animate(draggableIcon).scaleX(0.3f).scaleY(0.3f).translationYBy(CLOSE_ANIMATION_DISTANCE).setDuration(ViewPropertyAnimator.animate(mDeleteIconHolder).getDuration()).setInterpolator(new ValueAnimator().getInterpolator()).setListener(new SupportAnimationFinishedListener() {
                        @Override
                        public void onAnimationFinished() {
                            mRootView.removeView(draggableIcon);
                            mDraggableIcons.remove(draggableIcon);
                            mIsBeingDestroyed = false;
                        }
                    });
                }
            });
        } else {
            mRootView.removeView(mDraggableIcon);
            mDraggableIcons.remove(mDraggableIcon);
            mIsBeingDestroyed = false;
        }
    }

    /**
     * Animates to the center of the delete box.
     * @param listener to call after animating.
     */
    private void animateToDeleteBoxCenter(SupportAnimationFinishedListener listener) {
        // Nothing happens while a return-to-finger animation holds the lock, or before the wiggle,
        // root or icon exist. In those cases the listener is never called.
        if(!mIsAnimationLocked) {
            if(mWiggle == null || mRootView == null || mDraggableIcon == null) {
                return;
            }

            mIsInDeleteMode = true;
            if(mAnimationTask != null) {
                mAnimationTask.cancel();
            }
            // The target centers the icon on the box, then shifts it by the wiggle and
            // MAGIC_OFFSET. With a screen 1080 wide, an icon 100 wide and a wiggle x of -5, X is
            // -5 + 540 - 50 = 485.
            mAnimationTask = new AnimationTask(mWiggle.x + getScreenWidth() / 2 - mDraggableIcon.getWidth() / 2, mWiggle.y + mRootView.getHeight() - DELETE_BOX_HEIGHT / 2 - mDraggableIcon.getHeight() / 2 + MAGIC_OFFSET);
            mAnimationTask.setDuration(150);
            mAnimationTask.setRetroAnimationFinishedListener(listener);
            // The snap takes 150 ms with the default overshoot. The delete icon grows to 1.4 as
            // feedback, and onTouch shrinks it back to 1 when the icon leaves.
            mAnimationTask.run();
            vibrate();
            ViewPropertyAnimator.animate(mDeleteIcon).scaleX(1.4f).scaleY(1.4f).setDuration(100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The live HUD is hidden and its service stopped while editing, and onDestroy reverses
        // both.
        HUD.hide(getContext());
        stopService(new Intent(getContext(), HUD.class));

        // These sizes are static and are recomputed from the display metrics on every creation.
        CLOSE_ANIMATION_DISTANCE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
        CLOSE_OFFSET = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        DELETE_BOX_WIDTH = (int) getResources().getDimension(R.dimen.floating_window_delete_box_width);
        DELETE_BOX_HEIGHT = (int) getResources().getDimension(R.dimen.floating_window_delete_box_height);

        MAGIC_OFFSET = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        addView();

        // Rebuilds one frame per saved int. A non-negative value means the left edge and a
        // negative one the right edge, and the absolute value is the Y offset, with 1 meaning the
        // top. For example, -400 places an icon on the right at Y 400.
        for (int position : SAOSettings.getHUDViews(getContext())) {
            mDraggableIcon = new FrameLayout(getContext());
            mDraggableIcons.add(mDraggableIcon);
            mDraggableIcon.setOnTouchListener(this);

            View icon = inflateButton();

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
            mDraggableIcon.addView(icon, params);

            mRootView.addView(mDraggableIcon);

            int newX = position >= 0 ? 0 : getScreenWidth() - getWidth();
            int newY = Math.abs(position) == 1 ? 0 : Math.abs(position);
            // The frame has not been laid out yet, so its height reads 0 here and the clamp is
            // effectively against the full usable height.
            newY = newY >= getScreenHeight() - mDraggableIcon.getHeight() ? getScreenHeight() - mDraggableIcon.getHeight() : newY;
            updateIconPosition(newX, newY);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // After a configuration change such as rotation, each icon is pushed to the edge it was on
        // and its Y is clamped into the new screen height. The loop makes each icon current in
        // turn, because updateIconPosition moves only mDraggableIcon.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent myIntent) {
                for (ViewGroup draggableIcon : mDraggableIcons) {
                    mDraggableIcon = draggableIcon;
                    int newX = ViewHelper.getTranslationX(mDraggableIcon) <= 0 ? 0 : getScreenWidth() - mDraggableIcon.getWidth();
                    int newY = (int) ViewHelper.getTranslationY(mDraggableIcon);
                    newY = newY <= 0 ? 0 : newY;
                    newY = newY >= getScreenHeight() - mDraggableIcon.getHeight() ? getScreenHeight() - mDraggableIcon.getHeight() : newY;
                    updateIconPosition(newX, newY);
                }
            }
        };
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Icon width in px, converted from the stored swipe width in dp.
     */
    private int getWidth() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SAOSettings.getSwipeWidth(getContext()), getResources().getDisplayMetrics());
    }

    private int getHeight() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SAOSettings.getSwipeHeight(getContext()), getResources().getDisplayMetrics());
    }

    /**
     * The delete icon moves a tenth of the way toward the finger. Upward pull is capped at an
     * eighth of the box height: with a box 160 high, an icon 1000 px above the box center gives
     * -100, which is limited to -20.
     */
    private void calculateWiggle(int newX, int newY) {
        Point closeIcon = new Point(getScreenWidth() / 2, mRootView.getHeight() - DELETE_BOX_HEIGHT / 2);
        int x = (newX - closeIcon.x) / 10;
        int y = Math.max(DELETE_BOX_HEIGHT * -1 / 8, (newY - closeIcon.y) / 10);
        mWiggle = new Point(x, y);
    }

    float mOrigX;
    float mOrigY;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Whichever frame was touched becomes the current icon for all helpers. Every event also
        // ensures the delete box is showing.
        mDraggableIcon = (ViewGroup) v;
        showDeleteBox();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevDragX = mOrigX = event.getRawX();
                mPrevDragY = mOrigY = event.getRawY();
                // Velocity history restarts with each press, so a fling measures only the current
                // drag.
                mDeltaXArray = new LimitedQueue<>(5);
                mDeltaYArray = new LimitedQueue<>(5);
                ViewHelper.setScaleX(mDraggableIcon, 0.92f);
                ViewHelper.setScaleY(mDraggableIcon, 0.92f);

                if (mAnimationTask != null) {
                    mAnimationTask.cancel();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Update position
                int newX = (int) (event.getRawX() - mDraggableIcon.getWidth() / 2);
                // The icon is centered horizontally under the finger with its bottom edge at the
                // finger, keeping the finger from covering it.
                int newY = (int) (event.getRawY() - mDraggableIcon.getHeight());
                if (mDeleteIconHolder != null) {
                    // Wiggle the delete box as we drag
                    calculateWiggle(newX, newY);
                    // The first move after the wiggle was disabled re-enables it and requests one
                    // animated step. Later moves set the offset directly unless that step is still
                    // running.
                    if (!mEnableWiggle) {
                        mEnableWiggle = true;
                        mAnimateWiggle = true;
                    }

                    // Wiggle the delete icon
                    if (mEnableWiggle) {
                        if (mAnimateWiggle) {
                            mAnimateWiggle = false;
                            mWiggleAnimating = true;
                            ViewPropertyAnimator.animate(mDeleteIconHolder).translationX(mWiggle.x).translationY(mWiggle.y).setListener(new SupportAnimationFinishedListener() {
                                @Override
                                public void onAnimationFinished() {
                                    mWiggleAnimating = false;
                                }
                            });
                        } else if (!mWiggleAnimating) {
                            ViewHelper.setTranslationX(mDeleteIconHolder, mWiggle.x);
                            ViewHelper.setTranslationY(mDeleteIconHolder, mWiggle.y);
                        }

                        // Wiggle the floatingview
                        if (mIsInDeleteMode && isDeleteMode(newX, newY)) {
                            ViewHelper.setTranslationX(mDraggableIcon, getScreenWidth() / 2 - mDraggableIcon.getWidth() / 2 + mWiggle.x);
                            ViewHelper.setTranslationY(mDraggableIcon, mRootView.getHeight() - DELETE_BOX_HEIGHT / 2 - mDraggableIcon.getHeight() / 2 + mWiggle.y + MAGIC_OFFSET);
                        }
                    }
                }

                // On entering the zone the icon snaps only once, because animateToDeleteBoxCenter
                // sets mIsInDeleteMode. The snap's completion mutes further vibration.
                if (isDeleteMode(newX, newY)) {
                    if (!mIsInDeleteMode) {
                        animateToDeleteBoxCenter(new SupportAnimationFinishedListener() {
                            @Override
                            public void onAnimationFinished() {
                                mDontVibrate = true;
                            }
                        });
                    }
                } else if (isDeleteMode() && !mIsAnimationLocked) {
                    // Animate back now that we're out of range
                    mIsInDeleteMode = false;
                    if (mAnimationTask != null) {
                        mAnimationTask.cancel();
                    }
                    mAnimationTask = new AnimationTask(newX, newY);
                    mAnimationTask.setDuration(50);
                    mAnimationTask.setInterpolator(new LinearInterpolator());
                    mAnimationTask.setRetroAnimationFinishedListener(new SupportAnimationFinishedListener() {
                        @Override
                        public void onAnimationFinished() {
                            mIsAnimationLocked = false;
                        }
                    });
                    mAnimationTask.run();
                    mIsAnimationLocked = true;
                    ViewPropertyAnimator.animate(mDeleteIcon).scaleX(1).scaleY(1).setDuration(100);
                } else {
                    if (mIsInDeleteMode) {
                        ViewPropertyAnimator.animate(mDeleteIcon).scaleX(1).scaleY(1).setDuration(100);
                        mIsInDeleteMode = false;
                    }

                    // Outside the zone and not locked, the icon tracks the finger directly, and
                    // vibration is re-armed for the next entry.
                    if (!mIsAnimationLocked) {
                        if (mAnimationTask != null) {
                            mAnimationTask.cancel();
                        }

                        updateIconPosition(newX, newY);
                        mDontVibrate = false;
                    }
                }

                // Raw finger deltas are stored after positioning so the velocity on release
                // reflects the latest moves.
                float deltaX = event.getRawX() - mPrevDragX;
                float deltaY = event.getRawY() - mPrevDragY;
                mDeltaXArray.add(deltaX);
                mDeltaYArray.add(deltaY);
                mPrevDragX = event.getRawX();
                mPrevDragY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                // The lock is cleared first, because building the fling task below would otherwise
                // throw.
                mIsAnimationLocked = false;
                if (mAnimationTask != null) {
                    mAnimationTask.cancel();
                }
                // The no-argument task computes a fling destination from position and velocity. If
                // the icon is captured, close then cancels it and snaps the icon into the box
                // instead.
                mAnimationTask = new AnimationTask();
                mAnimationTask.run();

                if(mIsInDeleteMode) {
                    close(true);
                } else {
                    hideDeleteBox();
                    ViewHelper.setScaleX(mDraggableIcon, 1f);
                    ViewHelper.setScaleY(mDraggableIcon, 1f);
                }
                break;
        }
        return true;
    }

    /**
     * Leaving the screen ends the activity without saving, which runs onDestroy and brings the HUD
     * back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before cleanup so that any later position updates stop moving views.
        mIsDestroyed = true;

        if (mAnimationTask != null) {
            mAnimationTask.cancel();
            mAnimationTask = null;
        }
        if(mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        HUD.show(getContext());
        startService(new Intent(getContext(), HUD.class));
    }

    /**
     * Sums the stored deltas with weights: in iteration order the first of n is divided by n and
     * the last by 1. Deltas 10, 20, 30 give 10/3 + 20/2 + 30 ≈ 43.3. Entries beyond the last five
     * are skipped.
     */
    private float calculateVelocityX() {
        float velocityX = 0;
        int depreciation = mDeltaXArray.size() + 1;
        for(float f : mDeltaXArray) {
            depreciation--;
            if(depreciation <= 5) { // Older deltas are divided down more than recent ones
                velocityX += f / depreciation;
            }
        }
        return velocityX;
    }

    private float calculateVelocityY() {
        float velocityY = 0;
        int depreciation = mDeltaYArray.size() + 1;
        for(float f : mDeltaYArray) {
            depreciation--;
            if(depreciation <= 5) { // Older deltas are divided down more than recent ones
                velocityY += f / depreciation;
            }
        }
        return velocityY;
    }

    protected Context getContext() {
        return this;
    }

    /**
     * One translation animation of the current icon toward a destination, with a 450 ms overshoot
     * by default. One constructor takes an explicit target, and the other derives a fling target
     * and tension from the drag velocity.
     */
    private class AnimationTask {
        int mDestX;
        int mDestY;
        long mDuration = 450;
        float mTension = 1.4f;
        Interpolator mInterpolator = new OvershootInterpolator(mTension);
        SupportAnimationFinishedListener mRetroAnimationFinishedListener;

        /**
         * The field initializers already built a 1.4-tension interpolator. The tension is raised
         * here by the speed divided by 200: a velocity of (30, 40) has magnitude 50, giving 1.65.
         * The destination is also recorded as the current position, so later zone checks use it.
         */
        public AnimationTask() {
            // Overshoot
            setup(calculateX(), calculateY());

            // Increase tension
            float velocityX = calculateVelocityX();
            float velocityY = calculateVelocityY();
            mTension = (float) (mTension + Math.sqrt(sqr(velocityX) + sqr(velocityY)) / 200);
            mInterpolator = new OvershootInterpolator(mTension);

            mCurrentPosX = mDestX;
            mCurrentPosY = mDestY;
        }

        public AnimationTask(int destX, int destY) {
            setup(destX, destY);
        }

        /**
         * Throws while mIsAnimationLocked is set, so every caller must clear or set the lock
         * around task creation in the right order.
         */
        private void setup(int destX, int destY) {
            if(mIsAnimationLocked) {
                throw new RuntimeException("Returning to user's finger. Avoid animations while mIsAnimationLocked flag is set.");
            }
            mDestX = destX;
            mDestY = destY;
        }

        public void setDuration(long duration) {
            mDuration = duration;
            // Re-running setup repeats the lock check without changing the destination.
            setup(mDestX, mDestY);
        }

        public void setRetroAnimationFinishedListener(SupportAnimationFinishedListener listener) {
            mRetroAnimationFinishedListener = listener;
        }

        public void setInterpolator(Interpolator interpolator) {
            mInterpolator = interpolator;
        }

        /**
         * The icon goes to whichever edge its center is nearer, unless horizontal speed exceeds
         * 50, in which case the direction of motion decides. With a screen 1080 wide and an icon
         * 100 wide, x = 600 has its center at 650 and goes right to 980, but a velocity of -60
         * sends it to 0.
         */
        private int calculateX() {
            float velocityX = calculateVelocityX();
            int screenWidth = getScreenWidth();

            int destX = mCurrentPosX + mDraggableIcon.getWidth() / 2 > screenWidth / 2 ? screenWidth - mDraggableIcon.getWidth() : 0;
            if(Math.abs(velocityX) > 50) {
                destX = velocityX > 0 ? screenWidth - mDraggableIcon.getWidth() : 0;
            }
            return destX;
        }

        /**
         * Projects the current Y by three times the vertical velocity, then clamps it between 0
         * and the usable height minus the icon height.
         */
        private int calculateY() {
            float velocityY = calculateVelocityY();
            int screenHeight = getScreenHeight();

            int destY = mCurrentPosY + (int) (velocityY * 3);
            destY = destY <= 0 ? 0 : destY;
            destY = destY >= screenHeight - mDraggableIcon.getHeight() ? screenHeight - mDraggableIcon.getHeight() : destY;
            return destY;
        }

        public void run() {
            // Animates whichever icon is current when run is called, not when the task was built.
            ViewPropertyAnimator.animate(mDraggableIcon).translationX(mDestX).translationY(mDestY).setDuration(mDuration).setInterpolator(mInterpolator).setListener(mRetroAnimationFinishedListener);
        }

        public void cancel() {
            ViewPropertyAnimator.animate(mDraggableIcon).cancel();
        }
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The usable height excludes the status bar, so icons clamp below it.
     */
    private int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
    }

    private int getStatusBarHeight() {
        int result = 0;
        // The status bar height is looked up as a system dimension, and 0 is used when the
        // platform does not define one.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private float sqr(float f) {
        return f * f;
    }
}
