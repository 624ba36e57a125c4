/*
 * Drives a two-column menu that grows out of a ball button. openFirstMenu stores the button, the
 * first column and its list in fields, sends row clicks to onFirstMenuItemClick and sizes the
 * column through loadMenu. A subclass then calls openSecondMenu, which dims the first column,
 * slides the second in from the side, marks the chosen row through menuSelected and places it with
 * loadMenu against the same button. Because of these shared fields, openFirstMenu must run before
 * openSecondMenu or onListReset. A single touch listener lets the user drag the second column
 * sideways and settles it on release, with the direction mirrored on the right side.
 */
package com.dalmefen.saolauncher.orb;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedView;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.OrbListener;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.adapter.SAOAdapter;
import com.dalmefen.saolauncher.util.AnimationListener;
import com.dalmefen.saolauncher.util.UIUtil;
import com.dalmefen.saolauncher.view.SAOListView;
import com.dalmefen.view.floating.LimitedQueue;

/**
 * A nested list, consisting of two columns
 */
public abstract class MenuOrb extends Orb {
    public static final String TAG_FOLDER = "folder";

    private ListView mList1;
    /**
     * mButton is the view the first column was opened from; openSecondMenu reuses it so both
     * columns are centred on the same point, while mLayout1 and mList1 are the first column's
     * layout and list.
     */
    private View mButton, mLayout1;

    public MenuOrb(Context context, OrbListener listener, MainActivity.Side side) {
        super(context, listener, side);
    }

    /**
     * Marks row position of the first column as chosen: with infinite scroll on, the arrow
     * collapses to a single themed triangle, then the SAOAdapter is told the row, both layouts and
     * the side. The list's adapter must be an SAOAdapter or the cast throws ClassCastException.
     */
    protected void menuSelected(View orb, View layout, ListView list, int position) {
        // With infinite scroll, hide the arrow ends and show the selected triangle
        View arrow_top = orb.findViewById(R.id.arrow_top);
        View arrow_bottom = orb.findViewById(R.id.arrow_bottom);
        ThemedView arrow = orb.findViewById(R.id.arrow);

        if (SAOSettings.useInfiniteScroll(getContext())) {
            arrow_top.setVisibility(View.INVISIBLE);
            arrow_bottom.setVisibility(View.INVISIBLE);
            arrow.setBackground(Theme.get(getContext(),
                    R.drawable.triangle_on));
            // On the right side the triangle is passed to UIUtil.flipBackground, the same
            // treatment loadMenu gives the arrow pieces.
            if (getSide().equals(MainActivity.Side.Right)) {
                UIUtil.flipBackground(arrow);
            }
        }
        SAOAdapter adapter = (SAOAdapter) list.getAdapter();
        adapter.itemSelected(position, orb, layout, getSide());

    }

    // Adjust the start and end positions of the list
    @SuppressLint("NewApi")
    protected void loadMenu(View orb, View parent, int size) {
        // Sizes the column to size rows, centres it on the parent's vertical middle and keeps it
        // inside the window height minus the vertical margins, then sizes the arrow pieces so the
        // centre arrow lines up with the parent. Example: size 0 becomes 3 and size 250 becomes
        // 100 before any height is computed.
        size = Math.min(100, Math.max(3, size)); // ensure
        // at least
        // 3
        // rows
        // but
        // no
        // more than
        // 100 rows
        orb.setVisibility(View.VISIBLE);

        // Arrows are first reset to their unselected drawables and made visible, since an earlier
        // menuSelected may have hidden the arrow ends.
        menuUnselected(orb);

        // the vertical center of the parent
        final int CENTER = getViewYPosition(parent) + getBallSize() / 2;

        // max size of the list
        final int MENU_SIZE = (int) (UIUtil.getWindowHeight(getContext()) - getContext()
                .getResources().getDimension(R.dimen.margin_vert) * 2);

        // set the original list size
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) orb
                .getLayoutParams();
        // START is the top edge that centres size rows on CENTER; the product is taken before
        // halving. Example: 48px rows plus 2px dividers, size 5 and CENTER 400 give 400 - 250/2 =
        // 275 and a height of 250.
        final int START = CENTER - ((getMenuSize() + getDividerSize()) * size / 2);
        params.height = size * (getMenuSize() + getDividerSize());
        // Capping the height at MENU_SIZE means the clamp below can always fit the column; a
        // capped column ends with startY at 0.
        params.height = Math.min(params.height, MENU_SIZE);

        // set the position of the list
        int startY = START; // start higher
        // The top is clamped to 0, then moved up if the bottom would pass MENU_SIZE. With
        // MENU_SIZE 1000, the example's startY 275 and height 250 stay unchanged, while a START of
        // -40 becomes 0.
        if (startY < 0) {
            startY = 0;
        } // cannot be off screen
        if (params.height + startY > MENU_SIZE) {
            startY = MENU_SIZE - params.height;
        }

        final View arrow_top = orb.findViewById(R.id.arrow_top);
        final View arrow_bottom = orb.findViewById(R.id.arrow_bottom);
        final View arrow = orb.findViewById(R.id.arrow);

        // The top piece spans from the column's top down to where the centre arrow's middle meets
        // CENTER, less the vertical margin. Continuing the example with a 20px arrow and 16px
        // margin: 400 - 275 - 10 - 16 = 99.
        final int TOP_ARROW_HEIGHT = CENTER - startY - getArrowSize() / 2
                - (int) getContext().getResources().getDimension(R.dimen.margin_vert);

        if (TOP_ARROW_HEIGHT > 0) {
            arrow_top.getLayoutParams().height = TOP_ARROW_HEIGHT;
        } else {
            // When the parent's centre sits at or above the column's top, the top piece is removed
            // and given zero height, so the bottom piece takes all remaining height.
            arrow_top.setVisibility(View.GONE);
            arrow_top.getLayoutParams().height = 0;
        }

        // The bottom piece gets whatever height is left: 250 - 20 - 99 = 131 in the example.
        arrow_bottom.getLayoutParams().height = params.height - getArrowSize()
                - arrow_top.getLayoutParams().height;

        arrow.getLayoutParams().height = getArrowSize();

        orb.setLayoutParams(params);
        orb.setTranslationY(startY);
        // Re-assigning the mutated params makes the bottom piece request a layout with its new
        // height.
        arrow_bottom.setLayoutParams(arrow_bottom.getLayoutParams());

        if (getSide().equals(MainActivity.Side.Right)) {
            UIUtil.flipBackground(arrow_top);
            UIUtil.flipBackground(arrow);
            UIUtil.flipBackground(arrow_bottom);
        }
    }

    // The height each list item should be
    private int getMenuSize() {
        return getDimensionPixelSize(R.dimen.list_item_height);
    }

    // The size of each divider
    private int getDividerSize() {
        return getDimensionPixelSize(R.dimen.divider_size);
    }

    // A list has been clicked on
    protected void openFirstMenu(View parent, View orb, int size) {
        // These fields are read later by openSecondMenu, the swipe handler and onListReset.
        mButton = parent;
        this.mLayout1 = orb;
        mList1 = (ListView) orb.findViewById(R.id.list);
        mList1.setOnItemClickListener((adapterView, view, position, l) -> {
            if (mList1.getAdapter().getItem(position) == null) {
                return; // ignore header
            }

            MenuOrb.this.onFirstMenuItemClick(position);
        });
        // Opacity is reset because a previous openSecondMenu dims this column to 0.8 and a drag
        // can fade it to 0.
        mLayout1.setAlpha(1);
        loadMenu(mLayout1, parent, size);
    }

    // Something in A is clicked on, open B
    protected void openSecondMenu(final View layout2, final int pos, int size) {
        // dir is +1 on the left side and -1 on the right; it sets which way the second column is
        // offset and which release direction counts as a fling back.
        final int dir;

        mLayout1.animate().alpha(0.8f);

        if (getSide().equals(MainActivity.Side.Right)) {
            dir = -1;
        } else {
            dir = 1;
        }

        final int xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                150, getContext().getResources().getDisplayMetrics());
        final int shadowPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30, getContext().getResources().getDisplayMetrics());
        // The second column starts 180dp out (150dp offset plus 30dp shadow padding) and animates
        // back by 30dp with an overshoot, coming to rest at dir * 150dp.
        layout2.setTranslationX(dir * (xOffset + shadowPadding)); // Move it to
        // the side
        // (subtract shadow
        // offset)
        layout2.animate().translationXBy(dir * -1 * shadowPadding)
                .setInterpolator(new OvershootInterpolator(2));

        menuSelected(mLayout1, layout2, mList1, pos);

        // On touch, allow moving the submenu into view with swipe gesture
        final ListView list2 = (ListView) layout2.findViewById(R.id.list);

        // One instance serves both layout2 and list2, so both feed the same gesture state. Each
        // gesture starts undecided: a horizontal move beyond delta (4dp) switches to drag mode,
        // while a vertical move beyond delta, if it comes first, hands the gesture to the list.
        // The choice holds until the next ACTION_DOWN.
        View.OnTouchListener onTouch = new View.OnTouchListener() {
            private final int delta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    4, getContext().getResources().getDisplayMetrics());
            boolean mUseDragger, mUseListView;
            // Holds the recent per-event x steps used to estimate fling velocity on release.
            private LimitedQueue<Float> mDeltaXArray;
            float mOrigX, mOrigY, mPrevDragX, mDefaultTranslationX;
            int mDefaultVisibility;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the start state. The first column is shown for the drag, and its
                        // previous visibility is kept so it can be restored if the gesture turns
                        // out not to be a drag.
                        mDefaultTranslationX = layout2.getTranslationX();
                        mPrevDragX = mOrigX = event.getRawX();
                        mOrigY = event.getRawY();
                        mDeltaXArray = new LimitedQueue<>(5);
                        mUseDragger = mUseListView = false;
                        mDefaultVisibility = mLayout1.getVisibility();
                        mLayout1.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!mUseListView) {
                            float deltaX = event.getRawX() - mOrigX;
                            // This clamp stops layout2 from moving past translation 0 to the
                            // opposite side.
                            if (dir * (mDefaultTranslationX + deltaX) < 0) {
                                deltaX = -mDefaultTranslationX;
                            }
                            layout2.setTranslationX(mDefaultTranslationX + deltaX);
                            // Alpha maps the offset linearly: 0 at translation 0, 0.8 at dir *
                            // xOffset, and above 0.8 further out. Example: xOffset 150px, dir 1
                            // and translation 75px give 0.8 - 0.4 = 0.4.
                            float alpha = 0.8f + ((xOffset - layout2.getTranslationX()
                                    * dir) * -0.8f / xOffset);
                            mLayout1.setAlpha(alpha);

                            // Keep track of deltas in order to calculate fling velocity
                            float deltaXDelta = event.getRawX() - mPrevDragX;
                            mDeltaXArray.add(deltaXDelta);
                            mPrevDragX = event.getRawX();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mUseDragger) {
                            float velocityX = calculateVelocityX();
                            // A release far enough out that alpha exceeds 0.95, meaning
                            // translation beyond 1.1875 * xOffset (about 178px when xOffset is
                            // 150px), resets both columns through the adapter.
                            if (mLayout1.getAlpha() > 0.95) {
                                ((SAOAdapter) mList1.getAdapter()).resetListView(mLayout1,
                                        layout2, getSide());
                            } else if (dir * velocityX < 0) {
                                // A fling back toward 0 snaps layout2 to 0 and fades the first
                                // column out. The end listener sets that column GONE and removes
                                // itself, so later alpha animations on it do not hide it again.
                                layout2.animate().translationX(0);
                                mLayout1.animate().alpha(0).setListener(new AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mLayout1.setVisibility(View.GONE);
                                        mLayout1.animate().setListener(null);
                                    }
                                });
                            } else {
                                // Otherwise layout2 returns to its resting offset; clearing the
                                // listener keeps an earlier fade-out listener from hiding the
                                // first column.
                                layout2.animate().translationX(dir * xOffset);
                                mLayout1.animate().alpha(0.8f).setListener(null);
                            }
                        } else if (!mUseListView) {
                            // A tap without movement restores the first column's earlier
                            // visibility.
                            mLayout1.setVisibility(mDefaultVisibility);
                        }
                        break;
                }

                // If the user is scrolling left or right, enter swipe mode and send all motion to allow swiping
                if (!mUseListView && Math.abs(event.getRawX() - mOrigX) > delta) {
                    // Once horizontal travel passes delta the gesture is a drag, and the event is
                    // rewritten to ACTION_CANCEL before being passed to the list so the list ends
                    // its own press or scroll.
                    mUseDragger = true;
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    ((SAOListView) list2).onSuperTouchEvent(event);
                }

                // If the user appears to be scrolling vertically, give the control up to the listview
                if (!mUseListView && !mUseDragger && Math.abs(event.getRawY() - mOrigY) > delta) {
                    // The list takes over. The first column's visibility and layout2's offset go
                    // back to their start values, undoing the small sideways moves made before the
                    // vertical threshold was reached.
                    mUseListView = true;
                    mLayout1.setVisibility(mDefaultVisibility);
                    layout2.setTranslationX(mDefaultTranslationX);
                }

                // Outside drag mode every event is handed to the list's own touch handling,
                // because this listener replaces the list's normal dispatch.
                if (!mUseDragger) {
                    ((SAOListView) list2).onSuperTouchEvent(event);
                }

                return true; // listen to the entire swipe
            }

            // Weights recent steps: with n entries the first iterated step is divided by n and the
            // last by 1, and entries whose divisor would exceed 5 are skipped. Example: steps 2,
            // 4, 6 give 2/3 + 4/2 + 6/1 ≈ 8.67; ACTION_UP uses only the sign.
            private float calculateVelocityX() {
                float velocity = 0;
                int length = mDeltaXArray.size() + 1;
                for (float delta : mDeltaXArray) {
                    if (--length > 5) {
                        continue;
                    }
                    velocity += delta / length;
                }
                return velocity;
            }
        };

        layout2.setOnTouchListener(onTouch);
        list2.setOnTouchListener(onTouch);

        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View view, int position, long id) {
                if (list2.getAdapter().getItem(position) == null) {
                    return; // ignore header
                }
                MenuOrb.this.onSecondMenuItemClick(position);
            }
        });

        // The second column is placed against mButton, the ball the first column came from, so
        // both columns centre on the same point.
        loadMenu(layout2, mButton, size);

        playConfirm();
    }

    public void onListReset() {
        // Brings back the first column after a fling has set it GONE; mLayout1 must already have
        // been set by openFirstMenu.
        mLayout1.setVisibility(View.VISIBLE);
    }

    /**
     * Called for a non-header row of the first column; MessageOrb's version fills the second
     * column and calls openSecondMenu.
     */
    protected abstract void onFirstMenuItemClick(int position);

    protected abstract void onSecondMenuItemClick(int position);
}
