/*
 * A card view that shows pairs of recommended users' avatars in two stacked rows and slides the
 * rows upward every six seconds, so one row replaces the other. Tapping the card checks how
 * complete the signed-in user's profile is before opening a matching flow. initView inflates the
 * layout, sets up the click and fetches the recommendation list. That list and coupleIndex are
 * shared state: every avatar load consumes the next two entries. Attaching to a window starts the
 * flip timer; detaching, a failed load or a list that is too short stops it.
 */
package com.obvanor.hi7.hi7client.cards.card;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.AlertDialog;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.animation.AnimatorEndListener;
import com.obvanor.hi7.hi7client.bottle.PeiPeiRecommendManager;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.PeiPeiRecommendEntity;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.session.UserInfo2;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class PeiPeiCard extends BaseCard {

    /**
     * contentLayout is the visible frame, and its height is the distance each row slides.
     * contentLayout1 and contentLayout2 are the two rows that take turns inside it.
     */
    private FrameLayout contentLayout;
    private LinearLayout contentLayout1, contentLayout2;
    private CircleImageView avatar1, avatar2, avatar3, avatar4;

    private FragmentActivity activity;

    /**
     * Set while the flip loop is scheduled, so a second attach does not start another loop.
     * stopFlipTimer clears it.
     */
    private boolean flipping = false;
    private Runnable flipTask;
    private Runnable setupTask;

    /**
     * Index of the first entry of the next pair to show. It moves forward two at a time and wraps
     * back to zero.
     */
    private int coupleIndex = 0;
    private List<PeiPeiRecommendEntity> recommendList = new ArrayList<>();

    public PeiPeiCard(@NonNull Context context) {
        super(context);
    }

    public PeiPeiCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PeiPeiCard(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PeiPeiCard(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.card_friend_peipei, this);
        contentLayout = (FrameLayout) findViewById(R.id.layout_content);
        contentLayout1 = (LinearLayout) findViewById(R.id.layout_content_1);
        contentLayout2 = (LinearLayout) findViewById(R.id.layout_content_2);
        avatar1 = (CircleImageView) findViewById(R.id.iv_content1_couple_1);
        avatar2 = (CircleImageView) findViewById(R.id.iv_content1_couple_2);
        avatar3 = (CircleImageView) findViewById(R.id.iv_content2_couple_1);
        avatar4 = (CircleImageView) findViewById(R.id.iv_content2_couple_2);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().onEvent("配配流程","进入配配首页");
                checkProfileThenMatch();
            }
        });

        // activity stays null for any other context, and then loadCoupleAvatars never loads
        // images.
        if(context instanceof FragmentActivity){
            activity = (FragmentActivity) context;
        }

        getPeipeiData();
    }

    private void getPeipeiData() {
        PeiPeiRecommendManager.getInstance().loadRecommendList(new DataCallback() {
            @Override
            public void onFailure(Object o) {
                handleFailure((Exception) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((List) o);
            }

            public void handleSuccess(List<PeiPeiRecommendEntity> data) {
                // A pair needs two entries. With exactly two, both rows show the same pair: the
                // first load takes entries 0 and 1 and moves the index to 2, and the second load
                // finds 2 + 1 >= 2, resets to 0 and takes 0 and 1 again.
                if (data != null && data.size() >= 2) {
                    recommendList.clear();
                    recommendList.addAll(data);
                    loadCoupleAvatars(avatar1, avatar2);
                    loadCoupleAvatars(avatar3, avatar4);
                } else {
                    // With fewer than two entries there is nothing to rotate, so the pending flips
                    // are cancelled.
                    stopFlipTimer();
                }
            }

            public void handleFailure(Exception e) {
                stopFlipTimer();
            }
        });
    }


    /**
     * The list is walked in pairs. With five entries the calls return [0,1], then [2,3], then,
     * because 4 + 1 >= 5, the index resets and returns [0,1] again. An odd last entry is skipped.
     * A list shorter than two gives an empty result.
     */
    private List<PeiPeiRecommendEntity> getCurrentShowPeipeiCouple() {
        List<PeiPeiRecommendEntity> couple = new ArrayList<>();
        if (coupleIndex > 0){
            //不是初始状态,就接着之前的数据走
            if (coupleIndex + 1 >= recommendList.size()){
                //数据走完了,重新开始
                coupleIndex = 0;
            }
        }
        // On the first call, or after a reset, this holds only if the list has at least two
        // entries; otherwise the index is left as it was.
        if (coupleIndex + 1 < recommendList.size()) {
            couple.add(recommendList.get(coupleIndex));
            couple.add(recommendList.get(coupleIndex + 1));
            coupleIndex = coupleIndex + 2;
        }
        return couple;
    }

    private void checkProfileThenMatch() {

        UserInfo2 userInfo = SessionManager.getInstance().getAccount();
        ContactManager.getInstance()
                .loadUserInfo(userInfo.getUserId(), new DataCallback() {
                    @Override
                    public void onFailure(@Nullable Object o) {
                        handleFailure((Exception) o);
                    }

                    @Override
                    public void onSuccess(@Nullable Object o) {
                        handleSuccess((UserInfo) o);
                    }

                    public void handleSuccess(@Nullable UserInfo data) {
                        // A null profile counts as incomplete. The match flow opens only when the
                        // parsed percentage is 50 or more; otherwise the user is prompted to edit
                        // their profile first.
                        if (data != null && StringUtils.str2Int(data.getProfilePercentage()) >= 50) {
                            openMatchPage();
                        } else {
                            AlertDialog dialog = AlertDialogFactory
                                    .dialogWithCancelAndOk(R.string.tip, R.string.peipei_008);
                            dialog.setButtons(R.string.peipei_009, R.string.peipei_010);
                            dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(BaseDialog dialog, int which) {
                                    // Only this button value opens the profile edit page. The
                                    // other button does nothing in this listener.
                                    if (which == -2) {
                                        ActivityManager.getActivityManager().startWithAction(".activity.information.MyInformationEdit");
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }

                    // If the profile fails to load, the card shows no dialog and opens no page.
                    public void handleFailure(@Nullable Exception e) {

                    }
                });
    }

    private void openMatchPage() {
        PeiPeiRecommendManager.getInstance().loadPeiInfo(new DataCallback() {
            @Override
            public void onFailure(@Nullable Object o) {
                handleFailure((Exception) o);
            }

            @Override
            public void onSuccess(@Nullable Object o) {
                handleSuccess((UserInfo2.PeipeiInfo) o);
            }

            public void handleSuccess(@Nullable UserInfo2.PeipeiInfo data) {
                // If the user already has a photo, it goes straight to the matching page with its
                // URL as the "photoUrl" extra. Otherwise the user is sent to upload one first.
                if (data != null && !TextUtils.isEmpty(data.getPhoto())) {
                    Intent intent = new Intent();
                    intent.putExtra("photoUrl", data.getPhoto());
                    ActivityManager.getActivityManager().startWithAction(".activity.peipei.Matching", intent);
                } else {
                    ActivityManager.getActivityManager().startWithAction(".activity.peipei.MatchUploadImg");
                }
            }

            public void handleFailure(@Nullable Exception e) {
                // An error is shown only when one was passed; a null failure is ignored.
                if (e != null) {
                    ToastHelper.showToast(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Flipping runs only while the card is in a window, so no flips are scheduled for a
        // detached view.
        startFlipTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFlipTimer();
    }

    private void flipCouples() {
        // Both rows move up by one frame height over one second, each from its own start offset.
        // With height 100, row 1 at 0 and row 2 at 100, they end at -100 and 0, so row 2 takes the
        // visible slot.
        ValueAnimator animator = ValueAnimator.ofFloat(0, -contentLayout.getHeight());
        final float contentTranslation1 = contentLayout1.getTranslationY();
        final float contentTranslation2 = contentLayout2.getTranslationY();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                contentLayout1.setTranslationY(contentTranslation1 + animatedValue);
                contentLayout2.setTranslationY(contentTranslation2 + animatedValue);
            }
        });
        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                float translation1 = contentLayout1.getTranslationY();
                float translation2 = contentLayout2.getTranslationY();
                // The row that scrolled off the top (negative offset) jumps one height below the
                // frame, ready to slide in on the next flip. The row now in view is pinned at 0.
                contentLayout1.setTranslationY(translation1 < 0 ? contentLayout.getHeight() : 0);
                contentLayout2.setTranslationY(translation2 < 0 ? contentLayout.getHeight() : 0);

                // Only the hidden row gets the next pair, so the avatars on screen never change
                // while visible.
                if (translation1 < 0) {
                    loadCoupleAvatars(avatar1, avatar2);
                } else {
                    loadCoupleAvatars(avatar3, avatar4);
                }
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * The next pair is consumed before the checks below. If the activity is missing, destroyed or
     * finishing, the index still moves forward, but no images load.
     */
    public void loadCoupleAvatars(ImageView avatar1, ImageView avatar2) {
        List<PeiPeiRecommendEntity> coupleInfo = getCurrentShowPeipeiCouple();
        // Glide is given the activity, and loading is skipped once that activity is going away.
        if (coupleInfo.size() == 2 && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            Glide.with(activity)
                    .load(BusinessRequest.resolveImageUrl(coupleInfo.get(0).getHeadImage()))
                    .placeholder(R.drawable.default_avatar)
                    .into(avatar1);
            Glide.with(activity)
                    .load(BusinessRequest.resolveImageUrl(coupleInfo.get(1).getHeadImage()))
                    .placeholder(R.drawable.default_avatar)
                    .into(avatar2);
        }
    }

    private void startFlipTimer() {
        if (!flipping) {
            flipping = true;
            flipTask = new Runnable() {
                @Override
                public void run() {
                    flipCouples();
                    // The task schedules itself again every six seconds until stopFlipTimer clears
                    // flipTask and flipping.
                    if (flipTask != null && flipping)
                        postDelayed(flipTask, 6000);
                }
            };
            // A zero height means layout has not run yet, so the row offsets could not use the
            // real frame height. The setup is posted to run after layout: it puts row 1 in view
            // and row 2 one height below, then schedules the first flip.
            if (getHeight() == 0) {
                setupTask = new Runnable() {
                    @Override
                    public void run() {
                        contentLayout1.setTranslationY(0);
                        contentLayout2.setTranslationY(contentLayout.getHeight());
                        postDelayed(flipTask, 6000);
                    }
                };
                post(setupTask);
            } else {
                postDelayed(flipTask, 6000);
            }
        }
    }

    /**
     * Both pending runnables are removed. flipping is cleared so a later attach can start a fresh
     * loop, and nulling flipTask also stops a flip that is already running from scheduling itself
     * again.
     */
    private void stopFlipTimer() {
        removeCallbacks(setupTask);
        setupTask = null;
        removeCallbacks(flipTask);
        flipping = false;
        flipTask = null;
    }

}
