/*
 * A dismissible banner at the top of the screen that shows a text message, fades it in, holds it,
 * and fades it out. Messages that arrive while the page is not current are queued.
 * showPendingMessages then shows only the newest one and discards the rest. Each time a message is
 * shown, the session value stored under forumTopTipMessage is overwritten. The close button hides
 * the banner at once.
 */
package com.obvanor.hi7.hi7client.activity.home.forum.layout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.animation.AnimatorEndListener;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class TopToastLayout extends FrameLayout {

    public static final long DISPLAY_DURATION = 4000;
    /**
     * This works out to 5000 ms.
     */
    public static final long LONG_DISPLAY_DURATION = DISPLAY_DURATION + 1000;

    private TextView messageView;
    private ImageView closeButton;

    private List<String> pendingMessages = new ArrayList<>();

    public TopToastLayout(Context context) {
        super(context);
        initViews();
    }

    public TopToastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopToastLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public TopToastLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_top_toast, this);
        messageView = (TextView) findViewById(R.id.txt_toast_tip);
        closeButton = (ImageView) findViewById(R.id.img_toast_close);
        // The alpha is reset to 1 so that a banner closed partway through a fade does not come
        // back semi-transparent.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                setAlpha(1.0f);
            }
        });
    }

    public void setToastContent(String content) {
        // A null or empty message keeps whatever text was shown before.
        if (!TextUtils.isEmpty(content)) {
            messageView.setText(content);
        }
    }

    public void showPendingMessages() {
        if (!pendingMessages.isEmpty()) {
            // For example, a queue of ["a", "b", "c"] shows only "c", and the earlier messages are
            // lost when the list is cleared.
            showMessage(DISPLAY_DURATION, pendingMessages.get(pendingMessages.size() - 1));
            pendingMessages.clear();
        }
    }

    public void addMessage(String message, boolean showCurrentPage) {
        if (!showCurrentPage) {
            // When the page is current, the message is shown at once and does not wait behind any
            // messages already queued.
            pendingMessages.add(message);
        } else {
            showMessage(DISPLAY_DURATION, message);
        }
    }

    /**
     * The banner is visible for 1000 ms of fade-in, plus duration, plus 1000 ms of fade-out, which
     * is 6000 ms with DISPLAY_DURATION.
     */
    public void showMessage(final long duration, String message) {
        setToastContent(message);
        SessionManager.getInstance().putValue("forumTopTipMessage", "");
        setVisibility(VISIBLE);
        animateAlpha(0, 1, 1000, new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateAlpha(1, 0, 1000, new AnimatorEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                setVisibility(GONE);
                            }
                        });
                    }
                }, duration);
            }
        });
    }

    private void animateAlpha(float startAlpha, float endAlpha, long duration, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.setDuration(duration);
        animator.start();
    }
}
