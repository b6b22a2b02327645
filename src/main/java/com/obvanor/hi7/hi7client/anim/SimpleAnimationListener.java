package com.obvanor.hi7.hi7client.anim;

import android.view.animation.Animation;

/**
 * 空实现的 AnimationListener，只需覆盖关心的方法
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
