/*
 * Shows the private chat screen for one wanted post, built locally from a single server response
 * rather than from stored history. setArguments keeps the ids and title, and createRootView builds
 * a vertical chat list and a horizontal photo strip. initChatData attaches the message adapter and
 * requests the wanted info. On success the response sets the title and feeds loadChatMessages,
 * which starts two background tasks: one builds the notice, greeting and answer messages for
 * chatAdapter, the other resolves photo URLs into photoUrls for WantedPhotoAdapter. Live IM
 * callbacks then add only FriendWantedBaseMessage content.
 */
package com.obvanor.hi7.hi7client.activity.im.chat;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.adapter.ExpressionMessageAdapter;
import com.obvanor.hi7.hi7client.activity.im.adapter.MessageAdapter;
import com.obvanor.hi7.hi7client.activity.im.event.ScopedMessageEvent;
import com.obvanor.hi7.hi7client.activity.im.friendwanted.FriendWantedQuestionChatCell;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.ImageSelector;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.input.InputBar;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedBaseMessage;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedHelloMessage;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedImageMessage;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedQuestionMessage;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedVoiceMessage;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.BlurImageView;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies BaseChatFragment's overridable hooks from this layout: the input bar, the message list
 * and its adapter. The conversation type is fixed to PRIVATE.
 */
public class FriendWantedChatFragment extends BaseChatFragment{

    //相册图片信息
    private RecyclerView answerList;
    /**
     * Draws photoUrls as thumbnails and is refreshed with notifyDataSetChanged once the URL
     * parsing task delivers its list.
     */
    private WantedPhotoAdapter imageAdapter;
    //聊天
    private RecyclerView chatList;
    /**
     * Created in initChatData, not createRootView, so it stays null until chat data is
     * initialised; onDestroy checks for that.
     */
    private MessageAdapter chatAdapter;
    //传递参数
    public static String ARG_WANTED_ID ="wantedId"; //通缉令Id
    public static String ARG_PUBLISH_USER_ID ="publishUserId"; //发布者
    public static String ARG_CANDIDATES_USER_ID ="candidatesUserId"; //候选人
    //返回结果参数
    public static final String KEY_WANTED_ID = "RESULT_KEY_WANTED_ID";
    public static final String KEY_ANSWER_COMPLETE = "RESULT_KEY_ANSWER_COMPLETE";
    /**
     * Used as the scope of the ScopedMessageEvent posted when the info request fails, paired with
     * wantedId.
     */
    public static final String KEY_WANTED_DELETE = "RESULT_KEY_WANTED_DELETE";
    //悬赏照片地址
    private ArrayList<String> photoUrls = new ArrayList<>();
    private FriendWantedQuestionChatCell wantedInfo;
    private LinearLayout privacyLayout;
    private UserInfo otherUser;

    /**
     * Comparing publishUserId with the signed-in user's id decides whether each built message
     * shows as sent or received.
     */
    private String wantedId;
    private String publishUserId;
    private String candidatesUserId;
    /**
     * Initial title from the "name" argument; it is shown before the server response and replaced
     * when the request succeeds.
     */
    private String title;
    //---------------------初始化，绑定------------------------------

    @Override
    protected View createRootView() {
        View rootView = View.inflate(activity, R.layout.fragment_friend_wanted_chat, null);
        //列表布局
        chatList = (RecyclerView) rootView.findViewById(R.id.listView);
        // Vertical, not reversed, so appended messages go to the bottom, where appendMessages
        // scrolls.
        chatList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        presenter.dismiss();
        privacyLayout = (LinearLayout) rootView.findViewById(R.id.layout_privacy);
        //相册列表
        answerList = (RecyclerView)rootView. findViewById(R.id.recylerView);
        //开始聊天按钮暂无操作
        rootView.findViewById(R.id.layout_start_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The photo strip scrolls horizontally, separate from the vertical chat list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        answerList.setLayoutManager(layoutManager);
        imageAdapter = new WantedPhotoAdapter();
        answerList.setAdapter(imageAdapter);
        // Adds 2.5dp on each side of every thumbnail: neighbours sit 5dp apart and the first and
        // last items are inset 2.5dp from the strip edges.
        answerList.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int spacing = Dimension.dip2px(2.5f);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = spacing;
                outRect.top = 0;
                outRect.right = spacing;
                outRect.bottom = 0;
            }
        });
        return rootView;
    }

    @Override
    protected void showFirstRegisterTip() {
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        publishUserId = args.getString(ARG_PUBLISH_USER_ID);
        candidatesUserId = args.getString(ARG_CANDIDATES_USER_ID);
        wantedId = args.getString(ARG_WANTED_ID);
        AnalyticsManager.getInstance().onPageStart("通缉令对话界面");
        title = args.getString("name");
    }
    @Override
    protected void initChatData() {
        // The base setup runs first; the adapter is attached before requestWantedInfo, because the
        // request's success path ends by adding messages to chatAdapter.
        super.initChatData();
        //设置聊天列表
        chatAdapter = new ExpressionMessageAdapter(activity);
        chatList.setAdapter(chatAdapter);
        requestWantedInfo();
        // Looked up by targetId, the other side of this private conversation.
        otherUser = ContactManager.getInstance().getUserInfo(targetId);
        //用户标题
        if(!TextUtils.isEmpty(title)){
            showTitle(title);
        }
    }

    /**
     * 获取返回的参数
     */
    @NonNull
    @Override
    public Bundle getExtras() {
        // Adds the wanted id to whatever extras the base class already returns.
        Bundle extras = super.getExtras();
        extras.putString(KEY_WANTED_ID, wantedId);
        return extras;
    }
    /**
     * 网路请求
     */
    private void requestWantedInfo() {
        // The request sends both the wanted id and the candidate id, so the answer in the response
        // belongs to that candidate.
        ApiRequests.wantedInfoRequest(wantedId,candidatesUserId)
                .setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest request, Object data) {
                        // The same JSONObject feeds both the title and the message builder.
                        JSONObject object = (JSONObject) data;
                        String nickName= object.optString("nickName");
                        String tag = object.optString("tag");
                        // A nickName "nick" and tag "tag" give "nick(tag)", and showTitle then
                        // colours the "(tag)" part.
                        showTitle(String.format("%s(%s)", nickName, tag));
                        loadChatMessages((JSONObject)data);

                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object ext) {
                        // On failure the wanted id is broadcast under KEY_WANTED_DELETE, and the
                        // topmost activity is finished rather than this fragment's own activity.
                        EventBus.getDefault().post(new ScopedMessageEvent(KEY_WANTED_DELETE,wantedId));
                        WebViewActivityManager.getActivityManager().getTopActivity().finish();
                    }
                }).execute();
    }

    /**
     * 设置标题，括号及其后的部分着色
     */
    private void showTitle(String title){
        // The span runs from the first "(" to the end of the text. For "nick(tag)", indexOf
        // returns 4, so characters 4 to 9, "(tag)", take colour c7.
        SpannableStringBuilder name = new SpannableStringBuilder(title);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.c7));
        int start = title.indexOf("(");
        // Text without "(" is shown uncoloured.
        if (start != -1) {
            name.setSpan(span, start, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        activity.setTitle(name);
    }
    private void loadChatMessages(final JSONObject chatJson){
        // Both tasks parse awardPhotos from the same response. This one keeps the raw entries for
        // the message content; the second resolves them into URLs for the strip.
        GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {
            //构造聊天内容message消息
            String createDate;
            // These values are read when the task object is built. headImg and nickName start
            // empty and are filled inside buildChatMessages before buildContentMessage reads them.
            String selfImId = SessionManager.getInstance().getAccount().getUserId();
            String selfAvatar =  SessionManager.getInstance().getAccount().getAvatar();
            String selfNickname =  SessionManager.getInstance().getAccount().getNickName();
            String peerId =  targetId;
            String headImg =  "";
            String nickName =  "";
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object o) {
                return buildChatMessages(o);
            }
            @Override
            protected void onPostExecute(@Nullable Object o) {
                appendMessages((List<Message>) o);
            }
            /**
             * 构造对话界面message
             */
            @Nullable
            protected List<Message> buildChatMessages(@Nullable Object o) {
                // The unresolved photo entries are attached to the answer message content, not to
                // the strip.
                List<String> photos = parseAwardPhotos();
                List<Message> messages = new ArrayList<>();
                // Must be assigned before buildContentMessage runs, because that method uses
                // headImg and nickName as the peer's avatar and name.
                nickName =chatJson.optString("nickName");
                headImg = chatJson.optString("headImg");
                createDate =  chatJson.optString("createDate");
                String content = chatJson.optString("content");
                int awardType = chatJson.optInt("type");
                FriendWantedHelloMessage delivery = FriendWantedHelloMessage.obtain(chatJson.optString("greetContent"));
                FriendWantedBaseMessage fwContent =null;
                // The type notice is added only for users other than the publisher, and always
                // first.
                if (!TextUtils.equals(publishUserId, selfImId)) {
                    messages.add(buildNotificationMessage(awardType));
                }
                // The greeting is sent by the publisher, so it shows as sent for the publisher and
                // as received from the peer for everyone else.
                messages.add(buildContentMessage(delivery));
                // The nested answerContent object carries the answer text, the answerer's profile
                // and the answer status.
                JSONObject answerContent = chatJson.optJSONObject("answerContent");
                String answer = answerContent.optString("answerContent");
                String answerHeadImg = answerContent.optString("headImg");
                String answerNickName = answerContent.optString("nickName");
                String answerUserId = answerContent.optString("userId");
                int status = answerContent.optInt("status");
                //判断条件
                if (!TextUtils.isEmpty(answer)) {
                    if (awardType==1){
                        fwContent = new FriendWantedVoiceMessage(wantedId,publishUserId,candidatesUserId,answer,status,awardType);
                    } else if (awardType==2){
                        fwContent = new FriendWantedImageMessage(wantedId,publishUserId,candidatesUserId,answer,status,awardType);
                    } else if (awardType==3){
                       fwContent = new FriendWantedQuestionMessage(wantedId,publishUserId,candidatesUserId,answer,status,awardType,content);
                    }
                    if (fwContent!=null){
                        Message message ;
                        // The publisher sees the answer as received from the answerer; anyone else
                        // sees it as sent by themselves.
                        if (TextUtils.equals(publishUserId,selfImId)){
                            message = MessageUtils.buildMessage(answerUserId,
                                    answerHeadImg,
                                    answerNickName,
                                    targetId,getConversationType(),fwContent);
                            message.setMessageDirection(Message.MessageDirection.RECEIVE);
                            // The built messages get sent time 0 instead of a real timestamp.
                            message.setSentTime(0);
                        }else {
                            message = MessageUtils.buildMessage(selfImId,
                                    selfAvatar,
                                    selfNickname,
                                    targetId,getConversationType(),fwContent);
                            message.setMessageDirection(Message.MessageDirection.SEND);
                            message.setSentTime(0);
                        };
                        messages.add(message);
                    }

                    if (TextUtils.equals(candidatesUserId, selfImId)) {
                    }
                    if (fwContent != null) {
                        fwContent.setPhotos(photos);
                    }
                }
                //还没有人回答，构造一个空的回答消息
                if (fwContent==null){
                    if (awardType==1){
                        fwContent = new FriendWantedVoiceMessage(wantedId,publishUserId,candidatesUserId,"",-1,awardType);
                    } else if (awardType==2){
                        fwContent = new FriendWantedImageMessage(wantedId,publishUserId,candidatesUserId,"",-1,awardType);
                    } else if (awardType==3){
                        fwContent = new FriendWantedQuestionMessage(wantedId,publishUserId,candidatesUserId,"",-1,awardType,content);
                    }
                    Message message = MessageUtils.buildMessage(selfImId,
                            selfAvatar,
                            selfNickname,
                            targetId,
                            getConversationType(), fwContent);
                    message.setSentTime(0);
                    messages.add(message);
                    if (fwContent != null) {
                        fwContent.setPhotos(photos);
                    }
                }
                return messages;
            }

            /**
             * 构造内容message，加入到集合中
             */
            public Message buildContentMessage(MessageContent startContent) {
                Message message ;
                // The sender's id, avatar and name all switch together with the direction, so the
                // greeting bubble shows the publisher's profile on either side.
                if (TextUtils.equals(publishUserId,selfImId)){
                   message = MessageUtils.buildMessage(selfImId,
                            selfAvatar,
                            selfNickname,
                            targetId, getConversationType(),startContent);
                    message.setMessageDirection(Message.MessageDirection.SEND);
                    message.setSentTime(0);
                }else {
                    message = MessageUtils.buildMessage(peerId,
                          headImg,
                            nickName,
                            targetId, getConversationType(),startContent);
                    message.setMessageDirection(Message.MessageDirection.RECEIVE);
                    message.setSentTime(0);
                }
                return message;
            }

            /**
             * 构造系统提示
             */
             public Message buildNotificationMessage(int awardType) {
                // Types other than 1, 2 and 3 leave the notice text empty.
                String msgHtml ="";
                if (awardType==1){
                    msgHtml = getString(R.string.warrant_012);
                }else if (awardType==2){
                    msgHtml = getString(R.string.warrant_013);
                }else if (awardType==3){
                    msgHtml = getString(R.string.warrant_014);
                }
                InformationNotificationMessage notification = InformationNotificationMessage.obtain(msgHtml);
                Message message = MessageUtils.buildMessage(selfImId,
                        selfAvatar,
                        selfNickname,
                        targetId, getConversationType(),notification);
                // No direction is set here, unlike the greeting and answer messages.
                message.setSentTime(0);
                return message;
            }

            /**
             * 解析照片
             */
            private List<String> parseAwardPhotos() {
                //json字符串解析
                String awardPhotos = chatJson.optString("awardPhotos");
                List<String> photos = new ArrayList<>();
                if (!TextUtils.isEmpty(awardPhotos)) {
                    //----------------------解析获取photo------------------
                    try {
                        JSONObject json = new JSONObject(awardPhotos);
                        String content = json.optString("content", "");
                        //----------------------获取photo链接------------------
                        if (!TextUtils.isEmpty(content)) {
                            String[] imgs = content.split(",");
                            int size = imgs.length;
                            for (int i = 0; i < size; i++) {
                                photos.add(imgs[i]);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return photos;
            }

            protected void appendMessages(@Nullable List<Message> messages) {
                // Scrolling follows the append so the newest built message is visible.
                chatAdapter.addMessages(-1, messages);
                scrollToBottom();
            }
        });
        /**
         * 展示数据
         * */
        GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {

            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object o) {
                // Repeats the same parse, but this result goes to the thumbnail strip.
                return parseAwardPhotoUrls(o);
            }

            @Override
            protected void onPostExecute(@Nullable Object o) {
                appendPhotoUrls((List<String>) o);
            }

            /**
             * 解析图片将url付出去
             */
            @Nullable
            protected List<String> parseAwardPhotoUrls(@Nullable Object o) {
                //json字符串解析
                String awardPhotos = chatJson.optString("awardPhotos");
                List<String> photos = new ArrayList<>();
                if (!TextUtils.isEmpty(awardPhotos)) {
                    //----------------------解析获取photo------------------
                    try {
                        JSONObject json = new JSONObject(awardPhotos);
                        String content = json.optString("content", "");
                        //----------------------获取photo链接------------------
                        if (!TextUtils.isEmpty(content)) {
                            String[] imgs = content.split(",");
                            int size = imgs.length;
                            for (int i = 0; i < size; i++) {
                                // Each raw entry is passed through resolveImageUrl before display,
                                // which the message-content copy skips.
                                photos.add(BusinessRequest.resolveImageUrl(imgs[i]));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return photos;
            }

            protected void appendPhotoUrls(@Nullable List<String> urls) {
                // Appends to the shared list, then redraws the whole strip.
                photoUrls.addAll(urls);
                imageAdapter.notifyDataSetChanged();

            }
        });
	}

    @NonNull
    @Override
    protected InputBar createInputBar() {
        // The input bar comes from this fragment's layout rather than being created in code.
        return (InputBar) rootView.findViewById(R.id.layout_input);
    }

    @Override
    protected RecyclerView createMessageList() {
        // Returns the list built in createRootView; chatAdapter is attached to it later, in
        // initChatData.
        return chatList;
    }

    @Override
    protected Conversation.ConversationType getConversationType() {
        // Always a private conversation with targetId.
        return Conversation.ConversationType.PRIVATE;
    }

    /**
     * Left empty: this screen's messages come only from loadChatMessages and the IM callbacks
     * below.
     */
    @Override
    protected void refreshMessages() {

    }

    @NonNull
    @Override
    protected MessageAdapter getAdapter() {
        return chatAdapter;
    }

    @Override
    public void onSendStatusChanged(final Message message, ImManager.SendStatus status, RongIMClient.ErrorCode errorCode) {
        // Status changes for other content types are ignored; matching messages are posted to the
        // main thread before addNewMessage runs.
        if (message.getContent() instanceof FriendWantedBaseMessage) {
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    addNewMessage(message);
                }
            });
        }
    }

    @Override
    public boolean onMessage(final Message message, int left) {
        // Incoming messages are filtered the same way, so only FriendWantedBaseMessage content
        // reaches the list.
        if (message.getContent() instanceof FriendWantedBaseMessage) {
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    addNewMessage(message);
                }
            });
        }
        // Returns false for every message, whether or not it was added.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the onPageStart call made in setArguments under the same page name.
        AnalyticsManager.getInstance().onPageEnd("通缉令对话界面");
        if (chatAdapter != null) {
            // Guarded because chatAdapter exists only after initChatData.
            chatAdapter.release();
        }
    }

    /**
     * Each item is a bare BlurImageView used directly as the ViewHolder's itemView, with no child
     * views.
     */
    private class WantedPhotoAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final BlurImageView view = new BlurImageView(parent.getContext());
            // Fixed 52dp squares, centre-cropped so images of any aspect ratio fill the cell.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Dimension.dip2px(52), Dimension.dip2px(52));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The publisher's relation is checked on every click. Only a relation of 3
                    // opens the preview; any other value, or no cached contact, shows the same
                    // toast.
                    UserInfo info =  ContactManager.getInstance().getUserInfo(publishUserId);
                    if (info!=null){
                        if (info.getRelation()!= 3){
                            //显示告诉他通过好友后，他们可以查看
                            ToastHelper.showToast("对方满意后才能查看哦");
                        }else {
                            //则可以查看图片大图
                            Integer i = (Integer) view.getTag(R.id.view_tag_integer_id);
                            int curIndex =  i==null? 0:i;
                            ImageSelector.previewImagesAt(photoUrls,curIndex);
                        }

                    }else {
                        ToastHelper.showToast("对方满意后才能查看哦");
                    }

                }
            });
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position is stored on the view because the click listener is created once per
            // holder and must read the index each recycled view currently shows.
            holder.itemView.setTag(R.id.view_tag_integer_id, position);
            BlurImageView iv = (BlurImageView) holder.itemView;
           // Loads through the application context rather than the fragment, as a bitmap into the
           // view's own Glide target. The two drawables are shown while loading and on error.
           Glide.with(Application.getInstance())
                    .load(photoUrls.get(position))
                    .asBitmap()
                    .placeholder(R.drawable.chat_jiazaizhong)
                    .error(R.drawable.chat_jiazaishibai)
                    .into(iv.getGlideTarget());
        }

        @Override
        public int getItemCount() {
            // The count follows photoUrls, so the strip stays empty until the URL task appends.
            return photoUrls==null?0:photoUrls.size();
        }
    }

}
