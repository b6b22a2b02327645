package com.obvanor.hi7.hi7client.activity.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.home.HomeActivity;
import com.obvanor.hi7.hi7client.activity.home.forum.BaseForumFragment;
import com.obvanor.hi7.hi7client.activity.home.forum.ForumAllFragment;
import com.obvanor.hi7.hi7client.activity.home.forum.layout.BottomNearbyTipLayout;
import com.obvanor.hi7.hi7client.activity.home.forum.layout.CommentTipLayout;
import com.obvanor.hi7.hi7client.activity.home.forum.layout.TopToastLayout;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.database.NotifyCommentDao;
import com.obvanor.hi7.hi7client.entity.NotifyCommentEntity;
import com.obvanor.hi7.hi7client.im.command.CommandEvent;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 论坛
 */

public class ForumFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * SessionManager key holding a pending top tip message that loadTips shows.
     */
    public static final String KEY_TOP_TIP_MESSAGE = "forumTopTipMessage";
    private HomeActivity activity;

    private String currentTag;
    /**
     * Tab tag to class map used by createTabFragment. Each class is built by reflection and needs
     * a public no-arg constructor.
     */
    private HashMap<String, Class<? extends BaseForumFragment>> fragmentClasses = new HashMap<>();

    private TopToastLayout topToastLayout;
    private CommentTipLayout commentTipLayout;
    private BottomNearbyTipLayout nearbyTipLayout;
    private NotifyCommentDao forumRepository;
    private TextView unreadTipText;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept for the life of the fragment. A later onCreateView reuses it, so
        // bindTipViews, initForum and the EventBus registration run only once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_forum, null);
            activity = (HomeActivity) getActivity();

            //初始化提醒View
            bindTipViews();

            //初始化论坛
            initForum();
        }

        // This sits outside the guard, so the toast appears on every onCreateView call, not only
        // the first.
        showRandomPostCountTip();

        return rootView;
    }

    /**
     * 操作提示
     */
    private void showRandomPostCountTip() {
        Random random = new Random();
        // nextInt(5) yields 0 to 4, so type is 3 to 7 inclusive; for example 2 gives 5.
        int type = random.nextInt(5) + 3; // 3-7
        ToastHelper.showToast(String.format(getResources().getString(R.string.forum_0034), type));
    }

    private void initForum() {
        forumRepository = new NotifyCommentDao();//获取本地消息中心表操作

        fragmentClasses.put(ForumAllFragment.TAG, ForumAllFragment.class);

        switchTab(ForumAllFragment.TAG);

        // Registered once here and unregistered in onDestroy, so it follows the fragment instance
        // rather than its view.
        EventBus.getDefault().register(this);//注册观察类

        loadTips();//请求广播消息和评论
    }

    /**
     * 当前附近有n个人
     */
    public void showNearbyCount(int count) {
        // nearbyTipLayout is bound in bindTipViews, so calling this before onCreateView throws
        // NullPointerException.
        nearbyTipLayout.scheduleTip(count);
    }

    /**
     * Shows the stored top tip, then reads the comment table twice in the background: once for the
     * unread marker and once for comments to pop up.
     */
    private void loadTips() {
        //获取号外消息
        String topTipMessage = (String) SessionManager.getInstance().getValue(KEY_TOP_TIP_MESSAGE);
        if (!TextUtils.isEmpty(topTipMessage)) {
            // Queued with false. onHiddenChanged(false) later calls showPendingMessages.
            topToastLayout.addMessage(topTipMessage, false);
        }


        //从数据库中获取消息，有则显示未读提示
        forumRepository.loadAllCommentsAsync(new DataCallback() {
            public void ignoreError(@Nullable Exception error) {
            }

            @Override
            public void onFailure(@Nullable Object data) {
                // The failure data is cast to Exception; any other type throws ClassCastException.
                ignoreError((Exception) data);
            }

            public void updateUnreadTip(@Nullable List<NotifyCommentEntity> data) {
                // A non-empty list shows the unread marker and an empty one hides it.
                // unreadTipText only exists once attachNavigation has run.
                if (!data.isEmpty()) {
                    unreadTipText.setVisibility(View.VISIBLE);
                } else {
                    unreadTipText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(@Nullable Object data) {
                updateUnreadTip((List<NotifyCommentEntity>) data);
            }
        });


        //从数据库中获取状态为1的消息并弹出
        forumRepository.loadCommentsByStatusAsync(1, new DataCallback() {
            public void ignoreError(@Nullable Exception error) {
            }

            @Override
            public void onFailure(@Nullable Object data) {
                ignoreError((Exception) data);
            }

            public void showComments(@Nullable List<NotifyCommentEntity> data) {
                if (!data.isEmpty()) {
                    // Shown at once only while this tab is not hidden. Otherwise they wait for
                    // showPendingComments in onHiddenChanged.
                    commentTipLayout.addComments(data, !isHidden());
                }
            }

            @Override
            public void onSuccess(@Nullable Object data) {
                showComments((List<NotifyCommentEntity>) data);
            }
        });
    }

    @Override
    public boolean allowsBackNavigation() {
        return false;
    }


    private View navigationView;

    /**
     * Inflated once and reused. unreadTipText is created here, so the unread marker code depends
     * on attachNavigation having run.
     */
    private void inflateNavigation(Context context) {
        if (navigationView == null) {
            navigationView = View.inflate(context, R.layout.layout_home_forum_nacigation, null);

            unreadTipText = (TextView) navigationView.findViewById(R.id.txt_unread_tip);

            navigationView.findViewById(R.id.btn_option).setOnClickListener(this);
            navigationView.findViewById(R.id.btn_right).setOnClickListener(this);
        }
    }

    @Override
    public void attachNavigation(FrameLayout container) {
        inflateNavigation(container.getContext());
        // addView throws IllegalStateException if the cached view still has a parent, so it must
        // be detached from any earlier container first.
        // Inflated without a parent, the bar keeps no layout params of its own: it is given the
        // layout's 48dp here, so that the tab's content below gets the rest of the screen.
        container.addView(navigationView, FrameLayout.LayoutParams.MATCH_PARENT,
                com.obvanor.hi7.foundation.utils.Dimension.dip2px(48f));
    }

    private void bindTipViews() {
        topToastLayout = (TopToastLayout) rootView.findViewById(R.id.toast_tips);
        commentTipLayout = (CommentTipLayout) rootView.findViewById(R.id.layout_comment_tip);
        nearbyTipLayout = (BottomNearbyTipLayout) rootView.findViewById(R.id.layout_nearby_tip);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//取消注册观察类
    }

    /**
     * No-op when the tag is already current. An existing fragment with that tag is reused before a
     * new one is created, so a fragment restored by the manager is not added twice. If creation
     * fails, nothing is committed and currentTag stays unchanged.
     */
    private void switchTab(String tag) {
        if (!TextUtils.equals(currentTag, tag)) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            Fragment newer = fragmentManager.findFragmentByTag(tag);
            if (newer == null) {
                newer = createTabFragment(tag);
                if (null == newer) {
                    return;
                }
                transaction.add(R.id.layout_forum_fragment, newer, tag);
            }
            transaction.show(newer);
            // On the first switch currentTag is null, so there is no older fragment to hide.
            Fragment older = fragmentManager.findFragmentByTag(currentTag);
            if (older != null) {
                transaction.hide(older);
            }
            currentTag = tag;
            // Allowing state loss keeps the commit from throwing after onSaveInstanceState, at the
            // cost of the change possibly being dropped on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Returns null when the tag is not registered or construction fails, and the exception is
     * printed. Callers must check for null.
     */
    private BaseForumFragment createTabFragment(String tag) {
        BaseForumFragment fragment = null;
        try {
            Class<? extends BaseForumFragment> cls = fragmentClasses.get(tag);
            fragment = cls.getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            commentTipLayout.showPendingComments();
            topToastLayout.showPendingMessages();
            //页面统计
            AnalyticsManager.getInstance().onPageStart("社区首页");
            //从数据库中获取消息，有则显示未读提示
            forumRepository.loadAllCommentsAsync(new DataCallback() {
                public void ignoreError(@Nullable Exception error) {
                }

                @Override
                public void onFailure(@Nullable Object data) {
                    ignoreError((Exception) data);
                }

                public void updateUnreadTip(@Nullable List<NotifyCommentEntity> data) {
                    if (!data.isEmpty()) {
                        unreadTipText.setVisibility(View.VISIBLE);
                    } else {
                        unreadTipText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(@Nullable Object data) {
                    updateUnreadTip((List<NotifyCommentEntity>) data);
                }
            });
        } else {
            //页面统计
            AnalyticsManager.getInstance().onPageEnd("社区首页");
        }
    }

    /**
     * Delivered on the main thread. Keys "60" and "62" must carry a NotifyCommentEntity and "63" a
     * String.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentEvent(CommandEvent commandEvent) {
        if (TextUtils.equals(commandEvent.key, "60")) {
            NotifyCommentEntity comment = (NotifyCommentEntity) commandEvent.objArg;
            commentTipLayout.addComment(comment, !isHidden());
        }
        else if (TextUtils.equals(commandEvent.key, "62")) {
            NotifyCommentEntity comment = (NotifyCommentEntity) commandEvent.objArg;
            commentTipLayout.addComment(comment, !isHidden());
        }
        else if (TextUtils.equals(commandEvent.key, "63")) {
            String topTipMessage = (String) commandEvent.objArg;
            topToastLayout.addMessage(topTipMessage, !isHidden());
        }

        //收到消息后，更新按钮
        unreadTipText.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_option: //搜索
                ActivityManager.getActivityManager().startWithAction(".activity.forum.ForumSearchHome");
                break;
            case R.id.btn_right: //信息 用未读提示是否显示来判断是否有未读消息
                // The marker's visibility is the only unread flag. If it is visible, the message
                // center opens and the stored comments are cleared; otherwise MyTopic opens.
                if (unreadTipText.getVisibility() == View.VISIBLE) {
                    ActivityManager.getActivityManager().startWithAction(".activity.forum.message.MessageCenter");
                    forumRepository.clearComments();
                } else {
                    ActivityManager.getActivityManager().startWithAction(".activity.forum.MyTopic");
                }

                unreadTipText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

}
