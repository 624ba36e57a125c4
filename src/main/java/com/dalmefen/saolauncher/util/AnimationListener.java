package com.dalmefen.saolauncher.util;

import android.animation.Animator;

/**
 * An {@link Animator.AnimatorListener} with empty bodies, to override only what is needed
 */
public class AnimationListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
