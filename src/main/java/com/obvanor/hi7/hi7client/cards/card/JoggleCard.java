/*
 * Base for cards whose content has a fixed size and that can play a short shake animation. The
 * size is computed once from the screen width, and initView wraps the view from createCardView in
 * it. setEntity calls refresh only when the new entity reports a change. Shake state lives in a
 * view tag, so a second startJoggle during a shake is ignored.
 */
package com.obvanor.hi7.hi7client.cards.card;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.SystemUtil;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.animation.AnimatorEndListener;

/**
 * 可以抖动的卡片
 */
public abstract class JoggleCard extends BaseCard {
    /**
     * Shared by all cards and set once when the class loads, so a later change in screen size does
     * not resize cards.
     */
    protected static int cardWidth;
    protected static int cardHeight;
    private CommonEntity pendingEntity;
    private OnDeleteClickListener deleteListener2;
    private boolean chosen;//是否被选中
    private boolean animating = false;
    private ValueAnimator animator;


    public JoggleCard(Context context) {
        super(context);
    }

    public JoggleCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoggleCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public JoggleCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    static {
        initCardSize();
    }

    /**
     * Three columns with four 6dp gaps, two outer and two between. For example, a 1080px screen
     * where 6dp is 18px gives (1080 - 72) / 3 = 336px wide and (int)(336 * 1.38) = 463px high.
     */
    private static void initCardSize() {
        //根据屏幕分辨率固定卡片大小
        cardWidth = (SystemUtil.getScreenWidth() - Dimension.dip2px(6.0F) * 4) / 3;
        cardHeight = (int) (cardWidth * 1.38f);
    }

    public static int getCardWidth() {
        return cardWidth;
    }

    public static int getCardHeight() {
        return cardHeight;
    }

    @Override
    protected void initView(Context context) {
        //卡片内容
        View view = createCardView();
        setCardLayoutParams(view);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardClickListener == null || !cardClickListener.onCardClick(JoggleCard.this)) {
                    onCardClick();
                }
            }
        });
    }

    protected void setCardLayoutParams(View view) {
        // Centered FrameLayout params at the fixed card size, so the content keeps that size even
        // if the card itself is laid out larger.
        LayoutParams layoutParams = new LayoutParams(cardWidth, cardHeight);
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
        addView(view);
    }

    /**
     * 创建卡片样式
     */
    protected abstract View createCardView();

    @Override
    public void setEntity(CommonEntity entity) {
        // A null entity is ignored and the old one is kept. Both the new and the current entity
        // are cast to ContactCardEntity. When isChanged reports no change, the entity is swapped
        // in without a redraw; otherwise BaseCard.setEntity stores it and calls refresh.
        if (entity != null) {
            ContactCardEntity newItem = (ContactCardEntity) entity;
            ContactCardEntity oldItem = (ContactCardEntity) this.entity;
            boolean changed = newItem.isChanged(oldItem);
            if (!changed) {
                this.entity = entity;
            } else {
                super.setEntity(entity);
                pendingEntity = entity;
            }
        }
    }

    @Override
    protected void refresh() {

    }

    @Override
    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        // Kept in its own field, so BaseCard.deleteListener stays unset for these cards.
        this.deleteListener2 = onDeleteClickListener;
    }


    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void onCardClick() {

    }

    public boolean isJoggling() {
        // The tag is null until the first shake, true while shaking and false afterwards.
        return getTag(R.id.card_joggle_animation) != null && (boolean) getTag(R.id.card_joggle_animation);
    }

    protected void animateRotation(View target, float start, float end, long duration, Animator.AnimatorListener listener) {
        //跳动效果
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", start, end);
        animator.setDuration(duration);
        animator.start();
        animator.addListener(listener);
    }

    public void startJoggle(final JoggleCallback callback) {
        if (!isJoggling()) {
            setTag(R.id.card_joggle_animation, true);
            // The tag is set first, so repeated calls are ignored until the end. From rotation 0:
            // the first step goes 0 to -5. Counts 0 to 6 swing between -5 and 5, count 7 returns 5
            // to 0, and count 8 clears the tag and reports the end. That is nine 60 ms steps,
            // about 540 ms.
            final float start = getRotation() % 360;
            float end = start - 5;
            if (callback != null) {
                callback.onJoggleStart();
            }
            animateRotation(this, start, end, 60, new AnimatorEndListener() {
                int count = 0;

                public void onAnimationEnd(Animator animation) {
                    float start = getRotation();
                    float end = count % 2 == 0 ? start + 10 : start - 10;
                    if (count == 7) {
                        end = start - 5;
                    }
                    if (count < 8) {
                        animateRotation(JoggleCard.this, start, end, 60, this);
                    } else {
                        setTag(R.id.card_joggle_animation, false);
                        if (callback != null) {
                            callback.onJoggleEnd();
                        }
                    }
                    count++;
                }
            });
        }
    }

    public interface JoggleCallback {
        void onJoggleStart();

        void onJoggleEnd();
    }
}
