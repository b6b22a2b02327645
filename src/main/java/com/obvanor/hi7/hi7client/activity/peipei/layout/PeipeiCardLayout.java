/*
 * A card that shows one profile at a time from a queue, lets the user like it, and grows or
 * shrinks alongside a paired sibling card. addDatas fills a linked list whose head is the shown
 * user; showSelectedHint flips the card out and back in with 3D rotations, dropping the head and
 * showing the next entry. Avatars are fetched with Glide one request at a time, kept by user id in
 * bitmapCache and prefetched along the queue until three are cached, with pendingInfo marking a
 * shown card still waiting for its image. expand and collapse first call cacheSizes, which freezes
 * the current size as the collapsed size and switches the card from weight to fixed sizes, then a
 * ValueAnimator steps the card, details panel and sibling height each frame. Likes, avatar taps,
 * animation ends and newly shown cards are reported through OnCardActionListener.
 */
package com.obvanor.hi7.hi7client.activity.peipei.layout;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.peipei.entity.PeipeiUserInfo;
import com.obvanor.hi7.hi7client.anim.Rotate3dAnimation;
import com.obvanor.hi7.hi7client.callback.AnimationHelper;
import com.obvanor.hi7.hi7client.anim.SimpleAnimationListener;
import com.obvanor.hi7.hi7client.animation.AnimatorEndListener;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.RoundImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 配配界面伸缩卡片
 *
 */
public class PeipeiCardLayout extends FrameLayout implements View.OnClickListener {
    private FrameLayout selectBgLayout;
    private RoundImageView avatarImage;
    private ImageView likeIcon, selectedIcon;
    private TextView nameText, constellationText, addressText, sexText, moodText;

    private LinearLayout contentLayout;
    private LinearLayout detailsLayout;
    /**
     * Set at the start of expand or collapse, so isExpanded reports the target state while the
     * animation is still running.
     */
    private boolean expanded = false;
    /**
     * Sibling card whose height is copied from this card on every size-animation frame; held
     * weakly so this card does not keep it alive.
     */
    private WeakReference<PeipeiCardLayout> otherCardRef;
    /**
     * Profile currently bound to the views and passed to the like and avatar callbacks.
     */
    private PeipeiUserInfo currentUser;
    /**
     * User whose Glide request is in flight; onAvatarLoaded keys the result by this user's id.
     */
    private PeipeiUserInfo loadingUser;
    /**
     * Shown user whose avatar was not cached; onAvatarLoaded fills the avatar when that user's
     * bitmap arrives.
     */
    private PeipeiUserInfo pendingInfo;
    private OnCardActionListener cardListener;

    /**
     * Zero until cacheSizes runs; a zero collapsedWidth is the sign that sizes have not been
     * cached yet.
     */
    private int collapsedWidth, collapsedHeight;
    private int expandedWidth, expandedHeight;
    private int detailsExpandedHeight;

    /**
     * Length in milliseconds of the expand and collapse animations.
     */
    private long animationDuration = 230;
    /**
     * Content size captured by cacheSizes; applied to the sibling's content so it keeps this size
     * while the sibling's height changes.
     */
    int contentWidth, contentHeight;

    /**
     * Queue of profiles: index 0 is the card on screen and index 1 the next one to show.
     */
    private List<PeipeiUserInfo> cardDatas = new LinkedList<PeipeiUserInfo>();
    /**
     * Prefetched avatars by user id; an entry is removed as soon as it is put on the avatar view.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * False while a Glide request is outstanding; loadAvatar drops calls made meanwhile instead of
     * queueing them.
     */
    private boolean readyToLoad = true;

    public PeipeiCardLayout(Context context) {
        super(context);
        initViews();
    }

    public PeipeiCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PeipeiCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PeipeiCardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setOnClickEventListener(OnCardActionListener clickEventListener) {
        cardListener = clickEventListener;
    }

    /**
     * Inflates the card layout into this view and routes taps on the select background and the
     * avatar to onClick.
     */
    private void initViews() {
        View view = inflate(getContext(), R.layout.layout_peipei_card, this);
        contentLayout = (LinearLayout) view.findViewById(R.id.layout_content);
        detailsLayout = (LinearLayout) view.findViewById(R.id.layout_details);
        selectBgLayout = (FrameLayout) view.findViewById(R.id.layout_select_bg);
        selectBgLayout.setOnClickListener(this);

        avatarImage = (RoundImageView) view.findViewById(R.id.img_head);
        avatarImage.setRoundCorners(true, false, true, false);
        likeIcon = (ImageView) view.findViewById(R.id.img_like);
        selectedIcon = (ImageView) view.findViewById(R.id.img_selected);
        avatarImage.setOnClickListener(this);

        nameText = (TextView) view.findViewById(R.id.tv_name);
        addressText = (TextView) view.findViewById(R.id.tv_addrss);
        moodText = (TextView) view.findViewById(R.id.tv_usermood);
        sexText = (TextView) view.findViewById(R.id.tv_peipei_sex_text);
        constellationText = (TextView) view.findViewById(R.id.tv_peipei_constellation_text);
    }


    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Measures the details panel at the content width with height capped at 1000 px, giving its
     * natural height whatever height it currently has.
     */
    private void measureDetails() {
        int widthSpec = MeasureSpec.makeMeasureSpec(contentLayout.getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
        detailsLayout.measure(widthSpec, heightSpec);
    }

    /**
     * Runs its body only once, and must be called after layout, since getWidth is 0 before then.
     * Expanded size is 1.25 times the collapsed size, e.g. 400x600 becomes 500x750. The parent
     * must be a LinearLayout: weight is set to 0 and width and height are fixed so that the
     * animated sizes are not overridden by weight.
     */
    void cacheSizes() {
        if (collapsedWidth == 0) {
            collapsedWidth = getWidth();
            collapsedHeight = getHeight();


            contentWidth = contentLayout.getWidth();
            contentHeight = contentLayout.getHeight();
            measureDetails();
            detailsExpandedHeight = detailsLayout.getMeasuredHeight();

            expandedWidth = (int) (1.25f * collapsedWidth);
            expandedHeight = (int) (1.25f * collapsedHeight);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            lp.weight = 0;
            lp.width = this.getWidth();
            lp.height = this.getHeight();
            setLayoutParams(lp);
        }
    }

    /**
     * Uses FrameLayout's LayoutParams, so the content panel must sit directly in a FrameLayout.
     */
    void setContentSize(int w, int h) {
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        lp.width = w;
        lp.height = h;
        contentLayout.setLayoutParams(lp);
    }

    public void setOtherCard(PeipeiCardLayout other) {
        otherCardRef = new WeakReference<PeipeiCardLayout>(other);
    }

    public PeipeiUserInfo getUserInfo() {
        return currentUser;
    }

    /**
     * Animates from the current size rather than the collapsed size, so an expand started
     * mid-collapse continues smoothly; e.g. a 400 px wide card gets deltaWidth 100 toward 500. The
     * details panel grows from its current height to its measured height.
     */
    public void expand() {
        cacheSizes();
        expanded = true;
        // Content fills the card so it grows with it during the animation.
        setContentSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int startWidth = getWidth();
        int deltaWidth = expandedWidth - startWidth;
        int startHeight = getHeight();
        int deltaHeight = expandedHeight - startHeight;
        int detailsStartHeight = detailsLayout.getHeight();
        int detailsDelta = detailsExpandedHeight - detailsStartHeight;
        ValueAnimator anim = createSizeAnimator(startWidth, deltaWidth, startHeight, deltaHeight,
                detailsStartHeight, detailsDelta);

        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            // ValueAnimator also ends after a cancel, so onExpandFinished is reported then as
            // well.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (cardListener != null) {
                    cardListener.onExpandFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Returns the card to its cached collapsed size and shrinks the details panel from its current
     * height to 0.
     */
    public void collapse() {
        cacheSizes();
        expanded = false;
        setContentSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int startWidth = getWidth();
        int deltaWidth = collapsedWidth - startWidth;
        int startHeight = getHeight();
        int deltaHeight = collapsedHeight - startHeight;
        int detailsStartHeight = detailsLayout.getHeight();
        int detailsDelta = 0 - detailsStartHeight;
        ValueAnimator anim = createSizeAnimator(startWidth, deltaWidth, startHeight, deltaHeight,
                detailsStartHeight, detailsDelta);

        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            // ValueAnimator also ends after a cancel, so onCollapseFinished is reported then as
            // well.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (cardListener != null) {
                    cardListener.onCollapseFinished();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }


    /**
     * Progress runs from 0 to 1 over animationDuration, and each frame sets a size to start plus
     * delta times progress, truncated to int; e.g. at 0.5 with start 400 and delta 100 the width
     * is 450. The same LayoutParams objects are reassigned every frame so each change triggers a
     * new layout.
     */
    @NonNull
    private ValueAnimator createSizeAnimator(final int startWidth, final int deltaWidth, final int startHeight,
                                             final int deltaHeight, final int detailsStartHeight, final int detailsDelta) {
        final ViewGroup.LayoutParams cardParams = getLayoutParams();
        final ViewGroup.LayoutParams detailsParams = detailsLayout.getLayoutParams();
        final PeipeiCardLayout otherCard;
        LinearLayout.LayoutParams temp;
        if (otherCardRef != null) {
            otherCard = otherCardRef.get();
        } else {
            otherCard = null;
        }
        // The sibling gets fixed sizes and a fixed content size first, so its content does not
        // stretch while its height follows this card.
        if (otherCard != null) {
            otherCard.cacheSizes();
            otherCard.setContentSize(contentWidth, contentHeight);
            temp = (LinearLayout.LayoutParams) otherCard.getLayoutParams();
        } else {
            temp = null;
        }

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(animationDuration);
        final LinearLayout.LayoutParams otherCardParams = temp;
        final PeipeiCardLayout otherCardView = otherCard;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float anim = ((Float) animation.getAnimatedValue()).floatValue();
                cardParams.width = (int) (startWidth + deltaWidth * anim);
                cardParams.height = (int) (startHeight + deltaHeight * anim);
                detailsParams.height = (int) (detailsStartHeight + detailsDelta * anim);
                setLayoutParams(cardParams);
                detailsLayout.setLayoutParams(detailsParams);

                // Only the height is shared with the sibling; its width stays as cached.
                if (otherCardParams != null) {
                    otherCardParams.height = cardParams.height;
                    otherCardView.setLayoutParams(otherCardParams);
                }
            }
        });
        return anim;
    }

    /**
     * Callbacks for user actions and for the end of each card animation.
     */
    public interface OnCardActionListener {
        void onCardLiked(PeipeiUserInfo info);

        void onAvatarClicked(PeipeiUserInfo info);

        void onExpandFinished();

        void onCollapseFinished();

        void onNewCardShown();
    }

    /**
     * Appends profiles to the queue; null or empty input is ignored. The first card is shown only
     * when the queue was empty before this call.
     */
    public void addDatas(List<PeipeiUserInfo> datas) {
        Logger.i("List<PeiPeiUserInfo> datas：" + (datas == null ? 0 : datas.size()));
        boolean needInit = false;
        if (datas != null && datas.size() > 0) {
            needInit = cardDatas.size() == 0;
            cardDatas.addAll(datas);
        }
        if (needInit) {
            setCardData(cardDatas.get(0));
        }

    }


    /**
     * Taps repeated within 300 ms are ignored. On the select background the press animation always
     * plays, but the like callback and like animation need a non-empty queue.
     */
    @Override
    public void onClick(View view) {
        if (BaseToolbarActivity.isFastMultiClick(view, 300)) {
            return;
        }
        if (view.getId() == R.id.img_head) {
            if (cardListener != null) {
                cardListener.onAvatarClicked(currentUser);
            }
        } else if (view.getId() == R.id.layout_select_bg) {
            playClickAnimation();

            if (this.cardDatas.size() != 0) {
                if (cardListener != null) {
                    cardListener.onCardLiked(currentUser);
                }
                playLikeAnimation();

            }

        }
    }

    /**
     * Acts only when a next card exists. It fades the selected icon in over 250 ms, then starts
     * the swipe while fading the icon out, and hides it at the end.
     */
    public void showSelectedHint() {
        if (this.cardDatas.size() >= 2) {
            AnimationHelper.animateProperty(selectedIcon, "alpha", 0f, 1f, 250, new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    swipeOutCard();
                    AnimationHelper.animateProperty(selectedIcon, "alpha", 1f, 0f, 250, new AnimatorEndListener() {

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            selectedIcon.setVisibility(GONE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns early if the host activity is destroyed, so Glide is never started for it. Only one
     * request runs at a time; a call made while one is running is dropped.
     */
    private void loadAvatar(PeipeiUserInfo userInfo) {
        if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed()) {
            return;
        }
        if (userInfo == null) {
            return;
        }
        if (readyToLoad) {
            readyToLoad = false;
            loadingUser = userInfo;
            String url = BusinessRequest.resolveImageUrl(userInfo.getPhoto());
            Glide.with(getContext()).load(url).asBitmap().into(new AvatarLoadTarget());
        }

    }

    /**
     * Turns the content 0 to 90 degrees about its centre while fading it to 0.3, leaving it
     * edge-on after 200 ms. Only then are the next user's data bound, the head removed and the
     * turn back in started, so the switch is hidden.
     */
    private void swipeOutCard() {
        requestLayout();
        AnimationSet set = new AnimationSet(true);
        set.setDuration(200);

        AlphaAnimation alpha = new AlphaAnimation(1, 0.3f);
        alpha.setDuration(200);
        alpha.setInterpolator(new AccelerateInterpolator());

        Rotate3dAnimation rotate = new Rotate3dAnimation(0, 90, contentLayout.getWidth() / 2,
                contentLayout.getHeight() / 2, 0, false);

        rotate.setInterpolator(new AccelerateInterpolator());
        rotate.setDuration(200);

        set.addAnimation(alpha);
        set.addAnimation(rotate);

        set.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (cardDatas.size() >= 2) {
                    PeipeiUserInfo info = cardDatas.get(1);
                    Logger.i("peipei data:" + info.getNickName()
                            + " id:" + info.getUserId()
                            + " photo:" + info.getPhoto());
                    setCardData(cardDatas.get(1));
                }
                cardDatas.remove(0);
                swipeInCard();
            }

            @Override
            public void onAnimationStart(Animation animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 180);
            }
        });
        contentLayout.startAnimation(set);
    }

    /**
     * Turns the content from -90 to 0 degrees and back to full opacity, decelerating, so the new
     * card comes in from the opposite edge.
     */
    private void swipeInCard() {
        AnimationSet set = new AnimationSet(true);
        set.setDuration(200);

        AlphaAnimation alpha = new AlphaAnimation(0.3f, 1f);
        alpha.setDuration(200);
        alpha.setInterpolator(new AccelerateInterpolator());

        Rotate3dAnimation rotate = new Rotate3dAnimation(-90, 0, contentLayout.getWidth() / 2,
                contentLayout.getHeight() / 2, 0, false);

        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setDuration(200);

        set.addAnimation(alpha);
        set.addAnimation(rotate);

        set.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // After the new card is in place, the avatar of the card after it is preloaded 100
                // ms later.
                if (cardListener != null) {
                    cardListener.onNewCardShown();
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cardDatas.size() >= 2) {
                            loadAvatar(cardDatas.get(1));
                        }
                    }
                }, 100);

                contentLayout.clearAnimation();
            }
        });
        contentLayout.startAnimation(set);
    }

    /**
     * 设置卡片数据，头像优先使用缓存的图片
     */
    private void setCardData(PeipeiUserInfo userInfo) {
        if (userInfo != null) {
            currentUser = userInfo;
            Bitmap bitmap = bitmapCache.get(userInfo.getUserId());
            if (bitmap != null) {
                avatarImage.setImageBitmap(bitmap);
                bitmapCache.remove(userInfo.getUserId());
            } else {
                avatarImage.setImageBitmap(null);
                pendingInfo = userInfo;
                loadAvatar(userInfo);
            }
        }
        currentUser = userInfo;
        nameText.setText(currentUser.getNickName());
        String sex = currentUser.getUserSex();
        // An empty sex falls back to the opposite of the session account's code: account 0 gives
        // "1", anything else gives "0".
        if (TextUtils.isEmpty(sex)) {
            sex = (SessionManager.getInstance().getAccount().getSex() == 0) ? "1" : "0";
        }
        Drawable drawable;
        // "0" selects the geren_nv icon and background; any other value selects the geren_nan
        // pair.
        if ("0".equals(sex)) {
            drawable = getResources().getDrawable(R.drawable.geren_nv);
            sexText.setBackground(getResources().getDrawable(R.drawable.shape_information_bg_nv));
        } else {
            drawable =getResources().getDrawable(R.drawable.geren_nan);
            sexText.setBackground(getResources().getDrawable(R.drawable.shape_information_bg_nan));
        }
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        sexText.setCompoundDrawables(drawable, null, null, null);
        sexText.setText(currentUser.getAge());
        // The horoscope row is hidden when empty and shown again otherwise, since views are reused
        // across cards.
        if (TextUtils.isEmpty(currentUser.getHoroscope())) {
            constellationText.setVisibility(GONE);
        } else {
            constellationText.setText(currentUser.getHoroscope());
            constellationText.setVisibility(VISIBLE);
        }
        // An empty location falls back to the matching_009 string resource.
        addressText.setText(TextUtils.isEmpty(currentUser.getLocationDesc()) ?
                getResources().getString(R.string.matching_009) : currentUser.getLocationDesc());
        moodText.setText(currentUser.getUserMood());
        postInvalidate();
    }

    /**
     * Scales the selected icon from 0.5 to 1.7 over 500 ms; both axes take the same time, so the
     * listener on the Y animation alone hides it.
     */
    public void playLikeAnimation() {
        selectedIcon.setVisibility(View.VISIBLE);
        AnimationHelper.animateProperty(selectedIcon, "scaleX", 0.5f, 1.7f, 500);
        AnimationHelper.animateProperty(selectedIcon, "scaleY", 0.5f, 1.7f, 500, new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                selectedIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The select background dips from 1.0 to 0.85 and back using the default animator duration.
     */
    private void playClickAnimation() {
        ObjectAnimator headX = ObjectAnimator.ofFloat(selectBgLayout, "scaleX", 1.0f, 0.85f, 1.0f);
        ObjectAnimator headY = ObjectAnimator.ofFloat(selectBgLayout, "scaleY", 1.0f, 0.85f, 1.0f);
        headX.start();
        headY.start();

        //likeIcon动画
        ObjectAnimator likeX = ObjectAnimator.ofFloat(likeIcon, "scaleX", 1.25f, 1.0f);
        ObjectAnimator likeY = ObjectAnimator.ofFloat(likeIcon, "scaleY", 1.25f, 1.0f);
        // The like icon shows the solid drawable while shrinking from 1.25 and returns to the
        // translucent one when the animation ends.
        likeY.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                likeIcon.setImageResource(R.drawable.peipei_like);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                likeIcon.setImageResource(R.drawable.peipei_like_translucence);
            }
        });
        likeX.start();
        likeY.start();

    }

    public PeipeiUserInfo getCurrUserInfo() {
        return currentUser;
    }

    public List<PeipeiUserInfo> getDatas() {
        return cardDatas;
    }

    /**
     * Reopens the load gate first so the prefetch and pending loads below can start. A failed load
     * passes null and caches nothing.
     */
    private void onAvatarLoaded(Bitmap bitmap) {
        readyToLoad = true;
        if (bitmap != null) {
            bitmapCache.put(loadingUser.getUserId(), bitmap);
        }
        // 预加载后续卡片的头像，最多缓存 3 张
        if (bitmapCache.size() < 3) {
            int index = cardDatas.indexOf(loadingUser);
            if (index != -1 && index < cardDatas.size() - 1) {
                loadAvatar(cardDatas.get(index + 1));
            }
        }
        // Runs after the prefetch check, so a pending bitmap still counts toward the three-entry
        // limit at that moment.
        if (pendingInfo != null) {
            Bitmap b = bitmapCache.get(pendingInfo.getUserId());
            if (b != null) {
                avatarImage.setImageBitmap(b);
                bitmapCache.remove(pendingInfo.getUserId());
                pendingInfo = null;
            }
        }
    }

    /**
     * Glide target feeding onAvatarLoaded; failures are posted to this view's message queue, while
     * results are handled directly.
     */
    private class AvatarLoadTarget extends SimpleTarget<Bitmap> {

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            post(new Runnable() {
                @Override
                public void run() {
                    onAvatarLoaded(null);
                }
            });
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

            onAvatarLoaded(resource);

        }

    }
}
