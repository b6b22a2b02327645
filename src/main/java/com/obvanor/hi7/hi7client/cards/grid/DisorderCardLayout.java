/*
 * Shows ContactCardEntity cards as JoggleCard views that start stacked in the centre and are then
 * animated once to random or saved positions and angles. Users drag them with one finger, turn
 * them with two, fling them, and long-press to mark them for deletion. The entity list cards and
 * the view list cardViews are filled together and removed from together, so one index means the
 * same card in both. After each touch or fling ends, the card's translation and rotation are
 * written back to its entity and saved through CardManager. The field draggedCard links the touch
 * handler to onFling: ACTION_DOWN sets it, and the end of the fling clears it.
 */
package com.obvanor.hi7.hi7client.cards.grid;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.AnimationHelper;
import com.obvanor.hi7.hi7client.cards.CardManager;
import com.obvanor.hi7.hi7client.cards.helper.CardTypeRegistry;
import com.obvanor.hi7.hi7client.cards.util.DealCounter;
import com.obvanor.hi7.hi7client.cards.card.BaseCard;
import com.obvanor.hi7.hi7client.cards.card.JoggleCard;
import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.entity.base.IEntity;
import com.obvanor.hi7.hi7client.animation.AnimatorEndListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 卡片随意散放、可拖动旋转的布局
 */
public class DisorderCardLayout extends BaseCardLayout<CommonEntity> {
    /**
     * Duration in milliseconds of the scatter and restore animations.
     */
    protected static final long ANIMATION_DURATION = 1200;
    protected float pivotOffsetX;
    protected float pivotOffsetY;
    protected List<JoggleCard> cardViews = new ArrayList<JoggleCard>();
    /**
     * Cards marked as chosen by a long press. A single tap on the layout, or a plain tap on a card
     * that is not chosen, unmarks and clears them.
     */
    protected List<JoggleCard> pendingDeleteCards = new ArrayList<JoggleCard>();
    /**
     * Once scatterCards clears this flag it returns at once. Nothing shown sets the flag back to
     * true, so the scatter animation runs at most once per layout instance.
     */
    protected boolean needsInitialLayout = true;
    /**
     * Holds the largest single move step of the current one-finger drag, taken as max(|dx|, |dy|)
     * per event. It is reset on ACTION_DOWN and compared with 100 when a fling ends.
     */
    protected float totalMoveDistance;
    protected float pinchScale;
    /**
     * The card most recently passed to eventListener.onEntityUpdated after a long enough fling.
     */
    private BaseCard dismissedCard;
    private BaseCard draggedCard;
    /**
     * While this is non-null, card touches are ignored and cancelPendingDeletes does nothing.
     */
    private BaseCard lockedCard;

    public DisorderCardLayout(Context context) {
        super(context);
    }

    public DisorderCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisorderCardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DisorderCardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout passes happen often; this call only matters the first time, because scatterCards
        // guards itself with needsInitialLayout.
        if (cards.size() > 0 && getHeight() != 0) {
            scatterCards();
        }
    }

    @Override
    protected void onSingleTap() {
        // Unmarks every card chosen by a long press so that none stays in delete mode.
        if (pendingDeleteCards.size() > 0) {
            for (JoggleCard card : pendingDeleteCards) {
                card.setChosen(false);
            }
            pendingDeleteCards.clear();
        }
    }

    private void cancelPendingDeletes() {
        // Leaves the marks alone while a card is locked.
        if (lockedCard != null)
            return;
        if (pendingDeleteCards.size() > 0) {
            for (JoggleCard card : pendingDeleteCards) {
                card.setChosen(false);
            }
            pendingDeleteCards.clear();
        } else if (draggedCard != null) {

        }
    }

    @Override
    protected void onDoubleTap() {
        if (doubleTapListener != null) {
            doubleTapListener.onTap();
        }
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
        // Divides each velocity by 15 to get the fling distance in pixels. For example, 3000 px/s
        // becomes 200 px covered over the 500 ms fling.
        flingCard(draggedCard, velocityX / 15, velocityY / 15);
    }

    @Override
    public CommonEntity findEntity(Class<? extends IEntity> entityClass, String id) {
        return null;
    }

    private void setCardInitLocation(BaseCard card) {
        // With no measured size the centre is unknown, so the card is hidden instead of being
        // placed at a wrong spot.
        if (getMeasuredWidth() == 0) {
            card.setVisibility(GONE);
            return;
        }

        card.setRotation(0);

        //card sizes may vary, calculate their sizes dynamically
        card.setTranslationX(getMeasuredWidth() / 2 - card.getMeasuredWidth() / 2);
        // Integer division centres the card. For example, a 1000 px wide layout and a 100 px wide
        // card give translationX = 500 - 50 = 450.
        card.setTranslationY(getMeasuredHeight() / 2 - card.getMeasuredHeight() / 2);
    }

    /**
     * 加在卡片
     *
     * @param cards 数据集合
     */
    @Override
    public void addCards(List cards) {
        // Before the first layout there is no width to place cards in. A one-shot global layout
        // listener retries with the same list once a width exists and then removes itself.
        if (getWidth() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (getWidth() != 0) {
                        addCards(cards);
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            return;
        }
        // Clears all current cards first. The list passed in is sorted in place, earliest
        // last-touch time first, so later-touched cards are added later and drawn above the
        // others.
        removeAllCards(false);
        Collections.sort(cards, new CardOrderComparator());
        for (int index = 0; index < cards.size(); index++) {
            // Every element must be a ContactCardEntity, and the registry must return a JoggleCard
            // for it; otherwise the casts here or below throw ClassCastException.
            final ContactCardEntity o = (ContactCardEntity) cards.get(index);
            BaseCard card = CardTypeRegistry.createCardFor(context, o.getEntity());
            // Measuring before setCardInitLocation gives the card a known size, which the centring
            // arithmetic needs before any layout pass.
            measureCard(card);
            card.setEntity(o);
            setCardInitLocation(card);
            card.setOnTouchListener(new CardTouchListener());
            addView(card);
            this.cards.add(o);
            cardViews.add((JoggleCard) card);
        }
        //after all cards added, layout them little differently
        scatterCards();
        postInvalidate();
    }


    private void measureCard(BaseCard card) {
        // A fixed 100x100 px EXACTLY spec means every card measures the same no matter what it
        // contains.
        int w = 100;
        int h = 100;
        card.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    public void addCard(CommonEntity entity) {

        addEntityAt(entity, 0);
    }

    public synchronized void addEntityAt(final CommonEntity entity, final int index) {
        // When the layout has no width yet, the call is retried with the same entity and index
        // after a global layout gives it one.
        if (getWidth() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (getWidth() != 0) {
                        addEntityAt(entity, index);
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    public void onEntityAdded(ContactCardEntity entity) {
    }

    @Override
    public synchronized boolean updateTopEntity(CommonEntity entity) {
        // Replaces index 0 in both lists and redraws that view. It needs at least one card,
        // otherwise get or set throws IndexOutOfBoundsException, and it always returns true.
        cards.set(0, entity);
        BaseCard baseCard = cardViews.get(0);
        baseCard.setEntity(entity);
        baseCard.postInvalidate();
        return true;
    }

    @Override
    public void refreshEntity(Class<? extends IEntity> entityClass, String id) {

    }

    @Override
    public void removeEntity(Class<? extends IEntity> entityClass, String id) {

    }

    public void dismissCard(final String id) {
        // Shrinks the card at index 0 to zero scale over 150 ms. Only the scaleY animation has the
        // end listener, so the card is removed from both lists and from the view hierarchy exactly
        // once.
        final BaseCard card = cardViews.get(0);

        AnimationHelper.animateProperty(card, "scaleX", 1, 0, 150);
        AnimationHelper.animateProperty(card, "scaleY", 1, 0, 150, new AnimatorEndListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                cards.remove(0);
                BaseCard remove = cardViews.remove(0);
                removeView(remove);
            }
        });
    }

    public void clearUnreadCount(String id) {
        // Sets the unread count of the entity at index 0 to zero and redraws that card.
        BaseCard card = cardViews.get(0);
        ((ContactCardEntity) card.getEntity()).setUnreadCount(0);
        card.postInvalidate();
    }

    @Override
    public void removeCards(List cards) {

    }

    @Override
    public void removeAllCards(boolean animateCloseAllButton) {
        // Removes only the card views; touchOverlay stays as a child.
        for (BaseCard cardView : cardViews) {
            removeView(cardView);
        }
        cardViews.clear();

        cards.clear();
        postInvalidate();
    }


    private void scatterCards() {
        if (!needsInitialLayout)
            return;
        needsInitialLayout = false;
        // Waits 500 ms, then animates every card over ANIMATION_DURATION from its centred start to
        // a new pose.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int index = 0; index < cardViews.size(); index++) {
                    JoggleCard card = cardViews.get(index);
                    float newRot = randomRotation();
                    float newX = randomX();
                    float newY = randomY();

                    // 保持最后拖动卡片的 旋转特征
                    ContactCardEntity entity = (ContactCardEntity) card.getEntity();
                    // A rotation of -1 means no saved pose. A saved position is reused only if the
                    // card would still overlap the layout. For example, with a 1000 px layout and
                    // a 100 px card, a saved x of -150 is not above -100, so random values are
                    // used instead.
                    if (entity.getRotation() != -1) {
                        if (entity.getTranslationX() > -card.getWidth() && entity.getTranslationX() < getWidth() && entity.getTranslationY() > -card.getHeight() && entity.getTranslationY() < getHeight()) {
                            newRot = entity.getRotation() % 360;
                            newX = entity.getTranslationX();
                            newY = entity.getTranslationY();
                        } else {
                            // Saves the new random pose so the next launch finds an in-bounds
                            // position. When rotation is -1 the random pose is used but not saved
                            // here.
                            saveCardPosition(entity.getId(), newX, newY, newRot);
                        }
                    }

                    AnimationHelper.animateProperty(card, "rotation", card.getRotation(), newRot, ANIMATION_DURATION);
                    AnimationHelper.animateProperty(card, "translationX", card.getTranslationX(), newX, ANIMATION_DURATION);
                    AnimationHelper.animateProperty(card, "translationY", card.getTranslationY(), newY, ANIMATION_DURATION);
                }
            }
        }, 500);
    }

    public void restoreLayout() {
        // First loop: records each card's current pose (rotation taken mod 360) on its entity and
        // snaps the card back to the centre.
        for (BaseCard card : cardViews) {
            ((ContactCardEntity) card.getEntity()).setLastTranslationX(card.getTranslationX());
            ((ContactCardEntity) card.getEntity()).setLastTranslationY(card.getTranslationY());
            ((ContactCardEntity) card.getEntity()).setLastRotation(card.getRotation() % 360);
            setCardInitLocation(card);
        }

        // Second loop: animates each card from the centre back to the pose just recorded.
        for (int index = 0; index < cardViews.size(); index++) {
            BaseCard card = cardViews.get(index);

            float newRot = ((ContactCardEntity) card.getEntity()).getLastRotation();
            float newX = ((ContactCardEntity) card.getEntity()).getLastTranslationX();
            float newY = ((ContactCardEntity) card.getEntity()).getLastTranslationY();

            AnimationHelper.animateProperty(card, "rotation", card.getRotation(), newRot, ANIMATION_DURATION);
            AnimationHelper.animateProperty(card, "translationX", card.getTranslationX(), newX, ANIMATION_DURATION);
            AnimationHelper.animateProperty(card, "translationY", card.getTranslationY(), newY, ANIMATION_DURATION);
        }
    }

    public void resetCardRotation(String entityId) {
        // -1 is the same value scatterCards treats as no saved rotation.
        float rot = -1;
        applyCardRotation(entityId, rot);

    }

    private void applyCardRotation(String entityId, float rot) {
    }

    /**
     * 惯性移动卡片
     *
     * @param draggedCard 拖动卡片
     * @param distanceY   y轴速率
     * @param distanceX   x轴速率
     */
    public void flingCard(BaseCard draggedCard, final float distanceX, final float distanceY) {
        if (draggedCard == null)
            return;
        final BaseCard card = draggedCard;
        final float startTranslationX = card.getTranslationX();
        final float startTranslationY = card.getTranslationY();
        // The animated fraction runs from 0 to 1 with deceleration. Each frame sets translation to
        // start + distance * fraction; for example, start x 200, distance 200 and fraction 0.5
        // give x 300.
        ValueAnimator translationAnimation = ValueAnimator.ofFloat(0, 1);
        translationAnimation.setDuration(500);
        translationAnimation.setInterpolator(new DecelerateInterpolator(1));
        translationAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                card.setTranslationY(startTranslationY + distanceY * value);
                card.setTranslationX(startTranslationX + distanceX * value);
            }
        });
        translationAnimation.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the tag so a later ACTION_DOWN does not end a fling that has already
                // finished.
                card.setTag(R.id.card_inertia_move_animation, null);
                // The entity is reported only if some single move step of the drag was over 100
                // px, a listener is set, and DealCounter says its target is reached.
                if (totalMoveDistance > 100 && eventListener != null && DealCounter.isTargetReached()) {
                    dismissedCard = card;
                    eventListener.onEntityUpdated(dismissedCard.getEntity());
                }
                saveCardState(card);
                // Clearing draggedCard here means a later fling gesture has no card to move until
                // the next press sets it again.
                DisorderCardLayout.this.draggedCard = null;
            }
        });
        // Stored on the view so that ACTION_DOWN on the same card can end the fling early.
        card.setTag(R.id.card_inertia_move_animation, translationAnimation);
        translationAnimation.start();
    }

    private void saveCardState(BaseCard card) {
        // Keeps rotation mod 360 so the saved value stays within (-360, 360). The pose is saved
        // through CardManager, and then the current time is recorded for the entity.
        ContactCardEntity entity = (ContactCardEntity) card.getEntity();
        entity.setRotation(card.getRotation() % 360);
        entity.setTranslationX(card.getTranslationX());
        entity.setTranslationY(card.getTranslationY());
        CardManager.getInstance().saveCard(entity);
        recordTouchTime(entity.getId());
    }

    private void recordTouchTime(String entityId) {
        CardManager.getInstance().saveCardTime(entityId, System.currentTimeMillis());
    }

    private void saveCardPosition(String cardId, float x, float y, float rotation) {
        CardManager.getInstance().saveCardRect(cardId, x, y, rotation);
    }

    /**
     * card 触摸监听器
     */
    private class CardTouchListener implements View.OnTouchListener {

        /**
         * Each card gets its own instance, so these fields describe the gesture on that card
         * alone. The fields draggedCard, lockedCard and totalMoveDistance are shared across all
         * cards.
         */
        float startX;
        float startY;
        float downRawX = 0;
        float downRawY = 0;
        float lastRawX;
        float lastRawY;
        float pointerAngle1;
        float pointerAngle2;
        boolean isMultiTouch = false;
        boolean isDragging = false;
        JoggleCard pressedCard = null;
        private boolean isTap;

        /**
         * A long press marks the pressed card as chosen and adds it to pendingDeleteCards.
         */
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                if (CardTouchListener.this.pressedCard != null) {
                    CardTouchListener.this.pressedCard.setOnDeleteClickListener(new BaseCard.OnDeleteClickListener() {

                        @Override
                        public void onDeleteClick(BaseCard card) {
                            // The layout's listener is read when the delete click happens, so
                            // calling setOnDeleteClickListener later still takes effect.
                            if (deleteClickListener != null) {
                                deleteClickListener.onDeleteClick(card);
                            }
                        }
                    });
                    pendingDeleteCards.add(CardTouchListener.this.pressedCard);
                    CardTouchListener.this.pressedCard.setChosen(true);

                    float rot = CardTouchListener.this.pressedCard.getRotation() % 360;
                }
            }
        });

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event unhandled while a card is locked.
            if (lockedCard != null)
                return false;
            gestureDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Moves the card to the end of the child list so it is drawn above the other
                    // cards; the order of cardViews is left as it is.
                    v.bringToFront();
                    totalMoveDistance = 0;
                    isTap = true;
                    startX = event.getX();
                    startY = event.getY();
                    lastRawX = downRawX = event.getRawX();
                    lastRawY = downRawY = event.getRawY();

                    pointerAngle1 = AnimationHelper.angleBetween(v.getWidth() / 2, v.getHeight() / 2, event.getX(0), event.getY(0));

                    // ValueAnimator.end runs the fling's end listener at once, which saves state
                    // and sets draggedCard to null. That is why draggedCard is assigned only
                    // afterwards.
                    ValueAnimator translationAnimation = (ValueAnimator) v.getTag(R.id.card_inertia_move_animation);
                    if (translationAnimation != null)
                        translationAnimation.end();

                    draggedCard = (BaseCard) v;
                    pressedCard = (JoggleCard) v;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    isTap = false;
                    isMultiTouch = true;
                    // Angles of both pointers around the card centre, in the card's own
                    // coordinates, become the baselines for handlePinch.
                    pointerAngle1 = AnimationHelper.angleBetween(v.getWidth() / 2, v.getHeight() / 2, event.getX(0), event.getY(0));
                    pointerAngle2 = AnimationHelper.angleBetween(v.getWidth() / 2, v.getHeight() / 2, event.getX(1), event.getY(1));
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // Movement of more than 2.5 dip from the down point, on either axis, ends the
                    // tap.
                    float touchSlop = Dimension.dip2px(2.5f);
                    float x = event.getX();
                    float y = event.getY();
                    if (Math.abs(x - startX) > touchSlop || Math.abs(y - startY) > touchSlop) {
                        isTap = false;
                    }

                    // Raw screen coordinates are used because the card's own coordinates shift as
                    // the card itself moves.
                    float dx = event.getRawX() - lastRawX;
                    float dy = event.getRawY() - lastRawY;

                    if (isMultiTouch) {
                        // Once a two-finger turn starts, isDragging stays true until ACTION_UP or
                        // ACTION_CANCEL, so the finger left behind does not move the card.
                        isDragging = true;
                        handlePinch(v, event);
                    } else if (!isDragging) {
                        translateCard(v, dx, dy);
                        float distance = Math.max(Math.abs(dx), Math.abs(dy));
                        totalMoveDistance = Math.max(distance, totalMoveDistance);
                    }

                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    isDragging = false;
                    isMultiTouch = false;
                    saveCardState((BaseCard) v);
                    break;
                case MotionEvent.ACTION_UP: {
                    AnalyticsManager.getInstance().onEvent("首页行为", "移动卡牌");
                    // A plain tap on a card that is not chosen clears any marked cards. A tap on a
                    // chosen card leaves them marked.
                    if (isTap && !pressedCard.isChosen()) {
                        cancelPendingDeletes();
                    }
                    isDragging = false;

                    saveCardState((BaseCard) v);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                    isMultiTouch = false;
                    break;
            }

            // Returning true keeps the rest of the gesture coming to this card.
            return true;
        }

        private void translateCard(View view, float dx, float dy) {
            view.setTranslationX(view.getTranslationX() + dx);
            view.setTranslationY(view.getTranslationY() + dy);
        }

        public void handlePinch(View v, MotionEvent event) {
            // Needs two pointers; a late move after one pointer lifts is ignored.
            if (event.getPointerCount() < 2)
                return;
            float angle1 = AnimationHelper.angleBetween(v.getWidth() / 2.0f, v.getHeight() / 2.0f, event.getX(0), event.getY(0));
            float angle2 = AnimationHelper.angleBetween(v.getWidth() / 2, v.getHeight() / 2, event.getX(1), event.getY(1));
            float rot1 = angle1 - pointerAngle1;
            float rot2 = angle2 - pointerAngle2;
            float rotDelta = 0;
            // Uses the larger turn when both pointers turned positively, and the smaller
            // otherwise. For example, turns of 5 and 3 give 5, while -4 and 2 give -4.
            if (rot1 > 0 && rot2 > 0) {
                rotDelta = Math.max(rot1, rot2);
            } else {
                rotDelta = Math.min(rot1, rot2);
            }

            // The card is about to turn by rotDelta, and its touch coordinates are in its own
            // rotated frame. Taking rotDelta off the new angles keeps the next event's differences
            // measured from the same reference.
            pointerAngle1 = angle1 - rotDelta;
            pointerAngle2 = angle2 - rotDelta;

            rotateCard(v, rotDelta);
        }

        public void rotateCard(View view, float rot) {
            view.setPivotX(view.getWidth() / 2);
            view.setPivotY(view.getHeight() / 2);

            // Wraps only above 360. For example, a rotation of 355 plus 10 becomes 355 + (10 -
            // 360) = 5.
            if (view.getRotation() + rot > 360) {

                rot -= 360;
            }
            view.setRotation(view.getRotation() + rot);
        }
    }

    public class CardOrderComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {

            int res = 0;

            if (lhs instanceof ContactCardEntity && rhs instanceof ContactCardEntity) {
                ContactCardEntity lentity = (ContactCardEntity) lhs;
                ContactCardEntity rentity = (ContactCardEntity) rhs;
                // Orders ContactCardEntity items by ascending last touch time. Any pair that
                // includes another type compares as 0.
                return lentity.getLastTouchTime() > rentity.getLastTouchTime() ? 1 : -1;
            }

            return res;
        }

    }
}
