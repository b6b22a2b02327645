/*
 * A pop-up tip for comment notifications, made of an avatar loaded with Glide and a line of text,
 * that fades in, stays, and fades out. When the host page is not showing, incoming comments are
 * queued in pendingComments. A later showPendingComments call merges the whole queue into a single
 * tip and then empties it. Before any tip is shown, the comment it stands for is passed to
 * NotifyCommentDao.updateLocalStatus with status 2. Only that one entity is passed; the other
 * queued entries are cleared without a call.
 */
package com.obvanor.hi7.hi7client.activity.home.forum.layout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.animation.AnimatorEndListener;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.database.NotifyCommentDao;
import com.obvanor.hi7.hi7client.entity.NotifyCommentEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.ArrayList;
import java.util.List;

public class CommentTipLayout extends FrameLayout {

    /**
     * This is the hold time in milliseconds between the end of the fade-in and the start of the
     * fade-out. LONG_DURATION works out to 5000 ms.
     */
    public static final long DISPLAY_DURATION = 3500;
    public static final long LONG_DURATION = DISPLAY_DURATION + 1500;

    private ImageView avatarView;
    private TextView contentView;
    /**
     * Filled by addComments, and by addComment when the page is not current; emptied only by
     * showPendingComments.
     */
    private List<NotifyCommentEntity> pendingComments = new ArrayList<>();
    private NotifyCommentDao commentRecorder;


    public CommentTipLayout(Context context) {
        super(context);
        initViews();
    }

    public CommentTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommentTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public CommentTipLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_forum_comment_tip, this);
        avatarView = (ImageView) findViewById(R.id.img_tip_head);
        contentView = (TextView) findViewById(R.id.txt_tip_content);
        commentRecorder = new NotifyCommentDao();
    }

    /**
     * The avatar path is resolved into a URL by BusinessRequest.resolveImageUrl and loaded through
     * the application context, with the default avatar shown as a placeholder. A null content
     * leaves the previous text in place.
     */
    public void showContent(String avatar, String content) {
        Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(avatar)).placeholder(R.drawable.default_avatar).into(avatarView);
        if (content != null) {
            contentView.setText(content);
        }
    }

    public void showPendingComments() {
        if (!pendingComments.isEmpty()) {
            // A queue of one uses the single-name template. A longer queue uses the last entry.
            // For example, with the queue [A, B, C] the tip shows C's nickname and avatar together
            // with the count 3.
            if (pendingComments.size() == 1) {
                String lastContent = String.format(getResources().getString(R.string.forum_0017),
                        pendingComments.get(0).getNickName());
                showComment(DISPLAY_DURATION, pendingComments.get(0).getHeadImg(), lastContent,
                        pendingComments.get(0));
            } else {
                NotifyCommentEntity lastComment = pendingComments.get(pendingComments.size() - 1);
                String lastContent = String.format(getResources().getString(R.string.forum_0019),
                        lastComment.getNickName(), pendingComments.size());
                showComment(DISPLAY_DURATION, lastComment.getHeadImg(), lastContent, lastComment);
            }
            // Clearing happens after display, so a second call shows nothing until new comments
            // are queued.
            pendingComments.clear();
        }
    }

    public void addComments(List<NotifyCommentEntity> comments, boolean showCurrentPage) {
        // Comments are appended even when showCurrentPage is true. The tip then covers everything
        // queued earlier as well, and the queue is emptied.
        pendingComments.addAll(comments);
        if (showCurrentPage) {
            showPendingComments();
        }
    }

    public void addComment(NotifyCommentEntity comment, boolean showCurrentPage) {
        // While the page is showing, a single comment bypasses the queue and any comments already
        // waiting in it.
        if (!showCurrentPage) {
            pendingComments.add(comment);
        } else {
            String lastContent = String.format(getResources().getString(R.string.forum_0017),
                    comment.getNickName());
            showComment(DISPLAY_DURATION, comment.getHeadImg(), lastContent, comment);
        }
    }

    /**
     * The tip is visible for 1000 ms of fade-in, plus duration, plus 1000 ms of fade-out. With
     * DISPLAY_DURATION that totals 5500 ms. The status update runs before the view appears.
     */
    private void showComment(final long duration, String avatar, String content, final NotifyCommentEntity comment) {
        commentRecorder.updateLocalStatus(comment, 2);
        showContent(avatar, content);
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

    /**
     * The alpha is applied to the whole layout, so the avatar and text fade as one.
     */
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
