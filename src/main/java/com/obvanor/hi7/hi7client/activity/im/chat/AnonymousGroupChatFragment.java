/*
 * Shows an anonymous group conversation as a vertical message list with pull-to-refresh paging of
 * older history and a custom header bar. Its overrides supply the root view, input bar, message
 * list, adapter and conversation type to the base chat fragment. createRootView binds
 * refreshLayout and recyclerView, which registerListeners and initChatData then use. initChatData
 * also writes the group name into titleView, which exists only after addHeaderView has inflated
 * the header, so the header must be added before chat data is initialised.
 */
package com.obvanor.hi7.hi7client.activity.im.chat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.adapter.MessageAdapter;
import com.obvanor.hi7.hi7client.activity.im.adapter.ReceiveMessageAdapter;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.im.input.InputBar;

import io.rong.imlib.model.Conversation;

public class AnonymousGroupChatFragment extends BaseChatFragment implements View.OnClickListener {
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    private MessageAdapter adapter;
    private View navigationView;
    private TextView titleView;
    private ImageButton rightButton;

    /**
     * A public no-argument constructor is required because ConversationFragmentRegistry.create
     * builds this fragment through getConstructor().
     */
    public AnonymousGroupChatFragment(){}

    @Override
    protected View createRootView() {
        View view = View.inflate(activity, R.layout.fragment_anonymous_group_chat, null);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        // The list is not reversed, so index 0 is at the top; the refresh handler treats that item
        // as the earliest loaded message.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        return view;
    }

    private void initNavigationView() {
        // Repeated calls reuse the same header views and listeners instead of inflating a new bar
        // each time.
        if(navigationView == null) {
            navigationView = View.inflate(Application.getInstance(), R.layout.layout_chat_anonymous_nacigation, null);
            titleView = (TextView) navigationView.findViewById(R.id.txt_title);
            rightButton = (ImageButton) navigationView.findViewById(R.id.btn_right);

            View btnBack = navigationView.findViewById(R.id.btn_back);

            btnBack.setOnClickListener(this);
            rightButton.setOnClickListener(this);
        }
    }

    @Override
    public boolean isAutoScrollEnabled() {
        return false;
    }

    @Override
    public void addHeaderView(FrameLayout layout) {
        initNavigationView();
        layout.addView(navigationView);
    }

    @Override
    protected void initChatData() {
        super.initChatData();

        // The adapter is created here rather than in createRootView, so getAdapter returns null
        // until this method has run.
        adapter = new ReceiveMessageAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Requires addHeaderView to have run first; otherwise titleView is still null.
        titleView.setText(target.getName());

        Bundle args = new Bundle();
        args.putString("targetId", targetId);
        setExtras(args);
        // The first load passes -1 as the message id, while later pages pass the id of the
        // earliest message already shown.
        loadHistoryMessages(-1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter may be null if the fragment is destroyed before initChatData ran.
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging needs an anchor message, so nothing is loaded while the list is empty.
                if (adapter.getMessages().size() > 0) {
                    // 获取当前list中的最早消息的ID
                    loadHistoryMessages(adapter.getMessages().get(0).getMessageId());
                }

                // The spinner is cleared at once, whether or not a load was started, so it never
                // stays visible.
                refreshLayout.setRefreshing(false);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes whichever keyboard is open.
                if (activity.isCustomSoftKeyboardShown() || activity.isSystemKeyboardShown()) {
                    activity.hideAllKeyboard();
                }

                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles taps.
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_private_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The detail item is consumed here with no further action and never reaches the base
        // class.
        if (item.getItemId() == R.id.menu_item_chat_detail) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    protected InputBar createInputBar() {
        // The fragment's root layout must contain a view with id layout_input.
        return (InputBar) rootView.findViewById(R.id.layout_input);
    }

    @Override
    protected RecyclerView createMessageList() {
        return recyclerView;
    }

    @Override
    protected Conversation.ConversationType getConversationType() {
        return Conversation.ConversationType.GROUP;
    }

    @Override
    protected void refreshMessages() {}

    @NonNull
    @Override
    protected MessageAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                activity.finish();
                break;
            }
            case R.id.btn_right: {
                toggleArrowIcon() ;
                break;
            }
            default:
                break;
        }
    }

    private void toggleArrowIcon() {
        // An unset tag counts as false. On the first click flag is false, so the top arrow is
        // shown and the tag becomes true; the next click shows the bottom arrow and resets the tag
        // to false.
        boolean flag = rightButton.getTag() == null ? false : (Boolean) rightButton.getTag();
        rightButton.setImageResource(flag ? R.drawable.arrow_bottom : R.drawable.arrow_top) ;
        rightButton.setTag(!flag);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The group is looked up for targetId after the base call has handled args. If the contact
        // manager has no such group, target is left unchanged.
        Group group = ContactManager.getInstance().getGroup(targetId);
        if(group != null) {
            target.setEntity(group);
        }
    }
}
