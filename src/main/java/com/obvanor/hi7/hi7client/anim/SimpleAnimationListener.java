package com.obvanor.hi7.hi7client.anim;

import android.view.animation.Animation;

/**
 * 只关心需要的动画回调的监听器，其余回调为空实现
 */
public class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
