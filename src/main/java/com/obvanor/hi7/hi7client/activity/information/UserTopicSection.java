/*
 * Shows a one-row strip of a user's topics on an information page, with a tile for each topic, and
 * opens that user's full topic list when the strip is tapped. loadTopics chooses the source. The
 * owner's cached list is shown and then refreshed from the network, while another user's list
 * comes from the passed JSON or from a request. onSuccess and the cache both feed showTopics,
 * which sizes the row to the parent's width. If the parent has no width yet, showTopics keeps the
 * array in pendingTopics and retries from onLayoutChange. The section starts hidden, and the
 * EmptyStateListener is told whenever it fills or empties.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.ImageUrlUtils;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.FlowLayout;
import com.obvanor.hi7.hi7client.widget.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户话题节段
 */
public class UserTopicSection extends HttpCallbackEmptyImplements implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * Account cache key under which the owner's last full response object is stored by onSuccess
     * and read back by loadTopics.
     */
    public static final String MY_TOPIC_LIST_KEY = "my_topic_list";
    private View container;
    private TextView titleText;
    private FlowLayout flowLayout;

    private String userId;
    private String nickName;
    private String avatarUrl;

    private EmptyStateListener listener;
    /**
     * Sent as the page argument of each list request; nothing here changes it from 1.
     */
    private int page = 1; //当前页码
    private boolean loading = false;
    /**
     * In-flight list request, kept so cancelRequest can stop it; onFinally sets it back to null.
     */
    private BusinessRequest request;

    /**
     * Pixel sizes converted once from dp in the constructor, so tile layout does no per-item
     * conversion.
     */
    private int itemSize;
    private int itemSpacing;
    private int cornerRadius;
    private int textPadding;

    /**
     * Topics waiting for the parent to get a width; null once they have been laid out.
     */
    private JSONArray pendingTopics;

    /**
     * Hidden until showTopics has something to display; taps anywhere on the flow layout go to
     * onClick.
     */
    public UserTopicSection(@NonNull View container, @NonNull String userId, String nickName, String avatarUrl) {
        Context context = container.getContext();
        this.itemSize = Dimension.dip2px(70f, context);
        this.itemSpacing = Dimension.dip2px(5f, context);
        this.cornerRadius = Dimension.dip2px(5f, context);
        this.textPadding = Dimension.dip2px(3f, context);

        this.container = container;
        this.titleText = (TextView) container.findViewById(R.id.user_info_topic_text);
        this.flowLayout = (FlowLayout) container.findViewById(R.id.user_info_topic_list);
        this.userId = userId;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;

        this.container.setVisibility(View.GONE);
        flowLayout.setOnClickListener(this);
    }

    /**
     * For the owner (userId is the session user), any cached response is shown at once and a
     * request always follows to refresh it. For anyone else, cacheJson is used instead of a
     * request when it parses as a JSON array. Null, empty or malformed text falls through to a
     * request, so bad cache data costs only a network call.
     */
    public void loadTopics(@Nullable String cacheJson) {
        if (SessionManager.getInstance().isUserName(userId)) {
            Object obj = SessionManager.getInstance().getAccount().getCacheObjectOrDefault(MY_TOPIC_LIST_KEY, null);
            if (obj instanceof JSONObject)
                showTopics(((JSONObject) obj).optJSONArray("list"));

            this.request = ApiRequests.dcListRequest(-1, null, null, userId, null, 0, 1, 15, page);
            this.request.setCallback(this);
            this.request.execute();
        } else {
            JSONArray cacheTopics = null;
            if (!TextUtils.isEmpty(cacheJson)) {
                try {
                    // A JSONException leaves cacheTopics null, which routes to the network branch
                    // below.
                    cacheTopics = new JSONArray(cacheJson);
                } catch (JSONException e) {
                }
            }

            if (cacheTopics != null) {
                showTopics(cacheTopics);
            } else {
                this.request = ApiRequests.dcListRequest(-1, null, null, userId, null, 0, 1, 15, page);
                this.request.setCallback(this);
                this.request.execute();
            }
        }
    }

    /**
     * Safe to call when nothing is loading; clearing the field stops a second cancel on the same
     * request.
     */
    public void cancelRequest() {
        if (this.request != null) {
            this.request.cancel();
            this.request = null;
        }
    }

    @Override
    public void onSuccess(MSHttpRequest request, Object result) {
        if (result instanceof JSONObject) {
            if (SessionManager.getInstance().isUserName(userId))
                SessionManager.getInstance().getAccount().putCacheObject(MY_TOPIC_LIST_KEY, result);
            showTopics(((JSONObject) result).optJSONArray("list"));
        }
    }

    @Override
    public void onFinally(MSHttpRequest request) {
        this.request = null;
    }

    @Override
    public void onClick(View v) {
        // Drops repeated taps that arrive too quickly, so the target screen isn't started twice.
        if (BaseToolbarActivity.isFastMultiClick(v))
            return;

        if (SessionManager.getInstance().isUserName(userId)) {
            AnalyticsManager.getInstance().onEvent("社区流程", "进入我的话题");
            // The owner's own topic screen needs no extras; the session identifies the user.
            ActivityManager.getActivityManager().startWithAction(".activity.forum.MyTopic");
        } else {
            // Another user's topic screen gets the id, nickname and avatar passed to the
            // constructor, any of which may be null.
            Intent intent = new Intent();
            intent.putExtra("intent_key_user_id", userId);
            intent.putExtra("intent_key_user_nick_name", nickName);
            intent.putExtra("intent_key_user_Avatar", avatarUrl);
            ActivityManager.getActivityManager().startWithAction(".activity.forum.TaTopic", intent);
        }
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Posting defers showTopics until after the current layout pass, so the parent width it
        // reads is final.
        v.post(new Runnable() {
            @Override
            public void run() {
                if (pendingTopics != null && pendingTopics.length() > 0)
                    showTopics(pendingTopics);
            }
        });
    }

    /**
     * An empty or null list hides the section only when a listener is set; without one, visibility
     * is left as it was.
     */
    private void showTopics(JSONArray topics) {
        if (topics == null || topics.length() == 0) {
            if (this.listener != null) {
                container.setVisibility(View.GONE);
                this.listener.onEmptyChanged(true);
            }
            return;
        }

        if (this.listener != null) {
            this.listener.onEmptyChanged(false);
        }
        container.setVisibility(View.VISIBLE);

        if (SessionManager.getInstance().isUserName(userId)) {
            titleText.setText(R.string.information_my_topic);
        } else {
            titleText.setText(R.string.information_ta_topic);
        }

        int topicCount = topics.length();
        View parentView = (View) container.getParent();

        pendingTopics = null;
        // A width below 1 means the parent has not been measured; the listener added here triggers
        // a retry once layout changes.
        if (parentView.getWidth() < 1) {
            // not laid out yet: keep the topics and show them once the layout has a width
            pendingTopics = topics;
            container.addOnLayoutChangeListener(this);
            return;
        }

        // Each tile takes its size plus spacing on both sides. With 70dp tiles and 5dp spacing at
        // density 2, a 720px parent gives 720 / (140 + 20) = 4 tiles.
        int count = parentView.getWidth() / (itemSize + itemSpacing * 2);
        // Clears tiles from an earlier call, such as the cached list shown before the network
        // result.
        if (flowLayout.getChildCount() > 0)
            flowLayout.removeAllViews();
        // Stops at whichever is smaller, the topic count or the fitting tile count, so the strip
        // never wraps. A null entry still uses one of the slots.
        for (int i = 0; i < topicCount && i < count; i++) {
            JSONObject topic = topics.optJSONObject(i);
            addTopicView(topic);
        }
    }

    /**
     * Adds one square tile: the topic's summary text when it has no media, otherwise a rounded
     * thumbnail of its first media item.
     */
    private void addTopicView(JSONObject topic) {
        if (topic == null)
            return;

        JSONArray medias = topic.optJSONArray("media");
        String summary = topic.optString("summary");

        FlowLayout.FlowLayoutParams itemParams = new FlowLayout.FlowLayoutParams(itemSize, itemSize);
        itemParams.setMarginStart(itemSpacing);
        itemParams.setMarginEnd(itemSpacing);

        if (medias == null || medias.length() == 0) {
            Context context = flowLayout.getContext();
            TextView textView = new TextView(context);
            textView.setPadding(textPadding, textPadding, textPadding, textPadding);
            // The summary is cut to three lines with an ellipsis so it stays inside the fixed
            // square.
            textView.setMaxLines(3);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(R.dimen.s4));
            textView.setTextColor(context.getResources().getColor(R.color.black));
            textView.setBackgroundResource(R.color.c8);
            // Sets the summary on the view with its face markup turned into spans, instead of a
            // plain setText.
            MessageUtils.applyFaceSpans(summary, textView);

            flowLayout.addView(textView, itemParams);
        } else {
            JSONObject media = medias.optJSONObject(0);
            // A non-object first media entry adds no tile at all.
            if(media == null)
                return;

            String imageUrl = null;
            // Type 1 uses the media "url"; type 2 uses "ext" as the video cover. Any other type
            // leaves imageUrl null and shows only the background colour.
            switch (media.optInt("type", 0)) {
                case 1:
                    imageUrl = media.optString("url");
                    break;
                case 2:
                    String videoCover = media.optString("ext");
                    imageUrl = videoCover;
                    break;
            }

            RoundImageView imageView = new RoundImageView(flowLayout.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setRoundRadius(cornerRadius);
            flowLayout.addView(imageView, itemParams);
            imageView.setBackgroundResource(R.color.c8);

            if(!TextUtils.isEmpty(imageUrl)) {
                // Asks for a 140x140 px resized copy, which keeps the download small for the 70dp
                // tile.
                String thumbFile = ImageUrlUtils.getResizedUrlPx(imageUrl, 140, 140);
                // Loads through the application context, so the request is not bound to the
                // activity lifecycle.
                Glide.with(Application.getInstance()).
                        load(BusinessRequest.resolveImageUrl(thumbFile)).
                        into(imageView);
            }
        }
    }

    /**
     * Call before loadTopics, since showTopics reports to the listener as soon as cached data is
     * shown.
     */
    public void setListener(EmptyStateListener listener) {
        this.listener = listener;
    }

    public interface EmptyStateListener {
        void onEmptyChanged(boolean isEmpty);
    }
}
