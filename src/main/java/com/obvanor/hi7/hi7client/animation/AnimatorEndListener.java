package com.obvanor.hi7.hi7client.animation;

import android.animation.Animator;

/**
 * 只关心动画结束的监听器，其余回调为空实现
 */
public class AnimatorEndListener implements Animator.AnimatorListener {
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
