/*
 * Base fragment for a chat screen: it builds the view once from subclass factory methods, then
 * listens to ImManager for incoming messages and send results for one conversation and shows them
 * through the subclass adapter. Incoming messages are queued in pendingMessages under the
 * fragment's lock and flushed to the list on the main thread, while history pages are filtered,
 * reversed and inserted at the top. Outgoing content goes through ImManager, and CTImageMessage
 * content is also uploaded with progress posted on EventBus. setArguments must run before
 * onCreateView so the target exists, and onCreate and onDestroy pair the EventBus and listener
 * registration.
 */
package com.obvanor.hi7.hi7client.activity.im.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvanor.hi7.foundation.audio.AudioPlayManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.common.IntentConstants;
import com.obvanor.hi7.hi7client.activity.home.ExpressionManager;
import com.obvanor.hi7.hi7client.activity.im.ChatActivity;
import com.obvanor.hi7.hi7client.activity.im.adapter.MessageAdapter;
import com.obvanor.hi7.hi7client.activity.im.cell.base.BaseMessageCell;
import com.obvanor.hi7.hi7client.activity.im.registry.MessageProviderRegistry;
import com.obvanor.hi7.hi7client.activity.im.event.EmptyEvent;
import com.obvanor.hi7.hi7client.activity.im.event.EventType;
import com.obvanor.hi7.hi7client.activity.im.event.ObjectEvent;
import com.obvanor.hi7.hi7client.activity.im.image.ImageEncoder;
import com.obvanor.hi7.hi7client.activity.im.menu.MessageOptionsPopup;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.bottle.MessageAlerter;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.entity.UploadInfo;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.MessageDispatcher;
import com.obvanor.hi7.hi7client.im.emoticon.EmoticonPlugin;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.input.InputBar;
import com.obvanor.hi7.hi7client.im.message.CTImageMessage;
import com.obvanor.hi7.hi7client.im.message.MagicExpressionMessage;
import com.obvanor.hi7.hi7client.upload.UploadManager;
import com.obvanor.hi7.hi7client.session.SessionManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Subclasses supply the root view, input bar, list, adapter, conversation type and refresh step;
 * this class wires them to ImManager and to the InputBar callbacks.
 */
public abstract class BaseChatFragment extends Fragment implements ImManager.SendStatusListener,
                                                                   MessageDispatcher.MessageListener,
                                                                   InputBar.OnInputBarListener
{
    public static final String TAG = BaseChatFragment.class.getName();

    /**
     * Number of messages requested for each history page in loadHistoryMessages.
     */
    public static final int MESSAGE_PAGE_SIZE = 30;

    /**
     * Set in onCreateView by casting the host, so the host must be a ChatActivity; the keyboard
     * callbacks dereference it and need the view to have been created.
     */
    protected ChatActivity activity;

    protected View         rootView;
    protected RecyclerView messageList;
    protected InputBar     inputBar;

    /**
     * Built in setArguments from the argument bundle; targetId copies its id for listener
     * registration and for filtering send results.
     */
    protected CommonEntity target;
    protected String       targetId;

    /**
     * Created in onCreate and shown when a cell event with what == 2 arrives.
     */
    protected MessageOptionsPopup presenter;

    /**
     * Never null: setExtras swaps a null argument for an empty bundle, and onChatSetResultEvent
     * merges into it.
     */
    private Bundle extras = new Bundle();

    /**
     * Filled by the synchronized onMessage, possibly off the main thread, and drained on the main
     * thread while holding the same fragment lock.
     */
    private List<Message> pendingMessages = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed for the options menu callbacks; CustomerServiceChatFragment overrides
        // onCreateOptionsMenu to add nothing.
        setHasOptionsMenu(true);
        presenter = new MessageOptionsPopup(getContext());
        // Paired with unregister in onDestroy so the @Subscribe handlers stop once the fragment is
        // destroyed.
        EventBus.getDefault().register(this);
        LoginHelper.setInChat(true);
    }

    /**
     * Override Fragment create view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = (ChatActivity) getActivity();

        // Views are built only on the first call; a later onCreateView returns the same root and
        // does not register listeners again.
        if (rootView == null)
        {
            rootView = createRootView();
            inputBar = createInputBar();
            messageList = createMessageList();
            inputBar.setOwner(this);
            // Uses the target built in setArguments; if setArguments runs later, it pushes the new
            // target itself.
            inputBar.setTarget(target);

            RecyclerView.RecycledViewPool recycledViewPool = messageList.getRecycledViewPool();
            // Each view type id from 0 to count-1 gets a pool of 20 instead of the RecyclerView
            // default of 5; for example, 8 registered providers cover types 0 through 7.
            int cellTypeCount = MessageProviderRegistry.count();
            for (int i = 0; i < cellTypeCount; i++)
            {
                recycledViewPool.setMaxRecycledViews(i, 20);
            }

            // initChatData runs before registerListeners, and both run after inputBar exists,
            // because registerListeners sets the listener on it.
            initChatData();
            registerListeners();
        }
        return rootView;
    }


    public void addHeaderView(FrameLayout container)
    {
        // for override
    }

    public boolean isAutoScrollEnabled()
    {
        return true;
    }

    /**
     * Override Activity for result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // inputBar exists only after onCreateView, which has run by the time a result is delivered
        // to a visible fragment.
        inputBar.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy()
    {
        // Undoes initChatData so the alerter stops treating this target as the open chat.
        MessageAlerter.getInstance().setCurrentTargetId(null);
        AudioPlayManager.getInstance().stopPlay();
        // Removes the listeners added in registerListeners.
        ImManager.getInstance().removeMessageListener(this);
        ImManager.getInstance().removeSendStatusListener(this);
        // The page name is chosen by the same targetId test as in setArguments, so each
        // onPageStart has a matching onPageEnd.
        if (IntentConstants.APP_TAG.equals(targetId))
            AnalyticsManager.getInstance().onPageEnd("小七聊天界面");
        else
            AnalyticsManager.getInstance().onPageEnd("卡牌聊天界面");
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void setArguments(Bundle arguments)
    {
        // Reads the keys "targetId", "name" and "conversationType"; "targetId" must be present,
        // because the equals call below dereferences it.
        target = new CommonEntity();
        target.setId(arguments.getString("targetId"));
        target.setName(arguments.getString("name"));
        target.setType(arguments.getString("conversationType"));

        targetId = target.getId();
        // Only the APP_TAG target also records an extra analytics event besides the page start.
        if(targetId.equals(IntentConstants.APP_TAG)){
            AnalyticsManager.getInstance().onPageStart("小七聊天界面");
            AnalyticsManager.getInstance().onEvent("首页行为", "点开小七卡牌");
        }else
            AnalyticsManager.getInstance().onPageStart("卡牌聊天界面");
        // inputBar is null until onCreateView, so before then the target is picked up there
        // instead.
        if (inputBar != null)
        {
            inputBar.setTarget(target);
        }
    }

    protected void showFirstRegisterTip(){

        // The account cache flag defaults to false, so accounts without it never see the dialog.
        boolean firstTimeRegister = (boolean)SessionManager.getInstance().getAccount().getCacheObjectOrDefault("firsRegister", false);
        if (firstTimeRegister ){
            // The flag is cleared before the dialog is shown, so it appears once per account flag
            // even if the dialog is dismissed.
            SessionManager.getInstance().getAccount().putCacheObject("firsRegister",false);
            //第一次注册的用户显示弹窗
            ExpressionManager.getInstance().showExpressionList(new BaseDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(BaseDialog dialog, int position) {
                    // Only button position 10 acts, and it opens EmoticonPlugin with argument 102;
                    // other positions do nothing here.
                    if (10 == position)
                        inputBar.showPlugin(EmoticonPlugin.class, 102);
                }
            });
        }
    }

    //
    // Init chat data
    //

    protected void initChatData()
    {
        // Cleared again in onDestroy.
        MessageAlerter.getInstance().setCurrentTargetId(targetId);
        showFirstRegisterTip();
    }

    protected void registerListeners()
    {
        // Incoming messages are limited to this conversation type and target, so onMessage needs
        // no target check.
        ImManager.getInstance().addMessageListener(getConversationType(),
                                                   targetId,
                                                   null,
                                                   this);
        // The send status listener is registered with no target, so onSendStatusChanged filters by
        // targetId itself.
        ImManager.getInstance().addSendStatusListener(this);
        inputBar.setOnInputBarListener(this);
    }

    //
    // abstract
    //

    protected abstract View createRootView();

    /**
     * Called once in onCreateView, and setOwner and setTarget are invoked on the result straight
     * away.
     */
    @NonNull
    protected abstract InputBar createInputBar();

    protected abstract RecyclerView createMessageList();

    protected abstract Conversation.ConversationType getConversationType();

    /**
     * Called on every add, remove and duplicate check, so it must return the live adapter.
     */
    @NonNull
    protected abstract MessageAdapter getAdapter();

    /**
     * Called after a cell's message is deleted and the adapter reports the removal succeeded.
     */
    protected abstract void refreshMessages();

    /**
     * Hook run on each storable message before it is queued or shown, for both live and history
     * messages; it can run on the callback thread rather than the main thread.
     */
    protected void onMessagePrepared(Message message)
    {
    }

    //
    // extras
    //

    public void setExtras(Bundle extras)
    {
        // Keeps getExtras non-null.
        if (extras != null)
        {
            this.extras = extras;
        }
        else
        {
            this.extras = new Bundle();
        }
    }

    @NonNull
    public Bundle getExtras()
    {
        return extras;
    }

    //
    // Message handler
    //

    protected void addNewMessage(Message message)
    {
        // 避免重复插入同一条消息
        if (getAdapter().getMessages().size() == 1)
        {
            // The guard compares ids only when the list holds exactly one message: with only id 42
            // in the list, a second 42 is dropped, while with two or more messages no id is
            // compared.
            int lastMessageId = getAdapter().getMessages().get(0).getMessageId();
            if (message.getMessageId() == lastMessageId)
                return;
        }

        boolean scrollToBottom;
        // A received message scrolls the list only if the user was already at the bottom; an
        // outgoing message always scrolls.
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE)
        {
            // Measured before addMessage, because once the new item is added the last visible
            // child is no longer the last item.
            scrollToBottom = isAtBottom();
        }
        else
        {
            scrollToBottom = true;
        }
        getAdapter().addMessage(message);
        if (scrollToBottom)
        {
            scrollToBottom();
        }
    }

    protected void appendMessages(List<Message> messages)
    {
        // Runs on the main thread with a batch from onMessage or onChatUpdateEvent, and always
        // scrolls to the end afterwards.
        getAdapter().addMessages(-1, messages);
        scrollToBottom();
    }

    @Override
    public void onSendStatusChanged(Message message,
                                    ImManager.SendStatus status,
                                    RongIMClient.ErrorCode reason)
    {
        // Uses the same storable-content filter as onMessage and history loading, so only messages
        // that could be listed are handled.
        if (!MessageUtils.isStorableContent(message.getContent()))
        {
            return;
        }
        // The listener is shared by every conversation, so results for other targets are dropped
        // here.
        if (!message.getTargetId().equals(targetId))
        {
            return;
        }
        // On success nothing changes before addNewMessage below adds the message.
        if (status == ImManager.SendStatus.SEND_SUCCEED)
        {
            // do nothing
        }
        else if (status == ImManager.SendStatus.SEND_FAIL)
        {
            // On failure the stored copy is deleted, its content is tagged through
            // buildFailureContent, and it is inserted again so that the failure state is
            // persisted.
            ImManager.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
            message.setContent(buildFailureContent(reason, message));
            ImManager.getInstance().insertMessage(getConversationType(), message);

            // 非通知消息因被拉黑而发送失败时，插入一条提示
            if (!(message.getContent() instanceof InformationNotificationMessage) &&
                reason == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)
            {
                // Because notices are excluded by the instanceof test, a blacklisted notice that
                // fails itself does not start another notice.
                sendNotification(getString(R.string.chat_send_002));
            }
        }
        // Both outcomes end here, so a failed send is listed with its tagged content.
        addNewMessage(message);
    }

    @Override
    public synchronized boolean onMessage(Message message, int left)
    {
        // Only live messages get this flag; messages from loadHistoryMessages are not marked.
        if (message.getContent() instanceof MagicExpressionMessage)
            ((MagicExpressionMessage) message.getContent()).newMessage = true;
        if (MessageUtils.isStorableContent(message.getContent()))
        {
            onMessagePrepared(message);

            pendingMessages.add(message);

            // A batch delivered with left = 2, 1, 0 queues three messages and posts a single flush
            // on the last one.
            if (left == 0)
            {
                GlobalThreadQueue.shareInstance().postToMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Takes the same monitor as the synchronized methods, so onMessage blocks
                        // until the append and clear are done and no message is lost between them.
                        synchronized (BaseChatFragment.this)
                        {
                            appendMessages(pendingMessages);
                            pendingMessages.clear();
                        }
                    }
                });
            }
        }
        return false;
    }

    //
    // History message
    //
    protected void loadHistoryMessages(final int start)
    {
        // start is passed through unchanged as the offset, and each page asks for
        // MESSAGE_PAGE_SIZE messages.
        ImManager.getInstance().getHistoryMessages(getConversationType(),
                                                    targetId,
                                                    start,
                                                    MESSAGE_PAGE_SIZE,
                                                    new RongIMClient.ResultCallback<List<Message>>()
                                                    {
                                                        @Override
                                                        public void onSuccess(List<Message> messages)
                                                        {
                                                            onHistoryLoaded(messages);
                                                        }

                                                        @Override
                                                        public void onError(RongIMClient.ErrorCode errorCode)
                                                        {
                                                        }

                                                        public void onHistoryLoaded(List<Message> messages)
                                                        {
                                                            // A null or empty page leaves the list unchanged.
                                                            if (messages == null || messages.size() == 0)
                                                            {
                                                                return;
                                                            }

                                                            final List<Message> visible = new ArrayList<>();
                                                            for (Message m : messages)
                                                            {
                                                                // Same filter and hook as live messages; this runs
                                                                // on the callback thread.
                                                                if (MessageUtils.isStorableContent(m.getContent()))
                                                                {
                                                                    onMessagePrepared(m);
                                                                    visible.add(m);
                                                                }
                                                            }

                                                            // Reverses the returned order before it is inserted
                                                            // at index 0: [c, b, a] becomes [a, b, c].
                                                            Collections.reverse(visible);
                                                            // The adapter change is posted to the main thread
                                                            // because this callback may run elsewhere.
                                                            GlobalThreadQueue.shareInstance().postToMain(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    prependMessages(visible);
                                                                }
                                                            });
                                                        }
                                                    });
    }

    private void prependMessages(List<Message> messages)
    {
        getAdapter().addMessages(0, messages);
        // After 30 messages are inserted at the top, the item that was first before the insert is
        // now at position 30, so the view stays at the same message; scrollToPosition clamps the
        // value.
        scrollToPosition(messages.size());
    }

    //
    // Send message
    //

    protected Message buildMessage(MessageContent content)
    {
        // Shared by sendMessage and sendCTImageMessage so every outgoing message is addressed to
        // this target and conversation type.
        return MessageUtils.createOutgoingMessage(targetId, getConversationType(), content);
    }

    protected Message sendMessage(MessageContent content)
    {
        final Message message = buildMessage(content);
        // There is no callback here; the outcome arrives through onSendStatusChanged.
        ImManager.getInstance().sendMessage(message, null);
        return message;
    }

    private void sendImageMessage(ImageMessage imageMessage)
    {
        Message message = MessageUtils.createOutgoingMessage(targetId,
                                                             getConversationType(),
                                                             imageMessage);
        // Images use ImManager's separate image send path instead of sendMessage.
        ImManager.getInstance().sendImageMessage(message, null);
    }

    private void sendCTImageMessage(CTImageMessage ctImageMessage)
    {
        Message message = buildMessage(ctImageMessage);
        // Also reached when a cell asks to resend a CTImageMessage.
        uploadAndSend(message);
    }

    private void uploadAndSend(Message message){

        final Message msg = message;
        // The message is sent before the upload starts, and every upload event carries this same
        // msg object.
        ImManager.getInstance().sendMessage(msg, null);

        // Callers must pass a message whose content is a CTImageMessage, or this cast throws.
        final CTImageMessage ctMessage = (CTImageMessage)msg.getContent();
        // The local file path comes from ImageEncoder, while the remote key is the directory
        // concatenated with the filename with no separator added: directory "a/" and filename
        // "b.jpg" give "a/b.jpg".
        String filePath = ImageEncoder.getFilePath(ctMessage.getFilename());

        final UploadInfo uploadInfo = new UploadInfo(0, ctMessage.getDirectory().concat(ctMessage.getFilename()), new File(filePath));

        UploadManager.getInstance().upload(uploadInfo, new UploadManager.UploadListener() {
            @Override
            public void onUploadProgress(UploadInfo uploadInfo) {
                // Progress is posted as what = 1 with the percentage truncated to an int: 0.456
                // becomes 45.
                EventType event = new EventType();
                event.what = 1;
                event.objArg = msg;
                event.intArg = (int)(uploadInfo.getCurrentProgress()*100);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onDownloadProgress(UploadInfo uploadInfo) {

            }

            @Override
            public void onStateChanged(UploadInfo uploadInfo) {
                // States 5 and 4 both set upLoadExp and post what = 2 or what = 3 with the
                // message; all other states are ignored.
                if(uploadInfo.getUploadState() == 5){
                    ctMessage.setUpLoadExp(true);
                    EventType event = new EventType();
                    event.what = 2;
                    event.objArg = msg;
                    EventBus.getDefault().post(event);
                }else if(uploadInfo.getUploadState() == 4){
                    ctMessage.setUpLoadExp(true);
                    EventType event = new EventType();
                    event.what = 3;
                    event.objArg = msg;
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    private void sendNotification(String tip)
    {
        SessionManager.getInstance().getAccount();
        // The notice goes out as an ordinary outgoing message, so its own send result comes back
        // through onSendStatusChanged.
        InformationNotificationMessage notification = InformationNotificationMessage.obtain(tip);
        Message message = MessageUtils.createOutgoingMessage(targetId,
                                                             getConversationType(),
                                                             notification);
        ImManager.getInstance().sendMessage(message, null);
    }

    private MessageContent buildFailureContent(RongIMClient.ErrorCode reason, Message message)
    {
        // The original content object is changed in place and returned, so the caller's message
        // keeps the same content instance.
        MessageContent originContent = message.getContent();

        String extra = "";
        // Only NOT_IN_GROUP sets explanatory text; every other reason leaves extra empty.
        if (reason == RongIMClient.ErrorCode.NOT_IN_GROUP)
        {
            extra = getString(R.string.chat_send_group_message_not_in_group);
        }
        else if (reason == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)
        {
        }

        JSONObject newExtraObj = new JSONObject();
        try
        {
            // The resulting object is {"succeed": false, "extra": text}, and any exception from
            // put is ignored.
            newExtraObj.put("succeed", false);
            newExtraObj.put("extra", extra);
        }
        catch (Exception ignore)
        {
        }

        // Writes the new object over the content's extra through MessageUtils.
        MessageUtils.setExtraObject(originContent, newExtraObj);
        return originContent;
    }

    //
    // Scroller
    //

    public void scrollToBottom()
    {
        // Posted so it runs after the list processes the item just added, which lets the count
        // include it.
        messageList.post(new Runnable()
        {
            @Override
            public void run()
            {
                int count = messageList.getAdapter().getItemCount();
                // An empty list does not scroll.
                if (count >= 1)
                {
                    messageList.smoothScrollToPosition(count - 1);
                }
            }
        });
    }

    private boolean isAtBottom()
    {
        // With no children laid out the list counts as at the bottom. Otherwise, with 50 items the
        // last child at position 49 gives true and one at 45 gives false.
        boolean isAtBottom = true;
        RecyclerView.LayoutManager layoutManager = messageList.getLayoutManager();
        int childCount = layoutManager.getChildCount();
        if (childCount != 0)
        {
            View lastChild = messageList.getLayoutManager().getChildAt(childCount - 1);
            int lastChildPosition = layoutManager.getPosition(lastChild);
            isAtBottom = lastChildPosition == layoutManager.getItemCount() - 1;
        }
        return isAtBottom;
    }

    public void scrollToPosition(int position)
    {
        // The null checks allow calls before the list or its adapter exists.
        if (messageList != null && messageList.getAdapter() != null)
        {
            int count = messageList.getAdapter().getItemCount();
            if (count >= 1)
            {
                // Out-of-range positions are clamped: 40 with 30 items scrolls to 29.
                if (position >= count)
                {
                    position = count - 1;
                }
                messageList.scrollToPosition(position);
            }
        }
    }

    //
    // InputBar
    //

    public void setInputEnabled(boolean enabled)
    {
        // Any change is forwarded to the input bar, but only enabling scrolls the list to the end.
        inputBar.onKeyboardStateChanged(enabled);
        if (enabled)
        {
            scrollToBottom();
        }
    }

    public void setInputVisible(boolean visible, int soft)
    {
        // Same as setInputEnabled but also passes the keyboard size.
        inputBar.onKeyboardStateChanged(visible, soft);
        if (visible)
        {
            scrollToBottom();
        }
    }

    public void onInputBarChanged(boolean visible, int softKeyboardSize)
    {
        // for override
    }

    @Override
    public void onNeedShowCustomKeyboard(InputBar inputBar, View view, int height)
    {
        // These callbacks delegate to the host activity, so they need onCreateView to have set
        // activity.
        activity.showCustomSoftKeyboard(view, height);
    }

    @Override
    public void onNeedHideCustomKeyboard(InputBar inputBar)
    {
        activity.hideCustomSoftKeyboard();
    }

    @Override
    public void onNeedHideAllKeyboard(InputBar inputBar)
    {
        activity.hideAllKeyboard();
    }

    @Override
    public void onSendContent(InputBar inputBar, Object content, @Nullable Map<String, Object> extra)
    {
        // The image types are tested before the general MessageContent branch so they take their
        // own send paths; content of any other type is ignored.
        if (content instanceof ImageMessage)
        {
            sendImageMessage((ImageMessage) content);
        }
        else if(content instanceof CTImageMessage){
            sendCTImageMessage((CTImageMessage)content);
        }
        else if (content instanceof MessageContent)
        {
            sendMessage((MessageContent) content);
        }
    }

    @Override
    public boolean isCustomKeyboardShown(InputBar inputBar)
    {
        return activity.isCustomSoftKeyboardShown();
    }

    @Override
    public boolean isSystemKeyboardShown(InputBar inputBar)
    {
        return activity.isSystemKeyboardShown();
    }

    //
    // Event hander
    //

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCellEvent(BaseMessageCell.MessageCellEvent messageCellEvent)
    {
        // Events with no cell, message or content are dropped quietly.
        BaseMessageCell cell = (BaseMessageCell) messageCellEvent.objArg;
        if (cell == null)
        {
            return;
        }
        Message message = cell.getMessage();
        if (message == null)
        {
            return;
        }
        MessageContent messageContent = message.getContent();
        if (messageContent == null)
        {
            return;
        }
        switch (messageCellEvent.what)
        {
            // what = 1 resends a copy of the cell's message through the path for its type, so a
            // CTImageMessage is uploaded again; the original entry stays in the list.
            case 1:
                Message newMessage = MessageUtils.copyMessage(cell.getMessage());
                if (messageContent instanceof ImageMessage)
                {
                    ImManager.getInstance().sendImageMessage(newMessage, null);
                }
                else if(messageContent instanceof CTImageMessage){
                    this.uploadAndSend(newMessage);
                }
                else
                {
                    ImManager.getInstance().sendMessage(newMessage, null);
                }
                break;
            // what = 3 deletes the stored message, removes the cell's position from the adapter,
            // and refreshes only when that removal returns true.
            case 3:
                ImManager.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                int position = cell.getPosition();
                if (getAdapter().removeMessage(position))
                {
                    refreshMessages();
                }
                break;
            // The popup is anchored at the touch point, raised by 30dp converted to pixels.
            case 2:
                // 弹出消息操作菜单
                presenter.showAtAnchor((BaseMessageCell) messageCellEvent.objArg,
                        messageCellEvent.getX(),
                        messageCellEvent.getY()-Dimension.dip2px(30));

                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatSetResultEvent(ObjectEvent resultEvent)
    {
        // A null bundle is skipped, and keys already present are overwritten by the event's
        // values.
        if (resultEvent.getExtras() != null)
            extras.putAll(resultEvent.getExtras());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onChatUpdateEvent(EmptyEvent emptyEvent)
    {
        if (pendingMessages.size() > 0)
        {
            appendMessages(pendingMessages);
            pendingMessages.clear();
        }
    }

    //
    // Chat Count
    //

    protected void reportOperation(final Map<Integer, Integer> operates, final int opType)
    {
        // An empty map sends no request.
        if (operates.size() > 0)
        {
            // The JSON is built on a worker thread and handed to onPostExecute, which sends it;
            // the argument is null.
            GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask()
            {
                @Nullable
                @Override
                protected Object doInBackground(@Nullable Object argument)
                {
                    return buildReportJson(argument);
                }

                @Override
                protected void onPostExecute(@Nullable Object object)
                {
                    sendReport((String) object);
                }

                @Nullable
                protected String buildReportJson(@Nullable Object argument)
                {
                    // Each entry adds one object and a comma: opType 1 with entry type 2 and count
                    // 5 gives json=[{opType:1,opId:<targetId>,userId:<id>,type:2,count:5}] once
                    // the trailing comma is removed.
                    String json = "json=[";
                    for (Map.Entry<Integer, Integer> entry : operates.entrySet())
                    {
                        int type = entry.getKey();
                        int avgSize = operates.get(type);
                        String format = "{opType:%d,opId:%s,userId:%s,type:%d,count:%d}";
                        json += String.format(format, opType, targetId,
                                SessionManager.getInstance().getAccount().getUserId(), type, avgSize) + ",";
                    }
                    // A non-empty map always leaves a trailing comma, which is replaced by the
                    // closing bracket.
                    if (json.lastIndexOf(",") != -1)
                    {
                        return json.substring(0, json.length() - 1) + "]";
                    }
                    return json;
                }

                protected void sendReport(@Nullable String countJson)
                {
                    // The response is handled by an empty callback, so failures are not reported.
                    ApiRequests.chatCountRequest(countJson).setCallback(new HttpCallbackEmptyImplements()).execute();
                }
            });
        }
    }
}
