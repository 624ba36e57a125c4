/*
 * A cancel flag, reset at each start, makes a cancelled run report finished once, from
 * onAnimationCancel. The onAnimationEnd that follows a cancel is then swallowed, so
 * onAnimationFinished runs once per run either way.
 */
package com.dalmefen.saolauncher;

import com.nineoldandroids.animation.Animator;

/**
 * Calls {@link #onAnimationFinished()} once the animation ends, whether it ran through or was cancelled
 */
public abstract class SupportAnimationFinishedListener implements Animator.AnimatorListener {
    private boolean mCancelled;

    public abstract void onAnimationFinished();

    @Override
    public void onAnimationStart(Animator animation) {
        mCancelled = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Skipped after a cancel, which has already reported.
        if (!mCancelled) {
            onAnimationFinished();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mCancelled = true;
        onAnimationFinished();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
